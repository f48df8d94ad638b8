/*
 * Persists customer contracts in the CONTRACTSPERCUSTOMER table as a child repository of a
 * customer, turning rows into ContractsPerCustomer objects and back. The constructor hands insert,
 * update and delete SQL to the PDPOChild superclass and sets the single-row LOAD query; create and
 * store bind their parameters in exactly those column orders, and load and loadAll read columns by
 * fixed index. The lookup methods pick the contract that applies to a customer on a date, falling
 * back to ended contracts whose service continues, and fill it through loadInfo. Bulk updates end
 * a customer's contracts, reset continue-service flags before a continuing contract is created,
 * and reassign a replaced contact person. The query methods pass errors to
 * ExceptionHandlerServer.handle, while create, store and setContractsPerCustomerInactive let SQL
 * errors propagate.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for contracts whose parent is a customer: every row carries CUSTOMER_ID, and
 * loadAll, create and store take that customer ID as parentID.
 */
@Repository
public final class PDContractsPerCustomer extends PDPOChild<ContractsPerCustomer> implements IPDContractsPerCustomer
{
    /**
     * The insert has 35 columns in a fixed order, the update has 34 SET placeholders followed by
     * the ID in the WHERE clause, and the delete takes only the ID. create binds by literal
     * positions matching the insert and store binds with a running index matching the update, so
     * adding a column means changing both strings and both binders together.
     */
    public PDContractsPerCustomer()
    {
        // Column 1 is the new contract ID and column 12 is CUSTOMER_ID; the 35 passed to getParams
        // must agree with the 35 column names listed here.
        super("insert into CONTRACTSPERCUSTOMER (contractspercustomer_id, code, dateactive, dateinactive, signdate, continueservice \t" +
                ", signalingweeks, contractdocument, purchaseorder, purchaseorderexpirationdate, purchaseordervalue, customer_id \t" +
                ", contactperson_id, gainreason_id, gaincompetitor_id, lostcompetitor_id, lostreason_id, estimatedweeklysales \t" +
                ", fixedweightperc, fixedsalesperc, fixedreplaceperc, fixedrentperc, fixedwashperc, cpibased \t" +
                ", anniversarypriceadj, nextanniversarydate, systemuser_id, timestamp, salesemployee_id, accountmanager_id" +
                ", commissionpayablesales, commissionpayableaccmngr, fixedImageCarePerc, noticeWeeks, contractDocumentUrl) " +
                "values (" + getParams(35) + ")",

                "update CONTRACTSPERCUSTOMER set code = ?, dateactive = ?, dateinactive = ?, signdate = ?,  \t" +
                "continueservice = ?, signalingweeks = ?, contractdocument = ?, purchaseorder = ?, purchaseorderexpirationdate = ?, purchaseordervalue = ?,  \t" +
                "customer_id = ?, contactperson_id = ?, gainreason_id = ?, gaincompetitor_id = ?, lostcompetitor_id = ?, lostreason_id = ?,  \t" +
                "estimatedweeklysales = ?, fixedweightperc = ?, fixedsalesperc = ?, fixedreplaceperc = ?, fixedrentperc = ?, fixedwashperc = ?,  \t" +
                "cpibased = ?, anniversarypriceadj = ?, nextanniversarydate = ?, systemuser_id = ?, timestamp = ?, salesemployee_id = ?," +
                "accountmanager_id = ?, commissionpayablesales = ?, commissionpayableaccmngr = ? " +
                " , fixedImageCarePerc = ?, noticeWeeks = ?, contractDocumentUrl = ?  " +
                " where contractspercustomer_id = ? ",
                "delete from CONTRACTSPERCUSTOMER where contractspercustomer_id = ?");

        // EMPL1 is joined on the sales employee and EMPL2 on the account manager. Both joins are
        // left outer, so a contract with neither still returns its row, with nulls in the employee
        // columns. This list puts EMPL1.EMPLOYEENUMBER at 35 and fixedImageCarePerc at 36, and
        // load reads every column by these positions, so the two must change together.
        LOAD = "select contractspercustomer_id, code, CONTRACTSPERCUSTOMER.dateactive, CONTRACTSPERCUSTOMER.dateinactive, signdate, continueservice \t" +
        ", signalingweeks, contractdocument, purchaseorder, purchaseorderexpirationdate, purchaseordervalue, customer_id \t" +
        ", contactperson_id, gainreason_id, gaincompetitor_id, lostcompetitor_id, lostreason_id, estimatedweeklysales \t" +
        ", fixedweightperc, fixedsalesperc, fixedreplaceperc, fixedrentperc, fixedwashperc, cpibased \t" +
        ", anniversarypriceadj, nextanniversarydate, CONTRACTSPERCUSTOMER.systemuser_id, CONTRACTSPERCUSTOMER.timestamp  " +
        ", salesemployee_id, accountmanager_id, empl1.name, empl2.name, commissionpayablesales, commissionpayableaccmngr, empl1.employeenumber " +
        " , fixedImageCarePerc, EMPL2.EMPLOYEENUMBER, EMPL1.dateinactive, EMPL2.dateinactive, noticeWeeks, contractDocumentUrl" +
        " from " +
        "CONTRACTSPERCUSTOMER left outer join EMPLOYEE EMPL1 on CONTRACTSPERCUSTOMER.SALESEMPLOYEE_ID = EMPL1.EMPLOYEE_ID " +
        " left outer join EMPLOYEE EMPL2 on CONTRACTSPERCUSTOMER.ACCOUNTMANAGER_ID = EMPL2.EMPLOYEE_ID " +
        "where contractspercustomer_id = ? ";
    }
    
    /**
     * Given a customer ID and one date, the method will return the contract that is active.
     */
    @Override
    public ContractsPerCustomer getActiveContract(long customerID, Date date) throws ServerArchipelException
    {
    	// Uses the current transaction's connection; only the statement and result set are closed
    	// here, never the connection.
    	Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try
        {
	        // First choice is a contract whose range contains the date, both ends inclusive. If
	        // several match, only the first row is read and the descending order makes it the one
	        // that started most recently. Example: contracts for days 1–100 and 50–200 with date
	        // 80 return the day-50 contract.
	        String sqlStatement = "select CONTRACTSPERCUSTOMER_ID FROM CONTRACTSPERCUSTOMER WHERE CUSTOMER_ID = ? " +
	        "and DATEACTIVE <= ? and DATEINACTIVE >= ? " +
	        " order by DATEACTIVE desc ";
			
	        stmt = con.prepareStatement(sqlStatement);
	        stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			stmt.setDate(3, date);
	        rs = stmt.executeQuery();
	        
	        // If a contract active for this date is found, then return it.
	        if (rs.next()) {
	        	// Only the ID is read from the query; loadInfo fills the other fields before the
	        	// object is returned.
	        	ContractsPerCustomer cpc = new ContractsPerCustomer(rs.getLong(1));
	        	loadInfo(cpc);
	        	return cpc;
	        }
	        
	        // These are closed explicitly because the variables are reassigned below and the
	        // finally block only closes whichever pair they hold last.
	        rs.close();
	        stmt.close();
	        
	        // Otherwise look for a contract of this customer that has already ended but whose service continues.
            sqlStatement = "select CONTRACTSPERCUSTOMER_ID FROM CONTRACTSPERCUSTOMER WHERE CUSTOMER_ID = ? " +
            "and DATEINACTIVE <= ? and CONTINUESERVICE = 'Y' " +
            " order by DATEACTIVE desc ";
            		
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setDate(2, date);	        
	        rs = stmt.executeQuery();
	
	        // Neither a covering contract nor a continuing one exists, so the caller gets null.
	        if (!rs.next())
	            return null;
	        
	        ContractsPerCustomer cpc = new ContractsPerCustomer(rs.getLong(1));
	        loadInfo(cpc);
	        return cpc;        	
        }
        catch (Exception e)
        {
            // If the handler returns instead of throwing, execution falls through to the final
            // null.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            // Closes the second pair, or the first pair when the method returned from the first
            // branch.
            DbUtils.close(rs, stmt);
        }
        
        return null;
    }

	/**
	 * Returns every contract of the customer regardless of its dates.
	 */
	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException
    {
		return loadAll(parentID, false);
    }
    
    /**
     * Reads all contract rows of a customer in one query and builds each object straight from the
     * columns instead of calling load per ID. With justActiveContracts only contracts whose end
     * date is today or later are kept, which includes contracts that have not started yet; a row
     * with a NULL end date fails the SQL comparison and is left out.
     */
    @Override
    public ArrayList loadAll(long parentID, boolean justActiveContracts) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        
        try
        {
        	// The column order differs from LOAD: EMPL1.EMPLOYEENUMBER is not selected, so
        	// fixedImageCarePerc is 35, the account manager's employee number 36, the two employee
        	// inactive dates 37 and 38, NOTICEWEEKS 39 and the URL 40.
        	String sqlStatement = "select A.CONTRACTSPERCUSTOMER_ID,A.CODE,A.DATEACTIVE,A.DATEINACTIVE,A.SIGNDATE,A.CONTINUESERVICE,A.SIGNALINGWEEKS,A.CONTRACTDOCUMENT,A.PURCHASEORDER," +
            "A.PURCHASEORDEREXPIRATIONDATE,A.PURCHASEORDERVALUE,A.CUSTOMER_ID,A.CONTACTPERSON_ID,A.GAINREASON_ID,A.GAINCOMPETITOR_ID,A.LOSTCOMPETITOR_ID,A.LOSTREASON_ID,A.ESTIMATEDWEEKLYSALES," +
            "A.FIXEDWEIGHTPERC,A.FIXEDSALESPERC,A.FIXEDREPLACEPERC,A.FIXEDRENTPERC,A.FIXEDWASHPERC,A.CPIBASED,A.ANNIVERSARYPRICEADJ,A.NEXTANNIVERSARYDATE," +
            "A.SYSTEMUSER_ID,A.TIMESTAMP,A.SALESEMPLOYEE_ID,A.ACCOUNTMANAGER_ID,EMPL1.NAME,EMPL2.NAME, A.commissionpayablesales, A.commissionpayableaccmngr " +
            ", A.fixedImageCarePerc, EMPL2.EMPLOYEENUMBER, \n EMPL1.DATEINACTIVE, \n "+
            " EMPL2.DATEINACTIVE, A.NOTICEWEEKS, A.CONTRACTDOCUMENTURL \n "+
            "FROM CONTRACTSPERCUSTOMER A " +
            "left outer join EMPLOYEE EMPL1 on A.SALESEMPLOYEE_ID = EMPL1.EMPLOYEE_ID " +
            " left outer join EMPLOYEE EMPL2 on A.ACCOUNTMANAGER_ID = EMPL2.EMPLOYEE_ID " +
            "WHERE A.CUSTOMER_ID = ? " +
            (justActiveContracts? " AND A.DATEINACTIVE >= ? " : "");
        		
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, parentID);
            
            // The second placeholder exists only when the date filter was appended above, so it is
            // bound under the same condition.
            if (justActiveContracts)
            	stmt.setDate(2, new Date(System.currentTimeMillis()));

            rs = stmt.executeQuery();
            
            // If an exception occurs before this line and the handler returns, the method returns
            // null; a failure inside the loop returns the contracts read so far.
            al = new ArrayList();
            ContractsPerCustomer contractspercustomer = null;

            while (rs.next())
            {
                contractspercustomer = new ContractsPerCustomer(rs.getLong(1), false);
                contractspercustomer.setCode(rs.getString(2));
                contractspercustomer.setDateActive(rs.getDate(3));
                contractspercustomer.setDateInactive(rs.getDate(4));
                contractspercustomer.setSignDate(rs.getDate(5));
                // The flag is stored as 'Y' or 'N' text; any other value, including NULL, reads as
                // false.
                contractspercustomer.setContinueService("Y".equals(rs.getString(6)));
                contractspercustomer.setSignalingWeeks(rs.getInt(7));
                contractspercustomer.setContractDocument(rs.getString(8));
                contractspercustomer.setPurchaseOrder(rs.getString(9));
                contractspercustomer.setPurchaseOrderExpirationDate(rs.getDate(10));
                contractspercustomer.setPurchaseOrderValue(rs.getDouble(11));
                // The customer is an object holding only its ID; none of its other fields are
                // loaded.
                contractspercustomer.setCustomer(new Customer(rs.getLong(12)));
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing reference
                // apart from ID 0. Each present reference is loaded through genericLoadInfo,
                // costing one extra lookup per reference per row.
                long id13 = rs.getLong(13);
                if (rs.wasNull())
                    contractspercustomer.setContactPerson(null);
                else
                {
                    contractspercustomer.setContactPerson(new ContactPerson(id13));
                    genericLoadInfo(contractspercustomer.getContactPerson());
                }
                long id14 = rs.getLong(14);
                if (rs.wasNull())
                    contractspercustomer.setGainReason(null);
                else
                {
                    contractspercustomer.setGainReason(new GainLostReason(id14));
                    genericLoadInfo(contractspercustomer.getGainReason());
                }
                long id15 = rs.getLong(15);
                if (rs.wasNull())
                    contractspercustomer.setGainCompetitor(null);
                else
                {
                    contractspercustomer.setGainCompetitor(new Competitor(id15));
                    genericLoadInfo(contractspercustomer.getGainCompetitor());
                }
                long id16 = rs.getLong(16);
                if (rs.wasNull())
                    contractspercustomer.setLostCompetitor(null);
                else
                {
                    contractspercustomer.setLostCompetitor(new Competitor(id16));
                    genericLoadInfo(contractspercustomer.getLostCompetitor());
                }
                long id17 = rs.getLong(17);
                if (rs.wasNull())
                    contractspercustomer.setLostReason(null);
                else
                {
                    contractspercustomer.setLostReason(new GainLostReason(id17));
                    genericLoadInfo(contractspercustomer.getLostReason());
                }
                contractspercustomer.setEstimatedWeeklySales(rs.getDouble(18));
                contractspercustomer.setFixedWeightPerc(rs.getDouble(19));
                contractspercustomer.setFixedSalesPerc(rs.getDouble(20));
                contractspercustomer.setFixedReplacePerc(rs.getDouble(21));
                contractspercustomer.setFixedRentPerc(rs.getDouble(22));
                contractspercustomer.setFixedWashPerc(rs.getDouble(23));
                contractspercustomer.setCpiBased("Y".equals(rs.getString(24)));
                contractspercustomer.setAnniversaryPriceAdj(rs.getInt(25));
                contractspercustomer.setNextAnniversaryDate(rs.getDate(26));
                contractspercustomer.setSystemUserID(rs.getLong(27));
                contractspercustomer.setTimestamp(rs.getTimestamp(28));
                // The sales employee gets its name and inactive date from the EMPL1 join; this
                // query does not fetch the sales employee's number, whereas load does.
                long id29 = rs.getLong(29);
                if (rs.wasNull())
                    contractspercustomer.setSalesPerson(null);
                else
                {
                    contractspercustomer.setSalesPerson(new Employee(id29));
                    (contractspercustomer.getSalesPerson()).setName(rs.getString(31));
                    (contractspercustomer.getSalesPerson()).setDateInactive(rs.getDate(37));
                }
                long id30 = rs.getLong(30);
                if (rs.wasNull())
                    contractspercustomer.setAccountManager(null);
                else
                { 
                    contractspercustomer.setAccountManager(new Employee(id30));
                    (contractspercustomer.getAccountManager()).setName(rs.getString(32));
                    (contractspercustomer.getAccountManager()).setEmployeeNumber(rs.getLong(36));
                    (contractspercustomer.getAccountManager()).setDateInactive(rs.getDate(38));
                }
                // These two columns are expected to hold a value on every row, because equals is
                // called on the column value itself rather than on the literal.
                contractspercustomer.setCommissionPayableSales(rs.getString(33).equals("Y"));
                contractspercustomer.setCommissionPayableAccMngr(rs.getString(34).equals("Y"));
                contractspercustomer.setFixedImageCarePerc(rs.getDouble(35));
                
                contractspercustomer.setNoticeWeeks(rs.getInt(39));
                // A NULL URL becomes an empty string here, whereas load stores whatever the column
                // holds.
                contractspercustomer.setContractDocumentURL((rs.getString(40)==null) ? "" : rs.getString(40));
                al.add(contractspercustomer);
            }

        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        
        return al;
    }

    /**
     * Fills an existing object from LOAD, matched by the object's ID. A missing row raises an
     * SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND, which is caught below and passed
     * to the handler like any other error.
     */
    @Override
    public void load(ContractsPerCustomer po) throws ServerArchipelException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        long sysUserID = 0;
        ResultSet rs= null;
        try
        {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);
            ContractsPerCustomer contractspercustomer = po;

            stmt.setLong(1, contractspercustomer.getID());
            rs = stmt.executeQuery();

            if (!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

            
            contractspercustomer.setCode(rs.getString(2));
            contractspercustomer.setDateActive(rs.getDate(3));
            contractspercustomer.setDateInactive(rs.getDate(4));
            contractspercustomer.setSignDate(rs.getDate(5));
            contractspercustomer.setContinueService("Y".equals(rs.getString(6)));
            contractspercustomer.setSignalingWeeks(rs.getInt(7));
            contractspercustomer.setContractDocument(rs.getString(8));
            contractspercustomer.setPurchaseOrder(rs.getString(9));
            contractspercustomer.setPurchaseOrderExpirationDate(rs.getDate(10));
            contractspercustomer.setPurchaseOrderValue(rs.getDouble(11));
            contractspercustomer.setCustomer(new Customer(rs.getLong(12)));
            // Same NULL test as in loadAll. Here only the contact person is loaded in full; the
            // gain and lost reasons and the competitors stay as objects holding only their IDs,
            // while loadAll loads each of them.
            long id13 = rs.getLong(13);

            if (rs.wasNull()) {
                contractspercustomer.setContactPerson(null);
            } else {
                contractspercustomer.setContactPerson(new ContactPerson(id13));
            }
            if (contractspercustomer.getContactPerson() != null) {
                genericLoadInfo(contractspercustomer.getContactPerson());
            }
            
            long id14 = rs.getLong(14);

            if (rs.wasNull()) {
                contractspercustomer.setGainReason(null);
            } else {
                contractspercustomer.setGainReason(new GainLostReason(id14));
            }
            
            long id15 = rs.getLong(15);

            if (rs.wasNull()) {
                contractspercustomer.setGainCompetitor(null);
            } else {
                contractspercustomer.setGainCompetitor(new Competitor(id15));
            }
            
            long id16 = rs.getLong(16);

            if (rs.wasNull()) {
                contractspercustomer.setLostCompetitor(null);
            } else {
                contractspercustomer.setLostCompetitor(new Competitor(id16));
            }
            
            long id17 = rs.getLong(17);

            if (rs.wasNull()) {
                contractspercustomer.setLostReason(null);
            } else {
                contractspercustomer.setLostReason(new GainLostReason(id17));
            }            

            contractspercustomer.setEstimatedWeeklySales(rs.getDouble(18));
            contractspercustomer.setFixedWeightPerc(rs.getDouble(19));
            contractspercustomer.setFixedSalesPerc(rs.getDouble(20));
            contractspercustomer.setFixedReplacePerc(rs.getDouble(21));
            contractspercustomer.setFixedRentPerc(rs.getDouble(22));
            contractspercustomer.setFixedWashPerc(rs.getDouble(23));
            contractspercustomer.setCpiBased("Y".equals(rs.getString(24)));
            contractspercustomer.setAnniversaryPriceAdj(rs.getInt(25));
            contractspercustomer.setNextAnniversaryDate(rs.getDate(26));
            contractspercustomer.setSystemUserID(rs.getLong(27));
            contractspercustomer.setTimestamp(rs.getTimestamp(28));
            // Indexes follow LOAD: 31, 35 and 38 for the sales employee (EMPL1) and 32, 37 and 39
            // for the account manager (EMPL2).
            long id29 = rs.getLong(29);
            if (rs.wasNull()) {
            	contractspercustomer.setSalesPerson(null);
            } else {
                contractspercustomer.setSalesPerson(new Employee(id29));
                (contractspercustomer.getSalesPerson()).setName(rs.getString(31));
                contractspercustomer.getSalesPerson().setEmployeeNumber(rs.getLong(35));
                (contractspercustomer.getSalesPerson()).setDateInactive(rs.getDate(38));
            }
            long id30 = rs.getLong(30);
            if (rs.wasNull()) {
            	contractspercustomer.setAccountManager(null);
            } else { 
            	contractspercustomer.setAccountManager(new Employee(id30));
                (contractspercustomer.getAccountManager()).setName(rs.getString(32));
                (contractspercustomer.getAccountManager()).setEmployeeNumber(rs.getLong(37));
                (contractspercustomer.getAccountManager()).setDateInactive(rs.getDate(39));
            }
            // From column 35 on, positions are one higher than in loadAll because LOAD selects
            // EMPL1.EMPLOYEENUMBER at 35.
            contractspercustomer.setCommissionPayableSales(rs.getString(33).equals("Y"));
            contractspercustomer.setCommissionPayableAccMngr(rs.getString(34).equals("Y"));
            contractspercustomer.setFixedImageCarePerc(rs.getDouble(36));
            contractspercustomer.setNoticeWeeks(rs.getInt(40));
            contractspercustomer.setContractDocumentURL(rs.getString(41));
            
            return;
        }
        catch (Exception ex)
        {
            // The error goes to the handler; the object keeps whatever fields were set before the
            // failure.
            ExceptionHandlerServer.handle(ex);
            return;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Inserts a new contract through the statement the caller supplies, binding by fixed positions
     * that follow the constructor's insert column list. The new ID comes from getTableNextID for
     * the CONTRACTSPERCUSTOMER table, and any failure there becomes an SQLException with a
     * localized message.
     */
    @Override
    public long create(PreparedStatement stmt, long parentID, ContractsPerCustomer po, long sysUserID) throws SQLException
    {
        long id = 0;
        ContractsPerCustomer contractspercustomer = po;
        try
        {
            id = getTableNextID(Transaction.getConnection(), "CONTRACTSPERCUSTOMER");
        }
        catch (Exception ex)
        {
            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
        }

        stmt.setLong(1, id);
        // The ID is written into the object before the insert runs, so the object carries it even
        // if execute fails.
        po.setID(id);
        stmt.setString(2, contractspercustomer.getCode());
        stmt.setDate(3, contractspercustomer.getDateActive());
        stmt.setDate(4, contractspercustomer.getDateInactive());
        stmt.setDate(5, contractspercustomer.getSignDate());
        stmt.setString(6, contractspercustomer.isContinueService()?"Y":"N");
        stmt.setInt(7, contractspercustomer.getSignalingWeeks());
        stmt.setString(8, contractspercustomer.getContractDocument());
        stmt.setString(9, contractspercustomer.getPurchaseOrder());
        stmt.setDate(10, contractspercustomer.getPurchaseOrderExpirationDate());
        stmt.setDouble(11, contractspercustomer.getPurchaseOrderValue());
        // CUSTOMER_ID is taken from parentID, not from the object's customer reference.
        stmt.setLong(12, parentID);
        // Each optional reference is bound as a NUMERIC NULL when absent and otherwise by its ID.
        if(contractspercustomer.getContactPerson()==null)
            stmt.setNull(13, Types.NUMERIC);
        else
            stmt.setLong(13, (contractspercustomer.getContactPerson()).getID());

        if(contractspercustomer.getGainReason()==null)
            stmt.setNull(14, Types.NUMERIC);
        else
            stmt.setLong(14, (contractspercustomer.getGainReason()).getID());

        if(contractspercustomer.getGainCompetitor()==null)
            stmt.setNull(15, Types.NUMERIC);
        else
            stmt.setLong(15, (contractspercustomer.getGainCompetitor()).getID());

        if(contractspercustomer.getLostCompetitor()==null)
            stmt.setNull(16, Types.NUMERIC);
        else
            stmt.setLong(16, (contractspercustomer.getLostCompetitor()).getID());
            
        if(contractspercustomer.getLostReason()==null)
            stmt.setNull(17, Types.NUMERIC);
        else
            stmt.setLong(17, (contractspercustomer.getLostReason()).getID());
        
        stmt.setDouble(18, contractspercustomer.getEstimatedWeeklySales());
        stmt.setDouble(19, contractspercustomer.getFixedWeightPerc());
        stmt.setDouble(20, contractspercustomer.getFixedSalesPerc());
        stmt.setDouble(21, contractspercustomer.getFixedReplacePerc());
        stmt.setDouble(22, contractspercustomer.getFixedRentPerc());
        stmt.setDouble(23, contractspercustomer.getFixedWashPerc());
        stmt.setString(24, contractspercustomer.isCpiBased()? "Y":"N");
        stmt.setInt(25, contractspercustomer.getAnniversaryPriceAdj());
        stmt.setDate(26, contractspercustomer.getNextAnniversaryDate());
        // Audit columns are set from the caller's system user and the current time; any timestamp
        // already on the object is ignored.
        stmt.setLong(27, sysUserID);
        stmt.setTimestamp(28, new java.sql.Timestamp( System.currentTimeMillis()));
        if(contractspercustomer.getSalesPerson()==null)
            stmt.setNull(29, Types.NUMERIC);
        else
            stmt.setLong(29, (contractspercustomer.getSalesPerson()).getID());

        if(contractspercustomer.getAccountManager()==null)
            stmt.setNull(30, Types.NUMERIC);
        else
            stmt.setLong(30, (contractspercustomer.getAccountManager()).getID());

        stmt.setString(31, contractspercustomer.isCommissionPayableSales() ? "Y" : "N");
        stmt.setString(32, contractspercustomer.isCommissionPayableAccMngr() ? "Y" : "N");
        stmt.setDouble(33, contractspercustomer.getFixedImageCarePerc());
        stmt.setInt(34, contractspercustomer.getNoticeWeeks());
        stmt.setString(35, contractspercustomer.getContractDocumentURL());
        
        stmt.execute();
        return id;
    }

    @Override
    public void actionsAfterCreatePO(ContractsPerCustomer po) throws ServerArchipelException
    {
        ContractsPerCustomer contractspercustomer = po;
    }

    /**
     * Updates the row by ID with a running index that must follow the update's SET list in order
     * and end with the contract ID for the WHERE clause, 35 parameters in all. As in create,
     * CUSTOMER_ID comes from parentID and the audit columns from sysUserID and the current time.
     */
    @Override
    public void store(PreparedStatement stmt, long parentID, ContractsPerCustomer po, long sysUserID) throws Exception
    {
        ContractsPerCustomer contractspercustomer = po;
        int index = 1;

        stmt.setString(index++, contractspercustomer.getCode());
        stmt.setDate(index++, contractspercustomer.getDateActive());
        stmt.setDate(index++, contractspercustomer.getDateInactive());
        stmt.setDate(index++, contractspercustomer.getSignDate());
        stmt.setString(index++, contractspercustomer.isContinueService()? "Y" : "N");
        stmt.setInt(index++, contractspercustomer.getSignalingWeeks());
        stmt.setString(index++, contractspercustomer.getContractDocument());
        stmt.setString(index++, contractspercustomer.getPurchaseOrder());
        stmt.setDate(index++, contractspercustomer.getPurchaseOrderExpirationDate());
        stmt.setDouble(index++, contractspercustomer.getPurchaseOrderValue());
        stmt.setLong(index++, parentID);
        // Each optional reference uses exactly one position whether it is null or not, so every
        // later index stays aligned with the SET list.
        if(contractspercustomer.getContactPerson()==null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, (contractspercustomer.getContactPerson()).getID());

        if(contractspercustomer.getGainReason()==null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, (contractspercustomer.getGainReason()).getID());

        if(contractspercustomer.getGainCompetitor()==null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, (contractspercustomer.getGainCompetitor()).getID());

        if(contractspercustomer.getLostCompetitor()==null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, (contractspercustomer.getLostCompetitor()).getID());

        if(contractspercustomer.getLostReason()==null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, (contractspercustomer.getLostReason()).getID());
        
        stmt.setDouble(index++, contractspercustomer.getEstimatedWeeklySales());
        stmt.setDouble(index++, contractspercustomer.getFixedWeightPerc());
        stmt.setDouble(index++, contractspercustomer.getFixedSalesPerc());
        stmt.setDouble(index++, contractspercustomer.getFixedReplacePerc());
        stmt.setDouble(index++, contractspercustomer.getFixedRentPerc());
        stmt.setDouble(index++, contractspercustomer.getFixedWashPerc());
        stmt.setString(index++, contractspercustomer.isCpiBased() ? "Y" : "N");
        stmt.setInt(index++, contractspercustomer.getAnniversaryPriceAdj());
        stmt.setDate(index++, contractspercustomer.getNextAnniversaryDate());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new java.sql.Timestamp( System.currentTimeMillis()));

        if(contractspercustomer.getSalesPerson()==null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, (contractspercustomer.getSalesPerson()).getID());

        if(contractspercustomer.getAccountManager()==null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, (contractspercustomer.getAccountManager()).getID());

        stmt.setString(index++, contractspercustomer.isCommissionPayableSales() ? "Y" : "N");
        stmt.setString(index++, contractspercustomer.isCommissionPayableAccMngr() ? "Y" : "N");
        stmt.setDouble(index++, contractspercustomer.getFixedImageCarePerc());
        stmt.setInt(index++, contractspercustomer.getNoticeWeeks());
        stmt.setString(index++, contractspercustomer.getContractDocumentURL());
        // The last placeholder is the contractspercustomer_id in the WHERE clause.
        stmt.setLong(index++, po.getID());

        int rows = stmt.executeUpdate();
        // Zero affected rows means no contract has this ID; the same NO_DATA_FOUND code as in load
        // is raised as an SQLException.
        if (rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

    }

    /**
     * Hook run before a contract is inserted; only a new contract with continue service triggers
     * updateContinueServiceForAllContracts, and any other contract leaves existing flags
     * untouched.
     */
    @Override
    protected void actionsBeforeCreate(ContractsPerCustomer cpc) throws ServerArchipelException {
    	if (cpc.isContinueService()==true) {
    		updateContinueServiceForAllContracts(cpc);
    	}
    }

    @Override
    public void actionsAfterStorePO(ContractsPerCustomer po) throws ServerArchipelException
    {
        ContractsPerCustomer contractspercustomer = po;
    }

    /**
     * The parent is the customer, so the contract must already hold a customer reference.
     */
    @Override
    public long getParentID(PersistentObject po)
    {
        ContractsPerCustomer contractspercustomer = (ContractsPerCustomer) po;
        return (contractspercustomer.getCustomer()).getID();
    }

    /**
     * Label for messages about this contract, built from its code.
     */
    @Override
    public String getErrorMessage(PersistentObject po)
    {
        ContractsPerCustomer contractspercustomer = (ContractsPerCustomer) po;
        return "Contract per customer : " + contractspercustomer.getCode();
    }


	/**
	 * Ends a customer's contracts at inactiveDate in two UPDATE passes, stamping each changed row
	 * with the session user and one shared timestamp. The lost reason and lost competitor are set
	 * only when given. Each pass advances the progress listener once, so the bar moves two steps.
	 * SQL errors are not caught here; the finally block only closes the statement.
	 */
	@Override
	public void setContractsPerCustomerInactive(ProxyCallbackProgressListener proxyPL, Customer customer, Date inactiveDate, 
												GainLostReason lostReason, Competitor competitor)throws SQLException{

		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        // One timestamp is used for both passes, so every row changed by this call carries the
        // same value.
        Timestamp timeStamp  = new Timestamp(System.currentTimeMillis());
        // The session must have a system user profile; its ID is written to SYSTEMUSER_ID in both
        // passes.
        long sysUserID = getSession().getSysUserProfile().getID();
        try {
	        String sqlStatement = "UPDATE CONTRACTSPERCUSTOMER  SET DATEINACTIVE = ? " +
	        		", SYSTEMUSER_ID = ?" +
	        		", TIMESTAMP = ? ";
	        // The optional SET clauses are added under the same conditions as their binds below,
	        // so placeholder positions stay in step.
	        if (lostReason!=null) {
	        	sqlStatement +=  ", LOSTREASON_ID = ? ";
	        }
	        if (competitor!=null) {
	        	sqlStatement += ", LOSTCOMPETITOR_ID = ? ";
	        }	        	        
	        // First pass: every contract of the customer that started on or before the inactive
	        // date and has not ended before it gets that date as its end. Contracts that had
	        // already ended earlier keep their end date.
	        sqlStatement += " WHERE CUSTOMER_ID = ? " +
	        "AND DATEACTIVE <= ? " +
	        "AND (DATEINACTIVE IS NULL OR DATEINACTIVE >= ?) ";
	        stmt = con.prepareStatement(sqlStatement);
	        // Bind order: the date, the user, the timestamp, the optional reason, the optional
	        // competitor, then the three WHERE values.
	        int i = 1;
	        stmt.setDate(i++, inactiveDate);
	        stmt.setLong(i++, sysUserID);
	        stmt.setTimestamp(i++, timeStamp);
	        if (lostReason!=null) {
	        	stmt.setLong(i++, lostReason.getID());
	        }
	        if (competitor!=null) {
	        	stmt.setLong(i++, competitor.getID());
	        }
	        stmt.setLong(i++, customer.getID());
	        stmt.setDate(i++, inactiveDate);
	        stmt.setDate(i++, inactiveDate);
	        stmt.execute();
	        proxyPL.incrementBar();
	        

	        
	        //After that we must close all the contracts that have a dateactive more recent that the date inactive specified in the 
	        // set inactive dialog. The reason is that the start date might be more recent than the inactive date.
	        
	        sqlStatement = "UPDATE CONTRACTSPERCUSTOMER  SET DATEINACTIVE = DATEACTIVE " +
    		", SYSTEMUSER_ID = ?" +
    		", TIMESTAMP = ? ";
		    if (lostReason!=null) {
		    	sqlStatement +=  ", LOSTREASON_ID = ? ";
		    }
		    if (competitor!=null) {
		    	sqlStatement += ", LOSTCOMPETITOR_ID = ? ";
		    }	        	        
		    // Contracts starting after inactiveDate end on their own start date. Worked example
		    // with inactiveDate day 10: a contract for days 1–365 becomes 1–10 in the first pass,
		    // one for days 30–400 becomes 30–30 here, and one that ended on day 5 matches neither
		    // pass and keeps its end date and lost fields.
		    sqlStatement += " WHERE CUSTOMER_ID = ? " +
		    "AND DATEACTIVE > ? ";
		    
		    //Close the current statement before preparing the next one.
		    DbUtils.close(stmt);
		    
		    stmt = con.prepareStatement(sqlStatement);
		    // Binds restart at 1; this statement has no date in its SET clause, so inactiveDate
		    // appears only in the WHERE.
		    i = 1;
		    stmt.setLong(i++, sysUserID);
		    stmt.setTimestamp(i++, timeStamp);
		    if (lostReason!=null) {
		    	stmt.setLong(i++, lostReason.getID());
		    }
		    if (competitor!=null) {
		    	stmt.setLong(i++, competitor.getID());
		    }
		    stmt.setLong(i++, customer.getID());
		    stmt.setDate(i++, inactiveDate);
		    stmt.execute();
	        proxyPL.incrementBar();        
        }
        finally
        {
            DbUtils.close(stmt);
        }		
	}

	/**
	 * This method verifies if a given customer has at least one contract that has aniversary price.
	 * The method receives as parameter the customerID and a date. It will consider a contract as having an aniversary
	 * price if it is still current on the date parameter and if its anniversaryPriceAdj field is not 1.
	 */
	@Override
	public boolean hasAniversaryPrice(long customerID, Date startDate) throws ServerArchipelException
	{
        PreparedStatement stmt = null;
        Connection con = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try
        {
            con = Transaction.getConnection();
            
            // A count query always returns one row, so the answer depends on the count. A contract
            // matches when the date lies within its range, both ends inclusive; rows whose
            // ANNIVERSARYPRICEADJ or end date is NULL do not satisfy the SQL comparisons.
            sqlStatement = "select count(cpc.contractspercustomer_id)" +
            " from contractspercustomer cpc" +
            " where cpc.dateactive <= ? and cpc.dateinactive >= ? and cpc.customer_id = ? and cpc.anniversarypriceadj != 1 ";

            stmt = con.prepareStatement(sqlStatement);
    
            int i = 1;
            stmt.setDate(i++, startDate);
            stmt.setDate(i++, startDate);
            stmt.setLong(i++, customerID);
            
            rs = stmt.executeQuery();
            
            // An empty result is treated the same as a count of zero.
            if (!rs.next())
            {
            	return false;
            }

            long count = rs.getLong(1);

            if(count <= 0)
            {
            	return false;
            }
            
            // If to here then the count is higher than zero and so the customer has an aniversary contract.
            return true;
        }
        catch (Exception ex)
        {
            // Errors go to the handler and, if it returns, count as no anniversary price.
            ExceptionHandlerServer.handle(ex);
            return false;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
	}


	/**
	 * Same lookup as the overload below, for the current date.
	 */
	@Override
	public ContractsPerCustomer getYoungestAndActiveContract(long customerID) throws ServerArchipelException {
		// By default, use today's date.
		return getYoungestAndActiveContract(customerID, new Date(System.currentTimeMillis()));
	}
	
	
	// Note that we are assuming in this method that there is only one contract per customer that is active. 
	// Therefore by getting the youngest we get the active.
	@Override
	public ContractsPerCustomer getYoungestAndActiveContract(long customerID, Date date) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ContractsPerCustomer cpc = null;
		try
		{
			// One query combines the two cases getActiveContract tries in turn: a range that
			// contains the date, or a contract that started by the date, has ended before it and
			// continues service. All candidates are ranked together by start date, so the two
			// methods can differ: with a contract for days 1–100 and a continuing one for days
			// 50–60, date 80 gives the day-50 contract here but the day-1 contract from
			// getActiveContract.
			String sqlStatement = "select CONTRACTSPERCUSTOMER_ID FROM CONTRACTSPERCUSTOMER WHERE CUSTOMER_ID = ? " +  
                    "and ((DATEACTIVE <= ? and DATEINACTIVE >= ?) or  (DATEACTIVE <= ? and DATEINACTIVE < ? and CONTINUESERVICE = 'Y')) " +
                    "ORDER BY DATEACTIVE desc";

			stmt = con.prepareStatement(sqlStatement);
			// The date is bound four times, once for each date placeholder in the two
			// alternatives.
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);		
			stmt.setDate(3, date);
			stmt.setDate(4, date);
			stmt.setDate(5, date);
			rs = stmt.executeQuery();
	
			// Only the newest row is used; with no match cpc stays null and null is returned.
			if (rs.next()) {
				cpc = new ContractsPerCustomer(rs.getLong(1));
	            loadInfo(cpc);
			}
		}
		catch (Exception e)
		{
			// If the handler returns, the method returns whatever cpc holds: null, or a contract
			// whose loadInfo did not complete.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return cpc;
	}


	/*
	 * This method is invoked when a contact Person is replaced.
	 * This method will look at all the contracts of that contact person and replace it for another contact person
	 * that will also be given as argument.
	 */
	@Override
	public void updateContractsPerCustForReplacedPerson(long contactPersonID, long replaceContactPersonID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try
		{
			// The update is not limited to one customer: every contract that references the old
			// contact person moves to the replacement. If none reference it, no rows change and no
			// error is raised.
			sqlStatement = "update contractspercustomer c\n" + 
					  "   set c.contactperson_id = ?\n" + 
					  " where c.contactperson_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, replaceContactPersonID);
			stmt.setLong(2, contactPersonID);
			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			// Only SQLException is caught and passed to the handler; any other exception
			// propagates after the statement is closed.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Invoked before creating a contract that continues service. Sets CONTINUESERVICE to 'N' on the
	 * customer's contracts that ended before the inactive date of the given contract.
	 */
	@Override
	public void updateContinueServiceForAllContracts(ContractsPerCustomer cpc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			// The comparison uses the new contract's end date, not today. For a new contract
			// ending on day 200, an earlier contract ending on day 100 and flagged 'Y' becomes
			// 'N', while one ending on day 200 or later keeps its flag; rows whose DATEINACTIVE is
			// NULL do not satisfy the comparison.
			String sqlStatement = "update CONTRACTSPERCUSTOMER \r\n" + 
								  "   set CONTINUESERVICE = 'N', SYSTEMUSER_ID = ?, timestamp = ? \r\n" + 
								  " where CUSTOMER_ID = ? \r\n" + 
								  "   and DATEINACTIVE < ? \r\n";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			// The audit columns change on every matching row, including rows whose flag was
			// already 'N'.
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, cpc.getCustomer().getID());
			stmt.setDate(index++, cpc.getDateInactive());

			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

}
