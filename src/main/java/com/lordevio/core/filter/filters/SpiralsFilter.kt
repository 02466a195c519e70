package com.lordevio.core.filter.filters

/**
 * Spirals: the picture twisted into a spiral that turns over time.
 */
class SpiralsFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 center = vec2(0.5);
    vec2 d = vTextureCoord - center;
    float r = length(d);
    float angle = sin(time) * 6.0 * r;
    float s = sin(angle);
    float c = cos(angle);
    vec2 uv = center + vec2(d.x * c - d.y * s, d.x * s + d.y * c);
    gl_FragColor = texture2D(sTexture, fract(uv));
}
""")
