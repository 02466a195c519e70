package com.lordevio.core.filter.filters

/**
 * Noisy mirror: a left-right mirror whose rows jitter with noise.
 */
class NoisyMirrorFilter : BaseFilter(BaseFilter.HEADER + """
void main() {
    float frame = floor(time * 15.0);
    float jitter = (rand(vec2(floor(vTextureCoord.y * 60.0), frame)) - 0.5) * 0.02;
    float x = vTextureCoord.x > 0.5 ? 1.0 - vTextureCoord.x : vTextureCoord.x;
    vec4 color = texture2D(sTexture, vec2(clamp(x + jitter, 0.0, 1.0), vTextureCoord.y));
    vec3 rgb = color.rgb + (rand(vTextureCoord + frame) - 0.5) * 0.1;
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
""")
