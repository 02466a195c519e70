package com.lordevio.core.filter.filters

/**
 * Snow: white flakes falling over the picture.
 */
class SnowFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec2 aspect = vec2(resolution.x / max(resolution.y, 1.0), 1.0);
    float snow = 0.0;
    for (int i = 0; i < 3; i++) {
        float layer = float(i) + 1.0;
        vec2 uv = vTextureCoord * aspect * (10.0 * layer) + vec2(sin(time + layer) * 0.5, time * (1.0 + layer * 0.5));
        vec2 cell = floor(uv);
        vec2 flake = vec2(rand(cell), rand(cell + 5.0));
        float d = length(fract(uv) - flake);
        snow += smoothstep(0.08 / layer + 0.02, 0.0, d) * step(0.5, rand(cell + 9.0));
    }
    gl_FragColor = vec4(clamp(color.rgb + snow, 0.0, 1.0), color.a);
}
""")
