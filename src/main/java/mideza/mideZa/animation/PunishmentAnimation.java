/*
 * Lifts a player straight up from where they stood, with spinning particle rings, and ends with an
 * explosion effect before a punishment callback runs. The constructor reads all settings from
 * config once. start() changes the player's movement state and schedules a task that runs every
 * tick to raise the player along an eased curve. finishExplosion stops the task, plays the burst,
 * restores the player and calls onComplete. The finished flag makes sure that step happens only
 * once. cancel restores the player without effects and without calling onComplete.
 */
package mideza.mideZa.animation;

import mideza.mideZa.MideZa;
import mideza.mideZa.util.ColorUtil;
import mideza.mideZa.util.EffectUtil;
import mideza.mideZa.util.MessageUtil;

import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Анимация подъёма игрока в небо перед наказанием (бан/кик).
 */
public class PunishmentAnimation {

    private final MideZa plugin;
    private final Player player;
    private final boolean banStyle;
    /**
     * Receives the player once, either from finishExplosion or right away from start when the
     * player is already offline; cancel never calls it.
     */
    private final Consumer<Player> onComplete;

    /**
     * Cloned so each tick measures height from the original spot, not from wherever the player has
     * since been moved.
     */
    private final Location start;
    private final double targetHeight;
    private final double spiralRadius;
    private final int spiralPoints;
    private final Particle spiralParticle;
    private final Particle trailParticle;
    private final Particle explosionParticle;
    private final Particle poofParticle;
    private final Particle flashParticle;
    private final Sound liftSound;
    private final Sound explosionSound;
    private final Sound thunderSound;
    /**
     * Looked up from one or two candidate names through EffectUtil.potion. Each can be null, and
     * every use checks for that.
     */
    private final PotionEffectType slowType;
    private final PotionEffectType jumpType;
    private final PotionEffectType levitationType;
    private final boolean freeze;
    private final boolean glow;
    /**
     * Sets both the length of the rise and the end point of progress; the task divides by
     * Math.max(1, maxTicks), so a 0 setting does not divide by zero.
     */
    private final int maxTicks;

    private BukkitRunnable task;
    private int tick;
    private double angle;
    /**
     * Set by finishExplosion and by cancel, so a later finishExplosion returns at once and never
     * runs the callback a second time.
     */
    private boolean finished;

    public PunishmentAnimation(MideZa plugin, Player player, boolean banStyle, Consumer<Player> onComplete) {
        this.plugin = plugin;
        this.player = player;
        this.banStyle = banStyle;
        this.onComplete = onComplete;

        this.start = player.getLocation().clone();
        this.targetHeight = plugin.getConfig().getDouble("animation.height", 7.0);
        this.spiralRadius = plugin.getConfig().getDouble("animation.spiral-radius", 1.25);
        this.spiralPoints = plugin.getConfig().getInt("animation.spiral-points", 12);

        this.spiralParticle = EffectUtil.particle(plugin.getConfig().getString("animation.spiral-particle", "SPELL_WITCH"));
        this.trailParticle = EffectUtil.particle(plugin.getConfig().getString("animation.trail-particle", "SOUL_FIRE_FLAME"));
        this.explosionParticle = EffectUtil.particle(plugin.getConfig().getString("animation.explosion-particle", "EXPLOSION_LARGE"));
        this.poofParticle = EffectUtil.particle("EXPLOSION_NORMAL");
        this.flashParticle = EffectUtil.particle("FLASH");

        this.liftSound = EffectUtil.sound(plugin.getConfig().getString("animation.lift-sound", "ENTITY_ENDERMAN_TELEPORT"));
        this.explosionSound = EffectUtil.sound(plugin.getConfig().getString("animation.explosion-sound", "ENTITY_GENERIC_EXPLODE"));
        this.thunderSound = EffectUtil.sound("ENTITY_LIGHTNING_BOLT_THUNDER");

        this.slowType = EffectUtil.potion("SLOW", "SLOWNESS");
        this.jumpType = EffectUtil.potion("JUMP", "JUMP_BOOST");
        this.levitationType = EffectUtil.potion("LEVITATION");

        this.freeze = plugin.getConfig().getBoolean("animation.freeze-player", true);
        this.glow = plugin.getConfig().getBoolean("animation.glow", true);
        this.maxTicks = plugin.getConfig().getInt("animation.max-ticks", 80);
        this.angle = 0;
        this.tick = 0;
        this.finished = false;
    }

    public void start() {
        // An offline player gets no state changes; the callback runs at once so the punishment
        // still goes ahead.
        if (!player.isOnline()) {
            complete();
            return;
        }
        // With gravity off and flight on, the player does not fall between the teleports made each
        // tick.
        player.setGravity(false);
        player.setAllowFlight(true);
        player.setFlying(true);
        player.setVelocity(new Vector(0, 0, 0));
        if (freeze) {
            player.setWalkSpeed(0f);
            player.setFlySpeed(0f);
        }
        if (glow) player.setGlowing(true);

        // The effects outlast the animation: with the default 80 ticks, slow and jump last 100
        // ticks and levitation 90. Cleanup removes them anyway.
        int effectTicks = maxTicks + 20;
        if (slowType != null) player.addPotionEffect(new PotionEffect(slowType, effectTicks, 10, false, false, false));
        if (jumpType != null) player.addPotionEffect(new PotionEffect(jumpType, effectTicks, 128, false, false, false));
        if (levitationType != null) player.addPotionEffect(new PotionEffect(levitationType, maxTicks + 10, 1, false, false, false));

        MessageUtil.title(player,
                banStyle ? "animation.title-ban" : "animation.title-kick",
                banStyle ? "animation.subtitle-ban" : "animation.subtitle-kick",
                Map.of("player", player.getName()));
        EffectUtil.play(player.getWorld(), player.getLocation(), liftSound, 1f, 0.6f);

        String startMsg = ColorUtil.colorize(MessageUtil.raw(
                banStyle ? "animation.broadcast-ban" : "animation.broadcast-kick")
                .replace("{player}", player.getName()));
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Limits the message to players within 64 blocks (64² = 4096). The same-world check
            // comes first because distanceSquared throws for locations in different worlds.
            if (p.getWorld().equals(player.getWorld())
                    && p.getLocation().distanceSquared(player.getLocation()) <= 4096) {
                p.sendMessage(startMsg);
            }
        }

        task = new BukkitRunnable() {
            @Override
            public void run() {
                // If the player leaves or dies mid-rise, the task jumps straight to the final step
                // so state is restored and the callback still runs.
                if (!player.isOnline() || player.isDead()) {
                    finishExplosion();
                    return;
                }

                tick++;
                // Example with defaults: at tick 40 of 80, progress is 0.5 and easeOutCubic gives
                // 1 − 0.5³ = 0.875, so the height is 7 × 0.875 = 6.125 blocks.
                double progress = Math.min(1.0, (double) tick / Math.max(1, maxTicks));
                double currentHeight = targetHeight * easeOutCubic(progress);
                Location base = start.clone().add(0, currentHeight, 0);
                // Keeps the player's own facing but fixes the pitch slightly upward each tick.
                base.setYaw(player.getLocation().getYaw());
                base.setPitch(-15f);

                if (freeze) {
                    player.setVelocity(new Vector(0, 0.05, 0));
                }
                player.teleport(base);

                // Adding π/6 each tick turns the rings once every 12 ticks.
                angle += Math.PI / 6.0;
                World world = player.getWorld();
                // Draws two rings of evenly spaced points, 30° apart with the default 12 points.
                // The outer ring sits 0.2 above the player; the inner ring runs at 0.7 of the
                // radius, 0.3 below, and spins the other way. A count of 0 or less draws no rings.
                for (int i = 0; i < spiralPoints; i++) {
                    double a = angle + (2 * Math.PI * i / spiralPoints);
                    double x = Math.cos(a) * spiralRadius;
                    double z = Math.sin(a) * spiralRadius;
                    Location particleLoc = base.clone().add(x, 0.2, z);
                    EffectUtil.spawn(world, particleLoc, spiralParticle, 1, 0, 0, 0, 0);
                    double a2 = -angle + (2 * Math.PI * i / spiralPoints);
                    Location particleLoc2 = base.clone().add(
                            Math.cos(a2) * spiralRadius * 0.7, -0.3, Math.sin(a2) * spiralRadius * 0.7);
                    EffectUtil.spawn(world, particleLoc2, trailParticle, 1, 0, 0, 0, 0);
                }

                EffectUtil.spawn(world, base.clone().add(0, -0.5, 0), trailParticle, 4, 0.15, 0.2, 0.15, 0.01);

                // Every 8 ticks the lift sound plays, its pitch rising from 0.8 to 1.6 as progress
                // goes from 0 to 1.
                if (tick % 8 == 0) {
                    EffectUtil.play(world, base, liftSound, 0.4f, 0.8f + (float) progress * 0.8f);
                }

                int pct = (int) (progress * 100);
                MessageUtil.actionBarRaw(player, ColorUtil.colorize(MessageUtil.raw("animation.actionbar")
                        .replace("{percent}", String.valueOf(pct))
                        .replace("{height}", String.format("%.1f", currentHeight))));

                // Because the curve reaches the target only at progress 1, the 0.05 margin ends
                // the rise early. With defaults the height passes 6.95 once progress is about
                // 0.81, near tick 65 of 80. A target height of 0.05 or less ends on the first
                // tick.
                if (currentHeight >= targetHeight - 0.05 || tick >= maxTicks) {
                    finishExplosion();
                }
            }
        };
        // One-tick delay and period, run on the main server thread.
        task.runTaskTimer(plugin, 1L, 1L);
    }

    private void finishExplosion() {
        if (finished) return;
        finished = true;
        if (task != null) task.cancel();

        // An offline player gets no effects, but its state is still reset and onComplete is still
        // called.
        if (player.isOnline()) {
            Location loc = player.getLocation();
            World world = loc.getWorld();
            if (world != null) {
                EffectUtil.spawn(world, loc, explosionParticle, 3, 0.3, 0.3, 0.3, 0);
                EffectUtil.spawn(world, loc, poofParticle, 40, 0.8, 0.8, 0.8, 0.05);
                EffectUtil.spawn(world, loc, flashParticle, 1, 0, 0, 0, 0);
                EffectUtil.spawn(world, loc, spiralParticle, 60, 1.2, 1.2, 1.2, 0.05);
                EffectUtil.play(world, loc, explosionSound, 1.4f, 0.9f);
                EffectUtil.play(world, loc, thunderSound, 0.5f, 1.4f);
            }
        }
        // Runs whether or not the player is online, so the callback is never skipped.
        cleanupPlayerState();
        complete();
    }

    private void cleanupPlayerState() {
        // Speeds are set to the fixed values 0.2 and 0.1, not to what the player had before.
        // Flight stays allowed only in creative or spectator mode. Any exception is swallowed so
        // that complete() still runs afterwards.
        try {
            player.setGlowing(false);
            player.setGravity(true);
            player.setWalkSpeed(0.2f);
            player.setFlySpeed(0.1f);
            player.setFlying(false);
            player.setAllowFlight(player.getGameMode() == GameMode.CREATIVE
                    || player.getGameMode() == GameMode.SPECTATOR);
            if (slowType != null) player.removePotionEffect(slowType);
            if (jumpType != null) player.removePotionEffect(jumpType);
            if (levitationType != null) player.removePotionEffect(levitationType);
            player.setVelocity(new Vector(0, 0, 0));
        } catch (Exception ignored) {}
    }

    private void complete() {
        if (onComplete != null) onComplete.accept(player);
    }

    /**
     * Sets finished first so that no later call to finishExplosion can fire the burst or the
     * callback.
     */
    public void cancel() {
        finished = true;
        if (task != null) task.cancel();
        cleanupPlayerState();
    }

    /**
     * Computes 1 − (1 − t)³, which rises fast and then slows: 0 gives 0, 0.5 gives 0.875, 1 gives
     * 1.
     */
    private static double easeOutCubic(double t) {
        double p = 1.0 - t;
        return 1.0 - p * p * p;
    }
}
