package obvatia.forms.scan;

import obvatia.dto.DTOBatchDeliveryNote;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.ArrayList;

/**
 * Delivery scans not yet on a delivery note of one route on one day (table type 3); the route and
 * the day are set by the garment delivery note form.
 */
public class RouteDeliveryScanTable extends GarmentDeliveryNoteAbstractTable {

	private static final long serialVersionUID = 1L;

	public RouteDeliveryScanTable(JGarmentDeliveryNote parent) {
		super(parent, 3, false, 98);
	}

	@Override
	protected void createHeaderPanel() {
		headerPanel = null;
	}

	@Override
	protected Date getSelectedDate() {
		return getDate();
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}

	/** the address stickers are printed from a customer's scans (the customer tab), not from a route's, as on the all tab */
	@Override
	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList list = super.getButtonsToolBarSpecial();
		list.remove(btnPrintAddressSticker);
		return list;
	}

	@Override
	protected void actionPrintAdressSticker() {
	}

	/** the route's completeness check needs the route and the day, not a row */
	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();
		if (btnCompleteness != null && completnessCheckDialog == null)
			btnCompleteness.setEnabled(getRoute() != null && getDate() != null);
	}

	/** opens the completeness check of the truck of the route on the day, with the customer of the selected rows when they have one */
	@Override
	protected void actionCompletenessCheck() {
		DTOBatchDeliveryNote dto = determineCompletnessCheckParams();
		try {
			completnessCheckDialog = new CompletnessCheckDialog(MainFrame.getInstance(), null, getSelectedCustomer(), null, getRoute(), false, false, true,
					getDate(), true, true, null, 0, dto.getProcessingBusinessUnitId(), dto.getProcessingPlantDepartmentId(), dto.getInternalBusinessUnitId(),
					dto.getInternalPlantDepartmentId(), true, dto.getPlantDepartmentSelection()) {
				@Override
				protected void processWindowEvent(WindowEvent e) {
					// closed: the button may open the check again
					if (e.getID() == WindowEvent.WINDOW_CLOSED) {
						dialogClosed();
						completnessCheckDialog = null;
						refreshToolbar();
					}
					super.processWindowEvent(e);
					ABSSettings.setDefaultFont();
				}
			};
			dialogOpened();
			btnCompleteness.setEnabled(false);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ABSResourceBundle.getBundle("GarmentDeliveryNote_Res").getString("cannotOpenComplCheck"));
		}
	}
}
