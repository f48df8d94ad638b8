package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.Route;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class SettlementAndSoilCountProcessing implements MethodObject {

    ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    private Session session = AppServer.getCurrentSession();
    private ContractService contractService;
    private ApplicationAccessService applicationAccessService;

    //DAL pointers
    IPDRoute pdRoute;
    IPDCustomer pdCustomer;
    IPDDistributionPoint pdDistributionPoint;
    IPDDeliveryVariations pdDeliveryVariations;
    IPDProduct pdProduct;
    IPDPlant pdPlant;
    IPDDeliveryScheme pdDeliveryScheme;
    IPDProductListPerCustomer pdProductListPerCustomer;
    IPDCustomerActivities pdCustomerActivities;
    IPDCustomerDeliveryScheme pdCustomerDeliveryScheme ;
    IPDUniqueItemRoute pdUniqueItemRoute;
    IPDPlantDepartment pdPlantDepartment;
    IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
    IPDStandardDeliveryLine pdStandardDeliveryLine;
    IPDCleanroomBatch pdCleanroomBatch;

    /**
     * Read again from the plant setting on every call; 1 enables the delivery scheme check.
     */
    private int soilCountCheckDelScheme;
    private int noDeliveryOFRejects; // system setting

    boolean hasInternalCalc = false;

    /**
     * Writes the delivery variations for one soil line: top-up, shortage and reject on the soil
     * count variation, and abuse and loss on the replacement variation. It returns a copy of the
     * soil count variation as it stood after the top-up step.
     */
    protected DeliveryVariations writeDeliveryVariationsSoilCount(SoilHeader soilHeader, SoilLine soilLine, long routeID, long sizeStarID, int qtySoil, int qtyAbused,
                                     Date drivingDate, boolean futureDeliveryDate, boolean isFromRouteAssistant, int qtyLoss, int ssDelVarDateDetermination, long cleanroomBatchID,
                                     boolean setNotExitForNotVistingDate)
            throws Exception {
        Date date = null;
        String errorMessage = "";
        DeliveryVariations dvSoilCountCopy = new DeliveryVariations();
        try {
            Date currentDate = new Date(System.currentTimeMillis());
            Calendar cal = Calendar.getInstance();
            DeliveryVariations dvSoilCount = new DeliveryVariations();
            DeliveryVariations dvReplacement = new DeliveryVariations();
            //Added for the soil count
            long dipID = -1;
            long customerID = -1;
            long delPointID = -1;
            long departmentID = -1;
            String reference = null;
            Date dvDate = null; // Invoice date for soil ticket and count date for soil count
            Date lastVisitDate = null; // Customer last visit for soil count exchange methods 1,2
            Route lastInRoute = null;

            DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
            try {
                hasInternalCalc = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
            if (soilHeader instanceof SoilTicket) {
                customerID = ((SoilTicket) soilHeader).getCustomer().getID();
                // Soil tickets carry no distribution point, so the last distribution point of the
                // customer's last department is used. departmentID, delPointID, plantID,
                // lastVisitDate and lastInRoute stay at -1 or null for tickets.
                dipID = pdCustomer.getLastDistibutionOfLastDepartment(customerID);
                reference = String.valueOf(((SoilTicket) soilHeader).getSoilTicketNumber());
                dvDate = ((SoilTicket) soilHeader).getInvoiceDate();
            }
            long plantID = -1;
            long filterOnDeliverySchemeIdFromCpl = -1; // when a mat type is returned and it DEE scheme is defined, then filter on it.
            if (soilHeader instanceof SoilCount) {
                dipID = ((SoilCount) soilHeader).getDistributionPoint().getID();
                customerID = pdDistributionPoint.getCustomerOfDistributionPoint(dipID);
                if (((SoilCount) soilHeader).getDistributionPoint().getDepartment() == null) {
                    pdDistributionPoint.loadInfo(((SoilCount) soilHeader).getDistributionPoint());
                } //endif
                departmentID = ((SoilCount) soilHeader).getDistributionPoint().getDepartment().getID();
                reference =  ((SoilCount) soilHeader).getBatchNumber();
                dvDate = soilHeader.getCountDate();
                //check if the counted customer has visited in my dep activities - if not use the "last delivery date" for the delivery date
                if (((SoilCount) soilHeader).getDistributionPoint().getDeliveryPoint() == null) {
                    pdDistributionPoint.loadInfo(((SoilCount) soilHeader).getDistributionPoint());
                    delPointID = ((SoilCount) soilHeader).getDistributionPoint().getDeliveryPoint().getID();
                }
                // load the product when its type of merchandise is not known yet
                if (soilLine.getProduct().getTypeOfMerchandise() == 0) {
                    pdProduct.loadInfo(soilLine.getProduct());
                }
                boolean isVisited = false;
                try {
                    isVisited = deliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop(dvDate, customerID, true);
                    // In date determination mode 0, a customer who was visited on dvDate still
                    // counts as not visited when that weekday is not one of the customer's visit
                    // days for this type of merchandise. An empty or null visit day list leaves
                    // the result unchanged.
                    if (ssDelVarDateDetermination == 0) {
                        ArrayList custDays = pdCustomer.getVisitDaysOfCustomer(customerID, departmentID, soilLine.getProduct().getTypeOfMerchandise());
                        if (isVisited && custDays != null && custDays.size() > 0) {
                            int visitDay = ABSUtil.getABSDayOfWeek(dvDate);
                            if (!custDays.contains(visitDay)) {
                                isVisited = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, errorMessage);
                }
                // When the count date is not a visiting date, the variation is dated on the
                // header's last delivery date, if one is present.
                if (!isVisited && soilHeader.getLastDeliveryDate() != null) {
                    dvDate = soilHeader.getLastDeliveryDate();
                }
                if (hasInternalCalc) {
                    BusinessUnit productProcessBU = pdCustomerActivities.getProductProcessingBUforInternal(customerID, soilLine.getProduct().getID());
                    if (productProcessBU != null) {
                        plantID = productProcessBU.getPlant().getID();
                    }
                } else {
                    plantID = pdPlant.getPlantForBusinessUnit(soilHeader.getProcessBusinessUnit().getID());
                }
                // The DEE scheme filter stays -1 unless the line's exchange method marks returned
                // merchandise for a DEE delivery scheme. Later steps treat values above 0 as
                // "filter on this scheme".
                if (ProductListPerCustomer.isReturnMerchandiseForDeeDeliveryScheme(soilLine.getDelayedEvenExchange())) {
                    filterOnDeliverySchemeIdFromCpl = pdProductListPerCustomer.getHighestFreqDeliverySchemeIdFromSdl(
                            customerID, dipID, dvDate, soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(),
                            soilLine.getFinishingMethod().getID());
                }
                if( ((SoilCount) soilHeader).getDistributionPoint().getDeliveryPoint() != null)
                    delPointID = ((SoilCount) soilHeader).getDistributionPoint().getDeliveryPoint().getID();
                // The route query returns a list with the last route at index 0 and the date of
                // that visit at index 1.
                ArrayList al = pdRoute.getLastInRouteAndRouteStopAndDateOfCustomer(customerID, dvDate, soilLine.getProduct().getTypeOfMerchandise(), delPointID, false, plantID, true, filterOnDeliverySchemeIdFromCpl);
                lastInRoute = (Route) al.get(0);
                lastVisitDate = (Date) al.get(1);
                if(soilLine instanceof SoilCountLine) {
                    SoilCountLine scl = (SoilCountLine) soilLine;
                    // A non-empty location on the product list entry overrides the batch number as
                    // the reference.
                    if(scl.getPlpc() != null && scl.getPlpc().getLocation() !=null &&scl.getPlpc().getLocation().length() > 0) {
                        reference = scl.getPlpc().getLocation();
                    }
                }
            }

            int maxDayNumber = -1;
            int actualDayNumber = -1;
            // ABS day numbering is used here and in the settlement case below; both the weekday of
            // dvDate and the customer's delivery days go through ABSUtil, so they are compared on
            // the same scale.
            int dayNumber = ABSUtil.getABSDayOfWeek(dvDate);
            //Setting common for the two Delivery Variations, no ID is assigned here
            dvSoilCount.setDistributionPoint(new DistributionPoint(dipID));
            dvSoilCount.setProduct(new Product(soilLine.getProduct().getID()));
            dvSoilCount.setSizeDefinition(new SizeDefinition(soilLine.getSizeDefinition().getID()));
            dvSoilCount.setFinishingMethod(new FinishingMethod(soilLine.getFinishingMethod().getID()));
            dvSoilCount.setOrigin(1);
            dvSoilCount.setSoilCountSubType(1);
            dvSoilCount.setFixedAmount(false);
            dvSoilCount.setProcessed(false);
            dvSoilCount.setPackingNote(null);
            dvSoilCount.setCauseNote(null);
            dvSoilCount.setUpdateRentQty(false);
            dvSoilCount.setAdjustmentReason(null);
            dvSoilCount.setDeliveryDate(currentDate);
            dvSoilCount.setReference(reference);

            // A cleanroom batch replaces the reference on the soil count variation with the batch
            // number, while the replacement variation keeps the original reference.
            if (cleanroomBatchID > 0) {
                dvSoilCount.setCleanroomBatch(new CleanroomBatch(cleanroomBatchID));
                dvSoilCount.setReference(String.valueOf(pdCleanroomBatch.getNumber(cleanroomBatchID)));
            }

            PlantDepartment plantDep = null;
            // Internal calculation is only consulted for route assistant input. Otherwise the
            // route assistant takes the plant's default department and other callers take the
            // workstation's department.
            if (hasInternalCalc && isFromRouteAssistant) {
                plantDep = pdCustomerActivities.getCustProductPlantDepartForInternal(soilLine.getProduct().getID(), customerID);
            }
            // Both variations share the same plant department. The soil count variation also
            // records it as its old plant department.
            if (plantDep == null) {
                if (isFromRouteAssistant) {
                    plantDep = pdPlantDepartment.getDefaultPlantDepartment(plantID);
                } else {
                    plantDep = session.getWorkstation().getPlantDepartment();
                }
            }
            dvSoilCount.setPlantDepartment(plantDep);
            dvSoilCount.setOldPlantDepartment(plantDep);
            if ((soilHeader instanceof SoilCount)) {
                dvSoilCount.setSoilCountDate(soilHeader.getCountDate());
            }

            dvReplacement.setDistributionPoint(new DistributionPoint(dipID));
            dvReplacement.setProduct(new Product(soilLine.getProduct().getID()));
            dvReplacement.setSizeDefinition(new SizeDefinition(soilLine.getSizeDefinition().getID()));
            dvReplacement.setFinishingMethod(new FinishingMethod(soilLine.getFinishingMethod().getID()));
            dvReplacement.setOrigin(7);
            dvReplacement.setFixedAmount(false);
            dvReplacement.setProcessed(false);
            dvReplacement.setPackingNote(null);
            dvReplacement.setCauseNote(null);
            dvReplacement.setUpdateRentQty(false);
            dvReplacement.setAdjustmentReason(null);
            dvReplacement.setDeliveryDate(currentDate);
            dvReplacement.setReference(reference);
            dvReplacement.setPlantDepartment(plantDep);

            // Date determination setting 1 replaces the per-exchange-method rules below
            // completely.
            if (ssDelVarDateDetermination == 1)
            {
                // For the pack-based date determination, a soil count looks up the product list as
                // of the last visit and a soil ticket as of today. The exact size is tried first,
                // then the size star. From here on plpc is dereferenced, so it must be found by
                // one of the two lookups.
                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo((soilHeader instanceof SoilCount) ? lastVisitDate :currentDate  , customerID, soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID());
                if (plpc == null) {
                    plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo((soilHeader instanceof SoilCount) ? lastVisitDate :currentDate, customerID, soilLine.getProduct().getID(), sizeStarID, soilLine.getFinishingMethod().getID());
                }
                long paramPlantID = pdCustomerActivities.getPlantIDForProcessingBUForPLPC(plpc.getID());
                UniqueItemRoute uir = pdUniqueItemRoute.determineDeliveryDateRouteSoil(paramPlantID, customerID, delPointID, departmentID, soilLine.getProduct().getTypeOfMerchandise(), dvDate,
                               plpc.getID(), dipID, "N", true);
                // A planned out date before today is determined a second time, starting from that
                // planned date, so that the next slot is taken.
                if (ABSUtil.compareSQLDates(uir.getPlannedOutDate(), currentDate) < 0) {
                    uir = pdUniqueItemRoute.determineDeliveryDateRouteSoil(paramPlantID, customerID, delPointID, departmentID, soilLine.getProduct().getTypeOfMerchandise(), uir.getPlannedOutDate(),
                       plpc.getID(), dipID, "N", true);
                }
                // A missing planned date is only logged here. The delivery date then becomes null,
                // and the null fallback further down replaces it with today or the last visit
                // date.
                if (uir.getPlannedOutDate() == null)
                {
                    applicationAccessService.logNoPackdeterminedelivery(session, "NOPACKDETERMDELIVERY", Thread.currentThread().getStackTrace()[2], null);
                }
                dvSoilCount.setDeliveryDate(uir.getPlannedOutDate());
            } else {
                int soilLineDelayedExchange = soilLine.getDelayedEvenExchange();
                switch (soilLineDelayedExchange) {
                    case 0: {
                        // Exchange commercially - the delivery date is the current date
                        dvSoilCount.setDeliveryDate(currentDate);
                        break;
                    }
                    case 1:
                    case 8: {
                        // Next delivery date          TODO delivery based on last visit date???
                        if (soilHeader instanceof SoilTicket) {
                            dvSoilCount.setDeliveryDate(currentDate);
                        }
                        if (soilHeader instanceof SoilCount) {
                            try
                            {
                                // method 1 starts the day after the last visit, method 8 on the last visit day
                                lastVisitDate = deliverySchemeProcedures.getNextDeliveryDate(ABSUtil.getDatePlusDays(lastVisitDate, (soilLine.getDelayedEvenExchange() == 1 ? 1 : 0)), customerID, departmentID, soilLine.getProduct().getTypeOfMerchandise(), true, filterOnDeliverySchemeIdFromCpl);
                            } catch (Exception ex) {
                                // setNotExitForNotVistingDate decides whether a failing
                                // next-delivery search aborts the whole soil line or only gets
                                // logged. When it is only logged, the last visit date is kept, or
                                // today's date is used if there is none.
                                if (!setNotExitForNotVistingDate) {
                                    throw ex;
                                } else {
                                    ExceptionHandlerServer.addToLogOnly("lastVisitDate not use the next del date, for reason : " + ex.getMessage());
                                    if (lastVisitDate == null)
                                    {
                                        lastVisitDate = currentDate;
                                    }
                                }
                            }
                            if (lastVisitDate == null) {
                                lastVisitDate = currentDate;
                            }

                            dvSoilCount.setDeliveryDate(lastVisitDate);
                        }
                        break;
                    }

                    case 2: {
                        // In a week        TODO delivery based on last visit date???
                        if (soilHeader instanceof SoilTicket) {
                            dvSoilCount.setDeliveryDate(ABSUtil.getDatePlusDays(dvDate, 7));
                        }
                        if (soilHeader instanceof SoilCount) {
                            // A DEE scheme turns "in a week" into the next visiting day of that
                            // scheme after the last visit. If that search fails, today's date is
                            // used.
                            if (filterOnDeliverySchemeIdFromCpl > 0) // a DEE delivery scheme is used: next visiting day of that scheme
                            {
                                Date nextVisitDate = currentDate;
                                try {
                                    nextVisitDate = deliverySchemeProcedures.getNextDeliveryDate(ABSUtil.getDatePlusDays(lastVisitDate, 1), customerID, departmentID, soilLine.getProduct().getTypeOfMerchandise(), true, filterOnDeliverySchemeIdFromCpl);
                                } catch (Exception ex) {
                                    ExceptionHandlerServer.addToLogOnly("lastVisitDate2 not use the next del date, for reason : " + ex.getMessage());
                                }
                                dvSoilCount.setDeliveryDate(nextVisitDate);
                            } else {
                                dvSoilCount.setDeliveryDate(ABSUtil.getDatePlusDays(lastVisitDate, 7));
                            }
                        }
                        break;
                    }
                    case 3: {
                        // Settlement
                        Product product = dvSoilCount.getProduct();
                        pdProduct.loadInfo(product);
                        errorMessage = "\t\t" + res.getString("msgCompleteSoilTicket_12") + " ";

                        ArrayList customerDeliveryDays = pdCustomer.getAllDeliveryDays(customerID, product.getTypeOfMerchandise());
                        Iterator it = customerDeliveryDays.iterator();
                        while (it.hasNext()) {
                            Day day = (Day) it.next();
                            if (day.getID() > maxDayNumber) {
                                maxDayNumber = (int) day.getID();
                            }
                            // Settlement picks the latest delivery day that falls strictly before
                            // the weekday of dvDate, and keeps the highest delivery day as a
                            // fallback. Example: delivery days 1 and 4 with dvDate on day 5 give
                            // actualDayNumber 4 and maxDayNumber 4.
                            if (day.getID() < dayNumber) {
                                if (actualDayNumber <= day.getID()) {
                                    actualDayNumber = (int) day.getID();
                                }
                            }
                        }
                        // If an earlier delivery day exists in the week, the date is moved to that
                        // weekday of the same calendar week and 10 days are added. Otherwise it
                        // moves to the highest delivery day and adds 7. With no delivery days at
                        // all, maxDayNumber stays -1 and is passed on to the weekday conversion
                        // unchanged.
                        if (actualDayNumber < dayNumber && actualDayNumber > -1) {
                            cal.setTime(dvDate);
                            cal.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(actualDayNumber));
                            dvSoilCount.setDeliveryDate(ABSUtil.getDatePlusDays(new Date(cal.getTime().getTime()), 10));
                        } else {
                            cal.setTime(dvDate);
                            cal.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(maxDayNumber));
                            dvSoilCount.setDeliveryDate(ABSUtil.getDatePlusDays(new Date(cal.getTime().getTime()), 7));
                        }
                        break;
                    }
                    case 4: {
                        // Exchange method 4      Next customer delivery day after the "lastInRoute"
                        if (routeID == -999 && lastInRoute == null) {
                            Customer customer = new Customer(customerID);
                            pdCustomer.loadInfo(customer);
                            String deliverySchemeCode = null;
                            String deliveryPointCode = null;
                            try {
                                deliverySchemeCode  = (String)HelperService.getObjectByCode("deliveryscheme", "code", 1, new String[]{"deliveryscheme_id"}, new Object[]{filterOnDeliverySchemeIdFromCpl});
                                deliveryPointCode = (String)HelperService.getObjectByCode("deliverypoint", "code", 1, new String[]{"deliverypoint_id"}, new Object[]{delPointID});
                            }catch(ExhaustedResultSetException e) {
                                if (filterOnDeliverySchemeIdFromCpl < 0 && soilLine.getProduct().getTypeOfMerchandise() == 2 && !pdCustomerDeliveryScheme.existsDeliveryDayOfTypeOfMerchandise(customerID, 2)) {
                                    String msg = res.getString("msgFailed_to_find_GarmentDeliveryDay");
                                    throw new ServerArchipelException(msg);
                                }
                            }
                            if (soilLine.getProduct().getTypeOfMerchandise() == 2 && !pdCustomerDeliveryScheme.existsDeliveryDayOfTypeOfMerchandise(customerID, 2)) {
                                String msg = res.getString("msgFailed_to_find_GarmentDeliveryDay");
                                throw new ServerArchipelException(msg);
                            }
                            String msg = res.getString("msgCompleteSoilTicket_16") + " " + customer.getNumber() + " " + "/" + " " + soilHeader.getCountDate();
                            msg += ".\n" + (res.getString("msgCompleteSoilTicket_17_1") + " " + deliveryPointCode + " " + res.getString("msgCompleteSoilTicket_17_2") + " " + deliverySchemeCode + " " + res.getString("msgCompleteSoilTicket_17_3"));
                            String msg2 = msg + (plantID > 0?" PlantID=" + plantID:"");
                            throw new ServerArchipelException(msg, msg2);
                        }
                        if (lastInRoute != null) {
                            routeID = lastInRoute.getID();
                        }
                        Date nextDeliveryDate = pdDeliveryScheme.getDeliveryDateExchangeMethod4(routeID, customerID, delPointID, (soilHeader instanceof SoilCount) ? lastVisitDate : dvDate, cal, filterOnDeliverySchemeIdFromCpl);
                        // when the result lies before today and before dvDate, calculate again from dvDate
                        if (ABSUtil.compareSQLDates(nextDeliveryDate, currentDate) < 0 && ABSUtil.compareSQLDates(nextDeliveryDate, dvDate) < 0) {
                            nextDeliveryDate = pdDeliveryScheme.getDeliveryDateExchangeMethod4(routeID, customerID, delPointID, dvDate, cal, filterOnDeliverySchemeIdFromCpl);
                        }
                        dvSoilCount.setDeliveryDate(nextDeliveryDate);
                        break;
                    }
                    case 5: {
                        // In two weeks
                        dvSoilCount.setDeliveryDate(ABSUtil.getDatePlusDays(dvDate, 14));
                        break;
                    }
                    case 6: {
                         // In four weeks
                        dvSoilCount.setDeliveryDate(ABSUtil.getDatePlusDays(dvDate, 28));
                        break;
                    }
                    case 7: {
                        // Delivery scheme For returned materials
                        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer((soilHeader instanceof SoilCount) ? lastVisitDate :currentDate, customerID, soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID());
                        // Fall back to the productListPerCustomer record with the size star
                        if (plpc == null) {
                            plpc = pdProductListPerCustomer.getProductListPerCustomer((soilHeader instanceof SoilCount) ? lastVisitDate : currentDate, customerID, soilLine.getProduct().getID(), sizeStarID, soilLine.getFinishingMethod().getID());
                        }
                        // Method 7 only applies when the product list entry has a DEE scheme.
                        // Otherwise a ticket gets today's date and a count gets the last visit
                        // date.
                        if(plpc != null && plpc.getDeeDeliveryScheme() != null) {
                            //when exchange method 7 is set, then we obtain the delivery date from the delivery scheme defined
                            //in the plpc table
                            if (soilLine.getProduct().getTypeOfMerchandise() == 0) {
                                pdProduct.loadInfo(soilLine.getProduct());
                            }

                            // DELIVERYDAYS_US chooses between plant-based and department-based
                            // scheme lookups. Both are repeated with merchandise type -1 when type
                            // 3 yields no date.
                            boolean deliveryDaysUS = AppServer.getInstance().getBooleanSettingValue(
                                    getActualBusinessUnit().getPlant(),
                                    "DELIVERYDAYS_US" ) ;

                            Date deliveryDate  = null;

                            if ( deliveryDaysUS ) {
                                deliveryDate =
                                        deliverySchemeProcedures
                                                .getNextDeliveryDateAccordingToDeliveryScheme(
                                                        plpc.getDeeDeliveryScheme(),
                                                        getActualBusinessUnit().getPlant(),
                                                        customerID,
                                                        plpc,
                                                        soilLine.getProduct()
                                                                .getTypeOfMerchandise(),
                                                        (soilHeader instanceof SoilCount) ? currentDate : drivingDate
                                                );
                            } else {
                                deliveryDate =
                                        deliverySchemeProcedures
                                                .getNextDeliveryDateAccordingToDeliverySchemeAndDepartment(
                                                        plpc.getDeeDeliveryScheme(),
                                                        customerID,
                                                        soilLine.getProduct()
                                                                .getTypeOfMerchandise(),
                                                        (soilHeader instanceof SoilCount) ?  dvDate : drivingDate,
                                                        departmentID
                                                );
                            }

                            if(deliveryDate != null) {
                                dvSoilCount.setDeliveryDate(deliveryDate);
                            } else if(soilLine.getProduct().getTypeOfMerchandise() == 3){ //retry without type of merchandise
                                if ( deliveryDaysUS ) {
                                    deliveryDate =
                                            deliverySchemeProcedures
                                                    .getNextDeliveryDateAccordingToDeliveryScheme(
                                                            plpc.getDeeDeliveryScheme(),
                                                            getActualBusinessUnit().getPlant(),
                                                            customerID,
                                                            plpc,
                                                            -1,
                                                            currentDate
                                                    );
                                } else {
                                    deliveryDate =
                                            deliverySchemeProcedures
                                                    .getNextDeliveryDateAccordingToDeliverySchemeAndDepartment(
                                                            plpc.getDeeDeliveryScheme(),
                                                            customerID,
                                                            -1,
                                                            dvDate,
                                                            departmentID
                                                    );
                                }


                                dvSoilCount.setDeliveryDate(deliveryDate);
                            }
                        } else {
                            if (soilHeader instanceof SoilTicket) {
                                dvSoilCount.setDeliveryDate(currentDate);
                            } else if (soilHeader instanceof SoilCount) {
                                dvSoilCount.setDeliveryDate(lastVisitDate);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            // when the delivery date is not in the future
            if (futureDeliveryDate && soilHeader instanceof SoilCount && ABSUtil.compareSQLDates(dvSoilCount.getDeliveryDate(), currentDate) <= 0) {
                // Find the next delivery date in the future
                    SoilCount soilCount = (SoilCount) soilHeader;
                    Date deldate = contractService.getNextDeliveryDateWithRouteStop(ABSUtil.getDatePlusDays(currentDate, 1), soilCount.getDistributionPoint().getDepartment().getCustomer().getID(), soilCount.getDistributionPoint().getDepartment().getID(), 0, true, soilCount.getDistributionPoint().getDeliveryPoint().getID());
                    dvSoilCount.setDeliveryDate(deldate);
            }
            // In case the delivery date was not yet set (it was not possible to calculate it) use the current date or the last visit date
            if (dvSoilCount.getDeliveryDate() == null) {
                if (soilHeader instanceof SoilTicket) {
                    dvSoilCount.setDeliveryDate(currentDate);
                } else if (soilHeader instanceof SoilCount) {
                    dvSoilCount.setDeliveryDate(lastVisitDate);
                }
            }

         try
         {   // check if delivery scheme for new delvar
            soilCountCheckDelScheme   = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "SOILCOUNTCHECKDELSCHEME" );
         }
         catch(Exception exception) // the setting may be missing
         {
             ExceptionHandlerServer.handleWithLogOnly(exception, "Error getting system setting SOILCOUNTCHECKDELSCHEME");
            soilCountCheckDelScheme = 0;// the new logic will not be used if setting does not exist!
         }

         // When the check is on, the date is recomputed from the currently active standard
         // delivery line scheme, starting from the later of the count date and now. This overrides
         // all earlier date rules.
         if(soilCountCheckDelScheme == 1)
         {
             long productID = dvSoilCount.getProduct().getID();
             long sizeDefinitionID = dvSoilCount.getSizeDefinition().getID();
             long finishingMethodID = dvSoilCount.getFinishingMethod().getID();
             long distributionPointID = dvSoilCount.getDistributionPoint().getID();
             // take current active scheme
             DeliveryScheme deliveryScheme  = pdStandardDeliveryLine.getDeliverySchemeByProductSizeDefinitionFinishingMethodDistributionPoint(
                     productID,
                     sizeDefinitionID,
                     finishingMethodID,
                     distributionPointID);

             ProductListPerCustomer productListPerCustomer = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID);
             if(deliveryScheme!= null && productListPerCustomer != null)
             {

                 Date deliveryDate  =
                         deliverySchemeProcedures
                                 .getNextDeliveryDateAccordingToDeliveryScheme(
                                         deliveryScheme,
                                         dvSoilCount.getPlantDepartment().getPlant(),
                                         customerID,
                                         productListPerCustomer,
                                         pdProduct.getTypeOfMerchandise(productID),
                                         ABSUtil.getMaxDate(
                                                 soilHeader.getCountDate(),
                                                 new Date(System.currentTimeMillis())
                                         )
                                 );

                 dvSoilCount.setDeliveryDate(deliveryDate);
             }
         }
            // The replacement variation only takes over the delivery date after all date rules
            // have run, so both variations are dated alike.
            dvReplacement.setDeliveryDate(dvSoilCount.getDeliveryDate());

            // with a temporary delivery stop the delivery variations are marked as processed
            int ssAlwaysConsiderDelStopCPL   = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "ALWAYSCONSIDERDELSTOPCPL" );
            // With setting value 2, a temporary delivery stop on the delivery date marks both
            // variations as processed before any of them is created.
            if (ssAlwaysConsiderDelStopCPL ==2){
                boolean hasTempDeliveryStop = pdTemporaryDeliveryStop.hasTemporaryDeliveryStop(dvSoilCount.getProduct().getID(), dvSoilCount.getSizeDefinition().getID(),dvSoilCount.getFinishingMethod().getID(),dvSoilCount.getDistributionPoint().getID(), dvSoilCount.getDeliveryDate());
                if (hasTempDeliveryStop){
                    dvSoilCount.setProcessed(true);
                    dvReplacement.setProcessed(true);
                }
            }
            //Check for the TOP-UPS QuantityTypedSoil
            if (soilLine.getDelayedEvenExchange() != 0) {
                if (qtySoil != 0) {
                    dvSoilCount.setAmount(qtySoil);

                    errorMessage = "\t\t\t" + res.getString("msgCompleteSoilTicket_13") + " ";
                    try {
                        checkPhaseOutProductAndCreateDV(dvSoilCount);
                        pdDeliveryVariations.create(dvSoilCount, false);

                    } catch (UniqueConstrainedException ex) {
                        // Delivery variation that has the same values already exists
                        int amountS = dvSoilCount.getAmount();
                        long idDelS = pdDeliveryVariations.getUnique(dvSoilCount);
                        dvSoilCount.setID(idDelS);  //  have to set new id to store new element!
                        int newDvSoilCountAmount  =  dvSoilCount.getAmount() + amountS;
                        dvSoilCount.setAmount(newDvSoilCountAmount);

                        long oldPlantDepID = HelperService.getIDByCode("DELIVERYVARIATIONS", "DELIVERYVARIATIONS_ID", "OLDPLANTDEPARTMENT_ID", idDelS);
                        if (oldPlantDepID == 0) {
                            dvSoilCount.setOldPlantDepartment(null);
                        } else {
                            dvSoilCount.setOldPlantDepartment(new PlantDepartment(oldPlantDepID));
                        }

                        pdDeliveryVariations.store(dvSoilCount);
                    }
                }
            }
            // The copy is taken after the top-up step and before the amount and subtype are
            // overwritten for shortages and rejects. The caller therefore receives the top-up
            // state.
            dvSoilCountCopy = (DeliveryVariations) dvSoilCount.makeCopy();
            //Check for the SHORTAGES QuantityTypedShortage///
            // When size definition is the size star then there is no delivery variation of this type
            if ((soilLine.getShortageTyped() != 0) && (dvSoilCount.getSizeDefinition().getID() != sizeStarID)) {
                dvSoilCount.setAmount(soilLine.getShortageTyped());
                dvSoilCount.setSoilCountSubType(2);

                errorMessage = "\t\t\t" + res.getString("msgCompleteSoilTicket_13_2") + " ";
                try {
                    checkPhaseOutProductAndCreateDV(dvSoilCount);
                    pdDeliveryVariations.create(dvSoilCount, false);
                } catch (UniqueConstrainedException ex) {
                    // Delivery variation that has the same values already exists
                    int amountR = dvSoilCount.getAmount();
                    long id = pdDeliveryVariations.getUnique(dvSoilCount);
                    dvSoilCount.setID(id);

                    long oldPlantDepID = HelperService.getIDByCode("DELIVERYVARIATIONS", "DELIVERYVARIATIONS_ID", "OLDPLANTDEPARTMENT_ID", id);
                    if (oldPlantDepID == 0) {
                        dvSoilCount.setOldPlantDepartment(null);
                    } else {
                        dvSoilCount.setOldPlantDepartment(new PlantDepartment(oldPlantDepID));
                    }
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + amountR);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            }
            ///Check for the REJECTS ///
            // When size definition is the size star then there is no delivery variation of this type
            if ((soilLine.getRejectedTyped() != 0) && (dvSoilCount.getSizeDefinition().getID() != sizeStarID)) {
             // NODELIVERYOFREJECTS is read on every reject line. When it is missing, it counts as
             // 0.
             try
                 {
                    noDeliveryOFRejects   = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "NODELIVERYOFREJECTS");
                 }
                 catch(Exception exception) // the setting may be missing
                 {
                     ExceptionHandlerServer.handleWithLogOnly(exception, "Error getting system setting NODELIVERYOFREJECTS");
                    noDeliveryOFRejects = 0;
                 }
                dvSoilCount.setAmount(soilLine.getRejectedTyped());
                dvSoilCount.setSoilCountSubType(3);
                errorMessage = "\t\t\t" + res.getString("msgCompleteSoilTicket_13_3") + " ";
                try {
                    // With setting 1, rejects are created as already processed and a process
                    // correction ticket is written first.
                    if(noDeliveryOFRejects == 1)
                    {
                        dvSoilCount.setProcessed(true);
                        createProcessCorrectionTicketForRejects(dvSoilCount,soilHeader,customerID);
                    }
                    checkPhaseOutProductAndCreateDV(dvSoilCount);
                    pdDeliveryVariations.create(dvSoilCount, false);
                } catch (UniqueConstrainedException ex) {
                    // Delivery variation that has the same values already exists
                    int amountR = dvSoilCount.getAmount();
                    long id = pdDeliveryVariations.getUnique(dvSoilCount);
                    dvSoilCount.setID(id);

                    long oldPlantDepID = HelperService.getIDByCode("DELIVERYVARIATIONS", "DELIVERYVARIATIONS_ID", "OLDPLANTDEPARTMENT_ID", id);
                    if (oldPlantDepID == 0) {
                        dvSoilCount.setOldPlantDepartment(null);
                    } else {
                        dvSoilCount.setOldPlantDepartment(new PlantDepartment(oldPlantDepID));
                    }
                    dvSoilCount.setAmount(dvSoilCount.getAmount() + amountR);
                    pdDeliveryVariations.store(dvSoilCount);
                }
            }

            //QuantityTypedAbused
            // When size definition is the size star then there is no delivery variation of this type
            if ((qtyAbused != 0) && (dvSoilCount.getSizeDefinition().getID() != sizeStarID)) {
                dvReplacement.setAmount(qtyAbused);
                dvReplacement.setSoilCountSubType(0);
                errorMessage = "\t\t\t" + res.getString("msgCompleteSoilTicket_14_1") + " ";
                try {
                    checkPhaseOutProductAndCreateDV(dvReplacement);
                    pdDeliveryVariations.create(dvReplacement, false);
                } catch (UniqueConstrainedException ex) {
                    // Delivery variation that has the same values already exists
                    int amountR = dvReplacement.getAmount();
                    long idDelR = pdDeliveryVariations.getUnique(dvReplacement);
                    dvReplacement.setID(idDelR);

                    dvReplacement.setAmount( dvReplacement.getAmount() + amountR);
                    pdDeliveryVariations.store(dvReplacement);
                }
            }
            //QuantityTypedLost, only for soil tickets
            // When size definition is the size star then there is no delivery variation of this type
            if (soilHeader instanceof SoilTicket) {
                if ((qtyLoss != 0) && (dvSoilCount.getSizeDefinition().getID() != sizeStarID)) {
                        dvReplacement.setAmount(qtyLoss);
                        dvReplacement.setSoilCountSubType(6);
                        errorMessage = "\t\t\t" + res.getString("msgCompleteSoilTicket_14_2") + " ";
                        try {
                            checkPhaseOutProductAndCreateDV(dvReplacement);
                            pdDeliveryVariations.create(dvReplacement, false);
                        } catch (UniqueConstrainedException ex) {
                            // Delivery variation that has the same values already exists
                            int amountR = dvReplacement.getAmount();
                            long idDelR = pdDeliveryVariations.getUnique(dvReplacement);
                            dvReplacement.setID(idDelR);

                            dvReplacement.setAmount(dvReplacement.getAmount() + amountR);
                            pdDeliveryVariations.store(dvReplacement);
                        }
                    }
            }
            return dvSoilCountCopy;
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e,errorMessage);
            throw e;
        }
    }

}
