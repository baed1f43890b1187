/*
 * Draws a row of small circles, one per page, with the circle at the current position painted
 * white and the rest grey. Callers give the count and position through init; onMeasure derives the
 * width from them, and onDraw places the circles at that same spacing, centred vertically.
 */
package com.briterio.tutorial.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import co.selrania.android.application.util.ScreenUtils;

/**
 * A circle indicator that highlights one of a set of circles.
 */
public class IndicatorView extends View {

  private Paint mPaint;
  private Paint mSelectedPaint;
  private int mPosition;
  private int mMax;
  private float mRadius;
  private float mPadding;

  public IndicatorView(Context context) {
    super(context);

    internalInit();
  }

  public IndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);

    internalInit();
  }

  public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    internalInit();
  }

  @TargetApi(21)
  public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    internalInit();
  }

  private void internalInit() {
    if (isInEditMode()) {
      // In the layout editor, five circles with the third one selected give a preview.
      init(5, 2);
    }

    mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mSelectedPaint.setColor(Color.WHITE);
    mPaint.setColor(Color.parseColor("#5f5f5f"));

    mRadius = ScreenUtils.dp2px(getContext(), 4);
    mPadding = ScreenUtils.dp2px(getContext(), 8);
  }

  public void init(int max, int position) {
    // max is accepted only when above 1 and with position inside 0 to max-1; otherwise the
    // previous max is kept, yet position is still stored.
    if (max > 1 && position > -1 && position < max) {
      mMax = max;
    }

    mPosition = position;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Define the minimum width
    int width = Math.round(mPadding + (mRadius * 2 + mPadding) * (mMax - 1) + mPadding);
    // With a 4dp radius, 8dp padding and three circles the width is 8 + 16×2 + 8 = 48dp; with max
    // 0 it is 0.
    setMeasuredDimension(width, heightMeasureSpec);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Paint the circles...
    if (mMax > 1) {
      for (int i = 0; i < mMax; i++) {
        boolean selected = i == mPosition;

        float x = mPadding + (mRadius * 2 + mPadding) * i;
        int y = getHeight() / 2;
        canvas.drawCircle(x, y, mRadius, selected ? mSelectedPaint : mPaint);
      }
    }
  }
}
