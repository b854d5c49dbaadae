// Stand-in for FML's FMLEnvironment: the physical side; one JVM holds client and server, so CLIENT.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
