package com.lordevio.core.filter.filters

/**
 * Tinted: a rose tint.
 */
class Tinted03Filter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = dot(color.rgb, LUMA);
    vec3 tinted = l * vec3(1.0, 0.55, 0.6) * 1.6;
    gl_FragColor = vec4(mix(color.rgb, clamp(tinted, 0.0, 1.0), 0.6), color.a);
}
""")
