package com.lordevio.core.filter.filters

/**
 * Leaves the picture as it is.
 */
class OriginalFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    gl_FragColor = texture2D(sTexture, vTextureCoord);
}
""")
