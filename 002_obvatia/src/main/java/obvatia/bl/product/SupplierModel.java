/*
 * Persistent supplier model with a code, description, remark, active and inactive dates, the
 * owning Supplier and a system user name.
 */
package obvatia.bl.product;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class SupplierModel extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Dates are stored as passed, not copied, so changing the caller's Date object later alters
	 * this model as well.
	 */
	private Date dateActive;
	private Date dateInactive;
	private String description;
	private String remark;
	/**
	 * A full Supplier reference, unlike SupplierDocument, which keeps only a supplier ID.
	 */
	private Supplier supplier;
	private String systemUserName;

	public SupplierModel() {
	}

	public SupplierModel(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public void setSystemUserName(String systemUserName) {
		this.systemUserName = systemUserName;
	}
}
