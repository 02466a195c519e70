package com.lordevio.core.filter.filters

/**
 * Bleach bypass: low saturation and harsh contrast, as if the bleach step was skipped.
 */
class BleachFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = dot(color.rgb, LUMA);
    vec3 blend = vec3(l);
    vec3 overlay = mix(2.0 * color.rgb * blend, 1.0 - 2.0 * (1.0 - color.rgb) * (1.0 - blend), step(0.5, blend));
    gl_FragColor = vec4(clamp(mix(color.rgb, overlay, 0.8), 0.0, 1.0), color.a);
}
""")
