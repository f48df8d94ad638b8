/*
 * Lists cancelled credit card transactions, filtered by a date range and, optionally, by a range
 * of customer numbers. The header panel holds the filter fields. Each change to a customer field,
 * a valid date or the all-customers box calls populate to reload the rows, and getCollection turns
 * the filter into a SelectionCriteria for the billing manager. configureTable reads the
 * CREDITCARDGATEWAY setting to choose single or multiple row selection. The selection listener
 * enables the modify button, relabelled as View, which opens CreditCardTransactionsDialog.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.CreditCardTransaction;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.billing.CreditCardTransactionsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CreditCardTransactionsCancelledTable extends JABSTablePanel implements ListSelectionListener
    {
	/**
	 * Bundle for titles, labels and messages; createHeaderPanel assigns it again before building
	 * the filter fields.
	 */
	ABSResourceBundle res=ABSResourceBundle.getBundle("CreditCardTransaction_Res");

    JLabel					lblCustomer;
    JLabel					lblToCustomer;
	JLabel					lblAll;

    JABSCustomerSearchField srfCustomer;
    JABSCustomerSearchField srfToCustomer;

    JLabel                  lblFromDate;
    JLabel                  lblToDate;

    JABSDateField           dfFromDate;
    JABSDateField           dfToDate;
	
    JABSCheckBox 			cbAllCustomers;
	
	/**
	 * Holds the CREDITCARDGATEWAY setting read in configureTable; 1 means single-row selection,
	 * and any other value, including a failed read, behaves like 0.
	 */
	private int 			creditcardgatewayType;
    /**
     * Creates a new instance of CreditCardTransactionsCancelledTable
     */
    public CreditCardTransactionsCancelledTable(JABSPresentationObject parent) 
    	{
        super(false,114);
	    this.setParentPresentationObject(parent);
	    this.setTitle(res.getString("titleCancelled_CreditCardTrans"));
	    // The refunded title is used only when this field already holds 1 here; otherwise it keeps
	    // its default of 0 and the plain cancelled title stays.
	    if (creditcardgatewayType==1)
	    	this.setTitle(res.getString("titleCancelledRefunded_CreditCardTrans"));
		this.setOneFaddingLabel();
		
		// When the superclass created a modify button, it is restyled as a View button with the
		// details icon, text and tooltip from the button bundle.
		if (btnModify!=null)
	     	{
			ABSResourceBundle resButtons=ABSResourceBundle.getBundle("Buttons_Res");
			btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
			btnModify.setText(resButtons.getString("btnView"));
			btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
			// Toolbar text is applied only when the global setting asks for it.
			if (ABSSettings.isShowToolbarText())
				btnModify.setABSText();
	     	}
    	}

    protected void configureTable()
    	{
    	// Add some sort order...
    	table.addSortCriteria(17, false, false);
    	table.addSortCriteria(4, true, true);
    	// Set to 0 before the server read so that any failure leaves the default value.
    	creditcardgatewayType=0;
		try
			{
			creditcardgatewayType=ProxyAppServer.getInstance().getIntegerSettingValue("CREDITCARDGATEWAY");
			}
		catch (Exception e)
			{
			// A failed read is only logged, never shown, and the table falls back to
			// multiple-interval selection.
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			creditcardgatewayType=0;
			}
		if (creditcardgatewayType==1)
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		else
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Registers valueChanged, which keeps the View button in step with the selection.
		table.getSelectionModel().addListSelectionListener(this);
    	table.addSortCriteria(0, false, false);
    	}

    protected TableColumnModel initTableColumnModel()
        {
        // Each TableColumn takes a model index and a preferred width, so the view shows model
        // columns 25, 14, 15, 22, 23, 21, 20 and 3 in that order. For example, the first view
        // column is model column 25 at width 100.
        TableColumnModel tcm=new DefaultTableColumnModel();
        
        tcm.addColumn(new TableColumn(25, 100));
        tcm.addColumn(new TableColumn(14, 100));
        tcm.addColumn(new TableColumn(15, 80));
        tcm.addColumn(new TableColumn(22, 100));
        tcm.addColumn(new TableColumn(23, 120));
        tcm.addColumn(new TableColumn(21, 100));
        tcm.addColumn(new TableColumn(20, 80));
        tcm.addColumn(new TableColumn(3, 80));

        return tcm;
        }
    
    protected void createHeaderPanel()
        {
		// Java runs field initializers only after the superclass constructor returns, so loading
		// the bundle here keeps res set whenever this method runs.
		res=ABSResourceBundle.getBundle("CreditCardTransaction_Res");
 		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ABSGridBagPanel myHeaderPanel=new ABSGridBagPanel();
		
		headerPanel.add(myHeaderPanel);
		
        lblAll=new JLabel(res.getString("txtAll"));
        cbAllCustomers=new JABSCheckBox();
		// Starts checked, so both customer fields start disabled and no customer range is applied
		// to the first query.
		cbAllCustomers.setSelected(true);
		cbAllCustomers.addActionListener(new ActionListener() 
	         {
			  public void actionPerformed(ActionEvent ev) 
	           	{
			      actionAllCustomers();
	           	}
	         });

        lblCustomer=new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        srfCustomer=new JABSCustomerSearchField();
        srfCustomer.setSearchForDebtor(true);
        srfCustomer.setFilterForActive(false);
        srfCustomer.setFilterForInvoicedOrDefaultBU(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.addActionListener(new ActionListener() 
        	{
 	        public void actionPerformed(ActionEvent e) 
 	        	{ 
 	        	populate();
 	        	} 
        	});
        lblCustomer.setLabelFor(srfCustomer);
		// Stays disabled until the all-customers box is cleared.
		srfCustomer.setEnabled(false);

        lblToCustomer=new JLabel();
        lblToCustomer.setText(res.getString("lblToCustomer_Text"));
        srfToCustomer=new JABSCustomerSearchField();
        srfToCustomer.setSearchForDebtor(true);
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setFilterForInvoicedOrDefaultBU(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.addActionListener(new ActionListener() 
	    	{
	 	    public void actionPerformed(ActionEvent e) 
	 	    	{ 
	 	    	populate();
	 	    	} 
	    	});
		srfToCustomer.setEnabled(false);

        lblFromDate=new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
        dfFromDate=new JABSDateField();
        dfFromDate.addDateChangeListener(new DateChangeListener() 
           {
            public void dateChanged(DateChangeEvent e) 
                {
                // Nothing is reloaded while either date is empty or the from-date is later than
                // the to-date; the user only sees a message.
                if (dfFromDate.getDate()==null||dfToDate.getDate()==null)
                    {
                    JOptionPane.showMessageDialog(dfToDate.getParent(),res.getString("msgBoth_dates_should_be"));
                    return;
                    }
                else if (dfFromDate.getDate().after(dfToDate.getDate()))
                    {
                    JOptionPane.showMessageDialog(dfToDate.getParent(),res.getString("msgTo_date_OF_COURSE"));
                    return;
                    }
                populate();
                }
           });
        lblToDate=new JLabel();
        lblToDate.setText(res.getString("lblToDate_Text"));
        dfToDate=new JABSDateField();
        dfToDate.addDateChangeListener(new DateChangeListener() 
           {
            public void dateChanged(DateChangeEvent e) 
                {
                // Same check as the from-date listener, so editing either end validates the whole
                // range before reloading.
                if (dfFromDate.getDate()==null||dfToDate.getDate()==null)
                    {
                    JOptionPane.showMessageDialog(dfToDate.getParent(),res.getString("msgBoth_dates_should_be"));
                    return;
                    }
                else if (dfFromDate.getDate().after(dfToDate.getDate()))
                    {
                    JOptionPane.showMessageDialog(dfToDate.getParent(),res.getString("msgTo_date_OF_COURSE"));
                    return;
                    }
                populate();
                }
           });

        // Row 0 holds the customer range and the all-customers box; the post-increment on lblAll
        // moves both date fields to row 1.
        int indexRow=0;
        
        myHeaderPanel.addComponent(lblCustomer, indexRow, 1);
        myHeaderPanel.addComponent(srfCustomer, indexRow, 2, 2, 1);
        
        myHeaderPanel.addComponent(lblToCustomer, indexRow, 5);
        myHeaderPanel.addComponent(srfToCustomer, indexRow, 6, 2, 1);
		
        myHeaderPanel.addComponent(cbAllCustomers, indexRow, 8, 1, 1);
        myHeaderPanel.addComponent(lblAll, indexRow++, 9, 1, 1);

        myHeaderPanel.addComponent(lblFromDate, indexRow, 1);
        myHeaderPanel.addComponent(dfFromDate, indexRow, 2, 1, 1);
        
        myHeaderPanel.addComponent(lblToDate, indexRow, 5);
        myHeaderPanel.addComponent(dfToDate, indexRow++, 6, 2, 1);
        }

	/**
	 * The search fields are enabled only while the box is cleared. Checking it empties both
	 * customers and reloads. Clearing it does not reload, since getCollection returns null until
	 * both ends of the range are chosen.
	 */
	public void actionAllCustomers()
		{
		srfCustomer.setEnabled(!cbAllCustomers.isSelected());
		srfToCustomer.setEnabled(!cbAllCustomers.isSelected());
		if (cbAllCustomers.isSelected())
			{
			srfCustomer.setPersistentObject(null);
			srfToCustomer.setPersistentObject(null);
			populate();
			}
		}
    
    public Collection getCollection(SelectionCriteria sc) throws Exception
        {
		// Returns null instead of querying while either date is missing.
		if (dfFromDate.getSQLDate()==null||dfToDate.getSQLDate()==null)
			return null;
		
		// With the customer filter in use, both ends of the range must be chosen before any query
		// runs.
		if (!cbAllCustomers.isSelected()&&(srfCustomer.getSelectedCustomer()==null || srfToCustomer.getSelectedCustomer()==null))
			return null;
		
		// Example: from-customer 120 and to-customer 80 fails this check, so the message is shown,
		// both fields are emptied and null is returned.
		if (!cbAllCustomers.isSelected()&&srfCustomer.getSelectedCustomer().getNumber()>srfToCustomer.getSelectedCustomer().getNumber())
			{
			JOptionPane.showMessageDialog(null, res.getString("msgCustomerOrderWrong"));
			srfCustomer.setPersistentObject(null);
			srfToCustomer.setPersistentObject(null);
			return null;
			}
		
		if (sc==null)
		    sc=new SelectionCriteria();

        // Every query asks for cancelled records; customer number bounds are added only when the
        // range is in use.
        sc.addCondition("cancelled", 1, "" ,9);
        if (!cbAllCustomers.isSelected())
        	{
        	sc.addCondition("customerNumber", 4, Long.valueOf(srfCustomer.getSelectedCustomer().getNumber()), 9);
        	sc.addCondition("customerNumber", 5, Long.valueOf(srfToCustomer.getSelectedCustomer().getNumber()), 9);
        	}
		// Removes every existing transactiondate condition first, so a reused criteria object
		// carries only the current from and to dates.
		while (sc.getConditionForField("transactiondate")!=null)
			sc.removeCondition(sc.getConditionForField("transactiondate"));
        sc.addCondition("transactiondate", 4, dfFromDate.getSQLDate(), 9);
        sc.addCondition("transactiondate", 5, dfToDate.getSQLDate(), 9);

        // Results come back as CreditCardTransaction records from the billing manager's generic
        // lookup.
        return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, CreditCardTransaction.class);
        }
    
    
    protected ArrayList getButtonsToolBarSpecial()
        {
        return null;
        }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
        {
        // The dialog shares this table's model and access level.
        return new CreditCardTransactionsDialog(getAccessLevel(),tableModel);
        }
    
    protected IABSTableModel initTableModel()
        {
        return new CreditCardTransactionsTableModel();
        }

    public void deleteRecord(long id)
    	{

    	}
    
    public void valueChanged(ListSelectionEvent e)
	   {
	   boolean fullAccess=(getAccessLevel()==0);
	   int[] selected=table.getSelectedRows();

	   // View is enabled only when exactly one row is selected; no selection or several rows
	   // disable it.
	   btnModify.setEnabled(selected.length==1);
	   }
    
    }
