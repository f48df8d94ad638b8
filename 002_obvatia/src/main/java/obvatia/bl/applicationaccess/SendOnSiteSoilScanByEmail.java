package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.Stop;
import obvatia.bl.plant.Plant;
import obvatia.dal.billing.IPDStop;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SendReportsFromServer;

/**
 * Sends the on-site soil scan list of the given stops, as the route assistant registers them, to
 * the address of the e-mail setting of document type 13.
 */
@Service
@Scope("prototype")
public class SendOnSiteSoilScanByEmail extends SendReportsByEmail {

	private IPDStop pdStop;

	@Override
	protected int getDocumentType() {
		return 13;
	}

	@Override
	protected String getLogName() {
		return "SendOnSiteSoilScanByEmail";
	}

	@Override
	protected List<POEmailEntity> getDocumentsToSend(Plant plant, ArrayList<Long> stopIDs) throws Exception {
		List<POEmailEntity> documents = new ArrayList<POEmailEntity>();
		if (stopIDs == null) {
			return documents;
		}
		for (Long stopID : stopIDs) {
			Stop stop = new Stop(stopID);
			pdStop.load(stop);
			long customerNumber = stop.getCustomer() != null ? stop.getCustomer().getNumber() : -1;
			String customerName = stop.getCustomer() != null ? stop.getCustomer().getName() : "";
			documents.add(new POEmailEntity(stopID, stopID, customerNumber, customerName, -1, null, null, true, -1));
		}
		return documents;
	}

	@Override
	protected String exportDocument(Plant plant, SendReportsFromServer exporter, POEmailEntity stop) throws Exception {
		return exporter.exportOnsiteSoilScanList(plant, stop.getID(), stop.getCustomerNumber());
	}

	/** The stops keep no e-mail status; the result is in the log. */
	@Override
	protected void setEmailStatus(POEmailEntity stop, int status) throws ServerArchipelException {
	}
}
