/*
 * Fills in the steps that SendReportsByEmail leaves open, here for consignment notes. It supplies
 * document type 9 and a log name, the plant's notes to e-mail from the data layer, an export of
 * ConsignmentNote.rpt, and the status update. The export passes the note's ID and the plant's
 * language code and names the file after the note number. The status is written as given to
 * CONSIGNMENTNOTE.EMAILSTATUS.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.plant.Plant;
import obvatia.dal.delivery.IPDConsignmentNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.SendReportsFromServer;

/**
 * Sends the consignment notes waiting to be e-mailed (document type 9) to the contact of their
 * department, delivery point or customer.
 */
@Service
@Scope("prototype")
public class SendConsignmentNotesByEmail extends SendReportsByEmail {

	private IPDConsignmentNote pdConsignmentNote;

	@Override
	protected int getDocumentType() {
		// The same document type that SendDeliveryNotesByEmail returns.
		return 9;
	}

	@Override
	protected String getLogName() {
		return "SendConsignmentNotesByEmail";
	}

	@Override
	protected List<POEmailEntity> getDocumentsToSend(Plant plant, ArrayList<Long> ids) throws Exception {
		ArrayList<POEmailEntity> notes = pdConsignmentNote.getConsignmentNotesToBeSendByEmail(plant.getID());
		// A null ids means no filter, while an empty ids removes every note. The list returned by
		// the data layer is edited in place.
		if (notes != null && ids != null) {
			notes.removeIf(n -> !ids.contains(n.getID()));
		}
		return notes;
	}

	@Override
	protected String exportDocument(Plant plant, SendReportsFromServer exporter, POEmailEntity note) throws Exception {
		ReportEngineNew ren = new ReportEngineNew("ConsignmentNote.rpt");
		ren.setParameter("{?PARAM_CONSIGNMENTNOTE_ID}", String.valueOf(note.getID()));
		ren.setParameter("{?PARAM_LANGUAGECODE}", plant.getLanguage().getCode());
		// The note number, not the ID, names the file; for example note number 1001 gives
		// ConsignmentNote_1001.
		return exporter.exportDocument(ren, note.getNoteNumber(), note.getCustomerNumber(),
				"ConsignmentNote_" + note.getNoteNumber());
	}

	@Override
	protected void setEmailStatus(POEmailEntity note, int status) throws ServerArchipelException {
		// The status is stored unchanged, unlike the container usage sender, which maps it.
		pdConsignmentNote.updateColumn("CONSIGNMENTNOTE", "EMAILSTATUS", note.getID(), Integer.valueOf(status));
	}
}
