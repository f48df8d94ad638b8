/*
 * Shows contract purchase orders fetched from the server as a monitor list that can be read but
 * not modified, with the inherited "only active" checkbox filtering the rows on the client.
 * getCollection fetches the rows, keeps the full list in data and returns either all rows or the
 * active ones. populate applies the same filter when a cached list is shown again. The extra
 * checkbox listener reuses that cache and asks the parent form to refresh only when nothing has
 * been cached yet.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.Currency;
import obvatia.dto.contract.DTOContractPOMonitor;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.customer.ContractPurchaseOrdersMonitorTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

public class ContractPurchaseOrdersMonitorTable extends ContractPurchaseOrdersTable {

	/**
	 * Shadows the base class's private list of the same name. It stays null until the first fetch
	 * or populate.
	 */
	ArrayList<DTOContractPOMonitor> data = null;	//needed because when listener calls populate, it has no list of elements to populate
	
	public ContractPurchaseOrdersMonitorTable(JABSPresentationObject parentDataEntryForm) {
		// The six-argument base constructor sets none of the title, access level or parent, so
		// they are set below.
		super(parentDataEntryForm, 34, true, true, false, true);
		setTitle(res.getString("titlePurchaseOrderNumbers"));
		setAccessLevel(1);
		setParentPresentationObject(parentDataEntryForm);
		setDisplayCounterInStatusBar(false);
	}
	
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		Collection collection = ProxyAppServer.getInstance().getContractMgr().getCollectionForContractPOMonitor(conditions);
		// The full server result is kept before filtering, so unchecking the box can show every
		// row again; the cast requires the manager to return an ArrayList.
		data = (ArrayList)collection;
		if (cbOnlyShowActive.isSelected()) {
			// A row is active when its expiration date is today or later and one of these holds:
			// value is 0, value exceeds the invoiced amount, or value equals the invoiced amount
			// with close action 1. For example, value 100 with 100 invoiced is kept only when
			// close action is 1, while value 0 is kept whatever has been invoiced.
			ArrayList localdata = (ArrayList)data.stream().filter(d -> ABSUtil.compareSQLDates(d.getExpirationDate(), new Date(System.currentTimeMillis())) >= 0 && (d.getValue() == 0 || d.getValue() > d.getInvoicedAmount() || (d.getValue() == d.getInvoicedAmount() && d.getCloseAction() == 1))).collect(Collectors.toList());
			collection = localdata;
		}			
		refreshLoadAllBtn();
		return collection;
	}
	

	@Override
	protected ArrayList getButtonsToolBarSpecial() {
		// Returning null means the base class never creates the replace PO number button, so its
		// valueChanged returns early here.
		return null;
	}

	@Override
	public void populate(ArrayList data) {
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;	
		// The unfiltered list is cached first, so the listener can filter it again without another
		// server call.
		this.data = data;
		ArrayList localdata = null;
		if (cbOnlyShowActive.isSelected()) {
			localdata = (ArrayList)data.stream().filter(d -> ABSUtil.compareSQLDates(((DTOContractPOMonitor)d).getExpirationDate(), new Date(System.currentTimeMillis())) >= 0 && (((DTOContractPOMonitor)d).getValue() == 0 || ((DTOContractPOMonitor)d).getValue() > ((DTOContractPOMonitor)d).getInvoicedAmount() || (((DTOContractPOMonitor)d).getValue() == ((DTOContractPOMonitor)d).getInvoicedAmount() && ((DTOContractPOMonitor)d).getCloseAction() == 1))).collect(Collectors.toList());
			poChildTM.populate(localdata);
			return;
		} 

		poChildTM.populate(data);
	}

	
	@Override
	protected IABSTableModel initTableModel() {
		return new ContractPurchaseOrdersMonitorTableModel();
	}
	
	@Override
	protected void createAddToolPanel() {
		super.createAddToolPanel();
		// Runs alongside the base listener added by super.createAddToolPanel; both fire on every
		// toggle.
		cbOnlyShowActive.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// With nothing cached, the parent form, which must be a
				// JContractPurchaseOrderMonitor, is asked to refresh; if that fails, the error is
				// handled and populate is skipped.
				if (data == null) {
					try {
						((JContractPurchaseOrderMonitor)getParentPresentationObject()).refreshTable();
					} catch (ServerArchipelException e1) {
						ExceptionHandler.handle(e1);
						return;
					}
				}
				populate(data);
			}
		});
	}

	@Override
	protected int getInvoiceAmountDecimals() {
		Currency currency = null;
		Object selectedObject = getSelectedObject();
		int currencyInvoiceAmountDecimals = 0;
		// A selected monitor row takes its decimals from the row, which override those of the
		// default currency of the current plant's country.
		if (selectedObject instanceof DTOContractPOMonitor) {
			if (currency == null) {
				currency = (ABSSettings.getCurrentBusinessUnit().getPlant()).getCountry().getDefaultCurrency();
				currencyInvoiceAmountDecimals = currency.getInvoiceAmountDecimals();
			}
			currencyInvoiceAmountDecimals = ((DTOContractPOMonitor)selectedObject).getInvoiceAmountDecimals();
			return currencyInvoiceAmountDecimals;	
		} else {
			return super.getInvoiceAmountDecimals();
		}
	}

	
	
	
	@Override
	/**
	 * open the presentation object (dialog) in a specific mode
	 * OVERRIDDEN TO LOCK THE ACCESS LEVEL IN ORDER TO NOT ALLOW PO MODIFY
	 * @param mode: doAdd, doModify.... <BR>
	 * */
	protected void openDialog(int mode) throws Exception {
		super.openDialog(mode);
		((JDataEntryDialog) dataEntryDialog).getPresentationObject().setAccessLevel(1);
	}	
	
	public void actionsAfterShowColumns() {
		// Reloads the rows with the current selection criteria once the visible columns change.
		populate(this.getCurrentSelectionCriteria());
	}
	
}
