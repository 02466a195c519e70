package com.lordevio.core.filter.filters

/**
 * Smooth tone: softened detail and gentle contrast, for smooth skin.
 */
class SmoothToneFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec2 px = texel() * 2.0;
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 blur = (texture2D(sTexture, vTextureCoord + vec2(px.x, 0.0)).rgb
        + texture2D(sTexture, vTextureCoord - vec2(px.x, 0.0)).rgb
        + texture2D(sTexture, vTextureCoord + vec2(0.0, px.y)).rgb
        + texture2D(sTexture, vTextureCoord - vec2(0.0, px.y)).rgb + color.rgb) / 5.0;
    vec3 rgb = (mix(color.rgb, blur, 0.6) - 0.5) * 0.9 + 0.52;
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
