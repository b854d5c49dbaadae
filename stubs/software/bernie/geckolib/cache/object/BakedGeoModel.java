// Stand-in for GeckoLib's BakedGeoModel: the bones of one model, each made on its first lookup (no geometry files are read).
package software.bernie.geckolib.cache.object;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class BakedGeoModel {
    private final ResourceLocation resource;
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    public BakedGeoModel(ResourceLocation resource) { this.resource = resource; }

    public ResourceLocation resource() { return resource; }

    public Optional<GeoBone> getBone(String name) {
        return Optional.of(bones.computeIfAbsent(name, GeoBone::new));
    }
}
