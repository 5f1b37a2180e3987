// Stand-in for the Bukkit server API: whoever runs a command (console or player).
package org.bukkit.command;

public interface CommandSender {

    String getName();

    void sendMessage(String message);

    boolean hasPermission(String permission);

    boolean isOp();
}
