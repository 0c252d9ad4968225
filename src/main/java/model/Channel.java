package model;

/**
 * A channel link row: id, name, logo, link and pack.
 */
public class Channel {

    private String id;
    private String name;
    private String logo;
    private String link;
    private String pack;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getLogo() { return logo; }
    public String getLink() { return link; }
    public String getPack() { return pack; }
}
