/*
 * Holds the reservation state for one quality grade under a StockDefinitionPerItem. It keeps
 * quantities on stock, ordered, ordered for direct issue and reserved, mostly split into unique
 * and non-unique, along with stored sums, a first location, a priority, out-of-stock details and
 * the list of StockQuantity rows. Every method reads or writes one field and none derives one
 * quantity from another, so totals such as sumQtyUnique hold only what a caller put there.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;

public class StockReservationPerGrade extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw list. StockQuantity rows point back here through stockReservationPerGrade, but adding a
	 * row to this list does not set that link, nor does setting the link add the row.
	 */
	private ArrayList allStockQuantities;
	/**
	 * Read through hasAlternativeSize rather than an is-prefixed getter.
	 */
	private boolean alternativeSize;
	private boolean clearReservedAndAvailableCols;
	/**
	 * Kept apart from locationID and locationCode. Setting the location object does not fill
	 * either of them.
	 */
	private StockRoomLocation firstLocation;
	private String locationCode;
	private long locationID;
	/**
	 * The out-of-stock fields are set through methods spelled with capital OOS, such as
	 * setOOSDate. The Date is stored as given, not copied, so later changes to the caller's Date
	 * show here too.
	 */
	private Date oosDate;
	private String oosRemark;
	private int oosStatus;
	private long oosSystemUserID;
	private int priority;
	private long qtyNonUnique;
	private long qtyNonUniqueOrdered;
	private long qtyNonUniqueOrderedDirectIssue;
	private long qtyNonUniqueReserved;
	private long qtyOnStock;
	private long qtyUniqueOrdered;
	private long qtyUniqueOrderedDirectIssue;
	private long qtyUniqueReserved;
	/**
	 * Stored apart from qtyUniqueReserved. No method here adds one to the other.
	 */
	private long qtyUniqueWithModifReserved;
	private QualityGrade qualityGrade;
	private String rowCode;
	private boolean standardLength;
	/**
	 * Back link to the owning item definition. Setting it does not add this object to that
	 * definition's allStockReservationsPerGrade list.
	 */
	private StockDefinitionPerItem stockDefinitionPerItem;
	/**
	 * Plain stored sums, not computed from allStockQuantities. They stay at zero until a caller
	 * sets them.
	 */
	private long sumQtyNonUnique;
	private long sumQtyUnique;

	public StockReservationPerGrade() {
	}

	public StockReservationPerGrade(long id) {
		super(id);
	}

	public ArrayList getAllStockQuantities() {
		return allStockQuantities;
	}

	public boolean hasAlternativeSize() {
		return alternativeSize;
	}

	public void setAlternativeSize(boolean alternativeSize) {
		this.alternativeSize = alternativeSize;
	}

	public boolean isClearReservedAndAvailableCols() {
		return clearReservedAndAvailableCols;
	}

	public StockRoomLocation getFirstLocation() {
		return firstLocation;
	}

	public void setFirstLocation(StockRoomLocation firstLocation) {
		this.firstLocation = firstLocation;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public long getLocationID() {
		return locationID;
	}

	public void setLocationID(long locationID) {
		this.locationID = locationID;
	}

	public void setOOSDate(Date oosDate) {
		this.oosDate = oosDate;
	}

	public void setOOSRemark(String oosRemark) {
		this.oosRemark = oosRemark;
	}

	public void setOOSStatus(int oosStatus) {
		this.oosStatus = oosStatus;
	}

	public void setOOSSystemUserID(long oosSystemUserID) {
		this.oosSystemUserID = oosSystemUserID;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public long getQtyNonUnique() {
		return qtyNonUnique;
	}

	public void setQtyNonUnique(long qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}

	public long getQtyNonUniqueOrdered() {
		return qtyNonUniqueOrdered;
	}

	public void setQtyNonUniqueOrdered(long qtyNonUniqueOrdered) {
		this.qtyNonUniqueOrdered = qtyNonUniqueOrdered;
	}

	public long getQtyNonUniqueOrderedDirectIssue() {
		return qtyNonUniqueOrderedDirectIssue;
	}

	public void setQtyNonUniqueOrderedDirectIssue(long qtyNonUniqueOrderedDirectIssue) {
		this.qtyNonUniqueOrderedDirectIssue = qtyNonUniqueOrderedDirectIssue;
	}

	public long getQtyNonUniqueReserved() {
		return qtyNonUniqueReserved;
	}

	public void setQtyNonUniqueReserved(long qtyNonUniqueReserved) {
		this.qtyNonUniqueReserved = qtyNonUniqueReserved;
	}

	public void setQtyOnStock(long qtyOnStock) {
		this.qtyOnStock = qtyOnStock;
	}

	public long getQtyUniqueOrdered() {
		return qtyUniqueOrdered;
	}

	public void setQtyUniqueOrdered(long qtyUniqueOrdered) {
		this.qtyUniqueOrdered = qtyUniqueOrdered;
	}

	public long getQtyUniqueOrderedDirectIssue() {
		return qtyUniqueOrderedDirectIssue;
	}

	public void setQtyUniqueOrderedDirectIssue(long qtyUniqueOrderedDirectIssue) {
		this.qtyUniqueOrderedDirectIssue = qtyUniqueOrderedDirectIssue;
	}

	public long getQtyUniqueReserved() {
		return qtyUniqueReserved;
	}

	public void setQtyUniqueReserved(long qtyUniqueReserved) {
		this.qtyUniqueReserved = qtyUniqueReserved;
	}

	public long getQtyUniqueWithModifReserved() {
		return qtyUniqueWithModifReserved;
	}

	public void setQtyUniqueWithModifReserved(long qtyUniqueWithModifReserved) {
		this.qtyUniqueWithModifReserved = qtyUniqueWithModifReserved;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public boolean isStandardLength() {
		return standardLength;
	}

	public void setStandardLength(boolean standardLength) {
		this.standardLength = standardLength;
	}

	public StockDefinitionPerItem getStockDefinitionPerItem() {
		return stockDefinitionPerItem;
	}

	public void setStockDefinitionPerItem(StockDefinitionPerItem stockDefinitionPerItem) {
		this.stockDefinitionPerItem = stockDefinitionPerItem;
	}

	public long getSumQtyNonUnique() {
		return sumQtyNonUnique;
	}

	public void setSumQtyNonUnique(long sumQtyNonUnique) {
		this.sumQtyNonUnique = sumQtyNonUnique;
	}

	public long getSumQtyUnique() {
		return sumQtyUnique;
	}

	public void setSumQtyUnique(long sumQtyUnique) {
		this.sumQtyUnique = sumQtyUnique;
	}

	public void setAllStockQuantities(ArrayList allStockQuantities) {
		this.allStockQuantities = allStockQuantities;
	}

	public void setClearReservedAndAvailableCols(boolean clearReservedAndAvailableCols) {
		this.clearReservedAndAvailableCols = clearReservedAndAvailableCols;
	}
}
