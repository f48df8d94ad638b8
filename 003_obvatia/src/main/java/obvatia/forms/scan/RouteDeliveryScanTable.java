package obvatia.forms.scan;

import java.sql.Date;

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

	@Override
	protected void actionPrintAdressSticker() {
	}

	@Override
	protected void actionCompletenessCheck() {
	}
}
