/*
 * Makes client players always use the default model and swaps in a composited skin when the ninja
 * data capability has any non-empty appearance layer. Both injections run at the head of their
 * target method and cancel it once they set a return value. The vanilla skin lookup therefore
 * still runs when the capability is absent, every layer is empty, or the generator returns null.
 */
package com.welbevo.shukakureborn.common.mixin;

import com.welbevo.shukakureborn.client.renderer.texture.SkinGenerator;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractClientPlayer.class)
public abstract class MixinPlayerSkin {

    /**
     * Sets a return value on every call, so the vanilla model choice is never reached for any
     * client player.
     */
    @Inject(method = "getModelName", at = @At("HEAD"), cancellable = true)
    private void onGetModelName(CallbackInfoReturnable<String> cir) {
        // Force Default Model
        cir.setReturnValue("default");
    }

    @Inject(method = "getSkinTextureLocation", at = @At("HEAD"), cancellable = true)
    private void onGetSkinTextureLocation(CallbackInfoReturnable<ResourceLocation> cir) {
        // The double cast is needed because the mixin class is not a subtype of
        // AbstractClientPlayer at compile time, while at runtime this is the player instance.
        AbstractClientPlayer player = (AbstractClientPlayer) (Object) this;

        player.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(cap -> {
            // Each texture layer may be null or empty
            String skin = cap.getSkinTexture();
            String eye = cap.getEyeShape();
            String face = cap.getFaceTexture();
            String mouth = cap.getMouthTexture();
            String nose = cap.getNoseTexture();
            // Retrieves the specific tattoo/scar texture
            String scars = cap.getScarsTexture();

            // A layer counts only when it is non-null and non-empty. For example, only the eye set
            // is enough to trigger compositing, and the other five are passed along as they are.
            boolean hasCustom = (skin != null && !skin.isEmpty()) ||
                    (eye != null && !eye.isEmpty()) ||
                    (face != null && !face.isEmpty()) ||
                    (mouth != null && !mouth.isEmpty()) ||
                    (nose != null && !nose.isEmpty()) ||
                    (scars != null && !scars.isEmpty());

            if (hasCustom) {
                // Pass scars to SkinGenerator for dynamic compositing
                ResourceLocation merged = SkinGenerator.getMergedTexture(player, skin, eye, face, mouth, nose, scars, cap.getPupilColor());
                // A null result leaves the return value unset, so the vanilla skin is the
                // fallback.
                if (merged != null) cir.setReturnValue(merged);
            }
        });
    }
}
