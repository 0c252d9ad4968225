package model;

/**
 * A channel of an event: id ("idchannel"), name ("channelname"), order, logo and link.
 */
public class EventChannelItem {

    private String id;
    private String name;
    private String order;
    private String logo;
    private String link;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getOrder() { return order; }
    public void setOrder(String order) { this.order = order; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
}
