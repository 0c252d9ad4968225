package model;

import java.util.ArrayList;

/**
 * An event: its name ("Home vs. Away"), competition, start (epoch seconds), logos and channels.
 */
public class EventItem {

    private String id;
    private String name;
    private String competition;
    private int date;
    private String logo;
    private String homeLogo;
    private String awayLogo;
    private ArrayList<EventChannelItem> channels;

    public String getId() { return id; }
    public String getName() { return name; }
    public void setEventName(String name) { this.name = name; }
    public String getCompetition() { return competition; }
    public void setCompetitionName(String competition) { this.competition = competition; }
    public int getDate() { return date; }
    public void setStart(int date) { this.date = date; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getHomeLogo() { return homeLogo; }
    public void setHomeLogo(String homeLogo) { this.homeLogo = homeLogo; }
    public String getAwayLogo() { return awayLogo; }
    public void setAwayLogo(String awayLogo) { this.awayLogo = awayLogo; }
    public ArrayList<EventChannelItem> getChannels() { return channels; }
    public void setChannels(ArrayList<EventChannelItem> channels) { this.channels = channels; }
}
