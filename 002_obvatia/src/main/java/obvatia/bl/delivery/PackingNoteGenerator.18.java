package obvatia.bl.delivery;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Contains the functionality for packing note generation.
 */
@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {

  ABSResourceBundle res;
  private IPDCustomer pdCustomer;
  private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
  private IPDDeliveryVariations pdDeliveryVariations;

  private IPDPackingNoteLine pdPackingNoteLine;
  private IPDRoute pdRoute;

  private boolean hasLINENDELIVERYSTABILIZER;
  private boolean hasBM2Excess;
  private boolean hasFixedDeliveryAdjustCirc;
  private boolean hasRelatedLoanBilling;
  private boolean isCustomerLLG;
  private boolean generatePrePackingNotes;


  /**
   * Calculates the delivered amount of a packing note line from the delivery variations and returns the delivery
   * variations that were processed for it.
   * @param packNote - Packing note.
   * @param packNoteLine - Packing note line.
   * @param toProcessDelVars - Delivery variations still to process.
   * @param plpc - Product list per customer, used for the excess calculation.
   * @return processedDelVars
   * @throws ServerArchipelException -
   */
  private ArrayList<DeliveryVariations> calculateDeliveredAmount(PackingNote packNote, PackingNoteLine packNoteLine, ArrayList<DeliveryVariations> toProcessDelVars,
          ProductListPerCustomer plpc) throws ServerArchipelException {
    ArrayList<DeliveryVariations> processedDelVars = new ArrayList<>();
    Product product = packNoteLine.getProduct();
    SizeDefinition sizeDefinition = packNoteLine.getSizeDefinition();
    FinishingMethod finishingMethod = packNoteLine.getFinishingMethod();
    boolean delAmountFixedDelAdjustCirc = false;
    if (hasFixedDeliveryAdjustCirc) {
      // The PLPD flag is read once per line. When it equals 1, the standard amount is taken off
      // the calculated amount in the follow-up loop, and a negative result forces the variation's
      // reason code onto the line.
      ProductListPerDistributionPoint plpd = pdProductListPerDistributionPoint.getPLPD(packNote.getDistributionPoint().getID(), product.getID(), sizeDefinition.getID(), finishingMethod.getID());
      delAmountFixedDelAdjustCirc = plpd != null && plpd.getAdjustCircInventory() == 1;
    }
    if ((toProcessDelVars != null) && !toProcessDelVars.isEmpty()) {
      // The sort must come before the search below, because the follow-up loop treats the first
      // entry with a different product, size or finishing method as the end of this line's
      // variations.
      Collections.sort(toProcessDelVars, new MyAmountDeliveryVariationsComparator(isCustomerLLG));
    }

    int varAmount = 0;
    int manualAmount = 0;
    ReasonCode reasonCode = null;
    String reference = null;
    int loanAmount = 0;
    boolean hasManualDV = false;
    DeliveryVariations delVar = null;

    // Find the product/size/finishing combination in the list of delivery-variations. If not found, we can stop processing and the delivered amount
    // will be equal to the standard amount.
    boolean found = false;
    Iterator it = null;
    // Looks for the first variation of this line's product, size and finishing method, skipping
    // origin 7. The iterator is kept open so the later loop continues right after the match, which
    // only works because the list was sorted above.
    if ((toProcessDelVars != null) && (toProcessDelVars.size() != 0)) {
      it = toProcessDelVars.iterator();
      while (it.hasNext() && !found) {
        delVar = (DeliveryVariations) it.next();
        if (delVar.getOrigin() != 7) {
          found = delVar.getProduct().equals(product) && delVar.getSizeDefinition().equals(sizeDefinition) && delVar.getFinishingMethod().equals(finishingMethod);
        }
      }
    }

    // With no matching variation nothing is marked processed and the returned list is empty. The
    // delivered amount is the standard amount, with no reduction for replaced no-delivery
    // quantity.
    if (!found) {
      packNoteLine.setDeliveredAmount(packNoteLine.getStandardAmount());
      return processedDelVars;
    }

    int stockCountQty = 0;
    int normStockLevel = 0;
    int prevPrevDeliveredQty = 0;
    int prevPrevStandardQty = 0;
    boolean customerFreeOfCharge = plpc != null ? pdCustomer.isCustomerReturnCleanPerPLPC(plpc.getID()) : false;
    boolean fixedAmount = delVar.isFixedAmount();

    // A fixed amount replaces the standard amount
    if (fixedAmount) {
      // This is done before the amount is computed. A fixed variation makes amount equal varAmount
      // alone, and the zeroed standard amount is also what is saved on the line.
      packNoteLine.setStandardAmount(0);
    }

    boolean toBeSold = delVar.getReasonCode() == null ? false : delVar.getReasonCode().getInventoryTrigger() == 9;

    // Remove the adjustment for the current product/size/finishing combination from the list
    // (so it's not processed again when cycling through toProcessDelVars again)
    it.remove();

    // Holds the previous standard amount at index 0 and the previous delivered amount at index 1.
    // A null result from the data layer is replaced with zeros, which then counts as "no previous
    // data".
    int[] prevAmounts = new int[2];
    java.sql.Date prevLinenOrderingMethodDate = null;

    // Special case for the linen delivery stabilizer
    if (hasLINENDELIVERYSTABILIZER && (packNote.getCustomer().getLinenOrderingMethod() == 1) && !delVar.isFixedAmount() &&
            delVar.getStockCountDate() != null) {
      prevAmounts = pdPackingNoteLine.computePrevStdAndNormAmounts(packNote.getDistributionPoint().getID(), product.getID(), sizeDefinition.getID(), finishingMethod.getID(), delVar.getStockCountDate());
      if (prevAmounts == null) {
        prevAmounts = new int[2];
      }
      prevLinenOrderingMethodDate = delVar.getStockCountDate();

      if (delVar.getReasonCode() != null) {
        // A reason code is copied to the line only for a net reduction. Since varAmount is still 0
        // here, that means only when the variation amount is negative.
        if ((delVar.getAmount() + varAmount < 0 && delVar.getAmount() < varAmount)) {
          reasonCode = delVar.getReasonCode();
          reference = delVar.getReference();
        }
      }
      prevPrevStandardQty = prevAmounts[0];
      prevPrevDeliveredQty = prevAmounts[1];
      // The stabilizer adds the shortfall of the previous delivery to this one. For example,
      // previous standard 20 and previous delivered 15 with a variation of +2 give varAmount 0 + 2
      // + 20 − 15 = 7. If either previous value is 0, only the variation amount is added.
      if (prevPrevStandardQty == 0 || prevPrevDeliveredQty == 0) {
        varAmount += delVar.getAmount();
      } else {
        varAmount = varAmount + delVar.getAmount() + prevPrevStandardQty - prevPrevDeliveredQty;
      }
      stockCountQty += delVar.getStockCountQty();
      normStockLevel = delVar.getNormStockLevel();
    } else { // Normal processing
      if (delVar.getReasonCode() != null) {
        if ((delVar.getAmount() + varAmount < 0 && delVar.getAmount() < varAmount)) {
          reasonCode = delVar.getReasonCode();
          reference = delVar.getReference();
        }
      }
      // Here varAmount is assigned rather than added to. It is still 0 at this point, so the
      // result is the same as adding.
      varAmount = delVar.getAmount();

      // Add the amount to DeliveredExclExcessQty when appropriate only (when excess is to be charged).
      if (hasBM2Excess && (delVar.getAmount() > 0) && (plpc != null) &&
              (plpc.getChargeExcess() != 0) &&
              ((delVar.getReasonCode() != null && delVar.getReasonCode().isExcludeExcessCharge())
                      || ((delVar.getOrigin() == 1)
                      && (delVar.getSoilCountSubType() == 5) &&
                      customerFreeOfCharge)
              )) {
        packNoteLine.setDeliveredExclExcessQty(packNoteLine.getDeliveredExclExcessQty() + delVar.getAmount());
      }

      // Heavy soil quantity
      if ((delVar.getOrigin() == 1) && delVar.getSoilCountSubType() == 4) {
        packNoteLine.setHeavySoilQty(packNoteLine.getHeavySoilQty() + delVar.getAmount());
      }

      // Positive variations of origin 3 count as manual amount unless their reason code has
      // inventory trigger 11. A missing reason code also counts.
      if ((delVar.getOrigin() == 3) && (delVar.getAmount() > 0) && ((delVar.getReasonCode() != null && delVar.getReasonCode().getInventoryTrigger() != 11) ||
              (delVar.getReasonCode() == null))) { // or without reasoncode
        manualAmount += delVar.getAmount();
        hasManualDV = true;
      }
      // Loan amount, shown as extra delivery
      if ((delVar.getOrigin() == 3) && (delVar.getAmount() != 0) && // takes positive or negative
              (delVar.getReasonCode() != null) && ((delVar.getReasonCode().getInventoryTrigger() == 3) ||
                      (delVar.getReasonCode().getInventoryTrigger() != 11))) {
        loanAmount += delVar.getAmount();
        packNoteLine.setExtraDelivery(loanAmount);
      }
    }
    packNoteLine.setReasonCode(reasonCode);
    packNoteLine.setReference(reference);

    // Mark the adjustment as being processed
    delVar.setPackingNote(packNote);
    delVar.setProcessed(true);
    processedDelVars.add(delVar);

    // Now cycle through the rest (if any) of the adjustments. In order to do this the product/size/finishing combination for the next item must
    // be equal to the current item.
    boolean finish = false;
    // This is the running delivered amount. Once it reaches zero or below the loop stops, and any
    // remaining variations for this combination stay in the list unprocessed.
    int amount = fixedAmount ? varAmount : (varAmount + packNoteLine.getStandardAmount());
    while (it.hasNext() && !finish) {
      if (amount <= 0) {
        break;
      }

      delVar = (DeliveryVariations) it.next();
      // The loop stops at the first different combination, and this relies on the sort order.
      // Origin 7 entries with the same combination are skipped and stay in the list.
      if (delVar.getProduct().equals(product) && delVar.getSizeDefinition().equals(sizeDefinition) && delVar.getFinishingMethod().equals(finishingMethod)) {
        if (!(delVar.getOrigin() == 7)) {
          // Fixed amounts are only marked as processed and stored
          if (delVar.isFixedAmount() &&
                  !(delVar.getOrigin() == 3)
                  && !(delVar.getOrigin() == 6)) {
            try {
              delVar.setProcessed(true);
              pdDeliveryVariations.store(delVar);
            } catch (ServerArchipelException e) {
              ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            }
          } else {
            delVar.setProcessed(true);
            // Special case for the linen delivery stabilizer
            if (hasLINENDELIVERYSTABILIZER && (packNote.getCustomer().getLinenOrderingMethod() == 1) && !delVar.isFixedAmount() &&
                    delVar.getStockCountDate() != null) {
              // Previous amounts are fetched again only when the stock count date differs from the
              // last one used, so variations sharing a date reuse a single lookup.
              if (ABSUtil.compareSQLDates(prevLinenOrderingMethodDate, delVar.getStockCountDate()) != 0) {
                prevAmounts = pdPackingNoteLine.computePrevStdAndNormAmounts(packNote.getDistributionPoint().getID(), product.getID(), sizeDefinition.getID(), finishingMethod.getID(), delVar.getStockCountDate());
                if (prevAmounts == null) {
                  prevAmounts = new int[2];
                }
                prevLinenOrderingMethodDate = delVar.getStockCountDate();
              }
              prevPrevStandardQty = prevAmounts[0];
              prevPrevDeliveredQty = prevAmounts[1];

              if (prevPrevStandardQty == 0 || prevPrevDeliveredQty == 0) {
                if (delVar.getReasonCode() != null) {
                  if ((delVar.getAmount() + varAmount < 0 && delVar.getAmount() < varAmount)) {
                    reasonCode = delVar.getReasonCode();
                    reference = delVar.getReference();
                  }
                }
                varAmount += delVar.getAmount();
              } else {
                if (delVar.getReasonCode() != null) {
                  if ((delVar.getAmount() + varAmount < 0 && delVar.getAmount() < varAmount)) {
                    reasonCode = delVar.getReasonCode();
                    reference = delVar.getReference();
                  }
                }
                // The previous shortfall is added once per variation, not once per date. Two
                // variations with the same date therefore each add prevStandard − prevDelivered.
                varAmount = varAmount + delVar.getAmount() + prevPrevStandardQty - prevPrevDeliveredQty;
              }
              stockCountQty += delVar.getStockCountQty();
              normStockLevel = delVar.getNormStockLevel();
              delVar.setPackingNote(packNote);
              processedDelVars.add(delVar);
            } else { // Normal processing
              // This is the trial amount including this variation. It is used only for the
              // reason-code decision, while varAmount itself is updated further down.
              int newVariationAmount = varAmount + delVar.getAmount(); // Previous packing note line variation + new variation amount
              int calculatedDeliveredAmount = 0;
              int deliveredAmount = fixedAmount ? newVariationAmount : (newVariationAmount + packNoteLine.getStandardAmount());
              // With related loan billing and manual variations, a delivery below standard plus
              // manual is measured net of the extra delivery. The result is used below only in the
              // reason-code test under delAmountFixedDelAdjustCirc.
              if (hasRelatedLoanBilling && (manualAmount != 0)) {
                if (deliveredAmount < packNoteLine.getStandardAmount() + manualAmount) {
                  calculatedDeliveredAmount = deliveredAmount - packNoteLine.getExtraDelivery();
                }
              }
              if (delAmountFixedDelAdjustCirc) {
                if (calculatedDeliveredAmount == 0) {
                  calculatedDeliveredAmount = deliveredAmount - packNoteLine.getStandardAmount();
                } else {
                  calculatedDeliveredAmount -= packNoteLine.getStandardAmount();
                }
              }
              if (delVar.getReasonCode() != null) {
                if ((delVar.getAmount() + varAmount < 0 && delVar.getAmount() < varAmount)
                        || (delAmountFixedDelAdjustCirc && calculatedDeliveredAmount < 0)) {
                  reasonCode = delVar.getReasonCode();
                  reference = delVar.getReference();
                }
              }

              delVar.setPackingNote(packNote);
              varAmount += delVar.getAmount();
              processedDelVars.add(delVar);

              // Add the amount to DeliveredExclExcessQty when appropriate only (when excess is to be charged).
              if (hasBM2Excess && (delVar.getAmount() > 0) && (plpc != null) &&
                      (plpc.getChargeExcess() != 0) &&
                      ((delVar.getReasonCode() != null && delVar.getReasonCode().isExcludeExcessCharge()) ||
                              ((delVar.getOrigin() == 1) && (delVar.getSoilCountSubType() == 5) && customerFreeOfCharge)
                      )) {
                packNoteLine.setDeliveredExclExcessQty(packNoteLine.getDeliveredExclExcessQty() + delVar.getAmount());
              }

              // Heavy soil quantity
              if ((delVar.getOrigin() == 1) && delVar.getSoilCountSubType() == 4) {
                packNoteLine.setHeavySoilQty(packNoteLine.getHeavySoilQty() + delVar.getAmount());
              }

              if ((delVar.getOrigin() == 3) && (delVar.getAmount() > 0) && ((delVar.getReasonCode() != null && delVar.getReasonCode().getInventoryTrigger() != 11) ||
                      (delVar.getReasonCode() == null))) { // or without reasoncode
                manualAmount += delVar.getAmount();
                hasManualDV = true;
              }
              // Loan amount, shown as extra delivery
              if ((delVar.getOrigin() == 3) && (delVar.getAmount() != 0) && // takes positive or negative
                      (delVar.getReasonCode() != null) && ((delVar.getReasonCode().getInventoryTrigger() == 3) ||
                              (delVar.getReasonCode().getInventoryTrigger() != 11))) {
                loanAmount += delVar.getAmount();
                packNoteLine.setExtraDelivery(loanAmount);
              }
            }
          }
          packNoteLine.setReasonCode(reasonCode);
          packNoteLine.setReference(reference);

          // Remove the adjustment for the current product/size/finishing combination from the list
          // (so it's not processed again when cycling through toProcessDelVars again)
          it.remove();
        }
      } else {
        finish = true;
      }
      // The amount is recomputed after every variation, including skipped origin 7 entries, so the
      // check at the top of the loop sees the latest varAmount.
      amount = fixedAmount ? varAmount : (varAmount + packNoteLine.getStandardAmount());
    } // while

    if (hasRelatedLoanBilling && (hasManualDV)) {
      packNoteLine.setManualAmount(manualAmount);
    }

    // The replaced no-delivery quantity is subtracted from the final amount, so the delivered
    // amount can turn out negative.
    amount -= packNoteLine.getReplaceNoDelQty();
    packNoteLine.setDeliveredAmount(amount);
    // The whole delivered amount counts as sold when the first variation's reason code has
    // inventory trigger 9, or when the product's merchandise type is 3. Otherwise it is 0.
    packNoteLine.setQtySold(toBeSold || packNoteLine.getProduct().getTypeOfMerchandise() == 3 ? packNoteLine.getDeliveredAmount() : 0);
    packNoteLine.setStockCountQty(stockCountQty);
    packNoteLine.setNormStockLevel(normStockLevel);
    packNoteLine.setPrevDeliveredQty(prevPrevDeliveredQty);
    packNoteLine.setPrevStandardQty(prevPrevStandardQty);

    // When excess is not charged, this overwrites any exempt quantity added above with the full
    // delivered amount.
    if (hasBM2Excess && (plpc != null) && (plpc.getChargeExcess() == 0)) {
      packNoteLine.setDeliveredExclExcessQty(amount); // When excess is not to be charged the amount delivered excl excess equals the amount delivered
    }

    return processedDelVars;

  }


  /**
   * Writes the chosen selection criteria to the progress listener. Each message is a separate
   * line, and unknown selection or sorting types add no line for that switch.
   */
  private void writePNSelections(ProxyCallbackProgressListener pl,
                                 int selectionType, int sortingType, Date deliveryDate,
                                 boolean skipDepartments, boolean stdDelOnly,
                                 String minDepotCode, String maxDepotCode,
                                 int minRouteNumber, int maxRouteNumber,
                                 long minCustomerNumber, long maxCustomerNumber,
                                 long minDepartmentCode, long maxDepartmentCode,
                                 long minDistributionPointNo, long maxDistributionPointNo,
                                 String minPackingDepartmentCode, String maxPackingDepartmentCode,
                                 Date productionDate, Time packDeadlineDate) {

    switch (selectionType) {
      case 1:
        pl.setMessage(res.getString("Selection_on_Date"));
        break;
      case 2:
        pl.setMessage(res.getString("Selection_on_Route"));
        break;
      case 3:
        pl.setMessage(res.getString("Selection_on_Customer"));
        break;
    }

    switch (sortingType) {
      case 1:
        pl.setMessage(res.getString("Sort_Notes_on_Route"));
        break;
      case 2:
        pl.setMessage(res.getString("Sort_Notes_on"));
        break;
      case 3:
        pl.setMessage(res.getString("Sort_Notes_on1"));
        break;
    }

    pl.setMessage(res.getString("Delivery_date") + "\t" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(deliveryDate) + " " + new SimpleDateFormat("EEEEE 'week' ww").format(deliveryDate));

    if (skipDepartments) {
      pl.setMessage(res.getString("Skip_departments_if"));
    }
    if (stdDelOnly) {
      pl.setMessage(res.getString("Process_Standard"));
    }
    switch (selectionType) {
      case 3:
        pl.setMessage(res.getString("From_customer") + "\t" + minCustomerNumber + "\t" + " to " + "\t" + maxCustomerNumber);
        // Narrower ranges are reported only when the wider range is a single value: departments
        // for one customer, and distribution points for one department.
        if (minCustomerNumber == maxCustomerNumber) {
          pl.setMessage(res.getString("From_department") + "\t" + minDepartmentCode + "\t" + " to " + "\t" + maxDepartmentCode);
          if (minDepartmentCode == maxDepartmentCode) {
            pl.setMessage(res.getString("From_distribution") + "\t" + minDistributionPointNo + "\t" + " to " + "\t" + maxDistributionPointNo);
          }
        }
        break;
      case 2:
        pl.setMessage(res.getString("From_depot") + "\t" + minDepotCode + "\t" + " to " + "\t" + maxDepotCode);
        // A null minimum depot code also reports the route range. A null maximum with a non-null
        // minimum does not.
        if (minDepotCode == null || minDepotCode.equals(maxDepotCode)) {
          pl.setMessage(res.getString("From_route") + "\t" + minRouteNumber + "\t" + " to " + "\t" + maxRouteNumber);
        }
        break;
    }


    pl.setMessage(res.getString("From_packing") + "\t" + minPackingDepartmentCode + "\t" + " to " + "\t" + maxPackingDepartmentCode);

    pl.setMessage(res.getString("Production_date") + "\t" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(productionDate) + " " + new SimpleDateFormat("EEEEE 'week' ww").format(productionDate));
    pl.setMessage(res.getString("Packing_deadline") + "\t" + packDeadlineDate);

    if (generatePrePackingNotes) {
      pl.setMessage(res.getString("GeneratePrePackingNotes"));
    }

  }


  /**
   * This overload reports route-control based generation. Null dates are left out rather than
   * formatted, and a null route control list counts as 0.
   */
  private void writePNSelections(ProxyCallbackProgressListener proxyPL, long plantID, long businessUnitID,
                                 Date deliveryDate, ArrayList routeControls, String minPackingDepartmentCode,
                                 String maxPackingDepartmentCode, Date productionDate,
                                 Time packDeadlineDate, boolean skipDepartments) {

    int noOfRouteControls = routeControls == null ? 0 : routeControls.size();
    proxyPL.setMessage("" + noOfRouteControls + " " + res.getString("Route_Controls"));

    if (deliveryDate != null) {
      proxyPL.setMessage(res.getString("Delivery_date") + "\t" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(deliveryDate) + " " + new SimpleDateFormat("EEEEE 'week' ww").format(deliveryDate));
    }
    proxyPL.setMessage(res.getString("From_packing") + "\t" + minPackingDepartmentCode + "\t" + " to " + "\t" + maxPackingDepartmentCode);

    if (productionDate != null) {
      proxyPL.setMessage(res.getString("Production_date") + "\t" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(productionDate) + " " + new SimpleDateFormat("EEEEE 'week' ww").format(productionDate));
    }
    if (packDeadlineDate != null) {
      proxyPL.setMessage(res.getString("Packing_deadline") + "\t" + packDeadlineDate);
    }

    if (skipDepartments) {
      proxyPL.setMessage(res.getString("Skip_departments_if"));
    }

    if (generatePrePackingNotes) {
      proxyPL.setMessage(res.getString("GeneratePrePackingNotes"));
    }

  }



  /**
   * Builds up map with stops per customer in function of the chosen criteria.
   *
   * @throws ServerArchipelException
   */
  private List<RouteStop> buildCustomerRouteStopMap(ProxyCallbackProgressListener pl,
                                                    int selectionType, Date deliveryDate, long plantID, long businessUnitID,
                                                    String minDepotCode, String maxDepotCode, int minRouteNumber, int maxRouteNumber,
                                                    long minCustomerNumber, long maxCustomerNumber,
                                                    long minDistributionPointNo, long maxDistributionPointNo, long minDepartmentCode,
                                                    long maxDepartmentCode) throws ServerArchipelException {
    // An unknown selection type returns null.
    List<RouteStop> customerRouteStopMap = null;
    pl.setMessage(res.getString("Find_customers"));
    ArrayList<Customer> customers = null;
    switch (selectionType) {
      case 1: // no range
        // With no range, -1 is passed for both route numbers together with null depots.
        customerRouteStopMap = pdRoute.getCustomerRouteStopsToDeliver(deliveryDate, plantID, businessUnitID, null, null, -1, -1);
        break;
      case 2:
        customers = pdCustomer.getAllActiveCustomersProcessedByBUHavingDVAndNotHavingRSID(deliveryDate, plantID, businessUnitID, minDepotCode, maxDepotCode, minRouteNumber, maxRouteNumber);
        customerRouteStopMap = pdRoute.getCustomerRouteStopsToDeliver(deliveryDate, plantID, businessUnitID, minDepotCode, maxDepotCode, minRouteNumber, maxRouteNumber);
        //if customer has delivery variations and no routestop we add to the customerRouteStopMap with id = -customer.getID()
        addCustomersWithoutRouteStop(customerRouteStopMap, customers);
        break;
      case 3:
        customers = pdCustomer.getAllActiveCustomersProcessedByBU(deliveryDate, businessUnitID, minCustomerNumber, maxCustomerNumber, plantID);
        customerRouteStopMap = pdRoute.getCustomerRouteStopsToDeliver(deliveryDate, plantID, businessUnitID, minCustomerNumber, maxCustomerNumber, minDistributionPointNo, maxDistributionPointNo, minDepartmentCode, maxDepartmentCode);
        //if customer has delivery variations and no routestop we add to the customerRouteStopMap with id = -customer.getID()
        addCustomersWithoutRouteStop(customerRouteStopMap, customers);
        break;
    }
    return customerRouteStopMap;
  }


  /**
   * Adds the customers that have no route stop yet to the CustomerRouteStopMap.
   */
  private void addCustomersWithoutRouteStop(List<RouteStop> customerRouteStopMap, ArrayList<Customer> customers) {
    if (customers == null) {
      return;
    }
    // A null list is replaced only locally, so the customers added to it never reach the caller,
    // whose map stays null.
    if (customerRouteStopMap == null) {
      customerRouteStopMap = new ArrayList<>();
    }
    for (Customer customer : customers) {
      boolean contained = isCustomerContained(customer, customerRouteStopMap);
      if (!contained) {
        // we fill up a temp RouteStop with an artificial id (negative of the customer.id)
        RouteStop dummyRS = new RouteStop(-customer.getID());
        dummyRS.setCustomer(customer);
        customerRouteStopMap.add(dummyRS);
      }
    }
  }


  /**
   * Check if a customer is contained within the list of RouteStops
   */
  private boolean isCustomerContained(Customer customer, List<RouteStop> customerRouteStopMap) {
    // Customers are matched by ID, and every stop in the list must have a customer, or this
    // throws.
    return customerRouteStopMap.stream().anyMatch(rs -> (rs.getCustomer().getID() == customer.getID()));
  }


  /**
   * Is first delivery of week
   */
  private boolean isFirstDeliveryOfWeek(Date deliveryDate, Department department) throws ServerArchipelException {
    // Checks every earlier day of the same week, from day 1 up to the day before currDayNo. Any
    // delivery on those days means this is not the first one. On day 1 the loop does not run and
    // the result is true.
    int currDayNo = ABSUtil.getABSDayOfWeek(deliveryDate);
    for (int i = 1; i < currDayNo; i++) {
      Date prevDate = ABSUtil.getDatePlusDays(deliveryDate, i - currDayNo);
      boolean isDelivery = isDelivery(prevDate, department);
      if (isDelivery) {
        return false;
      }
    }
    return true;
  }


}
