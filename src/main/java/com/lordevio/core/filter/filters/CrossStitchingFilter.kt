package com.lordevio.core.filter.filters

/**
 * Cross-stitching: the picture embroidered as little coloured crosses.
 */
class CrossStitchingFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    float size = 8.0;
    vec2 pos = vTextureCoord * resolution;
    vec2 cell = floor(pos / size);
    vec2 inside = mod(pos, size);
    vec4 color = texture2D(sTexture, (cell + 0.5) * size / max(resolution, vec2(1.0)));
    float stitch = step(abs(inside.x - inside.y), 1.0) + step(abs(inside.x - (size - inside.y)), 1.0);
    gl_FragColor = vec4(mix(vec3(1.0), color.rgb, clamp(stitch, 0.0, 1.0)), color.a);
}
""")
