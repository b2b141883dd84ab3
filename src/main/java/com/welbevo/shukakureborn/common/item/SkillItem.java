/*
 * Tags an item stack with a skill id and reads that id back. withSkill writes the id string under
 * KEY and sets or removes CustomModelData based on SkillIconRegistry. getSkillId parses the KEY
 * entry back into a ResourceLocation.
 */
package com.welbevo.shukakureborn.common.item;

import com.welbevo.shukakureborn.common.skill.SkillIconRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SkillItem extends Item {
    public static final String KEY = "skill_id";

    public SkillItem(Properties props) { super(props.m_41487_(1)); }

    public static ItemStack withSkill(Item item, ResourceLocation id) {
        ItemStack stack = new ItemStack(item);
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(KEY, id.toString());

        int cmd = SkillIconRegistry.get(id);
        // Only positive registry values are written, so a result of 0 or below removes any
        // CustomModelData already on the tag.
        if (cmd > 0) tag.m_128405_("CustomModelData", cmd);
        else tag.m_128473_("CustomModelData"); // убрать, если не зарегистрировано

        return stack;
    }

    public static ResourceLocation getSkillId(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Returns null when the stack has no tag or KEY is absent. An id written as
        // shukakureborn:fireball comes back as that same location.
        return (tag != null && tag.m_128441_(KEY)) ? new ResourceLocation(tag.m_128461_(KEY)) : null;
    }
}
