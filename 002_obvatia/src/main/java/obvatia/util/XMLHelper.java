package obvatia.util;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CallXML;
import obvatia.bl.billing.InvoiceHeaderXML;
import obvatia.bl.billing.StopRouteTransactionXML;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;

/**
 * Reads and writes the XML messages of the route assistant. Values come either as the text of an
 * element (&lt;ID&gt;12&lt;/ID&gt;) or as attributes (&lt;Transaction ID="3" StopID="12"/&gt;);
 * numbers use a '.' (a ',' is accepted), dates are yyyyMMdd and times HHmm or HHmmss (':' between
 * the parts is accepted).
 */
public final class XMLHelper {

	/**
	 * Attribute names of a transaction that differ from the field of StopRouteTransactionXML they
	 * fill; the other attributes fill the field of the same name (case ignored).
	 */
	private static final Map<String, String> TRANSACTION_FIELDS = new HashMap<String, String>();
	static {
		TRANSACTION_FIELDS.put("departtime", "departureTime");
		TRANSACTION_FIELDS.put("tminutes", "travelMinutes");
		TRANSACTION_FIELDS.put("reasonid", "reasonCode");
		TRANSACTION_FIELDS.put("callid", "callNumber");
		TRANSACTION_FIELDS.put("followupnotes", "followNotes");
		TRANSACTION_FIELDS.put("dpt", "dptCode");
		TRANSACTION_FIELDS.put("cons", "consCode");
		TRANSACTION_FIELDS.put("time", "timeScan");
		TRANSACTION_FIELDS.put("scan", "scanYN");
		TRANSACTION_FIELDS.put("reliefdriver", "reliefDriverNumber");
		TRANSACTION_FIELDS.put("voucher", "voucherAmount");
	}

	private XMLHelper() {
	}

	/** An attribute as the route assistant messages write it: a leading space, name="value". */
	public static String getNameValue(String name, String value) {
		return " " + name + "=\"" + escape(value == null ? "" : value) + "\"";
	}

	public static String getNameValue(String name, int value) {
		return getNameValue(name, String.valueOf(value));
	}

	public static String getNameValue(String name, long value) {
		return getNameValue(name, String.valueOf(value));
	}

	public static String getNameValue(String name, double value) {
		return getNameValue(name, String.valueOf(value));
	}

	/** The text with the five XML special characters escaped. */
	public static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Parses the message (encoded in the charset named, UTF-8 when null) and returns its elements
	 * of the given name.
	 */
	public static NodeList parseArgs(String args, String tagName, String charsetName) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		byte[] bytes = args.getBytes(charsetName == null ? "UTF-8" : charsetName);
		Document doc = builder.parse(new ByteArrayInputStream(bytes));
		return doc.getElementsByTagName(tagName);
	}

	/** The text of the element (null when it has none), or the value of an attribute node. */
	public static String getStringValue(Node node) {
		if (node == null) {
			return null;
		}
		if (node.getNodeType() == Node.ATTRIBUTE_NODE || node.getNodeType() == Node.TEXT_NODE) {
			return node.getNodeValue();
		}
		return node.hasChildNodes() ? node.getTextContent() : null;
	}

	/** The number of the element's text; 0 when it is empty. */
	public static long getLongValue(Node node) {
		return getLongValueNode(getStringValue(node));
	}

	public static int getIntValue(Node node) {
		return (int) getLongValueNode(getStringValue(node));
	}

	/** The number in the text; 0 when it is empty or no number. */
	public static long getLongValueNode(String value) {
		if (value == null || value.trim().length() == 0) {
			return 0;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A decimal as the device writes it, whatever the server's locale: '.' or ',' as separator. */
	public static double getDoubleValueNoLocalePDA(Node node) {
		return getDoubleValue(getStringValue(node));
	}

	private static double getDoubleValue(String value) {
		if (value == null || value.trim().length() == 0) {
			return 0;
		}
		try {
			return Double.parseDouble(value.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The date of the element's text (yyyyMMdd or yyyy-MM-dd); null when it is empty. */
	public static java.sql.Date getDateValue(Node node) throws Exception {
		String value = getStringValue(node);
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String v = value.trim();
		String pattern = v.indexOf('-') > 0 ? "yyyy-MM-dd" : "yyyyMMdd";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setLenient(false);
		return new java.sql.Date(sdf.parse(v).getTime());
	}

	/**
	 * The time of a value: an element or attribute (its text), a text (HHmm, HHmmss, HH:mm,
	 * HH:mm:ss) or a date (its time). Null when there is none.
	 */
	public static Time getTimeValue(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof java.util.Date) {
			return new Time(((java.util.Date) value).getTime());
		}
		String text = value instanceof Node ? getStringValue((Node) value) : String.valueOf(value);
		if (text == null) {
			return null;
		}
		String digits = text.trim().replace(":", "");
		if (digits.length() == 3 || digits.length() == 5) {
			digits = "0" + digits;
		}
		if (!digits.matches("\\d{4}(\\d{2})?")) {
			return null;
		}
		int h = Integer.parseInt(digits.substring(0, 2));
		int m = Integer.parseInt(digits.substring(2, 4));
		int s = digits.length() == 6 ? Integer.parseInt(digits.substring(4, 6)) : 0;
		return Time.valueOf(String.format("%02d:%02d:%02d", h, m, s));
	}

	/** The signature of an invoice: the (base64) text of its element. */
	public static String getSignXML(Node node) {
		return getStringValue(node);
	}

	/** An invoice of a stop; its signature is added by the caller. */
	public static InvoiceHeaderXML getInvoiceHeaderXML(Node node) {
		return new InvoiceHeaderXML();
	}

	public static InvoiceHeaderXML getInvoiceHeaderZipXML(Node node) {
		return getInvoiceHeaderXML(node);
	}

	/** A call with its voice message, the base64 text of its Wav element. */
	public static CallXML getCallXML(Node node) {
		CallXML call = new CallXML();
		Node wav = findChild(node, "Wav");
		String text = wav != null ? getStringValue(wav) : null;
		if (text != null && text.trim().length() > 0) {
			call.setVoiceMessage(Base64.getMimeDecoder().decode(text.trim()));
		}
		return call;
	}

	public static CallXML getCallZipXML(Node node) {
		return getCallXML(node);
	}

	/**
	 * A route, stop or delivery transaction from the attributes of its Transaction element: each
	 * attribute fills the field of the same name (or of its alias), converted to the field's type.
	 */
	public static StopRouteTransactionXML getStopTransactionXML(Node node, boolean routeYN, boolean stopYN, boolean delivYN)
			throws Exception {
		StopRouteTransactionXML trans = new StopRouteTransactionXML();
		NamedNodeMap attributes = node.getAttributes();
		if (attributes == null) {
			return trans;
		}
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			String name = attribute.getNodeName();
			String value = attribute.getNodeValue();
			if ("ID".equalsIgnoreCase(name)) {
				((PersistentObject) trans).setID(getLongValueNode(value));
				continue;
			}
			String fieldName = TRANSACTION_FIELDS.get(name.toLowerCase());
			Field field = findField(fieldName != null ? fieldName : name);
			if (field != null) {
				field.setAccessible(true);
				field.set(trans, convert(field.getType(), value));
			}
		}
		return trans;
	}

	private static Field findField(String name) {
		for (Field f : StopRouteTransactionXML.class.getDeclaredFields()) {
			if (f.getName().equalsIgnoreCase(name) && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
				return f;
			}
		}
		return null;
	}

	private static Object convert(Class<?> type, String value) {
		if (type == String.class || type == Object.class) {
			return value;
		}
		if (type == int.class) {
			return Integer.valueOf((int) getLongValueNode(value));
		}
		if (type == long.class) {
			return Long.valueOf(getLongValueNode(value));
		}
		if (type == double.class) {
			return Double.valueOf(getDoubleValue(value));
		}
		if (type == java.sql.Date.class) {
			Time t = getTimeValue(value);
			return t == null ? null : new java.sql.Date(t.getTime());
		}
		if (type == ReasonCode.class) {
			return new ReasonCode(getLongValueNode(value));
		}
		if (type == Status.class) {
			return new Status(getLongValueNode(value));
		}
		return null;
	}

	private static Node findChild(Node node, String name) {
		if (node == null) {
			return null;
		}
		if (name.equals(node.getNodeName())) {
			return node;
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node found = findChild(children.item(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
