package model;

/**
 * A replay pack: its id, name, logo, type, parent and the kids, sport and locked flags.
 */
public class ReplayCategoryItem {

    private String id;
    private String name;
    private String logo;
    private String type;
    private String parent;
    private String kids;
    private String sport;
    private String locked;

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
}
