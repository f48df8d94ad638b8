/*
 * Carries one employee record as a root request element: plant code, employee number, names,
 * active and inactive dates, work spot, function code and a relief driver flag, marshalled in that
 * order. The employee number is a primitive long, always written and 0 by default. Every other
 * field is a reference that is left out of the XML while null. Most of these optional fields pair
 * their getter with an isSet check.
 */
package obvatia.webservice.generated.xmlbindings.employeerequest;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Request of the employee web service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EmployeeRequest", propOrder = {"plantCode", "employeeNumber", "name", "searchName", "dateActive", "dateInactive", "workSpot", "employeeFunctionCode", "reliefDriver"})
@XmlRootElement(name = "EmployeeRequest")
public class EmployeeRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String plantCode;
	protected long employeeNumber;
	protected String name;
	protected String searchName;
	// XMLGregorianCalendar can hold a date with or without a time part and time zone, so what is
	// sent depends on how the caller builds it.
	protected XMLGregorianCalendar dateActive;
	protected XMLGregorianCalendar dateInactive;
	protected String workSpot;
	protected String employeeFunctionCode;
	protected Boolean reliefDriver;

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String value) {
		this.plantCode = value;
	}

	public long getEmployeeNumber() {
		return employeeNumber;
	}

	public void setEmployeeNumber(long value) {
		this.employeeNumber = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public boolean isSetName() {
		return (this.name != null);
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String value) {
		this.searchName = value;
	}

	public boolean isSetSearchName() {
		return (this.searchName != null);
	}

	public XMLGregorianCalendar getDateActive() {
		return dateActive;
	}

	public void setDateActive(XMLGregorianCalendar value) {
		this.dateActive = value;
	}

	public boolean isSetDateActive() {
		return (this.dateActive != null);
	}

	public XMLGregorianCalendar getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(XMLGregorianCalendar value) {
		this.dateInactive = value;
	}

	public boolean isSetDateInactive() {
		return (this.dateInactive != null);
	}

	public String getWorkSpot() {
		return workSpot;
	}

	public void setWorkSpot(String value) {
		this.workSpot = value;
	}

	public boolean isSetWorkSpot() {
		return (this.workSpot != null);
	}

	public String getEmployeeFunctionCode() {
		return employeeFunctionCode;
	}

	public void setEmployeeFunctionCode(String value) {
		this.employeeFunctionCode = value;
	}

	// Returns false when the flag was never set; only isSetReliefDriver shows whether it will be
	// sent.
	public boolean isReliefDriver() {
		return reliefDriver == null ? false : reliefDriver;
	}

	// Boxes the primitive into the field, so after this call the flag is always marshalled, even
	// when false.
	public void setReliefDriver(boolean value) {
		this.reliefDriver = value;
	}

	public boolean isSetReliefDriver() {
		return (this.reliefDriver != null);
	}

}
