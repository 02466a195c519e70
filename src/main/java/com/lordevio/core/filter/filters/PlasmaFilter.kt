package com.lordevio.core.filter.filters

/**
 * Plasma: moving waves of plasma colour blended over the picture.
 */
class PlasmaFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec2 p = vTextureCoord * 6.0;
    float v = sin(p.x + time) + sin(p.y + time * 1.3) + sin(p.x + p.y + time * 0.7) + sin(length(p - 3.0) * 2.0 - time);
    vec3 plasma = 0.5 + 0.5 * vec3(sin(v * 3.1416), sin(v * 3.1416 + 2.094), sin(v * 3.1416 + 4.189));
    gl_FragColor = vec4(mix(color.rgb, plasma, 0.4), color.a);
}
""")
