package com.lordevio.core.filter.filters

/**
 * Binary glitch: the picture turns black and white at a threshold, with flickering noise lines.
 */
class BinaryGlitchFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float frame = floor(time * 15.0);
    float line = step(0.92, rand(vec2(floor(vTextureCoord.y * resolution.y / 4.0), frame)));
    float l = step(0.5, dot(color.rgb, LUMA));
    gl_FragColor = vec4(vec3(abs(l - line)), color.a);
}
""")
