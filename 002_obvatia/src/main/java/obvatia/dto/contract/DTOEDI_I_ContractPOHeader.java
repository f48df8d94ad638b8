/*
 * Holds one EDI purchase order header: the import customer name, the abssolute customer name and
 * number, the business unit code and name, the order number, start date, value, products count and
 * an error, plus selection and processed markers. It extends PersistentObject rather than
 * implementing Serializable directly.
 */
package obvatia.dto.contract;

import obvatia.bl.PersistentObject;
import java.util.Date;

public class DTOEDI_I_ContractPOHeader extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String abssoluteCustomerName;
	/**
	 * Several fields, this one included, are typed Object, so any value can be stored and a reader
	 * must cast it or call toString to use it; null until set.
	 */
	private Object abssoluteCustomerNumber;
	private String businessUnitCode;
	private String businessUnitName;
	private Object error;
	private Object fedstripNumber;
	private String importCustomerName;
	/**
	 * An int that reads 0 until setProcessed is called; this class gives no meaning to any other
	 * value.
	 */
	private int processed;
	private Object productsCount;
	/**
	 * Plain boolean with an is-getter, false for a new instance, so nothing starts selected.
	 */
	private boolean selected;
	private Date startDate;
	private String uspsOrderNumber;
	/**
	 * Boxed Double, so a header can have no value at all (null), unlike a primitive, which would
	 * read 0.0.
	 */
	private Double value;

	public DTOEDI_I_ContractPOHeader() {
	}

	public String getAbssoluteCustomerName() {
		return abssoluteCustomerName;
	}

	public Object getAbssoluteCustomerNumber() {
		return abssoluteCustomerNumber;
	}

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public String getBusinessUnitName() {
		return businessUnitName;
	}

	public Object getError() {
		return error;
	}

	public Object getFedstripNumber() {
		return fedstripNumber;
	}

	public String getImportCustomerName() {
		return importCustomerName;
	}

	public int getProcessed() {
		return processed;
	}

	public Object getProductsCount() {
		return productsCount;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Date getStartDate() {
		return startDate;
	}

	public String getUspsOrderNumber() {
		return uspsOrderNumber;
	}

	public Double getValue() {
		return value;
	}
	public void setAbssoluteCustomerName(String abssoluteCustomerName) {
		this.abssoluteCustomerName = abssoluteCustomerName;
	}

	public void setAbssoluteCustomerNumber(Object abssoluteCustomerNumber) {
		this.abssoluteCustomerNumber = abssoluteCustomerNumber;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public void setBusinessUnitName(String businessUnitName) {
		this.businessUnitName = businessUnitName;
	}

	public void setError(Object error) {
		this.error = error;
	}

	public void setFedstripNumber(Object fedstripNumber) {
		this.fedstripNumber = fedstripNumber;
	}

	public void setImportCustomerName(String importCustomerName) {
		this.importCustomerName = importCustomerName;
	}

	public void setProcessed(int processed) {
		this.processed = processed;
	}

	public void setProductsCount(Object productsCount) {
		this.productsCount = productsCount;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setUspsOrderNumber(String uspsOrderNumber) {
		this.uspsOrderNumber = uspsOrderNumber;
	}

	public void setValue(Double value) {
		this.value = value;
	}
}
