package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A series, a season or a sport item. It is Parcelable because Series_classic hands it to
 * Single_Serie as the SERIE_INFO extra.
 */
public class SeriesItem implements Parcelable {

    private String id;
    private String name;
    private String logo;
    private String thumb;
    private String type;
    private String parent;
    private String main;
    private String affich;
    private String rate;
    private String description;
    private String actors;
    private String addedAt;
    private String seasonName;
    private String seasonNumber;
    private String backpack;
    private boolean isNew;

    public SeriesItem() {
    }

    protected SeriesItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        logo = in.readString();
        thumb = in.readString();
        type = in.readString();
        parent = in.readString();
        main = in.readString();
        affich = in.readString();
        rate = in.readString();
        description = in.readString();
        actors = in.readString();
        addedAt = in.readString();
        seasonName = in.readString();
        seasonNumber = in.readString();
        backpack = in.readString();
        isNew = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(thumb);
        dest.writeString(type);
        dest.writeString(parent);
        dest.writeString(main);
        dest.writeString(affich);
        dest.writeString(rate);
        dest.writeString(description);
        dest.writeString(actors);
        dest.writeString(addedAt);
        dest.writeString(seasonName);
        dest.writeString(seasonNumber);
        dest.writeString(backpack);
        dest.writeByte((byte) (isNew ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SeriesItem> CREATOR = new Creator<SeriesItem>() {
        @Override
        public SeriesItem createFromParcel(Parcel in) {
            return new SeriesItem(in);
        }

        @Override
        public SeriesItem[] newArray(int size) {
            return new SeriesItem[size];
        }
    };

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }
    public String getMain() { return main; }
    public void setMain(String main) { this.main = main; }
    public String getAffich() { return affich; }
    public void setAffich(String affich) { this.affich = affich; }
    public String getRate() { return rate; }
    public void setRate(String rate) { this.rate = rate; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getActors() { return actors; }
    public void setActors(String actors) { this.actors = actors; }
    public String getAddedAt() { return addedAt; }
    public void setAddedAt(String addedAt) { this.addedAt = addedAt; }
    public String getSeasonName() { return seasonName; }
    public void setSeasonName(String seasonName) { this.seasonName = seasonName; }
    public String getSeasonNumber() { return seasonNumber; }
    public void setSeasonNumber(String seasonNumber) { this.seasonNumber = seasonNumber; }
    public String getBackpack() { return backpack; }
    public void setBackpack(String backpack) { this.backpack = backpack; }
    public boolean isNew() { return isNew; }
    public void setNew(boolean isNew) { this.isNew = isNew; }
}
