/*
 * Opens the multi-read dialog as screen type 13 for one bulk-put-up route, adding a header with
 * plant department, route, depot, driving date and required and filled counts above the scan
 * panel. The constructor runs the base setup, stores the route view, loads count information with
 * a fallback, builds the header, then shows the dialog modally, so the constructor returns only
 * after the dialog is hidden. validateItem looks up a scanned code limited to this route's control
 * ID, and processItem sends the item to the scan manager and prints the returned queues. This
 * class's private jbInit does not override the base one: the base version runs inside super(), and
 * this version runs afterwards.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.CountInfo;
import obvatia.bl.scan.BulkPutUpRouteView;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;

public class MultiReadScanOutscanBulkPutUpByRouteDialog extends MultiReadScanDialog {

	/**
	 * Hides the base res, so the header labels come from OutscanMats_Res while base dialog strings
	 * still come from MultiReadScan_Res.
	 */
	private ABSResourceBundle	res = ABSResourceBundle.getBundle("OutscanMats_Res"); //NOI18N

	@SuppressWarnings("unused")
	JLabel	lblPlantDepartment;
	JABSRedisplayField	txtPlantDepartment;
	@SuppressWarnings("unused")
	JLabel	lblRoute;
	JABSRedisplayField	txtRoute;
	@SuppressWarnings("unused")
	JLabel	lblDepot;
	JABSRedisplayField	txtDepot;
	@SuppressWarnings("unused")
	JLabel	lblDrivingDate;
	JABSRedisplayField	txtDrivingDate;
	@SuppressWarnings("unused")
	JLabel	lblRequired;
	JABSRedisplayField	txtRequired;
	@SuppressWarnings("unused")
	JLabel	lblFilled;
	JABSRedisplayField	txtFilled;

	//	Bulk Put Up by Route
	BulkPutUpRouteView bulkPutUpRouteView;

	private CountInfo countInfo;

	public MultiReadScanOutscanBulkPutUpByRouteDialog(Frame f, BulkPutUpRouteView bulkPutUpRouteView) {
		super(f, null, null, 13);
		this.bulkPutUpRouteView = bulkPutUpRouteView;

		countInfo = new CountInfo();
		// On failure the handled exception is followed by a fresh CountInfo dated now with day and
		// batch totals of 0; the instance created just above is replaced in both cases.
		try {
			countInfo = 
				ProxyAppServer.getInstance()
				.getConfigurationMgr()
				.getCountInfo(ABSSettings.getWorkstationSettings().getID(), 50);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			countInfo = new CountInfo();
			countInfo.setCountDate(new Date(System.currentTimeMillis()));
			countInfo.setDayTotal(0);
			countInfo.setBatchTotal(0);
		}


		jbInit();

		showDialog(f);
	}

	private void jbInit() {
		ABSGridBagPanel panel = new ABSGridBagPanel();

		lblPlantDepartment = new JLabel(res.getString("lblPlantDepartment"));
		txtPlantDepartment = new JABSRedisplayField();
		// Code and description are joined with no separator, unlike the route and depot fields,
		// which use " | ".
		txtPlantDepartment.setText(ABSSettings.getCurrentPlantDepartment().getCode() +
				ABSSettings.getCurrentPlantDepartment().getDescription());
		txtPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		lblPlantDepartment.setLabelFor(txtPlantDepartment);

		JLabel lblRoute =  new JLabel(res.getString("lblRoute"));
		JABSRedisplayField txtRoute = new JABSRedisplayField();
		txtRoute.setText(bulkPutUpRouteView.getRouteNumber() + " | "+ bulkPutUpRouteView.getRouteDescription());
		txtRoute.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);

		// The background is set only when the route carries a non-empty colour value.
		if (bulkPutUpRouteView.getRouteColor() != null && !bulkPutUpRouteView.getRouteColor().isEmpty()) {
			txtRoute.setBackground(ABSUtil.getColorFromHexaValue(bulkPutUpRouteView.getRouteColor()));
		}
		lblRoute.setLabelFor(txtRoute);

		JLabel lblDepot = new JLabel(res.getString("lblDepot"));
		JABSRedisplayField txtDepot = new JABSRedisplayField();
		txtDepot.setText(bulkPutUpRouteView.getDepotCode() + " | "+ bulkPutUpRouteView.getDepotDescription());
		txtDepot.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		lblDepot.setLabelFor(txtDepot);

		JLabel lblDrivingDate = new JLabel(res.getString("lblDrivingDate"));
		JABSRedisplayField txtDrivingDate = new JABSRedisplayField();
		// getDrivingDate must not be null, or toString throws.
		txtDrivingDate.setText(bulkPutUpRouteView.getDrivingDate().toString());
		txtDrivingDate.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		lblDrivingDate.setLabelFor(txtDrivingDate);

		JLabel lblRequired = new JLabel(res.getString("lblRequired"));
		JABSRedisplayField txtRequired = new JABSRedisplayField();
		txtRequired.setText(bulkPutUpRouteView.getRequested() + "");
		txtRequired.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		lblRequired.setLabelFor(txtRequired);

		JLabel lblFilled = new JLabel(res.getString("lblFilled"));
		JABSRedisplayField txtFilled = new JABSRedisplayField();
		txtFilled.setText(bulkPutUpRouteView.getDelivered() +"");
		txtFilled.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		lblFilled.setLabelFor(txtFilled);

		// 17 = anchor WEST, 2 = fill HORIZONTAL
		int row = 1;	
		panel.addComponent(lblPlantDepartment,row, 1);
		panel.addComponent(txtPlantDepartment,row++, 2, 5, 1, 17, 2);

		panel.addComponent(lblRoute, row, 1);
		panel.addComponent(txtRoute, row++, 2, 5, 1, 17, 2);

		panel.addComponent(lblDepot, row, 1);
		panel.addComponent(txtDepot, row++, 2, 5, 1, 17, 2);

		panel.addComponent(lblDrivingDate, row, 1);
		panel.addComponent(txtDrivingDate, row, 2);

		panel.addComponent(lblRequired, row, 3);
		panel.addComponent(txtRequired, row, 4);

		panel.addComponent(lblFilled, row, 5);
		panel.addComponent(txtFilled, row++, 6);
		
		// The header is placed at NORTH of the scan panel, which assumes that panel uses a
		// BorderLayout.
		multiReadPanel.add(panel, BorderLayout.NORTH);
	}

	/**
	 * Passes the scanned code with a one-element route list holding this route's control ID, and
	 * returns whatever the scan manager returns; exceptions go to the caller.
	 */
	public UniqueItemScanInfo validateItem(ScanEvent se) throws Exception {
		ArrayList<Long> routeList = new ArrayList<Long>();
		routeList.add(Long.valueOf(bulkPutUpRouteView.getRouteControlID()));

		UniqueItemScanInfo uisi = null;

		uisi = ProxyAppServer.getInstance().getScanMgr().getUniqueItemInfoForScan(
				se.getIDCode(),
				50,
				ABSUtil.fromDateToLong(null), -1L,
				-1L, routeList);

		return uisi;		
	}

	/**
	 * Processes the item, then prints the queues returned by processScan directly; an exception
	 * from either step stops the rest and reaches the caller.
	 */
	public void processItem(UniqueItemScanInfo uisi) throws Exception { 
		ArrayList<?> printQueues = ProxyAppServer.getInstance().getScanMgr().processScan(
				uisi.getId(),
				null,
				39,
				true,
				ABSSettings.getCleanroomBatchNumber(),
				ABSUtil.fromDateToLong(null), -1L,
				-1L, 
				ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())),
				-1L,
				-999L, -1L, null, null, 0.0, -1L, -1L, -1L);

		ProxyAppServer.getInstance().printLabelDirectly(printQueues);
	}
}
