/*
 * The delegate's type parameter is PersistentObject, so the typed
 * create(TreatmentScanCharacteristic) is declared here as its own method.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.scan.TreatmentScanCharacteristic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of TreatmentScanCharacteristic objects, implemented by PDTreatmentScanCharacteristic.
 */
public interface IPDTreatmentScanCharacteristic extends IPersistenceDelegate<PersistentObject> {

	public void create(TreatmentScanCharacteristic tsc) throws ServerArchipelException;
}
