package obvatia.forms.billing;

import obvatia.bl.delivery.PackingNote;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

/**
 * The form of special orders: it holds one special order and reads once how special invoices
 * are printed and processed (setting SPECIALINVPRINTANDPROCESS).
 */
public class SpecialOrdersForm extends JDataEntryPanel {

	private int specialInvPrintAndProcess;

	public SpecialOrdersForm(Frame f) {
		// Access type 0 is the full access level.
		this(0, f);
	}

	public SpecialOrdersForm(int accessType, Frame f) {
		super(accessType, f, "", CONFIG_ADD | CONFIG_MODIFY);
		setTitle(ABSResourceBundle.getBundle("SpecialOrder_Res").getString("titleSpecial_Order"));
		try {
			specialInvPrintAndProcess = ProxyAppServer.getInstance().getIntegerSettingValue("SPECIALINVPRINTANDPROCESS");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "SPECIALINVPRINTANDPROCESS");
		}
	}

	public int getSpecialInvPrintAndProcess() {
		return specialInvPrintAndProcess;
	}

	protected JABSPresentationObject createPresentationObject() {
		JSpecialOrder order = new JSpecialOrder(this);
		// a number chosen in the order-number field opens that order
		order.srfNoteNumber.addActionListener(e -> actionEnterPressed());
		return order;
	}

	/** Opens the special order whose number is chosen: its note with its invoice and lines. */
	protected void actionEnterPressed() {
		JSpecialOrder order = (JSpecialOrder) getPresentationObject();
		PackingNote note = order.srfNoteNumber.getSelectedNote();
		if (getMode() != 3 || note == null) {
			return;
		}
		try {
			order.setCurrentObject(ProxyAppServer.getInstance().getBillingMgr().getPackingNoteForSpecialOrder(note.getID()));
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	public void enableKeyFields() {
		((JSpecialOrder) getPresentationObject()).srfNoteNumber.setEnabled(true);
	}

	public void firstKeyFieldGetFocus() {
	}

	public void firstModifiableFieldGetFocus() {
	}
}
