package com.norbera.common;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;

/**
 * The ad feed: the root's child elements are groups, and each group's child elements are its ads
 * (attribute id; sub-elements Img with s, c, w, h and URL with s).
 */
public class AdXml
{
	private ArrayList<ArrayList<NorbeRaElement>> groups = new ArrayList<ArrayList<NorbeRaElement>>();

	AdXml(Element root)
	{
		// Text and comment nodes are skipped at both levels. An element with no element children
		// still becomes an empty group, so the numbers of later groups stay the same.
		for (Node g = root.getFirstChild(); g != null; g = g.getNextSibling())
		{
			if (g instanceof Element)
			{
				ArrayList<NorbeRaElement> group = new ArrayList<NorbeRaElement>();
				for (Node n = g.getFirstChild(); n != null; n = n.getNextSibling())
				{
					if (n instanceof Element)
						group.add(new NorbeRaElement((Element) n));
				}
				groups.add(group);
			}
		}
	}

	/**
	 * The ad at index of that group, or null when there is none.
	 */
	NorbeRaElement GetElement(int group, int index)
	{
		if (index < 0 || index >= GetNumSubItems(group))
			return null;
		return groups.get(group).get(index);
	}

	/**
	 * A group number past the last group counts as empty, which makes GetElement return null for
	 * it.
	 */
	int GetNumSubItems(int group)
	{
		return group < groups.size() ? groups.get(group).size() : 0;
	}
}
