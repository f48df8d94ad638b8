/*
 * Reads and writes payment-term rows in PAYMENTTERMS, with their per-language descriptions handled
 * by a helper bound to PAYMENTTERMS_DESC. The constructor fills the inherited SQL templates, and
 * createOrStore binds values in the same column order those templates use, then saves the
 * descriptions. Before a create or a store, a term flagged as default first clears the default
 * flag on every row, so the saved row ends up as the only default. getCollection builds a filtered
 * select and either reads the current-language description in the same query or loads all
 * descriptions for each row. Boolean flags are stored as "Y"/"N" strings.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDPaymentTerms
	extends PersistenceDelegate<PaymentTerms>
	implements IPDPaymentTerms {

	/**
	 * Helper for the description table. It is only bound to its table in initialize, so it must
	 * not be used before that runs.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
    public PDPaymentTerms(
    		DescriptionObjectPDHelper pdDescriptionObject
    ) {
        this.pdDescriptionObject = pdDescriptionObject;

        // There are 13 placeholders. createOrStore binds the id first and then 12 columns in
        // exactly this order, so any column change here needs the same change there.
        CREATE  = "insert into PAYMENTTERMS (paymentterms_id, defaultpaymentterm, active, code, discountdays, netpaymentdays, " +
                "systemuser_id, timestamp, discountdays2, paymentdiscount, paymentdiscount2, paymenttermtype," +
                " netpaymentmonths) values (" + getParams(13) + ")";
        // The 12 data columns are in the same order as CREATE without the id, which comes last in
        // the where clause. createOrStore appends it at position 13.
        STORE   = "update PAYMENTTERMS set defaultpaymentterm = ?, active = ?, code = ?, discountdays = ?, "+
                " netpaymentdays = ?, systemuser_id = ?, timestamp = ?, discountdays2 = ?, paymentdiscount = ?, paymentdiscount2 = ?" +
                ", paymenttermtype = ?, netpaymentmonths = ?" +
                " where paymentterms_id = ? ";
        // The column order here differs from getCollection's select. Discountdays and
        // netpaymentdays are at 5 and 6, and systemuser_id and timestamp are at 7 and 8, and
        // loadInfo reads by these positions.
        LOAD  = "select paymentterms_id, defaultpaymentterm, active, code, discountdays, netpaymentdays" +
                " , systemuser_id, timestamp, discountdays2, paymentdiscount, paymentdiscount2, paymenttermtype, netpaymentmonths " +
                " from PAYMENTTERMS where paymentterms_id = ? ";
        REMOVE  = "delete from PAYMENTTERMS where paymentterms_id = ? ";
        // Locks the row and reads who last changed it and when.
        LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PAYMENTTERMS where paymentterms_id = ? for update ";
    }

    @PostConstruct
    public void initialize() {
        // Runs after construction, once the helper has been injected, and points it at
        // PAYMENTTERMS_DESC.
        pdDescriptionObject.initialize("PAYMENTTERMS_DESC");
    }

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
        ArrayList al = null;
        try {
			// loadOnlyCurrentDescription is a switch, not a column. It is removed from the
			// criteria so getSQLWhere does not turn it into a filter.
			boolean loadOnlyCurrentDesc = false;
			if (sc != null) {
				SelectionCriteria.ConditionObject co = sc.getConditionForField("loadOnlyCurrentDescription");
				if (co != null && (co.value instanceof Boolean) && ((Boolean) co.value).booleanValue())
					loadOnlyCurrentDesc = true;
				sc.removeCondition(co);
			}
			long languageID = getSession().getCurrentLanguage().getID();
			// With the switch on, the description sub-select for the session language becomes
			// result column 14.
			String sqlStatement = "SELECT PAYMENTTERMS_ID, DEFAULTPAYMENTTERM, ACTIVE, CODE, SYSTEMUSER_ID, TIMESTAMP, DISCOUNTDAYS, NETPAYMENTDAYS, DISCOUNTDAYS2, PAYMENTDISCOUNT, PAYMENTDISCOUNT2, PAYMENTTERMTYPE, NETPAYMENTMONTHS " + (loadOnlyCurrentDesc ? (", " + getCFsDescriptionSubSelect("PAYMENTTERMS.PAYMENTTERMS_ID", "PAYMENTTERMS", "" + languageID)) : "") + "FROM PAYMENTTERMS ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size only sets the list's starting capacity. The list still grows to hold
			// every row.
			al = new ArrayList(rs.getFetchSize());
			for (;rs.next();) {
				long id = rs.getLong(1);
				PaymentTerms paymentterms = new PaymentTerms(id);
				// Only "Y" maps to true. Any other string maps to false.
				paymentterms.setDefaultPaymentTerm(rs.getString(2).equals("Y"));
				paymentterms.setActive(rs.getString(3).equals("Y"));
				paymentterms.setCode(rs.getString(4));
				paymentterms.setSystemUserID(rs.getLong(5));
				paymentterms.setTimestamp(rs.getTimestamp(6));
				paymentterms.setDiscountDays(rs.getInt(7));
				paymentterms.setNetPaymentDays(rs.getInt(8));
				paymentterms.setDiscountDays2(rs.getInt(9));
				paymentterms.setPaymentDiscount(rs.getDouble(10));
				paymentterms.setPaymentDiscount2(rs.getDouble(11));
                paymentterms.setPaymentTermType(rs.getByte(12));
                paymentterms.setNetPaymentMonths(rs.getInt(13));

				// The single description read from column 14 is tagged 'X' with the current
				// language. Otherwise each row costs one more query to load all its descriptions.
				if (loadOnlyCurrentDesc)
					paymentterms.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(14)));
				else
					paymentterms.setAllDescriptions(pdDescriptionObject.loadDescriptions(paymentterms.getID()));
				al.add(paymentterms);
			}

		} catch (Exception e) {
			// The handler deals with any failure, and whatever al holds is returned. That is null
			// if the failure came before the query ran, or a partial list if it came during the
			// loop.
			ExceptionHandlerServer.handle(e);
			return al;
		} finally {
			DbUtils.close(rs, stmt);
        }
		return al;
	}


    @Override
    public void loadInfo(PreparedStatement stmt, PaymentTerms po) throws Exception {
        ResultSet rs = null;
		try {
			PaymentTerms paymentterms = po;
			stmt.setLong(1, paymentterms.getID());

			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException whose vendor code is NO_DATA_FOUND.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			paymentterms.setDefaultPaymentTerm(rs.getString(2).equals("Y"));
			paymentterms.setActive(rs.getString(3).equals("Y"));
			paymentterms.setCode(rs.getString(4));
			paymentterms.setDiscountDays(rs.getInt(5));
			paymentterms.setNetPaymentDays(rs.getInt(6));
			paymentterms.setSystemUserID(rs.getLong(7));
			paymentterms.setTimestamp(rs.getTimestamp(8));
			paymentterms.setDiscountDays2(rs.getInt(9));
			paymentterms.setPaymentDiscount(rs.getDouble(10));
			paymentterms.setPaymentDiscount2(rs.getDouble(11));
            paymentterms.setPaymentTermType(rs.getByte(12));
            paymentterms.setNetPaymentMonths(rs.getInt(13));
			paymentterms.setAllDescriptions(pdDescriptionObject.loadDescriptions(paymentterms.getID()));
		} finally {
			DbUtils.close(rs);
        }
	}


    /**
     * The index advances with each bind, so the same code fits both statements. On create, id is
     * at 1, defaultpaymentterm at 2 and netpaymentmonths at 13. On store, defaultpaymentterm is at
     * 1, netpaymentmonths at 12 and the id at 13. Returns the new id on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
		int index = 1;
		PaymentTerms paymentterms = (PaymentTerms) po;
        if (createOperation) {
            // The new id is taken from the table's id source and set on the object before the
            // insert, so the caller's object carries it afterwards.
            id = getTableNextID(Transaction.getConnection(), "PAYMENTTERMS");
            stmt.setLong(index++, id);
            po.setID(id);
        }
		stmt.setString(index++, paymentterms.isDefaultPaymentTerm() ? "Y" : "N");
		stmt.setString(index++, paymentterms.isActive() ? "Y" : "N");
        stmt.setString(index++, paymentterms.getCode());
		stmt.setInt(index++, paymentterms.getDiscountDays());
		stmt.setInt(index++, paymentterms.getNetPaymentDays());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the server's current time, not the object's own timestamp.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(index++, paymentterms.getDiscountDays2());
		stmt.setDouble(index++, paymentterms.getPaymentDiscount());
		stmt.setDouble(index++, paymentterms.getPaymentDiscount2());
        stmt.setByte(index++, paymentterms.getPaymentTermType());
        stmt.setInt(index++, paymentterms.getNetPaymentMonths());

        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
		int rows = stmt.executeUpdate();
        // Zero updated rows on store means no row has that id. Create does not check the count.
        if (!createOperation && (rows == 0))
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

        // Descriptions are saved only after the main row is written, keyed by the same id.
        if (createOperation)
            pdDescriptionObject.storeDescriptions(id, sysUserID, paymentterms.getAllDescriptions());
        else
            pdDescriptionObject.storeDescriptions(paymentterms.getID(), sysUserID, paymentterms.getAllDescriptions());
        return id;
	}

	private void actionBeforeCreateOrStorePO(PaymentTerms obj)
			throws ServerArchipelException {
		PaymentTerms paymentterms = obj;
		// Nothing to do unless this payment term is to become the default
		if (!paymentterms.isDefaultPaymentTerm()) {
			return;
		}
		// There should be only one default payment term, so reset the flag on all rows first
		Connection conn = null;
		Statement stmt = null;
		// There is no where clause, so every row is cleared, including the one being saved. The
		// insert or update that follows sets its flag back to "Y".
		String sql = "update PaymentTerms set DefaultPaymentTerm='N'";

		try {
			conn = Transaction.getConnection();
			stmt = conn.createStatement();
			stmt.executeUpdate(sql);
		} catch (Exception exc) {
			// A failure here is only logged and the method returns, so the create or store still
			// goes ahead.
			ExceptionHandlerServer.handleWithLogOnly(exc, "");
			return;
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	protected void actionsBeforeCreatePO(PaymentTerms obj)
			throws ServerArchipelException {
		actionBeforeCreateOrStorePO(obj);
	}

	@Override
	protected void actionsBeforeStorePO(PaymentTerms obj)
			throws ServerArchipelException {
		actionBeforeCreateOrStorePO(obj);
	}

    @Override
    public long create(PreparedStatement stmt, PaymentTerms po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, PaymentTerms po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Only these two properties map to columns. Any other name throws IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("active"))
            return "ACTIVE";
        else if (property.equals("defaultPaymentTerm"))
            return "DEFAULTPAYMENTTERM";
        else
            throw new IllegalArgumentException("Wrong property : " + property);
    }

    @Override
    public int getPaymentTermsTypeFromCustomerBillinInfo(long customerID) {
        // -1 is the result when nothing is found or the lookup fails.
        int paymentTermsType = -1;
		// Joins the customer's billing info to its payment term. The customer filter comes from
		// the criteria below.
		String sqlString = " SELECT PT.PAYMENTTERMTYPE " +
                " FROM CUSTOMERBILLINGINFO CBI, " +
                " PAYMENTTERMS PT " +
                " WHERE " +
                " CBI.PAYMENTTERMS_ID=PT.PAYMENTTERMS_ID ";

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("CBI.CUSTOMER_ID", 1, Long.valueOf(customerID), 9);
        try {
            // -1 is passed to ABSUtil.toInt as the fallback value.
            paymentTermsType = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1);
        }
        catch (ServerArchipelException e) {
            // A ServerArchipelException from the lookup is not passed on. It becomes -1.
            paymentTermsType = -1;
        }

		return paymentTermsType;
    }
}
