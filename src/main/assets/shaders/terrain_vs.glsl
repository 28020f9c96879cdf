attribute vec4 a_position;
attribute vec3 a_normal;
attribute vec2 a_texCoord;
uniform mat4 u_mvp;
uniform vec4 u_lightPosition;
uniform vec3 u_offset;
varying vec2 v_tc;
varying vec3 v_n;
varying vec3 v_l;
varying vec3 v_e;
void main() {
	v_tc = a_texCoord;
	v_n = a_normal;
	v_l = u_lightPosition.xyz - a_position.xyz;
	v_e = u_offset - a_position.xyz;
	gl_Position = u_mvp * a_position;
}
