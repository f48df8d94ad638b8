package obvatia.bl.delivery;
import obvatia.bl.MethodObject;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionCPL;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.io.Serializable;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class DeliveryNoteProcessing implements MethodObject {
    
    private boolean startedFromScansAndCounts;
    
    private IPDPackingNote pdPackingNote;
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDProductConversionCPL pdProductConversionCPL;
    private IPDProductConversion pdProductConversion;
    private IPDPlant pdPlant;
    
    private void createDVForShortage(ProxyCallbackProgressListenerWithLogger proxyPL, DeliveryVariations delVarForRQA,
            int qty, PackingNote pn, long workstationPlantDepartmentId) throws ServerArchipelException{
        // The shortage record starts as a full copy of delVarForRQA, so every field not reset
        // below carries over unchanged.
        DeliveryVariations dv2 = (DeliveryVariations) delVarForRQA.makeCopy();                                                                                         
        dv2.setOrigin(5);
        // a shortage with soil count subtype 7 keeps that subtype, any other gets 0
        if (delVarForRQA.getSoilCountSubType() == 7){
            dv2.setSoilCountSubType(7); 
        }else{
            dv2.setSoilCountSubType(0);
        }
        // The shortage is scheduled for the day after this packing note's delivery date.
        dv2.setDeliveryDate(ABSUtil.getDatePlusDays(pn.getDeliveryDate(),1));
        // Only the part not covered by qty remains a shortage, e.g. an amount of 10 with qty 4
        // gives 6; an amount equal to qty gives 0 and is still created.
        dv2.setAmount(delVarForRQA.getAmount()-qty);
        dv2.setCauseNote(pn); //link shortage with missing items
        dv2.setProcessed(false);
        dv2.setPackingNote(null);
        
        // A workstation department is used only when it is a real id and processing started from
        // scans and counts; otherwise the shortage stays with the packing note's department.
        if (workstationPlantDepartmentId > 0 && startedFromScansAndCounts){
            dv2.setPlantDepartment(new PlantDepartment(workstationPlantDepartmentId));
        }else{
            dv2.setPlantDepartment(pn.getPlantDepartment());
        }
        // Resetting the id makes create insert a new row rather than reuse the copied one.
        dv2.setID(0);
        try{
            pdDeliveryVariations.create(dv2,false);
        }catch(Exception e){
                // A duplicate on the unique index is merged into the existing row; any other
                // failure goes to the exception handler.
                if (!accumulateDeliveryVariation(dv2,e)){
                    ExceptionHandlerServer.handle(e);        
                }                        
        }
    }

    /**
     * Returns true when accumEx is a unique or primary key violation, whether or not a row was
     * found to merge into; false means the caller must handle the exception itself.
     */
    public boolean accumulateDeliveryVariation(DeliveryVariations accumDeliveryVariation, Exception accumEx) throws ServerArchipelException{
        if ((accumEx instanceof UniqueConstrainedException) || ((accumEx instanceof SQLException) &&(((SQLException)accumEx).getErrorCode()==ExceptionHandlerServer.DUP_VAL_ON_INDEX || ((SQLException)accumEx).getErrorCode()==ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))){
            // The lookup uses the same fields that make up the unique index, with -1 for each link
            // that is null and for the fixed -1 arguments.
            DeliveryVariations dv = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(accumDeliveryVariation.getDistributionPoint().getID(),
            accumDeliveryVariation.getProduct().getID(),accumDeliveryVariation.getSizeDefinition().getID(),
            accumDeliveryVariation.getFinishingMethod().getID(),-1,false,accumDeliveryVariation.getDeliveryDate(),
            accumDeliveryVariation.getOrigin(),accumDeliveryVariation.getCauseNote() != null ? accumDeliveryVariation.getCauseNote().getID() : -1,
                accumDeliveryVariation.isUpdateRentQty(),accumDeliveryVariation.getSoilCountSubType(),accumDeliveryVariation.getReference(),
                accumDeliveryVariation.getWebOrderLine() == null ? -1 : accumDeliveryVariation.getWebOrderLine().getID(),
                -1,accumDeliveryVariation.getReasonCode() != null ? accumDeliveryVariation.getReasonCode().getID() : -1,
                accumDeliveryVariation.getAdjustmentReason() != null ? accumDeliveryVariation.getAdjustmentReason().getID() : -1);

            // If the conflicting row cannot be found again, the original exception is passed to
            // the handler instead.
            if (dv != null){
                dv.setAmount(dv.getAmount()+accumDeliveryVariation.getAmount());
                pdDeliveryVariations.storeInfo(dv);
            }else ExceptionHandlerServer.handle(accumEx);
            return true;
        }else return false;
    }
    
    /**
     * Returns the id of the created phase-out delivery variation, or -1 when there is no
     * conversion, no destination product or the row already exists.
     */
    protected long checkPhaseOutProductAndCreateDV(DeliveryVariations deliveryVariation, Date deliveryDate) throws ServerArchipelException {
        long phaseOutProdID = pdProductConversionCPL.getPhaseOutConversionProduct(deliveryVariation.getProduct().getID(), 
                deliveryVariation.getSizeDefinition().getID(), deliveryVariation.getFinishingMethod().getID(), 
                deliveryVariation.getDistributionPoint().getID(), deliveryVariation.getDeliveryDate());
        if (phaseOutProdID > 0){
            ArrayList prodSizeFM = pdProductConversion.getPhaseOutDestinationProdSizeFM(deliveryVariation.getProduct().getID(), deliveryVariation.getSizeDefinition().getID(),
                deliveryVariation.getFinishingMethod().getID(), phaseOutProdID);            
            // The list is read as product, size and finishing method ids at positions 0, 1 and 2,
            // so a non-empty result is expected to hold all three.
            if (prodSizeFM.size()>0){
                DeliveryVariations dvPhaseOut = (DeliveryVariations)deliveryVariation.makeCopy();
                dvPhaseOut.setProduct(new Product(((Long)prodSizeFM.get(0)).longValue()));
                dvPhaseOut.setSizeDefinition(new SizeDefinition(((Long)prodSizeFM.get(1)).longValue()));
                dvPhaseOut.setFinishingMethod(new FinishingMethod(((Long)prodSizeFM.get(2)).longValue()));
                // The copy uses the given deliveryDate, not the date of the source variation that
                // was used for the conversion lookup.
                dvPhaseOut.setDeliveryDate(deliveryDate);
                try{
                    return pdDeliveryVariations.create(dvPhaseOut, false);
                }catch(UniqueConstrainedException ex){
                    return -1;
                }
            }
        }
        return -1;        
    }
    
    /**
     * A new note is skipped when the caller allows adding to an existing note, or for a cleanroom
     * batch with one note per batch turned off, and in both cases only if the distribution point
     * already has a note.
     */
    private boolean needToCreatePackingNote(boolean addToExistingNote, boolean existsPackingNoteForDistributionPoint, 
            long cleanroomBatchID, int crbDeliveryNotePerBatchSS){
        boolean needToCreatePackingNote = true;
        if (addToExistingNote && existsPackingNoteForDistributionPoint){
            needToCreatePackingNote=false;
        }
        if (cleanroomBatchID > 0  && 
                crbDeliveryNotePerBatchSS == 0 && 
                existsPackingNoteForDistributionPoint){
            needToCreatePackingNote=false;
        }
        return needToCreatePackingNote;
    }

    /**
     * Orders delivery scans by department number, distribution point number and id, delivery point
     * code and id, then product, size, finishing method and unique item, so scans for the same
     * point and article end up next to each other.
     */
    private static class MyDeliveryScanComparator implements java.util.Comparator, Serializable {
        public int compare (Object o1, Object o2) {
            DeliveryScan ds1 = (DeliveryScan)o1;
            DeliveryScan ds2 = (DeliveryScan)o2;
            long t1;
            long t2;
            int compValue=0;
            
            t1 = ds1.getDistributionPointLink().getDepartmentLink().getDepartmentNumber();
            t2 = ds2.getDistributionPointLink().getDepartmentLink().getDepartmentNumber();            
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;
            
            t1 = ds1.getDistributionPointLink().getDistributionPointNumber();
            t2 = ds2.getDistributionPointLink().getDistributionPointNumber();
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;
            
            t1 = ds1.getDistributionPointLink().getID();
            t2 = ds2.getDistributionPointLink().getID();
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;
            
            // Codes are compared through ABSUtil.compareStrings, so their ordering and any null
            // handling follow that method.
            String s1 = ds1.getDeliveryPointLink().getCode();
            String s2 = ds2.getDeliveryPointLink().getCode();
            compValue = ABSUtil.compareStrings(s1, s2);
            if (compValue != 0) return compValue;    
            
            t1 = ds1.getDeliveryPointLink().getID();
            t2 = ds2.getDeliveryPointLink().getID();
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;    
            
            t1 = ds1.getProductLink().getID();
            t2 = ds2.getProductLink().getID();
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;
            
            t1 = ds1.getSizeDefinitionLink().getID();
            t2 = ds2.getSizeDefinitionLink().getID();
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;
            
            t1 = ds1.getFinishingMethod().getID();
            t2 = ds2.getFinishingMethod().getID();
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;      
            
            t1 = ds1.getUniqueItemLink().getID();
            t2 = ds2.getUniqueItemLink().getID();
            compValue = compareNumbers(t1, t2);            
            return compValue;
        }
        
        /**
         * An explicit comparison avoids the overflow that subtracting two longs and casting to int
         * could cause.
         */
        private int compareNumbers(long n1, long n2){
            if (n1==n2) return 0;
            else return n1<n2 ? -1 : 1;
        }
    }
    
    /**
     * Orders work order lines by product id, then size id, then finishing method id.
     */
    private static class MyWorkOrderLineComparator implements java.util.Comparator, Serializable {
        public int compare (Object o1, Object o2) {
            WorkOrderLine wol1 = (WorkOrderLine)o1;
            WorkOrderLine wol2 = (WorkOrderLine)o2;
            long t1;
            long t2;
            int compValue=0;
            
            t1 = wol1.getProduct().getID();
            t2 = wol2.getProduct().getID();            
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;            
            
            t1 = wol1.getSizeDefinition().getID();
            t2 = wol2.getSizeDefinition().getID();
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;
            
            t1 = wol1.getFinishingMethod().getID();
            t2 = wol2.getFinishingMethod().getID();
            compValue = compareNumbers(t1, t2);                        
            return compValue;
        }
        
        private int compareNumbers(long n1, long n2){
            if (n1==n2) return 0;
            else return n1<n2 ? -1 : 1;
        }
    }
    
    public void processDeliveryNotePackingNoteOverview(long packingNoteID, Date deliveryDate, 
            long noOfContainers, long employeeID) throws ServerArchipelException {
        // The note is loaded first so that only delivery date, number of colli and employee change
        // when it is stored again.
        PackingNote pn = new PackingNote(packingNoteID);
        pdPackingNote.loadInfo(pn);        
        pn.setDeliveryDate(deliveryDate);
        pn.setNumberOfColli(noOfContainers);
        // An employeeID of zero or less keeps the employee already on the note.
        if (employeeID>0)
            pn.setEmployee(new Employee(employeeID));
       pdPackingNote.storeInfo(pn);
        
        // The plant is found through the note's process business unit before the note itself is
        // processed.
        long plantId = pdPlant.getPlantForBusinessUnit(pn.getProcessBU().getID());
        processDeliveryNote(packingNoteID,new Plant(plantId),false,false);                
    }
       
}
