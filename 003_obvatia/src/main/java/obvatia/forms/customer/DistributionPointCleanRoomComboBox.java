package obvatia.forms.customer;

import obvatia.bl.customer.DistributionPoint;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Combo box of the distribution (consumption) points of a cleanroom batch: number and
 * description.
 */
public class DistributionPointCleanRoomComboBox extends JABSComboBox {

	private DistributionPointComboBox.DistributionPointComboModel model;

	private DistributionPointCleanRoomComboBox(DistributionPointComboBox.DistributionPointComboModel model) {
		super(model);
		this.model = model;
	}

	public static DistributionPointCleanRoomComboBox createComboBox() {
		return new DistributionPointCleanRoomComboBox(new DistributionPointComboBox.DistributionPointComboModel());
	}

	/**
	 * Lists the distribution points that have contents in the cleanroom batch; a failed call is
	 * reported and leaves the list empty.
	 */
	public void refreshForCleanroomBatch(long cleanroomBatchID) {
		ArrayList<DistributionPoint> data = null;
		try {
			List<DistributionPoint> points = ProxyAppServer.getInstance().getOrsMgr().getDistributionPointsForBatch(cleanroomBatchID);
			if (points != null) {
				data = new ArrayList<DistributionPoint>(points);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}
}
