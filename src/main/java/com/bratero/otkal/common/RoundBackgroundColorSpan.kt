// RoundBackgroundColorSpan: the question-type badge span.
package com.bratero.otkal.common

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.bratero.otkal.utils.UiUtils

/**
 * Draws the spanned text as a badge: bgColor fills a rounded rectangle, the text is drawn in
 * textColor, and a small gap follows the badge.
 */
class RoundBackgroundColorSpan(private val bgColor: Int, private val textColor: Int) : ReplacementSpan() {

    private val padding = UiUtils.dip2px(6f)
    private val margin = UiUtils.dip2px(6f)
    private val radius = UiUtils.dip2px(4f).toFloat()

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return paint.measureText(text, start, end).toInt() + padding * 2 + margin
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val originalColor = paint.color
        val textWidth = paint.measureText(text, start, end)
        val metrics = paint.fontMetrics
        paint.color = bgColor
        canvas.drawRoundRect(
            RectF(x, y + metrics.ascent, x + textWidth + padding * 2, y + metrics.descent),
            radius, radius, paint
        )
        paint.color = textColor
        canvas.drawText(text ?: "", start, end, x + padding, y.toFloat(), paint)
        paint.color = originalColor
    }
}
