attribute vec4 a_position;
attribute vec2 a_texCoord;
uniform mat4 u_mvp;
uniform vec3 u_offset;
varying vec2 v_tc;
void main() {
	v_tc = a_texCoord + u_offset.xy;
	gl_Position = u_mvp * a_position;
}
