package com.lordevio.core.filter.filters

/**
 * RGB shift: magenta and green copies drawn apart.
 */
class AnaglyphKyotoFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 offset = vec2(0.015, 0.0);
    vec4 color = texture2D(sTexture, vTextureCoord);
    float left = dot(texture2D(sTexture, vTextureCoord - offset).rgb, LUMA);
    float right = dot(texture2D(sTexture, vTextureCoord + offset).rgb, LUMA);
    vec3 rgb = left * vec3(1.0, 0.0, 1.0) + right * vec3(0.0, 1.0, 0.0);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
