/*
 * Reads city/county tax rates from the CITYCOUNTYTAXRATE table, where a row is keyed by a
 * city/county id together with a tax type. The constructor fills the inherited STORE, REMOVE,
 * CREATE and LOAD statement strings. loadAll runs LOAD on the current transaction's connection and
 * maps each row of one city/county into a CityCountyTaxRate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CityCountyTaxRate;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data access object for city/county tax rates.
 * 
 */
@Repository
public class PDCityCountyTaxRate
        extends PDTaxRate<CityCountyTaxRate>
        implements IPDCityCountyTaxRate {

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<CityCountyTaxRate> loadAll(final long parentID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        // Stays null until the query has run; it is only replaced by a fresh list once
        // executeQuery succeeds.
        ArrayList<CityCountyTaxRate> al = null;

        try {

            stmtLoadAll = con.prepareStatement(LOAD);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList<>();

            while (rs.next()) {

                // Column 1 is CITYCOUNTY_ID, so every rate in the list carries parentID as its id
                // and is told apart only by its tax type.
                long id = rs.getLong(1);
                CityCountyTaxRate taxrate = new CityCountyTaxRate(id);
                taxrate.setTaxType(rs.getInt(2));
                taxrate.setStartDateTaxRate(rs.getDate(3));
                taxrate.setOldTaxRate(rs.getDouble(4));
                taxrate.setNewTaxRate(rs.getDouble(5));
                taxrate.setSystemUserID(rs.getLong(6));
                taxrate.setTimestamp(rs.getTimestamp(7));
                al.add(taxrate);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Only the result set and statement are closed; the connection taken from Transaction
            // is left open.
            DbUtils.close(rs, stmtLoadAll);
        }

        return al;

    }

    /**
     * Constructor of the PDCityCountyTaxRate
     */
    public PDCityCountyTaxRate() {
        // The update binds the five data values first and the two key columns last as parameters 6
        // and 7, whereas CREATE binds CITYCOUNTY_ID and TAXTYPE as parameters 1 and 2, so binding
        // code must follow each order.
        STORE =
                "update CITYCOUNTYTAXRATE "
                + "set STARTDATETAXRATE = ?, "
                + "OLDTAXRATE = ?, "
                + "NEWTAXRATE = ?, "
                + "SYSTEMUSER_ID = ?, "
                + "TIMESTAMP = ? "
                + "where CITYCOUNTY_ID = ? and TAXTYPE = ? ";
        REMOVE =
                "delete from CITYCOUNTYTAXRATE "
                + "where CITYCOUNTY_ID = ? and TAXTYPE = ? ";
        CREATE =
                "insert into CITYCOUNTYTAXRATE "
                + "(CITYCOUNTY_ID, TAXTYPE, STARTDATETAXRATE, OLDTAXRATE, NEWTAXRATE, SYSTEMUSER_ID, TIMESTAMP) "
                + "values (?, ?, ?, ?, ?, ?, ?)";
        // LOAD takes a single parameter, the city/county id, and its column order is what loadAll
        // reads by position 1 to 7.
        LOAD =
                "select CITYCOUNTY_ID, TAXTYPE, STARTDATETAXRATE, OLDTAXRATE, NEWTAXRATE, SYSTEMUSER_ID, TIMESTAMP "
                + "from CITYCOUNTYTAXRATE "
                + "where CITYCOUNTY_ID = ? ";
    }
}
