// Stand-in for WaveLoadingView 0.3.x (me.itangqi.waveloadingview): a circle filled to the progress level (0..100) with a moving wave on top.
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveLoadingView extends View {
    private static final int WAVE_COLOR = 0x991AB36B;
    private static final int BORDER_COLOR = 0x331AB36B;

    private int mProgressValue = 50;
    private long mAnimDuration = 2000;
    /** phase of the wave, 0..1 of one wave length */
    private float mWaveShift;
    private ValueAnimator mAnimator;
    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWavePath = new Path();
    private final Path mClipPath = new Path();

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    /**
     * Attributes reach only View, so the shape, colors, border and title text stay fixed, where
     * the library reads its own attributes for them.
     */
    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWavePaint.setStyle(Paint.Style.FILL);
        mWavePaint.setColor(WAVE_COLOR);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(BORDER_COLOR);
        mBorderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setAnimDuration(long duration) {
        mAnimDuration = duration;
        if (mAnimator != null) {
            mAnimator.setDuration(duration);
        }
    }

    public int getProgressValue() {
        return mProgressValue;
    }

    public void setProgressValue(int progressValue) {
        mProgressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mAnimDuration);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mWaveShift = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float border = mBorderPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - border;
        if (radius <= 0) {
            return;
        }
        float left = cx - radius;
        float right = cx + radius;
        float bottom = cy + radius;
        float level = bottom - 2 * radius * mProgressValue / 100f;
        float amplitude = (mProgressValue == 0 || mProgressValue == 100) ? 0f : radius * 0.06f;
        float waveLength = 2 * radius;

        mWavePath.reset();
        mWavePath.moveTo(left, bottom);
        for (float x = left; x <= right; x += 2) {
            double angle = 2 * Math.PI * ((x - left) / waveLength + mWaveShift);
            mWavePath.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        mWavePath.lineTo(right, bottom);
        mWavePath.close();

        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        canvas.drawPath(mWavePath, mWavePaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, mBorderPaint);
    }
}
