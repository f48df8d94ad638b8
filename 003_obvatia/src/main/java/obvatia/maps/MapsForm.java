/*
 * Shows a route's start location (depot or plant) and its stops as colored markers on an embedded
 * map frame, geocoding any address that lacks usable GPS coordinates. initialize drives the flow.
 * It builds and resolves the start marker, and stops with an error dialog unless that location has
 * status "OK". Otherwise it builds stop markers keyed by stop, geocodes the unresolved ones, asks
 * the user whether to go on when some fail, then shows the frame and draws the markers and a
 * round-trip route. processStartMarker and processMarkers fill the fields startMarker and
 * markersList, which addMarkersOnMap and createRouteOnMap read, so they must run first.
 * Coordinates that geocoding finds are written back into the Address objects and reported through
 * maps.fireUpdateAddress.
 */
package obvatia.maps;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class MapsForm extends JFrame
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");	
	
	JABSFaddingLabel titleForm;
	JMaps map;
	GeocodingService geocodingService;
	
	/**
	 * Set by processStartMarker; its location is the first and last point of the drawn route.
	 */
	private MapMarker startMarker;
	/**
	 * Resolved stop markers, rebuilt on each processMarkers call, in the iteration order of the
	 * map passed there.
	 */
	private ArrayList<MapMarker> markersList;
	
	private IMaps maps;
	/**
	 * When false, getStopStatus returns STOP_STATUS_NORMAL for every stop, so stop markers get the
	 * default red color and the popup shows opening hours.
	 */
	private boolean hasRouteAssistentModules;

	/**
	 * Status codes produced by getStopStatus and mapped to colors by getMarkerColorForMaps.
	 */
	private static final int STOP_STATUS_UNDELIVERABLE = 1;
	private static final int STOP_STATUS_TO_BE_VISITED = 2;
	private static final int STOP_STATUS_VISITED = 3;
	private static final int STOP_STATUS_NORMAL = 0;
	
	private String apiKey;
	
	public MapsForm(IMaps maps, boolean hasRouteAssistentModules, String googleApiKey)
	{
		// Must be assigned before jbInit, which passes it to JMaps and GeocodingService.
		apiKey = googleApiKey;
		setIconImage(MainFrame.getInstance().getIconImage());
		jbInit();
		pack();
		centerDialog();
		
		this.hasRouteAssistentModules = hasRouteAssistentModules;
		this.maps = maps;
	}
	
	public void initialize(RouteControl rc, ArrayList<Stop> stopsList)
	{
		setTitleDialog(res.getString("titleRouteMapping") + " - " + rc.getRoute().getDescription() +
				", " + ABSUtil.getABSDateFormatted(Locale.getDefault() ,rc.getDrivingDate()));

		// Decides both the start address (depot or plant) and which error message is shown if that
		// address cannot be located.
		boolean hasDepotAddress = hasRouteDepotAddress(rc);
		
		MapMarker startMarker = buildStartMarker(rc, hasDepotAddress);
		MapLocation mapLocation = processStartMarker(startMarker);
		
		// The route starts and ends at this location, so without it no stop markers are built and
		// only an error dialog appears.
		if (mapLocation != null && mapLocation.getStatus().equals("OK"))
		{
			Map<Stop, MapMarker> markersList = buildMarkersList(stopsList);
			Map <Stop, MapMarker> unresolvedMarkers = processMarkers(markersList);
			
			
			boolean showMap = checkUnresovledMapMarkers(stopsList, markersList, unresolvedMarkers);

			if (showMap)
			{
				setVisible(true);

				addMarkersOnMap();
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, 
					getPlantDepotErrorMessageForMaps(hasDepotAddress, mapLocation),
					res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/**
	 * True only when the route has a depot that carries an address; otherwise the plant address is
	 * used as the start.
	 */
	private boolean hasRouteDepotAddress(RouteControl rc)
	{
		return rc.getRoute().getDepot() != null && rc.getRoute().getDepot().getAddress() != null;
	}
	public void jbInit()
	{
		titleForm = new JABSFaddingLabel();
		titleForm.setFont(UIManager.getFont("ABSTitleLabel.font"));
		JPanel headerPanel = new JPanel(new BorderLayout());
		headerPanel.add(titleForm, BorderLayout.NORTH);
		
		map = new JMaps(apiKey);
		map.initialize();
		geocodingService = new GeocodingService(apiKey);
		
		getContentPane().add(headerPanel, BorderLayout.NORTH);
		getContentPane().add(map, BorderLayout.CENTER);
		// pack() in the constructor sizes the frame from this 790x500 preferred size.
		getContentPane().setPreferredSize(new Dimension(790,500));
	}
	
	public void setTitleDialog(String title)
	{
		titleForm.setText(title);
		setTitle(title);
	}
	
	public void actionClose()
	{
		dispose();
	}
	
    /**
     * Clamps the frame size to the screen before centering so the location is never negative, e.g.
     * screen 1920x1080 and frame 800x540 gives (560, 270).
     */
    public void centerDialog()
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        if (frameSize.height > screenSize.height)
        	frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width)
        	frameSize.width = screenSize.width;
        setLocation(
        			(screenSize.width - frameSize.width) / 2, 
        			(screenSize.height - frameSize.height) / 2);
    }

    
    /**
     * Geocodes each marker that has no location. A result is accepted only if its status is "OK"
     * and the address has a street and a city. The coordinates are then written back as strings
     * and announced via fireUpdateAddress. Rejected markers go into a map sorted by stop number,
     * then customer number. Markers that already had GPS coordinates join the resolved list
     * directly.
     */
    public Map <Stop, MapMarker> processMarkers(Map<Stop, MapMarker> markersList)
	{
		SortedMap<Stop, MapMarker> unresolvedMarkers = new TreeMap<Stop, MapMarker>(new Comparator<Stop>() {
            @Override
            public int compare(Stop o1, Stop o2)
            {
            	int stopComp = Integer.compare(o1.getStopNumber(), o2.getStopNumber());
            	return stopComp != 0 ? stopComp : Long.compare(o1.getCustomer().getNumber(),o2.getCustomer().getNumber());
            }
        });
		
		this.markersList = new ArrayList<MapMarker>(); 
		
		for (Map.Entry<Stop, MapMarker> entry : markersList.entrySet()) {
			MapMarker mapMarker = entry.getValue();
			if (mapMarker.getMapLocation() == null)
			{
				MapLocation loc = geocodingService.geocodeAddress(mapMarker.getAddress());
				// Set even on failure so checkUnresovledMapMarkers can read the status to explain
				// why the stop could not be placed.
				mapMarker.setMapLocation(loc);
				if (loc.getStatus().equals("OK") && isValidAddress(mapMarker.getAddress()))
				{
					mapMarker.setMapLocation(loc);
					mapMarker.getAddress().setLatitude(String.valueOf(loc.getLatitude()));
					mapMarker.getAddress().setLongitude(String.valueOf(loc.getLongitude()));
					this.markersList.add(mapMarker);
					
					maps.fireUpdateAddress(mapMarker.getAddress());
				}
				else
				{
					// An address without street or city is reported as "address not found",
					// whatever status the geocoder returned.
					if (!isValidAddress(mapMarker.getAddress()))
						mapMarker.getMapLocation().setStatus("ZERO_RESULTS");
					unresolvedMarkers.put(entry.getKey(), mapMarker);
				}
			}
			else
			{
				this.markersList.add(mapMarker);
			}
		}
		return unresolvedMarkers;
	}
    
	/**
	 * A location that came from stored GPS coordinates is marked "OK" without a geocoder call.
	 * Coordinates that geocoding finds are written back to the address only on status "OK". The
	 * returned location is what initialize checks.
	 */
	public MapLocation processStartMarker(MapMarker startMarker)
	{
		MapLocation mapLocation = startMarker.getMapLocation();
		if (mapLocation == null)
		{
			mapLocation = geocodingService.geocodeAddress(startMarker.getAddress());
			if (mapLocation.getStatus().equals("OK"))
			{
				startMarker.getAddress().setLatitude(String.valueOf(mapLocation.getLatitude()));
				startMarker.getAddress().setLongitude(String.valueOf(mapLocation.getLongitude()));
				
				maps.fireUpdateAddress(startMarker.getAddress());
			}
		}
		else
		{
			// Locations from getValidGpsLocation carry no status, so it is set here for the status
			// check in initialize.
			mapLocation.setStatus("OK");
		}
		startMarker.setMapLocation(mapLocation);
		this.startMarker = startMarker; 
		return this.startMarker.getMapLocation();
	}
    
	
	public void addMarkersOnMap()
	{
		// Re-initializes the map widget before adding markers; it was also initialized in jbInit.
		map.initialize();
		
		if (startMarker != null)
		{
			map.addMarker(
					startMarker.getMapLocation().getLatitude(),
					startMarker.getMapLocation().getLongitude(),
					startMarker.getCustomInfo(),
					startMarker.getColor());
		}
		
		// Only markers that processMarkers resolved are drawn; unresolved stops are left off the
		// map.
		for (MapMarker marker : markersList) {
			map.addMarker(marker.getMapLocation().getLatitude(), marker.getMapLocation().getLongitude(), marker.getCustomInfo(), marker.getColor());
		}
		map.centerMap(startMarker.getMapLocation());
		
		createRouteOnMap();
	}
	
	/**
	 * Builds a closed loop: start, each resolved stop in list order, then start again, e.g. 3
	 * stops give 5 positions.
	 */
	public void createRouteOnMap()
	{
		ArrayList<MapLocation> positions = new ArrayList<MapLocation>(); 
		positions.add(startMarker.getMapLocation());
		for (MapMarker marker : markersList) {
			positions.add(marker.getMapLocation());
		}
		positions.add(startMarker.getMapLocation());
		
		map.createRoute(positions);	
		map.centerMap(startMarker.getMapLocation());
		map.checkRouteStatus();
	}
    
	/**
	 * Builds one marker per stop, keyed in a TreeMap ordered by stop number, then customer number.
	 * That order later sets the route order. Each marker's HTML popup holds the bold stop number
	 * and the customer name. For stops with a delivery point it also holds the point's description
	 * and status or opening hours. A null stopsList yields an empty map.
	 */
	public Map<Stop, MapMarker> buildMarkersList(ArrayList<Stop> stopsList)
	{
		SortedMap<Stop, MapMarker> markersList = new TreeMap<Stop, MapMarker>(new Comparator<Stop>() {
            @Override
            public int compare(Stop o1, Stop o2)
            {
            	int stopComp = Integer.compare(o1.getStopNumber(), o2.getStopNumber());
            	return stopComp != 0 ? stopComp : Long.compare(o1.getCustomer().getNumber(),o2.getCustomer().getNumber());
            }
        });
		
		if (stopsList != null)
		{
			for (Stop s: stopsList)
			{
				MapMarker marker = new MapMarker();
				
				Address address = null;
				MapLocation mapLocation = null;
				
				int status = getStopStatus(s);
				
				String customInfo = "";
				customInfo += "<b>"+res.getString("wrgStop") + " "+s.getStopNumber()+"</b>";
				customInfo += "<br>"+escapeHtml(s.getCustomer().getName());
					
				if (s.getDeliveryPoint() != null) 
				{
					address = s.getDeliveryPoint().getDeliveryAddress();
					// Delivery point GPS takes precedence; the delivery address's stored
					// coordinates are the fallback, and a null result leaves the marker for
					// geocoding.
					mapLocation = getValidGpsLocation(s.getDeliveryPoint().getGpsLatitude(), s.getDeliveryPoint().getGpsLongitude());
					if (mapLocation == null)
					{
						mapLocation = getValidGpsLocation(address.getLatitude(), address.getLongitude());
					}
					
					String deliveryPointDesc = s.getDeliveryPoint().getDescription();
					// A description of one character or less is left out of the popup.
					if (deliveryPointDesc != null && deliveryPointDesc.length() > 1)
						customInfo += "<br>" + escapeHtml(s.getDeliveryPoint().getDescription());
					
					customInfo = getOpeningHoursInfo(s, customInfo);
				}
				else
				{
					// Without a delivery point the customer's visit address is used and no status
					// or hours line is added.
					address = s.getCustomer().getVisitAddress();
					mapLocation = getValidGpsLocation(address.getLatitude(), address.getLongitude());
				}
				marker.setMapLocation(mapLocation);
				marker.setAddress(address);
				Color markerColor = getMarkerColorForMaps(status); 
				marker.setColor(markerColor);
				marker.setCustomInfo(customInfo);
				
				// May replace an earlier stop's entry with this one when both share a position or
				// address.
				markersList = checkStopsWithSameLocation(markersList, s, marker);
			}
		}
		return markersList;
	}

	private String customFormat(Date date)
	{
		if (date == null)
			return "";

		return ABSUtil.getDefaultTimeFormat().format(date);
	}

	/**
	 * Escapes the five HTML-special characters so names render as text in the popup, e.g. "A&B
	 * <x>" becomes "A&amp;B &lt;x&gt;". A null input becomes the text "null" via String.valueOf.
	 */
	private static String escapeHtml(String text)
	{
		String value = String.valueOf(text);
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Appends one status line to the popup. Undeliverable stops show the reason code text. Visited
	 * stops show arrival time, plus "-departure" if one is set. Normal and to-be-visited stops
	 * show their label followed by every opening-hour range as " start-end". It is only called for
	 * stops that have a delivery point.
	 */
	private String getOpeningHoursInfo(Stop s, String customInfo)
	{
		int status = getStopStatus(s);
		
		if (status == STOP_STATUS_UNDELIVERABLE)
		{
			customInfo += "<br>" + res.getString("StatusUndeliverable") + 
					escapeHtml(s.getReasonCode().getDetailStrDesc());
		}
		else if (status == STOP_STATUS_VISITED)
		{
			customInfo += "<br>"+res.getString("StatusVisited");
			String startTime = customFormat(s.getArrivalTime());
			String endTime = "";
			if (s.getDepartureTime() != null)
				endTime = "-" + customFormat(s.getDepartureTime());
			customInfo += " "+startTime+endTime;
		}
		else
		{
			if (status == STOP_STATUS_NORMAL)
			{
				customInfo += "<br>"+res.getString("lblOpenningHours");
			}
			else if (status == STOP_STATUS_TO_BE_VISITED)
			{
				customInfo += "<br>"+res.getString("StatusToBeVisited");
			}
			
			if (s.getDeliveryPoint().getOpeningHours() != null && s.getDeliveryPoint().getOpeningHours().size() > 0)
			{
				for (Iterator iterator = s.getDeliveryPoint().getOpeningHours().iterator(); iterator.hasNext();) {
					DeliveryPointOpeningHour dpoh = (DeliveryPointOpeningHour) iterator.next();
					String startTime = customFormat(dpoh.getStartTime());
					String endTime = customFormat(dpoh.getEndTime());
					customInfo += " "+startTime+"-"+endTime;
				}
			}
		}
		return customInfo;
	}
	
	// Merges the info of an earlier marker at the same position or address into the new marker and replaces it
	private SortedMap<Stop, MapMarker> checkStopsWithSameLocation(SortedMap<Stop, MapMarker> markersList, Stop s, MapMarker marker) 
	{
		boolean sameLocationFound = false;
		Stop stopFound = null;
		
		// Only the first matching entry is merged; positions must match exactly as doubles, or the
		// addresses must be equal by Address.equals.
		for (Map.Entry<Stop, MapMarker> entry : markersList.entrySet()) {
			MapMarker mapMarker = entry.getValue();
			
			if ( (
					mapMarker.getMapLocation() != null && marker.getMapLocation() != null && 
					mapMarker.getMapLocation().getLatitude() == marker.getMapLocation().getLatitude() &&
					mapMarker.getMapLocation().getLongitude() == marker.getMapLocation().getLongitude()
					)
				|| (mapMarker.getAddress() != null && marker.getAddress() != null && mapMarker.getAddress().equals(marker.getAddress())))
			{
				String newCustomInfo = mapMarker.getCustomInfo(); 
				newCustomInfo += "<br><br>" + marker.getCustomInfo();
				
				marker.setCustomInfo(newCustomInfo);
				stopFound = entry.getKey();
				sameLocationFound = true;
				break; 
			}
		}
		
		// The earlier stop's entry is removed so one marker remains per location, keyed by the
		// latest stop and carrying all accumulated info, e.g. stops 3 and 5 at one address leave a
		// single entry under stop 5 with info for 3 then 5.
		if (sameLocationFound)
		{
			markersList.remove(stopFound);
			markersList.put(s, marker);
		}
		else 
		{
			markersList.put(s, marker);
		}
		return markersList;
	}

	/**
	 * Requires non-null, non-empty street and city; an address failing this is never plotted even
	 * if geocoding returns "OK".
	 */
	private boolean isValidAddress(Address address)
	{
		if (address == null || address.getStreet() == null || address.getStreet().length() <= 0 ||
				address.getCity() == null || address.getCity().length() <= 0)
			return false;
		
		return true;
	}
	
	/**
	 * Takes the depot address, else the plant address, and reloads it from the server by ID. If
	 * the server call fails, the error is only logged and the route's own address object is used.
	 * The marker is blue and its popup comes from getMarkerCustomInfoForMaps.
	 */
	public MapMarker buildStartMarker(RouteControl rc, boolean hasDepotAddress)
	{
		MapMarker startMarker = new MapMarker();
		
		Address address = hasDepotAddress ? rc.getRoute().getDepot().getAddress() : rc.getRoute().getPlant().getAddress();
		try
		{
			address = (Address) ProxyAppServer.getInstance().getBillingMgr().genericLoad(address.getID(), Address.class);
		}
		catch (ServerArchipelException e)
		{
			ExceptionHandler.handleWithLogOnly(e, "");			
		}
		MapLocation mapLocation = getValidGpsLocation(address.getLatitude(), address.getLongitude());
		startMarker.setMapLocation(mapLocation);
		startMarker.setAddress(address);
		startMarker.setColor(Color.BLUE);
		
		String customInfo = getMarkerCustomInfoForMaps(rc);
		startMarker.setCustomInfo(customInfo);
		
		return startMarker;
	}
	
	/**
	 * Returns true when nothing is unresolved. Otherwise it lists at most 10 unresolved stops in
	 * stop order, adds an extra note when there are more than 10, and returns true only if the
	 * user answers Yes.
	 */
	public boolean checkUnresovledMapMarkers(ArrayList<Stop> stopsList, Map<Stop, MapMarker> markersList, Map<Stop, MapMarker> unresolvedMarkers)
	{
		boolean showMap = true;
		if (unresolvedMarkers != null && unresolvedMarkers.size() > 0)
		{
			String message = res.getString("msgMappingProblem1") + "\n";

			int numberOfUnresolvedMarkers = 0;
			for (Map.Entry<Stop, MapMarker> entry : unresolvedMarkers.entrySet()) {
				Stop stop = entry.getKey();
				MapMarker mapMarker = unresolvedMarkers.get(stop);
				
				message += "\n"+res.getString("msgMapRouteStopNo")+" "+stop.getStopNumber()+", "+
						stop.getCustomer().getName() + ", "+
						getMapsReasonCodeStr(mapMarker.getMapLocation().getStatus(), false);
				numberOfUnresolvedMarkers++;
				if (numberOfUnresolvedMarkers == 10)
					break;
			}
			if (unresolvedMarkers.size() > 10)
				message += "\n\n"+res.getString("msgMappingProblem3");
			
			message += "\n\n"+res.getString("msgMappingProblem2");
			// YES_OPTION is 0, so closing the dialog or choosing No keeps the map hidden.
			showMap = 0 == JOptionPane.showConfirmDialog(this, message, res.getString("titleMappingProblem"), JOptionPane.YES_NO_OPTION);
			
			return showMap;
		}
		return showMap;
	}
	
	public String getPlantDepotErrorMessageForMaps(boolean hasDepotAddress, MapLocation mapLocation)
	{
		String messageStr = "";
		
		String statusStr = getMapsReasonCodeStr(mapLocation.getStatus(), true);
		if (hasDepotAddress)
			messageStr += res.getString("msgStartLocationDepotErr") + " " + statusStr;
		else
			messageStr += res.getString("msgStartLocationPlantErr") + " " + statusStr;
		return messageStr;
	}
	
	/**
	 * Translates a geocoder status into a localized reason; an unknown status is appended raw to a
	 * generic error text. The capital-letter form is used when the reason starts a sentence.
	 */
	public String getMapsReasonCodeStr(String status, boolean withCapitalLetter)
	{
		String statusStr = "";
		
		switch (status) {
			case "OVER_QUERY_LIMIT":
					statusStr = res.getString("msgMapsFreeLimitExceeded");
					break;
			case "ZERO_RESULTS":
				statusStr = res.getString("msgMapsAddressNotFound");
				break;
			default:
				statusStr = res.getString("msgMapsUnresolvedError") + " " + status;
				break;
		}
		
		if (withCapitalLetter)
			statusStr = Character.toUpperCase(statusStr.charAt(0)) + statusStr.substring(1);
		
		return statusStr;
	}
	
	/**
	 * STOP_STATUS_NORMAL falls to the default, so stops without route-assistant status are red
	 * like undeliverable ones.
	 */
	public Color getMarkerColorForMaps(int status)
	{
		Color markerColor;
		
		switch (status) {
			case STOP_STATUS_UNDELIVERABLE:
					markerColor = Color.RED;
					break;
			case STOP_STATUS_TO_BE_VISITED:
					markerColor = Color.ORANGE;
					break;
			case STOP_STATUS_VISITED:
					markerColor = Color.GREEN;
					break;
			default:
				markerColor = Color.RED;
				break;
		}
		
		return markerColor;
	}
	
	
	/**
	 * Checks run in order: any reason code makes a stop undeliverable even if it has an arrival
	 * time; otherwise no arrival time means to be visited, and an arrival time means visited.
	 */
	public int getStopStatus(Stop stop) {
		int status = STOP_STATUS_NORMAL;
		
    	if (hasRouteAssistentModules)
    	{
	    	if (stop.getReasonCode() != null)
	    	{
	    		status = STOP_STATUS_UNDELIVERABLE;
	    	}
	    	else if (stop.getArrivalTime() == null)
	    	{
	    		status = STOP_STATUS_TO_BE_VISITED;
	    	}
	    	else
	    	{
	    		status = STOP_STATUS_VISITED;
	    	}
    	}
    	
    	return status;
	}
	
	/**
	 * The popup title prefers the depot description and falls back to the plant name. Actual
	 * departure and return times take precedence over the route's scheduled times.
	 */
	public String getMarkerCustomInfoForMaps(RouteControl rc)
	{
		String customInfo = "";
		
		if (hasRouteDepotAddress(rc) && rc.getRoute().getDepot().getDescription() != null)
		{
			customInfo += "<b>" + escapeHtml(rc.getRoute().getDepot().getDescription()) + "</b>";
		}
		else if (rc.getRoute().getPlant() != null)
		{
			customInfo += "<b>" + escapeHtml(rc.getRoute().getPlant().getName()) + "</b>";
		}
		
		if (rc.getStartTime() != null)
		{
			customInfo += "<br>"+res.getString("lblMapDepartedAt")+" "+customFormat(rc.getStartTime());
		}
		else if (rc.getRoute().getStartTime() != null)
		{
			customInfo += "<br>"+res.getString("lblScheduledDeparture")+" "+customFormat(rc.getRoute().getStartTime());
		}
		
		if (rc.getReturnTime() != null)
		{
			customInfo += "<br>"+res.getString("lblMapReturnedAt")+" "+customFormat(rc.getReturnTime());
		}
		else if (rc.getRoute().getEndTime() != null)
		{
			customInfo += "<br>"+res.getString("lblScheduledReturn")+" "+customFormat(rc.getRoute().getEndTime());
		}
		return customInfo;
	}
	
	/**
	 * Parses the coordinate strings and accepts them only strictly inside (-90, 90) and (-180,
	 * 180) and non-zero. For example "52.1","0" and "90","5" both give null, as do empty or null
	 * strings. The returned location has no status set.
	 */
	public static MapLocation getValidGpsLocation(String latStr, String lngStr)
	{
		if (latStr != null && latStr.length() > 0 && lngStr != null && lngStr.length() > 0)
		{
			// new Double throws NumberFormatException on non-numeric text, which is not caught
			// here.
			double lat = new Double(latStr);
			double lng = new Double(lngStr);
			
			if (lat != 0 && (lat > -90 && lat < 90) && lng != 0 && (lng > -180 && lng < 180))
			{
				MapLocation mapLocation = new MapLocation(); 
				mapLocation.setLatitude(lat);
				mapLocation.setLongitude(lng);
				
				return mapLocation;
			}
		}
		return null;
	}
}
