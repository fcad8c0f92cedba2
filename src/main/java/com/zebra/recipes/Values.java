package com.zebra.recipes;

public class Values {

    public static final String ACTION_BAR_TITLE = "Zebra Recipes";

    public static final String STORE_NAME = "Google Play";

    // columns of the store grid, set from the screen width
    public static int numColumnsStore = 2;
}
