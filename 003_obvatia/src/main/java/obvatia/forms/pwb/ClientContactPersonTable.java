/*
 * Lists the contact persons of one client resident in a child grid, with a toolbar button that
 * opens the default mail program for the selected person's address. setClientResident loads the
 * rows from the resident and passes it to the edit dialog, and a dialog created later gets the
 * same resident. The email button must already exist when the constructor wires its action and the
 * selection listener that enables it. Helpers work out the next free contact number and find the
 * invoice contact from the rows held in memory.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.forms.EmailHelper;
import obvatia.models.pwb.ClientContactPersonTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("serial")
public final class ClientContactPersonTable extends JABSTablePanel 
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");
	private ClientResident clientResident;
	/**
	 * Has no initializer, so a value assigned while the superclass constructor builds the toolbar
	 * is kept; a field with an initializer is assigned again once super returns.
	 */
	private JABSButton btnLaunchEmail;
	
	public ClientContactPersonTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		this.setTitle(res.getString("Contact_Persons_per"));
		this.setAccessLevel(parentDataEntryForm.getAccessLevel());
		this.setDelFromDatabase(true);
		this.setParentPresentationObject(parentDataEntryForm);
		this.setDisplayCounterInStatusBar(false);
		// Requires btnLaunchEmail and table to have been created during super(...), otherwise
		// adding the listeners throws NullPointerException.
		addEventsOnComponents();
	}
	
	public void setClientResident(ClientResident clientResident) {
		this.clientResident = clientResident;
		// A null resident clears the grid but never reaches the dialog, which keeps the previous
		// resident.
		if (clientResident == null) {
			tableModel.removeAllRows();
		} else {
			tableModel.setDataArray(clientResident.getAllContactPersons());
			
			// An existing dialog is updated here, and a dialog made later gets the resident in
			// createDataEntryDialog.
			if (dataEntryDialog != null) {
				((ClientContactPersonDialog)dataEntryDialog).setClientResident(clientResident);
			}
		}
	}

	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		
		// Requires a resident to be set; with none, this line throws NullPointerException.
		Customer customer = clientResident.getCustomer();
		
		header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), 
				String.valueOf(customer.getNumber()), customer.getName()));
		
		header.add(new ABSPrintGridHeaderRow(res.getString("Client"), 
				String.valueOf(clientResident.getClientNumber()), clientResident.getName()));
		
		return header;
	}

	public ArrayList getAllContactPersons() {
		return tableModel.getDataArray();
	}
	
	/**
	 * Ignores the conditions and returns the rows already held in memory.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return tableModel.getDataArray();
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().genericDelete(id, 
				ClientContactPerson.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		ClientContactPersonDialog dlg = 
			new ClientContactPersonDialog(this.getAccessLevel(), tableModel);
		dlg.setClientResident(clientResident);
		
		return dlg;
	}

	protected IABSTableModel initTableModel() {
		return new ClientContactPersonTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 255));
		tcm.addColumn(new TableColumn(2, 135));
		// Model columns 3 to 5 are left out of the grid.
		tcm.addColumn(new TableColumn(6, 126));
		tcm.addColumn(new TableColumn(7, 98));
		
		return tcm;
	}
	
	public long getNextNumber() {
		ArrayList data = tableModel.getDataArray();
		// Numbers come only from the loaded rows: for 1, 4 and 2 the result is 5, and a null or
		// empty list gives 1.
		if(data == null)
			return 1;
		
		long max = 0;
		Iterator it = data.iterator();
		while(it.hasNext()) {
			ClientContactPerson ccp = (ClientContactPerson)it.next();
			
			if(max < ccp.getNumber())
				max = ccp.getNumber();
		}
		
		return max+1;
	}
	
	public ClientContactPerson getInvoiceContactPerson() {
		ArrayList data = tableModel.getDataArray();
		if(data == null)
			return null;
		
		// Returns the first flagged person in row order, so any later flagged persons are ignored.
		Iterator it = data.iterator();
		while(it.hasNext()) {
			ClientContactPerson ccp = (ClientContactPerson)it.next();
			
			if(ccp.isInvoiceContactPerson())
				return ccp; 
		}
		
		return null;
	}
	
	private class ClientContactPersonDialog extends JDataEntryDialog {
		private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");
		
		public ClientContactPersonDialog(int accessLevel,IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			this.setTitleForm(res.getString("Contact_Person1"));
			
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JClientContactPerson();
		}
		
		public void setClientResident(ClientResident clientResident) {
			((JClientContactPerson)absPresentationObject).setClientResident(clientResident);
			((JClientContactPerson)absPresentationObject).setParentTablePanel(ClientContactPersonTable.this);
		}
	}
	
	@Override
	protected ArrayList<JABSButton> getButtonsToolBarOthers() {
		// may be called before field initialization has run
		if(res == null) {
			// res is still null if the superclass constructor calls this method, because its
			// initializer runs only after super returns and then loads the bundle again.
			res = ABSResourceBundle.getBundle("Client_Res");
		}
		
		btnLaunchEmail = new JABSButton(true);
		btnLaunchEmail.setText(res.getString("btnLaunchEmail"));
		btnLaunchEmail.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/mailtoolbar.png"));
		btnLaunchEmail.setToolTipText(res.getString("btnLaunchEmail"));
		// Starts disabled until onTableItemSelected sees a selected person with an email.
		btnLaunchEmail.setEnabled(false);
		
		ArrayList<JABSButton> tbList = super.getButtonsToolBarOthers();
		tbList.add(btnLaunchEmail);
		
		return tbList;
	}
	
	private void addEventsOnComponents() {
		// The selected person is read when the button is clicked, not when the listener is added.
		btnLaunchEmail.addActionListener(ev -> 
			EmailHelper.launchDefaultMail(
				((ClientContactPerson) getSelectedObject()).getEmail()));
		
		table.getSelectionModel().addListSelectionListener(ev -> onTableItemSelected());
	}

	private void onTableItemSelected() {
		ClientContactPerson clientContactPerson = (ClientContactPerson) getSelectedObject();
		
		// No selection, a null email or an empty email all disable the button.
		boolean isEmailFilled = clientContactPerson != null 
				&& clientContactPerson.getEmail() != null 
				&& clientContactPerson.getEmail().length() > 0;
		
		btnLaunchEmail.setEnabled(isEmailFilled);
	}
}
