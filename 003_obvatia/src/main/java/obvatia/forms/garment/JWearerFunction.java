/*
 * Swing form panel that views, edits and creates one wearer function, either a customer's own or a
 * contract's. initialize builds the widgets and reads module flags from the app server, and jbInit
 * lays them out as a grid plus, when optional features are on, a tabbed area. mapObjectToScreen
 * loads the customer and then fills and enables the widgets. mapScreenToObject copies them back
 * before create or store sends the object to the garment manager. The customer, the checkUnimatGD
 * flag, the module flags and the business-unit EAN prefix are set during construction and mapping
 * and then read by validation, saving and the listeners, so the object must be mapped to the
 * screen before it is validated or saved. Changes in the default inventory table recompute the
 * read-only total price, and price changes in the price field can open a dialog for updating
 * wearer prices.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.contract.ContractStdInventory;
import obvatia.bl.contract.ContractWearerFunction;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.EDIFactNumber;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerFunction;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;

/**
 *  Presentation object used as part of the list form for viewing, modifying and adding wearer
 *  functions of a customer.<br>
 *  The default wearer prices and the default inventory table form part of the wearer function.<br>
 *  For customers with a Unimat garment dispenser a dummy pool wearer is assigned to the wearer
 *  function.
 */

public class JWearerFunction extends JABSPresentationObject { 
  /**
   * Resource bundle for every label and message; it is loaded at the start of initialize, so the
   * inner combo model, which reads it in its constructor, must be created after that point.
   */
  ABSResourceBundle res;
  protected JLabel lblCustomer;
  /**
   * Its background colour is compared with the user-info colour after mapping to decide whether
   * the info button is laid out next to it.
   */
  protected JABSRedisplayCustomer txtCustomer; 
  private JLabel lblCode;
  private JABSStringTextField txtCode;
  private JLabel lblDescription;
  private JABSStringTextField txtDescription;
  private JABSFaddingLabel titleDefaults;
  protected JLabel lblDefaultDispenseCredit;
  protected JABSSpinField sfDefaultDispenseCredit;
  private JLabel lblFixedWearerPrice;
  /**
   * Holds every price period of the wearer function, not only the current one; its price type is
   * switched to the contract type when a contract wearer function is mapped.
   */
  private JABSPriceField prField;
  private JABSFaddingLabel titleSpecialGradingDefaults;
  private JABSFaddingLabel titleUnimat;
  private JABSCheckBox  cbMinimumGrade;
  private JABSCheckBox cbMaximumGrade; 
  private QualityGradeComboBox cmbMinimumGrade;
  private QualityGradeComboBox cmbMaximumGrade;
  /**
   * Default inventory rows of the wearer function; every table change triggers
   * actionDisplayTotalPrice through the override in initDefaultInventoriesTable.
   */
  private StandardInventoryTable defaultInventories;
  private JABSFaddingLabel lblSpecificLabelLayouts;
  protected JABSCheckBox cbSpecificCodeLabel;
  protected JABSCheckBox cbSpecificNameLabel;// specific label layout for names
  protected LabelLayoutComboBox cmbCodeLabelLayout;//used, when cbSpecificCodeLabel checkbox is checked
  protected LabelLayoutComboBox cmbNameLabelLayout;

  private JLabel lblTotalPrice;
  private JABSRealTextField txtTotalPrice;
  
  private JLabel lblExportGDCode;
  private JABSStringTextField txtExportGDCode;
  /**
   * Customer resolved by loadCustomer for the current object; it can be null, and most of the
   * mapping and validation steps are skipped or cut short in that case.
   */
  Customer customer;
  /**
   * Server setting read once in the constructor; it stays false if reading fails, and it controls
   * the total price display and the flag passed to the inventory table's populate.
   */
  boolean wearerInventPriceSetting;
  /**
   * Set by actionDisplayTotalPrice when any default inventory row has no actual price;
   * validateObject reads it only to show a non-blocking warning.
   */
  boolean missingPrice = false;
  /**
   * Object last mapped to the screen; loadCustomer stores the resolved customer on it, and the
   * price dialog in MyListener is given this instance.
   */
  protected WearerFunction wearerFunction;
  /**
   * Business unit ILN number read once in the constructor; 0 is treated everywhere as no number,
   * which leaves the EAN prefix and check digit blank.
   */
  long buEANNumber;

  /**
   * True only when the customer's garment dispenser reports interface 3 or 4; it drives the pool
   * wearer combo, whether a pool wearer is saved, and the all-digits rule for codes in
   * validateObject.
   */
  boolean checkUnimatGD = false;
  
  private JABSFaddingLabel titleGarmentDispenser;
  private JABSFaddingLabel titleEDIfakt;
  private JABSFaddingLabel titleWearerWebPortal;

  private WearerComboBox cmbWearer;
  private JLabel  lblUnimat;
  /**
   * Set from the EDIFAKT module check in initialize; it decides whether the EAN fields are laid
   * out, mapped, saved and validated.
   */
  boolean useModuleEditFakt;
  private JLabel lblEANNumber;//EAN Number for edifakt
  private JABSRedisplayField txtEANNumberBU;//Digits 1-7, gets filled from the Businessunit
  private JABSStringTextField txtEANNumber;//5 digits for the data entry
  private JABSRedisplayField txtCheckDigit;//the calculated check digit in redisplay
  private JABSComboBox cmbAllowOrderingViaWeb;
  private ABSRBBtnGroup rbOrderingOption;
  
  private JLabel lblAllowOrderingViaWeb;
  private JLabel lblOrderingOption;

  /**
   * These two module flags are read in initialize and read again on every mapObjectToScreen; web
   * ordering is handled only when both are true.
   */
  private boolean hasBKLINTERNET = false;
  private boolean hasWEARERWEB = false;

  //"WearerGarmentsBudget" MODULE
  private boolean useWearerGarmentsBudget;
  private JABSFaddingLabel titleGarmentsBudget;
  private JLabel lblInitialBudget;
  private JABSSpinField spInitialBudget;
  private JLabel lblPoints;
  private JLabel lblAnnualBudget;
  private JLabel lblPoints2;
  private JABSSpinField spAnnualBudget;
  private JLabel lblAddAnnualBudget;
  private ABSRBBtnGroup btnAddAnnualBudget;
  private JLabel lblAnnualBudgetIncrease;
  private JABSCheckBox cbKeepNot;

  /**
   * Main grid holding the fixed fields; addInfoBtn removes and re-adds the customer field in it.
   */
  protected ABSGridBagPanel gridBagPanel;
  /**
   * Records whether the info button is currently laid out, so addInfoBtn can skip work when
   * nothing changes.
   */
  private boolean saveInfo;
  private JABSButton btnInfo;

  /**
   * At most one such dialog is kept; MyListener disposes the previous one before it opens a new
   * one.
   */
  UpdateWearerPricesDialog updateWearerPricesDialog;
  
  /**
   *  Constructor for the class, which creates an empty form.
   */
  public JWearerFunction() {  
    // The form starts on a fresh WearerFunction so it can show an empty object before any load.
    setCurrentObject(new WearerFunction()); 
    try {
		// A failure here is passed to ExceptionHandler, and the setting keeps its default of
		// false.
		wearerInventPriceSetting = ProxyAppServer.getInstance().getBooleanSettingValue("WEARERINVENTPRICE");
	} catch (Exception e) {
		ExceptionHandler.handle(e);
	}
    // Read once here; the EAN prefix shown later is derived from this value and not read again.
    buEANNumber = ABSSettings.getCurrentBusinessUnit().getILNNumber();
  }

  /**
   * The license module annotation marks this field for the CONTRACTMANAGEMENT check; in this form
   * it is only read in mapObjectToScreen, to make the form read-only under an enforced compliancy
   * rule.
   */
  @LicenseModuleAvailable(moduleCode = "CONTRACTMANAGEMENT")
	private boolean hasCONTRACTMANAGEMENT;

  /**
   *  Maps the wearer function to the screen fields.<br>
   *  The wearer price is only visible if the customer allows a wearer total price.
   * 
   * @param po 
   *      The current wearer function, which is mapped to the screen.
   */ 
  @Override
  protected void mapObjectToScreen(PersistentObject po) { 
	  // Any object passed in must be a WearerFunction or a subclass such as
	  // ContractWearerFunction; the cast fails otherwise.
	  wearerFunction = (WearerFunction) po;
	  // Both web-ordering values are taken from the object before any other step and used near the
	  // end, when an existing wearer function's web-ordering widgets are set.
	  int allowOrderingViaWeb = wearerFunction.getAllowOrderingViaWeb();
	  int allowOrderingViaWebMode = wearerFunction.getAllowOrderingViaWebMode();
	  // Without a customer the method returns here and leaves every other widget with its previous
	  // content.
	  loadCustomer();
    if(!displayCustomer()) return;

    // Throughout this form, fields become editable only when the access level is 0, so the parent
    // form's level is copied first.
    if(getParentDataEntryForm() != null)
        setAccessLevel(getParentDataEntryForm().getAccessLevel());

    lblExportGDCode.setVisible(customer != null && customer.isUsesGarmentDispenser());
    txtExportGDCode.setVisible(customer != null && customer.isUsesGarmentDispenser());
    // Reset before each mapping, so a dispenser state left over from a previously shown customer
    // cannot carry over.
    checkUnimatGD = false;
    //check whether the customer is an Unimat type dispenser customer
    if (customer != null) {
    	try {
    		// A null dispenser or a lookup exception leaves the flag false, so the pool wearer
    		// handling is then skipped.
    		CustomerGarmentDispenser cgd = (CustomerGarmentDispenser) ProxyAppServer.getInstance().getGarmentMgr().getCustomerGarmentDispenserNoErrorMessage(customer.getID());
			checkUnimatGD = cgd != null && (cgd.getInterfaceI() == 3 || cgd.getInterfaceI() == 4);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
    }

    // Must come after loadCustomer, because it dereferences the customer's default label layouts.
    loadSpecificLabelLayouts(); // depends on the loaded customer

    txtCode.setText(wearerFunction.getCode());
    txtExportGDCode.setText(wearerFunction.getExportGDCode());
    txtDescription.setText(wearerFunction.getDescription());
    sfDefaultDispenseCredit.setIntValue(wearerFunction.getDefaultDispenseCredit());

    // The checkbox mirrors whether a special grade is stored; the combo is editable only when a
    // grade is present and the access level is 0.
    if(wearerFunction.getSpecialMinimumGrade() == null){
    	cbMinimumGrade.setSelected(false);
    	cmbMinimumGrade.setEnabled(false);
    }else{
    	cbMinimumGrade.setSelected(true);
    	cmbMinimumGrade.setEnabled(getAccessLevel() == 0);
    }
    cmbMinimumGrade.setSelectedItem(wearerFunction.getSpecialMinimumGrade());
    if(wearerFunction.getSpecialMaximumGrade() == null){
    	cbMaximumGrade.setSelected(false);
    	cmbMaximumGrade.setEnabled(false);
    }else{
    	cbMaximumGrade.setSelected(true);
    	cmbMaximumGrade.setEnabled(getAccessLevel() == 0);
    }
    cmbMaximumGrade.setSelectedItem(wearerFunction.getSpecialMaximumGrade());

    // Only the code label combo is selected here; the name label combo is selected inside
    // loadSpecificLabelLayouts.
    cmbCodeLabelLayout.setSelectedItem(wearerFunction.getCodeLabelLayout());
    if(useModuleEditFakt){
      if(buEANNumber != 0){
        // The ILN is left-padded to 13 digits and its first 7 digits form the prefix, e.g.
        // 4012345678901 gives 4012345, and 4012345 pads to 0000004012345 and gives 0000004.
        txtEANNumberBU.setText(ABSUtil.LeftPad(String.valueOf(buEANNumber), 13, '0').substring(0, 7));
      }else{
        txtEANNumberBU.setText("");
      }
      // -999 is the stored value for "no EAN number" and is shown as an empty field; other values
      // are padded to 5 digits, e.g. 42 becomes 00042.
      if(wearerFunction.getEANNumber() != -999){
        txtEANNumber.setText(ABSUtil.LeftPad(String.valueOf(wearerFunction.getEANNumber()), 5, '0'));
      }else{
        txtEANNumber.setText("");
      }
      if(buEANNumber != 0 && wearerFunction.getEANNumber() != -999){
        // The 7-digit prefix and the 5-digit part are joined into a 12-digit number, e.g. 4012345
        // and 00042 give 401234500042, which is passed to calculateCheckDigit; the check digit is
        // shown only when both parts exist.
        txtCheckDigit.setText(String.valueOf(EDIFactNumber.calculateCheckDigit(Long.parseLong(txtEANNumberBU.getText() + txtEANNumber.getText()))));
      }else{
        txtCheckDigit.setText("");
      }
    }

    // Contract wearer functions use the contract price type, and both price widgets take their
    // fraction digits from the customer's currency.
    if(po instanceof ContractWearerFunction){
    	prField.setPriceType("CONTRACTDEFAULTWEARERPRICE");
    	prField.refresh();
    	prField.setFractionDigits(getDecimals());
    	txtTotalPrice.setFractionDigits(getDecimals());
    }
    
    // The pool wearer combo is required and shown only for the dispenser case on a customer's own
    // wearer function; the assigned wearer is reloaded by ID so the combo can select the full
    // object.
    if(checkUnimatGD && !(po instanceof ContractWearerFunction)){
      try{
        titleGarmentDispenser.setVisible(false);
        cmbWearer.setVisible(true);
        lblUnimat.setVisible(true);
        cmbWearer.setEnabled(true);
        cmbWearer.setNotNull(true);
        cmbWearer.refreshUNIMAT(customer.getID());
        titleUnimat.setVisible(true);
        titleUnimat.setText(res.getString("titleUnimat_Text"));
        if(wearerFunction.getDummyForPoolWearer() != null){
          Wearer wearer = (Wearer)ProxyAppServer.getInstance().getGarmentMgr().genericLoad(wearerFunction.getDummyForPoolWearer().getID(), Wearer.class);
          cmbWearer.setSelectedItem(wearer);
          // When modifying (mode 2) with editable access, a wearer function that already has a
          // pool wearer keeps it: the combo is locked.
          if(getAccessLevel() == 0 && getMode() == 2){
            cmbWearer.setEnabled(false);
          }
        }else{
          cmbWearer.setSelectedItem(null);
        }
      }catch(Exception e){
        ExceptionHandler.handle(e);
      }
    }else{
    	titleGarmentDispenser.setVisible(false);
      cmbWearer.setVisible(false);
      lblUnimat.setVisible(false);
      // Clearing the not-null flag keeps the hidden combo from being required when the form is
      // checked.
      cmbWearer.setNotNull(false);
      titleUnimat.setText(" ");
      titleUnimat.setVisible(false);
    }

    // The total price appears only with the inventory price setting on and rent specification 6;
    // it is read-only and computed from the default inventory rows.
    if(wearerInventPriceSetting && customer != null && customer.getGarmentRentSpecification() == 6){
    	lblTotalPrice.setVisible(true);
    	txtTotalPrice.setVisible(true);
    	txtTotalPrice.setFractionDigits(getDecimals());
    	txtTotalPrice.setEnabled(false);
    	// actionDisplayTotalPrice returns at once for a hidden field, so the field must be made
    	// visible before this call.
    	actionDisplayTotalPrice();
    }else{
    	lblTotalPrice.setVisible(false);
    	txtTotalPrice.setVisible(false);
    }

    // The budget spinners are cleared before the stored values are set; when the feature does not
    // apply they are only disabled, and mapScreenToObject resets the stored values on save.
    if(useWearerGarmentsBudget && customer != null && customer.isWearerGarmentsBudget()){
    	spInitialBudget.setEnabled(true);
    	spInitialBudget.clearField();
    	spAnnualBudget.setEnabled(true);
    	spAnnualBudget.clearField();
    	btnAddAnnualBudget.setEnabled(true);
    	cbKeepNot.setEnabled(true);
	    spInitialBudget.setIntValue(wearerFunction.getInitialWearerBudget());
	    spAnnualBudget.setIntValue(wearerFunction.getAnnualWearerBudget());
	    btnAddAnnualBudget.setSelectedValue(wearerFunction.getAddAnnualBudget());
	    cbKeepNot.setSelected(wearerFunction.isKeepWearerBudget());
    }else{
    	spInitialBudget.setEnabled(false);
    	spAnnualBudget.setEnabled(false);
    	btnAddAnnualBudget.setEnabled(false);
    	cbKeepNot.setEnabled(false);
    }
    
    defaultInventories.setDecimals(getDecimals());
    // For contract wearer functions the flag is the price setting alone; for customer wearer
    // functions it also needs a customer that does not allow a wearer total price.
    defaultInventories.populate(po instanceof ContractWearerFunction ? wearerInventPriceSetting : wearerInventPriceSetting && customer != null && !customer.isAllowWearerTotalPrice());
    
    // Everything below dereferences the customer, so the price field, web-ordering widgets, info
    // button and compliancy lock are all left untouched when it is null.
    if(customer == null) return;
    
    // With a garment dispenser, the code can be edited only for a new wearer function (mode other
    // than 2) and the dispense credit is editable; without one, the credit is disabled.
    if(customer.isUsesGarmentDispenser()){
      sfDefaultDispenseCredit.setEnabled(getAccessLevel() == 0);
      txtCode.setEnabled(getAccessLevel() == 0 && getMode() != 2);
    }else{
      sfDefaultDispenseCredit.setEnabled(false);
      txtCode.setEnabled(getAccessLevel() == 0);
    }

	prField.setCustomer(customer);
	prField.refresh();
	// For rent specification 7 the fixed price is shown only when the customer's invoice frequency
	// ID is not 0; for other specifications it is shown whenever the total price is allowed.
	if(customer.isAllowWearerTotalPrice()){
		lblFixedWearerPrice.setVisible(customer.getGarmentRentSpecification() == 7 ? customer.getInvoiceFrequency().getID() != 0 : true);
		prField.setVisible(customer.getGarmentRentSpecification() == 7 ? customer.getInvoiceFrequency().getID() != 0 : true);
		prField.setFractionDigits(getDecimals());
	}else{
	    lblFixedWearerPrice.setVisible(false);
	    prField.setVisible(false);
	}

    try{
        // These flags are read again on every mapping and overwrite the values from initialize; if
        // the first call succeeds and the second throws, only the first flag is updated.
        hasBKLINTERNET = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLINTERNET");
        hasWEARERWEB = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEARERWEB");
      }catch(Exception e){
        ExceptionHandler.handle(e);
      }
    if (hasBKLINTERNET && hasWEARERWEB) {
	    CustomerInternetOptions cio = null;
	    try {
	    	cio = (CustomerInternetOptions) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInternetOptionsForCustomer(customer.getID());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	    // A failed options lookup leaves cio null, which disables both web-ordering widgets.
	    cmbAllowOrderingViaWeb.setEnabled(customer.isInternetOrdering() && cio != null && cio.isGarmentsWebPortal() && cio.isWearerWebPortal());
	    rbOrderingOption.setEnabled(customer.isInternetOrdering() && cio != null && cio.isGarmentsWebPortal() && cio.isWearerWebPortal());
        // A new wearer function always starts at value 0 for both widgets, whatever the object
        // holds; existing ones show the values captured at the start of the method.
        if (getAccessLevel() == 0 && getMode() != 2) {// editable and not in modify mode: new wearer function
        	cmbAllowOrderingViaWeb.setSelectedItem(getAllowOrderingViaWebItem(0));// default item Not allowed
        	rbOrderingOption.setSelectedValue(0);// default option
        }else{
        	cmbAllowOrderingViaWeb.setSelectedItem(getAllowOrderingViaWebItem(allowOrderingViaWeb));
        	rbOrderingOption.setSelectedValue(allowOrderingViaWebMode);
        }
	}
    
    // The customer display signals extra customer information through its background colour;
    // addInfoBtn re-lays out the grid only when this result differs from the current layout.
    if (txtCustomer.getBackground() == ABSSettings.COLOR_USERINFO) {
      addInfoBtn(true);
    } else {
      addInfoBtn(false);
    }

	// This runs after every widget has been enabled, so under rule 2 the form is switched to
	// access level 1 only once mapping is complete.
	if (hasCONTRACTMANAGEMENT && getMode() == 2) {// Contract Compliancy Rule
		int compliancyRule = wearerFunction.getContractCompliancyRule();
		boolean isCompliancyRuleEnforced = (compliancyRule == 2);
		if (isCompliancyRuleEnforced) {// enforced rule: the wearer function cannot be changed
			setAccessLevel(1);
		}
	}
  }

  /**
   *  Loads the customer (depends on context).
   */ 
  protected void loadCustomer() {
	    // The customer on the object is used when present. Otherwise the parent object's customer
	    // is reloaded with full details and its currency is loaded, so getDecimals can read the
	    // decimals. The result is stored on the object, so later calls skip the reload.
	    customer = wearerFunction.getCustomer();
	    if(customer == null){
	      customer = (Customer)getParentObject();
			try {
				if (customer != null) {
					customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
					Currency currency = (Currency)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(customer.getCurrency().getID(), Currency.class);
					customer.setCurrency(currency);
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
	      wearerFunction.setCustomer(customer);
	    }
  }

  /**
   *  Sets the customer display.
   * 
   * @return  Flag if the customer has been set correctly
   */ 
  protected boolean displayCustomer() {
    // Returns false for a null customer, which makes mapObjectToScreen stop early.
    if(customer != null){
      txtCustomer.setCustomer(customer);
      return true;
    }else{
      return false;
    }
  }

  /**
   *  Finds the customer's decimals for the price field.
   *  
   * @return  The decimals count for this customer
   */ 
  protected int getDecimals() {
	// Needs a customer with a loaded currency; e.g. a currency with 2 decimals makes the price
	// fields show two fraction digits.
	return customer.getCurrency().getDecimals();
  }

  /**
   *  Loads the specific label layouts if needed.
   */ 
  protected void loadSpecificLabelLayouts() {
	  // A specific layout can be chosen only when the customer has a default layout of that kind
	  // and the access level is 0; each checkbox mirrors whether the wearer function stores a
	  // layout.
	  cbSpecificCodeLabel.setEnabled(getAccessLevel() == 0 && customer.getCodeLabelLayout() != null);
	  cbSpecificNameLabel.setEnabled(getAccessLevel() == 0 && customer.getNameLabelLayout() != null);
	  if (wearerFunction.getCodeLabelLayout() == null) {
		cbSpecificCodeLabel.setSelected(false);
		cmbCodeLabelLayout.setEnabled(false);
	  } else {
		cbSpecificCodeLabel.setSelected(true);
		cmbCodeLabelLayout.setEnabled(getAccessLevel() == 0 && customer.getCodeLabelLayout() != null);
	  }
	  // The name label selection is made here, while the code label selection is made by the
	  // caller after this method returns.
	  cmbNameLabelLayout.setSelectedItem(wearerFunction.getNameLabelLayout());
	  if (wearerFunction.getNameLabelLayout() == null) {
		cbSpecificNameLabel.setSelected(false);
		cmbNameLabelLayout.setEnabled(false);
	  } else {
		cbSpecificNameLabel.setSelected(true);
		cmbNameLabelLayout.setEnabled(getAccessLevel() == 0 && customer.getNameLabelLayout() != null);
	  }
  }

  /**
   *  Maps the screen fields to the wearer function.<br>
   *  New default inventory entries get the code (and the customer or the contract) of the
   *  wearer function.
   * 
   * @param po 
   *      The object to store the wearer function to.
   */ 
  @Override
  protected void mapScreenToObject(PersistentObject po) { 
    // contractID stays -1 for a customer's own wearer function; it is used only for new inventory
    // rows of a contract wearer function.
    WearerFunction wearerfunction = null;
    long contractID = -1;
    if (po instanceof ContractWearerFunction) {
      wearerfunction = (ContractWearerFunction)po;
      contractID = ((ContractWearerFunction)wearerfunction).getContractID();
    } else {
      wearerfunction = (WearerFunction)po;
    }
    // This local customer shadows the field; it comes from the object or, failing that, from the
    // parent object, with no server reload.
    Customer customer = wearerfunction.getCustomer();
    if (customer == null) {
      customer = (Customer)getParentObject();
    }
      
    wearerfunction.setCode(txtCode.getText());
    wearerfunction.setExportGDCode(txtExportGDCode.getText());
    wearerfunction.setDescription(txtDescription.getText());
    wearerfunction.setDefaultDispenseCredit(sfDefaultDispenseCredit.getIntValue());
    // Contract wearer functions keep whatever customer they already hold; only customer wearer
    // functions get it set here.
    if(!(wearerfunction instanceof ContractWearerFunction)){
    	wearerfunction.setCustomer(customer);
    }
    wearerfunction.setSpecialMinimumGrade((QualityGrade)cmbMinimumGrade.getSelectedItem());
    wearerfunction.setSpecialMaximumGrade((QualityGrade)cmbMaximumGrade.getSelectedItem());
    wearerfunction.setCodeLabelLayout((LabelLayout)cmbCodeLabelLayout.getSelectedItem());
    wearerfunction.setNameLabelLayout((LabelLayout)cmbNameLabelLayout.getSelectedItem());
    // All price periods from the price field are stored together with the one the field marks as
    // the current price.
    wearerfunction.setWearerPrices(prField.getAllPrices());
    wearerfunction.setActualPrice(prField.getPersistentObject());
    if (useModuleEditFakt) {
      // An empty field, or one showing its not-null placeholder text, is stored as -999; otherwise
      // the digits are parsed, e.g. 00042 becomes 42. The field accepts only digits.
      if (txtEANNumber.getText().equals(txtEANNumber.getNotNullText()) || txtEANNumber.getText().equals("")) {
        wearerfunction.setEANNumber(-999);
      } else {
    	wearerfunction.setEANNumber(Integer.parseInt(txtEANNumber.getText()));
      }
    }
    Iterator it;
    // In mode 4, each inventory row flagged 'I' gets the owner keys of this wearer function: the
    // contract ID and code for contract rows, the customer and code otherwise. Rows with any other
    // flag are not changed.
    if (getMode() == 4 && wearerfunction.getDefaultInventories() != null) {
      it = wearerfunction.getDefaultInventories().iterator();
      StandardInventory si;
      while (it.hasNext()) {
        si = (StandardInventory)it.next();
        if(si.getDbFlag() == 'I'){
          if (si instanceof ContractStdInventory) {
        	((ContractStdInventory)si).getContractWearerFunction().setContractID(contractID);
			((ContractStdInventory)si).getContractWearerFunction().setCode(wearerfunction.getCode());
          } else {
        	si.getWearerFunction().setCustomer(customer);
        	si.getWearerFunction().setCode(wearerfunction.getCode());
          }
        }
      }
    }
    // A pool wearer is stored only in the dispenser case; in every other case any earlier
    // assignment is cleared to null.
    if (checkUnimatGD) {
      wearerfunction.setDummyForPoolWearer(((Wearer)cmbWearer.getSelectedItem()));
    }else {
    	wearerfunction.setDummyForPoolWearer(null);
    }
    // The second branch covers every case the first does not, so without the budget feature the
    // values are always reset to 0, 0, 0 and keep-budget true.
    if (useWearerGarmentsBudget && customer.isWearerGarmentsBudget()) {
    	wearerfunction.setInitialWearerBudget(spInitialBudget.getIntValue());
    	wearerfunction.setAnnualWearerBudget(spAnnualBudget.getIntValue());
    	wearerfunction.setAddAnnualBudget(btnAddAnnualBudget.getSelectedValue());
    	wearerfunction.setKeepWearerBudget(cbKeepNot.isSelected());
    } else if (!useWearerGarmentsBudget || (useWearerGarmentsBudget && !customer.isWearerGarmentsBudget())) {// reset values
    	wearerfunction.setInitialWearerBudget(0);
    	wearerfunction.setAnnualWearerBudget(0);
    	wearerfunction.setAddAnnualBudget(0);
    	wearerfunction.setKeepWearerBudget(true);
	}
    // The combo's display text is turned back into 0, 1 or 2; without both modules the stored
    // web-ordering values stay as they were.
    if(hasBKLINTERNET && hasWEARERWEB){
    	wearerfunction.setAllowOrderingViaWeb(getAllowOrderingViaWebValue((String) cmbAllowOrderingViaWeb.getSelectedItem()));
        wearerfunction.setAllowOrderingViaWebMode(rbOrderingOption.getSelectedValue());
    }
  }

  /**
   *  Loads the current (detailed) wearer function object.
   * 
   * @return The wearer function loaded from the database
   */ 
  @Override
  public PersistentObject load(long id) throws Exception {
    // Uses the display variant of the wearer function lookup; the result is what mapObjectToScreen
    // later receives.
    PersistentObject po = ProxyAppServer.getInstance().getGarmentMgr().getWearerFunctionForDisplay(id);
    return po;
  }

  /**
   *  Stores the wearer function to the database. Shows an error message if the code is not unique.
   * 
   * @throws    Exception
   *      If the store procedure doesn't work properly.
   */ 
  @Override
  public void store() throws Exception {
    // On a duplicate code the user sees the error message, and the exception is still rethrown so
    // the caller can abort the save.
    try{
      ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
    }catch(UniqueConstrainedException e){
      showUniqueErrorMessage();
      throw e;
    }
  }

  /**
   *  Creates the wearer function in the database and sets its new ID. Shows an error message if the
   *  code is not unique.
   * 
   * @throws    Exception
   *      If the creation procedure doesn't work properly.
   */ 
  @Override
  public void create() throws Exception {
    try{
      PersistentObject po = getCurrentObject();
      // The ID returned by the server is written back to the current object so later stores update
      // that record.
      po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
    }catch(UniqueConstrainedException e){
      showUniqueErrorMessage();
      throw e;
    }
  }

  /**
   *  Output the error message if the wearer function code isn't unique.
   */ 
  private void showUniqueErrorMessage() {
    // Shared by create and store for a unique constraint failure.
    JOptionPane.showMessageDialog(this, res.getString("msgDuplicateWearerFunctions"),
        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
  }

  /**
   *  Removing a wearer function is not done by this form, so this does nothing.
   * 
   * @throws    Exception
   *      Never thrown here.
   */ 
  @Override
  public void remove() throws Exception {
  }
  
  public void actionDisplayTotalPrice(){
	// A hidden field returns at once and leaves missingPrice at its previous value.
	if (!txtTotalPrice.isVisible()) return;
	double totalPrice = 0d;
	missingPrice = false;
    // Total = sum of put-in-use × actual price, e.g. rows 3 × 2.50 and 2 × 4.00 give 15.50. If any
    // row has no actual price, the field is blanked and missingPrice is set. An empty list shows
    // 0, and a null list shows a blank field.
    ArrayList data = defaultInventories.getTableModel().getDataArray();
    if(data != null){
      Iterator it = data.iterator();
      while(it.hasNext()){
        StandardInventory si = (StandardInventory)it.next();
        if(si.getActualPrice() != null){
          totalPrice += si.getPutInUse() * si.getActualPrice().getPrice();
        }else{
        	missingPrice=true;
        }
      }
      if (missingPrice){
    	  txtTotalPrice.setText("");
      }else{
    	  txtTotalPrice.setValue(totalPrice);
      }
    }else{
    	txtTotalPrice.setText("");
    }
  }  
    /**
    *  Creates the components of the wearer function form and reads the module settings.
    */ 
  protected void initialize() { 
	
	// The bundle must be loaded first; every label below and the combo model read from it.
	res = ABSResourceBundle.getBundle("WearerFunction_Res");
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    txtCustomer = new JABSRedisplayCustomer();
    txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblCustomer.setLabelFor(txtCustomer);

    btnInfo = new JABSButton(true);
    btnInfo.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/info.gif"));
    btnInfo.setPreferredSize(ABSGridBagPanel.TOUCH_FIELD);
    btnInfo.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        txtCustomer.showManualInfo(customer);
      }
    });

    lblCode = new JLabel();
    lblCode.setText(res.getString("lblCode_Text"));
    txtCode = new JABSStringTextField();
    txtCode.setNotNull(true);
    // The code is required, at most 6 characters and forced to uppercase.
    txtCode.setNoOfChars(6);
    txtCode.setUppercase(true);
    txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblCode.setLabelFor(txtCode);

    lblDescription = new JLabel();
    lblDescription.setText(res.getString("lblDescription_Text"));
    txtDescription = new JABSStringTextField();
    txtDescription.setNotNull(true);
    txtDescription.setNoOfChars(30);
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblDescription.setLabelFor(txtDescription);

    titleDefaults = new JABSFaddingLabel();
    titleDefaults.setText(res.getString("titleDefaults_Text"));

    lblDefaultDispenseCredit = new JLabel();
    lblDefaultDispenseCredit.setText(res.getString("lblDefaultDispenseCredit_Text"));
    sfDefaultDispenseCredit = new JABSSpinField();
    // Range 0 to 99; validateObject rejects 0 when the field is visible and enabled.
    sfDefaultDispenseCredit.setMinMaxValues(0, 99);
    sfDefaultDispenseCredit.setNotNull(true);
    lblDefaultDispenseCredit.setLabelFor(sfDefaultDispenseCredit);
    
    lblFixedWearerPrice = new JLabel();
    lblFixedWearerPrice.setText(res.getString("lblFixedWearerPrice_Text"));
    prField = new JABSPriceField(this);
    prField.setPriceType("DEFAULTWEARERPRICE");
    prField.setNotNull(false);
    prField.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
	// Price changes reach MyListener, which can update the parent dialog's row and open the wearer
	// price update dialog.
	prField.addPropertyChangeListener(new MyListener(getParentFrame()));
    lblFixedWearerPrice.setLabelFor(prField);

    titleSpecialGradingDefaults = new JABSFaddingLabel();
    titleSpecialGradingDefaults.setText(res.getString("titleSpecialGradingDefaults_Text"));
    
    titleUnimat = new JABSFaddingLabel();
    titleUnimat.setText(res.getString("titleUnimat_Text"));

    cbMinimumGrade = new JABSCheckBox();
    cbMinimumGrade.setText(res.getString("cbMinimumGrade_Text"));
    cbMinimumGrade.addActionListener(new java.awt.event.ActionListener() { 
      @Override
      public void actionPerformed(ActionEvent e) { 
        // Unchecking clears the combo, so mapScreenToObject then stores null as the special grade.
        if(cbMinimumGrade.isSelected()){
          cmbMinimumGrade.setEnabled(getAccessLevel() == 0);
        }else{
          cmbMinimumGrade.setEnabled(false);
          cmbMinimumGrade.setSelectedItem(null);
    //      clear the selection
        }
      }
    });
    cmbMinimumGrade = QualityGradeComboBox.createComboBox();
    cmbMinimumGrade.setNotNull(false);
    cmbMinimumGrade.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
    cmbMinimumGrade.refreshOnlyForNewAndUsed();

    cbMaximumGrade = new JABSCheckBox();
    cbMaximumGrade.setText(res.getString("cbMaximumGrade_Text"));
    cbMaximumGrade.addActionListener(new java.awt.event.ActionListener() { 
      @Override
      public void actionPerformed(ActionEvent e) { 
        if(cbMaximumGrade.isSelected()){
          cmbMaximumGrade.setEnabled(getAccessLevel() == 0);
        }else{
          cmbMaximumGrade.setEnabled(false);
          cmbMaximumGrade.setSelectedItem(null);
    //      clear the selection
        }
      }
    });
    cmbMaximumGrade = QualityGradeComboBox.createComboBox();
    cmbMaximumGrade.setNotNull(false);
    cmbMaximumGrade.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
    cmbMaximumGrade.refreshOnlyForNewAndUsed();

    lblSpecificLabelLayouts = new JABSFaddingLabel();
    lblSpecificLabelLayouts.setText(res.getString("lblSpecific_Label_Layouts"));
      
    cbSpecificCodeLabel = new JABSCheckBox();
    cbSpecificCodeLabel.setText(res.getString("cbCodeLabel_Text"));
    cbSpecificCodeLabel.addActionListener(new java.awt.event.ActionListener() { 
      @Override
      public void actionPerformed(ActionEvent e) { 
        // Checking the box preselects the customer's default code layout when nothing is selected
        // yet; unchecking clears it, so null is stored.
        if(cbSpecificCodeLabel.isSelected()){
          cmbCodeLabelLayout.setEnabled(getAccessLevel() == 0);
          if(cmbCodeLabelLayout.getSelectedItem() == null) {
             cmbCodeLabelLayout.setSelectedItem(customer.getCodeLabelLayout());
          }
        }else{
          cmbCodeLabelLayout.setEnabled(false);
          cmbCodeLabelLayout.setSelectedItem(null);
    //      clear the selection
        }
      }
    });
    cmbCodeLabelLayout = LabelLayoutComboBox.createComboBox(1);
    cmbCodeLabelLayout.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);

    cbSpecificNameLabel = new JABSCheckBox();
    cbSpecificNameLabel.setText(res.getString("cbNameLabel_Text"));
    cbSpecificNameLabel.addActionListener(new java.awt.event.ActionListener() { 
      @Override
      public void actionPerformed(ActionEvent e) { 
        // Same rule as for the code label, using the customer's default name layout.
        if(cbSpecificNameLabel.isSelected()){
          cmbNameLabelLayout.setEnabled(getAccessLevel() == 0);
          if(cmbNameLabelLayout.getSelectedItem() == null) {
             cmbNameLabelLayout.setSelectedItem(customer.getNameLabelLayout());
          }
        }else{
          cmbNameLabelLayout.setEnabled(false);
          cmbNameLabelLayout.setSelectedItem(null);
    //      clear the selection
        }
      }
    });
    cmbNameLabelLayout = LabelLayoutComboBox.createComboBox(2);
    cmbNameLabelLayout.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);

    lblTotalPrice = new JLabel();
    lblTotalPrice.setText(res.getString("lblTotalPrice"));
    txtTotalPrice = new JABSRealTextField();
    txtTotalPrice.setNoOfChars(12);
    txtTotalPrice.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    
    lblExportGDCode = new JLabel();
    lblExportGDCode.setText(res.getString("lblExportGDCode"));
    txtExportGDCode = new JABSStringTextField();
    txtExportGDCode.setNoOfChars(6);
    txtExportGDCode.setPreferredSize(new Dimension(72, 19));
    lblExportGDCode.setLabelFor(txtExportGDCode);

    defaultInventories = initDefaultInventoriesTable();
    defaultInventories.setPreferredSize(new Dimension(600, 300));
    
    titleGarmentDispenser = new JABSFaddingLabel();
    titleGarmentDispenser.setText(res.getString("titleGarmentDispenser"));

    titleEDIfakt = new JABSFaddingLabel();
    titleEDIfakt.setText(res.getString("titleEDIfakt"));

    titleWearerWebPortal = new JABSFaddingLabel();
    titleWearerWebPortal.setText(res.getString("titleWearerWebPortal"));

    lblUnimat = new JLabel();
    lblUnimat.setText(res.getString("lblUnimat"));

  	cmbWearer = WearerComboBox.createComboBox();
  	cmbWearer.setNotNull(true);
  	cmbWearer.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD); 
    lblUnimat.setLabelFor(cmbWearer);

    lblEANNumber = new JLabel();
    lblEANNumber.setText(res.getString("lblEANNumber"));
    txtEANNumberBU = new JABSRedisplayField();
    txtEANNumberBU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtEANNumberBU.setHorizontalAlignment(JTextField.RIGHT);

    txtEANNumber = new JABSStringTextField();
    txtEANNumber.setNoOfChars(5);
    txtEANNumber.setNotNull(false);
    txtEANNumber.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
    txtEANNumber.setHorizontalAlignment(JTextField.RIGHT);
    txtEANNumber.setAllowOnlyDigits(true);
    // Every insert, removal or attribute change in the EAN field recomputes the check digit at
    // once.
    txtEANNumber.getDocument().addDocumentListener(new DocumentListener(){
      @Override
      public void changedUpdate(DocumentEvent e){
        updateCheckDigit();
      }
      @Override
      public void insertUpdate(DocumentEvent e){
        updateCheckDigit();
      }
      @Override
      public void removeUpdate(DocumentEvent e){
        updateCheckDigit();
      }
    });
    lblEANNumber.setLabelFor(txtEANNumber);

    txtCheckDigit = new JABSRedisplayField();
    txtCheckDigit.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);

    // Stays false if the module check below fails.
    useModuleEditFakt = false;
    
    lblAllowOrderingViaWeb = new JLabel();
    lblAllowOrderingViaWeb.setText(res.getString("lblAllowOrderingViaWeb"));
    lblOrderingOption = new JLabel();
    lblOrderingOption.setText(res.getString("lblAllowOrderingViaWebMode"));
    
    // The combo lists three texts in the order 0, 1, 2 that getAllowOrderingViaWebValue maps back;
    // index -1 starts with no selection.
    cmbAllowOrderingViaWeb = new JABSComboBox(new AllowOrderingComboModel());
    cmbAllowOrderingViaWeb.setSelectedIndex(-1);

    rbOrderingOption = (ABSRBBtnGroup)new OrderingOptionRBBtnGroup().createABSRBBtnGroup();

    try{
      useModuleEditFakt = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EDIFAKT");
      
    }catch(Exception e){
      ExceptionHandler.handle(e);
    }

    try{
      hasBKLINTERNET = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLINTERNET");
      hasWEARERWEB = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEARERWEB");
    }catch(Exception e){
      ExceptionHandler.handle(e);
    }
    
    // load "WearerGarmentsBudget" MODULE
    useWearerGarmentsBudget = false;
		// Unlike the other module checks, a failure here is only logged and the feature is forced
		// off.
		try {
			useWearerGarmentsBudget = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEARERGARMENTSBUDGET");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
			useWearerGarmentsBudget = false;
		}

    titleGarmentsBudget = new JABSFaddingLabel();
    titleGarmentsBudget.setText(res.getString("titleGarmentsBudget"));
    lblInitialBudget = new JLabel();
    lblInitialBudget.setText(res.getString("lblInitialBudget"));
    spInitialBudget = new JABSSpinField();
    // Both budget spinners accept 1 to 99999 points.
    spInitialBudget.setMinMaxValues(1, 99999);
    spInitialBudget.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
    lblPoints = new JLabel();
    lblPoints.setText(res.getString("lblPoints"));
    lblPoints.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    lblAnnualBudget = new JLabel();
    lblAnnualBudget.setText(res.getString("lblAnnualBudget"));
    lblPoints2 = new JLabel();
    lblPoints2.setText(res.getString("lblPoints"));
    lblPoints2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    spAnnualBudget = new JABSSpinField();
    spAnnualBudget.setMinMaxValues(1, 99999);
    spAnnualBudget.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
    lblAddAnnualBudget = new JLabel();
    lblAddAnnualBudget.setText(res.getString("lblAddAnnualBudget"));
    btnAddAnnualBudget = (ABSRBBtnGroup)new AddAnnualBudgetRBGroup().createABSRBBtnGroup();
    // New forms default to the first annual-budget option and to keeping the budget.
    btnAddAnnualBudget.getRBButton(0).setSelected(true);
    btnAddAnnualBudget.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
    lblAnnualBudgetIncrease = new JLabel();
    lblAnnualBudgetIncrease.setText(res.getString("lblAnnualBudgetIncrease"));
    cbKeepNot = new JABSCheckBox();
    cbKeepNot.setText(res.getString("cbKeepNot"));
    cbKeepNot.setSelected(true);
    cbKeepNot.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);

  }

  /**
 * Inits the default inventories table.
 *
 * @return the class that inits the table and redefines the tableChanged method.
 */
protected StandardInventoryTable initDefaultInventoriesTable() {
	// Every table model change recomputes the total price after the table's own handling;
	// subclasses can override this factory to supply a different table.
	return new StandardInventoryTable(this) {
		@Override
		public void tableChanged(TableModelEvent e) {
			super.tableChanged(e);
			actionDisplayTotalPrice();
		}
	};
  }

  private void addInfoBtn(boolean addInfo) {
    // Called with the current state it does nothing, which avoids needless removal and repainting.
    if (addInfo == saveInfo) {
      return;
    }
    saveInfo = addInfo;
    gridBagPanel.remove(txtCustomer);
    gridBagPanel.remove(btnInfo);

    // With the button, the customer field spans 2 columns and the button sits in column 4; without
    // it, the field spans 3 columns.
    if (addInfo) {
      gridBagPanel.addComponent(txtCustomer, 1, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3,
	1.0);
      gridBagPanel.addAnchoredComponent(btnInfo, 1, 4, GridBagConstraints.EAST);
    } else {
      gridBagPanel.addComponent(txtCustomer, 1, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3,
	1.0);
    }
    repaint();
  }

  /**
   *  Creates the components and lays them out on the presentation object.
   */ 
  @Override
  protected void jbInit() {
    // Components and module flags must exist before layout, because which panels and tabs are
    // built depends on those flags.
    initialize();

    gridBagPanel = new ABSGridBagPanel();
    // Forcing the flag to true makes the following call actually place the customer field, since
    // addInfoBtn skips calls that match the current state.
    saveInfo = true;
    addInfoBtn(false);// Start without the info button

    gridBagPanel.addComponent(lblCustomer, 1, 1);
    
    gridBagPanel.addComponent(lblCode, 2, 1);
    gridBagPanel.addComponent(txtCode, 2, 2, 1, 1);
    gridBagPanel.addComponent(lblExportGDCode, 2, 3, 1, 1);
    gridBagPanel.addComponent(txtExportGDCode, 2, 4, 1, 1);
    
    gridBagPanel.addComponent(lblDescription, 3, 1);
    gridBagPanel.addComponent(txtDescription, 3, 2, 3, 1);

    gridBagPanel.addFilledComponent(titleDefaults, 4, 1, 7, 1, GridBagConstraints.HORIZONTAL);
        
    gridBagPanel.addComponent(lblDefaultDispenseCredit, 5, 1);
    gridBagPanel.addComponent(sfDefaultDispenseCredit, 5, 2, 1, 1);
    gridBagPanel.addComponent(lblFixedWearerPrice, 6, 1);
    gridBagPanel.addComponent(prField, 6, 2, 1, 1);

    gridBagPanel.addFilledComponent(titleSpecialGradingDefaults, 7, 1, 4, 1, GridBagConstraints.HORIZONTAL);
    gridBagPanel.addFilledComponent(titleUnimat, 7, 5, 2, 1, GridBagConstraints.HORIZONTAL);
    
    gridBagPanel.addComponent(cbMinimumGrade, 8, 2, 1, 1);
    gridBagPanel.addComponent(cmbMinimumGrade, 8, 3, 2, 1);
    gridBagPanel.addComponent(lblUnimat, 8, 5, 1, 1);
    gridBagPanel.addComponent(cmbWearer, 8, 6, 1, 1);

    gridBagPanel.addComponent(cbMaximumGrade, 9, 2, 1, 1);
    gridBagPanel.addComponent(cmbMaximumGrade, 9, 3, 2, 1);

    gridBagPanel.addFilledComponent(lblSpecificLabelLayouts, 10, 1, 7, 1, GridBagConstraints.HORIZONTAL);
    
    gridBagPanel.addComponent(cbSpecificCodeLabel, 11, 2, 1, 1);
    gridBagPanel.addComponent(cmbCodeLabelLayout, 11, 3, 2, 1);

    gridBagPanel.addComponent(cbSpecificNameLabel, 12, 2, 1, 1);
    gridBagPanel.addComponent(cmbNameLabelLayout, 12, 3, 2, 1);

    gridBagPanel.addComponent(lblTotalPrice, 14, 1, 1, 1);
    gridBagPanel.addComponent(txtTotalPrice, 14, 2, 2, 1);
    
    // The running line counter stacks the EAN section and the web portal section without gaps,
    // whichever of them is enabled.
    ABSGridBagPanel panelSpecial = new ABSGridBagPanel();
    int line = 0;
    if (useModuleEditFakt) {
      panelSpecial.addFilledComponent(titleEDIfakt, ++line, 1, 7, 1, GridBagConstraints.HORIZONTAL);
      panelSpecial.addComponent(lblEANNumber, ++line, 1);//EAN Number: digits 1-7, digits 8-12, check digit
      panelSpecial.addFilledComponent(txtEANNumberBU, line, 2, 1, 1, GridBagConstraints.HORIZONTAL);
      panelSpecial.addFilledComponent(txtEANNumber, line, 3, GridBagConstraints.HORIZONTAL);
      panelSpecial.addComponent(txtCheckDigit, line, 4);
    }

    if (hasBKLINTERNET && hasWEARERWEB) {
    	panelSpecial.addFilledComponent(titleWearerWebPortal, ++line, 1, 7, 1, GridBagConstraints.HORIZONTAL);
    	panelSpecial.addComponent(lblAllowOrderingViaWeb, ++line, 1);
    	panelSpecial.addFilledComponent(cmbAllowOrderingViaWeb, line, 2, 4, 1, GridBagConstraints.HORIZONTAL);
    	panelSpecial.addComponent(lblOrderingOption, ++line, 1);
    	panelSpecial.addComponent(rbOrderingOption.getRBButton(0), line, 2);
    	panelSpecial.addComponent(rbOrderingOption.getRBButton(1), line, 3);
    }

    ABSGridBagPanel panelGarmentsBudget = new ABSGridBagPanel();
   	panelGarmentsBudget.addFilledComponent(titleGarmentsBudget, 1, 1, 7, 1, GridBagConstraints.HORIZONTAL);
   	panelGarmentsBudget.addComponent(lblInitialBudget, 2, 1, 1, 1);
   	panelGarmentsBudget.addComponent(spInitialBudget, 2, 2, 1, 1);
   	panelGarmentsBudget.addFilledComponent(lblPoints, 2, 3, 1, 1, GridBagConstraints.HORIZONTAL);
   	panelGarmentsBudget.addComponent(lblAnnualBudget, 3, 1, 1, 1);
   	panelGarmentsBudget.addComponent(spAnnualBudget, 3, 2, 1, 1);
   	panelGarmentsBudget.addFilledComponent(lblPoints2, 3, 3, 1, 1, GridBagConstraints.HORIZONTAL);
   	panelGarmentsBudget.addComponent(lblAddAnnualBudget, 4, 1);
   	panelGarmentsBudget.addFilledComponent(btnAddAnnualBudget.getRBButton(0), 4, 2, 3, 1, GridBagConstraints.HORIZONTAL);
   	panelGarmentsBudget.addFilledComponent(btnAddAnnualBudget.getRBButton(1), 5, 2, 3, 1, GridBagConstraints.HORIZONTAL);
   	panelGarmentsBudget.addComponent(lblAnnualBudgetIncrease, 6, 1, 1, 1);
   	panelGarmentsBudget.addFilledComponent(cbKeepNot, 6, 2, 3, 1, GridBagConstraints.HORIZONTAL);
//    add all components
  	this.setLayout(new BorderLayout());
  	this.add(gridBagPanel, BorderLayout.NORTH);
  	
  	// The layout is decided once here; with no optional feature the inventory table fills the
  	// centre, otherwise it becomes the first tab. mapObjectToScreen only changes visibility and
  	// enabling, not these tabs.
  	if (!useWearerGarmentsBudget && !checkUnimatGD && !useModuleEditFakt && !(hasBKLINTERNET && hasWEARERWEB)) {
  		this.add(defaultInventories, BorderLayout.CENTER);
  	}else{
  		JTabbedPane tabbedPane = new JTabbedPane();
  		tabbedPane.addTab(res.getString("defaultInventory"), defaultInventories);
  		if (checkUnimatGD || useModuleEditFakt || hasBKLINTERNET && hasWEARERWEB) {
  	  		JPanel dummyPanel1 = new JPanel();
  	  		dummyPanel1.setLayout(new BorderLayout());
  	  		dummyPanel1.add(panelSpecial, BorderLayout.NORTH);
  			tabbedPane.addTab(res.getString("titleSpecial"), dummyPanel1);
  		}
  		if (useWearerGarmentsBudget) {// garments budget tab
  			JPanel dummyPanel = new JPanel();
  			dummyPanel.setLayout(new BorderLayout());
  			dummyPanel.add(panelGarmentsBudget, BorderLayout.NORTH);
  			// With no customer known at layout time, the budget panel keeps its default enabled
  			// state.
  			if (customer != null) {
  				if (!customer.isWearerGarmentsBudget()) {
  					dummyPanel.setEnabled(false);// disable tab for wearer garment budget
  				}else {
  					dummyPanel.setEnabled(true);
  				}
  			}
  			tabbedPane.addTab(res.getString("titleGarmentsBudget"), dummyPanel);
  		}
  		this.add(tabbedPane, BorderLayout.CENTER);
  	}
  }

  /**
   * Checks if there are any old products whose phasing should stop the save operation from continuing.
   *
   * @return  Boolean value to tell if the save operation should be stopped
   */ 
  private boolean existOldPhaseOutProducts() {
	  // Returns true only after showing the error, which makes validateObject refuse the save.
	  if (defaultInventories == null) {
		  return false;
	  }
	  ArrayList<StandardInventory> stdInv = defaultInventories.getTableModel().getDataArray();
	  if (stdInv != null && stdInv.size() > 0 && customer != null && customer.getID() > 0) {
		  ArrayList<ProductConversion> array = null;
		  try {
			  // A server exception is only printed, and the check then reports no old products.
			  array = ProxyAppServer.getInstance().getGarmentMgr().getOldPhaseOutProductForStandardInventorys(customer.getID(), stdInv);
		  } catch (ServerArchipelException e) {
			  e.printStackTrace();
		  }
		  if (array != null && !array.isEmpty()) {
			  String message = "";
			  // One line per conversion: source code/description, "is phased out" text,
			  // destination code/description and start date, followed by the removal hint.
			  for (ProductConversion pc : array) {
				  message += res.getString("msgProductPhase") + " <" + pc.getSourceProduct().getCode() + "/" +
				  		pc.getSourceProduct().getDescription(ABSSettings.getCurrentLanguage()) + 
				  		"> " + res.getString("msgisPhasedOut") + " <" + pc.getDestinationProduct().getCode() + "/" +
				  				pc.getDestinationProduct().getDescription(ABSSettings.getCurrentLanguage()) +
				  		"> " + res.getString("msgSince") + " " + pc.getStartDate() + "\n";
			  }

			  message = message +
					  res.getString("msgRemove");

			  JOptionPane.showMessageDialog(this, message,
					  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			  return true;
		  }
	  }
	  return false;
  }

  /**
   *  Specified validation which gives the user correct error messages, if he has forgotten to
   *  enter the minimum or the maximum grade, although he has wished to give us some.
   * 
   * @return    Boolean, if validation for the wearer function was successful.
   */ 
  @Override
  protected boolean validateObject() {
    // Checks run in this order and the first failure shows its message and returns false; the
    // missing-price and missing business-unit ILN messages are warnings that do not stop the save.
    if(!super.validateObject()) return false;

    // if there are any old phased out products, do not allow the save operation
	if (existOldPhaseOutProducts()) {
		return false;
	}

    if(cbMinimumGrade.isSelected() && cmbMinimumGrade.getSelectedItem() == null){
      JOptionPane.showMessageDialog(this, res.getString("msgMinimum_grade_should"),
      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if(cbMaximumGrade.isSelected() && cmbMaximumGrade.getSelectedItem() == null){
      JOptionPane.showMessageDialog(this, res.getString("msgMaximum_grade_should"),
      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if(cbSpecificCodeLabel.isSelected() && cmbCodeLabelLayout.getSelectedItem() == null){
      JOptionPane.showMessageDialog(this, res.getString("msgSpecificCodeLabel_should"),
      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if(cbSpecificNameLabel.isSelected() && cmbNameLabelLayout.getSelectedItem() == null){
      JOptionPane.showMessageDialog(this, res.getString("msgSpecificNameLabel_should"),
      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // The minimum grade's priority must not be lower than the maximum grade's, e.g. minimum
    // priority 2 with maximum priority 3 is rejected.
    if(cbMinimumGrade.isSelected() && cbMaximumGrade.isSelected() && ((QualityGrade)cmbMinimumGrade.getSelectedItem()).getPriority() < ((QualityGrade)cmbMaximumGrade.getSelectedItem()).getPriority()){
      JOptionPane.showMessageDialog(this, res.getString("msgPriority_of_min"),
      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Only checked when the field is visible and enabled, which mapObjectToScreen allows only for
    // customers with a garment dispenser.
    if(sfDefaultDispenseCredit.isVisible() && sfDefaultDispenseCredit.isEnabled() && sfDefaultDispenseCredit.getIntValue() == 0){
    	JOptionPane.showMessageDialog(this, res.getString("msgDefaultDispenseCredit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		sfDefaultDispenseCredit.requestFocus();
		return false;
    }

    if(customer != null && customer.getGarmentRentSpecification() == 6 && missingPrice){
    	JOptionPane.showMessageDialog(this, res.getString("msgRentPrice2"));
    }
    
    if (useModuleEditFakt) {
      if (buEANNumber == 0) {
      JOptionPane.showMessageDialog(this, res.getString("msgFillBUILN"));
      }
    }
    
    // Asks the helper manager for a WEARERFUNCTION row matching these three fields and operators;
    // a matching row lets the user choose whether to continue, and only a Yes answer lets
    // validation proceed.
    if (useModuleEditFakt && customer != null && txtEANNumber.isFilled()) {
    	  long EANNumber = Long.parseLong(txtEANNumber.getText());
          
    	  String[] fieldNames = {"WEARERFUNCTION_ID", "CUSTOMER_ID", "EANNUMBER"}; 
    	  Object[] values = {getCurrentObject().getID(), customer.getID(), EANNumber }; 
    	  Object[] operators = {2, 1, 1};
    	  long id = 0;
    	  try {
    			id = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", 3, fieldNames, values, operators);
    		} catch (ExhaustedResultSetException e) {
    			//id=0
    		} catch (Exception e) {
    			ExceptionHandler.handle(e);
    		}
    	      
          if (id > 0) {
    		int ret = JOptionPane.showConfirmDialog(this, res.getString("msgEANNumberUnique"),res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
    		if (ret != JOptionPane.YES_OPTION) {
    			return false;
    		}
          }
    }
    // Unimat customers: the export GD code or the function code has to be numerical
    if (checkUnimatGD) {
    	String exportGDCode = txtExportGDCode.getText();
    	String functionCode = txtCode.getText();
    	if ((exportGDCode == null || exportGDCode.equals("")) && !ABSUtil.containsJustDigits(functionCode)) {
    		JOptionPane.showMessageDialog(this, res.getString("txtNumericalFunctionCode"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    	    return false;
    	}
    	if (exportGDCode != null && !exportGDCode.equals("") && !ABSUtil.containsJustDigits(exportGDCode)) {
    		JOptionPane.showMessageDialog(this, res.getString("txtNumericalExportGDCode"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    	    return false;
    	}
    }

    return true;
  }
  
  public void updateCheckDigit(){
    // Entered digits are padded to 5 before joining, e.g. 42 becomes 00042; the prefix is taken
    // from txtEANNumberBU, which mapObjectToScreen fills.
    if (buEANNumber != 0 && txtEANNumber.isFilled()) {
  	txtCheckDigit.setText(String.valueOf(EDIFactNumber.calculateCheckDigit(Long.parseLong(txtEANNumberBU.getText() + ABSUtil.LeftPad(txtEANNumber.getText(), 5, '0')))));
    }else{
      txtCheckDigit.setText("");
    }
  }
  
  /**
   * Three fixed rows whose positions 0, 1 and 2 match the stored web-ordering values; as an inner
   * class it reads the form's bundle.
   */
  private class AllowOrderingComboModel extends ABSPOTableModel {
	  public AllowOrderingComboModel(){
	    ArrayList allows = new ArrayList();
	    allows.add(res.getString("lblNotAllowed"));
	    allows.add(res.getString("lblAllowed"));
	    allows.add(res.getString("lblAllowedButApproval"));
	    setDataArray(allows);
	  }
	  @Override
	  public int getColumnCount(){
	    return 1;
	  }
	  @Override
	  public String getColumnName(int col){
	    switch (col){
	      case 0:
	        return res.getString("lblDescription");
	      default:
	        return null;
	    }
	  }
	  @Override
	  public Object getValueAt(int rowIndex, int columnIndex){
	    // There is one column, so the row text is returned for any column index.
	    return getDataArray().get(rowIndex);
	  }
  }
  
  /**
   * Uses its own bundle; option values are 0 and 1, and 0 is the default that mapObjectToScreen
   * sets for new wearer functions.
   */
  public static class OrderingOptionRBBtnGroup extends ABSRBBtnGroupModel {
	    ABSResourceBundle res = ABSResourceBundle.getBundle("IssuePoolItem_Res");
	    public OrderingOptionRBBtnGroup(){
	      optionValues = new int[2];
	      optionText = new String[2];
	      optionValues[0] = 0;
	      optionText[0] = res.getString("lblDefault");
	      optionValues[1] = 1;
	      optionText[1] = res.getString("lblFixedNot");
	    }
  }

  /**
   * Reverse of getAllowOrderingViaWebItem; text that matches none of the three items gives 0.
   */
  private int getAllowOrderingViaWebValue(String item){
	if (item.equals(res.getString("lblNotAllowed"))) {
	  return 0;
	} else if (item.equals(res.getString("lblAllowed"))) {
	  return 1;
	} else if (item.equals(res.getString("lblAllowedButApproval"))) {
	  return 2;
	}
	return 0;
  }

  /**
   * Any value other than 1 or 2 shows the "not allowed" text.
   */
  private String getAllowOrderingViaWebItem(int value){
    String item = "";
    switch (value){
    case 0: 
      item = res.getString("lblNotAllowed");
      break;
    case 1: 
      item = res.getString("lblAllowed");
      break;
    case 2:
      item = res.getString("lblAllowedButApproval");
      break;
    default:
      item = res.getString("lblNotAllowed");
      break;
    }
	return item;
  }

	/**
	 * Option 0 is the first choice and is selected by initialize; the selected value is saved
	 * through setAddAnnualBudget.
	 */
	public static class AddAnnualBudgetRBGroup extends ABSRBBtnGroupModel {
	    ABSResourceBundle res = ABSResourceBundle.getBundle("WearerFunction_Res");

	    public AddAnnualBudgetRBGroup() {
	      int noOptions = 2;
	      optionValues = new int[noOptions];
	      optionText = new String[noOptions];
	      optionValues[0] = 0;
	      optionText[0] = res.getString("startDateAnniversary");
	      optionValues[1] = 1;
	      optionText[1] = res.getString("startCalenderYear");
	    }
	  }
  
  private class MyListener implements PropertyChangeListener{
	  
	  private Frame frame;
	  public MyListener(Frame parentFrame){
		  this.frame=parentFrame;
	  }

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
    	  // When modifying inside a data entry dialog, the current table row is refreshed with the
    	  // form's object without firing table events; a failure is only logged.
    	  if (evt.getPropertyName().equals("priceChanged") && getMode() == 2) {
    		  DataEntryFormIC defIC = getParentDataEntryForm();
    			
    		  if (defIC instanceof JDataEntryDialog) {
    				try {
    					((JDataEntryDialog) defIC).getTableModel()
    					.updateObjectWithoutFire(((JDataEntryDialog)defIC).getCurrentRowInModel(), getObject());
    				} catch (Exception e) {
    					ExceptionHandler.handleWithLogOnly(e, "Error");
    				}
    		  }
    		}
        // The periods starting today or later are collected, and then the period with the smallest
        // getDaysBetween value from today is added, which can be one that is already in the list.
        if(prField.isPriceChanged()){
  			Date today = new Date(System.currentTimeMillis());
  			// price periods starting today or later
  			ArrayList<DefaultWearerPrice> alPrices = prField.getAllPrices();
            ArrayList<DefaultWearerPrice> alPrices2 = alPrices.stream().filter(
        			dwp -> ABSUtil.compareSQLDates(dwp.getStartDate(), today) >= 0).collect(Collectors.toCollection(ArrayList::new));
            if (alPrices2 == null) {
      			alPrices2 = new ArrayList<>();
      		}
			// add the first price period ordered by the days from today to its start date
			alPrices2.add(alPrices.stream().sorted(Comparator.comparing(dwp -> ABSUtil.getDaysBetween(today, dwp.getStartDate()))).findFirst().orElse(null));
	    	try {
	        	// The flag is cleared before the dialog opens, so the same change does not trigger
	        	// another dialog; any earlier dialog is disposed first.
	        	prField.setPriceChanged(false);
	    		if(updateWearerPricesDialog != null) {
	    			updateWearerPricesDialog.dispose();
	    			updateWearerPricesDialog = null;
	    		}
	            // The update dialog is offered only for a customer's own wearer function, never
	            // for a contract wearer function.
	            if (!alPrices2.isEmpty() && !(getObject() instanceof ContractWearerFunction)) {
		    		updateWearerPricesDialog = new UpdateWearerPricesDialog(frame, customer, wearerFunction,
		    				alPrices2);
		    		updateWearerPricesDialog.setVisible(true);
	            }
            } catch (Exception e) {
            	ExceptionHandler.handleWithLogOnly(e, "Error");
            }
        }
    }
}

  /**
 * Creates the user instructions dlg.
 *
 * @param parentFrame the parent frame
 * @param modal the modal
 */
public void createUserInstructionsDlg(Frame parentFrame, boolean modal) {
    // Delegates to the customer display, passing "WearerFunction" as the key for the instructions
    // dialog.
    this.txtCustomer.createDialog(parentFrame, modal, "WearerFunction");
  }
}
