/*
 * Data entry panel for the batch delivery note. It creates a JBatchDeliveryNote presentation,
 * restores that presentation's saved default selections when it is created and saves them again on
 * destroy. Disabling the fields also blanks the presentation, and pressing Enter does nothing.
 */
package obvatia.forms.scan;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class BatchDeliveryNoteForm extends JDataEntryPanel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BatchDeliveryNote_Res");
	private JBatchDeliveryNote presentation;

	public BatchDeliveryNoteForm(Frame f) {
		this(0, f);
	}

	public BatchDeliveryNoteForm(int accessType, Frame f) {
		super(accessType, f, "", false);
		setTitle(res.getString("Title"));
	}

	/**
	 * Clear values...
	 * (override to clear other stuff...)
	 *
	 * @see obvatia.swing.JDataEntryPanel#disableAllFields()
	 */
	public void disableAllFields() {
		super.disableAllFields();
		presentation.mapObjectToScreen(null);
	}

	protected void actionEnterPressed() {
		return;
	}

	protected JABSPresentationObject createPresentationObject() {
		presentation = new JBatchDeliveryNote();
		presentation.restoreDefaultSelections();
		presentation.setParentPresentationObject(this);
		return presentation;
	}

	/**
	 * Selections are saved only if the presentation was ever created, and before the superclass
	 * tears the panel down.
	 */
	public boolean actionDestroy() {
		if (presentation != null) {
			presentation.saveDefaultSelections();
		}
		return super.actionDestroy();
	}

	public void firstKeyFieldGetFocus() {
		if (presentation != null) {
			presentation.firstKeyFieldGetFocus();
		}
	}

	public void enableKeyFields() {
	}

	public void firstModifiableFieldGetFocus() {
	}
}
