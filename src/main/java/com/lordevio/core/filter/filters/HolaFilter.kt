package com.lordevio.core.filter.filters

/**
 * Hola: a green and yellow duotone (dark green shadows, yellow lights).
 */
class HolaFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = dot(color.rgb, LUMA);
    gl_FragColor = vec4(mix(vec3(0.05, 0.3, 0.15), vec3(1.0, 0.95, 0.4), l), color.a);
}
""")
