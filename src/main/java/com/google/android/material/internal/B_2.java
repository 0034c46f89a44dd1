package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class B_2 {
  public interface b_2 {
    void a();

    int[] getState();

    boolean onStateChange(int[] state);
  }

  private final TextPaint a = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  private final TextAppearanceFontCallback b =
      new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
          // Either callback marks the width dirty and notifies the delegate if it is still
          // reachable.
          B_2.this.d = true;
          b_2 delegate = B_2.this.e.get();
          if (delegate != null) {
            delegate.a();
          }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
          // A font reported as resolved synchronously marks nothing here; h marks the width dirty
          // itself after applying it.
          if (fontResolvedSynchronously) {
            return;
          }

          B_2.this.d = true;
          b_2 delegate = B_2.this.e.get();
          if (delegate != null) {
            delegate.a();
          }
        }
      };
  private TextAppearance f;
  private float c;
  /**
   * Starts dirty so the first call to f measures.
   */
  private boolean d = true;
  /**
   * Weak so the delegate can be collected; every use checks get() for null.
   */
  private WeakReference<b_2> e = new WeakReference<>(null);

  public B_2(b_2 delegate) {
    g(delegate);
  }

  /**
   * Null text measures as 0.
   */
  private float c(CharSequence text) {
    return (text == null) ? 0 : a.measureText(text, 0, text.length());
  }

  public TextAppearance d() {
    return f;
  }

  public TextPaint e() {
    return a;
  }

  // Measures the text again only when the cached width has been marked dirty.
  public float f(String text) {
    // The text argument is ignored while clean: a different string returns the old width unless
    // i(true) is called first.
    if (d) {
      c = c(text);
      d = false;
    }
    return c;
  }

  public void g(b_2 delegate) {
    e = new WeakReference<>(delegate);
  }

  public void h(TextAppearance value, Context context) {
    // The same value again does nothing; null still notifies the delegate but keeps the old paint
    // and flag.
    if (f != value) {
      f = value;
      if (value != null) {
        value.updateMeasureState(context, a, b);
        b_2 delegate = e.get();
        if (delegate != null) {
          // The delegate's state is copied between updateMeasureState and updateDrawState, so
          // updateDrawState sees the current drawable state.
          a.drawableState = delegate.getState();
        }
        value.updateDrawState(context, a, b);
        d = true;
      }

      b_2 delegate = e.get();
      if (delegate != null) {
        delegate.a();
        delegate.onStateChange(delegate.getState());
      }
    }
  }

  public void i(boolean textWidthDirty) {
    this.d = textWidthDirty;
  }

  public void j(Context context) {
    // Needs a non-null value set through h first.
    f.updateDrawState(context, a, b);
  }
}
