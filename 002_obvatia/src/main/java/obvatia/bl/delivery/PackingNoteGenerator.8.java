package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {

    ABSResourceBundle res;
    /**
     * The session is captured when the object is constructed, on the thread that creates it.
     */
    private Session session = AppServer.getCurrentSession();
    private IPDPlantDepartment pdPlantDepartment;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private PlantDepartment defPlantDepart;

    /**
     * Pairs a date with its close status for the per-day calculations passed into note creation.
     */
    public static class HelperDay {

        public Date date;
        public int closeStatus;

        HelperDay(Date date, int closeStatus) {
            this.date = date;
            this.closeStatus = closeStatus;
        }
    }

    private ArrayList<PackingNote> generatePNByReference(//
            ProxyCallbackProgressListener proxyPL, //
            StandardDelivery stdDelivery, //
            RouteControl routeControl, //
            Route route, RouteStop rs, //
            Stop stop, BusinessUnit processBU, //
            Date deliveryDate, Time packDeadlineDate, //
            Date productionDate, boolean stdDelOnly, //
            ArrayList<HelperDay> helperDates, //
            boolean firstDeliveryOfWeek, //
            boolean lastDeliveryOfWeek, //
            PackingNote bulkPackingNote, //
            boolean includeHolidayUsageFactor, //
            ProductListPerCustomer plpc, //
            String pnRemark, //
            String dnRemark, //
            boolean fromExchangeCart, //
            ArrayList<PackingNote> generatePackNotes, //
            DistributionPoint distributionPoint, //
            PlantDepartment pd, //
            boolean packNoteFound, //
            ArrayList<StandardDeliveryLine> myStdDelLines, //
            ArrayList<DeliveryVariations> myDelVarLines) throws Exception {

        Map<String, List<DeliveryVariations>> allDelVar = splitDeliveryVariationsByReference(myDelVarLines);

        if (myStdDelLines != null) {
            // Any fixed-amount variation takes the place of the standard line with the same
            // product, size and finishing method, so that standard line is dropped before the
            // notes are built. This covers variations with a reference as well as those without
            // one.
            removeSDLforFixedDV(myDelVarLines, myStdDelLines);
        }

        // variations without a reference are grouped under this key
        ArrayList<DeliveryVariations> delVarWithoutReference = (ArrayList<DeliveryVariations>) allDelVar.remove("ZZZZZZZZZZZZZZZ");

        // One progress message is posted per reference group.
        for (Map.Entry<String, List<DeliveryVariations>> entry : allDelVar.entrySet()) {

            proxyPL.setMessage("\t" + res.getString("msgSplitByReference"));

            ArrayList<DeliveryVariations> dvWithReference = (ArrayList<DeliveryVariations>) entry.getValue();
            // Each reference gets its own packing note holding only that reference's variations.
            // It gets an empty standard-line list, so standard lines appear only on the note
            // without a reference. Passing true marks the note as split by reference.
            generatePackNotes.addAll(
                    createPackingNote(proxyPL, //
                            stdDelivery, routeControl, //
                            route, rs, //
                            stop, processBU, deliveryDate, packDeadlineDate, productionDate, //
                            stdDelOnly, //
                            helperDates, //
                            firstDeliveryOfWeek, lastDeliveryOfWeek,
                            pd, (ArrayList<StandardDeliveryLine>) new ArrayList<StandardDeliveryLine>(), //
                            dvWithReference, //
                            packNoteFound, bulkPackingNote, //
                            includeHolidayUsageFactor, //
                            plpc, distributionPoint, //
                            pnRemark, dnRemark, fromExchangeCart, //
                            true));

        }

        // The note without a reference is only created when there is something left for it:
        // unreferenced variations, or standard lines that survived the fixed-amount removal.
        if (delVarWithoutReference != null && !delVarWithoutReference.isEmpty()
                || myStdDelLines != null && !myStdDelLines.isEmpty()) {

            generatePackNotes.addAll(createPackingNote(proxyPL, //
                    stdDelivery, //
                    routeControl, route, rs, stop, processBU, deliveryDate, packDeadlineDate, productionDate, stdDelOnly, //
                    helperDates, //
                    firstDeliveryOfWeek, //
                    lastDeliveryOfWeek, pd, //
                    myStdDelLines, // 
                    delVarWithoutReference, //
                    packNoteFound, bulkPackingNote, includeHolidayUsageFactor, plpc, //
                    distributionPoint, //
                    pnRemark, dnRemark, fromExchangeCart, //
                    false));
        }

        return generatePackNotes;
    }

    private void removeSDLforFixedDV(ArrayList<DeliveryVariations> deliveryVariations, ArrayList<StandardDeliveryLine> sdlLines) {
        for (DeliveryVariations dv : deliveryVariations) {

            if (!dv.isFixedAmount()) {
                continue;
            }

            sdlLines.removeIf(sdl
                    -> dv.getProduct().equals(sdl.getProductListPerCustomer().getProduct())
                    && dv.getSizeDefinition().equals(sdl.getProductListPerCustomer().getSizeDefinition())
                    && dv.getFinishingMethod().equals(sdl.getProductListPerCustomer().getFinishingMethod())
            );

        }
    }

    private boolean isProcessOutstandingDV(StandardDelivery stdDelivery, DeliveryVariations deliveryVariations) throws ServerArchipelException {

        // for outstanding orders only 

        boolean processOutstandingDV = deliveryVariations.getAmount() < 0 && deliveryVariations.isUpdateRentQty()
                || deliveryVariations.getOrigin() == 1;

        // The rental lookup runs only when the first condition already holds, because the &&
        // short-circuits. A variation counts as outstanding only when the customer still has a
        // positive rent amount for this distribution point, product, size and finishing method at
        // the maximum date.
        processOutstandingDV = processOutstandingDV
                && pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(stdDelivery.getDistributionPoint().getDepartment().getCustomer().getID(),
                        deliveryVariations.getProduct().getID(),
                        deliveryVariations.getSizeDefinition().getID(),
                        deliveryVariations.getFinishingMethod().getID(),
                        ABSUtil.getABSMaxDate(),
                        stdDelivery.getDistributionPoint().getID(),
                        -1,
                        false) > 0;
        return processOutstandingDV;
    }

    private DTOStandardDeliveryLineLoadParameters createSDLLoadParams(StandardDelivery stdDelivery, RouteStop rs, Date deliveryDate) {

        DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
        sdlLoadDTO.setId(stdDelivery.getID());
        sdlLoadDTO.setDate(deliveryDate);
        // The value is -1 when the route stop or its customer is absent.
        sdlLoadDTO.setCustID(rs != null && rs.getCustomer() != null ? rs.getCustomer().getID() : -1L);
        sdlLoadDTO.setLoadPLPC(true);
        sdlLoadDTO.setOnlyForProcBU(true);

        return sdlLoadDTO;
    }

    /**
     * Collects the distinct plant departments of all standard lines and variations, deduplicated
     * with contains. Lines whose product group has no department are skipped. The returned list is
     * never empty.
     */
    private ArrayList<PlantDepartment> getAllPlantDepartments(ArrayList<StandardDeliveryLine> stdDelLines, ArrayList<DeliveryVariations> delVarLines) throws Exception {

        ArrayList<PlantDepartment> plantDepartments = new ArrayList<>();

        if (stdDelLines != null) {
            for (StandardDeliveryLine sdl : stdDelLines) {
                PlantDepartment pd = sdl.getProductListPerDistrPoint().getProduct().getProductGroup().getPlantDepartment();
                if (pd != null && !plantDepartments.contains(pd)) {
                    plantDepartments.add(pd);
                }
            }
        }

        if (delVarLines != null) {
            for (DeliveryVariations dv : delVarLines) {
                PlantDepartment pd = dv.getProduct().getProductGroup().getPlantDepartment();
                if (pd != null && !plantDepartments.contains(pd)) {
                    plantDepartments.add(pd);
                }
            }
        }

        // if no plant department found, use the default one of the current plant
        if (plantDepartments == null || plantDepartments.isEmpty()) {
            // The default department is looked up once per generator instance and reused
            // afterwards. The class has prototype scope, so each injected generator does its own
            // lookup.
            if (defPlantDepart == null) {
                defPlantDepart = pdPlantDepartment.getDefaultPlantDepartment(//
                        session.getCurrentBusinessUnit().getPlant().getID());
            }

            // Falls back to a single default entry when no line names a department, so callers
            // always have at least one department to iterate.
            plantDepartments.add(defPlantDepart);
        }

        return plantDepartments;
    }

    /**
     * Moves the lines belonging to the given department from the input lists into the "my" lists.
     * The inputs are changed in place, so repeated calls over several departments leave only
     * unassigned lines behind. Departments are matched by ID, and lines with no department are
     * never moved.
     */
    private void fillPlantDepartmentLines(//
            PlantDepartment pd, //
            ArrayList<StandardDeliveryLine> stdDelLines, ArrayList<DeliveryVariations> delVarLines, //
            ArrayList<StandardDeliveryLine> myStdDelLines, ArrayList<DeliveryVariations> myDelVarLines) {

        if (stdDelLines != null) {

            for (Iterator it = stdDelLines.iterator(); it.hasNext();) {

                StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
                PlantDepartment pd1 = sdl.getProductListPerDistrPoint().getProduct().getProductGroup().getPlantDepartment();

                if (pd1 != null && pd1.getID() == pd.getID()) {
                    myStdDelLines.add(sdl);
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the list is being walked.
                    it.remove();
                }
            }

        }

        if (delVarLines != null) {

            for (Iterator it1 = delVarLines.iterator(); it1.hasNext();) {
                DeliveryVariations dv = (DeliveryVariations) it1.next();
                PlantDepartment pd1 = dv.getProduct().getProductGroup().getPlantDepartment();

                if (pd1 != null && pd1.getID() == pd.getID()) {
                    myDelVarLines.add(dv);
                    it1.remove();
                }
            }
        }
    }

    /**
     * <p>
     * generate packing note and its packing note lines for given delivery
     * </p>
     *
     * @throws java.lang.Exception
     *
     *
     */
    private ArrayList<PackingNote> createPackingNote(//
            ProxyCallbackProgressListener proxyPL, //
            StandardDelivery stdDelivery, //
            RouteControl routeControl, Route route, RouteStop rs, //
            Stop stop, BusinessUnit processBU, //
            Date deliveryDate, Time packDeadlineDate, //
            Date productionDate, boolean stdDelOnly, //
            ArrayList<HelperDay> helperDates, //
            boolean firstDeliveryOfWeek, //
            boolean lastDeliveryOfWeek, //
            PlantDepartment plantDepartment, //
            ArrayList<StandardDeliveryLine> stdDelLines, //
            ArrayList<DeliveryVariations> delVarLines, //
            boolean packNoteFound, //
            PackingNote bulkPackingNote, //
            boolean includeHolidayUsageFactor, //
            String pnRemark, String dnRemark, boolean fromExchangeCart, boolean isSplitByReference) throws Exception {

        // This overload supplies null for the product list per customer and the distribution
        // point.
        return createPackingNote(proxyPL, stdDelivery, routeControl, route, rs, stop, processBU,
                deliveryDate, packDeadlineDate, productionDate, stdDelOnly,
                helperDates, firstDeliveryOfWeek, lastDeliveryOfWeek,
                plantDepartment, stdDelLines, delVarLines, packNoteFound,
                bulkPackingNote, includeHolidayUsageFactor,
                null, null, pnRemark, dnRemark, fromExchangeCart, isSplitByReference);
    }

    /**
     * Returns -1 when the note has no line list, which sets that case apart from a note whose
     * lines sum to 0. For example, lines of 3 and 4 give 7.
     */
    private int getToBeDeliveredAmount(PackingNote packNote) {
        if (packNote.getAllPackingNoteLines() == null) {
            return -1;
        }
        return packNote.getAllPackingNoteLines().stream().mapToInt(pnl -> pnl.getToBeDeliveredAmount()).sum();
    }

    /**
     * Same convention as getToBeDeliveredAmount: -1 when there are no lines, otherwise the sum of
     * the replace-no-delivery quantities.
     */
    private int getReplaceNoDelAmount(PackingNote packNote) {
        if (packNote.getAllPackingNoteLines() == null) {
            return -1;
        }
        return packNote.getAllPackingNoteLines().stream().mapToInt(pnl -> pnl.getReplaceNoDelQty()).sum();
    }
}
