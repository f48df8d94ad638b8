package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.LicenseComparator;
import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.exceptions.InvalidLicenseException;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of LicenseInfoAdjustment.
 */
@Repository
public class PDLicenseInfoAdjustment extends PersistenceDelegate<PersistentObject> implements IPDLicenseInfoAdjustment {


	@Override
	public boolean isPlantAffectedByNewLicense(long serverLicenseID, long clientLicenseID, long plantID) throws ServerArchipelException {
		// the licence the session started with against the server's new one, as the licence changes dialog compares
		// them: a change affects the plant (a licence lists no changes per plant), and so does a new licence whose
		// changes can't be listed, since its check refuses
		IPDLicenseInfo pdLicenseInfo = Main.getBean(IPDLicenseInfo.class);
		LicenseInfo current = new LicenseInfo(clientLicenseID);
		LicenseInfo next = new LicenseInfo(serverLicenseID);
		pdLicenseInfo.loadInfo(current);
		pdLicenseInfo.loadInfo(next);
		try {
			return !Main.getBean(LicenseComparator.class).compareLicenses(current, next).isEmpty();
		} catch (InvalidLicenseException e) {
			return true;
		}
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
