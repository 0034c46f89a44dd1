/*
 * Empty feedback response type; @Keep stops shrinking from removing it.
 */
package ca.zenvitix.mobile.android.data.rest;

import androidx.annotation.Keep;

@Keep
public final class FeedbackResponseBody {}
