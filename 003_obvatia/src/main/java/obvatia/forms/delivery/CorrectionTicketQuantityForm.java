package obvatia.forms.delivery;

import java.awt.Frame;

/**
 * Entry of correction tickets: the delivery note screen showing a JCorrectionTicket.
 */
public class CorrectionTicketQuantityForm extends DeliveryNoteForm {

	public CorrectionTicketQuantityForm(Frame f) {
		super(f);
	}

	public CorrectionTicketQuantityForm(int accessType, Frame f) {
		super(accessType, f);
	}

	protected JDeliveryNote newPresentation() {
		return new JCorrectionTicket();
	}
}
