package com.lordevio.core.filter.filters

/**
 * Sharpens the picture: each pixel is pushed away from the mean of its neighbours.
 */
class SharpenFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 px = texel();
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 around = texture2D(sTexture, vTextureCoord + vec2(px.x, 0.0)).rgb
        + texture2D(sTexture, vTextureCoord - vec2(px.x, 0.0)).rgb
        + texture2D(sTexture, vTextureCoord + vec2(0.0, px.y)).rgb
        + texture2D(sTexture, vTextureCoord - vec2(0.0, px.y)).rgb;
    vec3 rgb = color.rgb * 2.0 - around * 0.25;
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
