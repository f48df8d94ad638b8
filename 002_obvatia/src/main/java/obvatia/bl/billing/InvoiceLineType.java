/*
 * Describes a kind of invoice line: its int type number, which also serves as its String code, the
 * tax group, tax type and turnover group it uses, its subtypes and special charges, and flags for
 * the minimum calculation, the purchase order check and printing. InvoiceManualMaintenance keeps
 * one instance per type number in an array indexed by getType and treats 16, 17 and 18 as its
 * special charge, minimum amount and tax line types; it copies isIncludeInMinimumCalc into the
 * subjectToMinimum flag of the lines it creates.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class InvoiceLineType extends PersistentObjectDesc implements IPOChild, IPOCodeMLDescription, ISpecialCharge {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space, not the char default of zero, until setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	private boolean defineSpecialCharge;
	private boolean defineTurnoverGroup;
	private long eanNumber;
	private String factoryDescription;
	private boolean includeInMinimumCalc;
	private boolean includePOCheck;
	/**
	 * Raw list with an unchecked element type, whereas subType holds only InvoiceLineSubType.
	 */
	private ArrayList specialCharges;
	private ArrayList<InvoiceLineSubType> subType;
	/**
	 * An int rather than a boolean; this class gives its values no meaning and checks no range.
	 */
	private int suppressPrinting;
	private TaxGroup taxGroup;
	private int taxType;
	private TurnoverGroup turnoverGroup;
	/**
	 * Also read and written as text through getCode and setCode, so setType and setCode change the
	 * same field.
	 */
	private int type;

	public InvoiceLineType() {
	}

	public InvoiceLineType(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public boolean isDefineSpecialCharge() {
		return defineSpecialCharge;
	}

	public void setDefineSpecialCharge(boolean defineSpecialCharge) {
		this.defineSpecialCharge = defineSpecialCharge;
	}

	public boolean isDefineTurnoverGroup() {
		return defineTurnoverGroup;
	}

	public void setDefineTurnoverGroup(boolean defineTurnoverGroup) {
		this.defineTurnoverGroup = defineTurnoverGroup;
	}

	public long getEANNumber() {
		return eanNumber;
	}

	public void setEANNumber(long eanNumber) {
		this.eanNumber = eanNumber;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public boolean isIncludeInMinimumCalc() {
		return includeInMinimumCalc;
	}

	public void setIncludeInMinimumCalc(boolean includeInMinimumCalc) {
		this.includeInMinimumCalc = includeInMinimumCalc;
	}

	public boolean isIncludePOCheck() {
		return includePOCheck;
	}

	public void setIncludePOCheck(boolean includePOCheck) {
		this.includePOCheck = includePOCheck;
	}

	public ArrayList getSpecialCharges() {
		return specialCharges;
	}

	public void setSpecialCharges(ArrayList specialCharges) {
		this.specialCharges = specialCharges;
	}

	public ArrayList<InvoiceLineSubType> getSubType() {
		return subType;
	}

	public void setSubType(ArrayList<InvoiceLineSubType> subType) {
		this.subType = subType;
	}

	public int getSuppressPrinting() {
		return suppressPrinting;
	}

	public void setSuppressPrinting(int suppressPrinting) {
		this.suppressPrinting = suppressPrinting;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public int getTaxType() {
		return taxType;
	}

	public void setTaxType(int taxType) {
		this.taxType = taxType;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** @return the type number, by which the program knows the line type (the special charges' window shows it with the description) */
	public String getCode() {
		return String.valueOf(type);
	}

	/**
	 * Parses with Integer.parseInt: "16" sets type 16, and getCode then returns "16"; null, blank
	 * or non-integer text throws NumberFormatException and leaves type unchanged.
	 */
	public void setCode(String code) {
		this.type = Integer.parseInt(code);
	}
}
