/*
 * Fetches recipe categories and search results from a remote XML web service and keeps them in two
 * lists. loadCategory fetches the item window given by from and to and appends it to
 * listCategoryObject. loadMore first moves that window forward by STEP_LOAD_MORE, and init resets
 * the window and both lists. Each request sends CountryManager.theCountry as the language and is
 * parsed with SAX by AllCategoryParser. isLoadCategoryOK or isSearchOK then records whether any
 * item came back, and search replaces listCategorySearch instead of appending to it.
 */
package com.zebra.recipes.model;

import com.zebra.recipes.App;
import com.zebra.recipes.Debug;
import com.zebra.recipes.object.CategoryObject;
import com.zebra.recipes.parser.AllCategoryParser;
import com.zebra.recipes.utils.CommonUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class StoreManager {

	private List<CategoryObject> listCategoryObject = new ArrayList<CategoryObject>();
	private List<CategoryObject> listCategorySearch = new ArrayList<CategoryObject>();
	private boolean isLoadCategoryOK;
	private boolean isSearchOK;
	/**
	 * from and to bound the page sent to the service. They always move together, so to minus from
	 * stays STEP_LOAD_MORE.
	 */
	private int from = 0;
	public static int STEP_LOAD_MORE = 20;
	private int to = STEP_LOAD_MORE;
	public static final String ALL_CATEGORY_URL = "http://recipes-api.example/wsk.asmx/GetAllCategories?user=YOUR_USER&pass=YOUR_PASSWORD&language=%s&from=%d&to=%d";
	public static final String SEARCH_URL = "http://recipes-api.example/wsk.asmx/SearchFood?user=YOUR_USER&pass=YOUR_PASSWORD&language=%s&keyword=%s";
	
	
	public void init() {
		from = 0;
		to = STEP_LOAD_MORE;
		listCategoryObject = new ArrayList<CategoryObject>();
		listCategorySearch = new ArrayList<CategoryObject>();
	}
	
	/**
	 * Returns null for a malformed address. Callers then get a NullPointerException on openStream,
	 * and their catch turns it into an empty result.
	 */
	private URL getUrl(String surl) {
		URL temp = null;
		try {
			temp = new URL(surl);
		} catch (MalformedURLException e) {
		}
		return temp;
	}

	/**
	 * Fetches the page for the current from/to without moving the window, so two calls append the
	 * same page twice. When offline, or on any exception, the result is empty and isLoadCategoryOK
	 * becomes false.
	 */
	public List<CategoryObject> loadCategory() {
		List<CategoryObject> list = new ArrayList<CategoryObject>();
		boolean isOnline = new CommonUtils(App.getContext()).isOnline();
		if (isOnline) { // download new data
			try {
				String url = String.format(ALL_CATEGORY_URL, CommonUtils.encode(CountryManager.theCountry), from, to);
				
				Debug.log("url", url);
				
				InputStream inputStream = getUrl(url).openStream();
				// The bytes are decoded as UTF-8 by this Reader, and the parser reads characters
				// from it.
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				InputSource is = new InputSource(reader);
				is.setEncoding("UTF-8");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				AllCategoryParser myXMLHandler = new AllCategoryParser();
				sp.parse(is, myXMLHandler);
				inputStream.close();
				list = myXMLHandler.listCategoryObject;
			} catch (Exception e) {
				list = new ArrayList<CategoryObject>();
			}
		}
		
		if (list.size() == 0) {
			setLoadCategoryOK(false);
		} else {
			setLoadCategoryOK(true);
		}
		// Only the new page is sorted, so listCategoryObject is ordered within each page but not
		// across pages.
		Collections.sort(list);
		listCategoryObject.addAll(list);
		return list;
	}
	
	/**
	 * Advances the window before fetching: after init the first call asks for 20 to 40 and the
	 * next for 40 to 60. When offline the window does not move, and the empty result sets
	 * isLoadCategoryOK to false.
	 */
	public List<CategoryObject> loadMore() {
		List<CategoryObject> list = new ArrayList<CategoryObject>();
		boolean isOnline = new CommonUtils(App.getContext()).isOnline();
		if (isOnline) { // download new data
			try {
				from = from + STEP_LOAD_MORE;
				to = to + STEP_LOAD_MORE;
				String url = String.format(ALL_CATEGORY_URL, CommonUtils.encode(CountryManager.theCountry), from, to);
				
				Debug.log("url", url);
				
				InputStream inputStream = getUrl(url).openStream();
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				InputSource is = new InputSource(reader);
				is.setEncoding("UTF-8");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				AllCategoryParser myXMLHandler = new AllCategoryParser();
				sp.parse(is, myXMLHandler);
				inputStream.close();
				list = myXMLHandler.listCategoryObject;
			} catch (Exception e) {
				// this page is asked again next time
				from = from - STEP_LOAD_MORE;
				to = to - STEP_LOAD_MORE;
				list = new ArrayList<CategoryObject>();
			}
		}
		
		if (list.size() == 0) {
			setLoadCategoryOK(false);
		} else {
			setLoadCategoryOK(true);
		}
		Collections.sort(list);
		listCategoryObject.addAll(list);
		return list;
	}
	
	/**
	 * Country and keyword are both URL-encoded before they go into SEARCH_URL. The result is
	 * stored unsorted and replaces earlier results, and isSearchOK reports whether it is
	 * non-empty.
	 */
	public void search(String query) {
		List<CategoryObject> list = new ArrayList<CategoryObject>();
		boolean isOnline = new CommonUtils(App.getContext()).isOnline();
		if (isOnline) { // download new data
			try {
				String url = String.format(SEARCH_URL, CommonUtils.encode(CountryManager.theCountry), CommonUtils.encode(query));
				
				Debug.log("search url", url);
				
				InputStream inputStream = getUrl(url).openStream();
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				InputSource is = new InputSource(reader);
				is.setEncoding("UTF-8");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				AllCategoryParser myXMLHandler = new AllCategoryParser();
				sp.parse(is, myXMLHandler);
				inputStream.close();
				list = myXMLHandler.listCategoryObject;
			} catch (Exception e) {
				list = new ArrayList<CategoryObject>();
			}
		}
		
		if (list.size() == 0) {
			setSearchOK(false);
		} else {
			setSearchOK(true);
		}
		
		listCategorySearch = list;
	}
	
	/**
	 * Returns the live list, so pages appended later by loadCategory or loadMore show up in it.
	 */
	public List<CategoryObject> getListCategoryObject() {
		return listCategoryObject;
	}

	public void setListCategoryObject(List<CategoryObject> listCategoryObject) {
		this.listCategoryObject = listCategoryObject;
	}

	public List<CategoryObject> getListCategorySearch() {
		return listCategorySearch;
	}

	public void setListCategorySearch(List<CategoryObject> listCategorySearch) {
		this.listCategorySearch = listCategorySearch;
	}

	public boolean isLoadCategoryOK() {
		return isLoadCategoryOK;
	}

	public void setLoadCategoryOK(boolean isLoadCategoryOK) {
		this.isLoadCategoryOK = isLoadCategoryOK;
	}

	public boolean isSearchOK() {
		return isSearchOK;
	}

	public void setSearchOK(boolean isSearchOK) {
		this.isSearchOK = isSearchOK;
	}
}
