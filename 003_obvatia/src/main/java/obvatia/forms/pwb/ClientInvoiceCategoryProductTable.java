/*
 * Grid of the products invoiced to a client invoice category, filled from the parent category's
 * getAllClientInvoiceCategoryProducts list. Rows are added through an
 * AvailableProductsPerClientInvoiceCategory dialog, and several rows can be selected at once. The
 * Add button's enabled state is kept in a field so that toolbar refreshes do not override it.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.ClientInvoiceCategoryProduct;
import obvatia.models.pwb.ClientInvoiceCategoryProductTableModel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.IndexValidator;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClientInvoiceCategoryProductTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle
			.getBundle("ClientCategories_Res");
	boolean btnAddEnabled;
	
	public ClientInvoiceCategoryProductTable(JABSPresentationObject parentDataEntryForm) {
		
		super(false,101,true,true);

		setTitle(res.getString("titleProductsInvoicedToClient"));
		setDisplayCounterInStatusBar(false);

		// A null parent form is accepted; the access level is then left as the superclass set it.
		if(parentDataEntryForm!=null)
			setAccessLevel(parentDataEntryForm.getAccessLevel());
		
		// Deletes are not sent to the database, and deleteRecord is empty, so removing rows does
		// not go through the server here.
		setDelFromDatabase(false);
		setParentPresentationObject(parentDataEntryForm);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AvailableProductsPerClientInvoiceCategory(getAccessLevel(),this,false);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ClientInvoiceCategoryProductTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions)
			throws Exception {
		return null;
	}

	public void setParentObject(PersistentObject po)
	{
		super.setParentObject(po);

	}

	/**
	 * Does nothing if actionsBeforeRefresh vetoes the refresh. Without a parent category the model
	 * keeps its current rows, but actionsAfterRefresh still runs.
	 */
	public void actionRefreshGrid()
	{  if(!actionsBeforeRefresh()) return;

		if(getParentObject()!=null)
			populate(((ClientInvoiceCategory)getParentObject()).getAllClientInvoiceCategoryProducts());

		actionsAfterRefresh();
	}

	public void populate(ArrayList data)
	{
	   // Assumes initTableModel produced an ABSPOChildTableModel; otherwise this cast throws.
	   ABSPOChildTableModel poChildTM =  (ABSPOChildTableModel)tableModel;
	    poChildTM.populate(data);
	}

	private class MyIndexValidator implements IndexValidator
	{
		public boolean validate(int index)
		{
			ClientInvoiceCategoryProduct cicp = (ClientInvoiceCategoryProduct)getTableModel().getObjectAt(index);

			return true;
		}
	}

	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();

		// Needs a ClientInvoiceCategory parent with a customer set; the header shows customer
		// number and name, then category code and description.
		ClientInvoiceCategory cic = (ClientInvoiceCategory)getParentObject();
		header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text"), ""+cic.getCustomer().getNumber(), cic.getCustomer().getName()));
		header.add(new ABSPrintGridHeaderRow(res.getString("lblClientInvoiceCategory_Text"), cic.getCode(), cic.getDescription()));
	
		return header;
	}

	/**
	 * The flag is stored even when btnAdd does not exist yet, so it can be applied once the
	 * toolbar is built.
	 */
	public void setAddButtonEnabled(boolean enabled) {
		if(btnAdd != null)
			btnAdd.setEnabled(enabled);
		btnAddEnabled = enabled;
	}
	
	protected void refreshToolbar() {
		// The superclass refresh may reset the Add button, so the remembered flag is applied after
		// it.
		super.refreshToolbar();
		this.setAddButtonEnabled(btnAddEnabled);
	}

}
