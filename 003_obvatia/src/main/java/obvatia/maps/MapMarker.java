package obvatia.maps;

import obvatia.bl.customer.Address;

import java.awt.Color;

/**
 * A marker on the map: the address it stands for, its position once known, its colour and the
 * text shown when it is clicked.
 */
public class MapMarker {

	private Address address;
	private MapLocation mapLocation;
	private Color color;
	private String customInfo;

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public MapLocation getMapLocation() {
		return mapLocation;
	}

	public void setMapLocation(MapLocation mapLocation) {
		this.mapLocation = mapLocation;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}
}
