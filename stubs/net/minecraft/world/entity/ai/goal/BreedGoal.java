// Stand-in for Minecraft's BreedGoal: an animal in love walks to a partner in love and, after a while, they have a baby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;

public class BreedGoal extends Goal {
    protected final Animal animal;
    private final Class<? extends Animal> partnerClass;
    @Nullable protected Animal partner;
    private int loveTime;
    private final double speedModifier;

    public BreedGoal(Animal animal, double speedModifier) { this(animal, speedModifier, animal.getClass()); }

    public BreedGoal(Animal animal, double speedModifier, Class<? extends Animal> partnerClass) {
        this.animal = animal;
        this.speedModifier = speedModifier;
        this.partnerClass = partnerClass;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!animal.isInLove()) return false;
        partner = getFreePartner();
        return partner != null;
    }

    @Override
    public boolean canContinueToUse() { return partner != null && partner.isAlive() && partner.isInLove() && loveTime < 60; }

    @Override
    public void stop() {
        partner = null;
        loveTime = 0;
    }

    @Override
    public void tick() {
        animal.getLookControl().setLookAt(partner, 10.0F, animal.getMaxHeadXRot());
        animal.getNavigation().moveTo(partner, speedModifier);
        loveTime++;
        if (loveTime >= adjustedTickDelay(60) && animal.distanceToSqr(partner) < 9.0 && animal.level() instanceof ServerLevel level) {
            animal.spawnChildFromBreeding(level, partner);
        }
    }

    @Nullable
    private Animal getFreePartner() {
        Animal best = null;
        double bestDist = Double.MAX_VALUE;
        for (Animal other : animal.level().getEntitiesOfClass(partnerClass, animal.getBoundingBox().inflate(8.0), e -> true)) {
            double d = animal.distanceToSqr(other);
            // Takes any animal that passes canMate inside the box, while Minecraft also skips
            // panicking partners and limits the search to a distance of 8 rather than the box's
            // corners.
            if (animal.canMate(other) && d < bestDist) {
                best = other;
                bestDist = d;
            }
        }
        return best;
    }
}
