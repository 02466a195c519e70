package com.lordevio.core.filter.filters

/**
 * Mirror top to bottom: the top half is reflected onto the bottom half.
 */
class MirrorTtbFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 uv = vec2(vTextureCoord.x, vTextureCoord.y < 0.5 ? 1.0 - vTextureCoord.y : vTextureCoord.y);
    gl_FragColor = texture2D(sTexture, uv);
}
""")
