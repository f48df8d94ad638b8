package obvatia.forms.delivery;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;
import java.util.Collections;

/**
 * Tab of the full-load status control listing per product and size how much the routes of the
 * driving-date range need and how much is filled.
 */
public class FullLoadProductTable extends JABSTablePanel {

	private FullLoadStatusControlForm.FullLoadStatusControlPresentation parentPresentation;

	public FullLoadProductTable(FullLoadStatusControlForm.FullLoadStatusControlPresentation parentPresentation) {
		super(false, 96, false, true, false, false);
		this.parentPresentation = parentPresentation;
		setTitle(ABSResourceBundle.getBundle("FullLoadRequirementScan_Res").getString("titleTab2"));
		setTitleVisible(false);
		setParentPresentationObject(parentPresentation);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new FullLoadProductsTableModel(true);
	}

	/**
	 * Nothing is loaded before a from-date is set; a failed call shows the error and leaves the
	 * table empty.
	 */
	@Override
	public Collection getCollection(SelectionCriteria conditions) {
		if (parentPresentation.txtFromDrivingDate.getSQLDate() == null)
			return Collections.emptySet();
		try {
			return ProxyAppServer.getInstance().getScanMgr().loadAllProductsForFullLoadStatusControl(
					ABSUtil.fromDateToLong(parentPresentation.txtFromDrivingDate.getSQLDate()),
					ABSUtil.fromDateToLong(parentPresentation.txtToDrivingDate.getSQLDate()), conditions);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return Collections.emptySet();
		}
	}
}
