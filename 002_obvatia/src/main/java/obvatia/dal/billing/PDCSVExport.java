package obvatia.dal.billing;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CSVExport.
 */
@Repository
public class PDCSVExport implements IPDCSVExport {


	@Override
	public long getCsvExportSessionNo() throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
