// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.model.geom;

/** Pivot offset and rotation (radians) of a part. */
public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static final PartPose f_171404_ = new PartPose(0, 0, 0, 0, 0, 0);
}
