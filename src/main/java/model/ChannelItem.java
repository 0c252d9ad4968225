package model;

/**
 * A channel group ("bouquet"): the group record and its home, lock and switch icons (drawable ids).
 */
public class ChannelItem {

    private String autoId;
    private String id;
    private String name;
    private String logo;
    private String type;
    private String parent;
    private int homeImage;
    private int lockImage;
    private int switchImage;
    private String kids;
    private String sport;
    private String locked;

    public ChannelItem() {
    }

    public ChannelItem(String autoId, String id, String name, String logo, String type,
            String parent, int homeImage, int lockImage, int switchImage, String kids, String sport,
            String locked) {
        this.autoId = autoId;
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.type = type;
        this.parent = parent;
        this.homeImage = homeImage;
        this.lockImage = lockImage;
        this.switchImage = switchImage;
        this.kids = kids;
        this.sport = sport;
        this.locked = locked;
    }

    public String getAutoId() { return autoId; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }
    public String getKids() { return kids; }
    public void setKids(String kids) { this.kids = kids; }
    public String getSport() { return sport; }
    public void setSport(String sport) { this.sport = sport; }
    public String getLocked() { return locked; }
    public void setLocked(String locked) { this.locked = locked; }
    public int getHomeImage() { return homeImage; }
    public void setHomeIcon(int homeImage) { this.homeImage = homeImage; }
    public int getLockImage() { return lockImage; }
    public void setLockIcon(int lockImage) { this.lockImage = lockImage; }
    public int getSwitchImage() { return switchImage; }
    public void setSwitchIcon(int switchImage) { this.switchImage = switchImage; }
}
