/*
 * Fills a put-up documents form from the selected route controls. A null or empty selection leaves
 * the fields untouched. Several routes get a generic label with their delivery and production
 * dates and deadline cleared and locked. A single route is reloaded from the server to fill its
 * number, dates and packing deadline. Whenever there is a selection, the skip-departments box ends
 * up ticked.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTimeField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

import javax.swing.JCheckBox;

public class GeneratePutUpDocumentsManager {

	private GeneratePutUpDocumentsManager() {
	}

	public static void fillRouteInformation(ProxyAppServer appServer, ArrayList routes, JABSRedisplayField txtSelectedRoutes, ABSResourceBundle res, JABSDateField dfDeliveryDate, JABSDateField dfProductionDate, JABSTimeField txtDeadline, JABSRedisplayDate txtRedisplayDeliveryDate, JABSRedisplayDate txtRedisplayProductionDate,
			JCheckBox cbSkipDepartments) {
		if (routes == null || routes.size() == 0) {
			return;
		}
		if (routes.size() > 1) {
			txtSelectedRoutes.setText(res.getString("txtSelectedRoutes_Text"));
			dfDeliveryDate.setEnabled(false);
			dfDeliveryDate.setDate(null);
			dfProductionDate.setEnabled(false);
			dfProductionDate.setDate(null);
			txtDeadline.setEnabled(false);
			txtDeadline.setTime(null);
			txtRedisplayDeliveryDate.setText("");
			txtRedisplayProductionDate.setText("");
		} else {
			RouteControl rc = ((RouteControl) routes.get(0));
			// reload the full route control from the server
			try {
				rc = (RouteControl) appServer.getBillingMgr().genericLoad(rc.getID(), RouteControl.class);
			} catch (Exception e) {
				// If the reload fails, the error is reported and the route control from the list
				// is used instead.
				ExceptionHandler.handle(e);
			}
			txtSelectedRoutes.setText(String.valueOf(rc.getRoute().getRouteNumber()), rc.getRoute().getDescription());
			dfDeliveryDate.setDate(rc.getDrivingDate());
			int week = ABSUtil.getWeekNumber(rc.getDrivingDate());
			if (rc.getPackingDay() != null) {
				// Production falls on the packing day in the same year and week as the driving
				// date. For example, driving on Tuesday with Thursday packing first gives that
				// week's Thursday, which the check below moves to the Thursday before.
				dfProductionDate.setDate(ABSUtil.getDateFromYearWeekDay(ABSUtil.getYearNumber(rc.getDrivingDate()), week, ABSUtil.fromABSToJavaDayOfWeek((rc.getPackingDay().getDayNumber()))));
				// production must not fall after delivery: move it back one week
				if (ABSUtil.compareSQLDates(dfDeliveryDate.getSQLDate(), dfProductionDate.getSQLDate()) < 0) {
					dfProductionDate.setDate(ABSUtil.getDatePlusDays(dfProductionDate.getSQLDate(), -7));
				}
			} else {
				// Without a packing day, production is set to the driving date.
				dfProductionDate.setDate(rc.getDrivingDate());
			}
			txtDeadline.setTime(rc.getPackingDeadline());
		}
		cbSkipDepartments.setSelected(true);
	}
}
