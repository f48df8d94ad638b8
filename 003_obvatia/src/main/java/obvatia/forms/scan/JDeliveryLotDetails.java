/*
 * Shows one delivery lot in seven read-only redisplay fields, each under its label from the
 * DeliveryLotMonitor_Res bundle, laid out as a two-column grid pinned to the top of the form. The
 * superclass constructor runs jbInit, which builds the fields, and then the constructor sets a new
 * lot of ID -1 as the current object. mapObjectToScreen copies a lot into the fields and leaves a
 * field empty wherever the value is missing.
 */
package obvatia.forms.scan;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import obvatia.bl.PersistentObject;
import obvatia.bl.scan.DeliveryLoad;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

/**
 * The details of a delivery lot, read only.
 */
public class JDeliveryLotDetails extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	/* Fields set while jbInit runs (from the superclass constructor) carry no initializer. */
	private transient ABSResourceBundle res;
	private JABSRedisplayField txtCode;
	private JABSRedisplayField txtDepartment;
	private JABSRedisplayField txtDeliveryPoint;
	private JABSRedisplayField txtDeliveryDate;
	private JABSRedisplayField txtStatus;
	private JABSRedisplayField txtCreated;
	private JABSRedisplayField txtOutscanStart;

	public JDeliveryLotDetails() {
		super();
		// Runs after super() has finished jbInit, so the fields already exist when this first
		// object is set.
		setCurrentObject(new DeliveryLoad(-1));
	}

	@Override
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("DeliveryLotMonitor_Res");
		txtCode = new JABSRedisplayField();
		txtCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtDepartment = new JABSRedisplayField();
		txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtDeliveryPoint = new JABSRedisplayField();
		txtDeliveryPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtDeliveryDate = new JABSRedisplayField();
		txtDeliveryDate.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtStatus = new JABSRedisplayField();
		txtStatus.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtCreated = new JABSRedisplayField();
		txtCreated.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtOutscanStart = new JABSRedisplayField();
		txtOutscanStart.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblCode")), 1, 1);
		panel.addComponent(txtCode, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblDepartment")), 2, 1);
		panel.addComponent(txtDepartment, 2, 2);
		panel.addComponent(new JLabel(res.getString("lblDeliveryPoint")), 3, 1);
		panel.addComponent(txtDeliveryPoint, 3, 2);
		panel.addComponent(new JLabel(res.getString("lblDeliveryDate")), 4, 1);
		panel.addComponent(txtDeliveryDate, 4, 2);
		panel.addComponent(new JLabel(res.getString("lblStatus")), 5, 1);
		panel.addComponent(txtStatus, 5, 2);
		panel.addComponent(new JLabel(res.getString("lblCreationTimestamp")), 6, 1);
		panel.addComponent(txtCreated, 6, 2);
		panel.addComponent(new JLabel(res.getString("lblOutscanStart")), 7, 1);
		panel.addComponent(txtOutscanStart, 7, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		// The cast needs a DeliveryLoad or null; a null object leaves every field as it was.
		DeliveryLoad o = (DeliveryLoad) po;
		if (o == null) {
			return;
		}
		txtCode.setText(o.getCode());
		// Department and delivery point may be absent; the field is then shown empty rather than
		// with a description.
		txtDepartment.setText(o.getDepartment() == null ? null : o.getDepartment().getDescription());
		txtDeliveryPoint.setText(o.getDeliveryPoint() == null ? null : o.getDeliveryPoint().getDescription());
		// The delivery date is held as a long: zero or less counts as no date and shows empty, and
		// any larger value goes through ABSUtil.fromLongToDate and is shown in that result's
		// String form.
		txtDeliveryDate.setText(o.getDeliveryDate() <= 0 ? null : String.valueOf(obvatia.util.ABSUtil.fromLongToDate(o.getDeliveryDate())));
		txtStatus.setText(String.valueOf(o.getStatus()));
		// Both timestamps are shown with their own toString, and a null timestamp shows an empty
		// field.
		txtCreated.setText(o.getCreationTimestamp() == null ? null : o.getCreationTimestamp().toString());
		txtOutscanStart.setText(o.getOutscanStartTimestamp() == null ? null : o.getOutscanStartTimestamp().toString());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		DeliveryLoad o = (DeliveryLoad) po;
		if (o == null) {
			return;
		}

	}
}
