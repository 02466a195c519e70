package com.lordevio.core.filter.filters

/**
 * An old CRT screen: scan lines and a red-green-blue phosphor mask.
 */
class CrtFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec2 pos = vTextureCoord * resolution;
    float line = 0.75 + 0.25 * sin(pos.y * 3.14159);
    float column = mod(floor(pos.x), 3.0);
    vec3 mask = vec3(column == 0.0 ? 1.0 : 0.7, column == 1.0 ? 1.0 : 0.7, column == 2.0 ? 1.0 : 0.7);
    gl_FragColor = vec4(clamp(color.rgb * mask * line * 1.2, 0.0, 1.0), color.a);
}
""")
