/*
 * Shows contact records in a table panel, either standalone or as a child grid under a customer
 * form, and loads them through the application server using selection criteria. getCollection
 * builds the criteria: a user-ID condition for users without full contact-manager rights, the
 * customer and open/date filters from checkFilters in child mode, and forced visible columns. Row
 * selection drives two e-mail buttons and, for restricted users, the add/modify/delete rights, so
 * refreshToolbar and actionSelectionChanged cooperate on button state. Adding a record first
 * reserves a call number from a per-business-unit sequence and hands it to the ContactDialog.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.forms.EmailHelper;
import obvatia.models.applicationaccess.ContactTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.ABSSettingsEvent;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContactTable extends JABSTablePanel implements ListSelectionListener
{
	/**
	 * Guarded against null in getButtonsToolBarLoad and ShowFilterRBBtnGroup, since those may run
	 * before this field initializer has executed.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("ContactManager_Res");

	ABSRBBtnGroup rbShowFilter;
	JABSDateField dfFromDate;
	boolean isChild;
	SysUserProfile currentUser;
	
	/**
	 * Holds the sequence value fetched in actionsBeforeAdd; 0 after a failed fetch, and copied
	 * into the dialog when it is created.
	 */
	long nextCallNumber = 0;
	
	ContactDialog contactDialog = null;

	private boolean showExtraColumns;

	protected JABSButton btnEMail;

	private JABSButton btnLaunchEmailForContactPerson;

	/**
	 * Standalone mode: isChild is false, so checkFilters adds no customer or filter conditions and
	 * the extra filter panel is hidden.
	 */
	public ContactTable(Frame parent)
	{
		super(true,
			119,
			false,
			true,
			true,
			true);
		setTitle(res.getString("titleContacts"));

		isChild = false;
		checkCurrentUser();
		// this is used in the parent JABSTablePanel to add additional rb buttons 
		addToolPanel.setVisible(false);
		// we have to allow selection of multiple rows 
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		// Wires btnLaunchEmailForContactPerson, so getButtonsToolBarLoad must have created that
		// button before this point.
		addEventsOnComponents();
		setLoadingIntervalOnGrid();
		showExtraColumns = false;
	}

	// methods for refreshing button E-mail 
	public void valueChanged(ListSelectionEvent e)
	{
		refreshButtons();

	}
	
	/**
	 * Enables the bulk e-mail button only if every selected row has a non-empty value at row index
	 * 14; with three rows selected where the second is empty, the loop stops there and the button
	 * is disabled. A missing row object also disables it.
	 */
	public void refreshButtons()
	{
		int[] selectedRows = table.getSelectedRows();
		if (selectedRows == null || selectedRows.length == 0)
			btnEMail.setEnabled(false);
		else
		{
			boolean mayEnable = true;
			ArrayList contactList;
			String followUp;
			for (int i = 0; i < selectedRows.length; i++)
			{
				contactList = (ArrayList) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
				followUp = contactList != null ? (String) contactList.get(14) : null;
				if (followUp == null || followUp.isEmpty())
				{
					mayEnable = false;
					break;
				}

			}
			btnEMail.setEnabled(mayEnable);
		}
	}
	
	public void settingChanged(ABSSettingsEvent ev)
	{
	    // Events of type 8 are dropped here; all other setting events go to the superclass.
	    if (ev.getType() == 8)
			    return;
		super.settingChanged(ev);
	}

	/**
	 * Child mode: the table takes the parent form's access level, deletes rows in the database,
	 * and filters by the parent customer in checkFilters.
	 */
	public ContactTable(
		JABSPresentationObject parentDataEntryForm)
	{
		super(false, 115, false, true, true, true);
		setTitle(res.getString("titleContacts"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		isChild = true;
		if (currentUser == null)
		    checkCurrentUser();
		table.getSelectionModel().addListSelectionListener(this);
		addEventsOnComponents();

		setLoadingIntervalOnGrid();
		showExtraColumns = false;
	}

	public void setLoadingIntervalOnGrid()
	{
		refreshLoadAllBtn();
	}

	/**
	 * Reads the next value of the sequence named SEQ_CONTACTMGR_ plus the current business unit
	 * code. On any failure it shows a message naming that unit, resets the number to 0 and returns
	 * false to the caller.
	 */
	protected boolean actionsBeforeAdd() throws Exception
	{
		try
		{
			nextCallNumber = ProxyAppServer.getInstance().getAppServerMgr()
            .getSequenceNextVal("SEQ_CONTACTMGR_" + 
                ABSSettings.getCurrentBusinessUnit().getCode());

			// Dialog may not be created yet.
			if (contactDialog != null)
				contactDialog.setNextCallNumber(nextCallNumber);
			return true;
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithDialog(e,
				res.getString("msgContact_Manager_note_numbers") +
					" " + ABSSettings.getCurrentBusinessUnit().getCode() +
					" " + res.getString("msgAre_not_defined"),
				getParentFrame());

			nextCallNumber = 0;
		}
		return false;
	}

	/**
	 * Creates both e-mail buttons and appends them to the superclass toolbar list; the
	 * contact-person button starts disabled and is enabled later by actionSelectionChanged.
	 */
	public ArrayList getButtonsToolBarLoad()
	{
		btnEMail = new JABSButton(true);
		if (res == null)
			res = ABSResourceBundle.getBundle("ContactManager_Res");
		btnEMail.setText(res.getString("btnEmailContact"));
		btnEMail.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/emailinvoice.gif"));
		btnEMail.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionEmail();
			}
		});

		btnLaunchEmailForContactPerson = new JABSButton(true);
		btnLaunchEmailForContactPerson.setText(res.getString("btnEmailContactPerson"));
		btnLaunchEmailForContactPerson
		.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/mailtoolbar.png"));
		btnLaunchEmailForContactPerson.setToolTipText(res.getString("btnEmailContactPerson"));
		btnLaunchEmailForContactPerson.setEnabled(false);
		
		ArrayList tbList = super.getButtonsToolBarLoad();
		if (tbList == null)
			tbList = new ArrayList();
		tbList.add(btnEMail);
		tbList.add(btnLaunchEmailForContactPerson);
		return tbList;
	}

	/**
	 * Collects the value at row index 0 of each selected row as a contact ID and asks the server
	 * to send mail; the server returns the contacts that had no address, which are listed in a
	 * warning.
	 */
	private void actionEmail()
	{
		try
		{
			int[] selectedRows = table.getSelectedRows();
			ArrayList contactIDs = new ArrayList();
			ArrayList contactList;
			for (int i = 0; i < selectedRows.length; i++)
			{
				contactList = (ArrayList) tableModel.getObjectAt(table
						.convertViewRowToModelRow(selectedRows[i])); 
				contactIDs.add(contactList.get(0));  
			}
			ArrayList withoutEmail = ProxyAppServer.getInstance().getContractMgr().sendEmail(contactIDs);
			if (withoutEmail.size() > 0)
			{
				JOptionPane.showMessageDialog(contactDialog, res.getString("msgContactsNoMail")
						+ withoutEmail.toString(), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
			}
			
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithDialog(e,
					"Error");
		}
	}
	
	/**
	 * Users with full rights, or an unknown user, get the standard toolbar; restricted users get
	 * rights recomputed from the selected row. In child mode with no parent customer, adding and
	 * loading are always disabled.
	 */
	public void refreshToolbar()
	{
		if (currentUser == null || currentUser.isContactManagerFullRights())
			super.refreshToolbar();
		else
		{
			// rights will be modified again 
			actionSelectionChanged();
		}
		if (isChild)
		{
			if (getParentObject() == null)
			{
				btnAdd.setEnabled(false);
				btnLoadMore.setEnabled(false);
				btnLoadAll.setEnabled(false);
			}
		}
	}
	
	/**
	 * The session profile lacks permission data, so it is reloaded by ID; if that reload fails,
	 * the session profile is kept and later rights checks run on it.
	 */
	public void checkCurrentUser()
	{
		currentUser = ProxyAppServer.getInstance().getSysUserProfile();
		// it does not contain permissions info
		try
		{
		    currentUser = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr()
			    .genericLoad(currentUser.getID(), SysUserProfile.class);
		}
		catch (Exception e)
		{
		    ExceptionHandler.handle(e);
		}
		getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
  			public void valueChanged(ListSelectionEvent e) {
  			    actionSelectionChanged();
  			}
  		});
	}
	
	/**
	 * Enables the contact-person e-mail button only for exactly one selected row whose contact
	 * person (row index 7) has a non-empty address. Restricted users may always add, but may
	 * modify or delete only rows whose index 8 equals their user name.
	 */
	public void actionSelectionChanged()
	{
		int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
		ArrayList contactList = (ArrayList)getTableModel().getObjectAt(row);
		boolean singleRowSelected = getTable().getSelectedRows().length == 1;
		if (contactList == null)
		{
			btnLaunchEmailForContactPerson.setEnabled(false);
			return;
		}
		ContactPerson contactPerson = (ContactPerson) contactList.get(7);
		boolean isEmailFilled = singleRowSelected && contactPerson != null && contactPerson.getEMail() != null && contactPerson.getEMail().length() > 0;
		btnLaunchEmailForContactPerson.setEnabled(isEmailFilled);
		if (currentUser == null)
		    checkCurrentUser();
		if (currentUser.isContactManagerFullRights())
		    return;
		
		btnAdd.setEnabled(true);
		if (!currentUser.getName().equals(contactList.get(8)))
		{
			btnModify.setEnabled(false);
			if (btnDelete != null)
				btnDelete.setEnabled(false);
		}
		else
			super.refreshToolbar();
	}

	/**
	 * Builds the open-only / all-from-date filter used by checkFilters in child mode; option 1 is
	 * preselected, and any date change reloads the table.
	 */
	protected void createAddToolPanel()
	{
		addToolPanel = new JPanel();
		rbShowFilter = new ShowFilterRBBtnGroup().createABSRBBtnGroup();
		rbShowFilter.addPropertyChangeListener(new ShowFilterChangeListener());
		dfFromDate = new JABSDateField();
		dfFromDate.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (evt.getPropertyName().equals("selectedItem"))
				{
					populate();
				}
			}
		});
		rbShowFilter.setSelectedValue(1);
		addToolPanel.add(rbShowFilter.getRBButton(1));
		addToolPanel.add(rbShowFilter.getRBButton(2));
		addToolPanel.add(dfFromDate);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		contactDialog = new ContactDialog(getAccessLevel(), tableModel);
		contactDialog.setNextCallNumber(nextCallNumber);
		return contactDialog;
	}

	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, Contact.class);
	}

	protected IABSTableModel initTableModel()
	{
		return new ContactTableModel();
	}

	/**
	 * Shows model columns 0–2, 4–7, 9–13, 15 and 18, each 75 pixels wide; indices 3, 8, 14, 16 and
	 * 17 stay hidden but remain in the row data read by the button logic.
	 */
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 75));
		tcm.addColumn(new TableColumn(6, 75));
		tcm.addColumn(new TableColumn(7, 75));
		tcm.addColumn(new TableColumn(9, 75));
		tcm.addColumn(new TableColumn(10, 75));
		tcm.addColumn(new TableColumn(11, 75));
		tcm.addColumn(new TableColumn(12, 75));
		tcm.addColumn(new TableColumn(13, 75));
		tcm.addColumn(new TableColumn(15, 75));

		tcm.addColumn(new TableColumn(18, 75));
		return tcm;
	}

	/**
	 * In child mode, each managed field is first cleared of all existing conditions and then set
	 * once, so repeated calls never stack duplicates. Option 1 adds a status condition and drops
	 * any date condition; option 2 adds a date condition from the date field and drops the status
	 * one. A null argument is replaced only locally, so the caller sees no conditions.
	 */
	public void checkFilters(SelectionCriteria sc)
	{
		if (sc == null)
			sc = new SelectionCriteria();
		
		if (isChild)
		{
			SelectionCriteria.ConditionObject co = null;

			Customer cust = (Customer) getParentObject();
			// Without a parent customer, no conditions are added at all.
			if (cust == null)
				return;
			// First remove existing condition .. we could receive new criteria
			// .. 
			while ((co = sc.getConditionForField("customerLink")) != null)
				sc.removeCondition(co);

			// Add customer condition
			sc.addCondition(
				"customerLink",
				1,
				Long.valueOf(cust.getID()),
				9);

			// Remove current filters
			if (rbShowFilter.getSelectedValue() == 1)
			{
				while ((co = sc.getConditionForField("status")) != null)
					sc.removeCondition(co);
				sc.addCondition(
					"status",
					2,
					Integer.valueOf(4),
					9);

				while ((co = sc.getConditionForField("newDate")) != null)
					sc.removeCondition(co);
			}
			else
			{
				while ((co = sc.getConditionForField("newDate")) != null)
					sc.removeCondition(co);
				sc.addCondition(
					"newDate",
					4,
					dfFromDate.getSQLDate(),
					9);

				while ((co = sc.getConditionForField("status")) != null)
					sc.removeCondition(co);

			}

		}

	}

	/**
	 * Only child mode loads data directly here; in both modes the e-mail button state is
	 * recomputed afterwards.
	 */
	public void populate()
	{
		SelectionCriteria sc = new SelectionCriteria();
		checkFilters(sc);
		if (isChild)
			populate(sc);
		refreshButtons();
	}
	
	/*
	 * Checks whether at least one of the extra columns is shown in the grid,
	 * since the list of columns can be changed manually from the designer grid.
	 */
	private boolean isAtLeastOneOfExtraColSelected()
	{
		// Model indices 20–28 count as extra columns.
		TableColumnModel tcm = tableColumnModel;
		int[] extraColumns = {20, 
				21, 
				22, 
				23, 
				24, 
				25,
				26, 
				27, 
				28};
		boolean extraColInTableModel = false;
		// The break leaves only the inner loop, but once the flag is true it stays true; columns
		// with model indices 0, 1 and 22 give true.
		for (int i = 0; i < tableColumnModel.getColumnCount(); i++)
		{
			for (int j = 0; j < extraColumns.length; j++)
			{
				if(tcm.getColumn(i).getModelIndex() == extraColumns[j])
				{
					extraColInTableModel = true;
					break;
				}
			}
		}

		if (!extraColInTableModel)
			showExtraColumns = false;
		else
			showExtraColumns = true;
		
		return showExtraColumns;
	}
	
	/**
	 * Reloads with the stored criteria so newly shown columns receive data.
	 */
	public void actionsAfterShowColumns()
	{
		populate(getSelectionCriteriaFromDB());
	}
	
	protected void configureTable()
	{
		table.setCellRenderer(5, new MyContactPersonCellRenderer());
	}

	/**
	 * Reads the cell through table.getValueAt, shows the contact person's name instead of the
	 * object, and marks inactive persons with the inactive colour.
	 */
	private class MyContactPersonCellRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int col)
		{
	    	ContactPerson cp = (ContactPerson) table.getValueAt(row, col);
	    	String name = "";
	    	if (cp != null)
	    		name = cp.getName();
	        // Rows with an active contact reset the background to the table default, so they do not
	        // keep the inactive colour left over from an earlier cell rendered by this shared renderer.
	        if (cp != null && !cp.isActive())
	            setBackground(ABSSettings.COLOR_INACTIVE);
	        else
	            setBackground(null);
	        Component comp = super.getTableCellRendererComponent(table, name, isSelected, hasFocus, row, col);
	        return comp;
		}
	}

	/**
	 * Restricted users get exactly one USERID_OR_CONDITION with their ID, replacing any earlier
	 * one. In child mode with no parent customer it returns null without calling the server.
	 */
	public Collection getCollection(SelectionCriteria conditions)
			throws Exception
	{
		if (currentUser == null)
		    checkCurrentUser();
		if (!currentUser.isContactManagerFullRights())
		{
			if (conditions == null)
				conditions = new SelectionCriteria();
			else
			{
				// remove all previous conditions to avoid duplication
				SelectionCriteria.ConditionObject co = null;
				while ((co = conditions.getConditionForField("USERID_OR_CONDITION")) != null)
					conditions.removeCondition(co);
			}
			conditions.addCondition("USERID_OR_CONDITION", 1, Long.valueOf(currentUser.getID()), 9);
		}
		
		if(!isChild)
		{
			if(conditions == null)
				conditions = new SelectionCriteria();
		}
		else 
		{
			Customer cust = (Customer)getParentObject();
			if (cust == null)
				return null;
		}
		
		checkFilters(conditions);

		// Refreshes showExtraColumns from the current column layout before the query is built.
		isAtLeastOneOfExtraColSelected();
		if(conditions == null)
		{
			conditions = new SelectionCriteria();
		}
		else
		{
			// remove all SHOW_EXTRACOL conditions
			SelectionCriteria.ConditionObject co = null;
			// SHOW_EXTRACOL conditions are removed here and not re-added in this method.
			while ((co = conditions.getConditionForField("SHOW_EXTRACOL")) != null)
				conditions.removeCondition(co);
		}
		
		addContactPersonAndFollowUpBy(conditions);
		Collection retCol = ProxyAppServer.getInstance().getApplicationAccessMgr().getDetailsContacts(conditions);
		return retCol;
	}

   /**
    * Makes sure columns 5 and 12 are requested even if the user hid them; visible columns 0, 1 and
    * 5 become 0, 1, 5 and 12.
    */
   private void addContactPersonAndFollowUpBy(SelectionCriteria conditions)
   {
      boolean existsContactPerson = false;
      boolean existsFollowUpBy = false;
      for (Integer column : conditions.getVisibleColumns())
      {
         if (column == 5)
            existsContactPerson = true;
         if (column == 12)
            existsFollowUpBy = true;
      }
      if (!existsContactPerson)
         conditions.getVisibleColumns().add(5);
      if (!existsFollowUpBy)
         conditions.getVisibleColumns().add(12);
   }

	/**
	 * Edit dialog whose JContact form receives the reserved call number.
	 */
	protected class ContactDialog extends JDataEntryDialog
	{
		JContact thisContact;
		long nextCallNumber;

		public ContactDialog(int accessLevel, IABSTableModel myModel)
		throws Exception
		{
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleContact"));

            setSize(1024, 768);

            this.setLocationRelativeTo(ContactTable.this);
		}

		protected JABSPresentationObject createPresentationObject()
		{
			thisContact = new JContact(this);
			return thisContact;
		}

		/**
		 * Depends on createPresentationObject having created thisContact.
		 */
		protected void setNextCallNumber(long callNumber)
		{
			thisContact.setNextCallNumber(callNumber);
		}
	}

	/**
	 * Value 1 stands for open contacts only, value 2 for all contacts from the chosen date;
	 * checkFilters and the listener below switch on these values.
	 */
	private class ShowFilterRBBtnGroup extends ABSRBBtnGroupModel
	{
		ShowFilterRBBtnGroup()
		{
			if (res == null)
				res = ABSResourceBundle.getBundle("ContactManager_Res");
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("Show_Open_Only");
			optionValues[1] = 2;
			optionText[1] = res.getString("Show_All_From");
		}
	}

	private class ShowFilterChangeListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			if (evt.getSource() == rbShowFilter)
			{
				// Option 1 disables the date field; option 2 enables it and sets it to seven days
				// before today. Both reload the table.
				switch (rbShowFilter.getSelectedValue()) {
				case 1 :
					dfFromDate.setEnabled(false);
					populate();
					break;
				case 2 :
					dfFromDate.setEnabled(true);
					// Set on -7 days
					Calendar cal = Calendar.getInstance();
					dfFromDate.setDate(
						ABSUtil.getDatePlusDays(new Date(cal.getTime().getTime()), -7));
					populate();
					break;
				}
			}
		}
	}
	
	// method to add events on components 
	private void addEventsOnComponents()
	{
		btnLaunchEmailForContactPerson.addActionListener(ev -> actionLaunchEmail());
	}
	
	/**
	 * Uses the first selected row's contact person at index 7; the button is enabled only when one
	 * row with a filled address is selected.
	 */
	private void actionLaunchEmail()
	{
		int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
		ArrayList contactList = (ArrayList)getTableModel().getObjectAt(row);
		ContactPerson contactPerson = (ContactPerson)contactList.get(7);
		EmailHelper.launchDefaultMail(contactPerson.getEMail());
	}
}
