package com.soltarix.android.irigrecorder.menu;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses server replies into DOM documents.
 */
public final class XmlParser {

	/**
	 * Parses the whole string as one XML document. A string that does not parse gives null.
	 */
	public static Document parseXml(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
