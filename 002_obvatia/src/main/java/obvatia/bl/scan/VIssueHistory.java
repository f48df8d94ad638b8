/*
 * Serializable row of issue history: the department and wearer by number and name, the product and
 * size by code and description, a quantity with its preparation charge, the invoice header, and
 * the year and week the row falls in.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.billing.InvoiceHeader;

public class VIssueHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String departmentDesc;
	private long departmentNumber;
	private InvoiceHeader invoiceHeader;
	/**
	 * Preparation charge as a double, stored unrounded.
	 */
	private double prepCharge;
	private String productCode;
	private String productDesc;
	private int quantity;
	private String sizeDefinitionCode;
	private String sizeDefinitionDesc;
	private String wearerName;
	private long wearerNumber;
	/**
	 * Week and year are kept as two separate ints, with no check that the week fits the year.
	 */
	private int week;
	private int year;

	/**
	 * No-argument constructor; every field is filled through its setter.
	 */
	public VIssueHistory() {
	}

	public void setDepartmentDesc(String departmentDesc) {
		this.departmentDesc = departmentDesc;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public void setPrepCharge(double prepCharge) {
		this.prepCharge = prepCharge;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setSizeDefinitionCode(String sizeDefinitionCode) {
		this.sizeDefinitionCode = sizeDefinitionCode;
	}

	public void setSizeDefinitionDesc(String sizeDefinitionDesc) {
		this.sizeDefinitionDesc = sizeDefinitionDesc;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
