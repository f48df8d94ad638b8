/*
 * Builds a Swing panel that moves a wearer employment from the customer shown at the top to a
 * destination customer chosen below. load fetches the employment and its wearer, and
 * mapObjectToScreen fills the read-only upper rows. The lower combo boxes cascade: a customer
 * choice refreshes departments, delivery points and functions; a department refreshes distribution
 * points; a distribution point selects its delivery point; a delivery point refreshes banks,
 * lockers and garment dispensers. validateObject runs server checks and confirmation dialogs and
 * records the chosen work-order option. store then resolves lockers, product conversions and flags
 * and hands everything to the garment manager's moveWearer, and actionAfterSave may open a
 * work-order form. The steps share state in fields such as customer2, the locker IDs, inventories
 * and selectedOption.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLockerManagement;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.dto.product.DTOProductConversion;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.DeliveryPointComboBox;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The upper block of fields shows the source employment read-only. The block from titleMove down
 * collects the destination values that store sends to the server.
 */
public class JMoveWearer extends JABSPresentationObject implements ABSProcessListener{
    ABSResourceBundle res;
    JLabel lblCustomer;
    JABSRedisplayField txtCustomer;

    JLabel lblWearerEmployment;
    JABSRedisplayField txtWearer;
    JABSRedisplayField txtEmployment;

    JLabel lblAdminNumber;
    JABSRedisplayField txtAdminNumber;

    JLabel lblDepartment;
    JABSRedisplayField txtDepartment;

    JLabel lblConsumptionPoint;
    JABSRedisplayField txtConsumptionPoint;

    JLabel lblFunction;
    JABSRedisplayField txtFunction;

    JLabel lblBankLocker;
    JABSRedisplayField txtBankLocker;

    JLabel lblGarmentDispenser;
    JABSRedisplayField txtGarmentDispenser;

    JLabel lblDeliveryPoint;
    JABSRedisplayField txtDeliveryPoint;

    JABSFaddingLabel titleMove;
    JLabel lblCustomer2;
    JABSCustomerSearchField srfCustomer2;

    JLabel lblWearer2;
    ABSRBBtnGroup rbWearer;
    JABSNumberTextField txtNewNumber;
    JLabel lblAdminNumber2;
    JABSStringTextField txtAdminNumber2;
    JABSWearerEmploymentSearchField srfWearer2;

    JLabel lblDepartment2;
    DepartmentComboBox cmbDepartment2;

    JLabel lblConsumptionPoint2;
    DistributionPointComboBox cmbDistributionPoint2;

    JLabel lblFunction2;
    WearerFunctionComboBox cmbFunction2;

    JLabel lblWearerUses;
    ABSRBBtnGroup rbWearerUses;
    BankComboBox cmbBank;
    LockerComboBox cmbLocker;
    GarmentDispenserComboBox cmbGarmentDispenser;

    JLabel lblReasonCode;
    ReasonCodeComboBox cmbReasonCode;

    JABSCheckBox cbPutFlag;
    FlagComboBox cmbFlag;

    JLabel lblDeliveryPoint2;
    DeliveryPointComboBox cmbDeliveryPoint2;

    Wearer wearer;
    /**
     * Read from the DEFAULTWEARERNR setting. actionCustomerSelected prefills the new wearer number
     * with the first free number when this is 1 and with getMaxWearerNumber's result when it is 2;
     * any other value leaves the field empty.
     */
    int defaultWearerNr;
    /**
     * Destination customer. It is null until one is picked in srfCustomer2, then it is replaced by
     * the fully loaded customer info from the customer manager.
     */
    Customer customer2;
    /**
     * Source customer, taken from the parent object in mapObjectToScreen; validateCustomer
     * compares its ID with customer2 to forbid moving to the same customer.
     */
    Customer customer;
    boolean hasWearerGarmentBudgetModule = false;
    /**
     * Selects which flag dialog codes cmbFlag lists: 0 uses the first code, 1 the second, 2 both.
     * Any other value skips the refresh in initialize.
     */
    int settingMoveWearerAllowedFlags;
    /**
     * When 0, the inventory check passes true to the server and the blocking list includes the
     * finishing method code. When 1, validateObject opens ProductFMConversionDialog for the
     * returned inventories.
     */
    int settingMoveWearerProductCheck;
    /**
     * Cleared at the start of every validateObject and set to the server's non-blocking inventory
     * list when the check passes; store forwards it to moveWearer.
     */
    private ArrayList wearerInventoryDontMatchFm;
    /**
     * Stays -1 unless the work-order selection dialog in validateObject is shown; it then holds 1,
     * 2 or 3 from ChooseRBBtnGroup, goes to moveWearer, and the value 3 makes actionAfterSave open
     * the work-order form.
     */
    private int selectedOption = -1;

    /**
     * At most one instance is kept, because actionAfterSave disposes the previous form before
     * creating a new one.
     */
    GenerateWorkOrderForm dialogGenerateWorkOrder;
    boolean allowFreeInventorySetting;
    /**
     * Result of checkWearerInventoriesForMoveWearer, kept so the product-conversion step later in
     * validateObject can reuse it without a second server call.
     */
    ArrayList inventories;
    
    /**
     * Both flags are false until a customer is selected; after that exactly one is true, derived
     * from the destination's main customer type. store and actionDeliveryPointSelected branch on
     * them.
     */
    boolean isLockingMainCustomer, isLockingSubCustomer;
    /**
     * Customer and delivery point under which banks and lockers are looked up. For a sub customer
     * these become the sort customer and the main customer's matching delivery point; both stay -1
     * until set.
     */
    long lockerCustomerID = -1, lockerDeliveryPointID = -1;
    /**
     * True when the database code equals the KLA customer code, ignoring case; initialize then
     * narrows the destination customer search to the current user group's business units.
     */
    private boolean isKLA = false;

    /**
     * Rebuilt on each call to userInteractionProdConversionMoveWearer. It is set only when that
     * dialog is accepted and a converted inventory is produced, and it is also added to the source
     * employment's conversion list.
     */
    protected DTOPhaseOutWearerInventory dtoPhaseOutWearerInventory;
    

    /**
     * Reads the wearer-number default, the garment budget module flag for the current plant, and
     * the product-check setting before the components are built. If a read fails, the error is
     * reported and the remaining fields in that try block keep their Java defaults of 0 or false.
     */
    public JMoveWearer() {
        try {
          defaultWearerNr = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTWEARERNR");
          hasWearerGarmentBudgetModule = ProxyAppServer.getInstance().
              hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                        "WEARERGARMENTSBUDGET");
        } catch (Exception ex) {
          ExceptionHandler.handle(ex, res.getString("Error"));
        }

        try {
          settingMoveWearerProductCheck = ProxyAppServer.getInstance().getIntegerSettingValue(
              "MOVEWEARERPRODUCTCHECK");
        } catch (Exception e) {
          ExceptionHandler.handle(e);
          settingMoveWearerAllowedFlags = 0;
        }
    }

    /**
     * Fills the read-only source section. It depends on load having set the wearer field, and on
     * the parent object being the source customer. Department, distribution point and delivery
     * point receive a third argument that is true when that record is inactive.
     */
    protected void mapObjectToScreen(PersistentObject po){
        customer = (Customer)getParentObject();
        WearerEmployment we = (WearerEmployment)po;

        txtCustomer.setText(customer.getNumber() + "",
                            customer.getName());
        txtWearer.setText(wearer.getWearerNumber() + "",
                          wearer.getFullName());
        txtEmployment.setText(we.getSequenceNumber() + "");
        txtAdminNumber.setText(wearer.getCustomerEmployeeNumber());
        txtDepartment.setText(we.getDistributionPoint().getDepartment().getNumber() + "",
                              we.getDistributionPoint().getDepartment().getDescription(), !we.getDistributionPoint().getDepartment().isActive());
        txtConsumptionPoint.setText(we.getDistributionPoint().getDistributionPointNumber() + "",
                                    we.getDistributionPoint().getDescription(), !we.getDistributionPoint().isActive());
        // An employment without a function shows an empty field instead of failing on the null.
        if (we.getWearerFunction() != null){
            txtFunction.setText(we.getWearerFunction().getCode(),
                                we.getWearerFunction().getDescription());
        }else{
            txtFunction.setText("");
        }
        // All three usage rows are hidden first and only the ones the employment actually has are
        // shown again, so a reused panel does not keep rows visible from an earlier employment.
        lblBankLocker.setVisible(false);
        txtBankLocker.setVisible(false);
        lblGarmentDispenser.setVisible(false);
        txtGarmentDispenser.setVisible(false);
        lblDeliveryPoint.setVisible(false);
        txtDeliveryPoint.setVisible(false);
        if (we.getLocker() != null){
          lblBankLocker.setVisible(true);
          txtBankLocker.setVisible(true);
          txtBankLocker.setText(we.getLocker().getBank(),
                                we.getLocker().getLocker());
        }else{
            txtBankLocker.setText("");
        }

        if (we.getGarmentDispenser() != null){
          lblGarmentDispenser.setVisible(true);
          txtGarmentDispenser.setVisible(true);
          txtGarmentDispenser.setText(we.getGarmentDispenser().getCode(),
                                      we.getGarmentDispenser().getDescription());
        }else{
            txtGarmentDispenser.setText("");
        }

        if (we.getDeliveryPoint() != null){
          lblDeliveryPoint.setVisible(true);
          txtDeliveryPoint.setVisible(true);
          txtDeliveryPoint.setText(we.getDeliveryPoint().getCode(),
                              we.getDeliveryPoint().getDescription(),
                              !we.getDeliveryPoint().isActive());
        }else{
            txtDeliveryPoint.setText("");
        }

        // The destination admin number starts as a copy of the source value, so it is carried over
        // unchanged unless the user edits it.
        txtAdminNumber2.setText(txtAdminNumber.getText());

        // Until a destination customer is chosen, the existing-wearer search is filtered to a
        // customer with ID 0; actionCustomerSelected later replaces this with customer2.
        srfWearer2.setCustomerToFilterFor(new Customer(0L));

        // Brings the flag combo's enabled and mandatory state in line with the checkbox before the
        // user starts editing.
        actionPutFlag();
    }

    protected void mapScreenToObject(PersistentObject po){
        WearerEmployment we = (WearerEmployment)po;

    }

    /**
     * Loads the employment, then the full wearer info for that employment's wearer ID. The wearer
     * field set here is read later by mapObjectToScreen and store.
     */
    public PersistentObject load(long id) throws Exception{
        WearerEmployment we = (WearerEmployment)ProxyAppServer.getInstance().getGarmentMgr().getWearerEmployment(id);
        wearer = (Wearer)ProxyAppServer.getInstance().getGarmentMgr().getWearerInfo(we.getWearer().getID());
        return we;
    }

    public void store() throws Exception{
        // Option 1 takes the typed new number. Option 2 takes the number of the wearer behind the
        // selected existing employment, which actionWearerRBChanged makes mandatory so the cast
        // target is present.
        long wearerNr =  rbWearer.getSelectedValue() == 1 ?  txtNewNumber.getValue() : ((WearerEmployment)srfWearer2.getPersistentObject()).getWearer().getWearerNumber();
        long newWearerID = 0;
        // newWearerID stays 0 for a new number; only the existing-wearer option sends a real
        // wearer ID to the server.
        if(rbWearer.getSelectedValue() == 2){
          newWearerID = ((WearerEmployment)srfWearer2.getPersistentObject()).getWearer().getID();
        }

        WearerFunction function = null;
        if(cmbFunction2.getSelectedItem() != null)
          function = (WearerFunction)cmbFunction2.getSelectedItem();

        // A locker ID of 0 means no locker of that kind is sent to moveWearer.
        long lockerTempID = 0, lockerCupboardID=0, lockerExternalID=0;
        GarmentDispenser garmentDispenser = null;
        long deliveryPointID = 0;
        // For the bank/locker option, the locker is found or created under lockerCustomerID and
        // lockerDeliveryPointID. A main customer uses it as the cupboard locker. For a sub
        // customer, a second locker with the same bank and number is resolved under the
        // destination customer and its selected delivery point and becomes the cupboard locker,
        // while the first becomes the external one. Example: sort customer 500 and destination 700
        // give an external locker under 500 and a cupboard locker under 700.
        if (rbWearerUses.getSelectedValue() == 1){
          String bankStr   = (String)cmbBank.getSelectedItem();
          String lockerStr = (String)cmbLocker.getSelectedItem();
          lockerTempID = getExistingLocker(bankStr, lockerStr, lockerCustomerID, lockerDeliveryPointID);
          if (isLockingMainCustomer){
              lockerCupboardID = lockerTempID;
          }else if (isLockingSubCustomer){
              lockerCupboardID = getExistingLocker(bankStr, lockerStr, customer2.getID(),
                      ((DeliveryPoint)cmbDeliveryPoint2.getSelectedItem()).getID());
              lockerExternalID = lockerTempID;
          }
        }
        // The dispenser object itself is passed, not its ID; it is only set for usage option 2.
        if (rbWearerUses.getSelectedValue() == 2 ){
          garmentDispenser = (GarmentDispenser)cmbGarmentDispenser.getSelectedItem();
        }
        // Option 3 sends the selected delivery point's ID; both combos were marked not-null, so a
        // selection is expected here.
        if (rbWearerUses.getSelectedValue() == 3 ){
          deliveryPointID = ((DeliveryPoint)cmbDeliveryPoint2.getSelectedItem()).getID();
        }


        // Reason code and flag IDs default to 0 when nothing is selected; actionPutFlag clears the
        // flag combo when the checkbox is off, so an unchecked flag always sends 0.
        long reasonCodeID = 0;
        if (cmbReasonCode.getSelectedItem() != null)
            reasonCodeID = ((ReasonCode)cmbReasonCode.getSelectedItem()).getID();

        long flagID = 0;
        if (cmbFlag.getSelectedItem() != null)
            flagID = ((Flag)cmbFlag.getSelectedItem()).getID();

        // The selected distribution point object is given the selected department before it goes
        // to moveWearer, so the server receives the department choice inside this object.
        DistributionPoint distribPoint = ((DistributionPoint)cmbDistributionPoint2.getSelectedItem());
        distribPoint.setDepartment((Department)cmbDepartment2.getSelectedItem());

      // Collects the converted inventories the user accepts in the phase-in dialog; they go to
      // moveWearer as the last argument.
      ArrayList pcSpecWearerInventories = new ArrayList();

      //get product convrsion records for wearer inventories
      try {
        SelectionCriteria sc = new SelectionCriteria();
        // Reads all inventories of the employment being moved, so each product can be checked
        // against conversions at both customers.
        sc.addCondition("weareremployment_id", 1, Long.valueOf(getCurrentObject().getID()), 9);

        ArrayList sourceWearerInventories = ProxyAppServer.getInstance().getGarmentMgr().
            getAllWearerInventorys(sc);

        if (sourceWearerInventories != null && sourceWearerInventories.size()>0){
          Iterator it = sourceWearerInventories.iterator();
          while (it.hasNext()){
            WearerInventory wi = (WearerInventory)it.next();

            //check if exist productConversions from source wearer inventories
            ProductConversion pc_from = ProxyAppServer.getInstance().getGarmentMgr().
                getProductConversionForMoveWearer(customer.getID(),
                                                  wi.getProduct().getID(),
                                                  0, true);
            //check if exist productConversions to destination customer
            ProductConversion pc_to = ProxyAppServer.getInstance().getGarmentMgr().
                getProductConversionForMoveWearer(customer2.getID(),
                                                  wi.getProduct().getID(),
                                                  0, true);

            // The source customer has a conversion for the product and the destination has none,
            // so this inventory needs no new record.
            if (pc_from != null && pc_to == null){
              continue;
            }
            // Only the destination converts this product, so the user is asked how to convert it.
            // addMode becomes false when the conversion's start date lies before today.
            if (pc_from == null && pc_to != null){
              Date currDate = new Date(System.currentTimeMillis());
              boolean addMode = true;

              if(ABSUtil.compareSQLDates(pc_to.getStartDate(), currDate) < 0) {
                 addMode = false;
              }

              WearerInventory wiConv = null;
              // An exception from the dialog, such as a conversion already started in the past, is
              // logged and ends store without calling moveWearer.
              try {
                  wiConv = userInteractionProdConversionMoveWearer(wi, addMode);
              } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, res.getString("msgNotAllowedToMoveWearer"));

                return;
              }

              // A null result means no conversion applies or the dialog was cancelled; the
              // inventory is skipped rather than blocking the move.
              if (wiConv == null) {
                continue;
              }
              pcSpecWearerInventories.add(wiConv);
              continue;
            }
            // Both customers convert the product but to different destination products, which
            // cannot be reconciled, so the move stops with an error. Matching destinations, or no
            // conversion at either side, need no action.
            if (pc_from != null && pc_to != null
                    && pc_from.getDestinationProduct().getID() != pc_to.getDestinationProduct().getID()){
              JOptionPane.showMessageDialog(this,
                                          res.getString("msgNotAllowedToMoveWearer"),
                                          res.getString("Error"),
                                          JOptionPane.ERROR_MESSAGE);
              return;
            }
          }
        }
      }catch(Exception e){
        // Any server error while checking conversions ends store without moving the wearer.
        ExceptionHandler.handleWithDialog(e, res.getString("Error"));

        return;
      }

      // Flags are checked last, just before the move. This check can already delete flags on the
      // server when their transfer mode says to remove them.
      if(!validateFlagAttached((WearerEmployment)getCurrentObject())){
          return;
      }

      // One server call performs the actual move with every value gathered above.
      ProxyAppServer.getInstance().getGarmentMgr().moveWearer(
                          wearer.getID(),
                          getCurrentObject().getID(),
                          customer2.getID(),
                          wearerNr,
                          txtAdminNumber2.getText(),
                          newWearerID,
                          distribPoint,
                          function,
                          lockerCupboardID,
                          lockerExternalID,
                          garmentDispenser,
                          deliveryPointID,
                          reasonCodeID,
                          flagID,
                          getWearerInventoryDontMatchFm(),
                          selectedOption,
                          pcSpecWearerInventories);
    }
    
    /**
     * Looks up a locker by bank, locker text, customer and delivery point. If none exists, it
     * creates one through addLocker and stores the returned ID on the new object, so the caller
     * always receives an ID. Example: typing bank A, locker 12 for a customer without that pair
     * adds the locker and returns its new ID.
     */
    private long getExistingLocker(String bankStr, String lockerStr, long customerID, long deliveryPointID) throws Exception{
        Locker existingLocker = 
                (Locker)ProxyAppServer.getInstance().getGarmentMgr().getLocker(bankStr, lockerStr, customerID, deliveryPointID);
          if (existingLocker == null){
            existingLocker = new Locker();
            existingLocker.setBank(bankStr);
            existingLocker.setLocker(lockerStr);
            existingLocker.setCustomer(new Customer(customerID));
            existingLocker.setDeliveryPoint(new DeliveryPoint(deliveryPointID));

            existingLocker.setID(ProxyAppServer.getInstance().getGarmentMgr().addLocker(existingLocker));
          }
        return existingLocker.getID();
    }

    /**
     * Runs after a successful save, and only when the user chose option 3 in the work-order
     * dialog. It reloads the moved wearer at the destination and opens GenerateWorkOrderForm for
     * its newest employment.
     */
    public void actionAfterSave(){
      if(selectedOption == 3){
         try{
            Wearer newWearer = null;
            // For a new number the wearer did not exist before the move, so its ID is looked up at
            // customer2 by the number just used and the wearer is loaded generically.
            if(rbWearer.getSelectedValue() == 1) {
               long wearerNr =  txtNewNumber.getValue();
               long newWearerID = ProxyAppServer.getInstance().getGarmentMgr().getWearerByNumber(customer2.getID(),wearerNr);
               newWearer = (Wearer)ProxyAppServer.getInstance().getGarmentMgr().genericLoad(newWearerID,Wearer.class);
            } else {
               newWearer = ((WearerEmployment)srfWearer2.getPersistentObject()).getWearer();
            }

            long weID = -1;
            short weSeq = -1;
            WearerEmployment wearerEmployment = null;

            // Picks the employment with the highest sequence number. weSeq starts at -1, so the
            // first employment is always taken and later ones replace it only when larger:
            // sequences 1, 3, 2 yield the one with 3. With no employments, weID stays -1 and
            // wearerEmployment stays null.
            if (newWearer.getWearerEmployments() != null && newWearer.getWearerEmployments().size() > 0){
              for (int i = 0; i < newWearer.getWearerEmployments().size(); i++){
                if (weSeq < ((WearerEmployment)newWearer.getWearerEmployments().get(i)).getSequenceNumber()){
                  weID = ((WearerEmployment)newWearer.getWearerEmployments().get(i)).getID();
                  wearerEmployment = (WearerEmployment)newWearer.getWearerEmployments().get(i);
                  weSeq = ((WearerEmployment)newWearer.getWearerEmployments().get(i)).getSequenceNumber();
                }
              }
            }

            // The inventories of that newest employment are passed to the work-order form.
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("weareremployment_id", 1, Long.valueOf(weID), 9);

            ArrayList wearerInvL = ProxyAppServer.getInstance().getGarmentMgr().getAllWearerInventorys(sc);

            // A form left over from an earlier save is disposed so only one stays open.
            if (dialogGenerateWorkOrder != null){
              dialogGenerateWorkOrder.dispose();
            }
            boolean generateFreeInventory = false;
            dialogGenerateWorkOrder = new GenerateWorkOrderForm((Frame)getParentDataEntryForm(), newWearer, this,
                                                           true, generateFreeInventory, allowFreeInventorySetting, false,
                                                           true, customer2, wearerInvL, true, null, false,
                                                           null, true, false, true,false);
            // The employment is passed so the form can set its requested-date fields; actual stock
            // display is turned off.
            dialogGenerateWorkOrder.setAttributesForRequestedDate(wearerEmployment);
            dialogGenerateWorkOrder.setLogForScreen("Wearer");
            dialogGenerateWorkOrder.displayActualStock(false);
         }catch (Exception e) {
           ExceptionHandler.handle(e);
         }
      }
    }

 
    /**
     * Creates every component and wires its listener; jbInit calls this first. The resource bundle
     * is loaded here, so the option-group models built later depend on it being set.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("Wearer_Res");

        try {
          // A failed read reports the error and falls back to 0, which lists only the first dialog
          // code in the flag combo.
          settingMoveWearerAllowedFlags = ProxyAppServer.getInstance().
                                          getIntegerSettingValue("MOVEWEARERALLOWEDFLAGS");
        } catch (Exception e) {
          ExceptionHandler.handle(e);
          settingMoveWearerAllowedFlags = 0;
        }

        try {
          allowFreeInventorySetting = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWFREEINVENTORY");
          isKLA = CustomerCode.KLA.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        } catch (Exception e) {
          ExceptionHandler.handle(e);
        }
      
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(txtCustomer);

        lblWearerEmployment = new JLabel();
        lblWearerEmployment.setText(res.getString("lblWearerEmployment_Text"));
        txtWearer = new JABSRedisplayField();
        txtWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtEmployment = new JABSRedisplayField();
        txtEmployment.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        lblAdminNumber = new JLabel();
        lblAdminNumber.setText(res.getString("lblAdminNumber_Text"));
        txtAdminNumber = new JABSRedisplayField();
        txtAdminNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblDepartment = new JLabel();
        lblDepartment.setText(res.getString("lblDepartment_Text"));
        txtDepartment = new JABSRedisplayField();
        txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblConsumptionPoint = new JLabel();
        lblConsumptionPoint.setText(res.getString("lblConsumptionPoint_Text"));
        txtConsumptionPoint= new JABSRedisplayField();
        txtConsumptionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblFunction = new JLabel();
        lblFunction.setText(res.getString("lblFunction_Text"));
        txtFunction= new JABSRedisplayField();
        txtFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblBankLocker = new JLabel();
        lblBankLocker.setText(res.getString("Bank_Locker"));
        txtBankLocker= new JABSRedisplayField();
        txtBankLocker.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblGarmentDispenser = new JLabel();
        lblGarmentDispenser.setText(res.getString("Garment_Dispenser"));
        txtGarmentDispenser= new JABSRedisplayField();
        txtGarmentDispenser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblDeliveryPoint = new JLabel();
        lblDeliveryPoint.setText(res.getString("Delivery_Point"));
        txtDeliveryPoint= new JABSRedisplayField();
        txtDeliveryPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);


        titleMove = new JABSFaddingLabel();
        titleMove.setText(res.getString("titleMove_Text"));

        lblCustomer2 = new JLabel();
        lblCustomer2.setText(res.getString("lblCustomer_Text"));
        srfCustomer2 = new JABSCustomerSearchField();
        srfCustomer2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // With the KLA database code, the destination search is limited to the current user
        // group's business units; every search is limited to garment customers.
        if (isKLA)
            srfCustomer2.setFilterForBU_orPBU_orI_OfCurrentUserGroup(true);
        srfCustomer2.setFilterForGarmentCustomers(true);
        // Selecting a destination customer drives the whole cascade of destination combos in
        // actionCustomerSelected.
        srfCustomer2.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e) {
            actionCustomerSelected();
          }
        });

        lblWearer2 = new JLabel();
        lblWearer2.setText(res.getString("lblWearer2_Text"));
        rbWearer = (new WearerRBBtnGroup()).createABSRBBtnGroup();
        rbWearer.addPropertyChangeListener(new WearerChangeListener());
        txtNewNumber = new JABSNumberTextField();
        // The new wearer number accepts up to 12 characters and the admin number up to 10.
        txtNewNumber.setNoOfChars(12);
        txtNewNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtNewNumber.getAccessibleContext().setAccessibleName(res.getString("lblWearerNumber"));

        lblAdminNumber2 = new JLabel();
        lblAdminNumber2.setText(res.getString("lblAdminNumber_Text"));
        txtAdminNumber2 = new JABSStringTextField();
        txtAdminNumber2.setNoOfChars(10);
        txtAdminNumber2.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // The admin number starts optional; actionCustomerSelected makes it mandatory for some
        // dispenser interfaces.
        txtAdminNumber2.setNotNull(false);
        lblAdminNumber2.setLabelFor(txtAdminNumber2);

        srfWearer2 = new JABSWearerEmploymentSearchField();
        srfWearer2.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        srfWearer2.getAccessibleContext().setAccessibleName(res.getString("lblWearerNumber"));
        srfWearer2.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                actionWearerSelected();
              }
        });

        lblDepartment2 = new JLabel();
        lblDepartment2.setText(res.getString("lblDepartment_Text"));
        cmbDepartment2 = DepartmentComboBox.createComboBox();
        cmbDepartment2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Department changes reload distribution points, distribution point changes select a
        // delivery point, and delivery point changes reload banks, lockers and dispensers.
        cmbDepartment2.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e){
            actionDepartmentSelected();
          }
        });
        cmbDepartment2.setNotNull(true);
        lblDepartment2.setLabelFor(cmbDepartment2);

        lblConsumptionPoint2 = new JLabel();
        lblConsumptionPoint2.setText(res.getString("lblConsumptionPoint_Text"));
        cmbDistributionPoint2 = DistributionPointComboBox.createComboBox();
        cmbDistributionPoint2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbDistributionPoint2.setNotNull(true);
        cmbDistributionPoint2.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
              actionDistributionPointSelected();
            }
          });
        lblConsumptionPoint2.setLabelFor(cmbDistributionPoint2);

        lblFunction2 = new JLabel();
        lblFunction2.setText(res.getString("lblFunction_Text"));
        cmbFunction2= WearerFunctionComboBox.createComboBox();
        cmbFunction2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFunction2.setLabelFor(cmbFunction2);

        lblDeliveryPoint2 = new JLabel();
        lblDeliveryPoint2.setText(res.getString("Delivery_Point"));
        cmbDeliveryPoint2 = DeliveryPointComboBox.createComboBox();
        cmbDeliveryPoint2.setNotNull(true);
        cmbDeliveryPoint2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbDeliveryPoint2.getAccessibleContext().setAccessibleName(res.getString("Delivery_Point"));
        cmbDeliveryPoint2.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
              actionDeliveryPointSelected();
            }
          });
        lblDeliveryPoint2.setLabelFor(cmbDeliveryPoint2);

        lblWearerUses = new JLabel();
        lblWearerUses.setText(res.getString("lblWearerUses_Text"));
        rbWearerUses = (new WearerUsesRBBtnGroup()).createABSRBBtnGroup();
        rbWearerUses.addPropertyChangeListener(new WearerUsesChangeListener());
        cmbBank = BankComboBox.createComboBox(); 
        cmbBank.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // A bank change reloads the locker list for that bank.
        cmbBank.addActionListener((ActionEvent ev) -> {
            actionBankSelected();
        });

        cmbLocker = LockerComboBox.createComboBox();
        cmbLocker.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        cmbLocker.setLabel(res.getString("Bank_Locker"));
        cmbGarmentDispenser = GarmentDispenserComboBox.createComboBox();
        cmbGarmentDispenser.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        cmbGarmentDispenser.getAccessibleContext().setAccessibleName(res.getString("Garment_Dispenser"));

        lblReasonCode = new JLabel();
        lblReasonCode.setText(res.getString("lblReasonCode_Text"));
        cmbReasonCode = ReasonCodeComboBox.createComboBox(false,"Wearer");
        cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbReasonCode.setNotNull(true);
        lblReasonCode.setLabelFor(cmbReasonCode);
        // Reason codes are restricted to those whose garmentReason condition matches "Y".
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("garmentReason", 1, "Y", 9);
        cmbReasonCode.refresh(sc);

        cbPutFlag = new JABSCheckBox();
        cbPutFlag.setText(res.getString("cbPutFlag_Text"));
        cbPutFlag.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
              actionPutFlag();
            }
          });
        cmbFlag = FlagComboBox.createComboBox();
        cmbFlag.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        ArrayList dialogCodes = new ArrayList();
        dialogCodes.add("Wearer");
        dialogCodes.add("UniqueItem");
        // The flag combo lists flags for the dialog codes chosen by the setting, and auto flags
        // are then removed so they cannot be picked by hand.
        if(settingMoveWearerAllowedFlags == 0)
          cmbFlag.refresh(1, (String)dialogCodes.get(0), true);
        else if (settingMoveWearerAllowedFlags == 1)
          cmbFlag.refresh(1, (String)dialogCodes.get(1), true);
        else if (settingMoveWearerAllowedFlags == 2)
          cmbFlag.refresh(1, dialogCodes, true);

        cmbFlag.removeAutoFlags();
        cmbFlag.getAccessibleContext().setAccessibleName(cbPutFlag.getText());
     }


    /**
     * Lays out the panel in grid rows, calling initialize first so every component exists. The
     * bank/locker and garment dispenser display rows share row 7; mapObjectToScreen hides those
     * the employment does not use. Usage option 3 has no combo beside it, because the delivery
     * point combo on row 17 serves that choice.
     */
    protected void jbInit() {
        initialize();

        ABSGridBagPanel mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblCustomer, 1, 1);
        mainPanel.addFilledComponent(txtCustomer, 1, 2, 5, 1, 2);

        mainPanel.addComponent(lblWearerEmployment, 2, 1);
        mainPanel.addFilledComponent(txtWearer, 2, 2, 4, 1, 2);
        mainPanel.addComponent(txtEmployment, 2, 6, 1, 1);

        mainPanel.addComponent(lblAdminNumber, 3, 1);
        mainPanel.addFilledComponent(txtAdminNumber, 3, 2, 5, 1, 2);

        mainPanel.addComponent(lblDepartment, 4, 1);
        mainPanel.addFilledComponent(txtDepartment, 4, 2, 5, 1, 2);

        mainPanel.addComponent(lblConsumptionPoint, 5, 1);
        mainPanel.addFilledComponent(txtConsumptionPoint, 5, 2, 5, 1, 2);

        mainPanel.addComponent(lblFunction, 6, 1);
        mainPanel.addFilledComponent(txtFunction, 6, 2, 5, 1, 2);

        mainPanel.addComponent(lblBankLocker, 7, 1);
        mainPanel.addComponent(txtBankLocker, 7, 2, 5, 1);
        mainPanel.addComponent(lblGarmentDispenser, 7, 1);
        mainPanel.addFilledComponent(txtGarmentDispenser, 7, 2, 5, 1, 2);
        mainPanel.addComponent(lblDeliveryPoint, 8, 1);
        mainPanel.addComponent(txtDeliveryPoint, 8, 2, 5, 1);

        mainPanel.addFilledComponent(titleMove, 9, 1, 6, 1, 2);

        mainPanel.addComponent(lblCustomer2, 10, 1);
        mainPanel.addFilledComponent(srfCustomer2, 10, 2, 5, 1, 2);

        mainPanel.addComponent(lblWearer2, 11, 1);
        mainPanel.addComponent(rbWearer.getRBButton(1), 11, 2, 1, 1);
        mainPanel.addFilledComponent(txtNewNumber, 11, 3, 2, 1, 2);
        mainPanel.addComponent(lblAdminNumber2, 12, 2, 1, 1, GridBagConstraints.WEST,
                         GridBagConstraints.NONE, new Insets(0, 20,0,0));
        mainPanel.addFilledComponent(txtAdminNumber2, 12, 3, 2, 1, 2);
        mainPanel.addComponent(rbWearer.getRBButton(2), 13, 2);
        mainPanel.addFilledComponent(srfWearer2, 13, 3, 2, 1, 2);

        mainPanel.addComponent(lblDepartment2, 14, 1);
        mainPanel.addFilledComponent(cmbDepartment2, 14, 2, 5, 1, 2);

        mainPanel.addComponent(lblConsumptionPoint2, 15, 1);
        mainPanel.addFilledComponent(cmbDistributionPoint2, 15, 2, 5, 1, 2);

        mainPanel.addComponent(lblFunction2, 16, 1);
        mainPanel.addFilledComponent(cmbFunction2, 16, 2, 5, 1, 2);

        mainPanel.addComponent(lblDeliveryPoint2, 17, 1);
        mainPanel.addFilledComponent(cmbDeliveryPoint2, 17, 2, 5, 1, 2);

        mainPanel.addComponent(lblWearerUses, 18, 1);
        mainPanel.addComponent(rbWearerUses.getRBButton(1), 18, 2);
        mainPanel.addFilledComponent(cmbBank, 18, 3, 2, 1, 2);
        mainPanel.addFilledComponent(cmbLocker, 18, 5, 2, 1, 2);
        mainPanel.addComponent(rbWearerUses.getRBButton(2), 19, 2);
        mainPanel.addFilledComponent(cmbGarmentDispenser, 19, 3, 4, 1, 2);
        mainPanel.addComponent(rbWearerUses.getRBButton(3), 20, 2);


        mainPanel.addComponent(lblReasonCode, 21, 1);
        mainPanel.addFilledComponent(cmbReasonCode, 21, 2, 5, 1, 2);
        mainPanel.addComponent(cbPutFlag, 22, 2, 2, 1);
        mainPanel.addFilledComponent(cmbFlag, 22, 4, 3, 1, 2);

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }
    
    /**
     * Set only by validateObject: cleared at its start and filled when the inventory check passes.
     */
    public void setWearerInventoryDontMatchFm(ArrayList wearerInventoryDontMatchFm){
          this.wearerInventoryDontMatchFm = wearerInventoryDontMatchFm;
      }

      public ArrayList getWearerInventoryDontMatchFm(){
          return wearerInventoryDontMatchFm;
      }

    /**
     * Option 1 means a new wearer number typed in txtNewNumber; option 2 means an existing wearer
     * chosen in srfWearer2. store, actionAfterSave and the locker refreshes all test these values.
     */
    protected class WearerRBBtnGroup extends ABSRBBtnGroupModel{
      WearerRBBtnGroup(){
        optionValues = new int[2];
        optionText = new String[2];

        optionValues[0] = 1;
        optionText[0] = res.getString("New_Number");
        optionValues[1] = 2;
        optionText[1] = res.getString("Existing_Number");
      }
    }

    /**
     * Reacts only to changes coming from rbWearer.
     */
    protected class WearerChangeListener implements PropertyChangeListener{
        public void propertyChange(PropertyChangeEvent evt){
          if (evt.getSource() == rbWearer){
            actionWearerRBChanged();
          }
        }
    }

    /**
     * Enables and marks mandatory either the new-number fields or the existing-wearer search. It
     * then re-enables all usage options and picks a default with the same rule as
     * actionCustomerSelected and actionWearerSelected.
     */
    protected void actionWearerRBChanged(){
        txtNewNumber.setEnabled(rbWearer.getSelectedValue() == 1);
        txtNewNumber.setNotNull(rbWearer.getSelectedValue() == 1);
        txtAdminNumber2.setEnabled(rbWearer.getSelectedValue() == 1);
        srfWearer2.setEnabled(rbWearer.getSelectedValue() != 1);
        srfWearer2.setNotNull(rbWearer.getSelectedValue() != 1);

        
        rbWearerUses.getRBButton(1).setEnabled(true);
        rbWearerUses.getRBButton(2).setEnabled(true);
        rbWearerUses.getRBButton(3).setEnabled(true);
        
        // Without a destination customer there is nothing to base the usage default on, so the
        // combos keep their current state.
        if (customer2 == null) return;
        // A dispenser customer defaults to option 2 only when dispensers are loaded for the chosen
        // delivery point, otherwise to bank/locker. A customer without dispensers defaults to
        // bank/locker, and under locker management the dispenser option is disabled.
        if (customer2.isUsesGarmentDispenser()){//C/NC
           if (cmbGarmentDispenser.getItemCount() > 0){
             rbWearerUses.setSelectedValue(2);
           }else{
               rbWearerUses.setSelectedValue(1);
           }
         }else{
            rbWearerUses.setSelectedValue(1);
            if(customer2.isLockerManagement()){
                rbWearerUses.getRBButton(2).setEnabled(false);//Garment Disp    
                // If the locker management lookup fails, the exception is ignored and option 3
                // stays enabled.
                try {
                    CustomerLockerManagement clm = (CustomerLockerManagement)
                            ProxyAppServer.getInstance().getCustomerMgr().getCustomerLockerManagement(customer2.getID());
                    if (clm.isUseLockerObligated()){
                       rbWearerUses.getRBButton(3).setEnabled(false);//Dlivery Point    
                    } 
                } catch (Exception e) {
                  
                }
            }
         } 
        // Applies the enabling and mandatory rules of the newly selected usage option.
        actionWearerUsesRBChanged();
      }

    /**
     * Values 1, 2 and 3 mean bank/locker, garment dispenser and delivery point; store reads them
     * to decide which of the three usage targets it sends.
     */
    protected class WearerUsesRBBtnGroup extends ABSRBBtnGroupModel{
      WearerUsesRBBtnGroup(){
        optionValues = new int[3];
        optionText = new String[3];

        optionValues[0] = 1;
        optionText[0] = res.getString("Bank_Locker");
        optionValues[1] = 2;
        optionText[1] = res.getString("Garment_Dispenser");
        optionValues[2] = 3;
        optionText[2] = res.getString("Delivery_Point");
      }
    }

    /**
     * Reacts only to changes coming from rbWearerUses.
     */
    protected class WearerUsesChangeListener implements PropertyChangeListener{
        public void propertyChange(PropertyChangeEvent evt){
          if (evt.getSource() == rbWearerUses){
            actionWearerUsesRBChanged();
          }
        }
    }

    /**
     * Only the bank/locker and dispenser combos are toggled. The delivery point combo stays
     * enabled for every option because it also drives the bank, locker and dispenser lists.
     */
    protected void actionWearerUsesRBChanged(){

        cmbBank.setEnabled(rbWearerUses.getSelectedValue() == 1);
        cmbLocker.setEnabled(rbWearerUses.getSelectedValue() == 1);
        cmbLocker.setNotNull(rbWearerUses.getSelectedValue() == 1);
        cmbGarmentDispenser.setEnabled(rbWearerUses.getSelectedValue() == 2);

        cmbGarmentDispenser.setNotNull(rbWearerUses.getSelectedValue() == 2);

    }

    /**
     * Re-selecting the same customer re-runs validation and stops early if it fails;
     * validateCustomer then clears the search field.
     */
    protected void actionCustomerSelected(){
        if ((customer2!= null) && srfCustomer2.getSelectedCustomer() != null &&
        	(customer2.getID() == srfCustomer2.getSelectedCustomer().getID()) && !validateCustomer())
          	return;
        
        customer2 = srfCustomer2.getSelectedCustomer();

        // Clearing the customer empties every dependent combo and makes the function optional.
        if (customer2 == null){
          cmbDepartment2.removeAllItems();
          cmbDistributionPoint2.removeAllItems();
          cmbFunction2.removeAllItems();
          cmbBank.removeAllItems();
          cmbLocker.removeAllItems();
          cmbGarmentDispenser.removeAllItems();
          cmbFunction2.setNotNull(false);
        }else{
          // Rejects the source customer itself and asks before accepting an inactive one.
          if (!validateCustomer()) return;
          try {
              // Replaces the search result with the full customer info. If loading fails, the
              // lighter object from the search field is kept and used for the flags below.
              customer2 = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer2.getID());
          } catch (Exception e) {
              ExceptionHandler.handle(e);
          }
          // main customer type 3 is a sub customer
          isLockingMainCustomer = (customer2.getMainCustomerType() != 3);
          isLockingSubCustomer = (customer2.getMainCustomerType() == 3);
          
          // Lockers for a sub customer are looked up under its sort customer; every other customer
          // uses its own ID.
          lockerCustomerID = customer2.getID();
          
            if (isLockingSubCustomer){
                lockerCustomerID = customer2.getSortCustomer().getID();
            }
          // Every customer change resets the choice to a new wearer number and recomputes the
          // proposed number from defaultWearerNr.
          rbWearer.setSelectedValue(1);
          if(defaultWearerNr == 1){
            long no = 0;
            try {
              no = ProxyAppServer.getInstance().getGarmentMgr().getFirstFreeWearerNumber(customer2.getID());
            }catch (Exception ex) {
              ex.printStackTrace();
            }

            txtNewNumber.setValue(no);
          }else if(defaultWearerNr == 2){
              long no = 0;
              try {
                no = ProxyAppServer.getInstance().getGarmentMgr().getMaxWearerNumber(customer2.getID());
              } catch (Exception ex) {
                ex.printStackTrace();
              }

              txtNewNumber.setValue(no);
          }
          else {
              txtNewNumber.setText(null);
          }

          // Runs after the number is set. Example: a proposed number 1234 and an empty admin field
          // leave 1234 in both; an admin number already typed is kept.
          if (!txtAdminNumber2.isFilled()) // then put the same wearer number as admin number
              txtAdminNumber2.setText(txtNewNumber.getText());

          // the admin number is mandatory for garment dispenser interfaces 3 and 4
          if (customer2.isUsesGarmentDispenser()){
              try {
                  CustomerGarmentDispenser cgd = (CustomerGarmentDispenser) ProxyAppServer.getInstance().getGarmentMgr().getCustomerGarmentDispenserNoErrorMessage(customer2.getID());
                  if (cgd != null && (cgd.getInterfaceI() == 3 || cgd.getInterfaceI() == 4)){
                      txtAdminNumber2.setNotNull(true);
                  }
              } catch (Exception e) {
                  ExceptionHandler.handle(e);
              }
          }

          srfWearer2.setCustomerToFilterFor(customer2);

          // Departments are reloaded and actionDepartmentSelected is called directly, so the
          // distribution points always follow the new department list.
          cmbDepartment2.refresh(customer2.getID(), true);
          actionDepartmentSelected();

          cmbDeliveryPoint2.refresh(customer2.getID());
          // The garment rent specification sets the function's mandatory state first, but the
          // if/else that follows always overwrites it. The final state depends only on the budget
          // module and the customer's budget flag.
          cmbFunction2.setNotNull(customer2.getGarmentRentSpecification() == 6);
          cmbFunction2.refresh(customer2.getID());
          if (hasWearerGarmentBudgetModule && customer2.isWearerGarmentsBudget()) {
            cmbFunction2.setNotNull(true);
          }
          else{
            cmbFunction2.setNotNull(false);
          }
          
          
          // All usage options are re-enabled before the rules below disable some, so restrictions
          // from an earlier customer do not carry over.
          rbWearerUses.getRBButton(1).setEnabled(true);
          rbWearerUses.getRBButton(2).setEnabled(true);
          rbWearerUses.getRBButton(3).setEnabled(true);
        
          if (customer2.isUsesGarmentDispenser()){//C/NC
             if (cmbGarmentDispenser.getItemCount() > 0){
               rbWearerUses.setSelectedValue(2);
             }else{
                 rbWearerUses.setSelectedValue(1);
             }
           }else{
              rbWearerUses.setSelectedValue(1);
              if(customer2.isLockerManagement()){
                  rbWearerUses.getRBButton(2).setEnabled(false);//Garment Disp    
                  try {
                      CustomerLockerManagement clm = (CustomerLockerManagement)
                              ProxyAppServer.getInstance().getCustomerMgr().getCustomerLockerManagement(customer2.getID());
                      if (clm.isUseLockerObligated()){
                         rbWearerUses.getRBButton(3).setEnabled(false);//Dlivery Point    
                      } 
                  } catch (Exception e) {
                    
                  }
              }
           } 
          
          // Under locker management, bank and locker can only be chosen from the lists. Otherwise
          // free text is allowed, and store creates missing lockers through getExistingLocker.
          if(customer2.isLockerManagement()){
            cmbBank.setEditable(false);
            cmbLocker.setEditable(false);
          }else{
            cmbBank.setEditable(true);
            cmbLocker.setEditable(true);
          }

          // Applies the enabling rules for whichever usage option the code above selected.
          actionWearerUsesRBChanged();
        }


    }

    /**
     * With no department selected, the distribution point list is emptied instead of being
     * refreshed.
     */
    protected void actionDepartmentSelected(){
        Department dep = (Department)cmbDepartment2.getSelectedItem();

        if (dep == null){
          cmbDistributionPoint2.removeAllItems();
        }else{
          cmbDistributionPoint2.refresh(dep.getID(), true);
        }
    }

    /**
     * Reloads the lockers of the selected bank under lockerCustomerID and lockerDeliveryPointID
     * and selects the first one. It does nothing without a destination customer or a selected
     * delivery point. For an existing wearer the refresh also receives that wearer's ID, and the
     * negated locker-management flag is passed in both variants.
     */
    protected void actionBankSelected(){
        long newWearerID = 0;
        cmbLocker.removeAllItems();
        if (customer2 == null) return;
        boolean isLockerManagement = customer2.isLockerManagement();
        String selectedBank = (String)cmbBank.getSelectedItem();
        if(cmbDeliveryPoint2.getSelectedItem()!= null){
          if (rbWearer.getSelectedValue() == 2 && srfWearer2.getPersistentObject() != null){//existing wearer
            newWearerID = ((WearerEmployment)srfWearer2.getPersistentObject()).getWearer().getID();
          }

          if (newWearerID>0)
          	cmbLocker.refresh(lockerCustomerID, selectedBank, newWearerID, (!isLockerManagement), 
                                  lockerDeliveryPointID, (String)cmbLocker.getSelectedItem());
          else
          	cmbLocker.refresh(lockerCustomerID, selectedBank, (!isLockerManagement), lockerDeliveryPointID);
           
          if(cmbLocker.getModel().getSize() > 0){
            cmbLocker.setSelectedIndex(0);
          } 
        }  
    }

    /**
     * When the box is unchecked, the flag is cleared as well as disabled, so store sends flag ID
     * 0.
     */
    protected void actionPutFlag(){
        if (cbPutFlag.isSelected()){
            cmbFlag.setEnabled(true);
            cmbFlag.setNotNull(true);
        }else{
            cmbFlag.setEnabled(false);
            cmbFlag.setNotNull(false);
            cmbFlag.setSelectedItem(null);//need for combo box
        }
     }

     /**
      * An existing wearer whose highest employment sequence is already 5, or a pool dummy wearer,
      * is rejected with a message and the search field is cleared.
      */
     protected void actionWearerSelected(){      
        WearerEmployment we = (WearerEmployment)srfWearer2.getPersistentObject();
        if (we != null && (we.getWearer().getMaxWearerEmploymentSeq() == 5)){
            JOptionPane.showMessageDialog(this, res.getString("Wearer_has_already_5"));
            srfWearer2.setPersistentObject(null);
        }
        if (we != null && (we.getWearer().isDummyForPool())){
          JOptionPane.showMessageDialog(this, res.getString("not_allowed_to_move"));
          srfWearer2.setPersistentObject(null);
        }
    
        // All usage options are re-enabled and the default usage is chosen again, with the same
        // rule as in actionWearerRBChanged.
        rbWearerUses.getRBButton(1).setEnabled(true);
        rbWearerUses.getRBButton(2).setEnabled(true);
        rbWearerUses.getRBButton(3).setEnabled(true);
        
        if (customer2 == null) return;
        if (customer2.isUsesGarmentDispenser()){//C/NC
           if (cmbGarmentDispenser.getItemCount() > 0){
             rbWearerUses.setSelectedValue(2);
           }else{
               rbWearerUses.setSelectedValue(1);
           }
         }else{
            rbWearerUses.setSelectedValue(1);
            if(customer2.isLockerManagement()){
                rbWearerUses.getRBButton(2).setEnabled(false);//Garment Disp    
                try {
                    CustomerLockerManagement clm = (CustomerLockerManagement)
                            ProxyAppServer.getInstance().getCustomerMgr().getCustomerLockerManagement(customer2.getID());
                    if (clm.isUseLockerObligated()){
                       rbWearerUses.getRBButton(3).setEnabled(false);//Dlivery Point    
                    } 
                } catch (Exception e) {
                  
                }
            }
         } 
        
        actionWearerUsesRBChanged();
        
        // If the chosen wearer has employments matching a condition on their garment dispenser,
        // the dispenser option is disabled and the usage falls back to delivery point when
        // allowed, otherwise to bank/locker.
        if (rbWearerUses.getRBButton(2).isEnabled() && we != null){
            try {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("wearer_id", 1, Long.valueOf(we.getWearer().getID()), 9);
                sc.addCondition("garmentdispenser.garmentdispenser_id", 3, Long.valueOf(0L), 9);
                ArrayList employments = ProxyAppServer.getInstance().getGarmentMgr().getAllWearerEmployments(sc);
                if (employments != null && employments.size() > 0){
                    rbWearerUses.getRBButton(2).setEnabled(false);
                    if (rbWearerUses.getRBButton(3).isEnabled())
                        rbWearerUses.setSelectedValue(3);
                    else
                        rbWearerUses.setSelectedValue(1);
                    actionWearerUsesRBChanged();
                }
                
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
     }    
    
    /**
     * Returns false and clears the search field when the destination is the source customer, or
     * when the user answers No to the inactive-customer warning. Closing that warning counts as
     * acceptance.
     */
    private boolean validateCustomer(){
      
        if (customer2.getID() == customer.getID()) {
            JOptionPane.showMessageDialog(this, res.getString("You_should_choose"));
            srfCustomer2.clearField();
            return false;
        }
        if(!customer2.isActive()){
           int option = JOptionPane.showConfirmDialog(this, res.getString("CustInactive"),
                                                         res.getString("Warning"),
                                                         JOptionPane.YES_NO_OPTION,
                                                         JOptionPane.WARNING_MESSAGE);
           if(option == JOptionPane.NO_OPTION){
               srfCustomer2.clearField();
               return false;
           }
       }
        
        return true;
    }
    
    
    /**
     * Runs the move checks in order, and each returns false to stop the save. Several server
     * errors only show a dialog and let the remaining checks run. If open work orders exist, it
     * also records the user's work-order option in selectedOption.
     */
    protected boolean validateObject(){
        boolean ret = super.validateObject();
        if (!ret) return false;

        /////////////////////////////////////
        //check if exist wearer inventory which could not be found in new customer
        WearerEmployment we = (WearerEmployment)getCurrentObject();
        // Reset on every validation so that a rejected earlier attempt leaves no stale inventory
        // list behind.
        inventories = null;
        setWearerInventoryDontMatchFm(null);
        try{
          inventories = ProxyAppServer.getInstance().getGarmentMgr().checkWearerInventoriesForMoveWearer(we.getID(), customer2.getID(), settingMoveWearerProductCheck == 0);

          if (inventories != null && inventories.size()>0){
          	String list = "";
            int listLength = 0;//watch the length of the list. We don't want to write very long lines. At every five ok add end of line
            Iterator it = inventories.iterator();
            while(it.hasNext()){
              WearerInventory wi = (WearerInventory)it.next();
              // Only inventories with circInvLease 1 block the move; any other returned
              // inventories are passed on to the server as wearerInventoryDontMatchFm.
              if (wi.getCircInvLease() == 1){
                if (!list.equals(""))
                  {
                  list  = list + " , ";
                  // listLength counts entries already written, so a line break follows the
                  // separator before the 6th, 11th and later entries. The first entry never gets
                  // one because the list is still empty then.
                  if (((listLength % 5) == 0))
                    list = list + "\r\n";
                  }
                list = list + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode() + (settingMoveWearerProductCheck == 0 ? "/" + wi.getFinishingMethod().getCode() : "");
                listLength++;
              }
            }
              
            if(!list.equals("")){
            	JOptionPane.showMessageDialog(this,
                                          res.getString("The_following") + "\r\n" + list);
            	return false;
             }
              
            setWearerInventoryDontMatchFm(inventories);
          }
        }catch(Exception e){
          ExceptionHandler.handleWithDialog(e, res.getString("Error"));
        }

        /////customer owned items related to wearer.
        if (customer.getID()!=customer2.getID()){
          try {
            boolean existCustomerOwnedItems =
                ProxyAppServer.getInstance().getGarmentMgr().
                existsCustomerOwnedGarmentsPerWearer(we.getWearer().getID(),
                we.getSequenceNumber());
            if (existCustomerOwnedItems) {
              int okOption = JOptionPane.showConfirmDialog(this,
                  res.getString("relatedItemsWarning"),
                  res.getString("Warning"),
                  JOptionPane.OK_CANCEL_OPTION,
                  JOptionPane.ERROR_MESSAGE);
              if (okOption == JOptionPane.CANCEL_OPTION) {
                return false;
              }

            }
          }catch(Exception e){
            ExceptionHandler.handleWithDialog(e, res.getString("Error"));
          }
        }
      /////////////////////////////////////

      /////////////////////////////////////
      //check if exist wearer inventory with an emblem template which will be moved
      try {
         SelectionCriteria sc = new SelectionCriteria();
         sc.addCondition("weareremployment_id", 1, Long.valueOf(we.getID()), 9);

         // Lists every inventory of the employment with an emblem template as
         // product/size/finishing method/emblem. Anything other than OK stops the move.
         sc.addCondition("emblemTemplate", 3, Long.valueOf(0L), 9);
         ArrayList emblems = ProxyAppServer.getInstance().getGarmentMgr().getAllWearerInventorys(sc);

         if (emblems != null && emblems.size()>0){
		   StringBuffer list = new StringBuffer("");
		   Iterator it = emblems.iterator();
		   while(it.hasNext()){
             WearerInventory wi = (WearerInventory)it.next();

				if (!list.toString().equals("")) {
					list.append(" , ");
				}
				list.append(wi.getProduct().getCode() + "/" +
							wi.getSizeDefinition().getCode() + "/" +
							wi.getFinishingMethod().getCode() + "/" +
							wi.getEmblemTemplate().getCode());
          }

          int i = JOptionPane.showConfirmDialog(this,
											   res.getString("The_following_wearer") + " " + list.toString() ,
											   res.getString("Warning"),
											   JOptionPane.OK_CANCEL_OPTION);
          if (i != JOptionPane.OK_OPTION){
            return false;
          }
         }
	   }catch(Exception e){
		 ExceptionHandler.handleWithDialog(e, res.getString("Error"));
     }
      /////////////////////////////////////

      if (rbWearer.getSelectedValue() == 1){//new wearer
          long wearernr = txtNewNumber.getValue();
          try{

            // A wearer ID greater than 0 for the typed number at customer2 means the number is
            // taken. Lookup errors are ignored, so the check then passes.
            long id = ProxyAppServer.getInstance().getHelperMgr().getIDByCode(
                "WEARER", "WEARER_ID", "CUSTOMER_ID", Long.valueOf(customer2.getID()),
                "WEARERNUMBER", Long.valueOf(wearernr));

            if (id > 0) {
              JOptionPane.showMessageDialog(this, res.getString("msgWearerNr"));
              return false;
            }
          }catch(Exception e){

          }
      }

      /////////////////////////////////////
      //check the wearer garments budget of the old and the new customer
      try {
          // The budget messages are informational only and never stop the move. They appear when
          // the old customer tracks budgets and the employment has budget records, or when the new
          // one tracks budgets and it has none.
          int no = ProxyAppServer.getInstance().getGarmentMgr().getNumberWearerBudgetTransRecords(we.getID());
          if (no>0 && customer.isWearerGarmentsBudget()){
              JOptionPane.showMessageDialog(this, res.getString("msgBudget_for_wearer"));
          }else if (customer2.isWearerGarmentsBudget() && no == 0){
              JOptionPane.showMessageDialog(this, res.getString("msgEmployment_does_not_have_budget"));
          }
      }catch(Exception e){

      }


	  /////////////////////////////////////
	  //check if exist product conversions
	  try {
        // With product check setting 1, any non-matching inventories must be resolved in the
        // conversion dialog before the move goes ahead.
        if (settingMoveWearerProductCheck == 1 && inventories != null && inventories.size()>0) {
          ProductFMConversionDialog questionDialog = new
              ProductFMConversionDialog(MainFrame.getInstance(),
                                        inventories, customer2.getID(), true);
          questionDialog.setLocationRelativeTo(getParent());
          if (!questionDialog.isMoveActionOK())return false;
        }
     }catch(Exception e){
        ExceptionHandler.handleWithDialog(e, res.getString("Error"));
     }
      /////////////////////////////////////

      int i = JOptionPane.showConfirmDialog(this,
                                            res.getString("msgSureToMove"),
                                            res.getString("msgQuestion"),
                                            JOptionPane.YES_NO_CANCEL_OPTION);
      // In Swing OK_OPTION and YES_OPTION share the value 0, so only Yes continues; No, Cancel and
      // closing the dialog stop.
      if (i != JOptionPane.OK_OPTION){
          return false;
      }
      //////if work order for the old employment exists

      boolean moveWOwithTheEmployment = false;
      // This setting decides whether an employment with open work orders may be moved at all.
      try {
		  moveWOwithTheEmployment = ProxyAppServer.getInstance().
			  getBooleanSettingValue("MOVEWOWITHEMPLOYEMENT");
	  } catch (Exception e) {
		  ExceptionHandler.handle(e);
      }

      ArrayList workOrders = null;
      try {
          SelectionCriteria sc = new SelectionCriteria();
          sc.addCondition("wearerEmployment", 1,
                          Long.valueOf(we.getID()), 9);
          sc.addCondition("code", 2, "40", 9);
          sc.addCondition("code", 2, "30", 9);
          // Loads the employment's work orders that match the two code conditions on "40" and
          // "30".
          workOrders = ProxyAppServer.getInstance().getGarmentMgr().getAllWorkOrders(sc);

          }catch(Exception ex){
        ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
      }

      MyABSSelectionDialog dlg = null;
      if(workOrders != null && workOrders.size() > 0){

		if (!moveWOwithTheEmployment){
		  JOptionPane.showMessageDialog(this, res.getString("msgNot_allowed_to_move"),
										res.getString("Warning"),
										JOptionPane.WARNING_MESSAGE);
		  return false;
        }

		//check if the process BU of the new customer is the same as the one of the WO customer and is serviced by the WO stock room

		boolean allowMoveOption = true;


   		// The move option stays available only if every work order's customer has the same first
   		// customer-activities record as the destination. The order's processing stock room must
   		// also service the destination's process business unit. The first failure hides the
   		// option.
   		Iterator it = workOrders.iterator();
   		WorkOrder wo = null;
   		while(it.hasNext()){
      	  wo = (WorkOrder)it.next();
      	  CustomerActivities firstCustActivities  = null;
      	  CustomerActivities firstCustActivities2 = null;
      	  try {
	  		firstCustActivities =
		  	  ProxyAppServer.getInstance().getCustomerMgr().getFirstCustomerActivities(wo.getCustomer().getID());
	  		firstCustActivities2 =
		  	  ProxyAppServer.getInstance().getCustomerMgr().getFirstCustomerActivities(customer2.getID());
      	  } catch (Exception ex) {
	  		ExceptionHandler.handle(ex);
      	  }
      	  if (firstCustActivities == null || firstCustActivities2 == null ||
	  	  	firstCustActivities.getID() != firstCustActivities2.getID()) {
		  allowMoveOption = false;
		  break;
      	  }

      	  try{
	  		boolean existsSSB = ProxyAppServer.getInstance().
	  					getStockRoomMgr().existsStockRoomServicingBU(wo.getProcessingStockRoom().getID(),
		    												 firstCustActivities2.getProcessBusinessUnit().getID());
	  		if (!existsSSB) {
	  			allowMoveOption = false;
	  			break;
          	}
         }catch(Exception ex){
            ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
         }
   	  }

      // The dialog is modal and not shown on creation. When it closes, the chosen option is stored
      // in selectedOption, and an action of 0 rejects the save.
      dlg = new MyABSSelectionDialog((Frame)getParentFrame(), false, true, res.getString("msgWarning")); //modal and custom title
      if(!allowMoveOption ){
        dlg.hideMoveOption();
      }
      dlg.setVisible(true);

      selectedOption = ((MyABSSelectionDialog)dlg).getSelectedOption();
      if (dlg.getAction() == 0){
      	return false;
      }else{
        return true;
      }

    }

    // Reached only when there are no open work orders, so selectedOption keeps its current value.
    return true;
  }



  /**
   * Asks the user how the wearer inventory is converted for the destination customer.
   *
   * @param wearerInventory WearerInventory
   * @param addMode boolean
   * @return WearerInventory
   * @throws Exception
   */
  private WearerInventory userInteractionProdConversionMoveWearer(
      WearerInventory wearerInventory,
      boolean addMode) throws Exception{

      // Looks up the destination customer's conversion for the product. It maps the size through
      // the conversion's size table, rejects a conversion that started in the past, and lets the
      // phase-in dialog choose size, finishing method and emblem. The result is a copy of the
      // inventory with zeroed quantities, or null when the conversion is missing, a size or
      // finishing method cannot be resolved, or the dialog is cancelled.
      long prodID = wearerInventory.getProduct().getID();
      long sizeID = wearerInventory.getSizeDefinition().getID();
      long fmID = wearerInventory.getFinishingMethod().getID();
    
      ProductConversionSize pcs = null;
      SizeDefinition destinationSizeDefinition = null;
      long destinationSizeID = -1;
      dtoPhaseOutWearerInventory = null;
      WearerInventory wearerInventoryForProductConversion = null;

      try {
          //get the product conversion for the destination customer
          DTOProductConversion dtopc = ProxyAppServer.getInstance().getProductMgr().getProductConversionDTOForMoveWearerEmployment(customer2.getID(), prodID);
          // No conversion at the destination means nothing to phase in; null is returned.
          if (dtopc == null) return wearerInventoryForProductConversion;
          
          // A missing size mapping, or one without a destination size, leaves destinationSizeID at
          // -1, so the dialog must supply a special size.
          pcs = ProxyAppServer.getInstance().getProductMgr().getProductConversionSize(dtopc.getID(), sizeID);
          if (pcs != null) {
             destinationSizeDefinition = pcs.getDestinationSizeDefinition();
             destinationSizeID = (destinationSizeDefinition != null) ? destinationSizeDefinition.getID() : -1;
          }
          
          // An empty template is used when the conversion has no emblem template, so the dialog
          // always receives an object.
          EmblemTemplate emblemTemplate = new EmblemTemplate();
          if(dtopc.getEmblemTemplateID()> 0){
            emblemTemplate = new EmblemTemplate(dtopc.getEmblemTemplateID());
            emblemTemplate.setCode(dtopc.getEmblemTemplateCode());
            emblemTemplate.setDescription(dtopc.getEmblemTemplateDescription());
          }
          //Do not add wearer inventories for product conversions that startdate is in past.
          if (ABSUtil.compareSQLDates(dtopc.getStartDate(), new Date(System.currentTimeMillis())) < 0) {
           JOptionPane.showMessageDialog(this,
               res.getString("msgWarnProdConvPhaseOut1") + "\n" +
               dtopc.getCode() + " | " +
               (dtopc.getDescription(ABSSettings.getCurrentLanguage()) != null ? dtopc.getDescription(ABSSettings.getCurrentLanguage()).
                getDescription() : "") + " " +
               res.getString("msgWarnProdConvPhaseOut2") + " " +
               dtopc.getStartDate(), res.getString("Error"),
               JOptionPane.ERROR_MESSAGE);
           // The thrown message is matched in the catch below and rethrown, so store stops the
           // whole move. Other exceptions are only shown, and the method then returns what it has
           // built so far.
           throw new Exception(res.getString("msgNotAllowedToMoveWearer"));
          }
          
          // ask user if he wants to add record for special size for destination customer and destination MO
          ProductConversionPhaseInForm productConversionPhaseInDlg = new ProductConversionPhaseInForm(
                  getParentFrame(), dtopc.getCode(), dtopc.getProductID(), 
                  dtopc.getDescription(ABSSettings.getCurrentLanguage()) != null ? dtopc.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "",
                  customer2 != null ? customer2.getID() : -1, prodID, sizeID,
                  fmID,
                  destinationSizeDefinition,
                  emblemTemplate,
                  dtopc.getID());
          
          productConversionPhaseInDlg.setVisible(true);
          // The copy is made before checking the dialog's action, so the source inventory itself
          // is never changed.
          wearerInventoryForProductConversion = (WearerInventory)wearerInventory.makeCopy();
           
          // The dialog's special size wins when greater than 0; otherwise the mapped size is used.
          // Example: special size 0 and mapped size 42 give 42, and the size mapping is then
          // stored in the phase-out record.
          long specSizeID = productConversionPhaseInDlg.getSpecialSizeID() > 0  ? productConversionPhaseInDlg.getSpecialSizeID() : destinationSizeID;

          if (specSizeID == -1) {
             ExceptionHandler.addToLog(" WEARERINENTORY.ADD special size not set: ProductConversionSize = " + pcs + 
                                 ((pcs != null) ? ", ProductConversionSize.DestinationSizeDefinition  " + pcs.getDestinationSizeDefinition() : " ") +
                                  ", productConversionPhaseInDlg.getSpecialSizeID()=" + productConversionPhaseInDlg.getSpecialSizeID() + " additional WearerInventory will not be added!!!");
             wearerInventoryForProductConversion = null;
          }
          long destFMID = productConversionPhaseInDlg.getDestinationFinishimgMethod();
          if (destFMID == -1) {
             ExceptionHandler.addToLog(" WEARERINENTORY.ADD special fin meth not found for (ProductConversion, sourcePLPC) = (" + dtopc.getID() + ", " + 
             productConversionPhaseInDlg.getPlpcID() + ") additional WearerInventory will not be added");
             wearerInventoryForProductConversion = null;
          }
          
          // The new record starts with zero maximum, free-of-charge, circulating and weekly
          // quantities and becomes active on the conversion's start date. The emblem comes from
          // the dialog's special emblem, else the conversion's template, else none.
          if(wearerInventoryForProductConversion != null) {
              wearerInventoryForProductConversion.setProduct(new Product(dtopc.getProductID()));
              wearerInventoryForProductConversion.setSizeDefinition(new SizeDefinition(specSizeID));
              wearerInventoryForProductConversion.setFinishingMethod(new FinishingMethod(destFMID));
              wearerInventoryForProductConversion.setMaxInventory(0);
              wearerInventoryForProductConversion.setMaxFreeOfCharge(0);
              wearerInventoryForProductConversion.setCircInventory(0);
              wearerInventoryForProductConversion.setFreeOfChargerQty(0);
              wearerInventoryForProductConversion.setChangesPerWeek(0);
              wearerInventoryForProductConversion.setDateActive(dtopc.getStartDate());
              wearerInventoryForProductConversion.setEmblemTemplate(productConversionPhaseInDlg.getSpecialEmblemID() > 0 ? new EmblemTemplate(productConversionPhaseInDlg.getSpecialEmblemID())
                                                                    : dtopc.getEmblemTemplateID() > 0 ? new EmblemTemplate(dtopc.getEmblemTemplateID()) : null);

           }
          
          // An accepted dialog with a usable copy records the pair of old and new inventory on the
          // source employment's conversion list. A cancelled dialog, with action 0, always returns
          // null.
          if(productConversionPhaseInDlg.getAction() != 0) {
              if (wearerInventoryForProductConversion != null) {
                 dtoPhaseOutWearerInventory = new DTOPhaseOutWearerInventory();
                 dtoPhaseOutWearerInventory.setPhaseInWearerInventory(wearerInventoryForProductConversion);
                 dtoPhaseOutWearerInventory.setPhaseOutWearerInventory(wearerInventory);
                 if (productConversionPhaseInDlg.getSpecialSizeID() <= 0) {
                    dtoPhaseOutWearerInventory.setProductConversionSize(pcs);
                 }
                 wearerInventory.getWearerEmployment().getWearerInventoriesForProductConversion().add(dtoPhaseOutWearerInventory);
              }
              return wearerInventoryForProductConversion;
          }
          return null;
      } catch (Exception e) {
          if (res.getString("msgNotAllowedToMoveWearer").equals(e.getMessage()))
          {
              throw e;
          }
          ExceptionHandler.handleWithDialog(e, res.getString("Error"));
      }
    
      return wearerInventoryForProductConversion;
  }
    
    /**
     * Stores the chosen delivery point for locker lookups, mapped to the main customer's matching
     * point for a sub customer. It reloads banks, then the first bank's lockers, selecting the
     * first entry in each list. Dispensers are reloaded for the destination customer and the
     * unmapped delivery point.
     */
    protected void actionDeliveryPointSelected(){
        long newWearerID = 0;
        cmbBank.removeAllItems();
        cmbLocker.removeAllItems();
        boolean isLockerManagement = customer2.isLockerManagement();
        DeliveryPoint selectedDeliveryPoint = ((DeliveryPoint)cmbDeliveryPoint2.getSelectedItem());
        if(selectedDeliveryPoint != null){
            lockerDeliveryPointID = selectedDeliveryPoint.getID();
            if (isLockingSubCustomer){
                // If no main-customer delivery point is found, the sub customer's own delivery
                // point is kept.
                DeliveryPoint mainCustDeliveryPoint = (DeliveryPoint)refreshMainCustDelPoint(lockerDeliveryPointID);
                if (mainCustDeliveryPoint != null)
                    lockerDeliveryPointID = mainCustDeliveryPoint.getID();
            }
            
            if (rbWearer.getSelectedValue() == 2 && srfWearer2.getPersistentObject() != null){//existing wearer
                newWearerID = ((WearerEmployment)srfWearer2.getPersistentObject()).getWearer().getID();
            }
            // For an existing wearer, the bank list is refreshed with that wearer's ID as an extra
            // argument.
            if (newWearerID>0)
            	cmbBank.refresh(lockerCustomerID, newWearerID, (!isLockerManagement), lockerDeliveryPointID);
            else
            	cmbBank.refresh(lockerCustomerID, (!isLockerManagement), lockerDeliveryPointID);
           
            if(cmbBank.getModel().getSize() > 0){
              cmbBank.setSelectedIndex(0);
            } 
            if (cmbBank.getSelectedItem() != null){
             cmbLocker.refresh(lockerCustomerID, 
                                 ((String)cmbBank.getSelectedItem()), 
                                 (!isLockerManagement), lockerDeliveryPointID);
              if(cmbLocker.getModel().getSize() > 0){
                cmbLocker.setSelectedIndex(0);
              }
            }

            cmbGarmentDispenser.refresh(customer2.getID(), selectedDeliveryPoint.getID());
        }else {
          cmbGarmentDispenser.removeAllItems();
      }
    }

    /**
     * Choosing a distribution point selects its own delivery point and then calls the delivery
     * point handler directly, so banks, lockers and dispensers always follow the selection.
     */
    protected void actionDistributionPointSelected(){
     if(cmbDistributionPoint2.getSelectedItem()!= null){
      cmbDeliveryPoint2.
            setSelectedItem(((DistributionPoint)cmbDistributionPoint2.
                             getSelectedItem()).getDeliveryPoint());
      actionDeliveryPointSelected();
     }

    }

    
  /**
   * Returns the first delivery point the server maps to the given one. It returns null for IDs of
   * 0 or less and for an empty result; other errors are reported and also give null.
   */
  private DeliveryPoint refreshMainCustDelPoint(long deliveryPointID) {
        DeliveryPoint result = null;
        if (deliveryPointID <= 0) {
            return result;
        }
        try {
                ArrayList dPoints = ProxyAppServer.getInstance().getCustomerMgr()
                .getMainCustDelPointForDelPoint(deliveryPointID, null);

                result = (DeliveryPoint)dPoints.get(0);
        } catch (IndexOutOfBoundsException ioobEx){

                    return result;
        } catch (Exception ex){
                    ExceptionHandler.handle(ex);
        }

        return result;
  }
    
    
    /**
     * Checks the employment's own flag first, then the flags on the wearer's unique items for this
     * employment sequence. Any error shows a dialog and returns false, which stops store.
     */
    private boolean validateFlagAttached(WearerEmployment we){
        try{
            if(we == null) return false;
            if(!validateFlagAttached(null,we)) return false;

            ArrayList items = ProxyAppServer.getInstance().getScanMgr().getUniqueGarmentsFlagsPerWearer(we.getWearer().getID(),we.getSequenceNumber(),null,-1L);

            return validateFlagAttached(items,null);

         }catch(Exception e){
             ExceptionHandler.handleWithDialog(e, res.getString("Error"));
        }
        return false;
    }

   // flag transfer modes: 0 = not transferable, 1 = remove the flag, 2 = keep the flag, 3 = ask the user
   protected boolean validateFlagAttached(ArrayList items, WearerEmployment we) throws Exception{        
        Flag fl = null;
        String mesage = "";
        if(we != null){
            mesage = res.getString("WearerEmployment") + " ";
            fl = we.getFlag();
            if (fl != null){
          if(fl.isAutoFlag() && fl.isAutoNotSelectableFlag()){
                    mesage += res.getString("No_AutoFalg_trasferable");
                        JOptionPane.showMessageDialog(this, mesage,
                      res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
          }

                switch (fl.getTransfer()) {
                case 0:
                    mesage += res.getString("No_AutoFalg_trasferable");
              JOptionPane.showMessageDialog(this, mesage,
                          res.getString("Error"),
                                  JOptionPane.ERROR_MESSAGE);
                return false;

                case 1:
                                    ProxyAppServer.getInstance().getGarmentMgr().deleteWearerEmploymentFlag(we.getID());
                    return true;

                case 2:
                    return true;

                // In the warning dialog, setting 1 cancels the move, 3 deletes the employment
                // flag, and any other answer keeps it.
                case 3:
                    JDialog questionDialog = new MoveWearerWarningDialog(fl,null);
                    questionDialog.setModal(true);
                    questionDialog.setVisible(true);
                    switch(((MoveWearerWarningDialog)questionDialog).getSetting()) {
                        case 1:
                            return false;
                        case 3:
                          //destroy the flag
                          ProxyAppServer.getInstance().getGarmentMgr().deleteWearerEmploymentFlag(we.getID());
                            break;
                        default:
                            break;
                    }
                    break;
                }
            }
        }

        int addedids = 0;


        // The item list mixes Boolean markers with items. A marker states whether the items after
        // it are transferable, and the element after a marker is consumed at once. Example: [true,
        // A, B, false, C] treats A and B as transferable and C as not.
        if (items != null && items.size()>0){
        StringBuffer sb = new StringBuffer(res.getString("uniqueItem") + " ");
        boolean transferable = false;
        boolean nontransferableFlag = false;
        for(int i= 0; i< items.size(); i++) {

        Object obj = items.get(i);
            if (obj instanceof Boolean){
            transferable = ((Boolean)obj).booleanValue();
              i++;
              obj = items.get(i);
            }

            // An item under a false marker is listed by its primary ID, with a line break after
            // every 7th listed ID.
            if (obj instanceof UniqueItemNonPool && !transferable){
                    sb.append(((UniqueItemNonPool)obj).getPrimaryID() + ", ");
                    addedids++;
                    if((addedids % 7) == 0){
                        sb.append("\n");
                    }
            }else if (obj instanceof UniqueItemNonPool && transferable){
                    // A transferable item with any flag of mode 0 is listed and its other flags
                    // are left alone. Otherwise its mode-1 flags are deleted and each mode-3 flag
                    // is put to the user, where setting 1 cancels the move and 3 deletes the flag.
                    ArrayList flags = ((UniqueItemNonPool)obj).getAllUniqueItemFlags();
                if (flags != null && flags.size() > 0) {
                   boolean itemHasNonTransferableFlag = false;
                   Iterator flagsIt = flags.iterator();
                   while (flagsIt.hasNext()) {
                      fl = (Flag)flagsIt.next();
                      if (fl.getTransfer() == 0) {
                         sb.append(((UniqueItemNonPool)obj).getPrimaryID() + ", ");
                         addedids++;
                         if ((addedids % 7) == 0) {
                             sb.append("\n");
                         }
                         nontransferableFlag = true;
                         itemHasNonTransferableFlag = true;
                         break;
                      }
                   }

                   if (!itemHasNonTransferableFlag) {
                   flagsIt = flags.iterator();
                   while (flagsIt.hasNext()){
                     fl = (Flag)flagsIt.next();
                     if (fl.getTransfer() == 1){
                           ProxyAppServer.getInstance().getScanMgr().deleteUniqueItemFlag(((UniqueItemNonPool)obj).getID(), fl.getID());
                     continue;
                    }

                    if (fl.getTransfer() == 3){
                         JDialog questionDialog = new MoveWearerWarningDialog(fl,(UniqueItemNonPool)obj);
                         questionDialog.setModal(true);
                         questionDialog.setVisible(true);
                         switch(((MoveWearerWarningDialog)questionDialog).getSetting()) {
                           case 1:
                              return false;
                           case 3:
                             ProxyAppServer.getInstance().getScanMgr().deleteUniqueItemFlag(((UniqueItemNonPool)obj).getID(), fl.getID());
                             break;
                           default:
                             break;
                         }
                    }
                   }
                   }

                }
            }
          }

           // transferable holds the last marker seen. An error is shown when it is false or any
           // item had a mode-0 flag, and flags deleted earlier in the loop are not restored.
           if (!transferable || nontransferableFlag){
              sb.append("\n" + res.getString("No_Falg_trasferable"));
              JOptionPane.showMessageDialog(this, sb.toString(),
                res.getString("Error"),
                JOptionPane.ERROR_MESSAGE);
              return false;
           }
        }

        return true;
    }


  /**
   * Modal dialog offering the three work-order options; validateObject reads getSelectedOption
   * after it closes. actionOk always accepts, so the user's choice alone decides the result.
   */
  class MyABSSelectionDialog extends ABSSelectionDialog{

        private ABSRBBtnGroup rbChoose;
        private JLabel lblTitle;


	public MyABSSelectionDialog(Frame f) {
	  super(f);
	}

	public MyABSSelectionDialog(Frame frame, boolean showImediately, boolean modal, String title) {
	  super(frame, showImediately, modal, title);
          // The inherited fading title is hidden because the bold label built in
          // initializeMainPanel carries the message.
          titleFaddingLabel.setVisible(false);
	}

	public boolean actionOk(){
	  return true;
	}

	public void initializeMainPanel() throws Exception{
	  // Loads its own bundle, because this dialog builds its panel through the inherited
	  // initializeMainPanel hook rather than reading the enclosing form's field.
	  ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");

          lblTitle = new JLabel(res.getString("msgThereAreWOs"));
          lblTitle.setFont(lblTitle.getFont().deriveFont(Font.BOLD));
          rbChoose = (new ChooseRBBtnGroup()).createABSRBBtnGroup();//the model included by ABSRBBtnGroup
          // Option 1 is preselected, so confirming without a change chooses it unless
          // hideMoveOption disabled it.
          rbChoose.setSelectedValue(1);
          rbChoose.getRBButton(1).setFont(lblTitle.getFont().deriveFont(Font.BOLD));
          rbChoose.getRBButton(2).setFont(lblTitle.getFont().deriveFont(Font.BOLD));
          rbChoose.getRBButton(3).setFont(lblTitle.getFont().deriveFont(Font.BOLD));


          mainPanel = new ABSGridBagPanel();
          mainPanel.addFilledComponent(lblTitle, 1, 1, 2, 1,2);
          // The blank labels in column 1 indent the three radio buttons under the title.
          mainPanel.addComponent(new JLabel("           "), 2, 1);
          mainPanel.addComponent(rbChoose.getRBButton(1), 2, 2);
          mainPanel.addComponent(new JLabel("           "), 3, 1);
          mainPanel.addComponent(rbChoose.getRBButton(2), 3, 2);
          mainPanel.addComponent(new JLabel("           "), 4, 1);
          mainPanel.addComponent(rbChoose.getRBButton(3), 4, 2);
	}

        public int getSelectedOption(){
          return rbChoose.getSelectedValue();
        }
        
        /**
         * Used when a work order fails the customer-activities or stock room check. Option 1 is
         * disabled and option 2 preselected, so the user cannot keep the first choice.
         */
        public void hideMoveOption(){
            rbChoose.getRBButton(1).setEnabled(false);
            
            rbChoose.setSelectedValue(2);
        }
  }

      /**
       * Values 1, 2 and 3 are labelled by the msgMoveWO, msgCancelWO and msgGenerateWO resources.
       * The value chosen becomes selectedOption, and 3 leads actionAfterSave to open the
       * work-order form. Being static, the class loads its own resource bundle.
       */
      static public class ChooseRBBtnGroup extends ABSRBBtnGroupModel{
        private ABSResourceBundle res;
        public ChooseRBBtnGroup(){
                  res = ABSResourceBundle.getBundle("Wearer_Res");
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("msgMoveWO");
            optionValues[1] = 2;
            optionText[1] = res.getString("msgCancelWO");
            optionValues[2] = 3;
            optionText[2] = res.getString("msgGenerateWO");
          }


      }
      
      /**
       * The form passes itself to GenerateWorkOrderForm as the listener; these callbacks do
       * nothing.
       */
      public void processStarted() {
      }
      public void processFinished() {
      }
}
