package com.lordevio.core.filter.filters

/**
 * Drunk: a swaying double picture, as if seen drunk.
 */
class DrunkFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 sway = vec2(sin(time * 1.5), cos(time * 1.1)) * 0.02;
    vec2 wave = vec2(sin(vTextureCoord.y * 10.0 + time * 2.0), 0.0) * 0.01;
    vec4 a = texture2D(sTexture, clamp(vTextureCoord + sway + wave, 0.0, 1.0));
    vec4 b = texture2D(sTexture, clamp(vTextureCoord - sway + wave, 0.0, 1.0));
    gl_FragColor = mix(a, b, 0.5);
}
""")
