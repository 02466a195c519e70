package com.lordevio.core.filter.filters

/**
 * An old TV: scan lines, noise, colour bleeding and a rolling bright bar.
 */
class TvShopFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 px = texel();
    vec4 color = texture2D(sTexture, vTextureCoord);
    float r = texture2D(sTexture, vTextureCoord + vec2(px.x * 3.0, 0.0)).r;
    vec3 rgb = vec3(r, color.g, color.b);
    rgb *= 0.8 + 0.2 * sin(vTextureCoord.y * resolution.y * 1.5);
    rgb += (rand(vTextureCoord + fract(time)) - 0.5) * 0.15;
    rgb += 0.1 * smoothstep(0.05, 0.0, abs(fract(vTextureCoord.y - time * 0.3) - 0.5));
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
