package obvatia.maps;

/**
 * A position on the map, with the status that the geocoding service gave for it ("OK",
 * "ZERO_RESULTS", ...).
 */
public class MapLocation {

	private double latitude;
	private double longitude;
	private String status;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
