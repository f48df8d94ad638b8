/*
 * Carries one route transaction as a bean: numbered string, number, double and date slots,
 * alongside links to the route control, stop, customer link, wearer, product lists, reason code,
 * mobile device and invoice. Setters that take a java.util.Date store a new java.sql.Date, or a
 * java.sql.Timestamp for the device creation time, built from the same milliseconds, so the
 * caller's object is not kept. Two number setters narrow a long to an int, and one setter maps a
 * null Long to 0. The static calculateRevenue reads number value 1 and double value 1 and returns
 * the sign of their product.
 */
package obvatia.bl.billing;

import java.sql.Time;
import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Product;

public class RouteTransaction extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * The approval and process statuses are plain ints with no range check here; both start at 0.
	 */
	private int approvalStatus;
	/**
	 * The approval, imported and processed times are java.sql.Date values that their setters build
	 * from the caller's millisecond count.
	 */
	private java.sql.Date approvalTimestamp;
	private long approvedBySystemUserID;
	private long creationSystemUserID;
	private CustomerLink customerLink;
	private java.sql.Date dateValue1;
	private java.sql.Date dateValue2;
	private java.sql.Date dateValue3;
	private Time dateValue4;
	/**
	 * Starts as a blank character until setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	/**
	 * Kept as a bare long rather than an object reference, and 0 until set.
	 */
	private long deviceTransaction_ID;
	private double doubleValue1;
	private double doubleValue10;
	private double doubleValue11;
	private double doubleValue12;
	private double doubleValue13;
	private double doubleValue14;
	private double doubleValue15;
	private double doubleValue16;
	private double doubleValue17;
	private double doubleValue18;
	private double doubleValue2;
	private double doubleValue3;
	private double doubleValue4;
	private double doubleValue5;
	private double doubleValue6;
	private double doubleValue7;
	private double doubleValue8;
	private double doubleValue9;
	private java.sql.Date importedTimestamp;
	private InvoiceHeader invoiceHeader;
	private InvoiceLine invoiceLine;
	/**
	 * Points to another RouteTransaction; the setter stores any instance, or null, without
	 * checking it.
	 */
	private RouteTransaction masterRouteTransaction;
	private MobileDevice mobileDevice;
	private long numberValue1;
	/**
	 * numberValue8, 10, 11, 13, 14 and 15 are ints and the other number slots are longs, so only
	 * the long slots can hold values beyond the int range.
	 */
	private int numberValue10;
	private int numberValue11;
	private int numberValue13;
	private int numberValue14;
	private int numberValue15;
	private long numberValue16;
	private long numberValue2;
	private long numberValue3;
	private long numberValue4;
	private long numberValue5;
	private long numberValue6;
	private long numberValue7;
	private int numberValue8;
	private long numberValue9;
	/**
	 * oldPlpc and plpc are two separate ProductListPerCustomer links that are set independently;
	 * nothing here copies one into the other.
	 */
	private ProductListPerCustomer oldPlpc;
	/**
	 * Held as a java.sql.Timestamp, whose string form shows the time of day, while the
	 * java.sql.Date slots print only the date.
	 */
	private java.sql.Timestamp pdaCreationTimestamp;
	private ProductListPerCustomer plpc;
	private String processErrorMessage;
	private int processStatus;
	private long processedBySystemUserID;
	private java.sql.Date processedTimestamp;
	private ReasonCode reasonCode;
	private RouteControl routeControl;
	private RouteTransactionType routeTransactionType;
	/**
	 * Raw image bytes, stored and returned as the same array, so changes the caller makes to it
	 * after setting or getting show up here.
	 */
	private byte[] signatureImage;
	private Stop stop;
	private String stringValue1;
	private String stringValue10;
	private String stringValue2;
	private String stringValue3;
	private String stringValue4;
	private String stringValue5;
	private String stringValue6;
	private String stringValue7;
	private String stringValue8;
	private String stringValue9;
	private Wearer wearer;
	private WearerInventory wearerInventory;
	private long workOrderNumber;
	/**
	 * dateValue4 and dateValue5 hold java.sql.Time values as given, without the copy that the date
	 * setters make.
	 */
	private Time dateValue5;
	/** of an order: the product (number value 3) and the quality grade asked for (double value 3), with their codes, as the check-in lists them */
	private Product product;
	private QualityGrade qualityGrade;

	public RouteTransaction() {
	}

	/**
	 * Passes the ID to PersistentObject; the no-argument constructor leaves the ID to
	 * PersistentObject's own no-argument constructor.
	 */
	public RouteTransaction(long id) {
		super(id);
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public void setApprovalTimestamp(Date approvalTimestamp) {
		// Copies the caller's Date into a new java.sql.Date with the same milliseconds. Null stays
		// null, and later changes to the caller's object do not reach this field.
		this.approvalTimestamp = approvalTimestamp == null ? null : new java.sql.Date(approvalTimestamp.getTime());
	}

	public void setApprovedBySystemUserID(long approvedBySystemUserID) {
		this.approvedBySystemUserID = approvedBySystemUserID;
	}

	public void setCreationSystemUserID(long creationSystemUserID) {
		this.creationSystemUserID = creationSystemUserID;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	/**
	 * Returns the stored instance, not a copy, so calling setTime on the result changes this
	 * transaction.
	 */
	public java.sql.Date getDateValue1() {
		return dateValue1;
	}

	public void setDateValue1(Date dateValue1) {
		// Follows the same copy rule as the approval time: any java.util.Date, a
		// java.sql.Timestamp included, becomes a new java.sql.Date with equal milliseconds.
		this.dateValue1 = dateValue1 == null ? null : new java.sql.Date(dateValue1.getTime());
	}

	public java.sql.Date getDateValue2() {
		return dateValue2;
	}

	public void setDateValue2(Date dateValue2) {
		// Copies in the same way as setDateValue1; passing null clears the slot.
		this.dateValue2 = dateValue2 == null ? null : new java.sql.Date(dateValue2.getTime());
	}

	public Time getDateValue4() {
		// Returns the Time object as it was stored, so it is shared with whoever set it.
		return dateValue4;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public long getDeviceTransaction_ID() {
		return deviceTransaction_ID;
	}

	public void setDeviceTransaction_ID(long deviceTransaction_ID) {
		this.deviceTransaction_ID = deviceTransaction_ID;
	}

	public double getDoubleValue1() {
		return doubleValue1;
	}

	public void setDoubleValue1(double doubleValue1) {
		this.doubleValue1 = doubleValue1;
	}

	public double getDoubleValue10() {
		return doubleValue10;
	}

	public void setDoubleValue10(double doubleValue10) {
		this.doubleValue10 = doubleValue10;
	}

	/**
	 * No method of this class assigns doubleValue11 through doubleValue18, so an instance built
	 * only through this class reads 0.0 from them.
	 */
	public double getDoubleValue11() {
		return doubleValue11;
	}

	public double getDoubleValue12() {
		return doubleValue12;
	}

	public double getDoubleValue13() {
		return doubleValue13;
	}

	public double getDoubleValue14() {
		return doubleValue14;
	}

	public double getDoubleValue15() {
		return doubleValue15;
	}

	public double getDoubleValue16() {
		return doubleValue16;
	}

	public double getDoubleValue17() {
		return doubleValue17;
	}

	public double getDoubleValue18() {
		return doubleValue18;
	}

	public double getDoubleValue2() {
		return doubleValue2;
	}

	public void setDoubleValue2(double doubleValue2) {
		this.doubleValue2 = doubleValue2;
	}

	public double getDoubleValue3() {
		return doubleValue3;
	}

	public void setDoubleValue3(double doubleValue3) {
		this.doubleValue3 = doubleValue3;
	}

	public double getDoubleValue4() {
		return doubleValue4;
	}

	public void setDoubleValue4(double doubleValue4) {
		this.doubleValue4 = doubleValue4;
	}

	public void setDoubleValue5(double doubleValue5) {
		this.doubleValue5 = doubleValue5;
	}

	public double getDoubleValue6() {
		return doubleValue6;
	}

	public void setDoubleValue6(double doubleValue6) {
		this.doubleValue6 = doubleValue6;
	}

	public void setDoubleValue7(double doubleValue7) {
		this.doubleValue7 = doubleValue7;
	}

	public double getDoubleValue8() {
		return doubleValue8;
	}

	public void setDoubleValue8(double doubleValue8) {
		this.doubleValue8 = doubleValue8;
	}

	public double getDoubleValue9() {
		return doubleValue9;
	}

	public void setDoubleValue9(double doubleValue9) {
		this.doubleValue9 = doubleValue9;
	}

	public void setImportedTimestamp(Date importedTimestamp) {
		// Copies into a new java.sql.Date, as the other date setters do; null clears the slot.
		this.importedTimestamp = importedTimestamp == null ? null : new java.sql.Date(importedTimestamp.getTime());
	}

	public InvoiceHeader getInvoiceHeader() {
		// No method of this class assigns the invoice header or the invoice line, so both stay
		// null for an instance built only through this class.
		return invoiceHeader;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public RouteTransaction getMasterRouteTransaction() {
		return masterRouteTransaction;
	}

	public void setMasterRouteTransaction(RouteTransaction masterRouteTransaction) {
		this.masterRouteTransaction = masterRouteTransaction;
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	public void setMobileDevice(MobileDevice mobileDevice) {
		this.mobileDevice = mobileDevice;
	}

	public long getNumberValue1() {
		return numberValue1;
	}

	public void setNumberValue1(long numberValue1) {
		this.numberValue1 = numberValue1;
	}

	public int getNumberValue10() {
		return numberValue10;
	}

	public void setNumberValue10(long numberValue10) {
		// Takes a long but keeps an int. The cast drops the high 32 bits, so 3,000,000,000 is
		// stored as -1,294,967,296, while values from -2,147,483,648 to 2,147,483,647 pass through
		// unchanged.
		this.numberValue10 = (int) numberValue10;
	}

	public int getNumberValue11() {
		// No method of this class assigns numberValue11, 13, 14, 15 or 16, so for an instance
		// built only through this class they read 0.
		return numberValue11;
	}

	public int getNumberValue13() {
		return numberValue13;
	}

	public int getNumberValue14() {
		return numberValue14;
	}

	public int getNumberValue15() {
		return numberValue15;
	}

	public long getNumberValue16() {
		return numberValue16;
	}

	public long getNumberValue2() {
		return numberValue2;
	}

	public void setNumberValue2(long numberValue2) {
		// This is the primitive overload; a literal null can only reach the Long overload below.
		this.numberValue2 = numberValue2;
	}

	public void setNumberValue2(Long numberValue2) {
		// A null Long is stored as 0, so getNumberValue2 cannot afterwards tell "no value" from
		// zero; a non-null value is unboxed unchanged.
		this.numberValue2 = numberValue2 == null ? 0 : numberValue2;
	}

	public long getNumberValue3() {
		return numberValue3;
	}

	public void setNumberValue3(long numberValue3) {
		this.numberValue3 = numberValue3;
	}

	public long getNumberValue4() {
		return numberValue4;
	}

	public void setNumberValue4(long numberValue4) {
		this.numberValue4 = numberValue4;
	}

	public long getNumberValue5() {
		return numberValue5;
	}

	public void setNumberValue5(long numberValue5) {
		this.numberValue5 = numberValue5;
	}

	public long getNumberValue6() {
		return numberValue6;
	}

	public void setNumberValue6(long numberValue6) {
		this.numberValue6 = numberValue6;
	}

	public long getNumberValue7() {
		return numberValue7;
	}

	public void setNumberValue7(long numberValue7) {
		this.numberValue7 = numberValue7;
	}

	public int getNumberValue8() {
		return numberValue8;
	}

	public void setNumberValue8(long numberValue8) {
		// Narrows in the same way as setNumberValue10: 2,147,483,648 comes back from
		// getNumberValue8 as -2,147,483,648.
		this.numberValue8 = (int) numberValue8;
	}

	public long getNumberValue9() {
		return numberValue9;
	}

	public void setNumberValue9(long numberValue9) {
		this.numberValue9 = numberValue9;
	}

	public ProductListPerCustomer getOldPlpc() {
		return oldPlpc;
	}

	public void setOldPlpc(ProductListPerCustomer oldPlpc) {
		this.oldPlpc = oldPlpc;
	}

	public java.sql.Timestamp getPdaCreationTimestamp() {
		return pdaCreationTimestamp;
	}

	public void setPdaCreationTimestamp(Date pdaCreationTimestamp) {
		// Builds a java.sql.Timestamp from the caller's milliseconds. A Timestamp argument loses
		// any nanoseconds below the millisecond, because getTime carries only whole milliseconds.
		this.pdaCreationTimestamp = pdaCreationTimestamp == null ? null : new java.sql.Timestamp(pdaCreationTimestamp.getTime());
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public void setProcessErrorMessage(String processErrorMessage) {
		this.processErrorMessage = processErrorMessage;
	}

	public void setProcessStatus(int processStatus) {
		this.processStatus = processStatus;
	}

	public void setProcessedBySystemUserID(long processedBySystemUserID) {
		this.processedBySystemUserID = processedBySystemUserID;
	}

	public void setProcessedTimestamp(Date processedTimestamp) {
		// Follows the same copy rule as the other date setters: null clears the slot, and anything
		// else becomes a fresh java.sql.Date.
		this.processedTimestamp = processedTimestamp == null ? null : new java.sql.Date(processedTimestamp.getTime());
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		// Any ReasonCode is accepted; this setter does not compare it with the reason codes that
		// the route transaction type lists.
		this.reasonCode = reasonCode;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		// Only assigns the field; the route control itself is not told about this transaction.
		this.routeControl = routeControl;
	}

	public RouteTransactionType getRouteTransactionType() {
		return routeTransactionType;
	}

	public void setRouteTransactionType(RouteTransactionType routeTransactionType) {
		this.routeTransactionType = routeTransactionType;
	}

	public byte[] getSignatureImage() {
		return signatureImage;
	}

	public void setSignatureImage(byte[] signatureImage) {
		this.signatureImage = signatureImage;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public String getStringValue1() {
		return stringValue1;
	}

	public void setStringValue1(String stringValue1) {
		this.stringValue1 = stringValue1;
	}

	public String getStringValue10() {
		return stringValue10;
	}

	public void setStringValue10(String stringValue10) {
		this.stringValue10 = stringValue10;
	}

	public String getStringValue2() {
		return stringValue2;
	}

	public void setStringValue2(String stringValue2) {
		this.stringValue2 = stringValue2;
	}

	public String getStringValue3() {
		return stringValue3;
	}

	public void setStringValue3(String stringValue3) {
		this.stringValue3 = stringValue3;
	}

	public String getStringValue4() {
		return stringValue4;
	}

	public void setStringValue4(String stringValue4) {
		this.stringValue4 = stringValue4;
	}

	public String getStringValue5() {
		return stringValue5;
	}

	public void setStringValue5(String stringValue5) {
		this.stringValue5 = stringValue5;
	}

	public String getStringValue6() {
		return stringValue6;
	}

	public void setStringValue6(String stringValue6) {
		this.stringValue6 = stringValue6;
	}

	public String getStringValue7() {
		return stringValue7;
	}

	public void setStringValue7(String stringValue7) {
		this.stringValue7 = stringValue7;
	}

	public String getStringValue8() {
		return stringValue8;
	}

	public void setStringValue8(String stringValue8) {
		this.stringValue8 = stringValue8;
	}

	public String getStringValue9() {
		return stringValue9;
	}

	public void setStringValue9(String stringValue9) {
		this.stringValue9 = stringValue9;
	}

	public Wearer getWearer() {
		return wearer;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	public long getWorkOrderNumber() {
		return workOrderNumber;
	}

	public void setWorkOrderNumber(long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	/**
	 * The sign of the order's revenue (-1, 0 or 1): ordered quantity (number value 1) times its
	 * price (double value 1), as the check-in screen colours the total price.
	 */
	public static int calculateRevenue(RouteTransaction routeTransaction) {
		// The long quantity is widened to double before the multiplication. Quantity 3 at price
		// 2.5 gives 7.5 and returns 1; quantity -2 at 4.0 gives -8.0 and returns -1; quantity 0 at
		// 9.99 gives 0.0 and returns 0. Double.compare ranks -0.0 below 0.0, so quantity 0 at
		// price -5.0 gives -0.0 and returns -1. A NaN price returns 1. A null argument throws
		// NullPointerException.
		return Double.compare(routeTransaction.getNumberValue1() * routeTransaction.getDoubleValue1(), 0d);
	}

	public java.sql.Date getDateValue3() {
		return dateValue3;
	}

	public void setDateValue3(java.util.Date dateValue3) {
		// Copies in the same way as setDateValue1; null clears the slot.
		this.dateValue3 = dateValue3 == null ? null : new java.sql.Date(dateValue3.getTime());
	}

	public void setDateValue4(Time dateValue4) {
		// Stores the caller's Time object itself, so a later setTime on that object changes this
		// slot.
		this.dateValue4 = dateValue4;
	}

	public void setDateValue5(Time dateValue5) {
		// Stores the given Time as it is and shares it with the caller, as setDateValue4 does.
		this.dateValue5 = dateValue5;
	}

	public java.sql.Date getApprovalTimestamp() {
		// Returns the stored java.sql.Date itself. It carries the caller's original milliseconds,
		// time of day included, even though its string form shows only the date.
		return approvalTimestamp;
	}

	public long getApprovedBySystemUserID() {
		return approvedBySystemUserID;
	}

	public String getProcessErrorMessage() {
		return processErrorMessage;
	}

	public int getProcessStatus() {
		return processStatus;
	}

	public long getProcessedBySystemUserID() {
		return processedBySystemUserID;
	}

	public java.sql.Date getProcessedTimestamp() {
		return processedTimestamp;
	}

	public Product getProduct() {
		// Returns whatever setProduct stored; this class does not keep the product in step with
		// numberValue3, so the two can differ.
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public QualityGrade getQualityGrade() {
		// Returns whatever setQualityGrade stored; nothing here ties it to doubleValue3.
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}
}
