package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * Uhf Antenna Configuration of the uhf domain, as its callers use it.
 */
public class UhfAntennaConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private Object antennaNumber;
	private Object cableLoss;
	private Object rxSensitivity;
	private Object rxSensitivityIndex;
	private Object txPowerActual;
	private Object txPowerCalculated;
	private Object txPowerIndex;
	private UhfAntennaModel uhfAntennaModel;

	public UhfAntennaConfiguration() {
	}

	public boolean isActive() {
		return active;
	}

	public Object getAntennaNumber() {
		return antennaNumber;
	}

	public Object getCableLoss() {
		return cableLoss;
	}

	public Object getRxSensitivity() {
		return rxSensitivity;
	}

	public Object getRxSensitivityIndex() {
		return rxSensitivityIndex;
	}

	public Object getTxPowerActual() {
		return txPowerActual;
	}

	public Object getTxPowerCalculated() {
		return txPowerCalculated;
	}

	public Object getTxPowerIndex() {
		return txPowerIndex;
	}

	public UhfAntennaModel getUhfAntennaModel() {
		return uhfAntennaModel;
	}
}
