/*
 * Blocks an entity's dimension change before it begins. The injected code runs at the start of
 * changeDimension, takes the destination level from the transition, and turns its dimension key
 * into an identifier string. It passes that string to GateKeepConfig.isDimensionAvailable. When
 * the dimension is not available, the original method is skipped and returns null, and a
 * class_3222 entity also gets the restriction message.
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

@Mixin(class_1297.class)
public abstract class EntityMixin {

    /**
     * Setting cancellable lets setReturnValue skip the rest of changeDimension.
     */
    @Inject(method = "changeDimension(Lnet/minecraft/world/level/portal/DimensionTransition;)Lnet/minecraft/world/entity/Entity;", at = @At("HEAD"), cancellable = true)
    private void preventSpecificDimensionTravel(@Nullable class_5454 dimensionTransition, CallbackInfoReturnable<class_1297> cir) {
        // A null transition is passed through, with no check made.
        if (dimensionTransition == null) {
            return;
        }

        class_3218 destinationLevel = dimensionTransition.comp_2820();
        class_5321<class_1937> destinationDimension = destinationLevel.method_27983();
        // The identifier's toString form is the key for both config lookups below.
        class_2960 dimensionId = destinationDimension.method_29177();

        if (!GateKeepConfig.isDimensionAvailable(dimensionId.toString())) {
            // This skips the original body, so changeDimension returns null.
            cir.setReturnValue(null);
            
            // The double cast through Object is needed because the mixin class is not a subtype of
            // class_1297 at compile time.
            class_1297 thisEntity = (class_1297) (Object) this;

            if (thisEntity instanceof class_3222 player) {
                // Send the restriction message as actionbar overlay instead of chat
                player.method_7353(GateKeepConfig.getRestrictionMessage(dimensionId.toString()), true);
            }
        }
    }
}
