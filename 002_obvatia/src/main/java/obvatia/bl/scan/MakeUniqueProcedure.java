package obvatia.bl.scan;

import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerInventory;
import obvatia.callback.CallbackObject;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;

/**
 * Makes a non-unique item of a wearer unique under a scanned ID code.
 */
@Service
@Scope("prototype")
public class MakeUniqueProcedure implements MethodObject {

	private ScanService scanService;
	private HelperService helperService;
	private IPDUniqueItem pdUniqueItem;
	private IPDNonUniqueItem pdNonUniqueItem;
	private IPDWearerInventory pdWearerInventory;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDProduct pdProduct;

	/**
	 * The unique item is created for the wearer inventory of the non-unique item as for an
	 * unknown item in an issue bag (ScanProcesses.makeUniqueItemForIssueBagContentsScan), then
	 * gets the ownership chosen (customer owned, or laundry owned and related to the customer or
	 * not) and the ID code sequence; the non-unique item is removed. An ID code in use is refused.
	 *
	 * @return the new unique item
	 */
	public PersistentObject makeUnique(CallbackObject pl, Customer customer, String idCode, boolean customerOwned,
			boolean customerRelated, NonUniqueItem nonuniqueitem, String sequence) throws ServerArchipelException {
		if (pdUniqueItem.getUniqueItemID(idCode) > 0) {
			throw new ServerArchipelException("ID code " + idCode + " already exists");
		}
		WearerInventory wi = new WearerInventory(nonuniqueitem.getWearerInventory().getID());
		pdWearerInventory.load(wi);
		pdWearerEmployment.loadRelatedInfo(wi.getWearerEmployment());
		pdProduct.loadInfo(wi.getProduct());
		scanService.getScanProcedures().makeUniqueItemForIssueBagContentsScan(idCode, wi);

		long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode);
		HashMap fields = new HashMap();
		fields.put("CUSTOMEROWNED", Boolean.valueOf(customerOwned));
		fields.put("RELATEDCUSTOMER_ID", customerOwned || customerRelated ? Long.valueOf(customer.getID()) : null);
		if (sequence != null && sequence.length() > 0) {
			fields.put("IDCODESEQUENCENUMBER", sequence);
		}
		helperService.updateColumns("UNIQUEITEM", "UNIQUEITEM_ID", uniqueItemID, fields);
		pdNonUniqueItem.remove(nonuniqueitem.getID());
		return scanService.getUniqueItem(uniqueItemID);
	}
}
