package com.lordevio.core.filter.filters

/**
 * Wavy: the picture ripples in moving waves.
 */
class WavyFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 uv = vTextureCoord + vec2(sin(vTextureCoord.y * 20.0 + time * 3.0), cos(vTextureCoord.x * 20.0 + time * 3.0)) * 0.01;
    gl_FragColor = texture2D(sTexture, clamp(uv, 0.0, 1.0));
}
""")
