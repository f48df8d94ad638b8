package obvatia.dal.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Scheduled status quo processes of a plant (processes 1 to 7: the status quo types of the status
 * quo screen, 1 items in circulation, 2 sets, 3 wearers, 4 stock quantities, 5 lease, 6 stock
 * charge, 7 mats in circulation), the lease status quo that invoicing runs per customer, and the
 * Etra invoice export (process 91). Except for the lease, a run takes its lines over from the last
 * status quo of the type (duplicateStatusQuoHeaderLines): no other line rule is defined.
 */
@Service
@Scope("prototype")
public class StatusQuoScheduledProcess implements MethodObject {

	private static final Logger logger = Logger.getLogger(StatusQuoScheduledProcess.class);

	public static final String LOG_NAME = "StatusQuo";
	public static final String LOG_NAME_ETRA = "ExportInvoicesToEtra";

	/** Status quo type of the lease lines (SQLEASE). */
	public static final int SQ_TYPE_LEASE = 5;
	/** Highest process ID that is a status quo type of its own. */
	private static final int LAST_SQ_PROCESS = 7;
	/** A weekly frequency: existsStatusQuoForDate matches 31 to 37 on year and week. */
	private static final int FREQUENCY_WEEKLY_SQ = 31;
	/** Type of rent of a lease rent price (billing method 5). */
	private static final int TYPEOFRENT_LEASE = 6;
	/** Billing method of a leased product of the customer. */
	private static final int BILLINGMETHOD_LEASE = 5;

	private static final char SEPARATOR = ';';
	private static final String CRLF = "\r\n";

	private IPDStatusQuoHeader pdStatusQuoHeader;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDUniqueItem pdUniqueItem;
	private StockRoomService stockRoomService;

	/**
	 * Records today's status quo of the plant process's type for each business unit of its plant,
	 * unless one exists already for the period of the process's frequency; the lease status quo
	 * (type 5) charges this week's lease of each customer not charged yet. Processes without a
	 * status quo type of their own are logged and left.
	 */
	public void runSQ(PlantProcess plantProcess) throws ServerArchipelException {
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(null,
				plantProcess.getAbsLogProcessJob(), LOG_NAME, true);
		proxyPL.startProcess();
		try {
			int type = (int) plantProcess.getProcess().getID();
			if (type < 1 || type > LAST_SQ_PROCESS) {
				proxyPL.setMessage("Process " + type + " has no status quo type: no status quo recorded");
				return;
			}
			Plant plant = plantProcess.getPlant();
			Date today = ABSUtil.getDateClear(new Date(System.currentTimeMillis()));
			for (BusinessUnit bu : pdBusinessUnit.getAllBusinessUnitsOfPlant(plant.getID())) {
				if (type == SQ_TYPE_LEASE) {
					runSQLeaseForBusinessUnit(plant, bu, today, plantProcess.getAbsLogProcessJob(), proxyPL);
				} else {
					carryOverLastSQ(plantProcess, bu, type, today, proxyPL);
				}
			}
		} finally {
			proxyPL.endProcess();
		}
	}

	/**
	 * The lease status quo of one customer, run by invoicing before the customer's lease lines are
	 * read: this week's lease lines of the current business unit, once a week.
	 */
	public void runSQLeaseFromInvoicing(long customerID) throws ServerArchipelException {
		BusinessUnit bu = AppServer.getCurrentSession().getCurrentBusinessUnit();
		Plant plant = bu.getPlant();
		Date today = ABSUtil.getDateClear(new Date(System.currentTimeMillis()));
		StatusQuoHeader header = getOrCreateLeaseHeader(plant, bu, today, null);
		int lines = runSQLeaseForCustomer(header, customerID, today);
		logger.info("Lease status quo " + header.getID() + ", customer " + customerID + ": " + lines + " lease lines");
	}

	/**
	 * Exports the invoices of the plant's business units dated within the process's last interval
	 * (at least today) to a file in the folder of setting EXPDIRETRA.
	 */
	public void runExportInvoicesToEtra(PlantProcess plantProcess) throws ServerArchipelException {
		// Etra's file layout is defined nowhere: this is a plain ';'-separated list of the invoices.
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(null,
				plantProcess.getAbsLogProcessJob(), LOG_NAME_ETRA, true);
		proxyPL.startProcess();
		Writer writer = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Plant plant = plantProcess.getPlant();
			String exportDir = AppServer.getInstance().getStringSettingValue(plant, "EXPDIRETRA");
			if (exportDir == null || exportDir.trim().length() == 0) {
				proxyPL.setErrorMessage("System setting EXPDIRETRA is not set");
				return;
			}
			int days = (int) Math.max(1, plantProcess.getMillisecondsScheduledProcessFrequency() / (24L * 60 * 60 * 1000));
			Date today = ABSUtil.getDateClear(new Date(System.currentTimeMillis()));
			Date fromDate = ABSUtil.getDatePlusDays(today, -days);

			File dir = new File(exportDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, LOG_NAME_ETRA + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date()) + ".txt");
			int chset = 0;
			try {
				chset = AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "EXPORTCHARSET");
			}
			writer = new OutputStreamWriter(new FileOutputStream(file), ABSUtil.getCharsetForSystemSetting(chset));

			stmt = Transaction.getConnection().prepareStatement("select ih.invoicenumber, ih.invoicedate, ih.billtocustomernumber, "
					+ "ih.deltocustomernumber, ih.deltocustomername, ih.documenttype, ih.totalamountexclvat, ih.paythisamount "
					+ "from invoiceheader ih, businessunit bu where ih.invoicebusinessunit_id = bu.businessunit_id and bu.plant_id = ? "
					+ "and ih.invoicedate > ? and ih.invoicedate <= ? order by ih.invoicenumber");
			stmt.setLong(1, plant.getID());
			stmt.setDate(2, fromDate);
			stmt.setDate(3, today);
			rs = stmt.executeQuery();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			int count = 0;
			while (rs.next()) {
				Date invoiceDate = rs.getDate(2);
				writer.write(rs.getLong(1) + "" + SEPARATOR + (invoiceDate == null ? "" : dateFormat.format(invoiceDate)) + SEPARATOR
						+ rs.getLong(3) + SEPARATOR + rs.getLong(4) + SEPARATOR + field(rs.getString(5)) + SEPARATOR + rs.getInt(6)
						+ SEPARATOR + rs.getBigDecimal(7) + SEPARATOR + rs.getBigDecimal(8) + CRLF);
				count++;
			}
			proxyPL.setMessage(count + " invoices dated after " + fromDate + " up to " + today + " exported to " + file.getAbsolutePath());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, LOG_NAME_ETRA);
			}
			proxyPL.endProcess();
		}
	}

	/** A text field without the separator and line breaks. */
	private static String field(String value) {
		return value == null ? "" : value.replace(SEPARATOR, ',').replace('\r', ' ').replace('\n', ' ');
	}

	/**
	 * Records a new status quo header of the type for the business unit and copies onto it the
	 * lines of the business unit's last earlier status quo of that type, through
	 * duplicateStatusQuoHeaderLines, as the status quo screen's duplicate does.
	 */
	private void carryOverLastSQ(PlantProcess plantProcess, BusinessUnit bu, int type, Date today,
			ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		long lastID = getLastSQHeaderID(type, bu.getID(), today);
		if (lastID <= 0) {
			proxyPL.setMessage("Status quo type " + type + " of business unit " + bu.getID() + ": no earlier status quo to take the lines from");
			return;
		}
		StatusQuoHeader last = new StatusQuoHeader(lastID);
		pdStatusQuoHeader.loadInfo(last);
		if (pdStatusQuoHeader.existsStatusQuoForDate(plantProcess.getPlant(), today, plantProcess.getFrequency(), type, bu.getID(), bu.getID(),
				-1, last.getSubType()) > 0) {
			proxyPL.setMessage("Status quo type " + type + " of business unit " + bu.getID() + " exists already for the period of " + today);
			return;
		}
		StatusQuoHeader header = newHeader(bu, type, today, plantProcess.getAbsLogProcessJob());
		header.setSubType(last.getSubType());
		header.setTotalQuantity(last.getTotalQuantity());
		pdStatusQuoHeader.create(header);
		pdStatusQuoHeader.duplicateStatusQuoHeaderLines(lastID, header.getID(), type);
		proxyPL.setMessage("Status quo " + header.getID() + " type " + type + " of business unit " + bu.getID() + " for " + today
				+ ": lines of status quo " + lastID + " of " + last.getStatusQuoDate());
	}

	/** @return the ID of the business unit's latest status quo of the type dated before the date, or -1 */
	private long getLastSQHeaderID(int type, long invoiceBusinessUnitID, Date beforeDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select statusquoheader_id from statusquoheader where statusquotype = ? "
					+ "and invoicebusinessunit_id = ? and statusquodate < ? order by statusquodate desc, statusquoheader_id desc");
			stmt.setInt(1, type);
			stmt.setLong(2, invoiceBusinessUnitID);
			stmt.setDate(3, beforeDate);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	private StatusQuoHeader newHeader(BusinessUnit bu, int type, Date date, AbsLogProcessJob absLogProcessJob) {
		StatusQuoHeader header = new StatusQuoHeader();
		header.setProcessBusinessUnit(bu);
		header.setInvoiceBusinessUnit(bu);
		header.setStatusQuoType(type);
		header.setStatusQuoDate(date);
		header.setMonth(ABSUtil.getMonthNumber(date));
		header.setAbsLogProcessJob(absLogProcessJob);
		return header;
	}

	/** @return this week's lease status quo of the business unit, created when there is none */
	private StatusQuoHeader getOrCreateLeaseHeader(Plant plant, BusinessUnit bu, Date today, AbsLogProcessJob absLogProcessJob)
			throws ServerArchipelException {
		long id = pdStatusQuoHeader.existsStatusQuoForDate(plant, today, FREQUENCY_WEEKLY_SQ, SQ_TYPE_LEASE, bu.getID(), bu.getID());
		if (id > 0) {
			return new StatusQuoHeader(id);
		}
		StatusQuoHeader header = newHeader(bu, SQ_TYPE_LEASE, today, absLogProcessJob);
		pdStatusQuoHeader.create(header);
		return header;
	}

	/** The lease status quo of every customer with leased items in the business unit. */
	private void runSQLeaseForBusinessUnit(Plant plant, BusinessUnit bu, Date today, AbsLogProcessJob absLogProcessJob,
			ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		StatusQuoHeader header = getOrCreateLeaseHeader(plant, bu, today, absLogProcessJob);
		ArrayList<Long> customers = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select distinct ui.relatedcustomer_id from uniqueitem ui, productlistpercustomer plpc "
					+ "where ui.businessunit_id = ? and plpc.customer_id = ui.relatedcustomer_id and plpc.product_id = ui.product_id "
					+ "and plpc.sizedefinition_id = ui.sizedefinition_id and plpc.finishingmethod_id = ui.finishingmethod_id "
					+ "and plpc.billingmethod = ? and nvl(ui.customerowned, 'N') <> 'Y'");
			stmt.setLong(1, bu.getID());
			stmt.setInt(2, BILLINGMETHOD_LEASE);
			rs = stmt.executeQuery();
			while (rs.next()) {
				customers.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		int lines = 0;
		for (Long customerID : customers) {
			lines += runSQLeaseForCustomer(header, customerID, today);
		}
		proxyPL.setMessage("Lease status quo " + header.getID() + " of business unit " + bu.getID() + ": " + lines + " lease lines for "
				+ customers.size() + " customers");
	}

	/**
	 * Charges one lease week for each leased item of the customer that still has a residual value:
	 * a lease line (SQLEASE, with its item in SQLEASEDETAIL) at the customer's current lease price,
	 * and the item's residual value lowered by that price, the reverse of
	 * PDStatusQuoHeader.updateUniqueItemForLease. An item whose residual value is used up becomes
	 * customer owned, as at a buy-out. Nothing is done when the customer has lines in the header.
	 *
	 * @return the number of lease lines written
	 */
	private int runSQLeaseForCustomer(StatusQuoHeader header, long customerID, Date today) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int lines = 0;
		try {
			stmt = con.prepareStatement("select count(1) from sqlease where statusquoheader_id = ? and customer_link_id = ?");
			stmt.setLong(1, header.getID());
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			if (rs.next() && rs.getInt(1) > 0) {
				return 0;
			}
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = con.prepareStatement("select ui.uniqueitem_id, ui.product_id, ui.sizedefinition_id, ui.distributionpoint_id, crp.price "
					+ "from uniqueitem ui, productlistpercustomer plpc, customerrentprice crp "
					+ "where ui.relatedcustomer_id = ? and nvl(ui.customerowned, 'N') <> 'Y' and plpc.customer_id = ui.relatedcustomer_id "
					+ "and plpc.product_id = ui.product_id and plpc.sizedefinition_id = ui.sizedefinition_id "
					+ "and plpc.finishingmethod_id = ui.finishingmethod_id and plpc.billingmethod = ? "
					+ "and crp.productlistpercustomer_id = plpc.productlistpercustomer_id and crp.typeofrent = ? "
					+ "and crp.startdate = (select max(c2.startdate) from customerrentprice c2 where c2.productlistpercustomer_id = "
					+ "plpc.productlistpercustomer_id and c2.typeofrent = ? and c2.startdate <= ?)");
			stmt.setLong(1, customerID);
			stmt.setInt(2, BILLINGMETHOD_LEASE);
			stmt.setInt(3, TYPEOFRENT_LEASE);
			stmt.setInt(4, TYPEOFRENT_LEASE);
			stmt.setDate(5, today);
			rs = stmt.executeQuery();
			ArrayList<Object[]> items = new ArrayList<Object[]>();
			while (rs.next()) {
				items.add(new Object[] { rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getObject(4) == null ? null : rs.getLong(4),
						rs.getDouble(5) });
			}
			for (Object[] item : items) {
				if (chargeLeaseWeek(con, header, customerID, item)) {
					lines++;
				}
			}
		} catch (ServerArchipelException e) {
			throw e;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	/** @return whether a lease line was written for the item */
	private boolean chargeLeaseWeek(Connection con, StatusQuoHeader header, long customerID, Object[] item) throws Exception {
		long uniqueItemID = (Long) item[0];
		double price = (Double) item[4];
		UniqueItem ui = new UniqueItemNonPool(uniqueItemID);
		pdUniqueItem.loadInfo(ui);
		if (price <= 0 || ui.getResidualValueAmount() <= 0) {
			return false;
		}
		long sysUserID = AppServer.getCurrentSession().getSysUserProfile().getID();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		long sqLeaseID;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select seq_sqlease.nextval from dual");
			rs = stmt.executeQuery();
			rs.next();
			sqLeaseID = rs.getLong(1);
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = con.prepareStatement("insert into sqlease (sqlease_id, statusquoheader_id, customer_link_id, product_link_id, "
					+ "sizedefinition_link_id, distributionpoint_link_id, quantity, price, systemuser_id, timestamp) "
					+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			stmt.setLong(1, sqLeaseID);
			stmt.setLong(2, header.getID());
			stmt.setLong(3, customerID);
			stmt.setLong(4, (Long) item[1]);
			stmt.setLong(5, (Long) item[2]);
			if (item[3] == null) {
				stmt.setNull(6, java.sql.Types.NUMERIC);
			} else {
				stmt.setLong(6, (Long) item[3]);
			}
			stmt.setInt(7, 1);
			stmt.setDouble(8, price);
			stmt.setLong(9, sysUserID);
			stmt.setTimestamp(10, now);
			stmt.executeUpdate();
			DbUtils.close(stmt);
			stmt = con.prepareStatement("insert into sqleasedetail (sqlease_id, uniqueitem_link_id) values (?, ?)");
			stmt.setLong(1, sqLeaseID);
			stmt.setLong(2, uniqueItemID);
			stmt.executeUpdate();
		} finally {
			DbUtils.close(rs, stmt);
		}

		ui.setResidualValueAmount(Math.max(0, ui.getResidualValueAmount() - price));
		ui.setResidualValue(ui.getReplacementPrice() > 0 ? Math.round((ui.getResidualValueAmount() * 100) / ui.getReplacementPrice()) : 0);
		if (ui.getResidualValueAmount() > 0) {
			ui.setLeaseWeeks((ui.getLeaseWeeks() == null ? 0 : ui.getLeaseWeeks().intValue()) + 1);
			pdUniqueItem.updateResidualValueForLease(ui);
		} else {
			ui.setLeaseWeeks(null);
			ui.setResidualValue(0d);
			ui.setCustomerOwned(true);
			pdUniqueItem.updateResidualValueForLease(ui);
			long statusUIStock = AppServer.getInstance().getStatusID("UI", "10", AppServer.getCurrentSession().getLocale());
			if (ui.getStatus() != null && ui.getStatus().getID() == statusUIStock && AppServer.getInstance().hasModule("MAG")) {
				stockRoomService.moveUIFromCustomerRelatedStockToCustomerOwnedStock(ui, customerID);
			}
		}
		return true;
	}
}
