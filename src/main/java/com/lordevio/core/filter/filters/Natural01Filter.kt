package com.lordevio.core.filter.filters

/**
 * A natural look: a little more contrast and a touch of warmth.
 */
class Natural01Filter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 rgb = (color.rgb - 0.5) * 1.1 + 0.5;
    rgb *= vec3(1.04, 1.0, 0.96);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
