package com.weldatia.ui;

/**
 * Quran recitations, started by Audio: the Radio screen over files/quran.json (same CHECK refresh,
 * list and player); Back returns to Audio.
 */
public class Quran extends Radio {

    public Quran() {
        listName = "quran";
    }
}
