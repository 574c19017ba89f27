package com.norbera.common;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One element of a parsed XML file.
 */
public class NorbeRaElement
{
	private Element element = null;

	NorbeRaElement(Element element)
	{
		this.element = element;
	}

	/**
	 * The attribute's value, "" when the element has none.
	 */
	String GetAttribute(String name)
	{
		return element.getAttribute(name);
	}

	/**
	 * The first child element of that name, or null.
	 */
	NorbeRaElement GetSubElement(String name)
	{
		// Looks only at direct children, not at deeper descendants; text and other non-element
		// nodes are skipped.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && ((Element) n).getTagName().equals(name))
				return new NorbeRaElement((Element) n);
		}
		return null;
	}
}
