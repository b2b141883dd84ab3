/*
 * Describes a clone's input snapshot; set replaces all nine values at once and the other methods
 * read them back.
 */
package com.welbevo.shukakureborn.common.clone;

public interface ICloneInput {
    float forward();

    float strafe();

    boolean jump();

    boolean sprint();

    boolean sneaking();

    float yaw();

    float pitch();

    boolean attacking();

    boolean using();

    void set(
            float forward,
            float strafe,
            boolean jump,
            boolean sprint,
            boolean sneaking,
            float yaw,
            float pitch,
            boolean attacking,
            boolean using);
}
