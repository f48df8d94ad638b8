package obvatia.dal.scan;

import obvatia.bl.scan.TreatmentScanCharacteristic;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of TreatmentScanCharacteristic.
 */
@Repository
public class PDTreatmentScanCharacteristic implements IPDTreatmentScanCharacteristic {

	@Override
	public void create(TreatmentScanCharacteristic tsc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
