/*
 * Lists replacement general price lists, filters them on the server and enables the row buttons
 * for the current selection. getCollection builds the SelectionCriteria from a fixed price type,
 * the "show active only" checkbox and, when a module and a setting both allow it, the user's
 * group, then asks the contract manager for the lists. The constructor reads the BNL database flag
 * and the two user-group switches once. Each selection change reloads the chosen list to decide
 * whether delete, duplicate and modify stay enabled. Deletes go to the server through
 * deleteRecord.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.dto.customer.DTOGeneralPriceList;
import obvatia.dto.customer.DTOGeneralPriceListAssembler;
import obvatia.models.customer.GeneralPriceListTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class GeneralPriceListReplacementTable
			   extends JABSTablePanel
			   implements ListSelectionListener {
	/**
	 * It has no initializer, so a value stored while the superclass constructor runs is kept. The
	 * only assignment is in createAddToolPanel, and the title lookup in the constructor needs the
	 * bundle to be non-null by then.
	 */
	ABSResourceBundle res;
	protected JCheckBox cbOnlyShowActive;
	private boolean isCustomerBNL;
	
	private boolean hasPriceListUserGroupAccess;
	private int ssPriceListMaintByUserGroup;
	

	public GeneralPriceListReplacementTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 127, false, true, false, true);
		setTitle(res.getString("titlePrice_Lists"));
		
		// Each server lookup has its own try block, so one failure does not skip the others. A
		// failure is reported and the value keeps its off default, which leaves the BNL button
		// rule or the user-group filter inactive.
		try {
			isCustomerBNL =  CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			isCustomerBNL = false;
		}
		
		hasPriceListUserGroupAccess = false;
		try {
			hasPriceListUserGroupAccess = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICELISTUSERGROUPACCESS");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
		ssPriceListMaintByUserGroup = 0;
		try {
			ssPriceListMaintByUserGroup = ProxyAppServer.getInstance().getIntegerSettingValue("PRICELISTMAINTBYUSERGROUP");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			ssPriceListMaintByUserGroup = 0;
		}

		setDelFromDatabase(true);
		
		setParentPresentationObject(parentDataEntryForm);
		// The listener is added last, after the flags are set, because valueChanged reads them
		// through refreshButtonsForContract.
		table.getSelectionModel().addListSelectionListener(this);
	}

	public void deleteRecord(long id) throws Exception {
		// The record is deleted on the server by its ID and the GeneralPriceList class.
		ProxyAppServer.getInstance().getContractMgr().
		genericDelete(id, GeneralPriceList.class);
	}

	public void actionsAfterShowColumns() {
		populateLastSelectionCriteria();
	}

	public Collection getCollection(SelectionCriteria sc) {
		// A null argument gets fresh criteria, so the fixed filters below still apply.
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		// The pricetype condition with value 3 is added on every call, whatever criteria the
		// caller passed.
		sc.addConditionWithDeletePrevious("pricetype", 1, 3, 9);
		if(cbOnlyShowActive.isSelected()) {
			sc.addConditionWithDeletePrevious("active", 1, "Y", 9);
		} else {
			// Removing the condition when the box is cleared lets inactive lists back in.
			// Otherwise an earlier "active" condition would keep the table filtered after the box
			// is unticked.
			sc.removeCondition(sc.getConditionForField("active"));
		}
		// Group filtering needs all three of these: the module for the current plant, the setting
		// equal to 1 and a user who is not sysadmin. For example, a sysadmin gets every group's
		// lists even when both switches are on.
		if (hasPriceListUserGroupAccess && ssPriceListMaintByUserGroup == 1 && !ProxyAppServer.getInstance().getSysUserProfile().isSysadmin()) {
			sc.addConditionWithDeletePrevious("currentUserGroup", 1, ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID(), 9);
		}
		try {
			return ProxyAppServer.getInstance().getContractMgr().getAllGeneralPriceLists(table.getVisibleColumnsSpecification(), sc);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new GeneralPriceListDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new GeneralPriceListTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// Each TableColumn pairs a model column index with a preferred width, so the indexes 0 to
		// 5 tie these view columns to GeneralPriceListTableModel's columns.
		TableColumnModel tcm = new DefaultTableColumnModel();

		// code
		tcm.addColumn(new TableColumn(0, 75));
		// description
		tcm.addColumn(new TableColumn(1, 150));
		// priceList type
		tcm.addColumn(new TableColumn(2, 75));
		// currency
		tcm.addColumn(new TableColumn(3, 60));
		// validation status
		tcm.addColumn(new TableColumn(4, 60));
		//  last BU user
		tcm.addColumn(new TableColumn(5, 75));

		return tcm;
	}

	protected void createAddToolPanel() {
		res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
		addToolPanel = new JPanel();

		// This creates the checkbox that getCollection reads. Toggling it calls populate, which
		// reloads the table with the last selection criteria and the checkbox's new state.
		cbOnlyShowActive = new JCheckBox(res.getString("cbShow_active_only"));
		cbOnlyShowActive.addItemListener(new MyItemListener());
		addToolPanel.add(cbOnlyShowActive);

	}

	public void populate() {
		populateLastSelectionCriteria();
	}

	private class MyItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent ie) {
			populate();
		}
	}

	private class GeneralPriceListDialog extends JDataEntryDialog {
		public GeneralPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(GeneralPriceListReplacementTable.this.res.getString("titleGeneral_Price_ListRepl"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JGeneralPriceListReplacement();
		}
	}

	
	protected void refreshButtonsForContract() {
		// The buttons are changed only at access level 0 with rows present; otherwise they keep
		// their current state.
		if (getAccessLevel() != 0 || tableModel.getRowCount() == 0)
			return;
		
		int row = table.getSelectedRow();
		int modelRow = table.convertViewRowToModelRow(row);
		// A model row of -1 means there is no usable selection, so the buttons are left alone.
		if (modelRow == -1)
			return;
		
		Object obj = getTableModel().getObjectAt(modelRow);
		
		// Rows may hold either the entity or its DTO. An entity is converted so that the DTO's ID
		// can drive the reload below; any other row type fails the cast.
		DTOGeneralPriceList dtoGpl = null;
		if (obj instanceof GeneralPriceList) {
			dtoGpl = DTOGeneralPriceListAssembler.createDTOGeneralPriceList((GeneralPriceList)obj);
		}else {
			dtoGpl = (DTOGeneralPriceList)obj;
		}
		
		GeneralPriceList gpl = null;
		try {
			// A failed load disables delete and duplicate, since the contract link is unknown.
			gpl = (GeneralPriceList)ProxyAppServer.getInstance().getContractMgr().genericLoad(dtoGpl.getID(), GeneralPriceList.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			if (btnDelete != null)
				btnDelete.setEnabled(false);
			if (btnDuplicate != null)
				btnDuplicate.setEnabled(false);
			return;
		}
		
		// cplID is the ID of the linked contract price list, or -1 when the load gave null or
		// there is no link. For example, a link with ID 42 disables delete and duplicate, while no
		// link enables them at access level 0.
		long cplID = (gpl != null && gpl.getContractPriceList() != null ? gpl.getContractPriceList().getID() : -1);
		
		if (cplID != -1) {
			if (btnDelete != null)
				btnDelete.setEnabled(false);
			if (btnDuplicate != null)
				btnDuplicate.setEnabled(false);
		} else {
			if (btnDelete != null)
				btnDelete.setEnabled(getAccessLevel() == 0);
			if (btnDuplicate != null)
				btnDuplicate.setEnabled(getAccessLevel() == 0);
		}
		
		// On the BNL database, a list whose code is "1" makes enable true, so modify, delete and
		// duplicate all go off. Any other code turns modify on and keeps the delete and duplicate
		// state set above.
		if (isCustomerBNL) {
			boolean enable = isCustomerBNL && gpl != null && gpl.getCode().equals("1");
			btnModify.setEnabled(!enable);
			btnDelete.setEnabled(!enable && btnDelete.isEnabled());
			btnDuplicate.setEnabled(!enable && btnDuplicate.isEnabled());
		}
	}
	
	
	public void valueChanged(ListSelectionEvent e) {
		refreshButtonsForContract();
	}
}
