/*
 * Grid of one stock room's purchase requisitions, loaded from the server with a condition on that
 * stock room's ID. Subclasses put filter boxes in the tool panel, and MyItemListener reloads the
 * grid when they change. The last stock room passed to populate is kept, so reloads and
 * getCollection work on it. With optionModify, the Modify action gets its dialog from
 * createDataEntryDialog.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.StockRoom;
import obvatia.forms.product.MakeUpPurchaseRequisitionDialog;
import obvatia.models.garment.PurchaseRequisitionsReplenishmentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The purchase requisitions of one stockroom; with optionModify, Modify shows what the selected
 * requisition is made up of.
 */
public class PurchaseRequisitionsTable extends JABSTablePanel {
	protected ABSResourceBundle res;
	protected StockRoom stockRoom;

	public PurchaseRequisitionsTable(JABSPresentationObject presObj, boolean optionModify) {
		// Modify is part of the configuration only when optionModify is true; refresh, column
		// choice and print are always included.
		super(false, CONFIG_REFRESH | CONFIG_SHOW_COLUMNS | CONFIG_PRINT | (optionModify ? CONFIG_MODIFY : 0));
		// res is assigned in createAddToolPanel, which must have run by this point; because the
		// field has no initializer, a value set during the super constructor is not reset
		// afterwards.
		setTitle(res.getString("titleRequisitionsBasedOn"));
		setAccessLevel(presObj.getAccessLevel());
		setParentPresentationObject(presObj);
		setDelFromDatabase(false);
	}

	/** Builds the panel beside the tool bar, where subclasses add their filters. */
	protected void createAddToolPanel() {
		res = ABSResourceBundle.getBundle("PurchaseRequisition_Res");
		addToolPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	}

	protected IABSTableModel initTableModel() {
		return new PurchaseRequisitionsReplenishmentTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Each entry is TableColumn(model index, width): the first one shows model column 14 at
		// 120 pixels, so the grid shows 13 model columns in this order rather than in the model's
		// own order.
		tcm.addColumn(new TableColumn(14, 120));
		tcm.addColumn(new TableColumn(25, 80));
		tcm.addColumn(new TableColumn(22, 80));
		tcm.addColumn(new TableColumn(27, 150));
		tcm.addColumn(new TableColumn(18, 80));
		tcm.addColumn(new TableColumn(17, 80));
		tcm.addColumn(new TableColumn(19, 80));
		tcm.addColumn(new TableColumn(16, 100));
		tcm.addColumn(new TableColumn(21, 100));
		tcm.addColumn(new TableColumn(7, 100));
		tcm.addColumn(new TableColumn(5, 150));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(3, 150));
		return tcm;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog works on this grid's table model and access level and reports to the same
		// parent as this grid.
		MakeUpPurchaseRequisitionDialog dlg = new MakeUpPurchaseRequisitionDialog(getAccessLevel(), getTableModel());
		dlg.setParentPresentationObject(getParentPresentationObject());
		return dlg;
	}

	/** Loads the requisitions of the stockroom; null empties the grid. */
	public void populate(StockRoom stockRoom) {
		// The stock room is stored first, even when it is null, so getCollection and the filter
		// listener see the current one.
		this.stockRoom = stockRoom;
		if (stockRoom == null) {
			// An empty list, rather than a query, clears the rows.
			tableModel.populate(new ArrayList());
			return;
		}
		populate(getSelectionCriteria(stockRoom));
	}

	/** The criteria for the requisitions of the stockroom. */
	protected SelectionCriteria getSelectionCriteria(StockRoom stockRoom) {
		SelectionCriteria sc = new SelectionCriteria();
		// This method is protected so a subclass can return criteria with more conditions; this
		// version matches only the stock room's ID.
		sc.addCondition("stockRoom", 1, Long.valueOf(stockRoom.getID()), 9);
		return sc;
	}

	public List<PurchaseRequisition> getCollection(SelectionCriteria conditions) throws Exception {
		if (stockRoom == null) {
			// Mirrors the null case in populate: without a stock room, no query runs.
			return null;
		}
		return ProxyAppServer.getInstance().getGarmentMgr().getAllPurchaseRequisitions(conditions);
	}

	/** The selected requisitions, in the order of the grid. */
	public List<PurchaseRequisition> getSelectedPurchaseRequisitions() {
		List<PurchaseRequisition> result = new ArrayList<PurchaseRequisition>();
		for (int viewRow : getTable().getSelectedRows()) {
			// View rows are converted to model rows so that a sorted grid still returns the
			// requisitions the user selected.
			result.add((PurchaseRequisition) getTableModel().getObjectAt(getTable().convertViewRowToModelRow(viewRow)));
		}
		return result;
	}

	/** A filter box of the tool panel changed: the requisitions are loaded again. */
	protected class MyItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			// Reloads through populate with the stored stock room, which rebuilds the criteria
			// through getSelectionCriteria.
			populate(stockRoom);
		}
	}
}
