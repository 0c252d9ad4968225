package model;

/**
 * A replay channel: id, name, logo, parent, its replay code (vbb), EPG id and the kids, sport and
 * locked flags.
 */
public class ReplayChannelItem {

    private String id;
    private String name;
    private String logo;
    private String parent;
    private String vbb;
    private String epgId;
    private String locked;
    private String kids;
    private String sport;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }
    public String getVbb() { return vbb; }
    public void setVbb(String vbb) { this.vbb = vbb; }
    public String getEpgId() { return epgId; }
    public void setEpgId(String epgId) { this.epgId = epgId; }
    public String getLocked() { return locked; }
    public void setLocked(String locked) { this.locked = locked; }
    public String getKids() { return kids; }
    public void setKids(String kids) { this.kids = kids; }
    public String getSport() { return sport; }
    public void setSport(String sport) { this.sport = sport; }
}
