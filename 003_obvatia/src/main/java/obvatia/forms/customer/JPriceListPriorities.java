/*
 * Edits one customer's price-list priority record (PriceListPerCustomer): its price type, a
 * customer-specific or general price list, its priority and its active dates. When setting
 * CHAINPERGENERALPRICELIST is 1 it also shows the chain, price index code and lock date.
 * initialize reads module flags and settings and then builds the widgets, so it must run before
 * any mapping. mapObjectToScreen fills the widgets and enables them by mode, mapScreenToObject
 * writes them back, and validateObject checks them and asks the server about overlaps. create and
 * store persist through the contract manager, and with master-account inheritance on, MyThread
 * passes saved records to the server.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.customer.PriceListPrioritiesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JPriceListPriorities extends JABSPresentationObject
{
  /**
   * Resource bundle PriceListPerCustomer_Res for labels and error messages; it is set in
   * initialize and, being transient, is left out when the form is serialized.
   */
  private transient ABSResourceBundle res;
  private JLabel lblCustomer;
  private JABSRedisplayField txtCustomer;
  private JLabel lblChain;
  private JABSRedisplayField txtChain;
  private JLabel lblPriceType;
  private JABSOptionsComboBox cmbPriceType;
  /**
   * Holds the general price lists the record may point to; refresh or refreshForMasterAccMgm
   * reload its items whenever radio value 2 is applied, filtered by price type, currency or
   * customer, chain and user group.
   */
  private GeneralPriceListComboBox cmbGeneralPriceList;
  /**
   * Radio group with value 1, where the record gets no general price list, and value 2, where the
   * list comes from cmbGeneralPriceList; a property change on it runs actionGeneralPriceList.
   */
  public ABSRBBtnGroup rbGeneralPriceList;
  private JLabel lblPriority;
  /**
   * Priority spinner; initialize limits it to 1..99, and determineAllowedPriority may narrow it to
   * a single value or a ten-wide band.
   */
  public JABSSpinField spPriority;
  private JLabel lblDateActive;
  public JABSDateField dfDateActive;
  private JLabel lblDateInactive;
  public JABSDateField dfDateInactive;
  private JLabel lblPriceIndexCode;
  private JABSStringTextField txtPriceIndexCode;
  private JLabel lblPriceUpdateLockDate;
  private JABSDateField dfPriceUpdateLockDate;
  /**
   * Maps a price-type option to the boolean copy setting read for it in the constructor;
   * validateObject applies its priority rule only to types whose entry is true. Types 2 and 5 both
   * read COPYRENTPRICE.
   */
  private HashMap<Integer, Boolean> copyPricesSettings;
  /**
   * Parent customer, reloaded from the server in mapObjectToScreen; dontAllowCustomerSpecific and
   * the list refresh calls read its fields directly, so they need a parent customer to be set.
   */
  private Customer cust;
  public JLabel lblInherited;
  /**
   * Set through setIsInheritMA; when true, create and store start MyThread, and
   * dontAllowCustomerSpecific refuses customer-specific lists.
   */
  private boolean isInheritMA;
  /**
   * Set through setIsInheritFromMA; in mode 2 it makes priority and dates read-only for records
   * marked as inherited and shows lblInherited.
   */
  private boolean isInheritFromMA;
  private JLabel lblCoefficient;
  private JABSRealTextField txtCoefficient;
  /**
   * Copy of the record as it was when mapped to the screen; MyThread passes it to the server as
   * the previous state and sets it to null before an add, and actionPriceType reads the
   * coefficient from its customer.
   */
  private PriceListPerCustomer plpcCurrent;

  private boolean hasMASTERACCOUNTMANAGEMENT;
  private boolean hasImageCare;
  private boolean hasEasyCare;
  private boolean hasCustomerInsurancePriceProduct;
  private boolean hasContractManagement;
  /**
   * Value of setting CHAINPERGENERALPRICELIST, 0 when it can't be read; only value 1 creates, lays
   * out and maps the chain, price index code and lock date widgets, which otherwise stay null.
   */
  private int chainPerGeneralPriceListSystemSetting;
  private boolean isALLOWCUSTSPECIFICPRICE;
  /**
   * Bounds computed by determineAllowedPriority and handed to spPriority; both stay 0 until that
   * method picks a band.
   */
  private int minAllowedPriority = 0;
  private int maxAllowedPriority = 0;
  /**
   * Captured once when the form object is built; fillDefaultDates uses this value rather than
   * reading the clock again.
   */
  private Date today = new Date(System.currentTimeMillis());

  private boolean hasBudgetProtection;
  private boolean hasPriceListUserGroupAccess;
  /**
   * Setting PRICELISTMAINTBYUSERGROUP; value 1 together with module PRICELISTUSERGROUPACCESS
   * limits general price lists to the user's group for users who are not sysadmin.
   */
  private int ssPriceListMaintByUserGroup;

  /**
   * Builds the copy-price lookup, then sets a fresh, empty PriceListPerCustomer as the current
   * object.
   */
  public JPriceListPriorities()
  {
    this.copyPricesSettings = new HashMap(5);

    // The map is filled only when hasMASTERACCOUNTMANAGEMENT is false at this point; when the map
    // stays empty, every lookup in validateObject returns null and the copy-price checks are
    // skipped.
    if (!this.hasMASTERACCOUNTMANAGEMENT)
    {
      this.copyPricesSettings.put(Integer.valueOf(2), ProxyAppServer.getInstance().getBooleanSettingValue("COPYRENTPRICE"));
      this.copyPricesSettings.put(Integer.valueOf(3), ProxyAppServer.getInstance().getBooleanSettingValue("COPYREPLPRICE"));
      this.copyPricesSettings.put(Integer.valueOf(4), ProxyAppServer.getInstance().getBooleanSettingValue("COPYSALESPRICE"));
      this.copyPricesSettings.put(Integer.valueOf(1), ProxyAppServer.getInstance().getBooleanSettingValue("COPYWASHPRICE"));
      this.copyPricesSettings.put(Integer.valueOf(5), ProxyAppServer.getInstance().getBooleanSettingValue("COPYRENTPRICE"));
      this.copyPricesSettings.put(Integer.valueOf(7), ProxyAppServer.getInstance().getBooleanSettingValue("COPYEMBLEMPRICE"));
    }

    setCurrentObject(new PriceListPerCustomer());
  }

  /**
   * True when customer-specific prices are allowed and the price type isn't 9, or when any of the
   * modules IMAGECARE, EASYCARE or CUSTOMERINSURANCEPRICEPRODUCT is present. Example:
   * ALLOWCUSTSPECIFICPRICE true, type 9 and none of those modules gives false, so the general list
   * widgets stay disabled.
   */
  private boolean canModifyGenPrice()
  {
    return ((this.isALLOWCUSTSPECIFICPRICE) && (this.cmbPriceType.getSelectedOption() != 9)) || (this.hasImageCare) || (this.hasEasyCare) || (this.hasCustomerInsurancePriceProduct);
  }

  /**
   * Reduces to setting ALLOWCUSTSPECIFICPRICE, which initialize sets to true when the setting
   * can't be read.
   */
  private boolean canModifyCustPrice()
  {
    return this.isALLOWCUSTSPECIFICPRICE;
  }

  protected void mapObjectToScreen(PersistentObject po)
  {
    PriceListPerCustomer pricelistpercustomer = (PriceListPerCustomer)po;
    // Keeps an unedited copy of the loaded state in plpcCurrent before any widget changes it.
    this.plpcCurrent = ((PriceListPerCustomer)pricelistpercustomer.makeCopy());
    this.cust = ((Customer)getParentObject());
    Chain chain = null;

    if (this.cust != null)
    {
      try
      {
        // Reloads the customer so current chain, currency and master-account data are used; if the
        // load fails, the error is only logged and the parent object is kept.
        this.cust = ((Customer)ProxyAppServer.getInstance().getHelperMgr().genericLoad(this.cust.getID(), Customer.class));
      }
      catch (Exception e) {
        ExceptionHandler.addToLog(e.getMessage());
      }
      this.txtCustomer.setText(String.valueOf(this.cust.getNumber()), this.cust.getName(), this.cust.isDisplayInactive());
      chain = this.cust.getChain();
    }

    // Chain widgets exist only when the setting is 1, so they are touched only then; a customer
    // without a chain clears the field.
    if (this.chainPerGeneralPriceListSystemSetting == 1)
    {
      if (chain == null)
        this.txtChain.clearField();
      else {
        this.txtChain.setText(chain.getCode(), chain.getName());
      }
    }

    // Hides the inherited marker and enables priority and dates in any mode other than 3; the next
    // step locks them again for inherited records.
    this.lblInherited.setVisible(false);
    this.spPriority.setEnabled(getMode() != 3);
    this.dfDateActive.setEnabled(getMode() != 3);
    this.dfDateInactive.setEnabled(getMode() != 3);

    // In mode 2, a record inherited from the master account keeps its priority and dates read-only
    // and shows the bold inherited label.
    if ((this.isInheritFromMA) && (getMode() == 2) && (pricelistpercustomer.isInheritMAPriceList()))
    {
      this.lblInherited.setVisible(true);
      this.spPriority.setEnabled(false);
      this.dfDateActive.setEnabled(false);
      this.dfDateInactive.setEnabled(false);
    }

    // Selecting the price type first lets actionPriceType set up the radio group and coefficient
    // widgets before the price list choice is applied.
    this.cmbPriceType.setSelectedOption(pricelistpercustomer.getPriceType());
    actionPriceType();

    // No general price list means radio value 1 and an empty combo; otherwise value 2, and the
    // combo is reloaded for the stored price type so the stored list can be among its items before
    // it is selected.
    if (pricelistpercustomer.getGeneralPriceList() == null) {
      this.rbGeneralPriceList.setSelectedValue(1);
      this.cmbGeneralPriceList.setSelectedItem(null);
    } else {
      this.rbGeneralPriceList.setSelectedValue(2);
      long chainId = -1L;
      boolean filterChain = false;

      // With chain filtering on, a customer without a chain still passes filterChain true, with
      // chain ID -1.
      if (this.chainPerGeneralPriceListSystemSetting == 1)
      {
        chainId = (this.cust == null) || (this.cust.getChain() == null) ? -1L : this.cust.getChain().getID();

        filterChain = true;
      }

      long currentUserGrpId = -1L;

      // User-group filtering applies only with the module, setting value 1 and a user who is not
      // sysadmin; otherwise the group ID stays -1.
      if ((this.hasPriceListUserGroupAccess) && (this.ssPriceListMaintByUserGroup == 1) && (!ProxyAppServer.getInstance().getSysUserProfile().isSysadmin()))
      {
        currentUserGrpId = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID();
      }

      // Without master account management the lists are chosen by price type and customer
      // currency; with it, by price type and the customer itself.
      if (!this.hasMASTERACCOUNTMANAGEMENT)
        this.cmbGeneralPriceList.refresh(pricelistpercustomer.getPriceType(), this.cust.getCurrency(), filterChain, chainId, currentUserGrpId);
      else {
        this.cmbGeneralPriceList.refreshForMasterAccMgm(pricelistpercustomer.getPriceType(), this.cust, filterChain, chainId, currentUserGrpId);
      }
      this.cmbGeneralPriceList.setSelectedItem(pricelistpercustomer.getGeneralPriceList());
      if (this.hasEasyCare)
        this.cmbGeneralPriceList.refreshExtraObjectAndSelect(pricelistpercustomer.getGeneralPriceList());
    }
    // Mode 2 freezes price type and list choice. Modes 1 and 6 enable the radio group by
    // canModifyCustPrice and the combo by canModifyGenPrice, and force radio value 2. Other modes
    // do the same only when access level isn't 1, with canModifyGenPrice for both and the combo
    // only under value 2.
    if (getMode() == 2) {
      this.cmbPriceType.setEnabled(false);
      this.rbGeneralPriceList.setEnabled(false);
      this.cmbGeneralPriceList.setEnabled(false);
    } else if ((getMode() == 1) || (getMode() == 6)) {
      this.cmbPriceType.setEnabled(getMode() != 3);
      this.rbGeneralPriceList.setEnabled(canModifyCustPrice() && (getMode() != 3));
      this.cmbGeneralPriceList.setEnabled((canModifyGenPrice()) && (getMode() != 3));
      this.rbGeneralPriceList.setSelectedValue(2);
    } else if (getAccessLevel() != 1) {
      this.cmbPriceType.setEnabled(getMode() != 3);
      this.rbGeneralPriceList.setEnabled((canModifyGenPrice()) && (getMode() != 3));
      this.cmbGeneralPriceList.setEnabled((canModifyGenPrice()) && (this.rbGeneralPriceList.getSelectedValue() == 2) && (getMode() != 3));
    }

    // Bounds are computed before the stored priority is written, so the spinner already has the
    // band of the selected list.
    determineAllowedPriority();
    this.spPriority.setIntValue(pricelistpercustomer.getPriority());
    this.dfDateActive.setDate(pricelistpercustomer.getDateActive());
    this.dfDateInactive.setDate(pricelistpercustomer.getDateInactive());

    // Loads the stored index code and lock date, then, if a general list is chosen, replaces them
    // with that list's values.
    if (this.chainPerGeneralPriceListSystemSetting == 1)
    {
      this.txtPriceIndexCode.setText(pricelistpercustomer.getPriceIndexCode());
      this.dfPriceUpdateLockDate.setDate(pricelistpercustomer.getPriceUpdateLockDate());
      redisplayPriceIndexCodeWithCheck();
    }

    // The coefficient always comes from the reloaded customer and is display only.
    if (this.cust != null)
    {
      this.txtCoefficient.setValue(this.cust.getContractCoefficient());
      this.txtCoefficient.setEnabled(false);
    }
  }

  /**
   * Called by actionPriceType for type 9. Returns true only in mode 1 or 4 when one of these
   * holds: type 9 without any of the BUDGETPROTECTION, IMAGECARE, EASYCARE or
   * CUSTOMERINSURANCEPRICEPRODUCT modules; isInheritMA; the customer has master account relation 1
   * and use-master-account 2; or its master account has relation 1 while the customer's
   * use-master-account is 3. True disables the radio group, leaving it on value 2.
   */
  private boolean dontAllowCustomerSpecific()
  {
    return (
      (getMode() == 1) || (getMode() == 4)) && 
      ((
      (!this.hasBudgetProtection) && (!this.hasImageCare) && (!this.hasEasyCare) && (!this.hasCustomerInsurancePriceProduct) && (this.cmbPriceType.getSelectedOption() == 9)) || 
      (this.isInheritMA) || 
      ((this.cust.getMasterAccountRelation() == 1) && (this.cust.getUseMasterAccount() == 2)) || 
      ((this.cust.getMasterAccount() != null) && (this.cust.getMasterAccount().getMasterAccountRelation() == 1) && (this.cust.getUseMasterAccount() == 3)));
  }

  protected void mapScreenToObject(PersistentObject po)
  {
    PriceListPerCustomer pricelistpercustomer = (PriceListPerCustomer)po;
    // The parent customer is always written as the record's owner, overriding what the record
    // held.
    this.cust = ((Customer)getParentObject());
    pricelistpercustomer.setCustomer(this.cust);
    pricelistpercustomer.setPriceType((short)this.cmbPriceType.getSelectedOption());

    // Radio value 1 clears the general price list, whatever the combo still shows.
    if (this.rbGeneralPriceList.getSelectedValue() == 1)
      pricelistpercustomer.setGeneralPriceList(null);
    else {
      pricelistpercustomer.setGeneralPriceList((GeneralPriceList)this.cmbGeneralPriceList.getSelectedItem());
    }

    // The spinner's range is at most 1..99, so the narrowing cast to short keeps the value.
    pricelistpercustomer.setPriority((short)this.spPriority.getIntValue());
    pricelistpercustomer.setDateActive(this.dfDateActive.getSQLDate());
    pricelistpercustomer.setDateInactive(this.dfDateInactive.getSQLDate());

    // Index code and lock date are written only when their widgets exist; otherwise the record
    // keeps its previous values.
    if (this.chainPerGeneralPriceListSystemSetting == 1)
    {
      pricelistpercustomer.setPriceIndexCode(this.txtPriceIndexCode.getText());
      pricelistpercustomer.setPriceUpdateLockDate(this.dfPriceUpdateLockDate.getSQLDate());
    }

    // setGeneralPDList receives the combo's list whenever one is selected, independently of the
    // radio choice handled above.
    GeneralPriceList generalPriceList = (GeneralPriceList)this.cmbGeneralPriceList.getSelectedItem();
    if (generalPriceList != null)
      pricelistpercustomer.setGeneralPDList(generalPriceList);
  }

  /**
   * Loads the record by ID through the contract manager rather than the helper manager used for
   * customers.
   */
  public PersistentObject load(long id)
    throws Exception
  {
    PersistentObject po = ProxyAppServer.getInstance().getContractMgr().genericLoad(id, PriceListPerCustomer.class);
    return po;
  }

  /**
   * Updates the current record, then starts MyThread in update mode when inheriting to the master
   * account and a general list is set; the thread's constructor shows the progress dialog before
   * the thread starts.
   */
  public void store()
    throws Exception
  {
    PriceListPerCustomer po = (PriceListPerCustomer)getCurrentObject();
    ProxyAppServer.getInstance().getContractMgr().genericUpdate(po);
    if ((this.isInheritMA) && (po.getGeneralPriceList() != null))
      new MyThread(false, true, false, po).start();
  }

  /**
   * Creates the record and keeps the ID the server returns, then starts MyThread in add mode when
   * inheriting; that thread clears plpcCurrent before calling the server.
   */
  public void create() throws Exception
  {
    PersistentObject po = getCurrentObject();
    po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
    if (this.isInheritMA)
      new MyThread(true, false, false, (PriceListPerCustomer)po).start();
  }

  public void remove()
  {
  }

  /**
   * Reacts only to property changes whose source is the radio group and runs
   * actionGeneralPriceList for them.
   */
  private class GeneralPriceListListener
    implements PropertyChangeListener
  {
    private GeneralPriceListListener()
    {
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
      if (evt.getSource() == JPriceListPriorities.this.rbGeneralPriceList)
        JPriceListPriorities.this.actionGeneralPriceList();
    }
  }

  /**
   * Runs on item events of the list combo: recomputes the priority band, refills default dates in
   * mode 1 and shows the chosen list's index code.
   */
  private void actionGeneralPriceListChanged()
  {
    determineAllowedPriority();

    if (getMode() == 1) {
      fillDefaultDates();
    }

    redisplayPriceIndexCodeWithCheck();
  }

  /**
   * The index code follows the selected list only when the chain widgets exist and radio value 2
   * is chosen.
   */
  private void redisplayPriceIndexCodeWithCheck()
  {
    if ((this.chainPerGeneralPriceListSystemSetting == 1) && (this.rbGeneralPriceList.getSelectedValue() == 2))
      redisplayPriceIndexCode();
  }

  /**
   * Copies the selected list's index code and lock date into the fields; with no selection the
   * code becomes an empty string and the date null.
   */
  private void redisplayPriceIndexCode()
  {
    GeneralPriceList gpl = (GeneralPriceList)this.cmbGeneralPriceList.getSelectedItem();
    String priceIndexCode = gpl == null ? "" : gpl.getPriceIndexCode();
    this.dfPriceUpdateLockDate.setDate(gpl == null ? null : gpl.getPriceUpdateLockDate());
    this.txtPriceIndexCode.setText(priceIndexCode);
  }

  /**
   * Switches the widgets between the two radio choices, then recomputes priority bounds for the
   * result.
   */
  private void actionGeneralPriceList()
  {
    switch (this.rbGeneralPriceList.getSelectedValue())
    {
    // Customer-specific choice: the combo is emptied, disabled and optional, while the index code
    // becomes required and, with the lock date, editable unless the mode is 3 or the access level
    // is 1.
    case 1:
      this.cmbGeneralPriceList.setNotNull(false);
      this.cmbGeneralPriceList.setEnabled(false);
      this.cmbGeneralPriceList.setSelectedItem(null);

      if (this.chainPerGeneralPriceListSystemSetting == 1)
      {
        this.txtPriceIndexCode.setNotNull(true);
        this.txtPriceIndexCode.setText(this.txtPriceIndexCode.getText());
        boolean enabled = (getMode() != 3) && (getAccessLevel() != 1);

        this.txtPriceIndexCode.setEnabled(enabled);
        this.dfPriceUpdateLockDate.setEnabled(enabled);
      }

      break;
    case 2:
      // Remembers the current selection, reloads the combo with the same filters as
      // mapObjectToScreen but for the price type now selected, and reselects the remembered item.
      Object prevItem = this.cmbGeneralPriceList.getSelectedItem();
      long chainId = -1L;
      boolean filterChain = false;

      if (this.chainPerGeneralPriceListSystemSetting == 1)
      {
        chainId = (this.cust == null) || (this.cust.getChain() == null) ? -1L : this.cust.getChain().getID();

        filterChain = true;
      }

      long currentUserGrpId = -1L;

      if ((this.hasPriceListUserGroupAccess) && (this.ssPriceListMaintByUserGroup == 1) && (!ProxyAppServer.getInstance().getSysUserProfile().isSysadmin()))
      {
        currentUserGrpId = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID();
      }

      if (!this.hasMASTERACCOUNTMANAGEMENT)
        this.cmbGeneralPriceList.refresh(this.cmbPriceType.getSelectedOption(), this.cust.getCurrency(), filterChain, chainId, currentUserGrpId);
      else {
        this.cmbGeneralPriceList.refreshForMasterAccMgm(this.cmbPriceType.getSelectedOption(), this.cust, filterChain, chainId, currentUserGrpId);
      }
      this.cmbGeneralPriceList.setSelectedItem(prevItem);
      // The combo becomes required; it is enabled unless the access level is 1.
      if (getAccessLevel() != 1)
        this.cmbGeneralPriceList.setEnabled(true);
      this.cmbGeneralPriceList.setNotNull(true);

      // Index code and lock date are taken from the selected list and can't be edited under this
      // choice; an unfilled code is cleared.
      if (this.chainPerGeneralPriceListSystemSetting == 1)
      {
        this.txtPriceIndexCode.setNotNull(false);
        this.txtPriceIndexCode.setEnabled(false);
        redisplayPriceIndexCode();

        if (!this.txtPriceIndexCode.isFilled())
          this.txtPriceIndexCode.clearField();
        this.dfPriceUpdateLockDate.setEnabled(false);
      }

    }

    // Recomputes bounds for the new choice. In mode 1 default dates are refilled and the changed
    // flag is reset to false; the price-type listener sets it to true again after this call.
    determineAllowedPriority();

    if (getMode() == 1) {
      fillDefaultDates();
      setSomethingChanged(false);
    }
  }

  /**
   * Reads each flag and setting with its own fallback, then builds widgets whose presence and
   * options depend on them, so the reads must come first.
   */
  protected void initialize()
  {
    try
    {
      // Master account management counts as absent when the check fails.
      this.hasMASTERACCOUNTMANAGEMENT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
    } catch (Exception e) {
      this.hasMASTERACCOUNTMANAGEMENT = false;
    }

    try
    {
      // If ALLOWCUSTSPECIFICPRICE can't be read, customer-specific prices are allowed.
      this.isALLOWCUSTSPECIFICPRICE = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWCUSTSPECIFICPRICE");
    } catch (Exception e) {
      this.isALLOWCUSTSPECIFICPRICE = true;
    }

    // Module flags start false and stay false when the check fails; those failures are only
    // logged.
    this.hasImageCare = false;
    try
    {
      this.hasImageCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "IMAGECARE");
    } catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, "");
    }

    this.hasEasyCare = false;
    try
    {
      this.hasEasyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "Cannot check module EASYCARE");
    }

    this.hasCustomerInsurancePriceProduct = false;
    try
    {
      this.hasCustomerInsurancePriceProduct = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMERINSURANCEPRICEPRODUCT");
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "Cannot check module CUSTOMERINSURANCEPRICEPRODUCT");
    }

    this.chainPerGeneralPriceListSystemSetting = 0;

    try
    {
      // A read failure is reported through ExceptionHandler.handle and switches the chain features
      // off with value 0.
      this.chainPerGeneralPriceListSystemSetting = ProxyAppServer.getInstance().getIntegerSettingValue("CHAINPERGENERALPRICELIST");
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
      this.chainPerGeneralPriceListSystemSetting = 0;
    }

    this.hasBudgetProtection = false;
    try
    {
      this.hasBudgetProtection = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "Cannot check module BUDGETPROTECTION");
    }

    this.hasContractManagement = false;
    try
    {
      this.hasContractManagement = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENT");
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "Cannot check module CONTRACTMANAGEMENT");
    }

    // Unlike the other module checks, a failure here goes through ExceptionHandler.handle rather
    // than the log-only handler.
    this.hasPriceListUserGroupAccess = false;
    try
    {
      this.hasPriceListUserGroupAccess = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICELISTUSERGROUPACCESS");
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }

    this.ssPriceListMaintByUserGroup = 0;
    try
    {
      this.ssPriceListMaintByUserGroup = ProxyAppServer.getInstance().getIntegerSettingValue("PRICELISTMAINTBYUSERGROUP");
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
      this.ssPriceListMaintByUserGroup = 0;
    }

    this.res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
    this.lblCustomer = new JLabel();
    this.lblCustomer.setText(this.res.getString("lblCustomer_Text"));
    this.txtCustomer = new JABSRedisplayField();
    this.txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    this.lblCustomer.setLabelFor(this.txtCustomer);
    this.lblCoefficient = new JLabel(this.res.getString("lblCoefficient"));
    this.txtCoefficient = new JABSRealTextField();
    this.txtCoefficient.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    // The coefficient shows three fraction digits and is never enabled; actionPriceType shows it
    // only for price type 2.
    this.txtCoefficient.setFractionDigits(3);
    this.txtCoefficient.setEnabled(false);

    // Chain widgets are created only with setting 1; jbInit and the mapping methods check the same
    // setting before using them.
    if (this.chainPerGeneralPriceListSystemSetting == 1)
    {
      this.lblChain = new JLabel();
      this.lblChain.setText(this.res.getString("lblChain_Text"));
      this.txtChain = new JABSRedisplayField();
      this.txtChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      this.lblChain.setLabelFor(this.txtChain);
    }

    this.lblInherited = new JLabel();
    Font font = this.lblInherited.getFont();
    // Style 1 is Font.BOLD, so the inherited marker is shown in bold.
    this.lblInherited.setFont(font.deriveFont(1));
    this.lblInherited.setText(this.res.getString("lblInherited_Text"));
    // Besides the price-type listener, the radio group's property listener is the only path into
    // actionGeneralPriceList.
    this.rbGeneralPriceList = new GeneralSpecificOrGeneralPriceListRBBtnGroup().createABSRBBtnGroup();
    this.rbGeneralPriceList.addPropertyChangeListener(new GeneralPriceListListener());
    this.cmbGeneralPriceList = GeneralPriceListComboBox.createComboBox();
    this.cmbGeneralPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    this.cmbGeneralPriceList.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e) {
        JPriceListPriorities.this.actionGeneralPriceListChanged();
      }
    });
    this.lblPriceType = new JLabel();
    this.lblPriceType.setText(this.res.getString("lblPriceType_Text"));
    // The price-type choices offered depend on whether any of IMAGECARE, EASYCARE,
    // CUSTOMERINSURANCEPRICEPRODUCT or BUDGETPROTECTION is present.
    this.cmbPriceType = PriceListPrioritiesTableModel.createPriceTypeRBGroupModel(this.hasImageCare || this.hasEasyCare || this.hasCustomerInsurancePriceProduct || this.hasBudgetProtection).createComboBox();
    this.cmbPriceType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    this.cmbPriceType.setNotNull(true);
    // A price type change reconfigures the radio group, reloads the lists for that type and then
    // marks the form changed, in this order.
    this.cmbPriceType.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e) {
        JPriceListPriorities.this.actionPriceType();
        JPriceListPriorities.this.actionGeneralPriceList();
        JPriceListPriorities.this.setSomethingChanged(true);
      }
    });
    this.lblPriceType.setLabelFor(this.cmbPriceType);
    JLabel lblGeneral = new JLabel(this.res.getString("lblGeneralPriceList"));
    lblGeneral.setLabelFor(this.cmbGeneralPriceList);
    this.lblPriority = new JLabel();
    this.lblPriority.setText(this.res.getString("lblPriority_Text"));
    this.spPriority = new JABSSpinField();
    // Widest priority range; determineAllowedPriority may narrow it later.
    this.spPriority.setMinMaxValues(1, 99);
    this.spPriority.setNotNull(true);
    this.lblPriority.setLabelFor(this.spPriority);
    this.lblDateActive = new JLabel();
    this.lblDateActive.setText(this.res.getString("lblDateActive_Text"));
    this.dfDateActive = new JABSDateField();
    this.dfDateActive.setNotNull(true);
    this.lblDateActive.setLabelFor(this.dfDateActive);
    this.lblDateInactive = new JLabel();
    this.lblDateInactive.setText(this.res.getString("lblDateInactive_Text"));
    this.dfDateInactive = new JABSDateField();
    this.dfDateInactive.setNotNull(true);
    // Marks the field as an end date; validateObject also requires it not to come before the
    // active date.
    this.dfDateInactive.setEndDateField();
    this.lblDateInactive.setLabelFor(this.dfDateInactive);

    if (this.chainPerGeneralPriceListSystemSetting == 1)
    {
      this.lblPriceIndexCode = new JLabel();
      this.lblPriceIndexCode.setText(this.res.getString("lblPriceIndexCode_Text"));
      this.txtPriceIndexCode = new JABSStringTextField();
      // The price index code holds at most six characters.
      this.txtPriceIndexCode.setNoOfChars(6);
      this.txtPriceIndexCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
      this.lblPriceIndexCode.setLabelFor(this.txtPriceIndexCode);

      this.lblPriceUpdateLockDate = new JLabel();
      this.lblPriceUpdateLockDate.setText(this.res.getString("lblPriceUpdateLockDate_Text"));
      this.dfPriceUpdateLockDate = new JABSDateField();
      this.lblPriceUpdateLockDate.setLabelFor(this.dfPriceUpdateLockDate);
    }
  }

  /**
   * Calls initialize, then places widgets one grid row at a time; idx is the next free row, so the
   * optional chain and index rows shift every row placed after them.
   */
  protected void jbInit()
  {
    initialize();
    ABSGridBagPanel mainPanel = new ABSGridBagPanel();

    int idx = 1;
    mainPanel.addComponent(this.lblCustomer, idx, 1);
    mainPanel.addFilledComponent(this.txtCustomer, idx, 2, 4, 1, 2);
    idx++;

    if (this.chainPerGeneralPriceListSystemSetting == 1)
    {
      mainPanel.addComponent(this.lblChain, idx, 1);
      mainPanel.addFilledComponent(this.txtChain, idx, 2, 4, 1, 2);
      idx++;
    }

    mainPanel.addComponent(this.lblPriceType, idx, 1);
    mainPanel.addComponent(this.cmbPriceType, idx, 2, 2, 1);
    mainPanel.addComponent(this.lblCoefficient, idx, 4, 1, 1);
    mainPanel.addComponent(this.txtCoefficient, idx, 5, 1, 1);
    mainPanel.addAnchoredComponent(this.lblInherited, idx, 6, 13);
    idx++;
    // Each radio button gets its own row; button 2 shares its row with the list combo placed
    // beside it.
    mainPanel.addComponent(this.rbGeneralPriceList.getRBButton(1), idx, 2, 2, 1);
    idx++;
    mainPanel.addComponent(this.rbGeneralPriceList.getRBButton(2), idx, 2, 2, 1);
    mainPanel.addFilledComponent(this.cmbGeneralPriceList, idx, 4, 3, 1, 2);
    idx++;
    mainPanel.addComponent(this.lblPriority, idx, 1);
    mainPanel.addComponent(this.spPriority, idx, 2);
    idx++;
    mainPanel.addComponent(this.lblDateActive, idx, 1);
    mainPanel.addComponent(this.dfDateActive, idx, 2);
    idx++;
    mainPanel.addComponent(this.lblDateInactive, idx, 1);
    mainPanel.addComponent(this.dfDateInactive, idx, 2);
    idx++;

    if (this.chainPerGeneralPriceListSystemSetting == 1)
    {
      mainPanel.addComponent(this.lblPriceIndexCode, idx, 1);
      mainPanel.addComponent(this.txtPriceIndexCode, idx, 2, 3, 1);
      idx++;

      mainPanel.addComponent(this.lblPriceUpdateLockDate, idx, 1);
      mainPanel.addComponent(this.dfPriceUpdateLockDate, idx, 2, 3, 1);
      idx++;
    }

    setLayout(new BorderLayout());
    add(mainPanel, "Center");
  }

  /**
   * Runs the base checks, then each rule in turn, stopping at the first failure with an error
   * dialog.
   */
  protected boolean validateObject()
  {
    if (!super.validateObject()) {
      return false;
    }
    // Radio value 2 needs a selected list.
    if ((this.rbGeneralPriceList.getSelectedValue() == 2) && (this.cmbGeneralPriceList.getSelectedItem() == null))
    {
      JOptionPane.showMessageDialog(this, this.res.getString("msgGeneral_price_list"), 
        this.res.getString("msgError"), 0);
      return false;
    }

    // An active date after the inactive date is refused; equal dates pass.
    if (ABSUtil.compareSQLDates(this.dfDateActive.getSQLDate(), this.dfDateInactive.getSQLDate()) > 0)
    {
      JOptionPane.showMessageDialog(this, this.res.getString("msgDate_inactive_should"), 
        this.res.getString("msgError"), 0);

      return false;
    }

    // Reads customer, price type, priority and dates from the current record rather than the
    // widgets. Mode 4 passes ID -1 instead of the record's own ID, and any exception from the
    // server check counts as a failed validation.
    PriceListPerCustomer plpc = (PriceListPerCustomer)getCurrentObject();
    try
    {
      ArrayList fields = new ArrayList();
      ArrayList values = new ArrayList();
      fields.add("CUSTOMER_ID");
      fields.add("PRICETYPE");
      fields.add("PRIORITY");
      values.add(Long.valueOf(plpc.getCustomer().getID()));
      values.add(Integer.valueOf(plpc.getPriceType()));
      values.add(Integer.valueOf(plpc.getPriority()));
      long plpcID = getMode() == 4 ? -1L : plpc.getID();

      if (!ProxyAppServer.getInstance().getContractMgr().checkLifeSpanPriceListPerCustomer(plpcID, ABSUtil.fromDateToLong(plpc.getDateActive()), ABSUtil.fromDateToLong(plpc.getDateInactive()), fields, values))
      {
        this.dfDateActive.requestFocus();
        JOptionPane.showMessageDialog(this, this.res.getString("msgThere_is_another"), this.res.getString("msgError"), 0);
        return false;
      }
    } catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;
    }

    // For a price type whose copy setting is true, priority must be 1 without a general list and
    // must not be 1 with one. Example: type 4 with COPYSALESPRICE true, no list and priority 5
    // fails with msgCustomer_specific.
    int priceType = this.cmbPriceType.getSelectedOption();
    Boolean setting = (Boolean)this.copyPricesSettings.get(Integer.valueOf(priceType));
    if ((setting != null) && (setting.booleanValue())) {
      if ((this.cmbGeneralPriceList.getSelectedItem() == null) && (this.spPriority.getIntValue() != 1)) {
        JOptionPane.showMessageDialog(this, this.res.getString("msgCustomer_specific"), this.res.getString("msgError"), 0);

        return false;
      }if ((this.cmbGeneralPriceList.getSelectedItem() != null) && (this.spPriority.getIntValue() == 1)) {
        JOptionPane.showMessageDialog(this, this.res.getString("msgOnly_Customer"), this.res.getString("msgError"), 0);

        return false;
      }
    }

    // With master account management, the active date may not precede the start date of the
    // contract customer behind the selected list; the message gets that date and a closing ")!"
    // appended.
    if (this.hasMASTERACCOUNTMANAGEMENT) {
      ContractCustomer contractCustomer = getContractCustomer();

      if ((contractCustomer != null) && (ABSUtil.compareSQLDates(this.dfDateActive.getSQLDate(), contractCustomer.getStartDate()) < 0))
      {
        JOptionPane.showMessageDialog(this, 
          this.res.getString("msgDateActLessThanCCDA") + contractCustomer.getStartDate() + ")!", 
          this.res.getString("msgError"), 0);

        return false;
      }
    }

    return true;
  }

  protected void actionPriceType()
  {
    // Type 9 forces radio value 2 and enables the group only when dontAllowCustomerSpecific is
    // false; other types enable it exactly when customer-specific prices are allowed.
    if (this.cmbPriceType.getSelectedOption() == 9) {
      this.rbGeneralPriceList.setSelectedValue(2);
      this.rbGeneralPriceList.setEnabled(!dontAllowCustomerSpecific());
    } else if (!canModifyCustPrice())
      this.rbGeneralPriceList.setEnabled(false);
    else {
      this.rbGeneralPriceList.setEnabled(true);
    }
    // Coefficient widgets are visible only for price type 2 and always disabled.
    if (this.cmbPriceType.getSelectedOption() == 2) {
      this.lblCoefficient.setVisible(true);
      this.txtCoefficient.setVisible(true);
    } else {
      this.lblCoefficient.setVisible(false);
      this.txtCoefficient.setVisible(false);
    }

    this.txtCoefficient.setEnabled(false);
    // The value comes from the snapshot's customer, so it is skipped while plpcCurrent is null,
    // before the first mapping or after an add.
    if ((this.plpcCurrent != null) && (this.plpcCurrent.getCustomer() != null))
      this.txtCoefficient.setValue(this.plpcCurrent.getCustomer().getContractCoefficient());
  }

  /**
   * Contract customer of the selected list's contract price list, or null when any step along the
   * way is missing.
   */
  protected ContractCustomer getContractCustomer()
  {
    ContractPriceList contractPriceList = getContractPriceList();

    if (contractPriceList != null) {
      return contractPriceList.getContractCustomer();
    }
    return null;
  }

  /**
   * Returns null without master account management or without a selected list.
   */
  protected ContractPriceList getContractPriceList()
  {
    if (!this.hasMASTERACCOUNTMANAGEMENT) {
      return null;
    }
    GeneralPriceList gpl = null;
    gpl = (GeneralPriceList)this.cmbGeneralPriceList.getSelectedItem();
    if (gpl != null) {
      return gpl.getContractPriceList();
    }
    return null;
  }

  /**
   * Sets the active date to today, or to the contract customer's start date when that is later.
   * The inactive date becomes the contract's termination date only when the selected list has a
   * contract price list with a contract; otherwise the inactive field is left as it was.
   */
  protected void fillDefaultDates()
  {
    this.dfDateActive.setDate(this.today);
    GeneralPriceList gpl = (GeneralPriceList)this.cmbGeneralPriceList.getSelectedItem();

    if ((gpl != null) && (gpl.getContractPriceList() != null)) {
      ContractCustomer contractCustomer = gpl.getContractPriceList().getContractCustomer();

      if ((contractCustomer != null) && (ABSUtil.compareSQLDates(this.today, contractCustomer.getStartDate()) < 0)) {
        this.dfDateActive.setDate(contractCustomer.getStartDate());
      }

      if (gpl.getContractPriceList().getContract() != null)
        this.dfDateInactive.setDate(gpl.getContractPriceList().getContract().getTerminationDate());
    }
  }

  // Limits the priority range according to the contract price list of the selected general price list.
  protected void determineAllowedPriority()
  {
    // Bands apply only with master account management, without the CONTRACTMANAGEMENT module, and
    // for a parent customer whose contract usage isn't 0; otherwise the spinner keeps its earlier
    // range.
    if ((!this.hasMASTERACCOUNTMANAGEMENT) || (this.hasContractManagement)) {
      return;
    }
    if (((Customer)getParentObject() == null) || (((Customer)getParentObject()).getContractUsage() == 0)) {
      return;
    }
    // Without a selected list the priority is fixed at 1..1; a list without a contract price list
    // gets 90..99.
    this.minAllowedPriority = 0;
    this.maxAllowedPriority = 0;
    boolean isMaster = false;
    GeneralPriceList gpl = (GeneralPriceList)this.cmbGeneralPriceList.getSelectedItem();

    if (gpl == null) {
      this.minAllowedPriority = 1;
      this.maxAllowedPriority = 1;
    } else {
      ContractPriceList cpl = gpl.getContractPriceList();

      // Agreed lists take 10..49, ordered master-account contract first and then usage 1 before 0;
      // lists not agreed take 50..89, ordered usage 1 first and then master before non-master.
      // Example: master, agreed, usage 0 gives 20..29. A usage other than 0 or 1 leaves both
      // bounds at 0.
      if (cpl != null) {
        isMaster = cpl.getContract().isContractAlsoForMasterAccount();

        if ((isMaster) && (cpl.isAgreed()) && (gpl.getUsage() == 1)) {
          this.minAllowedPriority = 10;
          this.maxAllowedPriority = 19; } else {
          if ((isMaster) && (cpl.isAgreed()) && (gpl.getUsage() == 0)) {
            this.minAllowedPriority = 20;
            this.maxAllowedPriority = 29; } else {
            if ((!isMaster) && (cpl.isAgreed()) && (gpl.getUsage() == 1)) {
              this.minAllowedPriority = 30;
              this.maxAllowedPriority = 39; } else {
              if ((!isMaster) && (cpl.isAgreed()) && (gpl.getUsage() == 0)) {
                this.minAllowedPriority = 40;
                this.maxAllowedPriority = 49; } else {
                if ((isMaster) && (!cpl.isAgreed()) && (gpl.getUsage() == 1)) {
                  this.minAllowedPriority = 50;
                  this.maxAllowedPriority = 59; } else {
                  if ((!isMaster) && (!cpl.isAgreed()) && (gpl.getUsage() == 1)) {
                    this.minAllowedPriority = 60;
                    this.maxAllowedPriority = 69; } else {
                    if ((isMaster) && (!cpl.isAgreed()) && (gpl.getUsage() == 0)) {
                      this.minAllowedPriority = 70;
                      this.maxAllowedPriority = 79; } else {
                      if ((!isMaster) && (!cpl.isAgreed()) && (gpl.getUsage() == 0)) {
                        this.minAllowedPriority = 80;
                        this.maxAllowedPriority = 89;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      else {
        this.minAllowedPriority = 90;
        this.maxAllowedPriority = 99;
      }
    }
    this.spPriority.setMinMaxValues(this.minAllowedPriority, this.maxAllowedPriority);
  }

  /**
   * Background job that calls inheritPriceListMA with its add, update or delete flags, the
   * snapshot plpcCurrent as previous state and plpc as new state. Its constructor runs on the
   * caller's thread: it opens a progress dialog and starts a CallbackThread on a CallbackObject
   * named after this thread's hash code, and the same object is passed to the server call.
   */
  private class MyThread extends Thread
    implements ABSProcessListener
  {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
    boolean add;
    boolean delete;
    boolean update;
    PriceListPerCustomer plpc;
    private JGenerationProgress progressDlg;

    MyThread(boolean add, boolean update, boolean delete, PriceListPerCustomer plpc)
      throws RemoteException
    {
      this.add = add;
      this.delete = delete;
      this.update = update;
      this.plpc = plpc;
      this.progressDlg = new JGenerationProgress("", false, true, true);
      this.progressDlg.setSize(600, 300);
      this.progressDlg.setVisible(true);
      this.progressDlg.addABSProcessListener(this);
      this.progressDlg.setTitle(this.res.getString("progressDlg_Title"));

      CallbackObject callbackObj = new CallbackObject("" + hashCode());
      this.progressDlg.setCallbackObject(callbackObj);
      CallbackThread callbackThread = new CallbackThread(this.progressDlg, callbackObj);
      callbackThread.start();
    }

    public void processFinished() {
    }

    public void processStarted() {
    }

    /**
     * A cancelled process ends without a message; any other failure prints the stack trace, closes
     * the dialog and shows an error dialog.
     */
    public void run() {
      try {
        this.res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
        // For an add, the snapshot is cleared first, so the server receives null as the previous
        // state.
        if (this.add)
          JPriceListPriorities.this.plpcCurrent = null;
        ProxyAppServer.getInstance().getContractMgr().inheritPriceListMA(this.progressDlg.getCallbackObject(), this.add, this.update, this.delete, JPriceListPriorities.this.plpcCurrent, this.plpc);
      } catch (ProcessCancelledException e) {
      }
      catch (Exception ex) {
        ex.printStackTrace();
        this.progressDlg.dispose();
        ExceptionHandler.handleWithDialog(ex, this.res.getString("Cannot_perform"));
      }
    }
  }

  /**
   * Read by create, store and dontAllowCustomerSpecific, so it needs to be set before those run.
   */
  public void setIsInheritMA(boolean isInheritMA)
  {
    this.isInheritMA = isInheritMA;
  }

  /**
   * Read only by mapObjectToScreen, where it decides whether inherited records are locked in mode
   * 2.
   */
  public void setIsInheritFromMA(boolean isInheritMA)
  {
    this.isInheritFromMA = isInheritMA;
  }
}
