package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.delivery.PackingNote;

/**
 * Special Order Maintenance of the billing domain, as its callers use it.
 */
public class SpecialOrderMaintenance implements Serializable {

	private static final long serialVersionUID = 1L;


	public SpecialOrderMaintenance() {
	}

	public long getSpecialOrderID(long id, Date date, String text) {
		return 0; // GENERATED: needs its rule
	}

	public PackingNote createSpecialOrderAndCommitChanges(PackingNote packingNote, boolean flag, boolean flag2) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceLine createSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean flag, boolean flag2) {
		return null; // GENERATED: needs its rule
	}

	public void deleteSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean flag) {
		// GENERATED: needs its rule
	}

	public void updateSpecialOrder(PackingNote packingNote) {
		// GENERATED: needs its rule
	}

	public void updateSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean flag, boolean flag2) {
		// GENERATED: needs its rule
	}

	public void updateSpecialOrderStatus(PackingNote packingNote, String text) {
		// GENERATED: needs its rule
	}
}
