package com.lordevio.core.filter.filters

/**
 * Colour wheel: hues turned by the angle around the centre, so colours run round the picture.
 */
class ColorWheelFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec2 d = vTextureCoord - vec2(0.5);
    float angle = atan(d.y, d.x) + time;
    gl_FragColor = vec4(clamp(hueShift(color.rgb, angle), 0.0, 1.0), color.a);
}
""")
