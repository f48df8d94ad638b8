/*
 * Shows the PLC configuration records of one workstation in a table panel. Rows are loaded by the
 * parent workstation's ID, deleted by record ID through the configuration manager, and edited in a
 * nested data-entry dialog. The parent presentation object set in the constructor supplies both
 * the access level and the workstation the rows belong to.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.WorkstationPLCConfig;
import obvatia.models.applicationaccess.WorkstationPLCRelaisTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Workstation PLC Relais Table
 *
 */
public class WorkstationPLCRelaisTable extends JABSTablePanel
{
	/** ABSResourceBundle instance for access to localized strings */
	private transient ABSResourceBundle res = ABSResourceBundle
			.getBundle("StockroomShipping_Res");

	public WorkstationPLCRelaisTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false, 111);
		setTitle(res.getString("titleRailsConfiguration"));

		// The access level is taken from the parent form and is later passed on to each dialog
		// built by createDataEntryDialog.
		setAccessLevel(parentDataEntryForm.getAccessLevel());

		setDelFromDatabase(true);

		setParentPresentationObject(parentDataEntryForm);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see obvatia.swing.JABSTablePanel#createDataEntryDialog()
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// The dialog shares this panel's tableModel and uses the access level held at the time of
		// the call.
		return new JWorkstationPLCConfigDialog(getAccessLevel(), tableModel);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see obvatia.swing.JABSTablePanel#initTableModel()
	 */
	protected IABSTableModel initTableModel()
	{
		return new WorkstationPLCRelaisTableModel();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see obvatia.swing.JABSTablePanel#initTableColumnModel()
	 */
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model indexes 0 to 3 map the columns, in order, to the columns of
		// WorkstationPLCRelaisTableModel, with widths alternating 100 and 200.
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 200));

		return tcm;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see obvatia.swing.JABSTablePanel#getCollection(obvatia.util.SelectionCriteria)
	 */
	public Collection getCollection(SelectionCriteria conditions)
			throws Exception
	{
		// The selection criteria are ignored, so the rows depend only on the parent object. The
		// cast requires that object to be a Workstation, otherwise a ClassCastException is thrown.
		Workstation ws = (Workstation) getParentObject();

		return ProxyAppServer
				.getInstance()
				.getConfigurationMgr()
				.genericLoadAll(ws.getID(),
						WorkstationPLCConfig.class);

	}

	protected class JWorkstationPLCConfigDialog extends JDataEntryDialog
	{

		public JWorkstationPLCConfigDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleRailConfiguration"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject()
		{
			return new JWorkstationPLCConfiguration();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
	 */
	public void deleteRecord(long recID) throws Exception
	{
		// Deletion goes straight to the server, keyed by the record ID and the
		// WorkstationPLCConfig type.
		ProxyAppServer
				.getInstance()
				.getConfigurationMgr()
				.genericDelete(recID, WorkstationPLCConfig.class);
	}

}
