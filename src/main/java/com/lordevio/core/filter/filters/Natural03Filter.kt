package com.lordevio.core.filter.filters

/**
 * A natural look: softly faded blacks and slightly cooler colours.
 */
class Natural03Filter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 rgb = color.rgb * 0.92 + 0.06;
    rgb *= vec3(0.97, 1.0, 1.04);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
