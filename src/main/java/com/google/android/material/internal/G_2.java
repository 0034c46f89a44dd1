/*
 * Abstract ImageButton whose only constructor passes a null Context to ImageButton.
 */
package com.google.android.material.internal;

import android.widget.ImageButton;

public abstract class G_2 extends ImageButton {

    protected G_2() {
        super(null);
    }
}
