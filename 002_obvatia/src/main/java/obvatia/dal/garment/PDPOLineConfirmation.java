package obvatia.dal.garment;

import obvatia.bl.garment.POLineConfirmation;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.stereotype.Repository;

/**
 * Delegate of POLineConfirmation.
 */
@Repository
public class PDPOLineConfirmation implements IPDPOLineConfirmation {


	@Override
	public void createConfirmationForPOL(PurchaseOrderLine pol) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Date getPurchaseOrderLineConfirmationMaxDateForPO(long poID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
