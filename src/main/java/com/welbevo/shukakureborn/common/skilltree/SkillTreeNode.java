/*
 * Describes one node of the skill tree as an immutable record. It links a node id to the skill it
 * unlocks, its section and element, its grid position and its requirement. A node can point to up
 * to two parent nodes by id, and both parents may be absent.
 */
package com.welbevo.shukakureborn.common.skilltree;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public record SkillTreeNode(
        ResourceLocation id,
        ResourceLocation skillId,
        SkillTreeSection section,
        String element,
        String title,
        int x,
        int y,
        @Nullable ResourceLocation parentId,
        SkillRequirement requirement,
        @Nullable ResourceLocation secondParentId
) {
    /**
     * This shorter constructor is for nodes with at most one parent, since it passes null as
     * secondParentId.
     */
    public SkillTreeNode(ResourceLocation id, ResourceLocation skillId, SkillTreeSection section, String element,
                         String title, int x, int y, @Nullable ResourceLocation parentId, SkillRequirement requirement) {
        this(id, skillId, section, element, title, x, y, parentId, requirement, null);
    }

    /**
     * A null parentId marks a node with no parent, such as a root of its section.
     */
    public boolean hasParent() {
        return parentId != null;
    }

    public boolean hasSecondParent() {
        return secondParentId != null;
    }
}
