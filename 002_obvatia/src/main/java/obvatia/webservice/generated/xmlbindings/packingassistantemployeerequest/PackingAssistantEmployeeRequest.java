/*
 * Names a mobile device and an employee number in one root request element for the packing
 * assistant. The employee number is a primitive long with no presence check, so an unset number is
 * sent as 0; the device ID is left out while null.
 */
package obvatia.webservice.generated.xmlbindings.packingassistantemployeerequest;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request of the packing assistant for an employee.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PackingAssistantEmployeeRequest", propOrder = {"mobileDeviceID", "employeeNumber"})
@XmlRootElement(name = "PackingAssistantEmployeeRequest")
public class PackingAssistantEmployeeRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String mobileDeviceID;
	protected long employeeNumber;

	public String getMobileDeviceID() {
		return mobileDeviceID;
	}

	public void setMobileDeviceID(String value) {
		this.mobileDeviceID = value;
	}

	public long getEmployeeNumber() {
		return employeeNumber;
	}

	public void setEmployeeNumber(long value) {
		this.employeeNumber = value;
	}

}
