package model;

/**
 * An EPG entry of a channel, used for the current and next programme.
 */
public class ChannelSource {

    private String channel;
    private String epgId;
    private String parent;
    private String beginTime;
    private String endTime;
    private String title;

    public void setChannel(String channel) { this.channel = channel; }
    public String getEpgId() { return epgId; }
    public void setEpgId(String epgId) { this.epgId = epgId; }
    public void setParent(String parent) { this.parent = parent; }
    public String getBeginTime() { return beginTime; }
    public void setBeginTime(String beginTime) { this.beginTime = beginTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
