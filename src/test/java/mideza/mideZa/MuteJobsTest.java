/*
 * Checks mutes end to end: regular mutes that block chat and listed commands and send reminders,
 * temporary mutes that lapse, shadow mutes that hide chat from others, unmutes, and the damage,
 * chat and command block during the lift. Tests combine immediate output with tick calls because
 * reminders and action bars appear on later ticks.
 */
package mideza.mideZa;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Jobs 8 to 11, and 20: mutes, shadow mutes, unmutes and the protection during the lift. */
class MuteJobsTest extends PluginTest {

    @Test
    void muteBlocksChatAndListedCommandsRemindsAndShowsOnJoin() {
        run("join Bob 127.0.0.5", "join Carl 127.0.0.6");
        assertTrue(run("mute Bob spam").contains("[Bob] MideZa » You are muted permanently by CONSOLE: spam"));
        // tick(1) is appended so a notice sent a tick later is part of the checked text.
        String chat = run("chat Bob hello") + tick(1);
        assertFalse(chat.contains("Bob: hello"), chat);
        assertTrue(chat.contains("[Bob] MideZa » You are muted: spam"));
        // /msg is refused for the mute, while /dupeip is refused for lacking permission, so the
        // mute block applies only to listed commands.
        assertTrue(run("cmd Bob /msg Carl hi").contains("You cannot use that command while muted"));
        assertTrue(run("cmd Bob /dupeip Carl").contains("You do not have permission"));
        // Within 40 ticks, two seconds, the action bar reminder shows the duration and reason.
        assertTrue(tick(40).contains("[Bob actionbar] Muted - permanent | spam"));
        run("quit Bob");
        assertTrue(run("join Bob 127.0.0.5").contains("[Bob] MideZa » You are muted permanently"));
    }

    @Test
    void tempmuteRunsOut() throws Exception {
        run("join Bob 127.0.0.5");
        assertTrue(run("tempmute Bob 1s caps").contains("Muted Bob for 1s: caps"));
        assertFalse(run("chat Bob hi").contains("Bob: hi"));
        // Sleeping 1100 ms outlasts the one-second mute, so the chat goes through again.
        Thread.sleep(1100);
        assertTrue(run("chat Bob hi").contains("[Bob] Bob: hi"));
    }

    @Test
    void shadowmutedChatReachesOnlyThePlayerAndTheConsoleLog() {
        run("join Alice 127.0.0.9", "op Alice", "join Bob 127.0.0.5");
        String out = run("shadowmute Bob 1h sneaky");
        assertTrue(out.contains("Shadow-muted Bob (1h): sneaky"), out);
        // A shadow mute informs neither the player nor staff.
        assertFalse(out.contains("[Bob]") || out.contains("[Alice]"), out);
        String chat = run("chat Bob hi") + tick(41);
        // Ticking 41 gives an action bar reminder time to appear, and the next assertion shows
        // that none is sent.
        assertTrue(chat.contains("[Bob] Bob: hi") && chat.contains("[ShadowMute] Bob: hi"), chat);
        assertFalse(chat.contains("[Alice] Bob: hi") || chat.contains("[Bob] MideZa") || chat.contains("actionbar"));
    }

    @Test
    void unmuteLiftsTheMute() {
        run("join Bob 127.0.0.5", "join Carl 127.0.0.6", "mute Bob spam");
        String out = run("unmute Bob");
        assertTrue(out.contains("Unmuted Bob.") && out.contains("[Bob] MideZa » You were unmuted by CONSOLE."), out);
        assertTrue(run("chat Bob hi").contains("[Carl] Bob: hi"));
        assertTrue(run("unmute Bob").contains("That player is not muted."));
    }

    @Test
    void aLiftedPlayerTakesNoDamageAndCannotChatOrRunCommands() {
        run("join Bob 127.0.0.5", "join Carl 127.0.0.6", "kick Bob test");
        // Bob is in the lift after the kick, so his damage is cancelled and no damaged line is
        // printed.
        assertFalse(run("damage Bob 5").contains("damaged"));
        assertFalse(run("chat Bob help").contains("Bob: help"));
        assertTrue(run("cmd Bob /banlist").contains("[Bob] MideZa » You cannot use commands now."));
        assertTrue(run("damage Carl 5").contains("[Carl damaged] 5"));
        // After 100 ticks the lift has ended; once Bob rejoins, damage applies to him again.
        tick(100);
        run("join Bob 127.0.0.5");
        assertTrue(run("damage Bob 5").contains("[Bob damaged] 5"));
    }
}
