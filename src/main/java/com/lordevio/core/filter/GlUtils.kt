/*
 * Creates and deletes GL shaders, programs, vertex buffers and textures, returning each object's
 * GL name. GlFilter builds its pass from loadShader, createProgram and createBuffer, while
 * GlFramebufferObject uses createTexture and deleteTexture. Compile and link failures delete the
 * failed object and throw with the GL log.
 */
package com.lordevio.core.filter

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Small GLES 2.0 helpers shared by the filters. Every call must run on a thread with a current GL
 * context.
 */
object GlUtils {

    fun loadShader(source: String, type: Int): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val compiled = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
        // The log is read before deleting, since a deleted shader has none.
        if (compiled[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw IllegalStateException("Could not compile shader $type: $log")
        }
        return shader
    }

    fun createProgram(vertexShader: Int, fragmentShader: Int): Int {
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        val linked = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0)
        // Only the program is deleted on failure; the caller still holds both shaders.
        if (linked[0] != GLES20.GL_TRUE) {
            val log = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            throw IllegalStateException("Could not link program: $log")
        }
        return program
    }

    /** Uploads data into a new array buffer and returns its name. */
    fun createBuffer(data: FloatArray): Int {
        // Four bytes per float in native order, so GlFilter's 20 vertex floats upload as 80 bytes.
        val buffer = ByteBuffer.allocateDirect(data.size * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(data)
        // The put left the position at the end, so it is reset for glBufferData to read from the
        // start.
        buffer.position(0)
        val names = IntArray(1)
        GLES20.glGenBuffers(1, names, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, names[0])
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.size * 4, buffer, GLES20.GL_STATIC_DRAW)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        return names[0]
    }

    /** A new 2D texture with linear filtering and clamped edges, bound to GL_TEXTURE_2D. */
    fun createTexture(): Int {
        val names = IntArray(1)
        GLES20.glGenTextures(1, names, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, names[0])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        return names[0]
    }

    fun createTexture(bitmap: Bitmap): Int {
        val name = createTexture()
        // Fills level 0 of the texture that createTexture left bound, taking the format from the
        // bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        return name
    }

    /**
     * Name 0 is skipped, so never-created textures pass through harmlessly.
     */
    fun deleteTexture(name: Int) {
        if (name != 0) GLES20.glDeleteTextures(1, intArrayOf(name), 0)
    }
}
