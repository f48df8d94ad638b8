package obvatia.bl.delivery;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStockCountScheduleDist;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject{
    ABSResourceBundle res;
    private Session session = AppServer.getCurrentSession();
    private Status genPackingNoteStatus;
    private HelperService helperService;
    private BillingService billingService;
    private IPDDepartment pdDepartment;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDNonBusinessDay pdNonBusinessDay;
    private IPDStandardDelivery pdStandardDelivery;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDPackingNote pdPackingNote;
    private IPDPlantDepartment pdPlantDepartment;
    private IPDRoute pdRoute;
    private IPDRouteStop pdRouteStop;
    private IPDStop pdStop;
    private IPDRouteControl pdRouteControl;
    private IPDStockCountScheduleDist pdStockCountScheduleDist;
    private IPDLanguage pdLanguage;
    private boolean hasLoadOptimiser;
    private boolean hasAutoReplDiff;
    private boolean hasCustomerPackingNote;
    private boolean generatePrePackingNotes;
    private int srcNoDelivery;
    private PlantDepartment defPlantDepart;

    public static class HelperDay {

        public Date date;
        public int closeStatus;

        HelperDay(Date date, int closeStatus) {
            this.date = date;
            this.closeStatus = closeStatus;
        }
    }

    public static class MaxCartException extends RuntimeException {

        public MaxCartException(String message) {
            super(message);
        }
    }

    private void processCustomer(ProxyCallbackProgressListener proxyPL,
            Customer customer, RouteControl routeControl, Route route,
            RouteStop routeStop, Stop stop, BusinessUnit processBU,
            Date deliveryDate, Time packDeadlineDate, Date productionDate,
            boolean stdDelOnly, boolean skipDepartments, boolean truckPosSort,
            String minPackingDepartmentCode, String maxPackingDepartmentCode,
            long minDepartmentCode, long maxDepartmentCode,
            long minDistributionPointNo, long maxDistributionPointNo,
            boolean checkDeliveryPoint, Date bulkDeliveryDate,
            boolean includeHolidayUsageFactor, int ssRestrictGeneratePN,
            boolean fromExchangeCart, boolean isSplitByReference) throws ServerArchipelException {
        try {
            ArrayList<PackingNote> generatePackNotes = null;
            DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
            // The visit check applies only when there is no persisted stop (stop null or ID <= 0)
            // and the route stop is either absent or persisted (ID > 0); a route stop with ID <= 0
            // bypasses it entirely.
            if ( (routeStop == null || routeStop.getID() > 0) &&
                 (stop == null || stop.getID() <= 0) &&
                 !deliverySchemeProcedures.isCustomerVisited(deliveryDate, customer.getID(), false)) {
                throw new ServerArchipelException("Customer is not visited on this date !","");
            }
            if (routeStop != null && routeStop.getID() > 0) {
                pdRouteStop.loadInfo(routeStop);
            }
            // Returns -1 when delivery-point checking is off or neither stop nor route stop
            // carries a delivery point; -1 is passed on to the standard-delivery query as is.
            long deliveryPointID = getStopDeliveryPoint(routeStop, stop, checkDeliveryPoint);
            PackingNote bulkPackingNote = null;
            // For bulk customers every standard delivery below is given this one bulk note; it may
            // be null when a matching note already exists for the default plant department.
            if (customer.isBulkDelivery()) {
                bulkPackingNote = createBulkPackingNote(proxyPL, customer,
                        processBU, bulkDeliveryDate, packDeadlineDate,
                        productionDate, routeControl, route, routeStop, stop);
            }
            boolean daysPriorToDeltoGenPacN = getDaysPriorToDeltoGenPacN();
            ArrayList<StandardDelivery> standardDeliveries = pdStandardDelivery.getStandardDeliveries(customer.getID(), deliveryDate, false,
                    minPackingDepartmentCode, maxPackingDepartmentCode, minDepartmentCode,
                    maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo,
                    truckPosSort, deliveryPointID);
            // With no standard deliveries the method returns before the SRC no-delivery pass, so
            // that pass never runs for such a customer.
            if (standardDeliveries == null || standardDeliveries.isEmpty()) {
                proxyPL.setWarningMessage("\t" + res.getString("No_data_found_1"));
                return;
            }
            Department lastDepartment = null;
            ArrayList<HelperDay> helperDates = null;
            boolean departmentOK = false;
            boolean firstDeliveryOfWeek = true;
            boolean lastDeliveryOfWeek = true;
            proxyPL.setNoOfSubunitsBar(standardDeliveries.size());
            // Department-level checks run only when the department changes between consecutive
            // standard deliveries, so departmentOK, helperDates and the week flags carry over to
            // later deliveries of the same department; this relies on the query returning
            // deliveries grouped by department.
            for (Iterator<StandardDelivery> it = standardDeliveries.iterator(); it.hasNext() ;
            ) {
                StandardDelivery stdDelivery = it.next();
                stdDelivery.getDistributionPoint().getDepartment().setCustomer(customer);
                // A transport-article count of zero or less is raised to 1 before processing.
                if (stdDelivery.getNumberOfTransportArticles() <= 0) {
                    stdDelivery.setNumberOfTransportArticles((byte) 1);
                }
                // A delayed delivery is skipped before the department check, so it never becomes
                // lastDepartment; the progress bar is advanced inside
                // isStandardDeliveryDaysPriorDelayed.
                if (daysPriorToDeltoGenPacN && isStandardDeliveryDaysPriorDelayed(proxyPL, deliveryDate, stdDelivery)) {
                    continue;
                }
                if (lastDepartment == null || !lastDepartment.equals(stdDelivery.getDistributionPoint().getDepartment())) {
                    lastDepartment = stdDelivery.getDistributionPoint().getDepartment();
                    NonBusinessDay nbd = pdNonBusinessDay.getDepartmentNonBusinessDay(stdDelivery.getDistributionPoint().getDepartment(),
                            deliveryDate);
                    departmentOK = checkNonBusinessDays(stdDelivery, nbd);
                    if (departmentOK) {
                        if (skipDepartments) {
                            // Element 0 says whether the department is packed/counted on the
                            // production day; element 1, when present, decides whether it may
                            // still be processed. A counted department with only one element is
                            // treated as not OK.
                            ArrayList resultTwoElem = pdStockCountScheduleDist.isDepartmentPackedOnDay_IsStockCountFound(stdDelivery.getDistributionPoint().getID(),
                                    ABSUtil.getABSDayOfWeek(productionDate), productionDate);
                            boolean depCounted = (Boolean) resultTwoElem.get(0);
                            if (depCounted) {
                                if (resultTwoElem.size() == 2) {
                                    departmentOK = (boolean) resultTwoElem.get(1);
                                } else {
                                    departmentOK = false;
                                }
                                if (!departmentOK) {
                                    proxyPL.setMessage("\t" + res.getString("Processing_Department") +
                                            " " + stdDelivery.getDistributionPoint().getDepartment().getNumber() + ": " +
                                            res.getString("Stock_Count_not"));
                                }
                            }
                        }
                        // Helper dates are rebuilt only for standard quantity definition 2;
                        // otherwise the value left by an earlier department (or null) is passed
                        // on.
                        if (customer.getStandardQtyDefinition() == 2) {
                            helperDates = buildHelperDatesPerDepartment(deliveryDate,
                                    stdDelivery.getDistributionPoint().getDepartment(),
                                    nbd, pdNonBusinessDay);
                        }
                        firstDeliveryOfWeek = isFirstDeliveryOfWeek(deliveryDate,
                                stdDelivery.getDistributionPoint().getDepartment());
                        lastDeliveryOfWeek = isLastDeliveryOfWeek(deliveryDate,
                                stdDelivery.getDistributionPoint().getDepartment());
                    } else {
                        proxyPL.setMessage("\t" + res.getString("Processing_Department") + " " +
                                stdDelivery.getDistributionPoint().getDepartment().getNumber() + ": " +
                                (getNonBusinessDayStatus(nbd)));
                    }
                }
                // Deliveries of a rejected department are skipped but still counted on the
                // progress bar, keeping it in step with standardDeliveries.size().
                if (!departmentOK) {
                    proxyPL.incrementSubUnitsBar();
                    continue;
                }
                // Only the result of the last processed standard delivery is kept; the SRC pass
                // below sees packing notes from that call only.
                generatePackNotes = processStandardDelivery(proxyPL, stdDelivery, routeControl, route, routeStop, stop, processBU,
                        deliveryDate, packDeadlineDate, productionDate, stdDelOnly, helperDates,
                        firstDeliveryOfWeek, lastDeliveryOfWeek, minPackingDepartmentCode,
                        maxPackingDepartmentCode, bulkPackingNote,
                        includeHolidayUsageFactor, ssRestrictGeneratePN, fromExchangeCart, 
                        isSplitByReference);
                proxyPL.incrementSubUnitsBar();
            }
            // skip running this depending on src no delivery settings
            // and auto-replacement and number of distribution points.
            if (srcNoDelivery == 1 && !hasAutoReplDiff &&
                    pdDistributionPoint.getNoDistrPointsPerCustomer(customer.getID(),
                    true) == 1) {
                proxyPL.setMessage(res.getString("Processing_SRC_NO_Delivery"));
                ArrayList<ProductListPerCustomer> plpcList = pdProductListPerCustomer.getAllActiveProductListPerCustomerPerDate(
                        customer.getID(), deliveryDate, processBU.getID());
                if (plpcList != null && plpcList.size() > 0 &&
                        generatePackNotes != null && generatePackNotes.size() > 0) {
                    deleteAlreadyProcessedPLPC(plpcList, generatePackNotes);
                }
                if (plpcList != null && plpcList.size() > 0) {
                    boolean lineCreated = false;
                    boolean invoiceWhenNoSoilCount = true;
                    for (ProductListPerCustomer plpc : plpcList) {
                        plpc.setCustomer(customer);
                        if (plpc.getSrcMethod() == 3 || plpc.getSrcMethod() == 2) {
                            // Reset for each product list entry, so a skip caused by one entry
                            // does not suppress invoicing of the next.
                            invoiceWhenNoSoilCount = true; 
                            proxyPL.setMessage("\t" + res.getString("Product_Code") +
                                    " " + plpc.getProduct().getCode() + ", " +
                                    res.getString("Size") + " " + plpc.getSizeDefinition().getCode() + ", " +
                                    res.getString("Finishing_Method") + " " + plpc.getFinishingMethod().getCode() + ", " +
                                    res.getString("SrcMethod") + " " + plpc.getSrcMethod());
                            if (generatePackNotes != null && generatePackNotes.size() > 0) {
                                for (PackingNote pn : generatePackNotes) {
                                    ArrayList<PackingNoteLine> pnLines = pn.getAllPackingNoteLines();
                                    if (pnLines != null && pnLines.size() > 0) {
                                        for (Iterator<PackingNoteLine> pnLineIt = pnLines.iterator(); pnLineIt.hasNext() ;
                                        ) {
                                            PackingNoteLine pnl = pnLineIt.next();
                                            if (isPNLForPLPC(plpc, pnl)) {
                                                // A matching line with a delivered amount or
                                                // auto-replacement quantity is removed from the
                                                // in-memory note and blocks the SRC line for this
                                                // product list entry.
                                                if (pnl.getDeliveredAmount() != 0 || pnl.getAutoReplacementQty() != 0) {
                                                    pnLineIt.remove();
                                                    invoiceWhenNoSoilCount = false;
                                                    proxyPL.setMessage("\t" +
                                                            res.getString("product_skipped") +
                                                            res.getString("because_a_packing") +
                                                            " : " + pn.getNoteNumber());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (invoiceWhenNoSoilCount) {
                                // generatePackNotes is overwritten here, so later product list
                                // entries compare against the notes produced by the previous
                                // processPLPC call.
                                generatePackNotes = processPLPC(proxyPL, null, routeControl, route, routeStop, stop, processBU,
                                    deliveryDate, packDeadlineDate, productionDate,
                                    stdDelOnly, helperDates, firstDeliveryOfWeek, lastDeliveryOfWeek,
                                    minPackingDepartmentCode, maxPackingDepartmentCode,
                                    bulkPackingNote, includeHolidayUsageFactor, plpc, 
                                    fromExchangeCart, isSplitByReference);
                                if (generatePackNotes != null && generatePackNotes.size() > 0) {
                                    lineCreated = true;
                                }
                            }
                        }
                    }
                    if (!lineCreated) {
                        proxyPL.setMessage(res.getString("_No_products_to_be"));
                    }
                } else {
                    proxyPL.setMessage(res.getString("_No_products_to_be"));
                }
            }
        } catch (ProcessCancelledException pce) {
            throw pce;
        } catch (SeqNextValFailure snvfe) {
            throw snvfe;
        } catch (ServerArchipelException sae) {
            proxyPL.setErrorMessage("\t" + res.getString("Error_") + sae.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(sae, res.getString("Generate_Packing"));
            Transaction.rollback();
        } catch (MaxCartException ex) {
            if (hasLoadOptimiser) {
                proxyPL.setErrorMessage("\t" + res.getString("Unexpected_Error_") + " " + ex.getMessage());
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_Packing"));
            }
            Transaction.rollback();
        } catch (Exception ex) {
            proxyPL.setErrorMessage("\t" + res.getString("Unexpected_Error_") + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_Packing"));
            Transaction.rollback();
        }
    }

    private boolean checkNonBusinessDays(StandardDelivery stdDelivery, NonBusinessDay nbd) throws ServerArchipelException {
        // Close status 3 counts as open for this check. Example: a department closed (status 1) on
        // the delivery date is still OK if it is quantity definition 2, has moveDays != 0, and the
        // moved date has no non-business day or one with status 3.
        boolean departmentOK = (nbd == null || nbd.getCloseStatus() == 3);
        if (!departmentOK) {
            if (stdDelivery.getDistributionPoint().getDepartment().getCustomer().getStandardQtyDefinition() == 2) {
                if (nbd.getMoveDays() != 0) {
                    NonBusinessDay nonBusinessDaysForMovedDate = pdNonBusinessDay.getDepartmentNonBusinessDay(stdDelivery.getDistributionPoint().getDepartment(),
                            nbd.getMovedDate());
                    departmentOK = (nonBusinessDaysForMovedDate == null || nonBusinessDaysForMovedDate.getCloseStatus() == 3);
                }
            }
        }
        return departmentOK;
    }

    private String getNonBusinessDayStatus(NonBusinessDay nbd) {
        // Status 1 and 2 have their own texts; every other status, including 3, is shown as closed
        // including rent stop.
        return (nbd.getCloseStatus() == 1 ? res.getString("Closed") : (nbd.getCloseStatus() == 2 ? res.getString("Closed_for_delivery") : res.getString("Closed_including_rent_stop")));
    }

    private long getStopDeliveryPoint(RouteStop routeStop, Stop stop, boolean checkDeliveryPoint) {
        long deliveryPointID = -1;
        if (checkDeliveryPoint) {
            if (stop != null && stop.getDeliveryPoint() != null) {
                deliveryPointID = stop.getDeliveryPoint().getID();
            }
        }
        // A stop's delivery point takes precedence; the route stop's is used only when checking is
        // on and the stop gave none.
        if (checkDeliveryPoint && deliveryPointID < 0) {
            if (routeStop != null && routeStop.getDeliveryPoint() != null) {
                deliveryPointID = routeStop.getDeliveryPoint().getID();
            }
        }
        return deliveryPointID;
    }

    private boolean getDaysPriorToDeltoGenPacN() {
        boolean daysPriorToDeltoGenPacN = false;
        try {
            daysPriorToDeltoGenPacN = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "DAYSPRIORTODELTOGENPACN");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return daysPriorToDeltoGenPacN;
    }

    private boolean isStandardDeliveryDaysPriorDelayed(ProxyCallbackProgressListener proxyPL, Date deliveryDate, StandardDelivery stdDelivery) {
        if (stdDelivery.getMaxDaysBeforeToGenPackN() > 0) {
            Date currentDate = new Date(System.currentTimeMillis());
            // Example: delivery on day 10 with a maximum of 3 days gives day 7; if today is before
            // day 7 the delivery is not generated yet.
            if (ABSUtil.compareSQLDates(ABSUtil.getDatePlusDays(deliveryDate, -stdDelivery.getMaxDaysBeforeToGenPackN()), currentDate) > 0) {
                proxyPL.incrementSubUnitsBar();
                return true;
            }
        }
        return false;
    }

    private PackingNote createBulkPackingNote(ProxyCallbackProgressListener proxyPL,
            Customer customer, BusinessUnit processBU, Date deliveryDate,
            Time packDeadlineDate, Date productionDate, RouteControl routeControl,
            Route route, RouteStop rs, Stop stop) throws ServerArchipelException {
        long depID = pdDepartment.getBulkDepartmentOfCustomer(customer.getID());
        // -1 means the customer has no bulk department.
        if (depID == -1) {
            throw new ServerArchipelException(res.getString("msgNoBulkDepartment"));
        }
        long dipID = pdDistributionPoint.getFirstDistributionPointOfDepartment(depID, false);
        DistributionPoint dip = new DistributionPoint(dipID);
        pdDistributionPoint.loadInfo(dip);
        pdDistributionPoint.loadRelatedInfo(dip);
        pdLanguage.loadInfo(dip.getDepartment().getCustomer().getLanguage());
        // An existing not-yet-invoiced note of origin 6 for this distribution point and date is
        // reused instead of creating a second bulk note.
        PackingNote packNote = pdPackingNote.getNotInvoicedPackingNote(dip.getID(),
                deliveryDate, 6);
        if (packNote != null) {
            proxyPL.setMessage("\t" + res.getString("_Reuse_bulk_packing_note") +
                    " " + packNote.getNoteNumber());
            return packNote;
        }
        // the default plant department is looked up once and cached
        if (defPlantDepart == null) {
            defPlantDepart = pdPlantDepartment.getDefaultPlantDepartment(session.getCurrentBusinessUnit().getPlant().getID());
        }
        PlantDepartment plantDepartment = defPlantDepart;
        // When a note of origin 6 already exists for this plant department, null is returned and
        // no bulk note is attached.
        if (pdPackingNote.isPackingNoteFound(dip.getID(), deliveryDate,
                6, plantDepartment.getID(), -1)) {
            return null;
        }
        packNote = setFieldsForPackingNote(processBU, deliveryDate, packDeadlineDate,
                productionDate, dip, plantDepartment);
        if (generatePrePackingNotes) {
            int standardDeliveryLinenReduction = pdStandardDelivery.getLinenReduction(dipID, 1);
            computeStatusAndReduceFactorForPrePackingNotes(packNote,
                    customer.getLinenReduceFactor(), standardDeliveryLinenReduction);
        }
        // Without a stop the route stop is looked up by the bulk delivery point first, then with
        // -2; the route control and stop are then derived from it, overwriting the passed route
        // stop, route and route control.
        if (stop == null) {
            rs = pdRouteStop.getRouteStopForCustomerForDate(customer.getID(),
                    deliveryDate, dip.getDeliveryPoint().getID(), processBU.getID());
            if (rs == null) {
                rs = pdRouteStop.getRouteStopForCustomerForDate(customer.getID(),
                        deliveryDate, -2, processBU.getID());
            }
            route = (rs == null ? null : rs.getRoute());
            routeControl = null;
            if (route != null) {
                routeControl = pdRouteControl.getRouteControlForRouteAndDate(route.getID(),
                        deliveryDate);
            }
            if (routeControl != null) {
                stop = billingService.getStopForRouteControlAndCustomer(customer,
                        routeControl, rs);
            } else {
                stop = pdStop.getStopForCustomerForDate(customer.getID(), deliveryDate);
                if (stop != null) {
                    pdRouteControl.loadInfo(stop.getRouteControl());
                    pdRoute.loadInfo(stop.getRouteControl().getRoute());
                }
            }
        }
        if (stop != null) {
            pdStop.loadInfo(stop);
            pdRouteControl.loadInfo(stop.getRouteControl());
            pdRoute.loadInfo(stop.getRouteControl().getRoute());
            packNote.setRoute(stop.getRouteControl().getRoute());
            packNote.setRouteControl(stop.getRouteControl());
            packNote.setStop(stop);
            packNote.setStopNumber(stop.getStopNumber());
        }
        return packNote;
    }

    private PackingNote setFieldsForPackingNote(BusinessUnit processBU,
            Date deliveryDate, Time packDeadlineDate, Date productionDate,
            DistributionPoint dip, PlantDepartment pd) throws ServerArchipelException {
        // Each new note gets the table default transport article for the session locale.
        TransportArticle ta = new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE", session.getLocale()));
        PackingNote packNote = new PackingNote();
        // Note number 0 marks a note not yet numbered.
        packNote.setNoteNumber(0L);

        packNote.setProductionDate(productionDate);
        packNote.setDeliveryDate(deliveryDate);
        packNote.setEndDateForUse(deliveryDate);
        packNote.setOriginalDate(deliveryDate);
        packNote.setStatus(genPackingNoteStatus);
        packNote.setDistributionPoint(dip);
        packNote.setDeliveryPoint(dip.getDeliveryPoint());
        packNote.setPlantDepartment(pd);
        packNote.setTransportArticle(ta);
        packNote.setEmployee(null);
        packNote.setProcessBU(processBU);
        packNote.setInvoiceBU(processBU);
        packNote.setInternalProcessingBU(processBU);
        packNote.setDeadline(packDeadlineDate);
        packNote.setRemark(dip.getRemarkOnDeliveryNote(deliveryDate));
        packNote.setPnRemark(dip.getRemarkOnPackingNote(deliveryDate));
        packNote.setCleanReturn(false);
        packNote.setOccupancy((short) 100);
        packNote.setSequenceNumber((byte) 1);
        // Origin is 16 when customer packing notes are enabled, otherwise 6; the reuse and
        // existence checks above look only for origin 6.
        packNote.setOrigin(hasCustomerPackingNote ? 16 : 6);
        packNote.setConsignmentNoteID(-1);
        packNote.setStraightEvenReturn(false);
        return packNote;
    }
}
