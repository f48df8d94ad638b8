/*
 * Base panel that lists general price lists of one price type. A checkbox limits the list to
 * active ones, and two server settings can limit it to lists of the user's own group. The
 * constructor reads the module flag and the integer setting once. getCollection then builds the
 * selection criteria from the price type, the checkbox and those two values, and fetches the lists
 * from the contract manager. Toggling the checkbox repopulates with the last criteria. Each
 * selection change reloads the selected list from the server and disables delete and duplicate
 * when the list is tied to a contract price list.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.dto.customer.DTOGeneralPriceList;
import obvatia.dto.customer.DTOGeneralPriceListAssembler;
import obvatia.models.customer.GeneralPriceListTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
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
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Subclasses fix the price type through the constructor, and the panel acts as the selection
 * listener of its own table.
 */
abstract public class GenericPriceListTable extends JABSTablePanel implements
		ListSelectionListener {

	protected JCheckBox cbOnlyShowActive;
	protected int priceType;
	ABSResourceBundle res;
	/**
	 * True only when the plant of the current business unit has the PRICELISTUSERGROUPACCESS
	 * module.
	 */
	private boolean hasPriceListUserGroupAccess;
	private int ssPriceListMaintByUserGroup;

	public GenericPriceListTable(
			JABSPresentationObject parentPresentationObject, int pricetype) {
		super(false, 127, false, true, false, true);
		this.priceType = pricetype;
		setTitle(" ");
		setAccessLevel(parentPresentationObject.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentPresentationObject);
		setDisplayCounterInStatusBar(true);
		// Every selection change on the table reaches refreshButtonsForContract through
		// valueChanged.
		table.getSelectionModel().addListSelectionListener(this);

		refreshLoadAllBtn();

		// Is by usergroup price list maintanance?
		hasPriceListUserGroupAccess = false;
		try {
			// If hasModule throws, the assignment never happens, so the flag keeps the false value
			// set just above.
			hasPriceListUserGroupAccess = ProxyAppServer
					.getInstance()
					.hasModule(
							ABSSettings.getCurrentBusinessUnit().getPlant()
									.getCode(), "PRICELISTUSERGROUPACCESS");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		// PRICELISTMAINTBYUSERGROUP: 0=all users can maintain all prcie lists,
		// 1= users can maintain only price lists for their usergroup
		ssPriceListMaintByUserGroup = 0;
		try {
			ssPriceListMaintByUserGroup = ProxyAppServer.getInstance()
					.getIntegerSettingValue("PRICELISTMAINTBYUSERGROUP");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			// An unreadable setting falls back to 0, which turns off the group filter in
			// getCollection.
			ssPriceListMaintByUserGroup = 0;
		}

	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id,
				GeneralPriceList.class);
	}

	public Collection getCollection(SelectionCriteria sc) {
		// A null argument starts fresh criteria; otherwise the given object itself receives the
		// conditions below.
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		sc.addConditionWithDeletePrevious("pricetype",
				1, priceType, 9);
		// cbOnlyShowActive exists only after createAddToolPanel has run. When the box is
		// unchecked, the active condition is removed rather than left in place, so reused criteria
		// stop filtering on it.
		if (cbOnlyShowActive.isSelected()) {
			sc.addConditionWithDeletePrevious("active",
					1, "Y", 9);
		} else {
			sc.removeCondition(sc.getConditionForField("active"));
		}

		// Filter on price lists that user is allowed to see
		if (hasPriceListUserGroupAccess && ssPriceListMaintByUserGroup == 1
				&& !ProxyAppServer.getInstance().getSysUserProfile().isSysadmin()) {
			sc.addConditionWithDeletePrevious("currentUserGroup",
					1, ProxyAppServer.getInstance()
							.getSysUserProfile().getUserGroup().getID(),
					9);
		}

		try {
			return ProxyAppServer.getInstance().getContractMgr()
					.getAllGeneralPriceLists(
							table.getVisibleColumnsSpecification(), sc);
		} catch (Exception ex) {
			// The server error is handled here, and the method then returns null instead of a
			// collection.
			ExceptionHandler.handle(ex);
		}
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new GeneralPriceListTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// Six columns map to model indices 0 to 5; the second column is widest at 150, and model
		// columns 3 and 4 are narrowest at 60.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 60));
		tcm.addColumn(new TableColumn(4, 60));
		tcm.addColumn(new TableColumn(5, 75));
		return tcm;
	}

	protected void createAddToolPanel() {
		// res is loaded here rather than in the constructor, together with the checkbox that needs
		// its label text.
		res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
		addToolPanel = new JPanel();
		cbOnlyShowActive = new JCheckBox(res.getString("cbShow_active_only"));
		// Item events fire on both selecting and deselecting, so each toggle reloads the table.
		cbOnlyShowActive.addItemListener(new MyItemListener());
		addToolPanel.add(cbOnlyShowActive);
	}

	public void populate() {
		// Reloads with the previously used criteria instead of building new ones.
		populateLastSelectionCriteria();
	}

	private class MyItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent ie) {
			populate();
		}
	}

	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		// Runs after the base handling, so the counter label ends up blank after every model
		// change.
		lblCounter.setText("");
	}

	public void valueChanged(ListSelectionEvent e) {
		refreshButtonsForContract();
	}

	/**
	 * Refreshes the button state. The delete and duplicate buttons are
	 * disabled for a general price list that has a contract price list.
	 */
	protected void refreshButtonsForContract() {
		// Nothing changes unless the access level is 0 and the table has rows; otherwise the
		// buttons keep their previous state.
		if (getAccessLevel() == 0 && tableModel.getRowCount() != 0) {
			int row = table.getSelectedRow();
			int modelRow = table.convertViewRowToModelRow(row);
			if (modelRow == -1) {
				return;
			}
			// A row may hold either the entity or its DTO; both are reduced to a DTO only to read
			// the ID.
			Object obj = getTableModel().getObjectAt(modelRow);
			DTOGeneralPriceList dtoGpl = null;
			if (obj instanceof GeneralPriceList) {
				dtoGpl = DTOGeneralPriceListAssembler
						.createDTOGeneralPriceList((GeneralPriceList) obj);
			} else {
				dtoGpl = (DTOGeneralPriceList) obj;
			}

			GeneralPriceList gpl = null;
			try {
				// The full list is loaded from the server on every selection change because the
				// contract price list link is read from the loaded entity. If loading fails, the
				// buttons stay as they were.
				gpl = (GeneralPriceList) ProxyAppServer.getInstance()
						.getContractMgr()
						.genericLoad(dtoGpl.getID(), GeneralPriceList.class);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return;
			}

			// -1 stands for no contract price list. For example, a list whose contract price list
			// has ID 42 gets cplID 42, and both buttons are disabled.
			long cplID = (gpl.getContractPriceList() == null) ? -1 : gpl
					.getContractPriceList().getID();
			if (cplID != -1) {
				if (btnDelete != null)
					btnDelete.setEnabled(false);
				if (btnDuplicate != null)
					btnDuplicate.setEnabled(false);
			} else {
				// Inside this block the access level is already 0, so both buttons end up enabled;
				// the null checks cover panels built without these buttons.
				if (btnDelete != null)
					btnDelete.setEnabled((getAccessLevel() == 0));
				if (btnDuplicate != null)
					btnDuplicate.setEnabled((getAccessLevel() == 0));
			}
		}
	}

}
