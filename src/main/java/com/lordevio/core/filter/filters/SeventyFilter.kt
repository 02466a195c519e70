package com.lordevio.core.filter.filters

/**
 * Seventies: warm, yellowed and faded colours of 1970s prints.
 */
class SeventyFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 rgb = color.rgb * vec3(1.1, 1.0, 0.7) + vec3(0.05, 0.04, 0.0);
    rgb = mix(vec3(dot(rgb, LUMA)), rgb, 0.75) * 0.9 + 0.07;
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
