package obvatia.dal.garment;

import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.stereotype.Repository;

/**
 * Delegate of LabelLayoutPrice.
 */
@Repository
public class PDLabelLayoutPrice implements IPDLabelLayoutPrice {


	@Override
	public IPOPrice getActualPrice(long codeLabelLayoutID, Date endDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
