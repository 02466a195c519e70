package com.lordevio.core.filter.filters

/**
 * Cold night RGB shift: a red and cyan split over a dark blue picture.
 */
class AnaglyphColdNightFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 offset = vec2(0.01, 0.0);
    vec4 color = texture2D(sTexture, vTextureCoord);
    float left = dot(texture2D(sTexture, vTextureCoord - offset).rgb, LUMA);
    float right = dot(texture2D(sTexture, vTextureCoord + offset).rgb, LUMA);
    vec3 rgb = vec3(left * 0.6, right * 0.8, right) * vec3(0.8, 0.9, 1.2);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
