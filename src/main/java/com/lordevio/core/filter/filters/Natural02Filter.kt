package com.lordevio.core.filter.filters

/**
 * A natural look: livelier colours, most on the dull ones (vibrance).
 */
class Natural02Filter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float maxC = max(color.r, max(color.g, color.b));
    float minC = min(color.r, min(color.g, color.b));
    float amount = 0.5 * (1.0 - (maxC - minC));
    vec3 rgb = mix(vec3(dot(color.rgb, LUMA)), color.rgb, 1.0 + amount);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
