package com.lordevio.core.filter.filters

/**
 * Reptile: green and yellow scale-like cells over the picture.
 */
class ReptileFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec2 cell = fract(vTextureCoord * resolution / 12.0) - 0.5;
    float scale = 0.8 + 0.2 * smoothstep(0.5, 0.2, length(cell));
    float l = dot(color.rgb, LUMA);
    vec3 rgb = mix(vec3(0.1, 0.25, 0.05), vec3(0.85, 0.9, 0.3), l) * scale;
    gl_FragColor = vec4(rgb, color.a);
}
""")
