package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class B_2 {
  public interface TextDrawableDelegate {
    void onTextSizeChange();

    int[] getState();

    boolean onStateChange(int[] state);
  }

  private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  private final TextAppearanceFontCallback fontCallback =
      new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
          // Either callback marks the width dirty and notifies the delegate if it is still
          // reachable.
          B_2.this.textWidthDirty = true;
          TextDrawableDelegate delegate = B_2.this.delegate.get();
          if (delegate != null) {
            delegate.onTextSizeChange();
          }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
          // A font reported as resolved synchronously marks nothing here; setTextAppearance marks
          // the width dirty itself after applying it.
          if (fontResolvedSynchronously) {
            return;
          }

          B_2.this.textWidthDirty = true;
          TextDrawableDelegate delegate = B_2.this.delegate.get();
          if (delegate != null) {
            delegate.onTextSizeChange();
          }
        }
      };
  private TextAppearance textAppearance;
  private float textWidth;
  /**
   * Starts dirty so the first call to getTextWidth measures.
   */
  private boolean textWidthDirty = true;
  /**
   * Weak so the delegate can be collected; every use checks get() for null.
   */
  private WeakReference<TextDrawableDelegate> delegate = new WeakReference<>(null);

  public B_2(TextDrawableDelegate delegate) {
    setDelegate(delegate);
  }

  /**
   * Null text measures as 0.
   */
  private float calculateTextWidth(CharSequence text) {
    return (text == null) ? 0 : textPaint.measureText(text, 0, text.length());
  }

  public TextAppearance getTextAppearance() {
    return textAppearance;
  }

  public TextPaint getTextPaint() {
    return textPaint;
  }

  // Measures the text again only when the cached width has been marked dirty.
  public float getTextWidth(String text) {
    // The text argument is ignored while clean: a different string returns the old width unless
    // setTextWidthDirty(true) is called first.
    if (textWidthDirty) {
      textWidth = calculateTextWidth(text);
      textWidthDirty = false;
    }
    return textWidth;
  }

  public void setDelegate(TextDrawableDelegate delegate) {
    this.delegate = new WeakReference<>(delegate);
  }

  public void setTextAppearance(TextAppearance value, Context context) {
    // The same value again does nothing; null still notifies the delegate but keeps the old paint
    // and flag.
    if (textAppearance != value) {
      textAppearance = value;
      if (value != null) {
        value.updateMeasureState(context, textPaint, fontCallback);
        TextDrawableDelegate delegate = this.delegate.get();
        if (delegate != null) {
          // The delegate's state is copied between updateMeasureState and updateDrawState, so
          // updateDrawState sees the current drawable state.
          textPaint.drawableState = delegate.getState();
        }
        value.updateDrawState(context, textPaint, fontCallback);
        textWidthDirty = true;
      }

      TextDrawableDelegate delegate = this.delegate.get();
      if (delegate != null) {
        delegate.onTextSizeChange();
        delegate.onStateChange(delegate.getState());
      }
    }
  }

  public void setTextWidthDirty(boolean textWidthDirty) {
    this.textWidthDirty = textWidthDirty;
  }

  public void updateTextPaintDrawState(Context context) {
    // Needs a non-null value set through setTextAppearance first.
    textAppearance.updateDrawState(context, textPaint, fontCallback);
  }
}
