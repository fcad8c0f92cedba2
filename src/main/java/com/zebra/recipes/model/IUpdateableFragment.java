/*
 * Declares a single update callback for implementing types to supply.
 */
package com.zebra.recipes.model;

public interface IUpdateableFragment {
    public void update();
}
