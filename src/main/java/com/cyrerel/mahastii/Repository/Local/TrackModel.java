/*
 * Holds one track's id, album id, display name and link_music as read by DbHelper.queryTracks;
 * ListActivity shows the name and stores the id as playingId.
 */
package com.cyrerel.mahastii.Repository.Local;

/**
 * One row of the tracks table. sub_id is the id of the track's album.
 */
public class TrackModel {

    private int id;
    private int sub_id;
    private String name;
    private String link_music;

    public TrackModel(int id, int sub_id, String name, String link_music) {
        this.id = id;
        this.sub_id = sub_id;
        this.name = name;
        this.link_music = link_music;
    }

    public int getId() {
        return id;
    }

    public int getSub_id() {
        return sub_id;
    }

    public String getName() {
        return name;
    }

    public String getLink_music() {
        return link_music;
    }
}
