package model;

/**
 * A movie; channel is its stream link, newIcon a drawable id and watched whether it is in the
 * watched list.
 */
public class VideoItem {

    private String id;
    private String name;
    private String parent;
    private String channel;
    private String genre;
    private String desc;
    private String actors;
    private String date;
    private String dateAdded;
    private String logo;
    private String thumb;
    private String trailer;
    private String rate;
    private String multiLang;
    private String multiSub;
    private int newIcon;
    private String duration;
    private String resolution;
    private String size;
    private boolean watched;

    public VideoItem() {
    }

    public VideoItem(String id, String name, String parent, String channel, String genre,
            String date, String dateAdded, String thumb, String rate, int newIcon) {
        this.id = id;
        this.name = name;
        this.parent = parent;
        this.channel = channel;
        this.genre = genre;
        this.date = date;
        this.dateAdded = dateAdded;
        this.thumb = thumb;
        this.rate = rate;
        this.newIcon = newIcon;
    }

    public VideoItem(String id, String name, String parent, String channel, String genre,
            String desc, String actors, String date, String dateAdded, String logo, String thumb,
            String trailer, String rate, String multiLang, String multiSub, int newIcon,
            String duration, String resolution, String size) {
        this.id = id;
        this.name = name;
        this.parent = parent;
        this.channel = channel;
        this.genre = genre;
        this.desc = desc;
        this.actors = actors;
        this.date = date;
        this.dateAdded = dateAdded;
        this.logo = logo;
        this.thumb = thumb;
        this.trailer = trailer;
        this.rate = rate;
        this.multiLang = multiLang;
        this.multiSub = multiSub;
        this.newIcon = newIcon;
        this.duration = duration;
        this.resolution = resolution;
        this.size = size;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getActors() { return actors; }
    public void setActors(String actors) { this.actors = actors; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getDateAdded() { return dateAdded; }
    public void setDateAdded(String dateAdded) { this.dateAdded = dateAdded; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getTrailer() { return trailer; }
    public void setTrailer(String trailer) { this.trailer = trailer; }
    public String getRate() { return rate; }
    public void setRate(String rate) { this.rate = rate; }
    public String getMultiLang() { return multiLang; }
    public void setMultiLang(String multiLang) { this.multiLang = multiLang; }
    public String getMultiSub() { return multiSub; }
    public void setMultiSub(String multiSub) { this.multiSub = multiSub; }
    public int getNewIcon() { return newIcon; }
    public void setNewIcon(int newIcon) { this.newIcon = newIcon; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getResolution() { return resolution; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public boolean isWatched() { return watched; }
    public void setInWatchlist(boolean watched) { this.watched = watched; }
}
