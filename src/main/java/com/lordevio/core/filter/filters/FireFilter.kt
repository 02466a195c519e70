package com.lordevio.core.filter.filters

/**
 * Fire: the picture in flame colours, black through red and orange to yellow, flickering.
 */
class FireFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = dot(color.rgb, LUMA) * (0.9 + 0.1 * sin(time * 12.0 + vTextureCoord.y * 20.0));
    vec3 rgb = vec3(clamp(l * 2.0, 0.0, 1.0), clamp(l * 2.0 - 0.6, 0.0, 1.0), clamp(l * 3.0 - 2.2, 0.0, 1.0));
    gl_FragColor = vec4(rgb, color.a);
}
""")
