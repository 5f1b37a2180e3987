/*
 * Final step before a punishment is applied. The menu shows the target's head with the chosen
 * action, duration, reason and whether an animation will play, plus confirm, change-reason and
 * cancel buttons. Confirming closes the inventory and hands the action to the ban, mute or warn
 * manager, which does the actual work. Changing the reason opens ReasonMenu with the same action,
 * duration and fromDuration. Cancelling returns to the punishment type menu.
 */
package mideza.mideZa.gui;

import mideza.mideZa.MideZa;
import mideza.mideZa.command.CommandHelper;
import mideza.mideZa.manager.BanManager;
import mideza.mideZa.manager.MuteManager;
import mideza.mideZa.manager.WarnManager;
import mideza.mideZa.util.TimeUtil;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Final confirmation stage — shows target head, meta and confirm button.
 */
public class ConfirmMenu extends AbstractMenu {

    public enum Action {
        KICK, BAN, TEMP_BAN, IP_BAN, MUTE, TEMP_MUTE, SHADOW_MUTE, WARN
    }

    private final OfflinePlayer target;
    private final Action action;
    /**
     * Used by TEMP_BAN, IP_BAN, TEMP_MUTE and SHADOW_MUTE; BAN and MUTE ignore it and pass -1L.
     */
    private final long duration;
    private final String reason;
    /**
     * Not read here; it is only passed back to ReasonMenu when the reason is changed.
     */
    private final boolean fromDuration;

    public ConfirmMenu(MideZa plugin, Player player, OfflinePlayer target, Action action,
                       long duration, String reason, boolean fromDuration) {
        // An offline player without a known name is titled "?".
        super(plugin, player, 27, "&#FFD700&lConfirmation &#5A5A5A│ &#E8E8E8"
                + (target.getName() != null ? target.getName() : "?"));
        this.target = target;
        this.action = action;
        this.duration = duration;
        // A null or blank reason is replaced by settings.default-reason, falling back to "Rule
        // violation", so confirm never sends an empty reason.
        this.reason = (reason != null && !reason.isBlank()) ? reason
                : plugin.getConfig().getString("settings.default-reason", "Rule violation");
        this.fromDuration = fromDuration;
    }

    @Override
    protected void draw() {
        GuiUtil.fill(inventory, Material.BLACK_STAINED_GLASS_PANE);

        String name = target.getName() != null ? target.getName() : "Unknown";
        inventory.setItem(4, GuiUtil.skull(target, "&#55C1FF&l" + name, GuiUtil.lore(
                "&#7A7A7A─────────────────",
                "&#E8E8E8Action: &#FFAA00" + actionLabel(),
                "&#E8E8E8Duration: &#FFFFFF" + TimeUtil.formatDuration(duration),
                "&#E8E8E8Reason: &#AAAAAA" + reason,
                "&#E8E8E8Animation: &#55FF55" + ((usesAnimation()
                        && plugin.getConfig().getBoolean("animation.enabled", true)) ? "yes" : "no"),
                "&#7A7A7A─────────────────")));

        inventory.setItem(11, GuiUtil.glow(GuiUtil.item(Material.LIME_CONCRETE,
                "&#55FF55&l✔ Confirm",
                "&#7A7A7A─────────────────",
                "&#E8E8E8Issue punishment",
                "&#A0A0A0This action will be recorded",
                "",
                "&#55FF55Click to confirm")));

        inventory.setItem(13, GuiUtil.item(Material.OAK_SIGN, "&#E8E8E8Reason",
                "&#7A7A7A─────────────────",
                "&#A0A0A0" + reason,
                "",
                "&#FFAA00Click to change"));

        inventory.setItem(15, GuiUtil.item(Material.RED_CONCRETE, "&#FF5555&l✕ Cancel",
                "&#7A7A7AReturn to previous menu"));
    }

    /**
     * Mutes and warnings never use the animation.
     */
    private boolean usesAnimation() {
        return action == Action.KICK || action == Action.BAN
                || action == Action.TEMP_BAN || action == Action.IP_BAN;
    }

    private String actionLabel() {
        return switch (action) {
            case KICK -> "Kick";
            case BAN -> "Permanent ban";
            case TEMP_BAN -> "Temporary ban";
            case IP_BAN -> "IP ban";
            case MUTE -> "Permanent mute";
            case TEMP_MUTE -> "Temporary mute";
            case SHADOW_MUTE -> "Shadow mute";
            case WARN -> "Warning";
        };
    }

    @Override
    public void handleClick(int slot, ClickType click, ItemStack item) {
        // Cancel always reopens the type menu with the ALL category, whatever menu led here.
        if (slot == 15) {
            new PunishTypeMenu(plugin, player, target, PunishTypeMenu.Category.ALL).open();
            return;
        }
        if (slot == 13) {
            new ReasonMenu(plugin, player, target, action, duration, fromDuration).open();
            return;
        }
        // Clicks on the filler panes or the head do nothing.
        if (slot != 11) return;

        // Kicking needs the live Player from getPlayer, so an offline target is refused before
        // anything is sent to the manager.
        if (action == Action.KICK && !target.isOnline()) {
            player.closeInventory();
            CommandHelper.error(player, "must-be-online");
            return;
        }

        // The menu closes before the manager call, so any error message arrives after the
        // inventory is gone.
        player.closeInventory();
        switch (action) {
            case KICK: {
                BanManager.Result r = plugin.getBanManager().kick(player, target.getPlayer(), reason);
                if (!r.isSuccess()) CommandHelper.error(player, r.getError());
                break;
            }
            case BAN: {
                BanManager.Result r = plugin.getBanManager().ban(player, target, reason, -1L, false);
                if (!r.isSuccess()) CommandHelper.error(player, r.getError());
                break;
            }
            case TEMP_BAN: {
                BanManager.Result r = plugin.getBanManager().ban(player, target, reason, duration, false);
                if (!r.isSuccess()) CommandHelper.error(player, r.getError());
                break;
            }
            case IP_BAN: {
                // An IP ban is the ban call with its last flag set to true, and it uses the chosen
                // duration.
                BanManager.Result r = plugin.getBanManager().ban(player, target, reason, duration, true);
                if (!r.isSuccess()) CommandHelper.error(player, r.getError());
                break;
            }
            case MUTE: {
                MuteManager.Result r = plugin.getMuteManager().mute(player, target, reason, -1L, false);
                if (!r.isSuccess()) CommandHelper.error(player, r.getError());
                break;
            }
            case TEMP_MUTE: {
                MuteManager.Result r = plugin.getMuteManager().mute(player, target, reason, duration, false);
                if (!r.isSuccess()) CommandHelper.error(player, r.getError());
                break;
            }
            case SHADOW_MUTE: {
                MuteManager.Result r = plugin.getMuteManager().mute(player, target, reason,
                        duration < 0 ? -1L : duration, true);
                if (!r.isSuccess()) CommandHelper.error(player, r.getError());
                break;
            }
            case WARN: {
                WarnManager.Result r = plugin.getWarnManager().warn(player, target, reason, false);
                if (!r.isSuccess()) CommandHelper.error(player, r.getError());
                break;
            }
            default:
                break;
        }
    }
}
