/*
 * Fills in the steps of SendReportsByEmail for packing notes. It supplies document type 9 and a
 * log name, and the plant's packing notes to e-mail from the data layer, narrowed to ids when
 * given. The export runs DeliveryNote.rpt with the packing note's ID and the plant's language
 * code. The status is written to PACKINGNOTE.EMAILSTATUS.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.plant.Plant;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.SendReportsFromServer;

/**
 * Sends the processed delivery notes that may be e-mailed (document type 9) to the contact of
 * their department, delivery point or customer; the e-mail status of the packing note becomes 1
 * when sent, 3 when not.
 */
@Service
@Scope("prototype")
public class SendDeliveryNotesByEmail extends SendReportsByEmail {

	private IPDPackingNote pdPackingNote;

	@Override
	protected int getDocumentType() {
		// The same document type that SendConsignmentNotesByEmail returns.
		return 9;
	}

	@Override
	protected String getLogName() {
		return "SendDeliveryNotesByEmail";
	}

	@Override
	protected List<POEmailEntity> getDocumentsToSend(Plant plant, ArrayList<Long> ids) throws Exception {
		ArrayList<POEmailEntity> notes = pdPackingNote.getPackingNotesToBeSendByEmail(plant.getID());
		// A null ids means no filter, while an empty ids removes every note. The list from the
		// data layer is changed in place.
		if (notes != null && ids != null) {
			notes.removeIf(n -> !ids.contains(n.getID()));
		}
		return notes;
	}

	@Override
	protected String exportDocument(Plant plant, SendReportsFromServer exporter, POEmailEntity note) throws Exception {
		ReportEngineNew ren = new ReportEngineNew("DeliveryNote.rpt");
		ren.setParameter("{?PARAM_PACKINGNOTE_ID}", String.valueOf(note.getID()));
		ren.setParameter("{?PARAM_LANGUAGECODE}", plant.getLanguage().getCode());
		// The note number, not the ID, names the file; for example note number 1001 gives
		// DeliveryNote_1001.
		return exporter.exportDocument(ren, note.getNoteNumber(), note.getCustomerNumber(),
				"DeliveryNote_" + note.getNoteNumber());
	}

	@Override
	protected void setEmailStatus(POEmailEntity note, int status) throws ServerArchipelException {
		// The status is stored unchanged, so the stored values are exactly those the caller
		// passes.
		pdPackingNote.updateColumn("PACKINGNOTE", "EMAILSTATUS", note.getID(), Integer.valueOf(status));
	}
}
