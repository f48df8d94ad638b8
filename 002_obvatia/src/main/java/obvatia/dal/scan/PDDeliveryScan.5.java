package obvatia.dal.scan;

import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {

    @Override
    public synchronized ArrayList<DeliveryScan> getAllNotProcessedDeliveryScansOld(int tableType, SelectionCriteria conditions) throws ServerArchipelException {
        ArrayList<DeliveryScan> ret = null;
        boolean hasOutscanNoDelivery = false;
        try {
            hasOutscanNoDelivery = AppServer.getInstance().hasModule("OUTSCANNODELIVERY");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error reading license module OUTSCANNODELIVERY");
        }
        boolean scanByRoute = false;
        try {
            scanByRoute = AppServer.getBooleanSettingValue("SCANBYROUTE");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error reading system setting SCANBYROUTE");
        }
        boolean hasInternalCalc = false;
        try {
            hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error reading license module INTERNALCALC");
        }
        boolean hasDispatchCards = false;
        try {
            hasDispatchCards = AppServer.getInstance().hasModule("DISPATCHCARDS");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error reading license module DISPATCHCARDS");
        }
        int deliveryDateDetermination = 0;
        try {
            deliveryDateDetermination = AppServer.getIntSettingValue("DELIVERYDETERMINATION");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error reading system setting DELIVERYDETERMINATION");
        }
        boolean isCustomerEUT = false;
        try {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null && customerCode.equals("EUT")) {
                isCustomerEUT = true;
            }
        } catch (Exception e) {
            // Any failure while reading the database code treats the customer as not EUT and is
            // not logged.
            isCustomerEUT = false;
        }
        long routeControlId = -1;
        long customerId = -1;
        java.sql.Date date = null;
        long processingPlantID = -1;
        long processingBusinessUnitID = -1;
        long internalPlantID = -1;
        long internalBusinessUnitID = -1;
        boolean isProcessingPlantDepartment = true;
        long plantDepartmentID = -1;
        Boolean showFromCurrentPlant = null;
        boolean perProduct = false;
        long departmentId = -1L;
        long distributionPointId = -1L;
        long deliveryPointId = -1L;
        // Each condition that is absent leaves its default: -1 for ids, null for the date. With
        // null conditions every filter keeps its default. A condition whose value has a different
        // type than the cast throws ClassCastException, which is not caught here.
        if (conditions != null) {
            SelectionCriteria.ConditionObject co = null;
            co = conditions.getConditionForField("BDN_ROUTE_CONTROL_ID");
            if (co != null) {
                routeControlId = (Long) co.value;
            }
            co = conditions.getConditionForField("BDN_CUSTOMER_ID");
            if (co != null) {
                customerId = (Long) co.value;
            }
            co = conditions.getConditionForField("BDN_DATE");
            if (co != null) {
                date = (java.sql.Date) co.value;
            }
            co = conditions.getConditionForField("BDN_PROCESSING_BUSINESSUNIT_ID");
            if (co != null) {
                processingBusinessUnitID = (Long) co.value;
            }
            co = conditions.getConditionForField("BDN_PROCESSING_PLANT_ID");
            if (co != null) {
                processingPlantID = (Long) co.value;
            }
            // The internal plant and business unit conditions are read only when INTERNALCALC is
            // licensed; otherwise they stay -1 even if they were supplied.
            if (hasInternalCalc) {
                co = conditions.getConditionForField("BDN_INTERNAL_PLANT_ID");
                if (co != null) {
                    internalPlantID = (Long) co.value;
                }
                co = conditions.getConditionForField("BDN_INTERNAL_BUSINESSUNIT_ID");
                if (co != null) {
                    internalBusinessUnitID = (Long) co.value;
                }
            }
            co = conditions.getConditionForField("BDN_PLANT_DEPARTMENT_SELECTION_PROCESSING");
            if (co != null) {
                isProcessingPlantDepartment = ((Boolean) co.value).booleanValue();
            }
            co = conditions.getConditionForField("BDN_PLANT_DEPARTMENT_ID");
            if (co != null) {
                plantDepartmentID = ((Long) co.value);
            }
            co = conditions.getConditionForField("BDN_SHOW_CURRENT_PLANT");
            if (co != null) {
                showFromCurrentPlant = (Boolean) co.value;
            }
            // Only the presence of BDN_PER_PRODUCT matters; its value is never read.
            co = conditions.getConditionForField("BDN_PER_PRODUCT");
            if (co != null) {
                perProduct = true;
            }
            co = conditions.getConditionForField("BDN_DEPARTMENT_ID");
            if (co != null) {
                departmentId = (Long) co.value;
            }
            co = conditions.getConditionForField("BDN_DISTRIBUTIONPOINT_ID");
            if (co != null) {
                distributionPointId = (Long) co.value;
            }
            co = conditions.getConditionForField("BDN_DELIVERYPOINT_ID");
            if (co != null) {
                deliveryPointId = (Long) co.value;
            }
        }

        String sqlTotalNumberOfPieces, sqlTotalNotDelivered, sqlNotDeliveredCOG;

        // Each scan counts either as a piece or as not delivered: outscannodelivery 0 or 2 goes
        // into the piece total, any other value into the not-delivered total, so the two counts
        // always add up to the scan count.
        sqlTotalNumberOfPieces = ", count(case when d.outscannodelivery in (0, 2) then 1 end) ";
        sqlTotalNotDelivered = ", count(case when d.outscannodelivery not in (0, 2) then 1 end) ";
        // The customer-owned flag is read from uniqueitem first and, through nvl, from raggeditem
        // only when that lookup yields null; a scan found in neither table never matches 'Y' and
        // is left out of this count.
        sqlNotDeliveredCOG = ", count(case when d.outscannodelivery not in (0, 2) and 'Y' = nvl((select ui.customerowned from uniqueitem ui where ui.uniqueitem_id = d.uniqueitem_link_id),(select ri.customerowned from raggeditem ri where ri.raggeditem_id = d.uniqueitem_link_id)) then 1 end) ";
        // For the EUT database the not-delivered total keeps only items flagged 'N', so
        // customer-owned goods show only in the COG column and are no longer counted in both.
        if (isCustomerEUT){
            sqlTotalNotDelivered=", count(case when d.outscannodelivery not in (0, 2) and 'N' = nvl((select ui.customerowned from uniqueitem ui where ui.uniqueitem_id = d.uniqueitem_link_id),(select ri.customerowned from raggeditem ri where ri.raggeditem_id = d.uniqueitem_link_id))  then 1 end) ";
        }
        int plantDepartmentSelection = 0;
        String sqlDepartments = "";
        final int SHOW_EVERYTHING = 0;
        final int SHOW_PROCESSING_PLANT_DEPARTMENT = 4;
        final int SHOW_PROCESSING_PLANT_DEPARTMENT_AND_UNITS_BOTH = 6;
        final int SHOW_INTERNAL_PLANT_DEPARTMENT = 7;
        // A concrete plant department id takes precedence over the current-plant flag and selects
        // SHOW_EVERYTHING.
        if (plantDepartmentID > 0){
            plantDepartmentSelection = SHOW_EVERYTHING;
        } else if (showFromCurrentPlant != null) {
            if (showFromCurrentPlant.booleanValue()==true) {
                plantDepartmentSelection = SHOW_PROCESSING_PLANT_DEPARTMENT_AND_UNITS_BOTH;
            } else {
                // The mapping looks inverted but is kept as is: the processing selection yields
                // the internal-department filter and the non-processing selection yields the
                // processing-department filter.
                if (isProcessingPlantDepartment==true){
                    plantDepartmentSelection = SHOW_INTERNAL_PLANT_DEPARTMENT;
                } else {
                    plantDepartmentSelection = SHOW_PROCESSING_PLANT_DEPARTMENT;
                }
            }
        } else {
             plantDepartmentSelection = -1;
        }

        if (plantDepartmentSelection != -1){
            // The same plantDepartmentID is passed as both the processing and the internal
            // department id, so the filter helper gets one id for both roles.
            sqlDepartments = PDUniqueItem.getSqlForPlantDepartmentFilter("d.plantdepartment_id",hasInternalCalc,plantDepartmentID,plantDepartmentID,plantDepartmentSelection);
        } else {
            sqlDepartments = " ";
        }

        // The business unit filter always binds one parameter, and a second one when internal
        // calculation is licensed; the tab queries have to bind values in the same order and
        // number, or the statement fails with a missing or extra bind.
        String sqlBusinessUnits = " and d.businessunit_id = ? \n";

        if (hasInternalCalc){
            sqlBusinessUnits += " and d.internalprocessingbu_id = ? \n";
        }

        // This clause refers to dp.department_id, so any query it is added to must join a table
        // under the alias dp. It keeps scans whose customer has a matching delivery day that is
        // not of type 'P' and that the department has no delivery day of its own for.
        String sqlCustomerDeliveryDaysCheck= " AND EXISTS (SELECT 1 FROM customerdeliveryday cdd \n" +
                                                         "             WHERE cdd.customer_id = d.customer_link_id \n" +
                                                         "                   AND cdd.typeofmerchadise = ? \n" +
                                                         "                   AND cdd.deliverytype <> 'P' \n" +
                                                         "                   AND cdd.day_id = ? \n" +
                                                         "                   AND NOT EXISTS (SELECT 1 FROM deliveryday dd \n" +
                                                         "                                   WHERE dd.department_id = dp.department_id \n" +
                                                         "                                   AND dd.day_id = cdd.day_id)\n" +
                                                         "             ) \n";
        // With delivery date determination mode 1 the customer delivery-day check is dropped
        // completely, so its two bind parameters have to be left out too.
        if (deliveryDateDetermination == 1)
        {
         sqlCustomerDeliveryDaysCheck = " ";
        }
        switch (tableType) {
            case 1:
              	//Tab "All"
                ret = getAllNotProcessedDeliveryScans_Tab_All(scanByRoute, hasInternalCalc, sqlTotalNumberOfPieces,
                        sqlTotalNotDelivered, sqlNotDeliveredCOG, sqlBusinessUnits, sqlDepartments, date,
                        processingBusinessUnitID, internalBusinessUnitID, processingPlantID, internalPlantID,
                        plantDepartmentID, plantDepartmentSelection, perProduct, routeControlId, customerId,
                        departmentId, distributionPointId, deliveryPointId);

                break;
            case 2:
                //Tab "Per Day",
                ret = getAllNotProcessedDeliveryScans_Tab_Day(hasInternalCalc, hasDispatchCards, sqlTotalNumberOfPieces,
                        sqlTotalNotDelivered, sqlNotDeliveredCOG, sqlBusinessUnits, sqlDepartments, date,
                        processingBusinessUnitID, internalBusinessUnitID, processingPlantID, internalPlantID,
                        plantDepartmentID, plantDepartmentSelection, perProduct, customerId);
                break;
            case 3:
                ret = getAllNotProcessedDeliveryScans_Tab_Route(hasInternalCalc, hasDispatchCards, sqlTotalNumberOfPieces,
                        sqlTotalNotDelivered, sqlNotDeliveredCOG, sqlBusinessUnits, sqlDepartments, date, routeControlId,
                        processingBusinessUnitID, internalBusinessUnitID, processingPlantID, internalPlantID,
                        plantDepartmentID, plantDepartmentSelection, perProduct, customerId);
                break;
            case 4:
                ret = getAllNotProcessedDeliveryScans_Tab_Customer(hasInternalCalc, hasDispatchCards, sqlTotalNumberOfPieces,
                        sqlTotalNotDelivered, sqlNotDeliveredCOG, sqlBusinessUnits, sqlDepartments, customerId, date,
                        processingBusinessUnitID, internalBusinessUnitID, processingPlantID, internalPlantID,
                        plantDepartmentID, plantDepartmentSelection, perProduct, routeControlId, departmentId,
                        distributionPointId, deliveryPointId);
                break;

            // Any other tableType returns null, and with assertions enabled it fails the assertion
            // instead.
            default:
                assert (false);
        }
        return (ret);
    }
    /**
     * called to get the non-processed delivery scans related to a customer, a day and a given routecontrol or without
     * routecontrol
     *
     * @param customerID customer id
     * @param routeControlID id of the route
     * @return a list with DeliveryScan objects
     */


        @Override
        public ArrayList getDeliveryScansForDeliveryNote(long processingBusinessUnitID, long customerID, long departmentID, long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog, boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long deliveryPointID, boolean soilAndClean, Date deliveryDate, long internalBusinessUnitId, long internalPlantDepartmentId, int plantDepartmentSelection, int deliveryDateSelectionMode, ArrayList<Long> deliveryPoints, boolean useRouteDateOnly,long garmentBatchID) throws ServerArchipelException {
            return getDeliveryScansForDeliveryNote(processingBusinessUnitID, customerID, departmentID, distributionPointID, routeControlID, processingPlantDepartmentID, calledFromScansAndCountsDialog, calledFromBatchDNDialog, calledFromOutscanDialog, deliveryPointID, soilAndClean, deliveryDate, internalBusinessUnitId, internalPlantDepartmentId, plantDepartmentSelection, deliveryDateSelectionMode, deliveryPoints, useRouteDateOnly,garmentBatchID,null);

    }
    /**
     * called to get the non-processed delivery scans related to a customer, a day and a given routecontrol or without
     * routecontrol or batch and/or delivery point
     *
     * @param customerID customer id
     * @param routeControlID id of the route
     * @return a list with DeliveryScan objects
     */
    @Override
    public ArrayList getDeliveryScansForDeliveryNote(long processingBusinessUnitID, long customerID, long departmentID, long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog, boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long deliveryPointID, boolean soilAndClean, Date deliveryDate, long internalBusinessUnitId, long internalPlantDepartmentId, int plantDepartmentSelection, int deliveryDateSelectionMode, ArrayList<Long> deliveryPoints, boolean useRouteDateOnly,long garmentBatchID, SelectionCriteria sc) throws ServerArchipelException {
        return getDeliveryScansForDeliveryNote(processingBusinessUnitID, customerID, departmentID, distributionPointID, routeControlID, processingPlantDepartmentID, calledFromScansAndCountsDialog, calledFromBatchDNDialog, calledFromOutscanDialog, deliveryPointID, soilAndClean, deliveryDate, internalBusinessUnitId, internalPlantDepartmentId, plantDepartmentSelection, deliveryDateSelectionMode, deliveryPoints, useRouteDateOnly,garmentBatchID,sc, false, -1L);
    }

}
