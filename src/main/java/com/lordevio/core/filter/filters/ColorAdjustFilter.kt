package com.lordevio.core.filter.filters

import android.opengl.GLES20

/**
 * Brightness (-1..1, 0 leaves it), contrast (0..2, 1 leaves it) and saturation (0..2, 1 leaves
 * it) of the whole picture.
 */
class ColorAdjustFilter : BaseFilter(BaseFilter.HEADER + """
uniform float brightness;
uniform float contrast;
uniform float saturation;
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 rgb = color.rgb + brightness;
    rgb = (rgb - 0.5) * contrast + 0.5;
    rgb = mix(vec3(dot(rgb, LUMA)), rgb, saturation);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""") {

    var brightness = 0f
    var contrast = 1f
    var saturation = 1f

    /** True while the settings leave the picture as it is. */
    val isNoEffect: Boolean
        get() = brightness == 0f && contrast == 1f && saturation == 1f

    override fun onDraw() {
        super.onDraw()
        GLES20.glUniform1f(getHandle("brightness"), brightness)
        GLES20.glUniform1f(getHandle("contrast"), contrast)
        GLES20.glUniform1f(getHandle("saturation"), saturation)
    }
}
