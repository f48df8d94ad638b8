/*
 * Shows an editable grid of emblem template line prices for the customer set as the parent object.
 * populate filters by that customer's ID, and getCollection loads EmblemTemplateLinePrice records
 * from the contract manager. getCollection can then narrow the records by the tool-panel
 * checkboxes, and toggling either checkbox reloads the grid. A cell is editable only on rows with
 * a positive ID while the customer is active. Saving reloads each record, copies the row's price
 * and start date into it and updates it, then repopulates the grid.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.models.customer.EmblemTemplateLinePricesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSEditableTablePanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class EmblemTemplateLinePricesTable extends JABSEditableTablePanel {
	/**
	 * Assigned in createAddToolPanel; the constructor reads it for the title, so it relies on that
	 * method having already run.
	 */
	ABSResourceBundle res;
	
	
	protected AmountCellRenderer renderer;
	protected JCheckBox cbOnlyShowActive;
	protected JCheckBox cbOnlyCustomerSpecific;
	
	/**
	 * Cached result of the module lookup; settingRead marks it as fetched, so the server is asked
	 * at most once per instance.
	 */
	private boolean hasMASTERACCOUNTMANAGEMENT;
	private boolean settingRead;
	private MyItemListener itemListener;
	
	public EmblemTemplateLinePricesTable(JABSPresentationObject parentDataEntryForm) {
		super("", true, 96);
		
		setTitleFont(UIManager.getFont("FaddingLabel.font"));
		setTitle(res.getString("titlePrice_List_Emblems"));
		// let the core know of the access level (authorization)
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
			
	}
	
	/**
	 * Asks the app server whether the current business unit's plant has the
	 * MASTERACCOUNTMANAGEMENT module. Any exception counts as absent, and that result is cached
	 * like a real answer.
	 */
	private boolean isUseMasterAccManagement(){
		if (!settingRead) {
			try {
				hasMASTERACCOUNTMANAGEMENT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
			} catch (Exception e) {
				hasMASTERACCOUNTMANAGEMENT = false;
			}
			settingRead = true;
		}
		return hasMASTERACCOUNTMANAGEMENT;
	}
	
	/**
	 * The customer-specific checkbox exists only when the module is present, and it starts
	 * selected. Otherwise it stays null, which is why every use is guarded by
	 * isUseMasterAccManagement. The active-only checkbox starts unselected.
	 */
	protected void createAddToolPanel() {
		res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
		itemListener = new MyItemListener();
		addToolPanel = new JPanel();
		if(isUseMasterAccManagement()){
			cbOnlyCustomerSpecific = new JCheckBox(res.getString("cbOnlyCustomerSpecific"));
			cbOnlyCustomerSpecific.setSelected(true);
			cbOnlyCustomerSpecific.addItemListener(itemListener);
			addToolPanel.add(cbOnlyCustomerSpecific);
		}
		cbOnlyShowActive = new JCheckBox(res.getString("cbShow_active_only1"));
		cbOnlyShowActive.addItemListener(itemListener); 
		addToolPanel.add(cbOnlyShowActive);
	}
	
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
    	// Requires a parent customer; a missing one fails on the cast or on c's use.
    	Customer c = (Customer)getParentObject();
    	header.add(new ABSPrintGridHeaderRow(res.getString("Customer1"), new Long(c.getNumber()), c.getName()));
		return header;
	}
	
	public void deleteRecord(long id) throws Exception {
		
	}	
	
	/**
	 * Keeps prices whose start date is not after the current moment. For example, a price starting
	 * tomorrow is dropped and one that started last week is kept. Every started price is kept, not
	 * one per template, and null or empty input is returned unchanged.
	 */
	private ArrayList retrieveOnlyActive(ArrayList data) {
		if (data != null && data.size() != 0) {
			ArrayList data2 = new ArrayList();
			Date currentDate = new Date(System.currentTimeMillis());
			GenericPrice emblemPrice;
			for (Iterator it = data.iterator() ; it.hasNext() ; ) {
				emblemPrice = (GenericPrice) it.next();
				if (emblemPrice.getStartDate().compareTo(currentDate) <= 0){
					data2.add(emblemPrice);
				}
			}
			return data2;
		} else {
			return data;
		}
	}
	
	/**
	 * Keeps only elements that are EmblemTemplateLinePrice instances. Unlike retrieveOnlyActive,
	 * null or empty input yields null.
	 */
	private ArrayList retrieveOnlyCustomerSpecific(ArrayList data) {
		if (data != null && data.size() != 0) {
			ArrayList data2 = new ArrayList();
			GenericPrice emblemPrice = null;
			for (Iterator it = data.iterator() ; it.hasNext() ; ) {
				emblemPrice = (GenericPrice) it.next();
				if(emblemPrice instanceof EmblemTemplateLinePrice){
					data2.add(emblemPrice);
				}
			}
			return data2;
		} else {
			return null;
		}
	}
	
	/**
	 * Applies the customer-specific filter before the active filter. Any exception goes to
	 * ExceptionHandler, and null is returned instead of a collection.
	 */
	public Collection getCollection(SelectionCriteria conditions) {
		try {
			ArrayList data = ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions, EmblemTemplateLinePrice.class);
			if(isUseMasterAccManagement() && cbOnlyCustomerSpecific.isSelected()){
				data = retrieveOnlyCustomerSpecific(data);
			}
			if (cbOnlyShowActive.isSelected()) {
				 return  retrieveOnlyActive(data);
			}
			return data;
		}
		catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return null;
		}
	}
	
	public void populate() {
		Customer customer = (Customer) getParentObject();
		// Rows are cleared first, so a null customer leaves an empty table, and setPriceEditor
		// runs in either case.
		tableModel.removeAllRows();
		if (customer != null) {
			long customerID = customer.getID();
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer", 1, new Long(customerID), 9);
			populate(sc);
		}
		setPriceEditor();
	}
	
	/**
	 * Each change of either checkbox triggers a fresh server fetch through populate. The
	 * customer-specific source is matched only when the module is present, since that checkbox may
	 * not exist otherwise.
	 */
	private class MyItemListener implements ItemListener {
		public  void itemStateChanged(ItemEvent ie) {
			if (ie.getSource() == cbOnlyShowActive) {
				populate();
			}
			if(isUseMasterAccManagement()){
				if (ie.getSource() == cbOnlyCustomerSpecific){
					populate();
				}
			}
		}
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}


	/**
	 * A cell is editable only if the parent customer is active at the current date, the row ID is
	 * positive, and the base model allows it. For example, a row with ID 0 is never editable.
	 */
	protected IABSTableModel initTableModel() {
		return new EmblemTemplateLinePricesTableModel() {
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				Customer cust = (Customer)EmblemTemplateLinePricesTable.this.getParentObject();
				if (cust.isActiveAlsoConsideringDates(new Date(System.currentTimeMillis()))) {
					long id = getRowID(rowIndex);
					return id > 0 && super.isCellEditable(rowIndex, columnIndex);
				} else {
					return false;
				}
			}
		};
		
	}


	/**
	 * Shows model columns 0 to 3, 5 and 6, leaving column 4 hidden. Price sits at index 5 and
	 * start date at 6, the indices mapRowToObject reads.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 90));
		tcm.addColumn(new TableColumn(2, 240));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(5, 75));
		tcm.addColumn(new TableColumn(6, 75));
		
		return tcm;
	}
	
	/**
	 * Takes the fraction digits from the customer's currency and falls back to 2 without one.
	 * Needs the renderer that configureTable creates, so it must run after that method.
	 */
	public void setPriceEditor() {
		int decimals = 2;
		Customer customer = (Customer) getParentObject();
		if(customer != null && customer.getCurrency() != null){
			decimals = customer.getCurrency().getDecimals();
		}
		renderer.setFractionDigits(decimals);
		table.setCellEditor(5, RealCellEditor.createRealCellEditor(10, decimals));
	}
	
	protected void configureTable() {
		renderer = new AmountCellRenderer();
		table.setCellEditor(5, RealCellEditor.createRealCellEditor(10, 2));
		table.setCellRenderer(5, renderer);
		table.setCellEditor(6, DateCellEditor.createDateCellEditor());
	}
	
	/**
	 * Loads a fresh copy of the record by the row's ID, overwrites only price and start date, then
	 * writes it back.
	 */
	public void saveRecord(int row) throws Exception {
		long id = tableModel.getRowID(row);
		EmblemTemplateLinePrice emblemPrice = (EmblemTemplateLinePrice) ProxyAppServer.getInstance().getContractMgr().genericLoad(id, EmblemTemplateLinePrice.class);
		emblemPrice = (EmblemTemplateLinePrice) mapRowToObject(row, emblemPrice);
		 ProxyAppServer.getInstance().getContractMgr().genericUpdate(emblemPrice);
	}
	
	/**
	 * On a successful save, reloads the grid and clears the parent's changed flag; a failed save
	 * leaves both alone.
	 */
	public boolean actionSave() {
		boolean ret = super.actionSave();
		if (ret) {
			populate();
			getParentPresentationObject().setSomethingChanged(false);
		}
		return ret;
	}
	
	public PersistentObject mapRowToObject(int row, PersistentObject obj) {
		GenericPrice emblemPrice = (GenericPrice) obj;
		// Parses the cell's text, so a value whose string form is not numeric raises
		// NumberFormatException.
		emblemPrice.setPrice(new Double(tableModel.getValueAt(row, 5).toString()));
		emblemPrice.setStartDate((java.sql.Date) tableModel.getValueAt(row, 6));
		return emblemPrice;
	}
	
}
