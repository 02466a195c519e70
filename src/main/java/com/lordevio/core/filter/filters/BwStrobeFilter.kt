package com.lordevio.core.filter.filters

/**
 * A black and white strobe: the grey picture flashes to its negative several times a second.
 */
class BwStrobeFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = dot(color.rgb, LUMA);
    float flash = step(0.5, fract(time * 4.0));
    gl_FragColor = vec4(vec3(mix(l, 1.0 - l, flash)), color.a);
}
""")
