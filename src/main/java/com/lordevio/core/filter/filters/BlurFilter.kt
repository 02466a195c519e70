package com.lordevio.core.filter.filters

/**
 * Blur: each pixel averaged with its neighbours (a 5 by 5 box).
 */
class BlurFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 px = texel() * 2.0;
    vec4 sum = vec4(0.0);
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            sum += texture2D(sTexture, clamp(vTextureCoord + vec2(float(x), float(y)) * px, 0.0, 1.0));
        }
    }
    gl_FragColor = sum / 25.0;
}
""")
