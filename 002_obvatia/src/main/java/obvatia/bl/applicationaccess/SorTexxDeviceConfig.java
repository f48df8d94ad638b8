/*
 * Holds the configuration of one device of a plant as a persistent object. It keeps the network
 * address (IP number and port), sensor timing and attachment flags, mode flags, the compartments
 * and the workstation bound to one of three LED colours. setWorkstation records the colour in
 * colorIndex, keeps only the matching workstation field and clears the other two.
 * getWorkstationForColorIndex reads a workstation back by colour, while the separate colour
 * setters write only their own field.
 */
package obvatia.bl.applicationaccess;

import java.util.Collection;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class SorTexxDeviceConfig extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** the LED colours of the device's workstations */
	public static final int COLOR_RED = 1;
	public static final int COLOR_GREEN = 2;
	public static final int COLOR_YELLOW = 3;

	/**
	 * Starts at 0, which matches no colour constant, so
	 * getWorkstationForColorIndex(getColorIndex()) returns null until setWorkstation is called.
	 */
	private int colorIndex;
	/**
	 * Null until set; each compartment points back here only through its own
	 * setSorTexxDeviceConfig, which this setter does not call.
	 */
	private Collection<SorTexxDevCompartment> compartments;
	private boolean confirmModeDefOn;
	private boolean debugMode;
	private String description;
	private Workstation greenWorkstation;
	private String ipNumber;
	private int noOfSimultaneousItems;
	private Plant plant;
	private int port;
	private Workstation redWorkstation;
	private int sensorDelayTime;
	private int sensorPollInterval;
	private boolean sensorsAttached;
	private boolean userMayChangeMode;
	private boolean warningLightAttached;
	private Workstation yellowWorkstation;

	public SorTexxDeviceConfig() {
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public Collection<SorTexxDevCompartment> getCompartments() {
		return compartments;
	}

	public void setCompartments(Collection<SorTexxDevCompartment> compartments) {
		this.compartments = compartments;
	}

	public boolean isConfirmModeDefOn() {
		return confirmModeDefOn;
	}

	public void setConfirmModeDefOn(boolean confirmModeDefOn) {
		this.confirmModeDefOn = confirmModeDefOn;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Writes only the green field, leaving colorIndex and the red and yellow workstations as they
	 * were, unlike setWorkstation.
	 */
	public void setGreenWorkstation(Workstation greenWorkstation) {
		this.greenWorkstation = greenWorkstation;
	}

	public String getIpNumber() {
		return ipNumber;
	}

	public void setIpNumber(String ipNumber) {
		this.ipNumber = ipNumber;
	}

	public int getNoOfSimultaneousItems() {
		return noOfSimultaneousItems;
	}

	public void setNoOfSimultaneousItems(int noOfSimultaneousItems) {
		this.noOfSimultaneousItems = noOfSimultaneousItems;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * As with green, only this field changes.
	 */
	public void setRedWorkstation(Workstation redWorkstation) {
		this.redWorkstation = redWorkstation;
	}

	public int getSensorDelayTime() {
		return sensorDelayTime;
	}

	public void setSensorDelayTime(int sensorDelayTime) {
		this.sensorDelayTime = sensorDelayTime;
	}

	public int getSensorPollInterval() {
		return sensorPollInterval;
	}

	public void setSensorPollInterval(int sensorPollInterval) {
		this.sensorPollInterval = sensorPollInterval;
	}

	public boolean isSensorsAttached() {
		return sensorsAttached;
	}

	public void setSensorsAttached(boolean sensorsAttached) {
		this.sensorsAttached = sensorsAttached;
	}

	public boolean isUserMayChangeMode() {
		return userMayChangeMode;
	}

	public void setUserMayChangeMode(boolean userMayChangeMode) {
		this.userMayChangeMode = userMayChangeMode;
	}

	public boolean isWarningLightAttached() {
		return warningLightAttached;
	}

	public void setWarningLightAttached(boolean warningLightAttached) {
		this.warningLightAttached = warningLightAttached;
	}

	/** @return the workstation of the LED colour (COLOR_RED, COLOR_GREEN or COLOR_YELLOW), or null */
	public Workstation getWorkstationForColorIndex(int colorIndex) {
		// For example, colour 2 gives the green workstation, while 0, 4 or any other value gives
		// null.
		switch (colorIndex) {
		case COLOR_RED:
			return redWorkstation;
		case COLOR_GREEN:
			return greenWorkstation;
		case COLOR_YELLOW:
			return yellowWorkstation;
		default:
			return null;
		}
	}

	/** makes the workstation the one of the LED colour, which becomes the colour of this device */
	public void setWorkstation(Workstation workstation, int colorIndex) {
		// Example: setWorkstation(ws, 3) stores colorIndex 3, makes the yellow workstation ws and
		// clears red and green. An unknown colour such as 5 clears all three yet still stores 5.
		this.colorIndex = colorIndex;
		redWorkstation = colorIndex == COLOR_RED ? workstation : null;
		greenWorkstation = colorIndex == COLOR_GREEN ? workstation : null;
		yellowWorkstation = colorIndex == COLOR_YELLOW ? workstation : null;
	}

	/**
	 * As with green, only this field changes.
	 */
	public void setYellowWorkstation(Workstation yellowWorkstation) {
		this.yellowWorkstation = yellowWorkstation;
	}
}
