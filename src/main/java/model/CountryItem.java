package model;

/**
 * A country row: id, name, logo, link, country and language.
 */
public class CountryItem {

    private String id;
    private String name;
    private String logo;
    private String link;
    private String country;
    private String language;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getLogo() { return logo; }
    public String getLink() { return link; }
    public String getCountry() { return country; }
    public String getLanguage() { return language; }
}
