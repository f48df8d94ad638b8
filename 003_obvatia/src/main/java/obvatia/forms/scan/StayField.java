package obvatia.forms.scan;

import obvatia.bl.garment.Stay;

import java.util.ArrayList;

import obvatia.swing.JABSExternalField;

/**
 * Field to choose stays: the items ragged in a batch are limited to the stays chosen here. Its dialog
 * (AvailableRagInBatchStays) offers the garment stays, with the stays marked to be included in a rag in batch chosen
 * until others are.
 */
public class StayField extends JABSExternalField implements IRagInBatchStays {

	private static final long serialVersionUID = 1L;

	/** the stays chosen, null while none were chosen in the dialog */
	private ArrayList stays;

	@Override
	public void openDialog() {
		setDialog(new AvailableRagInBatchStays(this));
		setEnabled(false);
		super.openDialog();
	}

	/** @return the stays chosen, null when none were chosen */
	public ArrayList<Stay> getStays() {
		return stays;
	}

	public void setStays(ArrayList stays) {
		this.stays = stays;
	}

	/** Shows the codes of the stays chosen, once the dialog is left. */
	public void refreshAfterSelectingStays() {
		setEnabled(true);
		StringBuilder codes = new StringBuilder();
		if (stays != null) {
			for (Object stay : stays) {
				codes.append(codes.length() == 0 ? "" : ", ").append(((Stay) stay).getCode());
			}
		}
		setText(codes.toString());
	}

	public void clearField() {
		stays = null;
		setText("");
	}
}
