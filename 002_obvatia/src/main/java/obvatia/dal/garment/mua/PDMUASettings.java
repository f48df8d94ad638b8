package obvatia.dal.garment.mua;

import obvatia.bl.garment.mua.MUASettings;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * Delegate of MUASettings.
 */
@Repository
public class PDMUASettings implements IPDMUASettings {


	@Override
	public HashMap<String,String> getSettingsForCustomer(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
