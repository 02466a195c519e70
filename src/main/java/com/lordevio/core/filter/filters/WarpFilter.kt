package com.lordevio.core.filter.filters

/**
 * Warp: a swirl that twists the middle of the picture.
 */
class WarpFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 center = vec2(0.5);
    vec2 d = vTextureCoord - center;
    float r = length(d);
    float angle = 2.5 * smoothstep(0.5, 0.0, r);
    float s = sin(angle);
    float c = cos(angle);
    vec2 uv = center + vec2(d.x * c - d.y * s, d.x * s + d.y * c);
    gl_FragColor = texture2D(sTexture, clamp(uv, 0.0, 1.0));
}
""")
