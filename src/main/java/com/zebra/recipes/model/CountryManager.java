/*
 * Keeps the selected country code in a static field, and a static, sorted list of country
 * code/name pairs built from a string resource. It also stores one chosen country in a file on
 * external storage. getListCountry must run before getCurrentCountryName, which looks up
 * theCountry in that list. getCurrentCountry and saveCurrentCountry read and write the same file,
 * COUNTRY.BK under ZebraRecipe/files, as a Java-serialized String.
 */
package com.zebra.recipes.model;

import android.os.Environment;

import com.zebra.recipes.App;
import com.zebra.recipes.R;
import com.zebra.recipes.object.CountryObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryManager {

    /**
     * Country parameter matched by getCurrentCountryName and sent by StoreManager as the language
     * in its request URLs.
     */
    public static String theCountry = "United Kingdom";

    public static List<CountryObject> listCountry = new ArrayList<CountryObject>();

    /**
     * Replaces listCountry with a new list, so repeated calls do not duplicate entries. Each
     * "|"-separated entry is split at its first "-": an entry "a-b-c" gives parameter "a" and name
     * "b-c". An entry with no "-" makes indexOf return -1, and substring then throws.
     */
    public static void getListCountry() {
        listCountry = new ArrayList<CountryObject>();
        String[] arr = App.getContext().getString(R.string.countries).split("\\|");
        for (int i = 0; i < arr.length; i++) {
            String countryParam = arr[i].substring(0, arr[i].indexOf("-"));
            String countryName = arr[i].substring(arr[i].indexOf("-") + 1);
            CountryObject item = new CountryObject(countryParam, countryName);
            listCountry.add(item);
        }
        // Ordered by CountryObject's natural ordering.
        Collections.sort(listCountry);
    }

    private String CURRENT_COUNTRY = "COUNTRY.BK";
    private String DEFAULT_COUNTRY = "United Kingdom";
    /**
     * Both values are read once, when the instance is created, so this object does not see a later
     * change in mount state.
     */
    private String SDCardState = Environment.getExternalStorageState();
    private String SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Linear search on the parameter. Returns the empty string when nothing matches, which
     * includes the case where getListCountry has not run yet.
     */
    public static String getCurrentCountryName() {
        String rtn = "";
        for (int i = 0; i < listCountry.size(); i++) {
            if (theCountry.equals(listCountry.get(i).getCountryParameter())) {
                rtn = listCountry.get(i).getCountryName();
                break;
            }
        }
        return rtn;
    }

    /**
     * Creates the directory if it is missing, then deserializes a String from the file. Any
     * failure, such as a missing file or content that is not a String, leaves DEFAULT_COUNTRY as
     * the result.
     */
    public String getCurrentCountry() {
        String rtn = DEFAULT_COUNTRY;
        File rootFile = new File(SDCardPath + "/ZebraRecipe/files");
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        File f = new File(rootFile, CURRENT_COUNTRY);

        FileInputStream fileIn = null;
        ObjectInputStream objIn = null;

        try {
            fileIn = new FileInputStream(f);
            objIn = new ObjectInputStream(fileIn);
            rtn = (String) objIn.readObject();
        } catch (Exception e) {
            // no saved country yet: keep the default
        } finally {
            try {
                if (fileIn != null) {
                    fileIn.close();
                }
                if (objIn != null) {
                    objIn.close();
                }
            } catch (Exception e) {
            }
        }
        return rtn;
    }

    /**
     * Serializes the country over any earlier file, but only if storage was mounted when this
     * instance was created. Returns false if opening, writing or closing throws.
     */
    public boolean saveCurrentCountry(String country) {
        File rootFile = new File(SDCardPath + "/ZebraRecipe/files");
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        File f = new File(rootFile, CURRENT_COUNTRY);
        boolean keep = true;

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        if (SDCardState.equals(android.os.Environment.MEDIA_MOUNTED)) {
            try {
                fos = new FileOutputStream(f);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(country);
            } catch (Exception e) {
                keep = false;
            } finally {
                try {
                    if (oos != null) {
                        oos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    keep = false;
                }
            }
        }

        return keep;
    }
}
