package obvatia.bl.scan;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {

    /**
     * Copies a unique item into the scan info sent to checkpoint scanning, using -1 for every link
     * ID that is absent.
     */
    protected void fromUniqueItemToCheckPointScanInfo(UniqueItem ui, UniqueItemScanInfo uisi) throws ServerArchipelException {
        DeliveryPoint dp = null;
        uisi.setId(ui.getID());

        // The label layout comes from the customer even for pool items, and is -1 when the
        // customer or its layout is missing.
        if ((ui.getCustomer() != null) && (ui.getCustomer().getCodeLabelLayout() != null)) {
            uisi.setLabelLayoutID(ui.getCustomer().getCodeLabelLayout().getID());
        } else {
            uisi.setLabelLayoutID(-1L);
        }

        // These IDs start at -1 so a missing customer, department, related customer or finishing
        // method reads as -1 and not as an earlier value.
        uisi.setCustomerID(-1L);
        uisi.setDepartmentID(-1L);
        uisi.setRelatedCustomerID(-1L);
        uisi.setFinishingMethodID(-1L);

        if (ui.getRelatedCustomer() != null) {
            uisi.setRelatedCustomerID(ui.getRelatedCustomer().getID());
        }

        // Any item that is not UniqueItemNonPool is cast to UniqueItemPool in the else branch, so
        // another subtype would raise a ClassCastException there.
        if (ui instanceof UniqueItemNonPool) {
            if (ui.getCustomer() != null) {
                uisi.setCustomerID(ui.getCustomer().getID());
                uisi.setCustomerNumber(ui.getCustomer().getNumber());
                uisi.setCustomerName(ui.getCustomer().getName());
                uisi.setVariableServices(ui.getCustomer().getVariableServices());
            }
            if (ui.getDepartment() != null) {
                uisi.setDepartmentID(ui.getDepartment().getID());
                uisi.setDepartmentNumber(ui.getDepartment().getNumber());
                uisi.setDepartmentDescription(ui.getDepartment().getDescription());
            }
            uisi.setPoolItem(false);
            if ((((UniqueItemNonPool)ui).getWearerEmployment() != null) &&
                (((UniqueItemNonPool)ui).getWearerEmployment().getWearer() != null)) {
                uisi.setWearerConsNumber(((UniqueItemNonPool)ui).getWearerEmployment().getDistributionPoint().getDistributionPointNumber());
                uisi.setWearerConsDescription(((UniqueItemNonPool)ui).getWearerEmployment().getDistributionPoint().getDescription());
                uisi.setWearerNumber(((UniqueItemNonPool)ui).getWearerEmployment().getWearer().getWearerNumber());
                uisi.setWearerFullName(((UniqueItemNonPool)ui).getWearerEmployment().getWearer().getFullName());
            }
            if (((UniqueItemNonPool)ui).getReplacementWorkOrderLine() != null) {
                uisi.setReplacementWorkOrderID(((UniqueItemNonPool)ui).getReplacementWorkOrderLine().getID());
            }
            if ((((UniqueItemNonPool)ui).getWearerEmployment() != null) && (((UniqueItemNonPool)ui).getWearerEmployment().getDistributionPoint() != null)) {
                uisi.setWearerConsID(((UniqueItemNonPool)ui).getWearerEmployment().getDistributionPoint().getID());
            }
           if(((UniqueItemNonPool)ui).getWearerEmployment() != null && ((UniqueItemNonPool)ui).getWearerEmployment().getDeliveryPoint() != null) {
               uisi.setWearerEmploymentDelPointID(((UniqueItemNonPool)ui).getWearerEmployment().getDeliveryPoint().getID());
           }
            if (((UniqueItemNonPool)ui).getWearerEmployment() != null) {
                dp = pdDeliveryPoint.getDeliveryPointForWearerEmployment(((UniqueItemNonPool)ui).getWearerEmployment().getID());
            }
        } else {
            // customer of the (last) distribution point, loaded below
            Customer cust = null;

            if (((UniqueItemPool)ui).getDistributionPoint() != null) {
                uisi.setDepartmentID(((UniqueItemPool)ui).getDistributionPoint().getDepartment().getID());
                uisi.setDepartmentNumber(((UniqueItemPool)ui).getDistributionPoint().getDepartment().getNumber());
                uisi.setDepartmentDescription(((UniqueItemPool)ui).getDistributionPoint().getDepartment().getDescription());
                uisi.setWearerConsNumber(((UniqueItemPool)ui).getDistributionPoint().getDistributionPointNumber());
                uisi.setWearerConsDescription(((UniqueItemPool)ui).getDistributionPoint().getDescription());

                // Load failures are ignored, so cust can stay null and the customer fields then
                // keep their -1 or unset values.
                try {
                    pdDepartment.loadInfo(((UniqueItemPool)ui).getDistributionPoint().getDepartment());
                    cust = ((UniqueItemPool)ui).getDistributionPoint().getDepartment().getCustomer();
                    pdCustomer.loadInfo(cust);
                } catch (Exception e) {
                }

            } else if (((UniqueItemPool)ui).getLastDistributionPoint() != null) {
                // Only the ID of the last distribution point is reused; the point, its department
                // and its customer are loaded fresh below.
                DistributionPoint dip = new DistributionPoint(((UniqueItemPool)ui).getLastDistributionPoint().getID());

                if (dip != null) {

                    Department dep = null;

                    try {
                        pdDistributionPoint.loadInfo(dip);
                        pdDistributionPoint.loadDepartmentInfo(dip);
                        dep = dip.getDepartment();
                        pdDepartment.load(dep);
                        cust = dep.getCustomer();
                        pdCustomer.loadInfo(cust);
                    } catch (Exception e) {
                    }

                    uisi.setWearerConsNumber(dip.getDistributionPointNumber());
                    uisi.setWearerConsDescription(dip.getDescription());
                    uisi.setDepartmentID(dep.getID());
                    uisi.setDepartmentNumber(dep.getNumber());
                    uisi.setDepartmentDescription(dep.getDescription());
                }
            }
            // The delivery point is looked up only from the current distribution point, so an item
            // known only by its last distribution point gets no delivery point code.
            if (((UniqueItemPool)ui).getDistributionPoint() != null) {
                dp = pdDeliveryPoint.getDeliveryPointForDistribPoint(((UniqueItemPool)ui).getDistributionPoint().getID());
            }
            uisi.setPoolItem(true);

            if (cust != null) {
                uisi.setCustomerName(cust.getName());
                uisi.setCustomerNumber(cust.getNumber());
                uisi.setCustomerID(cust.getID());
                uisi.setVariableServices(cust.getVariableServices());
            }
        }
        if (dp != null) {
            uisi.setDeliveryPointCode(dp.getCode());
            uisi.setDeliveryPointDescription(dp.getDescription());
        }
        if (ui.getBusinessUnit() != null && ui.getBusinessUnit().getPlant() != null) {
            uisi.setPlantID(ui.getBusinessUnit().getPlant().getID());
        }
        DescriptionObject dObj = null;
        if (ui.getProduct() != null) {
            uisi.setProductID(ui.getProduct().getID());
            uisi.setProductCode(ui.getProduct().getCode());
            // Descriptions follow the session language, and a missing translation becomes an empty
            // string.
            dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
            uisi.setProductDescription(dObj == null ? "" : dObj.getDescription());
            uisi.setImageID(ui.getProduct().getImage() == null ? -1L : ui.getProduct().getImage().getID());
        }
        if (ui.getSizeDefinition() != null) {
            uisi.setSizeID(ui.getSizeDefinition().getID());
            uisi.setSizeDefinitionCode(ui.getSizeDefinition().getCode());
            uisi.setSizeDefinitionDescr(ui.getSizeDefinition().getDescription());
        }
        if (ui.getFinishingMethod() != null) {
            uisi.setFinishingMethodID(ui.getFinishingMethod().getID());
            uisi.setFinishingMethodCode(ui.getFinishingMethod().getCode());
            dObj = ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage());
            uisi.setFinishingMethodDescr(dObj == null ? "" : dObj.getDescription());
        }
        if (ui.getStay() != null) {
            uisi.setStayNr(ui.getStay().getStayNr());
            dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
            uisi.setStayDescription(dObj == null ? "" : dObj.getDescription());
        }
      
        uisi.setStayChangeDate(ui.getStayChangeDate());
        // handle flags
        uisi.setFlags(ui.getAllUniqueItemFlags());
        uisi.setEqualOutRoute(false);
        if ((ui.getUniqueItemRoute() != null) && (ui.getUniqueItemRoute().getPlannedOutRoute() != null)) {
            uisi.setPlannedOutRouteID(ui.getUniqueItemRoute().getPlannedOutRoute().getID());
            // A planned route without a stop gets stop ID -1.
            uisi.setPlannedOutStopID(ui.getUniqueItemRoute().getPlannedOutStop() == null ? -1L : ui.getUniqueItemRoute().getPlannedOutStop().getID());
            uisi.setPlannedOutRouteNumber(ui.getUniqueItemRoute().getPlannedOutRoute().getRouteNumber());
            String str = ui.getUniqueItemRoute().getPlannedOutRoute().getDescription();

            if(str == null) {
                str = "";
            }
            uisi.setPlannedOutRouteDescription(str);
            uisi.setPlannedOutDayOfWeek("");
            // The weekday name is shown only when ABSUtil.getNoDaysInBetween returns at most 6, so
            // the name points to a single date. Otherwise it stays empty.
            if ((ui.getUniqueItemRoute().getPlannedOutDate() != null) && (ABSUtil.getNoDaysInBetween(new Date(), ui.getUniqueItemRoute().getPlannedOutDate()) <= 6)) {
                int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute().getPlannedOutDate());
                // dayDesc is indexed by Java weekday numbers, so the ABS number must be converted
                // first.
                dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);
                uisi.setPlannedOutDayOfWeek(dayDesc[dayNo]);
            }
        }
        uisi.setWashes(ui.getWashesTotal());
        uisi.setRepairs(ui.getRepairsTotal());

        if (ui instanceof UniqueItemNonPool) {
            if (ui.getFinishingMethod() != null) {
                uisi.setFinishingMethodID(ui.getFinishingMethod().getID());
            }
            if (ui.getCustomer() != null) {
                uisi.setGarmentInsurance(ui.getCustomer().getGarmentInsurance());
            }
        } else {
            // Insurance for pool items comes from the last customer, fetched separately. On
            // failure it is logged and insurance is left unset.
            if (ui.getLastCustomer() != null) {
                try {
                    Customer cust = pdCustomer.getCustomerMinimalInfo(ui.getLastCustomer().getID());
                    uisi.setGarmentInsurance(cust.getGarmentInsurance());
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, " ");
                }
            }
        }
        if(ui.getUniqueItemFixedInfo() != null) {
            uisi.setEndDateFullRent(ui.getUniqueItemFixedInfo().getEndDateFullRent());
        }
        uisi.setCustomerOwned(ui.isCustomerOwned());
        if(ui.getUniqueItemFixedInfo() != null) {
            // Age is (days in circulation before the previous issue + days since the last issue) /
            // 7 with integer division. For example, 10 + 25 = 35 gives 5 weeks, and 10 + 30 = 40
            // also gives 5. Math.abs is applied after the division.
            uisi.setAgeInWeeks(Math.abs((ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue() + ABSUtil.getDaysBetween(ui.getUniqueItemFixedInfo().getLastIssueDate(), new java.sql.Date(System.currentTimeMillis()))) / 7));
        }
        if(ui.getBusinessUnit() != null) {
            uisi.setBusinessUnitID(ui.getBusinessUnit().getID());
        }

        // automatic flags: 3 = repair, 19 = rewash
        try {
            // This reads the business unit ID set just above, so it must stay after that step.
            // Flag 3 is repair and flag 19 is rewash.
            uisi.setHasRepairAutoFlagForCheckpointScan(pdAutomaticFlag.hasAutoFlagForCheckpointScan(3, uisi.getBusinessUnitID()));
            uisi.setHasRewashAutoFlagForCheckpointScan(pdAutomaticFlag.hasAutoFlagForCheckpointScan(19, uisi.getBusinessUnitID()));
        } catch (Exception ex) {
            // If the lookup fails, both auto flags fall back to false and the scan goes on.
            uisi.setHasRepairAutoFlagForCheckpointScan(false);
            uisi.setHasRewashAutoFlagForCheckpointScan(false);
        }
        uisi.setAllowToReplaceInActivePLPC(ui.isAllowToReplaceInActivePLPC());
    }

}
