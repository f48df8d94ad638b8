package obvatia.forms.delivery;

import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.PackingNote;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints the given delivery notes off the event thread, the way PNThread does, on behalf of the
 * named form. The list is copied when the task is made, so the caller may clear its own list.
 */
public class PrintMultipleDeliveryNotesRunnable implements Runnable {

	private final ArrayList<PackingNote> notes;
	private final String formName;

	public PrintMultipleDeliveryNotesRunnable(List<PackingNote> notes, String formName) {
		this.notes = notes == null ? new ArrayList<PackingNote>() : new ArrayList<PackingNote>(notes);
		this.formName = formName;
	}

	public void run() {
		if (notes.isEmpty()) {
			return;
		}
		boolean isCustomerBNL = false;
		try {
			isCustomerBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		new PNThread().processFinished(notes, !isCustomerBNL, formName);
	}
}
