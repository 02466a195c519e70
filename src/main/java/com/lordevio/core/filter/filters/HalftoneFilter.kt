package com.lordevio.core.filter.filters

/**
 * Halftone: the picture printed as black dots on white, larger where it is darker.
 */
class HalftoneFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    float size = 10.0;
    vec2 pos = vTextureCoord * resolution;
    vec2 cell = floor(pos / size);
    vec4 color = texture2D(sTexture, (cell + 0.5) * size / max(resolution, vec2(1.0)));
    float radius = (1.0 - dot(color.rgb, LUMA)) * size * 0.7;
    float ink = step(length(mod(pos, size) - size * 0.5), radius);
    gl_FragColor = vec4(vec3(1.0 - ink), color.a);
}
""")
