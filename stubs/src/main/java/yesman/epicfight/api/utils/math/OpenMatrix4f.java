// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.utils.math;

/** A 4x4 matrix for column vectors; mCR is column C, row R (translation in m30, m31, m32). */
public class OpenMatrix4f {
    public float m00 = 1, m01, m02, m03, m10, m11 = 1, m12, m13, m20, m21, m22 = 1, m23, m30, m31, m32, m33 = 1;

    public OpenMatrix4f() {
    }

    public OpenMatrix4f(OpenMatrix4f src) {
        load(src.values());
    }

    /** Column-major values: index C * 4 + R. */
    public float[] values() {
        return new float[] {m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33};
    }

    public OpenMatrix4f load(float[] v) {
        m00 = v[0]; m01 = v[1]; m02 = v[2]; m03 = v[3];
        m10 = v[4]; m11 = v[5]; m12 = v[6]; m13 = v[7];
        m20 = v[8]; m21 = v[9]; m22 = v[10]; m23 = v[11];
        m30 = v[12]; m31 = v[13]; m32 = v[14]; m33 = v[15];
        return this;
    }

    /** dest = left x right (right is applied first); a null dest gets a new matrix. */
    public static OpenMatrix4f mul(OpenMatrix4f left, OpenMatrix4f right, OpenMatrix4f dest) {
        float[] a = left.values(), b = right.values(), d = new float[16];
        for (int c = 0; c < 4; c++)
            for (int r = 0; r < 4; r++)
                for (int k = 0; k < 4; k++) d[c * 4 + r] += a[k * 4 + r] * b[c * 4 + k];
        return (dest == null ? new OpenMatrix4f() : dest).load(d);
    }

    public OpenMatrix4f mulFront(OpenMatrix4f front) {
        return mul(front, this, this);
    }

    public OpenMatrix4f translate(Vec3f v) {
        OpenMatrix4f t = new OpenMatrix4f();
        t.m30 = v.x;
        t.m31 = v.y;
        t.m32 = v.z;
        return mul(this, t, this);
    }

    public OpenMatrix4f scale(Vec3f v) {
        OpenMatrix4f s = new OpenMatrix4f();
        s.m00 = v.x;
        s.m11 = v.y;
        s.m22 = v.z;
        return mul(this, s, this);
    }

    /** Right-handed rotation of angle radians about axis, applied before this matrix. */
    public OpenMatrix4f rotate(float angle, Vec3f axis) {
        double len = Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        float x = (float) (axis.x / len), y = (float) (axis.y / len), z = (float) (axis.z / len);
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle), t = 1 - c;
        OpenMatrix4f rot = new OpenMatrix4f().load(new float[] {
                t * x * x + c, t * x * y + s * z, t * x * z - s * y, 0,
                t * x * y - s * z, t * y * y + c, t * y * z + s * x, 0,
                t * x * z + s * y, t * y * z - s * x, t * z * z + c, 0,
                0, 0, 0, 1});
        return mul(this, rot, this);
    }

    public OpenMatrix4f transpose() {
        float[] v = values(), t = new float[16];
        for (int i = 0; i < 16; i++) t[(i % 4) * 4 + i / 4] = v[i];
        return load(t);
    }
}
