package com.lordevio.core.filter.filters

/**
 * Pixelation: the picture made of large square pixels.
 */
class PixelationFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 cells = max(resolution / 16.0, vec2(1.0));
    vec2 uv = (floor(vTextureCoord * cells) + 0.5) / cells;
    gl_FragColor = texture2D(sTexture, uv);
}
""")
