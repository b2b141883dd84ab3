package com.welbevo.shukakureborn.common.objloader;

/**
 * Per-group triangle data.
 * All triangle vertices are stored as three consecutive entries per triangle
 * (i.e., triangle t uses indices [3t+0], [3t+1], [3t+2]).
 */
public class ObjMesh {
    /**
     * Must equal the array length divided by 3, because the ObjDraw loops trust it as the triangle
     * count.
     */
    public int triCount;

    public float[] vx, vy, vz;
    public float[] nx, ny, nz;
    public float[] u, v;

    /**
     * Replaces all eight arrays with zero-filled arrays of length 3 * tris; for example, tris = 4
     * gives 12 each. A negative tris throws NegativeArraySizeException.
     */
    public void allocate(int tris) {
        this.triCount = tris;
        int vertsPerTri = 3;
        this.vx = new float[triCount * vertsPerTri];
        this.vy = new float[triCount * vertsPerTri];
        this.vz = new float[triCount * vertsPerTri];

        this.nx = new float[triCount * vertsPerTri];
        this.ny = new float[triCount * vertsPerTri];
        this.nz = new float[triCount * vertsPerTri];

        this.u = new float[triCount * vertsPerTri];
        this.v = new float[triCount * vertsPerTri];
    }
}
