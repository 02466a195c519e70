package com.lordevio.core.filter.filters

/**
 * Fixed tone: a matte film tone curve, lifted blacks and softened whites with a slight sepia.
 */
class FixedToneFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 rgb = smoothstep(0.0, 1.0, color.rgb) * 0.8 + 0.1;
    rgb = mix(rgb, vec3(dot(rgb, LUMA)) * vec3(1.1, 1.0, 0.85), 0.3);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
