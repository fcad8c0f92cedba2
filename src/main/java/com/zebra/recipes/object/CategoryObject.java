/*
 * Holds one recipe category as a serializable bean. It carries the store details (title, counts,
 * image and data addresses) and the mutable My Food download state and progress, which callers
 * update while a package is fetched and extracted. Ordering compares titles only, so sorted lists
 * run by title.
 */
package com.zebra.recipes.object;

import com.zebra.recipes.model.MyFoodManager;

import java.io.Serializable;

public class CategoryObject implements Comparable<CategoryObject>, Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String thumbnail;
    private String description;
    private int recipeCount;
    private String imageUrl;
    private String dataUrl;

    // state in My Food: which table holds it, and what it is doing now
    private int downloadStatus = MyFoodManager.NONE_DOWNLOAD_DB_MY_FOOD_DB;
    /**
     * Starts at the manager's value for no activity, and setters overwrite it as a download moves
     * through its stages.
     */
    private int onDownloadingOrExtracting = MyFoodManager.NONE_DOWNLOADING_EXTRACTING;
    /**
     * Zero until a caller sets it.
     */
    private int progressValue;

    public int getId() {
	return id;
    }

    public void setId(int id) {
	this.id = id;
    }

    public String getTitle() {
	return title;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public String getThumbnail() {
	return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
	this.thumbnail = thumbnail;
    }

    public String getDescription() {
	return description;
    }

    public void setDescription(String description) {
	this.description = description;
    }

    public int getRecipeCount() {
	return recipeCount;
    }

    public void setRecipeCount(int recipeCount) {
	this.recipeCount = recipeCount;
    }

    public String getImageUrl() {
	return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
	this.imageUrl = imageUrl;
    }

    public String getDataUrl() {
	return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
	this.dataUrl = dataUrl;
    }

    public int getDownloadStatus() {
	return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
	this.downloadStatus = downloadStatus;
    }

    public int getOnDownloadingOrExtracting() {
	return onDownloadingOrExtracting;
    }

    public void setOnDownloadingOrExtracting(int onDownloadingOrExtracting) {
	this.onDownloadingOrExtracting = onDownloadingOrExtracting;
    }

    public int getProgressValue() {
	return progressValue;
    }

    public void setProgressValue(int progressValue) {
	this.progressValue = progressValue;
    }

    @Override
    public int compareTo(CategoryObject another) {
	// String.compareTo is case-sensitive and compares UTF-16 units, so "apple" sorts after
	// "Zebra". A null title on either side throws NullPointerException. This ordering does not
	// match equals, which stays Object identity.
	return title.compareTo(another.title);
    }
}
