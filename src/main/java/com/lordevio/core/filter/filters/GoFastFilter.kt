package com.lordevio.core.filter.filters

/**
 * Go fast: a zoom blur streaking out from the centre, as at high speed.
 */
class GoFastFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 dir = vTextureCoord - vec2(0.5);
    vec4 sum = vec4(0.0);
    for (int i = 0; i < 10; i++) {
        sum += texture2D(sTexture, vTextureCoord - dir * float(i) * 0.012);
    }
    gl_FragColor = sum / 10.0;
}
""")
