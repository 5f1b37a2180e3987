/*
 * Builds the top-level moderation panel: fixed navigation icons, counts of active bans and mutes,
 * and a profile card with the viewer's rank limits and today's usage. Counts and limits are read
 * from storage and the limit manager on every draw. handleClick only routes slots to menus; each
 * navigation slot opens a new menu, and slots not listed do nothing.
 */
package mideza.mideZa.gui;

import mideza.mideZa.MideZa;
import mideza.mideZa.model.BanEntry;
import mideza.mideZa.model.LimitProfile;
import mideza.mideZa.model.MuteEntry;
import mideza.mideZa.util.TimeUtil;

import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class MainMenu extends AbstractMenu {

    public MainMenu(MideZa plugin, Player player) {
        super(plugin, player, 54, "&#C41E3A&lMideZa &#5A5A5A│ &#E8E8E8Moderation panel");
    }

    @Override
    protected void draw() {
        GuiUtil.border(inventory, Material.RED_STAINED_GLASS_PANE);
        GuiUtil.fill(inventory, Material.BLACK_STAINED_GLASS_PANE);

        inventory.setItem(4, GuiUtil.glow(GuiUtil.item(Material.NETHER_STAR, "&#C41E3A&l✦ MideZa",
                "&#7A7A7A─────────────────",
                "&#E8E8E8Punishment system",
                "&#A0A0A0Animation · limits · history",
                "&#7A7A7A─────────────────")));

        inventory.setItem(19, GuiUtil.item(Material.PLAYER_HEAD, "&#55C1FF&l▶ Online players",
                "&#7A7A7A─────────────────",
                "&#E8E8E8Player list",
                "&#A0A0A0to issue punishments",
                "",
                "&#55FF55Click to open"));

        inventory.setItem(21, GuiUtil.item(Material.IRON_AXE, "&#FF5555&l▶ Quick kick",
                "&#7A7A7A─────────────────",
                "&#E8E8E8Kick with lift animation",
                "",
                "&#55FF55Click to open"));

        inventory.setItem(23, GuiUtil.item(Material.BARRIER, "&#C41E3A&l▶ Issue ban",
                "&#7A7A7A─────────────────",
                "&#E8E8E8Temp / perm / IP",
                "",
                "&#55FF55Click to open"));

        inventory.setItem(25, GuiUtil.item(Material.SLIME_BALL, "&#FFAA00&l▶ Issue mute",
                "&#7A7A7A─────────────────",
                "&#E8E8E8Mute · shadow · aura",
                "",
                "&#55FF55Click to open"));

        // Only entries whose isValid returns true are counted. Player bans and IP bans are added
        // into one figure, and each count is cast to int before the sum.
        int banCount = (int) plugin.getStorage().getBans().values().stream().filter(BanEntry::isValid).count()
                + (int) plugin.getStorage().getIpBans().values().stream().filter(BanEntry::isValid).count();
        int muteCount = (int) plugin.getStorage().getMutes().values().stream().filter(MuteEntry::isValid).count();

        inventory.setItem(29, GuiUtil.item(Material.RED_CONCRETE, "&#C41E3A&l▶ Active bans",
                "&#7A7A7A─────────────────",
                "&#E8E8E8Current: &#FF5555" + banCount,
                "&#A0A0A0Left-click — unban",
                "",
                "&#55FF55Click to open"));

        inventory.setItem(31, GuiUtil.item(Material.ORANGE_CONCRETE, "&#FFAA00&l▶ Active mutes",
                "&#7A7A7A─────────────────",
                "&#E8E8E8Current: &#FFAA00" + muteCount,
                "&#A0A0A0Left-click — unmute",
                "",
                "&#55FF55Click to open"));

        inventory.setItem(33, GuiUtil.item(Material.BOOK, "&#AA55FF&l▶ History",
                "&#7A7A7A─────────────────",
                "&#E8E8E8Recent punishments",
                "",
                "&#55FF55Click to open"));

        // When no profile resolves, every limit field shows "—", though usage is still read from
        // storage.
        Optional<LimitProfile> profile = plugin.getLimitManager().resolve(player);
        String rank = profile.map(LimitProfile::getDisplay).orElse("—");
        String banMax = profile.map(p -> p.isUnlimitedBanDuration()
                ? "unlimited" : TimeUtil.formatDuration(p.getMaxBanDuration())).orElse("—");
        // Usage is looked up by the viewer's name under the keys "ban", "kick" and "mute". These
        // locals are read inside the lambdas below, so they are computed first.
        int bans = plugin.getStorage().getUsage(player.getName(), "ban");
        int kicks = plugin.getStorage().getUsage(player.getName(), "kick");
        int mutes = plugin.getStorage().getUsage(player.getName(), "mute");
        // Each counter shows today's use against the profile's daily cap. For example, 3 bans with
        // a cap of 5 gives "3/5", and an unlimited flag replaces this with "∞".
        String banDay = profile.map(p -> p.isUnlimitedBans() ? "∞" : bans + "/" + p.getMaxBansPerDay()).orElse("—");
        String kickDay = profile.map(p -> p.isUnlimitedKicks() ? "∞" : kicks + "/" + p.getMaxKicksPerDay()).orElse("—");
        String muteDay = profile.map(p -> p.isUnlimitedMutes() ? "∞" : mutes + "/" + p.getMaxMutesPerDay()).orElse("—");

        // The head at slot 40 is built from the viewing player, not from a target.
        inventory.setItem(40, GuiUtil.skull(player, "&#55FF55&l◆ Your profile",
                GuiUtil.lore(
                        "&#7A7A7A─────────────────",
                        "&#E8E8E8Rank: &#FFD700" + rank,
                        "&#E8E8E8Max ban: &#FFAA00" + banMax,
                        "",
                        "&#A0A0A0Today:",
                        "  &#FF5555Bans: &#FFFFFF" + banDay,
                        "  &#FFAA00Kicks: &#FFFFFF" + kickDay,
                        "  &#55FFFFMutes: &#FFFFFF" + muteDay,
                        "&#7A7A7A─────────────────"
                )));

        inventory.setItem(49, GuiUtil.item(Material.STRUCTURE_VOID, "&#FF5555&l✕ Close",
                "&#7A7A7AClose menu"));
    }

    @Override
    public void handleClick(int slot, ClickType click, ItemStack item) {
        // Slots 19 to 25 all open PlayersMenu, each in a different mode, so that menu decides what
        // the next pick punishes. Slots 29 and 31 open the active lists at page 0, and 33 opens
        // unfiltered history at page 0.
        switch (slot) {
            case 19 -> new PlayersMenu(plugin, player, PlayersMenu.Mode.PUNISH).open();
            case 21 -> new PlayersMenu(plugin, player, PlayersMenu.Mode.KICK).open();
            case 23 -> new PlayersMenu(plugin, player, PlayersMenu.Mode.BAN).open();
            case 25 -> new PlayersMenu(plugin, player, PlayersMenu.Mode.MUTE).open();
            case 29 -> new ActiveListMenu(plugin, player, ActiveListMenu.Type.BANS, 0).open();
            case 31 -> new ActiveListMenu(plugin, player, ActiveListMenu.Type.MUTES, 0).open();
            case 33 -> new HistoryMenu(plugin, player, null, 0).open();
            case 49 -> player.closeInventory();
            default -> {}
        }
    }
}
