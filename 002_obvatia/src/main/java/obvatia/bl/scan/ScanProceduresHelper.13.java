package obvatia.bl.scan;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every injection its own instance.
 */
@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {

	/*
	 * Looks up the product list entry for the item's finishing method first,
	 * then falls back to the entry without a finishing method (-1).
	 */
	public ProductListPerCustomer getPLPCForPoolInscanInCleanroombatch(UniqueItem uniqueItem, java.sql.Date today, Customer customer) throws ServerArchipelException {
		// The item needs a product, size definition and finishing method, or this throws before
		// the fallback runs.
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(today,
				customer.getID(), uniqueItem.getProduct().getID(),
				uniqueItem.getSizeDefinition().getID(),
				uniqueItem.getFinishingMethod().getID());
		// The fallback can also find nothing, so this may return null and callers must check.
		if (plpc==null)
			plpc = pdProductListPerCustomer.getProductListPerCustomer(today,
					customer.getID(), uniqueItem.getProduct().getID(),
					uniqueItem.getSizeDefinition().getID(), -1L);
		return plpc;
	}



	protected UniqueItem getUniqueItemForOutScan(long businessUnitID, String IDCode) 
			   						 throws ServerArchipelException, ScanException{
		return getUniqueItemForOutScan(businessUnitID, IDCode, null, null);
	}

	public UniqueItem getUniqueItemForOutScan(UniqueItem ui, ScheduledProcessLogFile log) 
			   						 throws ServerArchipelException, ScanException{
		// ui must be non-null with a business unit; its primary ID serves as the scan code.
		return getUniqueItemForOutScan(ui.getBusinessUnit().getID(), ui.getPrimaryID(), ui, log);
	}


	public UniqueItem getUniqueItemForOutScan(long businessUnitID, String IDCode, long deliveryLoadID) 
			   						 throws ServerArchipelException, ScanException{
		return getUniqueItemForOutScan(businessUnitID, IDCode, null, 
				null, true, deliveryLoadID);
	}


	protected UniqueItem getUniqueItemForOutScan(long businessUnitID, String IDCode, UniqueItem ui, 
			ScheduledProcessLogFile log) 
			   						 throws ServerArchipelException, ScanException{
		// Passes -1 where the delivery-load overload passes a real load ID.
		return getUniqueItemForOutScan(businessUnitID, IDCode, ui, log, true, -1L);
	}



}
