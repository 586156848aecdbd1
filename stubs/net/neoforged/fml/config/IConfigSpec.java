// Stand-in for FML's IConfigSpec: a config layout that can take the values read from its file.
package net.neoforged.fml.config;

import java.util.Map;

public interface IConfigSpec {
    boolean isEmpty();

    // Values read from the config file, keyed by dotted path ("section.key"); missing keys keep their defaults.
    void acceptConfig(Map<String, Object> values);
}
