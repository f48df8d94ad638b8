/*
 * Links work orders to the stops of the selected route status controls and reports each step as a
 * line of text. The public startProcess wraps the caller's callback in a logging progress proxy
 * and hands over to the worker startProcess. The worker writes a header listing the selected IDs,
 * loads the stops, and for each stop fetches matching orders and stores each one pointing at that
 * stop and its route. All output goes through showMessage, which feeds the proxy and an optional
 * FileWriter. The public entry passes a null writer, so there the proxy is the only receiver.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class LinkOrdersToRouteStatusControlProcess implements MethodObject{
	
	private final static String LOG_FILE_NAME_PREFIX = "LinkOrdersToRouteStatusControl";
	private final static String CRLF = "\r\n";
	private final static String CR = "\r";
	private final static String LF = "\n";
	private final static String SPACE = " ";
	private final static String TAB = "\t";
	private final static char DASH = '-';
	private ABSResourceBundle res;
	/**
	 * Supplies the language for the resource bundle and the user name shown in the header.
	 */
	private Session session = AppServer.getCurrentSession();
	private IPDStop pdStop;
	private IPDWorkOrder pdWorkOrder;
	
	
    public LinkOrdersToRouteStatusControlProcess() throws ServerArchipelException { 
		res = ABSResourceBundle.getBundle("LinkOrdersToRouteStatusControlProcess_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
    }
    
    /**
     * With a null callback the work still runs, but no progress or messages are reported.
     * Exceptions from the worker are handled here and not rethrown.
     */
    public void startProcess(CallbackObject pl, ArrayList routeStatusControlIDs, String dialogCode)	throws ServerArchipelException {
        // Never assigned, so the worker gets no file writer from this entry point.
        FileWriter logProcessing = null;
        ProxyCallbackProgressListenerWithLogger proxyPL = null;
		try{
			if(pl != null){
				 proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, LOG_FILE_NAME_PREFIX, session, true);
				proxyPL.startProcess();
			}else{
				proxyPL = null;
			}
			startProcess(proxyPL, logProcessing, routeStatusControlIDs);
			
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return;
		}finally{
			if(proxyPL != null){
				// Ends the progress dialog even when the worker failed.
				proxyPL.endProcess(session);
			}
		}
    }
	/**
	 * Prints the title, start time, user and the selected IDs, packed into lines of roughly 80
	 * characters.
	 */
	private void writeSelectionInfo(ProxyCallbackProgressListener proxyPL, FileWriter logProcessing, ArrayList routeStatusControlIDs){ 
		showMessage(logProcessing, proxyPL, res.getString("msgProcessTitle"));
		showMessage(logProcessing, proxyPL, SPACE);
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy'_'HH:mm:ss");
		showMessage(logProcessing, proxyPL, res.getString("msgStartDateTime") + SPACE + sdf.format(new Timestamp(System.currentTimeMillis())));
		showMessage(logProcessing, proxyPL, res.getString("msgUser") +SPACE+ session.getSysUserProfile().getName());
		showMessage(logProcessing, proxyPL, SPACE);
		showMessage(logProcessing, proxyPL, res.getString("msgSelectedRoutes"));
		// Each element is cast to Long, so the list must hold only Long values.
		if(routeStatusControlIDs != null && routeStatusControlIDs.size() > 0){
			StringBuilder line = new StringBuilder("");
			ArrayList lines = new ArrayList();
			Iterator itRoute = routeStatusControlIDs.iterator();
			while(itRoute.hasNext()){
				line = new StringBuilder("");
				// The length is checked before each append, so a line can go past 80 characters by
				// one entry.
				while(line.length() < 80 && itRoute.hasNext()){
					ABSUtil.concatenateStringsToStringBuilder(line, new String[]{Long.valueOf(((Long)itRoute.next()).longValue()).toString(),",",SPACE});
				}
				lines.add(line);
			}
			itRoute = null;
			for(int i = 0; i < lines.size(); i++){
				line = (StringBuilder)lines.get(i);
				// Each ID was added as "id, ", so trimming leaves a trailing comma. The last line
				// also loses that comma: 12 and 345 become "12, 345, ", then "12, 345,", then "12,
				// 345".
				line = new StringBuilder(line.toString().trim());
				if(i == lines.size() -1 ){
					line = new StringBuilder(line.substring(0,line.length() -1 ));
				}
				showMessage(logProcessing, proxyPL, line.toString());
			}
		}
		showMessage(logProcessing, proxyPL, SPACE);
	}

    /**
     * Takes the route status control IDs, prints the selection header and works through the
     * matching stops one by one.
     */
    public void startProcess(ProxyCallbackProgressListenerWithLogger proxyPL, FileWriter logProcessing, ArrayList routeStatusControlIDs)throws Exception {
    	writeSelectionInfo(proxyPL, logProcessing, routeStatusControlIDs);
		ArrayList stops = pdStop.getStopsForLinkOrdersToRouteControl(routeStatusControlIDs);
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		String order = null;
		if(stops != null && stops.size() > 0){
			// One main progress unit per stop; each stop's orders set their own sub-unit count.
			if(proxyPL != null)proxyPL.setNoOfUnitsBar(stops.size());
			Stop stop = null;
			Stop stopToProcess = null;
			ArrayList orders = null;
			Iterator ordersIt = null;
			WorkOrder wo = null;
			long prevRscId = -1;
			for(Iterator stopIt = stops.iterator(); stopIt.hasNext() ; ) {
				stop = (Stop)stopIt.next();
				// A driving-date and route header is printed whenever the route control changes
				// from the previous stop. Headers are grouped only if the stops arrive ordered by
				// route control.
				if(stop.getRouteControl().getID() != prevRscId){
					showMessage(logProcessing, proxyPL, SPACE);
					showMessage(logProcessing, proxyPL, res.getString("msgDrivingDate") + SPACE + sdf.format(stop.getRouteControl().getDrivingDate()) 
																 + SPACE + res.getString("msgRoute") + SPACE + stop.getRouteControl().getRoute().getRouteNumber() 
																 + SPACE + stop.getRouteControl().getRoute().getDescription());
					prevRscId = stop.getRouteControl().getID();
				}
				//Status 3: the stop was moved out, orders are linked via the moved stop
				if(stop.getStatus() == 3) {
					// Without a moved stop there is nothing to search orders against, so the stop
					// is reported as an error and skipped.
					stopToProcess = pdStop.getMoveOutStopForLinkOrdersToRouteStatusControl(stop.getID());
					if(stopToProcess == null) {
						showMessage(logProcessing, proxyPL, new StringBuilder().append(TAB).append(res.getString("msgStop")).append(SPACE).append(stop.getStopNumber())
																			   .append(SPACE).append(res.getString("msgCustomer")).append(SPACE).append(stop.getCustomer().getNumber())
																			   .append(SPACE).append(stop.getCustomer().getName()).append(CRLF)
																			   .append(TAB).append(res.getString("msgNoMovedStopFound")).toString(), true);
						continue;
					}
					showMessage(logProcessing, proxyPL, new StringBuilder().append(TAB)
							.append(res.getString("msgStop")).append(SPACE).append(stop.getStopNumber())
							.append(SPACE).append(res.getString("msgCustomer")).append(SPACE).append(stop.getCustomer().getNumber())
							.append(SPACE).append(stop.getCustomer().getName()).append(CRLF)
							.append(TAB).append("(").append(res.getString("movedInFrom")).append(SPACE).append(res.getString("msgDrivingDate"))
							   				   .append(SPACE).append(sdf.format(stopToProcess.getRouteControl().getDrivingDate())) 
							   				   .append(SPACE).append(res.getString("msgRoute")).append(SPACE)
							   				   .append(stopToProcess.getRouteControl().getRoute().getRouteNumber()).append(SPACE).append(res.getString("msgStop"))
							   				   .append(SPACE).append(stopToProcess.getStopNumber()).append(")").toString());
				} else {
					stopToProcess = stop;
					showMessage(logProcessing, proxyPL, TAB + res.getString("msgStop") + SPACE + stop.getStopNumber()
							  + SPACE + res.getString("msgCustomer") + SPACE + stop.getCustomer().getNumber() + SPACE + stop.getCustomer().getName());
				}
				// -1 stands for a stop without a delivery point.
				long delPointID = -1;
				if(stop.getDeliveryPoint() != null) {
					delPointID = stop.getDeliveryPoint().getID();
				}
				// The customer and delivery point come from the original stop, while the route and
				// driving date come from stopToProcess, which is the moved stop for status 3.
				orders = pdWorkOrder.getAllOrdersToLinkToRouteStatusControl(stop.getCustomer().getID(), delPointID, stopToProcess.getRouteControl().getRoute().getID(), 
																stopToProcess.getRouteControl().getDrivingDate());
				if(orders != null && orders.size() > 0){
					if(proxyPL != null)proxyPL.setNoOfSubunitsBar(orders.size());
					ordersIt = orders.iterator();
					while(ordersIt.hasNext()) {
						wo = (WorkOrder)ordersIt.next();
						// Orders are always linked to the original stop and its route control,
						// even when they were found through a moved stop.
						wo.setRouteControl(stop.getRouteControl());
						wo.setStop(stop);
						wo.setStopNumber(stop.getStopNumber());
						wo.setRoute(stop.getRouteControl().getRoute());
						wo.setRouteStop(stop.getRouteStop());
						order = "";
						// Origins other than 10, 11 and 6 get an empty label in the message.
						switch(wo.getOrigin()) {
							case 10: 
								order = res.getString("msgMountingOrder");
								break;
							case 11: 
								order = res.getString("msgDismountingOrder");
								break;
							case 6:
								order = res.getString("msgSalesNote");
						}
						try {
							// A failed store is reported as an error line and the loop carries on
							// with the next order.
							pdWorkOrder.store(wo);
							showMessage(logProcessing, proxyPL, TAB + TAB + order + SPACE + wo.getWorkOrderNumber() + SPACE + 
															 res.getString("msgWasLinkedTo") + SPACE + res.getString("msgRoute2") + SPACE +
															 wo.getRoute().getRouteNumber() + res.getString("msgStop2") + SPACE + wo.getStopNumber().intValue());
						}catch(Exception e) {
							ExceptionHandlerServer.handleWithLogOnly(e, "");
							showMessage(logProcessing, proxyPL, TAB + TAB + res.getString("msgCouldNotLink") + SPACE + order + SPACE + wo.getWorkOrderNumber() +
																SPACE + res.getString("msgRoute2") + SPACE + wo.getRoute().getRouteNumber() + 
																res.getString("msgStop2") + SPACE + wo.getStopNumber().intValue());
							if(e != null && e.getMessage() != null && !"".equals(e.getMessage().trim()) ) {
								showMessage(logProcessing, proxyPL, TAB + TAB + e.getMessage(), true);
							}
						}
						// Removing processed entries empties the fetched lists as the loop
						// advances.
						ordersIt.remove();
						if(proxyPL != null) proxyPL.incrementSubUnitsBar();
					}
				} else {
					showMessage(logProcessing, proxyPL, TAB + TAB + res.getString("msgNoOrdersFoundForStop"));
				}
				// The stops list returned by pdStop is emptied as each stop finishes.
				stopIt.remove();
				if(proxyPL != null) proxyPL.incrementBar();
			}
			// One extra increment after all stops, beyond the one per stop.
			if(proxyPL != null) proxyPL.incrementBar();
		}else{
			// With no stops, the bar is set to one unit and advanced once so it still reaches its
			// end.
			showMessage(logProcessing, proxyPL, TAB+res.getString("msgStopsFound"));
			if(proxyPL != null){
				proxyPL.setNoOfUnitsBar(1);
				proxyPL.incrementBar();
			}
		}
    } 
    
    /**
     * Builds a file name from the prefix and the current time in the pattern yyyyMMdd_HHhmm. The
     * file goes in a "processes" subfolder of the log folder, which is created if needed.
     */
    private File createLogFile(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
        String logMask = sdf.format(cal.getTime());

        final String fileName = LOG_FILE_NAME_PREFIX +  "_" + logMask + ".log";
        String folder = ABSFolders.getInstance().getLogFolder()+ File.separatorChar+"processes";
		HelperTools.makeFolder(folder);
        return new File(folder, fileName);
    }

    /**
     * A null writer is ignored. A close failure is only logged.
     */
    private void closeLog(FileWriter fw){        
        try {
            if (fw != null) {
                fw.close();
            }
        } catch (Exception ex) {
        	ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("cannotCloseLogFile"));
        }
		
    }
    
    /**
     * Plain information message, not marked as an error.
     */
    private void showMessage(FileWriter fw, ProxyCallbackProgressListener proxyPL, String message){
    	showMessage(fw, proxyPL, message, false);
    }

    /**
     * Error messages go to the listener's error channel; either kind is written to the file as the
     * same plain line.
     */
    private void showMessage(FileWriter fw, ProxyCallbackProgressListener proxyPL, String message, boolean isError){
        if (proxyPL != null) {
        	if(isError) {
        		proxyPL.setErrorMessage(message);
        	}else {
        		proxyPL.setMessage(message);
        	}
        }

        //Show message to log-file.
        if(fw != null){
	        // Write failures are logged and do not stop the process.
	        try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
        }
    }

    /**
     * Each message is ended with CRLF.
     */
    private void addToLog(FileWriter fw, String message) throws IOException {
        fw.write(message + CRLF);
    }

}
