/*
 * Default price finder: it adds a delivery-days filter to both lookups from the common base, gives
 * no sort order, and turns off both copying delivery days and the fallback lookup. With both off,
 * a miss leaves the price unset, and the factory's fallback through this class stops after one
 * step.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.product.DTOSupplierOrderingTerm;
import obvatia.util.OrderByCriteria;
import obvatia.util.SelectionCriteria;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Primary
@Scope("prototype")
public class PurchaseRequisitionPriceFinderDefault extends
		PurchaseRequisitionPriceFinderCommon {

    @PostConstruct
    protected void initialize() {
        this.setUpdateDeliveryDays(false);
        this.setSearchAlsoByVol1(false);
    }

    @Override
    protected SelectionCriteria getSelectionCriteria(
            PurchaseRequisition pReq) {
        SelectionCriteria sc = super.getSelectionCriteria(pReq);
        // Delivery days already on the requisition act as a filter here, which is why this finder
        // does not overwrite them.
        sc.addCondition("DELIVERYDAYS", 1, pReq.getSupplierdeliverydays(), 9);
        
        return sc;
    }
    
    @Override
    protected SelectionCriteria getSelectionCriteria(
            DTOSupplierOrderingTerm dto, int aggregateQtySum) {
        SelectionCriteria sc = super.getSelectionCriteria(dto, aggregateQtySum);
        sc.addCondition("DELIVERYDAYS", 1, dto.getDeliveryTerm(), 9);
        
        return sc;
    }

    @Override
    protected OrderByCriteria getOrderByCriteria() {
        // With no sort order, fillPrice takes whichever matching row the DAO returns first.
        return null;
    }

}
