// Stand-in for SignSeekBar 1.0.x (com.zhouyou.view.seekbar): a horizontal slider from 0 to 100 in 5 sections that settles on a section when released.
package com.zhouyou.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignSeekBar extends View {
    private static final float MIN = 0f;
    private static final float MAX = 100f;
    private static final int SECTION_COUNT = 5;
    private static final int TRACK_COLOR = 0xFFD4D4D4;
    private static final int SECOND_TRACK_COLOR = 0xFF1AB36B;

    private float mProgress = MIN;
    private boolean mDragging;
    private OnProgressChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTrackSize;
    private final float mThumbRadius;
    private final float mThumbRadiusDragging;
    private final float mMarkRadius;

    /**
     * Layout attributes reach only View, so the range, section count and colors stay fixed. The
     * library reads its own attributes for these.
     */
    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTrackSize = 2 * density;
        mThumbRadius = 8 * density;
        mThumbRadiusDragging = 11 * density;
        mMarkRadius = 4 * density;
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    public void setProgress(float progress) {
        mProgress = Math.max(MIN, Math.min(MAX, progress));
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, Math.round(mProgress), mProgress, false);
            mListener.getProgressOnFinally(this, Math.round(mProgress), mProgress, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * mThumbRadiusDragging) + getPaddingTop() + getPaddingBottom();
        int width = (int) (180 * getResources().getDisplayMetrics().density) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float trackLeft() {
        return getPaddingLeft() + mThumbRadiusDragging;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - mThumbRadiusDragging;
    }

    private float thumbX() {
        return trackLeft() + (trackRight() - trackLeft()) * (mProgress - MIN) / (MAX - MIN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = trackLeft();
        float right = trackRight();
        float x = thumbX();
        mPaint.setStrokeWidth(mTrackSize);
        mPaint.setColor(TRACK_COLOR);
        canvas.drawLine(x, cy, right, cy, mPaint);
        mPaint.setColor(SECOND_TRACK_COLOR);
        canvas.drawLine(left, cy, x, cy, mPaint);
        for (int i = 0; i <= SECTION_COUNT; i++) {
            float markX = left + (right - left) * i / SECTION_COUNT;
            mPaint.setColor(markX <= x ? SECOND_TRACK_COLOR : TRACK_COLOR);
            canvas.drawCircle(markX, cy, mMarkRadius, mPaint);
        }
        mPaint.setColor(SECOND_TRACK_COLOR);
        canvas.drawCircle(x, cy, mDragging ? mThumbRadiusDragging : mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mDragging = true;
                // fall through
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                mDragging = false;
                if (mListener != null) {
                    mListener.getProgressOnActionUp(this, Math.round(mProgress), mProgress);
                }
                // Release always snaps to the nearest of the six marks; for example, 37 / 20 =
                // 1.85 rounds to 2, which gives 40. The library snaps only when auto-adjust to
                // section marks is turned on.
                float section = (MAX - MIN) / SECTION_COUNT;
                mProgress = MIN + Math.round((mProgress - MIN) / section) * section;
                invalidate();
                if (mListener != null) {
                    mListener.getProgressOnFinally(this, Math.round(mProgress), mProgress, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void seekTo(float x) {
        float span = trackRight() - trackLeft();
        float fraction = span <= 0 ? 0f : (x - trackLeft()) / span;
        mProgress = MIN + (MAX - MIN) * Math.max(0f, Math.min(1f, fraction));
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, Math.round(mProgress), mProgress, true);
        }
    }

    public interface OnProgressChangedListener {

        void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
