package obvatia.dal.product;

import obvatia.bl.product.SizeGroupingCode;
import obvatia.dal.PDCodeDescription;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the size grouping codes that size definitions are grouped under for alternative sizes
 * (table SIZEGROUPINGCODE): code and description.
 */
@Repository
public class PDSizeGroupingCode extends PDCodeDescription<SizeGroupingCode> implements IPDSizeGroupingCode {

	public PDSizeGroupingCode() {
		super("SIZEGROUPINGCODE");
	}

	@Override
	protected SizeGroupingCode newObject() {
		return new SizeGroupingCode(0);
	}
}
