/*
 * Holds a distribution point for the handheld: its id and number, links to customer, delivery
 * point and department, a description, a driver instruction and a barcode. It has setters only.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class DistributionPointDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean activeYn;
	/**
	 * customerID is a Long, so it can hold null, while deliveryPointID and departmentID are
	 * primitives that read 0 when unset. setCustomerID accepts null, and a primitive argument is
	 * boxed.
	 */
	private Long customerID;
	private long deliveryPointID;
	private long departmentID;
	private String distributionPointDescription;
	/**
	 * distributionPointID and distributionPointNumber are separate values, and neither is derived
	 * from the other.
	 */
	private long distributionPointID;
	private long distributionPointNumber;
	private String driverInstruction;
	private String povBarcode;

	public DistributionPointDTO() {
	}

	public void setActiveYn(boolean activeYn) {
		this.activeYn = activeYn;
	}

	public void setCustomerID(Long customerID) {
		this.customerID = customerID;
	}

	public void setDeliveryPointID(long deliveryPointID) {
		this.deliveryPointID = deliveryPointID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public void setDistributionPointDescription(String distributionPointDescription) {
		this.distributionPointDescription = distributionPointDescription;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public void setDistributionPointNumber(long distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}

	public void setDriverInstruction(String driverInstruction) {
		this.driverInstruction = driverInstruction;
	}

	public void setPovBarcode(String povBarcode) {
		this.povBarcode = povBarcode;
	}
}
