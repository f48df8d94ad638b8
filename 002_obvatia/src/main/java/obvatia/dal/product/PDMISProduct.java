package obvatia.dal.product;

import obvatia.bl.product.MISProduct;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDCodeMLDescription;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence of the MIS products (management information) that weighing categories are reported under
 * (table MISPRODUCT): code, descriptions per language in MISPRODUCT_DESC.
 */
@Repository
public class PDMISProduct extends PDCodeMLDescription<MISProduct> implements IPDMISProduct {

	@Autowired
	public PDMISProduct(DescriptionObjectPDHelper pdDescriptionObject) {
		super("MISPRODUCT", pdDescriptionObject);
	}

	@Override
	protected MISProduct newObject() {
		return new MISProduct();
	}
}
