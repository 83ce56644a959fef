/*
 * Filters a DOM element's direct children down to elements, skipping text, comment and other
 * nodes. The finders and firstElement all build on that one filtered list, so every result keeps
 * document order and never holds grandchildren.
 */
package com.eltetec.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The child elements of a DOM element, in document order.
 */
public class DomUtils {

	public static List<Element> getChildElements(Element element) {
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Whitespace between tags arrives as text nodes, and this type check is what keeps
			// them out of the result.
			if (node instanceof Element) {
				result.add((Element) node);
			}
		}
		return result;
	}

	/**
	 * The child elements with any of the tag names.
	 */
	public static List<Element> findChildElementsByTagName(Element element, String... tagNames) {
		// Tag names match exactly and case-sensitively. With no names given, nothing matches and
		// the list is empty.
		List<String> names = Arrays.asList(tagNames);
		List<Element> result = new ArrayList<Element>();
		for (Element child : getChildElements(element)) {
			if (names.contains(child.getTagName())) {
				result.add(child);
			}
		}
		return result;
	}

	/**
	 * The first child element with any of the tag names, or null.
	 */
	public static Element findChildElementByTagName(Element element, String... tagNames) {
		List<Element> found = findChildElementsByTagName(element, tagNames);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The first child element, or null.
	 */
	public static Element firstElement(Element element) {
		List<Element> children = getChildElements(element);
		return children.isEmpty() ? null : children.get(0);
	}
}
