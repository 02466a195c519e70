package com.lordevio.core.filter.filters

/**
 * Colour balance: blue shadows, neutral middle tones and warm highlights.
 */
class ColorBalanceFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = dot(color.rgb, LUMA);
    vec3 shadows = vec3(-0.05, 0.0, 0.08) * (1.0 - smoothstep(0.0, 0.5, l));
    vec3 highlights = vec3(0.08, 0.03, -0.06) * smoothstep(0.5, 1.0, l);
    gl_FragColor = vec4(clamp(color.rgb + shadows + highlights, 0.0, 1.0), color.a);
}
""")
