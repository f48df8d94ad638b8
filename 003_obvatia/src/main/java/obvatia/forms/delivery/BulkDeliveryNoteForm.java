/*
 * Wraps a JBulkDeliveryNote presentation in a data entry panel whose own hooks do nothing or
 * return fixed values: there is no parent or persistent object, actionOpen returns false and
 * actionSave returns true. The real work is left to the presentation, and comport opening and
 * closing are forwarded to it when it exists.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;

public class BulkDeliveryNoteForm extends JDataEntryPanel
{
	public BulkDeliveryNoteForm(Frame f)
	{
		// Without an access type, the panel uses access type 0.
		this(0, f);
	}

	public BulkDeliveryNoteForm(int accessType, Frame f)
	{
		super(accessType, f, "", false);
	}

	public void firstModifiableFieldGetFocus()
	{
	}

	public PersistentObject getParentObject()
	{
		return null;
	}

	public boolean actionOpen(int action, JABSTable table, PersistentObject object)
	{
		return false;
	}

	public void firstKeyFieldGetFocus()
	{
	}

	public boolean actionSave()
	{
		// Nothing is saved here; success is always reported.
		return true;
	}

	public void actionEnterPressed()
	{
		return;
	}

	public void enableKeyFields()
	{
	}

	public void enableAllFields()
	{
		super.enableAllFields();
	}

	public void clearAllFields()
	{
		super.clearAllFields();
	}

	public void closeComports()
	{
		if (absPresentationObject != null)
			((JBulkDeliveryNote) absPresentationObject).closeComports();
	}

	public void openComports() throws Exception
	{
		if (absPresentationObject != null)
			((JBulkDeliveryNote) absPresentationObject).openComports();
	}

	protected JABSPresentationObject createPresentationObject()
	{
		return new JBulkDeliveryNote();
	}

	protected PersistentObject getPersistentObject()
	{
		return null;
	}

	public void actionModify() {
		
	}
}
