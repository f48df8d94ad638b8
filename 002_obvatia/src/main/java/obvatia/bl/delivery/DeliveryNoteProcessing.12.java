package obvatia.bl.delivery;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantService;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, since bDelayInCirc and the session are kept
 * in fields.
 */
@Service
@Scope("prototype")
public class DeliveryNoteProcessing implements MethodObject {

  private Session session = AppServer.getCurrentSession();

  private IPDPackingNote pdPackingNote;
  private IPDPackingNoteLine pdPackingNoteLine;
  private IPDCustomer pdCustomer;
  private IPDDeliveryScan pdDeliveryScan;
  private IPDTransportArticle pdTransportArticle;
  private IPDStop pdStop;
  private IPDWorkOrder pdWorkOrder;
  private IPDCustomerActivities pdCustomerActivities;
  private IPDPlantProcess pdPlantProcess;
  private ABSResourceBundle res ;
  private boolean bDelayInCirc;
  private IPDIssueHistory pdIssueHistory;

  /**
   * Checks whether delivery scans exist for the given scope.
   *
   * @param packingNoteID Number of the current packingnote
   * @param businessUnitID
   * @param customerID
   * @param distributionPointID
   * @param routeControlID
   * @param stopID
   * @param invoiceBU_ID
   * @param deliveryDate
   * @param deliveryPointID
   * @param plantDepartmentID
   * @return true if there is such a scan, false if not
   * @throws ServerArchipelException
   */
  public boolean areDeliveryScansAvailable(long packingNoteID, long businessUnitID, long customerID, long distributionPointID, long deliveryPointID, long routeControlID, long stopID, long plantDepartmentID, Date deliveryDate, long invoiceBU_ID) throws ServerArchipelException {
    ArrayList delScanLines;
    // Scans are selected by the week number of the delivery date as well as the date itself.
    int weekno = ABSUtil.getWeekNumber(deliveryDate);
    long originalRouteControlID = routeControlID;

    // for a stop with status 3 the route control of its move-out stop is used
    if (stopID > 0) {
      Stop stop = new Stop(stopID);
      pdStop.loadInfo(stop);
      if (stop.getStatus() == 3) {
        Stop stop2 = pdStop.getMoveOutStop(stopID);
        if (stop2 != null) {
          originalRouteControlID = stop2.getRouteControl().getID();
        }
      }
    }

    // The result is true as soon as at least one line comes back; a null result counts as no
    // scans.
    delScanLines = pdPackingNoteLine.getLinesFromDeliveryScans(businessUnitID, distributionPointID, deliveryPointID, originalRouteControlID, packingNoteID, plantDepartmentID, customerID, weekno, deliveryDate, true, -1, invoiceBU_ID, false);
    if (delScanLines != null && delScanLines.size() > 0) {
      return true;
    } else {
      return false;
    }
  }

  private boolean isProcessActivatedForCurrPlant() throws ServerArchipelException {
    return pdPlantProcess.isProcessActivatedForCurrPlant();
  }

  public ArrayList generateDeliveryNotesFromWorkOrder(ProxyCallbackProgressListener proxyPL, long employeeID, Date deliveryDate, long plantDepartmentID, WorkOrder workOrder) throws Exception {
    bDelayInCirc = false;
    Date currentDate = new Date(System.currentTimeMillis());

    boolean isProcessActivated = this.isProcessActivatedForCurrPlant();

    int allowDeliveryBeforeCutOff = 0;

    ArrayList notes = new ArrayList();

    DeliveryPoint delPoint;
    TransportArticle ta = null;
    try {
      ta = (TransportArticle)pdTransportArticle.getDefaultTransportArticle();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e, res.getString("msgTransportArticle"));
    }
    // A default transport article is required for the note. A failed lookup is reported by the
    // handler and then ends here with an exception.
    if (ta == null) {
      throw new Exception(res.getString("msgTransportArticle"));
    }

    // get syssetting 'AllowDeliveryBeforeCutOffFlag'
    try {
      allowDeliveryBeforeCutOff = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "ALLOWDELIVERYBEFORECUTOFF");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    }
    PlantDepartment plantDepartment = new PlantDepartment(plantDepartmentID);
    // A plant department ID of -1 means that the last plant department is taken instead.
    if (plantDepartmentID == -1) {
      plantDepartment = getLastPlantDepartment(proxyPL);
    }
    try {
      // The delivery note sequence of the business unit stays locked until the finally block, so
      // note numbers are drawn under the lock. The unlock runs on success and on failure.
      PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");

      pdWorkOrder.loadDetails(workOrder);

      if (proxyPL != null) {
        // The bar gets 3 fixed steps plus one per work order line; further increments follow
        // below.
        proxyPL.setNoOfUnitsBar(3 + workOrder.getAllWorkOrderLines().size());
      }

      // get the product id of the first product in the lines ( needed for creation of the pn )
      long firstProductID = ((WorkOrderLine)workOrder.getAllWorkOrderLines().get(0)).getProduct().getID();

      long statusPN_ProgressID = AppServer.getInstance().getStatusID("PN", "20", session.getLocale());

      // Lines are sorted so that lines with the same product, size and finishing method sit next
      // to each other; the loop below only merges neighbouring lines, so without this sort one
      // combination could produce several packing note lines.
      Collections.sort(workOrder.getAllWorkOrderLines(), new MyWorkOrderLineComparator());
      Iterator it = workOrder.getAllWorkOrderLines().iterator();

      ArrayList deliveryScans = pdDeliveryScan.getDeliveryScansForWorkOrder(session.getCurrentBusinessUnit().getID(), workOrder.getID(), false);

      delPoint = ((workOrder.getWearerEmployment() == null || workOrder.getWearerEmployment().getDistributionPoint() == null) ? null : workOrder.getWearerEmployment().getDistributionPoint().getDeliveryPoint());

      // A locker takes precedence over a garment dispenser, which takes precedence over the
      // employment's own delivery point. Only when none is set does the delivery point of the
      // distribution point remain.
      if (workOrder.getWearerEmployment().getLocker() != null) {
        delPoint = workOrder.getWearerEmployment().getLocker().getDeliveryPoint();
      } else if (workOrder.getWearerEmployment().getGarmentDispenser() != null) {
        delPoint = workOrder.getWearerEmployment().getGarmentDispenser().getDeliveryPoint();
      } else if (workOrder.getWearerEmployment().getDeliveryPoint() != null) {
        delPoint = workOrder.getWearerEmployment().getDeliveryPoint();
      }

      // Only one delivery note is generated for the work order
      PackingNote pn = createPackingNote(proxyPL, employeeID, deliveryDate,
                                         workOrder.getWearerEmployment().getDistributionPoint().getRemarkOnDeliveryNote(deliveryDate),
                                         workOrder.getWearerEmployment().getDistributionPoint().getRemarkOnPackingNote(deliveryDate),
                                         workOrder.getWearerEmployment().getDistributionPoint().getID(),
                                         workOrder.getWearerEmployment().getDistributionPoint().getDistributionPointNumber(),
                                         workOrder.getDepartment().getNumber(),
                                         workOrder.getWearerEmployment().getWearer().getCustomer().getNumber(),
                                         delPoint.getID(),
                                         plantDepartment, ta, workOrder.getWearerEmployment().getWearer().getCustomer().getID(),
                                         new Status(statusPN_ProgressID),
                                         new Date(System.currentTimeMillis()), firstProductID, true, -1);

      ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
      scanProcedures.initialize(null);
      // Origin 4 is set on the note and on each of its lines.
      pn.setOrigin(4);

      long productID = -1;
      long sizeDefinitionID = -1;
      long finishingMethodID = -1;
      int packSeq = 0;
      boolean isCodeUniquely = false;
      int qtyFilled = 0;
      WorkOrderLine workOrderLine = null;
      while (it.hasNext()) {
        workOrderLine = (WorkOrderLine)it.next();
        if (proxyPL != null) {
          proxyPL.incrementBar();
        }
        // If there are different, unique searchcriteria values => create new pnl
        if (productID != workOrderLine.getProduct().getID() ||
            sizeDefinitionID != workOrderLine.getSizeDefinition().getID() ||
            finishingMethodID != workOrderLine.getFinishingMethod().getID()) {
          // On the first pass all three IDs are still -1, so nothing has been collected yet and no
          // line is written.
          if (productID != -1 && sizeDefinitionID != -1 && finishingMethodID != -1) { // (do not save empty pnl when starting)
            int counterWash = 0;
            int counterWashCog = 0;
            int counterCog = 0;
            int deliveredAmount = 0;
            int counterNoDelivery = 0;

            // Code-unique lines take their quantities from the delivery scans of the combination.
            // Amount-unique lines take the quantity filled of the last work order line in the run,
            // not a sum over the run.
            if (isCodeUniquely) {
              ArrayList counters = getCounterQtys(deliveryScans, productID, sizeDefinitionID, finishingMethodID);
              if (counters != null) {
                counterWash = ((Integer)counters.get(0)).intValue();
                counterWashCog = ((Integer)counters.get(1)).intValue();
                counterCog = ((Integer)counters.get(2)).intValue();
                deliveredAmount = ((Integer)counters.get(3)).intValue();
                counterNoDelivery = ((Integer)counters.get(4)).intValue();
              }
            } else { // amount uniquely
              deliveredAmount = qtyFilled;
            }
            PackingNoteLine pnl = createPackingNoteLine(pn, productID, packSeq, finishingMethodID, sizeDefinitionID,
                                                        deliveredAmount, counterWash, counterWashCog, counterCog,
                                                        counterNoDelivery, null, null,
                                                        null, true);

            pnl.setOrigin(4);
            pn.addPackingNoteLine(pnl);

          } //end do-not-save-empty-pnl

          // Set the relevant info from the new workorderline
          productID = workOrderLine.getProduct().getID();
          sizeDefinitionID = workOrderLine.getSizeDefinition().getID();
          finishingMethodID = workOrderLine.getFinishingMethod().getID();
          packSeq = workOrderLine.getProduct().getPackingSequence();
          isCodeUniquely = workOrderLine.isCodeUniquely();
          qtyFilled = workOrderLine.getQuantityFilled();
        }
        else { // same search criteria: take over the values of this workOrderLine
          productID = workOrderLine.getProduct().getID();
          sizeDefinitionID = workOrderLine.getSizeDefinition().getID();
          finishingMethodID = workOrderLine.getFinishingMethod().getID();
          packSeq = workOrderLine.getProduct().getPackingSequence();
          isCodeUniquely = workOrderLine.isCodeUniquely();
          qtyFilled = workOrderLine.getQuantityFilled();
        }
      } // end while

      // Writes the line for the last run, which the loop leaves unwritten. The loop leaves
      // workOrderLine holding the last line, and the method relies on the work order having at
      // least one line, as the read of the first product above already does.
      int counterWash = 0;
      int counterWashCog = 0;
      int counterCog = 0;
      int counterNoDelivery = 0;
      int deliveredAmount = 0;
      ArrayList counters;
      if (workOrderLine.isCodeUniquely()) {

        counters = getCounterQtys(deliveryScans, workOrderLine.getProduct().getID(), workOrderLine.getSizeDefinition().getID(), workOrderLine.getFinishingMethod().getID());

        if (counters != null) {
          counterWash = ((Integer)counters.get(0)).intValue();
          counterWashCog = ((Integer)counters.get(1)).intValue();
          counterCog = ((Integer)counters.get(2)).intValue();
          deliveredAmount = ((Integer)counters.get(3)).intValue();
          counterNoDelivery = ((Integer)counters.get(4)).intValue();

          // If no scan matched the ordered product and size, the counters are read again for the
          // substitute product and size recorded in the issue history for this work order. The
          // finishing method of the ordered line is kept for that lookup.
          boolean counterSumZero = (counterWash + counterWashCog + counterCog + deliveredAmount + counterNoDelivery) == 0;

          if (counterSumZero) {
            DTONumber2 dto = pdIssueHistory.getIssuedSubstituteItemsForWorkOrder(workOrderLine.getWorkOrder().getID(), workOrderLine.getProduct().getID(), workOrderLine.getSizeDefinition().getID());
            if (dto != null) {
              // The substitute quantities are still stored on the line of the ordered product;
              // only the scan lookup uses the substitute IDs.
              counters = getCounterQtys(deliveryScans, dto.getNumber(), dto.getNumber2(), workOrderLine.getFinishingMethod().getID());
              if (counters != null) {
                counterWash = ((Integer)counters.get(0)).intValue();
                counterWashCog = ((Integer)counters.get(1)).intValue();
                counterCog = ((Integer)counters.get(2)).intValue();
                deliveredAmount = ((Integer)counters.get(3)).intValue();
                counterNoDelivery = ((Integer)counters.get(4)).intValue();
              }
            }
          }
        }
      } else { // amount uniquely
        deliveredAmount = workOrderLine.getQuantityFilled();
      }

      PackingNoteLine pnl = createPackingNoteLine(pn, productID, packSeq, finishingMethodID, sizeDefinitionID,
                                                  deliveredAmount, counterWash, counterWashCog, counterCog,
                                                  counterNoDelivery, null, null,
                                                  null, true);
      pnl.setOrigin(4);
      pn.addPackingNoteLine(pnl);

      long pnID = pdPackingNote.create(pn);

      if (proxyPL != null) {
        proxyPL.setMessage(res.getString("msgCreated_delivery_note") + " " + pn.getNoteNumber() + " " + res.getString("Customer") + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " " + res.getString("department") + " " + pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point") + " " + pn.getDistributionPoint().getDistributionPointNumber() + ".");
      }

      if (proxyPL != null) {
        proxyPL.incrementBar();
        proxyPL.setMessage(res.getString("msgPutAssignInCirc"));
      }
      // A delay in circulation is set only when the delivery date lies after today and the plant
      // process is active. For a date of today or earlier the flag keeps the false value set at
      // the start.
      if (ABSUtil.compareSQLDates(pn.getDeliveryDate(), currentDate) > 0) { //delivery date is future
        if (isProcessActivated) {
          bDelayInCirc = true;
        } else {
          bDelayInCirc = false;
        }
      }
      if (proxyPL != null && bDelayInCirc) {
        proxyPL.incrementBar();
        proxyPL.setMessage(res.getString("msgRemainAssigned"));
      }
      DeliveryScan ds;
      long uniqueItemID;
      long statusID;
      long statusAssigned = AppServer.getInstance().getStatusID("UI", "30", session.getLocale());
      if (deliveryScans != null && deliveryScans.size() > 0) {
        Iterator itd = deliveryScans.iterator();
        while (itd.hasNext()) {
          ds = (DeliveryScan)itd.next();
          uniqueItemID = ds.getUniqueItemLink().getID();
          statusID = ds.getPreviousStay().getID();
          // Only items whose previous stay is the assigned status are put into circulation. The
          // flag bDelayInCirc is passed on so that items for a future delivery can remain
          // assigned.
          if (statusID == statusAssigned) {
            scanProcedures.putAssignedInCirculationOnDeliveryNote(uniqueItemID, pn.getDeliveryDate(), false, bDelayInCirc);
          }
        }
      }
      if (proxyPL != null) {
        proxyPL.incrementBar();
        proxyPL.setMessage(res.getString("msgSetDelScanToPro"));
      }
      // Set all the delivery scans to 'Processed'
      pdDeliveryScan.setDeliveryScansToProcess(session.getCurrentBusinessUnit().getID(), pnID, workOrder.getID());
      if (proxyPL != null) {
        proxyPL.incrementBar();
        proxyPL.setMessage(res.getString("msgProcessPN"));
      }

      boolean allowProcessDeliveryNote = true;

      // delivery before cut-off check
      if (allowDeliveryBeforeCutOff > 0) {
        pdCustomer.loadCustomerInfoForPackingNote(pn.getCustomer());
        Date oldestCutoffDate = null;
        try {
          // oldest cut-off date for the lines of the packing note
          oldestCutoffDate = pdCustomerActivities.getMinCutOffDateForPackingNote(pn.getAllPackingNoteLines(), pn.getCustomer().getID());
        } catch (Exception e) {
          ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        // The cut-off rule applies only when the delivery date is on or before the oldest cut-off
        // date of the note's lines. If that date cannot be determined, it stays null and the note
        // is processed.
        if (oldestCutoffDate != null &&
            ABSUtil.compareSQLDates(pn.getDeliveryDate(), oldestCutoffDate) <= 0) {

          if ( (allowDeliveryBeforeCutOff == 1) &&
               pn.getCustomer().isDirectInvDeliveries() == false ||
               pn.getCustomer().getInvoiceFrequency().getID() == 5L) {
            if (proxyPL != null) {
              proxyPL.setMessage(res.getString("msgCutOffDateLog") + "" + ABSUtil.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate) + res.getString("msgCutOffDateLog2"));
            }

          } else if ( (allowDeliveryBeforeCutOff == 2) &&
                      pn.getCustomer().isDirectInvDeliveries() == false ||
                      pn.getCustomer().getInvoiceFrequency().getID() == 5L) {
            if (proxyPL != null) {
              proxyPL.setErrorMessage(res.getString("Error") + " " + res.getString("msgCutOffDateErrorLog") + " " + ABSUtil.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate) + res.getString("msgCutOffDateErrorLog2"));
            }
            allowProcessDeliveryNote = false;
          } else if ( (allowDeliveryBeforeCutOff == 3 &&
                       pn.getCustomer().isInvoiceFrequencyDirectCustomer() == false)) {
            if (proxyPL != null) {
              proxyPL.setErrorMessage(res.getString("Error") + " " + res.getString("msgCutOffDateErrorLog") + " " + ABSUtil.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate) + res.getString("msgCutOffDateErrorLog2"));
            }
            allowProcessDeliveryNote = false;
          } else if ( (allowDeliveryBeforeCutOff == 4 &&
                       pn.getCustomer().isInvoiceFrequencyDirectCustomer() == true) &&
                     (proxyPL != null)) {
            proxyPL.setMessage(res.getString("msgCutOffDateLog") + "" + ABSUtil.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate) + res.getString("msgCutOffDateLog2"));
          }
        }
      }

      // A note blocked by the cut-off check is still created and committed with its scans set to
      // processed; only processDeliveryNote is skipped.
      if (allowProcessDeliveryNote) {
        this.processDeliveryNote(pnID, session.getCurrentBusinessUnit().getPlant(), false, true);
      }

      // The commit comes after the note, the circulation changes, the scan status update and the
      // optional processing, so all of them are stored together. Any exception before this point
      // rolls back everything and returns the notes collected so far, which is empty for this
      // method.
      Transaction.commit();
      if (proxyPL != null) {
        proxyPL.addProcessedObject(pn);
      }
      notes.add(pn);
    } catch (Exception e) {

      ExceptionHandlerServer.handleWithLogOnly(e, "");
      Transaction.rollback();

      if (proxyPL != null)
        proxyPL.setErrorMessage("\t  " + res.getString("msgFailWO") + " " + workOrder.getWorkOrderNumber() + "; " + e.getMessage());
      return notes;
    } finally {
      PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
    }
    return notes;
  }

  /**
   * Counts the delivery scans matching product, size and finishing method. The result is null for
   * a null or empty scan list; otherwise it is always a list of five Integers in this order:
   * not-charged washing, not-charged customer-owned, customer-owned, delivered, no-delivery.
   * Example: three matching scans, one of them customer-owned and not charged for washing, give
   * [1, 1, 1, 3, 0].
   */
  protected ArrayList getCounterQtys(ArrayList deliveryScans, long prodID, long sizeID, long finMethID) {
    if (deliveryScans == null || deliveryScans.size() == 0) {
      return null;
    }

    int counterWash = 0;
    int counterWashCog = 0;
    int counterCog = 0;
    int deliveredAmt = 0;
    int counterNoDeliveredAmt = 0;
    DeliveryScan deliveryScan;
    Iterator it = deliveryScans.iterator();
    while (it.hasNext()) {
      deliveryScan = (DeliveryScan)it.next();
      if (deliveryScan.getProductLink().getID() == prodID &&
          deliveryScan.getSizeDefinitionLink().getID() == sizeID &&
          deliveryScan.getFinishingMethod().getID() == finMethID) {
        if (!deliveryScan.isChargeWashing()) {
          counterWash++;
        }
        if (deliveryScan.getUniqueItemLink().isCustomerOwned()) {
          counterCog++;
        }
        // An item counts here only when both conditions above hold, so this count never exceeds
        // either of them.
        if (!deliveryScan.isChargeWashing() && deliveryScan.getUniqueItemLink().isCustomerOwned()) {
          counterWashCog++;
        }
        // Every matching scan counts as delivered, including scans marked as no delivery.
        deliveredAmt++;

        if (deliveryScan.getOutScanNoDelivery() != 0) {
          counterNoDeliveredAmt++;
        }
      }
    }

    ArrayList counters = new ArrayList();
    counters.add(Integer.valueOf(counterWash));
    counters.add(Integer.valueOf(counterWashCog));
    counters.add(Integer.valueOf(counterCog));
    counters.add(Integer.valueOf(deliveredAmt));
    counters.add(Integer.valueOf(counterNoDeliveredAmt));
    return counters;
  }

  /**
   * Returns true once any scan has a no-delivery value of 0. An empty list gives false.
   */
  private boolean atLeastOneScanNormal(ArrayList scans) throws Exception {
    Iterator it = scans.iterator();
    DeliveryScan ds = null;
    while (it.hasNext()) {
      ds = (DeliveryScan)it.next();
      if (ds.getOutScanNoDelivery() == 0) {
          return true;
      }
    }
    return false;
  }

  /**
   * Checks whether no other packing note line with the same product, size and
   * finishing method exists, so that a line with these criteria may be added.
   *
   * @param pnls ArrayList
   * @param checkPnlID long id of the line to ignore
   * @param productID long
   * @param finMethID long
   * @param sizeID long
   * @return true if it's ok for adding, otherwise - false
   * @throws ServerArchipelException
   */
  public boolean checkPNLFlagForAdding(ArrayList pnls, long checkPnlID, long productID, long finMethID, long sizeID) throws
      ServerArchipelException {
    if (pnls == null || (pnls.size() == 0)) {
      return true;
    }

    Iterator it = pnls.iterator();
    PackingNoteLine pnl = null;

    while (it.hasNext()) {
      pnl = (PackingNoteLine)it.next();
      // The line with ID checkPnlID is skipped, so a line may be edited without clashing with
      // itself. A null or empty list always allows adding.
      if (pnl.getID() != checkPnlID &&
          pnl.getProduct().getID() == productID &&
          pnl.getSizeDefinition().getID() == sizeID &&
          pnl.getFinishingMethod().getID() == finMethID) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the first line with the same product, size and finishing method, or null if there is
   * none or the list is null or empty.
   */
  public PackingNoteLine checkIfPnlExistForCombination(List<PackingNoteLine> allPackingNoteLines, long productID, long sizeID, long finMethID) throws Exception {
    if (allPackingNoteLines == null || allPackingNoteLines.isEmpty()) {
      return null;
    }
    for (PackingNoteLine pnl : allPackingNoteLines) {
      if((pnl.getProduct().getID() == productID) &&
          (pnl.getSizeDefinition().getID() == sizeID) &&
          (pnl.getFinishingMethod().getID() == finMethID)) {
        return pnl;
      }
    }
    return null;
  }
  
  /**
   * Copies the delivered and variation amounts of newPnl into every existing line with the same
   * product, size and finishing method, and flags each one with 'U'. If no line matches, nothing
   * changes; newPnl is not added.
   */
  public void updatePNL(PackingNote pn, PackingNoteLine newPnl) throws ServerArchipelException {
    if (pn.getAllPackingNoteLines() == null || pn.getAllPackingNoteLines().isEmpty()) {
      return;
    }
    for (PackingNoteLine pnl : pn.getAllPackingNoteLines()) {
      if ((pnl.getProduct().getID() == newPnl.getProduct().getID()) &&
          (pnl.getSizeDefinition().getID() == newPnl.getSizeDefinition().getID()) &&
          (pnl.getFinishingMethod().getID() == newPnl.getFinishingMethod().getID())) {
        pnl.setDeliveredAmount(newPnl.getDeliveredAmount());
        pnl.setVariationAmount(newPnl.getVariationAmount());
        pnl.setDbFlag('U');
      }
    }
  }
}
