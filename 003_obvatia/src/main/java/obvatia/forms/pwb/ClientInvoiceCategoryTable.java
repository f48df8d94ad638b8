/*
 * Grid of a customer's client invoice categories, loaded from the server by a customer condition
 * on the parent Customer. The parent JClientCategories form's customer field is disabled while the
 * edit dialog is open and enabled again when it closes. Deleting the last remaining category or
 * the default category is refused with a message. The Delete button follows the current selection
 * through the ListSelectionListener.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.models.pwb.ClientInvoiceCategoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClientInvoiceCategoryTable extends JABSTablePanel implements ListSelectionListener{

	ABSResourceBundle res = ABSResourceBundle
			.getBundle("ClientCategories_Res");
	private JABSPresentationObject parentDataEntryForm;
	
    public ClientInvoiceCategoryTable(JABSPresentationObject parentDataEntryForm) {
		super(true,111);
		setTitle(res.getString("titleClientInvoiceCategories"));
		setParentPresentationObject(parentDataEntryForm);
		this.parentDataEntryForm = parentDataEntryForm;
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		// Registering here lets every selection change run refreshButtons, which updates the
		// Delete button for the newly selected row.
		table.getSelectionModel().addListSelectionListener(this);
		populate();
	}

    /**
     * Returns null when there is no parent customer; otherwise it returns the categories matching
     * the customer's ID.
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
    	Customer cust = (Customer) getParentObject();
    	Collection col = null;
    	if(cust != null){			
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer", 1, Long.valueOf(cust.getID()), 9);
			col = ProxyAppServer.getInstance().getPWBMgr().genericGetAll(sc,ClientInvoiceCategory.class);
		}
    	
    	return col;
    }

    public ArrayList getHeaderForPrint() {
    	ArrayList header = new ArrayList();
    	Customer cust = (Customer) getParentObject();
    	// Assumes a parent Customer is set; the single header row shows its number and name.
    	header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text"), ""+cust.getNumber(), cust.getName()));
    	return header;
    }
    
	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().genericDelete(id,ClientInvoiceCategory.class);
		
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ClientInvoiceCategoryDialog(getAccessLevel(),tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ClientInvoiceCategoryTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 118));
		tcm.addColumn(new TableColumn(2, 51));
		tcm.addColumn(new TableColumn(3, 54));
		return tcm;
	}

	/**
	 * Re-enables the customer field after editing; dialogOpened disabled it, so the customer
	 * cannot change while a category is being edited.
	 */
	public void dialogClosed() {
		super.dialogClosed();
		((JClientCategories)parentDataEntryForm).setCustomerFieldEnabled(1, true);
	}

	public void dialogOpened() {
		super.dialogOpened();
		((JClientCategories)parentDataEntryForm).setCustomerFieldEnabled(1, false);
	}
	
	private class ClientInvoiceCategoryDialog extends JDataEntryDialog {
		public ClientInvoiceCategoryDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			this.setTitleForm(res.getString("titleClientInvoiceCategory"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JClientInvoiceCategory();
		}
		
		/**
		 * The view row is captured before saving because populate reloads the grid. After the
		 * save, the same row is selected again and the dialog's iterator is rebuilt from the
		 * grid's model indices, so stepping through records continues from the right place.
		 */
		public boolean saveCurrentRecord() {
			int row = table.getSelectedRow();
			boolean ret = super.saveCurrentRecord();
			if(ret) {
				tablePanel.populate();
			}
			table.setRowSelectionInterval(row, row);
			updateIterator(table.getModelIndexIterator());
			return ret;
		}
	}

	protected void refreshToolbar() {
		super.refreshToolbar();
		// Without a parent customer, there is no customer to attach a new category to, so Add
		// stays disabled.
		if(getParentObject() == null) {
			btnAdd.setEnabled(false);
		}
	}
	
	protected boolean actionsBeforeDelete(Object obj) throws Exception {
		if(!super.actionsBeforeDelete(obj)) return false;
		
		// A grid with one row or fewer cannot lose a category; for example, with exactly 1 row the
		// error is shown and false is returned.
		if(getTableModel().getDataArray() != null && getTableModel().getDataArray().size() <= 1) {
			JOptionPane.showMessageDialog(this, res.getString("msgErrDeletingClientInvocieCategory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		int selected = table.getSelectedRow();
		// The selected view row is converted to a model row before lookup, because sorting can
		// make the two indices differ.
		if(selected < 0) return false;
		int sel = table.convertViewRowToModelRow(selected);
		if(sel < 0) return false;
		ClientInvoiceCategory cic = (ClientInvoiceCategory) tableModel.getObjectAt(sel);
		// The default category is protected even when other categories exist.
		if(cic != null && cic.isDefaultCategory()) {
			JOptionPane.showMessageDialog(this, res.getString("msgErrDeletingDefaultClientInvocieCategory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}
	
	public void valueChanged(ListSelectionEvent e) {
		refreshButtons();
	}

	/**
	 * Delete is enabled only with access level 0, at least one row, and a selected category that
	 * is not the default. With no valid selection the method returns early, so the button keeps
	 * its previous state.
	 */
	public void refreshButtons()
	{
		boolean fullAccess = getAccessLevel()==0;
		boolean gridFilled = tableModel.getRowCount()!=0;
		int selected = table.getSelectedRow();
		if(selected < 0) return;
		int sel = table.convertViewRowToModelRow(selected);
		if(sel < 0) return;
		ClientInvoiceCategory cic = (ClientInvoiceCategory) tableModel.getObjectAt(sel);
		boolean allowDelete = cic != null && !cic.isDefaultCategory();
		
		btnDelete.setEnabled(fullAccess && gridFilled && allowDelete);
	}
	
}
