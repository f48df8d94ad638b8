/*
 * Swing dialog that gathers the criteria for a revenue invoice run, checks them and starts that
 * run on the application server in a background thread. Customers are chosen either by cluster or
 * by invoice frequency plus a customer number range. Where the plant has the PWBBASIS module, a
 * client range can be added. A cut-off date and the week statistics and export flags complete the
 * criteria. The listener methods keep the widgets consistent as choices change, and they share the
 * widget fields, the module flags and `progressDlg`. `actionOk` detaches those listeners and hands
 * a snapshot of the values to `MyThread`, which shows a progress dialog while the billing manager
 * runs.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.Client;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.ClusterComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.pwb.JABSClientSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Listens to itself: combo boxes and search fields report through `actionPerformed`, check boxes
 * and the cluster combo through `itemStateChanged`, and the customer-mode radio group through
 * `propertyChange`.
 */
public class GenerateRevenueInvoicesForm extends ABSSelectionDialog implements ItemListener,  PropertyChangeListener
{
  /**
   * Loaded in `initializeMainPanel` from the `GenerateInvoicesForm_Res` bundle. The constructor
   * body already reads it after `super(f)`, so the panel must be built before that point.
   */
  private ABSResourceBundle res;

  private JLabel lblInvoiceBU;
  private JABSRedisplayField txtInvoiceBU;
  private JABSFaddingLabel titleCustomerSelection;
  private JLabel lblSelectCustomersBy;
  /**
   * Value 1 selects customers by cluster; value 2 selects them by frequency and customer range.
   * Every handler branches on this value.
   */
  private ABSRBBtnGroup btnGroupSelectCustomersBy;
  private JLabel lblCluster;
  private ClusterComboBox cmbCluster;
  private JLabel lblFrequency;
  private InvoiceFrequencyComboBox cmbFrequency;
  private JLabel lblFromCustomer;
  private JABSCustomerSearchField srfFromCustomer;
  private JLabel lblToCustomer;
  private JABSCustomerSearchField srfToCustomer;
  private JABSCheckBox cbAllCustomers;

  private JABSFaddingLabel titleResidentialSelection;
  private JLabel lblInvoiceFor;
  private JABSCheckBox cbCustomers;
  /**
   * Has radio buttons with values 0, 1 and 2 and defaults to 2. Its selected value is passed to
   * the server as `residentialServices`.
   */
  private ABSRBBtnGroup btnGroupResidentialServices;
  private JABSCheckBox cbClients;
  private JLabel lblFromClient;
  private JABSClientSearchField srfFromClient;
  private JLabel lblToClient;
  private JABSClientSearchField srfToClient;
  private JABSCheckBox cbAllClients;

  private JABSFaddingLabel titleMiscSelection;
  private JLabel lblCutOffDate;
  private JABSDateField dfCutOffDate;
  /**
   * Read-only companion that is tied to `dfCutOffDate` through `setRedisplayFor`.
   */
  private JABSRedisplayDate txtCutOffDate;
  private JABSCheckBox cbWeekStatistics;
  private JABSCheckBox cbCreateExportFile;
  
  /**
   * Created by each `MyThread` constructor and then used from that thread's `run`.
   */
  private JGenerationProgress progressDlg;
  /**
   * Set once when the dialog is built. A later cut-off date check compares against it, so a dialog
   * left open past midnight still uses the day it opened.
   */
  private Date today;

  /**
   * Module flags are read once per dialog in `initializeMainPanel`; they decide which widgets
   * exist or are laid out.
   */
  private boolean hasPWB;
  private boolean hasInvoicePerActivity;
  private boolean hasRevenuePosting;
  
  /**
   * Server setting USETURNOVERGROUP, used to enable and preselect the week statistics check box.
   */
  private boolean useTurnoverGroup;

  /**
   * Everything this body touches, including `res` and the widgets, is created by
   * `initializeMainPanel`, so that method must have run during `super(f)`.
   */
  public GenerateRevenueInvoicesForm(Frame f) throws Exception 
  {
    super(f);

    setTitle(res.getString("Generate_Invoices"));
    // Both customer fields are restricted with the invoiced-BU filter in addition to the active
    // filters set in `initializeMainPanel`.
    srfFromCustomer.setFilterForInvoicedBU(true);
    srfToCustomer.setFilterForInvoicedBU(true);
    
    // Listeners are attached before the radio value is set, so the `propertyChange` that follows
    // applies the enabled and not-null rules for the chosen mode.
    addListeners();
    
    // When no cluster exists, cluster mode cannot be used, so the dialog opens in frequency mode
    // (2). Otherwise it opens in cluster mode (1).
    if (GenerateInvoicesForm.countAllClusters() == 0) 
    {
      btnGroupSelectCustomersBy.setSelectedValue(2);
    } 
    else 
    {
      btnGroupSelectCustomersBy.setSelectedValue(1);
    }
    txtInvoiceBU.setText(ABSSettings.getCurrentBusinessUnit().getCode(), ABSSettings.getCurrentBusinessUnit().getDescription());
    cmbCluster.refresh();
    today = new Date(System.currentTimeMillis());
    
    // Client range controls start unchecked and disabled. They only become usable through
    // `updateClientSrf` once a single residential customer is chosen.
    cbClients.setSelected(false);
    cbAllClients.setEnabled(false);
    cbAllClients.setSelected(false);
    srfFromClient.setEnabled(false);
    srfToClient.setEnabled(false);
    btnGroupResidentialServices.setSelectedValue(2);

  }

  public void initializeMainPanel() throws Exception 
  {

    // A failed INVOICEPERACTIVITY lookup is only logged and treated as "module absent". The other
    // server lookups below are not caught and abort the dialog build.
    try
    {
      hasInvoicePerActivity = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INVOICEPERACTIVITY");
    }
    catch (Exception ex)
    {
      ExceptionHandler.handleWithLogOnly(ex, "Cannot check module INVOICEPERACTIVITY");
      hasInvoicePerActivity =  false;
    }
    
    useTurnoverGroup = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
    
    hasPWB =  ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
    hasRevenuePosting =  ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "REVENUEPOSTING");
    
    res = ABSResourceBundle.getBundle("GenerateInvoicesForm_Res");

    lblInvoiceBU = new JLabel();
    lblInvoiceBU.setText(res.getString("lblInvoiceBU_Text"));

    txtInvoiceBU = new JABSRedisplayField();
    txtInvoiceBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);


    titleCustomerSelection = new JABSFaddingLabel();
    titleCustomerSelection.setText(res.getString("titleCustomerSelection_Text"));

    lblSelectCustomersBy = new JLabel();
    lblSelectCustomersBy.setText(res.getString("lblSelectCustomersBy_Text"));

    btnGroupSelectCustomersBy = new GenerateInvoicesForm.SelectCustomersByRBBtnGroup().createABSRBBtnGroup();


    lblCluster = new JLabel();
    lblCluster.setText(res.getString("Cluster"));

    cmbCluster = ClusterComboBox.createComboBox();
    cmbCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblCluster.setLabelFor(cmbCluster);

    lblFrequency = new JLabel();
    lblFrequency.setText(res.getString("lblFrequency_Text"));

    // Built empty and then filled for the current business unit.
    cmbFrequency = InvoiceFrequencyComboBox.createEmptyComboBox();
    cmbFrequency.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    cmbFrequency.refresh(ABSSettings.getCurrentBusinessUnit(), 1,true);
    lblFrequency.setLabelFor(cmbFrequency);

    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Both customer fields use the same filter pair, so a change to one must be mirrored on the
    // other.
    srfFromCustomer.setFilterForActive(false);
    srfFromCustomer.setFilterForActiveFlag(true);
    lblFromCustomer.setLabelFor(srfFromCustomer);

    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblToCustomer_Text"));

    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToCustomer.setFilterForActive(false);
    srfToCustomer.setFilterForActiveFlag(true);
    lblToCustomer.setLabelFor(srfToCustomer);
    
    cbAllCustomers = new JABSCheckBox(res.getString("cbAll"));

    titleResidentialSelection = new JABSFaddingLabel();
    titleResidentialSelection.setText(res.getString("titleResidentialSelection_Text"));

    lblInvoiceFor = new JLabel(res.getString("lblInvoiceFor_Text"));

    cbCustomers = new JABSCheckBox(res.getString("cbCustomers"));
    // Customer invoicing is on by default; `itemStateChanged` enables or disables the residential
    // radio buttons when it is toggled.
    cbCustomers.setSelected(true);

    btnGroupResidentialServices = new GenerateInvoicesForm.ResidentialSelectionRBBtnGroup().createABSRBBtnGroup();
    btnGroupResidentialServices.setSelectedValue(2);

    cbClients = new JABSCheckBox(res.getString("cbClients"));

    lblFromClient = new JLabel(res.getString("lblFromClient"));

    srfFromClient = new JABSClientSearchField();
    srfFromClient.setFilterForActive(true);
    srfFromClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblFromClient.setLabelFor(srfFromClient);

    lblToClient = new JLabel(res.getString("lblToClient"));

    srfToClient = new JABSClientSearchField();
    srfToClient.setFilterForActive(true);
    srfToClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToClient.setLabelFor(srfToClient);
	
    
    cbAllClients = new JABSCheckBox(res.getString("cbAll"));

    lblCutOffDate = new JLabel();
    lblCutOffDate.setText(res.getString("lblCutOffDate_Text"));

    dfCutOffDate = new JABSDateField();
    dfCutOffDate.setToolTipText(res.getString("dfCutOffDate_ToolTipText"));
    lblCutOffDate.setLabelFor(dfCutOffDate);

    txtCutOffDate = new JABSRedisplayDate();
    txtCutOffDate.setRedisplayFor(dfCutOffDate);

    titleMiscSelection = new JABSFaddingLabel();
    titleMiscSelection.setText(res.getString("titleMiscSelection_Text"));
    
    cbWeekStatistics = new JABSCheckBox(res.getString("cbWeekStatistics"));
    // Without the turnover group setting, week statistics starts unchecked and disabled.
    cbWeekStatistics.setEnabled(useTurnoverGroup);
    cbWeekStatistics.setSelected(useTurnoverGroup);
    // `cbCreateExportFile` exists only with REVENUEPOSTING; otherwise it stays null, so every
    // later read guards on `hasRevenuePosting` or null. The OK-button rule in `actionPerformed` is
    // wired only in this branch.
    if(hasRevenuePosting)
    {
      cbCreateExportFile = new JABSCheckBox(res.getString("cbCreateExportFile"));
      cbCreateExportFile.setSelected(false);
      cbCreateExportFile.addActionListener(this);
      cbWeekStatistics.addActionListener(this);
    }
    else
    {
      // Without revenue posting, week statistics cannot be toggled at all, even when the turnover
      // setting preselected it.
      cbWeekStatistics.setEnabled(false);
    }

    // Grid row counter. Only the last component placed on a row uses `line++`, so labels and
    // fields before it share that row.
    int line = 1;
    mainPanel = new ABSGridBagPanel();

    mainPanel.addComponent(lblInvoiceBU, line, 1, 2, 1);
    mainPanel.addComponent(txtInvoiceBU, line++, 3, 2, 1);

    mainPanel.addFilledComponent(titleCustomerSelection, line++, 1, 8, 1, 2);

    mainPanel.addComponent(lblSelectCustomersBy, line++, 1,2,1);
    mainPanel.addComponent((btnGroupSelectCustomersBy.getRBButton(1)),line++,3,2,1);
    mainPanel.addComponent((btnGroupSelectCustomersBy.getRBButton(2)),line++,3,2,1);

    mainPanel.addComponent(lblCluster, line, 1, 2, 1);
    mainPanel.addComponent(cmbCluster, line++, 3, 2, 1);

    mainPanel.addComponent(lblFrequency, line, 1, 2, 1);
    mainPanel.addComponent(cmbFrequency, line++, 3, 2, 1);

    mainPanel.addComponent(lblFromCustomer, line, 1, 2, 1);
    mainPanel.addComponent(srfFromCustomer, line, 3, 2, 1);

    mainPanel.addAnchoredComponent(lblToCustomer, line, 5, 10);
    mainPanel.addComponent(srfToCustomer, line, 6, 2, 1);
    mainPanel.addComponent(cbAllCustomers, line++, 8);
    
    // The residential section is laid out only with PWBBASIS. Its widgets are still created and
    // read in `actionOk` and `validateSelections` without the module.
    if(hasPWB)
    {
      mainPanel.addFilledComponent(titleResidentialSelection, line++, 1, 8, 1, 2);
      mainPanel.addComponent(lblInvoiceFor, line, 1, 2, 1);   
      mainPanel.addComponent(cbCustomers, line, 3);      
      // Radio buttons are placed in the order 1, 0, 2 across columns 4, 6 and 7, which differs
      // from their values.
      mainPanel.addComponent(btnGroupResidentialServices.getRBButton(1), line, 4);
      mainPanel.addComponent(btnGroupResidentialServices.getRBButton(0), line, 6);
      mainPanel.addComponent(btnGroupResidentialServices.getRBButton(2), line++, 7);
      mainPanel.addComponent(cbClients, line++, 3);
      mainPanel.addComponent(lblFromClient, line, 1, 2, 1);
      mainPanel.addComponent(srfFromClient, line, 3, 2, 1);
      mainPanel.addAnchoredComponent(lblToClient, line, 5, 10);
      mainPanel.addComponent(srfToClient, line, 6, 2, 1);
      mainPanel.addComponent(cbAllClients, line++, 8);
    }
    
    mainPanel.addFilledComponent(titleMiscSelection, line++, 1, 8, 1, 2);
    mainPanel.addComponent(Box.createHorizontalStrut(50), line, 1);
    mainPanel.addComponent(lblCutOffDate, line, 2);
    mainPanel.addComponent(dfCutOffDate, line, 3);
    mainPanel.addComponent(txtCutOffDate, line++, 4); 
    mainPanel.addComponent(cbWeekStatistics, line++, 3);
    if(hasRevenuePosting)
    {
      mainPanel.addComponent(cbCreateExportFile, line++, 3);
    }
    
  }

  /**
   * Returns false, keeping the dialog open, when validation fails or the worker cannot be created.
   * Returns true as soon as the worker has been started, without waiting for the run.
   */
  public boolean actionOk()
  {
    if(!validateSelections()) return false;
    // Listeners are detached before the run starts and re-attached only in the failure branch
    // below.
    removeListeners();
    
    try
    {
      // An empty range field leaves its bound at 0. For example, cluster mode sends min and max
      // customer 0 together with the cluster.
      long minCustomerNo =0;
      long maxCustomerNo =0;
      long minClientNo=0;
      long maxClientNo=0;
      if (srfFromCustomer.isFilled()) 
      {
        minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
      }
      if (srfToCustomer.isFilled()) 
      {
        maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
      }
      if (srfFromClient.isFilled()) 
      {
        minClientNo= ((Client)srfFromClient.getPersistentObject()).getClientNumber();
      }
      if (srfToClient.isFilled()) 
      {
        maxClientNo = ((Client)srfToClient.getPersistentObject()).getClientNumber();
      }

      Date cutOffDate = dfCutOffDate.getSQLDate();
      // End-of-year invoicing is always passed as null from this form.
      Boolean isEndOfYearInvoicing =null;

      Cluster cluster = (Cluster)cmbCluster.getSelectedItem();
      InvoiceFrequency frequency = (InvoiceFrequency)cmbFrequency.getSelectedItem();

      boolean allCustomers = cbAllCustomers.isSelected();
      boolean customers = cbCustomers.isSelected();
      int residentialServices = btnGroupResidentialServices.getSelectedValue();
      boolean clients = cbClients.isSelected();
      boolean allClients = cbAllClients.isSelected();
      // The invoice date is the moment OK is pressed, not the cut-off date.
      Date invoiceDate = new Date(System.currentTimeMillis());
      boolean weekStatistics = cbWeekStatistics.isSelected();
      // The short-circuit keeps the null `cbCreateExportFile` from being read when revenue posting
      // is absent.
      boolean createExportFile = hasRevenuePosting && cbCreateExportFile.isSelected();
      
      (new MyThread(cluster, frequency, minCustomerNo, maxCustomerNo, allCustomers, cutOffDate, invoiceDate, false,customers, residentialServices, clients, minClientNo, maxClientNo, allClients, isEndOfYearInvoicing, weekStatistics, createExportFile)).start();
      return true;
    }
    catch (Exception ex)
    {
      ExceptionHandler.handleWithDialog(ex,res.getString("Error"));
      addListeners();
      return false;
    }
  }

  /**
   * Checks run in a fixed order and stop at the first failure, each showing its own error message.
   * The cluster or frequency and customer-range checks depend on the mode; the client and cut-off
   * checks apply in both.
   */
  private boolean validateSelections()
  {
    if (btnGroupSelectCustomersBy.getSelectedValue() == 1)
    {
      if (!cmbCluster.isFilled()) 
      {
        JOptionPane.showMessageDialog(this, res.getString("Cluster_must_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else 
    {
      if (!cmbFrequency.isFilled()) 
      {
        JOptionPane.showMessageDialog(this, res.getString("Frequency_must_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      
      // With "all customers" unchecked, both ends must be filled and ordered. For example, from
      // customer 120 to customer 100 is rejected, while 100 to 100 passes.
      if(cbAllCustomers.isSelected() == false)
      {
        if (!srfFromCustomer.isFilled()) 
        {
          JOptionPane.showMessageDialog(this, res.getString("From_Customer_must_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
  
        if (!srfToCustomer.isFilled()) 
        {
          JOptionPane.showMessageDialog(this, res.getString("To_Customer_must_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
        if (srfFromCustomer.getSelectedCustomer().getNumber() > srfToCustomer.getSelectedCustomer().getNumber()) 
        {
          JOptionPane.showMessageDialog(this, res.getString("From_Customer_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
    }

    // Client range checks apply only when clients are invoiced and "all clients" is unchecked.
    // They compare client numbers, not IDs.
    if(cbClients.isSelected() && cbAllClients.isSelected() == false)
    {
      if (!srfFromClient.isFilled()) 
      {
        JOptionPane.showMessageDialog(this, res.getString("From_Client_must_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    
  
      if (!srfToClient.isFilled()) 
      {
        JOptionPane.showMessageDialog(this, res.getString("To_Client_must_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if (((Client)srfFromClient.getPersistentObject()).getClientNumber() > ((Client)srfToClient.getPersistentObject()).getClientNumber()) 
      {
        JOptionPane.showMessageDialog(this, res.getString("From_Client_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
        
      }
    }
    
    // A filled field whose text does not yield an SQL date counts as empty.
    if ((!dfCutOffDate.isFilled() || dfCutOffDate.getSQLDate()==null )) 
    {
      JOptionPane.showMessageDialog(this, res.getString("Cut_Off_Date_must_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    // When `compareSQLDates` reports the cut-off date as not before `today`, the user must
    // confirm. Answering No cancels OK without an error.
    if (ABSUtil.compareSQLDates(dfCutOffDate.getSQLDate(), today) >= 0) 
    {
      int option = JOptionPane.showConfirmDialog(this, res.getString("Cut_Off_Date_future"),res.getString("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      return (option == JOptionPane.YES_OPTION);
    }
    return true;

  }

  /**
   * Only the customer-mode radio group is handled. Switching mode enables the controls for that
   * mode, marks them mandatory, and clears cluster, frequency and both customer fields whichever
   * mode is chosen.
   */
  public void propertyChange(PropertyChangeEvent evt) 
  {
    if(evt.getSource() ==  btnGroupSelectCustomersBy) 
    {
      cmbCluster.setEnabled(btnGroupSelectCustomersBy.getSelectedValue() == 1);
      cmbFrequency.setEnabled(btnGroupSelectCustomersBy.getSelectedValue() == 2);
      cbAllCustomers.setEnabled((btnGroupSelectCustomersBy.getSelectedValue() == 2));
	  // "All customers" exists only in frequency mode, so it is unchecked whenever that mode is
	  // left.
	  if (!cbAllCustomers.isEnabled())
        cbAllCustomers.setSelected(false);
      srfFromCustomer.setEnabled(btnGroupSelectCustomersBy.getSelectedValue() == 2);
      srfToCustomer.setEnabled(btnGroupSelectCustomersBy.getSelectedValue() == 2);

      if( btnGroupSelectCustomersBy.getSelectedValue() == 1)
      {
        cmbFrequency.setNotNull(false);
        cmbFrequency.setSelectedItem(null);
        
        cmbCluster.setNotNull(true);
        cmbCluster.setSelectedItem(null);
        
        srfFromCustomer.setNotNull(false);
        srfFromCustomer.setPersistentObject(null);
        
        srfToCustomer.setNotNull(false);
        srfToCustomer.setPersistentObject(null);
      }
      else
      {
        cmbFrequency.setNotNull(true);
        cmbFrequency.setSelectedItem(null);
        
        cmbCluster.setNotNull(false);
        cmbCluster.setSelectedItem(null);
        
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setPersistentObject(null);
        
        srfToCustomer.setNotNull(true);
        srfToCustomer.setPersistentObject(null);
      }
    }
  }

  /**
   * Does nothing when no frequency is selected; otherwise it overwrites any date the user typed.
   */
  protected void setCutOffDate()
  {
    InvoiceFrequency invoiceFrequency = (InvoiceFrequency) cmbFrequency.getSelectedItem();
    if (invoiceFrequency == null) return;
    dfCutOffDate.setDate(getDefaultCutOffDate(invoiceFrequency));
  }

  public void itemStateChanged(ItemEvent e)
  {
    // Choosing a cluster copies its invoice frequency into `cmbFrequency`. In cluster mode
    // `actionPerformed` returns at its mode check, so the cut-off date must be set here.
    if (e.getSource() == cmbCluster)
    {
      Cluster cluster = (Cluster)cmbCluster.getSelectedItem();
      cmbFrequency.setSelectedItem(cluster == null ? null : cluster.getInvoiceFrequency());
      setCutOffDate();
    }
    else if (e.getSource() == cbCustomers)
    {
      // The residential radio buttons follow the customer check box, and the selection is reset to
      // 2 on every toggle.
      boolean enab = (e.getStateChange() == ItemEvent.SELECTED);
      btnGroupResidentialServices.getRBButton(0).setEnabled( enab );
      btnGroupResidentialServices.getRBButton(1).setEnabled( enab );
      btnGroupResidentialServices.getRBButton(2).setEnabled( enab );
      btnGroupResidentialServices.setSelectedValue(2);
    }
    else if (e.getSource() == cbClients)
    {
	  // The client range is re-evaluated without changing `cbClients` or the radio buttons. "All
	  // clients" then follows `cbClients`, and both client fields are disabled again even if
	  // `updateClientSrf` enabled them.
	  updateClientSrf(false);
	  
	  if(cbClients.isSelected() && !cbAllClients.isSelected() ) 
        cbAllClients.setSelected(true);
	  if(!cbClients.isSelected())
	    cbAllClients.setSelected(false);

	  srfFromClient.setEnabled(false);
      srfToClient.setEnabled(false);
      
    }
    else if (e.getSource() == cbAllCustomers)
    {
      // Checking "all customers" clears the customer range and makes it optional; unchecking
      // re-enables it as mandatory but leaves it empty.
      if (e.getStateChange() == ItemEvent.SELECTED)
      {
        srfFromCustomer.setEnabled(false);
		srfFromCustomer.setPersistentObject(null);
        srfFromCustomer.setNotNull(false);
        srfToCustomer.setEnabled(false);
		srfToCustomer.setPersistentObject(null);
        srfToCustomer.setNotNull(false);
      }
      else
      {
        srfFromCustomer.setEnabled(true);
        srfFromCustomer.setNotNull(true);
        srfToCustomer.setEnabled(true);
        srfToCustomer.setNotNull(true);
      }

      // With all customers chosen, no single customer can be picked, so a client range is
      // impossible. "All clients" is forced on (if clients are invoiced) and locked.
      if (cbAllCustomers.isSelected())
      {
        if(cbClients.isSelected()) 
        {
           cbAllClients.setSelected(true);
        } 
        cbAllClients.setEnabled(false);
        srfFromClient.setEnabled(false);
        srfFromClient.setNotNull(!cbAllClients.isSelected());
        srfToClient.setEnabled(false);
        srfToClient.setNotNull(!cbAllClients.isSelected());
        srfFromClient.setPersistentObject(null);
        srfToClient.setPersistentObject(null);
      }
    }
    else if (e.getSource() == cbAllClients)
    {
      // With all clients, the client range is disabled, optional and cleared. Unchecking
      // re-enables it empty and mandatory.
      srfFromClient.setEnabled(!cbAllClients.isSelected());
      srfFromClient.setNotNull(!cbAllClients.isSelected());
      srfToClient.setEnabled(!cbAllClients.isSelected());
      srfToClient.setNotNull(!cbAllClients.isSelected());
      srfFromClient.setPersistentObject(null);
      srfToClient.setPersistentObject(null);
    }
  }


  /**
   * Limits both customer search fields to customers with the selected frequency. The column used
   * depends on whether invoicing per activity is active.
   */
  protected void refreshCustomerSearchFields()
  {
    InvoiceFrequency invoiceFrequency = (InvoiceFrequency) cmbFrequency.getSelectedItem();
    if (invoiceFrequency == null) return;

    SelectionCriteria sc = new SelectionCriteria();
    if (hasInvoicePerActivity)
      sc.addCondition("INVOICEFREQUENCYPERACTIVITY", 1, Long.valueOf(invoiceFrequency.getID()),9);
    else
      sc.addCondition("invoicefrequency", 1, Long.valueOf(invoiceFrequency.getID()),9);
     srfFromCustomer.setAdditionalSelectionCriteria(sc);
     srfToCustomer.setAdditionalSelectionCriteria(sc);
  }
  
  /**
   * The first check runs in both modes. OK stays enabled only while week statistics or export is
   * ticked; for example, unticking both disables OK.
   */
  public void actionPerformed(ActionEvent e)
  {
	  if(e.getSource() == cbWeekStatistics || e.getSource() == cbCreateExportFile)
	  {
		  btnOk.setEnabled(cbWeekStatistics.isSelected() ||  (cbCreateExportFile != null && cbCreateExportFile.isSelected()));
	  }
    // In cluster mode, frequency and customer changes come from the cluster, so the frequency and
    // customer handling below is skipped.
    if (btnGroupSelectCustomersBy.getSelectedValue() == 1) return;
    if (e.getSource() == cmbFrequency)
    {
      // Clearing the frequency also clears the customer range and cut-off date, since both depend
      // on it.
      if (cmbFrequency.getSelectedItem() == null)
      {
        srfFromCustomer.setPersistentObject(null);
        srfToCustomer.setPersistentObject(null);
        dfCutOffDate.setDate(null);
      }
      else
      {
        refreshCustomerSearchFields();
        setCutOffDate();
      }
    }
    if (e.getSource() == srfFromCustomer)
    {
      // Picking a from-customer copies it to the to-field, giving a one-customer range.
      // `updateClientSrf` then sees equal IDs and can offer client selection.
      Customer selCustomer = srfFromCustomer.getSelectedCustomer();
      if (selCustomer != null)
        srfToCustomer.setPersistentObject(selCustomer);
      
      updateClientSrf(true);
    }
    if (e.getSource() == srfToCustomer)
    {
      updateClientSrf(true);
    }
  }

  /**
   * Runs only with PWBBASIS and only once both customer ends are chosen. A client range is offered
   * only when both ends are the same customer and that customer has residential settings. With
   * `updateClientSelection` true, it also sets `cbClients` and the residential radio buttons.
   * `itemStateChanged` passes false, so toggling clients cannot disable itself.
   */
  private void updateClientSrf(boolean updateClientSelection)
  {
    if (!hasPWB) return;
    Customer fromCustomer = srfFromCustomer.getSelectedCustomer();
    Customer toCustomer = srfToCustomer.getSelectedCustomer();
    if (fromCustomer == null || toCustomer == null)
      return;
    // Customers are compared by ID, not by number.
    if (fromCustomer.getID() == toCustomer.getID())
    {
      if (fromCustomer.getCustomerResidentialSettings() != null) 
     {
        if (cbClients.isSelected()) 
        {
          cbAllClients.setEnabled(true);
          cbAllClients.setSelected(true);
        } 
        else 
        {
          cbAllClients.setEnabled(false);
          cbAllClients.setSelected(false);
        }
        // Client search is restricted to this customer's clients, and the fields are usable only
        // when clients are invoiced without "all clients".
        srfFromClient.setCustomerToFilterFor(fromCustomer);
        srfToClient.setCustomerToFilterFor(fromCustomer);
        srfFromClient.setEnabled(cbClients.isSelected() && !cbAllClients.isSelected());
        srfToClient.setEnabled(cbClients.isSelected() && !cbAllClients.isSelected());
        
        if (updateClientSelection) 
        {
          //enable all
          cbClients.setEnabled(true);
          btnGroupResidentialServices.getRBButton(1).setEnabled(true);
          btnGroupResidentialServices.getRBButton(0).setEnabled(true);
          btnGroupResidentialServices.getRBButton(2).setEnabled(true);
        }
        
     } 
      else 
      {
        cbAllClients.setEnabled(false);
        cbAllClients.setSelected(false);
        
        // A non-residential customer has no clients, so client invoicing is turned off and only
        // radio value 0 stays usable and selected.
        if (updateClientSelection) 
        {
          cbClients.setEnabled(false);
          cbClients.setSelected(false);
          srfFromClient.setEnabled(false);
          srfToClient.setEnabled(false);
          //disable client processing
          btnGroupResidentialServices.getRBButton(1).setEnabled(false);
          btnGroupResidentialServices.getRBButton(0).setEnabled(true);
          btnGroupResidentialServices.getRBButton(2).setEnabled(false);
          btnGroupResidentialServices.setSelectedValue(0);
        }
      }
    } 
    else 
    {
      //from customer <> to customer, no client range selection
      if (updateClientSelection) 
      {
        //enable all
        cbClients.setEnabled(true);
        btnGroupResidentialServices.getRBButton(1).setEnabled(true);
        btnGroupResidentialServices.getRBButton(0).setEnabled(true);
        btnGroupResidentialServices.getRBButton(2).setEnabled(true);
      }
      // For a multi-customer range, a client range cannot be entered. "All clients" is locked and
      // mirrors `cbClients`, so ticking clients means all clients.
      cbAllClients.setEnabled(false);
      cbAllClients.setSelected(cbClients.isSelected());
      srfFromClient.setEnabled(false);
      srfToClient.setEnabled(false);
    }
  }
  
  /**
   * Also removes this form from `btnGroupResidentialServices`, a listener `addListeners` never
   * attaches.
   */
  protected void removeListeners()
  {
    btnGroupSelectCustomersBy.removePropertyChangeListener(this);
    btnGroupResidentialServices.removePropertyChangeListener(this);
    cmbCluster.removeItemListener(this);
    cmbFrequency.removeActionListener(this);
    srfFromCustomer.removeActionListener(this);
    srfToCustomer.removeActionListener(this);
    cbAllCustomers.removeItemListener(this);
    cbAllClients.removeItemListener(this);
    cbCustomers.removeItemListener(this);
    cbClients.removeItemListener(this);
  }

  /**
   * Attaches this form to the customer-mode radio group, `cmbCluster`, `cmbFrequency`, both
   * customer search fields and the four check boxes. `cbWeekStatistics` and `cbCreateExportFile`
   * are wired separately in `initializeMainPanel`.
   */
  protected void addListeners()
  {
    btnGroupSelectCustomersBy.addPropertyChangeListener(this);
    cmbCluster.addItemListener(this);
    cmbFrequency.addActionListener(this);
    srfFromCustomer.addActionListener(this);
    srfToCustomer.addActionListener(this);
    cbAllCustomers.addItemListener(this);
    cbAllClients.addItemListener(this);
    cbCustomers.addItemListener(this);
    cbClients.addItemListener(this);
  }
  
  /**
   * In cluster mode the cluster's financial year settings are used. With no cluster selected,
   * `invFreqNr` stays -1 and the defaults go to the calculation. Frequency mode always uses
   * non-financial defaults with year start 1. The reference date is the current time.
   */
  private Date getDefaultCutOffDateForInvoicePerActivity(InvoiceFrequency invoiceFrequency)
  {
    int invFreqNr = -1;
    boolean clusterFinancial = false;
    int clusterFinancialStartAt = 1;
    int priceFrequencyNumber = 0;
    switch (btnGroupSelectCustomersBy.getSelectedValue())
    {
      case 1:
        Cluster c = null;
        if (cmbCluster.getSelectedItem() != null) {
          c = (Cluster)cmbCluster.getSelectedItem();
        }
        if (c != null)
        {
          clusterFinancial = c.isFinancialCluster();
          clusterFinancialStartAt = c.getFinancialYearStart();
          invFreqNr = invoiceFrequency.getInvoiceFrequencyNumber();
          priceFrequencyNumber = invoiceFrequency.getPriceFrequencyNumber();
        }
        break;
      case 2:
        invFreqNr = invoiceFrequency.getInvoiceFrequencyNumber();
        clusterFinancial = false;
        clusterFinancialStartAt = 1;
        priceFrequencyNumber = invoiceFrequency.getPriceFrequencyNumber();
        break;
    }
    return InvoiceFrequency.getDefaultCutOffDateForInvoicePerActivity(new Date(System.currentTimeMillis()), invFreqNr, clusterFinancial, clusterFinancialStartAt);
  }
  

  /**
   * Invoice-per-activity frequencies use their own calculation when that module is active.
   * Otherwise the result depends only on whether the frequency ID is below 100, and it is always a
   * date before today.
   */
  private Date getDefaultCutOffDate(InvoiceFrequency invoiceFrequency)
  {
    if (invoiceFrequency == null) return null;
    
    if(hasInvoicePerActivity && InvoiceFrequency.isInvoiceFrequencyAllowedForInvoicePerActivity(invoiceFrequency.getInvoiceFrequencyNumber())) 
    {
       return  getDefaultCutOffDateForInvoicePerActivity(invoiceFrequency);
    }

    if (invoiceFrequency.getID() < 100) 
    { 
      Date date = new Date(System.currentTimeMillis());
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);

      // Steps back one day at a time until the calendar's first day of the week (locale
      // dependent), then one more day. With Sunday first: Wednesday goes to Sunday and then
      // Saturday. On a Sunday the loop is skipped and the result is yesterday.
      while (cal.get(cal.DAY_OF_WEEK) != cal.getFirstDayOfWeek()) 
      {
        date = ABSUtil.getDatePlusDays(date, -1);
        cal.setTime(date);
      }
      return (ABSUtil.getDatePlusDays(date, -1));
    }
    else 
    { 
      Date date = new Date(System.currentTimeMillis());
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      // Moves to the first of the current month and then back one day, giving the last day of the
      // previous month. For example, 15 March becomes 1 March and then the last day of February.
      cal.set(cal.DAY_OF_MONTH, 1);
      date = new Date(cal.getTime().getTime());

      return (ABSUtil.getDatePlusDays(date, -1));
    }
  }
  
  /**
   * Worker for one generation run. Its fields are a snapshot taken in `actionOk`, so later changes
   * in the dialog do not affect a running job.
   */
  private class MyThread extends Thread implements ABSProcessListener
  {
    /**
     * Own bundle instance, so messages still resolve on the worker thread without reading the
     * form's `res`.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("GenerateInvoicesForm_Res");

  	private Cluster cluster;
  	private InvoiceFrequency frequency;
  	private long minCustomerNo;
  	private long maxCustomerNo;
  	private boolean allCustomers;
  	private Date cutOffDate;
  	private Date invoiceDate;
  	private boolean excludeCustInACluster;
    private boolean customers;
    private boolean clients;
    private boolean allClients;
    private int residentialServices;
    private long minClientNo;
    private long maxClientNo;
    private Boolean isEndOfYearInvoicing;
    boolean weekStatistics;
    boolean createExportFile;
  	/**
  	 * Runs on the calling thread, so the progress dialog is shown before `start()`. A
  	 * `CallbackThread` tied to a `CallbackObject` keyed by this thread's hash code feeds server
  	 * progress to the dialog.
  	 */
  	MyThread(Cluster cluster, InvoiceFrequency frequency, long minCustomerNo, long maxCustomerNo, boolean allCustomers, Date cutOffDate, Date invoiceDate, boolean excludeCustInACluster, boolean customers, int residentialServices, boolean clients, long minClientNo, long maxClientNo, boolean allClients, Boolean isEndOfYearInvoicing, boolean weekStatistics, boolean createExportFile) throws RemoteException
  	{
  	  this.cluster = cluster;
  	  this.frequency = frequency;
  	  this.minCustomerNo = minCustomerNo;
  	  this.maxCustomerNo = maxCustomerNo;
  	  this.allCustomers = allCustomers;
  	  this.cutOffDate = cutOffDate;
  	  this.invoiceDate = invoiceDate;
  	  this.excludeCustInACluster = excludeCustInACluster;
      this.customers = customers;
      this.residentialServices = residentialServices;
      this.clients = clients;
      this.minClientNo = minClientNo;
      this.maxClientNo = maxClientNo;
      this.allClients = allClients;
      this.isEndOfYearInvoicing = isEndOfYearInvoicing;
      this.weekStatistics = weekStatistics;
      this.createExportFile = createExportFile;
      progressDlg = new JGenerationProgress(res.getString("Generate_Invoices"), false, true, true);
      progressDlg.setSize(600, 300);
      progressDlg.setVisible(true);
      progressDlg.addABSProcessListener(this);
      CallbackObject callbackObj = new CallbackObject(""+hashCode());
      progressDlg.setCallbackObject(callbackObj);
      CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
      callbackThread.start();
    }

    /**
     * Required by `ABSProcessListener`; nothing happens when the process finishes.
     */
    public void processFinished()
    {
    	//do nothing
    }

    /**
     * Required by `ABSProcessListener`; nothing happens when the process starts.
     */
    public void processStarted()
    {
    	//do nothing
    }

    /**
     * The server receives the flags from the snapshot. "All customers" is sent as true whenever a
     * cluster is set, so a cluster run never applies the 0/0 customer bounds. Cancellation is
     * silent; any other failure closes the progress dialog and shows an error.
     */
    public void run()
    {
    	try
    	{
      		ProxyAppServer.getInstance().getBillingMgr().generateRevenueForecastAndWeekStatics(progressDlg.getCallbackObject(),ABSSettings.getCurrentBusinessUnit(), cluster, frequency, minCustomerNo, maxCustomerNo, allCustomers || (cluster != null), ABSUtil.fromDateToLong(cutOffDate), ABSUtil.fromDateToLong(invoiceDate), excludeCustInACluster, customers, residentialServices, clients, minClientNo, maxClientNo, allClients, isEndOfYearInvoicing, "GenerateRevenueInvoices", weekStatistics, createExportFile);
    	}
    	catch (ProcessCancelledException e)
    	{
      		//do nothing. The progress dialog gives feedback.
    	}
      	catch (Exception ex)
      	{
	      	progressDlg.dispose();
	      	ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_Generate"));
      	}
    }
  }



  
}
