/*
 * Holds the data for one list entry, which is one of three kinds: a normal item (name, image
 * resource id, text appearance code, last-item flag, background code), a title entry, or a spinner
 * marker. Constructors chain from the three-argument form, so each richer form fills the base
 * fields first. The title and spinner forms leave the item fields empty.
 */
package com.zebra.recipes.object;

public class DrawerItem {
    /**
     * Codes stored in textAppearance. The title and spinner constructors store -1, which matches
     * none of these codes.
     */
    public static int textAppearanceLarge = 0;
    public static int textAppearanceMedium = 1;
    public static int textAppearanceSmall = 2;
    
    /**
     * Codes stored in background. An item keeps the int default 0, which is backgroundNormal,
     * unless the five-argument constructor or setBackground changes it.
     */
    public static int backgroundNormal = 0;
    public static int backgroundWhite = 1;
    
    private String title;
    private String itemName;
    private int imgResID;
    private int textAppearance;
    
    private boolean              isLastItem;
    private int background;	
    
    private boolean isSpinner;
    
    /**
     * Base constructor that every other constructor chains to. Fields it does not set keep their
     * defaults: title null, isLastItem false, background 0 and isSpinner false.
     */
    public DrawerItem(String itemName, int imgResID, int textAppearance) {
	super();
	this.itemName = itemName;
	this.imgResID = imgResID;
	this.textAppearance = textAppearance;
    }
    
    public DrawerItem(String itemName, int imgResID, int textAppearance, boolean isLastItem) {
	this(itemName, imgResID, textAppearance);
	this.isLastItem = isLastItem;
    }
    
    public DrawerItem(String itemName, int imgResID, int textAppearance, boolean isLastItem,
	    				int background) {
	this(itemName, imgResID, textAppearance, isLastItem);
	this.background = background;
    }
    
    /**
     * Builds a spinner marker with no name or image. isSpinner has no setter, so the flag is fixed
     * here.
     */
    public DrawerItem(boolean isSpinner) {
	this(null, 0, -1);
	this.isSpinner = isSpinner;
    }
    
    /**
     * Builds a title entry. title is the only text set; itemName stays null.
     */
    public DrawerItem(String title) {
	this(null, 0, -1);
	this.title = title;
    }

    public String getItemName() {
	return itemName;
    }
    
    public void setItemName(String itemName) {
	this.itemName = itemName;
    }
    
    public int getImgResID() {
	return imgResID;
    }
    
    public void setImgResID(int imgResID) {
	this.imgResID = imgResID;
    }

    public String getTitle() {
	return title;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public boolean isSpinner() {
	return isSpinner;
    }

    public int getTextAppearance() {
        return textAppearance;
    }

    public void setTextAppearance(int textAppearance) {
        this.textAppearance = textAppearance;
    }

    public boolean isLastItem() {
        return isLastItem;
    }

    public void setLastItem(boolean isLastItem) {
        this.isLastItem = isLastItem;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }
}
