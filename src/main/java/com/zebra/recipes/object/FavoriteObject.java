package com.zebra.recipes.object;

// a copy of a recipe, kept with the ids of the recipe and of its category
public class FavoriteObject extends RecipeObject {

    private static final long serialVersionUID = 1L;

    private int idRecipe;
    private int idCat;

    public int getIdRecipe() {
	return idRecipe;
    }

    public void setIdRecipe(int idRecipe) {
	this.idRecipe = idRecipe;
    }

    public int getIdCat() {
	return idCat;
    }

    public void setIdCat(int idCat) {
	this.idCat = idCat;
    }
}
