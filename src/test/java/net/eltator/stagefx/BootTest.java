/*
 * After a host boot, checks that each mod id resolves in the registries read through class_7923 to
 * the expected block, item and block-entity objects, and that a renderer exists for the spotlight
 * entity. It then checks the spotlights tab: its wrench icon, its name, and the spotlight, truss
 * and wrench entries in that order. Finally it checks that both command names answer an operator
 * while a level-0 player is refused.
 */
package net.eltator.stagefx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.eltator.stagefx.block.ModBlocks;
import net.eltator.stagefx.block.MovingHeadSpotlightBlock;
import net.eltator.stagefx.blockentity.ModBlockEntities;
import net.eltator.stagefx.item.LightingWrenchItem;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.Host;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_7923;

class BootTest extends HostTest {

    @Test
    void bootRegistersTheContentTabAndOperatorOnlyCommands() {
        // The same id names the spotlight's block, item and block entity; the truss is compared by
        // identity with ModBlocks.TRUSS.
        assertInstanceOf(MovingHeadSpotlightBlock.class, class_7923.field_41175.method_63535(StageFXMod.id("moving_head_spotlight")));
        assertSame(ModBlocks.TRUSS, class_7923.field_41175.method_63535(StageFXMod.id("truss")));
        class_1792 spotlightItem = class_7923.field_41178.method_63535(StageFXMod.id("moving_head_spotlight"));
        class_1792 trussItem = class_7923.field_41178.method_63535(StageFXMod.id("truss"));
        class_1792 wrench = class_7923.field_41178.method_63535(StageFXMod.id("lighting_wrench"));
        assertInstanceOf(class_1747.class, spotlightItem);
        assertInstanceOf(class_1747.class, trussItem);
        assertInstanceOf(LightingWrenchItem.class, wrench);
        assertSame(ModBlockEntities.MOVING_HEAD_SPOTLIGHT, class_7923.field_41181.method_63535(StageFXMod.id("moving_head_spotlight")));
        // The client entrypoint ran too: the spotlight has its renderer.
        assertNotNull(BlockEntityRendererRegistry.get(ModBlockEntities.MOVING_HEAD_SPOTLIGHT));

        class_1761 tab = class_7923.field_44687.method_63535(StageFXMod.id("spotlights"));
        assertSame(wrench, tab.icon().method_7909());
        assertEquals("StageFX Spotlights", tab.displayName().getString());
        // A fresh Entries is filled by every listener registered for the tab key, so the asserted
        // order is the order those listeners add items.
        class_1761.Entries entries = new class_1761.Entries();
        ItemGroupEvents.modifyEntriesEvent(ModBlocks.STAGEFX_TAB_KEY).listeners().forEach(l -> l.modifyEntries(entries));
        assertEquals(List.of(spotlightItem, trussItem, wrench), entries.items());

        // With nothing selected, both command names give the same reply.
        assertEquals(List.of("Selection is empty. Use /movinghead select to add spotlights."), command("/mh list"));
        assertEquals(List.of("Selection is empty. Use /movinghead select to add spotlights."), command("/movinghead list"));
        // Joined at level 0, the guest gets an unknown-command error rather than the list reply,
        // so the command is not offered below operator level.
        Host.join("Guest", 0);
        List<String> refused = Host.command(Host.player("Guest"), "/mh list");
        assertEquals(1, refused.size());
        assertTrue(refused.get(0).startsWith("[error] Unknown or incomplete command"), refused.get(0));
    }
}
