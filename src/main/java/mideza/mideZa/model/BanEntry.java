/*
 * Immutable record of one ban-type punishment, holding the target, IP, reason, issuer, type,
 * timestamps, server and an active flag. Whether the ban still applies is worked out from those
 * fields. A negative expiresAt marks it permanent; otherwise it is compared with the current time
 * in milliseconds. To lift a ban, deactivate returns a new entry and leaves this one unchanged.
 */
package mideza.mideZa.model;

import java.util.UUID;

public class BanEntry {

    private final UUID uuid;
    private final String name;
    private final String ip;
    private final String reason;
    private final String executor;
    private final UUID executorUuid;
    private final PunishmentType type;
    private final long createdAt;
    private final long expiresAt;
    private final boolean active;
    private final String server;

    public BanEntry(UUID uuid, String name, String ip, String reason,
                    String executor, UUID executorUuid, PunishmentType type,
                    long createdAt, long expiresAt, boolean active, String server) {
        this.uuid = uuid;
        this.name = name;
        this.ip = ip;
        this.reason = reason;
        this.executor = executor;
        this.executorUuid = executorUuid;
        this.type = type;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.active = active;
        this.server = server;
    }

    // getters
    public UUID getUuid() { return uuid; }
    public String getName() { return name; }
    public String getIp() { return ip; }
    public String getReason() { return reason; }
    public String getExecutor() { return executor; }
    public UUID getExecutorUuid() { return executorUuid; }
    public PunishmentType getType() { return type; }
    public long getCreatedAt() { return createdAt; }
    public long getExpiresAt() { return expiresAt; }
    public boolean isActive() { return active; }
    public String getServer() { return server; }

    /**
     * Any negative value means permanent. Zero is an ordinary timestamp, so an active entry with
     * expiresAt 0 is already expired.
     */
    public boolean isPermanent() { return expiresAt < 0; }

    public boolean isExpired() {
        // An inactive entry counts as expired whatever its timestamps say, so a lifted ban and one
        // whose time has passed look the same here.
        if (!active) return true;
        if (isPermanent()) return false;
        // The check includes the boundary: with expiresAt 1000 and a current time of 1000, the
        // entry is already expired.
        return System.currentTimeMillis() >= expiresAt;
    }

    /**
     * This always gives the same result as !isExpired(), because isExpired already returns true
     * for an inactive entry.
     */
    public boolean isValid() { return active && !isExpired(); }

    // salinan entri yang sama dengan status nonaktif
    public BanEntry deactivate() {
        return new BanEntry(uuid, name, ip, reason, executor, executorUuid,
                type, createdAt, expiresAt, false, server);
    }
}
