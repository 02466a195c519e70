package com.lordevio.core.filter.filters

/**
 * Vanilla sky: soft pink and orange tones.
 */
class VanillaSky01Filter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 rgb = mix(color.rgb, color.rgb * vec3(1.15, 0.95, 0.9) + vec3(0.05, 0.02, 0.04), 0.8);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
