precision mediump float;
uniform sampler2D u_texture0;
uniform vec4 u_color;
varying vec2 v_tc;
varying float v_flicker;
void main() {
	gl_FragColor = texture2D(u_texture0, v_tc) * u_color * v_flicker;
}
