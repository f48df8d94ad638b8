/*
 * Describes how ID codes are laid out for a business unit, supplier and currency: a fixed length,
 * a format, a lowest and a highest code, figures on the codes in use and flags for generating
 * codes. Beside the plain getters and setters, doesMatchConfiguration tests a given code against
 * the length and, for some formats, the range, with inRange doing the text comparison against the
 * bounds.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Supplier;

public class UniqueIdConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private Currency currency;
	private int format;
	private boolean generateIDCodes;
	private int length;
	private String maxIDCodesInUse;
	/**
	 * The range bounds are text, not numbers, so format 2 can parse them as hexadecimal while
	 * formats 1 and 4 compare them as text.
	 */
	private String maximumRange;
	private String minIDCodesInUse;
	private String minimumRange;
	private long nrIDCodesInUse;
	private int packageType;
	private boolean prevGenerateIDCodes;
	private boolean primaryID;
	private double purchasePrice;
	/** the next ID code of a range that generates its codes, empty for one that does not */
	private String sequenceNextVal = "";
	private Supplier supplier;
	private int type;

	public UniqueIdConfiguration() {
	}

	public UniqueIdConfiguration(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public boolean isGenerateIDCodes() {
		return generateIDCodes;
	}

	public void setGenerateIDCodes(boolean generateIDCodes) {
		this.generateIDCodes = generateIDCodes;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getMaxIDCodesInUse() {
		return maxIDCodesInUse;
	}

	public void setMaxIDCodesInUse(String maxIDCodesInUse) {
		this.maxIDCodesInUse = maxIDCodesInUse;
	}

	public String getMaximumRange() {
		return maximumRange;
	}

	public void setMaximumRange(String maximumRange) {
		this.maximumRange = maximumRange;
	}

	public String getMinIDCodesInUse() {
		return minIDCodesInUse;
	}

	public void setMinIDCodesInUse(String minIDCodesInUse) {
		this.minIDCodesInUse = minIDCodesInUse;
	}

	public String getMinimumRange() {
		return minimumRange;
	}

	public void setMinimumRange(String minimumRange) {
		this.minimumRange = minimumRange;
	}

	public long getNrIDCodesInUse() {
		return nrIDCodesInUse;
	}

	public void setNrIDCodesInUse(long nrIDCodesInUse) {
		this.nrIDCodesInUse = nrIDCodesInUse;
	}

	public int getPackageType() {
		return packageType;
	}

	public void setPackageType(int packageType) {
		this.packageType = packageType;
	}

	public boolean isPrevGenerateIDCodes() {
		return prevGenerateIDCodes;
	}

	public void setPrevGenerateIDCodes(boolean prevGenerateIDCodes) {
		this.prevGenerateIDCodes = prevGenerateIDCodes;
	}

	public boolean isPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(boolean primaryID) {
		this.primaryID = primaryID;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public String getSequenceNextVal() {
		return sequenceNextVal;
	}

	public void setSequenceNextVal(String sequenceNextVal) {
		this.sequenceNextVal = sequenceNextVal;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return true when the ID code fits this configuration in the given format: its length, and
	 *         1 digits within the range, 2 a hexadecimal number within the range, 3 letters and
	 *         digits, 4 a text within the range
	 */
	public boolean doesMatchConfiguration(int format, String idCode) {
		// The length test comes first for every format, so a null code or one of any other length
		// is refused before the format is looked at; the format argument, not the format field,
		// picks the check.
		if (idCode == null || idCode.length() != length)
			return false;
		switch (format) {
		case 1:
			// Digits only, then a text comparison against the bounds; with codes and bounds of the
			// same length this orders like numbers, e.g. length 4 and range "0100" to "0500":
			// "0250" passes, "0600" fails.
			return idCode.chars().allMatch(Character::isDigit) && inRange(idCode);
		case 2:
			try {
				// Compares as numbers in base 16, so letter case does not matter: range "00A0" to
				// "00FF" (160 to 255) accepts "00b3" (179); text that is not hexadecimal, a null
				// bound or a value beyond a long makes parseLong throw, and the code is refused.
				long value = Long.parseLong(idCode, 16);
				return Long.parseLong(minimumRange, 16) <= value && value <= Long.parseLong(maximumRange, 16);
			} catch (NumberFormatException | NullPointerException e) {
				return false;
			}
		case 3:
			// Only the characters are checked; the range bounds play no part in this format.
			return idCode.chars().allMatch(Character::isLetterOrDigit);
		case 4:
			// Text range only, with no test of the characters; String.compareTo orders by
			// character code, so upper and lower case letters sort apart.
			return inRange(idCode);
		default:
			return false;
		}
	}

	/**
	 * Both bounds are inclusive, and a missing bound on either side refuses every code rather than
	 * leaving that side open.
	 */
	private boolean inRange(String idCode) {
		return minimumRange != null && maximumRange != null && minimumRange.compareTo(idCode) <= 0
				&& maximumRange.compareTo(idCode) >= 0;
	}
}
