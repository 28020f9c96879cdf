attribute vec4 a_position;
attribute vec3 a_normal;
attribute vec2 a_texCoord;
uniform mat4 u_mvp;
uniform vec3 u_particlePosition;
uniform vec3 u_particleSize;
uniform vec3 u_particleRotation;
uniform vec3 u_rotationAxis;
varying vec2 v_tc;
varying float v_light;
vec3 rotate(vec3 p, vec3 axis, float degrees) {
	float r = radians(degrees);
	vec3 k = length(axis) > 0.0 ? normalize(axis) : vec3(0.0, 1.0, 0.0);
	return p * cos(r) + cross(k, p) * sin(r) + k * dot(k, p) * (1.0 - cos(r));
}
vec3 turn(vec3 p) {
	p = rotate(p, vec3(1.0, 0.0, 0.0), u_particleRotation.x);
	p = rotate(p, vec3(0.0, 1.0, 0.0), u_particleRotation.y);
	return rotate(p, u_rotationAxis, u_particleRotation.z);
}
void main() {
	vec3 n = normalize(turn(a_normal));
	v_light = 0.4 + 0.6 * max(dot(n, vec3(-0.3, -0.6, 0.74)), 0.0);
	v_tc = a_texCoord;
	gl_Position = u_mvp * vec4(turn(a_position.xyz * u_particleSize) + u_particlePosition, 1.0);
}
