package model;

/**
 * An episode of a series or a sport item; streamUrl is its playable link, progress the watched share
 * (0-100) and watchedIcon a drawable id.
 */
public class EpisodeItem {

    private String id;
    private String name;
    private String parent;
    private String streamUrl;
    private String genre;
    private String description;
    private String actors;
    private String date;
    private String dateAdded;
    private String logo;
    private String thumb;
    private int watchedIcon;
    private int progress;
    private String duration;
    private String resolution;
    private String size;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }
    public String getStreamUrl() { return streamUrl; }
    public void setStreamUrl(String streamUrl) { this.streamUrl = streamUrl; }
    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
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
    public void setWatchedIcon(int watchedIcon) { this.watchedIcon = watchedIcon; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public String getDuration() { return duration; }
    public String getResolution() { return resolution; }
    public String getSize() { return size; }
}
