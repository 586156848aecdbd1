// Stand-in for Minecraft's MobEffectInstance: an active effect with duration and amplifier; ticks down.
package net.minecraft.world.effect;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Holds an effect's duration, amplifier and display flags, merges re-applications and counts down
 * one tick at a time; unlike Minecraft's class, it keeps no hidden weaker effect and no blend
 * state, and only regeneration acts on the entity.
 */
public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
                             boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public String getDescriptionId() {
        return effect.value().getDescriptionId();
    }

    // Re-applying an effect keeps the stronger amplifier and the longer duration.
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // A stronger effect simply replaces the weaker one here, whereas Minecraft keeps the
        // weaker one hidden so it resumes when the stronger runs out.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && !isInfiniteDuration()
                && (other.isInfiniteDuration() || other.duration > duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    // One tick on the entity: applies regeneration, counts down; false when the effect ran out.
    public boolean tick(LivingEntity entity) {
        if (isInfiniteDuration() || duration > 0) {
            // Only regeneration does anything per tick here; in Minecraft each effect's own tick
            // logic runs, so effects such as poison or wither have no effect in this stub.
            if (effect.value() == MobEffects.REGENERATION.value()) {
                int interval = 50 >> amplifier;
                if (interval <= 0 || (isInfiniteDuration() ? entity.tickCount : duration) % interval == 0) {
                    entity.heal(1.0F);
                }
            }
            if (!isInfiniteDuration()) {
                duration--;
            }
        }
        return isInfiniteDuration() || duration > 0;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", effect.getRegisteredName());
        tag.putInt("duration", duration);
        tag.putInt("amplifier", amplifier);
        tag.putBoolean("ambient", ambient);
        tag.putBoolean("show_particles", visible);
        tag.putBoolean("show_icon", showIcon);
        return tag;
    }

    public static Optional<MobEffectInstance> load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null) {
            return Optional.empty();
        }
        return BuiltInRegistries.MOB_EFFECT.getHolder(id).map(h -> new MobEffectInstance(h, tag.getInt("duration"),
                tag.getInt("amplifier"), tag.getBoolean("ambient"), tag.getBoolean("show_particles"),
                tag.getBoolean("show_icon")));
    }

    @Override
    public String toString() {
        return getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
