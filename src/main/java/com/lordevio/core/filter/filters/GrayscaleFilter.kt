package com.lordevio.core.filter.filters

/**
 * Black and white: each pixel becomes its luminance.
 */
class GrayscaleFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    gl_FragColor = vec4(vec3(dot(color.rgb, LUMA)), color.a);
}
""")
