package com.lordevio.core.filter.filters

/**
 * Thermal camera: brightness shown as heat colours, blue through green and yellow to red.
 */
class ThermalFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = dot(color.rgb, LUMA);
    vec3 rgb = l < 0.5 ? mix(vec3(0.0, 0.0, 1.0), vec3(0.0, 1.0, 0.0), l * 2.0)
                       : mix(vec3(1.0, 1.0, 0.0), vec3(1.0, 0.0, 0.0), (l - 0.5) * 2.0);
    gl_FragColor = vec4(rgb, color.a);
}
""")
