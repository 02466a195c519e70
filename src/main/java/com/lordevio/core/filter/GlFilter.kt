package com.lordevio.core.filter

import android.opengl.GLES20

/**
 * One GLES 2.0 pass: draws a 2D texture over the whole target through a vertex and a fragment
 * shader. The constructor does no GL work; setup, setFrameSize, draw and release run on the GL
 * thread. The default shaders copy the picture unchanged.
 */
open class GlFilter @JvmOverloads constructor(
    private val vertexShaderSource: String = DEFAULT_VERTEX_SHADER,
    private val fragmentShaderSource: String = DEFAULT_FRAGMENT_SHADER
) {

    private var program = 0
    private var vertexShader = 0
    private var fragmentShader = 0
    private var vertexBuffer = 0
    private val handles = HashMap<String, Int>()

    protected var frameWidth = 0
        private set
    protected var frameHeight = 0
        private set

    open fun setup() {
        release()
        vertexShader = GlUtils.loadShader(vertexShaderSource, GLES20.GL_VERTEX_SHADER)
        fragmentShader = GlUtils.loadShader(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER)
        program = GlUtils.createProgram(vertexShader, fragmentShader)
        vertexBuffer = GlUtils.createBuffer(VERTICES)
    }

    open fun setFrameSize(width: Int, height: Int) {
        frameWidth = width
        frameHeight = height
    }

    open fun release() {
        if (program != 0) GLES20.glDeleteProgram(program)
        if (vertexShader != 0) GLES20.glDeleteShader(vertexShader)
        if (fragmentShader != 0) GLES20.glDeleteShader(fragmentShader)
        if (vertexBuffer != 0) GLES20.glDeleteBuffers(1, intArrayOf(vertexBuffer), 0)
        program = 0
        vertexShader = 0
        fragmentShader = 0
        vertexBuffer = 0
        handles.clear()
    }

    /**
     * Draws texName into the current target (fbo is the target the caller has enabled, or null for
     * the screen).
     */
    open fun draw(texName: Int, fbo: GlFramebufferObject?) {
        if (program == 0) setup()
        GLES20.glUseProgram(program)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer)
        val position = getHandle("aPosition")
        val textureCoord = getHandle("aTextureCoord")
        GLES20.glEnableVertexAttribArray(position)
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, STRIDE, 0)
        GLES20.glEnableVertexAttribArray(textureCoord)
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, STRIDE, 3 * FLOAT_SIZE)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texName)
        GLES20.glUniform1i(getHandle("sTexture"), 0)

        onDraw()

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glDisableVertexAttribArray(textureCoord)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    /** Sets the pass's own uniforms; runs after the program and the input texture are bound. */
    protected open fun onDraw() {}

    /** Location of an attribute or uniform, or -1 when the shaders do not use it. */
    protected fun getHandle(name: String): Int = handles.getOrPut(name) {
        val attribute = GLES20.glGetAttribLocation(program, name)
        if (attribute != -1) attribute else GLES20.glGetUniformLocation(program, name)
    }

    companion object {
        private const val FLOAT_SIZE = 4
        private const val STRIDE = 5 * FLOAT_SIZE

        /** x, y, z, u, v of a full-target triangle strip. */
        private val VERTICES = floatArrayOf(
            -1f, 1f, 0f, 0f, 1f,
            1f, 1f, 0f, 1f, 1f,
            -1f, -1f, 0f, 0f, 0f,
            1f, -1f, 0f, 1f, 0f
        )

        const val DEFAULT_VERTEX_SHADER = """
attribute vec4 aPosition;
attribute vec4 aTextureCoord;
varying highp vec2 vTextureCoord;
void main() {
    gl_Position = aPosition;
    vTextureCoord = aTextureCoord.xy;
}
"""

        const val DEFAULT_FRAGMENT_SHADER = """
precision mediump float;
varying highp vec2 vTextureCoord;
uniform lowp sampler2D sTexture;
void main() {
    gl_FragColor = texture2D(sTexture, vTextureCoord);
}
"""
    }
}
