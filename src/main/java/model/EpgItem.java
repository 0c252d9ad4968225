package model;

/**
 * A programme of a channel's EPG list; progress is the share already shown (0-100).
 */
public class EpgItem {

    private String id;
    private String title;
    private String description;
    private String beginTime;
    private String endTime;
    private String logo;
    private int progress;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getBeginTime() { return beginTime; }
    public void setStartTime(String beginTime) { this.beginTime = beginTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
}
