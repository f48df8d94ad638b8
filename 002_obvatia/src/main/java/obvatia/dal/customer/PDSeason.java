package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.customer.SeasonWeek;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/** Oracle specific implementation
 */
@Repository
public final class PDSeason extends PDPOChild<Season> implements IPDSeason {

    private static final String LOAD_SEASONWEEK = 
              "select SEASON_ID, WEEKNUMBER, SYSTEMUSER_ID, TIMESTAMP "
            + "from SEASONWEEK "
            + "where SEASON_ID = ? "
            + "order by WEEKNUMBER";

    private static final String ADD_SEASONWEEK = 
             "insert into SEASONWEEK (SEASON_ID, WEEKNUMBER, SYSTEMUSER_ID, TIMESTAMP) "
            + "values (?,?,?,?) ";
    
    private static final String DELETE_SEASONWEEK = 
              "delete from SEASONWEEK where SEASON_ID = ? ";

    public PDSeason() {
        // Constructs the base statements
        super(
                "insert into SEASON (season_id, seasontype_id, code, systemuser_id, timestamp) "
                + "values (" + getParams(5) + ")",
                "update SEASON set seasontype_id = ?, code = ?, systemuser_id = ?, timestamp = ? "
                + "  where season_id = ?",
                "delete from SEASON where season_id = ? ");
        
        // Set up the load statement specific to this class
        LOAD = "select season_id, seasontype_id, code, systemuser_id, timestamp "
                    + "from SEASON "
                    + "where season_id = ? ";
    }

    @Override
    protected void actionsAfterCreate(final Season po) throws ServerArchipelException {
        // Weeks are written after the season row exists, because SEASONWEEK rows refer to
        // SEASON_ID.
        Season season = po;
        storeAllSeasonWeeks(season.getID(), season.getAllWeeks());
    }

    @Override
    protected void actionsAfterStore(final Season po) throws ServerArchipelException {
        // Store uses the same delete-and-reinsert of weeks as create. The stored week set
        // therefore always equals getAllWeeks() after the save.
        actionsAfterCreate(po);
    }

    /** 
     * Load all Season objects that have the seasontype_id equal to the identifier of the
     * given parent object.
     */
    @Override
    public ArrayList<Season> loadAll(final long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Season> resultArrayList = null;
        String sqlStatement = null;
        try {
            sqlStatement = "select SEASON_ID, SEASONTYPE_ID, CODE,SYSTEMUSER_ID,TIMESTAMP "
                    + "from SEASON where SEASONTYPE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, parentID);
            rs = stmt.executeQuery();
            // getFetchSize is only a driver hint used as the initial capacity. It does not limit
            // how many rows are read.
            resultArrayList = new ArrayList<>(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);

                Season season = new Season(id);
                season.setID(id);
                season.setSeasonType(new SeasonType(rs.getLong(2)));
                season.setCode(rs.getString(3));
                season.setSystemUserID(rs.getLong(4));
                season.setTimestamp(rs.getTimestamp(5));
                // Each season runs its own week query on the same connection. The number of
                // queries grows with the number of seasons.
                season.setAllWeeks(loadAllSeasonWeeks(id));
                resultArrayList.add(season);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On a handled failure, the seasons read so far are returned, or null if the failure
            // came before the list was created.
            return resultArrayList;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return resultArrayList;
    }

    /**
     * Retrieves DB data and fills object properties.
     *
     */
    @Override
    public void load(final Season po) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);
            Season season = po;
            stmt.setLong(1, season.getID());
            rs = stmt.executeQuery();
            // A missing row is reported as an SQLException carrying NO_DATA_FOUND. It then goes
            // through the same handler as other failures.
            if (!rs.next()) {
                throw new SQLException("", "",
                        ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // The type column is read as a long, and wasNull is then checked right after that
            // read. This is how a NULL is told apart from the ID 0.
            long id2 = rs.getLong(2);
	        if (rs.wasNull()) {
	        	season.setSeasonType(null);
	        } else {
				season.setSeasonType(new SeasonType(id2));
	        }
            season.setCode(rs.getString(3));
            season.setSystemUserID(rs.getLong(4));
            season.setTimestamp(rs.getTimestamp(5));

            season.setAllWeeks(loadAllSeasonWeeks(season.getID()));

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Fills the create or update statement with the Season data and executes it.
     *
     * @param stmt java.sql.PreparedStatement
     * @param parentID the identifier of the parent.
     * @param po An object to be persisted
     * @param sysUserID the identifier of the current user.
     * @param createOperation if true then the method handles creation else
     * storage specific
     * @return the new identifier on creation, otherwise 0.
     *
     */
    public long createOrStore(final PreparedStatement stmt, final long parentID,
            final PersistentObject po, final long sysUserID, final boolean createOperation)
            throws SQLException {
        long id = 0;
        final Season season = (Season) po;
        int index = 1;
        // On create, the new ID comes first in the insert's parameter list, so parameter indexes
        // shift by one. On create seasontype is parameter 2; on store it is parameter 1, and the
        // ID goes last for the where clause.
        if (createOperation) {
            // Give the temp Season the ID for later references
            try {
                // The ID is taken from getTableNextID before the insert and written back onto the
                // object. actionsAfterCreate then uses season.getID() to store the weeks under the
                // new ID.
                id = getTableNextID(Transaction.getConnection(), "SEASON");
            } catch (Exception ex) {
                // The original cause is replaced by a message from the resource bundle. Only the
                // SQLException reaches the caller.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            stmt.setLong(index++, id);
            po.setID(id);
            
        } 

		// A season without a type is written with a NUMERIC null, not with an ID. load reads that
		// null back through wasNull.
		if (season.getSeasonType() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, season.getSeasonType().getID());
		}		stmt.setString(index++, season.getCode());
        stmt.setLong(index++, sysUserID);
        // The timestamp is always set to the current time at save. Any timestamp already on the
        // object is ignored.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // Zero rows on update means the season_id no longer exists, and this is reported as
        // NO_DATA_FOUND. An insert that affects zero rows is not checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    /**
     * Creates a new Season record.
     *
     * @param stmt java.sql.PreparedStatement
     * @param parentID the identifier of the parent.
     * @param po An object to be persisted
     * @param sysUserID the identifier of the current user.
     * @return the identifier of the new Season.
     * @exception SQLException if an error occurs creating the new
     * PersistentObject.
     *
     */
    @Override
    public long create(final PreparedStatement stmt, final long parentID,
            final Season po, final long sysUserID)
            throws SQLException {
        return createOrStore(stmt, parentID, po, sysUserID, true);
    }

    /**
     * Stores an existing Season record.
     *
     * @param stmt java.sql.PreparedStatement
     * @param parentID the identifier of the parent.
     * @param po An object to be persisted
     * @param sysUserID the identifier of the current user.
     * @exception SQLException if an error occurs storing the
     * PersistentObject.
     *
     */
    @Override
    public void store(final PreparedStatement stmt, final long parentID,
            final Season po, final long sysUserID)
            throws SQLException {
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    /**
     * Returns id of a parent persistent object.
     *
     * @param po PersistentObject object
     *
     * @return the identifier of the SeasonType of the Season
     */
    @Override
    public long getParentID(final PersistentObject po) {
        Season season = (Season) po;
        // This assumes the season has a type. A season stored with a null type would fail here
        // with a NullPointerException.
        return season.getSeasonType().getID();
    }

    /**
     * Returns a (short) String description of the given object for error
     * messages
     *
     * @param po PersistentObject object
     * @return A string representation of the object
     */
    @Override
    public String getErrorMessage(final PersistentObject po) {
        Season season = (Season) po;
        return season.toString();
    }

    /**
     * Return all Seasonweeks for a Season
     *
     * @param seasonID the unique identifier of the Season that is a parent of
     * the SeasonWeeks.
     * @return Returns an ArrayList of SeasonWeek objects
     *
     */
    @Override
    public ArrayList<SeasonWeek> loadAllSeasonWeeks(final long seasonID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        try {
            try {
                stmtLoadAll = con.prepareStatement(LOAD_SEASONWEEK);
                stmtLoadAll.setLong(1, seasonID);
                rs = stmtLoadAll.executeQuery();

                ArrayList<SeasonWeek> all = new ArrayList<>();

                while (rs.next()) {
                    // The SeasonWeek is constructed from column 1, the SEASON_ID. The week number
                    // itself is set separately from column 2.
                    SeasonWeek week = new SeasonWeek(rs.getLong(1));
                    week.setWeekNumber(rs.getInt(2));
                    week.setSystemUserID(rs.getLong(3));
                    week.setTimestamp(rs.getTimestamp(4));

                    all.add(week);
                }

                return all;
        
            } catch (Exception sqle) {
                ExceptionHandlerServer.handle(sqle);
                // On failure the method returns null, not an empty list. The caller's setAllWeeks
                // then receives null.
                return null;
            }
        } finally {
            DbUtils.close(rs, stmtLoadAll);
        }
    }

    private void storeAllSeasonWeeks(final long seasonID, final ArrayList allWeeks)
            throws ServerArchipelException {
        // First Drop the existing ones, easy store this way
        Timestamp sysDate = new Timestamp(System.currentTimeMillis());

        Connection con = Transaction.getConnection();

        long sysUserID = getSysUserID();

        PreparedStatement stmtCreate = null;
        PreparedStatement stmtRemove = null;
        try {
            // Existing weeks are deleted first, even when the new list is empty or null. An empty
            // list therefore clears all weeks of the season.
            stmtRemove = con.prepareStatement(DELETE_SEASONWEEK);
            stmtRemove.setLong(1, seasonID);
            stmtRemove.execute();

            // nothing more to do without weeks
            if (allWeeks == null || allWeeks.size() < 1) {
                return;
            }

            stmtCreate = con.prepareStatement(ADD_SEASONWEEK);
            Iterator it = allWeeks.iterator();
            while (it.hasNext()) {
                SeasonWeek week = (SeasonWeek) it.next();
                // second check, to make sure that object is not null
                if (week != null) {
                    stmtCreate.setLong(1, seasonID);
                    stmtCreate.setInt(2, week.getWeekNumber());
                    stmtCreate.setLong(3, sysUserID);
                    stmtCreate.setTimestamp(4, sysDate);
                    stmtCreate.execute();
                }
            }
        } catch (Exception sqle) {
            // A failure here is handled and not rethrown, and it can happen after the delete has
            // already run. Whether the deleted weeks come back depends on how the surrounding
            // transaction ends.
            ExceptionHandlerServer.handle(sqle);
        } finally {
            try {
                if (stmtCreate != null) {
                    stmtCreate.close();
                }
                if (stmtRemove != null) {
                    stmtRemove.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * Runs a query to return a list of SeasonWeekNumbers (integers) that are
     * already used by the other seasons of a given seasontype.
     *
     * @param seasontypeID the unique identifier of the SeasonType
     * @param seasonID the unique identifier of the Season to ignore
     * @return Returns an ArrayList of Integer week numbers
     *
     */
    @Override
    public ArrayList getAvailableWeeksForSeasonType(final long seasontypeID,
            final long seasonID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            try {
                // The query excludes the season being edited, so that season's own weeks are not
                // reported as taken. Passing 0 as seasonID excludes only a season whose ID is 0.
                String sqlStatement = 
                          "select b.weeknumber "
                        + "from season a, seasonweek b "
                        + "where  a.season_id = b.season_id "
                        + "and a.seasontype_id = ? "
                        + "and a.season_id <> ? ";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, seasontypeID);
                stmt.setLong(2, seasonID);
                rs = stmt.executeQuery();

                // The list is not made distinct, so a week number used by several seasons appears
                // once per season.
                ArrayList result = new ArrayList();
                while (rs.next()) {
                    result.add(rs.getInt(1));
                }
                return result;
                
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                return null;
            }
        } finally {
            DbUtils.close(rs, stmt); 
        }
    }

    /**
     * Returns ArrayList of Seasons that a chosen product, sizedefinition,
     * finishingmethod, and customer fits into, filtered on the current date
     * and checking the size.
     *
     * @param customerID the customer id to match to
     * @param productID the specific productID, this is required
     * @param sizeID the sizedefinitionID
     * @param finishingMethodID the finishingmethod
     * @return ArrayList of Season objects
     * @exception ServerArchipelException - Any exception will created a
     * specialized ServerArchipelException
     *
     */
    @Override
    public ArrayList getSeasonsForProductSizeFM(final long customerID,
            final long productID, final long sizeID,
            final long finishingMethodID)
            throws ServerArchipelException {
        return getSeasonsForProductSizeFM(customerID, productID, sizeID, finishingMethodID, true);
    }

    /**
     * Returns ArrayList of Seasons that a chosen product, sizedefinition,
     * finishingmethod, and customer fits into, checking the size.
     *
     * @param customerID the customer id to match to
     * @param productID the specific productID, this is required
     * @param sizeID the sizedefinitionID
     * @param finishingMethodID the finishingmethod
     * @param filterDate filters data based on the current date if true else
     * value is ignored.
     * @return ArrayList of Season objects
     * @exception ServerArchipelException - Any exception will created a
     * specialized ServerArchipelException
     *
     */
    @Override
    public ArrayList getSeasonsForProductSizeFM(final long customerID,
            final long productID, final long sizeID,
            final long finishingMethodID, final boolean filterDate)
            throws ServerArchipelException {
        return getSeasonsForProductSizeFM(customerID, productID, sizeID, finishingMethodID, filterDate, true);
    }

    /**
     * Returns ArrayList of Seasons that a chosen product, sizedefinition,
     * finishingmethod, and customer fits into.
     *
     * If no PRODUCTLISTPERCUSTOMER entry matches and the size is checked, the
     * entries with the general sizedefinition (code *) are used.
     *
     * @param customerID the customer id to match to
     * @param productID the specific productID, this is required
     * @param sizeID the sizedefinitionID
     * @param finishingMethodID the finishingmethod
     * @param filterDate filters data based on the current date if true else
     * value is ignored.
     * @param checkSize check for size field (true if we have to check for
     * existing size)
     * @return ArrayList of obvatia.bl.customer.Season objects, or null if none
     * @exception ServerArchipelException - Any exception will created a
     * specialized ServerArchipelException
     *
     */
    @Override
    public ArrayList getSeasonsForProductSizeFM(final long customerID,
            final long productID, final long sizeID,
            final long finishingMethodID, final boolean filterDate,
            final boolean checkSize)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList result = new ArrayList();
        try {
            try {
                
            	// Finds whether any PRODUCTLISTPERCUSTOMER row matches before the seasons are
            	// loaded. When checkSize is false the size condition is left out, and sizeID is
            	// not bound at all.
            	String sqlStatement = 
                        "select /*+index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ PRODUCTLISTPERCUSTOMER_ID "
                      + "from PRODUCTLISTPERCUSTOMER "
                      + "where CUSTOMER_ID = ? "
                      + "and PRODUCT_ID = ?  "
                      + (checkSize ? " and SIZEDEFINITION_ID = ? " : "")
                      + " and  FINISHINGMETHOD_ID = ? ";

                if (filterDate) {
                    sqlStatement = sqlStatement + " and ? between DATEACTIVE and DATEINACTIVE ";
                }

                stmt = con.prepareStatement(sqlStatement);

                // Bind order must follow the order in which the optional clauses were added:
                // customer, product, size only when checkSize is true, finishing method, then the
                // date only when filterDate is true. With both flags true the indexes run 1 to 5;
                // with both false they run 1 to 3.
                int idx = 1;
                stmt.setLong(idx++, customerID);
                stmt.setLong(idx++, productID);
                if (checkSize) {
                    stmt.setLong(idx++, sizeID);
                }
                stmt.setLong(idx++, finishingMethodID);

                if (filterDate) {
                    stmt.setDate(idx++, new Date(System.currentTimeMillis()));
                }

                rs = stmt.executeQuery();

                // Only the first row matters here. It decides between the season query for the
                // exact match and the fallback to the general sizedefinition.
                boolean found = rs.next();
                if (found) {
                    // found an entry in the productlistpercustomer table, so let's search
                    // for the seasontype.
                    sqlStatement = 
                            " select distinct s.season_id, s.code, s.seasontype_id, s.systemuser_id, s.timestamp, "
                        + getCFsDescriptionSubSelect("s.seasontype_id", "seasontype", getSession().getCurrentLanguage().getID() + "")
                        + " from productlistpercustomer p right outer join season s "
                        + " on p.seasontype_id = s.seasontype_id "
                        + " where p.product_id = ? and "
                        + (checkSize ? " p.sizedefinition_id = ? and " : " ")
                        + " p.finishingmethod_id = ? and  p.customer_id = ? ";

                    // This date filter is appended after the customer condition, so its parameter
                    // is bound last, after customerID.
                    if (filterDate) {
                        sqlStatement = 
                                sqlStatement + " and ? between p.dateactive and p.dateinactive ";
                    }

                    // The first statement is closed before the variable is reused. Otherwise it
                    // would stay open, because the finally block only closes whatever stmt refers
                    // to at the end.
                    DbUtils.close(stmt);
                    stmt = con.prepareStatement(sqlStatement);

                    int index = 1;
                    stmt.setLong(index++, productID);
                    if (checkSize) {
                        stmt.setLong(index++, sizeID);
                    }
                    stmt.setLong(index++, finishingMethodID);
                    stmt.setLong(index++, customerID);

                    if (filterDate) {
                        stmt.setDate(index++, new Date(System.currentTimeMillis()));
                    }

                    rs = stmt.executeQuery();
                    boolean hasSeason = false;
                    while (rs.next()) {
                        hasSeason = true;

                        Season season = new Season(rs.getLong(1));
                        season.setCode(rs.getString(2));
                        season.setSeasonType(new SeasonType(rs.getLong(3)));
                        season.setSystemUserID(rs.getLong(4));
                        season.setTimestamp(rs.getTimestamp(5));

                        season.getSeasonType().addDescription(
                                new DescriptionObject('X', getSession().getCurrentLanguage(),
                                rs.getString(6)));

                        result.add(season);
                    }
                    // An empty season list is returned as null, not as an empty list. Callers have
                    // to check for null.
                    if (!hasSeason) {
                        return null;
                    }
                } else {
                    // Without a size check there is no general sizedefinition to fall back to, so
                    // the else branch returns null.
                    if (checkSize) {
                        // fall back to the entries with the general sizedefinition
                        sqlStatement = 
                                "select distinct s.season_id, s.code, s.seasontype_id, s.systemuser_id, s.timestamp "
                                + "from productlistpercustomer p right outer join season s "
                                + "on p.seasontype_id = s.seasontype_id  "
                                + ", seasontype t, sizedefinition d "
                                + "where p.product_id = ? "
                                + "and p.sizedefinition_id = d.sizedefinition_id "
                                + "and d.code = '*' "
                                + "and p.finishingmethod_id = ? "
                                + "and p.customer_id = ? ";

                        if (filterDate) {
                            sqlStatement = sqlStatement + " and ? between p.dateactive and p.dateinactive ";
                        }

                        DbUtils.close(stmt);
                        stmt = con.prepareStatement(sqlStatement);

                        // Parameters are bound at fixed positions because this query has no
                        // optional clause before the date. The date, when filtered, is always
                        // parameter 4.
                        stmt.setLong(1, productID);
                        stmt.setLong(2, finishingMethodID);
                        stmt.setLong(3, customerID);

                        if (filterDate) {
                            stmt.setDate(4, new Date(System.currentTimeMillis()));
                        }

                        rs = stmt.executeQuery();
                        found = false;
                        // The list is replaced, so only rows from this fallback query are
                        // returned.
                        result = new ArrayList(rs.getFetchSize());
                        while (rs.next()) {
                            found = true;
                            Season season = new Season(rs.getLong(1));
                            season.setCode(rs.getString(2));
                            season.setSeasonType(new SeasonType(rs.getLong(3)));
                            season.setSystemUserID(rs.getLong(4));
                            season.setTimestamp(rs.getTimestamp(5));

                            result.add(season);
                        }
                        if (!found) {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }

                // At this point the result holds at least one season. Every path with no match has
                // already returned null.
                return result;
                
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                return null;
            }
        } finally {
            DbUtils.close(rs, stmt); 
        }
    }

    /**
     * Returns SeasonWeeks.WEEKNUMBER as an ArrayList of Integer objects
     *
     * @param stmtLoadAll the PreparedStatemnt to load the week numbers.
     * @param seasonID the unique identifier of the Season that is a parent of
     * the SeasonWeeks.
     * @return Returns an ArrayList of Integer week numbers
     *
     */
    @Override
    public ArrayList loadAllSeasonWeeksAsInts(final PreparedStatement stmtLoadAll,
            final long seasonID) throws ServerArchipelException {
        ResultSet rs = null;
        try {
            try {
                // The caller supplies the statement and remains its owner. Only the result set is
                // closed here, so the statement can be reused across seasons.
                stmtLoadAll.setLong(1, seasonID);
                stmtLoadAll.execute();
                rs = stmtLoadAll.getResultSet();
                ArrayList all = new ArrayList();
                while (rs.next()) {
                    all.add(rs.getInt(1));
                }
                return all;
            } catch (Exception sqle) {
                ExceptionHandlerServer.handle(sqle);
                return null;
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Returns <TT> true</TT> if the given weekNumber is already defined for a
     * seasontype identified by the seasonTypeID.
     *
     * @param seasonTypeID the unique identifier of a SeasonType
     * @param weekNumber the weekNumber to check in the undelying SeasonWeeks.
     * @return Returns <TT> true</TT> if the given weekNumber is already defined
     * for a seasontype identified by the seasonTypeID.
     *
     */
    @Override
    public boolean isWeekDefinedForSeasonType(final long seasonTypeID, final int weekNumber)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The query selects the constant 2. Any matching row makes i positive, so the result
            // is true exactly when some season of this type already uses the week.
            String sqlStatement = 
                      "select 2 "
                    + "from seasonweek sw, season s \n"
                    + "where sw.season_id = s.season_id "
                    + "and s.seasontype_id = ? "
                    + "and sw.weeknumber = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, seasonTypeID);
            stmt.setInt(2, weekNumber);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            } else {
                int i = rs.getInt(1);
                return !rs.wasNull() && i > 0;
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            // A failed query reports false, which is the same answer as "week not in use".
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

	/* (non-Javadoc)
 * Loads Season min information for an existing season object.
 * @see obvatia.dal.customer.IPDSeason#loadSeasonMinInfo(obvatia.bl.PersistentObject)
 */
@Override
public void loadSeasonMinInfo(PersistentObject obj)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        Season season = (Season) obj;
        try {
			sqlStatement = " select s.season_id,\n"
					+ "        s.code, s.seasontype_id, (select st.code from seasontype st where st.seasontype_id = s.seasontype_id),\n"
					+ "        (select sd.description\n"
					+ "           from seasontype_desc sd\n"
					+ "          where sd.seasontype_id = s.seasontype_id\n"
					+ "            and sd.language_id = ?)\n"
					+ "   from season s\n"
					+ "  where s.season_id = ?\n" 
					+ " \n"; 
	        stmt = con.prepareStatement(sqlStatement);
			// Parameter 1 is the language for the description subselect, and parameter 2 is the
			// season ID. This follows their order in the SQL text.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, season.getID());
            rs = stmt.executeQuery();
            int idx = 1;
            // When the season is not found, the object is left unchanged and no error is raised,
            // unlike load.
            if(rs.next()){
            	// Reading starts at column 2 because column 1 repeats the season ID the object
            	// already has.
            	idx = 2;
            	season.setCode(rs.getString(idx++));
            	season.setSeasonType(new SeasonType(rs.getLong(idx++)));
            	season.getSeasonType().setCode(rs.getString(idx++));
				// All descriptions of the type are replaced with a single entry in the current
				// language. If no description exists in that language, the entry holds a null
				// text.
				ArrayList descrSeason = new ArrayList(1);
				DescriptionObject dobSeason = new DescriptionObject();
				dobSeason.setLanguage(new Language(getSession().getCurrentLanguage().getID()));
				dobSeason.setDescription(rs.getString(idx++));
				descrSeason.add(dobSeason);
				season.getSeasonType().setAllDescriptions(descrSeason);
            }
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return;
        } finally {
            DbUtils.close(rs, stmt);
        }
	}
}
