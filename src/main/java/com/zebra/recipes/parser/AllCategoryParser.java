/*
 * SAX handler that turns a list of Category elements into CategoryObject instances collected in
 * listCategoryObject. startElement opens a fresh text buffer and, for Category, creates the
 * current object from its Id attribute. characters fills the buffer only while an element is open.
 * endElement copies the buffered text into the matching field of the current object, appends the
 * object when Category closes, and then resets the buffer. Callers read the public list after
 * parsing finishes.
 */
package com.zebra.recipes.parser;

import com.zebra.recipes.object.CategoryObject;
import com.zebra.recipes.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AllCategoryParser extends DefaultHandler {
	/**
	 * constants for xml tags
	 */
	private final String Category = "Category";

	private final String Id = "Id";
	private final String Title = "Title";
	private final String Thumbnail = "Thumbnail";
	private final String Description = "Description";
	private final String NumberMonAn = "NumberMonAn";
	private final String Rating = "Rating";
	private final String ImagesPath = "ImagesPath";
	private final String DataPath = "DataPath";

	private StringBuilder builder;
	/**
	 * True from a start tag until the next end tag. Text that arrives between elements is dropped.
	 */
	private Boolean currentElement = false;

	public List<CategoryObject> listCategoryObject = new ArrayList<CategoryObject>();
	private CategoryObject mCategory;

	// parse for xml
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentElement) {
			builder.append(ch, start, length);
		}
	}

	/**
	 * Field tags are written to mCategory, so they must appear inside a Category. Otherwise
	 * mCategory is still null when the first one closes.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(Title)) {
			mCategory.setTitle(builder.toString());
		}
		if (localName.equals(Thumbnail)) {
			String fullUrl = builder.toString();
			if (fullUrl.length() > 10) {
				int firstSplit = fullUrl.lastIndexOf("/");
				String part1 = fullUrl.substring(0, firstSplit);
				String part4 = fullUrl.substring(firstSplit + 1);
				int secondSplit = part1.lastIndexOf("/");
				String part2 = part1.substring(0, secondSplit);
				String part3 = part1.substring(secondSplit + 1);
				int thirdSplit = part2.lastIndexOf("/");
				String part2_1 = part2.substring(0, thirdSplit);
				String part2_2 = part2.substring(thirdSplit + 1);

				part2_2 = CommonUtils.encode(part2_2);
				part3 = CommonUtils.encode(part3);
				part4 = CommonUtils.encode(part4);
				mCategory.setThumbnail(part2_1 + "/" + part2_2 + "/"
						+ part3 + "/" + part4);
			} else {
				mCategory.setThumbnail("");
			}

		}

		if (localName.equals(Description)) {
			mCategory.setDescription(builder.toString());
		}
		// Empty text counts as 0 recipes. Non-numeric text makes Integer.valueOf throw
		// NumberFormatException.
		if (localName.equals(NumberMonAn)) {
			String strRecipeCount = builder.toString();
			if ("".equals(strRecipeCount)) {
				mCategory.setRecipeCount(0);
			} else {
				mCategory.setRecipeCount(Integer.valueOf(strRecipeCount));
			}
		}

		// Same split-and-encode rule as Thumbnail, stored as the image URL.
		if (localName.equals(ImagesPath)) {
			String fullUrl = builder.toString();
			if (fullUrl.length() > 10) {
				int firstSplit = fullUrl.lastIndexOf("/");
				String part1 = fullUrl.substring(0, firstSplit);
				String part4 = fullUrl.substring(firstSplit + 1);
				int second_split = part1.lastIndexOf("/");
				String part2 = part1.substring(0, second_split);
				String part3 = part1.substring(second_split + 1);
				int third_split = part2.lastIndexOf("/");
				String part2_1 = part2.substring(0, third_split);
				String part2_2 = part2.substring(third_split + 1);
				
				part2_2 = CommonUtils.encode(part2_2);
				part3 = CommonUtils.encode(part3);
				part4 = CommonUtils.encode(part4);
				mCategory.setImageUrl(part2_1 + "/" + part2_2 + "/"
						+ part3 + "/" + part4);
			} else {
				mCategory.setImageUrl("");
			}
		}
		
		// Same split-and-encode rule again, stored as the data URL.
		if (localName.equals(DataPath)) {
			String fullUrl = builder.toString();
			if (fullUrl.length() > 10) {
				int firstSplit = fullUrl.lastIndexOf("/");
				String part1 = fullUrl.substring(0, firstSplit);
				String part4 = fullUrl.substring(firstSplit + 1);
				int second_split = part1.lastIndexOf("/");
				String part2 = part1.substring(0, second_split);
				String part3 = part1.substring(second_split + 1);
				int third_split = part2.lastIndexOf("/");
				String part2_1 = part2.substring(0, third_split);
				String part2_2 = part2.substring(third_split + 1);
				
				part2_2 = CommonUtils.encode(part2_2);
				part3 = CommonUtils.encode(part3);
				part4 = CommonUtils.encode(part4);
				mCategory.setDataUrl(part2_1 + "/" + part2_2 + "/"
						+ part3 + "/" + part4);
			} else {
				mCategory.setDataUrl("");
			}
		}
		
		if (localName.equals(Category)) {
			listCategoryObject.add(mCategory);
		}
		// Clearing the flag and buffer here stops trailing whitespace after this tag from leaking
		// into the next field.
		currentElement = false;
		builder.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = true;
		if (localName.equals(Category)) {
			mCategory = new CategoryObject();
			// Integer.valueOf throws NumberFormatException if the Id attribute is missing or not
			// numeric.
			mCategory.setId(Integer.valueOf(attributes.getValue(Id)));
		}
		// Each start tag gets a new buffer, so only a leaf element's own text reaches endElement.
		builder = new StringBuilder();
	}

}
