package com.lordevio.core.filter.filters

/**
 * Crosshatching: the picture drawn with pen hatching, more lines where it is darker.
 */
class CrosshatchingFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = dot(color.rgb, LUMA);
    vec2 pos = vTextureCoord * resolution;
    float ink = 0.0;
    if (l < 0.8 && mod(pos.x + pos.y, 10.0) < 1.0) ink = 1.0;
    if (l < 0.6 && mod(pos.x - pos.y, 10.0) < 1.0) ink = 1.0;
    if (l < 0.4 && mod(pos.x + pos.y - 5.0, 10.0) < 1.0) ink = 1.0;
    if (l < 0.2 && mod(pos.x - pos.y - 5.0, 10.0) < 1.0) ink = 1.0;
    gl_FragColor = vec4(vec3(1.0 - ink), color.a);
}
""")
