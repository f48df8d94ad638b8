package obvatia.dto.stackcheck;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * The packing note shown at the stack check: its number, creation date and remark, and a line
 * about its customer.
 */
public class DTOPackingNoteStackCheck implements Serializable {

	private static final long serialVersionUID = 1L;

	private long packingNoteNumber;
	private Date creationDate;
	private String customerInfoString;
	private String packingNoteRemark;

	public void setPackingNoteNumber(long packingNoteNumber) {
		this.packingNoteNumber = packingNoteNumber;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getCustomerInfoString() {
		return customerInfoString;
	}

	public void setCustomerInfoString(String customerInfoString) {
		this.customerInfoString = customerInfoString;
	}

	public String getPackingNoteRemark() {
		return packingNoteRemark;
	}

	public void setPackingNoteRemark(String packingNoteRemark) {
		this.packingNoteRemark = packingNoteRemark;
	}

	/**
	 * @param createdLabel the word put before the creation date
	 * @return the note number, and the creation date when it is known
	 */
	public String getPackingNoteInfoString(String createdLabel) {
		String info = String.valueOf(packingNoteNumber);
		if (creationDate != null)
			info += " " + createdLabel + " " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(creationDate);
		return info;
	}
}
