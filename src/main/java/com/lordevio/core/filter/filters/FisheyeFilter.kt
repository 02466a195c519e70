package com.lordevio.core.filter.filters

/**
 * Fisheye: a bulging lens that magnifies the centre.
 */
class FisheyeFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 d = vTextureCoord - vec2(0.5);
    float r = length(d) * 2.0;
    vec2 uv = vec2(0.5) + d * (0.6 + 0.4 * r * r);
    gl_FragColor = texture2D(sTexture, clamp(uv, 0.0, 1.0));
}
""")
