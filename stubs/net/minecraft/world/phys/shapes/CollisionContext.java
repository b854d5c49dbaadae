// Stand-in for Minecraft's CollisionContext: who a shape is asked for (shapes here do not depend on it).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() { };

    static CollisionContext empty() { return EMPTY; }
}
