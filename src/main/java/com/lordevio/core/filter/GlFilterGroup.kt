package com.lordevio.core.filter

import android.opengl.GLES20

/**
 * Runs several filters one after another: each pass draws into an offscreen buffer that the next
 * pass reads, and the last pass draws into the caller's target. With no filter to run, the picture
 * is copied unchanged.
 */
open class GlFilterGroup(protected val filters: List<GlFilter>) : GlFilter() {

    private val buffers = arrayOf(GlFramebufferObject(), GlFramebufferObject())

    override fun setup() {
        super.setup()
        filters.forEach { it.setup() }
    }

    override fun setFrameSize(width: Int, height: Int) {
        super.setFrameSize(width, height)
        filters.forEach { it.setFrameSize(width, height) }
        buffers.forEach { it.setup(width, height) }
    }

    override fun release() {
        filters.forEach { it.release() }
        buffers.forEach { it.release() }
        super.release()
    }

    /** The filters to draw now, in order. */
    protected open fun activeFilters(): List<GlFilter> = filters

    override fun draw(texName: Int, fbo: GlFramebufferObject?) {
        val active = activeFilters()
        if (active.isEmpty()) {
            super.draw(texName, fbo)
            return
        }
        var input = texName
        active.forEachIndexed { index, filter ->
            if (index == active.lastIndex) {
                if (fbo != null) fbo.enable() else {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
                    GLES20.glViewport(0, 0, frameWidth, frameHeight)
                }
                filter.draw(input, fbo)
            } else {
                val buffer = buffers[index % 2]
                buffer.enable()
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                filter.draw(input, buffer)
                input = buffer.texName
            }
        }
    }
}
