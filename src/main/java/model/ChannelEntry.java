package model;

/**
 * A live channel row: the channel record, its star, lock and replay icons (drawable ids) and its
 * current and next programme with the progress of the current one (0-100).
 */
public class ChannelEntry {

    private String id;
    private String name;
    private String parent;
    private String channel;
    private String logo;
    private String epgId;
    private String replayId;
    private String kids;
    private String sport;
    private String locked;
    private int favoriteIcon;
    private int lockIcon;
    private int replayIcon;
    private String currentTitle;
    private String currentStart;
    private String currentEnd;
    private String nextTitle;
    private String nextStart;
    private String nextEnd;
    private int progress;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getEpgId() { return epgId; }
    public void setEpgId(String epgId) { this.epgId = epgId; }
    public String getReplayId() { return replayId; }
    public void setReplayId(String replayId) { this.replayId = replayId; }
    public String getKids() { return kids; }
    public void setKids(String kids) { this.kids = kids; }
    public String getSport() { return sport; }
    public void setSport(String sport) { this.sport = sport; }
    public String getLocked() { return locked; }
    public void setLocked(String locked) { this.locked = locked; }
    public int getStarImage() { return favoriteIcon; }
    public void setFavoriteIcon(int favoriteIcon) { this.favoriteIcon = favoriteIcon; }
    public int getLockIcon() { return lockIcon; }
    public void setLockIcon(int lockIcon) { this.lockIcon = lockIcon; }
    public int getReplayImage() { return replayIcon; }
    public void setReplayIcon(int replayIcon) { this.replayIcon = replayIcon; }
    public String getCurrentTitle() { return currentTitle; }
    public void setCurrentTitle(String currentTitle) { this.currentTitle = currentTitle; }
    public String getCurrentStart() { return currentStart; }
    public void setCurrentStart(String currentStart) { this.currentStart = currentStart; }
    public String getCurrentEnd() { return currentEnd; }
    public void setCurrentEnd(String currentEnd) { this.currentEnd = currentEnd; }
    public String getNextTitle() { return nextTitle; }
    public void setNextTitle(String nextTitle) { this.nextTitle = nextTitle; }
    public String getNextStart() { return nextStart; }
    public void setNextStart(String nextStart) { this.nextStart = nextStart; }
    public String getNextEnd() { return nextEnd; }
    public void setNextEnd(String nextEnd) { this.nextEnd = nextEnd; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
}
