package com.lordevio.core.filter.filters

/**
 * DawnBringer palette: each pixel becomes the nearest of a 16-colour pixel-art palette.
 */
class DawnbringerFilter : BaseFilter(BaseFilter.HEADER + """
vec3 nearest(vec3 c, vec3 best, vec3 candidate) {
    return distance(c, candidate) < distance(c, best) ? candidate : best;
}
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec3 c = color.rgb;
    vec3 best = vec3(0.078, 0.047, 0.11);
    best = nearest(c, best, vec3(0.267, 0.141, 0.204));
    best = nearest(c, best, vec3(0.188, 0.204, 0.427));
    best = nearest(c, best, vec3(0.306, 0.29, 0.306));
    best = nearest(c, best, vec3(0.522, 0.298, 0.188));
    best = nearest(c, best, vec3(0.204, 0.396, 0.141));
    best = nearest(c, best, vec3(0.816, 0.275, 0.282));
    best = nearest(c, best, vec3(0.459, 0.443, 0.38));
    best = nearest(c, best, vec3(0.349, 0.49, 0.808));
    best = nearest(c, best, vec3(0.824, 0.49, 0.173));
    best = nearest(c, best, vec3(0.522, 0.584, 0.631));
    best = nearest(c, best, vec3(0.427, 0.667, 0.173));
    best = nearest(c, best, vec3(0.824, 0.667, 0.6));
    best = nearest(c, best, vec3(0.427, 0.761, 0.792));
    best = nearest(c, best, vec3(0.855, 0.831, 0.369));
    best = nearest(c, best, vec3(0.871, 0.933, 0.839));
    gl_FragColor = vec4(best, color.a);
}
""")
