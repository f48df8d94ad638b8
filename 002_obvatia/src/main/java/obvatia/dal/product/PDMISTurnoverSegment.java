package obvatia.dal.product;

import obvatia.bl.product.MISTurnoverSegment;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDCodeMLDescription;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence of the MIS turnover segments (management information) (table MISTURNOVERSEGMENT): code,
 * descriptions per language in MISTURNOVERSEGMENT_DESC.
 */
@Repository
public class PDMISTurnoverSegment extends PDCodeMLDescription<MISTurnoverSegment> implements IPDMISTurnoverSegment {

	@Autowired
	public PDMISTurnoverSegment(DescriptionObjectPDHelper pdDescriptionObject) {
		super("MISTURNOVERSEGMENT", pdDescriptionObject);
	}

	@Override
	protected MISTurnoverSegment newObject() {
		return new MISTurnoverSegment();
	}
}
