/*
 * Collects the data for one container through setters only: its active and inactive dates, a
 * timestamp held as a long, an employee name, the last note number, a plant department ID, a
 * status string and a primary ID.
 */
package obvatia.dto.pa;

import java.io.Serializable;
import java.util.Date;

public class PAContainerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date dateActive;
	private Date dateInactive;
	/**
	 * dnTimestamp is a long, unlike the Date fields, and the class does not convert between the
	 * two forms.
	 */
	private long dnTimestamp;
	private String employeeName;
	private long lastNoteNumber;
	private long pnPlantDepartmentID;
	private String pnStatus;
	private String primaryID;

	public PAContainerDTO() {
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setDnTimestamp(long dnTimestamp) {
		this.dnTimestamp = dnTimestamp;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public void setLastNoteNumber(long lastNoteNumber) {
		this.lastNoteNumber = lastNoteNumber;
	}

	/**
	 * The setter spelling PNPlantDepartmentID differs from the field name, which sets the bean
	 * property name reflection will see.
	 */
	public void setPNPlantDepartmentID(long pnPlantDepartmentID) {
		this.pnPlantDepartmentID = pnPlantDepartmentID;
	}

	public void setPnStatus(String pnStatus) {
		this.pnStatus = pnStatus;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}
}
