package obvatia.forms.garment;

import obvatia.dto.garment.DTOCorrectReceivedQtySDO;
import obvatia.swing.JABSPresentationObjectGeneric;

import java.awt.GridLayout;

/**
 * Correction of the quantity received on a delivery order line: shows the line's reception
 * history and its correction history, both read by the tables through this form's current object.
 */
public class JCorrectReceivedSDOQty extends JABSPresentationObjectGeneric<DTOCorrectReceivedQtySDO> {
	ReceptionHistoryTable receptionTable;
	CorrectionHistoryTable correctionTable;

	protected void jbInit() {
		receptionTable = new ReceptionHistoryTable(null);
		receptionTable.setParentPresentationObject(this);
		correctionTable = new CorrectionHistoryTable(null);
		correctionTable.setParentPresentationObject(this);
		setLayout(new GridLayout(2, 1));
		add(receptionTable);
		add(correctionTable);
	}

	protected void mapObjectToScreen(DTOCorrectReceivedQtySDO po) {
		if (po == null)
			return;
		receptionTable.populate();
		correctionTable.populate();
	}
}
