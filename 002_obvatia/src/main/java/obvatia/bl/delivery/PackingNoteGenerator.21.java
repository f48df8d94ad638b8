package obvatia.bl.delivery;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Time;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {

    private Session session = AppServer.getCurrentSession();
    private Status prePackingNoteStatus;
    private IPDDepartment pdDepartment;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDPackingNote pdPackingNote;
    private IPDPackingNoteLine pdPackingNoteLine;
    private boolean hasLoadOptimiser;
    private boolean generatePrePackingNotes;
    private int settingProductTransportArticles;
    private ABSUtil.MyBoolean hasSDLTemporaryStop = new ABSUtil.MyBoolean();

    public static class MyAmountDeliveryVariationsComparator implements Comparator<DeliveryVariations>, Serializable {

        boolean forLLG = false;

        public MyAmountDeliveryVariationsComparator(boolean forLLG) {
            this.forLLG = forLLG;
        }

        public int compare(DeliveryVariations dv1, DeliveryVariations dv2) {
            // Only variations for the same product, size definition and finishing method are
            // ordered against each other; every other pair returns 0, so this is not a total
            // ordering and is only meaningful for lists already grouped by those three keys.
            if (dv1.getProduct().equals(dv2.getProduct())
                    && dv1.getSizeDefinition().equals(dv2.getSizeDefinition())
                    && dv1.getFinishingMethod().equals(dv2.getFinishingMethod())) {
                if (forLLG) {
                    // With forLLG set, two negative variations are ordered by processing priority,
                    // lowest first, and the amount rules below are skipped for that pair.
                    if (dv1.getAmount() < 0 && dv2.getAmount() < 0) {
                        return Integer.compare(dv1.getProcessingPrio(), dv2.getProcessingPrio());
                    } else if (dv1.getAmount() > 0 && dv1.getOrigin() != 1 && dv1.getReasonCode() != null && dv1.getReasonCode().getInventoryTrigger() != 11) {
                        return 1;
                    }
                }
                // Otherwise larger amounts sort first, for example 5 before 2 before -3.
                if (dv1.getAmount() > dv2.getAmount()) {
                    // For two negatives the amount order is dropped: dv1 comes first only if it
                    // updates the rent quantity and dv2 does not, otherwise it comes after.
                    if (dv1.getAmount() < 0 && dv2.getAmount() < 0) {
                        if (dv1.isUpdateRentQty() && !dv2.isUpdateRentQty()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                    return -1;
                } else if (dv1.getAmount() < dv2.getAmount()) {
                    if (dv1.getAmount() < 0 && dv2.getAmount() < 0) {
                        if (dv1.isUpdateRentQty() && !dv2.isUpdateRentQty()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                    return 1;
                } else {

                    // Equal amounts return 0, so the sort keeps their existing relative order.
                    return 0;
                }
            }
            return 0;
        }
    }

    public static class UniqueRouteStop {

        private long ID;
        private long customerID;

        public UniqueRouteStop(long ID, long customerID) {
            this.ID = ID;
            this.customerID = customerID;
        }

        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof UniqueRouteStop)) {
                return false;
            } else {
                UniqueRouteStop r = (UniqueRouteStop) obj;
                return (this.ID == r.ID && this.customerID == r.customerID);
            }
        }

        public int hashCode() {
            // The hash comes from the decimal text of both IDs joined, so it agrees with equals,
            // though pairs such as 1/23 and 12/3 share a hash.
            return (this.ID + "" + this.customerID).hashCode();
        }
    }

    /**
     * Merges a line into the packing note: a line with the same product, size definition and
     * finishing method absorbs the amounts, otherwise the line is appended as a new insert. A null
     * packing note leaves everything unchanged.
     */
    public void addOrChangeExistingPNL(PackingNote pn, PackingNoteLine pnl) {
        boolean pnlFound = false;
        if (pn != null) {
            if (pn.getAllPackingNoteLines() != null) {
                for (PackingNoteLine packingNoteLine : pn.getAllPackingNoteLines()) {
                    if (packingNoteLine.getProduct().getID() == pnl.getProduct().getID()
                            && packingNoteLine.getSizeDefinition().getID() == pnl.getSizeDefinition().getID()
                            && packingNoteLine.getFinishingMethod().getID() == pnl.getFinishingMethod().getID()) {
                        // A line still flagged for insert stays an insert, because switching it to
                        // update would lose the row insert.
                        if (packingNoteLine.getDbFlag() != 'I') {
                            packingNoteLine.setDbFlag('U');
                        }
                        packingNoteLine.setDeliveredAmount(packingNoteLine.getDeliveredAmount() + pnl.getDeliveredAmount());
                        packingNoteLine.setToBeDeliveredAmount(packingNoteLine.getToBeDeliveredAmount() + pnl.getToBeDeliveredAmount());
                        // Actual delivery grows by the to-be-delivered amount, not by the
                        // delivered amount.
                        packingNoteLine.setActualDelivery(packingNoteLine.getActualDelivery() + pnl.getToBeDeliveredAmount());
                        packingNoteLine.setVariationAmount(packingNoteLine.getVariationAmount() + pnl.getVariationAmount());
                        pnlFound = true;
                    }
                }
            }
            if (!pnlFound) {
                pnl.setDbFlag('I');
                pnl.setPackingNote(pn);
                if (pn.getAllPackingNoteLines() == null) {
                    pn.setAllPackingNoteLines(new ArrayList<PackingNoteLine>());
                }
                pn.getAllPackingNoteLines().add(pnl);
            }
        }
    }

    /**
     * Drops from plpcList, in place, every product-list entry that some generated packing note
     * already covers with a nonzero delivered or auto-replacement quantity. A line with both
     * quantities at 0 does not count.
     */
    public void deleteAlreadyProcessedPLPC(ArrayList<ProductListPerCustomer> plpcList, ArrayList<PackingNote> generatePackNotes) {
        plpcLoop:
        for (Iterator<ProductListPerCustomer> plpcIt = plpcList.iterator(); plpcIt.hasNext();) {
            ProductListPerCustomer plpc = plpcIt.next();
            for (PackingNote pn : generatePackNotes) {
                if (pn.getAllPackingNoteLines() != null && !pn.getAllPackingNoteLines().isEmpty()) {
                    for (PackingNoteLine pnl : pn.getAllPackingNoteLines()) {
                        if (isPNLForPLPC(plpc, pnl) && (pnl.getDeliveredAmount() != 0 || pnl.getAutoReplacementQty() != 0)) {
                            plpcIt.remove();
                            // One matching line is enough; move on to the next entry so the
                            // iterator is removed from only once.
                            continue plpcLoop;
                        }
                    }
                }
            }
        }
    }

    private boolean isPNLForPLPC(ProductListPerCustomer plpc, PackingNoteLine pnl) {
        return (pnl.getProduct().getID() == plpc.getProduct().getID())
                && (pnl.getSizeDefinition().getID() == plpc.getSizeDefinition().getID())
                && (pnl.getFinishingMethod().getID() == plpc.getFinishingMethod().getID());
    }

    public boolean isGeneratePrePackingNotes() {
        return generatePrePackingNotes;
    }

    public void setGeneratePrePackingNotes(boolean generatePrePackingNotes) {
        this.generatePrePackingNotes = generatePrePackingNotes;
    }

    /**
     * Only with pre-packing-note generation on and a positive customer factor is the note given
     * the pre-packing status. The reduce factor is set only when the standard reduction is 0 or 1:
     * factors 1 to 3 are kept, factors above 4 are capped at 4, except 6 with standard reduction
     * 0, and a factor of exactly 4 leaves the note's factor as it was.
     */
    private void computeStatusAndReduceFactorForPrePackingNotes(PackingNote pn, int customerLinenReduceFactor, int standardDeliveryLinenReduction) {
        if (this.generatePrePackingNotes && customerLinenReduceFactor > 0) {
            pn.setStatus(this.prePackingNoteStatus);
            if (standardDeliveryLinenReduction == 0 || standardDeliveryLinenReduction == 1) {
                if (customerLinenReduceFactor < 4) {
                    pn.setReduceFactor(customerLinenReduceFactor);
                } else if (customerLinenReduceFactor > 4
                        && !(customerLinenReduceFactor == 6 && standardDeliveryLinenReduction == 0)) {
                    pn.setReduceFactor(4);
                }
            }
        }
    }

    private void setMaxCartQty(PackingNoteLine pnl,
            PackingNote pn,
            boolean fromExchangeCart) throws ServerArchipelException {
        // Lines from an exchange cart, or setups without a load optimiser, get no maximum cart
        // quantity.
        if (!fromExchangeCart && this.hasLoadOptimiser) {
            // A missing department means the distribution point has not been loaded yet; it is
            // loaded first so that the customer's auto-load-packing flag can be read and stored.
            if (pn.getDistributionPoint().getDepartment() == null) {
                this.pdDistributionPoint.loadInfo(pn.getDistributionPoint());
                this.pdDepartment.loadInfo(pn.getDistributionPoint().getDepartment());
                String autoLoadPacking = (String) HelperService.getObjectByCode(
                        "CUSTOMER", "AUTOLOADPACKING", 1,
                        new String[]{"CUSTOMER_ID"},
                        new Object[]{Long.valueOf(pn.getDistributionPoint().getDepartment().getCustomer().getID())});
                // Only the code value "Y" turns auto-load packing on; null or any other value
                // turns it off.
                pn.getDistributionPoint().getDepartment().getCustomer().setAutoLoadPacking("Y".equals(autoLoadPacking));
            }
            if (pn.getDistributionPoint().getDepartment().getCustomer().isAutoLoadPacking()) {
                this.pdPackingNoteLine.loadInfoRelatedToMaxCartQty(pnl, pn, settingProductTransportArticles);
            }
        }
    }

    public Map<String, List<DeliveryVariations>> splitDeliveryVariationsByReference(ArrayList<DeliveryVariations> deliveryVariations) {
        // A TreeMap keeps the references in ascending string order, so callers walk them sorted.
        Map<String, List<DeliveryVariations>> deliveryVariationsPerReference = new TreeMap<String, List<DeliveryVariations>>();
        for (DeliveryVariations dv : deliveryVariations) {
            String dvReference = dv.getReference();
            if (dvReference == null || ("").equals(dvReference)) {
                // variations without a reference are sorted last
                dvReference = "ZZZZZZZZZZZZZZZ";
            }
            if (deliveryVariationsPerReference.containsKey(dvReference)) {
                deliveryVariationsPerReference.get(dvReference).add(dv);
            } else {
                // A mutable list is needed because later variations with the same reference are
                // appended to it.
                deliveryVariationsPerReference.put(dvReference, new ArrayList<DeliveryVariations>(Arrays.asList(dv)));
            }
        }
        return deliveryVariationsPerReference;
    }

    private boolean hasSDLTemporaryStop() {
        return hasSDLTemporaryStop.getValue();
    }

    private void foundSDLTemporaryStop(boolean b) {
        hasSDLTemporaryStop.setValue(b);
    }

    public void generatePackingNotesFromInscan(CallbackObject pl, long customerID, long noOfContainers, Date productionDate)
            throws ServerArchipelException {
        DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
        ArrayList<DistributionPoint> distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(
                customerID,
                -1L,
                -1L,
                -1L,
                -1L,
                -1L,
                -1L,
                -1L,
                -1L
        );
        Date currentDate = Date.valueOf(LocalDate.now());
        Date deliveryDate;
        try {
            // Delivery defaults to the customer's next scheduled date from tomorrow on; if that
            // lookup throws, it falls back to a week after today.
            deliveryDate = deliverySchemesProcedures.getNextDeliveryDate(ABSUtil.getDatePlusDays(currentDate, 1), customerID, -1L, 1, true);
        } catch (ServerArchipelException ex) {
            deliveryDate = ABSUtil.getDatePlusDays(currentDate, 7);
        }
        Time packDeadlineDate = Time.valueOf(LocalTime.now());
        boolean isCalledFromDeliveryVarForm = false;
        String dialogCode = "InScan";
        int ssRestrictGeneratePN = -1;
        int generatePackingNotesForRouteInProgres = 0;
        String minPackingDepartmentCode = "";
        // The department-code range runs from the empty string to this upper bound so that every
        // packing department is included.
        String maxPackingDepartmentCode = "ZZZZZZZZZZ";

        ArrayList<PackingNote> packingNotes = generatePackingNotes(
                pl,
                session.getCurrentBusinessUnit().getID(),
                distributionPoints,
                deliveryDate,
                productionDate,
                packDeadlineDate,
                isCalledFromDeliveryVarForm,
                dialogCode,
                false,
                3,
                "",
                ssRestrictGeneratePN,
                generatePackingNotesForRouteInProgres,
                null,
                null,
                minPackingDepartmentCode,
                maxPackingDepartmentCode,
                false,
                false
        );
        // Only the first generated packing note gets the number of containers; any further notes
        // are not updated.
        if (packingNotes != null && !packingNotes.isEmpty()) {
            PackingNote packingNote = packingNotes.get(0);
            this.pdPackingNote.updateColumn("PACKINGNOTE", "NUMBEROFCOLLI", packingNote.getID(), Long.valueOf(noOfContainers));
        }
    }
}
