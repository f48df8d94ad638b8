package obvatia.bl.applicationaccess;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * A system setting of one plant (a row of SYSTEMSETTING). Its value is stored as text; the type of
 * value tells how to read it: 'B' boolean ("Y"/"N"), 'C' one character, 'D' a date
 * ("yyyy-MM-dd"), 'F' a real number, 'I' an integer, 'L' a long integer, 'S' a text. The typed
 * getters and setters read and write the text in that form. The factory default is kept the same
 * way.
 */
public class SystemSetting extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** the form of a date value */
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	private String name;
	private Plant plant;
	private SettingGroup group;
	private String value;
	private char typeOfValue;
	private String factoryDefault;
	private boolean defaultAllowed;
	private boolean useAsDefault;
	private double minValue;
	private double maxValue;
	private String allowedChars;
	private String description;

	public SystemSetting() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public SettingGroup getGroup() {
		return group;
	}

	public void setGroup(SettingGroup group) {
		this.group = group;
	}

	/** the value as stored (text) */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public char getTypeOfValue() {
		return typeOfValue;
	}

	public void setTypeOfValue(char typeOfValue) {
		this.typeOfValue = typeOfValue;
	}

	public String getFactoryDefault() {
		return factoryDefault;
	}

	public void setFactoryDefault(String factoryDefault) {
		this.factoryDefault = factoryDefault;
	}

	public boolean isDefaultAllowed() {
		return defaultAllowed;
	}

	public void setDefaultAllowed(boolean defaultAllowed) {
		this.defaultAllowed = defaultAllowed;
	}

	public boolean isUseAsDefault() {
		return useAsDefault;
	}

	public void setUseAsDefault(boolean useAsDefault) {
		this.useAsDefault = useAsDefault;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public String getAllowedChars() {
		return allowedChars;
	}

	public void setAllowedChars(String allowedChars) {
		this.allowedChars = allowedChars;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean getBooleanValue() {
		return "Y".equalsIgnoreCase(trimmed(value));
	}

	public void setBooleanValue(boolean b) {
		value = b ? "Y" : "N";
	}

	public void setCharValue(char c) {
		value = String.valueOf(c);
	}

	public void setStringValue(String s) {
		value = s;
	}

	public int getIntValue() {
		String v = trimmed(value);
		return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
	}

	public void setIntValue(int i) {
		value = String.valueOf(i);
	}

	public long getLongValue() {
		String v = trimmed(value);
		return v == null || v.isEmpty() ? 0 : (long) Double.parseDouble(v);
	}

	public void setLongValue(long l) {
		value = String.valueOf(l);
	}

	public double getFloatValue() {
		String v = trimmed(value);
		return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	public void setFloatValue(double d) {
		value = String.valueOf(d);
	}

	/** @return the date value, or null when the setting holds no value */
	public Date getDateValue() throws ParseException {
		return parseDate(value);
	}

	public void setDateValue(Date date) {
		value = date == null ? null : new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/** @return the factory default of a date setting, or null when it has none */
	public Date getDateFactoryDefault() throws ParseException {
		return parseDate(factoryDefault);
	}

	/**
	 * @return the value in the object type of the type of value (Boolean, Character, Date, Float,
	 *         Integer, Long or String), or null when the setting holds no value
	 */
	public Object getTypedValue() throws ParseException {
		String v = trimmed(value);
		if (v == null || (v.isEmpty() && typeOfValue != 'S'))
			return null;
		switch (typeOfValue) {
		case 'B':
			return Boolean.valueOf(getBooleanValue());
		case 'C':
			return Character.valueOf(v.charAt(0));
		case 'D':
			return getDateValue();
		case 'F':
			return Float.valueOf((float) getFloatValue());
		case 'I':
			return Integer.valueOf(getIntValue());
		case 'L':
			return Long.valueOf(getLongValue());
		default:
			return value;
		}
	}

	private static Date parseDate(String text) throws ParseException {
		String v = trimmed(text);
		return v == null || v.isEmpty() ? null : new SimpleDateFormat(DATE_FORMAT).parse(v);
	}

	private static String trimmed(String text) {
		return text == null ? null : text.trim();
	}

	@Override
	public String toString() {
		return name;
	}
}
