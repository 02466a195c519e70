package com.lordevio.core.filter.filters

/**
 * An old film: black and white with grain, flicker and vertical scratches.
 */
class OldMovieFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float frame = floor(time * 24.0);
    float l = dot(color.rgb, LUMA);
    float grain = (rand(vTextureCoord * 100.0 + frame) - 0.5) * 0.15;
    float flicker = 0.9 + 0.1 * rand(vec2(frame, 1.0));
    float scratchX = rand(vec2(frame, 7.0));
    float scratch = step(abs(vTextureCoord.x - scratchX), 0.0015) * step(0.6, rand(vec2(frame, 3.0)));
    float v = smoothstep(0.9, 0.4, distance(vTextureCoord, vec2(0.5)));
    float rgb = (l + grain) * flicker * (0.55 + 0.45 * v) + scratch * 0.5;
    gl_FragColor = vec4(vec3(clamp(rgb, 0.0, 1.0)), color.a);
}
""")
