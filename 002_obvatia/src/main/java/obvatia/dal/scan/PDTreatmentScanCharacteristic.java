/*
 * Writes TreatmentScanCharacteristic rows, the value of one characteristic on a treatment scan,
 * with an insert of its own through SqlHelper. That insert names no ID, user or timestamp column.
 * For this reason the generic create, store, loadInfo and getCollection of the persistence
 * delegate are not supported, and each of them throws UnsupportedOperationException.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.scan.TreatmentScanCharacteristic;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of TreatmentScanCharacteristic.
 */
@Repository
public class PDTreatmentScanCharacteristic extends PersistenceDelegate<PersistentObject> implements IPDTreatmentScanCharacteristic {

	@Override
	public void create(TreatmentScanCharacteristic tsc) throws ServerArchipelException {
		// A missing treatment scan or characteristic binds as null. The number, string and date
		// value columns are all written as the object holds them.
		obvatia.dal.SqlHelper.execute("insert into TREATMENTSCANCHARACTERISTIC (TREATMENTSCAN_ID, CHARACTERISTIC_ID, NUMBERVALUE, STRINGVALUE, DATEVALUE) "
				+ "values (?, ?, ?, ?, ?)", tsc.getTreatmentScan() == null ? null : tsc.getTreatmentScan().getID(), tsc.getCharacteristic() == null ? null : tsc.getCharacteristic().getID(), tsc.getNumberValue(), tsc.getStringValue(),
				tsc.getDateValue() == null ? null : new java.sql.Date(tsc.getDateValue().getTime()));
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDTreatmentScanCharacteristic reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDTreatmentScanCharacteristic reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDTreatmentScanCharacteristic reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDTreatmentScanCharacteristic reads and writes with its own queries");
	}
}
