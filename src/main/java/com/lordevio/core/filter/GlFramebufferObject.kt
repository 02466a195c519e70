/*
 * Allocates, binds and frees one framebuffer plus its colour texture. setup makes both objects at
 * a given size, and enable directs later drawing into them. GlFilterGroup calls setup on each
 * frame-size change, calls enable before each intermediate pass, then reads texName as the next
 * input.
 */
package com.lordevio.core.filter

import android.opengl.GLES20

/**
 * An offscreen target: a framebuffer with a colour texture, so one filter's output can be the next
 * filter's input.
 */
class GlFramebufferObject {

    var width = 0
        private set
    var height = 0
        private set
    var texName = 0
        private set
    private var framebufferName = 0

    fun setup(width: Int, height: Int) {
        // Clearing the old objects first lets setup run again on a size change without leaking
        // them.
        release()
        this.width = width
        this.height = height
        val names = IntArray(1)
        GLES20.glGenFramebuffers(1, names, 0)
        framebufferName = names[0]
        texName = GlUtils.createTexture()
        // With null data this only reserves width by height RGBA storage, in the texture
        // createTexture left bound.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferName)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D, texName, 0)
        val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        // On failure, release zeroes both names before throwing.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            release()
            throw IllegalStateException("Framebuffer is not complete: $status")
        }
    }

    /** Makes this the render target and fits the viewport to it. */
    fun enable() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferName)
        GLES20.glViewport(0, 0, width, height)
    }

    fun release() {
        // deleteTexture skips 0, so release is harmless before setup.
        GlUtils.deleteTexture(texName)
        if (framebufferName != 0) GLES20.glDeleteFramebuffers(1, intArrayOf(framebufferName), 0)
        texName = 0
        framebufferName = 0
    }
}
