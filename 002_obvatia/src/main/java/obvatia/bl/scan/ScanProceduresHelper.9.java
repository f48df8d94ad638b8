package obvatia.bl.scan;
import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.delivery.RouteStop;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Spring creates a new instance each time this bean is requested, so instances are not shared
 * between callers.
 */
@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures{

    /**
     * Fills a {@link UniqueItemScanInfo} object with data from an {@link UniqueItem} instance. Attributes that are only
     * needed for an outscan are filled only when {@code outscan} is true.
     *
     * @param ui    The {@link UniqueItem} from which information is read out.
     * @param uisi  The {@link UniqueItemScanInfo} to which information is copied.
     * @param outscan	The purpose of this method (outscan or not)
     * @throws ServerArchipelException
     */
    public void fromUniqueItemToScanInfo(UniqueItem ui, UniqueItemScanInfo uisi, boolean outscan) throws ServerArchipelException {

        // The scan info is filled in place. Fields skipped by a branch below (related customer,
        // size, finishing method, routes) keep whatever value uisi already held, so a reused uisi
        // can carry values from an earlier item.
        uisi.setId(ui.getID());
        uisi.setPrimaryID(ui.getPrimaryID());
        uisi.setCustomerOwned(ui.isCustomerOwned());
        uisi.setExpirationDate(ui.getExpirationDate());

        if (ui.getCustomer() != null && ui.getCustomer().getCodeLabelLayout() != null) {
            uisi.setLabelLayoutID(ui.getCustomer().getCodeLabelLayout().getID());
        } else {
            // -1 means no label layout. The same marker is used below for a missing customer,
            // department, distribution point number, image or stop.
            uisi.setLabelLayoutID(-1);
        }
        // The department is read only when a customer exists. A department without a customer
        // still gives department ID -1.
        if (ui.getCustomer() != null) {
            uisi.setCustomerID(ui.getCustomer().getID());
            uisi.setCustomerNumber(ui.getCustomer().getNumber());
            uisi.setCustomerName(ui.getCustomer().getName());
            if (ui.getCustomer().getDefaultBU() != null) {
                uisi.setCustomerDefaultBUID(ui.getCustomer().getDefaultBU().getID());
            }
            uisi.setVariableServices(ui.getCustomer().getVariableServices());
            if (ui.getDepartment() != null) {
                uisi.setDepartmentID(ui.getDepartment().getID());
                uisi.setDepartmentNumber(ui.getDepartment().getNumber());
                uisi.setDepartmentDescription(ui.getDepartment().getDescription());
                // The distribution point ID is set only when a department is present.
                uisi.setDistributionPointID(ui.getDistributionPointID()); //also set the id of the DistributionPoint
            } else {
                uisi.setDepartmentID(-1);
            }
        } else {
            uisi.setCustomerID(-1);
            uisi.setDepartmentID(-1);
        }
        //set related customer
        if (ui.getRelatedCustomer() != null) {
            uisi.setRelatedCustomerID(ui.getRelatedCustomer().getID());
            uisi.setRelatedCustomerNumber(ui.getRelatedCustomer().getNumber());
            uisi.setRelatedCustomerName(ui.getRelatedCustomer().getName());
        }

        // Set attributes that depend on the subclass of UniqueItem
        if (ui instanceof UniqueItemNonPool) {
            uisi.setPoolItem(false);

            // A non-pool item must have a wearer employment with a wearer and a distribution
            // point. Only the delivery point below may be null.
            uisi.setWearerConsNumber(((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getWearerNumber());
            uisi.setWearerConsDescription(((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getFullName());
            uisi.setWearerConsID(((UniqueItemNonPool) ui).getWearerEmployment().getDistributionPoint().getID());
            if (((UniqueItemNonPool) ui).getWearerEmployment().getDeliveryPoint() != null) {
                uisi.setWearerEmploymentDelPointID(((UniqueItemNonPool) ui).getWearerEmployment().getDeliveryPoint().getID());
            }
            if (ui.getFinishingMethod() != null) {
                uisi.setFinishingMethodID(ui.getFinishingMethod().getID());
            }
            uisi.setExtraFreeItem(((UniqueItemNonPool) ui).isFreeExtraGarment());

        } else {
            uisi.setPoolItem(true);
            if (((UniqueItemPool) ui).getDistributionPoint() != null) {
                uisi.setWearerConsNumber(((UniqueItemPool) ui).getDistributionPoint().getDistributionPointNumber());
                uisi.setWearerConsDescription(((UniqueItemPool) ui).getDistributionPoint().getDescription());
                uisi.setWearerConsID(((UniqueItemPool) ui).getDistributionPoint().getID());
            } else if (((UniqueItemPool) ui).getLastDistributionPointLink() != null) {
                uisi.setWearerConsNumber(((UniqueItemPool) ui).getLastDistributionPointLink().getDistributionPointNumber());
                uisi.setWearerConsDescription(((UniqueItemPool) ui).getLastDistributionPointLink().getDescription());
            } else {
                // A pool item with neither a current nor a last distribution point gets number -1,
                // and its description and ID are not set.
                uisi.setWearerConsNumber(-1);
            }
        }

        uisi.setPoolItemValue(ui.getPoolItem());
        uisi.setPlantID(ui.getBusinessUnit().getPlant().getID());
        uisi.setProductID(ui.getProduct().getID());
        uisi.setProductCode(ui.getProduct().getCode());
        DescriptionObject dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
        // An empty string stands in when the product has no description in the session language.
        uisi.setProductDescription(dObj == null ? "" : ((DescriptionObject) dObj).getDescription());
        // The product must have a parent product, because it is dereferenced without a check.
        uisi.setParentProductCode(ui.getProduct().getParentProduct().getCode());
        DescriptionObject dObjParentDesc = ui.getProduct().getParentProduct().getDescription(getSession().getCurrentLanguage());
        uisi.setParentProductDescription(dObjParentDesc == null ? "" : ((DescriptionObject) dObjParentDesc).getDescription());
        if (ui.getSizeDefinition() != null) {
            uisi.setSizeID(ui.getSizeDefinition().getID());
            uisi.setSizeDefinitionCode(ui.getSizeDefinition().getCode());
            dObj = ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage());
            uisi.setSizeDefinitionDescr(dObj == null ? "" : ((DescriptionObject) dObj).getDescription());
        }
        uisi.setImageID(ui.getProduct().getImage() == null ? -1 : ui.getProduct().getImage().getID());

        if (ui.getFinishingMethod() != null) {
            uisi.setFinishingMethodID(ui.getFinishingMethod().getID());
            uisi.setFinishingMethodCode(ui.getFinishingMethod().getCode());
            dObj = ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage());
            uisi.setFinishingMethodDescr(dObj == null ? "" : ((DescriptionObject) dObj).getDescription());
        }
        dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
        uisi.setStatusDescription(dObj == null ? "" : ((DescriptionObject) dObj).getDescription());
        uisi.setStayNr(ui.getStay().getStayNr());

        dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
        uisi.setStayDescription(dObj == null ? "" : ((DescriptionObject) dObj).getDescription());
        uisi.setStayChangeDate(ui.getStayChangeDate());
        uisi.setFlags(ui.getAllUniqueItemFlags());

        // This starts as false, so it stays false unless both a planned and a last out route
        // exist.
        uisi.setEqualOutRoute(false);
        if (ui.getUniqueItemRoute() != null) {
            if (ui.getUniqueItemRoute().getLastInRoute() != null) {
                uisi.setInRouteID(ui.getUniqueItemRoute().getLastInRoute().getID());
                uisi.setInRouteNumber(ui.getUniqueItemRoute().getLastInRoute().getRouteNumber());
                uisi.setInRouteDescription(ui.getUniqueItemRoute().getLastInRoute().getDescription());
                if (ui.getUniqueItemRoute().getLastInRoute().getDrivingDay() != null) {
                    uisi.setInRouteDrivingDay((int) ui.getUniqueItemRoute().getLastInRoute().getDrivingDay().getID());
                }
            }
            if (ui.getUniqueItemRoute().getPlannedOutRoute() != null) {
                uisi.setPlannedOutRouteID(ui.getUniqueItemRoute().getPlannedOutRoute().getID());
                uisi.setPlannedOutStopID(ui.getUniqueItemRoute().getPlannedOutStop() == null ? -1 : ui.getUniqueItemRoute().getPlannedOutStop().getID());
                uisi.setPlannedOutStopNr(ui.getUniqueItemRoute().getPlannedOutStop() == null ? -1 : ui.getUniqueItemRoute().getPlannedOutStop().getStopNumber());
                uisi.setPlannedOutRouteNumber(ui.getUniqueItemRoute().getPlannedOutRoute().getRouteNumber());
                uisi.setPlannedOutRouteDescription(ui.getUniqueItemRoute().getPlannedOutRoute().getDescription());
                if (ui.getUniqueItemRoute().getPlannedOutDate() != null) {
                    // The weekday name is set only when getNoDaysInBetween reports at most 6 days,
                    // so the name cannot stand for two dates. For example, a planned date 3 days
                    // out gets a weekday name, while one 10 days out gets only the date from the
                    // next step.
                    if (ABSUtil.getNoDaysInBetween(new Date(), ui.getUniqueItemRoute().getPlannedOutDate()) <= 6) {
                        // getABSDayOfWeek returns ABS day numbering, which must be converted to
                        // Java numbering before it is used as the index into dayDesc.
                        int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute().getPlannedOutDate());
                        dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);
                        uisi.setPlannedOutDayOfWeek(dayDesc[dayNo]);
                    }
                }
                // The planned date is stored whether or not it fell inside the weekday window.
                uisi.setPlannedOutDate(ui.getUniqueItemRoute().getPlannedOutDate());
            }
            if (ui.getUniqueItemRoute().getLastOutRoute() != null) {
                uisi.setOutRouteID(ui.getUniqueItemRoute().getLastOutRoute().getID());
                uisi.setOutStopID(ui.getUniqueItemRoute().getLastOutStop() == null ? -1 : ui.getUniqueItemRoute().getLastOutStop().getID());
                uisi.setOutRouteNumber(ui.getUniqueItemRoute().getLastOutRoute().getRouteNumber());
                uisi.setOutRouteDescription(ui.getUniqueItemRoute().getLastOutRoute().getDescription());
                uisi.setOutRouteDate(ui.getUniqueItemRoute().getLastOutDate());
                int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute().getLastOutDate());
                dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);
                uisi.setOutRouteDayOfWeek(dayDesc[dayNo]);

                if (ui.getUniqueItemRoute().getPlannedOutRoute() != null) {
                	// The routes are treated as equal only when the planned out route and the last
                	// out route have the same ID.
                	uisi.setEqualOutRoute((ui.getUniqueItemRoute().getPlannedOutRoute().getID() == ui.getUniqueItemRoute().getLastOutRoute().getID()));
                }

                if (ui.getUniqueItemRoute().getLastOutRoute().getAllRouteStops() != null && ui.getUniqueItemRoute().getLastOutRoute().getAllRouteStops().size() > 0) {
                    // The stop number is taken from the first entry of the last out route's stop
                    // list, so the order of that list decides the result.
                    uisi.setOutRouteStopNr(((RouteStop) ui.getUniqueItemRoute().getLastOutRoute().getAllRouteStops().get(0)).getStopNumber());
                }
            }
        }

        /*
         * This additional code is only executed when calculating an outscan of the UniqueItem for which a UniqueItemScanInfo enhancedInfo object is
         * created.
         */
        if (outscan) {

            if (ui.getCustomer() != null) {
                uisi.setOutScanConfirmWearerChng(ui.getCustomer().isOutscanconfirmwearerchng());
            }

            if (useBatchJob) {
                uisi.setBatchJobContentID(((UniqueItemNonPool) ui).getWearerEmployment().getDistributionPoint().getDepartment().getBatchJobContentID());
                uisi.setClosedBatchJobContent(((UniqueItemNonPool) ui).getWearerEmployment().getDistributionPoint().getDepartment().isClosedBatchJobContent());
                uisi.setReleasedBatchJobContent(((UniqueItemNonPool) ui).getWearerEmployment().getDistributionPoint().getDepartment().isReleasedBatchJobContent());
                uisi.setDepartmentOnAnotherWS(((UniqueItemNonPool) ui).getWearerEmployment().getDistributionPoint().getDepartment().getDepartmentOnAnotherWS());

                // Check if this garment is a replacement
                if (((UniqueItemNonPool) ui).getReplacementWorkOrderLine() != null) {
                    uisi.setReplacementWorkOrderID(((UniqueItemNonPool) ui).getReplacementWorkOrderLine().getID());
                }
            }
            // There are two separate loss charges. One comes from the wearer inventory and the
            // other from the item's fixed info, and each goes to its own fields.
            if (ui instanceof UniqueItemNonPool && ((UniqueItemNonPool) ui).getWearerInventory() != null) {
                uisi.setLossChargeDate(((UniqueItemNonPool) ui).getWearerInventory().getLossChargeDate());
                InvoiceLineProduct ilp = ((UniqueItemNonPool) ui).getWearerInventory().getLossChargeInvoiceLine();
                if(ilp!=null){
                    uisi.setLossChargeInvoicelineID(ilp.getID());
                }
            }
            if (ui instanceof UniqueItemNonPool) {
                uisi.setLossChargeDateUniqueItem(((UniqueItemNonPool) ui).getUniqueItemFixedInfo().getLossChargeDate());
                InvoiceLineProduct ilp = ((UniqueItemNonPool) ui).getUniqueItemFixedInfo().getLossChargeInvoiceLine();
                if(ilp!=null){
                    uisi.setLossChargeUniqueInvoicelineID(ilp.getID());
                }
            }

            calculateSortingSystemString(ui, uisi);
        }

        uisi.setAllowToReplaceInActivePLPC(ui.isAllowToReplaceInActivePLPC());
        uisi.setExpirationDays(ui.getExpirationDays());
        uisi.setWashes(ui.getWashesTotal());
        uisi.setRepairPointers(ui.getAllRepairPointers());
        if (ui.getBusinessUnit() != null) {
            uisi.setBusinessUnitID(ui.getBusinessUnit().getID());

        }
        uisi.setDeliveryFromStock(ui.isDeliveryFromStock());

        if (ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getReasonCode() != null) {
            uisi.setReasonCode(ui.getUniqueItemFixedInfo().getReasonCode().getCode());
            DescriptionObject reasonCodeDescription = ui.getUniqueItemFixedInfo().getReasonCode().getDescription(getSession().getCurrentLanguage());
            // If the reason code has no description in the session language, its own default
            // description is used instead.
            String reasonCodeDescriptionString = "";
            if (reasonCodeDescription != null) {
                reasonCodeDescriptionString = reasonCodeDescription.getDescription();
            } else {
                reasonCodeDescriptionString = ui.getUniqueItemFixedInfo().getReasonCode().getDescription();
            }
            uisi.setReasonCodeDescription(reasonCodeDescriptionString);
        }
        if (ui.getCustomer() != null) {
            uisi.setShowReasonCodeOutscan(ui.getCustomer().isShowReasonCodeOutscan());
        }
    }
}
