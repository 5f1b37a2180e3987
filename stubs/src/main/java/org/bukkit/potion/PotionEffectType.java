// Stand-in for the Bukkit server API: potion effect types under their current names.
package org.bukkit.potion;

import java.util.Map;

public final class PotionEffectType {

    private static final Map<String, PotionEffectType> BY_NAME = Map.of(
            "SLOWNESS", new PotionEffectType("SLOWNESS"),
            "JUMP_BOOST", new PotionEffectType("JUMP_BOOST"),
            "LEVITATION", new PotionEffectType("LEVITATION"));

    private final String name;

    private PotionEffectType(String name) { this.name = name; }

    public String getName() { return name; }

    /** The type of that name, or null when the server has none. */
    public static PotionEffectType getByName(String name) { return BY_NAME.get(name); }
}
