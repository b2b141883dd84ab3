// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.world.capabilities.item;

public class WeaponCapability extends CapabilityItem {
    protected WeaponCapability(CapabilityItem.Builder builder) {
        super(builder);
    }

    public static CapabilityItem.Builder builder() {
        return new CapabilityItem.Builder() {
            @Override
            public CapabilityItem build() {
                return new WeaponCapability(this);
            }
        };
    }
}
