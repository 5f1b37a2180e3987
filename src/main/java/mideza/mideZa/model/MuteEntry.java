/*
 * Immutable record of one mute, holding the target, reason, issuer, type, timestamps and an active
 * flag. It also records whether the mute is shadow and whether it blocks commands as well as chat.
 * Expiry uses the same rules as the ban record: a negative expiresAt is permanent, otherwise it is
 * compared with the current time in milliseconds. An inactive entry is always expired. deactivate
 * returns a copy with active set to false and keeps the shadow and blockCommands settings.
 */
package mideza.mideZa.model;

import java.util.UUID;

public class MuteEntry {

    private final UUID uuid;
    private final String name;
    private final String reason;
    private final String executor;
    private final UUID executorUuid;
    private final PunishmentType type;
    private final long createdAt;
    private final long expiresAt;
    private final boolean active;
    private final boolean shadow;
    private final boolean blockCommands;

    public MuteEntry(UUID uuid, String name, String reason,
                     String executor, UUID executorUuid,
                     PunishmentType type, long createdAt, long expiresAt,
                     boolean active, boolean shadow, boolean blockCommands) {
        this.uuid = uuid;
        this.name = name;
        this.reason = reason;
        this.executor = executor;
        this.executorUuid = executorUuid;
        this.type = type;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.active = active;
        this.shadow = shadow;
        this.blockCommands = blockCommands;
    }

    public UUID getUuid() { return uuid; }
    public String getName() { return name; }
    public String getReason() { return reason; }
    public String getExecutor() { return executor; }
    public UUID getExecutorUuid() { return executorUuid; }
    public PunishmentType getType() { return type; }
    public long getCreatedAt() { return createdAt; }
    public long getExpiresAt() { return expiresAt; }
    public boolean isActive() { return active; }
    public boolean isShadow() { return shadow; }
    public boolean isBlockCommands() { return blockCommands; }

    public boolean isPermanent() { return expiresAt < 0; }

    public boolean isExpired() {
        if (!active) return true;
        if (isPermanent()) return false;
        // The comparison includes the boundary: with expiresAt 5000 and a current time of 5000,
        // the mute already counts as expired.
        return System.currentTimeMillis() >= expiresAt;
    }

    /**
     * This always equals !isExpired(), because isExpired already returns true for an inactive
     * entry.
     */
    public boolean isValid() { return active && !isExpired(); }

    public MuteEntry deactivate() {
        return new MuteEntry(uuid, name, reason, executor, executorUuid,
                type, createdAt, expiresAt, false, shadow, blockCommands);
    }
}
