package com.lordevio.core.filter.filters

/**
 * CGA colours: the picture in the four colours of an old CGA screen, in chunky pixels.
 */
class CGAColorSpaceFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 cells = max(resolution / 4.0, vec2(1.0));
    vec2 uv = (floor(vTextureCoord * cells) + 0.5) / cells;
    vec4 color = texture2D(sTexture, uv);
    vec3 black = vec3(0.0);
    vec3 cyan = vec3(0.33, 1.0, 1.0);
    vec3 magenta = vec3(1.0, 0.33, 1.0);
    vec3 white = vec3(1.0);
    vec3 best = black;
    float d = distance(color.rgb, black);
    if (distance(color.rgb, cyan) < d) { d = distance(color.rgb, cyan); best = cyan; }
    if (distance(color.rgb, magenta) < d) { d = distance(color.rgb, magenta); best = magenta; }
    if (distance(color.rgb, white) < d) { best = white; }
    gl_FragColor = vec4(best, color.a);
}
""")
