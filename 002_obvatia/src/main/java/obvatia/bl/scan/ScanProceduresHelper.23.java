package obvatia.bl.scan;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each caller its own instance, so inherited state such as
 * flagOptionsPerDialog is not shared between callers.
 */
@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {
    
    /** *******************************************************************
     *          CGP Manco Scan related methods
     *********************************************************************/
    
    public UniqueItem getUniqueItemForCGPMancoScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
        int outscanAllowHourInterval = getOutscanAllowHourInterval();

        UniqueItem uniqueItem = getUniqueItemByIDCodeCheckForORBU(businessUnitID, IDCode, false, false);
        
        // An item is refused only when all three hold: it was scanned out before, its stay number
        // is 20, and that out-scan is fewer than the configured hours ago. An item never scanned
        // out always passes.
        if (uniqueItem.getLastOutScanDate() != null && uniqueItem.getStay().getStayNr() == 20 && 
            ABSUtil.getNoHoursInBetween(uniqueItem.getLastOutScanDate(), new Date()) < outscanAllowHourInterval) {
            ABSResourceBundle resCGP = ABSResourceBundle.getBundle("TSCGP_Res");
            throw new ScanException( resCGP.getString("msgItemAlreadyScannedOut") );
        }
        
        UniqueItemFixedInfo uif = new UniqueItemFixedInfo( uniqueItem.getID() );
        pdUniqueItemFixedInfo.loadInfo( uif );
        uniqueItem.setUniqueItemFixedInfo( uif );
        
        pdStatus.loadInfo( uniqueItem.getStatus() );
        pdStay.loadInfo( uniqueItem.getStay() );
        
        if (uniqueItem instanceof UniqueItemPool) {
            // A pool item may have no distribution point, so this is guarded. The non-pool branch
            // loads the wearer employment without a null check.
            if ( ((UniqueItemPool)uniqueItem).getDistributionPoint() != null )
                pdDistributionPoint.loadRelatedInfo( ((UniqueItemPool) uniqueItem).getDistributionPoint() );
        } else if (uniqueItem instanceof UniqueItemNonPool) {
            pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
        }
        
        pdProduct.loadInfo(uniqueItem.getProduct());

        return uniqueItem;
    }
  
    /**
     * This copies a loaded item into scan info for the CGP Manco screen. It expects the product,
     * size definition, status and stay to be present.
     */
    protected void fromUniqueItemToCGPMancoScanInfo(String IDCode, UniqueItem ui, UniqueItemScanInfo uisi) {
        uisi.setId( ui.getID() );
        
        uisi.setPrimaryID( IDCode );
        uisi.setProductCode( ui.getProduct().getCode() );
        DescriptionObject dObj;
        dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
        // When there is no description in the session language, an empty string is used instead of
        // null.
        uisi.setProductDescription( (dObj==null)? "": dObj.getDescription() );
        uisi.setProductVolumeUnits( ui.getProduct().getVolumeUnits() );
        uisi.setSizeID(ui.getSizeDefinition().getID());
        dObj = ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage());
        uisi.setSizeDescription( (dObj==null)? "": dObj.getDescription() );
        dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
        uisi.setStatusDescription( (dObj==null)? "": dObj.getDescription() );
        dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
        uisi.setStayDescription( (dObj==null)? "": dObj.getDescription() );
        uisi.setStayChangeDate( ui.getStayChangeDate() );
        if (ui.getCustomer()!= null) {
            uisi.setCustomerID( ui.getCustomer().getID() );
            uisi.setCustomerNumber( ui.getCustomer().getNumber() ); 
            uisi.setCustomerName( ui.getCustomer().getName() );
            uisi.setSortingInfo( ui.getCustomer().getCgpSeal() );
            if ( ui.getCustomer().getDefaultBU() != null )
                uisi.setCustomerDefaultBUID( ui.getCustomer().getDefaultBU().getID() );
            if (ui.getCustomer().getVisitAddress()!= null && ui.getCustomer().getVisitAddress().getCity()!= null)
                uisi.setSortInfoColor( ui.getCustomer().getVisitAddress().getCity() );
            if (ui.getDepartment() != null) {
                uisi.setDepartmentID(ui.getDepartment().getID());
                uisi.setDepartmentNumber(ui.getDepartment().getNumber());
                uisi.setDepartmentDescription(ui.getDepartment().getDescription());
                uisi.setDistributionPointID( ui.getDistributionPointID() );
            } else
                uisi.setDepartmentID(-1);
        } else {
            // A value of -1 marks a missing customer, and the department is then always -1 too.
            uisi.setCustomerID( -1 );
            uisi.setDepartmentID(-1);
        }
    }
    
    /** *******************************************************************
     *          Pool Scan related methods
     *********************************************************************/
    
    public UniqueItem getUniqueItemForCleanroomBatchPoolOutScan(long businessUnitID, String IDCode, Date scanDate) throws ServerArchipelException, ScanException {
        UniqueItem uniqueItem = getUniqueItemObjectForPoolOutScan(businessUnitID, IDCode, -1);
        
        int outscanAllowHourInterval = getOutscanAllowHourInterval();
        char countWashesAt = getCountWashesAt();
        
        // Only items with pool flag 1 that have a related customer get past here. Pool items with
        // no related customer are rejected as general pool items.
        if ( !(uniqueItem.getPoolItem() == 1) ) 
            throw new UniquePoolItemException( res.getString("msgItem_is_not_pool") ); 
        else if ( uniqueItem.getPoolItem() == 1 && uniqueItem.getRelatedCustomer() == null ) 
            throw new ScanException( res.getString("msgItem_general_pool_items") );

        loadInfoAndMakeChecksForPoolOutScan(scanDate, uniqueItem, outscanAllowHourInterval, countWashesAt);

        // The dialog flag options must be loaded before buildFlagsList reads the "OutScan" entry
        // from flagOptionsPerDialog.
        getFlagsForMultipleDialogs();
        buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));

        // This replaces the parent product with its minimal info. It assumes every pool product
        // has a parent, and a null parent fails here.
        Product p = pdProduct.getProductMinimalInfo(uniqueItem.getProduct().getParentProduct().getID());
        uniqueItem.getProduct().setParentProduct(p);

        return uniqueItem;
    }
   

    /** *******************************************************************
     *          Flag Scan related methods
     *********************************************************************/

    public UniqueItem getUniqueItemForFlagScan(String IDCode, long cleanroomBatchID) throws ServerArchipelException, ScanException {
        UniqueItem ui = getUniqueItemByIDCodeCheckForORBU(getSession().getCurrentBusinessUnit().getID(), IDCode, false, false);
        loadInfoAndMakeChecksForFlagScan(ui, cleanroomBatchID);
        return ui;
    }
    
    private void loadInfoAndMakeChecksForFlagScan(UniqueItem ui, long cleanroomBatchID) throws ServerArchipelException {
        pdSizeDefinition.loadInfo(ui.getSizeDefinition());
        if ( ui.getFinishingMethod() != null )
            pdFinishingMethod.loadInfo(ui.getFinishingMethod());
        pdStay.loadInfo(ui.getStay());
        pdStatus.loadInfo(ui.getStatus());

        // replace the parent product with its minimal info
        Product p = pdProduct.getProductMinimalInfo(ui.getProduct().getParentProduct().getID());
        ui.getProduct().setParentProduct(p);
        
        // This loads the item's flags via loadAll with true and stores them as its active flags,
        // for the flag scan checks.
        ui.setAllUniqueItemActiveFlags(pdUniqueItemFlag.loadAll( ui.getID(), true ));
        
        if (ui instanceof UniqueItemPool) {
           loadInfoForFlagScanPool( (UniqueItemPool)ui);
           
        } else if (ui instanceof UniqueItemNonPool) {
           loadInfoForFlagScanNonPool( (UniqueItemNonPool) ui);
        }
    }

    private void loadInfoForFlagScanPool(UniqueItemPool uip) throws ServerArchipelException {
        if ( uip.getDistributionPoint() != null ) {
           pdDistributionPoint.loadRelatedInfo( uip.getDistributionPoint() );
           if ( uip.getDistributionPoint().getDeliveryPoint() != null )
                pdDeliveryPoint.loadInfo(uip.getDistributionPoint().getDeliveryPoint());
        }
    }

    private void loadInfoForFlagScanNonPool(UniqueItemNonPool uinp) throws ServerArchipelException {
        if ( uinp.getWearerEmployment() != null ) {
           pdWearerEmployment.loadRelatedInfo( uinp.getWearerEmployment() );

           if (uinp.getWearerEmployment().getDistributionPoint() != null && uinp.getWearerEmployment().getDistributionPoint().getDeliveryPoint() != null){
               // This runs only when the employment's distribution point already has a delivery
               // point. That delivery point is then replaced by the one looked up by wearer and
               // employment sequence number, and reloaded.
               long dpID = pdWearer.getDeliveryPointOfEmployment(uinp.getWearerEmployment().getWearer().getID(),
                    uinp.getWearerEmployment().getSequenceNumber());
               uinp.getWearerEmployment().getDistributionPoint().setDeliveryPoint(new DeliveryPoint(dpID));
               pdDeliveryPoint.loadInfo( uinp.getWearerEmployment().getDistributionPoint().getDeliveryPoint() );
           }
        }
    }
}
