package com.lordevio.core.filter.filters

/**
 * Lighter and warm: brightens with a soft golden light.
 */
class Light02Filter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 rgb = color.rgb * 1.15 + vec3(0.06, 0.04, 0.0);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
