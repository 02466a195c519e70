package com.lordevio.core.filter.filters

/**
 * Light black and white: bright, soft grey tones.
 */
class BwLightFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = pow(dot(color.rgb, LUMA), 0.7) * 0.9 + 0.1;
    gl_FragColor = vec4(vec3(clamp(l, 0.0, 1.0)), color.a);
}
""")
