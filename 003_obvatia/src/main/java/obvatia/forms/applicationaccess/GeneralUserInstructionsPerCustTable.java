/*
 * Shows the general user instructions linked to one customer, inside a parent data entry form,
 * with a checkbox that limits the list to active lines. populate(long) stores the customer id,
 * refreshes the toolbar and builds the selection criteria. The checkbox listener and saveAllLines
 * both reload through it. saveAllLines writes lines back by their flag, and single deletes send
 * the stored or parent customer id to the manager, so customerID is the state these methods share.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.GeneralUserInstructionPerCust;
import obvatia.models.applicationaccess.GeneralUserInstructionsPerCustTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralUserInstructionsPerCustTable extends JABSTablePanel {
	ABSResourceBundle res;

	JABSCheckBox cbActiveOnly;

	/**
	 * Customer whose lines are shown; set by populate(long) and by deleteRecord from the parent
	 * object, and reused for the reload after a save.
	 */
	long customerID;

	public GeneralUserInstructionsPerCustTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 101);

		// res is assigned only in createAddToolPanel, so that method must already have run before
		// this line.
		setTitle(res.getString("tabGeneral"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
	}

	@Override
	protected void createAddToolPanel() {
		res = ABSResourceBundle.getBundle("CustomerUserInstruction_Res");

		cbActiveOnly = new JABSCheckBox();

		cbActiveOnly.setText(res.getString("cbActiveOnly_Text"));
		// Active-only starts ticked, so the first load for a customer already filters on
		// dateInactive.
		cbActiveOnly.setSelected(true);
		cbActiveOnly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				populate(customerID);
			}
		});

		addToolPanel = new JPanel();
		addToolPanel.add(cbActiveOnly);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AvailableGeneralUserInstructions(getAccessLevel(), this);
	}

	@Override
	public void deleteRecord(final long id) throws Exception {
		// Without a parent object, the id from the last populate(long) call is used.
		if (getParentObject() != null) {
			customerID = getParentObject().getID();
		}

		ProxyAppServer.getInstance().getApplicationAccessMgr()
				.deleteGeneralUserInstructionPerCust(id, customerID);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new GeneralUserInstructionsPerCustTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		final TableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 300));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));

		return tcm;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getApplicationAccessMgr()
				.genericGetAll(sc, GeneralUserInstructionPerCust.class);
	}

	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();

		boolean fullAccess = (getAccessLevel() == 0);

		// Add needs full access (level 0) and a parent with a positive id; a customer with id 0
		// leaves Add disabled.
		btnAdd.setEnabled(fullAccess && (getParentObject() != null) && (getParentObject().getID() > 0));
	}

	public void populate(final long customerID) {
		this.customerID = customerID;

		refreshToolbar();

		// A zero or negative id clears the table without any server call.
		if (customerID <= 0) {
			tableModel.removeAllRows();
			return;
		}

		SelectionCriteria sc = new SelectionCriteria();

		sc.addCondition("customer", 1, Long.valueOf(customerID), 9);

		// The dateInactive condition against today's date is added only while the box is ticked;
		// unticking reloads all lines of the customer.
		if (cbActiveOnly.isSelected()) {
			sc.addCondition("dateInactive", 4, new Date(System.currentTimeMillis()), 9);
		}

		populate(sc);
	}

	@Override
	public void saveAllLines() {
		final ArrayList<GeneralUserInstructionPerCust> data = tableModel.getDataArray();
		if (data == null) {
			return;
		}

		Iterator<GeneralUserInstructionPerCust> it = data.iterator();

		// One try covers the whole loop: the first failing line stops the remaining ones and shows
		// the error dialog, and the table is still reloaded below.
		try {
			while (it.hasNext()) {
				final GeneralUserInstructionPerCust guipc = it.next();

				// 'I' marks a line to insert, 'D' a line to delete
				if (guipc.getDbFlag() == 'I') {
					ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(guipc);
				}

				if (guipc.getDbFlag() == 'D') {
					// The delete uses the line's own customer id, not the customerID field.
					ProxyAppServer.getInstance().getApplicationAccessMgr()
							.deleteGeneralUserInstructionPerCust(guipc.getID(),
									guipc.getCustomer().getID());
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "Error");
		}

		populate(customerID);
	}
}
