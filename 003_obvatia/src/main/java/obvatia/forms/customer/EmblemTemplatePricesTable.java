/*
 * Shows an editable grid of emblem template rent prices for the customer set as the parent object,
 * with one show-active-only filter. populate filters by that customer's ID, and getCollection
 * loads EmblemTemplatePrice records and optionally thins them to one current price per template
 * run. A cell is editable only on rows with a positive ID while the customer is active. Each saved
 * row is reloaded, given the row's price and start date, updated, and then clears the parent's
 * changed flag.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplatePrice;
import obvatia.models.customer.EmblemTemplatePricesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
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

public final class EmblemTemplatePricesTable extends JABSEditableTablePanel {
	
	/**
	 * Assigned in createAddToolPanel; the constructor reads it for the title, so it relies on that
	 * method having already run.
	 */
	ABSResourceBundle res;
	AmountCellRenderer renderer;
    protected JCheckBox cbOnlyShowActive;
	
	public EmblemTemplatePricesTable(JABSPresentationObject parentDataEntryForm) {
		super("", true, 96);
		
		setTitleFont(UIManager.getFont("FaddingLabel.font"));
		setTitle(res.getString("titlePrice_List_EmblemRent"));
		// let the core know of the access level (authorization)
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
	}
	
	protected void createAddToolPanel() {
		res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
		addToolPanel = new JPanel();
		cbOnlyShowActive = new JCheckBox(res.getString("Show_active_only"));
		cbOnlyShowActive.addItemListener(new MyItemListener());
		addToolPanel.add(cbOnlyShowActive);
	}
	
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
    	Customer c = (Customer)getParentObject();
    	header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), new Long(c.getNumber()), c.getName()));
		return header;
	}
	
	public void deleteRecord(long id) throws Exception {
		
	}
	
	/**
	 * Keeps an element when its template code differs from the last kept one and its start date is
	 * on or before today. Dates are compared as strings, so only the day matters. Only
	 * neighbouring entries with the same code are collapsed, so the result depends on the order
	 * the list arrives in. For example, code A starting yesterday, A starting last month, then B
	 * starting next week gives just the first A. Null or empty input is returned unchanged.
	 */
	private ArrayList retrieveOnlyActive(ArrayList emblemTemplates) {
		if (emblemTemplates != null && emblemTemplates.size() != 0) {
			ArrayList data = new ArrayList();
			EmblemTemplatePrice etp;
			String code = "";
			Date currentDate = new Date(System.currentTimeMillis());
			for (Iterator it = emblemTemplates.iterator() ; it.hasNext() ; ) {
				etp = (EmblemTemplatePrice) it.next();
				if (!etp.getEmblemTemplate().getCode().equals(code) && (etp.getStartDate().toString().compareTo(currentDate.toString()) <= 0)){
					data.add(etp);
					code = etp.getEmblemTemplate().getCode();
				}
			}
			return data;
		} else {
			return emblemTemplates;
		}
	}
	
	/**
	 * Any exception goes to ExceptionHandler, and null is returned instead of a collection.
	 */
	public Collection getCollection(SelectionCriteria conditions) {
		try {
			if (cbOnlyShowActive.isSelected()) {
				 return  retrieveOnlyActive(ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions, EmblemTemplatePrice.class));
			}
			return ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions, EmblemTemplatePrice.class);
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
	 * Registered only on the active-only checkbox, so both selecting and clearing it reload the
	 * grid from the server.
	 */
	private class MyItemListener implements ItemListener {
		public  void itemStateChanged(ItemEvent ie) {
			populate();
		}
	}


	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}


	/**
	 * A cell is editable only if the parent customer is active at the current date, the row ID is
	 * positive, and the base model allows it.
	 */
	protected IABSTableModel initTableModel() {
		return new EmblemTemplatePricesTableModel() {
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				Customer cust = (Customer)EmblemTemplatePricesTable.this.getParentObject();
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
	 * Price is model column 2 and start date column 3, matching the indices in configureTable and
	 * mapRowToObject.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		
		return tcm;
	}
	
	/**
	 * Fraction digits come from the customer's currency, defaulting to 2. The renderer comes from
	 * configureTable, so this must run after that method.
	 */
	public void setPriceEditor() {
		int decimals = 2;
		Customer customer = (Customer) getParentObject();
		if(customer != null && customer.getCurrency() != null){
			decimals = customer.getCurrency().getDecimals();
		}
		table.setCellEditor(2, RealCellEditor.createRealCellEditor(10, decimals));
		renderer.setFractionDigits(decimals);
	}
	
	protected void configureTable() {
		renderer = new AmountCellRenderer();
		table.setCellEditor(2, RealCellEditor.createRealCellEditor(10, 2));
		table.setCellRenderer(2, renderer);
		table.setCellEditor(3, DateCellEditor.createDateCellEditor());
	}
	
	public void saveRecord(int row) throws Exception {
		long id = tableModel.getRowID(row);
		EmblemTemplatePrice etp =  (EmblemTemplatePrice) ProxyAppServer.getInstance().getContractMgr().genericLoad(id, EmblemTemplatePrice.class);
		etp = (EmblemTemplatePrice) mapRowToObject(row, etp);
		 ProxyAppServer.getInstance().getContractMgr().genericUpdate(etp);
		 // Unlike the line-price table, this clears the parent's changed flag after each row
		 // update instead of once after the whole save.
		 getParentPresentationObject().setSomethingChanged(false);
	}
	
	public PersistentObject mapRowToObject(int row, PersistentObject obj) {
		EmblemTemplatePrice etp = (EmblemTemplatePrice) obj;
		// Parses the cell's text, so a non-numeric string form raises NumberFormatException.
		etp.setPrice(new Double(tableModel.getValueAt(row, 2).toString()));
		etp.setStartDate((java.sql.Date) tableModel.getValueAt(row, 3));
		return etp;
	}
	
}
