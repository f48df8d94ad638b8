package obvatia.bl.delivery;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.sql.Time;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each use its own instance, because the fields hold per-run state such as
 * the session, the feature flags and the status used for new notes.
 */
@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject
{
    ABSResourceBundle res;

    private Session session = AppServer.getCurrentSession();
    private Status genPackingNoteStatus;
    private IPDNonBusinessDay pdNonBusinessDay;
    private IPDStandardDelivery pdStandardDelivery;
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDPackingNote pdPackingNote;
    private IPDProduct pdProduct;
    private IPDTransportArticle pdTransportArticle;
    private boolean hasInternalcalc;
    private boolean hasORS;
    private boolean hasFixedDeliveryAdjustCirc;
    private boolean generatePrePackingNotes;
    private int settingALWAYSCONSIDERDELSTOPCPL;
    
    /**
     * Pairs a date with its close status. When the customer's standard quantity definition is 2,
     * the last entry in the helper date list becomes the packing note's end date for use.
     */
    public static class HelperDay {
        public Date date;
        public int closeStatus;
        HelperDay(Date date, int closeStatus){
            this.date = date;
            this.closeStatus = closeStatus;
        }
    }

// <editor-fold defaultstate="collapsed" desc="createPackingNote">
    private ArrayList<PackingNote> createPackingNote(ProxyCallbackProgressListener proxyPL,
            StandardDelivery stdDelivery, RouteControl rc, Route route, RouteStop rs, Stop stop,
            BusinessUnit processBU,
            Date deliveryDate, Time packDeadlineDate, Date productionDate, boolean onlyStandard,
            ArrayList helperDates, boolean firstDeliveryOfWeek,
            boolean lastDeliveryOfWeek, PlantDepartment pd,
            ArrayList<StandardDeliveryLine> stdDelLines,
            ArrayList<DeliveryVariations> delVarLines, boolean packNoteFound,
            PackingNote bulkPN, boolean useUsageFactorHoliday, ProductListPerCustomer plpc,
            DistributionPoint standaloneDP, String pnRemark, String dnRemark,
            boolean exchgCart, boolean byRef) throws Exception {

        // Builds the packing notes for one distribution point and delivery date. Up to two notes
        // are saved: a straight even return note and a normal note. A cancel note may also be
        // created. Returns only the notes that savePackingNote saved.
        ArrayList<PackingNote> generatePackNotes = new ArrayList<>();
        long prevDepartment = -1;
        // Once a packing note already exists, plpc is dropped. Every later branch that needs a
        // non-null plpc is then skipped: the standalone quantity definition check and the
        // standalone linen reduce factor.
        if(packNoteFound)
            plpc = null;

        boolean writeDA = false;
        // prevDepartment is always -1 in this method, so the department message is written
        // whenever the department number is not -1.
        writeDA =
                prevDepartment != (stdDelivery != null ? stdDelivery.getDistributionPoint().getDepartment().getNumber() : standaloneDP.getDepartment().getNumber());

        if(proxyPL != null && writeDA)
            proxyPL.setMessage("\t" + res.getString("Processing_department") + " "
                    + (stdDelivery != null ? stdDelivery.getDistributionPoint().getDepartment().getNumber() : standaloneDP.getDepartment().getNumber()) + " "
                    + res.getString("_Consumption_Point") + " "
                    + (stdDelivery != null ? stdDelivery.getDistributionPoint().getDistributionPointNumber() : standaloneDP.getDistributionPointNumber()) + " "
                    + res.getString("msgPNGen2") + " " + pd.getCode());
        // A stop with services equal to 1 unlinks the note from all route data. A null stop counts
        // as linked.
        boolean link = stop != null ? stop.getServices() != 1 : true;
        if(!link) {
            rc = null;
            route = null;
            rs = null;
            stop = null;
            if(proxyPL != null)
                proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_Services_2"));
        }

        PackingNote packNote = new PackingNote();
        packNote.setNoteNumber(0L);
        packNote.setProductionDate(productionDate);
        
        /* A stop with status 3 gives the packing note the driving date of the route control. */
        if(stop != null && stop.getStatus() == 3 && rc != null) {
            packNote.setDeliveryDate(rc.getDrivingDate());
        }else
            packNote.setDeliveryDate(deliveryDate);
        packNote.setEndDateForUse(deliveryDate);
        // With standard quantity definition 2, the end date for use becomes the date of the last
        // helper day. In that case helperDates must not be empty.
        if(stdDelivery != null && (stdDelivery.getDistributionPoint().getDepartment()
                .getCustomer().getStandardQtyDefinition() == 2 ||
                (plpc != null && standaloneDP.getDepartment().getCustomer().getStandardQtyDefinition() == 2))) {
            HelperDay hd = (HelperDay) helperDates.get(helperDates.size() - 1);
            packNote.setEndDateForUse(hd.date);
        }
        packNote.setOriginalDate(deliveryDate);
        packNote.setStatus(genPackingNoteStatus);
        packNote.setDistributionPoint(stdDelivery != null ? stdDelivery.getDistributionPoint() : standaloneDP);
        packNote.setDeliveryPoint(stdDelivery != null ? stdDelivery.getDistributionPoint().getDeliveryPoint() : standaloneDP.getDeliveryPoint());
        packNote.setPlantDepartment(pd);
        packNote.setTransportArticle(stdDelivery != null ? stdDelivery.getTransportArticle() : (TransportArticle) pdTransportArticle.getDefaultTransportArticle());
        packNote.setEmployee(null);

        packNote.setProcessBU(processBU);
        //by default, invoice by the processing BU
        packNote.setInvoiceBU(processBU);

        // A customer-specific invoice business unit from the product layer overrides the
        // processing business unit set just above.
        BusinessUnit invBU = pdProduct.getInvoiceBusinessUnit(packNote.getDistributionPoint().getDepartment().getCustomer().getID(), -1L);
        if(invBU != null)
            packNote.setInvoiceBU(invBU);
        packNote.setInternalProcessingBU(hasInternalcalc ? processBU : null);

        packNote.setRoute(route);
        packNote.setRouteControl(rc);
        packNote.setDeadline(packDeadlineDate);
        DistributionPoint dipForRemark = (stdDelivery != null ? stdDelivery.getDistributionPoint() : standaloneDP);
        packNote.setRemark(dnRemark == null
                ? dipForRemark.getRemarkOnDeliveryNote(deliveryDate)
                : dnRemark);
        packNote.setPnRemark(pnRemark == null
                ? dipForRemark.getRemarkOnPackingNote(deliveryDate)
                : pnRemark);
        packNote.setCleanReturn(false);
        packNote.setOccupancy(stdDelivery != null ? stdDelivery.getDistributionPoint()
                .getDepartment().getOccupancy() : standaloneDP.getDepartment().getOccupancy());
        // A new note is given sequence number 1 unless it already holds 2. Sequence 2 is used
        // below for cancel notes.
        if(packNote.getSequenceNumber() != 2)
            packNote.setSequenceNumber((byte) 1);
        packNote.setOrigin(0);
        packNote.setConsignmentNoteID(-1L);
        packNote.setStraightEvenReturn(false);
        packNote.setStop(stop);
        // With byRef, the reference is taken from the first delivery variation only.
        if(byRef && delVarLines != null && !delVarLines.isEmpty())
            packNote.setReferenceNumber(delVarLines.get(0).getReference());
        if(stop != null)
            packNote.setStopNumber(stop.getStopNumber());
        else
            packNote.setStopNumber(rs == null ? 0 : rs.getStopNumber());
        // Standalone distribution points get -999 as their combined transportation number.
        packNote.setCombinedTransportationNr(stdDelivery != null ? stdDelivery.getCombinedTransportationNr() : -999);
        // Set status and reduction factor
        if(generatePrePackingNotes) {
            int standardDeliveryLinenReduction = stdDelivery != null ? stdDelivery.getLinenReduction()
                    : pdStandardDelivery.getLinenReduction(standaloneDP.getID(), 1);
            int customerLinenReduceFactor = 0;
            
            if(stdDelivery != null)
                customerLinenReduceFactor = stdDelivery.getDistributionPoint().getDepartment().getCustomer().getLinenReduceFactor();
            else if(plpc != null)
                customerLinenReduceFactor = standaloneDP.getDepartment().getCustomer().getLinenReduceFactor();
            computeStatusAndReduceFactorForPrePackingNotes(packNote, customerLinenReduceFactor, standardDeliveryLinenReduction);
        }

        // The copy is taken after every header field is set, so both notes share the same header.
        // Its lines are cleared so the two notes never share a line list.
        PackingNote packNoteStr = (PackingNote) packNote.makeCopy();
        /* The copy holds the straight even return lines */
        packNoteStr.setStraightEvenReturn(true);
        packNoteStr.setAllPackingNoteLines(new ArrayList<>());

        /* Add all the lines and return the processed delivery variations */
        ArrayList<DeliveryVariations> delVarsProcessed =
                addLinesToPackingNote(proxyPL, packNote, packNoteStr, stdDelLines, delVarLines,
                stdDelivery != null ? stdDelivery.isGeneratingZeroLines() : true, helperDates,
                firstDeliveryOfWeek, lastDeliveryOfWeek, useUsageFactorHoliday, plpc,
                settingALWAYSCONSIDERDELSTOPCPL == 1 && stdDelivery != null ? stdDelivery.getID() : -1L,
                exchgCart);
        /* The Packing/Delivery stop need to match the Delivery Point of the packing notes that were generated */
        boolean linkToRouteStop = true;
        // If the delivery point of the stop or route stop differs from the distribution point's
        // delivery point, all lines and processed variations are emptied. Nothing is then saved,
        // and linkToRouteStop selects the message shown at the end.
        if(delVarsProcessed != null && !delVarsProcessed.isEmpty() && stdDelivery != null
                && stdDelivery.getDistributionPoint().getDeliveryPoint() != null) {
            long curDelPoint = stdDelivery.getDistributionPoint().getDeliveryPoint().getID();
            if(stop != null && (stop.getDeliveryPoint() != null && stop.getDeliveryPoint().getID() != curDelPoint) ||
                    (rs != null && rs.getDeliveryPoint() != null && rs.getDeliveryPoint().getID() != curDelPoint)) {
                linkToRouteStop = false;
                ABSUtil.removeAll(delVarsProcessed);
                ABSUtil.removeAll(packNote.getAllPackingNoteLines());
                ABSUtil.removeAll(packNoteStr.getAllPackingNoteLines());
            }
        }

        /* If all quantities on the delivery stop are 0, then no packing note needs to be created */
        boolean pnToCancel = hasFixedDeliveryAdjustCirc && packNote.getAllPackingNoteLines() != null && packNote.getAllPackingNoteLines().size() != 0
                ? getToBeDeliveredAmount(packNote) + getReplaceNoDelAmount(packNote) == 0
                : false;
        /* If both the normal packing note and the straight even return need to be create, all field problems needs to be added to the normal only. */
        boolean bothPN = packNoteStr.getAllPackingNoteLines() != null && packNoteStr.getAllPackingNoteLines().size() != 0 &&
                packNote.getAllPackingNoteLines() != null && packNote.getAllPackingNoteLines().size() != 0
                && !pnToCancel;

        ArrayList<DeliveryVariations> delVarsSER = new ArrayList<>();
        // When both notes will be saved, each persisted variation (ID > 0) whose product, size and
        // finishing method match a straight even return line moves to that note. The rest stay
        // with the normal note. The list must not be null here.
        Iterator it = delVarsProcessed.iterator();
        while(bothPN && it.hasNext()) {
            DeliveryVariations dv = (DeliveryVariations) it.next();
            for(PackingNoteLine pnLineSER : packNoteStr.getAllPackingNoteLines()) {
                if(dv.getID() > 0 && pnLineSER.getProduct().getID() == dv.getProduct().getID()
                        && pnLineSER.getSizeDefinition().getID() == dv.getSizeDefinition().getID()
                        && pnLineSER.getFinishingMethod().getID() == dv.getFinishingMethod().getID()) {
                    delVarsSER.add(dv);
                    it.remove();
                }
            }
        }
        boolean pnCreated = false;
        /* Store Straight Even Return Lines */
        if(packNoteStr.getAllPackingNoteLines() != null && packNoteStr.getAllPackingNoteLines().size() != 0) {
            pnCreated = true;
            // The seventh argument is true only when the normal note has no lines.
            generatePackNotes.addAll(savePackingNote(proxyPL, packNoteStr, rc, rs, bothPN ? delVarsSER : delVarsProcessed,
                    stdDelivery != null ? (int) stdDelivery.getNumberOfTransportArticles() : 1,
                    packNote.getAllPackingNoteLines() == null || (packNote.getAllPackingNoteLines() != null &&
                    packNote.getAllPackingNoteLines().isEmpty()),
                    bulkPN,
                    stdDelivery != null ? stdDelivery.isGeneratingZeroLines() : false,
                    exchgCart));
            // The last packing date is recorded and committed here only when no normal note
            // follows. Otherwise the normal-note branch does it, so the standard delivery is
            // stored once.
            if(packNote.getAllPackingNoteLines() == null || (packNote.getAllPackingNoteLines() != null &&
                    packNote.getAllPackingNoteLines().isEmpty())) {
                if(stdDelivery != null) {
                    stdDelivery.setLastPackingDate(deliveryDate);
                    pdStandardDelivery.storeInfo(stdDelivery);
                }
                Transaction.commit();
            }
        }
        /* Store Normal Lines */
        //All problem lines are only to be added to the normal packing note.
        if(packNote.getAllPackingNoteLines() != null && packNote.getAllPackingNoteLines().size() != 0 && !pnToCancel) {
            pnCreated = true;
            generatePackNotes.addAll(savePackingNote(proxyPL, packNote, rc, rs, delVarsProcessed,
                    stdDelivery != null ? (int) stdDelivery.getNumberOfTransportArticles() : 1,
                    true, bulkPN,
                    stdDelivery != null ? stdDelivery.isGeneratingZeroLines() : false,
                    exchgCart));
            if(stdDelivery != null) {
                stdDelivery.setLastPackingDate(deliveryDate);
                pdStandardDelivery.storeInfo(stdDelivery);
            }
            Transaction.commit();
        }

        // Moves the production date back by the service days. It then moves back one more day for
        // each non-business day or day 6 or 7 between that date and the delivery date, inclusive.
        // For example: delivery on day 5 with 2 service days gives day 3. If days 3 to 5 hold one
        // plant holiday, the result is day 2.
        if(hasORS && hasInternalcalc && deliveryDate != null) {
            int nrServiceDays = pdPackingNote.getServiceDaysForPackingNoteProdDate(packNote.getID());
            if(nrServiceDays > 0) {
                Date newProductionDate = ABSUtil.getDatePlusDays(deliveryDate, -nrServiceDays);

                // Count non-business days and weekends up to the delivery date.
                Date currentDate = new Date(System.currentTimeMillis());
                int decrease = 0;
                for(Date dateCheck = newProductionDate; ABSUtil.compareSQLDates(dateCheck, deliveryDate) <= 0; dateCheck = ABSUtil.getDatePlusDays(dateCheck, 1)) {
                    if(pdNonBusinessDay.isNonBusinessDay(1, packNote.getPlantDepartment().getPlant().getID(), dateCheck) ||
                            pdNonBusinessDay.isNonBusinessDay(2, packNote.getCustomer().getID(), dateCheck) ||
                            pdNonBusinessDay.isNonBusinessDay(3, packNote.getDepartment().getID(), dateCheck) ||
                            ABSUtil.getABSDayOfWeek(dateCheck) == 6 ||
                            ABSUtil.getABSDayOfWeek(dateCheck) == 7) {
                        decrease++;
                    }
                }
                newProductionDate = ABSUtil.getDatePlusDays(newProductionDate, -decrease);
                // A result on day 6 moves back one day and a result on day 7 moves back two days,
                // so both land on day 5.
                if(ABSUtil.getABSDayOfWeek(newProductionDate) == 6)
                    newProductionDate = ABSUtil.getDatePlusDays(newProductionDate, -1);
                if(ABSUtil.getABSDayOfWeek(newProductionDate) == 7)
                    newProductionDate = ABSUtil.getDatePlusDays(newProductionDate, -2);
                // Do not go back in the past.
                if(ABSUtil.compareSQLDates(newProductionDate, new Date(System.currentTimeMillis())) < 0)
                    newProductionDate = currentDate;
                packNote.setProductionDate(newProductionDate);
                pdPackingNote.updatePNProductionDate(packNote.getID(), newProductionDate);
                Transaction.commit();
                if(proxyPL != null)
                    proxyPL.setWarningMessage(res.getString("msgChangeProductionDate") + " " + newProductionDate);
            }
        }
        if(delVarsProcessed != null && delVarsProcessed.size() != 0) {
            boolean notOnlyProcessedDelVars = false;
            for(DeliveryVariations delVars : delVarsProcessed) {
                if(!delVars.isOnlyProcessed()){
                    notOnlyProcessedDelVars = true;
                    break;
                }
            }
            // A cancel note is created with status PN 40 and sequence 2 when any variation is more
            // than only processed, or when all quantities added up to zero. The note number is
            // reset so create assigns a new one.
            if(notOnlyProcessedDelVars || pnToCancel) {
                pnCreated = true;
                packNote.setNoteNumber(0L);
                packNote.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "40", session.getLocale())));
                packNote.setSequenceNumber((byte) 2);
                pdPackingNote.create(packNote);
                if(proxyPL != null) {
                    proxyPL.setMessage("\t\t" + res.getString("_Create_cancel_packing_note") + " " + packNote.getNoteNumber());
                }
            }
            for(Iterator<DeliveryVariations> itDelVars = delVarsProcessed.iterator(); itDelVars.hasNext();) {
                DeliveryVariations delVars = itDelVars.next();
                // Only-processed variations are detached from any note and marked processed. They
                // are stored here only when no note ID exists; otherwise the loop below stores
                // them.
                if(delVars.isOnlyProcessed()) {
                    delVars.setPackingNote(null);
                    delVars.setProcessed(true);
                    if(proxyPL != null) {
                        proxyPL.setMessage("\t\t" + res.getString("The_Following_Product") + " " + delVars.getProduct().getCode()
                                + " " + res.getString("having") + res.getString("msgSPSize") + " " + delVars.getSizeDefinition().getCode()
                                + " " + res.getString("and") + res.getString("Finishing_Method") + " " + delVars.getFinishingMethod().getCode()
                                + " " + res.getString("not_active_counted_and_processed"));
                    }
                    if(packNote.getID() == -1)
                        pdDeliveryVariations.storeInfo(delVars);
                }
                if(packNote.getID() != -1) {
                    // Unsaved variations get this note as their cause note. On a unique-index
                    // clash, the amount is added to the existing row instead. If no such row is
                    // found, the original exception is rethrown.
                    if(delVars.getID() == -1) {
                        delVars.setCauseNote(packNote);
                        try {
                            pdDeliveryVariations.create(delVars);
                        }catch(UniqueConstrainedException ex) {
                            DeliveryVariations delVarTemp =
                                    pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(delVars.getDistributionPoint().getID(),
                                    delVars.getProduct().getID(), delVars.getSizeDefinition().getID(),
                                    delVars.getFinishingMethod().getID(),
                                    delVars.getPackingNote() != null ? delVars.getPackingNote().getID() : -1,
                                    delVars.isProcessed(), delVars.getDeliveryDate(), delVars.getOrigin(),
                                    delVars.getCauseNote() != null ? delVars.getCauseNote().getID() : -1,
                                    delVars.isUpdateRentQty(), delVars.getSoilCountSubType(),
                                    delVars.getReference(), delVars.getWebOrderLine() == null ? -1 : delVars.getWebOrderLine().getID(),
                                    delVars.getID(),
                                    delVars.getReasonCode() != null ? delVars.getReasonCode().getID() : -1,
                                    delVars.getAdjustmentReason() != null ? delVars.getAdjustmentReason().getID() : -1);
                            if(delVarTemp != null) {
                                delVarTemp.setAmount(delVarTemp.getAmount() + delVars.getAmount());
                                pdDeliveryVariations.storeInfo(delVarTemp);
                            }else
                                throw ex;
                        }
                    }else {
                        // Variations that already exist are linked to this note and updated.
                        delVars.setPackingNote(packNote);
                        pdDeliveryVariations.storeInfo(delVars);
                    }
                }
            }
            Transaction.commit();
        }
        // Explains why no note was made. A stop delivery point mismatch takes precedence over an
        // existing packing note.
        if(!pnCreated) {
            String messageStr = "\t\t" + res.getString("_No_products_to_be");
            if(!linkToRouteStop)
                messageStr += " " + res.getString("msgStopDeliveryPointNotMatch");
            else if(packNoteFound) {
                // Looks up the existing note for the same distribution point, date, plant
                // department and bulk note so that its number can be reported.
                PackingNote dupPack = pdPackingNote.getPackingNote(stdDelivery != null ? stdDelivery.getDistributionPoint().getID() : standaloneDP.getID(),
                        deliveryDate, 0, pd != null ? pd.getID() : -1, bulkPN != null ? bulkPN.getID() : -1);
                if(dupPack == null)
                    messageStr += " " + res.getString("because_a_packing");
                else {
                    String pattern = res.getString("because_a_packing_note_number");
                    MessageFormat message1 = new MessageFormat("");
                    message1.applyPattern(pattern);
                    // The note number is passed as a string so MessageFormat does not apply locale
                    // digit grouping to it.
                    String message = message1.format(new String[]{"" + dupPack.getNoteNumber()});
                    messageStr += " " + message;
                    // The original and changed delivery dates are added only when the existing
                    // note's delivery date was moved.
                    if(ABSUtil.compareSQLDates(dupPack.getOriginalDate(), dupPack.getDeliveryDate()) != 0) {
                        pattern = res.getString("msgDeliveryDateChanged");
                        message1 = new MessageFormat("");
                        message1.applyPattern(pattern);
                        message = message1.format(new String[]{"" + dupPack.getOriginalDate(), "" + dupPack.getDeliveryDate()});
                        messageStr += " " + message;
                    }
                }
            }
            if(proxyPL != null)
                proxyPL.setMessage(messageStr);
        }
        return generatePackNotes;
    }// </editor-fold>
}
