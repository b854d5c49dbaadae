/*
 * Makes a combat entity orbit its target sideways while holding a rolled radius. start rolls the
 * duration, speed, direction and radius. perform then turns the horizontal direction to the target
 * by ninety degrees, nudges it in or out by the radius error and sets horizontal velocity, scaled
 * to the rolled speed. canPerform limits this to a four-to-five block band, and getCooldown
 * reports the rolled duration, so start must run before the fields are read.
 */
package net.telvafen.hoyocraft.entity.core.combat.actions;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlFighterEntity;

public class CircleAction implements IGenshinAction {

    private int durationTicks;
    private double moveSpeed;
    private boolean circleLeft;
    /**
     * Rolled between 4.2 and 4.8 blocks, so the correction aims at a radius that canPerform still
     * accepts.
     */
    private double preferredCircleDistance;

    // --- Parameters for radial distance correction ---
    private double distanceCorrectionSpeed = 0.15;
    /**
     * Inside the accepted band the error is at most about 0.8, giving 0.8 × 0.15 = 0.12, so this
     * cap only matters for horizontal distances beyond that band.
     */
    private double maxRadialCorrectionSpeed = 0.3;

    @Override
    public void start(GenshinEntity entity) {
        RandomSource random = entity.getRandom();
        this.durationTicks = 8 + random.nextInt(3) * 8; // 8, 16 or 24 ticks
        this.moveSpeed = 0.2 + random.nextDouble() * 0.1; // The speed of tangential motion itself
        this.circleLeft = random.nextBoolean();

        // --- Preferred circling distance ---
        this.preferredCircleDistance = 4.2 + random.nextDouble() * 0.6;

        // --- Hilichurl specific logic ---
        if (entity instanceof HilichurlFighterEntity fighter) {
            // Passes the same direction the tangent in perform uses.
            fighter.setLeftCircling(this.circleLeft);
        }
    }

    @Override
    public void stop(GenshinEntity entity) {
        System.out.println("CircleAction: stop called for entity: " + entity.getId());
    }

    @Override
    public boolean requiresImmediateFinish() {
        return false;
    }

    @Override
    public boolean canPerform(GenshinEntity entity) {
        LivingEntity target = entity.getTarget();
        if (target == null) return false;
        double distanceSq = entity.distanceToSqr(target);
        // Squared bounds avoid a square root: 16 and 25 mean 4 to 5 blocks in full 3D distance,
        // while perform measures only the horizontal part.
        return distanceSq >= 16.0 && distanceSq <= 25.0;
    }

    @Override
    public void perform(GenshinEntity entity, LivingEntity target) {
        if (!canPerform(entity)) {
            // Only horizontal motion is zeroed; vertical velocity is kept.
            entity.setDeltaMovement(0, entity.getDeltaMovement().y, 0);
            return;
        }

        // 1. 计算原始的目标向量
        double dx = target.getX() - entity.getX();
        double dz = target.getZ() - entity.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);

        // Guards the divisions below when the target is almost straight above or below.
        if (distance < 0.1) {
            entity.getNavigation().stop();
            return;
        }

        // 2. 计算绕圈的切线方向
        double normalizedViewX = dx / distance;
        double normalizedViewZ = dz / distance;

        double rotationAngleRad = Math.toRadians(circleLeft ? 90.0 : -90.0);

        // Rotates the unit direction by ±90°; for direction (1, 0) and circleLeft this gives about
        // (0, 1).
        double tangentialX = normalizedViewX * Math.cos(rotationAngleRad) - normalizedViewZ * Math.sin(rotationAngleRad);
        double tangentialZ = normalizedViewX * Math.sin(rotationAngleRad) + normalizedViewZ * Math.cos(rotationAngleRad);

        // 3. 根据距离误差进行径向软性校正
        double radialCorrectionAmount = 0.0;

        // Example: distance 5.0, preferred 4.5 gives error 0.5 and correction 0.075 toward the
        // target; a negative error pushes away.
        double distanceError = distance - this.preferredCircleDistance; // e = D - d_target

        // 乘以一个很小的力 k 以防止剧烈抖动
        radialCorrectionAmount = distanceError * this.distanceCorrectionSpeed;

        // 限制校正力度
        radialCorrectionAmount = Math.max(-this.maxRadialCorrectionSpeed, Math.min(this.maxRadialCorrectionSpeed, radialCorrectionAmount));

        // 4. 合成最终的移动方向
        double combinedMoveX = tangentialX + (normalizedViewX * radialCorrectionAmount);
        double combinedMoveZ = tangentialZ + (normalizedViewZ * radialCorrectionAmount);

        // 5. 归一化并应用最终速度
        double combinedLength = Math.sqrt(combinedMoveX * combinedMoveX + combinedMoveZ * combinedMoveZ);
        double finalMoveX, finalMoveZ;
        if (combinedLength > 1.0E-6) {
            double normalizedCombinedX = combinedMoveX / combinedLength;
            double normalizedCombinedZ = combinedMoveZ / combinedLength;
            // The direction is renormalised, so speed stays at the rolled 0.2 to 0.3 whatever the
            // correction.
            finalMoveX = normalizedCombinedX * this.moveSpeed;
            finalMoveZ = normalizedCombinedZ * this.moveSpeed;
        } else {
            finalMoveX = 0;
            finalMoveZ = 0;
        }

        entity.setDeltaMovement(finalMoveX, entity.getDeltaMovement().y, finalMoveZ);
        // Turns the entity toward the target by at most 30 degrees per call on each axis.
        entity.lookAt(target, 30.0F, 30.0F);
    }

    @Override
    public int getCooldown() {
        // Holds 0 until start has rolled a duration.
        return this.durationTicks;
    }

    @Override
    public String getName() {
        return "Circle";
    }
}
