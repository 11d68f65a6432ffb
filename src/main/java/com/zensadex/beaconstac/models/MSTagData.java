/*
 * A plain holder for one row of the tags table, with one field per column: id, name, beacons,
 * created and updated. beacons, created and updated stay raw strings, as in the TEXT columns.
 * Setters do no checking, and a new instance has id 0 and null strings.
 */
package com.zensadex.beaconstac.models;

/**
 * Model for a tag row.
 */
public class MSTagData {

    private int id;
    private String name;
    private String beacons;
    private String created;
    private String updated;

    public MSTagData() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBeacons() {
        return beacons;
    }

    public void setBeacons(String beacons) {
        this.beacons = beacons;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }
}
