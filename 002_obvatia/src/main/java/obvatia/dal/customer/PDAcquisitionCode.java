package obvatia.dal.customer;

import obvatia.bl.customer.AcquisitionCode;
import obvatia.dal.PDCodeDescription;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the acquisition codes of customers (table ACQUISITIONCODE): code and description.
 */
@Repository
public class PDAcquisitionCode extends PDCodeDescription<AcquisitionCode> implements IPDAcquisitionCode {

	public PDAcquisitionCode() {
		super("ACQUISITIONCODE");
	}

	@Override
	protected AcquisitionCode newObject() {
		return new AcquisitionCode();
	}
}
