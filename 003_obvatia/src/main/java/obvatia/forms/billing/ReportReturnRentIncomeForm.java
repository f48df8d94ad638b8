/*
 * Collects the selection criteria for a return rent income report in a dialog and hands them to a
 * background thread, which fills the report and then prints or previews it. initializeMainPanel
 * builds and lays out the components and then applies the defaults. The checkbox and combo
 * listeners chain through the set...Enabled and check... methods, so the customer range can only
 * be opened when a single business unit is chosen, and the wearer range only when a single
 * customer is chosen. actionOk validates each range in a fixed order, replaces any range whose All
 * box is ticked by fixed bounds, and starts MyThread with plain values. MyThread picks a report
 * language, sets every report parameter as a string and sends the report to preview or print.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Language;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * mainPanel and linkFromToField are not declared here, so they come from
 * ABSReportFormSelectionDialog; every component field stays null until initializeMainPanel runs.
 */
public class ReportReturnRentIncomeForm extends ABSReportFormSelectionDialog
{
   // Resource bundle with multilanguage support
   private ABSResourceBundle res;
   
   // Main selections
   
   // Title
   private JABSFaddingLabel lblMainSelection;
   
   // Date range
   private JLabel lblFromDate;
   private JLabel lblToDate;
   /**
    * Both date fields are marked not null, and fillDefaults sets them to the first and last day of
    * the previous month.
    */
   private JABSDateField dfFromDate;
   private JABSDateField dfToDate;
   /**
    * Each redisplay component is bound to its date field through setRedisplayFor in
    * initializeMainPanel.
    */
   private JABSRedisplayDate rdFromDate;
   private JABSRedisplayDate rdToDate;
   
   // Business Unit range
   private JLabel lblFromBusinessUnit;
   private JLabel lblToBusinessUnit;
   private BusinessUnitComboBox cmbFromBusinessUnit;
   private BusinessUnitComboBox cmbToBusinessUnit;
   /**
    * Unticked by default; ticking it clears and disables both business unit combos, and actionOk
    * then uses the literal bounds " " and "ZZZZZZ" instead of the combos.
    */
   private JABSCheckBox cbAllBusinessUnits;
   
   // Customer range
   private JLabel lblFromCustomer;
   private JLabel lblToCustomer;
   private JABSCustomerSearchField srfFromCustomer;
   private JABSCustomerSearchField srfToCustomer;
   /**
    * Enabled only while both business unit combos hold equal units; checkBUSelection ticks it on
    * every business unit change, so the customer range always restarts as All.
    */
   private JABSCheckBox cbAllCustomers;
   
   // Wearer range
   private JLabel lblFromWearer;
   private JLabel lblToWearer;
   private JABSWearerEmploymentSearchField srfFromWearer;
   private JABSWearerEmploymentSearchField srfToWearer;
   /**
    * Enabled only while both customer fields hold equal customers; checkCustomerSelection ticks it
    * on every customer change, so the wearer range restarts as All.
    */
   private JABSCheckBox cbAllWearers;
   
   // Product selection
   private JABSFaddingLabel lblProductSelection;
   private JLabel lblFromProduct;
   private JLabel lblToProduct;
   private JABSProductSearchField srfFromProduct; 
   private JABSProductSearchField srfToProduct;
   /**
    * Independent of the other ranges: no other selection changes it, and
    * setProductSelectionEnabled starts no further checks.
    */
   private JABSCheckBox cbAllProducts;
   
   // Layout parameters
   private JABSFaddingLabel lblLayout;
   /**
    * Its state reaches the report as PARAM_SHOW_SELECTIONS, in the text form true or false.
    */
   private JABSCheckBox cbPrintSelections;
   /**
    * Chooses between printPreview and print in MyThread.run.
    */
   private JABSCheckBox cbPreview;
   
   /**
    * Report file that MyThread opens through ReportEngineNew.
    */
   private static final String reportName = "ReturnRentIncome.rpt";
   
   
   /**
    * Only passes the owner frame on; no component is built here.
    */
   public ReportReturnRentIncomeForm(Frame f) throws Exception
   {
      super(f);
   }
   
   
   private void setBusinessUnitSelectionEnabled(boolean enabled)
   {
      // Disabling clears both ends first, so a range that is switched off keeps no earlier choice.
      if (! enabled)
      {
         cmbFromBusinessUnit.clearField();
         cmbToBusinessUnit.clearField();
      }
      
      cmbFromBusinessUnit.setEnabled(enabled);
      cmbToBusinessUnit.setEnabled(enabled);
      
      // On enabling, both ends get the current business unit, so from equals to and
      // checkBUSelection below can enable the All customers box.
      if (enabled)
      {
         cmbFromBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
         cmbToBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
      }
      
      // Runs last so it sees the final combo contents; it also closes an open customer range,
      // which in turn closes the wearer range.
      checkBUSelection();
   }
   
   
   private void setCustomerSelectionEnabled(boolean enabled)
   {
      if (! enabled)
      {
         srfFromCustomer.clearField();
         srfToCustomer.clearField();
      }
      
      srfFromCustomer.setEnabled(enabled);
      srfToCustomer.setEnabled(enabled);
      
      // Each change to the customer range state rechecks the wearer range and closes it if open.
      checkCustomerSelection();
   }
   
   
   private void setWearerSelectionEnabled(boolean enabled)
   {
      if (! enabled)
      {
         srfFromWearer.clearField();
         srfToWearer.clearField();
      }
      
      srfFromWearer.setEnabled(enabled);
      srfToWearer.setEnabled(enabled);
      
      if (enabled)
      {
         // If either customer end is empty, the wearer fields stay enabled but get no customer
         // filter.
         if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
         {
            return;
         }
         
         // Both wearer fields are filtered by the from customer; when reached through the
         // cbAllWearers listener, this equals the to customer, because that box is only enabled
         // while both customers match.
         srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
         srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
         
      }
   }
   
   /**
    * Unlike the other ranges, this starts no further checks, because nothing depends on the
    * product choice.
    */
   private void setProductSelectionEnabled(boolean enabled)
   {
      if (enabled)
      {
         srfFromProduct.setEnabled(true);
         srfToProduct.setEnabled(true);
      }
      else
      {
         srfFromProduct.clearField();
         srfToProduct.clearField();
         srfFromProduct.setEnabled(false);
         srfToProduct.setEnabled(false);
      }
   }
   
   
   /**
    * Called by both combo listeners and by setBusinessUnitSelectionEnabled. Example: from and to
    * both hold unit A, so All customers is enabled and ticked and the user may untick it; from A
    * to B leaves the box disabled but ticked, so actionOk uses the full customer bounds.
    */
   private void checkBUSelection()
   {
      // Any change in the business unit range first closes an open customer range, which also
      // clears its fields.
      if (srfFromCustomer.isEnabled())
      {
         setCustomerSelectionEnabled(false);
      }
      
      // The null checks come first, so equals is never called on an empty selection; an empty end
      // falls into the else branch.
      if ((cmbFromBusinessUnit.getSelectedItem() != null) && (cmbToBusinessUnit.getSelectedItem() != null) &&
            (cmbToBusinessUnit.getSelectedItem().equals(cmbFromBusinessUnit.getSelectedItem())))
      {
         cbAllCustomers.setEnabled(true);
         cbAllCustomers.setSelected(true);
      }
      else
      {
         cbAllCustomers.setEnabled(false);
         // The box stays ticked while disabled, so actionOk always takes the full-range branch for
         // customers when the units differ.
         cbAllCustomers.setSelected(true);
      }
   }
   
   
   /**
    * Same pattern as checkBUSelection, one level down: any customer change closes an open wearer
    * range, and only equal customers allow the wearer range to be opened.
    */
   private void checkCustomerSelection()
   {
      if (srfFromWearer.isEnabled())
      {
         setWearerSelectionEnabled(false);
      }
      
      // Equality is tested on the customer objects returned by the search fields, not on their
      // numbers.
      if ((srfFromCustomer.getSelectedCustomer() != null) && (srfToCustomer.getSelectedCustomer() != null) &&
            (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())))
      {
         cbAllWearers.setEnabled(true);
         cbAllWearers.setSelected(true);
      }
      else
      {
         cbAllWearers.setEnabled(false);
         // Ticked while disabled, so actionOk uses the full wearer bounds whenever the two
         // customers differ or one is empty.
         cbAllWearers.setSelected(true);
      }
   }
   
   
   /**
    * Must run after initializeMainPanel has created every component, since each line below touches
    * a field built there.
    */
   private void fillDefaults()
   {
      // Example: if today falls in March, shifting back one month lands in February, so the range
      // runs from the first to the last day of February, whatever day of March it is.
      Date currentDate = new Date(System.currentTimeMillis());
      dfFromDate.setDate(ABSUtil.getDateFirstDayOfMonth(ABSUtil.getDatePlusMonths(currentDate, -1)));
      dfToDate.setDate(ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusMonths(currentDate, -1)));
      
      // Business Unit range
      setBusinessUnitSelectionEnabled(true);
      cbAllBusinessUnits.setSelected(false);
      cbAllBusinessUnits.setEnabled(true);
      
      // Customer range
      cbAllCustomers.setSelected(true);
      setCustomerSelectionEnabled(false);
      
      // Wearer range
      cbAllWearers.setSelected(true);
      setWearerSelectionEnabled(false);
      
      // Product selection
      cbAllProducts.setSelected(true);
      setProductSelectionEnabled(false);
            
      // Preview
      cbPreview.setSelected(true);
      cbPrintSelections.setSelected(true);
   }
   
   
   public void initializeMainPanel() throws Exception
   {      
      // Loaded first, because every label and checkbox text below is read from this bundle.
      res = ABSResourceBundle.getBundle("ReportReturnRentIncomeForm_Res");
      
      // Main selections
      
      // Title
      lblMainSelection = new JABSFaddingLabel();
      lblMainSelection.setText(res.getString("lblMainSelections"));
      
      // Date range
      lblFromDate = new JLabel();
      lblFromDate.setText(res.getString("lblFromDate"));
      dfFromDate = new JABSDateField();
      dfFromDate.setNotNull(true);
      
      rdFromDate = new JABSRedisplayDate();
      rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
      rdFromDate.setRedisplayFor(dfFromDate);
      
      lblToDate = new JLabel();
      lblToDate.setText(res.getString("lblTo"));
      dfToDate = new JABSDateField();
      dfToDate.setNotNull(true);

      rdToDate = new JABSRedisplayDate();
      rdToDate.setRedisplayFor(dfToDate);
      rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
      
      // Business Unit range
      lblFromBusinessUnit = new JLabel();
      lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit"));
      cmbFromBusinessUnit = new BusinessUnitComboBox();
      cmbFromBusinessUnit.setNotNull(true);
      // Each combo is refreshed before being sized and linked to its counterpart.
      cmbFromBusinessUnit.refresh();
      cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      // A change at either end reruns checkBUSelection, which closes any open customer range and
      // re-evaluates the All customers box.
      cmbFromBusinessUnit.addActionListener(new ActionListener()
              {
                 public void actionPerformed(ActionEvent e)
                 {
                    checkBUSelection();
                 }
              });
      
      lblToBusinessUnit  = new JLabel();
      lblToBusinessUnit.setText(res.getString("lblTo"));
      cmbToBusinessUnit = new BusinessUnitComboBox();
      cmbToBusinessUnit .setNotNull(true);
      cmbToBusinessUnit .refresh();
      cmbToBusinessUnit .setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cmbToBusinessUnit.addActionListener(new ActionListener()
              {
                 public void actionPerformed(ActionEvent e)
                 {
                    checkBUSelection();
                 }
              });
      linkFromToField(cmbFromBusinessUnit,cmbToBusinessUnit );
      
      cbAllBusinessUnits = new JABSCheckBox();
      cbAllBusinessUnits.setText(res.getString("lblAll"));
      
      // The listener reads the tick state after the click: ticked disables and clears the combos,
      // unticked enables them with the current unit.
      cbAllBusinessUnits.addActionListener(new ActionListener()
              {
                 public void actionPerformed(ActionEvent e)
                 {
                    setBusinessUnitSelectionEnabled(! cbAllBusinessUnits.isSelected());
                 }
              });
      
      
      // Customer range
      lblFromCustomer = new JLabel();
      lblFromCustomer.setText(res.getString("lblFromCustomer"));
      srfFromCustomer = new JABSCustomerSearchField();
      srfFromCustomer.setNotNull(true);
      // Customer searches are limited to active customers and filtered with the current business
      // unit's ID, while the wearer and product fields below call setFilterForActive(false).
      srfFromCustomer.setFilterForActive(true);
      srfFromCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(ABSSettings.getCurrentBusinessUnit().getID());
      srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      // A change at either customer end reruns checkCustomerSelection, closing any open wearer
      // range.
      srfFromCustomer.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e) {
            checkCustomerSelection();
         }
      });
      
      lblToCustomer = new JLabel();
      lblToCustomer.setText(res.getString("lblTo"));
      srfToCustomer = new JABSCustomerSearchField();
      srfToCustomer.setNotNull(true);
      srfToCustomer.setFilterForActive(true);
      srfToCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(ABSSettings.getCurrentBusinessUnit().getID());
      srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      srfToCustomer.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e) {
            checkCustomerSelection();
         }
      });
      
      linkFromToField(srfFromCustomer, srfToCustomer);
      
      cbAllCustomers = new JABSCheckBox();
      cbAllCustomers.setText(res.getString("lblAll"));
      cbAllCustomers.addActionListener(new ActionListener()
              {
                 public void actionPerformed(ActionEvent e)
                 {
                    setCustomerSelectionEnabled(! cbAllCustomers.isSelected());
                 }
              });
      
      // Wearer range
      lblFromWearer = new JLabel();
      lblFromWearer.setText(res.getString("lblFromWearer"));
      // The wearer fields get no action listener, because no other selection depends on them.
      srfFromWearer = new JABSWearerEmploymentSearchField();
      srfFromWearer.setNotNull(true);
      srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      srfFromWearer.setFilterForActive(false);
      
      lblToWearer = new JLabel();
      lblToWearer.setText(res.getString("lblTo"));
      srfToWearer = new JABSWearerEmploymentSearchField();
      srfToWearer.setNotNull(true);
      srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      srfToWearer.setFilterForActive(false);
      
      linkFromToField(srfFromWearer, srfToWearer); 
      
      cbAllWearers = new JABSCheckBox();
      cbAllWearers.setText(res.getString("lblAll"));
      cbAllWearers.addActionListener(new ActionListener()
              {
                 public void actionPerformed(ActionEvent e)
                 {
                    setWearerSelectionEnabled(! cbAllWearers.isSelected());
                 }
              });
      
      // Product selection
      lblProductSelection = new JABSFaddingLabel();
      lblProductSelection.setText(res.getString("lblProductSelection"));
      lblFromProduct = new JLabel();
      lblFromProduct.setText(res.getString("lblFromProduct"));
      srfFromProduct = new JABSProductSearchField();
      // Both product fields get exactly the same settings, so the two ends search the same set of
      // products.
      srfFromProduct.setType('B');
      srfFromProduct.setAllowedTypesOfMerchandize(2);
      srfFromProduct.setSearchForNotExisting(true);
      srfFromProduct.setFilterForActive(false);
      srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      srfFromProduct.setNotNull(true);
      
      lblToProduct = new JLabel();
      lblToProduct.setText(res.getString("lblTo"));
      srfToProduct = new JABSProductSearchField();
      srfToProduct.setType('B');
      srfToProduct.setAllowedTypesOfMerchandize(2);
      srfToProduct.setSearchForNotExisting(true);
      srfToProduct.setFilterForActive(false);
      srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      srfToProduct.setNotNull(true);
      linkFromToField(srfFromProduct, srfToProduct);
      
      cbAllProducts = new JABSCheckBox();
      cbAllProducts.setText(res.getString("lblAll"));
      cbAllProducts.addActionListener(new ActionListener()
              {
                 public void actionPerformed(ActionEvent e)
                 {
                    setProductSelectionEnabled(! cbAllProducts.isSelected());
                 }
              });
      
      // Layout
      lblLayout = new JABSFaddingLabel();
      lblLayout.setText(res.getString("lblLayout"));
      
      cbPrintSelections = new JABSCheckBox();
      cbPrintSelections.setText(res.getString("cbPrintSelections"));
      
      cbPreview = new JABSCheckBox();
      cbPreview.setText(res.getString("cbPreview"));
      
      // Every range row uses the same columns: label at 1, from field at 2, "to" label at 5, to
      // field at 6 and All box at 9; the first argument gives the row, and the three section
      // titles span all nine columns.
      mainPanel = new ABSGridBagPanel();
      
      mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, 2);
      
      // Date range
      mainPanel.addComponent(lblFromDate, 2, 1);
      mainPanel.addComponent(dfFromDate, 2, 2, 1, 1);
      mainPanel.addComponent(rdFromDate, 2, 3, 2, 1);
      mainPanel.addComponent(lblToDate, 2, 5, 1, 1);
      mainPanel.addComponent(dfToDate, 2, 6, 1, 1);
      mainPanel.addComponent(rdToDate, 2, 7, 2, 1);

      
      // Business Unit range
      mainPanel.addComponent(lblFromBusinessUnit, 3, 1);
      mainPanel.addComponent(cmbFromBusinessUnit, 3, 2, 3, 1);
      mainPanel.addComponent(lblToBusinessUnit, 3,5);
      mainPanel.addComponent(cmbToBusinessUnit, 3, 6, 3, 1);
      mainPanel.addComponent(cbAllBusinessUnits, 3, 9, 1, 1);
      
      // Customer range
      mainPanel.addComponent(lblFromCustomer, 4, 1);
      mainPanel.addComponent(srfFromCustomer, 4, 2, 3, 1);
      mainPanel.addComponent(lblToCustomer, 4,5);
      mainPanel.addComponent(srfToCustomer, 4, 6, 3, 1);
      mainPanel.addComponent(cbAllCustomers, 4, 9, 1, 1);
      
      // Wearer range
      mainPanel.addComponent(lblFromWearer, 5, 1);
      mainPanel.addComponent(srfFromWearer, 5, 2, 3, 1);
      mainPanel.addComponent(lblToWearer, 5,5);
      mainPanel.addComponent(srfToWearer, 5, 6, 3, 1);
      mainPanel.addComponent(cbAllWearers, 5, 9, 1, 1);
      
      // Product range
      mainPanel.addFilledComponent(lblProductSelection, 6, 1, 9, 1, 2);
      mainPanel.addComponent(lblFromProduct, 7, 1);
      mainPanel.addComponent(srfFromProduct, 7, 2, 3, 1);
      mainPanel.addComponent(lblToProduct, 7,5);
      mainPanel.addComponent(srfToProduct, 7, 6, 3, 1);
      mainPanel.addComponent(cbAllProducts, 7, 9, 1, 1);
      
      // Layout parameters
      mainPanel.addFilledComponent(lblLayout, 8, 1, 9, 1, 2);
      mainPanel.addComponent(cbPreview, 9, 1);
      mainPanel.addComponent(cbPrintSelections, 10, 1);
      
      // Called last, because its set...Enabled calls read and change the components built above.
      fillDefaults();
   }
   
   
   /**
    * Checks the ranges in the order date, business unit, customer, wearer, product. The first
    * failure shows an error dialog and returns false before any thread starts. On success it
    * returns true as soon as the thread has started, without waiting for the report.
    */
   public boolean actionOk()
   {
      Date minDate = null;
      Date maxDate = null;
      
      // Date range
      if (dfFromDate.getDate() == null)
      {
         JOptionPane.showMessageDialog(this, res.getString("msgMinDate"),
                 res.getString("Error"), JOptionPane.ERROR_MESSAGE);
         return(false);
      }
      
      // The SQL form of the date is what MyThread later turns into report parameter text.
      minDate = dfFromDate.getSQLDate();
      
      if (dfToDate.getDate() == null)
      {
         JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"),
                 res.getString("Error"), JOptionPane.ERROR_MESSAGE);
         return(false);
      }
      
      maxDate = dfToDate.getSQLDate();
      
      // Equal dates pass as a one-day range; only a from date after the to date is rejected.
      if (minDate.compareTo(maxDate) > 0)
      {
         JOptionPane.showMessageDialog(this, res.getString("msgMaxDateGreater"),
                 res.getString("Error"), JOptionPane.ERROR_MESSAGE);
         return(false);
      }
      
      // Business Unit range
      String minBusinessUnitCode;
      String maxBusinessUnitCode;
      
      if (! cbAllBusinessUnits.isSelected())
      {
         if (cmbFromBusinessUnit.getSelectedItem() == null)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"),
                 res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return(false);
         }
         
         minBusinessUnitCode = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
         
         if (cmbToBusinessUnit.getSelectedItem() == null)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"),
                 res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return(false);
         }
         
         maxBusinessUnitCode = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
         
         // Codes are compared as strings, so the order is lexicographic: from "B1" to "A9" fails,
         // and so does from "9" to "10", because "9" sorts after "1".
         if (minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnitGreater"),
                  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return(false);
         }
      }
      else
      {
         // These fixed literals replace the combo values when All business units is ticked.
         minBusinessUnitCode = " ";
         maxBusinessUnitCode = "ZZZZZZ";
      }
      
      // Customer range
      long minCustomerNo;
      long maxCustomerNo;
      if (! cbAllCustomers.isSelected())
      {
         if (srfFromCustomer.getSelectedCustomer() == null)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"),
                 res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return(false);
         }
         
         minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
         
         if (srfToCustomer.getSelectedCustomer() == null)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"),
                 res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return(false);
         }
         
         maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
         
         // Customer numbers are compared numerically, so equal numbers give a range of one
         // customer.
         if (maxCustomerNo < minCustomerNo)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomerGreater"),
                 res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return(false);
         }
      }
      else
      {
         minCustomerNo = 0;
         // The l suffix makes this a long literal; the value is too large for an int, so the line
         // would not compile without it.
         maxCustomerNo = 999999999999l;
      }
      
      
      // Wearer range
      long minWearerNo;
      long maxWearerNo;
      if (! cbAllWearers.isSelected())
      {
         if (srfFromWearer.getPersistentObject() == null)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMinWearer"),
                 res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return(false);
         }
         
         // The number is taken from the wearer behind the selected employment, not from the
         // employment itself.
         minWearerNo = ((WearerEmployment) srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
         
         if (srfToWearer.getPersistentObject() == null)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer"),
                 res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return(false);
         }
         
         maxWearerNo = ((WearerEmployment) srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
         
         if (maxWearerNo < minWearerNo)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxWearerGreater"),
                 res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return(false);
         }
      }
      else
      {
         minWearerNo = 0;
         maxWearerNo = 999999999999l;
      }
      
      // Product range
      String minProduct;
      String maxProduct;
      if (! cbAllProducts.isSelected())
      {
         if (srfFromProduct.getSelectedProduct() == null)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"),
                 res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return(false);
         }
         
         minProduct = srfFromProduct.getSelectedProduct().getCode();
         
         if (srfToProduct.getSelectedProduct() == null)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"),
                 res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return(false);
         }
         
         maxProduct = srfToProduct.getSelectedProduct().getCode();
         
         // Product codes are compared as strings, with the same lexicographic order as the
         // business unit codes.
         if (minProduct.compareTo(maxProduct) > 0)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGreater"),
                 res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return(false);
         }
      }
      else
      {
         // Fixed bounds used for the product range when All products is ticked.
         minProduct = " ";
         maxProduct = "999999";
      }

      
      try
      {
         // Every value, the two checkbox states included, is read here on the calling thread, so
         // the worker thread never reads the dialog's fields.
         MyThread t = new MyThread(minDate, maxDate, minBusinessUnitCode, maxBusinessUnitCode, minCustomerNo, maxCustomerNo, minWearerNo, maxWearerNo, minProduct, maxProduct, cbPreview.isSelected(), cbPrintSelections.isSelected());
         t.start();
         return(true);
      }
      catch (Exception e)
      {
         // A failure while creating or starting the thread is reported through ExceptionHandler,
         // and false is returned.
         ExceptionHandler.handle(e);
         return(false);
      }
   }
   
   
   /**
    * Holds a snapshot of the validated criteria and builds the report away from the calling
    * thread; each field is set once in the constructor.
    */
   private class MyThread extends Thread
   {
      Date minDate;
      Date maxDate;
      String minBysunessUnitCode;
      String maxBusinessUnitCode;
      long minCustomerNo;
      long maxCustomerNo;
      long minWearerNo;
      long maxWearerNo;
      String minProduct;
      String maxProduct;
      
      boolean preview;
      boolean printSelections;
      
      MyThread (Date minDate, Date maxDate, String minBysunessUnitCode, String maxBusinessUnitCode, long minCustomerNo, long maxCustomerNo, long minWearerNo, long maxWearerNo, String minProduct, String maxProduct, boolean preview, boolean printSelections) throws RemoteException
      {
         // A daemon thread, so an unfinished report job does not keep the JVM alive on exit.
         setDaemon(true);
         
         
         this.minDate = minDate;
         this.maxDate = maxDate;
         this.minBysunessUnitCode = minBysunessUnitCode;
         this.maxBusinessUnitCode = maxBusinessUnitCode;
         this.minCustomerNo = minCustomerNo;
         this.maxCustomerNo = maxCustomerNo;
         this.minWearerNo = minWearerNo;
         this.maxWearerNo = maxWearerNo;
         this.minProduct = minProduct;
         this.maxProduct = maxProduct;
         
         this.preview = preview;
         this.printSelections = printSelections;
      }  
      
      
      
      /**
       * Builds the report and then decides between preview and print; every failure ends in the
       * catch at the bottom rather than leaving the thread.
       */
      public void run()
      {
         try
         {
            ReportEngineNew ren = new ReportEngineNew(reportName);
            Language language = null;
            // If the current language has isTranslateDescription set it is used; otherwise the
            // language of the current business unit's plant is used.
            if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            {
               language = ABSSettings.getCurrentLanguage();
            }
            else
            {
               language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            
            try
            {
               // Reloads the chosen language by ID through the customer manager; if this fails,
               // the error is shown and the object chosen above is kept.
               language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
            }
            catch (Exception ex)
            {
               ExceptionHandler.handle(ex);
            }            
            String languageCode = language.getCode();
  
            
            // java.sql.Date.toString gives the yyyy-mm-dd form, and that text is what the date
            // parameters receive.
            ren.setParameter("{?PARAM_FROM_DATE}", String.valueOf(minDate));
            ren.setParameter("{?PARAM_TO_DATE}", String.valueOf(maxDate));
            
            ren.setParameter("{?PARAM_FROM_PROCESS_BU}", String.valueOf(minBysunessUnitCode));
            ren.setParameter("{?PARAM_TO_PROCESS_BU}", String.valueOf(maxBusinessUnitCode));
            
            // The long bounds are sent as decimal text, so the full-range case sends 0 and
            // 999999999999.
            ren.setParameter("{?PARAM_FROM_CUSTOMER}", String.valueOf(minCustomerNo));
            ren.setParameter("{?PARAM_TO_CUSTOMER}", String.valueOf(maxCustomerNo));
            
            ren.setParameter("{?PARAM_FROM_WEARER}", String.valueOf(minWearerNo));
            ren.setParameter("{?PARAM_TO_WEARER}", String.valueOf(maxWearerNo));
            
            ren.setParameter("{?PARAM_FROM_PRODUCT}", String.valueOf(minProduct));
            ren.setParameter("{?PARAM_TO_PRODUCT}", String.valueOf(maxProduct));
            // The boolean becomes the text true or false.
            ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(printSelections));
            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));        
            
            // The preview flag comes from cbPreview as read in actionOk.
            if(preview)
            {
               PrintingEngineManager.getInstance().printPreview(ren);
            }
            else
            {
               PrintingEngineManager.getInstance().print(ren);
            }
         }
         catch (Exception e)
         {
             // Any failure while building, previewing or printing is reported here, so no
             // exception escapes run.
             ExceptionHandler.handle(e);
         }
      } 
   }
}
