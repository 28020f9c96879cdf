precision mediump float;
uniform sampler2D u_texture0;
uniform vec4 u_color;
varying vec2 v_tc;
varying float v_light;
void main() {
	vec4 c = texture2D(u_texture0, v_tc) * u_color;
	gl_FragColor = vec4(c.rgb * v_light, c.a);
}
