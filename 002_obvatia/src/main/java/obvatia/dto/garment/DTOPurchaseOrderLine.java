/*
 * Holds one purchase order line: product, size and grade codes, up to three modification codes,
 * and the ordered, confirmed, cancelled, received and checked-in quantities. It also holds a
 * confirmation user and date, a remark and two flags. Each setter stores its value as given, so
 * nothing here keeps the quantities consistent with each other. Callers of getQuantityOrdered,
 * getQuantityReceived and getTotalQuantityCheckedIn get exactly what was last set.
 */
package obvatia.dto.garment;

import obvatia.dto.DTOCode;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

public class DTOPurchaseOrderLine implements Serializable {

	private static final long serialVersionUID = 1L;

	private long confirmationUserID;
	/**
	 * A java.util.Date, while timestamp below is a java.sql.Timestamp; both are stored by
	 * reference, not copied.
	 */
	private Date confirmedDate;
	/**
	 * grade, product and size stay null until their setters run, so callers of getGrade,
	 * getProduct and getSize must allow for null.
	 */
	private DTOCode grade;
	private long id;
	private DTOCode modification1;
	private DTOCode modification2;
	private DTOCode modification3;
	private boolean prewashedBySupplier;
	private DTOCode product;
	/**
	 * The quantity fields are plain ints that default to 0. No rule, such as received plus
	 * cancelled not exceeding ordered, is enforced here.
	 */
	private int quantityCancelled;
	private int quantityConfirmed;
	private int quantityOrdered;
	private int quantityReceived;
	private String remark;
	private DTOCode size;
	private long systemUserID;
	private Timestamp timestamp;
	/**
	 * Kept apart from quantityReceived; the two are set separately and may hold different numbers.
	 */
	private int totalQuantityCheckedIn;
	private boolean uniqueItem;

	public DTOPurchaseOrderLine() {
	}

	public void setConfirmationUserID(long confirmationUserID) {
		this.confirmationUserID = confirmationUserID;
	}

	public void setConfirmedDate(Date confirmedDate) {
		this.confirmedDate = confirmedDate;
	}

	public DTOCode getGrade() {
		return grade;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public void setPrewashedBySupplier(boolean prewashedBySupplier) {
		this.prewashedBySupplier = prewashedBySupplier;
	}

	public DTOCode getProduct() {
		return product;
	}

	public void setQuantityCancelled(int quantityCancelled) {
		this.quantityCancelled = quantityCancelled;
	}

	public void setQuantityConfirmed(int quantityConfirmed) {
		this.quantityConfirmed = quantityConfirmed;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public void setQuantityReceived(int quantityReceived) {
		this.quantityReceived = quantityReceived;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public DTOCode getSize() {
		return size;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public int getQuantityReceived() {
		return quantityReceived;
	}

	public int getTotalQuantityCheckedIn() {
		return totalQuantityCheckedIn;
	}

	public boolean isUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(boolean uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public void setGrade(DTOCode grade) {
		this.grade = grade;
	}

	public void setProduct(DTOCode product) {
		this.product = product;
	}

	public void setSize(DTOCode size) {
		this.size = size;
	}

	public void setModification1(DTOCode modification1) {
		this.modification1 = modification1;
	}

	public void setModification2(DTOCode modification2) {
		this.modification2 = modification2;
	}

	public void setModification3(DTOCode modification3) {
		this.modification3 = modification3;
	}

	public void setTotalQuantityCheckedIn(int totalQuantityCheckedIn) {
		this.totalQuantityCheckedIn = totalQuantityCheckedIn;
	}
}
