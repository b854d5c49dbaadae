/*
 * Exercises finch and boar behaviour by spawning them through the GameTest base and stepping the
 * server with GameHost.tick. After each step the tests read position, flight mode, ramming state,
 * cooldown or flee target. Players from GameHost.addPlayer and ClientHost.interact supply the
 * inputs: spawn-item use, feeding, creative flags, held food and damage. Several tests loop one
 * tick at a time so they can assert on every intermediate state, not just the end state.
 */
package net.telvafen.hoyocraft;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import host.ClientHost;
import host.GameHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.entity.custom.animal.birds.BirdEntity.FlightMode;
import net.telvafen.hoyocraft.entity.custom.animal.birds.finch.FinchEntity;
import net.telvafen.hoyocraft.entity.custom.animal.boar.BoarEntity;
import net.telvafen.hoyocraft.item.ModItems;

import org.junit.jupiter.api.Test;

/** J34 finch and J35 boar, with slips S2 (bird flight stop) and S6 (finch variant saved). */
class WildlifeTest extends GameTest {
    /**
     * Scans only the goals the selector is currently running; isInstance means subclasses of the
     * given goal class also match.
     */
    static boolean running(Mob mob, Class<?> goal) {
        return mob.goalSelector.getRunningGoals().anyMatch(w -> goal.isInstance(w.getGoal()));
    }

    @Test
    void j34_finchSpawnItemSpawnsFinchesOfRolledVariants() {
        ServerPlayer player = GameHost.addPlayer("breeder");
        // The 12 uses below each take one item, so 16 - 12 = 4 must be left at the end.
        ItemStack stack = new ItemStack(ModItems.FINCH_SPAWN_ITEM.get(), 16);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        Set<FinchEntity.Variant> variants = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            // Targets sit 3 blocks apart along x at y=64 (e.g. i=2 gives 6,64,5), so each new
            // finch has its own block above and the next query sees only it.
            BlockPos grass = new BlockPos(i * 3, 64, 5);
            stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(grass), Direction.UP, grass, false)));
            // An AABB built from a BlockPos covers exactly that one block, here the block the
            // finch should appear in.
            List<FinchEntity> here = level().getEntitiesOfClass(FinchEntity.class, new AABB(grass.above()), e -> true);
            assertEquals(1, here.size(), "a finch stands on the clicked block");
            variants.add(here.get(0).getVariant());
        }
        assertEquals(4, stack.getCount());
        // Each spawn rolls one of four variants; twelve equal rolls has a chance of 4^-11.
        assertTrue(variants.size() > 1, "variants rolled: " + variants);
    }

    /** S6: the variant is written to and read from the entity's NBT. */
    @Test
    void s6_finchVariantSurvivesSaveAndLoad() {
        FinchEntity finch = spawn(ModEntities.FINCH.get(), 0, 0);
        finch.setVariant(FinchEntity.Variant.CRIMSON);
        // saveWithoutId writes the entity's NBT, and load reads it into a fresh, unspawned finch,
        // so the variant can only arrive through the saved tag.
        CompoundTag saved = finch.saveWithoutId(new CompoundTag());
        FinchEntity reloaded = ModEntities.FINCH.get().create(level());
        reloaded.load(saved);
        assertEquals(FinchEntity.Variant.CRIMSON, reloaded.getVariant());
    }

    @Test
    void j34_finchHopsAlongTheGround() {
        FinchEntity finch = spawn(ModEntities.FINCH.get(), 0, 0);
        int hops = 0;
        double travelled = 0;
        boolean wasOnGround = finch.onGround();
        for (int i = 0; i < 120; i++) {
            // Re-issues the same target whenever the path finishes, so the finch keeps moving for
            // all 120 ticks.
            if (finch.getNavigation().isDone()) finch.getNavigation().moveTo(8.5, 65, 0.5, 1.0);
            Vec3 before = finch.position();
            GameHost.tick(1);
            // Only horizontal movement is summed, so the vertical bounce of each hop does not
            // count toward the 3 blocks.
            travelled += finch.position().subtract(before).horizontalDistance();
            assertEquals(FlightMode.GROUNDED, finch.getCurrentFlightMode());
            assertTrue(finch.getY() < 66, "a hop stays low");
            // Counts a hop on each tick where the finch was on the ground last tick and is not
            // now.
            if (wasOnGround && !finch.onGround()) hops++;
            wasOnGround = finch.onGround();
        }
        assertTrue(hops >= 3, "hops: " + hops);
        assertTrue(travelled > 3, "hopped " + travelled + " blocks");
    }

    /**
     * Takes off by its own timer, climbs 15 blocks, wanders in the air and comes back down to the
     * ground. S2: once at altitude it is never switched to GROUNDED in mid-air (it glides down).
     */
    @Test
    void j34_finchTakesOffWandersInTheAirAndLands() {
        FinchEntity finch = spawn(ModEntities.FINCH.get(), 0, 0);
        double maxY = 0;
        Vec3 atAltitude = null;
        double airTravel = 0;
        boolean down = false;
        // Runs for at most 4000 ticks and stops early on the first tick the finch is grounded and
        // on the ground after its ascent.
        for (int i = 0; i < 4000 && !down; i++) {
            GameHost.tick(1);
            maxY = Math.max(maxY, finch.getY());
            if (finch.hasCompletedInitialAscent) {
                // The position at the first tick after the ascent is the reference, and airTravel
                // keeps the furthest horizontal distance from it.
                if (atAltitude == null) atAltitude = finch.position();
                airTravel = Math.max(airTravel, finch.position().subtract(atAltitude).horizontalDistance());
                if (finch.getCurrentFlightMode() == FlightMode.GROUNDED)
                    assertTrue(finch.getY() < 66.1, "grounded in mid-air at y=" + finch.getY());
                down = finch.getCurrentFlightMode() == FlightMode.GROUNDED && finch.onGround();
            }
        }
        // 65 + 15 - 0.5 = 79.5, i.e. a 15-block climb above the floor with half a block of slack.
        assertTrue(maxY >= 65 + 15 - 0.5, "climbed to " + maxY);
        assertTrue(airTravel > 4, "wandered in the air: " + airTravel);
        assertTrue(down, "came back down");
        // Ticks a further second to show the finch stays grounded after touching down.
        GameHost.tick(20);
        assertEquals(FlightMode.GROUNDED, finch.getCurrentFlightMode(), "landed");
    }

    @Test
    void j34_finchesFedByAPlayerHaveABaby() {
        FinchEntity a = spawn(ModEntities.FINCH.get(), 0, 0);
        FinchEntity b = spawn(ModEntities.FINCH.get(), 2, 0);
        ServerPlayer player = GameHost.addPlayer("Feeder");
        // Two feeds succeed and take one seed each, and the third returns PASS and takes none, so
        // 3 - 2 = 1 seed remains.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MELON_SEEDS, 3));
        assertEquals(InteractionResult.SUCCESS, ClientHost.interact(a, InteractionHand.MAIN_HAND));
        assertEquals(InteractionResult.SUCCESS, ClientHost.interact(b, InteractionHand.MAIN_HAND));
        assertEquals(InteractionResult.PASS, ClientHost.interact(b, InteractionHand.MAIN_HAND), "already in love");
        assertEquals(1, player.getMainHandItem().getCount());
        player.teleportTo(60, 65, 60); // then steps back, out of their sight
        GameHost.tick(200);
        List<FinchEntity> finches = level().getEntitiesOfClass(FinchEntity.class, a.getBoundingBox().inflate(16), e -> true);
        // Two parents plus one baby within 16 blocks of the first finch.
        assertEquals(3, finches.size());
        assertTrue(finches.stream().anyMatch(FinchEntity::isBaby));
    }

    @Test
    void j35_boarRamsANearbySurvivalPlayer() {
        ServerPlayer player = GameHost.addPlayer("target");
        BoarEntity boar = spawn(ModEntities.BOAR.get(), 5, 0);
        boolean rammed = false;
        for (int i = 0; i < 60; i++) {
            GameHost.tick(1);
            // The OR keeps rammed true once any single tick saw the boar ramming.
            rammed |= boar.isRamming();
        }
        assertTrue(rammed);
        // From full health of 20, at least 3 points of damage must have landed.
        assertTrue(player.getHealth() <= 17.0F, "health " + player.getHealth());
        assertFalse(boar.isRamming());
        // By the end the ram is over and the cooldown still reads above 2300.
        assertTrue(boar.ramCooldown > 2300, "cooling down: " + boar.ramCooldown);
    }

    @Test
    void boarDoesNotRamCreativePlayersNorWhileItsSavedCooldownRuns() {
        ServerPlayer creative = GameHost.addPlayer("builder");
        // Only the instabuild ability is set, and that alone must keep the calm boar from ramming.
        creative.getAbilities().instabuild = true;
        BoarEntity calm = spawn(ModEntities.BOAR.get(), 4, 0);
        CompoundTag cooling = new CompoundTag();
        cooling.putInt("RamCooldown", 1000);
        BoarEntity tired = spawn(ModEntities.BOAR.get(), 40, 0);
        // Loads the cooldown through the save-data path, as if the boar had been reloaded
        // mid-cooldown.
        tired.readAdditionalSaveData(cooling);
        ServerPlayer survivor = GameHost.addPlayer("walker");
        // Places the survival player near the tired boar and far from the calm one, so only the
        // saved cooldown can keep the tired boar from ramming.
        survivor.moveTo(36.5, 65, 0.5);
        for (int i = 0; i < 40; i++) {
            GameHost.tick(1);
            assertFalse(calm.isRamming());
            assertFalse(tired.isRamming());
        }
        // Unchanged health of 20 shows neither boar rammed during the 40 ticks.
        assertEquals(20.0F, survivor.getHealth());
    }

    @Test
    void j35_hurtBoarFleesItsAttackerAndAlertsWildlifeInSight() {
        Zombie zombie = spawn(EntityType.ZOMBIE, 0, 0);
        BoarEntity hurt = spawn(ModEntities.BOAR.get(), 3, 0);
        FinchEntity near = spawn(ModEntities.FINCH.get(), 8, 4);
        BoarEntity far = spawn(ModEntities.BOAR.get(), 60, 0);
        // A mob-attack source carries the zombie as its attacker, which is what sets the flee
        // targets.
        assertTrue(hurt.hurt(level().damageSources().mobAttack(zombie), 2.0F));
        assertSame(zombie, hurt.getFleeFromAttackerTarget());
        assertSame(zombie, near.getFleeFromAttackerTarget());
        // The boar 60 blocks away is outside the alert range, so it gets no flee target.
        assertNull(far.getFleeFromAttackerTarget());
        double before = hurt.distanceTo(zombie);
        GameHost.tick(80);
        // The hurt boar must gain more than 4 blocks of distance from the zombie within 80 ticks.
        assertTrue(hurt.distanceTo(zombie) > before + 4, "fled to " + hurt.distanceTo(zombie));
    }

    @Test
    void damageWithoutAnAttackerStartsNoFlight() {
        BoarEntity boar = spawn(ModEntities.BOAR.get(), 0, 0);
        BoarEntity other = spawn(ModEntities.BOAR.get(), 4, 0);
        // Generic damage has no attacking entity, so neither the hurt boar nor its neighbour gets
        // a flee target.
        assertTrue(boar.hurt(level().damageSources().generic(), 2.0F));
        assertNull(boar.getFleeFromAttackerTarget());
        assertNull(other.getFleeFromAttackerTarget());
    }

    @Test
    void j35_boarFollowsCarrotsAndPotatoesButNotBeetroot() {
        ServerPlayer player = GameHost.addPlayer("farmer");
        // Creative, so by the previous test the boar will not ram the farmer while being tempted.
        player.getAbilities().instabuild = true;
        BoarEntity boar = spawn(ModEntities.BOAR.get(), 8, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BEETROOT));
        GameHost.tick(40);
        assertFalse(running(boar, TemptGoal.class));
        for (var food : List.of(Items.CARROT, Items.POTATO)) {
            // Each food starts from the same 8-block gap, so the boar has to close it again on its
            // own.
            boar.moveTo(8.5, 65, 0.5);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(food));
            GameHost.tick(100);
            assertTrue(boar.distanceTo(player) < 4, food + ": boar at " + boar.distanceTo(player));
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Vanilla TemptGoal waits 100 ticks after stopping before it can start again, so 120
            // ticks lets the next food tempt afresh.
            GameHost.tick(120);
        }
    }
}
