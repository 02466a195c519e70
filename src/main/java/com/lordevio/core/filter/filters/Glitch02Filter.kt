package com.lordevio.core.filter.filters

/**
 * Glitch: colour channels tear apart in random bands.
 */
class Glitch02Filter : BaseFilter(BaseFilter.HEADER + """
void main() {
    float frame = floor(time * 10.0);
    float band = floor(vTextureCoord.y * 12.0);
    float amount = step(0.7, rand(vec2(band, frame))) * 0.04;
    vec4 color = texture2D(sTexture, vTextureCoord);
    float r = texture2D(sTexture, vTextureCoord + vec2(amount, 0.0)).r;
    float b = texture2D(sTexture, vTextureCoord - vec2(amount, 0.0)).b;
    gl_FragColor = vec4(r, color.g, b, color.a);
}
""")
