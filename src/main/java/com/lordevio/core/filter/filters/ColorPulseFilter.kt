package com.lordevio.core.filter.filters

/**
 * Colour pulse: saturation swells and fades in a steady beat.
 */
class ColorPulseFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float s = 1.0 + 0.8 * sin(time * 6.0);
    gl_FragColor = vec4(clamp(mix(vec3(dot(color.rgb, LUMA)), color.rgb, s), 0.0, 1.0), color.a);
}
""")
