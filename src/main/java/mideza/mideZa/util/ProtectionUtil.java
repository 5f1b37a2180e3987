/*
 * Decides whether a command sender may punish a target player by comparing the weights of their
 * resolved limit profiles.
 */
package mideza.mideZa.util;

import mideza.mideZa.MideZa;
import mideza.mideZa.model.LimitProfile;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class ProtectionUtil {

    private ProtectionUtil() {
    }

    public static boolean canPunish(MideZa plugin, CommandSender executor, Player target) {
        // Non-player senders, such as the console, are always allowed.
        if (!(executor instanceof Player staff)) return true;

        if (staff.getUniqueId().equals(target.getUniqueId())) {
            return plugin.getConfig().getBoolean("settings.allow-self-punish", false);
        }

        int staffWeight = plugin.getLimitManager().resolve(staff)
                .map(LimitProfile::getWeight).orElse(0);
        int targetWeight = plugin.getLimitManager().resolve(target)
                .map(LimitProfile::getWeight).orElse(0);

        // A missing profile counts as weight 0, and a target of weight 0 or less is open to
        // anyone. Otherwise the staff member must strictly outweigh the target: staff 10 against
        // target 10 is refused unless they hold mideza.bypass.protect.
        if (targetWeight <= 0) return true;
        if (targetWeight < staffWeight) return true;

        return staff.hasPermission("mideza.bypass.protect");
    }
}
