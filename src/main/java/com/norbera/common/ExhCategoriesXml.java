/*
 * Reads the exhibitor categories from an XML asset once, when constructed, into two parallel lists
 * in file order; the getters then read them by position.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The exhibitor categories of assets/exhcategories.xml, in file order:
 * <category name="..." type="preview|text" />.
 */
public class ExhCategoriesXml
{
	/**
	 * Entry idx of names and entry idx of types come from the same category element, so the two
	 * lists always have the same size.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> types = new ArrayList<String>();

	ExhCategoriesXml(Context context)
	{
		try
		{
			InputStream in = context.getAssets().open("exhcategories.xml");
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			in.close();

			NodeList categories = document.getElementsByTagName("category");
			for (int idx = 0; idx < categories.getLength(); idx++)
			{
				Element category = (Element) categories.item(idx);
				names.add(category.getAttribute("name"));
				types.add(category.getAttribute("type"));
			}
		}
		catch (Exception e)
		{
			// If the asset cannot be opened or parsed, the lists stay empty and GetNumCategories
			// gives 0. The error is logged only in debug builds.
			if (ApplicationData.EP_DEBUG) Log.e("ExhCategoriesXml", "exhcategories.xml: " + e.getLocalizedMessage());
		}
	}

	int GetNumCategories()
	{
		return names.size();
	}

	/**
	 * Returns the category's name attribute. idx must be from 0 to GetNumCategories() - 1; outside
	 * that range the list throws IndexOutOfBoundsException.
	 */
	String GetTypeName(int idx)
	{
		return names.get(idx);
	}

	String GetType(int idx)
	{
		return types.get(idx);
	}
}
