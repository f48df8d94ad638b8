/*
 * Holds one predefined value of a Characteristic, as either a number or a string, together with a
 * default marker and a sequence number. It is an IPOChild with a one-character dbFlag.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class CharacteristicPredefValue extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Characteristic characteristic;
	/**
	 * Starts as a space character until setDbFlag is called.
	 */
	private char dbFlag = ' ';
	private boolean defaultValue;
	private Double numberValue;
	/**
	 * An int here, whereas CharacteristicsTemplateLine keeps its sequence as a short.
	 */
	private int sequenceNumber;
	private String stringValue;

	public CharacteristicPredefValue() {
	}

	public CharacteristicPredefValue(long id) {
		super(id);
	}

	public Characteristic getCharacteristic() {
		return characteristic;
	}

	public void setCharacteristic(Characteristic characteristic) {
		this.characteristic = characteristic;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public boolean isDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Double getNumberValue() {
		return numberValue;
	}

	/**
	 * A literal such as 2.5 binds to this primitive overload and is autoboxed to a Double. Passing
	 * null can only match the Double overload below, which is the way to clear the value.
	 */
	public void setNumberValue(double numberValue) {
		this.numberValue = numberValue;
	}

	public void setNumberValue(Double numberValue) {
		this.numberValue = numberValue;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}
}
