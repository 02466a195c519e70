package com.lordevio.core.filter.filters

/**
 * Split colour: the red and blue channels pulled to either side.
 */
class SplitColorFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    float amount = 0.015 + 0.01 * sin(time * 3.0);
    vec4 color = texture2D(sTexture, vTextureCoord);
    float r = texture2D(sTexture, vTextureCoord - vec2(amount, 0.0)).r;
    float b = texture2D(sTexture, vTextureCoord + vec2(amount, 0.0)).b;
    gl_FragColor = vec4(r, color.g, b, color.a);
}
""")
