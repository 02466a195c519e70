package com.lordevio.core.filter.filters

/**
 * Lighter shadows: lifts the dark parts and leaves the bright ones.
 */
class Light03Filter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 rgb = pow(color.rgb, vec3(0.75));
    gl_FragColor = vec4(rgb, color.a);
}
""")
