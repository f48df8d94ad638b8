/*
 * Records one container scan as a root request element: the device and container identifiers as
 * strings, optional packing note and employee IDs, and a scan timestamp of the DateTimeStamp type.
 * The two IDs are Long fields whose getters turn an unset value into 0, so callers check
 * isSetPackingNoteID and isSetEmployeeID whenever a 0 matters.
 */
package obvatia.webservice.generated.xmlbindings.packingassistantcontainerscanrequest;

import java.io.Serializable;
import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A container scanned by the packing assistant.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PackingAssistantContainerScanRequest", propOrder = {"mobileDeviceID", "containerIDCode", "packingNoteID", "employeeID", "scanTimestamp"})
@XmlRootElement(name = "PackingAssistantContainerScanRequest")
public class PackingAssistantContainerScanRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String mobileDeviceID;
	protected String containerIDCode;
	protected Long packingNoteID;
	protected Long employeeID;
	protected DateTimeStamp scanTimestamp;

	public String getMobileDeviceID() {
		return mobileDeviceID;
	}

	public void setMobileDeviceID(String value) {
		this.mobileDeviceID = value;
	}

	public String getContainerIDCode() {
		return containerIDCode;
	}

	public void setContainerIDCode(String value) {
		this.containerIDCode = value;
	}

	// Example: for a scan sent without a packing note, getPackingNoteID() gives 0 and
	// isSetPackingNoteID() gives false.
	public long getPackingNoteID() {
		return packingNoteID == null ? 0 : packingNoteID;
	}

	public void setPackingNoteID(long value) {
		this.packingNoteID = value;
	}

	public boolean isSetPackingNoteID() {
		return (this.packingNoteID != null);
	}

	public long getEmployeeID() {
		return employeeID == null ? 0 : employeeID;
	}

	public void setEmployeeID(long value) {
		this.employeeID = value;
	}

	public boolean isSetEmployeeID() {
		return (this.employeeID != null);
	}

	public DateTimeStamp getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(DateTimeStamp value) {
		this.scanTimestamp = value;
	}

	// True once a timestamp object was set; a later setScanTimestamp(null) makes it false again.
	public boolean isSetScanTimestamp() {
		return (this.scanTimestamp != null);
	}

}
