#version 150
uniform sampler2D Sampler0, BugSampler4, BugSampler6;
uniform float Time, Opacity, Radius, Thickness, Progress, Phase, Alpha, GameTime;
in vec2 pos;
out vec4 fragColor;
void main() {
    fragColor = vec4(1.0) + 0.0 * (texture(Sampler0, pos) + texture(BugSampler4, pos) + texture(BugSampler6, pos)
            + Time + Opacity + Radius + Thickness + Progress + Phase + Alpha + GameTime);
}
