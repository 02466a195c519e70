package com.lordevio.core.filter.filters

/**
 * Light and soft: bright, low-contrast pastel tones.
 */
class Light04Filter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 rgb = (color.rgb - 0.5) * 0.75 + 0.62;
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
