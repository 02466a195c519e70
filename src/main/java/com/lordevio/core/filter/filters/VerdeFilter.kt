package com.lordevio.core.filter.filters

/**
 * Verde: a green tint.
 */
class VerdeFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = dot(color.rgb, LUMA);
    vec3 tinted = l * vec3(0.55, 0.9, 0.45) * 1.6;
    gl_FragColor = vec4(mix(color.rgb, clamp(tinted, 0.0, 1.0), 0.6), color.a);
}
""")
