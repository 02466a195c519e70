package com.lordevio.core.filter.filters

/**
 * Lighter: raises the exposure.
 */
class Light01Filter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    gl_FragColor = vec4(clamp(color.rgb * 1.25, 0.0, 1.0), color.a);
}
""")
