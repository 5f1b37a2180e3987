// Stand-in for the Bukkit server API: a world. Particles and sounds are only seen by game
// clients, so the stand-in shows nothing for them.
package org.bukkit;

public class World {

    private final String name;

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double speed) {
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }
}
