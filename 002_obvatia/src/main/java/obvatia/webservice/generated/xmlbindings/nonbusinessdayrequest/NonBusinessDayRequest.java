/*
 * Describes a closure of a customer, optionally narrowed to one department, over a start and end
 * date with a close status string. The customer number is a primitive and always written; the
 * department number is a Long that stays absent until set.
 */
package obvatia.webservice.generated.xmlbindings.nonbusinessdayrequest;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Request of the non business day web service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NonBusinessDayRequest", propOrder = {"customerNumber", "departmentNumber", "startDate", "endDate", "closeStatus"})
@XmlRootElement(name = "NonBusinessDayRequest")
public class NonBusinessDayRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	protected long customerNumber;
	protected Long departmentNumber;
	protected XMLGregorianCalendar startDate;
	protected XMLGregorianCalendar endDate;
	protected String closeStatus;

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long value) {
		this.customerNumber = value;
	}

	// Yields 0 for an unset department; isSetDepartmentNumber separates that from a department
	// numbered 0.
	public long getDepartmentNumber() {
		return departmentNumber == null ? 0 : departmentNumber;
	}

	public void setDepartmentNumber(long value) {
		this.departmentNumber = value;
	}

	public boolean isSetDepartmentNumber() {
		return (this.departmentNumber != null);
	}

	public XMLGregorianCalendar getStartDate() {
		return startDate;
	}

	public void setStartDate(XMLGregorianCalendar value) {
		this.startDate = value;
	}

	// Neither date has a presence check; a null date is left out of the XML.
	public XMLGregorianCalendar getEndDate() {
		return endDate;
	}

	public void setEndDate(XMLGregorianCalendar value) {
		this.endDate = value;
	}

	public String getCloseStatus() {
		return closeStatus;
	}

	public void setCloseStatus(String value) {
		this.closeStatus = value;
	}

}
