package obvatia.dal.billing;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WCPCSpecialCharge.
 */
@Repository
public class PDWCPCSpecialCharge implements IPDWCPCSpecialCharge {


	@Override
	public ArrayList loadSpecialChargesPerCsutomerWeghingCategory(long weighingCategoryID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
