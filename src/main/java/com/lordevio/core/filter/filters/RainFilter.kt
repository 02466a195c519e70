package com.lordevio.core.filter.filters

/**
 * Rain: slanted streaks of rain falling over a slightly darkened picture.
 */
class RainFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec2 uv = vec2(vTextureCoord.x * 80.0 + vTextureCoord.y * 8.0, vTextureCoord.y * 4.0 + time * 6.0);
    vec2 cell = floor(uv);
    float drop = step(0.85, rand(vec2(cell.x, cell.y))) * smoothstep(0.3, 0.0, abs(fract(uv.x) - 0.5)) * fract(uv.y);
    gl_FragColor = vec4(clamp(color.rgb * 0.85 + drop * 0.4, 0.0, 1.0), color.a);
}
""")
