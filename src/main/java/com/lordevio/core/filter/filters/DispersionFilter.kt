package com.lordevio.core.filter.filters

/**
 * Dispersion: colours spread outward from the centre, like light through a prism.
 */
class DispersionFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 d = vTextureCoord - vec2(0.5);
    vec4 color = texture2D(sTexture, vTextureCoord);
    float r = texture2D(sTexture, vec2(0.5) + d * 1.02).r;
    float b = texture2D(sTexture, vec2(0.5) + d * 0.98).b;
    gl_FragColor = vec4(r, color.g, b, color.a);
}
""")
