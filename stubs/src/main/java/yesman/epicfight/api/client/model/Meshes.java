// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.client.model;

import yesman.epicfight.client.mesh.HumanoidMesh;

public class Meshes {
    public static final HumanoidMesh BIPED = new HumanoidMesh(), ALEX = new HumanoidMesh();
}
