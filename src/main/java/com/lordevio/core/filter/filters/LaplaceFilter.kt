package com.lordevio.core.filter.filters

/**
 * Laplace: edges found with a Laplacian, light grey lines on dark.
 */
class LaplaceFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 px = texel();
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 sum = 4.0 * color.rgb
        - texture2D(sTexture, vTextureCoord + vec2(px.x, 0.0)).rgb
        - texture2D(sTexture, vTextureCoord - vec2(px.x, 0.0)).rgb
        - texture2D(sTexture, vTextureCoord + vec2(0.0, px.y)).rgb
        - texture2D(sTexture, vTextureCoord - vec2(0.0, px.y)).rgb;
    float edge = clamp(length(sum) * 3.0, 0.0, 1.0);
    gl_FragColor = vec4(vec3(0.15 + edge * 0.8), color.a);
}
""")
