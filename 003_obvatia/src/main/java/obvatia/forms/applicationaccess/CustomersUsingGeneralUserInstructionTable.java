/*
 * Read-only table listing which customers use one general user instruction. populate(long) filters
 * the GeneralUserInstructionPerCust records by that instruction's ID and loads them through the
 * application access manager. No dialog is created and deleteRecord does nothing, so rows can be
 * viewed but not edited or removed here.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.GeneralUserInstructionPerCust;
import obvatia.models.applicationaccess.CustomersUsingGeneralUserInstructionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CustomersUsingGeneralUserInstructionTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralUserInstructions_Res");

	public CustomersUsingGeneralUserInstructionTable(
			JABSPresentationObject parentDataEntryForm) {
		super(false, 0);
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setTitle(res.getString("titleCustomers"));
		setParentPresentationObject(parentDataEntryForm);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Returns null, so this panel supplies no entry dialog.
		return null;
	}

	/**
	 * Empty: deleting a row here changes nothing in the database.
	 */
	public void deleteRecord(long id) throws Exception {
	}

	protected IABSTableModel initTableModel() {
		return new CustomersUsingGeneralUserInstructionTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		// Two columns, model indices 0 and 1, with preferred widths 75 and 300.
		tcm.addColumn(new TableColumn(1, 300));
		return tcm;
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getApplicationAccessMgr()
				.genericGetAll(sc, GeneralUserInstructionPerCust.class);
	}

	public void populate(long generalUserInstructionID)
	{
		// An ID of 0 or below means no saved instruction, so the table is emptied instead of
		// queried.
		if (generalUserInstructionID <= 0) {
			tableModel.removeAllRows();
			return;
		}

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("generaluserinstruction",
				1, new Long(
						generalUserInstructionID),
				9);
		populate(sc);
	}
}
