package com.lordevio.core.filter.filters

/**
 * Tiles: the picture laid as square tiles with dark grout between them.
 */
class TilesFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    float size = 32.0;
    vec2 pos = vTextureCoord * resolution;
    vec2 cell = floor(pos / size);
    vec2 inside = mod(pos, size);
    vec4 color = texture2D(sTexture, (cell + 0.5) * size / max(resolution, vec2(1.0)));
    float grout = step(size - 2.0, max(inside.x, inside.y));
    gl_FragColor = vec4(color.rgb * (1.0 - 0.8 * grout), color.a);
}
""")
