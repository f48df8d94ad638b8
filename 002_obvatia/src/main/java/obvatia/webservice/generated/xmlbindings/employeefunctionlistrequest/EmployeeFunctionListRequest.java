/*
 * Sends one optional flag as the root element of an employee function list request; the Boolean
 * stays null, and is not written, until setOnlyActive is called.
 */
package obvatia.webservice.generated.xmlbindings.employeefunctionlistrequest;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request for the list of employee functions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EmployeeFunctionListRequest", propOrder = {"onlyActive"})
@XmlRootElement(name = "EmployeeFunctionListRequest")
public class EmployeeFunctionListRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	protected Boolean onlyActive;

	// Reads an unset flag as false, the same as an explicit false; isSetOnlyActive tells them
	// apart.
	public boolean isOnlyActive() {
		return onlyActive == null ? false : onlyActive;
	}

	public void setOnlyActive(boolean value) {
		this.onlyActive = value;
	}

	public boolean isSetOnlyActive() {
		return (this.onlyActive != null);
	}

}
