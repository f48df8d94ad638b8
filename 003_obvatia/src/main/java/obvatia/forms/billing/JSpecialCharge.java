package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JFlexComponent;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JSpecialCharge extends JPOCodeMLDescription {
  //////////////////////////////////////////////////////////////////////////////
  //constants

  //resource bundle for text
  /**
   * Resource.
   */
  ABSResourceBundle res;

  //////////////////////////////////////////////////////////////////////////////
  //members

  /**
   * lbl old.
   */
  private JLabel lblOld;

  /**
   * lbl new.
   */
  private JLabel lblNew;

  /**
   * lbl starting from.
   */
  private JLabel lblStartingFrom;

  /**
   * txt old fa.
   */
  private JABSRealTextField txtOldFA;

  /**
   * txt old perc.
   */
  private JABSRealTextField txtOldPerc;

  /**
   * txt new fa.
   */
  private JABSRealTextField txtNewFA;

  /**
   * txt new perc.
   */
  private JABSRealTextField txtNewPerc;

  /**
   * df start date fa.
   */
  private JABSDateField dfStartDateFA;

  /**
   * df start date perc.
   */
  private JABSDateField dfStartDatePerc;
  
  /**
   * previous value.
   */
  private double previousValue;
  
  /**
   * is tax definition eu.
   */
  private boolean isTaxDefinitionEU;
  
  /**
   * is settlement active.
   */
  private boolean isSettlementActive;

  /**
   * Control value.
   */
  private String previousCodeValue;

  /**
   * lbl type.
   */
  private JLabel lblType;

  /**
   * type selected.
   */
  private int typeSelected;

  /**
   * buttonGroupType.
   */
  private ButtonGroup buttonGroupType;

  /**
   * radio Button type.
   */
  private JABSRadioButton rbFixedAmount,
           rbPercentage;


  /**
   * lbl frequency.
   */
  private JLabel lblFrequency;

  /**
   * ComboBox frequency.
   */
  private JABSOptionsComboBox cmbFrequency;

  /**
   * Check Box for setting a minimum amount.
   */
  private JABSCheckBox cbMinimumAmount,

  /**
   * Check Box for setting a maximum amount.
   */
  cbMaximumAmount;

  /**
   * txt minimum amount.
   */
  private JABSRealTextField txtMinimumAmount;
  
  /**
   * txt maximum amount.
   */
  private JABSRealTextField txtMaximumAmount;

  /**
   * cb include in invoice minimum.
   */
  private JABSCheckBox cbIncludeInInvoiceMinimum;
  
  /**
   * cb auto add to new customer.
   */
  private JABSCheckBox cbAutoAddToNewCustomer;
  
  /**
   * lbl tax group.
   */
  private JLabel lblTaxGroup;
  
  /**
   * cmb tax group.
   */
  private TaxGroupComboBox cmbTaxGroup;
  
  /**
   * lbl turnover group.
   */
  private JLabel lblTurnoverGroup;
  
  /**
   * cmb turnover group.
   */
  private TurnoverGroupComboBox cmbTurnoverGroup;

  /**
   * Title label for the general tab.
   */
  private JABSFaddingLabel lblGeneral;

  /**
   * CheckBox for enable minimum invoice amount.
   */
  private JABSCheckBox cbMinInvoiceAmount;
  
  /**
   * CheckBox for enable maximum invoice amount.
   */
  private JABSCheckBox cbMaxInvoiceAmount;
  
   /**
   * One amount field.
   */
  private JABSRealTextField txtMinInvoiceAmount,
  
  /**
   * One amount field.
   */
  txtMaxInvoiceAmount;
  
  /**
   * Boolean.
   */
  private boolean useTurnoverGroup;

  /**
   * Control value.
   */
  long lastTaxGroup = -2;

  //bulk data table
  /**
   * tab.
   */
  private JTabbedPane tab;

  /**
   * invoice table.
   */
  private InvoiceLineTypeChildTable invoiceTable;

  /**
   * PERCENT_FIELD.
   */
  private static Dimension PERCENT_FIELD = new Dimension(40, 19);

  //control variables
  /**
   * focusListenerNewFA.
   */
  private FocusListenerFA focusListenerNewFA;

  /**
   * focusListenerNewPerc.
   */
  private FocusListenerPerc focusListenerNewPerc;

  /**
   * decimals.
   */
  private int decimals;


  /**
   * oldTaxGroup.
   */
  private TaxGroup oldTaxGroup;

  /**
   * scID.
   */
  private long scID;
  
  /**
   * hasBDE.
   */
  private boolean hasBDE;
  
  /**
   * hasSpecialChargeControl.
   */
  private boolean hasSpecialChargeControl;
  
  /**
   * allowChargeDeliveryFee.
   */
  private int allowChargeDeliveryFee;
  
  
  //flex fields
  /**
   * hasFlexFields.
   */
  private boolean hasFlexFields;
  
  /**
   * jFlexComp.
   */
  protected JFlexComponent jFlexComp;

  //////////////////////////////////////////////////////////////////////////////
  //constructor

  /**
   * Constructor.
   */
  public JSpecialCharge() {
    lastTaxGroup = -2;
    //init with new object
    setCurrentObject(new SpecialCharge());
    //descriptions of 40 length
    setDescriptionLength(40);
  }

  /**
   * Implements the mapObjectToScreen method in entity form.
   * Just called by entity-form.
   *
   * @param po the persistent object whose data get
   *           mapped onto the gui
   *      <p/>
   *      Process:<br>
   *      map the textfields<br>
   */
  protected void mapObjectToScreen(PersistentObject po) {
    if (po == null) return;
    super.mapObjectToScreen(po);
    SpecialCharge sc = (SpecialCharge) po;
    //code
    txtCode.setText(sc.getCode());
    //descriptions
    txtDescription.setDescriptionObject(sc.getDescription(ABSSettings.getCurrentLanguage()));
    //reset the amount and percentage fields
    txtOldFA.setValue(0.00d);
    txtOldFA.setFractionDigits(decimals);
    txtNewFA.setValue(0.00d);
    txtNewFA.setFractionDigits(decimals);
    txtOldPerc.setValue(0.00d);
    txtNewPerc.setValue(0.00d);
    
    //is modifiable
    boolean enableOtherLine = !(getMode() == 2);
    boolean fullAccess = getAccessLevel() == 0;
    if (sc.isFixedAmount()) {
      rbFixedAmount.setSelected(true);
      // previousValue is the stored "new" value; the focus listeners and saveNewValueHelper
      // compare against it to decide whether the user changed the value.
      previousValue = sc.getNewAmount();
      txtOldFA.setValue(sc.getOldAmount());
      txtNewFA.setValue(previousValue);
      //change visible and enable
      rbFixedAmount.setEnabled(fullAccess);
      rbPercentage.setEnabled(enableOtherLine && fullAccess);
    }
    else {
      rbPercentage.setSelected(true);
      previousValue = sc.getNewPercentage();
      txtOldPerc.setValue(sc.getOldPercentage());
      txtNewPerc.setValue(previousValue);
      //change visible and enable
      rbPercentage.setEnabled(fullAccess);
      rbFixedAmount.setEnabled(enableOtherLine && fullAccess);
    }
    // Set Minimum amount
    txtMinimumAmount.setFractionDigits(decimals);
    txtMaximumAmount.setFractionDigits(decimals);
    // Minimum and maximum amounts only exist for percentage charges; for fixed amounts the
    // checkbox is cleared and the field emptied so nothing stale is shown.
    if (!sc.isFixedAmount() && sc.isHasMinim()) {
      cbMinimumAmount.setSelected(true);
      txtMinimumAmount.setEnabled(true);
      txtMinimumAmount.setNotNull(true);
      txtMinimumAmount.setValue(sc.getMinimumAmount());
    } else {
      cbMinimumAmount.setSelected(false);
      txtMinimumAmount.setNotNull(false);
      txtMinimumAmount.clearField();
      txtMinimumAmount.setEnabled(false);
    }
    if (!sc.isFixedAmount() && sc.isHasMaxim()) {
      cbMaximumAmount.setSelected(true);
      txtMaximumAmount.setEnabled(true);
      txtMaximumAmount.setNotNull(true);
      txtMaximumAmount.setValue(sc.getMaximumAmount());
    } else {
      cbMaximumAmount.setSelected(false);
      txtMaximumAmount.setNotNull(false);
      txtMaximumAmount.clearField();
      txtMaximumAmount.setEnabled(false);
    }
    txtMinInvoiceAmount.setFractionDigits(decimals);
    txtMaxInvoiceAmount.setFractionDigits(decimals);
    
    // Frequencies 1, 2, 5, 6 and 9 are offered only for fixed-amount charges and full access; 7
    // and 8 also need the BDE module or ALLOWCHARGEDELIVERYFEE equal to 1.
    cmbFrequency.setOptionVisible(1, sc.isFixedAmount() && fullAccess); //weekly
    cmbFrequency.setOptionVisible(2, sc.isFixedAmount() && fullAccess); // by delivery
    cmbFrequency.setOptionVisible(5, sc.isFixedAmount() && fullAccess); //perdelivered piece
    cmbFrequency.setOptionVisible(6, sc.isFixedAmount() && fullAccess); // printed delivery
    cmbFrequency.setOptionVisible(7, (hasBDE || (allowChargeDeliveryFee ==1)) && sc.isFixedAmount() && fullAccess); //normal visit
    cmbFrequency.setOptionVisible(8, (hasBDE || (allowChargeDeliveryFee ==1)) && sc.isFixedAmount() && fullAccess); //special visit
    cmbFrequency.setOptionVisible(9, sc.isFixedAmount() && fullAccess); //every_activeWearerForEvery_Invoice
    cmbFrequency.setSelectedOption(sc.getFrequency());
    //enable or disable min max invoice amounts depending on frequency
    refreshFieldsForFrequency();
    // -999 is the stored marker for "no minimum invoice amount"; mapScreenToObject writes the same
    // marker when the checkbox is off.
    if (sc.getMinInvoiceAmount() == -999) {
      cbMinInvoiceAmount.setSelected(false);
      txtMinInvoiceAmount.clearField();
      txtMinInvoiceAmount.setEnabled(false);
    }
    else {
      cbMinInvoiceAmount.setSelected(true);
      txtMinInvoiceAmount.setEnabled(true);
      txtMinInvoiceAmount.setValue(sc.getMinInvoiceAmount());
    }
    if (sc.getMaxInvoiceAmount() == -999) {
      cbMaxInvoiceAmount.setSelected(false);
      txtMaxInvoiceAmount.clearField();
      txtMaxInvoiceAmount.setEnabled(false);
    }
    else {
      cbMaxInvoiceAmount.setSelected(true);
      txtMaxInvoiceAmount.setEnabled(true);
      txtMaxInvoiceAmount.setValue(sc.getMaxInvoiceAmount());
    }
    //set date
    Date startDate = sc.getStartDate() != null ? sc.getStartDate()
            : new Date(Calendar.getInstance().getTime().getTime());
    dfStartDateFA.setDate(startDate);
    dfStartDatePerc.setDate(startDate);
    cbIncludeInInvoiceMinimum.setSelected(sc.isIncludeInInvoiceMinimum());
    cbAutoAddToNewCustomer.setSelected(sc.isAutoAddToNewCustomer());
    cmbTaxGroup.setSelectedItem(sc.getTaxGroup());
	// The condition reduces to: enabled when EU tax definition applies, or when the combo has at
	// least one item.
	cmbTaxGroup.setEnabled(((cmbTaxGroup.hasTaxDefinitionEU()) || (!cmbTaxGroup.hasTaxDefinitionEU() && cmbTaxGroup.getItemCount()>0)));
    oldTaxGroup = sc.getTaxGroup();
    scID = sc.getID();
    //turnovergroup
    if (useTurnoverGroup) {
      // The turnover list depends on the selected tax group, so it is refreshed before the stored
      // turnover group is selected; refreshing clears the selection in the EU case.
      refreshTurnoverGroupCombo();
      cmbTurnoverGroup.setSelectedItem(sc.getTurnoverGroup());
    }
    //foreign descriptions
    ArrayList foreignDesc = (ArrayList) sc.getForeignDescriptions(
            ABSSettings.getCurrentLanguage());
    descriptionsGrid.setAllDescriptions(foreignDesc);
    //----------
    //invoicelinetypes
    if (typeSelected == 1) {
      invoiceTable.setAccessLevel(1);
    }
    invoiceTable.getTableModel().setDataArray(sc.getInvoiceLineTypes());
    //------
    //reinit control variables
    focusListenerNewFA.init();
    focusListenerNewPerc.init();
    txtOldFA.setEnabled(false);
    txtOldPerc.setEnabled(false);
    //flexfields
    if (hasFlexFields) {
      jFlexComp.mapObjectToScreen(sc);
    }
    //fields visible
    setFieldsVisible(!hasSpecialChargeControl);
  }

  /**
   * Method for mapping the contents of the gui-form onto the entity's object:
   * method is just called by the entity form.
   *
   * @param po the persistent object to which the values in the gui
   *           are mapped according to the selected user's action. In this
   *           case it is a SpecialCharge where all the data are filled
   *           from the gui by the user.
   */
  protected void mapScreenToObject(PersistentObject po) {
    if (po == null) return;
    super.mapScreenToObject(po);
    SpecialCharge sc = (SpecialCharge) po;
    //code
    sc.setCode(txtCode.getText());
    //descriptions
	sc.setAllDescriptions(descriptionsGrid.getAllDescriptions());
    //only one description language at same time
    sc.addDescription(txtDescription.getDescriptionObject());
    
    // typeSelected is 1 for fixed amount, 2 for percentage; only the active line's value and start
    // date are written.
    if (typeSelected == 1) {
    	sc.setNewAmount(txtNewFA.getValue());
    	sc.setStartDate(dfStartDateFA.getSQLDate());
    	saveNewValueHelper(typeSelected, txtNewFA, sc);
    	
    }
    else {
    	sc.setNewPercentage(txtNewPerc.getValue());
    	sc.setStartDate(dfStartDatePerc.getSQLDate());
    	saveNewValueHelper(typeSelected, txtNewPerc, sc);
    }
   
    //fixedamount
    sc.setFixedAmount(typeSelected == 1);
    // Limits are saved only for percentage charges; otherwise both flags are false and the amounts
    // 0.
    if ((typeSelected != 1) && cbMinimumAmount.isSelected()) {
        sc.setHasMinim(true);
        sc.setMinimumAmount(txtMinimumAmount.getValue());
   }else {
       sc.setHasMinim(false);
       sc.setMinimumAmount(0.d);
      }
    if ((typeSelected != 1) && cbMaximumAmount.isSelected()) {
        sc.setHasMaxim(true);
        sc.setMaximumAmount(txtMaximumAmount.getValue());
   }else {
       sc.setHasMaxim(false);
       sc.setMaximumAmount(0.d);
      }
      // -999 marks an unset invoice-amount bound, matching the check in mapObjectToScreen.
      if (!cbMinInvoiceAmount.isSelected()) {
      sc.setMinInvoiceAmount(-999);
    }else {
      sc.setMinInvoiceAmount(txtMinInvoiceAmount.getValue());
    }
    if (!cbMaxInvoiceAmount.isSelected()) {
      sc.setMaxInvoiceAmount(-999);
    }else {
      sc.setMaxInvoiceAmount(txtMaxInvoiceAmount.getValue());
    }
    //frequency
    sc.setFrequency(cmbFrequency.getSelectedOption());
    sc.setIncludeInInvoiceMinimum(cbIncludeInInvoiceMinimum.isSelected());
    sc.setAutoAddToNewCustomer(cbAutoAddToNewCustomer.isSelected());
    sc.setTaxGroup((TaxGroup) cmbTaxGroup.getSelectedItem());
    //turnovergroup
    if (useTurnoverGroup) {
      sc.setTurnoverGroup((TurnoverGroup) cmbTurnoverGroup.getSelectedItem());
    }
    //invoicelinetypes
    //bulk data
    sc.setInvoiceLineTypes(invoiceTable.getTableModel().getDataArray());
    //flex fields
    if (hasFlexFields) {
      jFlexComp.mapScreenToObject(sc);
    }
  }

  /**
   * saveNewValueHelper.
   *
   * @param typeSelected .
   * @param txtNew       .
   * @param sc           .
   */
  private void saveNewValueHelper(int typeSelected, JABSRealTextField txtNew, SpecialCharge sc) {
    // Derives the old value: if the user changed the value in edit mode, the previous new value
    // becomes the old one (e.g. 10.00 changed to 12.00 stores old 10.00, new 12.00); in add modes
    // 1 and 4 old is 0; if unchanged the stored old value is kept. The inactive type's pair is
    // always zeroed.
    double newValue = txtNew.getValue();
    double oldValue = 0d;
    if (previousValue != newValue) {
      /*if modification mode old value is the current new value
      in other case, old value is 0*/
      if (getMode() == 2) {
        oldValue = previousValue;
      } else if (getMode() == 1 || getMode() == 4) { //addMode
        oldValue = 0d;
      }
    } else {
      // values are equals
      double oldAmount = sc.getOldAmount();
      double oldPercentage = sc.getOldPercentage();
      oldValue = (typeSelected == 1) ? oldAmount : oldPercentage;
    }
    if (typeSelected == 1) {
      sc.setOldAmount(oldValue);
      sc.setNewAmount(newValue);
      //empty the percentage fields
      sc.setOldPercentage(0d);
      sc.setNewPercentage(0d);
    } else {//percentage selected
      //empty the amount fileds
      sc.setOldAmount(0d);
      sc.setNewAmount(0d);
      sc.setOldPercentage(oldValue);
      sc.setNewPercentage(newValue);
    }
  }

  /**
   * Implementation of this method in entity form.
   * Just called from the entity form.
   *
   * @param oID the id of the po to be loaded
   * @return Returns the loaded po so that the entity is able
   *         to init of the gui fields
   * @throws java.lang.Exception so that any errors of the load can
   *                             be propagated up to the entity.
   */
  public PersistentObject load(long oID) throws Exception {
    PersistentObject po = ProxyAppServer.getInstance().getBillingMgr().
            genericLoad(oID, SpecialCharge.class);
    SpecialCharge sc = (SpecialCharge) po;
    //initial the previous codeValue
    previousCodeValue = sc.getCode();
    return po;
  }

  /**
   * Implementation of this method by the form-part.
   * Just called from the entity form.
   *
   * @throws java.lang.Exception so that any stores-failures of
   *                             stores can be propagated up to the
   *                             entity.
   *                             <p/>
   *                             Process:<br>
   *                             call store on the billing-manager.
   */
  public void store() throws Exception {
    ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
  }

  /**
   * Implementation of this method by the form-part.
   * Just called from the entity form.
   *
   * @throws java.lang.Exception so that any creates-failures of
   *                             creates can be propagated up to the
   *                             entity.
   *                             <p/>
   *                             Process:<br>
   *                             call create on the billing-manager.
   */
  public void create() throws Exception {
    PersistentObject po = getCurrentObject();
    // The ID returned by the server is written back so later stores and deletes address the new
    // record.
    po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
  }

  /**
   * Method called if the form should remove the persistent-
   * object of the entity from the database.
   *
   * @throws java.lang.Exception if the remove fails
   */
  public void remove() throws Exception {
    ProxyAppServer.getInstance().getBillingMgr().genericDelete(getCurrentObject().getID(), SpecialCharge.class);
  }

  /**
   * Implements the initialize method in entity form.
   * Just called from the entity-form.
   *      <p/>
   *      Process:<br>
   *      1) call super-init<br>
   *      2) create the components<br>
   *      3) set the size of the textfields<br>
   *      4) set the descriptions length<br>
   */
  protected void initialize() {
    super.initialize();
    res = ABSResourceBundle.getBundle("SpecialCharge_Res");
    // Must run before the components are built: useTurnoverGroup, hasFlexFields and
    // isSettlementActive decide below which components exist.
    loadSystemSettingsAndModules();
    // Text 'Code'
    txtCode.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtCode.setNotNull(true);
    txtCode.setNoOfChars(6);
    // Text 'Description'
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    setDescriptionLength(40);
    //label label
    lblOld = new JLabel(res.getString("Old_Value"));
    //label label
    lblNew = new JLabel(res.getString("New_Value"));
    //label label
    lblStartingFrom = new JLabel(res.getString("Start_Date"));
    // Text 'OLD FA'
    txtOldFA = new JABSRealTextField(10, 2);
    txtOldFA.setPreferredSize(PERCENT_FIELD);
    // Text 'OLD PERC'
    txtOldPerc = new JABSRealTextField(7, 2);
    txtOldPerc.setPreferredSize(PERCENT_FIELD);
    // Text 'NEW FA' with a FocusListener for automatically filling the 'OLD FA' textfield
    //try to test if the value is changed
    focusListenerNewFA = new FocusListenerFA();
    focusListenerNewPerc = new FocusListenerPerc();
    txtNewFA = new JABSRealTextField(10, 2);
    txtNewFA.setPreferredSize(PERCENT_FIELD);
    txtNewFA.addFocusListener(focusListenerNewFA);
    // Text 'NEW PERC' with a FocusListener for automatically filling the 'OLD PERC' textfield
    txtNewPerc = new JABSRealTextField(7, 2);
    txtNewPerc.setPreferredSize(PERCENT_FIELD);
    txtNewPerc.addFocusListener(focusListenerNewPerc);
    //Date field start date
    dfStartDateFA = new JABSDateField();
    dfStartDateFA.setNotNull(true);
    dfStartDatePerc = new JABSDateField();
    dfStartDatePerc.setNotNull(true);
    // label Type
    typeSelected = 1; //Fixed All
    lblType = new JLabel();
    lblType.setText(res.getString("Type"));
    // radiobuttongroup
    buttonGroupType = new ButtonGroup();
    RBItemListenerType rbItemListenerType = new RBItemListenerType();
    rbFixedAmount = new JABSRadioButton();
    rbFixedAmount.setText(res.getString("Fixed_Amount"));
    rbPercentage = new JABSRadioButton();
    rbPercentage.setText(res.getString("Percentage"));
    rbFixedAmount.addItemListener(rbItemListenerType);
    rbPercentage.addItemListener(rbItemListenerType);
    buttonGroupType.add(rbFixedAmount);
    buttonGroupType.add(rbPercentage);
    //New behaviour for minimum amount
    cbMinimumAmount = new JABSCheckBox();
    cbMinimumAmount.setText(res.getString("minimumAmount"));
    cbMinimumAmount.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (cbMinimumAmount.isSelected()) {
          txtMinimumAmount.setNotNull(true);
          txtMinimumAmount.setValue(0.0);
        } else {
          txtMinimumAmount.setNotNull(false);
          txtMinimumAmount.clearField();
        }
        //eccessible by default if checkbox is selected
        txtMinimumAmount.setEnabled(cbMinimumAmount.isSelected());
      }
    });
    cbMaximumAmount = new JABSCheckBox();
    cbMaximumAmount.setText(res.getString("maximumAmount"));
    cbMaximumAmount.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (cbMaximumAmount.isSelected()) {
          txtMaximumAmount.setNotNull(true);
          txtMaximumAmount.setValue(0.0);
        } else {
          txtMaximumAmount.setNotNull(false);
          txtMaximumAmount.clearField();
        }
        //eccessible by default if checkbox is selected
        txtMaximumAmount.setEnabled(cbMaximumAmount.isSelected());
      }
    });

    txtMinimumAmount = new JABSRealTextField(7, 2);
    txtMinimumAmount.getAccessibleContext().setAccessibleName(res.getString("minimumAmount"));
    txtMinimumAmount.setNotNull(true);
    txtMinimumAmount.setPreferredSize(PERCENT_FIELD);
    
    txtMaximumAmount = new JABSRealTextField(7, 2);
    txtMaximumAmount.getAccessibleContext().setAccessibleName(res.getString("maximumAmount"));
    txtMaximumAmount.setNotNull(true);
    txtMaximumAmount.setPreferredSize(PERCENT_FIELD);
    
    //lbl frequency
    lblFrequency = new JLabel();
    lblFrequency.setText(res.getString("Frequency"));
    // combobox frequency
    cmbFrequency = new FrequencyComboModel().createComboBox();
    cmbFrequency.setNotNull(true);
    cmbFrequency.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
    lblFrequency.setLabelFor(cmbFrequency);
    //hide options not available when settlement is active
    if (isSettlementActive) {
    	cmbFrequency.setOptionVisible(4, false);
    	cmbFrequency.setOptionVisible(10, false);
    }
   //Checkbox: Include in Invoice Minimum
    cbIncludeInInvoiceMinimum = new JABSCheckBox();
    cbIncludeInInvoiceMinimum.setText(res.getString("Include_In_Minimum"));
    //title general
    lblGeneral = new JABSFaddingLabel();
    lblGeneral.setText(res.getString("titleGeneral"));
    //CheckBox: Enable Minimum Invoice Amount
    cbMinInvoiceAmount = new JABSCheckBox();
    cbMinInvoiceAmount.setText(res.getString("cbOnlyApplywhenInvoiceAmount")+"  >");
    cbMinInvoiceAmount.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (cbMinInvoiceAmount.isSelected()) {
          txtMinInvoiceAmount.setValue(0.0);
        } else {
          txtMinInvoiceAmount.clearField();
        }
        //accessible by default if checkbox is selected
        txtMinInvoiceAmount.setEnabled(cbMinInvoiceAmount.isSelected());
      }
    });
    //CheckBox: Enable Maximum Invoice Amount
    cbMaxInvoiceAmount = new JABSCheckBox();
    cbMaxInvoiceAmount.setText(res.getString("cbOnlyApplywhenInvoiceAmount")+"  <");
    cbMaxInvoiceAmount.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (cbMaxInvoiceAmount.isSelected()) {
          txtMaxInvoiceAmount.setValue(0.0);
        } else {
          txtMaxInvoiceAmount.clearField();
        }
        //accessible by default if checkbox is selected
        txtMaxInvoiceAmount.setEnabled(cbMaxInvoiceAmount.isSelected());
      }
    });
    //Text: MinInvoiceAmount
    txtMinInvoiceAmount = new JABSRealTextField(11, 2);
    txtMinInvoiceAmount.getAccessibleContext().setAccessibleName(cbMinInvoiceAmount.getText());
    txtMinInvoiceAmount.setPreferredSize(PERCENT_FIELD);
    //Text: MaxInvoiceAmount
    txtMaxInvoiceAmount = new JABSRealTextField(11, 2);
    txtMaxInvoiceAmount.getAccessibleContext().setAccessibleName(cbMaxInvoiceAmount.getText());
    txtMaxInvoiceAmount.setPreferredSize(PERCENT_FIELD);
    //checkbox auto_add_to_new_customer
    cbAutoAddToNewCustomer = new JABSCheckBox();
    cbAutoAddToNewCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    cbAutoAddToNewCustomer.setText(res.getString("Auto_Add_To_New"));
    //label lblTaxGroup
    TaxGroupPropertyChangeListener myActionListener = new TaxGroupPropertyChangeListener();
    lblTaxGroup = new JLabel();
    lblTaxGroup.setText(res.getString("Tax_Group"));
    //combo TaxGroup
    cmbTaxGroup = TaxGroupComboBox.createComboBox();
    cmbTaxGroup.setNotNull(true);
    cmbTaxGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbTaxGroup.addPropertyChangeListener(myActionListener);
    lblTaxGroup.setLabelFor(cmbTaxGroup);
    //turnoverGroup
    if (useTurnoverGroup) {
      //label label
      lblTurnoverGroup = new JLabel();
      lblTurnoverGroup.setText(res.getString("Turnover_Group"));
      // combo turnover group
      cmbTurnoverGroup = TurnoverGroupComboBox.createComboBox();
      cmbTurnoverGroup.setNotNull(true);
      cmbTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      lblTurnoverGroup.setLabelFor(cmbTurnoverGroup);
    }
    //tab for description / invoice linetypes
    tab = new JTabbedPane();
    invoiceTable = new InvoiceLineTypeChildTable(this);
    //flex fields
    if (hasFlexFields) {
      jFlexComp = new JFlexComponent("SpecialCharge", this);
    }
  }

 /**
  * Load system settings in case will use modules.
  *
  */
  private void loadSystemSettingsAndModules() {
    try {
      hasBDE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), 
														"BDE");
      hasSpecialChargeControl = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), 
    		  															"SPECIALCHARGECONTROL");
    }
    catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, e.getMessage());
    }
    // Two decimals are used when the plant's default currency cannot be loaded.
    decimals = 2; //default value if any problem obtaining default currency
    try {
      Country country = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry();
      country = (Country) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(country.getID(), Country.class);
      decimals = country.getDefaultCurrency().getDecimals();
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    useTurnoverGroup = false;
    try {
      useTurnoverGroup = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
    }
    catch (Exception ex) {
      ex.printStackTrace();
      ExceptionHandler.handle(ex, res.getString("Error_getting")+ "USETURNOVERGROUP"+res.getString("systemsetting_"));
    }
    allowChargeDeliveryFee = 0;
    try {
      allowChargeDeliveryFee = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWCHARGEDELIVERYFEE");
    }
    catch (Exception ex) {
      ex.printStackTrace();
      ExceptionHandler.handle(ex, res.getString("Error_getting")+ "ALLOWCHARGEDELIVERYFEE" + res.getString("systemsetting_"));
    }
    //flex fields
    hasFlexFields = false;
    try {
      hasFlexFields = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FLEXFIELDS");
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    //SpecialCharge  EU  or  AVALUETAXDEFINITION
    String sc = "EU";
    try {
      sc = ProxyAppServer.getInstance().getStringSettingValue("SPECIALCHARGE");
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex, res.getString("Error_getting")+ "SPECIALCHARGE" + res.getString("systemsetting_"));
    }
    isTaxDefinitionEU = true;
    // Only TAXDEFINITION decides isTaxDefinitionEU; when it cannot be read the EU default stays.
    sc="EU";
    try {
      sc = ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION");
      isTaxDefinitionEU = (sc.equals("EU")) ? true : false;
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex, res.getString("Error_getting") + "TAXDEFINITION" + res.getString("systemsetting_"));
    }
    isSettlementActive = ProxyAppServer.getInstance().isSettlementActive();
  }

  /**
   * jbInit.
   */
  protected void jbInit() {
    initialize();
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    //general info
    gridBagPanel.addComponent(lblCode, 1, 1);
    gridBagPanel.addComponent(txtCode, 1, 2, 1, 1);
    gridBagPanel.addComponent(lblDescription, 2, 1);
    gridBagPanel.addFilledComponent(txtDescription, 2, 2, 4, 1, GridBagConstraints.HORIZONTAL);
    //pre-panel
    gridBagPanel.addComponent(lblOld, 3, 3, 1, 1);
    gridBagPanel.addComponent(lblNew, 3, 4, 1, 1);
    gridBagPanel.addComponent(lblStartingFrom, 3, 5, 1, 1);
    //func panel
    gridBagPanel.addComponent(lblType, 4, 1);
    gridBagPanel.addComponent(rbFixedAmount, 4, 2, 1, 1);
    gridBagPanel.addComponent(txtOldFA, 4, 3, 1, 1);
    gridBagPanel.addComponent(txtNewFA, 4, 4, 1, 1);
    gridBagPanel.addComponent(dfStartDateFA, 4, 5, 1, 1);
    //second line
    gridBagPanel.addComponent(rbPercentage, 5, 2, 1, 1);
    gridBagPanel.addComponent(txtOldPerc, 5, 3, 1, 1);
    gridBagPanel.addComponent(txtNewPerc, 5, 4, 1, 1);
    gridBagPanel.addComponent(dfStartDatePerc, 5, 5, 1, 1);
    //The minimum amount
    gridBagPanel.addComponent(cbMinimumAmount, 6, 3, 2, 1);
    gridBagPanel.addComponent(txtMinimumAmount, 6, 5, 1, 1);
    //The maximum amount
    gridBagPanel.addComponent(cbMaximumAmount, 7, 3, 2, 1);
    gridBagPanel.addComponent(txtMaximumAmount, 7, 5, 1, 1);
    //Tabbed panel
    invoiceTable.setPreferredSize(new Dimension(300, 200));
    descriptionsGrid.setPreferredSize(new Dimension(300, 200));
    //general tab
    JPanel panelGeneral = jbInitGeneralTab();
    JPanel nPanel = new JPanel(new BorderLayout());
    nPanel.add(panelGeneral, BorderLayout.NORTH);
    tab.addTab(res.getString("titleGeneral"), nPanel);
    //invoiced line types
    tab.addTab(res.getString("Invoice_Line_Types"), invoiceTable);
    //foreign descriptions, if necessary
    if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
      tab.addTab(res.getString("Foreign_Descriptions"), descriptionsGrid);
    }
    if (hasFlexFields) {
      JPanel p = jFlexComp.initialize();
      if (p!=null) {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(p, BorderLayout.NORTH);
        tab.addTab(res.getString("titleFlexFields"), panel);
      }
    }
    //tabbed panel
    gridBagPanel.addFilledComponent(tab, 8, 1, 5, 3, GridBagConstraints.BOTH);
    //----------
    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.CENTER);
  }

  /**
   * Method for init general tab.
   *
   * @return a panel.
   */
  protected JPanel jbInitGeneralTab() {
    //create a new panel
    ABSGridBagPanel generalPanel = new ABSGridBagPanel();
    //heading 
    generalPanel.addFilledComponent(lblGeneral, 1, 1, 3, 1, GridBagConstraints.HORIZONTAL);
    generalPanel.addComponent(lblFrequency, 2, 1, 1, 1);
    generalPanel.addFilledComponent(cmbFrequency, 2, 2, 2, 1, GridBagConstraints.HORIZONTAL);
    generalPanel.addComponent(cbIncludeInInvoiceMinimum, 3, 2, 2, 1);
    generalPanel.addComponent(cbMinInvoiceAmount, 4, 2, 1, 1);
    generalPanel.addComponent(txtMinInvoiceAmount, 4, 3, 2, 1);
    generalPanel.addComponent(cbMaxInvoiceAmount, 5, 2, 1, 1);
    generalPanel.addComponent(txtMaxInvoiceAmount, 5, 3, 2, 1);
    generalPanel.addComponent(lblTaxGroup, 6,1,1,1);
    generalPanel.addFilledComponent(cmbTaxGroup, 6, 2, 2, 1, GridBagConstraints.HORIZONTAL);
    if (useTurnoverGroup) {
      generalPanel.addComponent(lblTurnoverGroup, 7,1,1,1);
      generalPanel.addFilledComponent(cmbTurnoverGroup, 7, 2, 2, 1, GridBagConstraints.HORIZONTAL);
    }
    //next to auto-custom
    generalPanel.addFilledComponent(cbAutoAddToNewCustomer, 8, 2, 2, 1, GridBagConstraints.HORIZONTAL);
    return generalPanel;
  }

  /**
   * Inner classes for select type of special charge.
   */
  private class RBItemListenerType implements ItemListener {
    /**
     * Method for check the item state is changed.
     *
     * @param ie the event to be processed.
     */
    public void itemStateChanged(ItemEvent ie) {
      if (ie.getStateChange() == ItemEvent.SELECTED) {
        // Set to -1 first, then to 1 or 2 from the selected button; only SELECTED events are
        // handled, so deselection of the other button is ignored.
        typeSelected = -1;
        //change visible and enable
        //fixed amount or percentage
        boolean fullAccess = (getAccessLevel() == 0);
        boolean fixedAmountLine = true;
        fixedAmountLine = rbFixedAmount.isSelected();
        typeSelected = (fixedAmountLine) ? 1 : 2;
        txtNewFA.setEnabled(fixedAmountLine && fullAccess);
        dfStartDateFA.setEnabled(fixedAmountLine && fullAccess);
        txtNewPerc.setEnabled(!fixedAmountLine && fullAccess);
        dfStartDatePerc.setEnabled(!fixedAmountLine && fullAccess);
        // Fixed-amount charges get read-only invoice line types, and switching to fixed amount
        // clears the table below.
        invoiceTable.setAccessLevel(fixedAmountLine ? 1 : getAccessLevel());
        // Changing type always drops any entered minimum and maximum; the checkboxes are enabled
        // only for percentage charges.
        txtMinimumAmount.setNotNull(false);
        txtMaximumAmount.setNotNull(false);
        txtMinimumAmount.clearField();
        txtMaximumAmount.clearField();
        txtMinimumAmount.setEnabled(false);
        txtMaximumAmount.setEnabled(false);
        cbMinimumAmount.setSelected(false);
        cbMaximumAmount.setSelected(false);
        cbMinimumAmount.setEnabled(!fixedAmountLine);
        cbMaximumAmount.setEnabled(!fixedAmountLine);
        //re-visible
        boolean enableRBs = typeSelected == 1;

        cmbFrequency.setOptionVisible(1, enableRBs && fullAccess); //weekly
        cmbFrequency.setOptionVisible(2, enableRBs && fullAccess); //by delivery
        cmbFrequency.setOptionVisible(5, enableRBs && fullAccess); //perdelivered piece
        cmbFrequency.setOptionVisible(6, enableRBs && fullAccess); //printed delivery
        cmbFrequency.setOptionVisible(7, enableRBs && fullAccess && (hasBDE || (allowChargeDeliveryFee ==1))); //normal visit
        cmbFrequency.setOptionVisible(8, enableRBs && fullAccess && (hasBDE || (allowChargeDeliveryFee ==1))); //special visit
        cmbFrequency.setOptionVisible(9, enableRBs && fullAccess); //every active wearer for every invoice
        cmbFrequency.setOptionVisible(10, enableRBs && fullAccess && !isSettlementActive); //per registered weight
        // Percentage charges fall back to frequency 3 (every invoice), which stays visible.
        if (!enableRBs) {
          cmbFrequency.setSelectedOption(3); //every invoice
        }
        //reinit
        if (fixedAmountLine) {
          invoiceTable.clearTable();
        }
      }
    }
  }

  /**
   * Inner classes for selected fixed amout.
   */
  private class FocusListenerFA extends FocusAdapter {
    //testing if the value is new
    /**
     * first time.
     */
    private boolean firstTime = true;

    /**
     * Constructor FocusListenerFA.
     */
    public FocusListenerFA() {
    }

    /**
     * Method for init the first time value.
     */
    public void init() {
      firstTime = true;
    }

    /**
     * Method for check focus is lost.
     *
     * @param e event to be processed.
     **/
    public void focusLost(FocusEvent e) {
      // Only the first focus loss after init copies previousValue into the old field, and only
      // when the new value differs from it.
      if (firstTime) {
        //if old value == new value, do nothing (ignore)
        if (previousValue == txtNewFA.getValue()) {
          return;
        }
        txtOldFA.setText(previousValue + "");
        //first time is false until init (override, insert, cancel);
        firstTime = false;
      }
    }
  }

  /**
   * Inner classes for selected percentage amount.
   */
  private class FocusListenerPerc extends FocusAdapter {
    //testing if the value the value is new
    /**
     * first time.
     */
    private boolean firstTime = true;

    /**
     * Constructor FocusListenerPerc.
     */
    public FocusListenerPerc() {
    }

    /**
     * Method for init the first time value.
     */
    public void init() {
      firstTime = true;
    }

    /**
     * Method for check focus is lost.
     *
     * @param e event to be processed.
     **/
    public void focusLost(FocusEvent e) {
      if (firstTime) {
        //if old value == new value, do nothing (ignore)
        if (previousValue == txtNewPerc.getValue()) {
          return;
        }
        txtOldPerc.setText(previousValue + "");
        //first time is false until init (override, insert, cancel);
        firstTime = false;
      }
    }
  }

  /**
   * Refreshes the turnover-group combo for the selected tax group.
   */
  private void refreshTurnoverGroupCombo() {
    final TaxGroup tg = (TaxGroup) cmbTaxGroup.getSelectedItem();
    // lastTaxGroup caches the ID the combo was last refreshed for (0 for no tax group, -1 for
    // non-EU, -2 initially) so the server is asked again only when it changes.
    if (isTaxDefinitionEU) { //EU
      if (tg == null) {
        if (lastTaxGroup != 0) {
          lastTaxGroup = 0;
          cmbTurnoverGroup.refresh(0);
        }
      } else {
        if (lastTaxGroup != tg.getID()) {
        //refresh combobox and turn group change
        lastTaxGroup = tg.getID();
        cmbTurnoverGroup.refresh(tg.getID());
        }
      }
      cmbTurnoverGroup.setSelectedItem(null);
    }
    else { //non-EU
      //const non country
      if (lastTaxGroup != -1) {
        lastTaxGroup = -1;
        cmbTurnoverGroup.refresh(-1);
      }
    }
  }

  /**
   * Inner class to refresh turnover-group combo-box when tax-combo changes.
   */
  private class TaxGroupPropertyChangeListener implements PropertyChangeListener {
    //////////////////////////////////////////////////////////////////////////////
    //methods of PropertyChangeListener

    /**
     * Method to process property change.
     *
     * @param evt .
     */
    public void propertyChange(PropertyChangeEvent evt) {
      //property name for combobox is selectedItem
      if (evt.getPropertyName().equals("selectedItem")) {
        //component should be changed in order to process the event
        if (evt.getSource() == cmbTaxGroup) {
          //if combo Turnover is null (in case turnover group is not used) abort processing
          if (cmbTurnoverGroup == null) {
            return;
          }
          refreshTurnoverGroupCombo();
        }
      }
    }
  }

  /**
   * Control which frequency is visible by type fixed amount.
   * Extends RBBtnGroupModel
   */
  private class FrequencyComboModel extends ABSRBBtnGroupModel {
    /**
     * Constructor FrequencyComboModel.
     */
    FrequencyComboModel() {
      // Array position is display order and differs from the option value, e.g. position 3 holds
      // value 3 but position 2 holds value 5; setOptionVisible and setSelectedOption take the
      // value.
      optionValues = new int[10];
      optionText = new String[10];
      optionValues[0] = 1;
      optionText[0] = res.getString("Weekly");
      optionValues[1] = 2;
      optionText[1] = res.getString("Every_Delivery");
      optionValues[2] = 5;
      optionText[2] = res.getString("PerDeliveredPiece");
      optionValues[3] = 3;
      optionText[3] = res.getString("Every_Invoice");
      optionValues[4] = 4;
      optionText[4] = res.getString("Every_DirectInvoice");
      optionValues[5] = 6;
      optionText[5] = res.getString("EveryPrintedDeliveryNote");
      optionValues[6] = 7;
      optionText[6] = res.getString("everyNormalVisit");
      optionValues[7] = 8;
      optionText[7] = res.getString("everySpecialVisit");
      optionValues[8] = 9;
      optionText[8] = res.getString("everyActiveWearerForEveryInvoice");
      optionValues[9] = 10;
      optionText[9] = res.getString("perRegisteredWeight");
    }
  }

  /**
   * Used to refresh some participating fields in the case the selected frequency
   * is 'Per delivered piece', 'Per printed delivery note',
   * 'Every active wearer for every invoice', 'Every normal visit', 'Every special visit'
   * or 'Per registered weight'
   */
  protected void refreshFieldsForFrequency() {
	  
    final int freq = cmbFrequency.getSelectedOption();
    
    // Invoice-amount bounds apply only to fixed amounts with frequency 1, 2, 3 or 4; otherwise
    // both bounds are cleared and locked.
    if ((rbPercentage.isSelected() == false) &&
            ((freq != 5)
            && (freq != 6)
            && (freq != 7)
            && (freq != 8)
            && (freq != 9)
            && (freq != 10))) {
      cbMinInvoiceAmount.setEnabled(getAccessLevel() == 0);
      cbMaxInvoiceAmount.setEnabled(getAccessLevel() == 0);
    }
    else {
      cbMinInvoiceAmount.setEnabled(false);
      cbMinInvoiceAmount.setSelected(false);
      txtMinInvoiceAmount.setEnabled(false);
      txtMinInvoiceAmount.setText("");
      cbMaxInvoiceAmount.setEnabled(false);
      cbMaxInvoiceAmount.setSelected(false);
      txtMaxInvoiceAmount.setEnabled(false);
      txtMaxInvoiceAmount.setText("");
    }
  }

  /**
   * Invoked when a property value has changed
   * On the frequency combo-box has been selected 'Per delivered piece', 'Per printed delivery note',
   * 'Every active wearer for every invoice', 'Every normal visit', 'Every special visit'
   * or 'Per registered weight' then disable the min- max- invoice participating fields
   *
   * @param evt .
   */
  public void propertyChange(PropertyChangeEvent evt) {
    super.propertyChange(evt);
    //from frequency cmb
    if (evt.getSource() == cmbFrequency ||
            evt.getSource() == rbPercentage ||
            evt.getSource() == rbFixedAmount) {
		
      refreshFieldsForFrequency();
    }
  }

  /**
   * Method for validation.
   *
   * @return boolean
   */
  protected boolean validateObject() {
    //validate the min-max-fields, not typeSelected == 1 defines what is selected -> changing
	
    if (!rbFixedAmount.isSelected() && cbMinimumAmount.isSelected()
            && cbMaximumAmount.isSelected()
            && txtMinimumAmount.getValue() >= txtMaximumAmount.getValue()) {
      JOptionPane.showMessageDialog(JSpecialCharge.this,
          res.getString("msgMinMaxAmount"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    //validate the minInvoiceAmount and maxInvoiceAmount
    if (cbMinInvoiceAmount.isSelected() && (txtMinInvoiceAmount.getText()==null
    		|| txtMinInvoiceAmount.getText().trim().equals(""))) {
    	JOptionPane.showMessageDialog(JSpecialCharge.this,
    			cbMinInvoiceAmount.getAccessibleContext().getAccessibleName()+
    			">  "+res.getString("msgShouldbefilled"),
    			res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    	return false;
    }
    if (cbMaxInvoiceAmount.isSelected() && (txtMaxInvoiceAmount.getText()==null
    		|| txtMaxInvoiceAmount.getText().trim().equals(""))) {
    	JOptionPane.showMessageDialog(JSpecialCharge.this,
    			cbMaxInvoiceAmount.getAccessibleContext().getAccessibleName()+
    			">  "+res.getString("msgShouldbefilled"),
    			res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    	return false;
    }
    // Minimum must be strictly below maximum; equal bounds are rejected.
    if (cbMinInvoiceAmount.isSelected() && cbMaxInvoiceAmount.isSelected()
            && txtMinInvoiceAmount.getValue() >= txtMaxInvoiceAmount.getValue()) {
      JOptionPane.showMessageDialog(JSpecialCharge.this,
          res.getString("msgMinMaxInvoiceAmount"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    //turnovergroup
    final boolean useTurnOverGroup = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
    final PersistentObject po = getCurrentObject();
    final SpecialCharge sc = (SpecialCharge) po;

    //validate the changing code,
	//the new code txtCode must be compare with the old code previousCodeValue
    if (getMode() == 2 && useTurnOverGroup) {
      if (previousCodeValue.compareTo(sc.getCode()) != 0) {
        boolean hasSpecialLineType = false;
        try {
          hasSpecialLineType = ProxyAppServer.getInstance().getBillingMgr().
                  hasUnSettledInvoiceLine(previousCodeValue);
          if (hasSpecialLineType) {
            JOptionPane.showMessageDialog(JSpecialCharge.this,
                res.getString("msgSpecialInvoiceLine"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
        } catch (Exception ex) {
          ExceptionHandler.handleWithDialog(ex, "");
          return false;
        }
      }
    }
    //validate changing tax-group, if tax definition is EU and turnover groups are used
    //and the tax selected group on combo-box is modified, and oldTaxGroup is not null, 
    //and TaxGroup on combo-box is different of null
    if (isTaxDefinitionEU && useTurnoverGroup && (oldTaxGroup != null) && (cmbTaxGroup.getSelectedItem() != null)) {
      final long newTaxGroupID = ((TaxGroup) cmbTaxGroup.getSelectedItem()).getID();
      if (oldTaxGroup.getID() != newTaxGroupID) {
        long noOfCustomers = 0;
        try {
          noOfCustomers = ProxyAppServer.getInstance().
                  getBillingMgr().getNoOfCustGDefTaxChangedForSpecialCharge(scID, newTaxGroupID);
        }
        catch (Exception ex) {
          ExceptionHandler.handleWithDialog(ex, "");
          return false;
        }
        if (noOfCustomers > 0) {
          JOptionPane.showMessageDialog(JSpecialCharge.this,
              res.getString("msgTaxGroup1") + " " + noOfCustomers + " " + res.getString("msgTaxGroup2"));
          return false;
        }
      }
    }
    //invoice line type
    invoiceTable.setSpecialChargeForSpecialChargeDeletedForCurrentPO(false);

    //flex fields
    if (hasFlexFields) {
      boolean isValidateObject = jFlexComp.validateObject();
      if (!isValidateObject) {
        return false;
      }
    }
    return super.validateObject();
  }

  /**
   * set fields visible.
   *
   * @param visible .
   */
  private void setFieldsVisible(boolean visible) {
	  
	//pre-panel
	lblOld.setVisible(visible);
	lblNew.setVisible(visible);
	lblStartingFrom.setVisible(visible);
	  
	//func panel
	txtOldFA.setVisible(visible);
	txtNewFA.setVisible(visible);
	dfStartDateFA.setVisible(visible);
	txtOldPerc.setVisible(visible);
	txtNewPerc.setVisible(visible);
	dfStartDatePerc.setVisible(visible);
	cbMinimumAmount.setVisible(visible);
	cbMaximumAmount.setVisible(visible);
	txtMinimumAmount.setVisible(visible);
	txtMaximumAmount.setVisible(visible);
	cbMinInvoiceAmount.setVisible(visible);
	cbMaxInvoiceAmount.setVisible(visible);
	txtMinInvoiceAmount.setVisible(visible);
	txtMaxInvoiceAmount.setVisible(visible);
	cbAutoAddToNewCustomer.setVisible(visible);
  }
}
