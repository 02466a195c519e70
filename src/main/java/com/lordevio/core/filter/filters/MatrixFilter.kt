package com.lordevio.core.filter.filters

/**
 * Matrix: the picture in shades of green with falling bright columns.
 */
class MatrixFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = dot(color.rgb, LUMA);
    float column = floor(vTextureCoord.x * resolution.x / 8.0);
    float fall = fract(vTextureCoord.y + time * (0.2 + rand(vec2(column, 1.0)) * 0.5) + rand(vec2(column, 2.0)));
    float glow = smoothstep(0.8, 1.0, fall) * 0.4;
    gl_FragColor = vec4(clamp(vec3(0.05, 1.0, 0.3) * (l + glow), 0.0, 1.0), color.a);
}
""")
