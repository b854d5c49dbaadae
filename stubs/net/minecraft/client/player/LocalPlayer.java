// Stand-in for Minecraft's LocalPlayer: the client's own player (same id, UUID and name as its ServerPlayer), moved by client physics.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public boolean isLocalPlayer() { return true; }

    /** The keyboard's movement input: held W/A/S/D walk; the sprint key held while walking forward starts a sprint, which ends when forward stops. */
    @Override
    public void aiStep() {
        Options o = Minecraft.getInstance().options;
        zza = (o.keyUp.isDown() ? 1 : 0) - (o.keyDown.isDown() ? 1 : 0);
        xxa = (o.keyLeft.isDown() ? 1 : 0) - (o.keyRight.isDown() ? 1 : 0);
        if (zza <= 0) setSprinting(false);
        else if (o.keySprint.isDown()) setSprinting(true);
        super.aiStep();
    }
}
