/*
 * Serves as the transactional entry point for stock counting and ordering. Most methods turn long
 * dates into java.sql.Date, narrow a web-user filter, and then hand the work to the data-access
 * objects or to StockCountingService. Several calls are chained: internet orders are generated for
 * dates, read back with per-department counting days, promoted and processed. Exports go through
 * HHTImportExport and EasyMobiDikImportExport beans looked up per call. importFromHHT streams a
 * process log to a progress callback, and exportOrderRequest builds and runs a perl command for a
 * mobile device.
 */
package obvatia.bl.delivery;

import obvatia.bl.GenericManager;
import obvatia.bl.IPOChild;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.WebOrder;
import obvatia.bl.product.WebOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerInventoryCount;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.delivery.IPDStockCountScheduleDist;
import obvatia.dal.garment.IPDMobileDevice;
import obvatia.dal.product.IPDWebOrder;
import obvatia.dal.product.IPDWebOrderLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProcessExecuter;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class StockCountingMgr extends GenericManager implements IStockCountingMgr {
	/**
	 * Collaborators that the methods below delegate to; they are transient, so Java serialization
	 * of the manager leaves them out.
	 */
	private transient IPDStockCountSchedule pdStockCountSchedule;
	private transient StockCountingService stockCountingService;
	private transient IPDStockCountScheduleDist pdStockCountScheduleDist;
	private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private transient IPDDistributionPoint pdDistributionPoint;
	private transient IPDInternetOrder pdInternetOrder;
	private transient IPDWEBUser pdWEBUser;
	private transient IPDDepartment pdDepartment;
	private transient IPDWebOrder pdWebOrder;
	private transient IPDWebOrderLine pdWebOrderLine;
	private transient IPDCustomerInventoryCount pdCustomerInventoryCount;
	private transient IPDMobileDevice pdMobileDevice;
	
	/**
	 * Looks up a HHTImportExport bean on each call through Main.getBean and passes the progress
	 * callback and customer straight through, with no work of its own.
	 */
	public void exportFixedInfoToHHT(
			CallbackObject progress,
			long customerID) throws ServerArchipelException {
		HHTImportExport hhtImportExport = Main.getBean(HHTImportExport.class);
		hhtImportExport.exportFixedInfoToHHT(progress, customerID);
	}

	/**
	 * The minimum and maximum schedule values are passed unchanged as strings to the
	 * HHTImportExport bean; no range check is done here.
	 */
	public void exportStockCountScheduleToHHT(
			CallbackObject progress,
			long customerID,
			String minStockCountSchedule,
			String maxStockCountSchedule) throws ServerArchipelException {
		HHTImportExport hhtImportExport = Main.getBean(HHTImportExport.class);
		hhtImportExport.exportStockCountScheduleToHHT(
				progress,
				customerID,
				minStockCountSchedule,
				maxStockCountSchedule);
	}

	
	/**
	 * Replays the current process log into the progress callback line by line, under SUPPORTS
	 * propagation. It returns nothing and reports failures only through the exception handler.
	 */
	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public void importFromHHT(CallbackObject progress) throws ServerArchipelException {
		// The proxy listener is what startProcess, setMessage and endProcess act on; endProcess is
		// called in the finally block so the callback is closed on every path.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		FileReader fre = null;
		BufferedReader bufIne = null;
		try {
			proxyPL.startProcess();
			// Only the last folder level is created by mkdir; if it cannot be made, the thrown
			// Exception falls into the generic catch below and goes to ExceptionHandlerServer
			// instead of reaching the caller.
			String path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
			File dir = new File(path);
			if (!dir.isDirectory()) {
				boolean createOK = dir.mkdir();
				if (!createOK) {
					throw new Exception ("Directory could not be created.");
				}
			}
			path = dir.getPath();
			// The name joins the log file name of Process 14, an underscore, the first eight
			// characters of the current timestamp string and ".log", so only that timestamp prefix
			// changes between runs.
			String fileName =
				path +
				File.separatorChar +
				new obvatia.bl.applicationaccess.Process(14L).getLogFileName() +
				"_" +
				ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())).substring(0, 8) +
				".log";

			File fe = new File(fileName);
			fre = new FileReader(fe);
			bufIne = new BufferedReader(fre);
			String lne = null;
			// Every line is sent in turn as the progress message; an empty file sends no messages
			// but still starts and ends the process.
			while ( (lne = bufIne.readLine()) != null ) {
				proxyPL.setMessage(lne);
			}
		} catch (ProcessCancelledException e) {
		} catch (FileNotFoundException e) {
			// Noop.
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			proxyPL.endProcess(getSession());
			// The buffered reader is closed before the underlying FileReader; a close failure is
			// handled here so it cannot hide the earlier outcome.
			try {
				if (bufIne != null) {
					bufIne.close();
				}
				if (fre != null) {
					fre.close();
				}
			} catch (IOException ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}




/**
 * Converts the long date with ABSUtil.fromLongToDate before querying, the same pattern most long
 * date parameters in this class follow.
 */
public ArrayList<WebOrder> getAllWebOrdersMinInfoForCustomerAndDate(long customerId, long deliveryDateL) throws ServerArchipelException{
	java.sql.Date deliveryDate = ABSUtil.fromLongToDate(deliveryDateL);
	return pdWebOrder.getAllWebOrdersMinInfoForCustomerAndDate(customerId, deliveryDate);
}
	
	public ArrayList<Department> getAllWebOrderDepartmentsMinInfoForWeb(long customerId, long webUserId, long deliveryDateL) throws ServerArchipelException{
		java.sql.Date deliveryDate = ABSUtil.fromLongToDate(deliveryDateL);
		return pdWebOrder.getAllWebOrderDepartmentsMinInfoForWeb(customerId, webUserId, deliveryDate);
	}
	
	public ArrayList<Day> getCountingDaysForDistribPoint(long distribPointID) throws ServerArchipelException{
		return pdStockCountScheduleDist.getCountingDaysForDistribuionPoint(distribPointID);
	}
	
	public boolean isDistribuionPointAlreadyScheduled(long customerID, long stockCountScheduleID, long distribPointID, long dayID) throws ServerArchipelException{
		return pdStockCountSchedule.isDistribuionPointAlreadyScheduled(customerID, stockCountScheduleID, distribPointID, dayID);
	}
	
	/**
	 * Returns a raw ArrayList straight from the schedule DAO; the element type is set by
	 * pdStockCountSchedule.
	 */
	public ArrayList getAllSchedulesForCustomerForDay(long customerID, long dayID, int replenishmentType) throws ServerArchipelException{
		return pdStockCountSchedule.getAllSchedulesForCustomerForDay(customerID, dayID, replenishmentType);
	}
	
	public ArrayList<StockCountSchedule> getAllStockCountSchedulePerCustomerForWeb(long customerID) throws ServerArchipelException{
		return pdStockCountSchedule.getAllStockCountSchedulePerCustomerForWeb(customerID);
	}
	
	/**
	 * Stores the order and commits through doCommit=true; no validation happens in this method.
	 */
	@AbsTransactional(doCommit=true)
	public void updateInternetOrder(InternetOrder obj) throws ServerArchipelException {
		
		pdInternetOrder.store(obj);
	}
	
	/**
	 * For an id of zero or less, nothing is loaded and a fresh InternetOrder carrying that id is
	 * returned, so its lines stay empty.
	 */
	public PersistentObject getDetailInternetOrder(long id) throws ServerArchipelException {
			InternetOrder iorder = new InternetOrder(id);
			if (id > 0) {
				pdInternetOrder.load(iorder);
			}
			if ((iorder.getInternetOrderLines() != null) && (iorder.getInternetOrderLines().size() > 0)) {
				Iterator it = iorder.getInternetOrderLines().iterator();
				while(it.hasNext()){
					InternetOrderLine ioLine = (InternetOrderLine)it.next();
					
					// Each line's minimum stock is the norm stock amount for the order's
					// distribution point, product, size and finishing method on the ABS day of
					// week of the order date, overwriting any value loaded with the line.
					ioLine.setMinStock(pdProductListPerDistributionPoint.getNormStockAmount(
											iorder.getDistributionPoint().getID(), 
											ioLine.getProduct().getID(),
											ioLine.getSizeDefinition().getID(), 
											ioLine.getFinishingMethod().getID(),
											ABSUtil.getABSDayOfWeek(iorder.getDate())));
				}
			}
			return iorder;
	}

	/**
	 * Single-date variant: optionally generates blank orders for that date, then reads either the
	 * detail collection or the report collection.
	 */
	public ArrayList<InternetOrder> getAllInternetOrders(
			long lDate,
			long customerID,
			long fromDepartmentNo,
			long toDepartmentNo,
			boolean stockLines,
			boolean orderLines, long languageID1, long languageID2, boolean blank, long webUserID, boolean calculateTotals, boolean forReport, long reportRunID) throws ServerArchipelException {

		java.sql.Date date = ABSUtil.fromLongToDate(lDate);
		
		// A web user with no departments for this customer is replaced by -1 before any query, so
		// the downstream calls receive -1 instead of that user.
		if (webUserID != -1) {
			ArrayList result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);
			if ( (result == null) || (result.size() == 0) ) {
				webUserID = -1;
			}
		}

		// Blank mode first generates orders for the one date with -1 as schedule ID; the read
		// below then sees the generated orders.
		if (blank) {
			ArrayList<java.sql.Date> dates = new ArrayList<java.sql.Date>();
			dates.add(date);
			stockCountingService.generateInternetOrders(dates, customerID, -1, languageID1, languageID2, webUserID);
		}

		ArrayList<InternetOrder> collection = null;
		// The report query takes the same date as both start and end, and it ignores
		// calculateTotals.
		if (!forReport) {
			collection = pdInternetOrder.getDetailCollection(date, customerID, fromDepartmentNo, toDepartmentNo, blank, stockLines, orderLines, webUserID, calculateTotals, reportRunID);
		} else {
			collection = pdInternetOrder.getDetailCollectionForReport(date, date, customerID, fromDepartmentNo, toDepartmentNo, blank, stockLines, orderLines, webUserID, reportRunID);
		}

		
		return collection;
	}

	
	/**
	 * Converts the count date and returns the long produced by
	 * StockCountingService.generateInternetOrder unchanged.
	 */
	public long generateInternetOrder(long custNumber,long depNumber,long dpNumber, long counDate) throws ServerArchipelException {

		java.sql.Date date = ABSUtil.fromLongToDate(counDate);
		
		return stockCountingService.generateInternetOrder(custNumber,depNumber,dpNumber,date);

	}



	/**
	 * Multi-date variant. The dates list must be non-empty, because its first and last entries are
	 * read as the range bounds; an empty list throws IndexOutOfBoundsException at dates.get(0).
	 */
	public ArrayList<InternetOrder> getAllInternetOrders(
			ArrayList<Long> dates,
			long customerID,
			long fromDepartmentNo,
			long toDepartmentNo,
			boolean stockLines,
			boolean orderLines, long languageID1, long languageID2, boolean blank, long webUserID, boolean forReport, long reportRunID) throws ServerArchipelException {

		if (webUserID != -1) {
			ArrayList<Department> result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);
			if ( (result == null) || (result.size() == 0) ) {
				webUserID = -1;
			}
		}
		
		// In blank mode every date is converted and generation also receives the department range
		// and report run ID, unlike the single-date variant.
		if (blank) {
			Iterator<Long> it = dates.iterator();
			ArrayList<java.sql.Date> javaDates = new ArrayList<java.sql.Date>();	
			while (it.hasNext()) {
				java.sql.Date date = ABSUtil.fromLongToDate(it.next());		
				javaDates.add(date);
			}
			stockCountingService.generateInternetOrders(javaDates, customerID, -1, languageID1, languageID2, webUserID, fromDepartmentNo, toDepartmentNo, reportRunID);
		}
		
		// Only the first and last entries bound the query, so callers must pass the dates in
		// ascending order; middle entries affect generation only.
		java.sql.Date minDate = ABSUtil.fromLongToDate(dates.get(0));		
		java.sql.Date maxDate = ABSUtil.fromLongToDate(dates.get(dates.size() - 1));		
		
		ArrayList<InternetOrder> collection = null;
		if (!forReport) {
			collection =  pdInternetOrder.getDetailCollection(minDate, maxDate, customerID, fromDepartmentNo, toDepartmentNo, blank, stockLines, orderLines, webUserID, false, reportRunID);

			// A null result from the DAO becomes an empty list so the loop and sort below can run.
			if (collection == null) {
				collection = new ArrayList<InternetOrder>();
			}
			
			// Counting days are fetched again only when the department ID differs from the
			// previous order's. Example: orders for departments 7, 7, 9 fetch days twice, and the
			// second order reuses the list fetched for the first order's distribution point.
			ArrayList<Day> days = null;
			long prevID = -1;
			Iterator<InternetOrder> it = collection.iterator();
			while (it.hasNext()) {
				InternetOrder io = it.next();
				
				if (prevID != io.getDistributionPoint().getDepartment().getID()) {
					days = getCountingDaysForDistribPoint(io.getDistributionPoint().getID());
					prevID = io.getDistributionPoint().getDepartment().getID();
				}
				io.getDistributionPoint().getDepartment().setAllDeliveryDays(days);
			}
			
			// Only the non-report branch is sorted with ComparatorInternetOrderLines; report
			// results keep the DAO order.
			Collections.sort(collection, new ComparatorInternetOrderLines());
		} else {
			collection =  pdInternetOrder.getDetailCollectionForReport(minDate, maxDate, customerID, fromDepartmentNo, toDepartmentNo, blank, stockLines, orderLines, webUserID, reportRunID);

			if (collection == null) {
				collection = new ArrayList<InternetOrder>();
			}
			
			ArrayList<Day> days = null;
			long prevID = -1;
			Iterator<InternetOrder> it = collection.iterator();
			while (it.hasNext()) {
				InternetOrder io = it.next();
				
				if (prevID != io.getDistributionPoint().getDepartment().getID()) {
					days = getCountingDaysForDistribPoint(io.getDistributionPoint().getID());
					prevID = io.getDistributionPoint().getDepartment().getID();
				}
				io.getDistributionPoint().getDepartment().setAllDeliveryDays(days);
			}
		}
		return collection;
	}
	
	

	/**
	 * Clears obsolete data, promotes ready orders and processes them, committing at several points
	 * instead of only at the end.
	 */
	@AbsTransactional(doCommit=true)
	public ArrayList<InternetOrder> generateAndProcessInternetOrders(
			long d, 
			long scID, 
			long customerLanguageID, 
			long plantLanguageID, 
			CallbackObject pl, 
			long customerID, 
			String reference, 
			long webUserID,
			ArrayList<InternetOrder> notProcessedOrders) throws ServerArchipelException {
			// Committing here makes the deletion permanent even if the later processing fails.
			pdInternetOrder.deleteObsoleteData(customerID);
			Transaction.commit();

			ArrayList orders = null;
				// With no orders passed in, orders for date d and schedule scID are fetched from
				// the service; otherwise the caller's list is processed as given.
				if (notProcessedOrders == null) {
					orders = stockCountingService.getAllInternetOrders(d, customerID, scID, customerLanguageID, plantLanguageID, webUserID);
				} else {
					orders = notProcessedOrders;
				}
				// Status promotion runs only when no orders were passed or the passed list is
				// empty; for an empty list the loop has nothing to visit.
				if ((notProcessedOrders == null) || (notProcessedOrders.size() == 0) ) {
					boolean mustCommit = false;
					if (orders != null) {
						Iterator it = orders.iterator();
						while (it.hasNext()) {
							InternetOrder io = (InternetOrder)it.next();
							// An order in status 1 is reloaded and set to status 2. Each of its
							// lines in status -1 gets quantity 0 and status 0, so a line at -1
							// with quantity 5 ends at 0/0. Only orders that have lines are stored.
							if (io.getStatus() == 1) {
								pdInternetOrder.load(io);
								io.setStatus(2);
								if ((io.getInternetOrderLines() != null) && (io.getInternetOrderLines().size() > 0)) {
									Iterator itOrderLines = io.getInternetOrderLines().iterator();
									while (itOrderLines.hasNext()) {
										InternetOrderLine ioline = (InternetOrderLine)itOrderLines.next();
										if (ioline.getStatus() == -1) {
											ioline.setQuantity(0);
											ioline.setStatus(0);
										}
									}
									mustCommit = true;
									pdInternetOrder.store(io);
								}
							}
						}
						// One commit covers all stored orders, and it is skipped when none was
						// stored.
						if (mustCommit) {
							Transaction.commit();
						}
					}
				}
			// The possibly promoted list is passed as the order source, with deleteFirst false and
			// no dialog code.
			return stockCountingService.processInternetOrdersWithTrans(pl, customerID, reference, webUserID, false, null, null, orders);
	}
	
	public ArrayList<InternetOrder> processInternetOrders(
			CallbackObject pl, 
			long customerID, 
			String reference, 
			long webUserID, 
			boolean deleteFirst,
			String dialogCode, 
			long date) 
	throws ServerArchipelException {
		
		// The service processes with the converted date, and the result is committed before any
		// email is sent.
		ArrayList<InternetOrder> all = stockCountingService.processInternetOrdersWithTrans(pl, customerID, reference, webUserID, deleteFirst, dialogCode, null, null, ABSUtil.fromLongToDate(date));
		
		Transaction.commit();
		// Future delivery quantities are emailed only when the server's database code equals
		// CustomerCode.ECL, compared case-insensitively.
		boolean isECL = (CustomerCode.ECL.getCode()).equalsIgnoreCase(AppServer.getInstance().getDatabaseCode());
		if (isECL) {
			stockCountingService.emailFutureDeliveryQty(all);
		}
		return all;
	}
	
	/**
	 * Returns the same list it received on success; any exception sets the result to null before
	 * it is passed to ExceptionHandlerServer.handle.
	 */
	@AbsTransactional(doCommit=true)
	public ArrayList processWebOrders(long customerID, long webUserID, ArrayList ordersToProcess) throws ServerArchipelException {
		try {
			stockCountingService.processWebOrders(customerID, webUserID, ordersToProcess);
		} catch(Exception ex) {
			ordersToProcess = null;
			ExceptionHandlerServer.handle(ex);
		}
		return ordersToProcess;
	}
	
	/**
	 * Applies the same web-user fallback to -1 as getAllInternetOrders before reading unprocessed
	 * orders.
	 */
	public ArrayList getNotProcessedForCustomer(long customerID, long webUserID, boolean newWeb) throws ServerArchipelException{
		if (webUserID != -1) {
			ArrayList result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);
			if ( (result == null) || (result.size() == 0) ) {
				webUserID = -1;
			}
		}
		return pdInternetOrder.getNotProcessedForCustomer(customerID, webUserID, newWeb);
	}
	
	public ArrayList<InternetOrder> getConfirmedOrders(long customerID, int status) throws ServerArchipelException {
		return pdInternetOrder.getConfirmedOrders(customerID, status);
	}
	
	/**
	 * Unlike the overloads above, this one goes through StockCountingService with a schedule ID
	 * and commits because of doCommit=true.
	 */
	@AbsTransactional(doCommit=true)
	public ArrayList<InternetOrder> getAllInternetOrders(long ldate,
			long customerID,
			long stockCountScheduleID, 
			long languageID1, 
			long languageID2, 
			long webUserID) throws ServerArchipelException {
	return stockCountingService.getAllInternetOrders(ldate, customerID, stockCountScheduleID, languageID1, languageID2, webUserID);
}
	
	public ArrayList<Department> getAllDepartmentsForInternetOrderDate(long customerId, long webUserId, long countDateL) throws ServerArchipelException{
		java.sql.Date countDate = ABSUtil.fromLongToDate(countDateL);
		return pdInternetOrder.getAllDepartmentsForInternetOrderDate(customerId, webUserId, countDate);
	}
	
	public ArrayList<StockCountOrder> getExpectedStockCountOrders(long ldate) throws ServerArchipelException {
		java.sql.Date date = ABSUtil.fromLongToDate(ldate);
		return pdStockCountSchedule.getExpectedStockCountOrders(date);
	}
	
	public ArrayList<StockCountOrder> getReceivedAndNotExpectedStockCountOrders(long ldate, boolean onlyReceived) throws ServerArchipelException {
		java.sql.Date date = ABSUtil.fromLongToDate(ldate);
		return pdStockCountSchedule.getReceivedAndNotExpectedStockCountOrders(date, onlyReceived);
	}
	
	public ArrayList<StockCountOrder> getReceivedWrongDay(long ldate) throws ServerArchipelException {
		java.sql.Date date = ABSUtil.fromLongToDate(ldate);
		return pdStockCountSchedule.getReceivedWrongDay(date);
	}
	
	/**
	 * Loads the order and its line reference details first, since the schedule lookup needs the
	 * order's date and the fallback needs its distribution point.
	 */
	public PersistentObject getStockCountOrderDetails(long internetOrderId) throws ServerArchipelException {
		InternetOrder io = new InternetOrder(internetOrderId);
		pdInternetOrder.load(io);
		pdInternetOrder.loadInternetOrderLineReferenceDetails(io);
		
		StockCountOrder po = pdStockCountSchedule.getStockCountOrderDetails(internetOrderId, io.getDate());
		
		// With no schedule record, a StockCountOrder is built from the order's own customer,
		// department and distribution point. It gets status 0, no mobile device info,
		// packOnCountDay false, and the order timestamp as both time and timestamp.
		if (po == null) {
			po = new StockCountOrder(io.getID());
			po.setCustomerID(io.getDistributionPoint().getDepartment().getCustomer().getID());
			po.setCustomerName(io.getDistributionPoint().getDepartment().getCustomer().getName());
			po.setCustomerNumber(io.getDistributionPoint().getDepartment().getCustomer().getNumber());
			po.setDepartmentDescription(io.getDistributionPoint().getDepartment().getDescription());
			po.setDepartmentNumber(io.getDistributionPoint().getDepartment().getNumber());
			po.setDpointDescription(io.getDistributionPoint().getDescription());
			po.setDpointID(io.getDistributionPoint().getID());
			po.setDpointNumber(io.getDistributionPoint().getDistributionPointNumber());
			po.setMobileDeviceInfo(null);
			po.setPackOnCountDay(false);
			po.setStatus(0);
			po.setSystemUserID(io.getSystemUserID());
			po.setTime(io.getTimestamp());
			po.setTimestamp(io.getTimestamp());
		}
		po.setInternetOrder(io);
		return po;
	}

	/**
	 * Converts the count date and forwards to a EasyMobiDikImportExport bean looked up per call.
	 */
	public void exportStockCountScheduleToEasyMobiDik(
			CallbackObject progress,
			long customerID,
			String minStockCountSchedule,
			String maxStockCountSchedule,
			long lcountDate) throws ServerArchipelException {
		java.sql.Date countDate = ABSUtil.fromLongToDate(lcountDate);
		EasyMobiDikImportExport easyMobiDik = Main.getBean(EasyMobiDikImportExport.class);		easyMobiDik.exportStockCountScheduleToEasyMobiDik(progress, customerID, minStockCountSchedule, maxStockCountSchedule, countDate);
	}
	
	public boolean isDistribuionPointCounted(long distribPointID) throws ServerArchipelException{
		return pdStockCountScheduleDist.isDistribuionPointCounted(distribPointID);
	}
	
	public ArrayList<StockCountScheduleWeb> getAllSchedulesForCustomer(long customerID, long langID, long webUserID) throws ServerArchipelException{
		return pdStockCountSchedule.getAllSchedulesForCustomer(customerID, langID, webUserID);
	}
	
	@AbsTransactional(doCommit=true)
	public void deleteNotProcessedForCustomer(long customerID, long scheduleID, long webUserID, long countDate) throws ServerArchipelException {
		pdInternetOrder.deleteNotProcessedForCustomer(customerID, scheduleID, webUserID, ABSUtil.fromLongToDate(countDate));
	}
	
	/**
	 * Returns whatever string the DAO produces for the deletion and commits.
	 */
	@AbsTransactional(doCommit=true)
	public String deleteNotConfirmedForCustomer(long customerID, long countDate, boolean deleteOrders, boolean futuredate, long scheduleID, long webUserID) throws ServerArchipelException {
		return pdInternetOrder.deleteNotConfirmedForCustomer(customerID, ABSUtil.fromLongToDate(countDate), deleteOrders, futuredate, scheduleID, webUserID);
	}

	/**
	 * Generates internet orders for one count date and schedule, then lists the distribution
	 * points for the web stock count page.
	 */
	@AbsTransactional(doCommit=true)
	public ArrayList<DepartmentStockForWeb> generateInternetOrdersAndGetDepartments(long customerID, long stockCountScheduleID, long countdate, long webUserID, long language1, long language2) throws ServerArchipelException {
			
			// Uses an existence check rather than loading the department list, then falls back to
			// -1 as the other web-user paths do.
			if (webUserID != -1) {
				if (!pdWEBUser.existsDepartmentsForWEBUserAndCustomer(webUserID, customerID)) {
					webUserID = -1;
				}
			} 

			ArrayList<java.sql.Date> dates = new ArrayList<java.sql.Date>();
			java.sql.Date dateForCount = ABSUtil.fromLongToDate(countdate);
			dates.add(dateForCount);
			stockCountingService.generateInternetOrders(dates, customerID, stockCountScheduleID, language1, language2, webUserID);

			ArrayList<DepartmentStockForWeb> departmentsStockForWeb = pdDistributionPoint.getDistribPointsForWebStockCount(stockCountScheduleID, customerID, webUserID, dateForCount);
			
			// The SHOWCOUNTDEADLINESTOCUST setting is read for the plant of the session's current
			// business unit; when it is false, deadline times are left as the DAO returned them.
			boolean isShowCountDeadlinesToCust = AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "SHOWCOUNTDEADLINESTOCUST");
			if (isShowCountDeadlinesToCust) {
				for (DepartmentStockForWeb dep : departmentsStockForWeb) {
					// Each entry's deadline is looked up by customer, the ABS day of week of the
					// count date and that entry's distribution point.
					dep.setOrderingDeadlineTime(pdInternetOrder.getOrderingDeadlineTimeForInternetOrder(customerID, ABSUtil.getABSDayOfWeek(dateForCount), dep.getDistributionPointID()));
				}
			}
			
			return departmentsStockForWeb;
	}

	/**
	 * The tom string and deliveryDayDetermination value are passed to the DAO unchanged, with only
	 * the date converted.
	 */
	public InternetOrder getInternetOrderForDistributionPoint(long date,
																long customerID,
																long departmentID,
	                                                            long distributionID,
	                                                            String tom,
	                                                            int deliveryDayDetermination
		) throws ServerArchipelException{

		return pdInternetOrder.getInternetOrderForDistributionPoint(
																		ABSUtil.fromLongToDate(date),
																		customerID, 
																		departmentID, 
																		distributionID, 
																		tom,
																		deliveryDayDetermination
				);
	}

	@AbsTransactional(doCommit=true)
	public void clearCountsForDepartment(long customerID,
											long departmentID,
											long distributionID,
											long countDate
	) throws ServerArchipelException{
		pdInternetOrder.clearCountsForDepartment(customerID, departmentID, distributionID, ABSUtil.fromLongToDate(countDate));
	}
	
	@AbsTransactional(doCommit=true)
	public void revokeConfirmationPerInternetOrders(
								ArrayList<InternetOrder> orders
							) throws ServerArchipelException{
		pdInternetOrder.revokeConfirmationPerInternetOrders(orders);
		}
	
	@AbsTransactional(doCommit=true)
	public ArrayList<WebOrder> revokeConfirmationPerWebOrders(
			ArrayList<WebOrder> orders, long webUserID
		) throws ServerArchipelException{
			return pdWebOrder.revokeConfirmationPerWebOrders(orders, webUserID);
		}
	@AbsTransactional(doCommit=true)
	public void updateInternetOrdersForWeb(
										InternetOrder inetOrder
										) throws ServerArchipelException{
		pdInternetOrder.updateInternetOrdersForWeb(inetOrder);
	}
	
	public ArrayList getAllWebOrders(
			long customerID,
			long webUserLanguageID,
			int status,
			long webPlantID
			) throws ServerArchipelException{
	return pdWebOrder.getAllWebOrders(customerID, webUserLanguageID, status, webPlantID);
}
	public ArrayList<WebOrder> getAllWebOrdersForOrderByDatePage(long customerID,
			long webUserLanguageID,
			long webUserPlantID) throws ServerArchipelException{
	return pdWebOrder.getAllWebOrdersForOrderByDatePage(customerID, webUserLanguageID, webUserPlantID);
}
	public ArrayList<DepartmentStockForWeb> getDepartmentsForWebOrderByDate(long customerID,
			long webUserID,
			long webOrderID,
			int webOrderStatus)throws ServerArchipelException {
		return pdDepartment.getDepartmentsForWebOrderByDate(customerID, webUserID, webOrderID, webOrderStatus);
	}

	public long getNextIDForWebOrder(long buID) throws ServerArchipelException{
		return pdWebOrder.getNextIDForWebOrder(buID);
	}
	
	public long getWebOrderIDForDeliveryDate(long customerID,
						long webUSerID,
						long deliveryDate) throws ServerArchipelException{
		return pdWebOrder.getWebOrderIDForDeliveryDate(customerID, webUSerID, ABSUtil.fromLongToDate(deliveryDate));
	}

	/**
	 * With createLines true, lines are created first and then read back within the same committed
	 * call, so the returned list includes the new lines.
	 */
	@AbsTransactional(doCommit=true)
	public ArrayList<WebOrderLine> getAllWebOrdersLinesForDistributionPoint(long customerID,
													long distributionID,
													long workOrderID,
											        String tom,
													long deliveryDate,
													long webUserID,
													long langID, 
													boolean createLines, boolean isCustomerDeliveryDate) throws ServerArchipelException{
		if (createLines) {
			pdWebOrder.createWebOrdersLinesForDistributionPoint(customerID,
                                                            distributionID,
                                                            workOrderID,
                                                            tom,
                                                            ABSUtil.fromLongToDate(deliveryDate), webUserID, isCustomerDeliveryDate);
		}
		return pdWebOrderLine.getWebOrdersLinesForDistributionPoint(customerID,
		                                                       distributionID,
		                                                       workOrderID,
		                                                       ABSUtil.fromLongToDate(deliveryDate),
															   langID, webUserID, isCustomerDeliveryDate);
	}


	@AbsTransactional(doCommit=true)
	public void updateWebOrdersByDate(
										ArrayList<WebOrderLine> webOrders
										) throws ServerArchipelException{
		
		// A null or empty list returns at once, before any update.
		if ((webOrders == null) || (webOrders.size() == 0)) return;
		pdWebOrderLine.updateWebOrderQuantity(webOrders);
		// The first line's web order and web user are used for the header update, so all lines are
		// expected to share them; date and reference are passed as null here.
		WebOrderLine line = webOrders.get(0);
		pdWebOrder.updateInfoForWebOrder(line.getWebOrder().getID(), line.getWebUser().getID(), null, null);
		
	}

	@AbsTransactional(doCommit=true)
	public void updateInfoForWebOrder(long webOrderID,
			long webUserID,
			long date,
			String reference) throws ServerArchipelException {
		pdWebOrder.updateInfoForWebOrder(webOrderID, webUserID, ABSUtil.fromLongToDate(date), reference);
		
	}
	
	@AbsTransactional(doCommit=true)
	public WebOrder createWebOrder(WebOrder order) throws ServerArchipelException{
		return pdWebOrder.createWebOrder(order);
	}
	
	/**
	 * Converts the DAO's date back to a long with ABSUtil.fromDateToLong for the caller.
	 */
	public long getNextCountDateForCustomer(long customerID, int replenismentType) throws ServerArchipelException {
		return ABSUtil.fromDateToLong(pdStockCountSchedule.getNextCountDateForCustomer(customerID, replenismentType));
	}
	
	/**
	 * The dates found are converted one for one into longs by ABSUtil.fromDateListToLongList.
	 */
	public ArrayList<Long> getLast6BagTagsDatesForCustomer(long customerID, long countDate) throws ServerArchipelException {
		return ABSUtil.fromDateListToLongList(pdCustomerInventoryCount.getLast6BagTagsDatesForCustomer(customerID, ABSUtil.fromLongToDate(countDate)));
	}
	
	public ArrayList getCustomerInventoryCountForDates(ArrayList dates, long customerId, long countDate, SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomerInventoryCount.getCustomerInventoryCountForDates(dates, customerId, ABSUtil.fromLongToDate(countDate), sc);
	}
	
	@AbsTransactional(doCommit=true)
	public long createCustomerInventoryCount(CustomerInventoryCount cic) throws ServerArchipelException {
		return pdCustomerInventoryCount.create(cic);
	}
	
	@AbsTransactional(doCommit=true)
	public void updateCustomerInventoryCount(CustomerInventoryCount cic) throws ServerArchipelException {
		pdCustomerInventoryCount.store(cic);
	}
	
	@AbsTransactional(doCommit=true)
	public void saveCustomerInventoryCount(long customerID, long countDate, ArrayList<CustomerInventoryCount> cicArray) throws ServerArchipelException {
		pdCustomerInventoryCount.saveCustomerInventoryCount(customerID, ABSUtil.fromLongToDate(countDate), cicArray);
	}
	
	/**
	 * The final service argument is fixed to null for this entry point.
	 */
	@AbsTransactional(doCommit=true)
	public void processCustomerInventoryCount(CallbackObject pl, long customerID, ArrayList lines, boolean isAction2, boolean isAction3, ReasonCode circRC, ReasonCode realRC, String reference, String dialogCode) throws ServerArchipelException {
		stockCountingService.processCustomerInventoryCountTrans(pl, customerID, lines, isAction2, isAction3, circRC, realRC, reference, dialogCode, null);
	}
	
	public ArrayList<String> getCountedInternetOrderCustomersForLogOff(long webUserID) throws ServerArchipelException {
		return pdInternetOrder.getCountedInternetOrderCustomersForLogOff(webUserID);
	}
	
	public ArrayList<String> getCountedWebOrderCustomersForLogOff(long webUserID) throws ServerArchipelException {
		return pdWebOrder.getCountedWebOrderCustomersForLogOff(webUserID);
	}
	
	/**
	 * Converts the order date and delegates to the service for the given plant and device code,
	 * committing afterwards.
	 */
	@AbsTransactional(doCommit=true)
	public void updateOrdersPendingRequest(long plantID, String mobileDeviceCode, long orderDate) throws ServerArchipelException {
			java.sql.Date dOrderDate = ABSUtil.fromLongToDate(orderDate);
			stockCountingService.updateOrdersPendingRequest(plantID, mobileDeviceCode, dOrderDate);
	}
	
	public ArrayList<StockCountOrder> getPDAPERLStockCountOrders(long ldate) throws ServerArchipelException {
		java.sql.Date date = ABSUtil.fromLongToDate(ldate);
		return pdStockCountSchedule.getPDAPERLStockCountOrders(date);
	}
	
	/**
	 * Returns an empty string when no conflict is found; otherwise one newline-prefixed message
	 * per day, listing the department numbers already scheduled on that day.
	 */
	public String validateStockCountSchedule(ArrayList<Day> checkedDays,
			ArrayList<StockCountScheduleDist> selectedDepartments,
			StockCountSchedule scs,
			long scsID,
			Language lang, 
			Locale locale) throws ServerArchipelException{
		
		String msgError = "";
		ABSResourceBundle res = ABSResourceBundle.getBundle("StockCountSchedule_Res", locale);
		
		boolean alreadyScheduled = false;
		
		for (Day day : checkedDays) {
			String depts = "";
			for (StockCountScheduleDist scsd : selectedDepartments) {				
				// Children flagged 'D' are skipped, so schedule entries marked for deletion never
				// cause a conflict.
				if (((IPOChild) scsd).getDbFlag() != 'D') {
					Department dept = scsd.getDistributionPoint().getDepartment();
					// The check excludes schedule scsID itself and looks at the selected
					// distribution point on the current day.
					alreadyScheduled = isDistribuionPointAlreadyScheduled(scs.getCustomer().getID(), 
																												scsID, 
																												scsd.getDistributionPoint().getID(), 
																												day.getID());
					// A saved schedule is reloaded into the child before its replenishment type is
					// read below.
					if (scsd.getStockCountSchedule().getID() > 0) {
						StockCountSchedule scsAux = scsd.getStockCountSchedule();
						pdStockCountSchedule.loadInfo(scsAux);
						scsd.setStockCountSchedule(scsAux);
					}				
					if (alreadyScheduled) {
						// Conflicts whose schedule has replenishment type 1 are ignored. The
						// department number is added once per conflicting distribution point, so a
						// department can appear twice.
						if (scsd.getStockCountSchedule().getReplenishmentType() != 1) {
							if (!depts.equals("")) {
								depts = depts.concat(", ");
							}
							depts = depts.concat(String.valueOf(dept.getNumber()));
						}
					}
				}
			}
			if (!depts.equals("")) {
				// Example: departments 12 and 15 on one day give a newline, msgDepartment, "12,
				// 15", a space, msgAlreadySch, a space and that day's description in the given
				// language.
				msgError = msgError.concat("\n" + res.getString("msgDepartment") + depts + " " + res.getString("msgAlreadySch") + " " + day.getCode(lang).getDescription());
			}
		}
		return msgError;
	}
	
	@AbsTransactional(doCommit=true)
	public void cancelPendingRequest() throws ServerArchipelException{
		pdStockCountSchedule.cancelPendingRequest();
	}
	
	public void exportOrderRequest(Plant plant, String mobileDeviceCode, String BUCode, long lCountDate) throws ServerArchipelException {


		String perlScriptDir = null;
		String perlScriptName = null;
		String expDirPDA = null;
		try{
			
			// Each setting is read in its own try so one failing lookup is only logged and leaves
			// that value null while the others are still read.
			perlScriptDir = AppServer.getStringSettingValue("PERLSCRIPTDIR"); 
		
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
		try{
			
			perlScriptName = AppServer.getStringSettingValue("PERLSCRIPTNAME"); 
		
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
		try{
			
			expDirPDA = AppServer.getStringSettingValue("EXPDIRPDA"); 
		
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
		// The device is resolved through the LinenAssistantPDA bean; its IP address goes into the
		// command below.
		MobileDevice mobileDevice = Main.getBean(LinenAssistantPDA.class).getMobileDevice(mobileDeviceCode, plant);
		
		// The export call runs before the code checks below, so it is made even when the perl
		// command is later refused.
		pdMobileDevice.callExportBGGStockCount( plant, mobileDeviceCode, BUCode, lCountDate);
		
		try{
 				
			String cmd2Execute = "";
			
			// Codes containing whitespace are refused; the IllegalArgumentException is caught
			// below and passed to ExceptionHandler, so no process is started.
			if (!isPlainArgument(BUCode) || !isPlainArgument(mobileDeviceCode)) {
				throw new IllegalArgumentException("Invalid business unit or mobile device code.");
			}
			
 			// The script directory is joined directly to the script name. The result has the form
 			// perl <dir><name> -m <plant> -f <BU> -i <ip> -p <export dir> tcom0/ -v -s -d
 			// <device>.
 			cmd2Execute = "perl " + 
			perlScriptDir + 
			perlScriptName + 
			" -m " + 
			plant.getCode() +
			" -f " + 
			BUCode +// BU
			" -i " + 
			mobileDevice.getIPAddress() +// MobileDevice IPAddress
			" -p " + 
			expDirPDA +
			" tcom0/ -v -s -d " + 
			mobileDeviceCode;// MobileDevice code
 			
 			// Any failure starting the process goes to ExceptionHandler.handle and is not rethrown
 			// to the caller.
 			ProcessExecuter.getInstance().executeProcess(cmd2Execute);
 			
 			
		}catch(Exception exp){
			ExceptionHandler.handle(exp);
		}

	}
	
	/**
	 * Accepts null or a string made only of non-whitespace characters; for example "BU1" passes
	 * and "BU 1" fails.
	 */
	private static boolean isPlainArgument(String value) {
		return value == null || value.matches("\\S*");
	}
	
	public boolean existsDeliveryVariationProcessedForIO(long internetOrderID) throws ServerArchipelException {
		return pdStockCountSchedule.existsDeliveryVariationProcessedForIO(internetOrderID);
	}
	
	@AbsTransactional(doCommit=true)
	public void resetStockCountOrder(long internetOrderID) throws ServerArchipelException {
		pdInternetOrder.resetStockCountOrder(internetOrderID);
	}
	
	/**
	 * Same conversion back to a long as getNextCountDateForCustomer, but for the most recent count
	 * date.
	 */
	public long getMostRecentCountDateForCustomer(long customerID, int replenismentType) throws ServerArchipelException {
		return ABSUtil.fromDateToLong(pdStockCountSchedule.getMostRecentCountDateForCustomer(customerID, replenismentType));
	}
	
	public ArrayList<StockCountOrder> getSoiledCounts(long ldate) throws ServerArchipelException {
		java.sql.Date date = ABSUtil.fromLongToDate(ldate);
		return pdStockCountSchedule.getSoiledCounts(date);
	}
	
	@AbsTransactional(doCommit=true)
	public void updateExtendedOrderDeadline(ArrayList internetOrderIDs, long extendedDeadline) throws ServerArchipelException {
		pdInternetOrder.updateExtendedOrderDeadline(internetOrderIDs, extendedDeadline);
	}
	
	/**
	 * Skipping is delegated to the service and committed through doCommit=true.
	 */
	@AbsTransactional(doCommit=true)
	public void skipOrders(ArrayList<Long> internetOrderIDs) throws ServerArchipelException {
		stockCountingService.skipOrders(internetOrderIDs);
	}
}
