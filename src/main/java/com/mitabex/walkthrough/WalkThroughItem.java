/*
 * Holds four values that are set once in the constructor and read only through getters, so an item
 * cannot change after it is built.
 */
package com.mitabex.walkthrough;

// One walkthrough page: id, title, description and image resource
public class WalkThroughItem {

    private final int id;
    private final String title;
    private final String desc;
    private final int image;

    public WalkThroughItem(int id, String title, String desc, int image) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getImage() {
        return image;
    }
}
