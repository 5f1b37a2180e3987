/*
 * Looks up players by name or UUID and wraps the result in Optional.
 */
package mideza.mideZa.util;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class PlayerLookup {

    private PlayerLookup() {
    }

    /**
     * Tries an exact name first, then Bukkit.getPlayer's lookup, which can also match a partial
     * name such as "Ste" for an online "Steve".
     */
    public static Optional<Player> online(String name) {
        if (name == null) return Optional.empty();
        Player exact = Bukkit.getPlayerExact(name);
        if (exact != null) return Optional.of(exact);
        return Optional.ofNullable(Bukkit.getPlayer(name));
    }

    /**
     * Any non-blank name gives a present result: the exact online match if there is one, otherwise
     * Bukkit's offline player for that name, whether or not it has joined before.
     */
    public static Optional<OfflinePlayer> any(String name) {
        if (name == null || name.isBlank()) return Optional.empty();
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return Optional.of(online);

        OfflinePlayer offline = Bukkit.getOfflinePlayer(name);
        if (offline.hasPlayedBefore() || offline.isOnline()) {
            return Optional.of(offline);
        }
        return Optional.of(offline);
    }

    /**
     * Any non-null UUID gives a present result, including one that has never joined.
     */
    public static Optional<OfflinePlayer> byUuid(UUID uuid) {
        if (uuid == null) return Optional.empty();
        OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
        return Optional.of(player);
    }
}
