package com.lordevio.core.filter.filters

/**
 * RGB shift: the red, green and blue channels each moved a different way.
 */
class AnaglyphJapanFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float r = texture2D(sTexture, vTextureCoord + vec2(0.012, 0.0)).r;
    float g = texture2D(sTexture, vTextureCoord + vec2(0.0, 0.012)).g;
    float b = texture2D(sTexture, vTextureCoord - vec2(0.012, 0.0)).b;
    gl_FragColor = vec4(r, g, b, color.a);
}
""")
