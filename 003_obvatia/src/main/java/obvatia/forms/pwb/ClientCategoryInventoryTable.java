/*
 * Shows a client category's inventory lines as a child grid of the parent form, and reloads them
 * from the parent ClientCategory when the grid is refreshed. While the column model is built, two
 * module checks for the current business unit's plant decide whether model columns 5 and 6 are
 * added. configureTable then reuses those flags to give column 6 an amount renderer whose decimals
 * come from the customer's currency. isColumnSuposeToShow repeats the same checks to decide
 * visibility, and setAmountFractionDigits changes the renderer later. Edits and inserts are
 * announced to listeners through a "tableModel" property change.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.ClientCategory;
import obvatia.bl.pwb.ClientCategoryInventory;
import obvatia.models.pwb.ClientCategoryInventoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClientCategoryInventoryTable extends JABSTablePanel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");
	private JABSPresentationObject parentDataEntryForm;
	/**
	 * Set from module checks in initTableColumnModel and isColumnSuposeToShow; a failed check
	 * leaves the previous value, which is false at start.
	 */
	private boolean hasCappedClientInvoices;
	private boolean hasResidentialFlatRate;
	/**
	 * Stays null unless one of the two modules is on when configureTable runs, which is why
	 * setAmountFractionDigits checks for null.
	 */
	private AmountCellRenderer renderer;
	
	public ClientCategoryInventoryTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		this.setTitle(res.getString("titleClientCategoryInventories"));
		setParentPresentationObject(parentDataEntryForm);
		this.parentDataEntryForm = parentDataEntryForm;
		this.setAccessLevel(parentDataEntryForm.getAccessLevel());
		// Deletions go straight to the database through deleteRecord, and this setting also keeps
		// tableChanged from announcing DELETE events.
		setDelFromDatabase(true);
		setDisplayCounterInStatusBar(false);
		populate();
	}
	
	@Override
	protected void configureTable() {
		// Relies on the flags already set by initTableColumnModel; while both are false, column 6
		// keeps its default renderer.
		if(hasCappedClientInvoices || hasResidentialFlatRate) {
			int decimals = 2;
			
			try {
				// Any failure along this chain, such as a category without a customer or currency,
				// is caught and leaves the default of 2 decimals.
				decimals = ((ClientCategory)this.getParentObject()).
					getCustomer().getCurrency().getInvoiceAmountDecimals();
			}catch(Exception e) {
				// keep the default number of decimals
			}
			renderer = new AmountCellRenderer();
			renderer.setFractionDigits(decimals);
			// Column 6 is the second of the two optional columns added in initTableColumnModel.
			table.setCellRenderer(6, 
					renderer);
		}
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}

	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		ClientCategory cc = (ClientCategory)this.getParentObject();
		// Without a parent category the result is null, not an empty list.
		if(cc == null)
			return null;
		
		header.add(new ABSPrintGridHeaderRow(
				res.getString("lblCustomer_Text"), ""+cc.getCustomer().getNumber(), 
				cc.getCustomer().getName()));
		header.add(new ABSPrintGridHeaderRow(
				res.getString("lblClientCategory_Text"), cc.getCategoryCode(), 
				cc.getDescription()));
		
		return header;
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().genericDelete(id, 
				ClientCategoryInventory.class);
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ClientCategoryInventoryDialog(this.getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new ClientCategoryInventoryTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		// Arguments are the model index and the preferred width; model columns 3 and 4 are never
		// added here.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 80));
		
		try {
			// A failed lookup is reported and leaves the flag at its previous value.
			hasCappedClientInvoices = ProxyAppServer.getInstance().hasModule(
				ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), 
				"CAPPEDCLIENTINVOICES");
		}catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		
		try {
			hasResidentialFlatRate = ProxyAppServer.getInstance().hasModule(
				ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), 
				"CLIENTCEILINGAMOUNT");
		}catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		
		// Either module is enough, and the two optional columns are always added together.
		if(hasCappedClientInvoices || hasResidentialFlatRate) {
			tcm.addColumn(new TableColumn(5, 80));
			tcm.addColumn(new TableColumn(6, 80));
		}
		
		return tcm;
	}
	
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		
		// The old value true and the new value false differ, so PropertyChangeSupport does not
		// suppress the event.
		if(e.getType() == TableModelEvent.UPDATE 
				|| e.getType() == TableModelEvent.INSERT)
			this.firePropertyChange("tableModel", true, false);
			
		// A DELETE is reported only when rows are removed in memory without a database delete,
		// which the constructor's setting turns off.
		if(e.getType() == TableModelEvent.DELETE && !this.isDelFromDatabase())
			this.firePropertyChange("tableModel", true, false);
	}

	public void populate(ArrayList data) {
		// Requires the table model to be an ABSPOChildTableModel, otherwise the cast throws
		// ClassCastException.
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
		poChildTM.populate(data);
	}
	
	private class ClientCategoryInventoryDialog extends JDataEntryDialog {
		
		public ClientCategoryInventoryDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			this.setTitleForm(res.getString("titleClientCategoryInventory"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JClientCategoryInventory();
		}
	}
	

	public void actionRefreshGrid() {
		// When actionsBeforeRefresh returns false, the refresh is cancelled and
		// actionsAfterRefresh is skipped as well.
		if(!actionsBeforeRefresh())
			return;
		
		ClientCategory cc = (ClientCategory)getParentObject();
		// Rows come from the parent category's own inventories rather than from a server query.
		tableModel.setDataArray(cc.getAllInventories());
		
		actionsAfterRefresh();
	}

	public boolean isColumnSuposeToShow(int column) {
		// Both modules are queried again on every call, so the answer follows the current server
		// settings and not the flags cached when the columns were built.
		try {
			hasCappedClientInvoices = ProxyAppServer.getInstance().hasModule(
				ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), 
				"CAPPEDCLIENTINVOICES");
		}catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		
		try {
			hasResidentialFlatRate = ProxyAppServer.getInstance().hasModule(
				ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), 
				"CLIENTCEILINGAMOUNT");
		}catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		
		// Only the two optional columns depend on the modules: for example, column 6 with neither
		// module on gives false, while column 2 always gives true.
		if(column == 5 
				|| column == 6)
			return hasCappedClientInvoices || hasResidentialFlatRate;
		
		return true;
	}
	
	public void setAmountFractionDigits(int decimals) {
		// Does nothing when neither module was on, because then no renderer was created.
		if(renderer != null)
			renderer.setFractionDigits(decimals);
	}
}
