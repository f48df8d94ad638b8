/*
 * Serializable row of a weekly export. It holds several ids such as buID, billToCustID and
 * finMethID, size and description texts, a price, totals, and four maps of figures indexed by week
 * or period. The indexed maps are filled one entry at a time through setX(index, value) and read
 * back with a default of 0, so a row never needs every index set. Totals are stored separately and
 * are not summed from the maps.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.HashMap;

public class DTOWeekExport implements Serializable {

	private static final long serialVersionUID = 1L;

	/** turnover per week by the index of the week or period (0 the first) */
	private final java.util.HashMap<Integer, Double> turnoverPerWeek = new java.util.HashMap<>();

	/** turnover per period by the index of the week or period (0 the first) */
	private final java.util.HashMap<Integer, Double> turnoverPerPeriod = new java.util.HashMap<>();

	/** pieces per week by the index of the week or period (0 the first) */
	private final java.util.HashMap<Integer, Double> piecesPerWeek = new java.util.HashMap<>();

	/** pieces per period by the index of the week or period (0 the first) */
	private final java.util.HashMap<Integer, Double> piecesPerPeriod = new java.util.HashMap<>();

	private long activityID;
	private double actualPrice;
	private long billToCustID;
	private long buID;
	private String code;
	/**
	 * The caller gives this number of decimals; it is only stored, and nothing here rounds by it.
	 */
	private int decimals;
	private long delToCustID;
	private String description;
	private long finMethID;
	private String finMethodCode;
	private String finMethodDescription;
	private long invoiceFreqID;
	private long invoiceLineTypeID;
	/**
	 * A raw map kept apart from piecesPerWeek, so setting one does not change the other.
	 */
	private HashMap piecesWeekSelection;
	private long productGroupID;
	private String sizeCode;
	private String sizeDescription;
	private long sizeID;
	/**
	 * Kept apart from the indexed maps: setting pieces for indexes 0 and 1 to 3 and 4 leaves
	 * totalQty at 0 until setTotalQty(7) is called.
	 */
	private double totalQty;
	private double totalTurnover;
	private long turnoverGroupID;
	/**
	 * A raw map kept apart from turnoverPerWeek and turnoverPerPeriod; the indexed getters never
	 * look in it.
	 */
	private HashMap turnoverWeekSelection;
	private long weighingCatID;

	/**
	 * decimals stays 0 with this constructor.
	 */
	public DTOWeekExport() {
	}

	/**
	 * Sets only decimals; each id starts at 0 and each text at null.
	 */
	public DTOWeekExport(int decimals) {
		this.decimals = decimals;
	}

	public long getActivityID() {
		return activityID;
	}

	public void setActivityID(long activityID) {
		this.activityID = activityID;
	}

	public double getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(double actualPrice) {
		this.actualPrice = actualPrice;
	}

	public long getBillToCustID() {
		return billToCustID;
	}

	public void setBillToCustID(long billToCustID) {
		this.billToCustID = billToCustID;
	}

	public long getBuID() {
		return buID;
	}

	public void setBuID(long buID) {
		this.buID = buID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public long getDelToCustID() {
		return delToCustID;
	}

	public void setDelToCustID(long delToCustID) {
		this.delToCustID = delToCustID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getFinMethID() {
		return finMethID;
	}

	public void setFinMethID(long finMethID) {
		this.finMethID = finMethID;
	}

	public String getFinMethodCode() {
		return finMethodCode;
	}

	public void setFinMethodCode(String finMethodCode) {
		this.finMethodCode = finMethodCode;
	}

	public String getFinMethodDescription() {
		return finMethodDescription;
	}

	public void setFinMethodDescription(String finMethodDescription) {
		this.finMethodDescription = finMethodDescription;
	}

	public long getInvoiceFreqID() {
		return invoiceFreqID;
	}

	public void setInvoiceFreqID(long invoiceFreqID) {
		this.invoiceFreqID = invoiceFreqID;
	}

	public long getInvoiceLineTypeID() {
		return invoiceLineTypeID;
	}

	public void setInvoiceLineTypeID(long invoiceLineTypeID) {
		this.invoiceLineTypeID = invoiceLineTypeID;
	}

	public double getPiecesPerPeriod(int index) {
		// getOrDefault gives 0.0 for an index never set, so after setPiecesPerPeriod(2, 5.0) index
		// 2 reads 5.0 and index 3 reads 0.0.
		return piecesPerPeriod.getOrDefault(index, 0d);
	}

	public void setPiecesPerPeriod(int index, double value) {
		// put replaces an earlier value for the same index, so setting 4.0 and then 6.0 at index 1
		// leaves 6.0, not 10.0.
		piecesPerPeriod.put(index, value);
	}

	public double getPiecesPerWeek(int index) {
		return piecesPerWeek.getOrDefault(index, 0d);
	}

	public void setPiecesPerWeek(int index, double value) {
		piecesPerWeek.put(index, value);
	}

	public HashMap getPiecesWeekSelection() {
		return piecesWeekSelection;
	}

	public void setPiecesWeekSelection(HashMap piecesWeekSelection) {
		this.piecesWeekSelection = piecesWeekSelection;
	}

	public long getProductGroupID() {
		return productGroupID;
	}

	public void setProductGroupID(long productGroupID) {
		this.productGroupID = productGroupID;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public long getSizeID() {
		return sizeID;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

	public double getTotalQty() {
		return totalQty;
	}

	public void setTotalQty(double totalQty) {
		this.totalQty = totalQty;
	}

	public double getTotalTurnover() {
		return totalTurnover;
	}

	public void setTotalTurnover(double totalTurnover) {
		this.totalTurnover = totalTurnover;
	}

	public long getTurnoverGroupID() {
		return turnoverGroupID;
	}

	public void setTurnoverGroupID(long turnoverGroupID) {
		this.turnoverGroupID = turnoverGroupID;
	}

	public double getTurnoverPerPeriod(int index) {
		// An explicit 0.0 and an unset index read the same, so a caller cannot tell them apart
		// from this getter.
		return turnoverPerPeriod.getOrDefault(index, 0d);
	}

	public void setTurnoverPerPeriod(int index, double value) {
		// Any int is a valid key, negative ones included; no range is checked against the number
		// of weeks or periods.
		turnoverPerPeriod.put(index, value);
	}

	public double getTurnoverPerWeek(int index) {
		// Same defaulting as getTurnoverPerPeriod, but backed by its own map, so week and period
		// figures for one index never mix.
		return turnoverPerWeek.getOrDefault(index, 0d);
	}

	public void setTurnoverPerWeek(int index, double value) {
		turnoverPerWeek.put(index, value);
	}

	public HashMap getTurnoverWeekSelection() {
		return turnoverWeekSelection;
	}

	public void setTurnoverWeekSelection(HashMap turnoverWeekSelection) {
		this.turnoverWeekSelection = turnoverWeekSelection;
	}

	public long getWeighingCatID() {
		return weighingCatID;
	}

	public void setWeighingCatID(long weighingCatID) {
		this.weighingCatID = weighingCatID;
	}
}
