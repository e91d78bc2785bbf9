// CircleProgressBar: the ring progress view.
package com.bratero.otkal.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.bratero.otkal.R

/**
 * A ring: a grey track with an arc from the top, clockwise, covering progress out of 100.
 */
class CircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Fixed denominator for the sweep; setProgress clamps to it, so onDraw's fraction stays within
     * 0..1.
     */
    private val max = 100
    private var progress = 0
    /**
     * 6dp in pixels, shared by both paints; at density 3 it is 18px.
     */
    private val strokeWidth = 6 * resources.displayMetrics.density
    private val rect = RectF()

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CircleProgressBar.strokeWidth
        // The track colour is fixed, while the arc takes the app colour from resources.
        color = Color.parseColor("#EEEEEE")
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CircleProgressBar.strokeWidth
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.app_color)
    }

    /**
     * Values outside 0..100 are clamped.
     */
    fun setProgress(progress: Int) {
        // For example, 150 becomes 100 and -5 becomes 0; invalidate then schedules onDraw with the
        // new value.
        this.progress = progress.coerceIn(0, max)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is centred on the oval's edge, so the oval is inset by half of it (9px for an
        // 18px stroke) to keep the whole ring inside the padding.
        val half = strokeWidth / 2
        rect.set(
            paddingLeft + half, paddingTop + half,
            width - paddingRight - half, height - paddingBottom - half
        )
        canvas.drawArc(rect, 0f, 360f, false, trackPaint)
        // At zero, only the grey track is drawn.
        if (progress > 0) {
            // The arc starts at -90 degrees (the top), and its sweep is 360 times progress over
            // max; for example, 25 gives 90 degrees, ending at the right side.
            canvas.drawArc(rect, -90f, 360f * progress / max, false, progressPaint)
        }
    }
}
