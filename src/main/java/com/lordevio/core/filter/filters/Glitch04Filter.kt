package com.lordevio.core.filter.filters

/**
 * Glitch: blocks of the picture are displaced and recoloured for a moment.
 */
class Glitch04Filter : BaseFilter(BaseFilter.HEADER + """
void main() {
    float frame = floor(time * 8.0);
    vec2 block = floor(vTextureCoord * vec2(8.0, 16.0));
    float hit = step(0.9, rand(block + frame));
    vec2 uv = fract(vTextureCoord + hit * (vec2(rand(block), rand(block + 3.0)) - 0.5) * 0.1);
    vec4 color = texture2D(sTexture, uv);
    vec3 rgb = mix(color.rgb, color.gbr, hit);
    gl_FragColor = vec4(rgb, color.a);
}
""")
