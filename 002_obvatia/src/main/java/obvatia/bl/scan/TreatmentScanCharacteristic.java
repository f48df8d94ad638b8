/*
 * Holds the value one characteristic took in a treatment scan, in three typed slots (date, number
 * and text), plus a back-reference to the owning scan. It carries no persistent id of its own.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.util.Date;
import obvatia.bl.garment.Characteristic;

public class TreatmentScanCharacteristic implements Serializable {

	private static final long serialVersionUID = 1L;

	private Characteristic characteristic;
	private Date dateValue;
	/**
	 * Because this is a primitive double, an unset value reads as 0.0 and cannot be told apart
	 * from an explicit zero. The date and text slots read null when unset.
	 */
	private double numberValue;
	private String stringValue;
	private TreatmentScan treatmentScan;

	public TreatmentScanCharacteristic() {
	}

	public Characteristic getCharacteristic() {
		return characteristic;
	}

	public void setCharacteristic(Characteristic characteristic) {
		this.characteristic = characteristic;
	}

	public void setDateValue(Date dateValue) {
		this.dateValue = dateValue;
	}

	public void setNumberValue(double numberValue) {
		this.numberValue = numberValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public void setTreatmentScan(TreatmentScan treatmentScan) {
		this.treatmentScan = treatmentScan;
	}

	public Date getDateValue() {
		return dateValue;
	}

	public double getNumberValue() {
		return numberValue;
	}

	public String getStringValue() {
		return stringValue;
	}

	public TreatmentScan getTreatmentScan() {
		return treatmentScan;
	}
}
