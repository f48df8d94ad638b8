package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.dal.product.IPDAggSupplierProduct;
import obvatia.dal.product.IPDAggSupplierProductSize;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Fills a purchase requisition from its supplier product size: the supplier's ordering terms, its
 * prewash and code-uniquely flags and delivery days, and the quantity to order after the minimum
 * order quantity and the package quantity of the ordering terms.
 */
@Service
@Scope("prototype")
public class PurchaseRequisitionProcessing implements MethodObject {

	private IPDAggSupplierProductSize pdAggSupplierProductSize;
	private IPDAggSupplierProduct pdAggSupplierProduct;

	/** loads the supplier product size of the requisition, or only its supplier product when it has no stored size */
	public void loadAggSupplierProductSizeInfo(PurchaseRequisition pReq) throws ServerArchipelException {
		AggSupplierProductSize aggSuppProdSize = pReq.getAggSupplierProductSize();
		if (aggSuppProdSize.getID() > 0) {
			pdAggSupplierProductSize.load(aggSuppProdSize);
		} else {
			pdAggSupplierProduct.loadInfo(aggSuppProdSize.getAggSupplierProduct());
		}
	}

	/** sets the ordering terms, the supplier flags and the supplier's delivery days on the requisition */
	public void fillSupplierPurchaseRequisionInfo(PurchaseRequisition pReq) throws ServerArchipelException {
		AggSupplierProductSize aggSuppProdSize = pReq.getAggSupplierProductSize();
		AggSupplierProduct aggSuppProduct = aggSuppProdSize.getAggSupplierProduct();
		PurchaseOrderProcessing pop = Main.getBean(PurchaseOrderProcessing.class);
		AggSupplierOrderingTerms orderingTerms = pop.getAggSupplierOrderingTerm(aggSuppProdSize);
		pReq.setSupplierOrderingTerms(orderingTerms);
		if (aggSuppProduct != null) {
			pReq.setPreWashBySupplier(aggSuppProduct.getPreWash());
			pReq.setCodeUniquelyBySupplier(aggSuppProduct.getCodeUniquely());
		}
		if (orderingTerms != null && orderingTerms.getDeliveryDay() != null) {
			pReq.setSupplierdeliverydays(orderingTerms.getDeliveryDay().getDays());
		}
	}

	/**
	 * Sets the calculated quantity and the quantity to order: the requested quantity, raised to the
	 * minimum order quantity and rounded up to whole packages of the ordering terms.
	 */
	public void fillQtyPurchaseRequisionInfo(PurchaseRequisition pReq) {
		int qty = pReq.getQtyRequested();
		AggSupplierOrderingTerms orderingTerms = pReq.getSupplierOrderingTerms();
		if (orderingTerms != null) {
			qty = Math.max(qty, orderingTerms.getMinOrderQuantity());
			int packageQty = orderingTerms.getPackageQuantity();
			if (packageQty > 1 && qty % packageQty != 0) {
				qty = (qty / packageQty + 1) * packageQty;
			}
		}
		pReq.setQtyCalculated(qty);
		pReq.setQtyToOrder(qty);
	}
}
