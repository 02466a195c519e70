package com.lordevio.core.filter.filters

/**
 * Polygons: the picture made of flat-coloured triangles.
 */
class PolygonsFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 cells = max(resolution / 24.0, vec2(1.0));
    vec2 cell = floor(vTextureCoord * cells);
    vec2 inside = fract(vTextureCoord * cells);
    vec2 corner = inside.x > inside.y ? vec2(0.75, 0.25) : vec2(0.25, 0.75);
    gl_FragColor = texture2D(sTexture, (cell + corner) / cells);
}
""")
