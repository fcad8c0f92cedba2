/*
 * Interface that DatabaseManager implements; it declares no methods.
 */
package com.zebra.recipes.database;

public interface IDatabaseManager {
}
