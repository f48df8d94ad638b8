package obvatia.dal.contract;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractType;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import org.springframework.stereotype.Repository;

@Repository
public final class PDContract extends PersistenceDelegate<Contract> implements IPDContract {
	
	/**
	 * Each new row copies the latest price per price list and repair type whose start date is
	 * strictly before the given date, so rows already starting on that date are not used as a
	 * source. The price is raised by the percentage and rounded to a number of decimals given by
	 * the factor. For example, price 12.34, 5 percent and factor 100 give
	 * round(12.34*105*100/100)/100 = round(1295.7)/100 = 12.96.
	 */
	private PreparedStatement prepareRepairUpdateContractPrices(Connection con) throws Exception {
		return con.prepareStatement(
			"insert into generalrepairprice (generalrepairprice_id, generalpricelist_id, repairtype_id, \n" +
            "                              price, startdate, priceperminute, systemuser_id, timestamp)\n" +
            "select seq_generalrepairprice.nextval, generalpricelist_id, repairtype_id, \n" +
            "        round(price*(100 + ?)*?/100)/?, ?, round(priceperminute*(100 + ?)*?/100)/?, ?, ?\n" +
            "from generalrepairprice w\n" +
            "where w.startdate = (select max(ww.startdate) from generalrepairprice ww\n" +
            "                      where ww.startdate < ? and\n" +
            "                            ww.generalpricelist_id = w.generalpricelist_id and\n" +
            "                            ww.repairtype_id = w.repairtype_id)\n" +
            "and w.generalpricelist_id = ?");
	}

	/**
	 * Same copy-and-raise rule as the repair prices, but keyed by price list, product and size
	 * definition.
	 */
	private PreparedStatement prepareEmblemUpdateContractPrices(Connection con) throws Exception {
		return con.prepareStatement(
			"insert into generalemblemprice (generalemblemprice_id, generalpricelist_id, product_id, sizedefinition_id,\n" +
            "                              price, startdate, systemuser_id, timestamp)\n" +
            "select seq_generalemblemprice.nextval, generalpricelist_id, product_id, sizedefinition_id, \n" +
            "        round(price*(100 + ?)*?/100)/?, ?, ?, ?\n" +
            "from generalemblemprice w\n" +
            "where w.startdate = (select max(ww.startdate) from generalemblemprice ww\n" +
            "                      where ww.startdate < ? and\n" +
            "                            ww.generalpricelist_id = w.generalpricelist_id and\n" +
			"                            ww.product_id = w.product_id and\n" + 
            "                            ww.sizedefinition_id = w.sizedefinition_id)\n" +
            "and w.generalpricelist_id = ?");
	}

	/**
	 * Same copy-and-raise rule, keyed by price list, product, size definition and finishing
	 * method.
	 */
	private PreparedStatement prepareInsuranceUpdateContractPrices(Connection con) throws Exception {
		return con.prepareStatement(
			"insert into generalinsuranceprice (generalinsuranceprice_id, generalpricelist_id, product_id, sizedefinition_id, finishingmethod_id,\n" +
            "                              price, startdate, systemuser_id, timestamp)\n" +
            "select seq_generalinsuranceprice.nextval, generalpricelist_id, product_id, sizedefinition_id, finishingmethod_id,\n" +
            "        round(price*(100 + ?)*?/100)/?, ?, ?, ?\n" +
            "from generalinsuranceprice w\n" +
            "where w.startdate = (select max(ww.startdate) from generalinsuranceprice ww\n" +
            "                      where ww.startdate < ? and\n" +
            "                            ww.generalpricelist_id = w.generalpricelist_id and\n" +
			"                            ww.product_id = w.product_id and\n" + 
            "                            ww.sizedefinition_id = w.sizedefinition_id and\n" +
            "                            ww.finishingmethod_id = w.finishingmethod_id)\n" +
            "and w.generalpricelist_id = ?");
	}

	/**
	 * Only price is raised here; percentage and the minimum and maximum amounts are copied
	 * unchanged from the source row.
	 */
	private PreparedStatement prepareSpecialUpdateContractPrices(Connection con) throws Exception {
		return con.prepareStatement(
			"insert into generalspecialchargeprice (generalspecialchargeprice_id, generalpricelist_id, specialcharge_id,\n" +
            "                              price, percentage, startdate, minimumamount, maximumamount, systemuser_id, timestamp)\n" +
            "select seq_generalspecialchargeprice.nextval, generalpricelist_id, specialcharge_id,\n" +
            "        round(price*(100 + ?)*?/100)/?, percentage, ?, minimumamount, maximumamount, ?, ?\n" +
            "from generalspecialchargeprice gs\n" +
            "where gs.startdate = (select max(ms.startdate) from generalspecialchargeprice ms\n" +
            "                      where ms.startdate < ? and\n" +
            "                            ms.generalpricelist_id = gs.generalpricelist_id and\n" +
            "                            ms.specialcharge_id = gs.specialcharge_id)\n" +
            "and gs.generalpricelist_id = ?");
	}

	/**
	 * Returns 10 to the power of decimals, used by the price statements to round to that many
	 * decimals. For example, 2 gives 100 and 0 gives 1. Zero or negative values give 1, which
	 * rounds to whole units. Large values overflow int silently.
	 */
	private int getRoundFactor(int decimals) {
		int val = 1;
		
		if (decimals < 1) {
			return val;
		}
		for (int i = 1; i <= decimals; i++) {
			val *= 10;
		}
		return val;
	}

	private String getMessageDuplicateIndex(String contractCode, String priceListCode, String priceType, ABSResourceBundle res) {
		return getResourceBundle().getString("msgDuplicatePrice") + " " + contractCode + "/" + priceListCode + "/" + priceType;
	}

	/**
	 * A null price list code yields a short line saying no percentages apply. Otherwise the
	 * columns are padded to the header widths so the log lines up.
	 */
	private String getMessageUpdateContractPrices(String contractCode, String priceListCode, String priceType, double perc, int rows, Date nextDate, String agreed, ABSResourceBundle res) {
		
		if (priceListCode == null) {
			return contractCode + " " + getResourceBundle().getString("msgNo_percentages");
		}
		return ABSUtil.rightPad(contractCode, 15, ' ') + " " +
			   ABSUtil.rightPad(priceListCode, 10, ' ') + " " +
			   ABSUtil.rightPad("  " + agreed, 6, ' ') + " " +
			   ABSUtil.rightPad(priceType, 12, ' ') + " " +
			   ABSUtil.LeftPad(ABSUtil.formatDoubleValue(perc, 2, 4) + "%", 12, ' ') + " " +
			   ABSUtil.LeftPad("" + rows, 6, ' ') + " " +
			   ABSUtil.LeftPad("" + nextDate, 20, ' ');
	}
	
	/**
	 * Uses the same widths as the first four columns of the update line, so skipped rows stay
	 * aligned with processed ones.
	 */
	private String getMessageSkipContractPrices(String contractCode, String priceListCode, String priceType, String agreed) {
		return ABSUtil.rightPad(contractCode, 15, ' ') + " " +
			   ABSUtil.rightPad(priceListCode, 10, ' ') + " " +
			   ABSUtil.rightPad("  " + agreed, 6, ' ') + " " +
			   ABSUtil.rightPad(priceType, 12, ' ') + 
			   " ===== skipped ===== ";
	}


	/**
	 * Column widths here must match getMessageUpdateContractPrices and the 87 characters of
	 * getLineUpdateContractPrices: 15+10+6+12+12+6+20 plus six separators.
	 */
	private String getHeaderUpdateContractPrices(ABSResourceBundle res) {
		return ABSUtil.rightPad(getResourceBundle().getString("msgContract"), 15, ' ') + " " +
			   ABSUtil.rightPad(getResourceBundle().getString("msgPrice_List"), 10, ' ') + " " +
			   ABSUtil.rightPad(getResourceBundle().getString("colAgreed"), 6, ' ') + " " +
			   ABSUtil.rightPad(getResourceBundle().getString("msgPrice_Type"), 12, ' ') + " " +
			   ABSUtil.LeftPad(getResourceBundle().getString("msgPercentage"), 12, ' ') + " " +
			   ABSUtil.LeftPad(getResourceBundle().getString("msgNo_rows"), 6, ' ') + " " +
			   ABSUtil.rightPad(getResourceBundle().getString("msgNext_Scheduled_Date"), 20, ' ');
	}

	private String getLineUpdateContractPrices() {
		return ABSUtil.rightPad("-", 87, '-');
	}

	/**
	 * Extends every contract that has no termination date and whose notice period has already
	 * started. Each new end date is written and logged, and the total count is logged at the end.
	 * Errors are passed to the exception handler rather than rethrown.
	 */
	@Override
	public void automaticExtendContracts(PlantProcess plantprocess) throws ServerArchipelException {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
		
		Connection con = Transaction.getConnection();
		ScheduledProcessLogFile logOk = null;
		PreparedStatement stmt = null;
		PreparedStatement stmtUpd = null;
		ResultSet rs = null;
		Date today = new Date(System.currentTimeMillis());
		long sysUserID = getSession().getSysUserProfile().getID();
		String msg = "";

		int contractsUpd = 0;;

		AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
		long absLogProcessJobID = -1;
		// 1 is used when there is no job. With a job it is 2 when the log is also written to file,
		// otherwise 0.
		int systemSettingLogDestination = 1;
		
		try {
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
				systemSettingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 : 0;
			}
			logOk = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), 
											  ABSUtil.getTimestampToString(plantprocess.getLastRun()), 
											  null, 
											  3, 
											  absLogProcessJobID, 
											  systemSettingLogDestination);

			logOk.addMessageLine("");
			logOk.addMessageLine(getHeaderAutomaticExtendContracts(res));
			logOk.addMessageLine(getLineAutomaticExtendContracts());

			stmtUpd = con.prepareStatement("update contract set enddate = ?, systemuser_id = ?, timestamp = ? where contract_id = ?");
			
			// Open-ended contracts whose notice period has begun; the new end date is moved forward in whole extension periods
			stmt = con.prepareStatement(
				"select c.contract_id, c.code, c.startdate, c.duration, \n" +
				"       c.termofnotice, c.autextensionperiod, c.enddate, \n" +
				"       last_day(add_months(c.enddate,  \n" +
				"                           (case c.autextensionperiod when 0 then 1 else c.autextensionperiod end)*  \n" +
				"                            trunc(1 +months_between(add_months(?, c.termofnotice) , c.enddate)/ \n" +
				"                                     (case c.autextensionperiod when 0 then 1 else c.autextensionperiod end)))) newEndDate \n" +
				"from contract c\n" +
				"where c.terminationdate = ? and\n" +
				"      add_months(c.enddate, -c.termofnotice) < ? \n" +
				"order by c.code, c.startdate");
			
			stmt.setDate(1, today);
			// The maximum date marks a contract without a termination date; only those are
			// extended.
			stmt.setDate(2, ABSUtil.getABSMaxDate());
			stmt.setDate(3, today);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				
				// Column 8 is newEndDate from the query.
				stmtUpd.setDate(1, rs.getDate(8));
				stmtUpd.setLong(2, sysUserID);
				// Each contract gets its own timestamp taken at update time.
				stmtUpd.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
				stmtUpd.setLong(4, rs.getLong(1));
				stmtUpd.executeUpdate();
				contractsUpd++;
				
				msg = getMessageAutomaticExtendContracts(rs.getString(2), rs.getDate(3), rs.getInt(4), rs.getInt(5), rs.getInt(6), rs.getDate(8), res);
				logOk.addMessageLine(msg);
			}
			logOk.addMessageLine(getLineAutomaticExtendContracts());
			logOk.addMessageLine(ABSUtil.rightPad(getResourceBundle().getString("msgNumber_of_contracts_updated") + ":", 35, ' ') + contractsUpd);
			
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
					logOk.end();
					DbUtils.close(rs, stmt);
					if (stmtUpd != null) {
						stmtUpd.close();
					}
			} catch(Exception e) {
				ExceptionHandlerServer.handle(e);
			}

		}
	}

	/**
	 * Widths match getHeaderAutomaticExtendContracts and the 90-character separator line:
	 * 15+10+15+15+15+15 plus five separators.
	 */
	private String getMessageAutomaticExtendContracts(String contractCode, Date startDate, int duration, int termsOfNotice, int autExt, Date endDate, ABSResourceBundle res) {
		return ABSUtil.rightPad(contractCode, 15, ' ') + " " +
			   ABSUtil.rightPad("" + startDate, 10, ' ') + " " +
			   ABSUtil.LeftPad("" + duration + " " + getResourceBundle().getString("lblMonths"), 15, ' ') + " " +
			   ABSUtil.LeftPad("" + termsOfNotice + " " + getResourceBundle().getString("lblMonths"), 15, ' ') + " " +
			   ABSUtil.LeftPad("" + autExt + " " + getResourceBundle().getString("lblMonths"), 15, ' ') + " " +
			   ABSUtil.LeftPad("" + endDate, 15, ' ');
	}
	
	private String getHeaderAutomaticExtendContracts(ABSResourceBundle res) {
		return ABSUtil.rightPad(getResourceBundle().getString("msgContract"), 15, ' ') + " " +
			   ABSUtil.rightPad(getResourceBundle().getString("lblStartDate"), 10, ' ') + " " +
			   ABSUtil.LeftPad(getResourceBundle().getString("lblDuration"), 15, ' ') + " " +
			   ABSUtil.LeftPad(getResourceBundle().getString("lblTermOfNotice"), 15, ' ') + " " +
			   ABSUtil.LeftPad(getResourceBundle().getString("msgAutomatic_ext"), 15, ' ') + " " +
			   ABSUtil.LeftPad(getResourceBundle().getString("msgNew_End_Date"), 15, ' ');
	}
	
	private String getLineAutomaticExtendContracts() {
		return ABSUtil.rightPad("-", 90, '-');
	}
	
	/**
	 * Cuts every contract price list that ends after the termination date back to that date. Rows
	 * that already end on or before it are left as they are.
	 */
	@Override
	public void endContractPriceList(Contract contract) throws ServerArchipelException  {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		long sysUserID = getSession().getSysUserProfile().getID();
		
		try {
			stmt = conn.prepareStatement("update CONTRACTPRICELIST set ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACT_ID = ? and ENDDATE > ?");
			stmt.setDate(1, contract.getTerminationDate());
			stmt.setLong(2, sysUserID);
			stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, contract.getID());
			stmt.setDate(5, contract.getTerminationDate());
			
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Only refreshes the audit user and timestamp of general price lists with usage 1 that are
	 * linked to the contract. It matches on contract price lists ending after the termination
	 * date. After endContractPriceList has run, those rows end on exactly that date and no longer
	 * match, so this must run first.
	 */
	@Override
	public void updateGeneralPriceListWhenContractPriceListEnded(Contract contract) throws ServerArchipelException  {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		long sysUserID = getSession().getSysUserProfile().getID();
		
		try {
			stmt = conn.prepareStatement(
				"update GENERALPRICELIST set SYSTEMUSER_ID = ?, TIMESTAMP = ? where USAGE = ? and " + 
				"      exists (select 1 from CONTRACTPRICELIST CP " +
				"              where CP.CONTRACT_ID = ? and " +
				"                    CP.ENDDATE > ? and " +
				"                    CP.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID)");
			
			stmt.setLong(1, sysUserID);
			stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setInt(3, 1);
			stmt.setLong(4, contract.getID());
			stmt.setDate(5, contract.getTerminationDate());
			
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Cuts the contract's customer links that end after the termination date back to that date.
	 */
	@Override
	public void endContractCustomers(Contract contract) throws ServerArchipelException  {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		long sysUserID = getSession().getSysUserProfile().getID();
		
		try {
			stmt = conn.prepareStatement("update CONTRACTCUSTOMER set ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACT_ID = ? and ENDDATE > ?");
			stmt.setDate(1, contract.getTerminationDate());
			stmt.setLong(2, sysUserID);
			stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, contract.getID());
			stmt.setDate(5, contract.getTerminationDate());
			
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Amendments still active after the termination date become inactive on that date.
	 */
	@Override
	public void endContractAmendments(Contract contract) throws ServerArchipelException  {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		long sysUserID = getSession().getSysUserProfile().getID();
		
		try {
			stmt = conn.prepareStatement("update CONTRACTAMENDMENT set DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACT_ID = ? and DATEINACTIVE > ?");
			stmt.setDate(1, contract.getTerminationDate());
			stmt.setLong(2, sysUserID);
			stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, contract.getID());
			stmt.setDate(5, contract.getTerminationDate());
			
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Ends per-customer price lists for each customer of the contract on each of its price lists.
	 * Unlike the other end methods this uses >=, so rows already ending on the termination date
	 * are also rewritten with the new audit user and timestamp.
	 */
	@Override
	public void endPriceListPerCustomers(Contract contract) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		long sysUserID = getSession().getSysUserProfile().getID();
		
		try {
			stmt = conn.prepareStatement(
				"update PRICELISTPERCUSTOMER set DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DATEINACTIVE >= ? and " + 
				"      exists (select 1 from CONTRACTPRICELIST CP, CONTRACTCUSTOMER CC " + 
				"              where CP.CONTRACT_ID = ? and " +
				"                    CP.GENERALPRICELIST_ID = PRICELISTPERCUSTOMER.GENERALPRICELIST_ID and " +
				"                    CP.CONTRACT_ID = CC.CONTRACT_ID and " +
				"                    CC.CUSTOMER_LINK_ID = PRICELISTPERCUSTOMER.CUSTOMER_ID)");
				
			stmt.setDate(1, contract.getTerminationDate());
			stmt.setLong(2, sysUserID);
			stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setDate(4, contract.getTerminationDate());
			stmt.setLong(5, contract.getID());
			
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

    /**
     * Loads the contract with the given code, or returns null when none is found, when the process
     * is cancelled or after a handled error. The inner join on contract type means a contract
     * without a matching type is not found. Only the first row is read.
     */
    @Override
	public Contract loadContractForSearchField(String contractCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
	
		String sqlStatement;
		boolean oneRecordFound = false;

		try {
			sqlStatement = 
				"SELECT CONTRACT.CONTRACT_ID, CONTRACT.CODE, CONTRACT.DESCRIPTION, \n" +
				"      CONTRACT.CONTRACTTYPE_ID, CONTRACT.OWNER, CONTRACT.CUSTOMER_LINK_ID, \n" +
				"      CONTRACT.STARTDATE, CONTRACT.ENDDATE, CONTRACT.SIGNDATE,  \n" +
				"      CONTRACT.ACCOUNTMANAGER_ID, CONTRACT.DURATION, CONTRACT.TERMOFNOTICE,\n" +
				"      CONTRACT.TERMINATIONDATE, CONTRACT.AUTEXTENSIONPERIOD, CONTRACT.PURCHASEORDER, \n" +
				"      CONTRACT.SYSTEMUSER_ID, CONTRACT.TIMESTAMP, \n" +
				"      CT.CODE, CT.DESCRIPTION, \n" +
				"      EMPLOYEE.NAME, \n" +
				"      C.CUSTOMERNUMBER, C.NAME, \n" +
				"      SU.USERNAME, CONTRACT.RENEGOTIATIONDATE,  \n" +
				"      CONTRACT.WARNPRICEINCREASE, CONTRACT.WARNDAYSPRICEINCREASE, CONTRACT.CURRENCY_ID \n" +
				"       FROM CONTRACT LEFT OUTER JOIN CUSTOMER C ON CONTRACT.CUSTOMER_LINK_ID = C.CUSTOMER_ID \n" +
				"                     LEFT OUTER JOIN EMPLOYEE ON CONTRACT.ACCOUNTMANAGER_ID  = EMPLOYEE.EMPLOYEE_ID \n" +
				"                     LEFT OUTER JOIN SYSTEMUSER SU ON CONTRACT.SYSTEMUSER_ID = SU.SYSTEMUSER_ID, \n" +
				"            CONTRACTTYPE CT\n" +
				"            \n" +
				"       WHERE CONTRACT.CONTRACTTYPE_ID = CT.CONTRACTTYPE_ID \n" +
				"       and CONTRACT.CODE = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, contractCode);
			rs = stmt.executeQuery();
			if (rs.next()) {
                // The column order in the select must match this running index exactly. Inserting
                // a column means shifting every read after it.
                int idx = 1;
				oneRecordFound = true;
				Contract contract = new Contract(rs.getLong(idx++));
				contract.setCode(rs.getString(idx++));
				contract.setDescription(rs.getString(idx++));
				contract.setContractType(new ContractType(rs.getLong(idx++)));
				contract.setOwner(rs.getString(idx++));
				long idCust = rs.getLong(idx++);
				// wasNull must be checked straight after getLong, because a null id reads as 0.
				if (rs.wasNull()) {
					contract.setCustomer(null);
				} else {
					contract.setCustomer(new Customer(idCust));
				}				
				contract.setStartDate(rs.getDate(idx++));
				contract.setEndDate(rs.getDate(idx++));
				contract.setSignDate(rs.getDate(idx++));
				long idAccMgr = rs.getLong(idx++);
				if (rs.wasNull()) {
					contract.setAccountManager(null);
				} else {
					contract.setAccountManager(new Employee(idAccMgr));
				}				
				contract.setDuration(rs.getShort(idx++));
				contract.setTermOfNotice(rs.getShort(idx++));
				contract.setTerminationDate(rs.getDate(idx++));
				contract.setAutExtensionPeriod(rs.getShort(idx++));
				contract.setPurchaseOrder(rs.getString(idx++));
				contract.setSystemUserID(rs.getLong(idx++));
				contract.setTimestamp(rs.getTimestamp(idx++));
				
				contract.getContractType().setCode(rs.getString(idx++));
				contract.getContractType().setDescription(rs.getString(idx++));

				// When no account manager is linked, its name column is skipped so the following
				// reads stay on the right columns.
				if (contract.getAccountManager() != null) { 
					contract.getAccountManager().setName(rs.getString(idx++));
				} else {
					idx++;
				}

				// Customer number and name are two columns, so both are skipped when there is no
				// customer.
				if (contract.getCustomer() != null) { 
					contract.getCustomer().setNumber(rs.getLong(idx++));
					contract.getCustomer().setName(rs.getString(idx++));
				} else {
					idx++;
					idx++;
				}

				contract.setSystemUserName(rs.getString(idx++));
				contract.setRenegotiationDate(rs.getDate(idx++));
				// Only the exact value "Y" counts as true; null or any other value gives false.
				contract.setWarnPriceIncrease("Y".equals(rs.getString(idx++)));
				contract.setWarnPriceIncreaseDays(rs.getShort(idx++));
				contract.setCurrency(new Currency(rs.getLong(idx++)));
								
				populateFlexFields(contract);
				
				return contract;
			} else {
				return null;
			}
			
		} catch (ProcessCancelledException pce) {
			return null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
