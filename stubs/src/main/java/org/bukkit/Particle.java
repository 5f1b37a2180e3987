// Stand-in for the Bukkit server API: particles under their current names, so the plug-in's
// older names resolve through its own renaming table.
package org.bukkit;

public enum Particle {
    CRIT, ENTITY_EFFECT, EXPLOSION, FLASH, LARGE_SMOKE, POOF, SMOKE, SOUL_FIRE_FLAME, WITCH
}
