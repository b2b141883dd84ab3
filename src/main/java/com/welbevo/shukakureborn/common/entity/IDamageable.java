/*
 * Empty marker interface that declares no methods or constants.
 */
package com.welbevo.shukakureborn.common.entity;

public interface IDamageable {
}
