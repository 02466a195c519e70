package com.lordevio.core.filter.filters

import android.opengl.GLES20
import com.lordevio.core.filter.GlFilter
import com.lordevio.core.filter.composer.Timable

/**
 * A one-pass picture filter of the filter list: its fragment shader starts with HEADER, which
 * gives it the input (sTexture at vTextureCoord), the video time in seconds (time), the picture
 * size in pixels (resolution) and a few helpers.
 */
abstract class BaseFilter(fragmentShader: String) : GlFilter(DEFAULT_VERTEX_SHADER, fragmentShader), Timable {

    protected var time = 0f
        private set

    override fun setTime(time: Float) {
        this.time = time
    }

    override fun onDraw() {
        // A uniform the shader does not use has location -1, and GL ignores writes to it.
        GLES20.glUniform1f(getHandle("time"), time)
        GLES20.glUniform2f(getHandle("resolution"), frameWidth.toFloat(), frameHeight.toFloat())
    }

    companion object {
        const val HEADER = """
precision mediump float;
varying highp vec2 vTextureCoord;
uniform lowp sampler2D sTexture;
uniform float time;
uniform vec2 resolution;
const vec3 LUMA = vec3(0.2125, 0.7154, 0.0721);
float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}
vec3 hueShift(vec3 color, float angle) {
    const vec3 k = vec3(0.57735);
    float c = cos(angle);
    return color * c + cross(k, color) * sin(angle) + k * dot(k, color) * (1.0 - c);
}
vec2 texel() {
    return 1.0 / max(resolution, vec2(1.0));
}
"""
    }
}
