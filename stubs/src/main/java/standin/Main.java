// Server stand-in: the console server. Started in a run folder, it loads every jar in plugins/,
// runs 20 ticks a second and takes console lines from standard input (see Server.run);
// "stop", or the end of input, disables the plug-ins and exits. Players who joined are kept in
// usercache.txt in the run folder.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server server = new Server(out);
        server.userCache(new File("usercache.txt"));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            for (File jar : jars) {
                server.enable(new URLClassLoader(new URL[]{jar.toURI().toURL()}, Main.class.getClassLoader()), null);
            }
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (Exception ignored) {
                // end of input
            }
            lines.add("stop");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        server.print("Ready: 20 ticks a second. Type a command, or stop.");
        while (!server.isStopped()) {
            long next = System.nanoTime() + 50_000_000L;
            for (String line = lines.poll(); line != null && !server.isStopped(); line = lines.poll()) {
                server.run(line);
            }
            if (server.isStopped()) break;
            server.tick();
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        System.exit(0);
    }
}
