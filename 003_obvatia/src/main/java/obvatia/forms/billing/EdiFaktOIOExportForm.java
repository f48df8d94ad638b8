/*
 * Collects the criteria for an invoice export and sends them to the billing manager on the
 * application server: a date range, from/to ranges for bill-to customers, pay-by customers,
 * invoice frequencies and clusters, and an EDI method. initializeMainPanel builds and lays out the
 * widgets, then fillDefaults sets every range to All. Each All checkbox switches its pair of
 * fields through the matching set...SelectionEnabled method. actionOk validates the input, uses
 * wide fixed bounds for any range left at All, and starts MyThread. MyThread shows the progress
 * dialog, held in the shared progressDlg field, and makes the remote call on its own thread.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.ClusterComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;

public class EdiFaktOIOExportForm extends ABSSelectionDialog
{
  /**
   * Loaded at the start of initializeMainPanel; every label, error message and EDI option text
   * comes from it, so it must be set before SortOrderRBBtnGroup is constructed and before actionOk
   * or MyThread read it.
   */
  ABSResourceBundle res;

  JABSFaddingLabel lblProductSelections;
  JABSFaddingLabel lblShowLevels;
  JABSFaddingLabel lblMiscellaneousSelection;

  private JLabel lblFromDate;
  private JABSDateField dfFromDate;
  private JLabel lblToDate;
  private JABSDateField dfToDate;

  private JLabel lblFromBillToCustomer;
  private JLabel lblToBillToCustomer;
  private JABSCustomerSearchField srfFromBillToCustomer;
  private JABSCustomerSearchField srfToBillToCustomer;
  private JABSCheckBox cbAllBillToCustomers;

  private JLabel lblFromPayByCustomer;
  private JLabel lblToPayByCustomer;
  private JABSCustomerSearchField srfFromPayByCustomer;
  private JABSCustomerSearchField srfToPayByCustomer;
  private JABSCheckBox cbAllPayByCustomers;

  private JLabel lblFromInvoiceFrequency;
  private JLabel lblToInvoiceFrequency;
  private InvoiceFrequencyComboBox cmbFromInvoiceFrequency;
  private InvoiceFrequencyComboBox cmbToInvoiceFrequency;
  private JABSCheckBox cbAllInvoiceFrequencies;

  private JLabel lblFromCluster;
  private JLabel lblToCluster;
  private ClusterComboBox cmbFromCluster;
  private ClusterComboBox cmbToCluster;
  private JABSCheckBox cbAllClusters;

  private JLabel lblEDImethod;
  private ABSRBBtnGroup btnGroupEDImethod;

  /**
   * Lowest and highest customers fetched in fillDefaults; if either lookup throws, the exception
   * is handled and the remaining defaults are still applied.
   */
  Customer minCustomer;
  Customer maxCustomer;

  public EdiFaktOIOExportForm(Frame f) throws Exception
  {
    super(f);
  }

  /**
   * Puts the dialog into its starting state, with every range set to All and its fields cleared
   * and disabled, and the EDI method preselected. It dereferences every component, so it may only
   * run after initializeMainPanel has created them all.
   */
  private void fillDefaults()
  {
      try
      {
        minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0L, false, null);
        maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0L, false, null);
      }
      catch (Exception e)
      { ExceptionHandler.handle(e); }

      // The checkbox is set in code and the matching enable method is then called directly, so the
      // fields agree with the checkbox from the start instead of waiting for a user click.
      cbAllBillToCustomers.setSelected(true);
      setBillToCustomerSelectionEnabled(false);

      cbAllPayByCustomers.setSelected(true);
      setPayByCustomerSelectionEnabled(false);

      cbAllInvoiceFrequencies.setSelected(true);
      cbAllInvoiceFrequencies.setEnabled(true);
      setInvoiceFrequencySelectionEnabled(false);

      cbAllClusters.setSelected(true);
      cbAllClusters.setEnabled(true);
      setClusterSelectionEnabled(false);

      // Default EDI method: EDIFAKT
      //
      btnGroupEDImethod.setSelectedValue(3);
  }

  /**
   * Turning the selection off clears both search fields before disabling them, so no customer is
   * kept from an earlier choice. Turning it on only re-enables the fields and leaves them empty
   * for the user. actionOk never reads these fields while the All box is ticked.
   */
  private void setBillToCustomerSelectionEnabled(boolean enabled)
  {
    if (!enabled)
    {
      srfFromBillToCustomer.clearField();
      srfToBillToCustomer.clearField();

      srfFromBillToCustomer.setEnabled(false);
      srfToBillToCustomer.setEnabled(false);
    }
    else if (enabled)
    {
      srfFromBillToCustomer.setEnabled(true);
      srfToBillToCustomer.setEnabled(true);
    }
  }

  /**
   * Same pattern as the bill-to pair: clear and disable when off, only re-enable when on.
   */
  private void setPayByCustomerSelectionEnabled(boolean enabled)
  {
    if (!enabled)
    {
      srfFromPayByCustomer.clearField();
      srfToPayByCustomer.clearField();

      srfFromPayByCustomer.setEnabled(false);
      srfToPayByCustomer.setEnabled(false);
    }
    else if (enabled)
    {
      srfFromPayByCustomer.setEnabled(true);
      srfToPayByCustomer.setEnabled(true);
    }
  }

  /**
   * Unlike the customer fields, enabling also preselects the first and last entries, so the user
   * starts from the widest range. With four frequencies listed, From gets index 0 and To gets
   * index 3. Disabling clears both combos before disabling them.
   */
  private void setInvoiceFrequencySelectionEnabled(boolean enabled)
  {
    if (!enabled)
    {
      cmbFromInvoiceFrequency.clearField();
      cmbToInvoiceFrequency.clearField();
    }

    cmbFromInvoiceFrequency.setEnabled(enabled);
    cmbToInvoiceFrequency.setEnabled(enabled);

    if (enabled)
    {
      cmbFromInvoiceFrequency.setSelectedIndex(0);
      cmbToInvoiceFrequency.setSelectedIndex(cmbToInvoiceFrequency.getModel().getSize()-1);
    }
  }

  /**
   * When enabled, the cluster lists depend on the frequency combos at this moment. If both have
   * the same non-null selection, both cluster lists are reloaded for that frequency's ID.
   * Otherwise they are reloaded without restriction and set to the first and last entries. Nothing
   * in this class reloads the clusters when the frequency changes later, so the restriction
   * reflects the frequencies chosen before the All box was unticked.
   */
  private void setClusterSelectionEnabled(boolean enabled)
  {
    if (!enabled)
    {
      cmbFromCluster.clearField();
      cmbToCluster.clearField();
    }

    cmbFromCluster.setEnabled(enabled);
    cmbToCluster.setEnabled(enabled);

    if (enabled)
    {
        // The null checks come first because getSelectedItem returns null when a combo has no
        // selection, and calling equals on null would throw.
        if (cmbFromInvoiceFrequency.getSelectedItem()!=null && cmbToInvoiceFrequency.getSelectedItem()!=null &&
            cmbFromInvoiceFrequency.getSelectedItem().equals(cmbToInvoiceFrequency.getSelectedItem()))
        {
            // Restrict the clusters to the selected invoice frequency:

            cmbFromCluster.refresh(((InvoiceFrequency)cmbFromInvoiceFrequency.getSelectedItem()).getID());
            // In this branch no index is set, so the selection is whatever the reloaded combos
            // hold.
            cmbToCluster.refresh  (((InvoiceFrequency)cmbToInvoiceFrequency.getSelectedItem()).getID());
        }
        else
        {
            // Without a single common frequency, both lists show all clusters and span the widest
            // range from the first entry to the last.
            cmbFromCluster.refresh();
            cmbToCluster.refresh();

            cmbFromCluster.setSelectedIndex(0);
            cmbToCluster.setSelectedIndex(cmbToCluster.getModel().getSize()-1);
        }
    }
  }

  /**
   * Creates every component, wires the All checkboxes and lays everything out, then calls
   * fillDefaults last. The listeners and fillDefaults touch the fields created here, so this order
   * must be kept.
   */
  @Override
  public void initializeMainPanel() throws Exception
  {
    // Loaded first because every text below and the EDI option model read from it.
    res = ABSResourceBundle.getBundle("EdiFaktOIOExportForm_Res");

    lblFromDate  = new JLabel();
    lblFromDate.setText(res.getString("lblFromDate_Text"));

    dfFromDate = new JABSDateField();
    // Both date fields are marked not-null, but actionOk still checks each date for null itself
    // and reports it.
    dfFromDate.setNotNull(true);
    dfFromDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    lblToDate  = new JLabel();
    lblToDate.setText(res.getString("lblTo_Text"));

    dfToDate = new JABSDateField();
    dfToDate.setNotNull(true);
    dfToDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    lblFromBillToCustomer  = new JLabel();
    lblFromBillToCustomer.setText(res.getString("lblFromBillToCustomer_Text"));
    srfFromBillToCustomer  = new JABSCustomerSearchField();
    // Both bill-to fields search for debtors and are filtered with setFilterForEDIFAKTOIO, while
    // the pay-by fields below use a SelectionCriteria instead.
    srfFromBillToCustomer.setSearchForDebtor(true);
    srfFromBillToCustomer.setNotNull(true);
    srfFromBillToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromBillToCustomer.setFilterForEDIFAKTOIO(true);

    lblToBillToCustomer  = new JLabel();
    lblToBillToCustomer.setText(res.getString("lblToBillToCustomer_Text"));
    srfToBillToCustomer = new JABSCustomerSearchField();
    srfToBillToCustomer.setSearchForDebtor(true);
    srfToBillToCustomer.setNotNull(true);
    srfToBillToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToBillToCustomer.setFilterForEDIFAKTOIO(true);

    // linkFromToField is applied to the bill-to, pay-by and cluster pairs, but not to the
    // invoice-frequency pair.
    linkFromToField(srfFromBillToCustomer, srfToBillToCustomer);

    cbAllBillToCustomers = new JABSCheckBox();
    cbAllBillToCustomers.setText(res.getString("lblAll"));
    // The listener passes the inverse of the checkbox state: ticking All disables and clears the
    // pair, and unticking it enables the pair.
    cbAllBillToCustomers.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        setBillToCustomerSelectionEnabled(!cbAllBillToCustomers.isSelected());
      }
    });

    // One SelectionCriteria instance is built here and given to both pay-by fields, so the from
    // search and the to search are restricted by the same two conditions.
    SelectionCriteria payByCriteria = new SelectionCriteria();
    payByCriteria.addCondition("isPayByCustomer", 1, Integer.valueOf(1), 9);
    payByCriteria.addCondition("paymenttype", 1, Integer.valueOf(4), 9);

    lblFromPayByCustomer  = new JLabel();
    lblFromPayByCustomer.setText(res.getString("lblFromPayByCustomer_Text"));
    srfFromPayByCustomer  = new JABSCustomerSearchField();
    srfFromPayByCustomer.setNotNull(true);
    srfFromPayByCustomer.setSearchForDebtor(true);
    srfFromPayByCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromPayByCustomer.setAdditionalSelectionCriteria(payByCriteria);

    lblToPayByCustomer  = new JLabel();
    lblToPayByCustomer.setText(res.getString("lblTo_Text"));
    srfToPayByCustomer = new JABSCustomerSearchField();
    srfToPayByCustomer.setNotNull(true);
    srfToPayByCustomer.setSearchForDebtor(true);
    srfToPayByCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToPayByCustomer.setAdditionalSelectionCriteria(payByCriteria);

    linkFromToField(srfFromPayByCustomer, srfToPayByCustomer);

    cbAllPayByCustomers = new JABSCheckBox();
    cbAllPayByCustomers.setText(res.getString("lblAll"));
    cbAllPayByCustomers.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        setPayByCustomerSelectionEnabled(!cbAllPayByCustomers.isSelected());
      }
    });

    lblFromInvoiceFrequency = new JLabel();
    lblFromInvoiceFrequency.setText(res.getString("lblFromInvoiceFrequency_Text"));
    cmbFromInvoiceFrequency = InvoiceFrequencyComboBox.createComboBox();
    // Both frequency combos are loaded with the same arguments for the current business unit, so
    // they list the same entries and the first and last indexes span that list.
    cmbFromInvoiceFrequency.refresh(ABSSettings.getCurrentBusinessUnit(),1,false);
    cmbFromInvoiceFrequency.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToInvoiceFrequency = new JLabel();
    lblToInvoiceFrequency.setText(res.getString("lblTo_Text"));
    cmbToInvoiceFrequency = InvoiceFrequencyComboBox.createComboBox();
    cmbToInvoiceFrequency.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToInvoiceFrequency.refresh(ABSSettings.getCurrentBusinessUnit(),1,false);

    cbAllInvoiceFrequencies = new JABSCheckBox();
    cbAllInvoiceFrequencies.setText(res.getString("lblAll"));
    cbAllInvoiceFrequencies.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        setInvoiceFrequencySelectionEnabled(!cbAllInvoiceFrequencies.isSelected());
      }
    });

    lblFromCluster = new JLabel();
    lblFromCluster.setText(res.getString("lblFromCluster_Text"));
    cmbFromCluster = ClusterComboBox.createComboBox();
    // The cluster combos start unrestricted; setClusterSelectionEnabled may later reload them for
    // a single frequency.
    cmbFromCluster.refresh();
    cmbFromCluster.setNotNull(true);
    cmbFromCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToCluster = new JLabel();
    lblToCluster.setText(res.getString("lblTo_Text"));
    cmbToCluster = ClusterComboBox.createComboBox();
    cmbToCluster.refresh();
    cmbToCluster.setNotNull(true);
    cmbToCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    linkFromToField(cmbFromCluster, cmbToCluster);

    cbAllClusters = new JABSCheckBox();
    cbAllClusters.setText(res.getString("lblAll"));
    cbAllClusters.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        setClusterSelectionEnabled(!cbAllClusters.isSelected());
      }
    });

    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

    lblEDImethod = new JLabel();
    lblEDImethod.setText(res.getString("lblEDImethod_Text"));

    // The options of SortOrderRBBtnGroup have the values 3, 4 and 99. These values are the keys
    // used below with getRBButton and in fillDefaults with setSelectedValue, so a changed value
    // must be changed in all three places.
    btnGroupEDImethod = new SortOrderRBBtnGroup().createABSRBBtnGroup();

    // The components are grouped by criterion: the dates first, then one group each for bill-to,
    // pay-by, invoice frequency and cluster with from, to and All, then the miscellaneous heading
    // and one radio button per EDI option.
    mainPanel = new ABSGridBagPanel();

    mainPanel.addComponent(lblFromDate, 2, 3, 1, 1);
    mainPanel.addComponent(dfFromDate, 2, 4, 1, 1);
    mainPanel.addComponent(lblToDate, 2, 5, 1, 1);
    mainPanel.addComponent(dfToDate, 2, 6, 1, 1);

    mainPanel.addComponent(lblFromBillToCustomer, 4, 1);
    mainPanel.addComponent(srfFromBillToCustomer, 4, 2, 3, 1);
    mainPanel.addComponent(lblToBillToCustomer, 4, 5);
    mainPanel.addComponent(srfToBillToCustomer, 4, 6, 3, 1);
    mainPanel.addComponent(cbAllBillToCustomers, 4, 9, 1, 1);

    mainPanel.addComponent(lblFromPayByCustomer, 5, 1);
    mainPanel.addComponent(srfFromPayByCustomer, 5, 2, 3, 1);
    mainPanel.addComponent(lblToPayByCustomer, 5, 5);
    mainPanel.addComponent(srfToPayByCustomer, 5, 6, 3, 1);
    mainPanel.addComponent(cbAllPayByCustomers, 5, 9, 1, 1);

    mainPanel.addComponent(lblFromInvoiceFrequency, 6, 1);
    mainPanel.addComponent(cmbFromInvoiceFrequency, 6, 2, 3, 1);
    mainPanel.addComponent(lblToInvoiceFrequency, 6, 5);
    mainPanel.addComponent(cmbToInvoiceFrequency, 6, 6, 3, 1);
    mainPanel.addComponent(cbAllInvoiceFrequencies, 6, 9, 1, 1);

    mainPanel.addComponent(lblFromCluster, 7, 1);
    mainPanel.addComponent(cmbFromCluster, 7, 2, 3, 1);
    mainPanel.addComponent(lblToCluster, 7, 5);
    mainPanel.addComponent(cmbToCluster, 7, 6, 3, 1);
    mainPanel.addComponent(cbAllClusters, 7, 9, 1, 1);

    mainPanel.addFilledComponent(lblMiscellaneousSelection, 8, 1, 9, 1, 2);
    mainPanel.addComponent(lblEDImethod, 9, 1, 1, 1);
    mainPanel.addComponent(btnGroupEDImethod.getRBButton(3), 9, 2, 2, 1);
    mainPanel.addComponent(btnGroupEDImethod.getRBButton(4), 10, 2, 2, 1);
    mainPanel.addComponent(btnGroupEDImethod.getRBButton(99), 11, 2, 2, 1);

    // Called last, once every component it touches exists.
    fillDefaults();
  }

  /**
   * Checks the input in this order: dates, bill-to customers, clusters, pay-by customers, invoice
   * frequencies. The first failure shows an error text from the bundle and returns false. A range
   * whose All box is ticked is not read, and fixed wide bounds are used for it. On success it
   * starts the export thread and returns true at once, so true means the export was launched, not
   * that it has finished.
   */
  @Override
  public boolean actionOk()
  {
    Date minDate = null;
    Date maxDate = null;

    if (dfFromDate.getDate()==null)
    {
      javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinDate"),res.getString("msgError"),
                                                javax.swing.JOptionPane.ERROR_MESSAGE);
      return false;
    }

    minDate = dfFromDate.getSQLDate();

    if (dfToDate.getDate()==null)
    {
      javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"),res.getString("msgError"),
                                                javax.swing.JOptionPane.ERROR_MESSAGE);
      return false;
    }

    maxDate = dfToDate.getSQLDate();

    // Only a start date after the end date is rejected, so equal dates pass as a one-day range;
    // for example, the 11th to the 10th fails and the 10th to the 10th is accepted.
    if (minDate.compareTo(maxDate) > 0)
    {
      javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"),res.getString("msgError"),
                                                javax.swing.JOptionPane.ERROR_MESSAGE);
      return false;
    }

    long minBillToCustomerNo;
    long maxBillToCustomerNo;

    // Only with All unticked are both customers required and ordered by number; for example, from
    // 1200 to 1100 is rejected, while 1100 to 1100 selects a single customer.
    if (!cbAllBillToCustomers.isSelected())
    {
      if (srfFromBillToCustomer.getSelectedCustomer()==null)
      {
        javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinimum_BillToCustomer"),res.getString("msgError"),
                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
        return false;
      }

      minBillToCustomerNo = srfFromBillToCustomer.getSelectedCustomer().getNumber();

      if (srfToBillToCustomer.getSelectedCustomer()==null)
      {
        javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_BillToCustomer"),res.getString("msgError"),
                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
        return false;
      }

      maxBillToCustomerNo = srfToBillToCustomer.getSelectedCustomer().getNumber();

      if (minBillToCustomerNo>maxBillToCustomerNo)
      {
        javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_BillToCustomer1"),res.getString("msgError"),
                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      // With All ticked, customer numbers from 0 up to 999999999999 are sent as the range.
      minBillToCustomerNo = 0;
      maxBillToCustomerNo = 999999999999L;
    }

    String minCluster;
    String maxCluster;

    if (!cbAllClusters.isSelected())
    {
      if (cmbFromCluster.getSelectedItem() == null)
      {
        javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinCluster"),res.getString("msgError"),
                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
        return false;
      }

      minCluster = ((Cluster)cmbFromCluster.getSelectedItem()).getCode();

      if (cmbToCluster.getSelectedItem() == null)
      {
        javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaxCluster"),res.getString("msgError"),
                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
        return false;
      }

      maxCluster = ((Cluster)cmbToCluster.getSelectedItem()).getCode();

      // Cluster codes are compared as strings, character by character, so from "B1" to "A9" is
      // rejected because 'B' sorts after 'A', even though 1 is less than 9.
      if (minCluster.compareTo(maxCluster)>0)
      {
        javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaxCluster1"),res.getString("msgError"),
                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      // The All range for clusters runs from a single space to "ZZZZZZ". In String ordering a
      // space sorts below digits and uppercase letters, so a code such as "A12" falls between the
      // two bounds.
      minCluster = " ";
      maxCluster = "ZZZZZZ";
    }

    long minPayByCustomerNo;
    long maxPayByCustomerNo;

    if (!cbAllPayByCustomers.isSelected())
    {
      if (srfFromPayByCustomer.getSelectedCustomer()==null)
      {
        javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinimum_PayByCustomer"),res.getString("msgError"),
                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
        return false;
      }

      minPayByCustomerNo = srfFromPayByCustomer.getSelectedCustomer().getNumber();

      if (srfToPayByCustomer.getSelectedCustomer()==null)
      {
        javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_PayByCustomer"),res.getString("msgError"),
                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
        return false;
      }

      maxPayByCustomerNo = srfToPayByCustomer.getSelectedCustomer().getNumber();

      if (minPayByCustomerNo>maxPayByCustomerNo)
      {
        javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaximum_PayByCustomer1"),res.getString("msgError"),
                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      // Same wide customer-number bounds as for bill-to when All is ticked.
      minPayByCustomerNo = 0;
      maxPayByCustomerNo = 999999999999L;
    }

    int minInvoiceFrequency;
    int maxInvoiceFrequency;

    if (!cbAllInvoiceFrequencies.isSelected())
    {
      if (cmbFromInvoiceFrequency.getSelectedItem() == null)
      {
        javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinInvoiceFrequency"),res.getString("msgError"),
                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
        return false;
      }

      // Frequencies are compared by their invoice frequency number, not by their position in the
      // combo.
      minInvoiceFrequency = ((InvoiceFrequency)(cmbFromInvoiceFrequency.getSelectedItem())).getInvoiceFrequencyNumber();

      if (cmbToInvoiceFrequency.getSelectedItem() == null)
      {
        javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaxInvoiceFrequency"),res.getString("msgError"),
                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
        return false;
      }

      maxInvoiceFrequency = ((InvoiceFrequency)(cmbToInvoiceFrequency.getSelectedItem())).getInvoiceFrequencyNumber();

      if (minInvoiceFrequency>maxInvoiceFrequency)
      {
        javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaxInvoiceFrequency1"),res.getString("msgError"),
                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      // With All ticked, frequency numbers from 0 to 9999 are sent as the range.
      minInvoiceFrequency = 0;
      maxInvoiceFrequency = 9999;
    }

    // Constructing MyThread already opens the progress dialog and starts the callback thread. Any
    // exception from that or from start is handled here, and actionOk then returns false.
    try
    {
      new MyThread(minDate, maxDate,
                   minBillToCustomerNo, maxBillToCustomerNo,
                   minPayByCustomerNo, maxPayByCustomerNo,
                   minInvoiceFrequency, maxInvoiceFrequency,
                   minCluster, maxCluster, btnGroupEDImethod.getSelectedValue()).start();
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
      return false;
    }

    return true;
  }

  /**
   * Shared between the dialog and MyThread: each MyThread constructor replaces it, and run reads
   * it for the callback object and to close it after a cancel or an error.
   */
  private JGenerationProgress progressDlg;

  /**
   * Carries the validated bounds to a separate thread, so the remote export call does not block
   * the thread that handled OK. The constructor still runs on the caller's thread and prepares the
   * progress display before start.
   */
  private class MyThread extends Thread
  {
    Date minDate       = null;
    Date maxDate       = null;
    long minBillToCustomerNo;
    long maxBillToCustomerNo;
    long minPayByCustomerNo;
    long maxPayByCustomerNo;
    int minInvoiceFrequency;
    int maxInvoiceFrequency;
    String minCluster;
    String maxCluster;

    MyThread(Date minDate, Date maxDate,
             long   minBillToCustomerNo,long   maxBillToCustomerNo,
             long   minPayByCustomerNo, long   maxPayByCustomerNo,
             int    minInvoiceFrequency,int    maxInvoiceFrequency,
             String minCluster, String maxCluster, int groupSortOrder) throws RemoteException
    {
      super();
      // Thread requires setDaemon before start, otherwise it throws IllegalThreadStateException;
      // placing the call in the constructor puts it before the start call in actionOk.
      setDaemon(true); // Does not keep the JVM alive

      this.minDate               = minDate;
      this.maxDate               = maxDate;
      this.minBillToCustomerNo   = minBillToCustomerNo;
      this.maxBillToCustomerNo   = maxBillToCustomerNo;
      this.minPayByCustomerNo    = minPayByCustomerNo;
      this.maxPayByCustomerNo    = maxPayByCustomerNo;
      this.minInvoiceFrequency   = minInvoiceFrequency;
      this.maxInvoiceFrequency   = maxInvoiceFrequency;
      this.minCluster            = minCluster;
      this.maxCluster            = maxCluster;

      // The dialog is created and shown before the thread starts, and its callback object is set
      // here so that run can pass that object to the server.
      progressDlg = new JGenerationProgress(res.getString("titleProcess"),
                                            false, true, true);

      progressDlg.setSize(600,300);
      progressDlg.setVisible(true);

      // The callback object is named after this thread's hash code, and a CallbackThread is
      // started with the dialog and that object. run passes the same object on through
      // progressDlg.getCallbackObject().
      CallbackObject callbackObj = new CallbackObject(hashCode() + "");
      progressDlg.setCallbackObject(callbackObj);
      CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
      callbackThread.start();
    }

    public void processStarted()
    {
    }

    public void processFinished()
    {
    }

    /**
     * Makes one remote export call with the bounds stored on this thread; the EDI method is read
     * from the button group at the moment run executes. On success nothing more happens here. A
     * cancel ends the progress dialog, and falls back to disposing it if ending throws. Any other
     * exception disposes the dialog and then reports the error with the msgExportErr text.
     */
    public void run()
    {
      try
      {
          // Request creation of the export files on the server:

          ProxyAppServer.getInstance().getBillingMgr().exportInvoicesToEDIFaktOIO(
                  progressDlg.getCallbackObject(),
                  false,
                  btnGroupEDImethod.getSelectedValue(),
                  ABSUtil.fromDateToLong(minDate), ABSUtil.fromDateToLong(maxDate),
                  minBillToCustomerNo,     maxBillToCustomerNo,
                  minPayByCustomerNo,      maxPayByCustomerNo,
                  minInvoiceFrequency,     maxInvoiceFrequency,
                  minCluster,              maxCluster);
      }
      catch (ProcessCancelledException pce)
      {
        // If endProcess itself throws, dispose still closes the progress window.
        try
        { progressDlg.endProcess(); }
        catch (Exception e)
        { progressDlg.dispose(); }
      }
      catch (Exception ex)
      {
        progressDlg.dispose();
        ExceptionHandler.handleWithDialog(ex, res.getString("msgExportErr"));
      }
    }
  }

  /**
   * Model for the EDI-method radio buttons, filled as parallel arrays in which index i pairs a
   * value with its text: 3 with rbEDI, 4 with rbOIO and 99 with rbBoth. It reads res, so it can
   * only be constructed after initializeMainPanel has loaded the bundle.
   */
  private class SortOrderRBBtnGroup extends ABSRBBtnGroupModel
  {
    SortOrderRBBtnGroup()
    {
      // Both arrays have length 3 and must stay the same length, because each value's index
      // selects its text.
      optionValues    = new int[3];
      optionText      = new String[3];

      optionValues[0] = 3;
      optionText[0]   = res.getString("rbEDI");
      optionValues[1] = 4;
      optionText[1]   = res.getString("rbOIO");
      optionValues[2] = 99;
      optionText[2]   = res.getString("rbBoth");
    }
  }
}
