package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of LicenseInfoAdjustment.
 */
@Repository
public class PDLicenseInfoAdjustment extends PersistenceDelegate<PersistentObject> implements IPDLicenseInfoAdjustment {


	@Override
	public boolean isPlantAffectedByNewLicense(long serverLicenseID, long clientLicenseID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDLicenseInfoAdjustment reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDLicenseInfoAdjustment reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDLicenseInfoAdjustment reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDLicenseInfoAdjustment reads and writes with its own queries");
	}
}
