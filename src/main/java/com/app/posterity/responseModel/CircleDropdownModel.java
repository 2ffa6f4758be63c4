package com.app.posterity.responseModel;

/**
 * One row of the circle drop-down: a circle of the user or one of the fixed action rows. Built
 * on the device, not read from the server.
 */
public class CircleDropdownModel {


    /**
     * Drawable resource id of the row's icon.
     */
    private int image;
    private String name;
    /**
     * Kind of row: 0 circle settings, 2 a circle, 3 join a circle, 4 create a circle.
     */
    private int tag;
    /**
     * The circle's id as text for a circle row; "A", "C" or "D" for the action rows.
     */
    private String id;
    private int albumCount;
    private boolean selected;
    /**
     * True when the user administers this circle.
     */
    private boolean admin;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
