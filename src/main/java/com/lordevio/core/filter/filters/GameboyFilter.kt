package com.lordevio.core.filter.filters

/**
 * Game Boy: chunky pixels in the four greens of the old handheld.
 */
class GameboyFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 cells = max(resolution / 4.0, vec2(1.0));
    vec4 color = texture2D(sTexture, (floor(vTextureCoord * cells) + 0.5) / cells);
    float l = dot(color.rgb, LUMA);
    vec3 rgb = l < 0.25 ? vec3(0.06, 0.22, 0.06) : l < 0.5 ? vec3(0.19, 0.38, 0.19) : l < 0.75 ? vec3(0.55, 0.67, 0.06) : vec3(0.61, 0.74, 0.06);
    gl_FragColor = vec4(rgb, color.a);
}
""")
