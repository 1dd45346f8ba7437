/*
 * Runs the same availability check as EntityMixin, but on class_3222's own changeDimension, and
 * exempts some players. The exemption check comes first, so a player who passes it skips every
 * check below, even when the transition is null. A blocked change returns the player itself
 * instead of null, and the restriction message is sent to that player.
 */
package com.ixrolio.gatekeep.mixin;

import com.ixrolio.gatekeep.config.GateKeepConfig;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_5454;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public class ServerPlayerMixin {

    @Inject(method = "changeDimension(Lnet/minecraft/world/level/portal/DimensionTransition;)Lnet/minecraft/world/entity/Entity;", at = @At("HEAD"), cancellable = true)
    private void preventPlayerDimensionTravel(@Nullable class_5454 dimensionTransition, CallbackInfoReturnable<class_1297> cir) {
        class_3222 player = (class_3222) (Object) this;
        
        // Both method_5687(4) and method_7337() must be true for the player to bypass the
        // restriction.
        if (player.method_5687(4) && player.method_7337()) {
            return;
        }

        if (dimensionTransition == null) {
            return;
        }

        class_3218 destinationLevel = dimensionTransition.comp_2820();
        
        class_5321<class_1937> destinationDimension = destinationLevel.method_27983();
        class_2960 dimensionId = destinationDimension.method_29177();
        
        if (!GateKeepConfig.isDimensionAvailable(dimensionId.toString())) {
            // Cancels the change and returns the unchanged player object, so callers get a
            // non-null result while the player stays put.
            cir.setReturnValue(player);
            player.method_7353(GateKeepConfig.getRestrictionMessage(dimensionId.toString()), true);
        }
    }
}
