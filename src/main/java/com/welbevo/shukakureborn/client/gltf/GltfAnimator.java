/*
 * Poses a glTF mesh at a point in time. computeSkinned selects an animation, computeJointMatrices
 * turns it into one matrix per skin joint, and skinVertices blends each vertex by those matrices.
 * Joint matrices come from three ordered steps: interpolate samples keyframes into per-node
 * overrides, propagateGlobal chains local TRS matrices down from the scene roots, and each joint's
 * global matrix is multiplied by its inverse bind matrix. Every method is static and keeps nothing
 * between calls.
 */
package com.welbevo.shukakureborn.client.gltf;

import java.util.Arrays;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Computes joint matrices from animation time and runs linear-blend skinning.
 * Returns skinned vertex positions [vertexCount * 3].
 */
public class GltfAnimator {

    public static float[] computeSkinned(GltfModel model, int animIndex, float timeSec,
                                          GltfModel.Primitive prim, GltfModel.Skin skin) {
        // A missing primitive or position array yields null. An animation index outside the list
        // gives a null animation, which leaves every node at its rest pose. skin is read without a
        // null check, so it must be present.
        if (prim == null || prim.positions == null) return null;
        GltfModel.Animation anim = (animIndex >= 0 && animIndex < model.animations.size())
                ? model.animations.get(animIndex) : null;
        Matrix4f[] jointMats = computeJointMatrices(model, skin, anim, timeSec);
        return skinVertices(prim, jointMats);
    }

    // ──── Animation sampling ─────────────────────────────────────────────────────

    public static Matrix4f[] computeJointMatrices(GltfModel model, GltfModel.Skin skin,
                                                   GltfModel.Animation anim, float time) {
        int nodeCount  = model.nodes.size();
        int jointCount = skin.joints.length;

        // Build animated overrides from animation channels
        float[][] tOvr = new float[nodeCount][];
        float[][] rOvr = new float[nodeCount][];
        float[][] sOvr = new float[nodeCount][];

        if (anim != null) {
            float duration = animDuration(anim);
            // Time loops over the clip, using the last keyframe time as its length. For example,
            // duration 2.0 and time 5.3 give t 1.3. A zero-length clip samples at 0, and a
            // negative time gives a negative t, which interpolate clamps to the first key.
            float t = (duration > 0f) ? (time % duration) : 0f;
            for (GltfModel.AnimChannel ch : anim.channels) {
                // Channels aimed at nodes outside the node list, and channels with no keys, are
                // skipped. Paths other than the three below are ignored, and a later channel for
                // the same node and path replaces an earlier one.
                if (ch.targetNode < 0 || ch.targetNode >= nodeCount) continue;
                float[] val = interpolate(ch, t);
                if (val == null) continue;
                switch (ch.targetPath) {
                    case "translation" -> tOvr[ch.targetNode] = val;
                    case "rotation"    -> rOvr[ch.targetNode] = val;
                    case "scale"       -> sOvr[ch.targetNode] = val;
                }
            }
        }

        // Forward-pass: local matrices from TRS (with overrides applied)
        Matrix4f[] local  = new Matrix4f[nodeCount];
        Matrix4f[] global = new Matrix4f[nodeCount];
        for (int i = 0; i < nodeCount; i++) {
            GltfModel.Node nd = model.nodes.get(i);
            // Each component takes the sampled value when that path has an override, and the
            // node's rest value otherwise, so a rotation-only channel keeps the rest translation
            // and scale.
            float tx = tOvr[i] != null ? tOvr[i][0] : nd.translation.x;
            float ty = tOvr[i] != null ? tOvr[i][1] : nd.translation.y;
            float tz = tOvr[i] != null ? tOvr[i][2] : nd.translation.z;
            float rx = rOvr[i] != null ? rOvr[i][0] : nd.rotation.x;
            float ry = rOvr[i] != null ? rOvr[i][1] : nd.rotation.y;
            float rz = rOvr[i] != null ? rOvr[i][2] : nd.rotation.z;
            float rw = rOvr[i] != null ? rOvr[i][3] : nd.rotation.w;
            float sx = sOvr[i] != null ? sOvr[i][0] : nd.scale.x;
            float sy = sOvr[i] != null ? sOvr[i][1] : nd.scale.y;
            float sz = sOvr[i] != null ? sOvr[i][2] : nd.scale.z;
            local[i] = new Matrix4f().translationRotateScale(
                    new Vector3f(tx, ty, tz),
                    new Quaternionf(rx, ry, rz, rw),
                    new Vector3f(sx, sy, sz));
        }

        Matrix4f identity = new Matrix4f();
        // Each scene root starts from identity. A node reached from two roots keeps the matrix
        // from its last visit.
        for (int root : model.sceneNodes) {
            propagateGlobal(model, local, global, root, identity);
        }
        for (int i = 0; i < nodeCount; i++) {
            // Without this fallback, such nodes would stay null, and a joint pointing at one would
            // fail when its matrix is copied below.
            if (global[i] == null) global[i] = local[i]; // fallback for unlinked nodes
        }

        // joint_global × inverse_bind_matrix(col-major 4×4 × jointCount)
        Matrix4f[] result = new Matrix4f[jointCount];
        float[] ibm = skin.inverseBindMatrices;
        for (int j = 0; j < jointCount; j++) {
            int ni = skin.joints[j];
            Matrix4f gm = (ni >= 0 && ni < nodeCount) ? global[ni] : new Matrix4f();
            int off = j * 16;
            // Build IBM from col-major float[] (column c occupies ibm[off+c*4 .. off+c*4+3])
            Matrix4f invBind = new Matrix4f(
                ibm[off+0], ibm[off+1], ibm[off+2],  ibm[off+3],
                ibm[off+4], ibm[off+5], ibm[off+6],  ibm[off+7],
                ibm[off+8], ibm[off+9], ibm[off+10], ibm[off+11],
                ibm[off+12],ibm[off+13],ibm[off+14], ibm[off+15]
            );
            // JOML's sixteen-float constructor reads its arguments column by column, so passing
            // the stored floats in order keeps them column-major. Joint global times inverse bind
            // is identity when the joint sits at its bind pose, which leaves its vertices
            // unchanged.
            result[j] = new Matrix4f(gm).mul(invBind);
        }
        return result;
    }

    private static void propagateGlobal(GltfModel model, Matrix4f[] local, Matrix4f[] global,
                                         int nodeIdx, Matrix4f parentGlobal) {
        if (nodeIdx < 0 || nodeIdx >= model.nodes.size()) return;
        // Global is parent global times local, so a node's own transform applies before its
        // parent's. Recursion depth equals the depth of the node hierarchy.
        global[nodeIdx] = new Matrix4f(parentGlobal).mul(local[nodeIdx]);
        for (int child : model.nodes.get(nodeIdx).children) {
            propagateGlobal(model, local, global, child, global[nodeIdx]);
        }
    }

    // ──── Vertex skinning ────────────────────────────────────────────────────────

    private static float[] skinVertices(GltfModel.Primitive prim, Matrix4f[] jointMats) {
        int count = prim.vertexCount;
        float[] out = new float[count * 3];
        Vector3f tmp = new Vector3f();
        for (int v = 0; v < count; v++) {
            float px = prim.positions[v * 3];
            float py = prim.positions[v * 3 + 1];
            float pz = prim.positions[v * 3 + 2];
            if (prim.joints == null || prim.weights == null) {
                out[v * 3]     = px;
                out[v * 3 + 1] = py;
                out[v * 3 + 2] = pz;
                continue;
            }
            float fx = 0f, fy = 0f, fz = 0f;
            // Each vertex has four joint/weight slots at v*4 to v*4+3, and the result is the
            // weighted sum of the vertex moved by each joint; for example, weights 0.75 and 0.25
            // give 0.75*A*p + 0.25*B*p. Slots with zero weight, or with a joint index past the
            // matrix array, add nothing, and the remaining weights are not rescaled.
            for (int i = 0; i < 4; i++) {
                float w = prim.weights[v * 4 + i];
                if (w <= 0f) continue;
                int ji = prim.joints[v * 4 + i];
                if (ji >= jointMats.length) continue;
                jointMats[ji].transformPosition(tmp.set(px, py, pz));
                fx += w * tmp.x;
                fy += w * tmp.y;
                fz += w * tmp.z;
            }
            out[v * 3]     = fx;
            out[v * 3 + 1] = fy;
            out[v * 3 + 2] = fz;
        }
        return out;
    }

    // ──── Keyframe interpolation ─────────────────────────────────────────────────

    private static float[] interpolate(GltfModel.AnimChannel ch, float time) {
        if (ch.times == null || ch.times.length == 0) return null;
        // Sample time is clamped into the key range, so the first value holds before the first key
        // and the last value holds after the last key.
        time = Math.max(ch.times[0], Math.min(ch.times[ch.times.length - 1], time));

        // next becomes the first key strictly later than the time, or the last key if none is. For
        // example, keys 0, 1, 2 with time 1.5 give prev 1, next 2 and t 0.5, while time 2 gives
        // prev 1, next 2 and t 1.
        int next = ch.times.length - 1;
        for (int i = 1; i < ch.times.length; i++) {
            if (ch.times[i] > time) { next = i; break; }
        }
        int prev  = Math.max(0, next - 1);
        int stride  = ch.targetPath.equals("rotation") ? 4 : 3;
        boolean cubic = "CUBICSPLINE".equals(ch.interpolation);

        // A single key makes prev equal next. Cubic spline data stores in-tangent, value and
        // out-tangent for each key, so the value of key k starts at (k*3+1)*stride.
        if (prev == next || "STEP".equals(ch.interpolation)) {
            int base = cubic ? (prev * 3 + 1) * stride : prev * stride;
            return Arrays.copyOfRange(ch.values, base, base + stride);
        }

        // Keys that share the same time give t 0 instead of dividing by zero.
        float t = ch.times[next] > ch.times[prev]
                ? (time - ch.times[prev]) / (ch.times[next] - ch.times[prev])
                : 0f;
        float[] result = new float[stride];

        if (cubic) {
            // Hermite spline: values are [inTangent, value, outTangent] per keyframe
            float dt = ch.times[next] - ch.times[prev];
            // At t 0.5 the basis weights are h00 0.5, h10 0.125, h01 0.5 and h11 -0.125. The
            // tangents are scaled by dt, the gap between the two keys.
            float t2 = t * t, t3 = t2 * t;
            float h00 = 2f * t3 - 3f * t2 + 1f, h10 = t3 - 2f * t2 + t;
            float h01 = -2f * t3 + 3f * t2,      h11 = t3 - t2;
            int prevValue     = (prev * 3 + 1) * stride;
            int prevOutTangent= (prev * 3 + 2) * stride;
            int nextValue     = (next * 3 + 1) * stride;
            int nextInTangent = (next * 3 + 0) * stride;
            for (int i = 0; i < stride; i++) {
                result[i] = h00 * ch.values[prevValue    + i]
                          + h10 * dt * ch.values[prevOutTangent + i]
                          + h01 * ch.values[nextValue    + i]
                          + h11 * dt * ch.values[nextInTangent  + i];
            }
            // A blended quaternion is generally not unit length, so it is normalized. An all-zero
            // result is left as it is.
            if (ch.targetPath.equals("rotation")) {
                float len = (float) Math.sqrt(
                    result[0]*result[0] + result[1]*result[1] + result[2]*result[2] + result[3]*result[3]);
                if (len > 0f) { result[0]/=len; result[1]/=len; result[2]/=len; result[3]/=len; }
            }
            return result;
        }

        // LINEAR
        if (ch.targetPath.equals("rotation")) {
            // Spherical linear interpolation
            Quaternionf q0 = new Quaternionf(ch.values[prev*4], ch.values[prev*4+1],
                                              ch.values[prev*4+2], ch.values[prev*4+3]);
            Quaternionf q1 = new Quaternionf(ch.values[next*4], ch.values[next*4+1],
                                              ch.values[next*4+2], ch.values[next*4+3]);
            Quaternionf qr = new Quaternionf();
            // slerp writes into qr and leaves q0 unchanged. Components come back in x, y, z, w
            // order, matching how the keyframes store them.
            q0.slerp(q1, t, qr);
            result[0] = qr.x; result[1] = qr.y; result[2] = qr.z; result[3] = qr.w;
        } else {
            // Translation and scale blend per component; for example, 0 to 4 at t 0.25 gives 1.
            for (int i = 0; i < stride; i++) {
                result[i] = ch.values[prev * stride + i]
                          + t * (ch.values[next * stride + i] - ch.values[prev * stride + i]);
            }
        }
        return result;
    }

    public static float animDuration(GltfModel.Animation anim) {
        // Returns the latest final key time across all channels, or 0 when no channel has keys.
        // The clip is taken to start at time 0.
        float max = 0f;
        for (GltfModel.AnimChannel ch : anim.channels) {
            if (ch.times != null && ch.times.length > 0)
                max = Math.max(max, ch.times[ch.times.length - 1]);
        }
        return max;
    }
}
