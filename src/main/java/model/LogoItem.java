package model;

/**
 * A logo row: id, name and logo.
 */
public class LogoItem {

    private String id;
    private String name;
    private String logo;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getLogo() { return logo; }
}
