package com.lordevio.core.filter.filters

/**
 * Disco: colours cycle through the rainbow over time, with bright moving spots.
 */
class WispFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 rgb = hueShift(color.rgb, time * 2.0);
    vec2 spot = vec2(0.5 + 0.35 * sin(time * 1.3), 0.5 + 0.35 * cos(time * 1.7));
    rgb += 0.35 * smoothstep(0.25, 0.0, distance(vTextureCoord, spot)) * hueShift(vec3(1.0, 0.2, 0.6), time);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
