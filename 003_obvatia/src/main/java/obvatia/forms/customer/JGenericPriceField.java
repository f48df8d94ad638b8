/*
 * A text field that shows the price currently in force for one parent record and opens a dialog
 * with that record's full price history. The constructor fixes the price kind from a numeric type,
 * reads the plant's modules and settings, and sets the title and the copy rule. setParentPO asks
 * the parent whether the price applies, shows its current price and may copy a general-list price
 * into a customer-specific one. openDialog builds the GenericPriceTable lazily. refresh loads the
 * prices from the server or from the parent and filters them in setDataArray. saveChanges and
 * deletePrice write the changes back and pick the new current price. Shared state such as type,
 * washPriceType, specificPriority, parentPO and shouldRefresh links these steps.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.billing.CustomerMinResValueAmount;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.contract.ContractEmbTemp;
import obvatia.bl.contract.ContractEmbTempLine;
import obvatia.bl.contract.ContractEmbTempLinePrice;
import obvatia.bl.contract.ContractEmbTempPrice;
import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerResidentialRentPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.IPriceParent;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.EmblemTemplatePrice;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.contract.GenericPriceTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExternalField;
import obvatia.swing.plaf.basic.BasicExternalFieldUI;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;

/**
 * Each numeric price type picks a title, a button name, a price class and a copy setting, and the
 * constructor rejects any type that has no entry.
 */
public class JGenericPriceField extends JABSExternalField implements IGenericPriceColors
{
  public ABSResourceBundle res; //localized strings
  protected int noOfDecimals;
  protected double price;
  /**
   * Null until initDialogs runs, so every setter that forwards to the table checks for null first.
   */
  protected GenericPriceTable priceTable;
  public GenericPrice genericPrice; //currently applicable price-object
  /**
   * Accepted values are 1 wash, 2 rent, 3 replacement, 4 sales, 5 weight, 7 emblem, 8 emblem
   * template, 9 insurance-like, 10 special charge, 106 residential rent and 108 minimum residual
   * value. The constructor throws for any other value.
   */
  public int type; //price type
  protected NumberFormat numberFormat; //indicates how double has to be formatted
  protected int specificPriority; //customer-specific-priority = 1, -1 when there is no specific priority
  protected String title; //'window'-title displayed on the edit-screen
  protected String parentTitle;
  /**
   * setGenericPrice enables the field only when this is 0, so any other level keeps it read-only.
   */
  protected int accessLevel; //0 = read/write
  /**
   * Holds the list after setDataArray has filtered it, so it can hold fewer prices than
   * allCustomerPrices.
   */
  protected ArrayList dataArray; //all current prices
  protected IPriceParent parentPO; //the price is associated to this Persistent Object, e.g. Customer or PLPC

  /**
   * setParentPO and a save on a stored parent set this to true. openDialog then reloads once and
   * clears it.
   */
  public boolean shouldRefresh;
  /**
   * Read from a per-type boolean setting, and false for types 8, 9, 10, 106 and 108. setParentPO
   * uses it only for parents that are not yet saved.
   */
  protected boolean copyPrices;
  /**
   * Passed to isPriceApplicable and getRentType, so the rent kind and whether a price applies
   * depend on the UNDERUSE module.
   */
  protected boolean hasUnderUse;

  /**
   * 1 is plain wash. 3 and 5 limit the list to that wash price type, and refresh maps them to the
   * lookup keys 1000 and 105. Values 2 to 5 also choose the dots-button name.
   */
  protected int washPriceType;
  /**
   * Copied only into new budget-protection prices created for type 9.
   */
  protected int priceComponent;

  /**
   * True only when CHARGEWASHCOGCHG/WEEK is on and CHANGESWEEKRELATEDTOMAX equals 2. New wash
   * prices then use price type 2 when the parent allows it.
   */
  protected boolean cogEnabled;
  protected boolean systemSettingChargeWashChGPerWeek;
  protected boolean bOnlyActualPrice; // if only prices with start date as current will be stored
  /**
   * Zero means no override, because saveChanges applies it only when it is not 0.
   */
  protected long parentID; // when set, overrides the parent ID before saving prices
  
  protected boolean bOnlyActivePrice; // if true only the active prices must be showed
  /**
   * The full list loaded by refresh. The active-price filters in setDataArray read this field, not
   * their argument, so it must be set before setDataArray is called.
   */
  public ArrayList<GenericPrice> allCustomerPrices = null;
  /**
   * Starts true and is cleared after the first copy warning, so the warning appears once until
   * setShowCopyMsg turns it back on.
   */
  public boolean showCopyMsg;
  protected PricesContainer parentPriceContainer = null;
  public boolean hasEasyCare; // that indicates if the plant has EASYCARE module
  public boolean hasMinResidualValueAmount; // that indicates if the plant has MINRESIDUALVALUEAMOUNT module
  public boolean hasPriceRatificationModule;  // that indicates if the plant has PRICERATIFICATION module
  public boolean hasCustomerInsurancePriceProduct; // that indicates if the plant has CUSTOMERINSURANCEPRICEPRODUCT module
  public boolean hasBudgetProtection; // that indicates if the plant has BUDGETPROTECTION module
  public SysUserProfile currentUser; //current logged user
  public boolean hasChargeSpecialSize; //that indicates if the plant has CHARGESPECIALSIZE module

  //CONSTRUCTORS

  public JGenericPriceField(final int type) {
    // Defaults to the plain wash subtype (1) and no parent container.
    this(type, 1, null);

  }

  /**
   * Module flags must be read before the switch, because case 9 picks its title from hasEasyCare
   * and hasBudgetProtection. The button name is set last because it depends on type.
   */
  public JGenericPriceField(final int type, final int washPriceType, final PricesContainer parentPriceContainer) {
    this.res = ABSResourceBundle.getBundle("Prices_Res");

    this.shouldRefresh = false;
    this.copyPrices = false;
    this.hasUnderUse = false;
    this.cogEnabled = false;
    this.systemSettingChargeWashChGPerWeek = false;
    this.bOnlyActivePrice = false;
    this.allCustomerPrices = null;
    this.showCopyMsg = true;

    this.setHorizontalAlignment(SwingConstants.RIGHT);

    this.type = type;
    this.washPriceType = washPriceType;

    this.parentPriceContainer = parentPriceContainer;

    // checks which modules the plant has
    this.initializeModules();

    // Each case sets the window title and decides whether a general-list price may be copied to
    // the customer when a new parent is shown.
    switch(this.type) {
      case 1:
        this.setTitle(this.res.getString("Wash_Price_History"));
        this.copyPrices = ProxyAppServer.getInstance().getBooleanSettingValue("COPYWASHPRICE");
        break;
      case 2:
        this.setTitle(this.res.getString("Rent_Price_History"));
        this.copyPrices = ProxyAppServer.getInstance().getBooleanSettingValue("COPYRENTPRICE");
        break;
      case 3:
        this.setTitle(this.res.getString("Replacement_Price"));
        this.copyPrices = ProxyAppServer.getInstance().getBooleanSettingValue("COPYREPLPRICE");
        break;
      case 4:
        this.setTitle(this.res.getString("Sales_Price_History"));
        this.copyPrices = ProxyAppServer.getInstance().getBooleanSettingValue("COPYSALESPRICE");
        break;
      case 5:
        this.setTitle(this.res.getString("Weight_Price_History"));
        this.copyPrices = ProxyAppServer.getInstance().getBooleanSettingValue("COPYRENTPRICE");
        break;
      case 7:
        this.setTitle(this.res.getString("Emblem_Price_History"));
        this.copyPrices = ProxyAppServer.getInstance().getBooleanSettingValue("COPYEMBLEMPRICE");
        break;
      case 8:
        this.setTitle(this.res.getString("Emblem_Template_Price_History"));
        this.copyPrices = false;
        break;
      case 9:
        // EasyCare takes precedence over budget protection, and insurance is the fallback title.
        if (this.hasEasyCare)
          this.setTitle("EasyCare_Price_History");
        else if (this.hasBudgetProtection)
          this.setTitle(this.res.getString("BudgetProtection_Price_History"));
        else
          this.setTitle(this.res.getString("Insurance_Price_History"));
        this.copyPrices = false;
        break;
      case 10:
        this.setTitle(this.res.getString("SpecialCharge_Price_History"));
        this.copyPrices = false;
        break;
      case 106:
        this.setTitle(this.res.getString("ResidentialRent_Price_History"));
        this.copyPrices = false;
        break;
      case 108:
        this.setTitle(this.res.getString("CustomerMinResValueAmount_History"));
        this.copyPrices = false;
        break;
      default:
        // An unknown type fails here, so the other switches on type only meet listed values.
        throw new IllegalArgumentException(this.res.getString("Price_type") + this.type + this.res.getString("is_not_defined_"));
    }
    // Done after type is known, because the plain-wash path builds the name from it.
    this.setPriceButtonName(this.washPriceType);

  }

  /**
   * Acts only when the UI is a BasicExternalFieldUI. Any washPriceType other than 1 uses the
   * wash-specific name, whatever the type. Otherwise the name is "PRICE_" plus the type name, for
   * example "PRICE_RENT" for type 2.
   */
  public void setPriceButtonName(final int washPriceType){
    if (ui instanceof BasicExternalFieldUI) {
      if(washPriceType != 1){
        ((BasicExternalFieldUI) ui).setDotsButtonName(this.getButtonWashPriceName(washPriceType));
      } else {
        // Null only for a type with no entry, which the constructor has already rejected.
        final String buttonName = getPriceButtonName();
        if(buttonName != null){
          ((BasicExternalFieldUI) ui).setDotsButtonName("PRICE_" + this.getPriceButtonName());
        }
      }
    }
  }

  /**
   * Returns the suffix that setPriceButtonName prefixes with "PRICE_". It returns null for
   * unlisted types.
   */
  private String getPriceButtonName() {
    switch(this.type) {
    case 1:
      return "WASH";
    case 2:
      return "RENT";
    case 3:
      return "REPLACEMENT";
    case 4:
      return "SALES";
    case 5:
      return "WEIGHT";
    case 7:
      return "EMBLEM";
    case 8:
      return "EMBLEMTEMPLATE";
    case 9:
      return "INSURANCE";
    case 10:
      return "SPECIALCHARGE";
    case 106:
      return "RENSIDENTIALRENT";
    case 108:
      return "CUSTOMER_MINRESVALUEAMOUNT";
    default:
      return null;
    }
  }

  /**
   * Maps wash subtypes 2 to 5 to fixed button names, and any other value to "PRICE_WASH".
   */
  private String getButtonWashPriceName(final int washType) {
    switch(washType) {
      case 2:
        return "PRICE_WASH_COG";
      case 3:
        return "PRICE_WASH_CDN";
      case 4:
        return "PRICE_WASH_SPLITPRICE";
      case 5:
        return "PRICE_WASH_HEAVYSOIL";
      default:
        return "PRICE_WASH";
    }
  }

  /**
   * Each module is checked in its own try block against the current business unit's plant code. If
   * one lookup fails, only that flag becomes false and the rest are still read.
   */
  private void initializeModules() {

    hasEasyCare = false;
    try {
      // checking if the EasyCare Module is Available for the plant
      hasEasyCare = ProxyAppServer.getInstance().hasModule
          (ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
    } catch (Exception ex) {
      // Some failures are logged and others are silently set to false. In both cases the module
      // counts as absent.
      ExceptionHandler.handleWithLogOnly(ex, "Cannot check module EASYCARE");
    }

    hasCustomerInsurancePriceProduct = false;
    try {
      // checking if the Customer Insurance Price Product Module is Available for the plant
      hasCustomerInsurancePriceProduct = ProxyAppServer.getInstance().hasModule
          (ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMERINSURANCEPRICEPRODUCT");
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "Cannot check module CUSTOMERINSURANCEPRICEPRODUCT");
    }

    hasBudgetProtection = false;
    try {
      // checking if the Budget Protection Module is Available for the plant
      hasBudgetProtection = ProxyAppServer.getInstance().hasModule
          (ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
    } catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, "Cannot check module BUDGETPROTECTION");
    }

    try {
      // checking if the Under Use module is Available for the plant
      hasUnderUse = ProxyAppServer.getInstance().hasModule
          (ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UNDERUSE");
    } catch (Exception ex) {
      hasUnderUse = false;
    }

    // Both settings must agree before COG wash pricing is on. A true flag with any other
    // CHANGESWEEKRELATEDTOMAX value leaves it off.
    this.cogEnabled = ProxyAppServer.getInstance().getBooleanSettingValue("CHARGEWASHCOGCHG/WEEK") &&
                      (ProxyAppServer.getInstance().getIntegerSettingValue("CHANGESWEEKRELATEDTOMAX") == 2);

    try {
      this.systemSettingChargeWashChGPerWeek = ProxyAppServer.getInstance().getBooleanSettingValue("CHARGEWASHCHG/WEEK");
    } catch (Exception ex) {
      this.systemSettingChargeWashChGPerWeek = false;
    }

    try {
      // Setting if show active prices only
      this.bOnlyActivePrice = ProxyAppServer.getInstance().getIntegerSettingValue("PRICEACCESS") == 4;
    } catch (Exception ex) {
      this.bOnlyActivePrice = false;
    }

    try {
      // checking if the MINRESIDUALVALUEAMOUNT module is Available for the plant
      hasMinResidualValueAmount = ProxyAppServer.getInstance().hasModule
          (ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MINRESIDUALVALUEAMOUNT");
    } catch (Exception ex) {
      hasMinResidualValueAmount = false;
    }

    try {
      // checking if the Price Ratification Module is Available for the plant
      hasPriceRatificationModule = ProxyAppServer.getInstance().hasModule
          (ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
    } catch (Exception ex) {
      hasPriceRatificationModule = false;
    }

    try {
      // checking if the Charge Special Size Module is Available for the plant
      hasChargeSpecialSize = ProxyAppServer.getInstance().hasModule
          (ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE");
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "Cannot check module CHARGESPECIALSIZE");
      hasChargeSpecialSize = false;
    }

    // Loaded so that isRatificationUser can check the user's authorization. If loading fails, the
    // field stays null and ratification is treated as off.
    try {
      this.currentUser = (SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr()
          .genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }

  }

  /**
   * Gives the localized name of the price kind used in the copy warning. Type 9 chooses between
   * EasyCare and Insurance only.
   */
  protected String getPriceText() {
    switch(this.type) {
    case 1:
      return this.res.getString("WASH");
    case 2:
      return this.res.getString("RENT");
    case 3:
      return this.res.getString("REPLACEMENT");
    case 4:
      return this.res.getString("SALES");
    case 5:
      return this.res.getString("WEIGHT");
    case 7:
      return this.res.getString("EMBLEM");
    case 8:
      return this.res.getString("EMBLEMTEMPLATE");
    case 9:
      return this.hasEasyCare ? this.res.getString("EasyCare") : this.res.getString("Insurance");
    case 10:
      return this.res.getString("SPECIALCHARGE");
    case 106:
      return this.res.getString("RENSIDENTIALRENT");
    case 108:
      return this.res.getString("CUSTOMER_MINRESVALUEAMOUNT");
    default:
      throw new IllegalArgumentException(this.res.getString("Price_type") + this.type + this.res.getString("is_not_defined_"));
    }
  }

  /**
   * Creates a modal dialog owned by the window that holds this field, and does nothing while the
   * field is not yet in a root pane.
   */
  protected void initDialogs() {
    JRootPane rootPane = getRootPane();
    if (rootPane == null) {
      return;
    }
    Container parent = rootPane.getParent();
    if (parent instanceof JDialog) {
      this.dialog = new JDialog((JDialog)parent, true);
    }
    else if (parent instanceof JFrame) {
      this.dialog = new JDialog((JFrame)parent, true);
    }
    // When the dialog closes, prices are reloaded and setParentPO runs again, so the field shows
    // whatever became current while the dialog was open.
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        try {
          refresh();
          setParentPO(parentPO);
        }
        catch (Exception ex) {
          ExceptionHandler.handle(ex);
        }
      }
    });
    // Goes through the public factory so that a subclass can supply its own table.
    this.priceTable = createPriceTable((JDialog)this.dialog);
    ( (JDialog) this.dialog).setSize(1000, 250);
    ( (JDialog) this.dialog).setModal(true);
    this.setDialog(this.dialog);
    this.priceTable.setTitleLabel(this.title);
    this.priceTable.setAccessLevel(this.accessLevel);
    // Decimals are passed only when a format has been set. Otherwise the table keeps its own
    // default.
    if (this.numberFormat != null)
      this.priceTable.setNoOfDecimals(this.numberFormat.getMaximumFractionDigits());
    this.priceTable.setParentPO(this.parentPO);
    // The table receives the list already filtered by setDataArray and sorted by date.
    this.priceTable.setDataArray(this.dataArray);
    this.priceTable.sortOnDate();

  }

  public GenericPriceTable createPriceTable(final JDialog dialog) {
    return new GenericPriceTable(dialog, this);
  }

  public void setSpecificPriority(final int specificPriority) {
    this.specificPriority = specificPriority;
  }

  /**
   * Later calls reuse the table built on the first call. Prices are reloaded only when a parent
   * change or a save has flagged it.
   */
  public void openDialog() {
    if (this.priceTable == null) {
      //the dialog has not been created yet
      this.initDialogs();
    }
    //set or re-set it for each call to open()
    this.priceTable.setOnlyActive(this.bOnlyActivePrice);
    // The flag is cleared after the reload, so reopening without a change skips the server call.
    if (this.shouldRefresh) {
      this.refresh();
      this.shouldRefresh = false;
    }
    priceTable.setLocationRelativeTo(this);
    priceTable.setVisible(true);
  }

  /**
   * Stored even before the dialog exists. The dialog title is updated only if the dialog is
   * already built.
   */
  public void setParentTitle(String parentTitle) {
    this.parentTitle = parentTitle;
    if (this.dialog != null) {
      ( (JDialog) this.dialog).setTitle(parentTitle);
    }
  }

  public void setTitle(String title) {
    this.title = title;
    if (this.priceTable != null)
      this.priceTable.setTitleLabel(title);
  }

  /**
   * With specificPriority -1 the field stays disabled, even when enabled is true.
   */
  public void setEnabled(final boolean enabled) {
    // stays disabled when there is no specific priority
    super.setEnabled(enabled && (this.specificPriority != -1));
  }

  public void setAccessLevel(int accessLevel) {
    this.accessLevel = accessLevel;
    if (this.priceTable != null)
      this.priceTable.setAccessLevel(accessLevel);
  }

  public int getAccessLevel() {
    return this.accessLevel;
  }

  /**
   * When true, setDataArray and setOnlyActualDataArray pass the list through
   * getOnlyActualDataArray, which saves its result.
   */
  public void setOnlyActualPrice(boolean bActualPrices) { // if only prices with start date as current will be stored
    this.bOnlyActualPrice = bActualPrices;
  }

  public void setOnlyActivePrice(boolean bActivePrice) {
    this.bOnlyActivePrice = bActivePrice;
  }

  public void setParentID(long id) { // overrides the parent ID before saving prices
    this.parentID = id;
  }

  /**
   * The parent must be a ProductListPerCustomer, because the rent type is read before the type
   * check. Only types 1 to 4 are handled; any other type, or a null list, is returned unchanged.
   * The list is sorted so that each group's prices run from newest to oldest. The group is the
   * price type for wash, changesPerWeek for rent, and one single group for replacement and sales.
   * Future prices and the newest started price are kept, and older ones are dropped. Example: one
   * group with a future, a started and an older started price keeps the first two.
   */
  public ArrayList getOnlyActualDataArray(ArrayList dataArray)
  {
      // Keeps the future prices and the latest started one per group, and saves them as new prices
      ArrayList dataArrayActual = new ArrayList();
      GenericPrice genPrice = null;
      // Today is built from the calendar and the timestamp from the clock, so every kept price
      // gets the same audit time.
      Date today = new Date(Calendar.getInstance().getTime().getTime());
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      long sysUserID = ProxyAppServer.getInstance().getCurrentSysUserID();
      int rentType = ( (ProductListPerCustomer) this.getParentPO()).getRentType(this.hasUnderUse);

      if ( (dataArray != null) && ( (this.type >= 1) && (this.type <= 4))) {
        if(this.type == 1) { // Wash
          Collections.sort(dataArray, new MyPriceTypeDescendingComparator());
        } else if(this.type == 2) { // Rent
          Collections.sort(dataArray, new MyChangesPerWeekDescendingComparator());
        } else { // Replacement, Sales
          Collections.sort(dataArray, new MyStartDateDescendingComparator());
        }
        Iterator it = dataArray.iterator();
        // The -1 start value cannot match a real group key, so the first price always opens a new
        // group.
        int extraFieldOnIndex = -1;
        int extraFieldOnIndexAux = -1;
        boolean skip = false;
        while (it.hasNext()) {
          genPrice = (GenericPrice) it.next();

          // "extraFieldOnIndex" designates either (1) "priceType" in Wash price; (2) "changesPerWeek" in Rent price; (3) 0 for all other price types
          if(this.type == 1) { // Wash
            extraFieldOnIndex = ((GenericWashPrice) genPrice).getPriceType();
          } else if(this.type == 2) { // Rent
            extraFieldOnIndex = ((GenericRentPrice) genPrice).getChangesPerWeek();
          } else { // Replacement, Sales
            extraFieldOnIndex = 0;
          }
          // Once a group has reached its started price, the older prices of the same group are
          // passed over.
          if(extraFieldOnIndex == extraFieldOnIndexAux && skip) {
            continue;
          }
          // A new group key resets skipping, so that group's newest price is considered again.
          if(extraFieldOnIndex != extraFieldOnIndexAux) {
            skip = false;
          }
          extraFieldOnIndexAux = extraFieldOnIndex;

          // A start on or before today marks the actual price. It is still added, and only later
          // prices of the same group are skipped.
          if (!genPrice.getStartDate().after(today))
          {
            // once the actual price is loaded, older ones of the same group are skipped
            skip = true;
          }
          // Every kept price is reset as a new insert with this field's priority, the current user
          // and one shared timestamp before it is saved.
          genPrice.setDbFlag('I');
          genPrice.setPriority(this.specificPriority);
          genPrice.setSystemUserID(sysUserID);
          genPrice.setTimestamp(timestamp);
          dataArrayActual.add(genPrice);
        }
        if (!dataArrayActual.isEmpty()) {
          try {
            // If the save fails, a dialog reports the error and the unsaved list is still
            // returned.
            this.saveChanges(dataArrayActual);
          } catch(Exception e) {
            ExceptionHandler.handleWithDialog(e,"Error saving prices");
          }
        }
        // for rent types 2 and 4 the shown price is cleared
        if(this.type == 2 && (rentType == 2 || rentType == 4)) {
          setGenericPrice(null);
        }
        return dataArrayActual;
      }

      return dataArray;
  }

  /**
   * With the active-only setting, a non-null argument is replaced by a filter of allCustomerPrices
   * chosen by type. A null argument stays null and clears the list. After that, wash lists are
   * narrowed by subtype, the actual-price pass may run, and the result is stored and pushed to the
   * table.
   */
  public void setDataArray(ArrayList dataArray) {
    if(dataArray != null && bOnlyActivePrice) {
      Date today = new Date(System.currentTimeMillis());
      if(type == 2) {
        dataArray = getRENTActivePriceList(this.allCustomerPrices, today);
      } else if(type == 1) {
        dataArray = getWASHActivePriceList(this.allCustomerPrices, today);
      } else if(type == 4) {
        dataArray = getSalesActivePriceList(this.allCustomerPrices, today);
      } else if(type == 3) {
        // Replacement prices are filtered per size billing group only when the special-size
        // pricing applies to this customer.
        if(this.isSpecialChargePLPC()) {
          dataArray = getActiveReplacementPriceListForSpecialCharge(this.allCustomerPrices, today);
        } else {
          dataArray = getActivePriceList(this.allCustomerPrices, today);
        }
      } else {
        dataArray = getActivePriceList(this.allCustomerPrices, today);
      }
    }

    // For type 1 every element is cast to CustomerWashPrice, so the list must hold only that
    // class.
    if (dataArray != null && type == 1) {
      Iterator it = dataArray.iterator();
      CustomerWashPrice cwp;
      while (it.hasNext()) {
        cwp = (CustomerWashPrice) it.next();
        // Subtype 1 drops price types 3 and 5, subtypes 3 and 5 keep only their own type, and
        // subtypes 2 and 4 keep the whole list.
        if(washPriceType == 1 && (cwp.getPriceType() == 3 || cwp.getPriceType() == 5)){ // plain wash shows neither price type 3 nor 5
          // Removal goes through the iterator so the loop can go on over the same list.
          it.remove();
        }

        if(washPriceType == 3 && cwp.getPriceType() != 3){ // only price type 3
          it.remove();
        }

        if(washPriceType == 5 && cwp.getPriceType() != 5){ // only price type 5
          it.remove();
        }
      }
    }

    if (this.bOnlyActualPrice) { // if only prices with start date as current will be stored
      dataArray = getOnlyActualDataArray(dataArray);
    }

    // Stored after all filtering, so dataArray never holds prices the table would not show.
    this.dataArray = dataArray;
    if (this.priceTable != null) {
      this.priceTable.setDataArray(dataArray);
      this.priceTable.sortOnDate();
    }


  }

  /**
   * Like setDataArray but without the active or wash filters, and the table is not updated.
   */
  public void setOnlyActualDataArray(ArrayList dataArray) {
    if (this.bOnlyActualPrice){ // if only prices with start date as current will be stored
      dataArray = getOnlyActualDataArray(dataArray);
    }

    this.dataArray = dataArray;

  }

  //**
  // * Sets ParentPO and displays latest-applicable price, if any
  // * @param parentPO Customer
  // *

  public void setParentPO(final IPriceParent parentPO) throws Exception
  {
    // Any open history dialog is closed first, so it cannot keep editing the previous parent's
    // prices.
    closeDialog(); //when selecting a different parent, the form should be closed

    this.parentPO = parentPO;
    if(priceTable != null){
      priceTable.setParentPO(parentPO);
    }
    // The last argument is true when either COG wash setting is on. If there is no parent or the
    // price does not apply, the field is disabled.
    if (parentPO != null && parentPO.isPriceApplicable(this.type, this.hasUnderUse, this.cogEnabled || this.systemSettingChargeWashChGPerWeek)) {
      GenericPrice gp = parentPO.getCurrentPrice(this.type);


      // Copying happens only for a parent not yet saved (ID -1) whose current price comes from a
      // general price list, and only when the type's copy setting is on.
      if (this.copyPrices && (gp != null && gp.getGeneralPriceList() != null) && parentPO.getID() == -1) {
        // Without a customer-specific priority nothing is copied. The warning shows once, and the
        // general price is displayed as it is.
        if (specificPriority != 1) { // if product has no specific price
          if(this.showCopyMsg){// only show warning message "showCopyMsg" is true
            JOptionPane.showMessageDialog(this, this.res.getString("Cannot_copy") + getPriceText() + this.res.getString("price_n_There_is_no"), this.res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
            this.showCopyMsg = false;
          }
        } else {
          //price, customer-specific with general price-list
          if (priceTable == null) {
            // The table is built first so that createNewPriceObject can look at its row count when
            // it picks a start date.
            this.initDialogs();
          }
          GenericPrice gp1 = this.createPriceObject(); //new instance
          gp1.setPrice(gp.getPrice());
          gp1.setStartDate(gp.getStartDate());
          //in case product date is after general price-list start date
          if (ABSUtil.compareSQLDates(gp.getStartDate(), parentPO.getDateActive()) < 0) {
            gp1.setStartDate(parentPO.getDateActive());
          }

          // The copy becomes both the current price and the only price stored on the parent for
          // this type.
          parentPO.setCurrentPrice(this.type, gp1);

          ArrayList allPrices = new ArrayList();
          allPrices.add(gp1);
          parentPO.setAllPrices(this.type, allPrices);

          gp = gp1;
        }
      }
      setGenericPrice(gp);
      // The history is reloaded the next time the dialog opens, so it matches the newly shown
      // parent.
      this.shouldRefresh = true;
    }
    else { // no parent or no price applicable
      this.disablePriceField();
    }
  }

  /**
   * Clears the shown price, empties the list and forces the field off. Because shouldRefresh is
   * reset, opening the dialog does not reload.
   */
  public void disablePriceField() {
    this.setNotApplicable();
    this.setDataArray(null);
    this.setEnabled(false);
    this.shouldRefresh = false;
  }

  /**
   * The lookup key normally equals type. The wash subclass with subtype 5 uses 105 and subtype 3
   * uses 1000. allCustomerPrices is assigned before each setDataArray call because the active
   * filters read it.
   */
  public void refresh()
  {
    try {
      getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      int type = this.type;
      if (this instanceof JGenericWashPriceField && ((JGenericWashPriceField)this).washPriceType == 5) {
        type = 105;
      }

      if(this.washPriceType == 3){
        type = 1000;
      }

      // With no specific priority the list is emptied and nothing is loaded.
      if(this.specificPriority == -1){
        setDataArray(null);
      } else if (!(((PersistentObject)this.parentPO).getID() == -1)) {
        allCustomerPrices = ProxyAppServer.getInstance().getContractMgr().getAllCustomerPrices(type, (PersistentObject)this.parentPO);
        setDataArray(allCustomerPrices);
      } else {
        // A parent not yet saved supplies the prices held in memory.
        allCustomerPrices = this.parentPO.getAllPrices(type);
        setDataArray(this.parentPO.getAllPrices(type));

        // Retrieve the Sales/Replacement Prices from the server when the parent has none
        if ( (allCustomerPrices == null || allCustomerPrices.isEmpty()) && (type == 4 || type == 3)) {
          allCustomerPrices = ProxyAppServer.getInstance().getContractMgr().getAllCustomerPrices(type, (PersistentObject)this.parentPO);
          setDataArray(allCustomerPrices);
        }
       }
    }
    catch (Exception ex) {
      // On failure the error is shown in a dialog, and the list keeps whatever the last successful
      // setDataArray stored.
      ExceptionHandler.handleWithDialog(ex, this.res.getString("Cannot_retrieve"));
    }
    finally {
      // Done in finally so the wait cursor is cleared even when loading fails.
      getRootPane().setCursor(Cursor.getDefaultCursor());
    }
  }

  //*Getters and setters***************************************************
  public IPriceParent getParentPO() {
    return this.parentPO;
  }

  /**
   * When the table exists, the new format's maximum fraction digits become its decimal count.
   */
  public void setNumberFormat(final NumberFormat numberFormat) {
    this.numberFormat = numberFormat;
    if (priceTable != null)
      priceTable.setNoOfDecimals(numberFormat.getMaximumFractionDigits());
  }

  //**
  // * displays that no price is applicable on this screen,
  // * also prevents from interaction with program
  // *

  public void setNotApplicable() {
    // Clearing the price object keeps later saves and tool tips from using the previous parent's
    // price.
    this.genericPrice = null;
    this.setText("");
    this.setEnabled(false);
    this.setBackground(BK_NOT_APPLICABLE);
    
    this.setToolTipText(this.res.getString("Not_applicable1"));
  }

  //*
//   * used when applicable price changes
//   * also takes care of the background/foreground color depending if
//   * generic or customer-specific
//   *

  public void setGenericPrice(GenericPrice genericPrice) {

    // A null price shows an empty field that is editable at access level 0, with a tool tip saying
    // either that no specific priority exists or that a price must be entered. A non-null price is
    // formatted, enabled by access level and priority, and coloured by its origin.
    this.genericPrice = genericPrice;
    if (genericPrice == null) {
      this.setText("");
      this.setEnabled(this.getAccessLevel() == 0);
      this.setBackground(BK_PRC_NOT_DEFINED);
      if(this.specificPriority == -1){
        this.setToolTipText(this.res.getString("There_is_no_specific"));
      } else {
      this.setToolTipText(this.res.getString("Price_needs_to_be1"));
      }
    }
    else {
      // Without a number format the text keeps its previous value.
      if (numberFormat != null) {
        String priceText = this.numberFormat.format(genericPrice.getPrice());
        setText(priceText);
      }

      // A price whose priority is below this field's specificPriority leaves the field disabled,
      // even with read/write access.
      this.setEnabled(this.getAccessLevel() == 0 && genericPrice.getPriority() >= this.specificPriority);


      // With special-size pricing, colours show whether the price comes from a general list, and
      // the tool tip becomes an HTML table of the related prices.
      if (this.parentPO instanceof ProductListPerCustomer && this.isSpecialChargePLPC()) {
        if(genericPrice.getGeneralPriceList() != null ) {
          this.setBackground(BK_GENERAL);
          this.setForeground(FG_GENERAL);
        } else {
          this.setBackground(BK_SPECIFIC);
          this.setForeground(FG_SPECIFIC);
        }

        this.initializeToolTipForSpecialSize(genericPrice);
      } else if (this.parentPO instanceof ContractEmbTemp || this.parentPO instanceof ContractEmbTempLine) {
        this.setBackground(BK_GENERAL);
        this.setForeground(FG_GENERAL);
        this.setToolTipText(this.res.getString("Contract_Price"));
      } else {
        this.initializeToolTip(genericPrice);
      }
    }
  }

  /**
   * Needs the CHARGESPECIALSIZE module, a rent, replacement or sales type, and a customer flagged
   * for size-surcharge pricing. The parent is cast to ProductListPerCustomer only after the first
   * two tests pass.
   */
  protected boolean isSpecialChargePLPC() {
      boolean isPLPCType = (type == 2 || type == 4 || type == 3);
      return hasChargeSpecialSize && isPLPCType && (( (ProductListPerCustomer) this.parentPO ).getCustomer().isUseProdSizeSurchargePricing());
  }

  /**
   * A general-list price shows the list's code and description in its tool tip. Any other price
   * gets the customer-specific colours and text.
   */
  private void initializeToolTip(GenericPrice genericPrice) {
    if(genericPrice.getGeneralPriceList() != null ) {
      this.setBackground(BK_GENERAL);
      this.setForeground(FG_GENERAL);
      this
          .setToolTipText(genericPrice.getGeneralPriceList().getCode() + " " + genericPrice.getGeneralPriceList().getDescription());
    } else {
      this.setBackground(BK_SPECIFIC);
      this.setForeground(FG_SPECIFIC);
      this.setToolTipText(this.res.getString("Customer_Specific"));
    }
  }

  /**
   * If the price list is null or empty, the tool tip is set to an empty string.
   */
  protected void initializeToolTipForSpecialSize(GenericPrice genericPrice) {
    //calculate price lists
     ArrayList<GenericPrice> genericPricesList = calculatePriceListsForToolTip(genericPrice);

     String tooltipText = "";
     if(genericPricesList != null && !genericPricesList.isEmpty()) {
       tooltipText = buildToolTipBody(genericPricesList);
     }

     this.setToolTipText(tooltipText);
  }

  /**
   * A general-list price asks the server for the matching general size prices. A customer-specific
   * price loads all of the customer's prices and reduces them to the active ones for rent,
   * replacement or sales. Server errors are only logged and return null.
   */
  protected ArrayList<GenericPrice> calculatePriceListsForToolTip(GenericPrice genericPrice) {
    ArrayList<GenericPrice> genericPricesList = null;
    if (genericPrice.getGeneralPriceList() != null ) {
      try {
           genericPricesList = ProxyAppServer.getInstance().getContractMgr().getGeneralSizeSpecialPricesForToolTip(this.type, genericPrice);
      } catch (ServerArchipelException e) {
            ExceptionHandler.handleWithLogOnly(e, "");
      }
    } else {
      try {
        genericPricesList = ProxyAppServer.getInstance().getContractMgr().getAllCustomerPrices(this.type, (PersistentObject)this.parentPO);

        switch (this.type) {
          case 2:
              // The active filters sort the given list in place. That is harmless here because the
              // list is a fresh server result.
              genericPricesList = getRENTActivePriceList(genericPricesList, Date.valueOf(LocalDate.now()));
              break;
          case 3:
              genericPricesList = getActiveReplacementPriceListForSpecialCharge(genericPricesList, Date.valueOf(LocalDate.now()));
              break;
          case 4:
              genericPricesList = getSalesActivePriceList(genericPricesList, Date.valueOf(LocalDate.now()));
              break;
          default:
              break;
         }

      } catch (ServerArchipelException e) {
            ExceptionHandler.handleWithLogOnly(e, "");
       }

     }

    return genericPricesList;
  }

  /**
   * Adds one table row per price with the list description, a size-group cell and the formatted
   * price, then closes the HTML. numberFormat must be set, because every row uses it.
   */
  private String buildToolTipBody(ArrayList<GenericPrice> genericPricesList) {
    String tooltipText = this.buildToolTipHead();

    Iterator it = genericPricesList.iterator();
    GenericPrice gp = null;
    String priceListDesc = "";
    while(it.hasNext()){
      gp = (GenericPrice) it.next();
      if(gp.getGeneralPriceList() == null) {
        priceListDesc = this.res.getString("Customer_specific");
      } else {
        priceListDesc = gp.getGeneralPriceList().getCode() + " " + gp.getGeneralPriceList().getDescription();
      }

      // A price without a general list is labelled customer-specific.
      tooltipText += "<tr>" + "\t<td>" +(priceListDesc)+this.addSizeGroupColumn(gp) + "</td>" +"<td align=\"right\">" + this.numberFormat.format(gp.getPrice()) + this.res.getString("_td_tr_");
    }

    tooltipText += "</table></body></html>";
    return tooltipText;
  }

  /**
   * The tool tip that is set at this moment, if any, is kept as the first row above the column
   * headings.
   */
  private String buildToolTipHead() {
    String prevToolTipText = getToolTipText() == null ? "" : "<tr>" + "\t<td>" +(getToolTipText()) + "</td></tr>";
    String priceList = this.res.getString("Price_List");
    String price = this.res.getString("Price1");
    String sizeGroup = this.res.getString("colSizeGroup");
    String tooltipText = "<HTML><head><title></title><style type=\"text/css\"><!-- td { font-size : 10pt;font-family : Arial;}//--></style></head><body>   <table border=\"0\" width=\"100%\">" + prevToolTipText + "<tr>" + "\t<td>" + priceList + "</td>" +"<td align=\"left\">" + sizeGroup + "</td>" + "<td align=\"right\">" + price + "</td></tr>";
    return tooltipText;
  }

  /**
   * Returns an empty string unless special-size pricing applies. Otherwise it closes the first
   * cell, opens a left-aligned cell and adds the size billing group description for the six sales,
   * replacement and rent price classes that carry one.
   */
  private String addSizeGroupColumn(GenericPrice grp) {
    String toReturn = "";
    if(this.hasChargeSpecialSize && ( (ProductListPerCustomer) this.parentPO ).getCustomer().isUseProdSizeSurchargePricing()) {
      toReturn = "</td><td align=\"left\">";
      if(grp instanceof GeneralSalesPrice && ((GeneralSalesPrice) grp).getSizeBillingGroup() != null) {
        toReturn+=((GeneralSalesPrice) grp).getSizeBillingGroup().getDescription();
      }
      if(grp instanceof CustomerSalesPrice && ((CustomerSalesPrice) grp).getSizeBillingGroup() != null) {
        toReturn+=((CustomerSalesPrice) grp).getSizeBillingGroup().getDescription();
      }
      if(grp instanceof GeneralReplacementPrice && ((GeneralReplacementPrice) grp).getSizeBillingGroup() != null) {
        toReturn+=((GeneralReplacementPrice) grp).getSizeBillingGroup().getDescription();
      }
      if(grp instanceof CustomerReplacementPrice && ((CustomerReplacementPrice) grp).getSizeBillingGroup() != null) {
        toReturn+=((CustomerReplacementPrice) grp).getSizeBillingGroup().getDescription();
      }
      if(grp instanceof GeneralRentPrice && ((GeneralRentPrice) grp).getSizeBillingGroup() != null) {
        toReturn+=((GeneralRentPrice) grp).getSizeBillingGroup().getDescription();
      }
      if(grp instanceof CustomerRentPrice && ((CustomerRentPrice) grp).getSizeBillingGroup() != null) {
        toReturn+=((CustomerRentPrice) grp).getSizeBillingGroup().getDescription();
      }
    }
    return toReturn;
  }

  public GenericPrice getGenericPrice() {
    return this.genericPrice;
  }

  /**
   * Builds an unsaved customer price for wash, rent, replacement or sales. It returns null for any
   * other type or for a parent that is not a ProductListPerCustomer, so callers can try further
   * price kinds.
   */
  public static GenericPrice createPriceObject(final IPriceParent plpcI, final int type,
                                               final Date startDate,
                                               final boolean hasUnderUse,
                                               final boolean COGEnabled,
                                               final int washPriceType) {
    if (!(plpcI instanceof ProductListPerCustomer))
      return null;
    ProductListPerCustomer plpc = (ProductListPerCustomer) plpcI;

    if (type == 2) {
      CustomerRentPrice rentPrice = new CustomerRentPrice();
      rentPrice.setStartDate(startDate);
      rentPrice.setProductListPerCustomer(plpc);
      rentPrice.setChangesPerWeek(0); //default value 0
      // Invoice frequency defaults to 10. It is replaced only when the customer's stored frequency
      // number is 40 or 110.
      rentPrice.setInvoiceFrequencyNumber(10);
      // Take the invoice frequency number from the Customer record when it is 40 or 110
      if (plpc.getCustomer() !=null && plpc.getCustomer().getInvoiceFrequency() != null) {
        long ifID = plpc.getCustomer().getInvoiceFrequency().getID();
        // The frequency is loaded from the server only for a positive ID. If loading fails, it is
        // logged and the default 10 is kept.
        if (ifID > 0) {
          InvoiceFrequency invFreq = new InvoiceFrequency(ifID);
          try {
            invFreq = (InvoiceFrequency) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ifID, InvoiceFrequency.class);
            if ((invFreq.getInvoiceFrequencyNumber() == 40) || (invFreq.getInvoiceFrequencyNumber() == 110)) {
              rentPrice.setInvoiceFrequencyNumber(invFreq.getInvoiceFrequencyNumber());
            }
          } catch (ServerArchipelException ex) { // failed to load the invoice frequency
            ExceptionHandler.handleWithLogOnly(ex, "Failed to load invoice frequency for ID = " + ifID);
          }
        }
      }
      // The rent kind is taken from the parent at creation time, using the UNDERUSE flag.
      rentPrice.setTypeOfRent((byte) plpc.getRentType(hasUnderUse));
      return rentPrice;
    }
    else if (type == 3 ) {
      CustomerReplacementPrice replacePrice = new CustomerReplacementPrice();
      replacePrice.setStartDate(startDate);
      replacePrice.setCustomerID(plpc.getCustomerID());
      replacePrice.setProduct(plpc.getProduct());
      replacePrice.setSizeDefinition(plpc.getSizeDefinition());
      return replacePrice;
    }
    else if (type == 4) {
      CustomerSalesPrice salesPrice = new CustomerSalesPrice();
      salesPrice.setStartDate(startDate);
      salesPrice.setCustomerID(plpc.getCustomerID());
      salesPrice.setProduct(plpc.getProduct());
      salesPrice.setSizeDefinition(plpc.getSizeDefinition());
      return salesPrice;
    }
    else if (type == 1) {
      CustomerWashPrice washPrice = new CustomerWashPrice();
      washPrice.setStartDate(startDate);
      washPrice.setProductListPerCustomer(plpc);
      // The subtype becomes the price type, except that COG without LOG forces type 2.
      washPrice.setPriceType(washPriceType);
      if (plpc.isCOGEnabled(COGEnabled) && (!plpc.isLOGEnabled())) {
        washPrice.setPriceType(2);
      }
      return washPrice;
    }
    return null;
  }

  /**
   * The start date is today. For a ProductListPerCustomer or WeighingCategoryPerCustomer with an
   * empty table, it is the parent's active date instead. A ratification user gets the maximum
   * date. The static factory is tried first, and other types and parents fall through to the
   * branches below.
   */
  public GenericPrice createNewPriceObject() {
    java.sql.Date startDate = new Date(System.currentTimeMillis()); // may be overridden below

    if ((this.parentPO != null) && (this.priceTable != null)) {
      // Display parent active date for the first price
      if (this.parentPO instanceof ProductListPerCustomer) {
        ProductListPerCustomer plpc = (ProductListPerCustomer) this.parentPO;
        // The active date is used only for the first price. Later prices start today.
        if (this.priceTable.getTableModel().getRowCount() == 0) {
          if (plpc.getDateActive() != null) {

            startDate = plpc.getDateActive();
          }

          // for a ratification user the start date is the max date
          if(this.isRatificationUser() && (this.type == 2 || this.type == 1
              || this.type == 3 || this.type == 4
              || this.type == 5 || this.type == 104
              || this.type == 105 || this.type == 1000 )) {

            startDate = ABSUtil.getABSMaxDate();
          }
        }
      } else if (this.parentPO instanceof WeighingCategoryPerCustomer) {
        WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer) this.parentPO;
        if (this.priceTable.getTableModel().getRowCount() == 0 && wcpc.getDateActive() != null) {
          startDate = wcpc.getDateActive();
        }
      }
    }

    // The ratification rule is applied again here because the factory's price carries only the
    // start date computed above.
    GenericPrice price = createPriceObject(this.parentPO, this.type, startDate, this.hasUnderUse,this.cogEnabled, this.washPriceType);
    if (price != null){
      if(this.isRatificationUser() && (this.type == 2 || this.type == 1
          || this.type == 3 || this.type == 4
          || this.type == 5 || this.type == 104
          || this.type == 105 || this.type == 1000 )) {

        price.setStartDate(ABSUtil.getABSMaxDate());
        // The real creation day is kept as the ratification start, while the effective start is
        // pushed to the maximum date.
        price.setRatificationStartDate(new java.sql.Date(System.currentTimeMillis()));
      }

      return price;
    }

    else if (this.type == 5) {
      CustomerWeightPrice weightPrice = new CustomerWeightPrice();
      weightPrice.setStartDate(startDate);
      weightPrice.setWeighingCategPercustomer((WeighingCategoryPerCustomer) this.getParentPO());
      // The soil flag is set when the weighing category's invoice method is 2 or 4.
      weightPrice.setSoil(((WeighingCategoryPerCustomer) this.getParentPO()).getInvoiceMethod() == 2 ||
                          ((WeighingCategoryPerCustomer) this.getParentPO()).getInvoiceMethod() == 4);


      if(this.isRatificationUser()) {
        weightPrice.setStartDate(ABSUtil.getABSMaxDate());
        weightPrice.setRatificationStartDate(new java.sql.Date(System.currentTimeMillis()));
      }

      return weightPrice;
    }

    else if (this.type == 7) { // emblem prices

      // For a contract emblem line, a line with no product gets an emblem price. A line with a
      // product gets a general emblem price for that product and size.
      if (parentPO instanceof ContractEmbTempLine) { // contract

        if (((ContractEmbTempLine) parentPO).getProduct() == null) { // EMBLEM PRICE
          ContractEmbTempLinePrice emblemTemplateLinePrice = new ContractEmbTempLinePrice();
          emblemTemplateLinePrice.setStartDate(startDate);
          emblemTemplateLinePrice.setContractEmbTempLine((ContractEmbTempLine) this.getParentPO());
          return emblemTemplateLinePrice;

        } else { // PRODUCT ITEM PRICE
          GeneralEmblemPrice generalEmblemPrice = new GeneralEmblemPrice();
          generalEmblemPrice.setProduct(((EmblemTemplateLine) this.getParentPO()).getProduct());
          generalEmblemPrice.setSizeDefinition(((EmblemTemplateLine) this.getParentPO()).getSizeDefinition());
          generalEmblemPrice.setStartDate(startDate);
          return generalEmblemPrice;
        }
      } else { // emblem

        EmblemTemplateLinePrice emblemPrice = new EmblemTemplateLinePrice();
        emblemPrice.setStartDate(startDate);
        emblemPrice.setEmblemTemplateLine((EmblemTemplateLine) this.getParentPO());
        return emblemPrice;
      }
    }

    else if (this.type == 8) { // emblem template prices

      // Contract emblem templates and plain emblem templates use different price classes.
      if (parentPO instanceof ContractEmbTemp) { // contract

        ContractEmbTempPrice emblemTemplatePrice = new ContractEmbTempPrice();
        emblemTemplatePrice.setStartDate(startDate);
        emblemTemplatePrice.setContractEmbTemp((ContractEmbTemp) this.getParentPO());
        return emblemTemplatePrice;
      } else { // emblemtemplate
        EmblemTemplatePrice emblemTemplatePrice = new EmblemTemplatePrice();
        emblemTemplatePrice.setStartDate(startDate);
        emblemTemplatePrice.setEmblemTemplate((EmblemTemplate) this.getParentPO());
        return emblemTemplatePrice;
      }
    }
    // image care price
    else if (!this.hasEasyCare && !this.hasCustomerInsurancePriceProduct && !this.hasBudgetProtection && this.type == 9) {
      CustomerImageCarePrice custImagePrice = new CustomerImageCarePrice();
      custImagePrice.setStartDate(startDate);
      custImagePrice.setCustomer(((ProductListPerCustomer) this.getParentPO()).getCustomer());
      custImagePrice.setProduct(((ProductListPerCustomer) this.getParentPO()).getProduct());
      custImagePrice.setSizeDefinition(((ProductListPerCustomer) this.getParentPO()).getSizeDefinition());
      return custImagePrice;
    }
    else if (this.hasEasyCare && this.type == 9) { //EASYCARE
      CustomerEasyCarePrice custEasyCarePrice = new CustomerEasyCarePrice();
      custEasyCarePrice.setStartDate(startDate);
      custEasyCarePrice.setProductListPerCustomer((ProductListPerCustomer) this.getParentPO());
      return custEasyCarePrice;
    } else if (hasCustomerInsurancePriceProduct && this.type == 9) {
      PLPCInsurancePrice plpcInsurancePrice = new PLPCInsurancePrice();
      plpcInsurancePrice.setStartDate(startDate);
      plpcInsurancePrice.setProductListPerCustomer((ProductListPerCustomer) this.getParentPO());
      return plpcInsurancePrice;
    } else if(this.hasBudgetProtection && this.type == 9){
      CustomerBgProtectionPrice customerBgProtectionPrice = new CustomerBgProtectionPrice();
      customerBgProtectionPrice.setStartDate(startDate);
      customerBgProtectionPrice.setCustomer(((ProductListPerCustomer) this.getParentPO()).getCustomer());
      customerBgProtectionPrice.setProduct(((ProductListPerCustomer) this.getParentPO()).getProduct());
      customerBgProtectionPrice.setSizeDefinition(((ProductListPerCustomer) this.getParentPO()).getSizeDefinition());
      // The price component set on this field is copied in.
      customerBgProtectionPrice.setPriceComponent(priceComponent);
      return customerBgProtectionPrice;
    }
    else if (this.type == 10) // special charge prices
    {
      CustomerSpecialChargePrice cscPrice = new CustomerSpecialChargePrice();
      cscPrice.setStartDate(startDate);
      cscPrice.setCustomerSpecialCharge((CustomerSpecialCharge) this.getParentPO());
      cscPrice.setCustomer(((CustomerSpecialCharge) this.getParentPO()).getCustomer());
      cscPrice.setSpecialCharge((SpecialCharge) this.getParentPO());

      // Minimum and maximum amounts start at -999.
      cscPrice.setMinimumAmount(-999);
      cscPrice.setMaximumAmount(-999);



      return cscPrice;
    }
    else if (this.type == 4 && this.parentPO instanceof EmblemTemplateLine)
    { // sales prices of emblem lines
      if (this.parentPO instanceof ContractEmbTempLine) { // contract

        // a general sales price with the first sales price list of the contract
        GeneralSalesPrice salesPrice = new GeneralSalesPrice();
        salesPrice.setStartDate(startDate);

        long contractID = ((ContractEmbTempLine)this.getParentPO()).getContractEmbTemp().getContractID();
        ArrayList<GeneralPriceList> generalpriceLists = null;
        try {
          // Uses the contract's sales price lists (kind 4), and the first one becomes the new
          // price's list. If the lookup fails or finds no list, the price has none.
          generalpriceLists = ProxyAppServer.getInstance().getCustomerMgr().getAllGeneralPriceListForCombo(contractID, 4);
        } catch (ServerArchipelException e) {
          ExceptionHandler.handle(e);
        }
        if(generalpriceLists != null && generalpriceLists.size()>0)
          salesPrice.setGeneralPriceList((GeneralPriceList)generalpriceLists.get(0));

        salesPrice.setProduct(((EmblemTemplateLine) this.getParentPO()).getProduct());
        salesPrice.setSizeDefinition(((EmblemTemplateLine) this.getParentPO()).getSizeDefinition());

        return salesPrice;
      } else {
        CustomerSalesPrice salesPrice = new CustomerSalesPrice();
        salesPrice.setStartDate(startDate);
        salesPrice.setCustomerID(((EmblemTemplateLine) this.getParentPO()).getCustomerID());
        salesPrice.setProduct(((EmblemTemplateLine) this.getParentPO()).getProduct());
        salesPrice.setSizeDefinition(((EmblemTemplateLine) this.getParentPO()).getSizeDefinition());
        return salesPrice;
      }
    } else if (this.type == 106) { // residential rent prices
      final CustomerResidentialRentPrice rentPrice = new CustomerResidentialRentPrice();
      rentPrice.setStartDate(startDate);
      rentPrice.setCustomer(((ResidentialRent) this.getParentPO()).getCustomer());
      rentPrice.setProduct(((ResidentialRent) this.getParentPO()).getProduct());
      rentPrice.setSizeDefinition(((ResidentialRent) this.getParentPO()).getSizedefinition());
      rentPrice.setFinishingMethod(((ResidentialRent) this.getParentPO()).getFinishingMethod());

      return rentPrice;
    } else if (this.hasMinResidualValueAmount && this.type == 108) { // minimum residual value amount price
      final CustomerMinResValueAmount custMinResValueAmount = new CustomerMinResValueAmount();
      custMinResValueAmount.setStartDate(startDate);
      custMinResValueAmount.setProductListPerCustomer((ProductListPerCustomer) this.getParentPO());

      return custMinResValueAmount;
    } else
      return null;
  }

  /**
   * createNewPriceObject must return a price for this type and parent, because the result is used
   * without a null check. The price is stamped with this field's priority, the current user as
   * both creator and modifier, and is marked 'I' for insert.
   */
  public GenericPrice createPriceObject()
  {
    GenericPrice price = this.createNewPriceObject();
    price.setPriority(this.specificPriority);
    price.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
    price.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
    price.setCreationUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
    price.setCreationTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
    price.setDbFlag('I');
    return price;
  }


  /**
   * Returns true when the two prices can coexist. They clash when they share a start date, and
   * with the special-size module a sales or replacement pair must also share a size group or both
   * have none. Example: the same date with groups 7 and 9 returns true, and the same date with no
   * groups returns false. price2 is cast to price1's class.
   */
  public boolean checkOverlap(GenericPrice price1, GenericPrice price2) {
    boolean overlap = ABSUtil.compareSQLDates(price1.getStartDate(), price2.getStartDate()) == 0;

    if(this.hasChargeSpecialSize) {
      long sizeBillingGroupID1 = 0;
      long sizeBillingGroupID2 = 0;

      if(price1 instanceof CustomerSalesPrice) {
        CustomerSalesPrice priceSales1 = (CustomerSalesPrice)price1;
        CustomerSalesPrice priceSales2 = (CustomerSalesPrice)price2;

        sizeBillingGroupID1 = priceSales1.getSizeBillingGroup() != null ? priceSales1.getSizeBillingGroup().getID() : 0;
        sizeBillingGroupID2 = priceSales2.getSizeBillingGroup() != null ? priceSales2.getSizeBillingGroup().getID() : 0;
      }

      if(price1 instanceof CustomerReplacementPrice) {
        CustomerReplacementPrice priceReplacement1 = (CustomerReplacementPrice)price1;
                  CustomerReplacementPrice priceReplacement2 = (CustomerReplacementPrice)price2;

          sizeBillingGroupID1 = priceReplacement1.getSizeBillingGroup() != null ? priceReplacement1.getSizeBillingGroup().getID() : 0;
          sizeBillingGroupID2 = priceReplacement2.getSizeBillingGroup() != null ? priceReplacement2.getSizeBillingGroup().getID() : 0;
      }

      overlap = overlap && (((sizeBillingGroupID1 <= 0) && (sizeBillingGroupID2 <= 0)) || (sizeBillingGroupID1 == sizeBillingGroupID2));
      }

  return !overlap;
  }

  //**
  // * saves all changed prices into the DB when the parent exists,
  // * otherwise stores them on the parent and picks the current price from the list
  // * @param pricesToSave ArrayList of prices
  // * @throws Exception
  // *

  public void saveChanges(final ArrayList pricesToSave) throws Exception
  {
    // With a saved parent, the list goes to the server, the current price is looked up again and
    // shouldRefresh is set. With an unsaved parent, the list is stored on the parent and the
    // current price is chosen locally. In both cases the parent's current price is updated last.
    Date currDate = new Date(System.currentTimeMillis());

    // Applied before the ID test, so a set parentID makes an unsaved parent count as saved.
    if (this.parentID != 0) { // use the parent ID that was set explicitly
      ((PersistentObject) this.parentPO).setID(this.parentID);
    }

    if (!(((PersistentObject)this.parentPO).getID()== -1)) {
      ProxyAppServer.getInstance().getContractMgr().saveAllCustomerPrices(this.type, (PersistentObject) this.parentPO, pricesToSave);
      this.shouldRefresh = true;

      GenericPrice gp = null;
      // Lookup keys follow the subtype: wash subtype 3 uses a dedicated wash lookup for price type
      // 3, subtype 5 uses 105 and loan rent uses 104. Other prices use type.
      if(this.type == 1 && this.washPriceType == 3) {
        gp = ProxyAppServer.getInstance().getContractMgr().findCustomerWashPrice(
          (ProductListPerCustomer) this.parentPO, ABSUtil.fromDateToLong(currDate), 3);
      } else if(this.type == 1 && this.washPriceType == 5) {
        gp = ProxyAppServer.getInstance().getContractMgr().findPrice(105, (PersistentObject)this.parentPO, ABSUtil.fromDateToLong(currDate));
      } else if (this instanceof JGenericRentPriceField && ((JGenericRentPriceField) this).isLoanRentPrice()) {
        gp = ProxyAppServer.getInstance().getContractMgr().findPrice(104, (PersistentObject)this.parentPO, ABSUtil.fromDateToLong(currDate));
      } else {
        gp = ProxyAppServer.getInstance().getContractMgr().findPrice(this.type, (PersistentObject)this.parentPO, ABSUtil.fromDateToLong(currDate));
      }
      setGenericPrice(gp);

    } else { // parent doesnt exists

      // The shown price is the starting candidate. If none is shown, the first saved price takes
      // its place.
      GenericPrice currPrice = this.genericPrice;
      if (this.washPriceType == 5) {
        this.parentPO.setAllPrices(105, pricesToSave);
      } else if (this instanceof JGenericRentPriceField && ((JGenericRentPriceField) this).isLoanRentPrice()) {
        this.parentPO.setAllPrices(104, pricesToSave);
      } else {
        this.parentPO.setAllPrices(this.type, pricesToSave);
      }

      if (pricesToSave != null && !pricesToSave.isEmpty()) {
        Iterator it = pricesToSave.iterator();
        GenericPrice price;
        while (it.hasNext()) {
          price = (GenericPrice) it.next();
          if (currPrice == null) {
            currPrice = price;
          }

          // A later-starting price replaces the candidate only if it started before today.
          // Example: the candidate starts in one month, a second price starts in a later month
          // that is already past, and a third starts next month; the second becomes current. A
          // price starting today is not picked.
          if (ABSUtil.compareSQLDates(currPrice.getStartDate(),  price.getStartDate()) == -1  // currPrice startdate lessthan price startdate
              && ABSUtil.compareSQLDates(price.getStartDate(),  currDate) == -1) { // price startdate lessthan currentdate
            currPrice = price;
          }

        }
      }

      // A price below this field's priority is raised to it, which keeps the field enabled in
      // setGenericPrice.
      if (currPrice != null && currPrice.getPriority() < this.specificPriority) {
        currPrice.setPriority(this.specificPriority);
      }

      setGenericPrice(currPrice);

    }

    //Always sets the current generic price to the applicable price, by all means
    if (this.washPriceType == 5) {
      // The same key mapping as the storage step, so the current price is written where the list
      // was saved.
      this.parentPO.setCurrentPrice(105, this.genericPrice);
    } else if (this instanceof JGenericRentPriceField && ((JGenericRentPriceField) this).isLoanRentPrice()) {
      this.parentPO.setCurrentPrice(104, this.genericPrice);
    } else {
      this.parentPO.setCurrentPrice(this.type, this.genericPrice);
    }
  }

  // The price type selects which prices of the parent are looked up and updated

  public void deletePrice(GenericPrice price) throws Exception
  {
    deletePrice(price, this.type);
  }

  /**
   * A stored price (flag not 'I') is deleted on the server under this.type, and the current price
   * is fetched again under priceType. An unsaved price only changes which price is shown; the
   * parent's list is not changed here.
   */
  public void deletePrice(GenericPrice price, final int priceType) throws Exception
  {
    Date currDate = new Date(System.currentTimeMillis());

    if (price.getDbFlag() != 'I') {

      ProxyAppServer.getInstance().getContractMgr().deleteCustomerPrice(this.type, price);
      setGenericPrice(ProxyAppServer.getInstance().getContractMgr().findPrice(priceType, (PersistentObject)this.parentPO, ABSUtil.fromDateToLong(currDate)));
      this.parentPO.setCurrentPrice(priceType, this.genericPrice);

    } else { // remove price from table

      ArrayList allPrice = this.parentPO.getAllPrices(priceType);
      if (null == allPrice) {
        return;
      }
      // A price missing from the parent's list is ignored.
      if (allPrice.contains(price)) {
        if (allPrice.size() > 1) {
          Iterator it = allPrice.iterator();
          GenericPrice pricelist;
          int idx = 0;
          while (it.hasNext()) {
            pricelist = (GenericPrice) it.next();
            // Prices are matched by amount, so the first entry with an equal amount gives the
            // position.
            if (pricelist.getPrice() == price.getPrice()) {
              break;
            }
            idx++;
          }
          // Shows the next price when the match is first, and otherwise the one before it.
          // Example: a match at position 2 of three shows position 1.
          if (idx == 0) {
            idx++;
          } else {
            idx--;
          }
          setGenericPrice((GenericPrice) allPrice.get(idx));
          return;
        }
        else {
          // Deleting the only price leaves the field with no price.
          setGenericPrice(null);
        }
      }

    }
  }

  public void actionDestroy() {
    this.actionDestroy(false);
  }

  /**
   * The table is destroyed together with the field only if it was ever built.
   */
  public void actionDestroy(boolean jpoPool) {
    super.actionDestroy(jpoPool);
    if (this.priceTable != null)
      this.priceTable.actionDestroy();
  }

  //**
  // * Returns the single price with the latest (start-)date <= today,
  // * or the first price when none has started yet.
  // * @param prices array of existing prices
  // * @param today date to be considered 'today'
  // * @return list with the active price
  // *

  public ArrayList getActivePriceList(final ArrayList prices, final Date today)
  {
    // The list is sorted by start date in place, so the caller's order changes. The first price is
    // taken, and each later one that has started replaces it. Example: two past starts and a
    // future one give the newer past start. If every price is in the future, the earliest is
    // returned. A null or empty list is returned as it is.
    if (prices == null || prices.size() < 1) {
      return prices;
    }
    
    prices.sort((final Object gp1, final Object gp2) -> ((GenericPrice) gp1).getStartDate().compareTo(((GenericPrice) gp2).getStartDate()));
    
    final ArrayList activePrices = new ArrayList(1);
    
    GenericPrice source; //startDate
    // A placeholder with ID -1 marks that no price has been picked yet.
    GenericPrice dest = new GenericPrice(-1); //set one to empty
    
    for (final Object price : prices) {
      source = (GenericPrice) price;
      if ((dest == null) || dest.equals(new GenericPrice(-1))) {
        dest = source;
        continue;
      }
      if ((ABSUtil.compareSQLDates(source.getStartDate(), today) <= 0) && //startDate of source is after dest, but not in the future
          (ABSUtil.compareSQLDates(dest.getStartDate(), source.getStartDate()) <= 0)) {
        dest = source;
      }
    }
    activePrices.add(dest);
    return activePrices;
  }

  /**
   * Sorts in place by size billing group, newest first within a group. The first price is always
   * kept, even if it has not started. Each later price that starts a new group is added only if it
   * has started. Older prices of the same group are never added.
   */
  public ArrayList<GenericPrice> getActiveReplacementPriceListForSpecialCharge(final ArrayList<GenericPrice> prices, final Date today) {
    if (prices == null || prices.isEmpty()) {
      return prices;
    }

    Collections.sort(prices, new MySizeBillingGroupComparatorForReplacement());

    final ArrayList<GenericPrice> activePrices = new ArrayList<>();

    CustomerReplacementPrice custReplPrice = (CustomerReplacementPrice) prices.get(0);
    // A missing size billing group counts as 0.
    long previousSizeBillingId = custReplPrice.getSizeBillingGroup() != null ? custReplPrice.getSizeBillingGroup().getID() : 0;
    long currentSizeBillingGroupId;

    for (final GenericPrice gp : prices) {
      custReplPrice = (CustomerReplacementPrice) gp;
      if (activePrices.isEmpty()) {
        activePrices.add(custReplPrice);
      }

      currentSizeBillingGroupId = custReplPrice.getSizeBillingGroup() != null ? custReplPrice.getSizeBillingGroup().getID() : 0;

      if (currentSizeBillingGroupId != previousSizeBillingId && ABSUtil.compareSQLDates(custReplPrice.getStartDate(), today) <= 0) {
        activePrices.add(custReplPrice);
      }

      previousSizeBillingId = currentSizeBillingGroupId;
    }

    return activePrices;
  }

  //**
  // * Filters out all those Wash prices that have (start-)date <= current-date,
  // * and only one for each 'type' of Wash prices.
  // * @param prices
  // * @param today
  // * @return
  // *

  public ArrayList getWASHActivePriceList(final ArrayList prices, final Date today) {
    // Sorts in place by price type, then by start date ascending. There is one slot for each of
    // price types 1 to 3, so any other price type falls outside the list. Each slot keeps the
    // latest started price, or its earliest price if none has started. Unused slots are removed at
    // the end.
    if (prices == null || prices.size() < 1)
      return prices;

    Collections.sort(prices, new MyPriceTypeComparator());

    final ArrayList activePrices = new ArrayList(3); //max 1 for each 'type'
    for (int i = 0; i < 3; i++) { //set to empty
      activePrices.add(new GenericWashPrice(-1));
    }

    GenericWashPrice source, dest;
    int index;

    for (final Object price : prices) {
      source = (GenericWashPrice) price;
      // Price type 1 maps to slot 0.
      index = source.getPriceType() - 1; //because index: 0, 1, 2, ..., and type: 1, 2, 3
      dest = (GenericWashPrice) activePrices.get(index);

      if ((dest == null) || dest.equals(new GenericPrice(-1))) {
        activePrices.set(index, source);
        continue;
      }

      if ((ABSUtil.compareSQLDates(source.getStartDate(), today) <= 0) && //startDate of source is after dest, but not in the future
          (ABSUtil.compareSQLDates(dest.getStartDate(), source.getStartDate()) <= 0)) {
        activePrices.set(index, source);
      }
    }
    // Removing a one-item list of placeholders clears every slot that was never filled.
    final ArrayList dummyList = new ArrayList();
    dummyList.add(new GenericPrice(-1));
    activePrices.removeAll(dummyList);
    return activePrices;
  }

  //**
  // * Filters out all those Rent prices that have (start-)date <= current-date,
  // * and only one for each combination of 'changesPerWeek'-values and size-billing groups.
  // * @param prices
  // * @param today
  // * @return
  // *

  public ArrayList getRENTActivePriceList(final ArrayList prices, final Date today)
  {
    // Sorts in place by changesPerWeek and size group, newest first. A price is added when it has
    // started and differs from the price just before it. Example: a group whose newest price is in
    // the future adds nothing, because the next older price has the same key as that future price.
    if ((prices == null) || (prices.size() < 1)) {
      return prices;
    }
    
    Collections.sort(prices, new MyChangesPerWeekDescendingComparator());
    final ArrayList activePrices = new ArrayList();
    GenericRentPrice source;
    
    int previousChangesPerWeek = -1;
    long sizeBillingGroupID;
    long previousSizeBillingGroupID = -1;
    
    for (final Object rentPrice : prices) {
      source = (GenericRentPrice) rentPrice;
      // A missing group counts as 0 here, while the comparator uses -1. The comparison only needs
      // the value to stay constant within this loop.
      sizeBillingGroupID = (source.getSizeBillingGroup() == null) ? 0 : source.getSizeBillingGroup().getID();
      if ((ABSUtil.compareSQLDates(source.getStartDate(), today) <= 0) &&
          ((previousChangesPerWeek != source.getChangesPerWeek()) || (previousSizeBillingGroupID != sizeBillingGroupID))) {
        activePrices.add(source);
      }
      previousChangesPerWeek = source.getChangesPerWeek();
      previousSizeBillingGroupID = sizeBillingGroupID;
    }
    return activePrices;
  }

  //**
  // * Sets whether the copy warning is shown
  // * @param show
  // *

  public void setShowCopyMsg(boolean show){
    // Set to true to show the copy warning again for the next parent.
    this.showCopyMsg = show;
  }

  //**
  // * helper comparator classes for sorting Prices
  // *

  private class MyPriceTypeComparator implements Comparator // sorts wash prices by priceType and startDate
  {
    /**
     * Orders by price type ascending, then by start date ascending.
     */
    public int compare(final Object o1, final Object o2) {
      final GenericWashPrice gwp1 = (GenericWashPrice) o1;
      final GenericWashPrice gwp2 = (GenericWashPrice) o2;
      if (gwp1.getPriceType() != gwp2.getPriceType()) {
        return Integer.compare(gwp1.getPriceType(), gwp2.getPriceType());
      }
      return gwp1.getStartDate().compareTo(gwp2.getStartDate());
    }
  }

  /**
   * Price type stays ascending and only start dates are reversed, so each type's newest price
   * comes first.
   */
  private class MyPriceTypeDescendingComparator implements Comparator // sorts wash prices by priceType and startDate DESC.
  {
    public int compare(final Object o1, final Object o2) {
      final GenericWashPrice gwp1 = (GenericWashPrice) o1;
      final GenericWashPrice gwp2 = (GenericWashPrice) o2;
      if (gwp1.getPriceType() != gwp2.getPriceType()) {
        return Integer.compare(gwp1.getPriceType(), gwp2.getPriceType());
      }
      return -1 * gwp1.getStartDate().compareTo(gwp2.getStartDate());
    }
  }

  /**
   * Volume ascending, then size group with none as -1, then start date newest first. Both
   * arguments must be the same sales price class, because the cast follows the first one.
   */
  private class MyVolumeDescendingComparator implements Comparator // sorts sales prices by volume, size billing group and startDate DESC
  {
    public int compare(final Object o1, final Object o2) {
      final GenericPrice gp1 = (GenericPrice) o1;
      final GenericPrice gp2 = (GenericPrice) o2;

      long sizeBillingGroup1 = -1;
      long sizeBillingGroup2 = -1;

      if(o1 instanceof GeneralSalesPrice) {
        GeneralSalesPrice salesPrice1 = (GeneralSalesPrice)o1;
        GeneralSalesPrice salesPrice2 = (GeneralSalesPrice)o2;

        sizeBillingGroup1 = salesPrice1.getSizeBillingGroup() != null ? salesPrice1.getSizeBillingGroup().getID() : -1;
        sizeBillingGroup2 = salesPrice2.getSizeBillingGroup() != null ? salesPrice2.getSizeBillingGroup().getID() : -1;
      } else {
        CustomerSalesPrice salesPrice1 = (CustomerSalesPrice)o1;
        CustomerSalesPrice salesPrice2 = (CustomerSalesPrice)o2;

        sizeBillingGroup1 = salesPrice1.getSizeBillingGroup() != null ? salesPrice1.getSizeBillingGroup().getID() : -1;
        sizeBillingGroup2 = salesPrice2.getSizeBillingGroup() != null ? salesPrice2.getSizeBillingGroup().getID() : -1;
      }

      int res = 0;
      if (gp1.getVolume() < gp2.getVolume()) {
          res = -1;
      } else if (gp1.getVolume() > gp2.getVolume()) {
          res = 1;
      } else if(sizeBillingGroup1 != sizeBillingGroup2) {
          res = Long.compare(sizeBillingGroup1, sizeBillingGroup2);
      } else {
          res = -1 * gp1.getStartDate().compareTo(gp2.getStartDate());
        }

      return res;
    }
  }

  /**
   * Changes per week, then size group with none as -1, then start date, all ascending.
   */
  private class MyChangesPerWeekComparator implements Comparator // sorts rent prices by changesPerWeek, Size Billing Group and startDate
  {

    public int compare(final Object o1, final Object o2) {
      final GenericRentPrice grp1 = (GenericRentPrice) o1;
      final GenericRentPrice grp2 = (GenericRentPrice) o2;

      final long sizeBillingGroup1 = (grp1.getSizeBillingGroup() != null) ? grp1.getSizeBillingGroup().getID() : -1;
      final long sizeBillingGroup2 = (grp2.getSizeBillingGroup() != null) ? grp2.getSizeBillingGroup().getID() : -1;

      if (grp1.getChangesPerWeek() != grp2.getChangesPerWeek()) {
        return Integer.compare(grp1.getChangesPerWeek(), grp2.getChangesPerWeek());
      }
      if (sizeBillingGroup1 != sizeBillingGroup2) {
        return Long.compare(sizeBillingGroup1, sizeBillingGroup2);
      }

      return grp1.getStartDate().compareTo(grp2.getStartDate());

    }
  }

  /**
   * Compares IDs only when both prices have a group and the groups are not equal. Otherwise it
   * orders by start date, newest first.
   */
  private class MySizeBillingGroupComparatorForReplacement implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
      final CustomerReplacementPrice crp1 = (CustomerReplacementPrice) o1;
      final CustomerReplacementPrice crp2 = (CustomerReplacementPrice) o2;

      int res=0;

      if(crp1.getSizeBillingGroup() != null && crp2.getSizeBillingGroup() != null
          && !crp1.getSizeBillingGroup().equals(crp2.getSizeBillingGroup())) {
        res = Long.compare(crp1.getSizeBillingGroup().getID(), crp2.getSizeBillingGroup().getID());
      } else {
        res = -1 * crp1.getStartDate().compareTo(crp2.getStartDate());
      }
      return res;
    }
  }

  /**
   * Changes per week and size group stay ascending, and only start dates are reversed.
   */
  private class MyChangesPerWeekDescendingComparator implements Comparator // sorts rent prices by changesPerWeek, sizeBillingGroup and startDate DESC
  {

    public int compare(final Object o1, final Object o2) {

      final GenericRentPrice grp1 = (GenericRentPrice) o1;
      final GenericRentPrice grp2 = (GenericRentPrice) o2;

      final long sizeBillingGroup1 = (grp1.getSizeBillingGroup() != null) ? grp1.getSizeBillingGroup().getID() : -1;
      final long sizeBillingGroup2 = (grp2.getSizeBillingGroup() != null) ? grp2.getSizeBillingGroup().getID() : -1;

      if (grp1.getChangesPerWeek() != grp2.getChangesPerWeek()) {
        return Integer.compare(grp1.getChangesPerWeek(), grp2.getChangesPerWeek());
      }
      if (sizeBillingGroup1 != sizeBillingGroup2) {
        return Long.compare(sizeBillingGroup1, sizeBillingGroup2);
      }

      return -1 * grp1.getStartDate().compareTo(grp2.getStartDate());

    }
  }

  /**
   * Orders prices by start date, earliest first.
   */
  private class MyStartDateComparator implements Comparator {
    public int compare(final Object o1, final Object o2) {
      final GenericPrice gp1 = (GenericPrice) o1;
      final GenericPrice gp2 = (GenericPrice) o2;
      return gp1.getStartDate().compareTo(gp2.getStartDate());
    }
  }

  /**
   * Orders prices by start date, newest first.
   */
  private class MyStartDateDescendingComparator implements Comparator {
    public int compare(final Object o1, final Object o2) {
      final GenericPrice gp1 = (GenericPrice) o1;
      final GenericPrice gp2 = (GenericPrice) o2;

      return -1 * gp1.getStartDate().compareTo(gp2.getStartDate());
    }
  }

  /**
   * Needs the PRICERATIFICATION module, a loaded user and any non-zero ratification authorization.
   */
  public boolean isRatificationUser(){
    return this.hasPriceRatificationModule && this.currentUser != null &&
        this.currentUser.getRatificationAuthorization() != 0;
  }

  // Keeps, per volume and size billing group, the latest price that has already started
  public ArrayList getSalesActivePriceList(final ArrayList prices, final Date today) {
    // Works on a copy, so the caller's list order is kept. After sorting, a price is skipped when
    // it has not started or when a price for its volume and size group was already taken. Because
    // only taken prices update the previous key, a future price does not block an older started
    // one. Example: future then past in one group keeps the past price.
    if (prices == null || prices.size() < 1) {
      return prices;
    }

    ArrayList source = new ArrayList(prices);
    Collections.sort(source, new MyVolumeDescendingComparator());
    ArrayList activePrices = new ArrayList();

    int prevVolume = -1;
    long prevSizeBillingID = -1;
    long sizeBillingID = -1;

    for (Iterator it = source.iterator(); it.hasNext();){
      GenericPrice price = (GenericPrice) it.next();

      if(price instanceof GeneralSalesPrice) {
        GeneralSalesPrice price1 = (GeneralSalesPrice)price;

        // A missing size group counts as 0.
        sizeBillingID = price1.getSizeBillingGroup() != null ? price1.getSizeBillingGroup().getID() : 0;
      } else {
        CustomerSalesPrice price1 = (CustomerSalesPrice)price;

        sizeBillingID = price1.getSizeBillingGroup() != null ? price1.getSizeBillingGroup().getID() : 0;
      }

      if ((prevVolume == price.getVolume() && sizeBillingID == prevSizeBillingID) ||
          ABSUtil.compareSQLDates(price.getStartDate(), today) > 0) { // already taken for this group, or starts in the future
        continue;
      }
      activePrices.add(price);
      prevVolume = price.getVolume();
      prevSizeBillingID = sizeBillingID;
    }
    return activePrices;
  }

  /**
   * Returns the same fully stamped price as createPriceObject.
   */
  public Object createGeneralPriceObject() {
    return this.createPriceObject();
  }

  public int getSpecificPriority() {
    return this.specificPriority;
  }

  public void setParentPriceContainer(final PricesContainer parentPriceContainer) {
    this.parentPriceContainer = parentPriceContainer;
  }

  /**
   * Updates the shown price so it matches the parent: the start date becomes the parent's active
   * date, and product, size, customer or rent kind are copied according to the class. It does
   * nothing without a shown price or for a parent that is not a ProductListPerCustomer.
   */
  public void refreshPriceObject(final IPriceParent plpcI, final int type) {
    if (!(plpcI instanceof ProductListPerCustomer) || this.genericPrice== null) {
      return;
    }
    ProductListPerCustomer plpc = (ProductListPerCustomer) plpcI;

    if (type == 2) {
      if(this.genericPrice instanceof CustomerRentPrice) {
        ((CustomerRentPrice)this.genericPrice).setStartDate(plpc.getDateActive());
        ((CustomerRentPrice)this.genericPrice).setProductListPerCustomer(plpc);
        ((CustomerRentPrice)this.genericPrice).setTypeOfRent((byte) plpc.getRentType(this.hasUnderUse));
      } else {
        ((GeneralRentPrice)this.genericPrice).setStartDate(plpc.getDateActive());
        ((GeneralRentPrice)this.genericPrice).setTypeOfRent((byte) plpc.getRentType(this.hasUnderUse));
      }
    }
    else if (type == 3 ) {
      // For replacement, the parent's current price is changed instead of the shown one. If that
      // price is neither replacement class, the cast fails.
      if(plpc.getCurrentPrice(type) instanceof CustomerReplacementPrice) {
        CustomerReplacementPrice price = (CustomerReplacementPrice)plpc.getCurrentPrice(type);
        price.setStartDate(plpc.getDateActive());
        price.setCustomerID(plpc.getCustomerID());
        price.setProduct(plpc.getProduct());
        price.setSizeDefinition(plpc.getSizeDefinition());
      } else {
        GeneralReplacementPrice price = (GeneralReplacementPrice)plpc.getCurrentPrice(type);
        price.setStartDate(plpc.getDateActive());
        price.setProduct(plpc.getProduct());
        price.setSizeDefinition(plpc.getSizeDefinition());
      }
    }
    else if (type == 4) {
      if(this.genericPrice instanceof CustomerSalesPrice) {
        ((CustomerSalesPrice)this.genericPrice).setStartDate(plpc.getDateActive());
        ((CustomerSalesPrice)this.genericPrice).setCustomerID(plpc.getCustomerID());
        ((CustomerSalesPrice)this.genericPrice).setProduct(plpc.getProduct());
        ((CustomerSalesPrice)this.genericPrice).setSizeDefinition(plpc.getSizeDefinition());
      } else {
        ((GeneralSalesPrice)this.genericPrice).setStartDate(plpc.getDateActive());
        ((GeneralSalesPrice)this.genericPrice).setProduct(plpc.getProduct());
        ((GeneralSalesPrice)this.genericPrice).setSizeDefinition(plpc.getSizeDefinition());
      }
    }
    else if (type == 1) {
      if(this.genericPrice instanceof CustomerWashPrice)   {
        ((CustomerWashPrice)this.genericPrice).setStartDate(plpc.getDateActive());
        ((CustomerWashPrice)this.genericPrice).setProductListPerCustomer(plpc);
        // COG without LOG forces wash price type 2, as in the price factory.
        if (plpc.isCOGEnabled(this.cogEnabled) && !plpc.isLOGEnabled()) {
          ((CustomerWashPrice)this.genericPrice).setPriceType(2);
        }
      } else {
        ((GeneralWashPrice)this.genericPrice).setStartDate(plpc.getDateActive());
        if (plpc.isCOGEnabled(this.cogEnabled) && !plpc.isLOGEnabled()) {
          ((GeneralWashPrice)this.genericPrice).setPriceType(2);
        }
      }
    }
  }

  public int getPriceComponent() {
    return priceComponent;
  }

  /**
   * Affects only budget-protection prices created after this call.
   */
  public void setPriceComponent(int priceComponent) {
    this.priceComponent = priceComponent;
  }

}
