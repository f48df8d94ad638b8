package obvatia.bl.delivery;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {

    ABSResourceBundle res;

    private Session session = AppServer.getCurrentSession();
    private Status genPackingNoteStatus, prePackingNoteStatus;
    private DeliveryService deliveryService;
    private BillingService billingService;
    private IPDCustomer pdCustomer;
    private IPDDepartment pdDepartment;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDNonBusinessDay pdNonBusinessDay;
    private IPDStandardDelivery pdStandardDelivery;
    private IPDPackingNote pdPackingNote;
    private IPDPlantDepartment pdPlantDepartment;
    private IPDRoute pdRoute;
    private IPDRouteStop pdRouteStop;
    private IPDStop pdStop;
    private IPDRouteControl pdRouteControl;
    private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    private IPDLanguage pdLanguage;

    private boolean createRouteControl;
    private boolean isCalledFromDeliveryVarForm;
    private boolean hasBagTags;
    private boolean hasExtraBags;
    private boolean generatePrePackingNotes;
    private boolean isRouteObligated;

    private ArrayList<String> dvToBeUpdated;
    private PlantDepartment defPlantDepart;

    /**
     * A date paired with the department's close status for that date, as built by the helper dates
     * step.
     */
    public static class HelperDay {

        public Date date;
        public int closeStatus;

        HelperDay(Date date, int closeStatus) {
            this.date = date;
            this.closeStatus = closeStatus;
        }

    }

    /**
     * Builds packing notes for each distribution point on the delivery date under the business
     * unit's delivery note sequence lock. It returns the collected notes, or null on a null list,
     * on cancellation or on an unexpected error.
     */
    public ArrayList<PackingNote> generatePackingNotes(CallbackObject pl, long businessUnitID, ArrayList<DistributionPoint> distributionPoints, Date deliveryDate, Date productionDate, Time packDeadlineDate,
            boolean isCalledFromDeliveryVarForm, String dialogCode, boolean isCalledFromPDA, int deliveriesType, String reference,
            int ssRestrictGeneratePN, int generatePackingNotesForRouteInProgress, String pnRemark, String dnRemark,
            String minPackingDepartmentCode, String maxPackingDepartmentCode, boolean fromExchangeCart, boolean isSplitByReference) throws ServerArchipelException {
        // A null list returns before the sequence lock is taken, so nothing needs releasing.
        if (distributionPoints == null) {
            return null;
        }
        this.isCalledFromDeliveryVarForm = isCalledFromDeliveryVarForm;
        dvToBeUpdated = new ArrayList();
        BusinessUnit processBU = new BusinessUnit(businessUnitID);

        ProxyCallbackProgressListenerWithLogger proxyPL = null;
        if (pl != null) {
            proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "GeneratePackingNotes", session, true);
        }
        ArrayList<PackingNote> arrayPackNotes = new ArrayList<PackingNote>();
        // Starts a fresh per-customer map of created bag tags for this run; the extra bag tag step
        // after the loop reads the same map back.
        pdPackingNote.setBtCreatedPerCust(new Hashtable<Long, ArrayList<BagTag>>());

        try {
            try {
                // Taken before any packing note is built so that delivery note numbers for the
                // current business unit are drawn by one generator at a time; the matching unlock
                // is in the finally block.
                PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
                if (proxyPL != null) {
                    proxyPL.startProcess();
                }

                genPackingNoteStatus = deliveryService.getStatus("PN", "10");
                // The pre packing note status is only loaded when pre packing notes are generated;
                // otherwise it keeps its earlier value.
                if (generatePrePackingNotes) {
                    prePackingNoteStatus = deliveryService.getStatus("PN", "60");
                }

                // With an empty list and a listener the run ends with a warning. Without a
                // listener the empty loop returns an empty list.
                if (distributionPoints.isEmpty() && proxyPL != null) { // No distribution points found
                    proxyPL.setWarningMessage(res.getString("No_departements/distributionPoints_active"));
                    return null;
                }

                ArrayList<HelperDay> helperDates = new ArrayList<HelperDay>();
                boolean firstDeliveryOfWeek = true;
                boolean lastDeliveryOfWeek = true;
                if (proxyPL != null) {
                    proxyPL.setNoOfUnitsBar(distributionPoints.size());
                }
                if (generatePrePackingNotes) {
                    pl.setMessage(res.getString("GeneratePrePackingNotes"));
                }

                boolean daysPriorToDeltoGenPacN = getDaysPriorToDeltoGenPacN();
                defPlantDepart = pdPlantDepartment.getDefaultPlantDepartment(session.getCurrentBusinessUnit().getPlant().getID());
                for (DistributionPoint dPoint : distributionPoints) {
                    pdDistributionPoint.loadInfo(dPoint);

                    // if the packing note is generated from the open DV or adhoc form
                    if (isCalledFromDeliveryVarForm) {
                        String txtRemarkOnPN = dPoint.getRemarkOnPackingNote();
                        Date dateRemarkPN = dPoint.getPackRemarkEndDate();
                        String txtRemarkOnDN = dPoint.getRemarkOnDeliveryNote();
                        Date dateRemarkDN = dPoint.getDeliverRemarkEndDate();
                        dPoint.setRemarkOnPackingNote(txtRemarkOnPN);
                        dPoint.setPackRemarkEndDate(dateRemarkPN);
                        dPoint.setRemarkOnDeliveryNote(txtRemarkOnDN);
                        dPoint.setDeliverRemarkEndDate(dateRemarkDN);
                    }

                    pdDepartment.loadInfo(dPoint.getDepartment());
                    pdCustomer.loadInfo(dPoint.getDepartment().getCustomer());
                    pdLanguage.loadInfo(dPoint.getDepartment().getCustomer().getLanguage());

                    if (proxyPL != null) {
                        proxyPL.setMessage(res.getString("Processing_Customer") + " " + dPoint.getDepartment().getCustomer().getNumber());
                    }
                    PackingNote bulkPackingNote = null;

                    // Bulk delivery customers are reported and skipped here unless the department
                    // is excluded from bulk delivery. This only happens when a progress listener
                    // is present.
                    if (dPoint.getDepartment().getCustomer().isBulkDelivery() && !dPoint.getDepartment().isExcludeFromBulkDelivery() && proxyPL != null) {
                        proxyPL.setErrorMessage("	" + res.getString("msgBulkDelivery"));
                        continue;
                    }

                    StandardDelivery stdDelivery = pdStandardDelivery.getDeliveryStandard(dPoint.getID(), (byte) 1, true);
                    // A distribution point is skipped without any message when it has no standard
                    // delivery of type 1. It is also skipped when the days-prior setting is on and
                    // its packing notes are not yet due for this delivery date.
                    if (stdDelivery == null || (daysPriorToDeltoGenPacN && isStandardDeliveryDaysPriorDelayed(proxyPL, deliveryDate, stdDelivery))) {
                        // No standard delivery, or its packing notes are not to be generated for this date yet
                        continue;
                    }
                    stdDelivery.setDistributionPoint(dPoint);

                    boolean depOK = true;
                    if (!depOK && proxyPL != null) {
                        proxyPL.setMessage("	" + res.getString("Processing_Department") + " " + stdDelivery.getDistributionPoint().getDepartment().getNumber() + ": Not delivered");
                        continue;
                    }

                    NonBusinessDay nbd = pdNonBusinessDay.getDepartmentNonBusinessDay(stdDelivery.getDistributionPoint().getDepartment(), deliveryDate);
                    // The department's non-business day for the delivery date decides whether it
                    // is delivered. When it is not, the close status of nbd selects the message
                    // shown below: 1 is closed, 2 is closed for delivery, and any other value
                    // means closed including rent stop.
                    depOK = checkNonBusinessDays(stdDelivery, nbd);

                    if (depOK) {
                        // standard quantities defined by delivery date: build the helper dates
                        if (dPoint.getDepartment().getCustomer().getStandardQtyDefinition() == 2) {
                            helperDates = buildHelperDatesPerDepartment(deliveryDate, stdDelivery.getDistributionPoint().getDepartment(), nbd, pdNonBusinessDay);
                        }
                        firstDeliveryOfWeek = isFirstDeliveryOfWeek(deliveryDate, stdDelivery.getDistributionPoint().getDepartment());
                        lastDeliveryOfWeek = isLastDeliveryOfWeek(deliveryDate, stdDelivery.getDistributionPoint().getDepartment());

                        long customerID = dPoint.getDepartment().getCustomer().getID();
                        long deliveryPointID = dPoint.getDeliveryPoint().getID();
                        RouteStop routeStop = null;
                        // Day, week and year use the week-based year, so a date in early January
                        // can belong to the last week of the previous year.
                        int day = ABSUtil.getABSDayOfWeek(deliveryDate);
                        int week = ABSUtil.getWeekNumber(deliveryDate);
                        int year = ABSUtil.getYearNumberOfWeek(deliveryDate);

                        ArrayList<DeliveryScheme> delSchemes = pdCustomerDeliveryScheme.getCustomerDeliverySchemeForDay(customerID, day, true);

                        // Takes the first delivery scheme whose frequency and week offset make
                        // this week a delivery week and that yields a route stop. The customer's
                        // own delivery point is tried first, then the default delivery point -2.
                        if ((delSchemes != null) && (delSchemes.size() > 0)) {
                            Iterator iterator = delSchemes.iterator();
                            while (iterator.hasNext()) {
                                DeliveryScheme ds = (DeliveryScheme) iterator.next();
                                if (DeliverySchemeProcedures.isWeekDeliveryWeek(year, week, ds.getFrequency(), ds.getOffsetWeek()) == true) {
                                    routeStop = pdRouteStop.getRouteStopForCustomerForDate(customerID, deliveryDate, deliveryPointID, processBU.getID());
                                    if (routeStop == null) {
                                        routeStop = pdRouteStop.getRouteStopForCustomerForDate(customerID, deliveryDate, -2/*defaultdeliveryPointID*/, processBU.getID());
                                    }
                                    if (routeStop != null) {
                                        break;
                                    }
                                }
                            }
                        }
                        Route route = (routeStop == null) ? null : routeStop.getRoute();
                        RouteControl routeControl = null;
                        if (route != null) {
                            routeControl = pdRouteControl.getRouteControlForRouteAndDate(route.getID(), deliveryDate);
                        }
                        // A missing route control for the route and date is only created when
                        // createRouteControl is set; otherwise the code falls back to looking up a
                        // stop directly.
                        if ((route != null) && (routeControl == null) && createRouteControl) {
                            routeControl = createNewRouteControl(route, deliveryDate);
                        }
                        Stop stop = null;
                        if (routeControl != null) {
                            stop = billingService.getStopForRouteControlAndCustomer(dPoint.getDepartment().getCustomer(), routeControl, routeStop, routeControl.getDrivingDate());
                        } else {
                            stop = pdStop.getStopForCustomerForDate(dPoint.getDepartment().getCustomer().getID(), deliveryDate, false, dPoint.getDeliveryPoint().getID(), processBU.getID());
                            // The missing route is only reported when routes are obligated;
                            // processing of the distribution point still continues without a stop.
                            if ((stop == null) && isRouteObligated && (proxyPL != null)) {
                                String deliveryPointCode = (String) HelperService.getObjectByCode("DELIVERYPOINT", "CODE", 1, new String[]{"DELIVERYPOINT_ID"}, new Object[]{dPoint.getDeliveryPoint().getID()});
                                proxyPL.setErrorMessage(res.getString("msgErrRouteDelPointDate1") + " " + deliveryPointCode + " " + res.getString("msgErrRouteDelPointDate2"));
                            }
                            // A stop found without a route control supplies the route control and
                            // route. The route stop is cleared because the stop, not the scheme,
                            // now defines the route.
                            if (stop != null) {
                                pdRouteControl.loadInfo(stop.getRouteControl());

                                pdRoute.loadInfo(stop.getRouteControl().getRoute());
                                routeControl = stop.getRouteControl();
                                route = routeControl.getRoute();
                                routeStop = null;
                            }
                        }

                        // Every stop moved into this customer on the delivery date gets its own
                        // packing notes below. The stop already handled as the main stop is
                        // removed so it is not processed twice.
                        ArrayList<Stop> movedInStops = pdStop.getAllMoveInStops(dPoint.getDepartment().getCustomer().getID(), deliveryDate);
                        if ((movedInStops != null) && (stop != null) && (movedInStops.contains(stop))) {
                            movedInStops.remove(stop);
                        }
                        // check whether a route of the customer is already in progress
                        if (generatePackingNotesForRouteInProgress != 0) {
                            boolean continueWithNextDept = false;
                            ArrayList arCustomers = new ArrayList();
                            arCustomers.add(customerID);
                            ArrayList routeControls = null;
                            try {
                                routeControls = pdPackingNote.getRouteControlForSelectedDeliveryDate(deliveryDate, arCustomers);
                            } catch (Exception e) {
                                ExceptionHandlerServer.handleWithLogOnly(e, "");
                                routeControls = null;
                            }
                            if (routeControls != null && routeControls.size() > 0) {
                                Iterator itRouteControls = routeControls.iterator();
                                while (itRouteControls.hasNext()) {
                                    RouteControl rc = (RouteControl) itRouteControls.next();
                                    if (rc == null) {
                                        continue;
                                    }
                                    if (rc.getPocketPCStatus() == 2 || rc.getSoilcountstatus() == 3) {
                                        proxyPL.setErrorMessage(res.getString("No_packing_note_for_cust") + " " + dPoint.getDepartment().getCustomer().getNumber() + res.getString("department") + " " + dPoint.getDepartment().getNumber()
                                                + res.getString("cons_point") + " " + dPoint.getDistributionPointNumber() + " " + res.getString("can_be_generated") + " " + route.getRouteNumber());
                                        continueWithNextDept = true;
                                        break;
                                    } else if (rc.getPocketPCStatus() == 1 || rc.getPocketPCStatus() == 3 || rc.getPackingstatus() != 1 || rc.getSoilcountstatus() == 2) {
                                        if (generatePackingNotesForRouteInProgress == 2) {
                                            proxyPL.setWarningMessage(res.getString("Route") + " " + (route != null ? route.getRouteNumber() : "") + " " + res.getString("is_in_progress") + " " + res.getString("Packing_notes_for_cust") + " " + (dPoint.getDepartment().getCustomer() != null ? dPoint.getDepartment().getCustomer().getNumber() : "")
                                                    + res.getString("department") + " " + dPoint.getDepartment().getNumber() + res.getString("cons_point") + " " + dPoint.getDistributionPointNumber() + " " + res.getString("will_be_created"));
                                        } else if (generatePackingNotesForRouteInProgress == 1) {
                                            proxyPL.setWarningMessage(res.getString("Route") + " " + route.getRouteNumber() + " " + res.getString("is_in_progress") + " " + res.getString("Packing_notes_for_cust") + " " + dPoint.getDepartment().getCustomer().getNumber() + res.getString("department") + " " + dPoint.getDepartment().getNumber()
                                                    + res.getString("cons_point") + " " + dPoint.getDistributionPointNumber() + " " + res.getString("will_not_be_created"));
                                            continueWithNextDept = true;
                                        }
                                    }
                                }
                                if (continueWithNextDept) {
                                    continue;
                                }
                            }
                        }

                        try {
                            // Status 0 or no stop at all goes to the normal path below. Statuses
                            // 1, 2 and 4 only report a warning and produce no packing note for the
                            // main stop. Status 3 is built using the driving date of the stop it
                            // was moved out of.
                            if (stop != null && stop.getStatus() != 0) {
                                if (stop.getStatus() == 1) {
                                    if (proxyPL != null) {
                                        proxyPL.setWarningMessage("		" + res.getString("Generate_Packing_2"));
                                    }
                                } else if (stop.getStatus() == 4) {
                                    if (proxyPL != null) {
                                        proxyPL.setWarningMessage("		" + res.getString("Generate_Packing_3"));
                                    }
                                } else if (stop.getStatus() == 2) {
                                    if (proxyPL != null) {
                                        proxyPL.setWarningMessage("		" + res.getString("Generate_Packing_4") + " " + stop.getMoveToStop().getRouteControl().getRoute().getRouteNumber()
                                                + " " + stop.getMoveToStop().getRouteControl().getRoute().getDescription() + " " + res.getString("Generate_Packing_5") + " "
                                                + ABSUtil.getDefaultDateFormat().format(stop.getMoveToStop().getRouteControl().getDrivingDate()));
                                    }
                                } else if (stop.getStatus() == 3) {
                                    stop.setMoveOutStop(pdStop.getMoveOutStop(stop.getID()));
                                    // The driving date of the moved-out stop's route control is
                                    // reloaded and set before processStandardDelivery reads it as
                                    // the delivery date.
                                    Date rcDrivingDate = loadDrivingDateForMoveStopRouteControl(stop.getMoveOutStop().getRouteControl().getID());
                                    stop.getMoveOutStop().getRouteControl().setDrivingDate(rcDrivingDate);
                                    pdRouteControl.loadInfo(stop.getRouteControl());
                                    ArrayList<PackingNote> resArray = processStandardDelivery(proxyPL, stdDelivery, routeControl, route, routeStop, stop, processBU, stop.getMoveOutStop().getRouteControl().getDrivingDate(), packDeadlineDate, productionDate, false, helperDates, firstDeliveryOfWeek, lastDeliveryOfWeek, minPackingDepartmentCode, maxPackingDepartmentCode, bulkPackingNote, false, null, isCalledFromPDA, deliveriesType, reference, ssRestrictGeneratePN, pnRemark, dnRemark,fromExchangeCart, isSplitByReference);
                                    if (resArray != null) {
                                        arrayPackNotes.addAll(resArray);
                                    }
                                }
                            } else {
                                ArrayList<PackingNote> resArray = processStandardDelivery(proxyPL, stdDelivery, routeControl, route, routeStop, stop, processBU, deliveryDate, packDeadlineDate, productionDate, false, helperDates, firstDeliveryOfWeek, lastDeliveryOfWeek, minPackingDepartmentCode, maxPackingDepartmentCode, bulkPackingNote, false, null, isCalledFromPDA, deliveriesType, reference, ssRestrictGeneratePN, pnRemark, dnRemark, fromExchangeCart,isSplitByReference);
                                if (resArray != null) {
                                    arrayPackNotes.addAll(resArray);
                                }
                            }
                            if (movedInStops != null) {
                                Iterator itStops = movedInStops.iterator();
                                while (itStops.hasNext()) {
                                    // Reuses the stop variable, so after this loop it holds the
                                    // last moved-in stop.
                                    stop = (Stop) itStops.next();
                                    // Skips a moved-in stop only when both delivery points are
                                    // known and differ; a stop or distribution point without a
                                    // delivery point is always processed.
                                    if (!((stop.getDeliveryPoint() == null || dPoint.getDeliveryPoint() == null) || (stop.getDeliveryPoint().getID() == dPoint.getDeliveryPoint().getID()))) {
                                        continue;
                                    }
                                    pdRouteControl.loadInfo(stop.getRouteControl());
                                    stop.setMoveOutStop(pdStop.getMoveOutStop(stop.getID()));
                                    Date rcDrivingDate = loadDrivingDateForMoveStopRouteControl(stop.getMoveOutStop().getRouteControl().getID());
                                    stop.getMoveOutStop().getRouteControl().setDrivingDate(rcDrivingDate);
                                    // Moved-in stops use their own route control, route and route
                                    // stop, and the driving date of the route control they were
                                    // moved out of as the delivery date.
                                    ArrayList<PackingNote> resArray = processStandardDelivery(proxyPL, stdDelivery, stop.getRouteControl(), stop.getRouteControl().getRoute(), stop.getRouteStop(), stop, processBU, stop.getMoveOutStop().getRouteControl().getDrivingDate(), packDeadlineDate, productionDate, false, helperDates, firstDeliveryOfWeek, lastDeliveryOfWeek, minPackingDepartmentCode, maxPackingDepartmentCode, bulkPackingNote, false, null, isCalledFromPDA, deliveriesType, reference, ssRestrictGeneratePN, pnRemark, dnRemark,fromExchangeCart, isSplitByReference);
                                    if (resArray != null) {
                                        arrayPackNotes.addAll(resArray);
                                    }
                                }
                            }
                        } catch (ProcessCancelledException pce) {
                            throw pce;
                        } catch (SeqNextValFailure snvfe) {
                            throw snvfe;
                        } catch (Exception ex) {
                            if (proxyPL != null) {
                                proxyPL.setErrorMessage(res.getString("Error_") + ex.getMessage());
                            }
                            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_packing1"));
                        }
                        // Runs after the packing notes for this distribution point are processed,
                        // even when processing failed. It receives whatever stop the moved-in loop
                        // assigned last, so with moved-in stops it is the last of those rather
                        // than the stop found for the route.
                        checkAndDeleteStopIfNoPN(stop);
                    } else if (proxyPL != null) {
                        proxyPL.setMessage("	" + res.getString("Processing_Department") + " " + stdDelivery.getDistributionPoint().getDepartment().getNumber() + ": "
                                + ((nbd.getCloseStatus() == 1) ? res.getString("Closed") : ((nbd.getCloseStatus() == 2) ? res.getString("Closed_for_delivery")
                                        : res.getString("Closed_including_rent_stop"))));
                    }
                    if (proxyPL != null) {
                        proxyPL.incrementBar();
                    }
                }//End for.
                // Extra bag tags are created once for the whole run from the bag tags collected
                // per customer, and then committed before the rollback in the finally block.
                if (hasBagTags && hasExtraBags) {
                    processExtraBagTags(processBU, pdPackingNote.getBtCreatedPerCust());
                    Transaction.commit();
                }
                return arrayPackNotes;
            } catch (ProcessCancelledException pce) {
                Transaction.rollback();
                return null;
            } catch (SeqNextValFailure snvfe) {
            } catch (Exception ex) {
                if (proxyPL != null) {
                    proxyPL.setErrorMessage(res.getString("Error_") + ex.getMessage());
                }
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_packing1"));
                return null;
            }

            return null;
        } finally {
            // The sequence lock taken at the start of the outer try is released here on every exit
            // path, including early null returns, cancellation and logged errors, so no business
            // unit is left holding the delivery note sequence.
            PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");

            // Work still open when the method leaves is rolled back here; only work committed
            // earlier, such as the extra bag tag step after the loop, survives this rollback.
            Transaction.rollback();
            // Runs after the rollback, so the delivery variations collected in dvToBeUpdated
            // during this run are handled on every exit, not only on success.
            updateProcessedDVNotOnPN(dvToBeUpdated);
            if (proxyPL != null) {
                proxyPL.endProcess(session);
            }
            // The flag is a field on a prototype-scoped bean and is reset here so a later call on
            // the same instance does not inherit the delivery variation form mode.
            if (isCalledFromDeliveryVarForm) {
                isCalledFromDeliveryVarForm = false;
            }
        }
    }

    }
