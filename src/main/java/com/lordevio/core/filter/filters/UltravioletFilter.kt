package com.lordevio.core.filter.filters

/**
 * Ultraviolet: glowing violet and magenta neon tones.
 */
class UltravioletFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = dot(color.rgb, LUMA);
    vec3 rgb = mix(vec3(0.1, 0.0, 0.25), vec3(0.9, 0.3, 1.0), l) + pow(l, 3.0) * 0.4;
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
