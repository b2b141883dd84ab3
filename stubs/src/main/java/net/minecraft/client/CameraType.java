// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT
}
