package uk.co.pririlix.dead_air.damage;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Dead Air's own damage types.
 */
public final class DeadAirDamageTypes
{
	public static final ResourceKey<DamageType> ACOUSTIC = ResourceKey.create(
			Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("dead_air", "acoustic"));

	private DeadAirDamageTypes()
	{
	}

	/** True for anything carrying {@code dead_air:acoustic}. */
	public static boolean isAcoustic(DamageSource source)
	{
		// Compares by key, so sources built from any level's holder match.
		return source.is(ACOUSTIC);
	}

	/**
	 * An acoustic hit with {@code attacker} credited. The entity goes in as both the direct and the
	 * causing entity.
	 */
	public static DamageSource acoustic(Level level, @Nullable Entity attacker)
	{
		// Damage types live in the level's data-driven registry, so this throws if
		// dead_air:acoustic isn't loaded there.
		Holder<DamageType> type = level.registryAccess()
				.registryOrThrow(Registries.DAMAGE_TYPE)
				.getHolderOrThrow(ACOUSTIC);

		if (attacker != null)
			return new DamageSource(type, attacker, attacker);

		// With no attacker, the hit credits no entity at all.
		return new DamageSource(type);
	}
}
