/*
 * Holds one colour record: code, pantoneCode and ralCode, descriptions, a country id, a repair
 * address, a byte for residential services, a list of business units, and flags for where the
 * colour may be used. The four usage flags (embroidery, background, border, text) and
 * onlyAvailableForBUs each have two setters, setX and setIsX, and both write the same field, so
 * either form changes what the matching isX getter returns. All other accessors read or write one
 * field with no checks or derived values.
 */
package obvatia.bl.product;

import obvatia.bl.IPOCodeMLDescription;
import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

public class Color extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw ArrayList, so its elements come back as Object and callers must cast them. The getter
	 * returns the stored list itself, so changes made through it show in this colour.
	 */
	private ArrayList allBusinesssUnitsPerColor;
	private String code;
	/**
	 * Reads 0 until setCountryId is called.
	 */
	private long countryId;
	private String description;
	private boolean embroideryColor;
	private String firstDescription;
	private boolean forBackground;
	private boolean forBorder;
	private boolean forText;
	private boolean isEmbroideryColor;
	private boolean isForBackground;
	private boolean isForBorder;
	private boolean isForText;
	private boolean isOnlyAvailableForBUs;
	private boolean onlyAvailableForBUs;
	private String pantoneCode;
	private String ralCode;
	private String repairAddress;
	/**
	 * A byte rather than a boolean, so it can hold values other than 0 and 1; this class puts no
	 * range on it.
	 */
	private byte useForResidentialServices;
	private boolean usedForEmblem;

	public Color() {
	}

	public Color(long id) {
		super(id);
	}

	public ArrayList getAllBusinesssUnitsPerColor() {
		return allBusinesssUnitsPerColor;
	}

	public void setAllBusinesssUnitsPerColor(ArrayList allBusinesssUnitsPerColor) {
		this.allBusinesssUnitsPerColor = allBusinesssUnitsPerColor;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getCountryId() {
		return countryId;
	}

	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Reads embroideryColor, the field written by both setEmbroideryColor and
	 * setIsEmbroideryColor.
	 */
	public boolean isEmbroideryColor() {
		return embroideryColor;
	}

	public String getFirstDescription() {
		return firstDescription;
	}

	public boolean isForBackground() {
		return forBackground;
	}

	public boolean isForBorder() {
		return forBorder;
	}

	public boolean isForText() {
		return forText;
	}

	/**
	 * Writes the same field as setEmbroideryColor. The three setIsFor setters below likewise write
	 * forBackground, forBorder and forText, the same fields as their setFor counterparts.
	 */
	public void setIsEmbroideryColor(boolean isEmbroideryColor) {
		this.embroideryColor = isEmbroideryColor;
	}

	public void setIsForBackground(boolean isForBackground) {
		this.forBackground = isForBackground;
	}

	public void setIsForBorder(boolean isForBorder) {
		this.forBorder = isForBorder;
	}

	public void setIsForText(boolean isForText) {
		this.forText = isForText;
	}

	/**
	 * Writes onlyAvailableForBUs, the same field setOnlyAvailableForBUs writes and
	 * isOnlyAvailableForBUs reads.
	 */
	public void setIsOnlyAvailableForBUs(boolean isOnlyAvailableForBUs) {
		this.onlyAvailableForBUs = isOnlyAvailableForBUs;
	}

	public boolean isOnlyAvailableForBUs() {
		return onlyAvailableForBUs;
	}

	public String getPantoneCode() {
		return pantoneCode;
	}

	public String getRalCode() {
		return ralCode;
	}

	public String getRepairAddress() {
		return repairAddress;
	}

	public byte getUseForResidentialServices() {
		return useForResidentialServices;
	}

	public void setUseForResidentialServices(byte useForResidentialServices) {
		this.useForResidentialServices = useForResidentialServices;
	}

	public boolean isUsedForEmblem() {
		return usedForEmblem;
	}

	public void setUsedForEmblem(boolean usedForEmblem) {
		this.usedForEmblem = usedForEmblem;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEmbroideryColor(boolean embroideryColor) {
		this.embroideryColor = embroideryColor;
	}

	public void setFirstDescription(String firstDescription) {
		this.firstDescription = firstDescription;
	}

	public void setForBackground(boolean forBackground) {
		this.forBackground = forBackground;
	}

	public void setForBorder(boolean forBorder) {
		this.forBorder = forBorder;
	}

	public void setForText(boolean forText) {
		this.forText = forText;
	}

	public void setOnlyAvailableForBUs(boolean onlyAvailableForBUs) {
		this.onlyAvailableForBUs = onlyAvailableForBUs;
	}

	public void setPantoneCode(String pantoneCode) {
		this.pantoneCode = pantoneCode;
	}

	public void setRalCode(String ralCode) {
		this.ralCode = ralCode;
	}

	public void setRepairAddress(String repairAddress) {
		this.repairAddress = repairAddress;
	}
}
