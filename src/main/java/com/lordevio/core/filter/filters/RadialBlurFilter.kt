package com.lordevio.core.filter.filters

/**
 * Radial blur: a spinning blur around the centre, sharp in the middle.
 */
class RadialBlurFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 d = vTextureCoord - vec2(0.5);
    vec4 sum = vec4(0.0);
    for (int i = -4; i <= 4; i++) {
        float angle = float(i) * 0.01;
        float s = sin(angle);
        float c = cos(angle);
        sum += texture2D(sTexture, clamp(vec2(0.5) + vec2(d.x * c - d.y * s, d.x * s + d.y * c), 0.0, 1.0));
    }
    gl_FragColor = sum / 9.0;
}
""")
