package com.lordevio.core.filter.filters

/**
 * RGB shift: red and cyan copies whose distance swings over time.
 */
class AnaglyphNaganoFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 offset = vec2(0.02 * sin(time * 2.0), 0.0);
    vec4 color = texture2D(sTexture, vTextureCoord);
    float left = dot(texture2D(sTexture, vTextureCoord - offset).rgb, LUMA);
    float right = dot(texture2D(sTexture, vTextureCoord + offset).rgb, LUMA);
    gl_FragColor = vec4(left, right, right, color.a);
}
""")
