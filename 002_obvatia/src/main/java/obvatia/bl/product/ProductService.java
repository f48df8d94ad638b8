package obvatia.bl.product;

import obvatia.bl.GenericService;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * Service: products
 */
@Service
public class ProductService extends GenericService {

	private IPDProductSize pdProductSize;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDSizeBillingGroup pdSizeBillingGroup;

	/**
	 * The size billing group that a price of a product in a size gets by default: the one of the
	 * product size, else the one of the size definition, else the standard size billing group.
	 */
	public SizeBillingGroup getDefaultSizeBillingGroupForProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException {
		SizeBillingGroup sizeBillingGroup = pdProductSize.loadSizeBillingGroupForProductSize(productID, sizeDefinitionID);
		if (sizeBillingGroup == null)
			sizeBillingGroup = pdSizeDefinition.loadSizeBillingGroupForSpecificSize(sizeDefinitionID);
		if (sizeBillingGroup == null)
			sizeBillingGroup = pdSizeBillingGroup.getStandardSizeBillingGroup();
		return sizeBillingGroup;
	}
}
