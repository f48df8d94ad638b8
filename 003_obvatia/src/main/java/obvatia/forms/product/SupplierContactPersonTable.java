/*
 * Table panel showing the contact persons of a parent Supplier; populate takes the rows from the
 * supplier object itself, while getCollection returns null. Adding and editing go through a dialog
 * built on JContactPerson, and deletes go straight to the customer manager because
 * delete-from-database is switched on. A toolbar button opens the default mail program for the
 * selected contact and is enabled only when that contact has an email address.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.product.Supplier;
import obvatia.forms.EmailHelper;
import obvatia.forms.customer.JContactPerson;
import obvatia.models.product.SupplierContactPersonTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SupplierContactPersonTable extends JABSTablePanel 
{
	/**
	 * This initializer runs after the base constructor; if that constructor calls initTableModel
	 * or getButtonsToolBarOthers, they find res null and load the bundle themselves.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Supplier_Res");
	private JABSButton btnLaunchEmail;

	public SupplierContactPersonTable(JABSPresentationObject parentDataEntryForm,String title)
	{
		super(false,111);

		setTitle(title);
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		setDelFromDatabase(true);
		
		// Needs table and btnLaunchEmail to exist by this point. btnLaunchEmail has no field
		// initializer, so a value assigned to it during the base constructor is kept.
		addEventsOnComponents();
	}
	
	@Override
	public ArrayList getHeaderForPrint()
	{
	    ArrayList header = new ArrayList();
	    Supplier supplier = (Supplier)getParentObject();
	    // One header row holds the title text, the supplier number as a string, and the supplier
	    // name.
	    header.add(new ABSPrintGridHeaderRow(res.getString("titleSupplier"),""+supplier.getSupplierNumber(),supplier.getName()));
	    return header;
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new SupplierContactPersonsDialog(getAccessLevel(),tableModel);
	}
	
	@Override
	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, ContactPerson.class);
	}

	@Override
	protected IABSTableModel initTableModel()
	{
		if (res == null)
			res = ABSResourceBundle.getBundle("Supplier_Res");
		return new SupplierContactPersonTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Three columns at model indices 0 to 2, with widths 75, 200 and 75.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 75));
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) 
	{
		// Rows come from the parent supplier, see populate
		return null;
	}
	
	@Override
	public void actionRefreshGrid()
	{
		if (!actionsBeforeRefresh())
			return;
		// Reloads from the parent supplier's in-memory contact list, not from the server.
		populate((Supplier)getParentObject());
		actionsAfterRefresh();
	}

	public void populate(PersistentObject parentObject) 
	{
		Supplier supplier = (Supplier)parentObject;
		// The cast requires the model built by initTableModel to be an ABSPOChildTableModel.
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel; 
		poChildTM.setDataArray(supplier.getAllContactPersons());
	}
	
	private class SupplierContactPersonsDialog extends JDataEntryDialog
	{

		public SupplierContactPersonsDialog(int accessLevel, IABSTableModel myModel) throws Exception 
		{
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleContactPerson"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject()
		{			
			return new JContactPerson(2);
		}
	}

	@Override
	protected ArrayList<JABSButton> getButtonsToolBarOthers() 
	{
		if (res == null)
			res = ABSResourceBundle.getBundle("Supplier_Res");
		btnLaunchEmail = new JABSButton(true);
		btnLaunchEmail.setText(res.getString("btnEmail"));
		btnLaunchEmail.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/mailtoolbar.png"));
		btnLaunchEmail.setToolTipText(res.getString("btnEmail")); 
		// Starts disabled; onTableItemSelected enables it once a contact with an email address is
		// selected.
		btnLaunchEmail.setEnabled(false);

		ArrayList<JABSButton> tbList = super.getButtonsToolBarOthers();
		tbList.add(btnLaunchEmail);
		return tbList;
	}
	
	private void addEventsOnComponents() 
	{
		btnLaunchEmail.addActionListener((ActionEvent ev) -> 
		{
			// Reached only while the button is enabled, that is, while the selected contact has a
			// non-empty email.
			EmailHelper.launchDefaultMail(((ContactPerson)getSelectedObject()).getEMail());
		});
		
		table.getSelectionModel().addListSelectionListener((ev) -> onTableItemSelected()
		);
		
	}
	
	private void onTableItemSelected()
	{
		ContactPerson contactPerson = (ContactPerson) getSelectedObject();
		
		// A null selection, a null email or an empty string each leave the button disabled.
		boolean isEmailFilled =contactPerson != null && contactPerson.getEMail() != null && contactPerson.getEMail().length() > 0;
		
		btnLaunchEmail.setEnabled(isEmailFilled);
	}
}
