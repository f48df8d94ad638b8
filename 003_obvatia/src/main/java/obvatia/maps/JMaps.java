package obvatia.maps;

import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.Callback;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.io.IOUtils;

/**
 * JComponent that shows a map and can display a route on it 
 */
public class JMaps extends JPanel {
	ABSResourceBundle res = ABSResourceBundle.getBundle( "RouteStatusControl_Res" );
	Browser browser = new Browser();
	String apiKey;
	private static final String ROUTE_STATUS_OK = "OK";
	String htmlFile;
	BrowserView browserView;

	/**
	 * Constructor
	 *
	 */
	public JMaps(String googleApiKey) {
		apiKey = googleApiKey;
		jbInit();		
	}
	

	private void jbInit() {

		this.setLayout(new BorderLayout());

		// Placeholder view not tied to the browser until initialize() runs.
		browserView = new BrowserView();

		this.add(browserView, java.awt.BorderLayout.CENTER);
	}



	private BrowserView createBrowser() {
		BrowserView browserView = new BrowserView(browser);

		// Loads map.html with the API key filled in
		URL urlGoogleMaps = getClass().getResource("map.html");
		InputStream in = null;
		try {
			in = urlGoogleMaps.openStream();
			htmlFile = IOUtils.toString(in);

			// Without a key, the placeholder is removed, so the page requests the map without a
			// key parameter.
			htmlFile = htmlFile.replace("key=YOUR_API_KEY", apiKey != null ? "key="+apiKey : "");
			// Blocks until the page has loaded, so the script calls that follow run against the
			// loaded page.
			Browser.invokeAndWaitFinishLoadingMainFrame(browser, new Callback<Browser>() {
				public void invoke(Browser browser) {

					browser.loadHTML(htmlFile);
				}
			});

		} catch (IOException e) {
			ExceptionHandler.handle(e);
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				//Do nothing
			}
		}

		return browserView;
	}


	

	/**
	 * Adds the passed marker to the map
	 * @param latitude
	 * @param longitude
	 * @param markerDescription
	 * @param color
	 */
	public void addMarker(double latitude, double longitude, String markerDescription, Color color)
	{
		// Backslashes are escaped before quotes, otherwise the backslash added for a quote would
		// be doubled too. For example, O'Brien becomes O\'Brien.
		browser.executeJavaScript("document.addMarker("+ latitude +", " + longitude+ ", '" + markerDescription.replace("\\", "\\\\").replace("'", "\\'") + "', '" + convertColor(color)  +"');");
	}

	/**
	 * Draws a route through the passed positions on the map
	 * @param positions
	 */
	public void createRoute(ArrayList<MapLocation> positions) {
		browser.executeJavaScript("document.createRoute(" + transformToJavascriptArray(positions) + ");");

	}

	/**
	 * Sets the passed location to be the center of the map
	 * @param mapLocation that should be the center of the map
	 */
	public void centerMap(MapLocation mapLocation) {
		browser.executeJavaScript("document.setMapCenter("+ mapLocation.getLatitude() + ", " + mapLocation.getLongitude()  + ");");

	}

	/**
	 * This is the initialization method that can display the map
	 */
	public void initialize() {
		// BorderLayout lays out only the latest CENTER component, so this view takes the place of
		// the placeholder from jbInit().
		browserView = createBrowser();
		add(browserView, java.awt.BorderLayout.CENTER);			    
		
		browser.executeJavaScript("document.onload();");
	}


	/**
	 * Waits in the background for the route status and shows an error dialog if no route was found
	 */
	public void checkRouteStatus() {
		// Polling runs on its own thread, so the caller is not held up while the route is
		// computed.
		final Thread thread = new Thread () {		
			public void run () {
				String status = null;

				// Up to 1000 tries 10 ms apart, about 10 seconds, stopping at the first string
				// value.
				for(int i = 0; i < 1000; i++) {
					final JSValue value = browser.executeJavaScriptAndReturnValue("document.getRouteStatus();");

					if(value.isString()) {
						status = value.asString().getStringValue();
						break;
					}

					try {
						Thread.sleep( 10 );
					} catch (InterruptedException e) {
					}
				}

				// A null status means no status arrived in time; the message is then shown without
				// an error code.
				if(status == null || !status.equals(ROUTE_STATUS_OK))
				{
					String msg = res.getString("msgMapRouteCannotBeFound");
					if(status != null)
						msg += "\nError status code: " + status;
					JOptionPane.showMessageDialog(null, 
							msg, 
							res.getString("Error"), 
							JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		thread.start();	
	}

	
	/**
	 * Two locations give "[[1.0, 2.0], [3.0, 4.0]]", and an empty list gives "[]".
	 */
	private String transformToJavascriptArray(List<MapLocation> locationsList)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (MapLocation gpsLoc : locationsList) {

			String location = "";
			location = "[" + gpsLoc.getLatitude() +", " + gpsLoc.getLongitude()+ "]";

			sb.append( "").append(location).append( "").append( ", " );

		}
		// Only true after at least one location, and then it removes the trailing ", ".
		if (sb.length() > 1) { 
			sb.replace(sb.length()-2, sb.length(), ""); 
		}

		sb.append("]");

		return sb.toString();
	}
	
	private String convertColor(Color color) {
		
		if(Color.BLUE.equals(color))
			return "blue";
		
		if(Color.ORANGE.equals(color))
			return "orange";
		
		if(Color.GREEN.equals(color))
			return "green";
		
		// Any other colour, null included, is shown as red.
		return "red";
	}
}
