package com.lordevio.core.filter.filters

/**
 * Rhombus pixelation: the picture made of flat-coloured diamonds.
 */
class RombusFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    float size = 20.0;
    vec2 pos = vTextureCoord * resolution / size;
    vec2 rotated = vec2(pos.x + pos.y, pos.y - pos.x);
    vec2 cell = floor(rotated) + 0.5;
    vec2 center = vec2(cell.x - cell.y, cell.x + cell.y) * 0.5;
    gl_FragColor = texture2D(sTexture, clamp(center * size / max(resolution, vec2(1.0)), 0.0, 1.0));
}
""")
