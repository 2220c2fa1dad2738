#extension GL_OES_EGL_image_external : require
// Dewarps a fisheye image: casts a view ray per pixel, rotates it by the pan/tilt angles and
// looks it up in the fisheye image through the lens profile r(theta) = x*t + y*t^2 + z*t^3 pixels.
precision highp float;

uniform samplerExternalOES sTexture;
uniform float width;                // horizontal aspect scale of the viewport relative to the camera
uniform float height;               // vertical aspect scale of the viewport relative to the camera
uniform float tangentOfFieldOfView;
uniform vec3 rotateData;            // rotation about x, y and z, radians
uniform float lambdaOffset;         // longitude offset of the mount, radians
uniform vec3 lensProfile;
uniform vec2 imageCenter;           // optical centre, image pixels
uniform vec2 size;                  // image size, pixels
varying vec2 vTexCoord;

mat3 rotation(vec3 angles) {
    float cx = cos(angles.x), sx = sin(angles.x);
    float cy = cos(angles.y), sy = sin(angles.y);
    float cz = cos(angles.z), sz = sin(angles.z);
    mat3 rx = mat3(1.0, 0.0, 0.0, 0.0, cx, sx, 0.0, -sx, cx);
    mat3 ry = mat3(cy, 0.0, -sy, 0.0, 1.0, 0.0, sy, 0.0, cy);
    mat3 rz = mat3(cz, sz, 0.0, -sz, cz, 0.0, 0.0, 0.0, 1.0);
    return rz * ry * rx;
}

void main() {
    vec2 screen = (vTexCoord * 2.0 - 1.0) * vec2(width, height) * tangentOfFieldOfView;
    vec3 ray = rotation(rotateData) * normalize(vec3(screen, 1.0));
    float theta = acos(clamp(ray.z, -1.0, 1.0));
    float lambda = atan(ray.y, ray.x) + lambdaOffset;
    float radius = theta * (lensProfile.x + theta * (lensProfile.y + theta * lensProfile.z));
    vec2 uv = (imageCenter + radius * vec2(cos(lambda), sin(lambda))) / size;
    if (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0) {
        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);
    } else {
        gl_FragColor = texture2D(sTexture, uv);
    }
}
