// Server stand-in: the console as a command sender. It counts as an op.
package standin;

import org.bukkit.command.CommandSender;

class ConsoleSender implements CommandSender {

    private final Server server;

    ConsoleSender(Server server) { this.server = server; }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public void sendMessage(String message) { server.show(null, message); }

    @Override
    public boolean hasPermission(String permission) { return server.hasPermission(null, permission); }

    @Override
    public boolean isOp() { return true; }
}
