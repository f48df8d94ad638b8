package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.delivery.IPDRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prints the dispatch cards of a route control to a text file in the plant's print jobs folder
 * and hands it to the print script (as PrintSoilTicketToTextFile does for soil tickets): for each
 * delivery scan as many cards as its number of dispatch cards. No card layout is given anywhere:
 * a card is route, delivery date, customer and "card i of n", one field a line, cards separated
 * by a form feed.
 */
@Service
@Scope("prototype")
public class PrintDispatchCardsToTextFile implements MethodObject {

	private static final String CRLF = "\r\n";
	private static final String FORMFEED = "\f";
	private static final String JOBTYPE = "DISPATCHCARD";

	private Session session = AppServer.getCurrentSession();
	private IPDRouteControl pdRouteControl;
	private IPDRoute pdRoute;

	private Date deliveryDate;
	private String charsetName;
	private String printBatchPath;

	public void initialize(Date deliveryDate) throws ServerArchipelException {
		this.deliveryDate = deliveryDate;
		int chset = 0;
		try {
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
		}
		charsetName = ABSUtil.getCharsetForSystemSetting(chset);
		try {
			printBatchPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PRINTBATCHPATH");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting PRINTBATCHPATH");
			printBatchPath = null;
		}
	}

	/**
	 * Writes the cards of the delivery scans of the route control (scans that name another route
	 * control are left out) and starts printing when at least one card was written.
	 *
	 * @return the number of cards written
	 */
	public int printDispatchCards(ProxyCallbackProgressListener proxyPL, ArrayList deliveryScans, long routeControlID)
			throws ServerArchipelException {
		RouteControl routeControl = new RouteControl(routeControlID);
		pdRouteControl.loadInfo(routeControl);
		String route = "";
		if (routeControl.getRoute() != null) {
			pdRoute.loadInfo(routeControl.getRoute());
			route = routeControl.getRoute().getRouteNumber() + " " + nvl(routeControl.getRoute().getRouteCode());
		}
		Date date = deliveryDate != null ? deliveryDate : routeControl.getDrivingDate();
		String dateText = date == null ? "" : new SimpleDateFormat("dd-MM-yyyy").format(date);

		StringBuilder cards = new StringBuilder();
		int printed = 0;
		for (Object o : deliveryScans) {
			DeliveryScan ds = (DeliveryScan) o;
			if (ds.getRouteControl() != null && ds.getRouteControl().getID() != routeControlID) {
				continue;
			}
			int n = ds.getNumberOfDispatchCards();
			for (int i = 1; i <= n; i++) {
				if (printed > 0) {
					cards.append(FORMFEED);
				}
				cards.append("Route: ").append(route).append(CRLF);
				cards.append("Delivery date: ").append(dateText).append(CRLF);
				if (ds.getCustomerLink() != null) {
					cards.append("Customer: ").append(ds.getCustomerLink().getCustomerNumber()).append(" ")
							.append(nvl(ds.getCustomerLink().getName())).append(CRLF);
				}
				cards.append("Card ").append(i).append(" of ").append(n).append(CRLF);
				printed++;
			}
		}
		if (printed == 0) {
			return 0;
		}
		String ws = session.getWorkstation() == null ? "localhost" : session.getWorkstation().getCode();
		String plantCode = session.getCurrentBusinessUnit().getPlant().getCode();
		String fileName = JOBTYPE + "_" + routeControlID + "_" + ws + ".TXT";
		File file = new File(ABSFolders.getInstance().getPrintJobsFolder(plantCode), fileName);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), Charset.forName(charsetName))) {
			writer.write(cards.toString());
		} catch (Exception e) {
			throw new ServerArchipelException("Dispatch cards could not be written to " + file.getPath(), e.getMessage());
		}
		if (proxyPL != null) {
			proxyPL.setMessage("Dispatch cards printed for route " + route + ": " + printed);
		}
		ABSUtil.printAsciiFile(ExceptionHandlerServer.getErrorLog(), printBatchPath, ws, JOBTYPE, fileName, plantCode);
		return printed;
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}
}
