package com.lordevio.core.filter.filters

/**
 * False colour: dark parts become deep blue and light parts red-orange.
 */
class FalseColorFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = dot(color.rgb, LUMA);
    gl_FragColor = vec4(mix(vec3(0.0, 0.0, 0.5), vec3(1.0, 0.4, 0.0), l), color.a);
}
""")
