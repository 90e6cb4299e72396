/*
 * Holds one album's id and name as read by DbHelper.getAlbums; the id is what HomeActivity passes
 * on as albumID.
 */
package com.cyrerel.mahastii.Repository.Local;

/**
 * One row of the albums table.
 */
public class AlbumModel {

    private int id;
    private String name;

    public AlbumModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
