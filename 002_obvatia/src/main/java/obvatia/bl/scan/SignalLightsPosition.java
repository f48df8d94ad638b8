/*
 * Collects, for one position number, the event codes and flags added to it. Both lists start empty
 * and only grow: each add call appends in call order and keeps duplicates.
 */
package obvatia.bl.scan;

import java.util.ArrayList;
import java.io.Serializable;
import obvatia.bl.garment.Flag;

public class SignalLightsPosition implements Serializable {

	private static final long serialVersionUID = 1L;

	private short position;
	private ArrayList<Integer> events = new ArrayList<Integer>();
	private ArrayList<Flag> flags = new ArrayList<Flag>();

	public SignalLightsPosition() {
	}

	public void setPosition(short position) {
		this.position = position;
	}

	public void addEvents(int event) {
		events.add(event);
	}

	public void addFlags(Flag flag) {
		flags.add(flag);
	}
}
