// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.gameasset;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.model.Armature;

public class Armatures {
    public static final HumanoidArmature BIPED = new HumanoidArmature();

    public static class HumanoidArmature extends Armature {
        public final Joint torso, chest, head, handR, handL, toolR, toolL;

        HumanoidArmature() {
            // The joint names and rest positions are fixed in code here, whereas Epic Fight reads
            // the biped's joints from its armature model file.
            super("Root - 0 0.75 0", "Thigh_R Root 0.125 0.75 0", "Knee_R Thigh_R 0.125 0.4 0", "Leg_R Knee_R 0.125 0.375 0",
                    "Thigh_L Root -0.125 0.75 0", "Knee_L Thigh_L -0.125 0.4 0", "Leg_L Knee_L -0.125 0.375 0",
                    "Torso Root 0 0.75 0", "Chest Torso 0 1.125 0", "Head Chest 0 1.5 0",
                    "Shoulder_R Chest 0.25 1.375 0", "Arm_R Shoulder_R 0.375 1.375 0", "Elbow_R Arm_R 0.375 1.125 0",
                    "Hand_R Elbow_R 0.375 0.875 0", "Tool_R Hand_R 0.375 0.75 -0.0625",
                    "Shoulder_L Chest -0.25 1.375 0", "Arm_L Shoulder_L -0.375 1.375 0", "Elbow_L Arm_L -0.375 1.125 0",
                    "Hand_L Elbow_L -0.375 0.875 0", "Tool_L Hand_L -0.375 0.75 -0.0625");
            torso = searchJointByName("Torso");
            chest = searchJointByName("Chest");
            head = searchJointByName("Head");
            handR = searchJointByName("Hand_R");
            handL = searchJointByName("Hand_L");
            toolR = searchJointByName("Tool_R");
            toolL = searchJointByName("Tool_L");
        }
    }
}
