package com.lordevio.core.filter.filters

/**
 * Darkens the picture toward its edges.
 */
class VignetteFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float d = distance(vTextureCoord, vec2(0.5));
    float v = smoothstep(0.8, 0.3, d);
    gl_FragColor = vec4(color.rgb * v, color.a);
}
""")
