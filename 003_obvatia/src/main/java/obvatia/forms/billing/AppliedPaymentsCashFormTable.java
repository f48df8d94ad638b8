/*
 * Shows a customer's applied credits from a chosen start date in a grid, and lets the user unapply
 * or reverse the selected one. Changing the customer search field or the from-date calls populate.
 * populate reloads customer info and currency only when the customer id changes, then builds
 * selection criteria whose rows come from the billing manager through getCollection. Selecting a
 * row refreshes the toolbar and then sets the Reverse button from the transaction's type number.
 * Unapply (through the relabeled Modify button and openDialog) and reverse both run
 * doChecksBeforeUnapply first, and the grid is reloaded after either dialog.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.billing.AppliedPaymentsCashFormTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.FooterCellRenderer;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AppliedPaymentsCashFormTable extends JABSTablePanel
{
	ABSResourceBundle res;
	JABSCustomerSearchField srfCustomer; //customer
	JLabel lblCustomer;
	JLabel lblFromDate;
	JABSDateField dfFromDate;
	/**
	 * Fraction digits of the customer's currency, set when a new customer is loaded; both the
	 * amount renderer and the footer use it.
	 */
	int decimals;
    /**
     * Customer shown and printed; each populate overwrites it with the search field's selection,
     * and it is replaced by a fully loaded record only when the id changes.
     */
    Customer customer;
    JABSButton btnReverse;
    private ReversePaymentDialog reversePaymentDlg;
    /**
     * Id of the last customer whose info and currency were loaded; -1 makes the first populate
     * load them.
     */
    private long prevCustomer_id = -1;

	public AppliedPaymentsCashFormTable(JABSPresentationObject parentDataEntryForm)
	{ //class constructor
		super(false, 98);
		// res is assigned in getButtonsToolBarSpecial, which the table panel runs before this line.
		setTitle(res.getString("Applied_Credits"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
	   setOneFaddingLabel();

        // The Modify button is reused as the unapply action: its icon and text are replaced, and
        // openDialog is overridden to run the unapply checks first.
        btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
        btnModify.setToolTipText(res.getString("btnModify_Text") + "(F2)");
        btnModify.setText(res.getString("btnModify_Text"));
        if (ABSSettings.isShowToolbarText())
            btnModify.setABSText();
	    // Every selection change reruns actionSelectionChanged so the Reverse button follows the
	    // selected row.
	    getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener()
        		{
        		public void valueChanged(ListSelectionEvent e)
        			{
        			actionSelectionChanged();
        			}
            });

	}
	

public void actionSelectionChanged()
{
 // The view row is converted to a model row because the grid is sorted, so view and model order
 // can differ.
 int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
    ARTransaction at =(ARTransaction) getTableModel().getObjectAt(row);
    // When the lookup yields no transaction, the toolbar is left as it was.
    if (at == null)
        return;
   
   // refreshToolbar runs first and copies the Modify state to Reverse; the type check below then
   // overrides it, so for the selected row the type number decides Reverse's final state.
   refreshToolbar();
    
   
    if (at.getARTransactionType().getTypeNumber()== 5)
    {
        btnReverse.setEnabled(true);
        
    }
    else
    {
        btnReverse.setEnabled(false);
    }
    
}
    /**
     * Builds the extra Reverse button for the panel's toolbar and wires it to action_Reverse.
     */
    protected ArrayList getButtonsToolBarSpecial()
    {
        res = ABSResourceBundle.getBundle("CashApplication_Res");
        java.util.ArrayList btnList = new ArrayList();

        btnReverse = new JABSButton(true);
        btnReverse.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Reverse.gif"));
        btnReverse.setToolTipText(res.getString("btnReverse_Text"));
        btnReverse.setText(res.getString("btnReverse_Text"));
        if (ABSSettings.isShowToolbarText())
                    btnReverse.setABSText();
		btnReverse.addActionListener(new java.awt.event.ActionListener()
								{
		                       public void actionPerformed(java.awt.event.ActionEvent e)
							   {
				               action_Reverse();
			                }
		                });

        btnList.add(btnReverse);
        return btnList;
    }
    
    /**
     * Keeps Reverse enabled exactly when Modify is; the null guard covers calls made before both
     * buttons are assigned.
     */
    protected void refreshToolbar()
    {
        super.refreshToolbar();

        if (btnReverse == null || btnModify == null)
            return;

        btnReverse.setEnabled(btnModify.isEnabled());
    }
    //This method was overridden for Unapply functionality;
    
protected void openDialog(int mode) throws Exception
  {
   // The dialog opens only when Modify is enabled and the unapply checks pass; a failed check has
   // already shown its message, and with no selected row nothing is shown.
   if ((btnModify.isEnabled()) && action_Unapplied())
 	{
 	 super.openDialog(mode);
 	}
  }


/**
 * Reverses the selected payment: after the same checks as unapply, it opens a new
 * ReversePaymentDialog for the transaction and reloads the grid once setVisible returns.
 */
protected void action_Reverse()
{
	int row = table.getSelectedRow();

	// Returns quietly when no row is selected or the grid is empty.
	if (row < 0 || tableModel.getRowCount() <= 0)
		return;


	ARTransaction at = (ARTransaction) tableModel.getObjectAt(table.convertViewRowToModelRow(row));
 
    try
		{
            if (doChecksBeforeUnapply(at, false))
            {
                if (reversePaymentDlg != null)
                    reversePaymentDlg = null;    
                // A fresh dialog is built for each reverse so it holds the currently selected
                // transaction.
                reversePaymentDlg = new ReversePaymentDialog(this.getParentFrame(),at);
    	        reversePaymentDlg.setTitle(res.getString("titleReverseTransaction"));
    	        reversePaymentDlg.setVisible(true);
    	        populate();	                
            }
        }
         catch (Exception e)
	      {
		        // Failures from the checks or the dialog are reported here, and the grid is then
		        // not reloaded.
		        ExceptionHandler.handle(e);
	      }
		
}
    
/**
 * Returns false with a message when the transaction still has an AR balance or the billing manager
 * reports it already reversed; isUnapply only picks which message is shown. Server errors
 * propagate to the caller.
 */
private boolean doChecksBeforeUnapply(ARTransaction at, boolean isUnapply) throws Exception
    {
        if (at.getARBalance() != null)
        {
            JOptionPane.showMessageDialog(this, res.getString("Payment_cannot_be_un"));
            return false;
        }

        if (ProxyAppServer.getInstance().getBillingMgr().isPaymentReversed(at.getID()))
        {
            JOptionPane.showMessageDialog(this,isUnapply?res.getString("msgPaymentAlreadyReversedUnnaply"):res.getString("msgPaymentAlreadyReversed"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        return true;
    }


/**
 * Runs the unapply checks on the selected model row; an empty grid, no selection or a server error
 * all yield false, which keeps openDialog from opening.
 */
protected boolean action_Unapplied()
{
	int row = table.getSelectedRow();

	if (row < 0 || tableModel.getRowCount() <= 0)
		return false;
	ARTransaction at = (ARTransaction) tableModel.getObjectAt(table.convertViewRowToModelRow(row));
    try
    {
        return doChecksBeforeUnapply(at,true);
    }
    catch (Exception e)
    {
        ExceptionHandler.handle(e);
    }
    return false;
}

/**
 * Builds the filter bar: a customer search field and a from-date, each of which calls populate
 * when changed.
 */
protected void createHeaderPanel()
{

	res = ABSResourceBundle.getBundle("CashApplication_Res");
	headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	
	lblCustomer = new JLabel();
	lblCustomer.setText(res.getString("lblCustomer_Text"));
	srfCustomer = new JABSCustomerSearchField();
	srfCustomer.setFilterForBU_orIBU_OfCurrentUserGroup(true);
    srfCustomer.setFilterForActive(false);
    srfCustomer.setShowInactiveWarnings(true);
	srfCustomer.setNotNull(true);
	srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	lblCustomer.setLabelFor(srfCustomer);

		srfCustomer.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					populate();
				}
			});

	lblFromDate = new JLabel();
	lblFromDate.setText(res.getString("lblFromDate_Text"));
	dfFromDate = new JABSDateField();

	dfFromDate.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					// Only a change of the selected date triggers a reload; other property changes
					// from the date field are ignored.
					if (evt.getPropertyName().equals("selectedItem"))
					{
						populate();
					}
				}
			});
    // Defaults the from-date to one month back: in January (month 0) the month wraps to December
    // (0 + 11) and the year drops by one, otherwise only the month is decremented; day and time of
    // day are kept from now.
    Calendar cal = Calendar.getInstance();
    int currentMonth = cal.get(cal.MONTH);
	if (currentMonth - 1 >= 0)
    {
        cal.set(Calendar.MONTH, currentMonth - 1);
    }
    else
    {
        int currentYear = cal.get(Calendar.YEAR);
        cal.set(Calendar.MONTH, currentMonth+(12-1));
        cal.set(Calendar.YEAR, currentYear - 1);
    }
    dfFromDate.setDate(new java.sql.Date(cal.getTime().getTime()));
    headerPanel.add(lblCustomer);
	headerPanel.add(srfCustomer);
	headerPanel.add(lblFromDate);
	headerPanel.add(dfFromDate);
}




/**
 * Delete requests from the base panel are ignored.
 */
public void deleteRecord(long id) throws Exception {
       
}

protected IABSTableModel initTableModel()
{
	IABSTableModel model = new AppliedPaymentsCashFormTableModel();
    return model;

}

protected TableColumnModel initTableColumnModel()
{
	// Each TableColumn binds a model column index to a width in pixels; the order added is the
	// display order.
	TableColumnModel tcm= new DefaultTableColumnModel();
	tcm.addColumn(new TableColumn(0, 75)); //date
	tcm.addColumn(new TableColumn(1, 150)); //type
	tcm.addColumn(new TableColumn(2,65)); //nbr
	tcm.addColumn(new TableColumn(3,85)); //amount
	tcm.addColumn(new TableColumn(4, 85)); //Applied amount
	tcm.addColumn(new TableColumn(5, 85)); //left
    tcm.addColumn(new TableColumn(6, 100)); //CheckNbr
	return tcm;
}

protected void configureTable()
{
	// The applied and left columns get the currency-aware renderer, and an initial sort is set on
	// the date column.
	table.setCellRenderer(4, new AmountCellRenderer());
	table.setCellRenderer(5, new AmountCellRenderer());
    table.addSortCriteria(0,true,false);
}

/**
 * Fetches rows for the given criteria from the billing manager; on error it reports the failure
 * and returns null.
 */
public java.util.Collection getCollection(SelectionCriteria conditions)
{
	try
	{
		return ProxyAppServer.getInstance().getBillingMgr().getARTransSimpleCollection(conditions);
	}
	catch (Exception ex)
	{
		ExceptionHandler.handle(ex);
	}
	return null;
}

public void populate()
{
	// Runs only while the parent's main panel has index 2 selected; the cast requires the parent
	// to be a JCashApplication.
	if(getParentPresentationObject() == null || (((JCashApplication)getParentPresentationObject()).mainPanel.getSelectedIndex() != 2 ))
		return;

    // The selection is read fresh each time; when its id matches prevCustomer_id, nothing is
    // refetched and decimals keep their earlier value.
    customer = (Customer)srfCustomer.getSelectedCustomer();
    if (customer != null && dfFromDate.getSQLDate() != null)
    {
        
        long customerID = customer.getID();
        if ( prevCustomer_id != customerID )
        {
            try
            {
                customer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customerID);
                Currency currency = ProxyAppServer.getInstance().getCustomerMgr().getCustomerCurrency(customerID);
                customer.setCurrency(currency);
            }
            catch(Exception e)
            {
                // On a load failure the grid is cleared and prevCustomer_id is left unchanged, so
                // the next populate tries the same customer again.
                ExceptionHandler.handle(e);
                tableModel.removeAllRows();
                return;
            }
            // The loaded customer becomes the parent's current object, and its currency sets the
            // decimals used by the renderers and footer.
            getParentPresentationObject().setCurrentObject(customer);
            decimals = customer.getCurrency().getInvoiceAmountDecimals();
            
            prevCustomer_id = customerID; 
        }
        
        // The criteria restrict rows to the selected customer, the current business unit and dates
        // from the from-date field; the two flag conditions carry null values.
        SelectionCriteria sc = new SelectionCriteria();
        
        
        sc.addCondition("applied_payments", 1, "null", 9);
        sc.addCondition("exists_cash_application", 1, "null", 9);
        sc.addCondition("BillToCustomerLinK", 1, new Long(customerID), 9);
        sc.addCondition("BusinessUnit", 1, new Long(ABSSettings.getCurrentBusinessUnit().getID()), 9);
        sc.addCondition("ArtransactionDate", 4, dfFromDate.getSQLDate(), 9);
        populate(sc);
       
    }
    else
    {
		// Without a customer or a from-date, the grid is emptied.
		tableModel.removeAllRows();
    }

    if (scrollPane != null)
	{
		// The footer is rebuilt after every populate, using the current decimals.
		addFooter(new FooterCellRenderer(this, decimals), false);
    }	
}

public void dialogClosed()
{
	super.dialogClosed();
	// Reloads after the unapply dialog closes so its changes show in the grid.
	populate();
	
}

public boolean actionDestroy(boolean poolJPO)
    {
      // Drops the reverse dialog reference before the panel is destroyed.
      if ( reversePaymentDlg != null)
         reversePaymentDlg = null;
     return super.actionDestroy(poolJPO);   
    }

class AmountCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * Right-aligns amounts and formats them with exactly decimals fraction digits in the default
	 * locale; e.g. with decimals 2, 1234.5 shows as 1,234.50 in an English locale. A null cell
	 * shows empty text with no tooltip.
	 */
	public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{
		setHorizontalAlignment(SwingConstants.RIGHT);
		if (value == null)
		{
			Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
			setToolTipText(null);
    		return comp;
		}
		Double amount = (Double) value;
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(decimals);
		numberFormat.setMinimumFractionDigits(decimals);
    	Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);
    	return comp;
	}
}

/**
 * Dialog for applying cash, sized 900 by 650, whose content is a JApplyCash form.
 */
private class ApplyCashDialog extends JDataEntryDialog
{
    public ApplyCashDialog(int accessLevel, IABSTableModel myModel) throws Exception
    {
        super(accessLevel, myModel);
        this.setTitleForm(res.getString("Apply_Cash"));
        setSize(900,650);
    }

    protected JABSPresentationObject createPresentationObject()
    {
	    return new JApplyCash();
    }
}

public void actionRefreshGrid()
{
    // Refresh is skipped while no customer is selected.
    if ( srfCustomer.getSelectedCustomer() == null )
        return;
    super.actionRefreshGrid();
}
 
    public ArrayList getHeaderForPrint()
    {
        ArrayList header = new ArrayList();
        // Uses the customer kept by the last populate; with no customer the header stays empty.
        if (customer != null)
            header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text"), new Long(customer.getNumber()), customer.getName()));
        return header;
    }
    
    
    
    /**
     * The base panel's edit dialog is the unapply dialog, reached through the relabeled Modify
     * button.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new CashApplicationUnapplyDialog(this.getAccessLevel(), this.getTableModel());
    }
    
    protected class CashApplicationUnapplyDialog extends JDataEntryDialog
    {
        /**
         * This field shadows the outer res, so this dialog's texts come from the unapply bundle.
         */
        ABSResourceBundle res;  
    		    		
    	public CashApplicationUnapplyDialog(int accessLevel, IABSTableModel myModel) throws Exception
    	{
    		super(accessLevel, myModel, true);
            setSize(800,750);
            res = ABSResourceBundle.getBundle("CashApplicationUnapply_Res");
    		setTitleForm(res.getString("titleCashApplicationUnapply"));
    		
    		// The save button is hidden, so the dialog offers no save of its own.
    		btnSave.setVisible(false);
    	}

        protected JABSPresentationObject createPresentationObject()
        {
    		return (JABSPresentationObject) new JCashApplicationUnapply();
    	}
    }
}
