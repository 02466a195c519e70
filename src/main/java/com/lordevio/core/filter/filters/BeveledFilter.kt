package com.lordevio.core.filter.filters

/**
 * Bevel (emboss): the picture pressed into grey relief, lit from the top left.
 */
class BeveledFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 px = texel();
    vec4 color = texture2D(sTexture, vTextureCoord);
    float a = dot(texture2D(sTexture, vTextureCoord - px).rgb, LUMA);
    float b = dot(texture2D(sTexture, vTextureCoord + px).rgb, LUMA);
    float relief = 0.5 + (b - a) * 2.0;
    gl_FragColor = vec4(clamp(color.rgb * 0.3 + vec3(relief) * 0.7, 0.0, 1.0), color.a);
}
""")
