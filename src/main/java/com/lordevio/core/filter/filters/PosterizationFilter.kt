package com.lordevio.core.filter.filters

/**
 * Posterization: each colour channel cut to a few flat levels.
 */
class PosterizationFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    gl_FragColor = vec4(floor(color.rgb * 5.0 + 0.5) / 5.0, color.a);
}
""")
