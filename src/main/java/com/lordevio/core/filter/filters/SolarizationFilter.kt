package com.lordevio.core.filter.filters

/**
 * Solarization: colours brighter than half are inverted.
 */
class SolarizationFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 rgb = mix(color.rgb, 1.0 - color.rgb, step(0.5, color.rgb));
    gl_FragColor = vec4(rgb, color.a);
}
""")
