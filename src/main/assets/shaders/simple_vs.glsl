attribute vec4 a_position;
attribute vec2 a_texCoord;
uniform mat4 u_mvp;
varying vec2 v_tc;
void main() {
	v_tc = a_texCoord;
	gl_Position = u_mvp * a_position;
}
