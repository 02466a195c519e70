package com.lordevio.core.filter.filters

/**
 * Night vision: bright green picture with noise, scan lines and a round eyepiece.
 */
class NightVisionFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float l = dot(color.rgb, LUMA) * 1.6;
    l += (rand(vTextureCoord + fract(time)) - 0.5) * 0.25;
    l *= 0.85 + 0.15 * sin(vTextureCoord.y * resolution.y);
    vec2 d = (vTextureCoord - 0.5) * vec2(resolution.x / max(resolution.y, 1.0), 1.0);
    l *= smoothstep(0.55, 0.45, length(d));
    gl_FragColor = vec4(clamp(vec3(0.1, 1.0, 0.1) * l, 0.0, 1.0), color.a);
}
""")
