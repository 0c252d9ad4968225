package model;

/**
 * A day of the replay EPG.
 */
public class EpgDay {

    private String date;

    public void setDate(String date) { this.date = date; }
}
