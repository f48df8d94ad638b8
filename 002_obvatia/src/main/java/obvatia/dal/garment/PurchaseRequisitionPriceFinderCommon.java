/*
 * Looks up supplier price terms for a purchase requisition or a supplier ordering-term DTO and
 * writes the matching purchase price, and optionally delivery days, back onto that object. Each
 * lookup builds selection criteria and reads the first row the price-terms DAO returns, in the
 * order subclasses give through getOrderByCriteria. The two flags steer the result:
 * updateDeliveryDays decides whether delivery days are copied, and searchAlsoByVol1 decides
 * whether a miss is retried through the factory's default finder with quantity 1. recalculatePrice
 * runs a lookup for an aggregate quantity and then puts the requisition's own quantity and terms
 * back.
 */
package obvatia.dal.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.DTOSupplierOrderingTerm;
import obvatia.dal.product.IPDAggSupplierPriceTerms;
import obvatia.dal.product.IPDAggSupplierProduct;
import obvatia.dal.product.IPDAggSupplierProductSize;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.OrderByCriteria;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public abstract class PurchaseRequisitionPriceFinderCommon implements
		MethodObject, IPurchaseRequisitionPriceFinder {

    private IPDAggSupplierPriceTerms pdAggSupplierPriceTerms;
    private IPDAggSupplierProductSize pdAggSupplierProductSize;
    private IPDAggSupplierProduct pdAggSupplierProduct;
    private boolean updateDeliveryDays;
    private boolean searchAlsoByVol1;
    
    @PostConstruct
    private void initialize()
    {
        this.setUpdateDeliveryDays(true);
        this.setSearchAlsoByVol1(true);
    }
    
	/**
	 * The filter level follows the product size's price-terms level: 3 filters on the product size
	 * ID, 2 on the supplier product ID but only when the product's own level is also 2, and
	 * anything else on the supplier model ID.
	 */
	protected SelectionCriteria getSelectionCriteria(PurchaseRequisition pReq){
		AggSupplierProductSize aggSuppProdSize = pReq.getAggSupplierProductSize();
		long priceTermsParentID = 0;
		SelectionCriteria sc = new SelectionCriteria();
		switch (aggSuppProdSize.getPriceTermsLevel()){
			case 3:
				priceTermsParentID = aggSuppProdSize.getID();
				sc.addCondition("AGGSUPPLIERPRODUCTSIZE", 1, priceTermsParentID, 9);
				break;
			case 2:
				AggSupplierProduct aggSuppProduct = aggSuppProdSize.getAggSupplierProduct();
				if (aggSuppProduct.getPriceTermsLevel() == 2){
					priceTermsParentID = aggSuppProdSize.getAggSupplierProduct().getID();
					sc.addCondition("AGGSUPPLIERPRODUCT", 1, priceTermsParentID, 9);
					break;
				} // other product levels fall through to the supplier model
			default:
				priceTermsParentID = aggSuppProdSize.getAggSupplierProduct().getSupplierModel().getID();
				sc.addCondition("SUPPLIERMODEL", 1, priceTermsParentID, 9);
		}
		// These filters apply at every level, so a term matches only with the same prewash and
		// unique-coding flags and an order quantity equal to the requisition's quantity to order.
		sc.addCondition("PREWASH", 1, pReq.getPreWashBySupplier(), 9);
		sc.addCondition("CODEUNIQUELY", 1, pReq.getCodeUniquelyBySupplier(), 9);
		sc.addCondition("ORDERQUANTITY", 1, pReq.getQtyToOrder(), 9);
		sc.addCondition("ORDERQUANTITYFORPURCHASING", 1, true, 9);
		sc.addCondition("onlyActive", 1, true, 9);
		return sc;
	}

	/**
	 * Does nothing when no terms are set. Otherwise it copies the purchase price, copies delivery
	 * days only when updateDeliveryDays is set, and sets the recalc flag to 0 for ordering terms
	 * at level 3 and to 2 in every other case, including when there are no ordering terms.
	 */
	protected void setAdditionalPriceTermInfo(PurchaseRequisition pReq)
	{
        AggSupplierPriceTerms priceTerms = pReq.getSupplierPriceTerms();
        if (priceTerms != null)
        {
            pReq.setPurchasePrice(priceTerms.getPurchasePrice());
            if(updateDeliveryDays)
            {
                pReq.setSupplierdeliverydays(priceTerms.getDeliveryDay().getDays());
            }
            if(pReq.getSupplierOrderingTerms()!=null && pReq.getSupplierOrderingTerms().getOrderTermsLevel() == 3)
            {
                pReq.setRecalcNeeded(0);
            } else {
                pReq.setRecalcNeeded(2);
            }
        }
	}
	
	@Override
	public void fillPrice(PurchaseRequisition pReq) throws ServerArchipelException {
		ArrayList<AggSupplierPriceTerms> priceTermsList = pdAggSupplierPriceTerms.getCollection(getSelectionCriteria(pReq),getOrderByCriteria());
		// A null or empty result both count as no match; the requisition's terms are then set to
		// null, so setAdditionalPriceTermInfo leaves price and delivery days as they were.
		AggSupplierPriceTerms priceTerms = priceTermsList != null && priceTermsList.size() > 0 ? priceTermsList.get(0) : null;
		pReq.setSupplierPriceTerms(priceTerms);
		setAdditionalPriceTermInfo(pReq);
		if(pReq.getSupplierPriceTerms()==null)
		{
		    fillPriceAdditionalByDefaultPrio(pReq);
		}
	}
	
	@Override
	public void fillPrice(DTOSupplierOrderingTerm dto, int aggregateQtySum)
			throws ServerArchipelException {
		// Same lookup as for a requisition, but the order-quantity filter uses the summed quantity
		// passed in rather than a quantity on the DTO.
		ArrayList<AggSupplierPriceTerms> priceTermsList = pdAggSupplierPriceTerms.getCollection(getSelectionCriteria(dto, aggregateQtySum),getOrderByCriteria());
		AggSupplierPriceTerms priceTerms = priceTermsList != null && priceTermsList.size() > 0 ? priceTermsList.get(0) : null;
		
		if (priceTerms != null)
		{
		    dto.setAggPurchasePrice(priceTerms.getPurchasePrice());
		    if(updateDeliveryDays)
		    {
		        dto.setAggDeliveryTerm(priceTerms.getDeliveryDay().getDays());
		    }
		}
		if(priceTerms == null)
		{
		    // The fallback always uses quantity 1, whatever aggregateQtySum was.
		    fillPriceAdditionalByDefaultPrio(dto);
		}
	}

	protected SelectionCriteria getSelectionCriteria(DTOSupplierOrderingTerm dto, int aggregateQtySum) {
		long id = -1;
		SelectionCriteria sc = new SelectionCriteria();
		
		switch (dto.getAggSupplierPriceTermLevel()) {
			case 3:
				id = dto.getSupplierProductSizeID();
				sc.addCondition("AGGSUPPLIERPRODUCTSIZE", 1, id, 9);
				break;
			case 2:
				id = dto.getSupplierProductID();
				sc.addCondition("AGGSUPPLIERPRODUCT", 1, id, 9);
				break;
			default:
				id = dto.getSupplierModelID();
				sc.addCondition("SUPPLIERMODEL", 1, id, 9);
		}
		sc.addCondition("PREWASH", 1, dto.getPreWash(), 9);
		sc.addCondition("CODEUNIQUELY", 1, dto.getCodeUniquely(), 9);
		sc.addCondition("ORDERQUANTITY", 1, aggregateQtySum, 9);
		sc.addCondition("ORDERQUANTITYFORPURCHASING", 1, true, 9);
		sc.addCondition("onlyActive", 1, true, 9);
		
		return sc;
	}

	protected abstract OrderByCriteria getOrderByCriteria();

	@Override
	public void recalculatePrice(int aggregateQtySum, PurchaseRequisition pReq ) throws ServerArchipelException
	{
		AggSupplierPriceTerms priceTerms = pReq.getSupplierPriceTerms();
		int qtyToOrder = pReq.getQtyToOrder();
		pReq.setQtyToOrder(aggregateQtySum);
		this.loadAggSupplierProductSizeInfo(pReq);
		this.fillPrice(pReq);
		if(pReq.getSupplierPriceTerms()!=null)
			pReq.setAggregatePrice(pReq.getSupplierPriceTerms().getPurchasePrice());
		else
			pReq.setAggregatePrice(0);
		// Restoring the saved quantity and terms undoes the changes fillPrice made; the next call
		// then takes the purchase price again from the restored terms, and when those are null the
		// fields keep what the aggregate lookup wrote.
		pReq.setQtyToOrder(qtyToOrder);
		pReq.setSupplierPriceTerms(priceTerms);
		this.setAdditionalPriceTermInfo(pReq);
	}

	private void loadAggSupplierProductSizeInfo(PurchaseRequisition pReq) throws ServerArchipelException
	{
		AggSupplierProductSize aggSuppProdSize = pReq.getAggSupplierProductSize();
		// A product size with ID 0 or below is not loaded itself; only its supplier product info
		// is loaded.
		if(aggSuppProdSize.getID()>0)
			pdAggSupplierProductSize.load(aggSuppProdSize);
		else 
			pdAggSupplierProduct.loadInfo(aggSuppProdSize.getAggSupplierProduct());
	}

	protected void fillPriceAdditionalByDefaultPrio(PurchaseRequisition pReq) throws ServerArchipelException {
	    if (!this.isSearchAlsoByVol1())
	    {
	        return;
	    }
	    
	    IPurchaseRequisitionPriceFinder defaultFinder = PurchaseRequisitionPriceFinderFactory.getDefaultPriceFinder();
        int qty = pReq.getQtyToOrder();
        // The quantity is set to 1 only for the default finder's lookup and is put back
        // afterwards, so the caller keeps its quantity.
        pReq.setQtyToOrder(1);
        defaultFinder.fillPrice(pReq);
        pReq.setQtyToOrder(qty);
    }

    protected void fillPriceAdditionalByDefaultPrio(DTOSupplierOrderingTerm dto) throws ServerArchipelException {
        if (!this.isSearchAlsoByVol1())
        {
            return;
        }
        
        IPurchaseRequisitionPriceFinder defaultFinder = PurchaseRequisitionPriceFinderFactory.getDefaultPriceFinder();
        
        defaultFinder.fillPrice(dto, 1);
    }
	
    protected boolean isUpdateDeliveryDays() {
        return updateDeliveryDays;
    }

    protected void setUpdateDeliveryDays(boolean updateDeliveryDays) {
        this.updateDeliveryDays = updateDeliveryDays;
    }

    
    @Override
    public void fillDefaultPrice(DTOSupplierOrderingTerm dto, int level,
            long id) throws ServerArchipelException {
        // The DAO chooses the term from level, ID, the DTO's delivery days and quantity ordered;
        // without a match the DTO's price stays unchanged.
        AggSupplierPriceTerms supplierPriceTerm = pdAggSupplierPriceTerms.getDefaultPriceTermForPurchaseRequisition(level, id, dto.getDeliveryDays(), dto.getQtyOrdered());
        if(supplierPriceTerm != null){
            dto.setPurchasePrice(supplierPriceTerm.getPurchasePrice());
        }
    }

    protected boolean isSearchAlsoByVol1() {
        return searchAlsoByVol1;
    }

    protected void setSearchAlsoByVol1(boolean searchAlsoByVol1) {
        this.searchAlsoByVol1 = searchAlsoByVol1;
    }
	
}
