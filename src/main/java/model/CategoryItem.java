package model;

/**
 * A category of a list (a genre or a channel group): id, name, logo, type and parent.
 */
public class CategoryItem {

    private String id;
    private String name;
    private String logo;
    private String type;
    private String parent;

    public CategoryItem() {
    }

    public CategoryItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setLogo(String logo) { this.logo = logo; }
    public void setType(String type) { this.type = type; }
    public void setParent(String parent) { this.parent = parent; }
}
