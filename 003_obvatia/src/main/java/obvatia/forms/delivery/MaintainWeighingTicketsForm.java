/*
 * Sets up the data-entry window for maintaining weighing tickets, titled from the resource bundle.
 * It creates a JMaintainWeighingTickets as its presentation object, linked back to this form.
 */
package obvatia.forms.delivery;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class MaintainWeighingTicketsForm extends JDataEntryPanel {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainWeighingTickets_Res");

	private JMaintainWeighingTickets presentation;

	/**
	 * Uses access type 0.
	 */
	public MaintainWeighingTicketsForm(Frame f) {
		this(0, f);
	}

	public MaintainWeighingTicketsForm(int accessType, Frame f) {
		super(accessType, f, "", false);
		setTitle(res.getString("Title"));
	}

	@Override
	protected JABSPresentationObjectGeneric createPresentationObject() {
		presentation = new JMaintainWeighingTickets();
		presentation.setParentPresentationObject(this);
		return presentation;
	}

	/**
	 * The key-field and Enter-key hooks do nothing in this form.
	 */
	@Override
	public void enableKeyFields() {
	}

	@Override
	public void firstKeyFieldGetFocus() {
	}

	@Override
	public void firstModifiableFieldGetFocus() {
	}

	@Override
	protected void actionEnterPressed() {
	}
}
