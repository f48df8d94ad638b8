/*
 * Describes one unique residential item: its numeric ID and text ID code, the client, customer and
 * department, gender, product description and room number, all filled through setters.
 */
package obvatia.dto.si;

import java.io.Serializable;

public class SIUniqueResidentialItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clientName;
	private String customerName;
	private String departmentDescription;
	private String gender;
	/**
	 * Numeric key, kept apart from idCode; it reads 0 until set.
	 */
	private long id;
	private String idCode;
	private String productDescription;
	/**
	 * A String, so room numbers with letters or leading zeros keep their exact form.
	 */
	private String roomNumber;

	public SIUniqueResidentialItemDTO() {
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}
}
