package com.valmerix.datamodels;

/**
 * A category at any level of the catalog (main, sub or child category), as the server sends it.
 */
public class Category
{
    private String id;
    private String title;
    private int orderBy;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getOrderBy() {
        return orderBy;
    }
}
