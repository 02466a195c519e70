package com.lordevio.core.filter.filters

/**
 * Frosted glass: each pixel taken from a random nearby spot, as seen through frosted glass.
 */
class FrostedGlassFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 offset = (vec2(rand(vTextureCoord), rand(vTextureCoord.yx + 1.0)) - 0.5) * texel() * 12.0;
    vec4 color = texture2D(sTexture, clamp(vTextureCoord + offset, 0.0, 1.0));
    gl_FragColor = vec4(mix(color.rgb, vec3(0.9, 0.95, 1.0), 0.1), color.a);
}
""")
