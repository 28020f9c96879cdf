precision mediump float;
uniform sampler2D u_texture0;
uniform sampler2D u_texture1;
uniform vec4 u_ambient;
uniform vec4 u_glow;
varying vec2 v_tc;
varying vec3 v_n;
varying vec3 v_l;
varying vec3 v_e;
void main() {
	vec3 n = normalize(v_n);
	vec3 l = normalize(v_l);
	float d = max(dot(n, l), 0.0);
	float s = pow(max(dot(n, normalize(l + normalize(v_e))), 0.0), 16.0);
	vec4 c = texture2D(u_texture0, v_tc);
	vec3 rgb = c.rgb * (u_ambient.rgb * 0.3 + d) + texture2D(u_texture1, v_tc).rgb * s;
	gl_FragColor = vec4(rgb * u_glow.rgb, c.a);
}
