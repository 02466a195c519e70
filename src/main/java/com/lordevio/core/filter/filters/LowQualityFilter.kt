package com.lordevio.core.filter.filters

/**
 * Low quality: a coarse, blocky picture with few colour levels and noise.
 */
class LowQualityFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 cells = max(resolution / 8.0, vec2(1.0));
    vec2 uv = (floor(vTextureCoord * cells) + 0.5) / cells;
    vec4 color = texture2D(sTexture, uv);
    vec3 rgb = floor(color.rgb * 6.0) / 6.0 + (rand(uv + floor(time * 10.0)) - 0.5) * 0.08;
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
