/*
 * Shows one customer's invoices and payments in a grid, with a header of radio filters and a date
 * field and an aging footer. populate() takes the customer from the parent object, and
 * populate(sc) turns the radio choices into selection conditions before handing them to the base
 * class. getCollection fetches the rows from the billing manager. When the database code matches
 * UNI, getCollection sorts the rows by date and invoice number and writes a running balance and
 * month totals into them, which fill two extra columns whose sort order is fixed. valueChanged
 * relabels the modify button according to whether the first selected row is a debit.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCode;
import obvatia.models.billing.AllTransactionsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Displays all the invoices and payments for a particular customer.	
 */
public class AllTransactionsTable extends InvoicePaymentsTable implements ListSelectionListener 
{
	/**
	 * Transient, so it is not serialized with the table; ShowFilterRBBtnGroup reloads the bundle
	 * when it finds it null.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
	ABSRBBtnGroup rbShowFilter;
	ABSRBBtnGroup rbShowDebitCredit;
	JABSDateField dfFromDate;
	JLabel lblShowTransactions;
	/**
	 * Invoice amount decimals of the current customer's currency. Each populate sets it, and
	 * AmountCellRenderer uses it as both the minimum and maximum number of fraction digits.
	 */
	int decimals;
	/**
	 * Read once in the constructor; if the server call fails it keeps its default of 0.
	 */
	int settingAragingMethod;

	/**
	 * Cached result of isUNI(); settingRead records that the lookup has run, so the server is
	 * asked at most once.
	 */
	private boolean isUNI;
	private boolean settingRead;


	/**
	 * Constructor
	 * @param parentDataEntryForm JABSPresentationObject
	 */
	public AllTransactionsTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false, 98, true);
		setTitle(res.getString("Transactions"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		setOneFaddingLabel();
		// Lets valueChanged switch the modify button whenever the row selection changes.
		getTable().getSelectionModel().addListSelectionListener(this);
		// Starts with the details label and icon; valueChanged swaps in the cash application label
		// once a debit row is selected with full access.
		btnModify.setText(res.getString("btnModify_Text1"));
		btnModify.setToolTipText(res.getString("btnModify_Text1"));
		btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
		if(ABSSettings.isShowToolbarText())
			btnModify.setABSText();	
		
		try
		{
			settingAragingMethod = ProxyAppServer.getInstance().getIntegerSettingValue("ARAGINGMETHOD");
		} catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}
	
	/**
	 * Left empty, so no earlier criteria are restored; each load builds its criteria from the
	 * header controls.
	 */
	public void populateLastSelectionCriteria(){
	}


	protected void createHeaderPanel() 
	{
		headerPanel = new JPanel(new BorderLayout());
		rbShowFilter = new ShowFilterRBBtnGroup().createABSRBBtnGroup();
		rbShowFilter.addPropertyChangeListener(new ShowFilterChangeListener());
		rbShowDebitCredit = new ShowDebitCreditRBBtnGroup().createABSRBBtnGroup();
		rbShowDebitCredit.addPropertyChangeListener(new ShowDebitCreditChangeListener());
		// Starts with the third option, which adds no debit/credit condition in populate(sc) and
		// so shows both kinds.
		rbShowDebitCredit.setSelectedValue(3);

		lblShowTransactions = new JLabel();
		lblShowTransactions.setText(res.getString("lblShowTransactions_Text"));
		
		dfFromDate = new JABSDateField()
		{// Delete signals a text change, Enter reloads the table
            public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
            {
                boolean retVal = super.processKeyBinding(ks, e, condition, pressed);
                            
                int code = e.getKeyCode();
                // Delete fires a "text" property change with a non-null new value, so listeners
                // see the field as changed; returning true consumes the key.
                if(code == KeyEvent.VK_DELETE)
                {
                    firePropertyChange("text", null, "something");
                    return true;
                }
                else if(code == KeyEvent.VK_ENTER && pressed)
                {
                	AllTransactionsTable.this.populate();
                    return true;
                }
                return retVal;
            }
        }; 

		// Set only after dfFromDate exists, because ShowFilterChangeListener disables that field
		// when value 1 is chosen.
		rbShowFilter.setSelectedValue(1);

		// Puts every control on one line: the two filter options, the date field, the label, then
		// the debit, credit and both options.
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(rbShowFilter.getRBButton(1), 1, 1);
		panel.addComponent(rbShowFilter.getRBButton(2), 1, 2);
		panel.addComponent(dfFromDate,					1, 3);
		panel.addComponent(lblShowTransactions, 		1, 4);
		panel.addComponent(rbShowDebitCredit.getRBButton(1), 1, 5);
		panel.addComponent(rbShowDebitCredit.getRBButton(2), 1, 6);
		panel.addComponent(rbShowDebitCredit.getRBButton(3), 1, 7);
		headerPanel.add(panel, BorderLayout.WEST);
	}

	protected void createFooterPanel() 
	{
		// populate() casts footerPanel to AgingControl, so the footer must stay of this type.
		footerPanel = new AgingControl();
	}

	/**
	 * Creates and returns the linked transactions dialog.
	 * @return DataEntryFormIC
	 * @throws Exception
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception 
	{
		// The dialog gets this table's model, so it works on the same rows as the grid.
		return new LinkedTransactionsDialog(getAccessLevel(), tableModel);
	}

	/**
	 * Deleting is not supported in this table.
	 * @param ID long
	 */
    public void deleteRecord(long ID) throws Exception
    {}

	/**
	 * create specific table model for current table object
	 * @return IABSTableModel - table model
	 */
	protected IABSTableModel initTableModel() 
	{
		// Model columns 24 and 25, added below for UNI, must exist in this model.
		return new AllTransactionsTableModel();
	}

	/**
	 * defines number of visible columns in the table
	 * @return TableColumnModel - column model
	 */
	protected TableColumnModel initTableColumnModel() {
		// Model columns 0 to 7 are always shown at width 80. For UNI, model columns 24 and 25 are
		// added after them.
		TableColumnModel tcm = new DefaultTableColumnModel() ;
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 80));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 80));
		tcm.addColumn(new TableColumn(4, 80));
		tcm.addColumn(new TableColumn(5, 80));
		tcm.addColumn(new TableColumn(6, 80));
		tcm.addColumn(new TableColumn(7, 80));

		// balance forward and month total columns
		if (this.isUNI())
		{
			tcm.addColumn(new TableColumn(24, 80));
			tcm.addColumn(new TableColumn(25, 80));
		}


		return tcm;
	}

	protected void configureTable() 
{
	// Columns 5 and 6 hold amounts; AmountCellRenderer casts each non-null value to Double.
	table.setCellRenderer(5, new AmountCellRenderer());
	table.setCellRenderer(6, new AmountCellRenderer());

	if (isUNI())
	{
		table.setCellRenderer(24, new AmountCellRenderer());
		table.setCellRenderer(25, new AmountCellRenderer());
		// sorting force
		table.setSortingAllowed(false);
		int columnInvDate = table.convertColumnIndexToView(0);
		int columnInvNr = table.convertColumnIndexToView(1);
		if(columnInvNr >= 0 && columnInvDate >= 0)
		{
			table.addSortCriteria(columnInvDate, true, false);
			table.addSortCriteria(columnInvNr, true, true);
			
			table.sort();
		}
	}
}

	/**
	 * Reads data from database. Populates the collection with found objects
	 * @param SelectionCriteria selectionCriteria - selection criteria set by the user
	 * @return Collection - collection found objects.  
	 */
	public Collection getCollection(SelectionCriteria sc) 
	{
		// A null criteria gives a null result. So does a customer condition whose value is zero or
		// negative, and in both cases the server is not called.
		if(sc == null)
			return null;
		SelectionCriteria.ConditionObject co =
			sc.getConditionForField("debtorOrPayByCust");
		if( co != null && (long)co.value <= 0)
			return null;

		ArrayList data =  null;
		try
		{
			// The parent must be a JCustomerFinancialDetails, since the cast decides whether all
			// business units are included. On failure the exception is handled and null is
			// returned.
			data = ProxyAppServer.getInstance().getBillingMgr().getARTransactionsForCustomerFinancialDetails(sc, 
			    ABSSettings.getCurrentLanguage(), ((JCustomerFinancialDetails)this.getParentPresentationObject()).isAllBuSelected());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			data = null;
		}

		// Rows come either as ARTransaction objects or as lists whose last element is the
		// transaction. The first row decides which comparator sorts all of them. Sorting must come
		// first because the running balance is added up in row order.
		if (this.isUNI() && data != null && data.size() > 0)
		{
			if (data.get(0) instanceof ArrayList)
				Collections.sort(data, new MyRowComparator2());
			else
				Collections.sort(data, new MyRowComparator1());

			this.computeBalanceAndMonthAmounts(data);
		}

		return data;
	}

	public void populate(SelectionCriteria sc) 
	{
		// With no parent object or no saved customer, nothing is loaded and the table is left as
		// it was.
		if (getParentObject() == null)
			return;

		Customer cust = ((CustomerBillingInfo)getParentObject()).getCustomer();
		if (cust == null || cust.getID() <= 0)
			return;

		decimals = cust.getCurrency().getInvoiceAmountDecimals();
		if(sc == null)
			sc = new SelectionCriteria();
		// Option 2 limits rows to the from-date condition; any other value adds the "open"
		// condition instead.
		if(rbShowFilter.getSelectedValue() == 2)
			sc.addCondition("ArtransactionDate", 4, dfFromDate.getSQLDate(), 9);
		else
			sc.addCondition("open", 1, "null", 9, 0);
		// Value 1 adds the "D" condition and value 2 the "C" condition. Value 3 adds neither, so
		// both kinds are listed.
		if(rbShowDebitCredit.getSelectedValue() == 1)
			sc.addCondition("DebitCredit", 1, "D", 9);
		if(rbShowDebitCredit.getSelectedValue() == 2)
			sc.addCondition("DebitCredit", 1, "C", 9);
		// Every load is limited to this customer and carries the not_child_consolid condition.
		// getCollection refuses a customer id of zero or less.
		sc.addCondition("debtorOrPayByCust", 1, Long.valueOf(cust.getID()), 9); 
		sc.addCondition("not_child_consolid", 1, "null", 9);

		super.populate(sc);
	}

	/**
	 * Populates the table with objects.
	 */
	public void populate() 
	{
		// With no parent object, only the aging footer is cleared and the rows stay. With an
		// unsaved customer, the rows are removed too.
		if (getParentObject() == null)
		{
			if(footerPanel != null)
				((AgingControl)footerPanel).populateAgeControls(null);
			return;
		}

		Customer cust = ((CustomerBillingInfo)getParentObject()).getCustomer();
		if (cust == null || cust.getID() <= 0)
		{
			tableModel.removeAllRows();
			((AgingControl)footerPanel).populateAgeControls(null);
			return;
		}

		decimals = cust.getCurrency().getInvoiceAmountDecimals();
		// A new criteria object is used on each call, because populate(sc) adds its conditions to
		// the object it is given and a reused one would pile up repeated conditions.
		SelectionCriteria sc = new SelectionCriteria();
		populate(sc);

		((AgingControl)footerPanel).populateAgeControls(cust);
	}

	/**
	 * Method for generating header information on print out
	 * @return ArrayList
	 */
	public ArrayList getHeaderForPrint()
	{
		// Assumes a parent object with a customer is set; the one header row holds the label, the
		// customer number and the name.
		ArrayList header = new ArrayList();
		Customer cust = ((CustomerBillingInfo)getParentObject()).getCustomer();
		header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), Long.valueOf(cust.getNumber()), cust.getName()));
		return header;
	}

	/**
	 * Value 1 means open transactions only; value 2 means all transactions from the date in
	 * dfFromDate.
	 */
	private class ShowFilterRBBtnGroup extends ABSRBBtnGroupModel
	{
		ShowFilterRBBtnGroup()
		{
			if(res == null)res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("Show_Open_Only");
			optionValues[1] = 2;
			optionText[1] = res.getString("Show_All_From");
		}
	}

	/**
	 * Values 1, 2 and 3 stand for debit only, credit only and both; populate(sc) checks these same
	 * values.
	 */
	private class ShowDebitCreditRBBtnGroup extends ABSRBBtnGroupModel
	{
		ShowDebitCreditRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("Debit_Only");
			optionValues[1] = 2;
			optionText[1] = res.getString("Credit_Only");
			optionValues[2] = 3;
			optionText[2] = res.getString("Both");
		}
	}
	
	
	private class ShowFilterChangeListener implements PropertyChangeListener
	{

		/**
		 * Events from any other source are ignored. Option 1 disables the date field and reloads.
		 * Option 2 enables it, defaults it to three months back, then reloads.
		 */
		public void propertyChange(PropertyChangeEvent evt) 
		{
			if(evt.getSource() == rbShowFilter)
			{
				switch (rbShowFilter.getSelectedValue()) 
				{
				case 1:
					dfFromDate.setEnabled(false);
					populate();
					break;
				case 2:
					dfFromDate.setEnabled(true);
					// default the from date to three months back
					Calendar cal = Calendar.getInstance();
					// Calendar.MONTH counts from 0. In April (3), 3 - 3 = 0, so three months are
					// subtracted, giving January of the same year. In February (1) the result is
					// -2, so the month is set to 1 + 12 - 3 = 10 (November) and the year is moved
					// back by one.
					int currentMonth = cal.get(Calendar.MONTH);
					if(currentMonth -3 >=0)
						cal.add(Calendar.MONTH, -3);
					else
					{
						int currentYear = cal.get(Calendar.YEAR);
						cal.set(Calendar.MONTH, currentMonth + 12 -3);
						cal.set(Calendar.YEAR, currentYear-1);
						
					}
					dfFromDate.setDate(new Date(cal.getTime().getTime()));
					populate();
					break;
				}
			}
		}
		
	}
	
	private class ShowDebitCreditChangeListener implements PropertyChangeListener
	{

		/**
		 * Every option reloads the grid in the same way; populate(sc) reads the chosen value
		 * itself.
		 */
		public void propertyChange(PropertyChangeEvent evt)	
		{
			if(evt.getSource() == rbShowDebitCredit)
			{
				switch (rbShowDebitCredit.getSelectedValue()) 
				{
				case 1:
					populate();
					break;
				case 2:
					populate();
					break;
				case 3:
					populate();
					break;
				}
			}
		}
		
	}

	/**
	 * Amounts are right-aligned. A null value shows as empty text with no tooltip. Otherwise the
	 * number is formatted in the default locale with exactly `decimals` fraction digits, so 1234.5
	 * with 2 decimals becomes "1,234.50" in a US-style locale.
	 */
	class AmountCellRenderer extends DefaultTableCellRenderer 
	{
		/**
		 * Processes cell text.
		 * @param JTable table - table
		 * @param Object value - value to put in the table
		 * @param boolean isSelected - if the cell is selected by the user
		 * @param boolean hasFocus - if the cell has focus
		 * @param int row - number of the row
		 * @param int col - number of the column
		 * @return Component - table cell
		 */
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int col)
		{
			setHorizontalAlignment(SwingConstants.RIGHT);
			if(value == null)
			{
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
				this.setToolTipText(null);
				return comp;
			}

			Double amount = (Double) value;
			NumberFormat numberFormat =
				NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(decimals);
			numberFormat.setMinimumFractionDigits(decimals);
			
			Component comp = super.getTableCellRendererComponent(
					table,
					numberFormat.format(amount.doubleValue()),
					isSelected,
					hasFocus,
					row,
					col);
			return comp;
		}
	}
	
	/**
	 * Orders transactions by date, then by ascending invoice number. For example, two rows on the
	 * same day with invoice numbers 105 and 107 compare as -1.
	 */
	private static class MyRowComparator1 implements Comparator 
	{
		public int compare(Object o1, Object o2)
		{
			ARTransaction ar1 = (ARTransaction)o1;
			ARTransaction ar2 = (ARTransaction)o2;
			int dateComp = ABSUtil.compareSQLDates(ar1.getArtransactionDate(), ar2.getArtransactionDate());
			if(dateComp != 0)
				return dateComp;
			if( ar1.getInvoiceNumber() == ar2.getInvoiceNumber())
				return 0;
			return ar1.getInvoiceNumber() < ar2.getInvoiceNumber() ? -1 : 1; 
		}
	}
	/**
	 * Used for list rows; each row is compared by the transaction stored in its last element.
	 */
	private static class MyRowComparator2 implements Comparator 
	{
		public int compare(Object o1, Object o2)
		{
			ArrayList ar1 = (ArrayList)o1;
			ArrayList ar2 = (ArrayList)o2;

			// the transaction object is the last element of each row
			return new MyRowComparator1().compare(ar1.get(ar1.size() - 1), ar2.get(ar2.size() - 1));
		}
	}

	public void actionRefreshGrid()
	{
		// If actionsBeforeRefresh returns false, the refresh is cancelled and the grid keeps its
		// rows.
		if (!actionsBeforeRefresh())
			return;
		populate();
		this.actionsAfterRefresh();
	}

	/**
	 * do the button enabling/disabling
	 */
	protected void refreshToolbar()
	{
		super.refreshToolbar();
		// Reapplies the modify button state after the base class refreshes the toolbar.
		// valueChanged does not use its event, so null is accepted.
		valueChanged(null);
	}

	/**
	 * do the button enabling/disabling
	 **/
	public void valueChanged(ListSelectionEvent e)
	{
		// Full access means access level 0. With no selection the method returns and the button
		// keeps its current text.
		boolean fullAccess = (getAccessLevel() == 0);
		int row = table.convertViewRowToModelRow(table.getSelectedRow());
		int[] selected = table.getSelectedRows();
		boolean rowsAreDebit = true;
		if(selected.length <= 0)
			return;
		// Only the first selected row decides. Its element at index 2 must equal "D" for the row
		// to count as a debit; a row with two or fewer elements is treated as a debit.
		ArrayList ar = (ArrayList)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[0]));
		if(ar.size() > 2)
		{
			if(!((String)ar.get(2)).equals("D"))
				rowsAreDebit = false;
		}

		// Without full access or a valid selected row, the button is left unchanged and the debit
		// flag is not passed to the base class.
		if(ar.size() > 0 && fullAccess && row >= 0) 
		{
			if(rowsAreDebit)
			{
				btnModify.setText(res.getString("btnModify_Text"));
				btnModify.setABSText();
				btnModify.setToolTipText(res.getString("btnModify_Text"));
				btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/cashapplication4.gif"));
			}
			else
			{
				btnModify.setText(res.getString("btnModify_Text1"));
				btnModify.setABSText();
				btnModify.setToolTipText(res.getString("btnModify_Text1"));
				btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
			}
			// Tells the base class which kind of transaction the modify action applies to.
			super.setDebitTransaction(rowsAreDebit);
		}
	}


	public boolean isUNI()
	{
		if (!this.settingRead)
		{
			try
			{
				// Compares the database code with the UNI code, ignoring case. If this throws, the
				// error is only logged and isUNI stays false; settingRead is still set, so the
				// lookup is not tried again.
				this.isUNI = CustomerCode.UNI.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
			}
			catch(Exception ex)
			{
				ExceptionHandler.handleWithLogOnly(ex, "");
			}
			this.settingRead = true;
		}

		return this.isUNI;
	}


	private void computeBalanceAndMonthAmounts(ArrayList data)
	{
		// Works in list order, so the rows must already be sorted by date. The open amount is the
		// amount minus the total applied amount, and the balance forward is a running sum of
		// these. The month total is set only on the last row of each calendar month and is null on
		// the other rows.
		if (data == null || data.size() <= 0)
			return;
		if (!this.isUNI())
			return;

		int rows = data.size();
		ARTransaction at = null, atNext = null;
		int year = -1, nextYear = -1, month = -1, nextMonth = -1;
		double amount = 0d, balanceForward = 0d, monthTotal = 0d;

		boolean monthWillChange = false;
		Object current, local;
		for (int r = 0; r < rows; r++)
		{
			current = data.get(r);
			if (current instanceof ARTransaction)
				at = (ARTransaction)current;
			else
				at = (ARTransaction)((ArrayList)current).get(((ArrayList)current).size() - 1);

			// A null transaction is skipped and does not change the running totals.
			if (at != null)
			{
				amount = (at.getAmount() - at.getTotalAppliedAmount());
				balanceForward += amount;
				at.setBalanceForward(balanceForward);
				if (!(current instanceof ARTransaction))
					((ArrayList)current).set(((ArrayList)current).size() - 3, (Object)new Double(balanceForward));

				// set month total if necessary
				month = ABSUtil.getMonthNumber(at.getArtransactionDate());
				// Month and year are both compared, so January of two different years counts as a
				// change of month.
				year = ABSUtil.getYearNumberOfMonth(at.getArtransactionDate());
				monthWillChange = false;

				if (r < rows - 1)
				{
					local = data.get(r + 1);
					if (local instanceof ARTransaction)
						atNext = (ARTransaction)local;
					else
						atNext = (ARTransaction)((ArrayList)local).get(((ArrayList)local).size() - 1);
				}
				else
				{
					atNext = null;
				}

				if (atNext != null)
				{
					nextMonth = ABSUtil.getMonthNumber(atNext.getArtransactionDate());
					nextYear = ABSUtil.getYearNumberOfMonth(atNext.getArtransactionDate());

					monthWillChange = nextYear != year || nextMonth != month;
				}
				else
				{
					nextYear = -1;
					nextMonth = -1;
					// The last row always closes its month.
					monthWillChange = true;
				}
				
				if (monthWillChange)
				{
					// Example: open amounts of 100 on 5 January, -30 on 20 January and 50 on 2
					// February give balances of 100, 70 and 120. Their month totals are null, 70
					// and 50.
					at.setMonthTotal(monthTotal + amount);
					if (!(current instanceof ARTransaction))
						((ArrayList)current).set(((ArrayList)current).size() - 2, (Object)new Double(monthTotal + amount));
					monthTotal = 0d;
				}
				else
				{
					at.setMonthTotal(null);
					if (!(current instanceof ARTransaction))
						((ArrayList)current).set(((ArrayList)current).size() - 2, (Object)null);
					monthTotal += amount;
				}
			}
		}

	}

}
