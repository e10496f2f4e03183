package com.rallalix.goosechase.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import java.io.ByteArrayOutputStream

object PhotoHelper {
    private const val MAX_SIDE = 1280
    private const val JPEG_QUALITY = 80

    /**
     * Scales the photo down so its longer side is at most MAX_SIDE and returns it as Base64 JPEG.
     */
    fun resizeAndCompressImage(path: String): String {
        val bitmap = BitmapFactory.decodeFile(path)
        val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height))
        val resized = Bitmap.createScaledBitmap(bitmap,
            (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)

        val output = ByteArrayOutputStream()
        resized.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output)
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
    }
}
