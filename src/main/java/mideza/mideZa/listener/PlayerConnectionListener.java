package mideza.mideZa.listener;

import mideza.mideZa.MideZa;
import mideza.mideZa.manager.BanManager;
import mideza.mideZa.model.BanEntry;
import mideza.mideZa.model.MuteEntry;
import mideza.mideZa.storage.DataStorage;
import mideza.mideZa.util.MessageUtil;
import mideza.mideZa.util.TimeUtil;

import java.net.InetAddress;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Captura conexiones (AsyncPlayerPreLoginEvent) para aplicar bans (por UUID y por IP)
 * y gestiona join/quit para la notificación de mutes activos.
 */
public class PlayerConnectionListener implements Listener {

    private final MideZa plugin;

    public PlayerConnectionListener(MideZa plugin) {
        this.plugin = plugin;
    }

    // ------------------------------------------------------------------ //
    //  Pre-login: verificación de ban
    // ------------------------------------------------------------------ //
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        UUID uuid = event.getUniqueId();
        String name = event.getName();
        InetAddress address = event.getAddress();
        // The IP is normalized so it matches the form used for IP-ban lookups; with no address it
        // stays null and the IP check is skipped.
        String ip = address != null ? DataStorage.normalizeIp(address.getHostAddress()) : null;

        // Ban por UUID tiene prioridad.
        Optional<BanEntry> ban = plugin.getBanManager().getActiveBan(uuid);
        // A UUID ban returns before the IP lookup, so the staff notice reports the UUID ban and
        // not the IP ban.
        if (ban.isPresent()) {
            // This runs on the async pre-login thread, so refusing the login here keeps the player
            // from ever joining.
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
                    plugin.getBanManager().buildBanScreen(ban.get()));
            notifyStaffBanAttempt(name, ip, ban.get(), false);
            return;
        }

        // Ban por IP (si el jugador no estaba ya baneado por UUID).
        if (ip != null) {
            // Reached only when there is no UUID ban, so a player is never refused or reported
            // twice.
            Optional<BanEntry> ipBan = plugin.getBanManager().getActiveIpBan(ip);
            if (ipBan.isPresent()) {
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
                        plugin.getBanManager().buildBanScreen(ipBan.get()));
                notifyStaffBanAttempt(name, ip, ipBan.get(), true);
            }
        }
    }

    /** Avisar al staff de que alguien baneado intentó conectar. */
    private void notifyStaffBanAttempt(String name, String ip, BanEntry ban, boolean ipBan) {
        if (!plugin.getConfig().getBoolean("settings.notify-ban-attempts", true)) return;
        // Runs on the main thread because pre-login is async and online players and messages are
        // read here.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Map.of rejects null values, so the name and IP get fallbacks; reason and executor
            // must not be null.
            Map<String, String> ph = Map.of(
                    "player", name != null ? name : "?",
                    "ip", ip != null ? ip : "—",
                    "reason", ban.getReason(),
                    "executor", ban.getExecutor(),
                    "remaining", TimeUtil.formatRemaining(ban.getExpiresAt()),
                    "type", ipBan ? MessageUtil.raw("types.ip-ban") : ban.getType().getDisplay()
            );
            String permission = plugin.getConfig().getString("settings.notify-permission", "mideza.notify");
            for (Player staff : Bukkit.getOnlinePlayers()) {
                // Operators are notified even without the configured permission.
                if (staff.hasPermission(permission) || staff.isOp()) {
                    MessageUtil.send(staff, "notify.ban-attempt", ph);
                }
            }
            // The console always gets the notice as well, while notifications are enabled.
            MessageUtil.send(Bukkit.getConsoleSender(), "notify.ban-attempt", ph);
        });
    }

    // ------------------------------------------------------------------ //
    //  Join: auto-refresh IP y mostrar detalles de mute activo
    // ------------------------------------------------------------------ //
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Refrescar el registro nick->UUID y UUID->IP en cada join.
        String ip = null;
        if (player.getAddress() != null && player.getAddress().getAddress() != null) {
            ip = player.getAddress().getAddress().getHostAddress();
        }
        // The name is stored with the raw host address, not the normalized form used at pre-login.
        plugin.getStorage().rememberPlayer(player.getUniqueId(), player.getName(), ip);

        // Mostrar aviso de mute activo (sólo si NO es shadow; el shadow no debe
        // revelar que el jugador está muteado).
        plugin.getMuteManager().getActiveMute(player.getUniqueId()).ifPresent(mute -> {
            // A shadow mute shows nothing on join, so the player cannot tell they are muted.
            if (!mute.isShadow()) {
                MessageUtil.send(player,
                        mute.isPermanent() ? "mute.notify-permanent" : "mute.notify-temp",
                        mutePlaceholders(mute));
            }
        });
    }

    /**
     * Reuses the ban placeholder builder, so mute messages share the ban message keys.
     */
    private Map<String, String> mutePlaceholders(MuteEntry mute) {
        return BanManager.placeholders(
                mute.getName(),
                mute.getExecutor(), mute.getReason(),
                mute.isPermanent() ? -1 : Math.max(0, mute.getExpiresAt() - mute.getCreatedAt()),
                mute.getExpiresAt(), mute.getType());
    }

    // Refresca IP al desconectar.
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        String ip = null;
        if (player.getAddress() != null && player.getAddress().getAddress() != null) {
            ip = player.getAddress().getAddress().getHostAddress();
        }
        // Refreshing on quit as well stores the latest name and IP when the player leaves.
        plugin.getStorage().rememberPlayer(player.getUniqueId(), player.getName(), ip);
        // Limpiar cualquier animación pendiente si el jugador se va a media intro.
        plugin.getAnimationManager().cancel(player.getUniqueId());
    }
}
