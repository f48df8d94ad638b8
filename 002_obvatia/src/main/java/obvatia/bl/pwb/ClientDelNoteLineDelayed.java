/*
 * Links two ClientDeliveryNoteLine objects, a delivery line and a delivered line, and records a
 * credit date and a delivered date for that pair. Unlike the date setters in the other classes
 * here, its setters store the caller's java.util.Date object as it is, so later changes to that
 * object show through the getters.
 */
package obvatia.bl.pwb;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class ClientDelNoteLineDelayed extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date creditDate;
	private Date deliveredDate;
	private ClientDeliveryNoteLine deliveredLine;
	private ClientDeliveryNoteLine deliveryLine;

	public ClientDelNoteLineDelayed() {
	}

	public ClientDelNoteLineDelayed(long id) {
		super(id);
	}

	public void setCreditDate(Date creditDate) {
		this.creditDate = creditDate;
	}

	public void setDeliveredDate(Date deliveredDate) {
		this.deliveredDate = deliveredDate;
	}

	public void setDeliveredLine(ClientDeliveryNoteLine deliveredLine) {
		this.deliveredLine = deliveredLine;
	}

	public ClientDeliveryNoteLine getDeliveryLine() {
		return deliveryLine;
	}

	public void setDeliveryLine(ClientDeliveryNoteLine deliveryLine) {
		this.deliveryLine = deliveryLine;
	}

	public Date getCreditDate() {
		return creditDate;
	}

	public Date getDeliveredDate() {
		return deliveredDate;
	}

	public ClientDeliveryNoteLine getDeliveredLine() {
		return deliveredLine;
	}
}
