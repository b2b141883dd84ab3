// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity.player;

/** What a player may do: invulnerable, flying, may fly, builds instantly, may build. */
public class Abilities {
    public boolean f_35934_, f_35935_, f_35936_, f_35937_;
    public boolean f_35938_ = true;

    public void copyFrom(Abilities o) {
        f_35934_ = o.f_35934_; f_35935_ = o.f_35935_; f_35936_ = o.f_35936_; f_35937_ = o.f_35937_; f_35938_ = o.f_35938_;
    }
}
