/*
 * Plain mutable record of one navigation entry: id, label, image resource id and separator-or-item
 * type, all set by one constructor.
 */
package com.torvobex.data;

public class NavigationItem {
    public enum eNavItemType {
        eNav_SEPARATOR,
        eNav_ITEM
    }
    public int itemID;
    public String itemName;

    public int itemImageResID;

    public eNavItemType itemType;


    public NavigationItem(int ID, String name, int imageResID, eNavItemType type) {
        itemID = ID;
        itemName = name;
        itemImageResID = imageResID;
        itemType = type;
    }
}
