package com.lordevio.core.filter.filters

/**
 * Black body: brightness shown as the glow of heated metal, black through red and orange to white.
 */
class BlackBodyFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = dot(color.rgb, LUMA);
    vec3 rgb = vec3(clamp(l * 1.5, 0.0, 1.0), clamp(l * 1.5 - 0.35, 0.0, 1.0), clamp(l * 2.0 - 1.0, 0.0, 1.0));
    gl_FragColor = vec4(rgb, color.a);
}
""")
