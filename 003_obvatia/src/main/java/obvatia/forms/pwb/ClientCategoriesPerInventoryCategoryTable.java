/*
 * Shows, read-only, the client categories linked to one inventory category. Nothing can be added
 * or deleted: no edit dialog is built and deleteRecord does nothing. Columns 3 and 4 appear only
 * when the current plant has the CAPPEDCLIENTINVOICES or CLIENTCEILINGAMOUNT module. The two flags
 * for this are filled by isColumnSuposeToShow and then read by initTableColumnModel and
 * configureTable. Column 4 gets an amount renderer whose decimals come from the parent category's
 * customer currency.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.ClientCategory;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.models.pwb.ClientCategoriesPerInventoryCategoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClientCategoriesPerInventoryCategoryTable extends JABSTablePanel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");
	/**
	 * Set by populate(InventoryCategory); getCollection and getHeaderForPrint both read it.
	 */
	InventoryCategory inventoryCategory;
	private boolean hasCappedClientInvoices, hasResidentialFlatRate;
	/**
	 * Exists only after configureTable has run with one of the modules present; until then it is
	 * null.
	 */
	private AmountCellRenderer renderer;

	public ClientCategoriesPerInventoryCategoryTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 96);
		setTitle(res.getString("titleClientCategoriesPerInventoryCategory"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		setDisplayCounterInStatusBar(false);
	}

	@Override
	protected void configureTable() {
		if (hasCappedClientInvoices || hasResidentialFlatRate) {
			int decimals = 2;
			try {
				// Falls back to 2 decimals if any link in this chain fails.
				decimals = ((ClientCategory) getParentObject()).getCustomer().getCurrency().getInvoiceAmountDecimals();
			} catch (Exception ignore) {
			}
			renderer = new AmountCellRenderer();
			renderer.setFractionDigits(decimals);
			table.setCellRenderer(4, renderer);
		}
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		// it is read-only
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ClientCategoriesPerInventoryCategoryTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 80));
		if (hasCappedClientInvoices || hasResidentialFlatRate) {
			tcm.addColumn(new TableColumn(3, 80));
			tcm.addColumn(new TableColumn(4, 80));
		}
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) {
		try {
			// An inventory category that is not yet saved (ID 0 or lower) shows no rows.
			if (inventoryCategory.getID() <= 0)
				return null;
			ArrayList al = ProxyAppServer.getInstance().getPWBMgr()
					.getAllClientCategoriesPerInvenotryCategory(inventoryCategory.getID());
			return al;
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	public void populate(InventoryCategory inventoryCategory) {
		this.inventoryCategory = inventoryCategory;
		populate();
	}

	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text"),
				"" + inventoryCategory.getCustomer().getNumber(), inventoryCategory.getCustomer().getName()));
		header.add(new ABSPrintGridHeaderRow(res.getString("titleClientCategoriesPerInventoryCategory"),
				inventoryCategory.getCategoryCode(), inventoryCategory.getDescription()));
		return header;
	}

	/**
	 * Asks the server for both modules on every call, refreshing the flags that the column setup
	 * reads. A failed lookup leaves that flag at its previous value.
	 */
	@Override
	public boolean isColumnSuposeToShow(int column) {
		try {
			hasCappedClientInvoices = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CAPPEDCLIENTINVOICES");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		try {
			hasResidentialFlatRate = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLIENTCEILINGAMOUNT");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		if (column == 3
				|| column == 4) {
			return hasCappedClientInvoices || hasResidentialFlatRate;
		} else {
			return true;
		}
	}

	/**
	 * Does nothing until configureTable has created the renderer.
	 */
	public void setAmountFractionDigits(int decimals) {
		if (renderer != null) {
			renderer.setFractionDigits(decimals);
		}
	}
}
