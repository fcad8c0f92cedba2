/*
 * Serializable holder for a recipe's id, title, thumbnail file name, ingredients, directions and
 * image names, with plain getters and setters that do no checks.
 */
package com.zebra.recipes.object;

import java.io.Serializable;

public class RecipeObject implements Serializable {

    /**
     * Fixed so that serialized instances stay readable as long as the fields stay compatible;
     * FavoriteObject inherits these fields.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String thumbnail;
    private String ingredient;
    private String direction;
    // image file names, comma separated
    private String images;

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

    public String getIngredient() {
	return ingredient;
    }

    public void setIngredient(String ingredient) {
	this.ingredient = ingredient;
    }

    public String getDirection() {
	return direction;
    }

    public void setDirection(String direction) {
	this.direction = direction;
    }

    public String getImages() {
	return images;
    }

    public void setImages(String images) {
	this.images = images;
    }
}
