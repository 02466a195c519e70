package com.lordevio.core.filter.filters

/**
 * Mirror left to right: the left half is reflected onto the right half.
 */
class MirrorLtrFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 uv = vec2(vTextureCoord.x > 0.5 ? 1.0 - vTextureCoord.x : vTextureCoord.x, vTextureCoord.y);
    gl_FragColor = texture2D(sTexture, uv);
}
""")
