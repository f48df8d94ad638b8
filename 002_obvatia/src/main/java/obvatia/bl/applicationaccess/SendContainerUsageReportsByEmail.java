/*
 * Gathers route controls marked for a container usage e-mail so the base class can send them.
 * getDocumentsToSend loads every marked route control and keeps those of the given plant, plus
 * those in ids when ids is given. It wraps each one in a POEmailEntity that carries only its ID
 * and route number. exportDocument runs ContainerUsageReport.rpt with the route control's ID and
 * the plant's language code.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.plant.Plant;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;

/**
 * Sends the container usage report of each route control of the plant marked to be e-mailed
 * (e-mail status 1, set when the route comes back from the route assistant) to the address of the
 * e-mail setting of document type 20; the route control's status becomes 2 when sent, 3 when not.
 */
@Service
@Scope("prototype")
public class SendContainerUsageReportsByEmail extends SendReportsByEmail {

	private IPDRouteControl pdRouteControl;

	@Override
	protected int getDocumentType() {
		// Selects the e-mail setting used for these reports.
		return 20;
	}

	@Override
	protected String getLogName() {
		return "SendContainerUsageReportsByEmail";
	}

	@Override
	protected List<POEmailEntity> getDocumentsToSend(Plant plant, ArrayList<Long> ids) throws Exception {
		SelectionCriteria sc = new SelectionCriteria();
		// The only condition is on emailstatuscntusagerpt, so route controls of all plants come
		// back and the plant is filtered in the loop below.
		sc.addCondition("emailstatuscntusagerpt", 1, Integer.valueOf(1), 9);
		ArrayList routeControls = pdRouteControl.getCollection(sc);
		List<POEmailEntity> documents = new ArrayList<POEmailEntity>();
		if (routeControls == null) {
			return documents;
		}
		for (Object o : routeControls) {
			RouteControl rc = (RouteControl) o;
			// The plant comes from the route control, or else from its route. When neither gives a
			// plant, the route control is kept, not skipped.
			Plant rcPlant = rc.getPlant() != null ? rc.getPlant() : (rc.getRoute() != null ? rc.getRoute().getPlant() : null);
			// For plant ID 5, a route control of plant 7 is skipped, while one of plant 5 or of no
			// plant is kept.
			if (rcPlant != null && rcPlant.getID() != plant.getID()) {
				continue;
			}
			// A null ids keeps everything, while an empty ids drops every route control.
			if (ids != null && !ids.contains(rc.getID())) {
				continue;
			}
			// A route control without a route gets route number 0.
			long routeNumber = rc.getRoute() != null ? rc.getRoute().getRouteNumber() : 0;
			// Only the ID and the route number vary; every other constructor argument is the same
			// fixed value for every report.
			documents.add(new POEmailEntity(rc.getID(), routeNumber, -1, "", -1, null, null, true, -1));
		}
		return documents;
	}

	@Override
	protected String exportDocument(Plant plant, SendReportsFromServer exporter, POEmailEntity document) throws Exception {
		ReportEngineNew ren = new ReportEngineNew("ContainerUsageReport.rpt");
		ren.setParameter("{?PARAM_ROUTECONTROL_ID}", String.valueOf(document.getID()));
		ren.setParameter("{?PARAM_LANGUAGECODE}", plant.getLanguage().getCode());
		// The file is named after the route control's ID, so ID 42 gives ContainerUsage_42. The
		// value -1 goes where the note senders pass the customer number.
		return exporter.exportDocument(ren, document.getID(), -1, "ContainerUsage_" + document.getID());
	}

	@Override
	protected void setEmailStatus(POEmailEntity document, int status) throws ServerArchipelException {
		// Status 1 stores 2; 0, 3 or any other value stores 3.
		pdRouteControl.updateRouteControlEmailCNTUsageRpt(document.getID(), status == 1 ? 2 : 3);
	}
}
