/*
 * Creates and registers the mod's blocks, items and creative tab in static field initialisers,
 * which run on first access to the class, such as the register() call from onInitialize. The
 * helper register(name, block) writes a block under the mod namespace and then a block item under
 * the same identifier, while registerItem handles the standalone wrench. register() then adds the
 * three entries to the tab through a Fabric entries listener.
 */
package net.eltator.stagefx.block;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.eltator.stagefx.StageFXMod;
import net.eltator.stagefx.item.LightingWrenchItem;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ModBlocks {

    /**
     * The key passed to method_63500 is built from StageFXMod.id with the same name later given to
     * register, so the settings key and the registry entry agree; the two strings must change
     * together.
     */
    public static final class_2248 MOVING_HEAD_SPOTLIGHT = register("moving_head_spotlight",
        new MovingHeadSpotlightBlock(class_4970.class_2251.method_9637()
            .method_63500(class_5321.method_29179(class_7924.field_41254, StageFXMod.id("moving_head_spotlight")))
            .method_9629(2.0f, 6.0f)
            .method_22488()
            .method_9631(state -> 4)));

    public static final class_2248 TRUSS = register("truss",
        new class_2248(class_4970.class_2251.method_9637()
            .method_63500(class_5321.method_29179(class_7924.field_41254, StageFXMod.id("truss")))
            .method_9629(2.0f, 6.0f)
            .method_22488()
            .method_9631(state -> 0)));

    /**
     * The wrench has no block, so it goes through registerItem rather than register.
     */
    public static final class_1792 LIGHTING_WRENCH = registerItem("lighting_wrench",
        new LightingWrenchItem(new class_1792.class_1793()
            .method_63686(class_5321.method_29179(class_7924.field_41197, StageFXMod.id("lighting_wrench")))));

    private static class_1792 registerItem(String name, class_1792 item) {
        class_2960 id = StageFXMod.id(name);
        class_2378.method_10230(class_7923.field_41178, id, item);
        return item;
    }

    /**
     * The block item gets its own key in the item registry (field_41197), built from the same
     * identifier, so the block and its item share one id.
     */
    private static class_2248 register(String name, class_2248 block) {
        class_2960 id = StageFXMod.id(name);
        class_2378.method_10230(class_7923.field_41175, id, block);
        class_5321<class_1792> itemKey = class_5321.method_29179(class_7924.field_41197, id);
        class_2378.method_10230(class_7923.field_41178, id, new class_1747(block, new class_1792.class_1793().method_63686(itemKey)));
        return block;
    }

    /**
     * The tab is referenced by key because modifyEntriesEvent in register() looks tabs up by key.
     */
    public static final class_5321<class_1761> STAGEFX_TAB_KEY =
            class_5321.method_29179(class_7924.field_44688, StageFXMod.id("spotlights"));

    /**
     * The icon is a supplier, so LIGHTING_WRENCH is read only when the icon is built, not while
     * this initialiser runs.
     */
    public static final class_1761 STAGEFX_TAB = class_2378.method_10230(class_7923.field_44687,
            STAGEFX_TAB_KEY.method_29177(),
            FabricItemGroup.builder()
                    .method_47320(() -> new class_1799(LIGHTING_WRENCH))
                    .method_47321(class_2561.method_43471("itemGroup.stagefx.spotlights"))
                    .method_47324());

    /**
     * The listener adds the spotlight, truss and wrench, in that order, whenever the tab's entries
     * are built.
     */
    public static void register() {
        ItemGroupEvents.modifyEntriesEvent(STAGEFX_TAB_KEY).register(entries -> {
            entries.method_45421(MOVING_HEAD_SPOTLIGHT);
            entries.method_45421(TRUSS);
            entries.method_45421(LIGHTING_WRENCH);
        });
        StageFXMod.LOGGER.info("StageFX blocks registered.");
    }

    private ModBlocks() {}
}
