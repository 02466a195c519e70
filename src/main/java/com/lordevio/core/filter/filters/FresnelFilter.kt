package com.lordevio.core.filter.filters

/**
 * Fresnel lens: concentric rings that each bend the picture like a flat magnifier.
 */
class FresnelFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 d = vTextureCoord - vec2(0.5);
    float r = length(d);
    float ring = fract(r * 12.0);
    vec2 uv = vec2(0.5) + d * (0.8 + 0.2 * ring);
    gl_FragColor = texture2D(sTexture, clamp(uv, 0.0, 1.0));
}
""")
