/*
 * Size definition with its code, descriptions, measurements held as text, billing and grouping
 * references and several flags, all kept as plain fields behind getters and setters. It links to
 * other size definitions in two ways: a raw list of alternative sizes and a single unfinished-size
 * reference, which can lead into a chain of SizeDefinition objects. The static of method turns a
 * generic persistent object into a SizeDefinition: it builds a thin copy from a DTOCodeDesc and
 * casts anything else.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.dto.DTOCodeDesc;
import obvatia.bl.IPOCodeMLDescription;
import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

public class SizeDefinition extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw ArrayList with no element type, so the compiler checks nothing about what is stored and
	 * readers must cast each element.
	 */
	private ArrayList allAlternativeSizeDef;
	private String code;
	/**
	 * Held in its own field next to the multilingual descriptions inherited from
	 * PersistentObjectDesc; setDescription writes only this field.
	 */
	private String description;
	private int executedBy;
	private String legacySizeCode;
	/**
	 * Length and width are kept as strings, so no numeric format or unit is enforced here.
	 */
	private String length;
	private boolean productSizeDefined;
	private boolean reserveAlternativeSize;
	private SizeBillingGroup sizeBillingGroup;
	private SizeGroupingCode sizeGroupingCode;
	private String sortAddress;
	private boolean standardLength;
	/**
	 * A second description text, separate from description; neither setter touches the other
	 * field.
	 */
	private String strDescription;
	private boolean unfinishedLength;
	/**
	 * Another SizeDefinition, so one definition can point to a related size object; no check here
	 * limits what it points to.
	 */
	private SizeDefinition unfinishedSizeDefinition;
	private boolean usedForEmblem;
	private String width;

	public SizeDefinition() {
	}

	public SizeDefinition(long id) {
		super(id);
	}

	/**
	 * Returns the list itself, not a copy, so changes the caller makes show up in this object.
	 */
	public ArrayList getAllAlternativeSizeDef() {
		return allAlternativeSizeDef;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getExecutedBy() {
		return executedBy;
	}

	public void setExecutedBy(int executedBy) {
		this.executedBy = executedBy;
	}

	public String getLegacySizeCode() {
		return legacySizeCode;
	}

	public void setLegacySizeCode(String legacySizeCode) {
		this.legacySizeCode = legacySizeCode;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public boolean isProductSizeDefined() {
		return productSizeDefined;
	}

	public void setProductSizeDefined(boolean productSizeDefined) {
		this.productSizeDefined = productSizeDefined;
	}

	public boolean isReserveAlternativeSize() {
		return reserveAlternativeSize;
	}

	public void setReserveAlternativeSize(boolean reserveAlternativeSize) {
		this.reserveAlternativeSize = reserveAlternativeSize;
	}

	public SizeBillingGroup getSizeBillingGroup() {
		return sizeBillingGroup;
	}

	public void setSizeBillingGroup(SizeBillingGroup sizeBillingGroup) {
		this.sizeBillingGroup = sizeBillingGroup;
	}

	public SizeGroupingCode getSizeGroupingCode() {
		return sizeGroupingCode;
	}

	public void setSizeGroupingCode(SizeGroupingCode sizeGroupingCode) {
		this.sizeGroupingCode = sizeGroupingCode;
	}

	public String getSortAddress() {
		return sortAddress;
	}

	public boolean isStandardLength() {
		return standardLength;
	}

	public String getStrDescription() {
		return strDescription;
	}

	public boolean isUnfinishedLength() {
		return unfinishedLength;
	}

	public void setUnfinishedLength(boolean unfinishedLength) {
		this.unfinishedLength = unfinishedLength;
	}

	public SizeDefinition getUnfinishedSizeDefinition() {
		return unfinishedSizeDefinition;
	}

	public void setUnfinishedSizeDefinition(SizeDefinition unfinishedSizeDefinition) {
		this.unfinishedSizeDefinition = unfinishedSizeDefinition;
	}

	public boolean isUsedForEmblem() {
		return usedForEmblem;
	}

	public void setUsedForEmblem(boolean usedForEmblem) {
		this.usedForEmblem = usedForEmblem;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * Stores the caller's list by reference; null is allowed, and getAllAlternativeSizeDef then
	 * returns null.
	 */
	public void setAllAlternativeSizeDef(ArrayList allAlternativeSizeDef) {
		this.allAlternativeSizeDef = allAlternativeSizeDef;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}

	public void setStandardLength(boolean standardLength) {
		this.standardLength = standardLength;
	}

	public void setStrDescription(String strDescription) {
		this.strDescription = strDescription;
	}

	/**
	 * @return the size definition itself, or one built from a DTOCodeDesc read as ID, code and
	 *         description only
	 */
	public static SizeDefinition of(PersistentObject po) {
		// Only a DTOCodeDesc is converted. Any other argument takes the cast below: null comes
		// back as null, and an object that is not a SizeDefinition throws ClassCastException.
		if (!(po instanceof DTOCodeDesc))
			return (SizeDefinition) po;
		DTOCodeDesc dto = (DTOCodeDesc) po;
		// Only ID, code and description are copied; every other field of the new object keeps its
		// default, for example flags false, executedBy 0 and references null.
		SizeDefinition o = new SizeDefinition(dto.getID());
		o.setCode(dto.getCode());
		o.setDescription(dto.getDescription());
		return o;
	}
}
