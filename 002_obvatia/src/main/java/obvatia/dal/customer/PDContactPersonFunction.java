/*
 * Persists contact person functions as a code row in CONTACTPERSONFUNCTION plus per-language
 * descriptions, which are kept through a DescriptionObjectPDHelper bound to
 * CONTACTPERSONFUNCTION_DESC. The constructor sets the insert, load, update and delete SQL on the
 * PersistenceDelegate base. create, loadInfo and store fill the parameters of those statements in
 * placeholder order, then write or read the descriptions under the same id. The list queries build
 * ContactPersonFunction objects row by row on the transaction connection, loading descriptions per
 * row where the query does not return them. Every write stamps the row with the caller's system
 * user id and the current time.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ContactPersonFunction;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDContactPersonFunction extends PersistenceDelegate<ContactPersonFunction> implements IPDContactPersonFunction {

    /**
     * Reads and writes the description rows keyed by a function id.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;

    @Autowired
    public PDContactPersonFunction(DescriptionObjectPDHelper pdDescriptionObject) {
        this.pdDescriptionObject = pdDescriptionObject;

        // The insert names four columns, bound by position in create; STORE puts the id last, at
        // parameter 4, while LOAD and REMOVE take the id as their only parameter.
        CREATE = "insert into CONTACTPERSONFUNCTION (contactpersonfunction_id, code, systemuser_id, timestamp) values (" + getParams(4) + ")";
        LOAD = "select contactpersonfunction_id, code, systemuser_id, timestamp from CONTACTPERSONFUNCTION where contactpersonfunction_id = ? ";
        STORE = "update CONTACTPERSONFUNCTION set code = ?, systemuser_id = ?, timestamp = ?   where contactpersonfunction_id = ?";
        REMOVE = "delete from CONTACTPERSONFUNCTION where contactpersonfunction_id = ?";
    }

    @PostConstruct
    public void initialize() {
        // Runs after constructor injection, so the helper is tied to the description table before
        // any load or store uses it.
        pdDescriptionObject.initialize("CONTACTPERSONFUNCTION_DESC");
    }

    @Override
    public ArrayList getCollection(final SelectionCriteria sc) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement = "SELECT CONTACTPERSONFUNCTION_ID, CODE, SYSTEMUSER_ID, TIMESTAMP FROM CONTACTPERSONFUNCTION ";

            // A null result leaves the statement without WHERE and skips binding below.
            final String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat("WHERE " + sqlWhere);
            }
            sqlStatement = sqlStatement.concat(" ORDER BY CONTACTPERSONFUNCTION.CODE");

            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                final long id = rs.getLong(1);
                final ContactPersonFunction contactPersonFunction = new ContactPersonFunction(id);
                contactPersonFunction.setCode(rs.getString(2));
                contactPersonFunction.setSystemUserID(rs.getLong(3));
                contactPersonFunction.setTimestamp(rs.getTimestamp(4));

                // Descriptions are loaded separately for each row once its core columns are set.
                contactPersonFunction.setAllDescriptions(pdDescriptionObject.loadDescriptions(id));

                if (!al.add(contactPersonFunction)) {
                    break;
                }
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public long create(final PreparedStatement stmt, final ContactPersonFunction obj, final long sysUserID) throws Exception {
        // CONTACTPERSONFUNCTION_ID, CODE, SYSTEMUSER_ID, TIMESTAMP
        final ContactPersonFunction cpFunction = obj;
        long id = 0;

        // The new id is taken before the insert and written back into obj, so the caller's object
        // carries the id that the descriptions are stored under.
        id = getTableNextID(Transaction.getConnection(), "CONTACTPERSONFUNCTION");
        stmt.setLong(1, id);
        obj.setID(id);

        stmt.setString(2, cpFunction.getCode());

        stmt.setLong(3, sysUserID);
        // The stored timestamp is the current time, not any value held on obj.
        stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));

        stmt.execute();

        // Descriptions are written only after the row insert has executed, under the new id.
        pdDescriptionObject.storeDescriptions(id, sysUserID, cpFunction.getAllDescriptions());

        return id;
    }

    @Override
    public void loadInfo(final PreparedStatement stmt, final ContactPersonFunction obj) throws Exception {
        ResultSet rs = null;

        try {
            final ContactPersonFunction cpFunction = obj;
            stmt.setLong(1, cpFunction.getID());

            rs = stmt.executeQuery();

            // Only columns 2 to 4 are read, since the id in column 1 is already on the object.
            if (rs.next()) {
                cpFunction.setCode(rs.getString(2));
                cpFunction.setSystemUserID(rs.getLong(3));
                cpFunction.setTimestamp(rs.getTimestamp(4));

                cpFunction.setAllDescriptions(pdDescriptionObject.loadDescriptions(cpFunction.getID()));
            } else {
                // No row for the id ends in an SQLException whose vendor code is NO_DATA_FOUND.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public void store(final PreparedStatement stmt, final ContactPersonFunction obj, final long sysUserID) throws Exception {
        final ContactPersonFunction cpFunction = obj;
        // Binding order follows STORE: code, user, timestamp, then the id at parameter 4.
        stmt.setString(1, cpFunction.getCode());
        stmt.setLong(2, sysUserID);
        stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(4, obj.getID());

        final int rows = stmt.executeUpdate();
        // Zero updated rows means no row has this id, reported with the same NO_DATA_FOUND code as
        // loadInfo.
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        // Descriptions are stored only once the row update has matched a row.
        pdDescriptionObject.storeDescriptions(cpFunction.getID(), sysUserID, cpFunction.getAllDescriptions());
    }

    @Override
    public ArrayList<ContactPersonFunction> getAllContactPersonFunctionsForLanguageCode(final String languageCode) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ContactPersonFunction> al = null;
        try {
            String sqlStatement = "";

            // With a language code the joins keep only functions that have a description in that
            // language, so an unknown code yields an empty list.
            if (languageCode != null) {
                sqlStatement = " select cpf.contactpersonfunction_id, cpf.code, lang.code, cpfd.description " +
                        " from contactpersonfunction cpf, contactpersonfunction_desc cpfd, languages lang " +
                        " where cpf.contactpersonfunction_id = cpfd.contactpersonfunction_id " +
                        " and cpfd.language_id = lang.language_id " +
                        " and lang.code = ? ";
            }
            else {
                sqlStatement = " select cpf.contactpersonfunction_id, cpf.code " +
                        " from contactpersonfunction cpf ";
            }

            stmt = con.prepareStatement(sqlStatement);

            if (languageCode != null) {
                stmt.setString(1, languageCode);
            }

            rs = stmt.executeQuery();
            al = new ArrayList<ContactPersonFunction>(rs.getFetchSize());

            while (rs.next()) {
                final long id = rs.getLong(1);
                final ContactPersonFunction contactPersonFunction = new ContactPersonFunction(id);

                contactPersonFunction.setCode(rs.getString(2));

                if (languageCode != null) {
                    // Column 4 holds the description in the requested language; the language code
                    // in column 3 is not read.
                    contactPersonFunction.setDescription(rs.getString(4));
                }
                else {
                    // Without a language code every description of each function is loaded, one
                    // load per row.
                    contactPersonFunction.setAllDescriptions(pdDescriptionObject.loadDescriptions(contactPersonFunction.getID()));
                }


                if (!al.add(contactPersonFunction)) {
                    break;
                }
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }
}
