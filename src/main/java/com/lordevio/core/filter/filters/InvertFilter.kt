package com.lordevio.core.filter.filters

/**
 * Invert: the negative of the picture.
 */
class InvertFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    gl_FragColor = vec4(1.0 - color.rgb, color.a);
}
""")
