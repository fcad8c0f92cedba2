/*
 * Pairs a country's parameter, the value stored as the current country, with its display name;
 * instances sort by name.
 */
package com.zebra.recipes.object;

public class CountryObject implements Comparable<CountryObject> {

    private String countryParameter;
    private String countryName;

    public CountryObject(String countryParameter, String countryName) {
	this.countryParameter = countryParameter;
	this.countryName = countryName;
    }

    public String getCountryParameter() {
	return countryParameter;
    }

    public String getCountryName() {
	return countryName;
    }

    @Override
    public int compareTo(CountryObject another) {
	// Ordering uses the name only, with String.compareTo, which is case-sensitive.
	return countryName.compareTo(another.countryName);
    }
}
