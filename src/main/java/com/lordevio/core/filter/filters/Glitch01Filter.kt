package com.lordevio.core.filter.filters

/**
 * Glitch: horizontal bands jump sideways now and then.
 */
class Glitch01Filter : BaseFilter(BaseFilter.HEADER + """
void main() {
    float frame = floor(time * 12.0);
    float band = floor(vTextureCoord.y * 20.0);
    float jump = step(0.8, rand(vec2(band, frame))) * (rand(vec2(frame, band + 1.0)) - 0.5) * 0.2;
    vec2 uv = vec2(fract(vTextureCoord.x + jump), vTextureCoord.y);
    gl_FragColor = texture2D(sTexture, uv);
}
""")
