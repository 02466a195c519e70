package com.lordevio.core.filter.filters

/**
 * LSD: hues cycle quickly and colours are pushed to the extreme.
 */
class LsdFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 rgb = hueShift(color.rgb, time * 4.0 + vTextureCoord.x * 3.0);
    rgb = mix(vec3(dot(rgb, LUMA)), rgb, 2.5);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
