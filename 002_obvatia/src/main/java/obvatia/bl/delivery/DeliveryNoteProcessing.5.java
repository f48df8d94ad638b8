package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each caller its own instance, so the lastPN and errorsAdded fields are not
 * shared between concurrent generation runs.
 */
@Service
@Scope("prototype")
public class DeliveryNoteProcessing implements MethodObject {
    private Session session = AppServer.getCurrentSession();
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDRouteControl pdRouteControl;
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private IPDDeliveryScan pdDeliveryScan;
    private IPDPlantDepartment pdPlantDepartment;
    private IPDStop pdStop;
    private IPDWorkstation pdWorkstation;
    private IPDStandardDeliveryLine pdStandardDeliveryLine;
    private ABSResourceBundle res;
    /**
     * Holds the packing note last produced by processDeliveryScans for the current customer. It is
     * reset to null before and after each customer so loan quantities never read a note from
     * another customer.
     */
    private PackingNote lastPN = null;
    /**
     * When false at the end of the run, the progress bar gets one extra increment. It is always
     * reset to false before the method returns normally.
     */
    private boolean errorsAdded = false;

    /**
     * Builds garment delivery notes from delivery scans per route control and customer. The
     * returned list mixes error strings with PackingNote objects. PackingNote entries are counted
     * as created notes, and their route control packing status is updated and committed. An early
     * return yields only error strings.
     */
    public ArrayList generateGarmentDNFromDeliveryScans(ProxyCallbackProgressListenerWithLogger proxyPL, long employeeID,
                                           ArrayList routeControls, ArrayList customers, ArrayList departments,
                                           ArrayList distributionPoints, Date deliveryDate,
                                           long processingPlantDepartmentID, long processBU,
                                           long internalBusinessUnitId, long internalPlantDepartmentId,
                                           int deliveryDateSelectionMode,
                                           boolean finalizePackingNotes, int plantDepartmentSelection,
                                           Date deliveryScansReferenceDate,
                                           HashMap<Long, HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerAndRouteControlId,
                                           int noOfColli)
            throws ServerArchipelException, Exception {

        ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
        // The scan procedures are initialised once here and handed to every processDeliveryScans
        // call of this run.
        scanProcedures.initialize(null);
        ArrayList errors = new ArrayList();

        DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

        try {
            boolean scanByRoute = false;
            try {
                // A failure to read the SCANBYROUTE setting is only logged and the flag stays
                // false, so the run continues.
                scanByRoute = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SCANBYROUTE");
            } catch (Exception ex) {
                scanByRoute = false;
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_getting1") + " " + "SCANBYROUTE" + " " + res.getString("systemsetting_"));
            }

            if (proxyPL != null)
                proxyPL.setMessage((finalizePackingNotes ? "(Finalizing)" : "(Generating)") + " Retrieve Delivery Scans...");

            // Search for the department to use for this company for each garment DN
            PlantDepartment plantDepartment = null;
            // An explicit processing plant department wins. Otherwise the workstation's department
            // is used, and then the first department of the plant.
            if (processingPlantDepartmentID > 0)
                plantDepartment = new PlantDepartment(processingPlantDepartmentID);
            else
                try {
                    Workstation ws = (Workstation) pdWorkstation.getWorkstation(session.getWorkstationCode(), false);
                    plantDepartment = ws.getPlantDepartment();

                    if (plantDepartment == null) {
                        long plantId = session.getCurrentBusinessUnit().getPlant().getID();
                        if (processBU > 0) {
                            try {
                                // With a process business unit, that unit's plant replaces the
                                // session plant. A lookup failure is only logged, and the session
                                // plant is kept.
                                plantId = (Long) HelperService.getObjectByCode("BUSINESSUNIT", "PLANT_ID", 1, new String[]{"BUSINESSUNIT_ID"}, new Object[]{processBU});
                            } catch (Exception e) {
                                ExceptionHandlerServer.handleWithLogOnly(e, "");
                            }
                        }
                        ArrayList plantDepartments = pdPlantDepartment.loadAll(plantId);

                        // Without any plant department no note can be assigned, so the run stops
                        // with this single error.
                        if (plantDepartments == null || plantDepartments.size() == 0) {
                            if (proxyPL != null) {
                                proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage4"));
                            }
                            errors.add(res.getString(" proxyPL_ErrorMessage4"));
                            return errors;
                        } else {
                            // Take the first plant department entry
                            Iterator plantDepartmentIterator = plantDepartments.iterator();
                            if (plantDepartmentIterator.hasNext())
                                plantDepartment = (PlantDepartment) plantDepartmentIterator.next();
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while resolving the department aborts the whole run and returns
                    // both messages.
                    if (proxyPL != null) {
                        proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage5"));
                        proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage6") + " " + ex.getMessage());
                    }
                    errors.add(res.getString(" proxyPL_ErrorMessage5"));
                    errors.add(res.getString(" proxyPL_ErrorMessage6") + " " + ex.getMessage());
                    return errors;
                }

            // Process all RouteControls
            // Retrieve entries for customer
            // Retrieve entries for department
            // Process
            Iterator itRC = null;
            // The iterator is taken before the null check below, so a null routeControls list
            // throws here and ends in the outer handler.
            itRC = routeControls.iterator();

            if (routeControls != null && routeControls.size() > 0)
                if (proxyPL != null)
                    proxyPL.setNoOfUnitsBar(routeControls.size());

            boolean ret = false;
            Iterator itCust = null;

            RouteControl rcOrig = null;
            // Declared but not read anywhere in this method.
            long routeControlID1 = -1;
            while (itRC.hasNext()) {
                rcOrig = (RouteControl) itRC.next();
                if (rcOrig.getRoute() != null) {
                    if (proxyPL != null) {
                        proxyPL.setMessage("   ");
                        proxyPL.setMessage(res.getString("msgRoute") + " " + rcOrig.getRoute().getRouteNumber());
                        proxyPL.setMessage(res.getString("msgRetrieveDeliveryScans"));
                    }
                }

                // Every route control in routeControls must have an entry in this map. A missing
                // key throws a NullPointerException, which the outer catch handles, and the
                // remaining route controls are skipped.
                itCust = deliveryPointsPerCustomerAndRouteControlId.get(rcOrig.getID()).keySet().iterator();

                CustomerLink cust = null;
                while (itCust.hasNext()) {
                    long customerID = ((Long) itCust.next()).longValue();
                    // The customer must be in the customers list. indexOf relies on CustomerLink
                    // equality by ID, and a missing customer makes get(-1) throw.
                    cust = (CustomerLink) customers.get(customers.indexOf(new CustomerLink(customerID)));

                    // Check whether the customer is visited on the delivery date; otherwise look for a stop
                    boolean processCustomer = true;
                    // A customer that is not visited on the delivery date is still processed when
                    // a stop exists for that date. If neither is the case, only a warning is
                    // shown.
                    if (customerID > -1) {
                        try {
                            boolean custVisited = deliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop(deliveryDate, customerID, true);
                            if (!custVisited)
                                processCustomer = pdStop.getStopForCustomerForDate(customerID, deliveryDate, false) != null;
                            if (!processCustomer && proxyPL != null)
                                proxyPL.setMessage(res.getString("Warning_Mgs") + ": " + res.getString("msgCustomer2") + " " + cust.getCustomerNumber() + " " + res.getString("msgNotVisited") + " " + res.getString("msgOnDate") + deliveryDate.toString());
                        } catch (ProcessCancelledException ex) {
                            // A cancelled visit check skips only this customer and records an
                            // error. The run continues with the next customer.
                            if (proxyPL != null)
                                proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage6") + " " + res.getString("msgNoDeliveryDate") + cust.getCustomerNumber() + ">");
                            errors.add(res.getString(" proxyPL_ErrorMessage6") + " " + res.getString("msgNoDeliveryDate") + cust.getCustomerNumber() + ">");
                            processCustomer = false;
                        }
                    }

                    // Remembers per department which distribution points were already checked,
                    // so their delivery scans are not retrieved twice
                    HashMap<Long, ArrayList<Long>> departmentsCheckedForDelVars = new HashMap<Long, ArrayList<Long>>();

                    if (processCustomer) {
                        ArrayList scans = new ArrayList();
                        Iterator it = departments.iterator();

                        // Delivery scans of temporary loan variations
                        ArrayList loanVariationLines = new ArrayList();

                        while (it.hasNext()) {
                            long departmentID = ((DepartmentLink) it.next()).getID();

                            // the map contains all distributionpoint ids for given customerID
                            // for which there is an entry on this route control
                            ArrayList<Long> deliveryPoints = null;
                            // The map was already dereferenced above, so this null check only
                            // guards the per-customer lookup.
                            if (deliveryPointsPerCustomerAndRouteControlId != null) {
                                HashMap<Long, ArrayList<Long>> deliveryPointsPerCustomerId = deliveryPointsPerCustomerAndRouteControlId.get(rcOrig.getID());
                                deliveryPoints = deliveryPointsPerCustomerId != null ? deliveryPointsPerCustomerId.get(customerID) : null;
                            }

                            ArrayList scans2 = new ArrayList();
                            ArrayList<Long> distrPointsCheckedForDelVars = new ArrayList<Long>();

                            long distributionPointID = -1;

                            if (departmentsCheckedForDelVars.containsKey(departmentID)) {
                                distrPointsCheckedForDelVars = departmentsCheckedForDelVars.get(departmentID);
                            }

                            // Every distribution point is tried for each department. Points
                            // belonging to other departments are filtered out below.
                            for (Object dispObjIter : distributionPoints) {
                                DistributionPointLink dispIter = (DistributionPointLink) dispObjIter;

                                distributionPointID = dispIter.getID();

                                // Skip distribution points whose department is not loaded or does not
                                // match the department being processed
                                if (departmentID != -1 && distributionPointID != -1) {
                                    DepartmentLink dispDepartment = dispIter.getDepartmentLink();
                                    if (dispDepartment == null) {
                                        String msgError = res.getString("msgGeneratePNDepartmentNotLoaded01") + " " + dispIter.getDistributionPointNumber() + " | " + dispIter.getDescription() + " " + res.getString("msgGeneratePNDepartmentNotLoaded02");
                                        StringBuilder sbStackTrace = new StringBuilder();
                                        // The stack is logged to trace where a distribution point
                                        // without a loaded department came from. The point is then
                                        // skipped and does not stop the run.
                                        StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
                                        for (int i = 1; i < stElements.length; )
                                            sbStackTrace.append("\n\t" + (i == 1 ? "Stack trace: " : "at ") + stElements[i++]);
                                        ExceptionHandlerServer.addToLog(Calendar.getInstance().getTime() + " " + "GenerateDeliveryNotes process has been affected by: " + msgError + sbStackTrace, false);
                                        continue;
                                    } else if (dispDepartment.getID() != departmentID) {
                                        continue;
                                    }
                                }

                                // Skip distribution points already checked for this department
                                if (!distrPointsCheckedForDelVars.contains(distributionPointID)) {
                                    try {
                                        // Scans are selected against the reference date when one
                                        // is given, otherwise against the delivery date.
                                        Date referenceDate = deliveryScansReferenceDate == null ? deliveryDate : deliveryScansReferenceDate;
                                        ArrayList scans3 = pdDeliveryScan.getDeliveryScansForGarmentDN(
                                                processBU > 0 ? processBU : session.getCurrentBusinessUnit().getID(),
                                                customerID, departmentID, distributionPointID, processingPlantDepartmentID, referenceDate,
                                                internalBusinessUnitId, internalPlantDepartmentId,
                                                plantDepartmentSelection, deliveryDateSelectionMode, deliveryPoints, true
                                        );

                                        scans2.addAll(scans3);

                                        // A point is only marked as checked after its scans were
                                        // fetched successfully.
                                        distrPointsCheckedForDelVars.add(distributionPointID);

                                    } catch (ResourceBusyException rbe) {
                                        if (proxyPL != null) {
                                            proxyPL.setErrorMessage(res.getString("AnotherUserGeneratesDeliveryNotes"));
                                        }
                                        errors.add(res.getString("AnotherUserGeneratesDeliveryNotes"));
                                        return errors;
                                    }
                                }
                            }

                            // The checked points are stored per department, so a department that
                            // occurs twice in the list fetches no scans a second time.
                            departmentsCheckedForDelVars.put(departmentID, distrPointsCheckedForDelVars);

                            if (scans2 != null && scans2.size() > 0) {
                                scans.addAll(scans2);
                            }
                        }

                        if (scans.size() > 0) {
                            lastPN = null;
                            // Scans are sorted with MyDeliveryScanComparator before they are
                            // grouped into packing notes.
                            if (scans != null)
                                Collections.sort(scans, new MyDeliveryScanComparator());

                            // ret accumulates with OR, so one customer that produced notes keeps
                            // it true.
                            ret = processDeliveryScans(scans, proxyPL, employeeID, deliveryDate, plantDepartment, rcOrig, processingPlantDepartmentID, null, errors, true, false, processBU, internalBusinessUnitId, finalizePackingNotes, internalPlantDepartmentId, noOfColli, scanProcedures) || ret;
                            int i = 0;
                            // loanVariationLines is never filled in this method, so this loop runs
                            // zero times as written. The code inside it is only reached if lines
                            // are added to that list.
                            while (i < loanVariationLines.size()) {
                                DeliveryVariations dv = null;
                                DeliveryScan varScan = (DeliveryScan) loanVariationLines.get(i);
                                int fullFilledQty = (int) getPackingNoteLineFullfilledQty(lastPN, varScan);
                                if (varScan.isDeliveryvariationForLoan()) {
                                    dv = new DeliveryVariations(varScan.getDeliveryVariationId());
                                    pdDeliveryVariations.loadInfo(dv);

                                    // create/update a new delivery variation entry
                                    PackingNoteGenerator pnGenerator = null;
                                    pnGenerator = Main.getBean(PackingNoteGenerator.class);
                                    DeliveryVariations tempLoandv = pnGenerator.fillDeliveryVariationsForTemporaryLoan(dv);
                                    // Only temporary-loan variations with a non-zero amount and
                                    // origin 3 produce a follow-up variation and rental
                                    // adjustments.
                                    if (tempLoandv.getAmount() != 0 && dv.getOrigin() == 3) {
                                        try {
                                            tempLoandv.setUpdateRentQty(false);
                                            pdDeliveryVariations.create(tempLoandv, false);
                                        } catch (UniqueConstrainedException ex) {
                                            // If the variation already exists, its amount is added
                                            // to the stored row. For example, a new amount of 2
                                            // raises the stored row by 2.
                                            int amountR = tempLoandv.getAmount();
                                            long idDelR = pdDeliveryVariations.getUnique(tempLoandv);
                                            tempLoandv.setID(idDelR);
                                            tempLoandv.setAmount(tempLoandv.getAmount() + amountR);
                                            pdDeliveryVariations.store(tempLoandv);
                                        }

                                        // look up the product list entry of the scanned product
                                        long plpdpID = pdProductListPerDistributionPoint.getPLPDPID(varScan.getDistributionPointLink().getID(), varScan.getProductLink().getID(), varScan.getSizeDefinitionLink().getID(), varScan.getFinishingMethod().getID());
                                        // -1 means the product, size and finishing combination is
                                        // not yet on the distribution point's list, so an entry
                                        // and its standard delivery line are created.
                                        if (plpdpID == -1) {
                                            // create a new ProductListPerDistributionPoint for productVariation
                                            ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();

                                            plpdp.setProduct(new Product(varScan.getProductLink().getID()));
                                            plpdp.setSizeDefinition(new SizeDefinition(varScan.getSizeDefinitionLink().getID()));
                                            plpdp.setFinishingMethod(varScan.getFinishingMethod());
                                            plpdp.setDistributionPoint(new DistributionPoint(varScan.getDistributionPointLink().getID()));
                                            plpdp.setOrderingMethod((byte) 2);
                                            plpdp.setHolydayUsageFactor(100);

                                            // The new entry is placed after the highest existing
                                            // count sequence. For example, a maximum of 7 gives 8.
                                            // The value is narrowed to short.
                                            int seq = pdProductListPerDistributionPoint.getMaxSequenceForDistributionPoint(plpdp.getDistributionPoint().getID()) + 1;
                                            plpdp.setCountSequence((short) seq);

                                            pdProductListPerDistributionPoint.create(plpdp);
                                            plpdpID = plpdp.getID();
                                            // An new object is created, so we need to create also a new standarddeliveryline
                                            pdStandardDeliveryLine.createNotExistingSDL(plpdpID, plpdp.getProduct().getID(), plpdp.getSizeDefinition().getID(), plpdp.getFinishingMethod().getID());
                                        }

                                        // add a productadjustment per product where there is a loan
                                        if (fullFilledQty != 0) {
                                            RentalQuantityAdjustment rentalQtyAdjustment = new RentalQuantityAdjustment();

                                            rentalQtyAdjustment.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpdpID));
                                            rentalQtyAdjustment.setAdjustmentDate(deliveryDate);
                                            rentalQtyAdjustment.setQuantity(fullFilledQty);
                                            rentalQtyAdjustment.setReasonCode(dv.getAdjustmentReason());
                                            rentalQtyAdjustment.setRemark(dv.getReference());
                                            rentalQtyAdjustment.setDeliveryVariation(dv);

                                            // get the unique rentalqty adj entry
                                            long rqaID = pdRentalQuantityAdjustment.getUnique(rentalQtyAdjustment);
                                            // An existing adjustment for the same key accumulates
                                            // the quantity. For example, 3 stored plus 2 fulfilled
                                            // gives 5.
                                            if (rqaID > 0) {
                                                // it exists already, get it load it, add the possible new qty
                                                // add the delivery variation and update the quantity
                                                rentalQtyAdjustment.setID(rqaID);
                                                pdRentalQuantityAdjustment.loadInfo(rentalQtyAdjustment);
                                                rentalQtyAdjustment.setQuantity(fullFilledQty + rentalQtyAdjustment.getQuantity());
                                                rentalQtyAdjustment.setDeliveryVariation(dv);
                                                rentalQtyAdjustment.setRemark(dv.getReference());
                                                pdRentalQuantityAdjustment.storeInfo(rentalQtyAdjustment);
                                            } else {
                                                pdRentalQuantityAdjustment.create(rentalQtyAdjustment);
                                            }
                                        }
                                    }
                                }
                                i++;
                            }
                            lastPN = null;
                        } else {
                            if (proxyPL != null) {
                                proxyPL.setMessage((res.getString("msgNoDeliveryScans")));
                            }
                        }
                    }
                }
                if (proxyPL != null) {
                    proxyPL.incrementBar();
                }
            }

            if (proxyPL != null && !errorsAdded) {
                proxyPL.incrementBar();
            }
            errorsAdded = false;

            // Each PackingNote found in errors updates its route control status and commits on its
            // own. A later failure does not roll back notes committed earlier.
            int nrDN = 0;
            Iterator it = errors.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj instanceof PackingNote) {
                    PackingNote pn = (PackingNote) obj;
                    pdRouteControl.updateRouteControlPackingStatus(pn.getRouteControl());
                    Transaction.commit();
                    nrDN++;
                    if (proxyPL != null) {
                        proxyPL.incrementBar();
                    }
                }
            }

            if (proxyPL != null) {
                proxyPL.setMessage("   ");
                proxyPL.setMessage(res.getString("msgTotalOf") + " " + nrDN + " " + res.getString("msgDeliverynotesCreated"));
            }
        } catch (Exception e) {
            // Exceptions are handled here and not rethrown. The caller receives the errors
            // gathered so far.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Caching is stopped on every exit path, including the early returns inside the try.
            Transaction.stopCaching();
        }

        return errors;
    }
}
