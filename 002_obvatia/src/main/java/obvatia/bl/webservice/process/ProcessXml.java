package obvatia.bl.webservice.process;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;

/**
 * Writes the answer of a web service as an XML document: a root element holding one element per
 * object, and in it one element per property of a plain type (text, number, flag, date). A
 * property that holds another domain object is written as its ID. A null answer gives an empty
 * root element.
 */
public final class ProcessXml {

	private ProcessXml() {
	}

	/**
	 * @param root the name of the root element
	 * @param element the name of the element of each object
	 * @param data null, one object or a collection of objects
	 * @param languageCode when not null, the description of each object in this language is added
	 */
	public static String convert(String root, String element, Object data, String languageCode) throws IOException {
		return convert(root, element, data, languageCode, null);
	}

	/** as above, writing only the named properties when names is not null */
	public static String convert(String root, String element, Object data, String languageCode, Set<String> names)
			throws IOException {
		try {
			return write(root, element, data, languageCode, names);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("The XML response " + root + " could not be written", e);
		}
	}

	public static String convert(String root, String element, Object data) throws IOException {
		return convert(root, element, data, null);
	}

	private static String write(String root, String element, Object data, String languageCode, Set<String> names)
			throws Exception {
		Collection<?> objects = data == null ? Collections.emptyList()
				: data instanceof Collection ? (Collection<?>) data : Collections.singletonList(data);
		StringWriter out = new StringWriter();
		XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		xml.writeStartDocument("UTF-8", "1.0");
		xml.writeStartElement(root);
		for (Object o : objects) {
			writeObject(xml, element, o, languageCode, names);
		}
		xml.writeEndElement();
		xml.writeEndDocument();
		xml.close();
		return out.toString();
	}

	private static void writeObject(XMLStreamWriter xml, String element, Object o, String languageCode, Set<String> names)
			throws Exception {
		xml.writeStartElement(element);
		BeanInfo info = Introspector.getBeanInfo(o.getClass(), Object.class);
		for (PropertyDescriptor p : info.getPropertyDescriptors()) {
			Method read = p.getReadMethod();
			if (read == null || read.getParameterCount() > 0 || names != null && !names.contains(p.getName()))
				continue;
			Class<?> type = p.getPropertyType();
			if (isPlain(type)) {
				writeValue(xml, capitalize(p.getName()), read.invoke(o));
			} else if (PersistentObject.class.isAssignableFrom(type)) {
				PersistentObject ref = (PersistentObject) read.invoke(o);
				if (ref != null)
					writeValue(xml, capitalize(p.getName()) + "ID", ref.getID());
			}
		}
		if (languageCode != null && o instanceof PersistentObjectDesc && ((PersistentObjectDesc) o).getAllDescriptions() != null) {
			for (DescriptionObject d : ((PersistentObjectDesc) o).getAllDescriptions()) {
				if (d.getLanguage() != null && languageCode.equalsIgnoreCase(d.getLanguage().getCode())) {
					writeValue(xml, "Description", d.getDescription());
					break;
				}
			}
		}
		xml.writeEndElement();
	}

	private static boolean isPlain(Class<?> type) {
		return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
				|| type == Boolean.class || type == Character.class || Date.class.isAssignableFrom(type);
	}

	private static void writeValue(XMLStreamWriter xml, String name, Object value) throws XMLStreamException {
		if (value == null)
			return;
		xml.writeStartElement(name);
		if (value instanceof Date)
			xml.writeCharacters(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format((Date) value));
		else
			xml.writeCharacters(String.valueOf(value));
		xml.writeEndElement();
	}

	private static String capitalize(String name) {
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
