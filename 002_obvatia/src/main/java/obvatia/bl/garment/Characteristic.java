/*
 * Defines one configurable characteristic: a code, an active flag, a data type with length and
 * decimals, optional numeric bounds, and default values for the number, string and date kinds. It
 * also holds a tooltip, a Dialogs link and the list of CharacteristicPredefValue choices.
 * CharacteristicsTemplateLine extends this class, so every template line carries the same
 * settings. The class only stores values, and nothing here checks a default against minValue,
 * maxValue, length or decimals.
 */
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.IPOActive;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.IPOCodeMLDescription;
import java.util.ArrayList;

public class Characteristic extends PersistentObjectDesc implements IPOCodeMLDescription, IPOActive {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Null until set. The getter returns the stored list rather than a copy.
	 */
	private ArrayList<CharacteristicPredefValue> characteristicsPredefValues;
	private String code;
	private boolean comingFromFlexFields;
	/**
	 * A plain int whose values are defined outside this class. It is 0 until set.
	 */
	private int datatype;
	private int decimals;
	/**
	 * The date default is only a boolean flag, while the number and string defaults hold actual
	 * values.
	 */
	private boolean defDateValue;
	/**
	 * A boxed Double, so null can mean no numeric default.
	 */
	private Double defNumberValue;
	private String defStringValue;
	/**
	 * Null unless setDialog is called.
	 */
	private Dialogs dialog;
	private boolean keepValue;
	private int length;
	private boolean mandatory;
	/**
	 * maxValue and minValue are boxed Doubles, so null means no bound. A primitive double would
	 * default to 0.0 and read like a real limit.
	 */
	private Double maxValue;
	private Double minValue;
	private String tooltip;

	/**
	 * All references start null and all booleans false until the setters fill them.
	 */
	public Characteristic() {
	}

	public Characteristic(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList<CharacteristicPredefValue> getCharacteristicsPredefValues() {
		return characteristicsPredefValues;
	}

	public void setCharacteristicsPredefValues(ArrayList<CharacteristicPredefValue> characteristicsPredefValues) {
		this.characteristicsPredefValues = characteristicsPredefValues;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isComingFromFlexFields() {
		return comingFromFlexFields;
	}

	public int getDatatype() {
		return datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public boolean isDefDateValue() {
		return defDateValue;
	}

	public void setDefDateValue(boolean defDateValue) {
		this.defDateValue = defDateValue;
	}

	public Double getDefNumberValue() {
		return defNumberValue;
	}

	public void setDefNumberValue(Double defNumberValue) {
		this.defNumberValue = defNumberValue;
	}

	public String getDefStringValue() {
		return defStringValue;
	}

	public void setDefStringValue(String defStringValue) {
		this.defStringValue = defStringValue;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public boolean isKeepValue() {
		return keepValue;
	}

	public void setKeepValue(boolean keepValue) {
		this.keepValue = keepValue;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public Double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}

	public Double getMinValue() {
		return minValue;
	}

	public void setMinValue(Double minValue) {
		this.minValue = minValue;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public void setComingFromFlexFields(boolean comingFromFlexFields) {
		this.comingFromFlexFields = comingFromFlexFields;
	}
}
