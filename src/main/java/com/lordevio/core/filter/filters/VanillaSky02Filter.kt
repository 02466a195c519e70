package com.lordevio.core.filter.filters

/**
 * Vanilla sky: a sky-like gradient, pink at the top fading to orange at the bottom.
 */
class VanillaSky02Filter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 sky = mix(vec3(1.0, 0.6, 0.35), vec3(1.0, 0.55, 0.75), vTextureCoord.y);
    vec3 rgb = color.rgb * mix(vec3(1.0), sky * 1.2, 0.45);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
