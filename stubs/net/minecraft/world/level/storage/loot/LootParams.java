// Stand-in for Minecraft's LootParams: the level and parameter values a loot roll sees.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;

    private LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck) {
        this.level = level;
        this.params = params;
        this.luck = luck;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public boolean hasParam(LootContextParam<?> param) {
        return params.containsKey(param);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getParamOrNull(LootContextParam<T> param) {
        return (T) params.get(param);
    }

    public float getLuck() {
        return luck;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();
        private float luck;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        public <T> Builder withOptionalParameter(LootContextParam<T> param, @Nullable T value) {
            if (value == null) {
                params.remove(param);
            } else {
                params.put(param, value);
            }
            return this;
        }

        public Builder withLuck(float luck) {
            this.luck = luck;
            return this;
        }

        public LootParams create(LootContextParamSet set) {
            // Throws at the first disallowed parameter, then at the first missing one, naming only
            // that key; Minecraft's builder takes set differences and names every offending
            // parameter in one message.
            for (LootContextParam<?> p : params.keySet()) {
                if (!set.getAllowed().contains(p)) {
                    throw new IllegalArgumentException("Parameter not allowed in this parameter set: " + p);
                }
            }
            for (LootContextParam<?> p : set.getRequired()) {
                if (!params.containsKey(p)) {
                    throw new IllegalArgumentException("Missing required parameter: " + p);
                }
            }
            return new LootParams(level, new HashMap<>(params), luck);
        }
    }
}
