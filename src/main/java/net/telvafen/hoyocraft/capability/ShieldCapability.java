/*
 * Declares the entity capability key under which an IShield is looked up on entities, with the id
 * hoyocraft:shield and no context value, plus a hook that takes the capability registration event.
 */
package net.telvafen.hoyocraft.capability;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.EntityCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.telvafen.hoyocraft.api.capability.shield.IShield;

public class ShieldCapability
{
    public static final EntityCapability<IShield, Void> SHIELD_CAPABILITY =
        EntityCapability.createVoid(ResourceLocation.fromNamespaceAndPath("hoyocraft", "shield"), IShield.class);

    public static void register(RegisterCapabilitiesEvent event)
    {}
}
