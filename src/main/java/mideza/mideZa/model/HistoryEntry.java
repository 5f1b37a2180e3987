/*
 * Carries one history row as eleven final fields that the constructor sets once and plain getters
 * return unchanged; nothing is checked or derived, so any null or negative value passed in comes
 * straight back out.
 */
package mideza.mideZa.model;

import java.util.UUID;

/**
 * Immutable record of one action taken against a player or an address. The duration is in
 * milliseconds, negative for permanent; kicks, warnings and lifts store 0.
 */
public class HistoryEntry {

    private final String id;
    private final UUID targetUuid;
    private final String targetName;
    /**
     * The executor's display name and UUID are stored independently; neither is derived from the
     * other.
     */
    private final String executor;
    private final UUID executorUuid;
    private final PunishmentType type;
    private final String reason;
    private final long createdAt;
    private final long duration;
    private final String ip;
    /**
     * The active flag is fixed at construction and there is no setter, so a later change of state
     * needs a new HistoryEntry.
     */
    private final boolean active;

    /**
     * Parameters follow the field order; several neighbours share a type (String, UUID, long), so
     * a swapped pair still compiles.
     */
    public HistoryEntry(String id, UUID targetUuid, String targetName, String executor,
                        UUID executorUuid, PunishmentType type, String reason, long createdAt,
                        long duration, String ip, boolean active) {
        this.id = id;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.executor = executor;
        this.executorUuid = executorUuid;
        this.type = type;
        this.reason = reason;
        this.createdAt = createdAt;
        this.duration = duration;
        this.ip = ip;
        this.active = active;
    }

    public String getId() { return id; }
    public UUID getTargetUuid() { return targetUuid; }
    public String getTargetName() { return targetName; }
    public String getExecutor() { return executor; }
    public UUID getExecutorUuid() { return executorUuid; }
    public PunishmentType getType() { return type; }
    public String getReason() { return reason; }
    public long getCreatedAt() { return createdAt; }
    public long getDuration() { return duration; }
    public String getIp() { return ip; }
    public boolean isActive() { return active; }
}
