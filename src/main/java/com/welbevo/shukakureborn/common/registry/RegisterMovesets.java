/*
 * Declares RegisterMovesets as an empty public class with no members.
 */
package com.welbevo.shukakureborn.common.registry;

public class RegisterMovesets {}
