/*
 * Describes one component of a signal lights set: its type, event code, description, flags list
 * and position in the set, plus a link to the set it belongs to.
 */
package obvatia.bl.scan;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class SignalLightsSetComponent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setAllFlags is called, because nothing in this class creates the list.
	 */
	private ArrayList allFlags;
	private int componentType;
	private String description;
	private int event;
	/**
	 * Declared as Object, so the int from the constructor is stored boxed as an Integer.
	 * setSequenceNumber accepts any object, so code reading the value cannot count on getting an
	 * Integer.
	 */
	private Object sequenceNumber;
	private SignalLightsSet signalLightsSet;

	/** a component at the position (its sequence number in the set), -1 for a new one */
	public SignalLightsSetComponent(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public ArrayList getAllFlags() {
		return allFlags;
	}

	public int getComponentType() {
		return componentType;
	}

	public void setComponentType(int componentType) {
		this.componentType = componentType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getEvent() {
		return event;
	}

	public void setEvent(int event) {
		this.event = event;
	}

	public Object getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(Object sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setSignalLightsSet(SignalLightsSet signalLightsSet) {
		this.signalLightsSet = signalLightsSet;
	}

	public void setAllFlags(ArrayList allFlags) {
		this.allFlags = allFlags;
	}
}
