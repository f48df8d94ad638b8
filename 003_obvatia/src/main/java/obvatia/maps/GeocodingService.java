/*
 * Turns an Address into a MapLocation by asking a geocoding web service for XML. geocodeAddress is
 * the public entry point: getLocation builds the request URL, fetches and parses the response,
 * then reads the status and coordinates with XPath expressions. Any exception is logged, and the
 * caller then gets a location whose status is UNKNOWN_ERROR. The service's base URL comes from the
 * client setting GeocodingURL, with Google's endpoint as the fallback.
 */
package obvatia.maps;

import obvatia.bl.customer.Address;
import obvatia.forms.MainFrame;
import obvatia.util.ExceptionHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GeocodingService
{
	/**
	 * Shared by the three expression getters, which compile their expression anew on each call.
	 */
	private XPath xpath = XPathFactory.newInstance().newXPath();
	private String apiKey;


	/**
	 * @param googleApiKey Google API key sent with each request; if null, no key is sent
	 */
	public GeocodingService(String googleApiKey)
	{
		apiKey = googleApiKey;
	}

	private MapLocation getLocation(Address address) throws MalformedURLException, IOException, ParserConfigurationException, SAXException, XPathExpressionException {

		MapLocation location = new MapLocation();
		if(address != null)
		{
			Document doc = getGoogleResponse( address);
			String status = getValueFromResponse(doc, getExprStatus());
			location.setStatus(status.toUpperCase());

			// Latitude and longitude are set only when the service reports OK; for any other
			// status they are left unset here.
			if(status != null && status.equals("OK"))
			{
				final String lat = getValueFromResponse(doc, getExprLat());
				final String lng = getValueFromResponse(doc, getExprLng());

				// Parses the decimal text, so "52.52" becomes 52.52; non-numeric text throws
				// NumberFormatException, which geocodeAddress catches and logs.
				location.setLatitude(new Double(lat));
				location.setLongitude(new Double(lng));
			}
		}
		else
		{
			// A null address gets this status without any network request.
			location.setStatus("ZERO_RESULTS");
		}
		return location;
	}
	
	private XPathExpression  getExprStatus() throws XPathExpressionException {
		XPathExpression exprStatus = xpath.compile("//GeocodeResponse//status//text()");

		return exprStatus;
	}

	private XPathExpression  getExprLng() throws XPathExpressionException {
		XPathExpression exprStatus = xpath.compile("//GeocodeResponse//result//geometry//location//lng//text()");

		return exprStatus;
	}

	private XPathExpression getExprLat() throws XPathExpressionException {
		XPathExpression exprStatus = xpath.compile("//GeocodeResponse//result//geometry//location//lat//text()");

		return exprStatus;
	}



	/**
	 * The loop returns on its first pass, so only the first matching node's text is used; with no
	 * match the result is null.
	 */
	private String getValueFromResponse(Document doc, XPathExpression expr) throws XPathExpressionException {
		Object result = expr.evaluate(doc, XPathConstants.NODESET);
		NodeList nodes = (NodeList) result;
		for (int i = 0; i < nodes.getLength(); i++) {

			return  nodes.item(i).getNodeValue();

		}
		return null;
	}

	private Document getGoogleResponse(Address address) throws MalformedURLException, IOException,
			ParserConfigurationException, SAXException 
	{
		URL googleUrl = buildGoogleURL(address);

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// The response is parsed from the network, so DTDs and entities are not allowed
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new InputSource(
				googleUrl.openStream()));
		return doc;
	}
	
	private URL buildGoogleURL(Address address) throws MalformedURLException 
	{
		// For house number 12, street "Main St", city "Springfield" and a null state, this gives
		// "12+Main+St,+Springfield,+".
		final String addressStr = address.getHouseNr() + "+" + adjustString(address.getStreet())  +",+" +  adjustString(address.getCity()) +",+" +adjustString(address.getState());
		final String apiKeyStr = apiKey != null ? "&key="+apiKey : "";

		String encodedAdress = null;
		try {
			// URLEncoder turns each "+" into "%2B" and each "," into "%2C", so the replace
			// restores the plus separators: "12+Main+St%2C+Springfield%2C+".
			encodedAdress = URLEncoder.encode(addressStr, "UTF-8").replace("%2B", "+");
		} catch (UnsupportedEncodingException e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}

		// If encoding failed, the unencoded string is used instead.
		// The client's setting GeocodingURL names another address of the service; without it Google's stands.
		final String serviceUrl = MainFrame.getPropertyValue("GeocodingURL");
		// The setting is trimmed before the address query and the optional key parameter are
		// appended.
		final URL googleUrl = new URL((serviceUrl != null ? serviceUrl.trim() : "https://maps.googleapis.com/maps/api/geocode/xml") + "?address=" + (encodedAdress != null ? encodedAdress : addressStr) +apiKeyStr );

		return googleUrl;
	}

	private String adjustString(String text) {
		// Null parts become empty strings, so the text "null" never reaches the query.
		return text != null ? text.replace(" ", "+") : "";
	}



	public MapLocation geocodeAddress(Address address) 
	{
		MapLocation loc = new MapLocation();
		// Preset so a failure leaves this status, because loc is only replaced when getLocation
		// returns normally.
		loc.setStatus("UNKNOWN_ERROR");

		try {
			loc = getLocation(address);
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		} 

		return loc;
	}
}
