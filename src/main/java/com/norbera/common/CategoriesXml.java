package com.norbera.common;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The session categories of assets/categories.xml with their banner colours:
 * <category name="..." color="#RRGGBB" />.
 */
public class CategoriesXml
{
	private HashMap<String, String> colors = new HashMap<String, String>();

	CategoriesXml(Context context)
	{
		try
		{
			InputStream in = context.getAssets().open("categories.xml");
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			in.close();

			// Category elements are found at any depth, in document order. A repeated name keeps
			// the last colour.
			NodeList categories = document.getElementsByTagName("category");
			for (int idx = 0; idx < categories.getLength(); idx++)
			{
				Element category = (Element) categories.item(idx);
				// A missing name or color attribute is stored as "".
				colors.put(category.getAttribute("name"), category.getAttribute("color"));
			}
		}
		catch (Exception e)
		{
			if (ApplicationData.EP_DEBUG) Log.e("CategoriesXml", "categories.xml: " + e.getLocalizedMessage());
		}
	}

	/**
	 * The colour of the category, "" for a category the file does not name.
	 */
	String GetCategoryColor(String category)
	{
		String color = colors.get(category);
		return color == null ? "" : color;
	}
}
