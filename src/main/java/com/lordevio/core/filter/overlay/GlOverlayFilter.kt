package com.lordevio.core.filter.overlay

import android.graphics.Bitmap
import android.opengl.GLES20
import com.lordevio.core.filter.GlFilter
import com.lordevio.core.filter.GlUtils

/**
 * Draws a bitmap over the whole picture, blended by the bitmap's alpha. The bitmap is made for the
 * frame size each time that size is set. flip turns the bitmap upside down, for bitmaps whose first
 * row is their top (GL's first row is the bottom).
 */
abstract class GlOverlayFilter(private val flip: Boolean) : GlFilter(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    private var overlayTexture = 0

    /** The overlay for a picture of this size, or null for none. */
    protected abstract fun bitmap(width: Int, height: Int): Bitmap?

    override fun setFrameSize(width: Int, height: Int) {
        super.setFrameSize(width, height)
        GlUtils.deleteTexture(overlayTexture)
        val overlay = bitmap(width, height)
            ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        overlayTexture = GlUtils.createTexture(overlay)
    }

    override fun onDraw() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture)
        GLES20.glUniform1i(getHandle("oTexture"), 1)
        GLES20.glUniform1f(getHandle("flip"), if (flip) 1f else 0f)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
    }

    override fun release() {
        GlUtils.deleteTexture(overlayTexture)
        overlayTexture = 0
        super.release()
    }

    companion object {
        /** The overlay's colours are premultiplied by its alpha, as Android bitmaps are. */
        private const val FRAGMENT_SHADER = """
precision mediump float;
varying highp vec2 vTextureCoord;
uniform lowp sampler2D sTexture;
uniform lowp sampler2D oTexture;
uniform float flip;
void main() {
    vec4 base = texture2D(sTexture, vTextureCoord);
    vec2 uv = vec2(vTextureCoord.x, mix(vTextureCoord.y, 1.0 - vTextureCoord.y, flip));
    vec4 over = texture2D(oTexture, uv);
    gl_FragColor = vec4(base.rgb * (1.0 - over.a) + over.rgb, base.a);
}
"""
    }
}
