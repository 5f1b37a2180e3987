/*
 * Resolves particle, sound and potion-effect names from text, returning null instead of throwing
 * when nothing matches. It also wraps spawning and playing in null checks, so a failed lookup can
 * be passed straight through and simply does nothing. Particle lookup also tries the counterpart
 * from a fixed table of old and new names, so either spelling of a renamed particle can resolve
 * against whichever one the running server's Particle enum accepts.
 */
package mideza.mideZa.util;

import static java.util.Map.entry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public final class EffectUtil {

    /**
     * Keys are the older particle names and values the newer ones; candidates reads the table in
     * both directions.
     */
    private static final Map<String, String> RENAMED = Map.ofEntries(
            entry("SPELL_WITCH", "WITCH"),
            entry("SPELL_MOB", "ENTITY_EFFECT"),
            entry("SPELL_MOB_AMBIENT", "AMBIENT_ENTITY_EFFECT"),
            entry("SPELL", "EFFECT"),
            entry("SPELL_INSTANT", "INSTANT_EFFECT"),
            entry("SMOKE_NORMAL", "SMOKE"),
            entry("SMOKE_LARGE", "LARGE_SMOKE"),
            entry("EXPLOSION_NORMAL", "POOF"),
            entry("EXPLOSION_LARGE", "EXPLOSION"),
            entry("EXPLOSION_HUGE", "EXPLOSION_EMITTER"),
            entry("VILLAGER_ANGRY", "ANGRY_VILLAGER"),
            entry("VILLAGER_HAPPY", "HAPPY_VILLAGER"),
            entry("SNOW_SHOVEL", "WHITE_ASH"),
            entry("FOOD", "COMPOSTER"),
            entry("DRAGON_BREATH", "DRAGON_BREATH"),
            entry("INSTANT_EFFECT", "INSTANT_EFFECT")
    );

    private EffectUtil() {
    }

    /**
     * Input is trimmed and upper-cased before lookup, so " smoke_normal " is tried as SMOKE_NORMAL
     * and then as SMOKE. The first name Particle.valueOf accepts wins.
     */
    public static Particle particle(String name) {
        if (name == null || name.isBlank()) return null;
        String up = name.trim().toUpperCase(Locale.ROOT);
        for (String candidate : candidates(up)) {
            try {
                return Particle.valueOf(candidate);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return null;
    }

    /**
     * Unlike particle, there is no rename fallback here: only the exact enum name after trimming
     * and upper-casing is tried.
     */
    public static Sound sound(String name) {
        if (name == null || name.isBlank()) return null;
        String up = name.trim().toUpperCase(Locale.ROOT);
        try {
            return Sound.valueOf(up);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Names are tried in the order given, and the first one getByName resolves is returned. Null
     * or blank names are skipped, and any exception from the lookup counts as no match. This lets
     * a caller pass several spellings at once.
     */
    public static PotionEffectType potion(String... names) {
        for (String name : names) {
            if (name == null || name.isBlank()) continue;
            try {
                PotionEffectType type = PotionEffectType.getByName(name.trim().toUpperCase(Locale.ROOT));
                if (type != null) return type;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static void spawn(World world, Location loc, Particle particle, int count,
                             double ox, double oy, double oz, double speed) {
        // Returning early on a null particle lets callers pass the result of particle() directly.
        if (world == null || particle == null || loc == null) return;
        world.spawnParticle(particle, loc, count, ox, oy, oz, speed);
    }

    public static void play(World world, Location loc, Sound sound, float volume, float pitch) {
        if (world == null || loc == null || sound == null) return;
        world.playSound(loc, sound, volume, pitch);
    }

    /**
     * Uses the player's current location and the player's own playSound, so only that player hears
     * it.
     */
    public static void play(Player player, Sound sound, float volume, float pitch) {
        if (player == null || sound == null) return;
        player.playSound(player.getLocation(), sound, volume, pitch);
    }

    /**
     * Builds the list in this order: the name itself, then its newer name if it is a key, then the
     * first key mapping to it. For example, "POOF" gives ["POOF", "EXPLOSION_NORMAL"] and
     * "SMOKE_LARGE" gives ["SMOKE_LARGE", "LARGE_SMOKE"].
     */
    private static List<String> candidates(String name) {
        List<String> list = new ArrayList<>(3);
        list.add(name);
        String mapped = RENAMED.get(name);
        if (mapped != null) list.add(mapped);
        for (Map.Entry<String, String> e : RENAMED.entrySet()) {
            if (e.getValue().equals(name) && !e.getKey().equals(name)) {
                list.add(e.getKey());
                break;
            }
        }
        return list;
    }
}
