package obvatia.bl.delivery;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, as the fields hold per-run settings and
 * state.
 */
@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {
    /**
     * getClass() makes subclasses log under their own name.
     */
    protected Logger logger = Logger.getLogger(this.getClass());

    ABSResourceBundle res;
    private DeliveryService deliveryService;
    private IPDStandardDeliveryLine pdStandardDeliveryLine;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private IPDStop pdStop;
    private IPDSizeDefinition pdSizeDefinition;
    private boolean isAllowDelvarWithoutRQA;
    private int settingALWAYSCONSIDERDELSTOPCPL;
    /**
     * Holds whether the last checked standard delivery line had a temporary stop.
     */
    private ABSUtil.MyBoolean hasSDLTemporaryStop = new ABSUtil.MyBoolean();
    /**
     * Method to create a PnLinePerDelSchemeNonSee for the packing note line and add it to that line
     * @param packNoteLine
     * @param sdl
     * @return
     */

    private PnLinePerDelSchemeNonSee createPNLPerDelSchemeNonSee(
            PackingNoteLine packNoteLine, StandardDeliveryLine sdl) {
        PnLinePerDelSchemeNonSee pnldsNonSee = new PnLinePerDelSchemeNonSee();
        pnldsNonSee.setPackingNoteLine(packNoteLine);
        pnldsNonSee.setDeliveryScheme(sdl.getDeliveryScheme());
        pnldsNonSee.setStartDate(sdl.getDateActive());
        // Delivered and to-be-delivered quantities both start at the line's standard amount.
        pnldsNonSee.setDeliveredQty(packNoteLine.getStandardAmount());
        pnldsNonSee.setToBeDeliveredQty(packNoteLine.getStandardAmount());
        pnldsNonSee.setDbFlag('I');
        // The new record is linked both ways: it points to the line, and the line holds it.
        packNoteLine.addPnLinePerDelSchemeNonSee(pnldsNonSee);

        return pnldsNonSee;
    }
    private PackingNoteLinePerDelScheme createPNLPerDelScheme(
            PackingNoteLine packNoteLine, StandardDeliveryLine sdl) {
        PackingNoteLinePerDelScheme pnlds = new PackingNoteLinePerDelScheme();
        pnlds.setPackingNoteLine(packNoteLine);
        pnlds.setDeliveryScheme(sdl.getDeliveryScheme());
        pnlds.setStartDate(sdl.getDateActive());
        pnlds.setDeliveredQty(packNoteLine.getStandardAmount());
        pnlds.setToBeDeliveredQty(packNoteLine.getStandardAmount());
        pnlds.setDbFlag('I');
        packNoteLine.addPackingNoteLinePerDeliveryScheme(pnlds);

        return pnlds;
    }

    /** Builds the key "productID,sizeDefinitionID,finishingMethodID".
     */
    protected String buildKeyForSetExistsDVPositiveRQA(Product product,
            SizeDefinition sizeDefinition, FinishingMethod finishingMethod) {
        // For product 12, size 3 and finishing method 7 the key is "12,3,7". Callers must build
        // keys the same way for lookups to match.
        return product.getID() + "," + sizeDefinition.getID() + ","
        + finishingMethod.getID();
    }

    /**
     * Method to remove the delivery variations of a stopped standard delivery line from the list of delivery variations.
     * It is done only when the system parameter called ALWAYSCONSIDERDELSTOPCPL is set to 1.
     * @param shouldIgnorePLPC
     * @param delVarLines
     * @param packingNote
     * @param stdDeliveryID
     */

    private ArrayList cleanDVForStoppedSDL(HashMap shouldIgnorePLPC, ArrayList<DeliveryVariations> delVarLines,
            PackingNote packingNote, long stdDeliveryID) {
        // Null or empty input is returned as given.
        if (delVarLines != null && !delVarLines.isEmpty()) {
            // With any other setting value the variations are returned untouched.
            if (settingALWAYSCONSIDERDELSTOPCPL == 1){
                try {
                    ArrayList<ProductListPerCustomer> plpcList = new ArrayList<ProductListPerCustomer>();
                    Iterator itDVStop = delVarLines.iterator();
                    ProductListPerCustomer plpc = null;
                    Stop packingNoteStop = packingNote.getStop();
                    boolean existsManualRouteStop = false;
                    if (packingNoteStop != null && packingNoteStop.getRouteStop() != null && packingNote.getRouteControl() != null){
                        existsManualRouteStop = pdStop.existsManualStopForRouteStop(packingNoteStop.getRouteStop().getID(), packingNote.getRouteControl().getID());
                    }
                    // A manual stop on the packing note is a stop that has no route stop, or whose
                    // route stop has a manual stop in this route control, and whose status is 0 or
                    // 3. When there is one, temporary stops recorded per product list are not used
                    // to drop variations.
                    boolean hasPackingNoteManualStop = packingNoteStop != null && (packingNoteStop.getRouteStop() == null || existsManualRouteStop) && (packingNoteStop.getStatus() == 0 || packingNoteStop.getStatus() == 3);
                    while(itDVStop.hasNext()){
                        DeliveryVariations dv = (DeliveryVariations)itDVStop.next();
                        plpc = retrievePLPC(packingNote, plpcList, dv);
                        logger.debug("-----.addLinesToPackingNote settingALWAYSCONSIDERDELSTOPCPL="+settingALWAYSCONSIDERDELSTOPCPL);
                        boolean ignorePLPC = false;
                        if (!hasPackingNoteManualStop) {
                            // The map is keyed by the customer product list ID, with -1 used when
                            // no list was found. The lookup key is an autoboxed Long, so entries
                            // must be stored under Long keys or they are never matched.
                            Boolean hasSDLTemporaryStop = (Boolean)shouldIgnorePLPC.get(plpc != null ? plpc.getID() : -1L);
                            if (hasSDLTemporaryStop != null){
                                ignorePLPC = hasSDLTemporaryStop.booleanValue();
                            }
                        }
                        // A variation is dropped if its product list is marked to be ignored, or
                        // if the standard delivery line is only inactive on the packing note's
                        // original date.
                        if (ignorePLPC || pdStandardDeliveryLine.isSDLOnlyNotActive(stdDeliveryID, dv, packingNote.getOriginalDate())){
                            logger.debug("------.addLinesToPackingNote remove dv=" + dv);
                            // Removal goes through the iterator so the list can shrink while it is
                            // being walked without a ConcurrentModificationException.
                            itDVStop.remove();
                        }
                    }
                } catch (ServerArchipelException sae){
                    // The failure is only logged. The list is returned with whatever removals were
                    // already made, so it may be only partly cleaned.
                    ExceptionHandlerServer.addToLogOnly(sae.getMessage());
                }
            }
            return delVarLines;
        }
        return delVarLines;
    }

    private ProductListPerCustomer retrievePLPC(PackingNote packingNote,
            ArrayList<ProductListPerCustomer> plpcList, DeliveryVariations dv)
    throws ServerArchipelException {
        ProductListPerCustomer plpc = null;
        long sizeStarID = pdSizeDefinition.getSizeStarID();
        // The cache is searched before the database. A size definition equal to the size-star ID
        // matches any size of the variation, and the first match wins.
        for (ProductListPerCustomer plpcIter : plpcList) {
            if (plpcIter.getProduct().getID() == dv.getProduct().getID()
                    && (plpcIter.getSizeDefinition().getID() == dv.getSizeDefinition().getID() ||
                            plpcIter.getSizeDefinition().getID() == sizeStarID)
                            && plpcIter.getFinishingMethod().getID() == dv.getFinishingMethod().getID()){
                plpc = plpcIter;
                break;
            }
        }
        if (plpc == null){
            plpc = pdProductListPerCustomer.getPLPCForPNGeneration(packingNote.getDeliveryDate(), packingNote.getDistributionPoint().getDepartment().getCustomer().getID(), dv.getProduct().getID(), dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID());
            // Only found lists are cached. A null result is queried again for the next variation
            // with the same product.
            if (plpc != null){
                plpcList.add(plpc);
            }
        }
        return plpc;
    }
    public int getAllRentalQtyFromAllPLPDForPLPC(ProductListPerCustomer plpc)
    throws ServerArchipelException {
        ArrayList<ProductListPerDistributionPoint> plpds = null;
        if (plpc != null && plpc.getProduct() != null && plpc.getSizeDefinition() != null && plpc.getFinishingMethod() != null){
            plpds = pdProductListPerDistributionPoint.getAllPLPDP(plpc.getCustomerID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID());
        }
        if (plpds != null){
            // Adds the rental quantities of every distribution point list for this customer,
            // product, size and finishing method. For example, quantities 4, 0 and 6 give 10.
            return plpds.stream().mapToInt(plpdp -> plpdp.getRentalQuantity()).sum();
        }
        // Also returns 0 when the customer list or any of its product, size or finishing method is
        // missing.
        return 0;
    }
    private boolean shouldIgnoreSDL(StandardDeliveryLine stdDelHistLine,
            Date deliveryDate, Date originalDeliveryDate, boolean stopMovedIn)
                    throws ServerArchipelException {
        // The temporary-stop flag is reset on every call, so it reflects only this line. It is set
        // only for year-week, week or date stops, not for scheme checks.
        foundSDLTemporaryStop(false);
        if (stdDelHistLine.hasYearWeekStop(deliveryDate)
                || stdDelHistLine.hasWeekStop(deliveryDate)
                || stdDelHistLine.hasDateStop(deliveryDate)) {
            foundSDLTemporaryStop(true);
            return true;
        }
        // A line without a delivery scheme is only subject to the temporary-stop checks above.
        if (stdDelHistLine.getDeliveryScheme() != null) {
            // When the stop was moved in, the weekday and scheme activity are judged on the
            // original delivery date rather than the moved date.
            if (!isSDLDelivered(stdDelHistLine.getAllAmounts(), ABSUtil.getABSDayOfWeek(stopMovedIn ? originalDeliveryDate : deliveryDate))) {
                return true;
            }
            //if the allAmounts indicate a delivery but scheme and schemeDates indicate a non-active scheme return true

            DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
            if (!DeliverySchemeProcedures.isDeliverySchemeActive(stdDelHistLine.getDeliveryScheme(), stopMovedIn ? originalDeliveryDate : deliveryDate))
                return true;
        }
        return false;
    }

    /**
     * Method to check if: 1. DV withut RQA are not allowed and 2. there is an error for a DV without RQA
     * @return
     * @throws ServerArchipelException
     */
    public boolean noDeliveryWithoutRQA(ProxyCallbackProgressListener proxyPL,
            ProductListPerCustomer plpc,
            ProductListPerDistributionPoint plpd, Date deliveryDate)
                    throws ServerArchipelException {
        // Returns true, after setting the error message on the listener, only when variations
        // without a rental quantity are not allowed and both lists are present. Any other case
        // returns false.
        if (!isAllowDelvarWithoutRQA && plpc != null && plpd != null) {
            if (plpc.shouldBeCheckedForAllowDelVarWithoutRQA() && deliveryService.checkRentAmount(plpd, deliveryDate)){
                proxyPL.setErrorMessage(res.getString("msgErrDVWithoutRQA") + " " +
                        res.getString("msgProductCode") + " " + plpd.getProduct().getCode() + ", " +
                        res.getString("msgSizeCode") + " " + plpd.getSizeDefinition().getCode() + ", " +
                        res.getString("msgFinMethod") + " " + plpd.getFinishingMethod().getCode());
                return true;
            }
        }
        return false;
    }
    /*
     * Delegates to the overload taking an additional last argument, passing null for it
     */
    private ArrayList<DeliveryVariations> addLineToPackNote(ProxyCallbackProgressListener pl,
            PackingNote packNote, PackingNoteLine packNoteLine,
            ArrayList delVarLines, boolean generateZeroLines, int rentalAmount,
            boolean firstDeliveryOfWeek, boolean lastDeliveryOfWeek,
            ProductListPerCustomer plpc, boolean fromDelivVariations)
                    throws ServerArchipelException {
        // Passes null as the final argument of the full overload.
        return addLineToPackNote(pl,
                packNote, packNoteLine,
                delVarLines, generateZeroLines, rentalAmount,
                firstDeliveryOfWeek, lastDeliveryOfWeek, plpc, fromDelivVariations, null);
    }
}
