package com.lordevio.core.filter.filters

/**
 * Vanilla sky: a dreamy, light lilac and peach wash.
 */
class VanillaSky03Filter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 rgb = color.rgb * 0.85 + vec3(0.12, 0.08, 0.12);
    rgb = mix(vec3(dot(rgb, LUMA)), rgb, 0.8) * vec3(1.05, 0.97, 1.05);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
