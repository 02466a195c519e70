package com.lordevio.core.filter.filters

/**
 * Vintage: faded, warm colours with darker corners.
 */
class Vintage02Filter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 rgb = color.rgb * 0.85 + vec3(0.1, 0.07, 0.02);
    rgb = mix(vec3(dot(rgb, LUMA)), rgb, 0.7) * vec3(1.08, 1.0, 0.85);
    float v = smoothstep(0.85, 0.35, distance(vTextureCoord, vec2(0.5)));
    gl_FragColor = vec4(clamp(rgb * (0.6 + 0.4 * v), 0.0, 1.0), color.a);
}
""")
