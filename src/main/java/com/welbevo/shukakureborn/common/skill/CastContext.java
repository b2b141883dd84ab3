/*
 * Immutable pair of the casting hand and look vector passed to skills.
 */
package com.welbevo.shukakureborn.common.skill;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

public record CastContext(InteractionHand hand, Vec3 look) {}
