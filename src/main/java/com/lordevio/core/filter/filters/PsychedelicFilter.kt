package com.lordevio.core.filter.filters

/**
 * Psychedelic: rippling, cycling rainbow colours.
 */
class PsychedelicFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 uv = vTextureCoord + 0.01 * vec2(sin(vTextureCoord.y * 30.0 + time * 3.0), cos(vTextureCoord.x * 30.0 + time * 3.0));
    vec4 color = texture2D(sTexture, clamp(uv, 0.0, 1.0));
    float angle = time * 3.0 + dot(color.rgb, LUMA) * 6.2832;
    vec3 rgb = mix(vec3(dot(color.rgb, LUMA)), hueShift(color.rgb, angle), 1.8);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
