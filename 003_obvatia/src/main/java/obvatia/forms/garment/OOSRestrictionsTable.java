package obvatia.forms.garment;

import obvatia.bl.garment.OOSRestriction;
import obvatia.swing.JABSPresentationObject;

import java.awt.Frame;

/**
 * The fixed restrictions that a stock room out of service puts on its actions; a restriction opens in its dialog,
 * where its descriptions per language are changed.
 */
public class OOSRestrictionsTable extends OOSActionsTable {

	public OOSRestrictionsTable(Frame parent) {
		super(OOSRestriction.class, "OOSRestrictions_Res");
	}

	protected JABSPresentationObject createForm() {
		return new JOOSRestrictions();
	}
}
