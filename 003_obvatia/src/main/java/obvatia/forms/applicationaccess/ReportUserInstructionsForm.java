/*
 * Builds the selection dialog for a user instructions report, checks the choices and prints or
 * previews the report on a background thread. initializeMainPanel creates every control, wires
 * listeners that enable, disable and clear dependent fields, lays the controls out and ends by
 * calling fillDefaults. Changing the layout radio group runs enableSelectionPerCustomerUserInstr
 * through MyRBChangeListener, which decides whether customer-specific selection can be used.
 * actionOk reads and checks the controls, turns each ticked "All" box into fixed bounds, picks the
 * language and hands every value to MyThread. MyThread fills the report parameters, stores the
 * contains text on the server to get a run ID, then prints or previews.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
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
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report User instructions - Selections form
 */
public class ReportUserInstructionsForm extends ABSReportFormSelectionDialog
{
  /**
   * Loaded first in initializeMainPanel; every label and error message comes from it, and
   * ShowCustomerRBBtnGroup reads its option texts from it in its constructor, so the bundle must
   * exist before the radio group is built.
   */
  ABSResourceBundle res ;
  JABSFaddingLabel lblGeneralUserInstrSelection ;
  JABSFaddingLabel lblCustomerSelection ;
  JABSFaddingLabel lblProductionSelections ;
  JABSFaddingLabel lblMiscellaneousSelection ;
  // Data
  private javax.swing.JLabel lblShowLayout ;
  /**
   * Layout radio group with the option values 1 to 3; its selected value is sent as
   * PARAM_REPORTLAYOUT, and MyRBChangeListener uses it to unlock customer-specific selection for
   * value 1 only.
   */
  private ABSRBBtnGroup btnLayout ;
  // Selection per user instructions
  private javax.swing.JLabel lblSelect1 ; // Select from user instructions
  private JABSCheckBox cbGeneralUserInstr ;
  private JLabel lblFromGeneralUserInstr ;
  private JLabel lblTo_TextGeneralUserInstr ;
  private GeneralUserInstructionComboBox cmbFromGeneralUserInstr ;
  private GeneralUserInstructionComboBox cmbToGeneralUserInstr ;
  private JABSCheckBox cbAllGeneralUserInstr ;
  // Selection per customers
  private javax.swing.JLabel lblSelect2 ; // Select from customer user instructions
  private JABSCheckBox cbCustomerUserInstr ;
  private JABSCheckBox cbTextContains ;
  private JABSTextField txtTextContains ;
  private JLabel lblFromBU ;
  private JLabel lblTo_TextBU ;
  private BusinessUnitComboBox cmbFromBU ;
  private BusinessUnitComboBox cmbToBU ;
  private JABSCheckBox cbAllBU ;
  private JLabel lblFromCustomer ;
  private JLabel lblTo_TextCustomer ;
  private JABSCustomerSearchField srfFromCustomer ;
  private JABSCustomerSearchField srfToCustomer ;
  private JABSCheckBox cbAllCustomers ;
  // Constraint
  private JLabel lblFromDate ;
  private JLabel lblTo_TextDate ;
  private JABSDateField dfFromDate ;
  private JABSDateField dfToDate ;
  private JABSCheckBox cbAllDates ;
  private JABSCheckBox cbActiveInstrOnly ;
  private JABSCheckBox cbPagePerCustomer ;
  // Display
  private JABSCheckBox cbSelections ;
  private JABSCheckBox cbPreview ;

  /**
   * Set by the two instruction checkbox listeners; actionOk reads the checkboxes themselves, not
   * these flags.
   */
  boolean isGenUserInstr = true ;
  boolean isCustUserInstr = false ;
  /**
   * Read once in fillDefaults from the two search fields and written back into them each time
   * setCustomerSelectionEnabled(true) runs, so unticking "All customers" refills the fields with
   * these values instead of leaving them empty.
   */
  Customer minCustomer ;
  Customer maxCustomer ;

  /**
   * Used both for the print configuration lookup in fillDefaults and for building ReportEngineNew
   * in MyThread, so the preview default and the printed report refer to the same report file.
   */
  private final static String reportName = "UserInstructionsPerCustomer.rpt" ;

  /**
   * @param f
   * @throws Exception
   */
  public ReportUserInstructionsForm(Frame f) throws Exception
  {
    super(f);
  }

  /**
   * Touches every control, so it may only run after initializeMainPanel has created them all; it
   * is that method's last step. Defaults are layout 1, general instructions ticked,
   * customer-specific unticked with its text filter locked, and "All" ticked for customers,
   * business units and dates with their range fields disabled.
   */
  private void fillDefaults()
  {
    // Taken before the customer fields are disabled below; these are the values put back whenever
    // customer selection is re-enabled.
    minCustomer = (Customer)srfFromCustomer.getMinMaxValue(true);
    maxCustomer = (Customer)srfToCustomer.getMinMaxValue(false);

    // fill btnLayout
    btnLayout.setSelectedValue(1);

    // fill cbGeneralUserInstr
    cbGeneralUserInstr.setSelected(true);
    cbGeneralUserInstr.setEnabled(true);

    // fill cmbFromGeneralUserInstr & cmbToGeneralUserInstr
    setControlsSelectionEnabled(cmbFromGeneralUserInstr,cmbToGeneralUserInstr,!cbAllGeneralUserInstr.isSelected());

    // fill cbCustomerUserInstr
    cbCustomerUserInstr.setSelected(false);
    cbCustomerUserInstr.setEnabled(true);

    // fill cbTextContains
    cbTextContains.setEnabled(false);

    // txtTextContains
    txtTextContains.setEditable(false);

    // cbAllCustomers
    cbAllCustomers.setSelected(true);

    // srfFromCustomer & srfToCustomer
    srfFromCustomer.setEnabled(false);
    srfToCustomer.setEnabled(false);

    // cbAllBU
    cbAllBU.setSelected(true);

    // cmbFromBU & cmbToBU
    cmbFromBU.setEnabled(false);
    cmbToBU.setEnabled(false);

    // cbAllDates
    cbAllDates.setSelected(true);

    // dfFromDate & dfToDate
    dfFromDate.setEnabled(false);
    dfToDate.setEnabled(false);

    // cbActiveInstrOnly
    cbActiveInstrOnly.setEnabled(true);
    cbActiveInstrOnly.setSelected(true);

    // cbPagePerCustomer
    cbPagePerCustomer.setEnabled(true);
    cbPagePerCustomer.setSelected(true);

    // fill cbSelections
    cbSelections.setSelected(true);

    // fill cbPreview
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportUserInstructions",reportName,ABSSettings.getWorkstationSettings());

    // With no saved configuration for this form and report on this workstation, preview starts
    // ticked; otherwise the saved preview choice is reused.
    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
  }

  /**
   * @param enabled
   */
  private void setCustomerSelectionEnabled(boolean enabled)
  {
    // Disabling clears both fields first so a customer chosen earlier cannot stay in a locked
    // field; enabling puts minCustomer and maxCustomer back. Called from the "All customers"
    // listener with the opposite of that box's tick.
    if(!enabled)
    {
      srfFromCustomer.clearField();
      srfToCustomer.clearField();
    }

    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);

    if(enabled)
    {
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
    }
  }

  /**
   * @param enabled
   */
  private void setBUSelectionEnabled(boolean enabled)
  {
    // Same clearing as setCustomerSelectionEnabled, but nothing is filled back when the combos are
    // enabled again.
    if(!enabled)
    {
      cmbFromBU.clearField();
      cmbToBU.clearField();
    }

    cmbFromBU.setEnabled(enabled);
    cmbToBU.setEnabled(enabled);
  }

  public void initializeMainPanel() throws Exception
  {
    // Order matters: the bundle first, because every text and the radio group model need it; then
    // the controls and their listeners; then the grid; fillDefaults last, once all fields exist.
    res = ABSResourceBundle.getBundle("ReportUserInstructionsForm_Res");
    lblGeneralUserInstrSelection = new JABSFaddingLabel() ;
    lblGeneralUserInstrSelection.setText(res.getString("lblGeneralUserInstrSelection_Text")) ;
    //
    lblCustomerSelection = new JABSFaddingLabel() ;
    lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text")) ;
    //
    lblProductionSelections = new JABSFaddingLabel() ;
    lblProductionSelections.setText(res.getString("lblProductionSelections_Text")) ;
    //
    lblMiscellaneousSelection = new JABSFaddingLabel() ;
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text")) ;
    //
    // - Layout
    // Show ...
    lblShowLayout = new javax.swing.JLabel() ;
    lblShowLayout.setText(res.getString("lblShowLayout_txt"));

    // Buttons
    btnLayout = new ShowCustomerRBBtnGroup().createABSRBBtnGroup();
    // The listener is attached before fillDefaults sets the layout value, and it only reacts when
    // the event source is this group.
    btnLayout.addPropertyChangeListener(new MyRBChangeListener());

    // Selections
    // - From General user instructions
    // Select ...
    lblSelect1 = new javax.swing.JLabel(); // from Instructions
    lblSelect1.setText(res.getString("lblSelect_txt"));

    // - User instruction general
    // check box
    cbGeneralUserInstr = new JABSCheckBox() ;
    cbGeneralUserInstr.setText(res.getString("cbGeneralUserInstr_Text")) ;
    cbGeneralUserInstr.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Ticking while enabled unticks "All" and enables both combos so a range can be chosen.
        // Unticking forces "All" on and locks it and clears and disables the combos, so actionOk
        // takes the "All" branch and sends the fixed bounds even though general instructions are
        // excluded.
        if(cbGeneralUserInstr.isSelected())
        {
          isGenUserInstr = true ;
          if(cbGeneralUserInstr.isEnabled())
          {
            cbAllGeneralUserInstr.setSelected(false);
            cbAllGeneralUserInstr.setEnabled(true);
            cmbFromGeneralUserInstr.setEnabled(true) ;
            cmbToGeneralUserInstr.setEnabled(true) ;
            setControlsSelectionEnabled(cmbFromGeneralUserInstr, cmbToGeneralUserInstr, !cbAllGeneralUserInstr.isSelected());
          }
        }
        else
        {
          isGenUserInstr = false ;
          cbAllGeneralUserInstr.setSelected(true);
          cbAllGeneralUserInstr.setEnabled(false);
          cmbFromGeneralUserInstr.clearField() ;
          cmbToGeneralUserInstr.clearField() ;
          cmbFromGeneralUserInstr.setEnabled(false) ;
          cmbToGeneralUserInstr.setEnabled(false) ;
        }
      }
    }) ;

    // From Label
    lblFromGeneralUserInstr = new JLabel() ;
    lblFromGeneralUserInstr.setText(res.getString("lblFromGeneralUserInstr_Text")) ;

    // and the combo for it
    cmbFromGeneralUserInstr = new GeneralUserInstructionComboBox() ;
    // Both combos are filled by refresh right after creation, so they hold the instruction list
    // before fillDefaults changes their enabled state.
    cmbFromGeneralUserInstr.setNotNull(true) ;
    cmbFromGeneralUserInstr.refresh() ;
    cmbFromGeneralUserInstr.setPreferredSize(ABSGridBagPanel.LONG_FIELD) ;

    // To label
    lblTo_TextGeneralUserInstr = new JLabel() ;
    lblTo_TextGeneralUserInstr.setText(res.getString("lblTo_Text")) ;

    // and the combo for it
    cmbToGeneralUserInstr = new GeneralUserInstructionComboBox() ;
    cmbToGeneralUserInstr.setNotNull(true) ;
    cmbToGeneralUserInstr.refresh() ;
    cmbToGeneralUserInstr.setPreferredSize(ABSGridBagPanel.LONG_FIELD) ;
    linkFromToField(cmbFromGeneralUserInstr,cmbToGeneralUserInstr) ;

    // Finally allGeneralUserInstructions
    cbAllGeneralUserInstr = new JABSCheckBox() ;
    cbAllGeneralUserInstr.setText(res.getString("cbAll")) ;
    cbAllGeneralUserInstr.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Ticking "All" clears and disables both combos; unticking enables them, after which
        // actionOk requires both to hold an item.
        setControlsSelectionEnabled(cmbFromGeneralUserInstr, cmbToGeneralUserInstr,!cbAllGeneralUserInstr.isSelected());

        // fill cmbFromGeneralUserInstr & cmbToGeneralUserInstr
        if(!cbAllGeneralUserInstr.isSelected())
        {
          cmbFromGeneralUserInstr.setEnabled(true) ;
          cmbToGeneralUserInstr.setEnabled(true) ;
        }
        else
        {
          cmbFromGeneralUserInstr.clearField() ;
          cmbToGeneralUserInstr.clearField() ;
          cmbFromGeneralUserInstr.setEnabled(false);
          cmbToGeneralUserInstr.setEnabled(false);
        }
      }
    }) ;

    // - From customer user instructions
    // Select ...
    lblSelect2 = new javax.swing.JLabel() ;
    lblSelect2.setText(res.getString("lblSelect_txt")) ;

    // - User instruction customer
    // check box
    cbCustomerUserInstr = new JABSCheckBox() ;
    cbCustomerUserInstr.setText(res.getString("cbCustomerUserInstr_Text")) ;
    cbCustomerUserInstr.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Ticking enables the contains-text box, and the text field becomes editable only if that
        // box is already ticked. Unticking disables the box but keeps its tick, clearing the text
        // only when it was ticked; actionOk checks isEnabled first, so a disabled box is ignored
        // and " " is sent.
        if(cbCustomerUserInstr.isSelected())
        {
          isCustUserInstr = true ;
          cbTextContains.setEnabled(true) ;
          if(cbTextContains.isSelected())
            txtTextContains.setEditable(true) ;
        }
        else
        {
          isCustUserInstr = false ;
          cbTextContains.setEnabled(false) ;
          if(cbTextContains.isSelected())
          {
            txtTextContains.setText("") ;
            txtTextContains.setEditable(false) ;
          }
        }
      }
    }) ;

    // Free text field
    txtTextContains = new JABSTextField() ;
    txtTextContains.setPreferredSize(ABSGridBagPanel.LONG_FIELD) ;

    // checkbox
    cbTextContains = new JABSCheckBox() ;
    cbTextContains.setText(res.getString("cbTextContains_Text")) ;
    cbTextContains.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The text field is editable only while the box is both ticked and enabled; every other
        // case empties and locks it.
        if(cbTextContains.isSelected())
        {
          if(cbTextContains.isEnabled())
          {
            txtTextContains.setEditable(true) ;
          }
          else
          {
            txtTextContains.setText("") ;
            txtTextContains.setEditable(false) ;
          }
        }
        else
        {
          txtTextContains.setText("") ;
          txtTextContains.setEditable(false) ;
        }
      }
    }) ;

    // with business unit
    // -- Plant
    // From label
    lblFromBU = new JLabel() ;
    lblFromBU.setText(res.getString("lblFromBU_Text")) ;

    // and the combo
    cmbFromBU = new BusinessUnitComboBox() ;
    cmbFromBU.populateWithBusinessUnitsPerSystemUser();
    
    cmbFromBU.setNotNull(true) ;
    cmbFromBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD) ;
    cmbFromBU.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
      }
    });

    // To Label
    lblTo_TextBU = new JLabel() ;
    lblTo_TextBU.setText(res.getString("lblTo_Text")) ;

    // and the combo
    cmbToBU = new BusinessUnitComboBox() ;
    cmbToBU.populateWithBusinessUnitsPerSystemUser();
    cmbToBU.setNotNull(true) ;
    cmbToBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD) ;
    cmbToBU.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
      }
    });

    linkFromToField(cmbFromBU, cmbToBU) ;

    // Finally all business units
    cbAllBU = new JABSCheckBox() ;
    cbAllBU.setText(res.getString("cbAll")) ;
    cbAllBU.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Ticking "All" clears and disables both business unit combos through
        // setBUSelectionEnabled; unticking enables them without putting any value back.
        setControlsSelectionEnabled(cmbFromBU, cmbToBU, !cbAllBU.isSelected()) ;

        // fill cmbFromBU & cmbToBU
        setBUSelectionEnabled(!cbAllBU.isSelected()) ;
      }
    }) ;

    // then the customer
    // From
    lblFromCustomer = new JLabel() ;
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text")) ;

    // and box
    srfFromCustomer = new JABSCustomerSearchField() ;
    // Both customer fields use the same business unit filter, so the min and max customer are
    // picked from the same set.
    srfFromCustomer.setFilterForBUOfCurrentUserGroup(true);
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD) ;
    srfFromCustomer.setNotNull(true) ;

    // To
    lblTo_TextCustomer = new JLabel() ;
    lblTo_TextCustomer.setText(res.getString("lblTo_Text")) ;

    // To box
    srfToCustomer = new JABSCustomerSearchField() ;
    srfToCustomer.setFilterForBUOfCurrentUserGroup(true);
    srfToCustomer.setNotNull(true) ;
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD) ;
    linkFromToField(srfFromCustomer,srfToCustomer) ;

    // Checkbox "All"
    cbAllCustomers = new JABSCheckBox() ;
    cbAllCustomers.setText(res.getString("cbAll")) ;
    cbAllCustomers.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Ticking clears and disables both customer fields; unticking enables them and refills
        // them with the values cached in fillDefaults.
        setCustomerSelectionEnabled(!cbAllCustomers.isSelected()) ;
      }
    }) ;

    // Constraint
    // From Date
    lblFromDate = new JLabel() ;
    lblFromDate.setText(res.getString("lblFromDate_Text")) ;

    // The date fields are only disabled, never cleared, while "All" is ticked; actionOk ignores
    // their contents in that case and sends null dates.
    dfFromDate = new JABSDateField() ;
    dfFromDate.setNotNull(true) ;

    // To date
    lblTo_TextDate = new JLabel() ;
    lblTo_TextDate.setText(res.getString("lblTo_Text")) ;

    // To Date box
    dfToDate = new JABSDateField() ;
    dfToDate.setNotNull(true) ;

    // Finally data range
    // All
    cbAllDates = new JABSCheckBox() ;
    cbAllDates.setText(res.getString("cbAll")) ;
    cbAllDates.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Enabled state follows the "All" tick; actionOk requires both dates only when it is
        // unticked.
        if(cbAllDates.isSelected())
        {
          dfFromDate.setEnabled(false) ;
          dfToDate.setEnabled(false) ;
        }
        else
        {
          dfFromDate.setEnabled(true) ;
          dfToDate.setEnabled(true) ;
        }
      }
    }) ;

    // Active instructions only
    cbActiveInstrOnly = new JABSCheckBox() ;
    cbActiveInstrOnly.setText(res.getString("cbActiveInstrOnly_Text")) ;

    // Page per customer
    cbPagePerCustomer = new JABSCheckBox() ;
    cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text")) ;

    // Display
    // Selections
    cbSelections = new JABSCheckBox() ;
    cbSelections.setText(res.getString("cbSelections_Text")) ;

    // Preview
    cbPreview = new JABSCheckBox() ;
    cbPreview.setText(res.getString("cbPreview_Text")) ;

    mainPanel = new ABSGridBagPanel() ;
    mainPanel.addComponent(lblShowLayout,1,1,1,1) ;
    // Radio buttons are fetched by their option values 1, 2 and 3, the same values
    // ShowCustomerRBBtnGroup defines.
    mainPanel.addComponent(btnLayout.getRBButton(1),1,2,1,1) ;
    mainPanel.addComponent(btnLayout.getRBButton(2),2,2,1,1) ;
    mainPanel.addComponent(btnLayout.getRBButton(3),3,2,1,1) ;

    // Give details for the selection per General user instructions at first
    mainPanel.addFilledComponent(lblGeneralUserInstrSelection,4,1,9,1,2) ;
    mainPanel.addComponent(lblSelect1,5,1,1,1) ;
    mainPanel.addComponent(cbGeneralUserInstr,5,2,1,1) ;
    mainPanel.addComponent(lblFromGeneralUserInstr,6,1,1,1) ;
    mainPanel.addComponent(cmbFromGeneralUserInstr,6,2,1,1) ;
    mainPanel.addComponent(lblTo_TextGeneralUserInstr,6,3,1,1) ;
    mainPanel.addComponent(cmbToGeneralUserInstr,6,4,1,1) ;
    mainPanel.addComponent(cbAllGeneralUserInstr,6,5,1,1) ;

    // Selection per customer user instructions then
    mainPanel.addFilledComponent(lblCustomerSelection,7,1,9,1,2) ;
    mainPanel.addComponent(lblSelect2,8,1,1,1) ;
    mainPanel.addComponent(cbCustomerUserInstr,8,2,1,1) ;
    mainPanel.addComponent(cbTextContains,9,2,1,1) ;
    mainPanel.addComponent(txtTextContains,9,4,1,1) ;

    // Give details for production selections
    mainPanel.addFilledComponent(lblProductionSelections,10,1,9,1,2) ;
    mainPanel.addComponent(lblFromBU,11,1,1,1) ;
    mainPanel.addComponent(cmbFromBU,11,2,1,1) ;
    mainPanel.addComponent(lblTo_TextBU,11,3,1,1) ;
    mainPanel.addComponent(cmbToBU,11,4,1,1) ;
    mainPanel.addComponent(cbAllBU,11,5,1,1) ;
    mainPanel.addComponent(lblFromCustomer,12,1,1,1) ;
    mainPanel.addComponent(srfFromCustomer,12,2,1,1) ;
    mainPanel.addComponent(lblTo_TextCustomer,12,3,1,1) ;
    mainPanel.addComponent(srfToCustomer,12,4,1,1) ;
    mainPanel.addComponent(cbAllCustomers,12,5,1,1) ;
    mainPanel.addComponent(lblFromDate,13,1,1,1) ;
    mainPanel.addComponent(dfFromDate,13,2,1,1) ;
    mainPanel.addComponent(lblTo_TextDate,13,3,1,1) ;
    mainPanel.addComponent(dfToDate,13,4,1,1) ;
    mainPanel.addComponent(cbAllDates,13,5,1,1) ;

    // Give details about the options
    mainPanel.addFilledComponent(lblMiscellaneousSelection,14,1,9,1,2) ;
    mainPanel.addComponent(cbActiveInstrOnly,15,2,1,1) ;
    mainPanel.addComponent(cbPagePerCustomer,16,2,1,1) ;
    mainPanel.addComponent(cbSelections,15,4,1,1) ;
    mainPanel.addComponent(cbPreview,16,4,3,1) ;

    // *****************************************************************************
    // *** enable fields *****************************************************
    // *****************************************************************************
    fillDefaults() ;
  }

  // *****************************************************************************
  // *** actions on field change *****************************************************
  // *****************************************************************************

  /**
   * @param enabled
   */
  private void enableSelectionPerCustomerUserInstr(boolean enabled)
  {
    // General user instructions are always selected
    cbGeneralUserInstr.setSelected(true) ;
    // Called only from MyRBChangeListener: true for layout 1, false for layouts 2 and 3. With
    // false, general instructions stay ticked but locked, while customer-specific instructions and
    // page-per-customer are unticked and locked, so those layouts report general instructions
    // only. In both cases "All" general is unticked and the combos enabled, so the user must pick
    // a range or tick "All" again.
    cbGeneralUserInstr.setEnabled(enabled) ;

    // than all also
    cbAllGeneralUserInstr.setEnabled(true) ;
    cbAllGeneralUserInstr.setSelected(false) ;

    // than selection from and to
    cmbToGeneralUserInstr.setEnabled(true) ;
    cmbFromGeneralUserInstr.setEnabled(true) ;
    // Locked in both cases because the customer-specific box is unticked a few lines below, and
    // only that box's listener enables this one again.
    cbTextContains.setEnabled(false) ;
    setControlsSelectionEnabled(cmbFromGeneralUserInstr,cmbToGeneralUserInstr,!cbAllGeneralUserInstr.isSelected()) ;

    // In any case disable in the first time select per customer user
    // instructions
    cbCustomerUserInstr.setSelected(false) ;
    cbCustomerUserInstr.setEnabled(enabled) ;

    // The filter is reset on every layout change, so text typed under one layout never carries
    // over to another.
    cbTextContains.setSelected(false) ;
    txtTextContains.setText("") ;
    txtTextContains.setEditable(false) ;

    // Page per customer only for the instructions per customer layout
    cbPagePerCustomer.setSelected(enabled) ;
    // Page per customer follows the argument, so it is ticked and usable only for layout 1.
    cbPagePerCustomer.setEnabled(enabled) ;
  }

  /* *************************************************************************** */
  /* *** Actions********************************************************************* */
  /* *************************************************************************** */
  public boolean actionOk()
  {
    // Checks run in a fixed order: at least one instruction type, general range, contains text,
    // business unit range, customer range and date range. The first failing check shows an error
    // and returns false before any report work starts. Returns true as soon as the thread has
    // started; report errors later are handled inside the thread and never reach this return
    // value.
    final int reportLayout ;
    final boolean includeGeneral ;
    final boolean includeCustomerSpecific ;
    final String minGeneralUserIntr ;
    final String maxGeneralUserInstr ;
    final String containsText ;
    final String minBUCode ;
    final String maxBUCode ;
    final long minCustomerNo ;
    final long maxCustomerNo ;
    final java.sql.Date minDate ;
    final java.sql.Date maxDate ;
    final boolean activeInstrOnly ;
    final boolean pagePerCustomer ;

    final boolean selections ;
    final boolean preview ;

    // **** Check the input *********************************************** */
    /* **** Layout ***************************************************** */
    reportLayout = btnLayout.getSelectedValue() ;

    /* **** User instructions ****************************************** */
    includeGeneral = cbGeneralUserInstr.isSelected() ;
    includeCustomerSpecific = cbCustomerUserInstr.isSelected() ;

    // user instruction should be selected in any case
    if(!includeGeneral && !includeCustomerSpecific)
    {
      JOptionPane
          .showMessageDialog(this,res.getString("msgUserInstr"),res.getString("Error"),JOptionPane.ERROR_MESSAGE) ;
      return false ;
    }

    // check the general and customer user instr selection

    // *** General user instr selection should be consistent
    // if selection
    if(cbAllGeneralUserInstr.isSelected())
    {
      // With "All" ticked the fixed bounds " " and "ZZZZZZ" are sent instead of a chosen pair; the
      // same pair is used for business units below.
      minGeneralUserIntr = " " ;
      maxGeneralUserInstr = "ZZZZZZ" ;
    }
    else
    {
      // Both ends must be chosen; no check is made on their order.
      if((cmbFromGeneralUserInstr.getSelectedItem() == null) || (cmbToGeneralUserInstr.getSelectedItem() == null))
      {
        JOptionPane.showMessageDialog(this,res.getString("msgGeneralUserInstr_should"),res.getString("Error"),
            JOptionPane.ERROR_MESSAGE) ;
        return false ;
      }
      minGeneralUserIntr = ((GeneralUserInstruction)cmbFromGeneralUserInstr.getSelectedItem()).getCode() ;
      maxGeneralUserInstr = ((GeneralUserInstruction)cmbToGeneralUserInstr.getSelectedItem()).getCode() ;
    }

    // *** Customer user instructions selection should be consistent
    if(cbTextContains.isEnabled())
    {
      // containsText is " " unless the box is enabled, ticked and the field filled. The box is
      // enabled only while customer-specific instructions are ticked, so with them unticked the
      // filter never applies.
      if(cbTextContains.isSelected())
      {
        if(txtTextContains.isFilled())
        {
          containsText = txtTextContains.getText() ;
        }
        else
        {
          containsText = " " ;
          JOptionPane.showMessageDialog(this,res.getString("msgContainsText_should"),res.getString("Error"),
              JOptionPane.ERROR_MESSAGE) ;
          return false ;
        }
      }
      else
        containsText = " " ;
    }
    else
      containsText = " " ;

    /* **** Plant selection *********************************************** */
    // Plant selection
    if(cbAllBU.isSelected())
    {
      minBUCode = " " ;
      maxBUCode = "ZZZZZZ" ;
    }
    else
    {
      // Both business unit ends must be chosen before their codes are read; only the null case is
      // rejected.
      if((cmbFromBU.getSelectedItem() == null) || (cmbToBU.getSelectedItem() == null))
      {
        JOptionPane.showMessageDialog(this,res.getString("msgBU_should"),res.getString("Error"),JOptionPane.ERROR_MESSAGE) ;
        return false ;
      }
      minBUCode = ((BusinessUnit)cmbFromBU.getSelectedItem()).getCode() ;
      maxBUCode = ((BusinessUnit)cmbToBU.getSelectedItem()).getCode() ;
    }

    /* **** Customer selection ******************************************** */
    // customer selection
    if(!cbAllCustomers.isSelected())
    {
      // Each end is checked separately so the error names the missing one, and the minimum is read
      // before the maximum is even checked.
      if(srfFromCustomer.getSelectedCustomer() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMinCustomer"),res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE) ;
        return false ;
      }

      minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber() ;

      if(srfToCustomer.getSelectedCustomer() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMaxCustomer"),res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE) ;
        return false ;
      }

      maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber() ;

      // Example: from customer 1200 to customer 1100 gives 1100 < 1200 and is rejected; equal
      // numbers pass, which selects a single customer.
      if(maxCustomerNo < minCustomerNo)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMaxCustomer1"),res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE) ;
        return false ;
      }
    }
    else
    {
      // Without a range the full span 0 to 999999999999L is sent.
      minCustomerNo = 0 ;
      maxCustomerNo = 999999999999L ;
    }

    /* **** Date selection ***************************************** */
    // Date selection
    if(!cbAllDates.isSelected())
    {
      // The null check uses getDate, while the value passed on is getSQLDate from the same field.
      if(dfFromDate.getDate() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMinimum_date"),res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE) ;
        return false ;
      }

      minDate = dfFromDate.getSQLDate();

      if(dfToDate.getDate() == null)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMaximum_date"),res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE) ;
        return false ;
      }

      maxDate = dfToDate.getSQLDate() ;

      // Equal dates pass (compareTo returns 0), so a one-day range is allowed; only a from date
      // after the to date is rejected.
      if(minDate.compareTo(maxDate) > 0)
      {
        JOptionPane.showMessageDialog(this,res.getString("msgMaximum_date1"),res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE) ;
        return false ;
      }
    }
    else
    {
      // Null dates are later turned by String.valueOf into the text "null" for both date
      // parameters.
      minDate = null ;
      maxDate = null ;
    }

    /* **** Options ***************************************** */
    activeInstrOnly = cbActiveInstrOnly.isSelected() ;
    pagePerCustomer = cbPagePerCustomer.isSelected() ;

    /* **** Final Selection ***************************************** */
    selections = cbSelections.isSelected() ;

    preview = cbPreview.isSelected() ;

    // if descriptions are translated then take the current language
    // else take the default language of the plant
    Language language = null ;
    // The current language is used only if it translates descriptions; otherwise the language of
    // the current business unit's plant is taken.
    if (ABSSettings.getCurrentLanguage().isTranslateDescription())
    {
      language = ABSSettings.getCurrentLanguage() ;
    }
    else
    {
      language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage() ;
    }
    try
    {
      // The language is reloaded from the server by its ID; if that fails, the error is shown and
      // the code of the object already held is used.
      language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class) ;
    }
    catch(Exception ex)
    {
      ExceptionHandler.handle(ex);
    }
    // Only the code string is handed to the thread, not the Language object.
    final String languageCode = language.getCode() ;

    // ******************************************************** */
    // *** Print......... *************** */
    // ******************************************************** */
    try
    {
      // Every value is copied into the thread now, so changing the form after OK does not change
      // the running report; start returns at once and the report is built off the event thread.
      new MyThread(reportLayout,includeGeneral,minGeneralUserIntr,maxGeneralUserInstr,includeCustomerSpecific,
          containsText,minBUCode,maxBUCode,minCustomerNo,maxCustomerNo,minDate,maxDate,activeInstrOnly,pagePerCustomer,
          selections,preview,
          languageCode).start() ;
    }
    catch(Exception e)
    {
      // The thread constructor declares RemoteException; any failure creating or starting it is
      // shown and OK returns false.
      ExceptionHandler.handle(e) ;
      return false ;
    }

    return true ;
  }

  /**
   * Builds and prints the report in the background.
   */
  private class MyThread extends Thread
  {
    /**
     * Copies of the checked selections from actionOk; the thread reads only these, never the
     * form's controls.
     */
    boolean includeGeneral ;
    boolean includeCustomerSpecific ;
    String minGeneralUserIntr ;
    String maxGeneralUserInstr ;
    String containsText ;
    String minBUCode ;
    String maxBUCode ;
    long minCustomerNo ;
    long maxCustomerNo ;
    java.sql.Date minDate ;
    java.sql.Date maxDate ;
    boolean activeInstrOnly ;
    boolean pagePerCustomer ;

    boolean selections ;
    boolean preview ;
    int reportLayout ;
    String languageCode ;

    MyThread(int reportLayout,boolean includeGeneral, String minGeneralUserIntr, String maxGeneralUserInstr,
        boolean includeCustomerSpecific, String containsText, String minBUCode, String maxBUCode, long minCustomerNo,
        long maxCustomerNo, java.sql.Date minDate, java.sql.Date maxDate, boolean activeInstrOnly, boolean pagePerCustomer,
        boolean selections, boolean preview
        ,String languageCode) throws RemoteException
    {
      // As a daemon thread it does not keep the JVM running if the application exits while the
      // report is still being built.
      this.setDaemon(true) ;

      this.reportLayout = reportLayout ;
      this.includeGeneral = includeGeneral ;
      this.minGeneralUserIntr = minGeneralUserIntr ;
      this.maxGeneralUserInstr = maxGeneralUserInstr ;
      this.includeCustomerSpecific = includeCustomerSpecific ;

      this.containsText = containsText ;
      this.minCustomerNo = minCustomerNo ;
      this.maxCustomerNo = maxCustomerNo ;
      this.minBUCode = minBUCode ;
      this.maxBUCode = maxBUCode ;
      this.minDate = minDate ;
      this.maxDate = maxDate ;
      this.activeInstrOnly = activeInstrOnly ;
      this.pagePerCustomer = pagePerCustomer ;

      this.selections = selections ;
      this.preview = preview ;
      this.languageCode = languageCode ;
    }

    /**
     * Sets every report parameter, stores the contains text on the server to get a run ID, then
     * prints or previews; all errors are handled here, so the form never learns of them.
     */
    public void run()
    {
      try
      {
        // Build the report engine
        ReportEngineNew ren = new ReportEngineNew(reportName) ;

        // The plant name is read when the thread runs, not when OK was pressed.
        ren.setParameter("{?PARAM_PLANT}",String.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getName())) ;
        ren.setParameter("{?PARAM_INCLUDEGENERAL}",String.valueOf(includeGeneral)) ;
        ren.setParameter("{?PARAM_FROM_GENUSERINSTRUCTION}",String.valueOf(minGeneralUserIntr)) ;
        ren.setParameter("{?PARAM_TO_GENUSERINSTRUCTION}",String.valueOf(maxGeneralUserInstr)) ;
        ren.setParameter("{?PARAM_INCLUDECUSTOMERSPECIFIC}",String.valueOf(includeCustomerSpecific)) ;
        // containsText is passed directly here and also stored on the server below, whose run ID
        // becomes PARAM_REPORT_RUN_ID.
        ren.setParameter("{?PARAM_CONTAINTEXT}",containsText) ;
        ren.setParameter("{?PARAM_FROM_BUSINESSUNIT}",minBUCode) ;
        ren.setParameter("{?PARAM_TO_BUSINESSUNIT}",String.valueOf(maxBUCode)) ;
        ren.setParameter("{?PARAM_FROM_CUSTOMER}",String.valueOf(minCustomerNo)) ;
        ren.setParameter("{?PARAM_TO_CUSTOMER}",String.valueOf(maxCustomerNo)) ;
        // For "All dates" the value is null, so both date parameters become the text "null".
        ren.setParameter("{?PARAM_FROM_DATEACTIVE}",String.valueOf(minDate)) ;
        ren.setParameter("{?PARAM_TO_DATEACTIVE}",String.valueOf(maxDate)) ;
        ren.setParameter("{?PARAM_ACTIVEINSTRUCTIONSONLY}",String.valueOf(activeInstrOnly)) ;
        ren.setParameter("{?PARAM_REPORTLAYOUT}",String.valueOf(reportLayout)) ;
        ren.setParameter("{?PARAM_PAGEBREAKPERCUSTOMER}",String.valueOf(pagePerCustomer)) ;
        ren.setParameter("{?PARAM_PRINTSELECTIONS}",String.valueOf(selections)) ;
        ren.setParameter("{?PARAM_LANGUAGE}",String.valueOf(languageCode)) ;

        // store the contains text as a report parameter on the server
        long sysUser = ProxyAppServer.getInstance().getCurrentSysUserID();
        // The parameter is tied to the current system user and carries the contains text; a list
        // with this single entry is sent to the server.
        ReportParam rp = new ReportParam(sysUser);
        rp.setStringValue(containsText);
        ArrayList parameters = new ArrayList();
        parameters.add(rp);
        // If storing fails, the error is shown and the report is not run.
        long reportRunID = -1;

        // If storing fails the error is shown and run returns, so nothing is printed and the
        // initial -1 never reaches the report.
        try
        {
          reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
        }
        catch(Exception e)
        {
          ExceptionHandler.handle(e);
          return;
        }

        // The run ID from the server is set last, after all form-based parameters.
        ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));

        // The preview tick picks between a direct print and a print preview of the same engine.
        if(!preview)
        {
          PrintingEngineManager.getInstance().print(ren) ;
        }
        else
        {
          PrintingEngineManager.getInstance().printPreview(ren) ;
        }
      }
      catch(Exception e)
      {
        // Any failure while building or printing is shown here; the dialog already returned true.
        ExceptionHandler.handle(e) ;
      }
    }
  }

  /**
   * Layout..... show from the user instructions..point of view.
   */
  private class ShowCustomerRBBtnGroup extends ABSRBBtnGroupModel
  {
    ShowCustomerRBBtnGroup()
    {
      // Defines three options with values 1, 2 and 3 and their texts; these values are what
      // getSelectedValue returns, what getRBButton fetches in initializeMainPanel and what
      // MyRBChangeListener tests for 1.
      this.optionValues = new int[4] ;
      this.optionText = new String[4] ;
      this.optionValues[0] = 1 ;
      this.optionText[0] = res.getString("rbInstrPerCustomer") ;
      this.optionValues[1] = 2 ;
      this.optionText[1] = res.getString("rbCustomersPerUserInstr") ;
      this.optionValues[2] = 3 ;
      this.optionText[2] = res.getString("rbCustomersWithoutUserInstr") ;
    }
  }

  /**
   * Adapts the selections to the chosen layout.
   */
  private class MyRBChangeListener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent evt)
    {
      // Events from any other source are ignored. Each event from the group re-runs
      // enableSelectionPerCustomerUserInstr, which resets the general range, the contains-text
      // filter and page per customer every time.
      if(evt.getSource() == btnLayout)
      {
        if(btnLayout.getSelectedValue() == 1)
          enableSelectionPerCustomerUserInstr(true) ;
        else
          enableSelectionPerCustomerUserInstr(false) ;
      }
    }
  }
}
