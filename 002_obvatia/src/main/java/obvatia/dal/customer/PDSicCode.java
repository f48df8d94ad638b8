package obvatia.dal.customer;

import obvatia.bl.customer.SicCode;
import obvatia.dal.PDCodeDescription;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the SIC codes (standard industrial classification) of customers (table SICCODE): code and description.
 */
@Repository
public class PDSicCode extends PDCodeDescription<SicCode> implements IPDSicCode {

	public PDSicCode() {
		super("SICCODE");
	}

	@Override
	protected SicCode newObject() {
		return new SicCode();
	}
}
