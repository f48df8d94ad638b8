package obvatia.bl.billing;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class SettlementAndSoilCountProcessing implements obvatia.bl.MethodObject {

    ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    ABSResourceBundle resSettlement = ABSResourceBundle.getBundle("CompleteSettlement_Res");
    private Session session
            = obvatia.bl.session.AppServer.getCurrentSession();

    IPDRouteControl pdRouteControl;
    IPDDepartment pdDepartment;
    IPDDistributionPoint pdDistributionPoint;
    IPDSoilTicket pdSoilTicket;
    IPDDeliveryVariations pdDeliveryVariations;
    IPDPackingNote pdPackingNote;
    IPDStop pdStop;
    IPDRouteStop pdRouteStop;
    IPDProductListPerCustomer pdProductListPerCustomer;
    IPDTransportArticle pdTransportArticle;

    protected void writeDeliveryVariationsSoilCountBagTag(SoilHeader soilHeader, SoilLine soilLine, int qtySoil, int qtyHeavySoil, int qtyCleanReturn) throws Exception {
        String errorMessage = res.getString("msgCompleteSoilTicket_13");
        try {
            // Only lines with a non-zero delayed even exchange produce delivery variations; for
            // all others nothing is written.
            if (soilLine.getDelayedEvenExchange() == 0) {
                return;
            }
            DeliveryVariations dvSoilCount = new DeliveryVariations();
            // The header is cast to SoilCount, so callers must pass a SoilCount; any other
            // SoilHeader raises ClassCastException.
            dvSoilCount.setDistributionPoint(new obvatia.bl.customer.DistributionPoint(((SoilCount) soilHeader).getDistributionPoint().getID()));
            dvSoilCount.setProduct(new Product(soilLine.getProduct().getID()));
            dvSoilCount.setSizeDefinition(new SizeDefinition(soilLine.getSizeDefinition().getID()));
            dvSoilCount.setFinishingMethod(new FinishingMethod(soilLine.getFinishingMethod().getID()));
            dvSoilCount.setOrigin(1);
            dvSoilCount.setFixedAmount(false);
            dvSoilCount.setProcessed(false);
            dvSoilCount.setPackingNote(null);
            dvSoilCount.setCauseNote(null);
            dvSoilCount.setUpdateRentQty(false);
            dvSoilCount.setAdjustmentReason(null);
            dvSoilCount.setReference(null);
            dvSoilCount.setSoilCountDate(soilHeader.getCountDate());

            // Without a bag tag, no delivery date is set on the variations.
            if (((SoilCount) soilHeader).getBagTag() != null) {
                dvSoilCount.setDeliveryDate(((SoilCount) soilHeader).getBagTag().getPlannedDeliveryDate());
            }

            // sub type 1: soil
            if (qtySoil > 0) {
                dvSoilCount.setAmount(qtySoil);
                // Each positive quantity is written as its own variation row, distinguished only
                // by sub type, so the same object is reused and only amount and sub type change
                // between the three blocks.
                dvSoilCount.setSoilCountSubType(1);
                try {
                    // A row with the same key already existing raises UniqueConstrainedException;
                    // the catch then adds the new quantity onto the stored row instead of creating
                    // a second one.
                    pdDeliveryVariations.create(dvSoilCount, false);
                } catch (obvatia.exceptions.UniqueConstrainedException ex) {
                    // The amount must be captured before loadInfo, which overwrites it with the
                    // stored value. Example: stored 5, new 3 gives 8.
                    int amountS = dvSoilCount.getAmount();
                    long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    // The summed soil amount is clamped at 0, so a stored total never goes
                    // negative.
                    dvSoilCount.setAmount((dvSoilCount.getAmount() + amountS) > 0 ? (dvSoilCount.getAmount() + amountS) : 0);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            } else if ((qtySoil < 0) && (qtySoil > -999)) {
                dvSoilCount.setSoilCountSubType(1);
                // A result of -1 or lower means no matching row exists, so there is nothing to
                // reduce.
                long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                if (idDelS > -1) {
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    // The reduction stops at 0. Example: stored 4 with qtySoil -6 stores 0, not
                    // -2.
                    dvSoilCount.setAmount((dvSoilCount.getAmount() + qtySoil) > 0 ? (dvSoilCount.getAmount() + qtySoil) : 0);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            }

            // sub type 4: heavy soil
            if (qtyHeavySoil > 0) {
                dvSoilCount.setAmount(qtyHeavySoil);
                dvSoilCount.setSoilCountSubType(4);
                try {
                    pdDeliveryVariations.create(dvSoilCount, false);
                } catch (obvatia.exceptions.UniqueConstrainedException ex) {
                    int amountS = dvSoilCount.getAmount();
                    long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    // Unlike the soil and negative branches, this sum is not clamped at 0.
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + amountS);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            } else if ((qtyHeavySoil < 0) && (qtyHeavySoil > -999)) {
                dvSoilCount.setSoilCountSubType(4);
                long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                if (idDelS > -1) {
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    dvSoilCount.setAmount((dvSoilCount.getAmount() + qtyHeavySoil) > 0 ? (dvSoilCount.getAmount() + qtyHeavySoil) : 0);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            }

            // sub type 5: clean return
            if (qtyCleanReturn > 0) {
                // The amount from the previous sub type is still on the object, so it must be set
                // again here before create.
                dvSoilCount.setAmount(qtyCleanReturn);
                dvSoilCount.setSoilCountSubType(5);
                try {
                    pdDeliveryVariations.create(dvSoilCount, false);
                } catch (obvatia.exceptions.UniqueConstrainedException ex) {
                    int amountS = dvSoilCount.getAmount();
                    long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    // This sum is not clamped at 0 either.
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + amountS);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            } else if ((qtyCleanReturn < 0) && (qtyCleanReturn > -999)) {
                dvSoilCount.setSoilCountSubType(5);
                long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                if (idDelS > -1) {
                    int amountS = dvSoilCount.getAmount();
                    dvSoilCount.setID(idDelS);
                    pdDeliveryVariations.loadInfo(dvSoilCount);
                    dvSoilCount.setAmount((dvSoilCount.getAmount() + qtyCleanReturn) > 0 ? (dvSoilCount.getAmount() + qtyCleanReturn) : 0);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            }

        } catch (Exception e) {
            // The exception is logged and then rethrown, so the caller still sees the failure.
            obvatia.exceptions.ExceptionHandlerServer.handleWithLogOnly(e, errorMessage);
            throw e;
        }
    }

    /**
     * Creates soil tickets for each stop of each route control that asks for them, and commits per
     * stop so that tickets already created survive a later failure.
     */
    public void createSoilTickets(obvatia.callback.CallbackObject pl, ArrayList routeControls, String dialogCode) throws obvatia.exceptions.ServerArchipelException {
        obvatia.util.ProxyCallbackProgressListenerWithLogger proxyPL = null;
        String errorMessage = "";

        try {
            proxyPL = new obvatia.util.ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "CreateSoilTickets", session, true);
            proxyPL.startProcess();

            Iterator itRC = routeControls.iterator();
            while (itRC.hasNext()) {
                RouteControl rc = (RouteControl) itRC.next();

                //lock routecontrol to be sure no one will modify routeStops,stops,...
                pdRouteControl.lockRouteControl(rc.getID());

                ArrayList stopsPerRouteControl = null;
                errorMessage = "Cannot find stops per route " + rc.getRoute().getRouteNumber() + " " + "for day" + " " + rc.getDrivingDate();
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("routeControl", 1, Long.valueOf(rc.getID()), 9);
                stopsPerRouteControl = pdStop.getCollection(sc);

                Iterator itSTOPS = stopsPerRouteControl.iterator();
                while (itSTOPS.hasNext()) {
                    Stop stop = (Stop) itSTOPS.next();

                    // Stops without a route stop cannot say whether a soil ticket is wanted, so
                    // they are skipped.
                    if (stop.getRouteStop() == null) {
                        continue;
                    }
                    pdRouteStop.loadInfo(stop.getRouteStop());

                    if (stop.getRouteStop().getSoilTickets() <= 0) {
                        continue; //this stop should not have soil ticket
                    }

                    // 0 means no existing ticket. A lookup that fails for any other reason also
                    // leaves 0 and only reports the error, so creation is still attempted.
                    long soilTicketID = 0;
                    try {
                        errorMessage = "Cannot find soilticket for stop " + stop.getStopNumber() + " " + "/route" + " " + rc.getRoute().getRouteNumber()
                                + " " + "/day" + " " + rc.getDrivingDate() + " " + "/customer" + " " + stop.getCustomer().getNumber();

                        soilTicketID = obvatia.bl.HelperService.getIDByCode("SOILTICKET", "STOP_ID", "SOILTICKET_ID", Long.valueOf(stop.getID()));
                    } catch (obvatia.exceptions.ExhaustedResultSetException ex) {
                        // no soil ticket exists yet for this stop
                    } catch (Exception e) {
                        proxyPL.setErrorMessage(errorMessage + e.getMessage());
                    }

                    // Existing tickets are never duplicated; a rerun only reports them.
                    if (soilTicketID == 0) {
                        createSoilTicket(proxyPL, rc, stop);
                        obvatia.dal.Transaction.commit();
                    } else {
                        proxyPL.setMessage("For stop " + stop.getStopNumber() + " " + "soil ticket is already generated!");
                    }
                }
                // The route control is flagged even when some of its stops produced no ticket.
                pdRouteControl.updateColumn("RouteControl", "SOILTICKETSPRINTED", rc.getID(), "Y");
            }

        } catch (obvatia.exceptions.ServerArchipelException | obvatia.util.ProcessCancelledException e) {
            // errorMessage holds the context of the last step that was started, so the report
            // names the route or stop being processed.
            proxyPL.setErrorMessage(errorMessage + " " + e.getMessage());
            obvatia.exceptions.ExceptionHandlerServer.handle(e, errorMessage);
        } finally {
            // If the listener constructor itself threw, proxyPL is still null here.
            proxyPL.endProcess(session);
        }
    }

    /**
     * Builds one ticket with a line per eligible soil product of the customer on the driving date.
     * Failures are reported through proxyPL and not thrown.
     */
    protected void createSoilTicket(obvatia.util.ProxyCallbackProgressListener proxyPL, RouteControl routeControl, Stop stop) {
        String errorMessage = "";
        try {
            SoilTicket soilTicket = new SoilTicket();
            soilTicket.setCustomer(stop.getCustomer());
            soilTicket.setStop(stop);
            soilTicket.setRouteControl(routeControl);
            soilTicket.setRouteStopNumber(stop.getStopNumber());
            soilTicket.setInvoiceNumber(0L);
            soilTicket.setInvoiceDate(routeControl.getDrivingDate());
            soilTicket.setProcessBusinessUnit(getActualBusinessUnit());
            // The ABS max date marks count, import and export as not happened yet.
            soilTicket.setCountDate(obvatia.util.ABSUtil.getABSMaxDate());
            soilTicket.setImportDate(obvatia.util.ABSUtil.getABSMaxDate());
            soilTicket.setExportDate(obvatia.util.ABSUtil.getABSMaxDate());
            soilTicket.setEmployee(null);
            soilTicket.setAllSoilTicketsLines(new ArrayList());

            errorMessage = "Cannot find soil lines";
            ArrayList soilPLPC = pdProductListPerCustomer.getSoilPLPC(stop.getCustomer(), routeControl.getDrivingDate());
            if (soilPLPC != null) {
                Iterator itSoilPLPC = soilPLPC.iterator();
                while (itSoilPLPC.hasNext()) {
                    // Once at least one product is read, the "Cannot find soil lines" context is
                    // cleared.
                    errorMessage = "";
                    ProductListPerCustomer plpc = (ProductListPerCustomer) itSoilPLPC.next();
                    // no soil lines for uniquely coded merchandise of type 2 or for special sizes
                    if (
                        ( (plpc.getProduct().getTypeOfMerchandise() != 2)) 
                        ||  
                        ((plpc.getProduct().getTypeOfMerchandise() == 2) && plpc.isCodeUniquely() == false)
                        )
                    {
                        // Special sizes are excluded even for products that pass the merchandise
                        // check.
                        if ((plpc.getSizeDefinition().getID() != pdProductListPerCustomer.getSpecialSizeID())) {
                            SoilTicketLine stl = new SoilTicketLine(-1L);
                            stl.setProduct(plpc.getProduct());
                            stl.setSizeDefinition(plpc.getSizeDefinition());
                            stl.setFinishingMethod(plpc.getFinishingMethod());
                            stl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                            stl.setUnrelatedLoan(false);
                            // 'I' marks the line to be inserted when the ticket is created.
                            stl.setDbFlag('I');
                            soilTicket.getAllSoilTicketsLines().add(stl);
                        }
                    }
                }
            }

            // A ticket with no lines is never stored; only an error is reported.
            if (soilTicket.getAllSoilTicketsLines() == null || soilTicket.getAllSoilTicketsLines().size() == 0) {
                proxyPL.setErrorMessage("No soil lines found. Soil ticket for stop " + stop.getStopNumber() + " " + "cannot be created.");
            } else {
                errorMessage = "Cannot create soil ticket for stop " + stop.getStopNumber();
                pdSoilTicket.create(soilTicket);
                proxyPL.setMessage("For stop " + stop.getStopNumber() + " " + "generated soil ticket" + " " + soilTicket.getSoilTicketNumber());
            }
        } catch (obvatia.exceptions.ServerArchipelException | obvatia.util.ProcessCancelledException e) {
            proxyPL.setErrorMessage(errorMessage + " " + "Soil ticket for stop" + " " + "cannot be created");
        }
    }

    /**
     * Builds and stores a correction packing note dated on the invoice date, with one line per
     * product, size and finishing method, addressed to the first distribution point of the
     * customer's first department.
     */
    private PackingNote createCorrectionDeliveryNote(InvoiceHeader invoice, ArrayList invoiceLines) throws Exception {
        PackingNote pn = new PackingNote();
        ArrayList pnl = new ArrayList(invoiceLines.size());

        obvatia.bl.customer.Department dep = new obvatia.bl.customer.Department(pdDepartment.getFirstDepartmentOfCustomer(invoice.getCustomer().getID()));
        pdDepartment.loadInfo(dep);
        obvatia.bl.customer.DistributionPoint dip = new obvatia.bl.customer.DistributionPoint(pdDistributionPoint.getFirstDistributionPointOfDepartment(dep.getID(), false));
        pdDistributionPoint.loadInfo(dip);

        pn.setNoteNumber(pdPackingNote.getNoteNumber(getActualBusinessUnit().getCode()));
        pn.setProductionDate(invoice.getInvoiceDate());
        pn.setDeliveryDate(invoice.getInvoiceDate());
        pn.setStatus(new Status(obvatia.bl.session.AppServer.getInstance().getStatusID("PN", "10", session.getLocale())));
        pn.setRemark(resSettlement.getString("msgCompleteSettlement_24"));
        pn.setDistributionPoint(dip);
        pn.setDeliveryPoint(dip.getDeliveryPoint());
        pn.setTransportArticle((obvatia.bl.customer.TransportArticle) pdTransportArticle.getDefaultTransportArticle());
        pn.setProcessBU(getActualBusinessUnit());
        pn.setInvoiceBU(invoice.getInvoiceBusinessUnit());
        pn.setPlantDepartment(session.getDefaultPlantDepartmentForSession());
        // A plant department is required; without one the note is not created.
        if (pn.getPlantDepartment() == null) {
            throw new obvatia.exceptions.ServerArchipelException(resSettlement.getString("msgCompleteSettlement_26"));
        }

        pn.setRoute(invoice.getRouteStop() != null ? invoice.getRouteStop().getRoute() : null);
        if (invoice.getStop() != null) {
            pdStop.loadInfo(invoice.getStop());
        }
        pn.setStop(invoice.getStop());
        // 0 is used as the stop number when the invoice has no stop.
        pn.setStopNumber(invoice.getStop() != null ? invoice.getStop().getStopNumber() : 0);
        pn.setRouteControl(invoice.getRouteControl());
        pn.setSequenceNumber((byte) 1);
        pn.setOccupancy(dep.getOccupancy());
        pn.setInvoiceHeaderShortCut(invoice);
        pn.setOriginalDate(invoice.getInvoiceDate());
        pn.setEndDateForUse(invoice.getInvoiceDate());
        pn.setOrigin(3);
        pn.setDayNumber(ABSUtil.getABSDayOfWeek(invoice.getInvoiceDate()));
        pn.setCorrectedNoteNumber(0L);
        pn.setConsignmentNoteID(-1L);

        //PN-lines are grouped by product, size and finishing method
        java.util.Iterator it = invoiceLines.iterator();
        while (it.hasNext()) {
            InvoiceLineProduct invoiceline = (InvoiceLineProduct) it.next();

            //add to an existing line of the same product, size and finishing method
            PackingNoteLine pnlFound = getExistingPackingNoteLine(pnl, invoiceline);
            if (pnlFound != null) {
                // Quantities of lines with the same product, size and finishing method are summed.
                // Example: 3 and -1 give one line of 2. The cast to int drops any fraction.
                pnlFound.setDeliveredAmount(pnlFound.getDeliveredAmount() + (int) invoiceline.getAdjustmentDeliveredQty());
                pnlFound.setInvoiceHeader(invoice);
                continue;
            }

            PackingNoteLine line = new PackingNoteLine();
            line.setDbFlag('I');
            line.setProduct(invoiceline.getProduct());
            line.setSizeDefinition(invoiceline.getSizeDefinition());
            line.setFinishingMethod(invoiceline.getFinishingMethod());
            line.setDeliveredAmount((int) invoiceline.getAdjustmentDeliveredQty());
            line.setCustomCode(invoiceline.getCode());
            // Descriptions longer than 30 characters are cut to their first 29; those of exactly
            // 30 are kept whole.
            if (invoiceline.getDescription() != null && invoiceline.getDescription().length() > 30) {
                line.setCustomDesc(invoiceline.getDescription().substring(0, 29));
            } else {
                line.setCustomDesc(invoiceline.getDescription());
            }
            line.setAdjustmentReason(invoiceline.getAdjustmentReason());
            line.setOrigin(3);
            line.setInvoiceHeader(invoice);
            line.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(invoice.getInvoiceDate(), invoice.getCustomer().getID(), invoiceline.getProduct().getID(),
                    invoiceline.getSizeDefinition().getID(), invoiceline.getFinishingMethod().getID()));
            line.setPackingNote(pn);
            pnl.add(line);
        }

        pn.setAllPackingNoteLines(pnl);
        pdPackingNote.create(pn);

        return pn;
    }

    /**
     * Returns the first line matching on product, size and finishing method, or null for a null or
     * empty list.
     */
    private PackingNoteLine getExistingPackingNoteLine(ArrayList pnls, InvoiceLineProduct il) {
        if (pnls == null || pnls.size() < 1) {
            return null;
        } else {
            java.util.Iterator it = pnls.iterator();
            while (it.hasNext()) {
                PackingNoteLine pnl = (PackingNoteLine) it.next();
                if (il.getProduct().equals(pnl.getProduct())
                        && il.getSizeDefinition().equals(pnl.getSizeDefinition())
                        && il.getFinishingMethod().equals(pnl.getFinishingMethod())) {
                    return pnl;
                }
            }
        }

        return null;
    }

    /**
     * The long date is converted before the lookup. Any failure is handed to the handler, and null
     * is returned if it does not throw.
     */
    public SoilCount getSoilCount(long dipID, long customerID, long ldate, boolean loadCircInventory, boolean alsoLoanProd) throws obvatia.exceptions.ServerArchipelException {
        java.sql.Date date = obvatia.util.ABSUtil.fromLongToDate(ldate);
        try {
            return getSoilCount(dipID, customerID, date, false, loadCircInventory, false, alsoLoanProd, null);
        } catch (Exception e) {
            obvatia.exceptions.ExceptionHandlerServer.handle(e);
            return null;
        }
    }

    /**
     * Same as the five-argument overload with false for the last flag.
     */
    public ArrayList getSoilCounts(RouteControl routeControl, boolean loadDeliveryScheme, boolean loadCircInv, long stop_id) throws obvatia.exceptions.ServerArchipelException {
        return getSoilCounts(routeControl, loadDeliveryScheme, loadCircInv, stop_id, false);
    }

}
