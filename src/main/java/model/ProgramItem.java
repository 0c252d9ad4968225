package model;

import java.io.Serializable;

/**
 * A replay programme; beginText holds the raw begin time (epoch seconds).
 */
public class ProgramItem implements Serializable {

    private String number;
    private String title;
    private String link;
    private String logo;
    private String beginText;
    private String beginTime;
    private String endTime;
    private String description;
    private String category;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getBeginText() { return beginText; }
    public void setBeginText(String beginText) { this.beginText = beginText; }
    public String getBeginTime() { return beginTime; }
    public void setBeginTime(String beginTime) { this.beginTime = beginTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
}
