package com.lordevio.core.filter.filters

/**
 * Spyglass: a round magnifying glass in the middle, the rest dark.
 */
class SpyGlassFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 aspect = vec2(resolution.x / max(resolution.y, 1.0), 1.0);
    vec2 d = (vTextureCoord - 0.5) * aspect;
    float r = length(d);
    vec2 uv = r < 0.3 ? vec2(0.5) + (vTextureCoord - 0.5) * 0.6 : vTextureCoord;
    vec4 color = texture2D(sTexture, uv);
    float lens = smoothstep(0.31, 0.29, r);
    float rim = smoothstep(0.3, 0.31, r) * smoothstep(0.33, 0.31, r);
    vec3 rgb = color.rgb * (0.3 + 0.7 * lens) + rim * 0.5;
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
