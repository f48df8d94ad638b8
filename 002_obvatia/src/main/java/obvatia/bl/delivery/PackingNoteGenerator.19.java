package obvatia.bl.delivery;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.PackContents;
import obvatia.dal.customer.IPDCustomerWashPrice;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.product.IPDPackContents;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {

    ABSResourceBundle res;
    private IPDNonBusinessDay pdNonBusinessDay;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private IPDCustomerWashPrice pdCustomerWashPrice;
    private IPDPackContents pdPackContent;

    private boolean isCustomerANG;
    private boolean isCustomerSHL;

    private boolean isLastDeliveryOfWeek(Date deliveryDate, Department department) throws ServerArchipelException {
        /* Returns true when no later day of the same week is a delivery day
           for the department.
         */
        int currDayNo = ABSUtil.getABSDayOfWeek(deliveryDate);
        // Day numbers run from 1 to 7; any later day of the same week that is a delivery day means
        // this is not the last delivery. A day-7 date always returns true.
        for (int i = currDayNo + 1; i <= 7; i++) {
            Date prevDate = ABSUtil.getDatePlusDays(deliveryDate, i - currDayNo);
            if (isDelivery(prevDate, department)) {
                return false;
            }
        }
        return true;
    }

    private boolean isDelivery(Date date, Department department) throws ServerArchipelException {
        /**
         * Checks whether the department is open on the given date and
         * gets a delivery on it.
         */
        int depCloseStatus = pdNonBusinessDay.getCloseStatusForDepartment(department.getID(), date);
        // A department close status of 0 falls back to the customer's close status for that date.
        if (depCloseStatus == 0) {
            depCloseStatus = pdNonBusinessDay.getCloseStatusForCustomer(department.getCustomer().getID(), date);
        }
        // With standard quantity definition 2, a date that a delivery was moved to also counts as
        // a delivery day, even when the weekday is not one.
        if (department.getCustomer().getStandardQtyDefinition() == 2) {
            if (isDeptOpenned(depCloseStatus)) {
                if (department.isDeliveredOn(ABSUtil.getABSDayOfWeek(date))
                        || pdNonBusinessDay.isDateAMovedDeliveryDate(department, date)) {
                    return true;
                }
            }
        } else {
            if (department.isDeliveredOn(ABSUtil.getABSDayOfWeek(date)) && isDeptOpenned(depCloseStatus)) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<HelperDay> buildHelperDatesPerDepartment(Date deliveryDate,
            Department department,
            NonBusinessDay nbd,
            IPDNonBusinessDay pdNonBusinessDay) throws ServerArchipelException {
        /**
        Builds the days, with their close status, from the delivery date up to
        the next delivery day of the department.
         */
        ArrayList<HelperDay> helperDates = new ArrayList<>();
        Date nextDate = deliveryDate;
        // A null non-business day means status 0, which counts as open.
        int depCloseStatus = nbd == null ? 0 : nbd.getCloseStatus();
        // A moved delivery starts the list at the moved date and takes that date's close status.
        if (nbd != null && nbd.getMoveDays() != 0) {
            nextDate = ABSUtil.getDatePlusDays(deliveryDate, nbd.getMoveDays());
            nbd = pdNonBusinessDay.getDepartmentNonBusinessDay(department, nextDate);
            depCloseStatus = nbd == null ? 0 : nbd.getCloseStatus();
        }
        boolean nextDelDayFound = false;
        // The loop ends only at a delivery day that is open, or a moved delivery date; the found
        // day itself is not added. If the department is never delivered and has no moved dates,
        // the loop never ends.
        while (!nextDelDayFound) {
            helperDates.add(new HelperDay(nextDate, depCloseStatus));
            nextDate = ABSUtil.getDatePlusDays(nextDate, 1);
            int dayNo = ABSUtil.getABSDayOfWeek(nextDate);
            NonBusinessDay nbd1 = pdNonBusinessDay.getDepartmentNonBusinessDay(department, nextDate);
            depCloseStatus = nbd1 == null ? 0 : nbd1.getCloseStatus();
            nextDelDayFound = department.isDeliveredOn(dayNo) && isDeptOpenned(depCloseStatus);
            // An open day that is not a regular delivery day can still end the loop when a
            // delivery was moved to it.
            if (!department.isDeliveredOn(dayNo) && isDeptOpenned(depCloseStatus)) {
                nextDelDayFound = pdNonBusinessDay.isDateAMovedDeliveryDate(department, nextDate);
            }
        }
        return helperDates;
    }

    // close statuses 1, 2 and 4 count as closed
    private static boolean isDeptOpenned(int depCloseStatus) {
        return depCloseStatus != 1
                && depCloseStatus != 2
                && depCloseStatus != 4;
    }

    private void checkCOGandSetDelCOGQty(PackingNoteLine pnl, ProductListPerCustomer plpc) throws ServerArchipelException {
        if (plpc != null) {
            // Wash-only quantities apply only to merchandise types 1 and 2. Billing method 4 with
            // setting 3 counts the whole delivered amount. Billing method 3 with price usage 3
            // counts it only when setting 1 is used and the wash price applies to these goods
            // alone.
            if ((pnl.getProduct().getTypeOfMerchandise() == 1)
                    || (pnl.getProduct().getTypeOfMerchandise() == 2)) {
                if (plpc.getBillingMethod() == 4) {
                    if (plpc.getChargeWashesOnlyForCOG() == 3) {
                        pnl.setDeliveredCogQty(pnl.getDeliveredAmount());
                    }
                } else if (plpc.getBillingMethod() == 3) {
                    if (plpc.getPriceUsage() == 3) {
                        if (plpc.getChargeWashesOnlyForCOG() == 1
                                && pdCustomerWashPrice.isOnlyCOGWashPrice(plpc.getID(),
                                        plpc.getProduct().getID(),
                                        plpc.getSizeDefinition().getID(),
                                        plpc.getFinishingMethod().getID())) {
                            pnl.setDeliveredCogQty(pnl.getDeliveredAmount());
                        }
                    }
                }
            }
        }
    }

    public static class HelperDay {

        public Date date;
        public int closeStatus;

        HelperDay(Date date, int closeStatus) {
            this.date = date;
            this.closeStatus = closeStatus;
        }

    }

    private static class MyCustomerComparatorOnRoute implements Comparator<RouteStop> {

        private int selectionType;

        MyCustomerComparatorOnRoute(int selectionType) {
            this.selectionType = selectionType;
        }

        @Override
        public int compare(RouteStop o1, RouteStop o2) {
            int compValue = compareObjectsAsc(o1, o2);
            // Selection type 2 reverses the order, but a sign of plus or minus 2 is left as it is,
            // so null stops stay at the end.
            if (selectionType == 2
                    && compValue != 2
                    && compValue != -2) {
                compValue = compValue * -1;
            }
            return compValue;
        }

        private int compareObjectsAsc(RouteStop rs1, RouteStop rs2) {
            if (rs1 == null && rs2 == null) {
                return 0;
            }
            if (rs1 == null && rs2 != null) {
                // null->goes to the end
                return 2;
            }
            if (rs1 != null && rs2 == null) {
                // null->goes to the end
                return -2;
            }
            Customer cust1 = rs1.getCustomer();
            Customer cust2 = rs2.getCustomer();
            // A stop whose ID is the negative of its customer's ID is treated as having no route
            // stop, and is compared by customer number only.
            if (rs1.getID() == -cust1.getID()) {
                rs1 = null;
            }
            if (rs2.getID() == -cust2.getID()) {
                rs2 = null;
            }
            if (rs1 == null && rs2 == null) {
                return compareNumbers(cust1.getNumber(), cust2.getNumber());
            }
            // Selection type 3 sorts by customer number only.
            if (selectionType == 3) {
                return compareNumbers(cust1.getNumber(), cust2.getNumber());
            }
            int compValue = 0;
            // Stops without a route come before stops with a route; ties are then broken by route
            // number, stop number and customer number.
            if (rs1 != null
                    && rs1.getRoute() == null
                    && rs2 != null
                    && rs2.getRoute() != null) {
                // rs1 without route comes first
                compValue = -1;
            } else if (rs1 != null
                    && rs1.getRoute() != null
                    && rs2 != null
                    && rs2.getRoute() == null) {
                // rs2 without route comes first
                compValue = 1;
            } else if (rs1 != null
                    && rs1.getRoute() == null
                    && rs2 != null
                    && rs2.getRoute() == null) {
                // both equal
                compValue = 0;
            } else {
                compValue = rs1 != null
                        && rs1.getRoute() != null
                        && rs2 != null
                        && rs2.getRoute() != null
                        ? compareNumbers(rs1.getRoute().getRouteNumber(), rs2.getRoute().getRouteNumber()) : 0;
            }
            if (compValue != 0) {
                return compValue;
            }
            compValue = compareNumbers(rs1.getStopNumber(), rs2.getStopNumber());
            if (compValue != 0) {
                return compValue;
            }
            return compareNumbers(cust1.getNumber(), cust2.getNumber());
        }

    }

    private static class MySequenceComparator implements Comparator<PackingNoteLine>, Serializable {

        private PackingNote packNoteGroup;

        MySequenceComparator(PackingNote packNoteGroup) {
            this.packNoteGroup = packNoteGroup;
        }

        @Override
        public int compare(PackingNoteLine pnl1, PackingNoteLine pnl2) {
            int val = compareNumbers(pnl1.getProduct().getPackingProductType(), pnl2.getProduct().getPackingProductType());
            if (val != 0) {
                return val;
            }
            val = compareNumbers(pnl1.getProduct().getPackingSequence(), pnl2.getProduct().getPackingSequence());
            if (val != 0) {
                return val;
            }

            // The fill limit applies only when the first line is a base product (packing type 1).
            // Lines reaching this point share the same packing type and sequence.
            boolean baseProduct = pnl1.getProduct().getPackingProductType() == 1;

            double volumeFactor1 = pnl1.isIgnoreVolumeFactorFromTransportArticle() ? 1 : packNoteGroup.getTransportArticle().getVolumeFactor();
            double volumeFactor2 = pnl2.isIgnoreVolumeFactorFromTransportArticle() ? 1 : packNoteGroup.getTransportArticle().getVolumeFactor();

            double fillPerc1 = baseProduct ? ((volumeFactor1 * packNoteGroup.getTransportArticle().getMaxFillPercentage()) / (double) 100) : 1;
            double fillPerc2 = baseProduct ? ((volumeFactor2 * packNoteGroup.getTransportArticle().getMaxFillPercentage()) / (double) 100) : 1;
            // fuller lines come first
            int perc1 = (int) Math.round(pnl1.getToBeDeliveredAmount() / pnl1.getBundleQty() * 100 / (pnl1.getProduct().getMaxCartQty() * fillPerc1));
            int perc2 = (int) Math.round(pnl2.getToBeDeliveredAmount() / pnl2.getBundleQty() * 100 / (pnl2.getProduct().getMaxCartQty() * fillPerc2));
            // The sign is negated so that fuller lines sort first.
            return -compareNumbers(perc1, perc2);
        }

    }

    private static class Old_MySequenceComparator implements Comparator<PackingNoteLine>, Serializable {

        @Override
        public int compare(PackingNoteLine pnl1, PackingNoteLine pnl2) {
            int val = compareNumbers(pnl1.getPackingSequence(), pnl2.getPackingSequence());
            if (val != 0) {
                return val;
            }
            int perc1 = (int) Math.round((double) (pnl1.getToBeDeliveredAmount() * 100) / pnl1.getProduct().getMaxCartQty());
            int perc2 = (int) Math.round((double) (pnl2.getToBeDeliveredAmount() * 100) / pnl2.getProduct().getMaxCartQty());
            return -compareNumbers(perc1, perc2);
        }

    }

    private static class MyPNSequenceComparator implements Comparator<PackingNote>, Serializable {

        @Override
        public int compare(PackingNote pn1, PackingNote pn2) {
            // Each packing note is ordered by the packing sequence of its first line, so every
            // note compared must have at least one line.
            PackingNoteLine pnl1 = (PackingNoteLine) pn1.getAllPackingNoteLines().get(0);
            PackingNoteLine pnl2 = (PackingNoteLine) pn2.getAllPackingNoteLines().get(0);
            return compareNumbers(pnl1.getPackingSequence(), pnl2.getPackingSequence());
        }

    }

    /**
     * A long comparison that returns only -1, 0 or 1, with no subtraction that could overflow.
     */
    private static int compareNumbers(long n1, long n2) {
        if (n1 == n2) {
            return 0;
        }
        return n1 < n2 ? -1 : 1;
    }

    public ArrayList addToDeliveryNote(PackingNote pn, ArrayList delVarID, boolean isToBeDeliveredForAddToPN, boolean fromExchangeCart) throws ServerArchipelException {
        /**
         * Adds the given delivery variations to the packing note, updating
         * existing packing note lines or creating new ones, and returns the
         * touched lines.
         */
        if (pn == null || delVarID == null || delVarID.size() == 0) {
            return null;
        }
        ArrayList<PackingNoteLine> delVarReturned = new ArrayList<>();
        Iterator itDelVar = delVarID.iterator();
        ArrayList<DeliveryVariations> verifDelVar = new ArrayList<>();
        try {
            while (itDelVar.hasNext()) {
                long idDV = ((Long) itDelVar.next());
                DeliveryVariations delVars = new DeliveryVariations(idDV);
                pdDeliveryVariations.loadInfo(delVars);

                ArrayList pns = new ArrayList();
                pns.add(pn);
                PackingNoteLine pnl = getMatchingPackingNoteLine(delVars, pns);

                // if not found in the packing note, check whether the packing note line exists
                long pnlID = 0;
                // Only a stored packing note (positive ID) can already hold a line in the database
                // that is not yet in its in-memory list.
                if (pnl == null && pn.getID() > 0) {
                    try {
                        pnlID = pdPackingNoteLine.getPackingNoteLine(pn.getID(), delVars.getProduct().getID(), delVars.getSizeDefinition().getID(), delVars.getFinishingMethod().getID());
                        if (pnlID > 0) {
                            pnl = new PackingNoteLine(pnlID);
                            pnl.setProduct(delVars.getProduct());
                            pnl.setSizeDefinition(delVars.getSizeDefinition());
                            pnl.setFinishingMethod(delVars.getFinishingMethod());
                            pnl.setID(pnlID);
                            pdPackingNoteLine.loadInfo(pnl);
                        }
                    } catch (Exception ex) {
                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                    }
                }
                if (pnl != null) {
                    pnl.setProduct(delVars.getProduct());
                    pnl.setSizeDefinition(delVars.getSizeDefinition());
                    pnl.setFinishingMethod(delVars.getFinishingMethod());
                    if (pnlID > 0) {
                        pnl.setID(pnlID);
                    }
                    pdPackingNoteLine.loadInfo(pnl);

                    // Add mode changes the amount still to be delivered and creates pack contents;
                    // otherwise the variation is booked as already delivered.
                    if (isToBeDeliveredForAddToPN) {
                        pnl.setToBeDeliveredAmount(pnl.getToBeDeliveredAmount() + delVars.getAmount());
                        createPackingNoteLinePackContents(pn, delVars, pnl);
                    } else {
                        pnl.setDeliveredAmount(pnl.getDeliveredAmount() + delVars.getAmount());
                    }

                    pnl.setVariationAmount(pnl.getVariationAmount() + delVars.getAmount());
                    // A variation that updates rent quantity adds to the line's rent-update
                    // amount; only the other kind sets the adjustment reason.
                    if (delVars.isUpdateRentQty()) {
                        pnl.setUpdateRentQty(pnl.getUpdateRentQty() + delVars.getAmount());
                    } else {
                        pnl.setAdjustmentReason(delVars.getAdjustmentReason());
                    }
                    pnl.setPackingNote(pn);
                    pdPackingNoteLine.store(pnl);

                    if (!delVarReturned.contains(pnl)) {
                        delVarReturned.add(pnl);
                    }
                } else {

                    // A negative variation cannot create a new line, because there is no existing
                    // amount to subtract from.
                    if (delVars.getAmount() < 0) {
                        throw new ServerArchipelException(res.getString("msgAddToExistingMinusDV"));
                    }
                    // Only the first variation per distribution point, product, size and finishing
                    // method in this call creates a line; later matches are skipped here but still
                    // marked processed below.
                    Iterator itList = verifDelVar.iterator();
                    boolean foundDelVar = false;
                    while (itList.hasNext() && !foundDelVar) {
                        DeliveryVariations delVarList = (DeliveryVariations) itList.next();
                        if (delVarList.getDistributionPoint().getID() == delVars.getDistributionPoint().getID()
                                && delVarList.getProduct().getID() == delVars.getProduct().getID()
                                && delVarList.getSizeDefinition().getID() == delVars.getSizeDefinition().getID()
                                && delVarList.getFinishingMethod().getID() == delVars.getFinishingMethod().getID()) {
                            foundDelVar = true;
                        }
                    }
                    if (!foundDelVar) {

                        int amount = delVars.getAmount();
                        int minQty = 0;
                        ProductListPerCustomer plpc = pdProductListPerCustomer.getPLPCForPNGeneration(
                                pn.getDeliveryDate(),
                                pn.getDistributionPoint().getDepartment().getCustomer().getID(),
                                delVars.getProduct().getID(),
                                delVars.getSizeDefinition().getID(),
                                delVars.getFinishingMethod().getID());
                        // For billing method 2 the new line is raised to a minimum: the fixed
                        // minimum quantity if it is set, otherwise the turnaround percentage of
                        // the rental amount, rounded up. For example, 15 percent of 40 gives 6.
                        if (plpc != null && plpc.getBillingMethod() == 2) {
                            if (plpc.getMinimumQuantity() > 0) {
                                minQty = plpc.getMinimumQuantity();
                            } else {
                                int newRentalAmount = pdRentalQuantityAdjustment.getRentAmountForCustomerAndProduct(
                                        delVars.getDistributionPoint().getDepartment().getCustomer().getID(),
                                        delVars.getProduct().getID(),
                                        delVars.getSizeDefinition().getID(),
                                        delVars.getFinishingMethod().getID(),
                                        pn.getDeliveryDate());
                                minQty = (int) ABSUtil.roundUp(plpc.getMinimumTurnAround() * newRentalAmount / (double) 100);
                            }
                        }
                        if (minQty != 0 && (minQty > amount)) {
                            amount = minQty;
                        }

                        PackingNoteLine packNoteLine = new PackingNoteLine();
                        packNoteLine.setDetPlantProductSettings(false);
                        packNoteLine.setProduct(delVars.getProduct());
                        packNoteLine.setSizeDefinition(delVars.getSizeDefinition());
                        packNoteLine.setFinishingMethod(delVars.getFinishingMethod());
                        packNoteLine.setLocation(null);
                        packNoteLine.setRemarkForPackingInstructions(null);
                        packNoteLine.setPackingNote(new PackingNote(pn.getID()));
                        packNoteLine = pdPackingNoteLine.getProductPlantSettings(packNoteLine, pn.getDistributionPoint().getID());

                        // ANG and SHL customers keep the cart quantity from the plant settings.
                        if (!isCustomerANG && !isCustomerSHL) {
                            setMaxCartQty(packNoteLine, pn, fromExchangeCart);
                        }
                        int stdPackAmount = packNoteLine.getBundleQty();

                        // The amount is adjusted to the bundle size only when bundles hold more
                        // than one piece and the department uses standard pack amounts.
                        if ((stdPackAmount > 1) && pn.getDistributionPoint().getDepartment().isStandardPackAmount()) {
                            amount = calculateDelAmountBasedOnBundleQty(amount, stdPackAmount);
                        }

                        if (isToBeDeliveredForAddToPN) {
                            packNoteLine.setToBeDeliveredAmount(amount + packNoteLine.getToBeDeliveredAmount());
                        } else {
                            packNoteLine.setDeliveredAmount(amount + packNoteLine.getDeliveredAmount());
                        }
                        packNoteLine.setVariationAmount(amount + packNoteLine.getVariationAmount());

                        if (!delVarReturned.contains(packNoteLine)) {
                            delVarReturned.add(packNoteLine);
                        }

                        // The line is created before its contents, because the content rows refer
                        // to the new line ID.
                        packNoteLine.setID(pdPackingNoteLine.create(packNoteLine));

                        if (isToBeDeliveredForAddToPN) {
                            ArrayList contents = pdPackContent.getAggregateContent(packNoteLine.getProduct().getID(), pn.getDeliveryDate());
                            if (contents != null) {
                                packNoteLine.getProduct().setAllPackContents(contents);
                                packNoteLine.getProduct().setPack(true);
                                Iterator it = contents.iterator();
                                while (it.hasNext()) {
                                    PackContents packContent = (PackContents) it.next();
                                    // Contents already present for this line are not created
                                    // again, so repeating the call does not duplicate them.
                                    if (!pdPackingNoteLine.existsPackingNoteLineContentForPNL(packNoteLine.getID(),
                                            packContent.getProduct().getID(),
                                            packContent.getSizeDefinition().getID(),
                                            packContent.getFinishingMethod().getID())) {
                                        pdPackingNoteLine.createPackingNoteLineContents(packNoteLine,
                                                packContent.getProduct().getID(),
                                                packContent.getSizeDefinition().getID(),
                                                packContent.getFinishingMethod().getID(),
                                                packContent.getAmount());
                                    }
                                }

                            }
                        }
                        verifDelVar.add(delVars);
                    }
                }
                try {
                    if (pn.getID() > 0) {
                        delVars.setPackingNote(pn);
                    }
                    delVars.setProcessed(true);
                    // if the total becomes negative, a correction variation is created for the next day
                    DeliveryVariations delVarsExist = (DeliveryVariations) delVars.makeCopy();
                    long idExist = -1;
                    int dvAmount = 0;
                    try {
                        idExist = pdDeliveryVariations.getUnique(delVarsExist);
                    } catch (Exception ex) {
                        // no delvar found with same attrib
                        ExceptionHandlerServer.addToLogOnly(ex.getMessage());
                    }
                    // When a variation with the same attributes already exists, the amounts are
                    // merged into it and this variation is removed, so only one row remains for
                    // those attributes.
                    if (idExist > 0) {
                        delVarsExist.setAmount(delVarsExist.getAmount() + delVars.getAmount());
                        pdDeliveryVariations.store(delVarsExist);
                        pdDeliveryVariations.remove(delVars.getID());

                    } else {
                        pdDeliveryVariations.store(delVars);
                    }
                    try {
                        // The total is read even when the lookup above fails; a failure leaves the
                        // amount at 0, so no correction variation is created.
                        dvAmount = pdDeliveryVariations.getExistenDeliveryVariationsTotalAmount(delVarsExist);
                    } catch (Exception ex) {
                        // no delvar found with same attrib zero amount found
                        ExceptionHandlerServer.addToLogOnly(ex.getMessage());
                    }
                    // A negative running total is carried to the next day as an unprocessed
                    // variation with origin 4, caused by this packing note. For example, a total
                    // of -3 on a note for the 10th becomes a -3 variation dated the 11th.
                    if (dvAmount < 0) {
                        delVars.setProcessed(false);
                        delVars.setCauseNote(delVars.getPackingNote());
                        delVars.setDeliveryDate(ABSUtil.getDatePlusDays(delVars.getPackingNote().getDeliveryDate(), 1));
                        delVars.setPackingNote(null);
                        delVars.setAmount(dvAmount);
                        delVars.setOrigin(4);
                        delVars.setReference(null);
                        delVars.setID(-1);
                        // If an identical correction variation already exists, its amount is
                        // increased instead; any other unique-constraint failure is rethrown.
                        try {
                            pdDeliveryVariations.create(delVars);
                        } catch (UniqueConstrainedException ex) {
                            DeliveryVariations delVarTemp = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(
                                    delVars.getDistributionPoint().getID(),
                                    delVars.getProduct().getID(),
                                    delVars.getSizeDefinition().getID(),
                                    delVars.getFinishingMethod().getID(),
                                    delVars.getPackingNote() != null ? delVars.getPackingNote().getID() : -1,
                                    delVars.isProcessed(),
                                    delVars.getDeliveryDate(),
                                    delVars.getOrigin(),
                                    delVars.getCauseNote() != null ? delVars.getCauseNote().getID() : -1,
                                    delVars.isUpdateRentQty(),
                                    delVars.getSoilCountSubType(),
                                    delVars.getReference(),
                                    delVars.getWebOrderLine() == null ? -1 : delVars.getWebOrderLine().getID(),
                                    delVars.getID(),
                                    delVars.getReasonCode() != null ? delVars.getReasonCode().getID() : -1,
                                    delVars.getAdjustmentReason() != null ? delVars.getAdjustmentReason().getID() : -1
                                    );
                            if (delVarTemp != null) {
                                delVarTemp.setAmount(delVarTemp.getAmount() + delVars.getAmount());
                                pdDeliveryVariations.storeInfo(delVarTemp);
                            } else {
                                throw ex;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while merging or correcting is rewrapped with only its message
                    // and reaches the outer handler, which stops processing the remaining ids.
                    throw new Exception(ex.getMessage());
                }
            }
            return delVarReturned;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        return null;
    }

}
