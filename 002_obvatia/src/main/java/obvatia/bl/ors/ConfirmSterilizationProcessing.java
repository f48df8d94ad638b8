package obvatia.bl.ors;

import obvatia.bl.MethodObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TreatmentScan;
import obvatia.bl.scan.TreatmentScanCharacteristic;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueORPack;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.ors.IPDCart;
import obvatia.dal.ors.IPDSterilizationRun;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.ors.IPDUniqueORPackSterile;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDTreatmentScan;
import obvatia.dal.scan.IPDTreatmentScanCharacteristic;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The business logic is for steriliztion processing of unique packs and garments. In this section the following
 * processes are executed: confirm sterilization rejectSterilizationCancelPacks rejectSterilizationResterilize
 * rejectSterilizationUnloadCart
 * 
 */
@Service
@Scope("prototype")
public class ConfirmSterilizationProcessing implements IConfirmSterilizationProcessing, MethodObject {
  private Session session = AppServer.getCurrentSession();

  private IPDSterilizationRun pdSterilizationRun;
  private IPDUniqueORPack pdUniqueORPack;
  private IPDUniqueORPackSterile pdUniqueORPackSterile;
  private IPDCart pdCart;
  private IPDUniqueItem pdUniqueItem;
  private IPDScan pdScan;
  private IPDTreatmentScan pdTreatmentScan;
  private IPDTreatmentScanCharacteristic pdTreatmentScanCharacteristic;

  /** Confirm the Sterilization of the unique packs and return a SterilizationRunID */
  public long confirmSterilization(ArrayList carts, ArrayList characteristics, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID) throws ServerArchipelException {

    // One timestamp is taken before any cart is processed, so every pack in this run gets the same
    // status change date and sterilization timestamp.
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());

    // Create new SterilizationRun
    long sterilizationRunID = createSterilizationRun(sterilizerID, chargeNr, treatmentTypeID, -1L, employeeID, 1);

    // Loop through the selected carts to process them
    Iterator itCart = carts.iterator();
    while (itCart.hasNext()) {
      CartInfo cartInfo = (CartInfo) itCart.next();
      try {
        // Delete UniqueORPacks for Cart, create UniqueORPackSterile & Scan
        processOneCartConfirmSterilization(cartInfo, chargeNr, characteristics, employeeID, treatmentTypeID, sterilizationRunID, timestamp);
      } catch (Exception e) {
        // A failure on one cart is reported; the cart is still released below
        ExceptionHandlerServer.handle(e);
      }
      // change status of Cart
      updateCartToStatusAvailable(cartInfo);
      // Each cart is committed on its own, so carts handled before a later failure stay stored;
      // the sterilization run created above is not rolled back if a later cart fails.
      Transaction.commit();
    }
    return sterilizationRunID;
  }

  /** change status of Cart */
  private void updateCartToStatusAvailable(Cart cart) throws ServerArchipelException {
    // The cart is reloaded before its status changes, so the stored row is based on the current
    // database values rather than on the passed CartInfo.
    pdCart.loadInfo(cart);
    // change status Cart to Available
    long statusIdCartAvaialble = AppServer.getInstance().getStatusID("CA", "10", session.getLocale());
    cart.setStatus(new Status(statusIdCartAvaialble));
    cart.setTimestamp(new Timestamp(System.currentTimeMillis()));
    cart.setLastWorkstation(session.getWorkstation());
    pdCart.storeInfo(cart);
  }

  /**
   * processOneCartConfirmSterilization contains the logic of execution for each cart separat.
   */
  private void processOneCartConfirmSterilization(CartInfo cartInfo, String chargeNr, ArrayList characteristics, long employeeID, long treatmentTypeID, long sterilizationRunID,
      Timestamp currentTimestampBeforeStartProcessingCarts) throws ServerArchipelException {
    // Load UniqueORPacks for Cart
    ArrayList uniqueORPacks = pdUniqueORPack.getORPacksForCart(cartInfo.getID());
    // Create Scan for each UniqueORPack
    Iterator itPack = uniqueORPacks.iterator();
    while (itPack.hasNext()) {
      UniqueORPack uniqueORPack = (UniqueORPack) itPack.next();
      // Create scan
      processUniqueORPackConfirmSterilization(cartInfo, uniqueORPack, chargeNr, characteristics, employeeID, treatmentTypeID, sterilizationRunID,
          currentTimestampBeforeStartProcessingCarts);
    }
  }

  /**
   * Store sterilizations for a uniqueOrpack(garment).
   * 
   * For each unique orpack the unique item is updated and a UniqueORPackSterile & scans are created.
   */
  private void processUniqueORPackConfirmSterilization(CartInfo cartInfo, UniqueORPack uniqueORPack, String chargeNr, ArrayList characteristics, long employeeID, long treatmentTypeID,
      long sterilizationRunID, Timestamp currentTimestampBeforeStartProcessingCarts) throws ServerArchipelException {
    // Create unique item
    UniqueItem uniqueItem = new UniqueItemNonPool(uniqueORPack.getID());
    pdUniqueItem.load(uniqueItem);

    // Change current unique Item with the batchnumber, the new status and stay
    updateUniqueItem(chargeNr, currentTimestampBeforeStartProcessingCarts, uniqueItem);

    // Set producedBusinessUnit and deposit location
    updateUniqueOrPack(uniqueORPack);

    // Create new UniqueORPackSterile
    createUniqueORPackSterile(uniqueORPack, employeeID, currentTimestampBeforeStartProcessingCarts, sterilizationRunID, cartInfo.getID());

    // Delete unique orpack from cart
    pdUniqueORPack.deletePacksForCart(uniqueORPack.getID());

    // Create scan for the sterilization
    long transactionTypeID = -1L;
    // Transaction type 630 marks the sterilization scan; 62 below is written only when deposit
    // locations are in use, so each pack gets one or two scans.
    transactionTypeID = 630L;
    Scan scan = createScan(chargeNr, treatmentTypeID, uniqueItem, transactionTypeID);

    // Create treatmentScan + TreatmentScanCharacteristic
    if (characteristics != null && characteristics.size() > 0) {
      createTreatmentScanAndTreatmentScanCharacteristic(characteristics, treatmentTypeID, scan);
    }

    // Create scan Sterile
    //
    // If it is defined Deposit Locations also create a scan for the depot
    if (usesDepositLocations()) {
      transactionTypeID = 62L;
      createScan(chargeNr, treatmentTypeID, uniqueItem, transactionTypeID);
    }
  }

  /** Proofe if the System uses the depositLocationSterile */
  private boolean usesDepositLocations() {
    // Deposit locations count only when the plant has the ORSDEPOSIT module and the current
    // business unit has a sterile deposit location set.
    return hasORSDeposit() && (!ABSUtil.isEmpty(session.getCurrentBusinessUnit().getDepositLocationSterile()));
  }

  /** Set dataField ProducedByBusinessUnit_id & dataField DepositStockLocation */
  public void updateUniqueOrPack(UniqueORPack uniqueORPack) throws ServerArchipelException {
    pdUniqueORPack.updateColumn("UNIQUEORPACK", "UNIQUEITEM_ID", Long.valueOf(uniqueORPack.getID()), "PRODUCEDBYBU_ID", Long.valueOf(session.getCurrentBusinessUnit().getID()), 2);
    if (usesDepositLocations()) {
      // The deposit location is written only when deposit locations are used; otherwise the column
      // is left as it is.
      pdUniqueORPack.updateColumn("UNIQUEORPACK", "UNIQUEITEM_ID", Long.valueOf(uniqueORPack.getID()), "DEPOSITSTOCKLOCATION", session.getCurrentBusinessUnit().getDepositLocationSterile(), 2);
    }
  }

  /*
   * Create TreatmentScan + TreatmentScanCharacteristic
   */
  public void createTreatmentScanAndTreatmentScanCharacteristic(ArrayList characteristics, long treatmentTypeID, Scan scan) throws ServerArchipelException {
    // The first element must be a TreatmentScan, otherwise the cast throws ClassCastException. Its
    // notes and characteristics are copied onto a new TreatmentScan tied to the given scan.
    TreatmentScan t = (TreatmentScan) characteristics.get(0);
    ArrayList cha = t.getAllTreatmentScanCharacteristics();
    TreatmentScan ts = new TreatmentScan();
    ts.setNotes(t.getNotes());
    ts.setScan(scan);
    ts.setTreatmentType(new TreatmentType(treatmentTypeID));
    ts.setTreatmentDate(new Date(System.currentTimeMillis()));
    pdTreatmentScan.create(ts);
    // Copy all Characteristics
    if (cha != null && cha.size() > 0) {
      for (int i = 0; i < cha.size(); i++) {
        TreatmentScanCharacteristic tsc = (TreatmentScanCharacteristic) cha.get(i);
        // The same characteristic objects are re-pointed at the new treatment scan and created
        // again, so calls for several packs reuse and modify the same instances.
        tsc.setTreatmentScan(ts);
        pdTreatmentScanCharacteristic.create(tsc);
      }
    }
  }

  /** Create a scan for the unique item */
  public Scan createScan(String chargeNr, long treatmentTypeID, UniqueItem uniqueItem, long transactionTypeID) throws ServerArchipelException {
    Scan scan = uniqueItem.makeScan(session.toUserSession(), transactionTypeID);
    scan.setBatchnumber(String.valueOf(chargeNr));

    scan.setTreatmentType(new TreatmentType(treatmentTypeID));
    scan.setReasonCode(null);
    pdScan.create(scan);
    return scan;
  }

  /** Changes the row of current unique item with the new status and stay */
  public void updateUniqueItem(String chargeNr, Timestamp currentTimestampBeforeStartProcessingCarts, UniqueItem uniqueItem) throws ServerArchipelException {

    // The previous status and stay are saved before they are overwritten, so the item keeps its
    // last state.
    uniqueItem.setPrevStatus(uniqueItem.getStatus());
    long statusId = AppServer.getInstance().getStatusID("OR", "30", session.getLocale());
    uniqueItem.setStatus(new Status(statusId));

    uniqueItem.setStatusChangeDate(currentTimestampBeforeStartProcessingCarts);

    uniqueItem.setPrevStay(uniqueItem.getStay());

    // If it is defined a depot location:
    // Change current unique Item with the batchnumber, the new status and stay
    long stayId;
    // The stay depends on deposit usage: stay 3/45 with a deposit location, 3/40 without one.
    if (usesDepositLocations()) {
      stayId = AppServer.getInstance().getStayID(3, 45, session.getLocale());
    } else {
      stayId = AppServer.getInstance().getStayID(3, 40, session.getLocale());
    }
    uniqueItem.setStay(new Stay(stayId));
    uniqueItem.setBatchNumber(String.valueOf(chargeNr));

    pdUniqueItem.storeInfo(uniqueItem);
  }

  private boolean hasORSDeposit() {
    boolean hasORSDeposit = false;
    try {
      // Any error while checking the module is only logged, and the method then returns false, as
      // if no deposit were used.
      hasORSDeposit = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "ORSDEPOSIT");
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, "");
    }
    return hasORSDeposit;
  }

  /** Reject all pickups in the cart and return the created SterilizationRunID */
  public long rejectSterilizationCancelPacks(ArrayList carts, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID, long rejectReasonCodeID) throws ServerArchipelException {
    // Create new SterilizationRun
    long sterilizationRunID = createSterilizationRun(sterilizerID, chargeNr, treatmentTypeID, rejectReasonCodeID, employeeID, 2);
    // Loop through the selected carts to process them
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    Iterator itCart = carts.iterator();
    while (itCart.hasNext()) {
      CartInfo cartInfo = (CartInfo) itCart.next();
      // Load UniqueORPacks for Cart
      ArrayList uniqueORPacks = pdUniqueORPack.getORPacksForCart(cartInfo.getID());

      // Cancel each UniqueORPack
      Iterator itPack = uniqueORPacks.iterator();
      while (itPack.hasNext()) {
        UniqueORPack uniqueORPack = (UniqueORPack) itPack.next();
        // Create new UniqueORPackSterile
        createUniqueORPackSterile(uniqueORPack, employeeID, timestamp, sterilizationRunID, cartInfo.getID());

        pdUniqueORPack.cancelPack(uniqueORPack.getID(), rejectReasonCodeID, employeeID, String.valueOf(chargeNr), 2);

        // change status Cart to Available
        Cart cart = new Cart(cartInfo.getID());
        pdCart.loadInfo(cart);
        long statusId = AppServer.getInstance().getStatusID("CA", "10", session.getLocale());
        cart.setStatus(new Status(statusId));
        cart.setTimestamp(timestamp);
        cart.setLastWorkstation(session.getWorkstation());
        pdCart.storeInfo(cart);
      }

      Transaction.commit();
    }
    return sterilizationRunID;
  }

  /** Reject Selected uniqueorpacks and return the created SterilizationRunID */
  public long rejectSterilizationResterilize(ArrayList carts, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID, long rejectReasonCodeID) throws ServerArchipelException {
    // Create new SterilizationRun
    long sterilizationRunID = createSterilizationRun(sterilizerID, chargeNr, treatmentTypeID, rejectReasonCodeID, employeeID, 3);
    // Loop through the selected carts to process them
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    Iterator itCart = carts.iterator();
    while (itCart.hasNext()) {
      CartInfo cartInfo = (CartInfo) itCart.next();
      // Load UniqueORPacks for Cart
      ArrayList uniqueORPacks = pdUniqueORPack.getORPacksForCart(cartInfo.getID());

      // Create Scan for each UniqueORPack
      Iterator itPack = uniqueORPacks.iterator();
      while (itPack.hasNext()) {
        UniqueORPack uniqueORPack = (UniqueORPack) itPack.next();
        // The pack is loaded in full before the scan is made, because makeScan builds on the
        // pack's stored data; the pack stays in the cart.
        pdUniqueORPack.load(uniqueORPack);
        // Create new UniqueORPackSterile
        createUniqueORPackSterile(uniqueORPack, employeeID, timestamp, sterilizationRunID, cartInfo.getID());

        // create scan (Still in the cart no unload necessary)
        Scan scan = uniqueORPack.makeScan(session.toUserSession(), 631L);
        scan.setBatchnumber(String.valueOf(chargeNr));
        scan.setTreatmentType(new TreatmentType(treatmentTypeID));
        scan.setReasonCode(new ReasonCode(rejectReasonCodeID));
        pdScan.create(scan);
      }

      Transaction.commit();
    }
    return sterilizationRunID;
  }

  /** Unload all pickups from the cart and return the created SterilizationRunID */
  public long rejectSterilizationUnloadCart(ArrayList carts, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID, long rejectReasonCodeID)
      throws ServerArchipelException {
    // Create new SterilizationRun
    long sterilizationRunID = createSterilizationRun(sterilizerID, chargeNr, treatmentTypeID, rejectReasonCodeID, employeeID, 4);
    // Loop through the selected carts to process them
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    Iterator itCart = carts.iterator();
    while (itCart.hasNext()) {
      CartInfo cartInfo = (CartInfo) itCart.next();
      // Load UniqueORPacks for Cart
      ArrayList uniqueORPacks = pdUniqueORPack.getORPacksForCart(cartInfo.getID());

      // Create scan for each unique orpacks
      Iterator itPack = uniqueORPacks.iterator();
      while (itPack.hasNext()) {
        UniqueORPack uniqueORPack = (UniqueORPack) itPack.next();
        pdUniqueORPack.load(uniqueORPack);

        // Set batch number
        uniqueORPack.setBatchNumber(String.valueOf(chargeNr));
        // Create new UniqueORPackSterile
        createUniqueORPackSterile(uniqueORPack, employeeID, timestamp, sterilizationRunID, cartInfo.getID());

        // create scan
        Scan scan = uniqueORPack.makeScan(session.toUserSession(), 633L);
        scan.setReasonCode(new ReasonCode(rejectReasonCodeID));
        pdScan.create(scan);
        // The pack is unloaded only after the reject scan exists; the cart gets a new timestamp
        // and workstation but keeps its status.
        pdUniqueORPack.unloadFromCart(uniqueORPack.getID(), employeeID);

        // Update cart timestamp and last workstation
        Cart cart = new Cart(cartInfo.getID());
        pdCart.loadInfo(cart);
        cart.setTimestamp(timestamp);
        cart.setLastWorkstation(session.getWorkstation());
        pdCart.storeInfo(cart);
      }
      Transaction.commit();
    }
    return sterilizationRunID;
  }

  /**
   * Creates a SterilizationRun; action 1 confirms it, actions 2 to 4 reject it.
   */
  public long createSterilizationRun(long sterilizerID, String chargeNr, long treatmentTypeID, long rejectReasonCodeID, long employeeID, int action) throws ServerArchipelException {
    SterilizationRun sterilizationRun = new SterilizationRun();
    sterilizationRun.setSterilizer(new Sterilizer(sterilizerID));
    sterilizationRun.setChargeNumber(chargeNr);
    sterilizationRun.setBusinessUnit(session.getCurrentBusinessUnit());
    sterilizationRun.setEmployee(new Employee(employeeID));
    sterilizationRun.setTreatmentType(new TreatmentType(treatmentTypeID));

    // Action 1 stores a confirmed run with status 1 and a sterilization time. Actions 2 to 4 store
    // status 2 with the reject reason, reject employee and reject date, and clear the
    // sterilization employee and time. Any other value stores the run with no status or timestamp
    // set.
    switch (action) {
    case 1:
      sterilizationRun.setRejectReasonCode(null);
      sterilizationRun.setSterilizationTimestamp(new Timestamp(System.currentTimeMillis()));
      sterilizationRun.setStatus(1);
      break;
    case 3:
    case 2:
    case 4:
      sterilizationRun.setRejectReasonCode(new ReasonCode(rejectReasonCodeID));
      sterilizationRun.setSterilizationTimestamp(null);
      sterilizationRun.setEmployee(null);
      sterilizationRun.setRejectEmployee(new Employee(employeeID));
      sterilizationRun.setRejectTimestamp(new Date(System.currentTimeMillis()));
      sterilizationRun.setStatus(2);
      break;
    default:
      break;
    }
    pdSterilizationRun.create(sterilizationRun);
    return sterilizationRun.getID();
  }

  /** Creates the UniqueORPackSterile record for a pack of the sterilization run */
  public void createUniqueORPackSterile(UniqueORPack uniqueORPack, long employeeID, Timestamp timestamp, long sterilizationRunID, long cartID) throws ServerArchipelException {
    // The sterile record is keyed by the pack's id, so the pack, the run and the cart are linked
    // through that id.
    UniqueORPackSterile uniqueORPackSterile = new UniqueORPackSterile(uniqueORPack.getID());
    uniqueORPackSterile.setUniqueItem(uniqueORPack);
    uniqueORPackSterile.setSterilizationEmployee(new Employee(employeeID));
    uniqueORPackSterile.setSterilizationTimestamp(timestamp);
    uniqueORPackSterile.setSterilizationRun(new SterilizationRun(sterilizationRunID));
    uniqueORPackSterile.setCart(new Cart(cartID));
    pdUniqueORPackSterile.create(uniqueORPackSterile);
  }

}
