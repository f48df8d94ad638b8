package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WebOrder;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.customer.IPDCustomerInventoryCount;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.delivery.IPDStockCountScheduleDist;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * Stock counting: the internet orders of the stock count schedules (one order per distribution
 * point and count date; status 1 open, 2 confirmed, 3 processed), turned into delivery variations
 * as the HHT import does for its counts, the web orders, and the count imports of the HHT and
 * EasyMobiDik devices.
 */
@Service
public class StockCountingService extends GenericService {

	/** InternetOrder.status */
	public static final int ORDER_OPEN = 1;
	public static final int ORDER_CONFIRMED = 2;
	public static final int ORDER_PROCESSED = 3;
	/** InternetOrderLine.type: 1 a counted stock, 2 an ordered quantity */
	public static final int LINE_COUNT = 1;
	public static final int LINE_ORDER = 2;
	/** InternetOrderLine.status of a line that was not counted */
	public static final int LINE_NOT_COUNTED = -1;
	/** DeliveryVariations.origin: stock count, electronic order */
	public static final int ORIGIN_STOCK_COUNT = 2;
	public static final int ORIGIN_ELECTRONIC_ORDER = 6;

	private IPDInternetOrder pdInternetOrder;
	private IPDStockCountSchedule pdStockCountSchedule;
	private IPDStockCountScheduleDist pdStockCountScheduleDist;
	private IPDDeliveryVariations pdDeliveryVariations;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDEmailSetting pdEmailSetting;
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private IPDCustomerInventoryCount pdCustomerInventoryCount;

	// ---------------------------------------------------------------- device imports

	/** Scheduled process 14. */
	public void importCountsFromHHt(PlantProcess plantProcess) throws Exception {
		Main.getBean(HHTImportExport.class).importCountsFromHHt(plantProcess);
	}

	/** Scheduled process 16. */
	public void importStockCountsFromEasyMobiDik(PlantProcess plantProcess) throws Exception {
		Main.getBean(EasyMobiDikImportExport.class).importStockCountsFromEasyMobiDik(plantProcess);
	}

	/** Orders requested by a mobile device: its schedules' orders of the day are made or brought up to date. */
	public void updateOrdersPendingRequest(long plantID, String mobileDeviceCode, Date orderDate) throws ServerArchipelException {
		pdStockCountSchedule.updateOrdersPendingRequestInsertInternetOrders(plantID, mobileDeviceCode, orderDate);
		pdStockCountSchedule.updateOrdersPendingRequestUpdateInternetOrders(plantID, mobileDeviceCode, orderDate);
	}

	// ---------------------------------------------------------------- internet orders

	/** Marks the internet orders as skipped (INTERNETORDER.SKIPPEDORDER, shown by the order status list). */
	public void skipOrders(ArrayList<Long> internetOrderIDs) throws ServerArchipelException {
		if (internetOrderIDs == null || internetOrderIDs.isEmpty()) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"UPDATE INTERNETORDER SET SKIPPEDORDER = 1, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE INTERNETORDER_ID = ?");
			for (Long id : internetOrderIDs) {
				if (id == null || id.longValue() <= 0) {
					continue;
				}
				stmt.setLong(1, getSysUserID());
				stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(3, id.longValue());
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The internet order of the distribution point (customer, department and distribution point
	 * number) on the count date; an open order is made when there is none.
	 *
	 * @return its ID, -1 when the distribution point does not exist
	 */
	public long generateInternetOrder(long custNumber, long depNumber, long dpNumber, Date countDate) throws ServerArchipelException {
		long dpID = querySingleLong("SELECT DP.DISTRIBUTIONPOINT_ID FROM DISTRIBUTIONPOINT DP "
				+ "JOIN DEPARTMENT D ON D.DEPARTMENT_ID = DP.DEPARTMENT_ID JOIN CUSTOMER C ON C.CUSTOMER_ID = D.CUSTOMER_ID "
				+ "WHERE C.CUSTOMERNUMBER = ? AND D.DEPARTMENTNUMBER = ? AND DP.DISTRIBUTIONPOINTNUMBER = ?", custNumber, depNumber, dpNumber);
		if (dpID <= 0) {
			return -1;
		}
		long orderID = querySingleLong("SELECT INTERNETORDER_ID FROM INTERNETORDER WHERE DISTRIBUTIONPOINT_LINK_ID = ? AND ORDERDATE = ?",
				dpID, countDate);
		if (orderID > 0) {
			return orderID;
		}
		InternetOrder io = new InternetOrder();
		io.setDistributionPoint(new DistributionPoint(dpID));
		io.setDate(countDate);
		io.setStatus(ORDER_OPEN);
		return pdInternetOrder.create(io);
	}

	public void generateInternetOrders(ArrayList<Date> dates, long customerID, long stockCountScheduleID, long languageID1,
			long languageID2, long webUserID) throws ServerArchipelException {
		generateInternetOrders(dates, customerID, stockCountScheduleID, languageID1, languageID2, webUserID, -1, -1, -1);
	}

	/**
	 * Makes the open (blank) internet orders of the customer for the count dates: one for each
	 * distribution point of its stock count schedules (stockCountScheduleID, -1 all) that count on
	 * the date's day, that has none yet. With a web user (not -1) only its departments, with a
	 * department number range (not -1) only those departments. The languages and the report run
	 * only matter for reading the orders (IPDInternetOrder.getDetailCollection).
	 */
	public void generateInternetOrders(ArrayList<Date> dates, long customerID, long stockCountScheduleID, long languageID1,
			long languageID2, long webUserID, long fromDepartmentNo, long toDepartmentNo, long reportRunID) throws ServerArchipelException {
		if (dates == null) {
			return;
		}
		String sql = "INSERT INTO INTERNETORDER (INTERNETORDER_ID, ORDERDATE, STATUS, DISTRIBUTIONPOINT_LINK_ID, SYSTEMUSER_ID, TIMESTAMP) "
				+ "SELECT SEQ_INTERNETORDER.NEXTVAL, ?, " + ORDER_OPEN + ", X.DISTRIBUTIONPOINT_ID, ?, ? FROM ("
				+ "SELECT DISTINCT SSD.DISTRIBUTIONPOINT_ID FROM STOCKCOUNTSCHEDULE SS "
				+ "JOIN STOCKCOUNTSCHEDULEDIST SSD ON SSD.STOCKCOUNTSCHEDULE_ID = SS.STOCKCOUNTSCHEDULE_ID "
				+ "JOIN STOCKCOUNTSCHEDULEDAY SDAY ON SDAY.STOCKCOUNTSCHEDULE_ID = SS.STOCKCOUNTSCHEDULE_ID "
				+ "JOIN DISTRIBUTIONPOINT DP ON DP.DISTRIBUTIONPOINT_ID = SSD.DISTRIBUTIONPOINT_ID "
				+ "JOIN DEPARTMENT D ON D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
				+ "WHERE SS.CUSTOMER_ID = ? AND SDAY.DAY_ID = ? AND (? = -1 OR SS.STOCKCOUNTSCHEDULE_ID = ?) "
				+ "AND (? = -1 OR D.DEPARTMENTNUMBER >= ?) AND (? = -1 OR D.DEPARTMENTNUMBER <= ?) "
				+ "AND (? = -1 OR D.DEPARTMENT_ID IN (SELECT WDEP.DEPARTMENT_ID FROM WEBUSERDEPARTMENT WDEP "
				+ "JOIN WEBUSERCUSTOMER WCUST ON WCUST.WEBUSERCUSTOMER_ID = WDEP.WEBUSERCUSTOMER_ID "
				+ "WHERE WCUST.WEBUSER_ID = ? AND WCUST.CUSTOMER_ID = ?)) "
				+ "AND NOT EXISTS (SELECT 1 FROM INTERNETORDER IO WHERE IO.ORDERDATE = ? "
				+ "AND IO.DISTRIBUTIONPOINT_LINK_ID = SSD.DISTRIBUTIONPOINT_ID)) X";
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (Date date : dates) {
				int i = 1;
				stmt.setDate(i++, date);
				stmt.setLong(i++, getSysUserID());
				stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(i++, customerID);
				stmt.setInt(i++, ABSUtil.getABSDayOfWeek(date));
				stmt.setLong(i++, stockCountScheduleID);
				stmt.setLong(i++, stockCountScheduleID);
				stmt.setLong(i++, fromDepartmentNo);
				stmt.setLong(i++, fromDepartmentNo);
				stmt.setLong(i++, toDepartmentNo);
				stmt.setLong(i++, toDepartmentNo);
				stmt.setLong(i++, webUserID);
				stmt.setLong(i++, webUserID);
				stmt.setLong(i++, customerID);
				stmt.setDate(i++, date);
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The internet orders of the customer on the date (made first where missing), of the stock
	 * count schedule when it is not -1.
	 */
	public ArrayList<InternetOrder> getAllInternetOrders(long date, long customerID, long stockCountScheduleID, long languageID1,
			long languageID2, long webUserID) throws ServerArchipelException {
		Date countDate = ABSUtil.fromLongToDate(date);
		ArrayList<Date> dates = new ArrayList<Date>();
		dates.add(countDate);
		generateInternetOrders(dates, customerID, stockCountScheduleID, languageID1, languageID2, webUserID);
		ArrayList<InternetOrder> orders = pdInternetOrder.getDetailCollection(countDate, customerID, -1, Long.MAX_VALUE, true, true, true,
				webUserID, false, -1);
		if (orders == null) {
			return new ArrayList<InternetOrder>();
		}
		if (stockCountScheduleID != -1) {
			Set<Long> scheduled = new HashSet<Long>();
			for (Object id : queryLongs("SELECT DISTRIBUTIONPOINT_ID FROM STOCKCOUNTSCHEDULEDIST WHERE STOCKCOUNTSCHEDULE_ID = ?",
					stockCountScheduleID)) {
				scheduled.add((Long) id);
			}
			orders.removeIf(io -> io.getDistributionPoint() == null || !scheduled.contains(io.getDistributionPoint().getID()));
		}
		return orders;
	}

	public ArrayList<InternetOrder> processInternetOrdersWithTrans(CallbackObject pl, long customerID, String reference, long webUserID,
			boolean deleteFirst, String dialogCode, LALogFile log) throws ServerArchipelException {
		return processInternetOrdersWithTrans(pl, customerID, reference, webUserID, deleteFirst, dialogCode, log, null, null);
	}

	public ArrayList<InternetOrder> processInternetOrdersWithTrans(CallbackObject pl, long customerID, String reference, long webUserID,
			boolean deleteFirst, String dialogCode, LALogFile log, ArrayList orders) throws ServerArchipelException {
		return processInternetOrdersWithTrans(pl, customerID, reference, webUserID, deleteFirst, dialogCode, log, orders, null);
	}

	/**
	 * Processes the confirmed internet orders (the given ones, else the customer's; only those of
	 * the date and web user when given) into delivery variations, each order in a transaction of
	 * its own: an order line becomes a variation of its quantity (origin electronic order), a
	 * counted line one of its norm stock minus the count (origin stock count), as in the HHT
	 * import; lines not counted and differences of 0 give none. The delivery date is the order
	 * date, or the next day when the department is not packed on the order's day (HHT import).
	 * With deleteFirst the open variations that a count replaces (origins 1, 3, 6 and 7, as the HHT
	 * import closes them) of the distribution point are closed first. The order becomes processed.
	 *
	 * @return the processed orders
	 */
	public ArrayList<InternetOrder> processInternetOrdersWithTrans(CallbackObject pl, long customerID, String reference, long webUserID,
			boolean deleteFirst, String dialogCode, LALogFile log, ArrayList orders, Date date) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = pl == null ? null
				: new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "ProcessInternetOrders", getSession());
		if (proxyPL != null) {
			proxyPL.startProcess();
		}
		ArrayList<InternetOrder> processed = new ArrayList<InternetOrder>();
		// the stock count entry sends the time -999 for no date
		if (date != null && date.getTime() == -999) {
			date = null;
		}
		try {
			ArrayList toProcess = orders != null ? orders : pdInternetOrder.getConfirmedOrders(customerID, ORDER_CONFIRMED);
			if (toProcess == null) {
				return processed;
			}
			for (Object o : toProcess) {
				InternetOrder io = (InternetOrder) o;
				if (io.getStatus() != ORDER_CONFIRMED || (date != null && !date.equals(io.getDate()))
						|| (webUserID != -1 && io.getWebUser() != null && io.getWebUser().getID() != webUserID)) {
					continue;
				}
				try {
					processInternetOrder(io, reference, deleteFirst);
					Transaction.commit();
					processed.add(io);
					message(proxyPL, log, "Internet order " + io.getID() + " processed");
				} catch (Exception e) {
					Transaction.rollback();
					message(proxyPL, log, "Error processing internet order " + io.getID() + ": " + e.getMessage());
					ExceptionHandlerServer.handleWithLogOnly(e, "Error processing internet order " + io.getID());
				}
			}
		} finally {
			if (proxyPL != null) {
				proxyPL.endProcess(getSession());
			}
		}
		return processed;
	}

	private void processInternetOrder(InternetOrder io, String reference, boolean deleteFirst) throws Exception {
		pdInternetOrder.load(io);
		DistributionPoint dp = io.getDistributionPoint();
		pdDistributionPoint.loadInfo(dp);
		Date deliveryDate = io.getDate();
		if (dp.getDepartment() != null
				&& !pdStockCountScheduleDist.isDepartmentPackedOnDay(dp.getDepartment().getID(), ABSUtil.getABSDayOfWeek(deliveryDate))) {
			deliveryDate = HelperTools.getDatePlusDays(deliveryDate, 1);
		}
		if (deleteFirst) {
			closeOpenVariations(dp.getID());
		}
		if (io.getInternetOrderLines() != null) {
			for (Object o : io.getInternetOrderLines()) {
				InternetOrderLine line = (InternetOrderLine) o;
				if (line.getStatus() == LINE_NOT_COUNTED) {
					continue;
				}
				boolean isOrder = line.getType() == LINE_ORDER;
				int amount = isOrder ? line.getQuantity() : line.getNormStockAmount() - line.getQuantity();
				if (amount == 0) {
					continue;
				}
				long dvID = storeVariation(dp, line.getProduct(), line.getSizeDefinition(), line.getFinishingMethod(), amount, deliveryDate,
						isOrder ? ORIGIN_ELECTRONIC_ORDER : ORIGIN_STOCK_COUNT, line.isFixedAmount(), reference, !isOrder);
				line.setDeliveryVariationID(dvID);
				pdInternetOrder.createOrStoreLine(io.getID(), line, false);
			}
		}
		io.setStatus(ORDER_PROCESSED);
		pdInternetOrder.store(io);
	}

	/** The open variations of the distribution point with the origins that a new count replaces become processed. */
	private void closeOpenVariations(long distributionPointID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("distributionpoint_id", 1, Long.valueOf(distributionPointID), 9);
		sc.addCondition("origin", 2, Integer.valueOf(1), 9);
		sc.addCondition("origin", 2, Integer.valueOf(3), 9);
		sc.addCondition("origin", 2, Integer.valueOf(ORIGIN_ELECTRONIC_ORDER), 9);
		sc.addCondition("origin", 2, Integer.valueOf(7), 9);
		ArrayList open = pdDeliveryVariations.getCollection(sc);
		if (open == null) {
			return;
		}
		for (Object o : open) {
			DeliveryVariations dv = (DeliveryVariations) o;
			if (!dv.isProcessed()) {
				dv.setProcessed(true);
				pdDeliveryVariations.store(dv);
			}
		}
	}

	/**
	 * Creates the variation; an open stock count variation that exists for it is updated instead
	 * (as the HHT import does), an open electronic order variation gets the amount (as the order
	 * import finds it by its unique index).
	 */
	private long storeVariation(DistributionPoint dp, Product product, SizeDefinition size, FinishingMethod fm, int amount, Date deliveryDate,
			int origin, boolean fixedAmount, String reference, boolean stockCount) throws ServerArchipelException {
		if (!stockCount) {
			DeliveryVariations existing = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(dp.getID(), product.getID(), size.getID(),
					fm.getID(), -1, false, deliveryDate, origin, -1, false, -1, null, -1, -1, -1, -1);
			if (existing != null) {
				existing.setAmount(amount);
				pdDeliveryVariations.store(existing);
				return existing.getID();
			}
		}
		DeliveryVariations dv = new DeliveryVariations();
		dv.setDistributionPoint(dp);
		dv.setProduct(product);
		dv.setSizeDefinition(size);
		dv.setFinishingMethod(fm);
		dv.setPackingNote(null);
		dv.setProcessed(false);
		dv.setDeliveryDate(deliveryDate);
		dv.setOrigin(origin);
		dv.setAmount(amount);
		dv.setFixedAmount(fixedAmount);
		dv.setReference(reference == null || reference.isEmpty() ? null : reference);
		try {
			return pdDeliveryVariations.create(dv);
		} catch (ServerArchipelException e) {
			if (!stockCount) {
				throw e;
			}
			pdDeliveryVariations.updateNotProcessedStockCountDeliveryVariation(dv);
			return pdDeliveryVariations.getDeliveryVariationID(dv, origin);
		}
	}

	/**
	 * E-mails each web user the quantities that the processed internet orders will deliver (the
	 * amounts of their delivery variations, as processInternetOrder works them out), after the
	 * plant's e-mail setting of stock count orders (document type 10): its sender, subject and
	 * body, followed by a line per product. Orders without a web user with an e-mail address are
	 * left out; a failing mail is logged.
	 */
	public void emailFutureDeliveryQty(ArrayList<InternetOrder> orders) throws ServerArchipelException {
		if (orders == null || orders.isEmpty()) {
			return;
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", 1, Long.valueOf(getSession().getCurrentBusinessUnit().getPlant().getID()), 9);
		sc.addCondition("documentType", 1, Long.valueOf(10), 9);
		ArrayList settings = pdEmailSetting.getCollection(sc);
		if (settings == null || settings.isEmpty()) {
			return;
		}
		EmailSetting emailSetting = (EmailSetting) settings.get(0);
		Plant plant = getSession().getCurrentBusinessUnit().getPlant();
		AppServer appServer = AppServer.getInstance();
		MailSender mailSender = new MailSender();
		mailSender.setSmtpServer(appServer.getStringSettingValue(plant, "SMTPSERVERNAME"));
		mailSender.setMailPort(appServer.getIntSettingValue(plant, "MAILPORT"));
		mailSender.setUserName(appServer.getStringSettingValue(plant, "MAILUSERNAME"));
		mailSender.setPassword(appServer.getStringSettingValue(plant, "MAILUSERPASSWORD"));
		mailSender.setUseSTARTTLS(appServer.getBooleanSettingValue(plant, "EMAILVIASECURESMTPS"));
		for (InternetOrder io : orders) {
			if (io.getWebUser() == null) {
				continue;
			}
			WEBUser webUser = genericLoadInfo(io.getWebUser().getID(), WEBUser.class);
			if (webUser.getEmailAddress() == null || webUser.getEmailAddress().trim().isEmpty()) {
				continue;
			}
			StringBuilder body = new StringBuilder(emailSetting.getBody() == null ? "" : emailSetting.getBody());
			body.append("\n").append(ABSUtil.getDefaultDateFormat().format(io.getDate()));
			if (io.getInternetOrderLines() != null) {
				for (Object o : io.getInternetOrderLines()) {
					InternetOrderLine line = (InternetOrderLine) o;
					int amount = line.getType() == LINE_ORDER ? line.getQuantity() : line.getNormStockAmount() - line.getQuantity();
					if (line.getStatus() != LINE_NOT_COUNTED && amount != 0) {
						body.append("\n").append(line.getProduct().getCode()).append(' ').append(line.getSizeDefinition().getCode()).append(' ')
								.append(line.getFinishingMethod().getCode()).append(": ").append(amount);
					}
				}
			}
			try {
				mailSender.sendEmail(webUser.getEmailAddress(), emailSetting.getFromAccount(), emailSetting.getSubject(), body.toString());
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Error sending mail to " + webUser.getEmailAddress());
			}
		}
	}

	// ---------------------------------------------------------------- customer inventory counts

	/**
	 * Processes the customer's inventory count lines in one run: with adjustCirc a line of action
	 * 2 or 4 adjusts the circulating inventory of its product list line by its circulating
	 * adjustment (a rental quantity adjustment with the circulating reason code); with adjustReal
	 * a line of action 3 or 4 becomes a delivery variation of its real adjustment at the count
	 * date (origin stock count, the real reason code and the reference). Each line becomes
	 * processed.
	 */
	public void processCustomerInventoryCountTrans(CallbackObject pl, long customerID, ArrayList lines, boolean adjustCirc,
			boolean adjustReal, ReasonCode circRC, ReasonCode realRC, String reference, String dialogCode, LALogFile log)
			throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = pl == null ? null
				: new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "ProcessCustomerInventoryCount", getSession());
		if (proxyPL != null) {
			proxyPL.startProcess();
		}
		try {
			if (lines == null) {
				return;
			}
			for (Object o : lines) {
				CustomerInventoryCount cic = (CustomerInventoryCount) o;
				int action = cic.getActionInCombo();
				ProductListPerDistributionPoint plpdp = cic.getProductListPerDistributionPoint();
				if (adjustCirc && (action == 2 || action == 4) && cic.getAdjustmentCPL() != 0 && plpdp != null && plpdp.getID() > 0) {
					pdRentalQuantityAdjustment.createRQARecordPerDistributionPoints(plpdp.getID(), (int) cic.getAdjustmentCPL(), circRC, -1);
				}
				if (adjustReal && (action == 3 || action == 4) && cic.getAdjustmentDV() != 0) {
					DeliveryVariations dv = new DeliveryVariations();
					dv.setDistributionPoint(cic.getDistributionPoint());
					dv.setProduct(cic.getProduct());
					dv.setSizeDefinition(cic.getSizeDefinition());
					dv.setFinishingMethod(cic.getFinishingMethod());
					dv.setDeliveryDate(new Date(cic.getCountDate().getTime()));
					dv.setOrigin(ORIGIN_STOCK_COUNT);
					dv.setAmount((int) cic.getAdjustmentDV());
					dv.setReasonCode(realRC);
					dv.setReference(reference == null || reference.isEmpty() ? null : reference);
					pdDeliveryVariations.create(dv);
				}
				cic.setProcessed(true);
				pdCustomerInventoryCount.store(cic);
				message(proxyPL, log, "Customer " + customerID + ": " + cic.getProduct().getCode() + " processed");
			}
		} finally {
			if (proxyPL != null) {
				proxyPL.endProcess(getSession());
			}
		}
	}

	// ---------------------------------------------------------------- web orders

	public void processWebOrders(long customerID, long webUserID, ArrayList ordersToProcess) throws ServerArchipelException {
		processWebOrders(customerID, webUserID, ordersToProcess, false, null, null);
	}

	/**
	 * Processes web orders into delivery variations (origin electronic order) at their delivery
	 * date, one per order line with its ordered quantity; the variation of a line that was
	 * processed before gets the new quantity. The open variations that the order replaces are
	 * closed first, by the customer's allocation method
	 * (IPDDeliveryVariations.updateDeliveryVariationsForWebOrder).
	 *
	 * @param logpw receives a line per order, may be null
	 * @param fromWeb passed by the scanning of ordered packs; no rule of it is known
	 * @param language not used: the log lines are not translated
	 */
	public void processWebOrders(long customerID, long webUserID, ArrayList ordersToProcess, boolean fromWeb, PrintWriter logpw,
			Language language) throws ServerArchipelException {
		if (ordersToProcess == null || ordersToProcess.isEmpty()) {
			return;
		}
		Customer customer = genericLoadInfo(customerID, Customer.class);
		for (Object o : ordersToProcess) {
			long webOrderID = o instanceof WebOrder ? ((WebOrder) o).getID() : ((Number) o).longValue();
			pdDeliveryVariations.updateDeliveryVariationsForWebOrder(customer.getAllocationMethod(), webOrderID);
			int lines = 0;
			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				stmt = con.prepareStatement("SELECT WO.DELIVERYDATE, WOL.DISTRIBUTIONPOINT_LINK_ID, WOL.PRODUCT_LINK_ID, "
						+ "WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID, WOL.QUANTITYORDERED "
						+ "FROM WEBORDER WO JOIN WEBORDERLINE WOL ON WOL.WEBORDER_ID = WO.WEBORDER_ID "
						+ "WHERE WO.WEBORDER_ID = ? AND WOL.QUANTITYORDERED <> 0");
				stmt.setLong(1, webOrderID);
				rs = stmt.executeQuery();
				while (rs.next()) {
					Date deliveryDate = rs.getDate(1);
					if (deliveryDate == null) {
						continue;
					}
					storeVariation(new DistributionPoint(rs.getLong(2)), new Product(rs.getLong(3)), new SizeDefinition(rs.getLong(4)),
							new FinishingMethod(rs.getLong(5)), rs.getInt(6), deliveryDate, ORIGIN_ELECTRONIC_ORDER, false, null, false);
					lines++;
				}
			} catch (ServerArchipelException e) {
				throw e;
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(rs, stmt);
			}
			if (logpw != null) {
				logpw.println("Web order " + webOrderID + ": " + lines + " delivery variations");
			}
		}
	}

	// ---------------------------------------------------------------- helpers

	private static void message(ProxyCallbackProgressListener proxyPL, LALogFile log, String text) {
		if (proxyPL != null) {
			proxyPL.setMessage(text);
		}
		if (log != null) {
			log.write(text);
		}
	}

	/** the system user of the current session, -1 without a user or a session (AppServer.getCurrentSession throws then) */
	private long getSysUserID() {
		try {
			return getSession().getSysUserProfile() != null ? getSession().getSysUserProfile().getID() : -1;
		} catch (NoSuchElementException e) {
			return -1;
		}
	}

	private static void bind(PreparedStatement stmt, Object... values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			stmt.setObject(i + 1, values[i]);
		}
	}

	private static long querySingleLong(String sql, Object... values) throws ServerArchipelException {
		ArrayList<Long> all = queryLongs(sql, values);
		return all.isEmpty() ? -1 : all.get(0).longValue();
	}

	private static ArrayList<Long> queryLongs(String sql, Object... values) throws ServerArchipelException {
		ArrayList<Long> result = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(Long.valueOf(rs.getLong(1)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
