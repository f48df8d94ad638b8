/*
 * Maps CurrencyExchangeRate objects to and from the CURRENCYEXCHANGERATE table, using the
 * connection supplied by Transaction. The constructor stores the insert, update, delete,
 * single-row select and locking SQL in inherited fields. create and store share createOrStore,
 * which binds columns in the order those statements list them. loadInfo fills a rate with currency
 * objects holding only IDs, and loadDetails loads those currencies afterwards. The list queries
 * either read each row directly or fetch only IDs and call load per ID. Date-based lookups pick,
 * for each base/exchange currency pair, the latest rate whose start date is not after the given
 * date.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CurrencyExchangeRate;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate class for CurrencyExchangeRate business layer object.
 */
@Repository
public final class PDCurrencyExchangeRate extends PersistenceDelegate<CurrencyExchangeRate> implements IPDCurrencyExchangeRate
{

    /**
     * Public default constructor : creates SQL statements
     */
    public PDCurrencyExchangeRate()
    {
        // The SQL strings are built once per instance and kept in inherited fields, so the column
        // order in each string must stay in step with the bind and read order in createOrStore and
        // loadInfo.
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /* (non-Javadoc)
* @see obvatia.dal.customer.IPDCurrencyExchangeRate#getCollection(obvatia.util.SelectionCriteria)
*/
    @Override
    public ArrayList<CurrencyExchangeRate> getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<CurrencyExchangeRate> al = null;
        try
        {
            // The base query ends in "where 0=0", so any criteria clause can always be appended
            // with a leading " AND " without checking whether a WHERE already exists.
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
            {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when criteria produced a clause; binding with no
            // placeholders in the statement would not match the SQL.
            if (sqlWhere != null)
            {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();

            // The driver's fetch size is only an initial capacity hint for the list; the list
            // still grows to hold every row returned.
            al = new ArrayList<CurrencyExchangeRate>(rs.getFetchSize());
            while (rs.next())
            {
                long id = rs.getLong(1);
                // Column 1 is the ID, already read above, so reading starts at column 2; after
                // this increment index is 2 and runs through 7 for the six remaining columns.
                int index = 1;
                index++;
                CurrencyExchangeRate currencyexchangerate = new CurrencyExchangeRate(id);
                currencyexchangerate.setBaseCurrency(new Currency(rs.getLong(index++)));
                // Unlike loadInfo, each row's currencies are fully loaded here, so one list call
                // costs one extra load per currency per row.
                genericLoadInfo(currencyexchangerate.getBaseCurrency());
                currencyexchangerate.setExchangeCurrency(new Currency(rs.getLong(index++)));
                genericLoadInfo(currencyexchangerate.getExchangeCurrency());
                currencyexchangerate.setStartDate(rs.getDate(index++));
                currencyexchangerate.setExchangeRate(rs.getDouble(index++));
                currencyexchangerate.setSystemUserID(rs.getLong(index++));
                currencyexchangerate.setTimestamp(rs.getTimestamp(index++));
                al.add(currencyexchangerate);
            }
        }
        catch (Exception e)
        {
            // Failures are passed to the shared handler; the result is whatever al held when the
            // exception occurred.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /* (non-Javadoc)
* @see obvatia.dal.customer.IPDCurrencyExchangeRate#loadInfo(java.sql.PreparedStatement, obvatia.bl.customer.CurrencyExchangeRate)
*/
    @Override
    public void loadInfo(PreparedStatement stmt, CurrencyExchangeRate currencyexchangerate) throws Exception
    {
        int index = 1;
        ResultSet rs = null;
        try
        {
            // The statement is expected to be the single-record select, whose only placeholder is
            // the ID.
            stmt.setLong(1, currencyexchangerate.getID());
            rs = stmt.executeQuery();
            if (!rs.next())
            {
                // An ID with no matching row is reported as a SQLException carrying the
                // NO_DATA_FOUND code rather than leaving the object unchanged.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Column 1 repeats the ID already on the object, so reading begins at column 2.
            index = 2;
            // Only the currency IDs are set here; the currency objects stay unloaded until
            // loadDetails runs.
            currencyexchangerate.setBaseCurrency(new Currency(rs.getLong(index++)));
            currencyexchangerate.setExchangeCurrency(new Currency(rs.getLong(index++)));
            currencyexchangerate.setStartDate(rs.getDate(index++));
            currencyexchangerate.setExchangeRate(rs.getDouble(index++));
            currencyexchangerate.setSystemUserID(rs.getLong(index++));
            currencyexchangerate.setTimestamp(rs.getTimestamp(index++));
        }
        finally
        {
            DbUtils.close(rs);
        }
    }

    /* (non-Javadoc)
* @see obvatia.dal.customer.IPDCurrencyExchangeRate#loadDetails(obvatia.bl.customer.CurrencyExchangeRate)
*/
    @Override
    public void loadDetails(CurrencyExchangeRate currencyexchangerate) throws ServerArchipelException
    {
        // Completes what loadInfo left as ID-only currency objects, so it must run after loadInfo
        // has set them.
        genericLoadInfo(currencyexchangerate.getBaseCurrency());
        genericLoadInfo(currencyexchangerate.getExchangeCurrency());
    }

    /**
     * Binds the record values and executes the insert or update statement.
     * @return the new ID for a create operation, 0 otherwise
     */
    public long createOrStore(PreparedStatement stmt,
                              CurrencyExchangeRate currencyexchangerate,
                              long sysUserID, boolean createOperation
                             ) throws Exception
    {
        long id = 0;
        int index = 1;
        // For a create the new ID takes placeholder 1 and the data columns shift to 2 through 7;
        // for a store the data columns use 1 through 6 and the ID goes last at 7, matching the
        // update's WHERE clause.
        if (createOperation)
        {
            try
            {
                id = getTableNextID(Transaction.getConnection(), "CURRENCYEXCHANGERATE");
            }
            catch (Exception ex)
            {
                // Any failure getting the next ID is replaced by a SQLException with a localized
                // message, so the original exception is not passed on.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The ID is written back onto the object before the insert runs, so the caller's
            // object holds the new ID even if the insert later fails.
            currencyexchangerate.setID(id);
            stmt.setLong(1, currencyexchangerate.getID());
            index = index + 1;
        }
        stmt.setLong(index++, currencyexchangerate.getBaseCurrency().getID());
        stmt.setLong(index++, currencyexchangerate.getExchangeCurrency().getID());
        stmt.setDate(index++, currencyexchangerate.getStartDate());
        stmt.setDouble(index++, currencyexchangerate.getExchangeRate());
        // The system user comes from the caller, not from the object, so every write records who
        // made it.
        stmt.setLong(index++, sysUserID);
        // Use client timestamp
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        // Trace for a store: base 1, exchange 2, start date 3, rate 4, user 5, timestamp 6,
        // leaving index at 7 for the ID.
        if (!createOperation)
        {
            stmt.setLong(index++, currencyexchangerate.getID());
        }
        // Execute SQL statement
        int rows = stmt.executeUpdate();
        // Only updates check the row count; an update matching no row means the record does not
        // exist and is reported as NO_DATA_FOUND.
        if (!createOperation && rows == 0)
        {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id; // 0 for store operation
    }

    /* (non-Javadoc)
* @see obvatia.dal.customer.IPDCurrencyExchangeRate#create(java.sql.PreparedStatement, obvatia.bl.customer.CurrencyExchangeRate, long)
*/
    @Override
    public long create(PreparedStatement stmt, CurrencyExchangeRate currencyexchangerate, long sysUserID) throws Exception
    {
        return createOrStore(stmt, currencyexchangerate, sysUserID, true);
    }

    /* (non-Javadoc)
* @see obvatia.dal.customer.IPDCurrencyExchangeRate#store(java.sql.PreparedStatement, obvatia.bl.customer.CurrencyExchangeRate, long)
*/
    @Override
    public void store(PreparedStatement stmt, CurrencyExchangeRate currencyexchangerate, long sysUserID) throws Exception
    {
        createOrStore(stmt, currencyexchangerate, sysUserID, false);
    }

    /**
     * @return String SQL statement for getCollection method
     */
    private static String getSQLSelectAll()
    {
        // Column order here is the read order used by getCollection: ID, base, exchange, start
        // date, rate, user, timestamp.
        return " select CURRENCYEXCHANGERATE_ID, BASECURRENCY_ID, EXCHANGECURRENCY_ID, STARTDATE, EXCHANGERATE, SYSTEMUSER_ID, TIMESTAMP "
               + " from CURRENCYEXCHANGERATE  where 0=0";
    }

    /**
     * @return String SQL statement for loadInfo method
     */
    private static String getSQLSelectOneRecord()
    {
        // Same column list as the select-all query, so loadInfo reads the same positions as
        // getCollection.
        return " select CURRENCYEXCHANGERATE_ID, BASECURRENCY_ID, EXCHANGECURRENCY_ID, STARTDATE, EXCHANGERATE, SYSTEMUSER_ID, TIMESTAMP "
               + " from CURRENCYEXCHANGERATE  where CURRENCYEXCHANGERATE_ID = ? ";
    }

    /**
     * @return String SQL statement for create method
     */
    private static String getSQLInsert()
    {
        // getParams(7) supplies the value list for the seven listed columns, which createOrStore
        // binds in this order with the ID first.
        return " insert into CURRENCYEXCHANGERATE "
               + " (CURRENCYEXCHANGERATE_ID, BASECURRENCY_ID, EXCHANGECURRENCY_ID, STARTDATE, EXCHANGERATE, SYSTEMUSER_ID, TIMESTAMP ) "
               + " values ( "
               + getParams(7)
               + " )";
    }

    /**
     * @return String SQL statement for store method
     */
    private static String getSQLUpdate()
    {
        // The ID is the seventh and last placeholder, after the six updated columns.
        return " update CURRENCYEXCHANGERATE  set "
               + " BASECURRENCY_ID = ?, EXCHANGECURRENCY_ID = ?, STARTDATE = ?, EXCHANGERATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
               + " where CURRENCYEXCHANGERATE_ID = ? ";
    }

    /**
     * @return String SQL statement for remove method
     */
    private static String getSQLDelete()
    {
        return " delete from CURRENCYEXCHANGERATE where CURRENCYEXCHANGERATE_ID = ? ";
    }

    /**
     * @return SQL statement for LockAndUpdInfo method
     */
    private static String getLockAndGetUpdateInfo()
    {
        // FOR UPDATE locks the selected row until the current transaction ends; only the user and
        // timestamp columns are returned.
        return " select SYSTEMUSER_ID, TIMESTAMP from CURRENCYEXCHANGERATE where CURRENCYEXCHANGERATE_ID = ? for update ";
    }

    /* (non-Javadoc)
* @see obvatia.dal.customer.IPDCurrencyExchangeRate#getDBColumnByProperty(java.lang.String)
*/
    @Override
    public String getDBColumnByProperty(String property)
    {
        // A null property throws NullPointerException here, before any mapping is tried.
        if (property.equals("baseCurrency"))
        {
            return "BASECURRENCY_ID";
        }
        else if (property.equals("exchangeCurrency"))
        {
            return "EXCHANGECURRENCY_ID";
        }
        else if (property.equals("fromDate"))
        {
            // The property name "fromDate" differs from the column it maps to, STARTDATE.
            return "STARTDATE";
        }
        else if (property.equals("exchangeRate"))
        {
            return "EXCHANGERATE";
        }
        else if (property.equals("baseCurrencyCode"))
        {
            // BC and EC are the currency table aliases joined in getAllCurrencyExchangeRates and
            // dynamicGetCollection, so these two properties only resolve inside those queries.
            return "BC.CODE";
        }
        else if (property.equals("exchangeCurrencyCode"))
        {
            return "EC.CODE";
        }
        else
        {
            // Any property not listed is rejected rather than passed through as a raw column name.
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    /* (non-Javadoc)
     * @see obvatia.dal.customer.IPDCurrencyExchangeRate#getExchangeRateForCurrency(obvatia.bl.customer.CurrencyExchangeRate)
     */
    @Override
    public double getExchangeRateForCurrency(CurrencyExchangeRate currentExchangeRate) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // If no row matches exactly, the method returns 1, so a missing rate cannot be told apart
        // from a stored rate of 1.
        double exchangeRate = 1d;

        try
        {
            // The start date must match exactly; unlike the other date lookups, an earlier rate is
            // not used.
            String sqlStatement = "select "
                                  + "CER.EXCHANGERATE\n"
                                  + "  from CURRENCYEXCHANGERATE CER\n"
                                  + " where CER.BASECURRENCY_ID = ?\n"
                                  + "   and CER.EXCHANGECURRENCY_ID = ?\n"
                                  + "   and CER.STARTDATE = ? ";
            stmt = con.prepareStatement(sqlStatement);
            // The base currency ID is bound to BASECURRENCY_ID and the exchange currency ID to
            // EXCHANGECURRENCY_ID.
            stmt.setLong(1, currentExchangeRate.getBaseCurrency().getID());
            stmt.setLong(2, currentExchangeRate.getExchangeCurrency().getID());
            stmt.setDate(3, currentExchangeRate.getStartDate());

            rs = stmt.executeQuery();

            // Only the first row is read; if several rows share the same pair and date, which one
            // is returned depends on the database's row order.
            if (rs.next())
            {
                exchangeRate = rs.getDouble(1);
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
        return exchangeRate;
    }

    /* (non-Javadoc)
     * @see obvatia.dal.customer.IPDCurrencyExchangeRate#getAllCurrencyExchangeRates(obvatia.util.SelectionCriteria, java.sql.Date)
     */
    @Override
    public ArrayList<CurrencyExchangeRate> getAllCurrencyExchangeRates(SelectionCriteria sc, Date dateActive) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<CurrencyExchangeRate> al = null;
        try
        {
            // With a date, the correlated subquery keeps, for each currency pair, only the rows
            // whose start date is the latest one not after dateActive. Example: a pair with start
            // dates 10 and 20 and dateActive 15 gives the row dated 10; dateActive 5 gives no row
            // for that pair.
            if (dateActive != null)
            {
                String sqlStatement = "select "
                                      + "CER.CURRENCYEXCHANGERATE_ID\n"
                                      + "  from CURRENCYEXCHANGERATE CER, CURRENCY BC, CURRENCY EC\n"
                                      + " where CER.STARTDATE =\n"
                                      + "       (select max(CERR.STARTDATE)\n"
                                      + "          from CURRENCYEXCHANGERATE CERR\n"
                                      + "         where CERR.BASECURRENCY_ID = CER.BASECURRENCY_ID\n"
                                      + "           and CERR.EXCHANGECURRENCY_ID = CER.EXCHANGECURRENCY_ID\n"
                                      + "           and CERR.STARTDATE <= ?)\n"
                                      + " and BC.CURRENCY_ID = CER.BASECURRENCY_ID and EC.CURRENCY_ID = CER.EXCHANGECURRENCY_ID\n";

                String sqlWhere = getSQLWhere(sc);
                if (sqlWhere != null)
                {
                    sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
                }

                stmt = con.prepareStatement(sqlStatement);

                // dateActive takes placeholder 1, so criteria variables are bound starting at 2.
                stmt.setDate(1, dateActive);
                if (sqlWhere != null)
                {
                    doBindVariables(2, stmt, sc);
                }
                rs = stmt.executeQuery();

                al = new ArrayList<CurrencyExchangeRate>(rs.getFetchSize());
                while (rs.next())
                {
                    CurrencyExchangeRate currencyexchangerate = new CurrencyExchangeRate(rs.getLong(1));
                    // Only the ID is selected, so each row costs a separate load call to fill the
                    // object.
                    load(currencyexchangerate);
                    al.add(currencyexchangerate);
                }
            }
            else
            {
                // Without a date, every rate for every pair is returned, still joined to both
                // currency rows so the BC and EC code columns can be filtered.
                String sqlStatement = "select "
                                      + "CER.CURRENCYEXCHANGERATE_ID\n"
                                      + "  from CURRENCYEXCHANGERATE CER, CURRENCY BC, CURRENCY EC\n"
                                      + " where BC.CURRENCY_ID = CER.BASECURRENCY_ID and EC.CURRENCY_ID = CER.EXCHANGECURRENCY_ID\n";

                String sqlWhere = getSQLWhere(sc);
                if (sqlWhere != null)
                {
                    sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
                }

                stmt = con.prepareStatement(sqlStatement);
                if (sqlWhere != null)
                {
                    doBindVariables(stmt, sc);
                }

                rs = stmt.executeQuery();

                al = new ArrayList<CurrencyExchangeRate>(rs.getFetchSize());
                while (rs.next())
                {
                    CurrencyExchangeRate currencyexchangerate = new CurrencyExchangeRate(rs.getLong(1));
                    load(currencyexchangerate);
                    al.add(currencyexchangerate);
                }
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

    @Override
    public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try
        {
            Date dateActive = null;
            if (sc != null)
            {
                // A dateActive condition is taken out of the criteria and removed from the
                // caller's SelectionCriteria, so it is not also turned into a plain column filter
                // by getSQLWhere.
                SelectionCriteria.ConditionObject co = sc.getConditionForField("dateActive");
                if (co != null)
                {
                    // The condition value must be a Long; any other type fails this cast and goes
                    // to the exception handler.
                    dateActive = ABSUtil.fromLongToDate((Long) co.value);
                    sc.removeCondition(co);
                }
            }
            String sqlStatement = "select CER.CURRENCYEXCHANGERATE_ID\n";

            String sqlFromWhere = "";
            if (dateActive != null)
            {
                sqlFromWhere = "  from CURRENCYEXCHANGERATE CER, CURRENCY BC, CURRENCY EC\n"
                               + " where CER.STARTDATE =\n"
                               + "       (select max(CERR.STARTDATE)\n"
                               + "          from CURRENCYEXCHANGERATE CERR\n"
                               + "         where CERR.BASECURRENCY_ID = CER.BASECURRENCY_ID\n"
                               + "           and CERR.EXCHANGECURRENCY_ID = CER.EXCHANGECURRENCY_ID\n"
                               + "           and CERR.STARTDATE <= ?)\n"
                               + " and BC.CURRENCY_ID = CER.BASECURRENCY_ID and EC.CURRENCY_ID = CER.EXCHANGECURRENCY_ID\n";
            }
            else
            {
                sqlFromWhere = "  from CURRENCYEXCHANGERATE CER, CURRENCY BC, CURRENCY EC\n"
                               + " where BC.CURRENCY_ID = CER.BASECURRENCY_ID and EC.CURRENCY_ID = CER.EXCHANGECURRENCY_ID\n";
            }
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null)
            {
                sqlFromWhere = sqlFromWhere.concat(" AND " + sqlWhere);
            }

            sqlStatement = sqlStatement.concat(sqlFromWhere);

            // The FROM/WHERE part and the full statement are both handed to the helper, which
            // builds the SQL actually run, using CER.CURRENCYEXCHANGERATE_ID as the key column.
            String sqlToEx = persistenceDelegateHelper.prepareDynamicSql(sc, sqlFromWhere, "", "CER.CURRENCYEXCHANGERATE_ID", this, sqlStatement);

            stmt = con.prepareStatement(sqlToEx);

            // Placeholders are bound in the order they appear: the date, if any, first, then
            // criteria variables, then the row-load variables the helper adds.
            int index = 1;
            if (dateActive != null)
            {
                stmt.setDate(index++, dateActive);
            }
            if (sqlWhere != null)
            {
                doBindVariables(index, stmt, sc);
            }
            doBindRowLoadVariables(stmt, sc);

            rs = stmt.executeQuery();

            al = new ArrayList(rs.getFetchSize());

            // For a count request the single result is returned as a Long in the list instead of
            // loaded objects.
            if (isCountSelect(sc) && rs.next())
            {
                al.add(rs.getLong(1));
                return al;
            }

            // A count request whose query returns no row falls through to this loop, which then
            // adds nothing and leaves the list empty.
            while (rs.next())
            {
                CurrencyExchangeRate currencyexchangerate = new CurrencyExchangeRate(rs.getLong(1));
                load(currencyexchangerate);
                al.add(currencyexchangerate);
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

    /* (non-Javadoc)
* @see obvatia.dal.customer.IPDCurrencyExchangeRate#getExchangeRateForCurrenciesAndDate(long, long, java.sql.Date)
*/
    @Override
    public ArrayList<Object> getExchangeRateForCurrenciesAndDate(long baseCurrencyID, long exchangeCurrencyID, Date startDate) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        double exchangeRate = 1d;
        ArrayList<Object> returnValues = new ArrayList<Object>();
        try
        {
            // Sorting by start date descending puts the latest rate on or before the given date
            // first. Example: rates starting on days 10 and 20, asked for day 15, give the day 10
            // row first.
            String sqlStatement = " select "
                                  + "CER.EXCHANGERATE, CER.STARTDATE "
                                  + "  from CURRENCYEXCHANGERATE CER\n"
                                  + " where CER.STARTDATE <= ?\n"
                                  + "   and CER.BASECURRENCY_ID = ?\n"
                                  + "   and CER.EXCHANGECURRENCY_ID = ?\n"
                                  + " order by CER.STARTDATE desc ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, startDate);
            stmt.setLong(2, baseCurrencyID);
            stmt.setLong(3, exchangeCurrencyID);

            rs = stmt.executeQuery();

            // Only the first row is used; the list holds the rate and then its actual start date,
            // which may be earlier than the requested date. With no match the list stays empty and
            // the default rate of 1 is not returned.
            if (rs.next())
            {
                exchangeRate = rs.getDouble(1);
                startDate = rs.getDate(2);
                returnValues.add(exchangeRate);
                returnValues.add(startDate);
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
        return returnValues;
    }
}
