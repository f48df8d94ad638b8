package obvatia.dal.garment.mua;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.garment.mua.MUASettings;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * Delegate of MUASettings.
 */
@Repository
public class PDMUASettings extends PersistenceDelegate<PersistentObject> implements IPDMUASettings {


	@Override
	public HashMap<String,String> getSettingsForCustomer(long customerID) throws ServerArchipelException {
		// the customer's settings of the uniform assistant (e.g. WELCOMEMETHOD, PASSWORDCOMPLEXITY) by name
		HashMap<String, String> settings = new HashMap<String, String>();
		for (Object[] row : SqlHelper.rows("select SETTINGNAME, SETTINGVALUE from MUASETTINGS where CUSTOMER_ID = ?", customerID)) {
			settings.put((String) row[0], (String) row[1]);
		}
		return settings;
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDMUASettings reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDMUASettings reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDMUASettings reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDMUASettings reads and writes with its own queries");
	}
}
