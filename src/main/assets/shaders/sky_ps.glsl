precision mediump float;
uniform sampler2D u_texture0;
uniform vec4 u_glow;
varying vec2 v_tc;
void main() {
	gl_FragColor = texture2D(u_texture0, v_tc) * u_glow;
}
