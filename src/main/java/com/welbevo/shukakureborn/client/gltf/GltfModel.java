/*
 * Holds parsed glTF data as public mutable fields filled by GltfLoader. Nodes, meshes, skins and
 * channels refer to each other by integer index into these lists.
 */
package com.welbevo.shukakureborn.client.gltf;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Plain data representation of a parsed glTF/GLB file.
 * Populated by GltfLoader.
 */
public class GltfModel {

    public List<Node>      nodes      = new ArrayList<>();
    public List<Mesh>      meshes     = new ArrayList<>();
    public List<Skin>      skins      = new ArrayList<>();
    public List<Animation> animations = new ArrayList<>();
    /**
     * Root node indices of the chosen scene; empty when the file names no valid scene.
     */
    public int[]           sceneNodes = new int[0];

    public static class Node {
        public String     name        = "";
        public int[]      children    = new int[0];
        /**
         * -1 means the node has no mesh, and the same holds for skin below.
         */
        public int        mesh        = -1;
        public int        skin        = -1;
        public Vector3f   translation = new Vector3f(0, 0, 0);
        /**
         * Identity quaternion in x, y, z, w order, so a node without a rotation is unrotated.
         */
        public Quaternionf rotation   = new Quaternionf(0, 0, 0, 1);
        public Vector3f   scale       = new Vector3f(1, 1, 1);
    }

    public static class Primitive {
        /**
         * Flat arrays with each vertex's components back to back, for example three floats per
         * position. A field stays null when its attribute is absent.
         */
        public float[] positions;
        public float[] normals;
        public float[] texcoords;
        public int[]   joints;   // interleaved [j0,j1,j2,j3, j0,...] per vertex
        public float[] weights;
        /**
         * Null when the primitive has no index accessor; otherwise one entry per index.
         */
        public int[]   indices;
        public int     vertexCount;
    }

    public static class Mesh {
        public List<Primitive> primitives = new ArrayList<>();
    }

    public static class Skin {
        public int[]   joints;
        public float[] inverseBindMatrices; // count × 16, column-major
    }

    public static class AnimChannel {
        public int      targetNode;
        public String   targetPath;     // "translation" | "rotation" | "scale"
        public float[]  times;
        /**
         * Output components flattened in keyframe order, as many per key as the targeted path
         * uses.
         */
        public float[]  values;
        public String   interpolation;  // "LINEAR" | "STEP" | "CUBICSPLINE"
    }

    public static class Animation {
        public String           name     = "";
        public List<AnimChannel> channels = new ArrayList<>();
    }
}
