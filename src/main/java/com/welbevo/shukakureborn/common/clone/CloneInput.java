/*
 * Holds one snapshot of a clone's movement and action input; set overwrites all nine values
 * together, and the getters return them until the next set.
 */
package com.welbevo.shukakureborn.common.clone;

/**
 * Fields start at zero and false, so every getter reports no movement and no action until set is
 * first called.
 */
public class CloneInput implements ICloneInput {
    private float forward;
    private float strafe;
    private float yaw;
    private float pitch;
    private boolean jump;
    private boolean sprint;
    private boolean sneaking;
    private boolean attacking;
    private boolean using;

    @Override
    public float forward() {
        return forward;
    }

    @Override
    public float strafe() {
        return strafe;
    }

    @Override
    public boolean jump() {
        return jump;
    }

    @Override
    public boolean sprint() {
        return sprint;
    }

    @Override
    public boolean sneaking() {
        return sneaking;
    }

    @Override
    public float yaw() {
        return yaw;
    }

    @Override
    public float pitch() {
        return pitch;
    }

    @Override
    public boolean attacking() {
        return attacking;
    }

    @Override
    public boolean using() {
        return using;
    }

    /**
     * The parameter order puts jump, sprint and sneaking before yaw and pitch, unlike the field
     * order, so callers must pass arguments by this signature and not by the field list.
     */
    @Override
    public void set(
            float forward,
            float strafe,
            boolean jump,
            boolean sprint,
            boolean sneaking,
            float yaw,
            float pitch,
            boolean attacking,
            boolean using) {
        this.forward = forward;
        this.strafe = strafe;
        this.jump = jump;
        this.sprint = sprint;
        this.sneaking = sneaking;
        this.yaw = yaw;
        this.pitch = pitch;
        this.attacking = attacking;
        this.using = using;
    }
}
