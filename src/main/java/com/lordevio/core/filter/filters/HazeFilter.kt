package com.lordevio.core.filter.filters

/**
 * A light haze: the picture is washed with a pale, bluish white.
 */
class HazeFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float haze = 0.25 * (1.0 - vTextureCoord.y * 0.5);
    vec3 rgb = mix(color.rgb, vec3(0.9, 0.93, 1.0), haze);
    gl_FragColor = vec4(rgb, color.a);
}
""")
