/*
 * Opens a bag tag in a JBagTagDetail presentation for viewing. The grid row is passed through
 * unchanged. After a successful open, the presentation is put in mode 3 and the dialog's access
 * level is set to 1, replacing whatever access level was given at construction.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class BagTagDialog
	extends JDataEntryDialog
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("BagTagStatusControl_Res");
	private JABSTablePanel	parentT;
	
	public BagTagDialog(int accessLevel, IABSTableModel model, JABSTablePanel table) throws Exception
	{
		super(accessLevel, model, true);
		this.setTitleForm(res.getString("titleBagTagDetail"));
		setTextLabel(res.getString("titleBagTagDetail"));
		this.parentT = table;
	}

	@Override
	protected JABSPresentationObject createPresentationObject()
	{
		return new JBagTagDetail();
	}
	
	/** The grid's row is the bag tag as the status control found it: it is shown as it is. */
	@Override
	public PersistentObject fromGridObjectToPresentationObject(PersistentObject gridObject)
	{
		return gridObject;
	}

	@Override
	public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject)
	{
		if (super.actionOpen(mode, tablePanel, parentPresentationObject))
		{
			// These settings are applied only when the inherited open succeeds; on failure the
			// mode and access level are left as they were.
			getPresentationObject().setMode(3);
			this.setAccessLevel(1);
			
			return true;
		}
		else
			return false;
	}

}
