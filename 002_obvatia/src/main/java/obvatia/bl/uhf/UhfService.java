package obvatia.bl.uhf;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.dal.uhf.IPDUHFReaderStatus;
import obvatia.exceptions.ServerArchipelException;

/**
 * Keeps the connection status of the UHF readers: one UHFReaderStatus row per reader
 * configuration, written when a reader reports a status.
 */
@Service
public class UhfService extends GenericService {

	private transient IPDUHFReaderStatus pdUhfReaderStatus;

	/**
	 * Stores the status reported for the reader configuration: the first report creates its status
	 * row, a later one updates the row when the status changed.
	 */
	public void updateStatusForUhfReaderConfiguration(UHFReaderStatus uhfReaderStatus, long uhfReaderConfigurationId, int status)
			throws ServerArchipelException {
		if (uhfReaderStatus == null) {
			uhfReaderStatus = new UHFReaderStatus();
			uhfReaderStatus.setUhfReaderConfigurationID(uhfReaderConfigurationId);
			uhfReaderStatus.setStatus(status);
			pdUhfReaderStatus.create(uhfReaderStatus);
		} else if (uhfReaderStatus.getStatus() != status) {
			uhfReaderStatus.setStatus(status);
			pdUhfReaderStatus.store(uhfReaderStatus);
		}
	}
}
