/*
 * Creates the spotlight's block-entity type, ties the spotlight constructor to the spotlight
 * block, and registers it under the mod's id. The result goes into a static field that the block
 * entity's constructor reads.
 */
package net.eltator.stagefx.blockentity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.eltator.stagefx.StageFXMod;
import net.eltator.stagefx.block.ModBlocks;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_7923;

public final class ModBlockEntities {

    /**
     * This is null until register() has run, so register() must come before any spotlight block
     * entity is constructed.
     */
    public static class_2591<MovingHeadSpotlightBlockEntity> MOVING_HEAD_SPOTLIGHT;

    private ModBlockEntities() {
    }

    public static void register() {
        // The builder accepts only the spotlight block as a host for this type, and the built type
        // is registered under "moving_head_spotlight".
        MOVING_HEAD_SPOTLIGHT = class_2378.method_10230(class_7923.field_41181,
                StageFXMod.id("moving_head_spotlight"),
                FabricBlockEntityTypeBuilder.create(MovingHeadSpotlightBlockEntity::new,
                        new class_2248[]{ModBlocks.MOVING_HEAD_SPOTLIGHT}).build());

        StageFXMod.LOGGER.info("StageFX block-entity types registered.");
    }
}
