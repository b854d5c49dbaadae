// Stand-in for GeckoLib's GeoBlockEntity: marks a block entity animated by GeckoLib.
package software.bernie.geckolib.animatable;

public interface GeoBlockEntity extends GeoAnimatable {
}
