/*
 * Builds a report dialog where the user picks a customer, optional ranges of departments,
 * distribution points and wearers, and wearer and NetID filters, then runs the report named by
 * reportName on a background thread. initializeMainPanel creates, wires and lays out the controls,
 * then calls fillDefaults, which clears the customer and so resets every range to "all" through
 * checkCustomerSelection. The listeners form a cascade: a customer change resets departments,
 * distribution points and wearers, and a department change resets distribution points. actionOk
 * validates the choices, turns each "all" into a wide numeric range, resolves a language code and
 * hands everything to MyThread, which sets the report parameters and prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.WearerEmployment;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportNetIDHistoryForm extends ABSReportFormSelectionDialog {

    /**
     * Assigned in initializeMainPanel and read by actionOk for its error messages, so it stays
     * null until initializeMainPanel has run.
     */
    ABSResourceBundle res;
    
  JABSFaddingLabel lblProductSelections, 
                   lblMiscellaneousSelection;
  private JLabel lblCustomer;
  private JABSCustomerSearchField srfCustomer;
  private JLabel lblFromDepartment;
  private DepartmentComboBox cmbFromDepartment;
  private JLabel lblToDepartment;
  private DepartmentComboBox cmbToDepartment;
  private JABSCheckBox cbAllDepartments;
  private JLabel lblFromDistributionPoint;
  private JLabel lblToDistributionPoint;
  private DistributionPointComboBox cmbFromDistributionPoint;
  private DistributionPointComboBox cmbToDistributionPoint;
  private JABSCheckBox cbAllDistributionPoints;
  private JLabel lblFromWearer;
  private JLabel lblToWearer;
  private JABSWearerEmploymentSearchField srfFromWearer;
  private JABSWearerEmploymentSearchField srfToWearer;
  private JABSCheckBox cbAllWearers;
  private JLabel lblSelectWearer;
  private ABSRBBtnGroup btnGroupSelectWearer;
  private JLabel lblSelectNetID;
  private ABSRBBtnGroup btnGroupSelectNetID;
  private JABSCheckBox cbSelections;
  private JABSCheckBox cbPreview;
    
  
  /**
   * Last customer for which the range controls were reset; checkCustomerSelection compares against
   * it to ignore repeated events for the same customer.
   */
  Customer prevCustomer = null;
  /**
   * Used both to build the report engine in MyThread and to look up this report's saved print
   * configuration in fillDefaults.
   */
  private static final String reportName = "NetIDHistory.rpt";
  


  /**
   * Only sets the title here, from the resource bundle named after the class plus "_Res"; the
   * controls and the res field are set up in initializeMainPanel.
   */
  public ReportNetIDHistoryForm(Frame f) throws Exception
  {
    super(f);
    ABSResourceBundle res = 
        ABSResourceBundle.getBundle(
            ReportNetIDHistoryForm.class.getSimpleName() + "_Res");
    setTitle(res.getString("titleNetIDHistoryReport"));
  }




  /**
   * Clearing the customer runs through setCustomerSelectionEnabled into checkCustomerSelection,
   * which forces departments, distribution points and wearers to "all" and disables their
   * checkboxes. Wearer value 3 means "all" and NetID value 1 means "in circulation only",
   * following the group models below.
   */
  private void fillDefaults() {
    // A failure while clearing the customer is passed to the handler, and the remaining defaults
    // are still applied.
    try{srfCustomer.setPersistentObject(null);}catch(Exception e){ExceptionHandler.handle(e);}
    setCustomerSelectionEnabled(true);
    btnGroupSelectWearer.setSelectedValue(3);
    btnGroupSelectNetID.setSelectedValue(1);
    cbSelections.setSelected(true);
    
    FormPrintConfiguration fpc =
      PrintingEngineManager.getInstance().hasPrintConfiguration("ReportNetIDHistory", reportName,
              ABSSettings.getWorkstationSettings());
    // With no saved print configuration for this report and workstation, preview defaults to on.
    cbPreview.setSelected(fpc!=null? fpc.isPreview():true);
  }
  

  /**
   * Maps radio values 1, 2 and 3 to active only, inactive only and all; actionOk sends the
   * selected value unchanged as PARAM_SELECTWEARER, so renumbering these changes what the report
   * receives.
   */
  private class SelectWearerRBBtnGroup extends ABSRBBtnGroupModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle(ReportNetIDHistoryForm.class.getSimpleName()+"_Res");
    SelectWearerRBBtnGroup(){
      optionValues = new int[3];
      optionText = new String[3];
      optionValues[0] = 1;
      optionText[0] = res.getString("ActiveOnly_Text");
      optionValues[1] = 2;
      optionText[1] = res.getString("InactiveOnly_Text");
      optionValues[2] = 3;
      optionText[2] = res.getString("lblAll");
    }
  }


  /**
   * Maps value 1 to in circulation only and 2 to all; the selected value is sent unchanged as
   * PARAM_SHOWNETID.
   */
  private class SelectNetIDRBBtnGroup extends ABSRBBtnGroupModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle(ReportNetIDHistoryForm.class.getSimpleName()+"_Res");
    SelectNetIDRBBtnGroup(){
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = 1;
      optionText[0] = res.getString("InCirculationOnly_Text");
      optionValues[1] = 2;
      optionText[1] = res.getString("lblAll");
    }
  }




  /**
   * Enables or disables the customer field, then lets checkCustomerSelection bring the dependent
   * controls in line with whatever customer is now selected.
   */
  private void setCustomerSelectionEnabled(boolean enabled){
    srfCustomer.setEnabled(enabled);
    // if customer is null, disable and activate corresponding checkboxes
    checkCustomerSelection();
  }



  /**
   * Disabling clears both department combos and forces distribution points to "all" and disabled,
   * because distribution points are only chosen inside one department. Enabling reloads both
   * combos with the selected customer's departments by ID, selects the first entry in From and the
   * last in To so the default range spans the whole list, and then lets checkDepartmentSelection
   * decide about distribution points. Without a customer, the combos are enabled but not reloaded.
   */
  private void setDepartmentSelectionEnabled(boolean enabled){
    if(!enabled){
      cmbFromDepartment.setSelectedItem(null);
      cmbToDepartment.setSelectedItem(null);
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);
    }
    cmbFromDepartment.setEnabled(enabled);
    cmbToDepartment.setEnabled(enabled);
    if(enabled){
      if(srfCustomer.getSelectedCustomer() == null) return;
      cmbFromDepartment.refresh(srfCustomer.getSelectedCustomer().getID());
      cmbFromDepartment.setSelectedIndex(0);
      cmbToDepartment.refresh(srfCustomer.getSelectedCustomer().getID());
      cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
      // check if from and to are equal
      checkDepartmentSelection();
    }
  }



  /**
   * Run by the customer field's listener and by setCustomerSelectionEnabled. With no customer, all
   * three "all" checkboxes are ticked and disabled, so no range can be narrowed. With a new
   * customer, the department and wearer checkboxes become usable but the distribution point
   * checkbox stays disabled until checkDepartmentSelection enables it.
   */
  public void checkCustomerSelection(){
    if(srfCustomer.getSelectedCustomer() == null){
      // all Departments
      cbAllDepartments.setSelected(true);
      cbAllDepartments.setEnabled(false);
      setDepartmentSelectionEnabled(false);
      // all Distribution points
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);
      // all wearers
      cbAllWearers.setSelected(true);
      cbAllWearers.setEnabled(false);
      setWearerSelectionEnabled(false);
      prevCustomer = null;
      return;
    }
    // A repeated action event for the same customer returns early so the user's department,
    // distribution point and wearer choices are not reset; prevCustomer is cleared when the
    // customer is cleared, so choosing the same customer again after that resets the choices.
    if(prevCustomer != null && prevCustomer.equals(srfCustomer.getSelectedCustomer())) return;
    // all Departments
    cbAllDepartments.setSelected(true);
    cbAllDepartments.setEnabled(true);
    setDepartmentSelectionEnabled(false);
    // all Distribution points
    cbAllDistributionPoints.setSelected(true);
    cbAllDistributionPoints.setEnabled(false);
    setDistributionPointSelectionEnabled(false);
    // all wearers
    cbAllWearers.setSelected(true);
    cbAllWearers.setEnabled(true);
    setWearerSelectionEnabled(false);
    prevCustomer = srfCustomer.getSelectedCustomer();
    return;
  }



  /**
   * Enabling needs a customer and both departments, otherwise the combos are left enabled but
   * empty of fresh data. Both combos are loaded using the customer number (not the ID used for
   * departments) and the From department's number; the distribution point checkbox is only enabled
   * when From and To departments are equal, so the From department identifies that single
   * department. From gets the first entry and To the last.
   */
  private void setDistributionPointSelectionEnabled(boolean enabled){
    cmbFromDistributionPoint.setEnabled(enabled);
    cmbToDistributionPoint.setEnabled(enabled);
    if(!enabled){
      cmbFromDistributionPoint.setSelectedItem(null);
      cmbToDistributionPoint.setSelectedItem(null);
    }
    if(enabled){
      if(srfCustomer.getSelectedCustomer() == null) return;
      if(cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) return;
      cmbFromDistributionPoint.refresh(srfCustomer.getSelectedCustomer().getNumber(),
                                       ((Department)cmbFromDepartment.getSelectedItem()).getNumber());
      cmbFromDistributionPoint.setSelectedIndex(0);
      cmbToDistributionPoint.refresh(srfCustomer.getSelectedCustomer().getNumber(),
                                     ((Department)cmbFromDepartment.getSelectedItem()).getNumber());
      cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
    }
  }



  /**
   * Called by both department combos' listeners and after the departments are reloaded. Every
   * branch ticks "all distribution points" and disables the range; the only difference is whether
   * the checkbox itself is enabled. For example, From and To both set to department 5 lets the
   * user untick it and pick distribution points in department 5, while From 5 and To 7 keeps it
   * locked on "all".
   */
  public void checkDepartmentSelection(){
    if(cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null){
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);
      return;
    }
    // Compares the selected Department objects with equals, not their numbers.
    if(cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem())){
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(true);
      setDistributionPointSelectionEnabled(false);
    }else{
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);
    }
  }



  /**
   * Sets cbAllWearers to the inverse of enabled itself, so it stays consistent whether called from
   * its own listener or from checkCustomerSelection. Disabling clears both wearer fields; enabling
   * limits the wearer lookups to the selected customer, and with no customer the fields are
   * enabled without that filter being set.
   */
  private void setWearerSelectionEnabled(boolean enabled){
    cbAllWearers.setSelected(!enabled);
    srfFromWearer.setEnabled(enabled);
    srfToWearer.setEnabled(enabled);
    if(!enabled){
      srfFromWearer.clearField();
      srfToWearer.clearField();
    }
    if(enabled){
      if(srfCustomer.getSelectedCustomer() == null) return;
      srfFromWearer.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
      srfToWearer.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
    }
  }



  @Override
  public void initializeMainPanel() throws Exception
  {
    // Must be set before any getString call below and before actionOk can show messages.
    res = ABSResourceBundle.getBundle(
            ReportNetIDHistoryForm.class.getSimpleName()+"_Res");
    
    // Customer
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    srfCustomer = new JABSCustomerSearchField();
    srfCustomer.setFilterForActive(false);
    srfCustomer.setFilterForProcessedOrDefaultBU(true);
    srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfCustomer.setNotNull(true);
    // Every action from the customer field reruns the cascade; the prevCustomer check keeps
    // repeated events for the same customer from discarding the user's range choices.
    srfCustomer.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          checkCustomerSelection();
        }
    });
    
    // From Department
    lblFromDepartment = new JLabel();
    lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
    cmbFromDepartment = DepartmentComboBox.createComboBox();
    cmbFromDepartment.setNotNull(true);
    cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromDepartment.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          checkDepartmentSelection();
        }
    });
    
    // To Department
    lblToDepartment = new JLabel();
    lblToDepartment.setText(res.getString("lblTo"));
    cmbToDepartment = DepartmentComboBox.createComboBox();
    cmbToDepartment.setNotNull(true);
    cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromDepartment, cmbToDepartment);
    cmbToDepartment.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          checkDepartmentSelection();
        }
    });
    
    // All Departments
    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("lblAll"));
    // Unticking "all" enables the department range and reloads both combos for the current
    // customer; ticking it clears them again.
    cbAllDepartments.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
        }
    });
    
    // From Distribution Point
    lblFromDistributionPoint = new JLabel();
    lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
    // The distribution point combos have no listener; their selections are only read in actionOk.
    cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    // To Distribution Point
    lblToDistributionPoint = new JLabel();
    lblToDistributionPoint.setText(res.getString("lblTo"));
    cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);
    
    // All Distribution Points
    cbAllDistributionPoints = new JABSCheckBox();
    cbAllDistributionPoints.setText(res.getString("lblAll"));
    cbAllDistributionPoints.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
        }
    });
    
    // From Wearer
    lblFromWearer = new JLabel();
    lblFromWearer.setText(res.getString("lblFromWearer_Text"));
    srfFromWearer = new JABSWearerEmploymentSearchField();
    srfFromWearer.setFilterForActive(false);
    srfFromWearer.setNotNull(true);
    srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    // To Wearer
    lblToWearer = new JLabel();
    lblToWearer.setText(res.getString("lblTo"));
    srfToWearer = new JABSWearerEmploymentSearchField();
    srfToWearer.setFilterForActive(false);
    srfToWearer.setNotNull(true);
    srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(srfFromWearer, srfToWearer);
    
    // All Wearers
    cbAllWearers = new JABSCheckBox();
    cbAllWearers.setText(res.getString("lblAll"));
    cbAllWearers.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          setWearerSelectionEnabled(!cbAllWearers.isSelected());
        }
    });
    
    // Wearers
    lblSelectWearer = new JLabel();
    lblSelectWearer.setText(res.getString("lblSelectWearer_Text"));
    // The group is built from the option arrays filled in the model's constructor.
    btnGroupSelectWearer =new SelectWearerRBBtnGroup().createABSRBBtnGroup();
    
    // NetIDs
    lblSelectNetID = new JLabel();
    lblSelectNetID.setText(res.getString("lblSelectNetID_Text"));
    btnGroupSelectNetID = new SelectNetIDRBBtnGroup().createABSRBBtnGroup();
    
        lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
    
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));
    
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));
    
    //Layout in ABSGridBagLayout
    super.mainPanel = new ABSGridBagPanel(); 
   
    // Customer
    mainPanel.addComponent(lblCustomer, 1,1);
    mainPanel.addComponent(srfCustomer, 1,2,3,1);
    // From Department
    mainPanel.addComponent(lblFromDepartment, 2,1);
    mainPanel.addComponent(cmbFromDepartment, 2,2,3,1);
    // To Department
    mainPanel.addComponent(lblToDepartment, 2,5);
    mainPanel.addComponent(cmbToDepartment, 2,6,3,1);
    // All Departments
    mainPanel.addComponent(cbAllDepartments, 2,9,1,1);

    // From Distribution Point
    mainPanel.addComponent(lblFromDistributionPoint, 3,1);
    mainPanel.addComponent(cmbFromDistributionPoint, 3,2,3,1);
    // To Distribution Point
    mainPanel.addComponent(lblToDistributionPoint, 3,5);
    mainPanel.addComponent(cmbToDistributionPoint, 3,6,3,1);
    // All Distribution Points
    mainPanel.addComponent(cbAllDistributionPoints, 3,9,1,1);
    
    // From Wearer
    mainPanel.addComponent(lblFromWearer, 4,1);
    mainPanel.addComponent(srfFromWearer, 4,2,3,1);
    // To Wearer
    mainPanel.addComponent(lblToWearer, 4,5);
    mainPanel.addComponent(srfToWearer, 4,6,3,1);
    // All Wearers
    mainPanel.addComponent(cbAllWearers, 4,9,1,1);
  
    mainPanel.addFilledComponent(lblMiscellaneousSelection, 10, 1, 9, 1, 2);
    // Wearers
    mainPanel.addComponent(lblSelectWearer, 11, 1);
    mainPanel.addComponent(btnGroupSelectWearer.getRBButton(1), 11, 2, 2, 1);
    mainPanel.addComponent(btnGroupSelectWearer.getRBButton(2), 12, 2, 2, 1);
    mainPanel.addComponent(btnGroupSelectWearer.getRBButton(3), 13, 2, 2, 1);
    // NetIDs
    mainPanel.addComponent(lblSelectNetID, 14, 1);
    mainPanel.addComponent(btnGroupSelectNetID.getRBButton(1), 14, 2, 2, 1);
    mainPanel.addComponent(btnGroupSelectNetID.getRBButton(2), 15, 2, 2, 1);
    // selections preview
    mainPanel.addComponent(cbSelections, 11,6,3, 1);
    mainPanel.addComponent(cbPreview, 12,6,3, 1);
    
    // Runs last because it touches controls created above; calling it earlier would reach fields
    // that are still null.
    fillDefaults();
  }
  
  

  /**
   * Shows an error dialog and returns false at the first invalid choice. Returns true once the
   * report thread has started, so failures while producing the report surface through
   * ExceptionHandler in MyThread and never through this return value. A range is checked only when
   * its "all" box is unticked; otherwise fixed bounds are used.
   */
  @Override
  public boolean actionOk()
  {
    long customerNo;
    long minDepartmentCode = -1;
    long maxDepartmentCode = -1;
    long minDistributionPointNo = -1;
    long maxDistributionPointNo = -1;
    long minWearerNo;
    long maxWearerNo;
    int selectWearer;
    int selectNETID;
    boolean selections;
    boolean preview;
    
    if (srfCustomer.getSelectedCustomer() == null)
    {
      JOptionPane.showMessageDialog(this,
        res.getString("msgCustomer") ,
              res.getString("msgError"),
              JOptionPane.ERROR_MESSAGE);
        return false;
    }
    // The customer ID, not the number, is what the report receives as PARAM_CUSTOMER_ID.
    customerNo = srfCustomer.getSelectedCustomer().getID();
    
    // if all departments is not checked
    if (!cbAllDepartments.isSelected())
    {
      if (cmbFromDepartment.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this,
          res.getString("msgMinimumDepartment") ,
                res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
          return false;
      }
      else
      {
        minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
      }
      if (cmbToDepartment.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this,
          res.getString("msgMaximumDepartment") ,
                res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
          return false;
      }
      else
      {
        maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
      }
      // Compares department numbers, so From 20 with To 10 is rejected while From equal to To is
      // accepted.
      if (minDepartmentCode > maxDepartmentCode)
      {
        JOptionPane.showMessageDialog(this,
          res.getString("msgMaxDepartmentMethod") ,
                res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
          return false;
      }
    }
      else
        {
        // "All departments" becomes the fixed range 0 to 999999, so the report always gets both
        // bounds as numbers.
        minDepartmentCode=0;
        maxDepartmentCode=999999;
      }

    // if all distribution points is not checked
    if (!cbAllDistributionPoints.isSelected())
    {
      if (cmbFromDistributionPoint.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this,
          res.getString("msgMinimum_distributionpoint") ,
                res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
          return false;
      }
      else
      {
        minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
      }
      if (cmbToDistributionPoint.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this,
          res.getString("msgMaximum_distributionpoint") ,
                res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
          return false;
      }
      else
      {
        maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
      }
      // An equal From and To distribution point number is accepted; only To below From is
      // rejected.
      if(maxDistributionPointNo < minDistributionPointNo)
      {
        JOptionPane.showMessageDialog(this,
          res.getString("msgMaximum_distributionpoint1") ,
                res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
          return false;
      }
    }
      else
        {
        // Same fixed 0 to 999999 range as for departments when all distribution points are wanted.
        minDistributionPointNo=0;        
        maxDistributionPointNo=999999;
      }

    // if all wearers is not checked
    if (!cbAllWearers.isSelected())
    {
      if (srfFromWearer.getPersistentObject() == null)
      {
        JOptionPane.showMessageDialog(this,
          res.getString("Minimum_Wearer_should") ,
                res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
          return false;
      }
      else
      {
        // Ranges use the wearer number of the employment's wearer, not any employment value.
        minWearerNo = ((WearerEmployment)srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
      }
      if (srfToWearer.getPersistentObject() == null)
      {
        JOptionPane.showMessageDialog(this,
          res.getString("Maximum_Wearer_should") ,
                res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
          return false;
      }
      else
      {
        maxWearerNo = ((WearerEmployment)srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
      }
      if (maxWearerNo < minWearerNo)
      {
        JOptionPane.showMessageDialog(this,
          res.getString("Maximum_Wearer_should1") ,
                res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
          return false;
      }
    }
      else
      {
        minWearerNo = 0;
        // Wearers use a wider upper bound than departments and distribution points.
        maxWearerNo = 999999999999L;
      }


      
    // Values come straight from the radio models: 1 to 3 for wearers and 1 to 2 for NetIDs.
    selectWearer = btnGroupSelectWearer.getSelectedValue();
    selectNETID   = btnGroupSelectNetID.getSelectedValue();
    selections = cbSelections.isSelected();
    preview = cbPreview.isSelected();


  //Language

    Language language = null;
      // Uses the current language when it translates descriptions, otherwise the language of the
      // current business unit's plant.
      if(ABSSettings.getCurrentLanguage().isTranslateDescription())
        language = ABSSettings.getCurrentLanguage();
      else{
        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
      }

      try{
        // Reloads the language by ID from the server; if that throws, the object from the settings
        // is kept and its code is used instead.
        language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
      }catch(Exception e){}
           String languageCode = language.getCode();
  
   

    try
    {
      // Every value is copied into the thread's fields, so the report does not read the dialog's
      // controls after this point.
      new MyThread(customerNo, 
                   minDepartmentCode, 
                   maxDepartmentCode,
                   minDistributionPointNo,
                   maxDistributionPointNo,
                   minWearerNo,
                   maxWearerNo,
                   selectWearer,
                   selectNETID,
                   selections,
                   preview,
                   languageCode).start();
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
      return false;
    }
    return true;
  }
  

  /**
   * Holds a snapshot of the validated choices and produces the report off the calling thread,
   * sending each field to the report engine as a string parameter.
   */
  private class MyThread extends Thread
  {
    long customerNo;
    long minDepartmentCode;
    long maxDepartmentCode;
    long minDistribPoint;
    long maxDistribPoint;
    long minWearerNo;
    long maxWearerNo;
    int selectWearer;
    int selectNETID;
    boolean selections;
    boolean preview;
    String languageCode;
    
    MyThread(long customerNo, 
             long minDepartmentCode,
             long maxDepartmentCode,
             long minDistribPoint,
             long maxDistribPoint,
             long minWearerNo,
             long maxWearerNo,
             int selectWearer,
             int selectNETID,
             boolean selections,
             boolean preview, 
             String languageCode)
             throws RemoteException
    {
      // As a daemon, a report that is still running does not keep the JVM alive on exit.
      setDaemon(true);
      this.customerNo = customerNo;
      this.minDepartmentCode = minDepartmentCode;
      this.maxDepartmentCode = maxDepartmentCode;
      this.minDistribPoint = minDistribPoint;
      this.maxDistribPoint = maxDistribPoint;
      this.minWearerNo = minWearerNo;
      this.maxWearerNo = maxWearerNo;
      this.selectWearer = selectWearer;
      this.selectNETID = selectNETID;
      this.selections = selections;
      this.preview = preview;
      this.languageCode = languageCode;
    }
    
    @Override
    public void run()
    {
      try
      {
        
        // Each parameter value is passed through String.valueOf, so booleans arrive as "true" or
        // "false" and numbers as decimal text, for example -1 never reaches the report because
        // actionOk always replaces the initial values.
        ReportEngineNew ren = new ReportEngineNew(reportName);
        ren.setParameter("{?PARAM_CUSTOMER_ID}",
                         String.valueOf(customerNo));
        ren.setParameter("{?PARAM_FROM_DEPARTMENT}",
                         String.valueOf(minDepartmentCode));
        ren.setParameter("{?PARAM_TO_DEPARTMENT}",
                         String.valueOf(maxDepartmentCode));        
        ren.setParameter("{?PARAM_FROM_DISTRIBPOINT}",
                         String.valueOf(minDistribPoint));
        ren.setParameter("{?PARAM_TO_DISTRIBPOINT}",
                         String.valueOf(maxDistribPoint));       
        ren.setParameter("{?PARAM_FROM_WEARER}",
                         String.valueOf(minWearerNo));
        ren.setParameter("{?PARAM_TO_WEARER}",
                         String.valueOf(maxWearerNo));   
        ren.setParameter("{?PARAM_SELECTWEARER}",
                         String.valueOf(selectWearer));
        ren.setParameter("{?PARAM_SHOWNETID}",
                         String.valueOf(selectNETID));     
        // The business unit is read from the settings when the thread runs, unlike the other
        // values captured in actionOk.
        ren.setParameter("{?PARAM_BUSINESSUNIT_ID}",
                         String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));   
        ren.setParameter("{?PARAM_PRINTSELECTIONS}",
                         String.valueOf(selections));       
        ren.setParameter("{?PARAM_LANGUAGECODE}",
                         String.valueOf(languageCode));
        // The preview checkbox value chosen in the dialog decides between direct printing and
        // preview.
        if (!preview)
        {
          PrintingEngineManager.getInstance().print(ren);           
        }
        else
        {
          PrintingEngineManager.getInstance().printPreview(ren);
        }  
      }
      catch (Exception e)
      {
        // Errors are reported here because actionOk has already returned by the time the report
        // runs.
        ExceptionHandler.handle(e);
      }
    }
  }
}
