/*
 * Immutable set of moderation limits for one profile, named by a key and a display string. It
 * holds maximum ban and mute durations, flags for permanent bans, IP bans, permanent mutes and
 * shadow mutes, daily caps on bans, kicks and mutes, a weight and an animation override flag. Each
 * isUnlimited check reads the same field its getter returns, so callers should test it before
 * comparing a requested duration or a daily count with the maximum. The class only stores these
 * values; it counts nothing and enforces nothing.
 */
package mideza.mideZa.model;

public class LimitProfile {

    private final String key;
    private final String display;
    /**
     * Both duration limits follow the negative-means-unlimited rule used by the checks at the end
     * of the class. This class does not fix their time unit.
     */
    private final long maxBanDuration;
    private final long maxMuteDuration;
    private final boolean canPermanentBan;
    private final boolean canIpBan;
    private final boolean canPermanentMute;
    private final boolean canShadowMute;
    /**
     * These three per-day caps are plain ints. A caller comparing a count against one of them gets
     * a wrong answer for a negative value unless it checks the matching isUnlimited method first.
     */
    private final int maxBansPerDay;
    private final int maxKicksPerDay;
    private final int maxMutesPerDay;
    private final int weight;
    private final boolean animationOverride;

    public LimitProfile(String key, String display,
                        long maxBanDuration, long maxMuteDuration,
                        boolean canPermanentBan, boolean canIpBan,
                        boolean canPermanentMute, boolean canShadowMute,
                        int maxBansPerDay, int maxKicksPerDay, int maxMutesPerDay,
                        int weight, boolean animationOverride) {
        this.key = key;
        this.display = display;
        this.maxBanDuration = maxBanDuration;
        this.maxMuteDuration = maxMuteDuration;
        this.canPermanentBan = canPermanentBan;
        this.canIpBan = canIpBan;
        this.canPermanentMute = canPermanentMute;
        this.canShadowMute = canShadowMute;
        this.maxBansPerDay = maxBansPerDay;
        this.maxKicksPerDay = maxKicksPerDay;
        this.maxMutesPerDay = maxMutesPerDay;
        this.weight = weight;
        this.animationOverride = animationOverride;
    }

    // getters
    public String getKey() { return key; }
    public String getDisplay() { return display; }
    public long getMaxBanDuration() { return maxBanDuration; }
    public long getMaxMuteDuration() { return maxMuteDuration; }
    public boolean canPermanentBan() { return canPermanentBan; }
    public boolean canIpBan() { return canIpBan; }
    public boolean canPermanentMute() { return canPermanentMute; }
    public boolean canShadowMute() { return canShadowMute; }
    public int getMaxBansPerDay() { return maxBansPerDay; }
    public int getMaxKicksPerDay() { return maxKicksPerDay; }
    public int getMaxMutesPerDay() { return maxMutesPerDay; }
    public int getWeight() { return weight; }
    public boolean isAnimationOverride() { return animationOverride; }

    // nilai negatif sama dengan tidak ada batas
    public boolean isUnlimitedBans() { return maxBansPerDay < 0; }
    public boolean isUnlimitedKicks() { return maxKicksPerDay < 0; }
    public boolean isUnlimitedMutes() { return maxMutesPerDay < 0; }
    public boolean isUnlimitedBanDuration() { return maxBanDuration < 0; }
    public boolean isUnlimitedMuteDuration() { return maxMuteDuration < 0; }
}
