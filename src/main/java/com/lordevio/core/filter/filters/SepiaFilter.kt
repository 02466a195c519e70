package com.lordevio.core.filter.filters

/**
 * Sepia: brownish old-photo tones.
 */
class SepiaFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 rgb = vec3(
        dot(color.rgb, vec3(0.393, 0.769, 0.189)),
        dot(color.rgb, vec3(0.349, 0.686, 0.168)),
        dot(color.rgb, vec3(0.272, 0.534, 0.131)));
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
