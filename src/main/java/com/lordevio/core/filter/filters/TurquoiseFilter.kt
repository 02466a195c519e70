package com.lordevio.core.filter.filters

/**
 * Turquoise: a turquoise tint.
 */
class TurquoiseFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = dot(color.rgb, LUMA);
    vec3 tinted = l * vec3(0.3, 0.85, 0.8) * 1.6;
    gl_FragColor = vec4(mix(color.rgb, clamp(tinted, 0.0, 1.0), 0.6), color.a);
}
""")
