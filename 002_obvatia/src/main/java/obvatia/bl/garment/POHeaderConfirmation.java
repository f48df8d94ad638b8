package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * POHeader Confirmation of the garment domain, as its callers use it.
 */
public class POHeaderConfirmation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date confirmationTimestamp;
	private Date confirmedDeliveryDate;

	public POHeaderConfirmation() {
	}

	public void setConfirmationTimestamp(Date confirmationTimestamp) {
		this.confirmationTimestamp = confirmationTimestamp;
	}

	public void setConfirmedDeliveryDate(Date confirmedDeliveryDate) {
		this.confirmedDeliveryDate = confirmedDeliveryDate;
	}
}
