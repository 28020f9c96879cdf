attribute vec4 a_position;
attribute vec2 a_texCoord;
uniform mat4 u_mvp;
uniform vec3 u_time;
uniform float u_skyScale;
varying vec2 v_tc;
void main() {
	v_tc = vec2(a_position.x / u_skyScale + u_time.x, a_texCoord.y);
	gl_Position = u_mvp * a_position;
}
