package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.PickedUpContainers;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Read-only detail of one container picked up on a route control: the stop, the distribution
 * point and the container type.
 */
public class JRouteControlContainersPickedUp extends JABSPresentationObject {

	private transient ABSResourceBundle res;
	private JABSRedisplayField txtStop;
	private JABSRedisplayField txtDistributionPoint;
	private JABSRedisplayField txtContainerType;

	public JRouteControlContainersPickedUp() {
		super();
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
		txtStop = new JABSRedisplayField();
		txtDistributionPoint = new JABSRedisplayField();
		txtDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtContainerType = new JABSRedisplayField();
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("colStop")), 1, 1);
		panel.addComponent(txtStop, 1, 2);
		panel.addComponent(new JLabel(res.getString("colDistributionPoint")), 2, 1);
		panel.addComponent(txtDistributionPoint, 2, 2);
		panel.addComponent(new JLabel(res.getString("colContainerType")), 3, 1);
		panel.addComponent(txtContainerType, 3, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		if (po != null) {
			display((PickedUpContainers) po);
		}
	}

	protected void mapScreenToObject(PersistentObject po) {
	}

	/** A picked-up container has no key of its own: the row is the one chosen in the dialog's grid. */
	public PersistentObject load(long id) throws Exception {
		return (PersistentObject) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getSelectedObject();
	}

	/** Shows the picked-up container of the row chosen in the table. */
	public void display(PickedUpContainers picked) {
		txtStop.setText(picked.getStop() == null ? "" : String.valueOf(picked.getStop().getStopNumber()));
		txtDistributionPoint.setText(picked.getDistributionPoint() == null ? ""
				: picked.getDistributionPoint().getDistributionPointNumber() + " " + picked.getDistributionPoint().getDescription());
		txtContainerType.setText(picked.getContainerType() == null ? "" : picked.getContainerType().getCode());
	}
}
