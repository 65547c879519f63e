package com.ce.android.base.app.model;

/**
 * One row of the navigation drawer: a menu entry with its title and icon, a section header, or
 * the signed-in user's profile row (title = the user's name, plus the profile image URL).
 */
public class DrawerMenuItem {

    /**
     * The kinds of drawer rows; each is drawn with its own layout.
     */
    public enum DrawerMenuItemType {
        TYPE_ITEM, TYPE_HEADER, TYPE_PROFILE
    }

    private String menuTitle;
    private int imageResourceID;
    private String profileUrl;
    /**
     * A row is a plain menu entry unless set otherwise.
     */
    private DrawerMenuItemType itemType = DrawerMenuItemType.TYPE_ITEM;

    public DrawerMenuItem(String menuTitle, int imageResourceID) {
        this.menuTitle = menuTitle;
        this.imageResourceID = imageResourceID;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public int getImageResourceID() {
        return imageResourceID;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public DrawerMenuItemType getItemType() {
        return itemType;
    }

    public void setItemType(DrawerMenuItemType itemType) {
        this.itemType = itemType;
    }
}
