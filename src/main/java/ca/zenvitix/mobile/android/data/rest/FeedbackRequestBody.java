/*
 * Immutable request payload carrying a feedback email and message; @Keep stops code shrinking from
 * removing or renaming it.
 */
package ca.zenvitix.mobile.android.data.rest;

import androidx.annotation.Keep;

@Keep
public final class FeedbackRequestBody {
    public final String email;
    public final String message;
    public FeedbackRequestBody(String email, String message)
    {
        this.email = email;
        this.message = message;
    }
}
