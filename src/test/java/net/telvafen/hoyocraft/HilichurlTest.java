/*
 * Drives hilichurls and other abyssal mobs in the flat test world and checks combat, ally calls,
 * camp life, leader groups, idle behaviour and hurt animations through effects that can be
 * observed. Helpers spawn plain hilichurls and leaders, place the mod's campfire, collect oak
 * fences near a point, fetch the follower camp goal and force an idle behaviour. tickUntil polls a
 * condition one tick at a time up to a limit, so most tests assert that an effect shows up within
 * a bound rather than at an exact tick. Some tests call a goal's canUse and start directly, or
 * seed the mob's random, to reach one branch without waiting. The hurt-animation test reads
 * animation controllers from the client-side copy obtained through ClientHost.
 */
package net.telvafen.hoyocraft;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import host.ClientHost;
import host.GameHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.api.capability.shield.IShield;
import net.telvafen.hoyocraft.api.capability.shield.ShieldDefinitions;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.capability.ShieldCapability;
import net.telvafen.hoyocraft.component.ModDataComponents;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.entity.ai.goal.FollowerCampContributionGoal;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;
import net.telvafen.hoyocraft.entity.core.types.AbyssalEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlFighterEntity;
import net.telvafen.hoyocraft.item.ModItems;

import org.junit.jupiter.api.Test;

/** J22-J25: hilichurl combat, camp life, leader groups and the fighter; slips S3, S5, S7, S8. */
class HilichurlTest extends GameTest {
    /**
     * The idle test accepts any one of these three action animation names.
     */
    static final Set<String> IDLE_ANIMS = Set.of("hilichurl.animation.sleep", "hilichurl.animation.digging", "hilichurl.animation.sitting");

    /** Ticks until the condition holds (checked once before each tick and after the last), at most maxTicks. */
    static boolean tickUntil(int maxTicks, BooleanSupplier done) {
        // A condition that already holds costs no ticks; for maxTicks 3 it is checked before ticks
        // 1, 2 and 3, and once more after the third.
        for (int i = 0; i < maxTicks; i++) {
            if (done.getAsBoolean()) return true;
            GameHost.tick(1);
        }
        // This last check catches a condition that became true on the final tick.
        return done.getAsBoolean();
    }

    static HilichurlEntity hilichurl(int x, int z) {
        return spawn(ModEntities.HILICHURL.get(), x, z);
    }

    /** A leader, spawned as a player does: the spawn item in leader mode used on the ground. */
    static HilichurlEntity leader(int x, int z) {
        ItemStack egg = new ItemStack(ModItems.HILICHURL_SPAWN_ITEM.get());
        // The leader-mode data component on the item makes the spawned hilichurl a leader.
        egg.set(ModDataComponents.SPAWN_EGG_LEADER_MODE.get(), true);
        BlockPos ground = new BlockPos(x, 64, z);
        // The context has no player; the hit is on the top face of the grass block at y=64, so the
        // mob appears on it as the spawn helper's mobs do.
        egg.useOn(new UseOnContext(level(), null, InteractionHand.MAIN_HAND, egg, new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        // Takes the first hilichurl within 2 blocks of that block, so the caller must keep other
        // hilichurls away from this spot.
        return level().getEntitiesOfClass(HilichurlEntity.class, new net.minecraft.world.phys.AABB(ground).inflate(2), e -> true).get(0);
    }

    static BlockPos campfire(int x, int z, boolean lit) {
        BlockPos pos = new BlockPos(x, 65, z);
        // Placed at y=65, on top of the grass; flag 3 updates neighbours and sends the change to
        // clients.
        level().setBlock(pos, ModBlocks.HILICHURL_CAMPFIRE.get().defaultBlockState().setValue(CampfireBlock.LIT, lit), 3);
        return pos;
    }

    static List<BlockPos> fencesAround(BlockPos c, int r) {
        List<BlockPos> found = new ArrayList<>();
        // The box runs from 2 below to 3 above the centre and r blocks to each side.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -2, -r), c.offset(r, 3, r)))
            if (level().getBlockState(p).is(Blocks.OAK_FENCE)) found.add(p.immutable());
        return found;
    }

    static FollowerCampContributionGoal campGoal(HilichurlEntity h) {
        // Throws if the hilichurl has no camp contribution goal.
        return (FollowerCampContributionGoal) h.goalSelector.getAvailableGoals().stream()
                .map(WrappedGoal::getGoal).filter(g -> g instanceof FollowerCampContributionGoal).findFirst().orElseThrow();
    }

    /** As a saved hilichurl whose idle timer ran out is loaded; then waits for it to start an idle behaviour (each try may reroll). */
    static boolean startsIdleBehaviour(GenshinEntity mob) {
        // Up to 30 tries of 4 ticks each, so at most 120 ticks; each try writes a zero idle timer
        // into a save and loads it back.
        for (int i = 0; i < 30 && !mob.isPerformingAmbientBehavior(); i++) {
            CompoundTag tag = mob.saveWithoutId(new CompoundTag());
            tag.putInt("TimeUntilNextAmbientBehavior", 0);
            mob.load(tag);
            GameHost.tick(4);
        }
        return mob.isPerformingAmbientBehavior();
    }

    // ---- J22 ----

    @Test
    void j22_hilichurlTargetsPlayerShowsAggroStrikesAndFallsWhenSlain() {
        ServerPlayer player = GameHost.addPlayer("Traveler");
        HilichurlEntity h = hilichurl(6, 0);
        boolean[] aggro = {false};
        // The aggro indicator may show only for a moment, so it is latched into aggro[0] on every
        // check while the loop waits for the hilichurl to be the player's last attacker.
        assertTrue(tickUntil(600, () -> (aggro[0] |= h.isShowingAggroIndicator()) & player.getLastHurtByMob() == h));
        assertTrue(aggro[0]);
        assertTrue(player.getHealth() < player.getMaxHealth());
        assertSame(player, h.getTarget());
        // 1000 damage is far above any health these mobs have in these tests.
        h.hurt(level().damageSources().playerAttack(player), 1000);
        assertTrue(h.isDeadOrDying());
        // The slain mob is not removed at once; up to 40 ticks are allowed for it to leave.
        assertTrue(tickUntil(40, h::isRemoved), "the slain hilichurl leaves the level");
    }

    @Test
    void hilichurlTargetsMonstersOnlyWithinEightBlocksAndNeverCreepers() {
        HilichurlEntity h = hilichurl(0, 0);
        // The creeper starts 7 blocks away, within the reach asserted below, and the zombie 14
        // blocks away, outside it.
        spawn(EntityType.CREEPER, 0, 7);
        spawn(EntityType.ZOMBIE, 14, 0);
        for (int i = 0; i < 100; i++) {
            GameHost.tick(1);
            if (h.getTarget() != null) {
                assertFalse(h.getTarget() instanceof Creeper);
                // 8.5 allows half a block over the eight-block range for the mobs' movement
                // between checks.
                assertTrue(h.distanceTo(h.getTarget()) <= 8.5);
            }
        }
        spawn(EntityType.ZOMBIE, (int) h.getX() - 5, (int) h.getZ()); // it may have fled the creeper
        // A zombie placed 5 blocks away must then become the target within 200 ticks.
        assertTrue(tickUntil(200, () -> h.getTarget() instanceof Zombie));
    }

    @Test
    void hitHilichurlCallsAbyssalAlliesButNotForAFriendsHit() {
        ServerPlayer player = GameHost.addPlayer("Traveler");
        HilichurlEntity hit = hilichurl(10, 0);
        // The fighter stands 10 blocks along each axis from the hit hilichurl, about 14 blocks
        // away, and the slime 4 blocks away.
        HilichurlFighterEntity ally = spawn(ModEntities.HILICHURL_FIGHTER.get(), 20, 10);
        var slime = spawn(ModEntities.HYDRO_SLIME.get(), 14, 0);
        hit.hurt(level().damageSources().mobAttack(ally), 1);
        // When the attacker is the abyssal ally itself, no call goes out.
        assertNull(ally.getTarget());
        hit.hurt(level().damageSources().playerAttack(player), 2);
        // No tick passes between the hit and this check, so the call reaches the ally during the
        // hurt call itself; the slime nearer by is not called.
        assertSame(player, ally.getTarget());
        assertNull(slime.getTarget());
    }

    // ---- J23 ----

    @Test
    void j23_leaderWithoutCampfirePatrolsAndLightsOne() {
        HilichurlEntity leader = leader(0, 0);
        // The lit campfire is searched within 5 blocks sideways and 3 vertically of the leader,
        // for up to 6000 ticks.
        assertTrue(tickUntil(6000, () -> BlockPos.findClosestMatch(leader.blockPosition(), 5, 3,
                p -> level().getBlockState(p).is(ModBlocks.HILICHURL_CAMPFIRE.get()) && level().getBlockState(p).getValue(CampfireBlock.LIT)).isPresent()));
        // The leader started at the origin, so horizontalDistance of its position is how far it
        // walked: over 46 blocks.
        assertTrue(leader.position().horizontalDistance() > 46);
    }

    @Test
    void leaderPatrolsOnlyWhenNoLitCampfireIsNear() {
        HilichurlEntity leader = leader(0, 0);
        campfire(8, 0, true);
        for (int i = 0; i < 400; i++) {
            GameHost.tick(1);
            // A lit campfire 8 blocks away keeps the patrol goal off on every one of 400 ticks.
            assertFalse(leader.isPatrolGoalActive());
        }
        campfire(8, 0, false);
        // Putting the fire out lets the patrol start within 1500 ticks.
        assertTrue(tickUntil(1500, leader::isPatrolGoalActive));
    }

    @Test
    void j23_followerFollowsPatrollingLeaderAndTakesItsTarget() {
        HilichurlEntity leader = leader(0, 0);
        HilichurlEntity follower = hilichurl(3, 3);
        assertTrue(tickUntil(800, () -> leader.isPatrolGoalActive() && follower.isFollowingLeaderGoalActive()));
        // the leader marches off; the follower keeps within 15 blocks (it catches up beyond that)
        assertTrue(tickUntil(1500, () -> leader.position().horizontalDistance() > 30));
        // 17 leaves two blocks of slack over the 15-block following distance.
        assertTrue(follower.distanceTo(leader) < 17);
        Cow cow = spawn(EntityType.COW, (int) leader.getX() + 3, (int) leader.getZ());
        leader.setTarget(cow);
        // No tick passes, so setting the leader's target passes it on to the follower at once.
        assertSame(cow, follower.getTarget());
    }

    @Test
    void j23_hilichurlReturnsToItsDistantCampfireAndStaysNear() {
        BlockPos fire = campfire(30, 0, true);
        HilichurlEntity h = hilichurl(0, 0);
        // The fire is 30 blocks away; within 1500 ticks the hilichurl must come within 8 blocks of
        // its centre.
        assertTrue(tickUntil(1500, () -> h.distanceToSqr(Vec3.atCenterOf(fire)) < 8 * 8));
        for (int i = 0; i < 600; i++) {
            GameHost.tick(1);
            // For the next 600 ticks it must stay within 26 blocks of the fire on every tick.
            assertTrue(h.distanceToSqr(Vec3.atCenterOf(fire)) < 26 * 26);
        }
    }

    @Test
    void j23_rawMeatPickedUpIsCookedOnTheCampfire() {
        BlockPos fire = campfire(4, 0, true);
        HilichurlEntity h = hilichurl(0, 0);
        // The beef is dropped at the hilichurl's feet, so pick-up needs no walking.
        level().addFreshEntity(new ItemEntity(level(), h.getX(), h.getY(), h.getZ(), new ItemStack(Items.BEEF)));
        assertTrue(tickUntil(100, () -> h.getMainHandItem().is(Items.BEEF)));
        // Either the hilichurl holds the cooked beef or cooked beef lies within 3 blocks of the
        // fire.
        assertTrue(tickUntil(900, () -> h.getMainHandItem().is(Items.COOKED_BEEF) || !level().getEntitiesOfClass(ItemEntity.class,
                new net.minecraft.world.phys.AABB(fire).inflate(3), e -> e.getItem().is(Items.COOKED_BEEF)).isEmpty()));
    }

    @Test
    void j23_hurtHilichurlEatsAHayBale() {
        HilichurlEntity h = hilichurl(0, 0);
        BlockPos hay = new BlockPos(4, 65, 0);
        level().setBlock(hay, Blocks.HAY_BLOCK.defaultBlockState(), 3);
        h.hurt(level().damageSources().generic(), 43);
        assertTrue(tickUntil(400, () -> level().getBlockState(hay).isAir()));
        // The hay block is gone and the hilichurl's health has risen above 30 after the 43 damage.
        assertTrue(h.getHealth() > 30);
    }

    @Test
    void hungryHilichurlTakesDroppedFoodBeforeHunting() {
        HilichurlEntity h = hilichurl(0, 0);
        Cow cow = spawn(EntityType.COW, 6, 0);
        GameHost.tick(100);
        // A healthy hilichurl leaves the cow 6 blocks away alone for 100 ticks.
        assertNull(h.getTarget());
        ItemEntity bread = new ItemEntity(level(), -5, 65, 0.5, new ItemStack(Items.BREAD));
        level().addFreshEntity(bread);
        h.hurt(level().damageSources().generic(), 43);
        assertTrue(tickUntil(600, () -> {
            // Checked on every tick: while the bread still lies on the ground the cow must not be
            // the target, so dropped food comes before hunting.
            assertFalse(bread.isAlive() && h.getTarget() == cow);
            // Healing above 31 after the 43 damage ends the wait.
            return h.getHealth() > 31;
        }));
        cow.moveTo(h.getX() + 4, h.getY(), h.getZ()); // the cow may have strolled off meanwhile
        // Once fed, it goes after the cow placed 4 blocks away.
        assertTrue(tickUntil(400, () -> h.getTarget() == cow));
    }

    @Test
    void j23_idleHilichurlSleepsDigsOrSits() {
        HilichurlEntity h = hilichurl(0, 0);
        assertTrue(startsIdleBehaviour(h));
        assertTrue(IDLE_ANIMS.contains(h.getCurrentActionAnimationName()));
        // The idle behaviour also switches the mob to its afk texture.
        assertTrue(h.isUsingAfkTexture());
    }

    /** The camp-building goal is checked here without ticking, as the goal selector would check it. */
    @Test
    void onlyFollowersNearALitCampfireSetOutToBuild() {
        campfire(0, 0, false);
        FollowerCampContributionGoal followerGoal = campGoal(hilichurl(3, 0)), leaderGoal = campGoal(leader(-3, 0));
        // With the fire unlit, 3000 calls give neither goal a start.
        for (int i = 0; i < 3000; i++) assertFalse(followerGoal.canUse() || leaderGoal.canUse());
        campfire(0, 0, true);
        int calls = 0;
        while (calls < 300 && !followerGoal.canUse()) calls++;
        assertTrue(calls < 300);
        // The leader's goal stays off even beside the lit fire.
        for (int i = 0; i < 3000; i++) assertFalse(leaderGoal.canUse());
    }

    @Test
    void j23_followersFenceTheCamp() {
        BlockPos fire = campfire(0, 0, true);
        hilichurl(3, 0);
        // the first contribution comes after 1200-2399 goal checks (one per 2 ticks)
        for (int i = 0; i < 130 && fencesAround(fire, 26).isEmpty(); i++) GameHost.tick(50);
        // The first contribution is checked for at least two fences within 26 blocks of the fire;
        // 130 rounds of 50 ticks give 6500 ticks, more than the 4798 ticks 2399 checks can take.
        assertTrue(fencesAround(fire, 26).size() >= 2);
    }

    // ---- J24 ----

    @Test
    void j24_naturalSpawnLeadsThreeToFiveFollowers() {
        HilichurlEntity leader = ModEntities.HILICHURL.get().spawn(level(), new BlockPos(0, 65, 0), MobSpawnType.NATURAL);
        // The leader itself is left out, so the group counts only other abyssal mobs within 10
        // blocks.
        List<AbyssalEntity> group = level().getEntitiesOfClass(AbyssalEntity.class, leader.getBoundingBox().inflate(10), e -> e != leader);
        assertTrue(leader.isLeader());
        assertTrue(group.size() >= 3 && group.size() <= 5, "followers: " + group.size());
        // None of the followers is itself a leader.
        assertTrue(group.stream().noneMatch(GenshinEntity::isLeader));
    }

    @Test
    void chunkGeneratedLeaderGetsFollowersOnItsFirstTickAndCommandSpawnLeadsNone() {
        HilichurlEntity plain = hilichurl(40, 0);
        // A command spawn gives a plain hilichurl, not a leader.
        assertFalse(plain.isLeader());
        HilichurlEntity leader = ModEntities.HILICHURL.get().spawn(level(), new BlockPos(0, 65, 0), MobSpawnType.CHUNK_GENERATION);
        // Right after the chunk-generation spawn only two abyssal mobs exist within 60 blocks: the
        // plain one 40 blocks away and the leader, so no followers have come yet.
        assertEquals(2, level().getEntitiesOfClass(AbyssalEntity.class, leader.getBoundingBox().inflate(60), e -> true).size());
        GameHost.tick(1);
        int followers = level().getEntitiesOfClass(AbyssalEntity.class, leader.getBoundingBox().inflate(10), e -> e != leader).size();
        assertTrue(leader.isLeader() && followers >= 3 && followers <= 5);
        GameHost.tick(1);
        // A second tick adds no more followers, so the group is made only once.
        assertEquals(followers, level().getEntitiesOfClass(AbyssalEntity.class, leader.getBoundingBox().inflate(10), e -> e != leader).size());
    }

    // ---- J25 ----

    @Test
    void j25_fighterShieldAbsorbsAHitAndItsClubHitsThePlayer() {
        ServerPlayer player = GameHost.addPlayer("Traveler");
        HilichurlFighterEntity f = spawn(ModEntities.HILICHURL_FIGHTER.get(), 6, 0);
        IShield shield = f.getCapability(ShieldCapability.SHIELD_CAPABILITY);
        assertSame(ShieldDefinitions.ABYSSAL, shield.getDefinition());
        assertEquals(100f, shield.getCurrentHealth());
        f.hurt(level().damageSources().playerAttack(player), 10);
        // The 10 player damage is absorbed whole: health stays at its maximum while the 100-point
        // shield drops.
        assertEquals(f.getMaxHealth(), f.getHealth());
        assertTrue(shield.getCurrentHealth() < 100f);
        // Within 600 ticks the fighter must be the mob that last hurt the player.
        assertTrue(tickUntil(600, () -> player.getHealth() < player.getMaxHealth() && player.getLastHurtByMob() == f));
    }

    // ---- Slips ----

    @Test
    void s3_hilichurlsPlayTheirOwnHurtAnimationOnEveryHit() {
        ServerPlayer player = GameHost.addPlayer("Traveler");
        HilichurlEntity shielded = hilichurl(4, 0);
        // A null player runs the command from the console; only the hilichurl spawned so far gets
        // the 30-point geo shield.
        command(null, "/hoyo shield give @e[type=hoyocraft:hilichurl] hoyocraft:geo 30");
        HilichurlEntity plain = hilichurl(-4, 0);
        HilichurlFighterEntity fighter = spawn(ModEntities.HILICHURL_FIGHTER.get(), 0, 4);
        // The fighter's own abyssal shield is removed, so its hit reaches its health.
        command(null, "/hoyo shield remove @e[type=hoyocraft:hilichurl_fighter]");
        shielded.hurt(level().damageSources().playerAttack(player), 2); // all absorbed
        plain.hurt(level().damageSources().playerAttack(player), 5);
        fighter.hurt(level().damageSources().playerAttack(player), 5);
        // One tick lets the hurt state reach the client copies read below.
        GameHost.tick(1);
        assertTrue(plain.getHealth() < plain.getMaxHealth() && fighter.getHealth() < fighter.getMaxHealth());
        for (GenshinEntity h : List.of(shielded, plain, fighter)) {
            GenshinEntity onClient = (GenshinEntity) ClientHost.onClient(h);
            // Each mob, the fully shielded one included, must be playing one of the three hurt
            // animations under its own model's prefix on its hit controller.
            var hit = onClient.getAnimatableInstanceCache().getManagerForId(onClient.getId()).getAnimationControllers().get("hit_controller");
            String model = h == fighter ? "hilichurl_fighter" : "hilichurl";
            assertTrue(Set.of(model + ".animation.hurt", model + ".animation.hurttwo", model + ".animation.hurtthree")
                    .contains(hit.getCurrentAnimation().animation().name()), h.toString());
        }
    }

    @Test
    void s5_idleBehaviourComesAgainAfterTheFirstEnds() {
        HilichurlEntity h = hilichurl(0, 0);
        assertTrue(startsIdleBehaviour(h));
        // it ends within 2000 goal ticks (4000 game ticks); a new start or reroll resets the idle timer
        int[] last = {h.getTimeUntilNextAmbientBehavior()};
        assertTrue(tickUntil(4100, () -> {
            // A rise in the timer means a new start or reroll happened, which also ends the wait.
            boolean timerReset = h.getTimeUntilNextAmbientBehavior() > last[0];
            last[0] = h.getTimeUntilNextAmbientBehavior();
            return timerReset || !h.isPerformingAmbientBehavior();
        }));
        // After the first behaviour ends or is replaced, a second one must still start.
        assertTrue(startsIdleBehaviour(h));
    }

    @Test
    void s7_zigZagFenceIsOneConnectedLine() {
        BlockPos fire = campfire(0, 0, true);
        HilichurlEntity h = hilichurl(2, 0);
        FollowerCampContributionGoal goal = campGoal(h);
        // Calls canUse with no ticks until it passes, at most 3000 times, as the selector's check
        // would.
        for (int i = 0; i < 3000 && !goal.canUse(); i++) ;
        h.getRandom().setSeed(5); // with this seed the first fence attempt is a zig-zag
        // start runs with no ticks in between, so the fences read next were placed during that
        // call.
        goal.start();
        List<BlockPos> fences = fencesAround(fire, 26);
        assertTrue(fences.size() >= 2);
        for (BlockPos p : fences)
            assertTrue(Direction.Plane.HORIZONTAL.stream().anyMatch(d -> fences.contains(p.relative(d))), "stray fence at " + p);
    }

    @Test
    void uFenceTurnsItsThirdArmBackBesideTheFirst() {
        BlockPos fire = campfire(0, 0, true);
        HilichurlEntity h = hilichurl(2, 0);
        FollowerCampContributionGoal goal = campGoal(h);
        for (int i = 0; i < 3000 && !goal.canUse(); i++) ;
        // Like the zig-zag test, the seed is set just before start so the first attempt takes this
        // shape.
        h.getRandom().setSeed(39); // with this seed the first fence attempt is a U with a base of 2
        goal.start();
        List<BlockPos> fences = fencesAround(fire, 26);
        // the two arms run side by side with one block between them
        assertTrue(fences.stream().anyMatch(p -> Direction.Plane.HORIZONTAL.stream()
                .anyMatch(d -> fences.contains(p.relative(d, 2)) && !fences.contains(p.relative(d)))), fences.toString());
    }

    @Test
    void s8_hitSlimeAndRuinGuardCallTheirAllies() {
        ServerPlayer player = GameHost.addPlayer("Traveler");
        var slime = spawn(ModEntities.HYDRO_SLIME.get(), 10, 0);
        // The two slimes are of different elements, 6 blocks apart, as are the two guards.
        var otherSlime = spawn(ModEntities.PYRO_SLIME.get(), 16, 0);
        var guard = spawn(ModEntities.RUINGUARD.get(), -10, 0);
        var otherGuard = spawn(ModEntities.RUINGUARD.get(), -16, 0);
        slime.hurt(level().damageSources().playerAttack(player), 1);
        // No tick passes, so the call for help from the hit slime reaches the other slime during
        // the hurt call.
        assertSame(player, otherSlime.getTarget());
        guard.hurt(level().damageSources().playerAttack(player), 1);
        assertSame(player, otherGuard.getTarget());
    }
}
