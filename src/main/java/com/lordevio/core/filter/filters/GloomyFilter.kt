package com.lordevio.core.filter.filters

/**
 * Gloomy and cold: darker, paler colours with a blue cast.
 */
class GloomyFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 rgb = mix(vec3(dot(color.rgb, LUMA)), color.rgb, 0.5) * 0.85;
    rgb *= vec3(0.9, 0.97, 1.15);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
