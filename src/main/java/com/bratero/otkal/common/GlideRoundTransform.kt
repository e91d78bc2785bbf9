// GlideRoundTransform: the rounded-corner Glide transformation.
package com.bratero.otkal.common

import android.graphics.Bitmap
import com.bratero.otkal.utils.UiUtils
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Center-crops the picture to the target size, then rounds its corners by radius dp. The crop is
 * done here because Glide keeps only the last transformation set on RequestOptions.
 */
class GlideRoundTransform(private val radius: Int) : BitmapTransformation() {

    companion object {
        private const val ID = "com.bratero.otkal.common.GlideRoundTransform"
        private val ID_BYTES = ID.toByteArray(Charsets.UTF_8)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        return TransformationUtils.roundedCorners(pool, cropped, UiUtils.dip2px(radius.toFloat()))
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array())
    }

    override fun equals(other: Any?): Boolean {
        return other is GlideRoundTransform && other.radius == radius
    }

    override fun hashCode(): Int {
        return ID.hashCode() * 31 + radius
    }
}
