/*
 * Holds the settings of one antenna as a PersistentObject: whether it is active, its number, cable
 * loss, receive sensitivity and transmit power values, and the antenna model it uses. The model is
 * a shared UhfAntennaModel reference, and the model's gain is kept there, not here.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

public class UhfAntennaConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private int antennaNumber;
	/**
	 * Primitive fields read as 0 or false until set. The int index fields are stored apart from
	 * the power and sensitivity values, and nothing here keeps them in step.
	 */
	private double cableLoss;
	private int rxSensitivity;
	private int rxSensitivityIndex;
	private double txPowerActual;
	private double txPowerCalculated;
	private int txPowerIndex;
	private UhfAntennaModel uhfAntennaModel;

	public UhfAntennaConfiguration() {
	}

	public boolean isActive() {
		return active;
	}

	public int getAntennaNumber() {
		return antennaNumber;
	}

	public double getCableLoss() {
		return cableLoss;
	}

	public int getRxSensitivity() {
		return rxSensitivity;
	}

	public int getRxSensitivityIndex() {
		return rxSensitivityIndex;
	}

	public double getTxPowerActual() {
		return txPowerActual;
	}

	public double getTxPowerCalculated() {
		return txPowerCalculated;
	}

	public int getTxPowerIndex() {
		return txPowerIndex;
	}

	public UhfAntennaModel getUhfAntennaModel() {
		return uhfAntennaModel;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAntennaNumber(int antennaNumber) {
		this.antennaNumber = antennaNumber;
	}

	public void setCableLoss(double cableLoss) {
		this.cableLoss = cableLoss;
	}

	public void setTxPowerActual(double txPowerActual) {
		this.txPowerActual = txPowerActual;
	}

	public void setUhfAntennaModel(UhfAntennaModel uhfAntennaModel) {
		this.uhfAntennaModel = uhfAntennaModel;
	}
}
