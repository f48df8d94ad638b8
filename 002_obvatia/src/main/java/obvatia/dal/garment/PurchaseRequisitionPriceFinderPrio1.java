package obvatia.dal.garment;

import obvatia.util.OrderByCriteria;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Price terms priority 1: of the matching price terms the one with the lowest purchase price is used.
 */
@Service
@Scope("prototype")
public class PurchaseRequisitionPriceFinderPrio1 extends PurchaseRequisitionPriceFinderCommon {

	@Override
	protected OrderByCriteria getOrderByCriteria() {
		OrderByCriteria oc = new OrderByCriteria();
		oc.addCondition("ASP.PURCHASEPRICE", "ASC");
		return oc;
	}
}
