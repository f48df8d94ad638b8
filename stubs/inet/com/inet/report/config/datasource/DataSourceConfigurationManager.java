/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. It keeps the names of the data source
 * configurations imported from an XML file: every element of the file with a "name" attribute.
 */
package com.inet.report.config.datasource;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataSourceConfigurationManager {

	private static final Set<String> names = ConcurrentHashMap.newKeySet();

	public static boolean exists(String name) {
		return names.contains(name);
	}

	public static void importDataSourceConfigurations(int scope, File file) throws Exception {
		NodeList all = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(file).getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			String name = ((Element) all.item(i)).getAttribute("name");
			if (name.length() > 0) {
				names.add(name);
			}
		}
	}
}
