/*
 * Shows a treatment scan read only: the code of its treatment type, its treatment date as text,
 * and its notes, each in a redisplay field. mapScreenToObject writes nothing back, so this form
 * never changes the scan. The labels come from the treatment scan maintenance bundle.
 */
package obvatia.forms.scan;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import obvatia.bl.PersistentObject;
import obvatia.bl.scan.TreatmentScan;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

/**
 * The details of a treatment scan, read only: treatment type, date and notes.
 */
public class JTreatmentScanDetails extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	/* Fields set while jbInit runs (from the superclass constructor) carry no initializer. */
	private transient ABSResourceBundle res;
	private JABSRedisplayField txtTreatmentType;
	private JABSRedisplayField txtTreatmentDate;
	private JABSRedisplayField txtNotes;

	public JTreatmentScanDetails() {
		super();
		// Starts on an empty TreatmentScan so the display has an object before a stored one is
		// set.
		setCurrentObject(new TreatmentScan());
	}

	@Override
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("MaintainTreatmentScanForm_Res");
		txtTreatmentType = new JABSRedisplayField();
		txtTreatmentType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtTreatmentDate = new JABSRedisplayField();
		txtTreatmentDate.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtNotes = new JABSRedisplayField();
		txtNotes.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblTreatmentType")), 1, 1);
		panel.addComponent(txtTreatmentType, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblTreatmentDate")), 2, 1);
		panel.addComponent(txtTreatmentDate, 2, 2);
		panel.addComponent(new JLabel(res.getString("lblNotes")), 3, 1);
		panel.addComponent(txtNotes, 3, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		// Null passes the cast and is returned on below, which leaves the previous scan's values
		// on screen.
		TreatmentScan o = (TreatmentScan) po;
		if (o == null) {
			return;
		}
		// A missing type or date shows an empty field. The date appears in the form its toString
		// gives, not in a localised format.
		txtTreatmentType.setText(o.getTreatmentType() == null ? null : o.getTreatmentType().getCode());
		txtTreatmentDate.setText(o.getTreatmentDate() == null ? null : o.getTreatmentDate().toString());
		txtNotes.setText(o.getNotes());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		TreatmentScan o = (TreatmentScan) po;
		if (o == null) {
			return;
		}

	}
}
