/*
 * Collects the filters for a delivery-note balance tracking report, checks them, and hands them to
 * a background thread that fills the report parameters and prints or previews the report.
 * initializeMainPanel builds and lays out the widgets, then addListeners connects the
 * selection-mode radio group and the "All" checkboxes to the set...SelectionEnabled helpers, and
 * fillDefaults sets the starting state. Mode 0 filters on delivery date, status, customer range
 * and product group range; mode 1 filters on a single customer and a reference number. actionOk
 * turns the widgets into plain values, using wide bounds wherever "All" applies, and starts
 * MyThread. The lowest and highest customers are loaded once and put back whenever the customer
 * range is enabled again.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportDeliveryNoteBalanceTrackingForm extends ABSSelectionDialog
{
  /**
   * Loaded at the start of initializeMainPanel; every label, error message and radio text below,
   * including those in SelectionOnRBBtnGroup, is read from it.
   */
  private ABSResourceBundle res;
  
  private JABSFaddingLabel lblMainSelections;
  private ABSRBBtnGroup btnSelectionOn;
  private JLabel lblFromDeliveryDate;
  private JABSDateField dfMinDate;
  private JABSRedisplayDate rdMinDate;
  private JLabel lblToDate;
  private JABSDateField dfMaxDate;
  private JABSRedisplayDate rdMaxDate;
  private JABSCheckBox cbAllDates;
  private JABSCheckBox cbShowPackingNotes;
  private JABSCheckBox cbShowInProgress;
  private JABSCheckBox cbShowFinalized;
  private JABSCheckBox cbShowCancelled;	
  private JLabel lblFromCustomer;
  private JABSCustomerSearchField srfMinCustomer;
  private JLabel lblToCustomer;
  private JABSCustomerSearchField srfMaxCustomer;
  private JABSCheckBox cbAllCustomers;
  private JLabel lblFromProductGroup;
  private ProductGroupComboBox cmbMinProductGroup;
  private JLabel lblToProductGroup;
  private ProductGroupComboBox cmbMaxProductGroup;
  private JABSCheckBox cbAllProductGroups;
  private JLabel lblSingleCustomer;
  private JABSCustomerSearchField srfSingleCustomer;
  private JABSCheckBox cbAllSingleCustomer;
  private JLabel lblReferenceNumber;
  private JABSStringTextField txtReferenceNumber;	  
  private JABSFaddingLabel lblMiscellaneousSelections;  
  private JABSCheckBox cbPrintSelections;
  private JABSCheckBox cbPreviewBeforePrint;
  private JABSCheckBox cbShowZeroBalance;
  
  /**
   * Lowest and highest customer, fetched once in fillDefaults; setCustomerSelectionEnabled copies
   * them back into the range fields each time the range is enabled, so re-enabling restores the
   * full range instead of empty fields.
   */
  Customer minCustomer ;
  Customer maxCustomer ;
  
  /**
   * Report file opened by ReportEngineNew in MyThread.run.
   */
  private static final String reportName = "DeliveryNoteBalanceTracking.rpt";
  
  public ReportDeliveryNoteBalanceTrackingForm(Frame f)throws Exception
  {
    super(f);
    // res is only assigned in initializeMainPanel, so that method must have run before this line
    // is reached or getString fails on a null bundle.
    setTitle(res.getString("titleDialog"));
  }
  
  /**
   * Puts every widget in its starting state, so it must run after all widgets exist; it is called
   * as the last step of initializeMainPanel. If the customer lookup throws, the error is reported
   * and the remaining defaults are still applied.
   */
  private void fillDefaults()
  {
	try
	{
	  minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false,false, 0, false, null);
      maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false,false, 0, false, null);
      srfMinCustomer.setPersistentObject(minCustomer);
      srfMaxCustomer.setPersistentObject(maxCustomer);
      
      
	} catch (Exception e)
	{
	  ExceptionHandler.handle(e);
	}
	
    // Value 0 is the date/customer/product-group mode (see SelectionOnRBBtnGroup).
    btnSelectionOn.setSelectedValue(0);
    cbAllDates.setSelected(true);
    // The helper is called directly, not left to the checkbox listener, so the date fields match
    // the box whatever its earlier state was; the same pattern is used for each "All" box below.
    setDateSelectionEnabled(false);
    cbShowPackingNotes.setSelected(false);
    cbShowInProgress.setSelected(true);
    cbShowFinalized.setSelected(false);
 	cbShowCancelled.setSelected(false);
 	// The customer range is the only range that starts enabled, filled with minCustomer and
 	// maxCustomer.
 	cbAllCustomers.setSelected(false);
 	setCustomerSelectionEnabled(true);
 	cbAllProductGroups.setSelected(true);
 	setProductGroupSelectionEnabled(false);
 	cbAllSingleCustomer.setSelected(true);
 	setSingleCustomerSelectionEnabled(false);
 	cbPrintSelections.setSelected(true);
 	cbPreviewBeforePrint.setSelected(true);
 	cbShowZeroBalance.setSelected(false);
  }
  
  /**
   * Disabling clears both dates. Enabling resets both to today, so ticking "All" off always starts
   * from a one-day range of today and discards earlier entries.
   */
  private void setDateSelectionEnabled(boolean enabled)
  {
    if(!enabled)
    {
      dfMinDate.clearField();
      dfMaxDate.clearField();
    }
    dfMinDate.setEnabled(enabled);
    dfMaxDate.setEnabled(enabled);
    if(enabled)
    {
      dfMinDate.setDate(new Date(System.currentTimeMillis()));
      dfMaxDate.setDate(new Date(System.currentTimeMillis()));
    }  
  }	
  
  /**
   * Enabling refills the fields with the stored lowest and highest customers and then reloads the
   * product group lists to match that range; disabling leaves both fields empty.
   */
  private void setCustomerSelectionEnabled(boolean enabled)
  {
    if(!enabled)
    {
      srfMinCustomer.clearField();
      srfMaxCustomer.clearField();
    }
    srfMinCustomer.setEnabled(enabled);
    srfMaxCustomer.setEnabled(enabled); 
    if(enabled)
    {
    	srfMinCustomer.setPersistentObject(minCustomer);
        srfMaxCustomer.setPersistentObject(maxCustomer);
      // If both fields hold the same customer, this narrows the product group lists to that
      // customer.
      checkCustomerSelection();
    }
  }
  
  /**
   * Disabling clears both combo boxes. Enabling first reloads the lists for the current customer
   * range, then picks the first and last entries as the widest range.
   */
  private void setProductGroupSelectionEnabled(boolean enabled)
  {
    if(!enabled)
    {
      cmbMinProductGroup.clearField();
      cmbMaxProductGroup.clearField();
    }
    cmbMinProductGroup.setEnabled(enabled);
    cmbMaxProductGroup.setEnabled(enabled);
    if(enabled)
    {
      checkCustomerSelection();
      // When "All" customers is ticked, the customer fields have been cleared and
      // checkCustomerSelection only selects entries when both fields hold a customer, so the first
      // and last entries are chosen here instead. With five groups, indexes 0 and 4 are selected.
      if(cbAllCustomers.isSelected())
      {
        cmbMinProductGroup.setSelectedIndex(0);
        cmbMaxProductGroup.setSelectedIndex(cmbMaxProductGroup.getModel().getSize()-1);
      }
      
    }
  }	  
  
  /**
   * Either way the field ends up empty. Enabling also marks it required, so the user has to pick a
   * customer before the report can run.
   */
  private void setSingleCustomerSelectionEnabled(boolean enabled)
  {
    if(!enabled)
    {
      srfSingleCustomer.clearField();
    }
    srfSingleCustomer.setEnabled(enabled);
    if(enabled)
    {
      srfSingleCustomer.clearField();
      srfSingleCustomer.setNotNull(true);
    }
  }	  
  
  /**
   * Builds every widget, places it on the grid, and then wires listeners before applying defaults.
   * The defaults therefore run with the handlers already attached.
   */
  public void initializeMainPanel() throws Exception
  {
    // Must come first: every setText below and the SelectionOnRBBtnGroup constructor read from
    // res.
    res = ABSResourceBundle.getBundle("ReportDeliveryNoteBalanceTrackingForm_Res");
    //Main Selections Label   
    lblMainSelections = new JABSFaddingLabel();
    lblMainSelections.setText(res.getString("lblMainSelections_Text"));
    //Selection ON 
    btnSelectionOn = new SelectionOnRBBtnGroup().createABSRBBtnGroup();
    // Blank 50x21 label that fills column 1 on the date row, so the date widgets sit indented
    // under the first radio button.
    JLabel dummyLabel = new JLabel("         ");
    dummyLabel.setOpaque(false);
    dummyLabel.setPreferredSize(new Dimension(50,21));	 
    //From Delivery Date
    lblFromDeliveryDate = new JLabel();
    lblFromDeliveryDate.setText(res.getString("lblFromDeliveryDate_Text"));
    //Minimum Delivery Date
    dfMinDate = new JABSDateField();
    dfMinDate.setNotNull(true);
    //Redisplay minimum delivery date
    rdMinDate = new JABSRedisplayDate();
    rdMinDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    // Pairs the redisplay widget with the minimum date field; rdMaxDate is paired with dfMaxDate
    // the same way below.
    rdMinDate.setRedisplayFor(dfMinDate);
    //To Date
    lblToDate = new JLabel();
    lblToDate.setText(res.getString("lblTo_Text"));
    //Maximum Delivery Date
    dfMaxDate = new JABSDateField();
    dfMaxDate.setNotNull(true);
    //Redisplay maximum delivery date
    rdMaxDate = new JABSRedisplayDate();
    rdMaxDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    rdMaxDate.setRedisplayFor(dfMaxDate);
    //All dates
    cbAllDates = new JABSCheckBox();  
    cbAllDates.setText(res.getString("cbAll_Text"));
    //Show packing notes 
    cbShowPackingNotes= new JABSCheckBox();  
    cbShowPackingNotes.setText(res.getString("cbShowPackingNotes_Text"));
    //Show in progress
    cbShowInProgress= new JABSCheckBox();  
    cbShowInProgress.setText(res.getString("cbShowInProgress_Text"));
    //Show finalized
    cbShowFinalized= new JABSCheckBox();  
    cbShowFinalized.setText(res.getString("cbShowFinalized_Text"));
    //Show cancelled
    cbShowCancelled= new JABSCheckBox();  
    cbShowCancelled.setText(res.getString("cbShowCancelled_Text"));
    //From Customer
    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    //Minimum Customer	
    srfMinCustomer = new JABSCustomerSearchField();
    srfMinCustomer.setNotNull(false);
    srfMinCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Both customer fields call checkCustomerSelection on action, so the product group lists
    // follow whatever customer range is entered.
    srfMinCustomer.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        checkCustomerSelection();
      }
    });	 
    //To Customer
    lblToCustomer = new JLabel();	
    lblToCustomer.setText(res.getString("lblTo_Text"));
    //Maximum Customer
    srfMaxCustomer = new JABSCustomerSearchField();
    srfMaxCustomer.setNotNull(false);
    srfMaxCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfMaxCustomer.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        checkCustomerSelection();
      }
    }); 
    linkFromToField(srfMinCustomer,srfMaxCustomer);
    //All customers
    cbAllCustomers = new JABSCheckBox();  
    cbAllCustomers.setText(res.getString("cbAll_Text"));	  
    //From Product group
    lblFromProductGroup = new JLabel();
    lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
    //Minimum Product group
    cmbMinProductGroup = ProductGroupComboBox.createComboBox();
    cmbMinProductGroup.setNotNull(false);
    cmbMinProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    //To Product group
    lblToProductGroup = new JLabel();	
    lblToProductGroup.setText(res.getString("lblTo_Text"));
    //Maximum Product group
    cmbMaxProductGroup = ProductGroupComboBox.createComboBox();
    cmbMaxProductGroup.setNotNull(false);
    cmbMaxProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbMinProductGroup,cmbMaxProductGroup);
    //All Product Groups
    cbAllProductGroups = new JABSCheckBox();  
    cbAllProductGroups.setText(res.getString("cbAll_Text"));	  
    //Single Customer
    lblSingleCustomer = new JLabel();
    lblSingleCustomer.setText(res.getString("lblSingleCustomer_Text"));
    //Single customer
    srfSingleCustomer = new JABSCustomerSearchField();
    srfSingleCustomer.setNotNull(false);
    srfSingleCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    //All single customer
    cbAllSingleCustomer = new JABSCheckBox();  
    cbAllSingleCustomer.setText(res.getString("cbAll_Text"));	  
    //Reference Number
    lblReferenceNumber = new JLabel();
    lblReferenceNumber.setText(res.getString("lblReferenceNumber_Text"));
    //Reference number
    txtReferenceNumber = new JABSStringTextField(15);
    txtReferenceNumber.setNotNull(false);
    txtReferenceNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    //Miscellaneous Selections
    lblMiscellaneousSelections = new JABSFaddingLabel();
    lblMiscellaneousSelections.setText(res.getString("lblMiscellaneousSelections_Text"));
    //Print Selections
    cbPrintSelections = new JABSCheckBox();  
    cbPrintSelections.setText(res.getString("cbPrintSelections_Text"));  
    //Preview before print
    cbPreviewBeforePrint = new JABSCheckBox();  
    cbPreviewBeforePrint.setText(res.getString("cbPreviewBeforePrint_Text"));
    //Show zero balance
    cbShowZeroBalance = new JABSCheckBox();  
    cbShowZeroBalance.setText(res.getString("cbShowZeroBalance_Text"));
    //Fill in the main panel (mainPanel)
    mainPanel = new ABSGridBagPanel();
    // Columns are used consistently: 1 for radio buttons and indent, 2 for row labels, 3 to 4 for
    // "from" fields, 5 for "to" labels, 6 to 8 for "to" fields, 9 for the "All" boxes.
    int row = 1;
	mainPanel.addFilledComponent(lblMainSelections, row, 1, 9, 1, 2);
	row++;
	// Radio button 0 heads the date, status, customer and product group rows; button 1 further
	// down heads the single customer and reference rows.
	mainPanel.addComponent(btnSelectionOn.getRBButton(0), row, 1, 3, 1);
	row++;      
	mainPanel.addComponent(dummyLabel, row, 1, 1, 1);
	mainPanel.addComponent(lblFromDeliveryDate, row, 2, 1, 1);
	mainPanel.addComponent(dfMinDate, row, 3, 1, 1);
	mainPanel.addComponent(rdMinDate, row, 4, 1, 1);
	mainPanel.addComponent(lblToDate, row, 5, 1, 1);
	mainPanel.addComponent(dfMaxDate, row, 6, 1, 1);
	mainPanel.addComponent(rdMaxDate, row, 7, 1, 1);
	mainPanel.addComponent(cbAllDates, row, 9, 1, 1);      
	row++;
	mainPanel.addComponent(cbShowPackingNotes, row, 3, 1, 1);
	mainPanel.addComponent(cbShowInProgress, row, 4, 1, 1);	
	mainPanel.addComponent(cbShowFinalized, row, 6, 2, 1);
	mainPanel.addComponent(cbShowCancelled, row, 8, 2, 1);	
	row++;      
	mainPanel.addComponent(lblFromCustomer, row,2, 1, 1);
	mainPanel.addComponent(srfMinCustomer, row, 3, 2, 1);
	mainPanel.addComponent(lblToCustomer, row, 5, 1, 1);
	mainPanel.addComponent(srfMaxCustomer, row, 6, 3, 1);
	mainPanel.addComponent(cbAllCustomers, row, 9, 1, 1);	  
	row++;      
	mainPanel.addComponent(lblFromProductGroup, row,2, 1, 1);
	mainPanel.addComponent(cmbMinProductGroup, row, 3, 2, 1);
	mainPanel.addComponent(lblToProductGroup, row, 5, 1, 1);
	mainPanel.addComponent(cmbMaxProductGroup, row, 6, 3, 1);
	mainPanel.addComponent(cbAllProductGroups, row, 9, 1, 1);	  
	row++;
	mainPanel.addComponent(btnSelectionOn.getRBButton(1), row, 1, 3, 1);       
	row++;      
	mainPanel.addComponent(lblSingleCustomer, row,2, 1, 1);
	mainPanel.addComponent(srfSingleCustomer, row, 3, 2, 1);
	
	mainPanel.addComponent(cbAllSingleCustomer, row, 5, 2, 1);
	row++;
	mainPanel.addComponent(lblReferenceNumber, row, 2, 1, 1);
	mainPanel.addComponent(txtReferenceNumber, row, 3, 2, 1);       
	row++;
	mainPanel.addFilledComponent(lblMiscellaneousSelections, row, 1, 9, 1, 2);
	row++;	
    mainPanel.addComponent(cbPrintSelections, row, 2, 2, 1);
	row++;
	mainPanel.addComponent(cbPreviewBeforePrint, row, 2, 2, 1);	  
	row++;
	mainPanel.addComponent(cbShowZeroBalance, row, 2, 2, 1);	
	row++;	
	// Listeners are attached before fillDefaults, so the checkbox changes made by the defaults
	// also reach the action handlers.
	addListeners();
    fillDefaults();
  }
  
  /**
   * Each "All" checkbox drives its matching set...SelectionEnabled helper through the action
   * methods below, and the radio group resets the whole form through actionbtnSelectionOn.
   */
  public void addListeners()
  {
    btnSelectionOn.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        actionbtnSelectionOn();
      }
    });
    cbAllDates.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent evt)
      {
        actioncbAllDates();
      }
    });
	cbAllCustomers.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent evt)
      {
        actioncbAllCustomers();
      }
    });
	cbAllProductGroups.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent evt)
      {
        actioncbAllProductGroups();
      }
    });	
    cbAllSingleCustomer.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent evt)
      {
        actioncbAllSingleCustomer();
      }
    });    
  }
   
  /**
   * Runs on every mode change and resets every selection to its default. Widgets for mode 0 are
   * enabled only when the value is 0, while the single customer box and the reference field are
   * enabled only in mode 1. Switching modes therefore discards any values entered earlier.
   */
  public void actionbtnSelectionOn()
  {
    cbAllDates.setEnabled(btnSelectionOn.getSelectedValue() == 0);	  
    cbAllDates.setSelected(true);
	setDateSelectionEnabled(false);
	cbShowPackingNotes.setEnabled(btnSelectionOn.getSelectedValue() == 0);
	cbShowPackingNotes.setSelected(false);
	cbShowInProgress.setEnabled(btnSelectionOn.getSelectedValue() == 0);
	cbShowInProgress.setSelected(true);
	cbShowFinalized.setEnabled(btnSelectionOn.getSelectedValue() == 0);
	cbShowFinalized.setSelected(false);
	cbShowCancelled.setEnabled(btnSelectionOn.getSelectedValue() == 0);
	cbShowCancelled.setSelected(false);
 	cbAllCustomers.setEnabled(btnSelectionOn.getSelectedValue() == 0);
  	cbAllCustomers.setSelected(false);
  	// In mode 0 the customer range is enabled and refilled with the lowest and highest customers;
  	// in mode 1 it is cleared and disabled, with its "All" box left unticked.
  	setCustomerSelectionEnabled(btnSelectionOn.getSelectedValue() == 0);
  	cbAllProductGroups.setEnabled(btnSelectionOn.getSelectedValue() == 0);
	cbAllProductGroups.setSelected(true);
  	// Product groups go back to "All" in both modes, so in mode 1 actionOk uses the wide product
  	// group bounds.
  	setProductGroupSelectionEnabled(false);
	cbAllSingleCustomer.setEnabled(btnSelectionOn.getSelectedValue() != 0);
  	cbAllSingleCustomer.setSelected(true);
  	// The single customer always restarts as "All", and in mode 0 its box is disabled, so mode 0
  	// always sends -1 for it.
  	setSingleCustomerSelectionEnabled(false);
  	txtReferenceNumber.setEnabled(btnSelectionOn.getSelectedValue() != 0);
  }
  
  public void actioncbAllDates()
  {
    setDateSelectionEnabled(!cbAllDates.isSelected()); 
  }
  
  public void actioncbAllCustomers()
  {
  	setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
  }
	
  public void actioncbAllProductGroups()
  {
  	setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
  }  
  
  public void actioncbAllSingleCustomer()
  {
  	setSingleCustomerSelectionEnabled(!cbAllSingleCustomer.isSelected());
  }	  
  
  
  /**
   * Validates the form in a fixed order (dates, customers, product groups, single customer,
   * reference). On the first problem it shows an error and returns false without starting the
   * report. A true result means only that the report thread was started, because the report runs
   * in the background.
   */
  public boolean actionOk()
  {
    int param_selectionon = btnSelectionOn.getSelectedValue();
    Date param_min_date;
  	Date param_max_date;
    if(!cbAllDates.isSelected())
    {
      if(dfMinDate.getDate() == null)
      {
        JOptionPane.showMessageDialog(this,
          res.getString("msgMinDate"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      param_min_date = dfMinDate.getSQLDate();
      if(dfMaxDate.getDate() == null)
      {
        JOptionPane.showMessageDialog(this,
          res.getString("msgMaxDate"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      param_max_date = dfMaxDate.getSQLDate();
      // Only a start after the end is rejected; equal dates are allowed and select a single day.
      if(param_min_date.compareTo(param_max_date) > 0)
      {
        JOptionPane.showMessageDialog(this,
          res.getString("msgMaxDate1"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      // "All dates" becomes 1 Jan 1900 to 31 Dec 2099. Calendar months start at 0, so 0 is January
      // and 11 is December. set(y, m, d) keeps the current time of day, but String.valueOf on a
      // java.sql.Date prints only yyyy-mm-dd, so MyThread sends "1900-01-01" and "2099-12-31".
      Calendar cal = Calendar.getInstance();
      cal.set(1900, 0, 1);
      param_min_date = new Date(cal.getTime().getTime());
      cal.set(2099, 11, 31);
      param_max_date = new Date(cal.getTime().getTime());      
    }
    boolean param_show_packingnotes = cbShowPackingNotes.isSelected();
    boolean param_show_inprogress = cbShowInProgress.isSelected();
    boolean param_show_finalized = cbShowFinalized.isSelected();
    boolean param_showcancelled = cbShowCancelled.isSelected();
  	long param_min_customer,param_max_customer ;
  	// The range is checked only in mode 0. In mode 1 the "All customers" box is unticked but
  	// disabled, so the mode test is what sends the wide bounds there.
  	if(!cbAllCustomers.isSelected() && btnSelectionOn.getSelectedValue() == 0)
  	{
  	  if(srfMinCustomer.getSelectedCustomer() == null)
  	  {
  	    JOptionPane.showMessageDialog(this,
  	    res.getString("msgMinCustomer"),
  	    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;			
  	  }
  	  param_min_customer = srfMinCustomer.getSelectedCustomer().getNumber();
      if(srfMaxCustomer.getSelectedCustomer() == null)
      {
        JOptionPane.showMessageDialog(this,
        res.getString("msgMaxCustomer"),
        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;         
      }
      param_max_customer = srfMaxCustomer.getSelectedCustomer().getNumber();	
  	  // Compared by customer number; equal numbers are allowed, which selects one customer.
  	  if(param_max_customer < param_min_customer)
	  {
	    JOptionPane.showMessageDialog(this,
	    res.getString("msgMaxCustomer1"),
		res.getString("msgError"), JOptionPane.ERROR_MESSAGE); 
	    return false;
	  }
    }	
  	else
  	{
      // Wide customer bounds used when "All" is ticked or in mode 1.
      param_min_customer = 0;
  	  param_max_customer = 999999999999L;
  	}
    String param_min_productgroup,param_max_productgroup;
  	// Not tied to the mode: in mode 1 the box is always ticked by actionbtnSelectionOn, so the
  	// else branch supplies the bounds.
  	if(!cbAllProductGroups.isSelected())
  	{
  	  if(cmbMinProductGroup.getSelectedItem() == null)
  	  {
  	    JOptionPane.showMessageDialog(this,
       	res.getString("msgMinProductGroup"),
  	    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;			
  	  }
  	  param_min_productgroup = ((ProductGroup)cmbMinProductGroup.getSelectedItem()).getCode();
	  if(cmbMaxProductGroup.getSelectedItem() == null)
	  {
	    JOptionPane.showMessageDialog(this,
	    res.getString("msgMaxProductGroup"),
        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    return false;         
	  }
	  param_max_productgroup = ((ProductGroup)cmbMaxProductGroup.getSelectedItem()).getCode();		
	  // Compared without regard to case: from "ab" to "AC" passes because 'b' sorts before 'c',
	  // while from "B" to "a" is rejected.
	  if(param_min_productgroup.compareToIgnoreCase(param_max_productgroup) > 0)
	  {
	    JOptionPane.showMessageDialog(this,
   	    res.getString("msgMaxProductGroup1"),
	    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    return false;
	  }
    }	  
	else
	{
      // Wide product group bounds used when "All" is ticked.
      param_min_productgroup = " ";
  	  param_max_productgroup = "ZZZZZZ";			
	}
  	long param_single_customer;
  	// Not tied to the mode; in mode 0 the box is ticked and disabled, so -1 is sent for "All".
  	if(!cbAllSingleCustomer.isSelected())
	{	
  	  if(srfSingleCustomer.getSelectedCustomer() == null)
  	  {
  	    JOptionPane.showMessageDialog(this,
  	    res.getString("msgSingleCustomer"),
  	    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;			
  	  }
  	  param_single_customer = srfSingleCustomer.getSelectedCustomer().getNumber();  
	}
    else
    {
      param_single_customer = -1; 
    }	  
   // A reference is required only in mode 1. The test is for an exactly empty string, so text made
   // only of spaces passes. In mode 0 the field's current text is still sent as a parameter.
   if(txtReferenceNumber.getText().equals("") && btnSelectionOn.getSelectedValue() != 0)
	{
	  JOptionPane.showMessageDialog(this,
	  res.getString("msgReferenceNumber"),
	  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;			
	}
	String param_reference_number =txtReferenceNumber.getText();
  	boolean param_show_selection = cbPrintSelections.isSelected();
    boolean preview = cbPreviewBeforePrint.isSelected();
  	boolean param_show_zero_balance = cbShowZeroBalance.isSelected();
    try
    {
      // All values are copied into the thread here, so the background work never reads the Swing
      // widgets.
      new MyThread(param_selectionon , param_min_date , param_max_date ,
 		  	 	   param_show_packingnotes , param_show_inprogress , param_show_finalized ,
			 	   param_showcancelled , param_min_customer , param_max_customer ,
	 		 		 param_min_productgroup , param_max_productgroup ,
				   param_single_customer , param_reference_number , param_show_selection, preview , 
				   param_show_zero_balance).start();
      return true;
    } catch (Exception ex)
    {
      // Reached if building or starting the thread throws; the error is reported and the dialog
      // gets false.
      ExceptionHandler.handle(ex);
      return false;
    }
  }
  
  /**
   * Supplies the two radio options, value 0 for selecting on date, customer and product group and
   * value 1 for selecting on reference number, with texts from res. It can therefore only be
   * created after the bundle is loaded.
   */
  private class SelectionOnRBBtnGroup extends ABSRBBtnGroupModel
  {
    SelectionOnRBBtnGroup()
    {
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = 0;
      optionText[0] = res.getString("rb0_SelectOnDateCustProdGr_Text");
      optionValues[1] = 1;
      optionText[1] = res.getString("rb1_SelectOnReferenceNr_Text");
    }	  
  }
  
  /**
   * Reloads both product group lists to match the customer range, doing nothing until both
   * customer fields hold a customer. When both fields hold the same customer the lists are
   * refreshed with that customer's ID; otherwise the unfiltered refresh() is used. A refresh
   * replaces earlier choices, so when the product group range is in use the first and last entries
   * are selected again.
   */
  public void checkCustomerSelection()
  {
	if(srfMinCustomer.getSelectedCustomer() == null ||
	   srfMaxCustomer.getSelectedCustomer() == null)
    {
      return;
    }
	if(srfMinCustomer.getSelectedCustomer().equals(srfMaxCustomer.getSelectedCustomer()))
	{
      cmbMinProductGroup.refresh(srfMaxCustomer.getSelectedCustomer().getID());
      cmbMaxProductGroup.refresh(srfMaxCustomer.getSelectedCustomer().getID());
	}
	else
	{
      cmbMinProductGroup.refresh();
      cmbMaxProductGroup.refresh();
	}
	if(!cbAllProductGroups.isSelected())
	{
      cmbMinProductGroup.setSelectedIndex(0);
      cmbMaxProductGroup.setSelectedIndex(cmbMaxProductGroup.getModel().getSize()-1);
	} 	  
  }
  
  /**
   * Holds a snapshot of every report parameter and builds and prints the report off the event
   * thread. Daemon status means an open report job does not keep the JVM running once only daemon
   * threads are left.
   */
  private class MyThread extends Thread
  {
    private int param_selectionon;
    private Date param_min_date;
    private Date param_max_date;
    private boolean param_show_packingnotes;
    private boolean param_show_inprogress;
    private boolean param_show_finalized;
    private boolean param_showcancelled;
    private long param_min_customer;
    private long param_max_customer;
    private String param_min_productgroup;
    private String param_max_productgroup;
    private long param_single_customer;
    private String param_reference_number;
    private boolean param_show_selection;
    private boolean preview;
    private boolean param_show_zero_balance;
    
    MyThread(int param_selectionon , java.sql.Date param_min_date ,
             java.sql.Date param_max_date , boolean param_show_packingnotes ,
             boolean param_show_inprogress , boolean param_show_finalized ,
             boolean param_showcancelled , long param_min_customer ,
             long param_max_customer , String param_min_productgroup ,
             String param_max_productgroup , long param_single_customer ,
             String param_reference_number , boolean param_show_selection,
			 boolean preview,  boolean param_show_zero_balance) throws RemoteException
    {
      // setDaemon has to be called before start(), which is why it is done in the constructor.
      setDaemon(true);
      this.param_selectionon = param_selectionon;
      this.param_min_date = param_min_date;
      this.param_max_date = param_max_date;
      this.param_show_packingnotes = param_show_packingnotes;
      this.param_show_inprogress = param_show_inprogress;
      this.param_show_finalized = param_show_finalized;
      this.param_showcancelled = param_showcancelled;
      this.param_min_customer = param_min_customer;
      this.param_max_customer = param_max_customer;
      this.param_min_productgroup = param_min_productgroup;
      this.param_max_productgroup = param_max_productgroup;
      this.param_single_customer = param_single_customer;
      this.param_reference_number = param_reference_number;
      this.param_show_selection = param_show_selection;
      this.preview = preview;
      this.param_show_zero_balance = param_show_zero_balance;
    }
    
    /**
     * Every value is passed as a string; booleans become "true" or "false" and dates become
     * yyyy-mm-dd. Any exception is reported here, because the dialog has already returned and
     * nothing else would see it.
     */
    public void run()
    {
      try
      {
        ReportEngineNew ren = new ReportEngineNew(reportName);
        ren.setParameter("{?PARAM_SELECTIONON}", String.valueOf(param_selectionon));
        ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(param_min_date));
        ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(param_max_date));
        ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(param_min_customer));
        ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(param_max_customer));
        ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(param_min_productgroup));
  	   	ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(param_max_productgroup));
  	   	ren.setParameter("{?PARAM_SHOW_PACKINGNOTES}", String.valueOf(param_show_packingnotes));
 	   	ren.setParameter("{?PARAM_SHOW_INPROGRESS}", String.valueOf(param_show_inprogress));
	   	ren.setParameter("{?PARAM_SHOW_FINALIZED}", String.valueOf(param_show_finalized));
	   	ren.setParameter("{?PARAM_SHOW_CANCELLED}", String.valueOf(param_showcancelled));
	   	ren.setParameter("{?PARAM_SINGLE_CUSTOMER}", String.valueOf(param_single_customer));
 	   	ren.setParameter("{?PARAM_REFERENCE}", String.valueOf(param_reference_number));
        ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(param_show_selection));
	   	ren.setParameter("{?PARAM_SHOW_ZERO_BALANCE}", String.valueOf(param_show_zero_balance));
	   	// Uses the current language if it is marked for translated descriptions, otherwise the
	   	// language of the current business unit's plant.
	   	Language language = null;
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
          language = ABSSettings.getCurrentLanguage();
        else
          language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        // Reloads the language by its ID through the server before reading its code.
        language = (Language) ProxyAppServer.getInstance().getCustomerMgr().
          genericLoad(language.getID(), Language.class);
        ren.setParameter("{?PARAM_LANGUAGE_CODE}", language.getCode());
  	   	// The preview checkbox decides between sending the report straight to the printer and
  	   	// showing a preview first.
  	   	if(!preview)
          PrintingEngineManager.getInstance().print(ren);
        else
          PrintingEngineManager.getInstance().printPreview(ren);
      }
      catch (Exception ex)
      {
        ExceptionHandler.handle(ex);
      }
    }
  }
}
