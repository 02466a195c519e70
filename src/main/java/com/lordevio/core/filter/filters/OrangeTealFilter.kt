package com.lordevio.core.filter.filters

/**
 * Sunset (orange and teal): warm orange skin tones and highlights, teal shadows.
 */
class OrangeTealFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = dot(color.rgb, LUMA);
    vec3 tone = mix(vec3(0.0, 0.5, 0.55), vec3(1.0, 0.6, 0.25), l);
    gl_FragColor = vec4(clamp(mix(color.rgb, tone * (l + 0.3), 0.45), 0.0, 1.0), color.a);
}
""")
