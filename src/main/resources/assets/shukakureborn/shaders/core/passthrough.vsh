#version 150
in vec3 Position;
uniform mat4 ModelViewMat, ProjMat;
out vec2 pos;
void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    pos = Position.xy;
}
