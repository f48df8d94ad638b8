package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {

    ABSResourceBundle res;

    private Session session = AppServer.getCurrentSession();

    private Status genPackingNoteStatus;
    private Status prePackingNoteStatus;
    private DeliveryService deliveryService;
    private IPDCustomer pdCustomer;
    private IPDPackingNote pdPackingNote;
    private IPDRoute pdRoute;
    private IPDRouteStop pdRouteStop;
    private IPDStop pdStop;
    private IPDRouteControl pdRouteControl;
    private IPDLanguage pdLanguage;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDStraightEvenReturn pdStraightEvenReturn;

    private boolean hasBagTags;
    private boolean hasExtraBags;
    private boolean hasScrutinyModule;
    private boolean generatePrePackingNotes;

    private ArrayList<String> dvToBeUpdated;

    /**
     * Key for de-duplicating route stops by route stop ID together with customer ID.
     */
    public static class UniqueRouteStop {
        private long ID;
        private long customerID;

        public UniqueRouteStop(long ID, long customerID) {
            this.ID = ID;
            this.customerID = customerID;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof UniqueRouteStop)) {
                return false;
            }

            UniqueRouteStop r = (UniqueRouteStop) obj;

            return (this.ID == r.ID && this.customerID == r.customerID);
        }

        @Override
        public int hashCode() {
            // Concatenating without a separator makes different pairs share a hash (1,23 and 12,3
            // both give "123"). This only costs collisions, because equals compares both fields.
            return ("" + ID + customerID).hashCode();
        }
    }

    /**
     * Generates packing notes for each route control in the list, one route stop at a time. An
     * empty or null list returns before the sequence lock is taken. Cancellation rolls back the
     * open transaction. A sequence failure ends the run without a message. Any other error is
     * reported and logged. The finally block always releases the lock, flushes dvToBeUpdated and
     * ends progress reporting.
     */
    public void generatePackingNotes(CallbackObject pl, long plantID, long businessUnitID, Date deliveryDate,
                                     ArrayList routeControls, String minPackingDepartmentCode, String maxPackingDepartmentCode,
                                     Date productionDate, Time packDeadlineDate, boolean skipDepartments, String dialogCode, int ssRestrictGeneratePN, boolean fromExchangeCart, boolean isSplitByReference) throws ServerArchipelException {
        BusinessUnit processBU = new BusinessUnit(businessUnitID);
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "GeneratePackingNotes", session);

        if (routeControls == null || routeControls.isEmpty()) {
            return;
        } else {
            dvToBeUpdated = new ArrayList<>();
        }

        try {
            // The delivery note sequence stays locked for the whole run. The finally block
            // releases it on every exit path.
            PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
            proxyPL.startProcess();
            writePNSelections(proxyPL, plantID, businessUnitID, deliveryDate, routeControls, minPackingDepartmentCode, maxPackingDepartmentCode, productionDate, packDeadlineDate, skipDepartments);
            processBU = pdBusinessUnit.getBusinessUnitCodeAndDesc(businessUnitID);
            genPackingNoteStatus = deliveryService.getStatus("PN", "10");
            if (generatePrePackingNotes) {
                prePackingNoteStatus = deliveryService.getStatus("PN", "60");
            }
            // Resets the per-customer record of bag tags created, which processExtraBagTags reads
            // after all routes are done.
            pdPackingNote.setBtCreatedPerCust(new Hashtable<>());
            Iterator it = routeControls.iterator();
            int noOfRouteStops = 0;
            // First pass: loads each route's active route stops and inactive stops, and counts the
            // stops so the progress bar gets its total. Routes whose invoices are already
            // generated (status 3), or that have scrutiny status 10 with the scrutiny module on,
            // are left unloaded. The second pass only warns for those routes.
            while (it.hasNext()) {
                RouteControl routeControl = (RouteControl) it.next();
                if (routeControl.getRoute() == null) {
                    pdRouteControl.loadInfo(routeControl);
                }
                pdRoute.loadInfo(routeControl.getRoute());
                if ((routeControl.getInvoicesGenStatus() != 3)) {
                    if (!hasScrutinyModule || (hasScrutinyModule && routeControl.getScrutinyStatus() != 10)) {
                        routeControl.getRoute().setAllRouteStops(pdRouteStop.getRouteStopsAtCustomersToDeliver(routeControl, (routeControl.getRoute().getPutUpReportPerCustomer() == 1)));
                        if (routeControl.getRoute().getAllRouteStops() != null) {
                            noOfRouteStops += routeControl.getRoute().getAllRouteStops().size();
                        }
                        routeControl.getRoute().setAllInactiveStops(pdStop.getInactiveStopsForInactiveCustomers(routeControl, (routeControl.getRoute().getPutUpReportPerCustomer() == 1)));
                    }
                }
            }

            proxyPL.setNoOfUnitsBar(noOfRouteStops);

            it = routeControls.iterator();
            while (it.hasNext()) {
                RouteControl routeControl = (RouteControl) it.next();
                proxyPL.setMessage(res.getString("Process_Route_Control") + " " + routeControl.getRoute().getRouteNumber());
                Date pnProductionDate = productionDate;
                Date pnProductionDateCalc = productionDate;
                int packDay = -1;
                if(productionDate == null) {
                    // loadInfo may replace the route object, so the route with its already loaded
                    // stops is kept and put back afterwards.
                    Route r = routeControl.getRoute();
                    pdRouteControl.loadInfo(routeControl);
                    routeControl.setRoute(r);
                    pnProductionDate = routeControl.getDrivingDate();
                    packDay = routeControl.getPackingDay() != null ? (int) routeControl.getPackingDay().getID() : -1;
                    // Shift the production date to the packing day before the driving date,
                    // falling back to the driving date when that day is already past
                    if (packDay > 0) {
                        int drivingDay = ABSUtil.getABSDayOfWeek(pnProductionDate);
                        // Moves back to the packing day of the same week. For example, packDay 2
                        // with drivingDay 4 adds -2 days.
                        if (packDay < drivingDay) {
                            pnProductionDate = ABSUtil.getDatePlusDays(pnProductionDate, packDay - drivingDay);
                        } else if (packDay > drivingDay) {
                            pnProductionDate = ABSUtil.getDatePlusDays(pnProductionDate, packDay - drivingDay - 7);
                        }

                        // A production date already in the past falls back to the driving date.
                        // For example, a Tuesday pack day for a Wednesday drive gives the Tuesday
                        // before, but if that Tuesday has gone by, the date stays on Wednesday.
                        if (ABSUtil.compareSQLDates(new java.util.Date(System.currentTimeMillis()), pnProductionDate) > 0) {
                            pnProductionDate = routeControl.getDrivingDate();
                        }
                    }
                    pnProductionDateCalc = pnProductionDate;
                }

                if (routeControl.getInvoicesGenStatus() == 3) {
                    proxyPL.setWarningMessage("\t" + res.getString("Invoices_are_already"));
                } else if (hasScrutinyModule && routeControl.getScrutinyStatus() == 10) {
                    proxyPL.setWarningMessage("\t" + res.getString("ScrutinyStatus_not_started"));
                } else if (routeControl.getRoute().getAllRouteStops() == null || routeControl.getRoute().getAllRouteStops().isEmpty()) {
                    proxyPL.setWarningMessage("\t" + res.getString("No_data_found_"));
                } else {
                    Iterator itInactiveStops = routeControl.getRoute().getAllInactiveStops().iterator();
                    while (itInactiveStops.hasNext()) {
                        Stop stop = (Stop) itInactiveStops.next();
                        // Each inactive stop commits on its own. A failure there is logged and the
                        // loop moves on. Cancellation and sequence failures still abort the whole
                        // run.
                        try {
                            if (stop.getID() > 0) {
                                pdStraightEvenReturn.updateRecordsForStopPerPlantDepartment(stop.getCustomer().getID(), routeControl.getDrivingDate(), stop.getID(),
                                        stop.getRouteStop() != null ? stop.getRouteStop().getDeliveryPoint() : null, routeControl.getPlant().getID(), minPackingDepartmentCode, maxPackingDepartmentCode);
                                Transaction.commit();
                            }
                        } catch (ProcessCancelledException pce) {
                            throw pce;
                        } catch (SeqNextValFailure snvfe) {
                            throw snvfe;
                        } catch (Exception ex) {
                            proxyPL.setErrorMessage(res.getString("Error_") + ex.getMessage());
                            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_packing1"));
                        }
                        proxyPL.incrementBar();
                    }

                    // A route can list the same route stop and customer pair more than once. Each
                    // pair is processed only once, so the progress bar can end short of
                    // noOfRouteStops.
                    Set<UniqueRouteStop> alreadyProcessedRouteStopSet = new HashSet<>();
                    Iterator itInner = routeControl.getRoute().getAllRouteStops().iterator();
                    while (itInner.hasNext()) {
                        RouteStop rs = (RouteStop) itInner.next();
                        UniqueRouteStop urs = new UniqueRouteStop(rs.getID(), rs.getCustomer().getID());
                        if (alreadyProcessedRouteStopSet.contains(urs)) {
                            continue;
                        } else {
                            alreadyProcessedRouteStopSet.add(urs);
                        }
                        proxyPL.setMessage(res.getString("Route_Stop") + " " + String.valueOf(rs.getStopNumber()) + " " + res.getString("Customer") + " " + Long.toString(rs.getCustomer().getNumber()));
                        // Resets to the route-level date, because a previous moved-in stop may
                        // have overwritten pnProductionDate.
                        pnProductionDate = pnProductionDateCalc;
                        try {
                            Stop stop;
                            // A route stop without a stop record (ID not above 0) gets a new
                            // status-0 stop created through setStopFields.
                            stop = new Stop(rs.getStopID());
                            if (stop.getID() > 0) {
                                pdStop.loadInfo(stop);
                                pdRouteControl.loadInfo(stop.getRouteControl());
                            } else {
                                setStopFields(routeControl, rs, stop);
                            }
                            // Straight/even-return records are refreshed only for stops that will
                            // get a packing note. Statuses 1, 2 and 4, service-only stops, and
                            // stops whose scrutiny status is not 10 or 30 are skipped; these are
                            // the same cases that only produce warnings below.
                            if (stop.getStatus() != 1 && stop.getStatus() != 4 && stop.getStatus() != 2 && stop.getServices() != 1 && (!hasScrutinyModule || (stop.getScrutinyStatus() == 10 || stop.getScrutinyStatus() == 30))) {
                                pdStraightEvenReturn.updateRecordsForStopPerPlantDepartment(stop.getCustomer().getID(), routeControl.getDrivingDate(), stop.getID(),
                                        stop.getDeliveryPoint() != null ? stop.getDeliveryPoint() : null, routeControl.getPlant().getID(), minPackingDepartmentCode, maxPackingDepartmentCode);
                                Transaction.commit();
                            }
                            // A moved-in stop (status 3) with a source stop takes its production
                            // date from the source route control's driving and packing day, using
                            // the same shift as for the route. This applies only when no explicit
                            // production date was passed.
                            if (productionDate == null && stop.getStatus() == 3 && stop.getMoveOutStop() != null) {
                                pdRouteControl.loadInfo(stop.getMoveOutStop().getRouteControl());
                                pnProductionDate = stop.getMoveOutStop().getRouteControl().getDrivingDate();
                                packDay = stop.getMoveOutStop().getRouteControl().getPackingDay() != null ? (int) stop.getMoveOutStop().getRouteControl().getPackingDay().getID() : -1;
                                if (packDay > 0) {
                                    int drivingDay = ABSUtil.getABSDayOfWeek(pnProductionDate);
                                    if (packDay < drivingDay) {
                                        pnProductionDate = ABSUtil.getDatePlusDays(pnProductionDate, packDay - drivingDay);
                                    } else if (packDay > drivingDay) {
                                        pnProductionDate = ABSUtil.getDatePlusDays(pnProductionDate, packDay - drivingDay - 7);
                                    }

                                    if (ABSUtil.compareSQLDates(new java.util.Date(System.currentTimeMillis()), pnProductionDate) > 0) {
                                        pnProductionDate = stop.getMoveOutStop().getRouteControl().getDrivingDate();
                                    }
                                }
                            }
                            if (stop.getStatus() == 1) {
                                proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_2"));
                            } else if (stop.getStatus() == 4) {
                                proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_3"));
                            } else if (stop.getStatus() == 2) {
                                try {
                                    pdStop.loadInfo(stop.getMoveToStop());
                                    pdRouteStop.loadInfo(stop.getMoveToStop().getRouteStop());
                                    pdRoute.loadInfo(stop.getMoveToStop().getRouteStop().getRoute());
                                    Date rcDrivingDate = loadDrivingDateForMoveStopRouteControl(stop.getMoveToStop().getRouteControl().getID());
                                    proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_4") + " " + stop.getMoveToStop().getRouteStop().getRoute().getRouteNumber() + " " +
                                            stop.getMoveToStop().getRouteStop().getRoute().getDescription() + " " + res.getString("Generate_Packing_5") + " " + ABSUtil.getDefaultDateFormat().format(rcDrivingDate));
                                } catch (Exception sqe) {
                                    proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_7"));
                                }
                            } else if (stop.getServices() == 1) {
                                proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_Services_1"));
                            } else if (hasScrutinyModule && (stop.getScrutinyStatus() != 10 && stop.getScrutinyStatus() != 30)) {
                                if (stop.getCustomer() != null && stop.getCustomer().getNumber() <= 0) {
                                    pdCustomer.loadCustomerShortInfo(stop.getCustomer());
                                }
                                logScrutinyStatus(proxyPL, stop);
                            } else {
                                if (stop.getStatus() == 3) {
                                    // Looks up the stop this one was moved out of. If there is
                                    // none, the stop only gets a warning and no packing note.
                                    stop.setMoveOutStop(pdStop.getMoveOutStop(stop.getID()));
                                    if (stop.getMoveOutStop() == null) {
                                        pdCustomer.loadCustomerShortInfo(stop.getCustomer());
                                        proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_6") + " " + stop.getStopNumber() + " " + stop.getCustomer().getName());
                                    } else {
                                        Date rcDrivingDate = loadDrivingDateForMoveStopRouteControl(stop.getMoveOutStop().getRouteControl().getID());
                                        stop.getMoveOutStop().getRouteControl().setDrivingDate(rcDrivingDate);
                                        pdCustomer.loadInfo(rs.getCustomer());
                                        pdLanguage.loadInfo(rs.getCustomer().getLanguage());
                                        // For a moved-in stop, the delivery date is the source
                                        // route control's driving date, while the route's own
                                        // driving date is still passed separately.
                                        processCustomer(proxyPL, rs.getCustomer(), routeControl, routeControl.getRoute(),
                                                rs, stop, processBU, stop.getMoveOutStop().getRouteControl().getDrivingDate(), routeControl.getPackingDeadline(), pnProductionDate, false, skipDepartments, false, minPackingDepartmentCode, maxPackingDepartmentCode,
                                                -1, -1, -1, -1, true, routeControl.getDrivingDate(), false, ssRestrictGeneratePN, fromExchangeCart, isSplitByReference);
                                    }
                                } else {
                                    pdCustomer.loadInfo(rs.getCustomer());
                                    pdLanguage.loadInfo(rs.getCustomer().getLanguage());
                                    processCustomer(proxyPL, rs.getCustomer(), routeControl, routeControl.getRoute(), rs, stop, processBU, routeControl.getDrivingDate(),
                                            routeControl.getPackingDeadline(), pnProductionDate, false, skipDepartments, false, minPackingDepartmentCode,
                                            maxPackingDepartmentCode, -1, -1, -1, -1, true, routeControl.getDrivingDate(),
                                            false, ssRestrictGeneratePN, fromExchangeCart, isSplitByReference);
                                }
                            }
                            // Runs after every stop, including the ones that only produced
                            // warnings. The stop-type-4 stops created here are removed again when
                            // no packing note resulted.
                            checkAndDeleteStopIfNoPN(stop);
                        } catch (ProcessCancelledException pce) {
                            throw pce;
                        } catch (SeqNextValFailure snvfe) {
                            throw snvfe;
                        } catch (Exception ex) {
                            proxyPL.setErrorMessage(res.getString("Error_") + ex.getMessage());
                            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_packing1"));
                        }
                        proxyPL.incrementBar();
                    }
                    // The route's packing status is updated only after all of its stops are
                    // processed, including those that failed.
                    pdRouteControl.updateRouteControlPackingStatus(routeControl);
                    Transaction.commit();
                }
            }
            // Extra bag tags need both options on, and they are processed once for all customers
            // collected during the run.
            if (hasBagTags && hasExtraBags) {
                processExtraBagTags(processBU, pdPackingNote.getBtCreatedPerCust());
            }
        } catch (ProcessCancelledException pce) {
            Transaction.rollback();
        } catch (SeqNextValFailure snvfe) {
        } catch (Exception ex) {
            proxyPL.setErrorMessage(res.getString("Error_") + " " + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_packing1"));
        } finally {
            PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
            updateProcessedDVNotOnPN(dvToBeUpdated);
            proxyPL.endProcess(session);
        }
    }

    /**
     * Reads the driving date of a route control directly by its ID.
     */
    private Date loadDrivingDateForMoveStopRouteControl(long routeControlID) throws ServerArchipelException {
        return HelperService.getObjectByCode("ROUTECONTROL", "DRIVINGDATE", 1, new String[]{"ROUTECONTROL_ID"}, new Object[]{routeControlID}, Date.class);
    }

    /**
     * Warns about a stop blocked by scrutiny status. Statuses other than 11, 20 and 21 add no
     * status text to the message.
     */
    private void logScrutinyStatus(ProxyCallbackProgressListener proxyPL, Stop stop) {
        String stopScrutStatus = "";
        switch (stop.getScrutinyStatus()) {
            case 11:
                stopScrutStatus = "Not Checked";
                break;
            case 20:
                stopScrutStatus = "Not Approved (Soil receiving). ";
                break;
            case 21:
                stopScrutStatus = "Not Approved (Delivery variation).";
                break;
        }
        proxyPL.setWarningMessage("\t\t" + res.getString("Stop") + " " + stop.getStopNumber() + " " + res.getString(" proxyPL_Message59")
                + " " + stop.getCustomer().getNumber() + " " + res.getString("Generate_Packing_Scrutiny_2") + stopScrutStatus);
    }

    /**
     * Fills a new stop from the route stop: status 0, marked as having contact. The stop is
     * created immediately so it has an ID before any further processing.
     */
    private void setStopFields(RouteControl routeControl, RouteStop rs, Stop stop) throws ServerArchipelException {
        stop.setRouteControl(routeControl);
        stop.setRouteStop(rs);
        stop.setCustomer(rs.getCustomer());
        stop.setStatus(0);
        stop.setStopNumber(rs.getStopNumber());
        stop.setHasContact(true);
        stop.setID(pdStop.create(stop));
    }

    /**
     * Deletes a contact stop on a route stop of type 4 when no packing notes exist for its
     * customer, route and driving date. Errors are only logged so that the caller's loop keeps
     * going.
     */
    private void checkAndDeleteStopIfNoPN(Stop stop) {
        try {
            if (stop != null && stop.isHasContact() && stop.getRouteStop() != null && stop.getRouteStop().getStopType() == 4 && stop.getRouteStop().getCustomer() != null && stop.getRouteControl() != null && stop.getRouteControl().getRoute() != null
                    && !pdPackingNote.arePackingNotesForCustomerRouteDate(stop.getRouteStop().getCustomer() != null ? stop.getRouteStop().getCustomer().getID() : -1, stop.getRouteControl().getRoute().getID(), stop.getRouteControl().getDrivingDate(), true)) {
                pdStop.remove(stop.getID());
                Transaction.commit();
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
    }

    /**
     * Delegates with deliveriesType 1 and no dialog code, reference or remarks.
     */
    public ArrayList<PackingNote> generatePackingNotes(CallbackObject pl, long businessUnitID,
                                                          ArrayList<DistributionPoint> distributionPoints, Date deliveryDate,
                                                          Date productionDate, Time packDeadlineDate, boolean isCalledFromDeliveryVarForm,
                                                          boolean isCalledFromPDA, int ssRestrictGeneratePN, boolean fromExchangeCart, boolean isSplitByReference) throws ServerArchipelException {
        return generatePackingNotes(pl, businessUnitID, distributionPoints, deliveryDate, productionDate, packDeadlineDate, isCalledFromDeliveryVarForm, null, isCalledFromPDA, 1, null, ssRestrictGeneratePN, null, null, fromExchangeCart, isSplitByReference);
    }

    public ArrayList<PackingNote> generatePackingNotes(CallbackObject pl, long businessUnitID,
                                                          ArrayList<DistributionPoint> distributionPoints, Date deliveryDate,
                                                          Date productionDate, Time packDeadlineDate, boolean isCalledFromDeliveryVarForm,
                                                          String dialogCode, boolean isCalledFromPDA, int deliveriesType, String reference, int ssRestrictGeneratePN, String pnRemark, String dnRemark, boolean fromExchangeCart, boolean isSplitByReference) throws ServerArchipelException {
        // Delegates with generatePackingNotesForRouteInProgress set to 0.
        return generatePackingNotes(pl, businessUnitID, distributionPoints, deliveryDate, productionDate,
                packDeadlineDate, isCalledFromDeliveryVarForm, dialogCode, isCalledFromPDA, deliveriesType, reference, ssRestrictGeneratePN, 0, pnRemark, dnRemark, fromExchangeCart, isSplitByReference);
    }

    public ArrayList<PackingNote> generatePackingNotes(CallbackObject pl, long businessUnitID,
                                                      ArrayList<DistributionPoint> distributionPoints, Date deliveryDate,
                                                      Date productionDate, Time packDeadlineDate, boolean isCalledFromDeliveryVarForm,
                                                      String dialogCode, boolean isCalledFromPDA, int deliveriesType, String reference, int ssRestrictGeneratePN, int generatePackingNotesForRouteInProgress, String pnRemark, String dnRemark, boolean fromExchangeCart, boolean isSplitByReference) throws ServerArchipelException {
        // Delegates with "" and "ZZZZZZZZZZ" as the packing department code bounds.
        return generatePackingNotes(pl, businessUnitID, distributionPoints, deliveryDate, productionDate, packDeadlineDate, isCalledFromDeliveryVarForm, dialogCode,
                isCalledFromPDA, deliveriesType, reference, ssRestrictGeneratePN, generatePackingNotesForRouteInProgress,
                pnRemark, dnRemark, "", "ZZZZZZZZZZ", fromExchangeCart, isSplitByReference);
    }

}
