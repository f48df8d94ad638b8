/*
 * Reads and writes stockroom locations in STOCKROOMLOCATION and answers placement questions: which
 * locations can take a product, how much volume is used, which rows, areas and unique IDs exist,
 * and whether a location may be cleared. The constructor prepares the single-row statements whose
 * column order createOrStore and loadInfo must follow. Most other methods build their own SQL on
 * the connection from Transaction and pass exceptions to ExceptionHandlerServer.handle. Placement
 * searches take control keys out of the caller's SelectionCriteria, choose one of three query
 * shapes, enrich each hit through the two delegate fields and getUsedVolume, then sort with
 * MyLocationComparator.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.LocationType;
import obvatia.bl.garment.ProductPerLocation;
import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository. It supplies the SQL strings and overrides the
 * PersistenceDelegate hooks for the StockRoomLocation type: loadInfo, create, store, the
 * actionsBefore and actionsAfter methods, and getDBColumnByProperty.
 */
@Repository
public final class PDStockRoomLocation extends PersistenceDelegate<StockRoomLocation> implements IPDStockRoomLocation {

    /**
     * Delegate for standard-location-per-product rows. Only loadStockRoomLocation uses it, to fill
     * the location's product list from the caller's criteria.
     */
    private IPDStandardLocationPerProduct pdStandardLocationPerProduct;
    /**
     * Delegate for stockroom stock. getAvailableLocations and dynamicGetCollection call its
     * getActualStockPerStandardLocation to fill the stocked counts that MyLocationComparator sorts
     * by.
     */
    private IPDStockRoom pdStockRoom;

    /**
     * Sets the five inherited SQL strings. CREATE lists 19 columns and passes 19 to getParams to
     * match. STORE sets 18 columns and takes the ID as placeholder 19, so createOrStore binds in
     * exactly this column order and appends the ID only for updates. LOAD returns the same columns
     * with the ID first and LOCATIONTYPE_ID before AREACODE, which is the order loadInfo reads
     * them in. Adding a column means changing all three strings, the getParams count and both
     * methods together.
     */
    public PDStockRoomLocation() {
        super();
        CREATE =
                "insert into STOCKROOMLOCATION " +
                        "(stockroomlocation_id, " +
                        "stockroom_id, " +
                        "rowcode, " +
                        "locationcode, " +
                        "uniqueid, " +
                        "pickingsequence " +
                        ", volume, " +
                        "makeempty, " +
                        "datelastinvcheck, " +
                        "cyclecountgroup, " +
                        "systemuser_id, " +
                        "timestamp " +
                        ", overflowlocation," +
                        "locationtype_id, " +
                        "areacode, " +
                        "exporttostoragesystem, " +
                        "StandardCheckinLocation, " +
                        "StandardPrewashLocation, " +
                        "StandardWMSOverflowLocation) " +
                        "values (" + getParams(19) + ")";
        STORE =
                "update STOCKROOMLOCATION set " +
                        "stockroom_id = ?, " +
                        "rowcode = ?, " +
                        "locationcode = ?, " +
                        "uniqueid = ?, " +
                        " \t" +
                        "pickingsequence = ?, " +
                        "volume = ?, " +
                        "makeempty = ?, " +
                        "datelastinvcheck = ?, " +
                        "cyclecountgroup = ?, " +
                        "systemuser_id = ?, " +
                        " \t" +
                        "timestamp = ?, " +
                        "overflowlocation = ?, " +
                        "locationtype_id = ?, " +
                        "areacode = ?, " +
                        "exporttostoragesystem = ?, " +
                        "StandardCheckinLocation = ?, " +
                        "StandardPrewashLocation = ?, " +
                        "StandardWMSOverflowLocation = ? " +
                        "  where stockroomlocation_id = ?";
        LOAD =
                "select stockroomlocation_id, " +
                        "stockroom_id, " +
                        "rowcode, " +
                        "locationcode, " +
                        "uniqueid, " +
                        "pickingsequence " +
                        "\t, volume, " +
                        "makeempty, " +
                        "datelastinvcheck, " +
                        "cyclecountgroup, " +
                        "systemuser_id, " +
                        "timestamp " +
                        "\t, overflowlocation, " +
                        "locationtype_id, areacode, " +
                        "exporttostoragesystem, " +
                        "StandardCheckinLocation, " +
                        "StandardPrewashLocation, " +
                        "StandardWMSOverflowLocation " +
                        "from STOCKROOMLOCATION where stockroomlocation_id = ? ";
        REMOVE =
                "delete from STOCKROOMLOCATION where stockroomlocation_id = ?";
        // Selects the two audit columns that createOrStore writes, the user ID and the write time.
        // FOR UPDATE locks the row until the current transaction ends.
        LOCK_AND_GET_UPD_INFO =
                "select systemuser_id, timestamp from STOCKROOMLOCATION where stockroomlocation_id = ? for update";
    }

    /**
     * The getCollection method returts the collection of stockroomlocation
     * depending on the selection criteria passed to it
     *
     * @param sc the selection criteria based on which the StockRoomLocations
     *           will be selected
     * @see SelectionCriteria
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc)
            throws ServerArchipelException {
        // Delegates with checkIfEmpty false, so no stock-count subquery is added and the empty
        // flag of each location is never set here.
        return getCollection(sc, false);
    }

    /**
     * Loads every location matching the criteria, with its location type and two derived flags.
     * The language ID is always the first placeholder because the description subselect comes
     * before the WHERE clause, which is why doBindVariables starts at index 2. When checkIfEmpty
     * is true, an extra column counts the distinct reservation grades stocked at the location, and
     * a count of 0 marks the location empty.
     */
    public ArrayList getCollection(SelectionCriteria sc, boolean checkIfEmpty)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        //create the Prepared Statements
        PreparedStatement stmt = null;
        //variable to hold result set
        ResultSet rs = null;
        //Array List to return collection
        ArrayList al = null;

        // The empty and notempty keys are removed from the caller's criteria object before
        // getSQLWhere runs, so they never become SQL conditions. The caller's SelectionCriteria no
        // longer holds them afterwards.
        if (sc != null) {
            SelectionCriteria.ConditionObject co = sc.getConditionForField("empty");
            if (co != null) sc.removeCondition(co);
            co = sc.getConditionForField("notempty");
            if (co != null) sc.removeCondition(co);
        }

        // Any failure goes to ExceptionHandlerServer.handle. If the handler returns, the method
        // returns the rows gathered so far, or null when the failure happened before the list was
        // created.
        try {
            // Column positions read below: 1 is the ID, 2 the stockroom, 3 to 18 the plain
            // location fields ending with the three standard flags, and 19 is LOCATIONTYPE_ID.
            // Then 20 and 21 are the type code and factory description, 22 the translated
            // description, 23 the standard-link marker, and 24 the optional stock count.
            String sqlStatement = "SELECT A.STOCKROOMLOCATION_ID,A.STOCKROOM_ID,A.ROWCODE,A.LOCATIONCODE,A.UNIQUEID,A.PICKINGSEQUENCE,A.VOLUME,A.MAKEEMPTY,A.DATELASTINVCHECK,A.CYCLECOUNTGROUP,A.SYSTEMUSER_ID,A.TIMESTAMP,A.OVERFLOWLOCATION, A.AREACODE, A.EXPORTTOSTORAGESYSTEM, StandardCheckinLocation, StandardPrewashLocation, StandardWMSOverflowLocation, A.LOCATIONTYPE_ID ";
            // The MAX subselect is NULL when no STANDARDLOCATIONPERPRODUCT row points at the
            // location, and otherwise returns the location's own ID. A positive value therefore
            // means the location is a standard location for at least one product.
            sqlStatement += " , slt.code, slt.factorydescription " +
                    " , (SELECT ltd.description FROM locationtype_desc ltd WHERE ltd.locationtype_id = slt.locationtype_id AND ltd.language_id = ?)"
                    +
                    ", (SELECT max(SLPP.Stockroomlocation_Id)\n" +
                    "         FROM Standardlocationperproduct SLPP\n" +
                    "        WHERE SLPP.Stockroomlocation_Id = A.stockroomlocation_id)\n";

            // COUNT always yields a number, and it is 0 when the location has no STOCKQUANTITY
            // rows.
            if (checkIfEmpty) {
                sqlStatement += ", (SELECT COUNT(distinct STOCKRESERVATIONPERGRADE_ID) FROM STOCKQUANTITY WHERE STOCKQUANTITY.STOCKROOMLOCATION_ID =  A.STOCKROOMLOCATION_ID) ";
            }

            // The left outer join keeps locations without a location type, whose type columns come
            // back NULL. WHERE 0=0 lets every optional condition be appended with a leading AND.
            sqlStatement +=
                    "FROM STOCKROOMLOCATION A LEFT OUTER JOIN Locationtype slt ON slt.locationtype_id = a.locationtype_id " +
                            "WHERE 0=0 ";

            //Retrieve the SQL Where Statement using the Selection Criteria
            //sent to the method
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());

            //Using the Retrieved SQL Statement Fill in the StockRoomLocation
            //table's where clause variable after the discovering how many
            //number of them are present in the statement
            if (sqlWhere != null) {
                doBindVariables(idx, stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList();
            while (rs.next()) {
                long id = rs.getLong(1);

                // The ID was already read from column 1, so the index is moved past it before the
                // stockroom column is read.
                int index = 1;

                index++;
                StockRoomLocation stockroomlocation = new StockRoomLocation(id);
                long id99 = rs.getLong(index++);
                // A NULL stockroom leaves the location without a StockRoom, instead of giving it a
                // StockRoom with the ID 0 that getLong would return.
                if (rs.wasNull()) {
                    stockroomlocation.setStockRoom(null);
                } else {
                    stockroomlocation.setStockRoom(new StockRoom(id99));
                }
                stockroomlocation.setRowCode(rs.getString(index++));
                stockroomlocation.setLocationCode(rs.getString(index++));
                stockroomlocation.setUniqueID(rs.getString(index++));
                stockroomlocation.setPickingSequence(rs.getInt(index++));
                stockroomlocation.setVolume(rs.getInt(index++));
                // Flags are stored as Y/N text. Anything other than Y, including NULL, reads as
                // false on these lines.
                stockroomlocation.setMakeEmpty("Y".equals(rs.getString(index++)));
                stockroomlocation.setDateLastInvCheck(rs.getDate(index++));
                stockroomlocation.setCycleCountGroup(rs.getString(index++));
                stockroomlocation.setSystemUserID(rs.getLong(index++));
                stockroomlocation.setTimestamp(rs.getTimestamp(index++));
                stockroomlocation.setOverflowLocation(rs.getString(index++).equals("Y"));
                stockroomlocation.setAreaCode(rs.getString(index++));

                stockroomlocation.setExportToStorageSystem(rs.getByte(index++));
                stockroomlocation.setStandardCheckinLocation("Y".equals(rs.getString(index++)));
                stockroomlocation.setStandardPrewashLocation("Y".equals(rs.getString(index++)));
                stockroomlocation.setStandardWMSOverflowLocation("Y".equals(rs.getString(index++)));


                // When the location has no type, the three type columns 20 to 22 are skipped, so
                // the index reaches column 23 on both branches.
                long idLoc = rs.getLong(index++);
                if (!rs.wasNull()) {
                    stockroomlocation.setLocationType(new LocationType(idLoc));
                    stockroomlocation.getLocationType().setCode(rs.getString(index++));
                    stockroomlocation.getLocationType().setFactoryDescription(rs.getString(index++));
                    stockroomlocation.getLocationType().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                } else {
                    index++;
                    index++;
                    index++;
                }

                // getLong returns 0 for a NULL marker, so the standard flag is false when no
                // standard link exists.
                stockroomlocation.setStandardLocation(rs.getLong(index++) > 0);

                // Without the count column, the increment only keeps the index in step; nothing
                // more is read.
                if (checkIfEmpty) {
                    stockroomlocation.setEmpty(rs.getLong(index++) == 0);
                } else {
                    index++;
                }

                al.add(stockroomlocation);

            }

        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
        } finally {
            //Close the result set and the statement objects
            DbUtils.close(rs, stmt);
        }

        //return the collection
        return al;

    }

    /**
     * Convenience form with no list of preselected locations, using the receive-items variant of
     * the overflow query.
     */
    @Override
    public ArrayList<StockRoomLocation> getAvailableLocations(SelectionCriteria sc, boolean selectJustNeeded) throws ServerArchipelException {
        return getAvailableLocations(sc, selectJustNeeded, null, true);
    }

    /**
     * Same as the two-argument form, but restricted to the given location IDs when that list is
     * not empty.
     */
    public ArrayList<StockRoomLocation> getAvailableLocations(SelectionCriteria sc, boolean selectJustNeeded, ArrayList alreadySelectedSRL) throws ServerArchipelException {
        return getAvailableLocations(sc, selectJustNeeded, alreadySelectedSRL, true);
    }

    /**
     * Re-runs the receive-items search limited to the already selected locations and reports
     * whether every one of them still qualifies. For example, if three IDs were selected and one
     * now fails the volume check, two come back and the answer is false. The search removes its
     * control keys from sc, so passing the same criteria object to a second search would lose
     * them.
     */
    @Override
    public boolean areLocationsStillValid(SelectionCriteria sc, ArrayList alreadySelectedSRL) throws ServerArchipelException {
        ArrayList locationsThatMatch = getAvailableLocations(sc, false, alreadySelectedSRL);

        if (locationsThatMatch.size() == alreadySelectedSRL.size()) return true;
        else return false;
    }

    /* alreadySelectedSRL, when given, restricts the result to those locations */
    @Override
    public ArrayList<StockRoomLocation> getAvailableLocations(
            SelectionCriteria sc, boolean selectJustNeeded, ArrayList alreadySelectedSRL, boolean receiveItems)
            throws ServerArchipelException {

        // Searches for locations that can take a product and returns them sorted by priority, then
        // by stocked items. Control values arrive as conditions in sc and are taken out and
        // removed before any SQL is built. Each value must have the exact boxed type cast below:
        // Long for IDs, Float for productVolumeUnits, Boolean for the flags. This parsing runs
        // before the try block, so a wrong type throws ClassCastException straight to the caller.
        // IDs left at -1 mean that filter is not applied.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null, stmtProduct = null;
        ResultSet rs = null, rsProduct = null;
        ArrayList<StockRoomLocation> al = null;

        boolean volumeCheck = false;
        long stockRoomID = -1;
        String area = null;
        long productID = -1;
        String productCode = null;
        float productVolumeUnits = -1;
        long sizeDefinitionID = -1;
        int priority = -1;
        // Defaults to the standard-location search; only an explicit false switches to overflow
        // locations.
        boolean standardVSOverflow = true;
        long customerRelatedID = -1;
        // Kept as the literal Y or N because it is written directly into the SQL text.
        String customerOwned = "N";
        String gradeAllowed = "";
        long locationTypeID = -1;
        boolean withoutQtyAndActualItemsOnStock = false;
        SelectionCriteria.ConditionObject co = null;
        if (sc != null) {
            co = sc.getConditionForField("volumeCheck");
            if (co != null) {
                volumeCheck = true;
                sc.removeCondition(co);
            } //volumeCheck

            co = sc.getConditionForField("stockRoomID");
            if (co != null) {
                stockRoomID = ((Long) (co.value)).longValue();
                sc.removeCondition(co);
            } //stockRoomID

            co = sc.getConditionForField("areaCode");
            if (co != null) {
                area = (String) co.value;
                sc.removeCondition(co);
            } //areaCode

            co = sc.getConditionForField("productID");
            if (co != null) {
                productID = ((Long) co.value).longValue();
                sc.removeCondition(co);
            } //productID

            co = sc.getConditionForField("productCode");
            if (co != null) {
                productCode = (String) co.value;
                sc.removeCondition(co);
            } //productCode

            co = sc.getConditionForField("productVolumeUnits");
            if (co != null) {
                productVolumeUnits = ((Float) co.value).floatValue();
                sc.removeCondition(co);
            } //productVolumeUnits

            co = sc.getConditionForField("sizeDefinitionID");
            if (co != null) {
                sizeDefinitionID = ((Long) co.value).longValue();
                sc.removeCondition(co);
            } //size id

            co = sc.getConditionForField("standardVSOverflow");
            if (co != null) {
                standardVSOverflow = ((Boolean) co.value).booleanValue();
                sc.removeCondition(co);
            } //standardVSOverflow

            co = sc.getConditionForField("customerRelatedID");
            if (co != null) {
                customerRelatedID = ((Long) co.value).longValue();
                sc.removeCondition(co);
            } //customerRelatedID

            co = sc.getConditionForField("customerOwned");
            if (co != null) {
                customerOwned = ((Boolean) co.value).booleanValue() ? "Y" : "N";
                sc.removeCondition(co);
            } //customerOwned

            co = sc.getConditionForField("gradeAllowed");
            if (co != null) {
                gradeAllowed = (String) co.value;
                sc.removeCondition(co);

                // The grade becomes a quoted SQL list item with inner apostrophes doubled. Grades
                // N and U also admit grade B, so N becomes 'N','B' while A stays 'A'. The list
                // feeds the IN clause in getStandardLocationStatement.
                gradeAllowed = "'" + String.valueOf(gradeAllowed).replace("'", "''") + "'";
                if ("'N'".equals(gradeAllowed) || "'U'".equals(gradeAllowed)) gradeAllowed += ",'B'";
            } //gradeAllowed

            co = sc.getConditionForField("locationTypeID");
            if (co != null) {
                locationTypeID = ((Long) co.value).longValue();
                sc.removeCondition(co);
            }

            // Only the presence of this key matters. When it is set, the two stock lookups per
            // location are skipped and the stocked count and quantity are not set.
            co = sc.getConditionForField("WithoutQtyAndActualItemsOnStock");
            if (co != null) {
                withoutQtyAndActualItemsOnStock = true;
                sc.removeCondition(co);
            }
        }

        try {
            String sqlAdditional = "  ";

            // A non-empty list restricts the statements to those location IDs, using a condition
            // built by getEquivalentORStatement on SRL.STOCKROOMLOCATION_ID. Otherwise the filler
            // is just blanks.
            if (alreadySelectedSRL != null && alreadySelectedSRL.size() > 0) {
                sqlAdditional = " AND " + getEquivalentORStatement("SRL.STOCKROOMLOCATION_ID", alreadySelectedSRL, false);
            }

            String sqlToGetOtherProduct = "";
            String sqlStatement = "";

            // Standard branch: the follow-up statement counts links of other products to the same
            // location. That count picks the label shown for each location further down.
            if (standardVSOverflow) {
                sqlToGetOtherProduct = " SELECT count(*) from STANDARDLOCATIONPERPRODUCT WHERE  STOCKROOMLOCATION_ID = ? AND PRODUCT_ID <> ? ";
                stmtProduct = con.prepareStatement(sqlToGetOtherProduct);

                sqlStatement = getStandardLocationStatement(sc, area, customerRelatedID,
                        customerOwned, gradeAllowed, locationTypeID, sqlAdditional);
            } else {
                // Overflow branch: the follow-up statement lists distinct codes of other products
                // stocked at the location. ROWNUM caps it at the largest number of stock
                // definitions any one product has in the stockroom.
                sqlToGetOtherProduct = "Select distinct PRODUCT.CODE from STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG, STOCKQUANTITY SQ, PRODUCT "
                        + "WHERE SDPI.STOCKDEFINITIONPERITEM_ID = SRPG.STOCKDEFINITIONPERITEM_ID AND "
                        + "      SRPG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID AND "
                        + "      SQ.STOCKROOMLOCATION_ID = ? AND SDPI.PRODUCT_ID <> ? AND "
                        + "      PRODUCT.PRODUCT_ID = SDPI.PRODUCT_ID AND "
                        + "\t\t\t SDPI.STOCKROOM_ID = ? and rownum < (select max(count(1))+1 from STOCKDEFINITIONPERITEM SDPI1 where SDPI1.STOCKROOM_ID = ? group by sdpi1.product_id)";
                stmtProduct = con.prepareStatement(sqlToGetOtherProduct);

                // Selects overflow locations of the stockroom that already hold stock of this
                // product and size under the same ownership and customer. Each row gets the
                // literal 'N' as its empty column and a fixed priority of 1.
                sqlStatement += "SELECT DISTINCT SRL.STOCKROOMLOCATION_ID, SRL.ROWCODE, SRL.LOCATIONCODE, SRL.AREACODE, SRL.VOLUME, "
                        + "'N', 1 priority "
                        + "FROM STOCKROOMLOCATION SRL, STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG, STOCKQUANTITY SQ "
                        + "WHERE SRL.STOCKROOM_ID = ? AND SRL.MAKEEMPTY <> 'Y' AND SRL.OVERFLOWLOCATION = 'Y' AND "
                        + "      SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID AND "
                        + "      SQ.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID AND "
                        + "      SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND "
                        + "      SDPI.STOCKROOM_ID = SRL.STOCKROOM_ID AND SDPI.PRODUCT_ID = ? AND "
                        + "      SDPI.SIZEDEFINITION_ID = ?  AND "
                        + "      SDPI.CUSTOMEROWNED = '" + customerOwned + "' AND " + (customerRelatedID > 0 ? " SDPI.CUSTOMER_ID = " + String.valueOf(customerRelatedID) : " nvl(SDPI.CUSTOMER_ID, 0) = 0 ");

                if (locationTypeID > 0) {
                    sqlStatement += "\tAND\tSRL.LOCATIONTYPE_ID = " + locationTypeID;
                }

                if (area != null) {
                    sqlStatement += "  AND SRL.AREACODE = '" + area.replace("'", "''") + "'";
                }

                // These three keys are read but left in sc, unlike the control keys above, so the
                // receive-items FROM/WHERE built below can read them again.
                co = sc.getConditionForField("noBlock");
                if (co != null)
                    sqlStatement += "    AND SRL.LOCATIONTYPE_ID <> " + 11;

                co = sc.getConditionForField("block");
                if (co != null)
                    sqlStatement += "    AND SRL.LOCATIONTYPE_ID = " + 11;

                co = sc.getConditionForField("noService");
                if (co != null)
                    sqlStatement += "    AND SRL.LOCATIONTYPE_ID <> " + 8;

                sqlStatement += sqlAdditional;

                // With receiveItems, the statement built above is discarded. It is replaced by the
                // ranked receive-items query over every overflow location of the stockroom, which
                // keeps the area, type and block filters but not the stock join or the customer
                // filter.
                if (receiveItems)
                    sqlStatement = getSqlStatementForReceiveItems() + getSqlFromWhereForReceiveItems(sc, area, locationTypeID, sqlAdditional);
            }

            stmt = con.prepareStatement(sqlStatement);

            // Placeholder order differs by shape. The standard and plain overflow statements both
            // take stockroom, product and size. The receive-items statement takes product, size
            // and 'N' for each of its two CASE tests, then stockroom and 'Y' twice for MAKEEMPTY
            // <> ? and OVERFLOWLOCATION = ?, nine in all.
            if (standardVSOverflow) {
                stmt.setLong(1, stockRoomID);
                stmt.setLong(2, productID);
                stmt.setLong(3, sizeDefinitionID);
            } else if (!receiveItems) {
                stmt.setLong(1, stockRoomID);
                stmt.setLong(2, productID);
                stmt.setLong(3, sizeDefinitionID);
            } else if (receiveItems) {
                int i = 1;
                stmt.setLong(i++, productID);
                stmt.setLong(i++, sizeDefinitionID);
                // The CASE tests always look only at stock that is not customer owned and has no
                // customer, whatever customerOwned and customerRelatedID say.
                stmt.setString(i++, "N");

                stmt.setLong(i++, productID);
                stmt.setLong(i++, sizeDefinitionID);
                stmt.setString(i++, "N");

                stmt.setLong(i++, stockRoomID);
                stmt.setString(i++, "Y");
                stmt.setString(i++, "Y");
            }

            rs = stmt.executeQuery();

            // getFetchSize only sizes the list; it does not limit how many rows are read.
            if (selectJustNeeded)
                al = new ArrayList<StockRoomLocation>(1);
            else
                al = new ArrayList<StockRoomLocation>(rs.getFetchSize());

            // With selectJustNeeded, the loop stops once one location has been accepted. The
            // result is therefore the first qualifying row in SQL order, and the later sort cannot
            // change which one it is. The standard and receive-items shapes order by priority; the
            // plain overflow shape has no ORDER BY.
            while (rs.next() && (!selectJustNeeded || al.size() != 1))
            {
                int i = 1;
                StockRoomLocation stockroomlocation = new StockRoomLocation(rs.getLong(i++));

                // Locations already in the list, by StockRoomLocation.equals, are skipped in every
                // shape except the receive-items overflow shape.
                if ((!receiveItems || standardVSOverflow) && al.contains(stockroomlocation))
                    continue;

                stockroomlocation.setRowCode(rs.getString(i++));
                stockroomlocation.setLocationCode(rs.getString(i++));
                stockroomlocation.setAreaCode(rs.getString(i++));
                stockroomlocation.setVolume(rs.getInt(i++));

                // The receive-items shape has no empty column, so its column 6 is the priority.
                // The other shapes carry a literal 'N' there, which makes empty false, and keep
                // the priority in column 7.
                if (!receiveItems || standardVSOverflow) stockroomlocation.setEmpty("Y".equals(rs.getString(i++)));

                stockroomlocation.setOverflowLocation(!standardVSOverflow);

                priority = rs.getInt(i++);
                stockroomlocation.setPriority(priority);
                // In the receive-items shape, priority 3 means the location has no STOCKQUANTITY
                // row, and that alone marks it empty.
                if (receiveItems && !standardVSOverflow) stockroomlocation.setEmpty(priority == 3);

                boolean addToArrayList = true;
                // Capacity check, run only for receive-items searches. A location with volume 100
                // and used volume 40 (unique plus non-unique) has 60 left. With productVolumeUnits
                // 7.5, the float division gives 8 items, and the location is kept with both values
                // stored. A full or over-full location gives 0 or less, is clamped to 0 and is
                // left out.
                if (volumeCheck && receiveItems) {
                    long usedVolume = getUsedVolume(stockroomlocation.getID(), true);

                    long availableVolume = stockroomlocation.getVolume() - usedVolume;

                    long howManyItemsWouldFit = (long) (availableVolume / productVolumeUnits);

                    if (howManyItemsWouldFit < 0) {
                        howManyItemsWouldFit = 0;
                    }

                    if (howManyItemsWouldFit > 0) {
                        stockroomlocation.setEmptyVolumeAvailable(availableVolume);
                        stockroomlocation.setHowManyItemsWouldFit(howManyItemsWouldFit);
                    } else {
                        addToArrayList = false;
                    }
                }

                // Starts blank, so locations that receive no label below show an empty string.
                stockroomlocation.setProductCodeToDisplay("");

                if (addToArrayList) {
                    // Standard shape: if any other product has a standard link to this location,
                    // the msgProduct1 text is shown instead of the product code.
                    if (standardVSOverflow) {
                        stmtProduct.setLong(1, stockroomlocation.getID());
                        stmtProduct.setLong(2, productID);
                        rsProduct = stmtProduct.executeQuery();

                        if (rsProduct.next() && rsProduct.getInt(1) > 0)
                            stockroomlocation.setProductCodeToDisplay(getResourceBundle().getString("msgProduct1"));
                        else
                            stockroomlocation.setProductCodeToDisplay(productCode);
                    } else if (priority != 3) {
                        stmtProduct.setLong(1, stockroomlocation.getID());
                        stmtProduct.setLong(2, productID);
                        stmtProduct.setLong(3, stockRoomID);
                        stmtProduct.setLong(4, stockRoomID);
                        rsProduct = stmtProduct.executeQuery();

                        // Priorities 1 and 2 mean this product is already stored there. They show
                        // msgProduct1 when another product shares the location, and the product
                        // code otherwise.
                        if (priority == 1 || priority == 2) {
                            if (rsProduct.next() && rsProduct.getString(1) != null && !rs.wasNull())
                                stockroomlocation.setProductCodeToDisplay(getResourceBundle().getString("msgProduct1"));
                            else
                                stockroomlocation.setProductCodeToDisplay(productCode);
                        }
                        else {
                            // Priority 4 means the location holds only other products. It shows
                            // that product's code when there is exactly one, and msgProduct2 as
                            // soon as a second code follows.
                            if (rsProduct.next()) {
                                stockroomlocation.setProductCodeToDisplay(rsProduct.getString(1));

                                if (rsProduct.next())
                                    stockroomlocation.setProductCodeToDisplay(getResourceBundle().getString("msgProduct2"));
                            }
                        }
                    }

                    // Two stock lookups per location. Product -1 counts all products and gives the
                    // stocked count used as the sort tie-breaker; the second lookup counts this
                    // product alone for the quantity, and runs only when a product ID was given.
                    if (!withoutQtyAndActualItemsOnStock) {
                        long actualItemsOnStock = pdStockRoom.getActualStockPerStandardLocation(stockroomlocation.getID(), -1, customerOwned.equals("Y"), customerRelatedID);
                        stockroomlocation.setNoOfItemsStocked(actualItemsOnStock);

                        if (productID > 0) {
                            long quantity = pdStockRoom.getActualStockPerStandardLocation(stockroomlocation.getID(), productID, customerOwned.equals("Y"), customerRelatedID);
                            stockroomlocation.setQuantity(quantity);
                        }
                    }
                    al.add(stockroomlocation);
                }

            }
        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
        } finally {
            // Closes the follow-up statement and the last result set it produced; DbUtils.close
            // handles the main pair.
            try {
                //Close the result set and the statement objects
                DbUtils.close(rs, stmt);
                if (rsProduct != null) rsProduct.close();
                if (stmtProduct != null) stmtProduct.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        if (al != null) {
            // Sorting runs after the database resources are released: priority ascending, then
            // more stocked items first.
            Collections.sort(al, new MyLocationComparator());

            // Copies the single element into a fresh list. An empty search returns the empty list
            // itself.
            if (selectJustNeeded) {
                ArrayList<StockRoomLocation> al2 = new ArrayList<StockRoomLocation>(1);

                if (al.size() > 0) {
                    al2.add((StockRoomLocation) al.get(0));
                    return al2;
                }
            }
        }

        return al;
    }

    @Override
    public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {

        // Runs the same location search as getAvailableLocations, but splits the statement into a
        // select list and a FROM/WHERE tail. persistenceDelegateHelper.prepareDynamicSql receives
        // both, the criteria left in sc and the key column, and returns the SQL that is run. If
        // isCountSelect(sc) holds, the result is a one-element list holding the count as a Long.
        // Here receiveItems comes from an optional receiveItems condition and defaults to false.
        // There is no list of preselected IDs, and the result is never cut to one element.
        Connection con = Transaction.getConnection();
        //create the Prepared Statements
        PreparedStatement stmt = null, stmtProduct = null;
        //variable to hold result set
        ResultSet rs = null, rsProduct = null;
        //Array List to return collection
        ArrayList al = null;

        boolean volumeCheck = false;
        long stockRoomID = -1;
        String area = null;
        long productID = -1;
        String productCode = null;
        float productVolumeUnits = -1;
        long sizeDefinitionID = -1;
        int priority = -1;
        boolean standardVSOverflow = true;
        long customerRelatedID = -1;
        String customerOwned = "N";
        String gradeAllowed = "";
        long locationTypeID = -1;
        boolean withoutQtyAndActualItemsOnStock = false;
        boolean receiveItems = false;
        SelectionCriteria.ConditionObject co = null;
        // Control keys are parsed and removed exactly as in getAvailableLocations, so they are
        // gone from sc before prepareDynamicSql receives the criteria. A wrong boxed type again
        // throws to the caller, because this runs before the try block.
        if (sc != null) {
            co = sc.getConditionForField("volumeCheck");
            if (co != null) {
                volumeCheck = true;
                sc.removeCondition(co);
            } //volumeCheck

            co = sc.getConditionForField("stockRoomID");
            if (co != null) {
                stockRoomID = ((Long) (co.value)).longValue();
                sc.removeCondition(co);
            } //stockRoomID

            co = sc.getConditionForField("areaCode");
            if (co != null) {
                area = (String) co.value;
                sc.removeCondition(co);
            } //areaCode

            co = sc.getConditionForField("productID");
            if (co != null) {
                productID = ((Long) co.value).longValue();
                sc.removeCondition(co);
            } //productID

            co = sc.getConditionForField("productCode");
            if (co != null) {
                productCode = (String) co.value;
                sc.removeCondition(co);
            } //productCode

            co = sc.getConditionForField("productVolumeUnits");
            if (co != null) {
                productVolumeUnits = ((Float) co.value).floatValue();
                sc.removeCondition(co);
            } //productVolumeUnits

            co = sc.getConditionForField("sizeDefinitionID");
            if (co != null) {
                sizeDefinitionID = ((Long) co.value).longValue();
                sc.removeCondition(co);
            } //size id

            co = sc.getConditionForField("standardVSOverflow");
            if (co != null) {
                standardVSOverflow = ((Boolean) co.value).booleanValue();
                sc.removeCondition(co);
            } //standardVSOverflow

            co = sc.getConditionForField("customerRelatedID");
            if (co != null) {
                customerRelatedID = ((Long) co.value).longValue();
                sc.removeCondition(co);
            } //customerRelatedID

            co = sc.getConditionForField("customerOwned");
            if (co != null) {
                customerOwned = ((Boolean) co.value).booleanValue() ? "Y" : "N";
                sc.removeCondition(co);
            } //customerOwned

            co = sc.getConditionForField("gradeAllowed");
            if (co != null) {
                gradeAllowed = (String) co.value;
                sc.removeCondition(co);

                gradeAllowed = "'" + String.valueOf(gradeAllowed).replace("'", "''") + "'";
                if ("'N'".equals(gradeAllowed) || "'U'".equals(gradeAllowed)) gradeAllowed += ",'B'";
            } //gradeAllowed

            co = sc.getConditionForField("locationTypeID");
            if (co != null) {
                locationTypeID = ((Long) co.value).longValue();
                sc.removeCondition(co);
            }

            co = sc.getConditionForField("WithoutQtyAndActualItemsOnStock");
            if (co != null) {
                withoutQtyAndActualItemsOnStock = true;
                sc.removeCondition(co);
            }

        }

        try {
            String sqlAdditional = "  ";
            String sqlFromWhere = "";
            String sqlToGetOtherProduct = "";
            String sqlStatement = "";

            if (standardVSOverflow) {
                sqlToGetOtherProduct = " SELECT count(*) from STANDARDLOCATIONPERPRODUCT WHERE  STOCKROOMLOCATION_ID = ? AND PRODUCT_ID <> ? ";
                stmtProduct = con.prepareStatement(sqlToGetOtherProduct);

                sqlStatement = getStandardLocationStatement(sc, area, customerRelatedID,
                        customerOwned, gradeAllowed, locationTypeID, sqlAdditional);
                // The FROM/WHERE tail starts at the first lowercase 'from ' of the standard
                // statement, the one after SLPP.PRIORITY. It keeps that statement's ORDER BY
                // SLPP.PRIORITY.
                sqlFromWhere = sqlStatement.substring(sqlStatement.indexOf("from "));
            } else {
                sqlToGetOtherProduct = "Select distinct PRODUCT.CODE from STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG, STOCKQUANTITY SQ, PRODUCT "
                        + "WHERE SDPI.STOCKDEFINITIONPERITEM_ID = SRPG.STOCKDEFINITIONPERITEM_ID AND "
                        + "      SRPG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID AND "
                        + "      SQ.STOCKROOMLOCATION_ID = ? AND SDPI.PRODUCT_ID <> ? AND "
                        + "      PRODUCT.PRODUCT_ID = SDPI.PRODUCT_ID AND "
                        + "\t\t\t SDPI.STOCKROOM_ID = ? and rownum < (select max(count(1))+1 from STOCKDEFINITIONPERITEM SDPI1 where SDPI1.STOCKROOM_ID = ? group by sdpi1.product_id)";
                stmtProduct = con.prepareStatement(sqlToGetOtherProduct);

                sqlStatement = "SELECT DISTINCT SRL.STOCKROOMLOCATION_ID, SRL.ROWCODE, SRL.LOCATIONCODE, SRL.AREACODE, SRL.VOLUME, "
                        + "'N', 1 priority ";

                // The overflow tail is built separately so it can be handed to prepareDynamicSql
                // alongside the full statement.
                sqlFromWhere += "FROM STOCKROOMLOCATION SRL, STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG, STOCKQUANTITY SQ "
                        + "WHERE SRL.STOCKROOM_ID = ? AND SRL.MAKEEMPTY <> 'Y' AND SRL.OVERFLOWLOCATION = 'Y' AND "
                        + "      SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID AND "
                        + "      SQ.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID AND "
                        + "      SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND "
                        + "      SDPI.STOCKROOM_ID = SRL.STOCKROOM_ID AND SDPI.PRODUCT_ID = ? AND "
                        + "      SDPI.SIZEDEFINITION_ID = ?  AND "
                        + "      SDPI.CUSTOMEROWNED = '" + customerOwned + "' AND " + (customerRelatedID > 0 ? " SDPI.CUSTOMER_ID = " + String.valueOf(customerRelatedID) : " nvl(SDPI.CUSTOMER_ID, 0) = 0 ");

                if (locationTypeID > 0) {
                    sqlFromWhere += "\tAND\tSRL.LOCATIONTYPE_ID = " + locationTypeID;
                }

                if (area != null) {
                    sqlFromWhere += "  AND SRL.AREACODE = '" + area.replace("'", "''") + "'";
                }

                // Unlike getAvailableLocations, these keys are removed from sc, so they are no
                // longer among the criteria passed to prepareDynamicSql.
                co = sc.getAndRemoveCondition("noBlock");
                if (co != null)
                    sqlFromWhere += "    AND SRL.LOCATIONTYPE_ID <> " + 11;

                co = sc.getAndRemoveCondition("block");
                if (co != null)
                    sqlFromWhere += "    AND SRL.LOCATIONTYPE_ID = " + 11;

                co = sc.getAndRemoveCondition("noService");
                if (co != null)
                    sqlFromWhere += "    AND SRL.LOCATIONTYPE_ID <> " + 8;

                sqlFromWhere += sqlAdditional;
                sqlStatement += sqlFromWhere;

                // Only an explicit receiveItems condition turns on the ranked receive-items query;
                // its value must be a Boolean.
                co = sc.getAndRemoveCondition("receiveItems");
                if (co != null) {
                    receiveItems = (boolean) (Boolean) co.value;
                }

                if (receiveItems) {
                    sqlStatement = getSqlStatementForReceiveItems();
                    sqlFromWhere = getSqlFromWhereForReceiveItems(sc, area, locationTypeID, sqlAdditional);
                    sqlStatement += sqlFromWhere;
                }
            }

            // The full statement, its FROM/WHERE tail and the key column SRL.STOCKROOMLOCATION_ID
            // go to the helper. The SQL it returns is what gets prepared.
            String sqlToEx = persistenceDelegateHelper.prepareDynamicSql(sc,
                    sqlFromWhere,
                    "", "SRL.STOCKROOMLOCATION_ID", this, sqlStatement);

            stmt = con.prepareStatement(sqlToEx);

            if (standardVSOverflow) {
                stmt.setLong(1, stockRoomID);
                stmt.setLong(2, productID);
                stmt.setLong(3, sizeDefinitionID);
            } else if (!receiveItems) {
                stmt.setLong(1, stockRoomID);
                stmt.setLong(2, productID);
                stmt.setLong(3, sizeDefinitionID);
            } else if (receiveItems) {
                int i = 1;
                // For a count, the six CASE placeholders of the select list are not bound, so the
                // counted SQL must start its placeholders at the stockroom of the tail.
                if (!isCountSelect(sc)) {
                    stmt.setLong(i++, productID);
                    stmt.setLong(i++, sizeDefinitionID);
                    stmt.setString(i++, "N");

                    stmt.setLong(i++, productID);
                    stmt.setLong(i++, sizeDefinitionID);
                    stmt.setString(i++, "N");
                }
                stmt.setLong(i++, stockRoomID);
                stmt.setString(i++, "Y");
                stmt.setString(i++, "Y");
            }

            doBindRowLoadVariables(stmt, sc);
            rs = stmt.executeQuery();

            al = new ArrayList(rs.getFetchSize());

            // For a count query, the first row's single column is the answer. Returning from
            // inside the try block still runs the finally block that closes the statements.
            if (isCountSelect(sc) && rs.next()) {
                al.add(rs.getLong(1));
                return al;
            }

            while (rs.next()) {
                int i = 1;
                StockRoomLocation stockroomlocation = new StockRoomLocation(rs.getLong(i++));

                if ((!receiveItems || standardVSOverflow) && al.contains(stockroomlocation))
                    continue;

                stockroomlocation.setRowCode(rs.getString(i++));
                stockroomlocation.setLocationCode(rs.getString(i++));
                stockroomlocation.setAreaCode(rs.getString(i++));
                stockroomlocation.setVolume(rs.getInt(i++));

                if (!receiveItems || standardVSOverflow) stockroomlocation.setEmpty("Y".equals(rs.getString(i++)));

                stockroomlocation.setOverflowLocation(!standardVSOverflow);

                priority = rs.getInt(i++);
                stockroomlocation.setPriority(priority);
                if (receiveItems && !standardVSOverflow) stockroomlocation.setEmpty(priority == 3);

                boolean addToArrayList = true;
                if (volumeCheck && receiveItems) {
                    long usedVolume = getUsedVolume(stockroomlocation.getID(), true);

                    long availableVolume = stockroomlocation.getVolume() - usedVolume;

                    long howManyItemsWouldFit = (long) (availableVolume / productVolumeUnits);

                    if (howManyItemsWouldFit < 0) {
                        howManyItemsWouldFit = 0;
                    }

                    if (howManyItemsWouldFit > 0) {
                        stockroomlocation.setEmptyVolumeAvailable(availableVolume);
                        stockroomlocation.setHowManyItemsWouldFit(howManyItemsWouldFit);
                    } else {
                        addToArrayList = false;
                    }
                }

                stockroomlocation.setProductCodeToDisplay("");

                if (addToArrayList) {
                    if (standardVSOverflow) {
                        stmtProduct.setLong(1, stockroomlocation.getID());
                        stmtProduct.setLong(2, productID);
                        rsProduct = stmtProduct.executeQuery();

                        if (rsProduct.next() && rsProduct.getInt(1) > 0)
                            stockroomlocation.setProductCodeToDisplay(getResourceBundle().getString("msgProduct1"));
                        else
                            stockroomlocation.setProductCodeToDisplay(productCode);
                    } else if (priority != 3) {
                        stmtProduct.setLong(1, stockroomlocation.getID());
                        stmtProduct.setLong(2, productID);
                        stmtProduct.setLong(3, stockRoomID);
                        stmtProduct.setLong(4, stockRoomID);
                        rsProduct = stmtProduct.executeQuery();

                        if (priority == 1 || priority == 2) {
                            if (rsProduct.next() && rsProduct.getString(1) != null && !rs.wasNull())
                                stockroomlocation.setProductCodeToDisplay(getResourceBundle().getString("msgProduct1"));
                            else
                                stockroomlocation.setProductCodeToDisplay(productCode);
                        }
                        else {
                            if (rsProduct.next()) {
                                stockroomlocation.setProductCodeToDisplay(rsProduct.getString(1));

                                if (rsProduct.next())
                                    stockroomlocation.setProductCodeToDisplay(getResourceBundle().getString("msgProduct2"));
                            }
                        }
                    }

                    if (!withoutQtyAndActualItemsOnStock) {
                        long actualItemsOnStock = pdStockRoom.getActualStockPerStandardLocation(stockroomlocation.getID(), -1, customerOwned.equals("Y"), customerRelatedID);
                        stockroomlocation.setNoOfItemsStocked(actualItemsOnStock);

                        if (productID > 0) {
                            long quantity = pdStockRoom.getActualStockPerStandardLocation(stockroomlocation.getID(), productID, customerOwned.equals("Y"), customerRelatedID);
                            stockroomlocation.setQuantity(quantity);
                        }
                    }
                    al.add(stockroomlocation);
                }

            }
        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                //Close the result set and the statement objects
                DbUtils.close(rs, stmt);
                if (rsProduct != null) rsProduct.close();
                if (stmtProduct != null) stmtProduct.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        // Sorted like getAvailableLocations, but never trimmed to a single element.
        if (al != null) {
            Collections.sort(al, new MyLocationComparator());
        }
        //return the collection
        return al;

    }

    /**
     * Builds the FROM/WHERE tail of the receive-items query over the locations of one stockroom.
     * It has three placeholders that the caller binds as stockroom, 'Y' for MAKEEMPTY <> ? and 'Y'
     * for OVERFLOWLOCATION = ?. The block and service keys are read from sc without being removed,
     * and the area is quoted with apostrophes doubled. ORDER BY priority, the CASE alias from
     * getSqlStatementForReceiveItems, is added only when sc is not a count select.
     */
    private String getSqlFromWhereForReceiveItems(SelectionCriteria sc, String area, long locationTypeID, String sqlAdditional) {
        String sqlFromWhere = "" +
                "  from STOCKROOMLOCATION SRL\n" +
                " where SRL.STOCKROOM_ID = ?\n" +
                "   and SRL.MAKEEMPTY <>?\n" +
                "   and SRL.OVERFLOWLOCATION = ?\n";

        SelectionCriteria.ConditionObject co = sc.getConditionForField("noBlock");
        if (co != null)
            sqlFromWhere += "    AND SRL.LOCATIONTYPE_ID <> " + 11;

        co = sc.getConditionForField("block");
        if (co != null)
            sqlFromWhere += "    AND SRL.LOCATIONTYPE_ID = " + 11;

        co = sc.getConditionForField("noService");
        if (co != null)
            sqlFromWhere += "    AND SRL.LOCATIONTYPE_ID <> " + 8;

        if (area != null) {
            sqlFromWhere += "  AND SRL.AREACODE = '" + area.replace("'", "''") + "'";
        }

        if (locationTypeID > 0) {
            sqlFromWhere += "  AND SRL.LOCATIONTYPE_ID = " + locationTypeID;
        }

        // sqlAdditional is appended before the ORDER BY, so it must be empty or a condition that
        // starts with AND.
        sqlFromWhere += sqlAdditional;

        if (!isCountSelect(sc))
            sqlFromWhere += " ORDER BY priority ";
        return sqlFromWhere;
    }

    /**
     * Select list of the receive-items query: five location columns and a PRIORITY computed per
     * location. The priority is 1 when the location holds this product in this size, 2 when it
     * holds this product in another size, 3 when it has no STOCKQUANTITY row at all, and 4
     * otherwise. It has six placeholders: product, size and customer-owned flag for each of the
     * first two tests. No empty column is selected, so the priority is the sixth column.
     */
    private String getSqlStatementForReceiveItems() {
        String sqlStatement = "select distinct SRL.STOCKROOMLOCATION_ID,\n" +
                "                SRL.ROWCODE,\n" +
                "                SRL.LOCATIONCODE,\n" +
                "                SRL.AREACODE,\n" +
                "                SRL.VOLUME,\n" +
                "                case when(exists (select 1\n" +
                "                                    from STOCKDEFINITIONPERITEM   SDPI1,\n" +
                "                                         STOCKRESERVATIONPERGRADE SRPG,\n" +
                "                                         STOCKQUANTITY            SQ\n" +
                "                                   where SDPI1.PRODUCT_ID = ?\n" +
                "                                     and SDPI1.SIZEDEFINITION_ID = ?\n" +
                "                                     and SDPI1.STOCKDEFINITIONPERITEM_ID = SRPG.STOCKDEFINITIONPERITEM_ID\n" +
                "                                     and SQ.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID\n" +
                "                                     and SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID\n" +
                "                                     and SDPI1.CUSTOMEROWNED = ?\n" +
                "                                     and NVL(SDPI1.CUSTOMER_ID, 0) = 0)) then 1\n" +
                "                     when(exists (select 1\n" +
                "                                       from STOCKDEFINITIONPERITEM   SDPI1,\n" +
                "                                            STOCKRESERVATIONPERGRADE SRPG,\n" +
                "                                            STOCKQUANTITY            SQ\n" +
                "                                      where SDPI1.STOCKDEFINITIONPERITEM_ID = SDPI1.STOCKDEFINITIONPERITEM_ID\n" +
                "                                        and SDPI1.PRODUCT_ID = ?\n" +
                "                                        and SDPI1.SIZEDEFINITION_ID <> ?\n" +
                "                                        and SDPI1.STOCKDEFINITIONPERITEM_ID = SRPG.STOCKDEFINITIONPERITEM_ID\n" +
                "                                        and SQ.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID\n" +
                "                                        and SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID\n" +
                "                                        and SDPI1.CUSTOMEROWNED = ?\n" +
                "                                        and NVL(SDPI1.CUSTOMER_ID, 0) = 0)) then 2\n" +
                "                       when(not exists (select 1\n" +
                "                                               from STOCKQUANTITY\n" +
                "                                             where STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID)) then 3\n" +
                "                        else 4 \r\n" +
                "                end PRIORITY\n";

        return sqlStatement;
    }

    /**
     * Builds the standard-location query: active links of one product to non-overflow,
     * non-make-empty locations of the stockroom. A link qualifies if it applies to all sizes
     * (DEFINEPERSIZE = 'N') or has a STANDARDLOCATIONPERSIZE row for the size. Its three
     * placeholders are stockroom, product and size, in that order. gradeAllowed must already be a
     * quoted list such as 'N','B', and an empty string drops the grade filter. sc may be null.
     */
    protected String getStandardLocationStatement(SelectionCriteria sc, String area, long customerRelatedID,
                                                  String customerOwned, String gradeAllowed, long locationTypeID, String sqlAdditional) {
        String sqlStatement = "";
        sqlStatement = "select distinct SRL.STOCKROOMLOCATION_ID, SRL.ROWCODE, SRL.LOCATIONCODE, SRL.AREACODE, SRL.VOLUME, " +
                "'N', SLPP.PRIORITY from " +
                "STOCKROOMLOCATION SRL, STANDARDLOCATIONPERPRODUCT SLPP " +
                "where SRL.STOCKROOM_ID = ? and  " +
                "SRL.MAKEEMPTY <> 'Y' and  " +
                "SRL.OVERFLOWLOCATION <> 'Y' and  " +
                "SLPP.ACTIVE = 'Y' and   " +
                "SLPP.PRODUCT_ID = ? and  " +
                "SRL.STOCKROOMLOCATION_ID = SLPP.STOCKROOMLOCATION_ID and  " +
                "(SLPP.DEFINEPERSIZE = 'N' or  " +
                " exists (select 1 from STANDARDLOCATIONPERSIZE SLPS where   " +
                "\t\t\t\t\tSLPP.STANDARDLOCATIONPERPRODUCT_ID = SLPS.STANDARDLOCATIONPERPRODUCT_ID and            " +
                "SLPS.SIZEDEFINITION_ID = ? )) " +
                (!gradeAllowed.equals("") ? " and SLPP.ALLOWEDGRADE IN (" + gradeAllowed + ") " : "") +
                " and SLPP.CUSTOMEROWNED = '" + customerOwned + "' and " + (customerRelatedID > 0 ? " SLPP.CUSTOMER_ID = " + String.valueOf(customerRelatedID) : " nvl(SLPP.CUSTOMER_ID, 0) = 0 ");

        if (locationTypeID > 0) {
            sqlStatement += "\tand\tSRL.LOCATIONTYPE_ID = " + locationTypeID;
        }

        if (area != null) {
            sqlStatement += " and SRL.AREACODE = '" + area.replace("'", "''") + "'";
        }

        if (sc != null) {
            SelectionCriteria.ConditionObject co = sc.getConditionForField("noBlock");
            if (co != null)
                sqlStatement += " and SRL.LOCATIONTYPE_ID <> " + 11;

            co = sc.getConditionForField("block");
            if (co != null)
                sqlStatement += " and SRL.LOCATIONTYPE_ID = " + 11;

            co = sc.getConditionForField("noService");
            if (co != null)
                sqlStatement += " and SRL.LOCATIONTYPE_ID <> " + 8;
        }

        // sqlAdditional goes before the ORDER BY, so it must be blanks or a condition starting
        // with AND. Rows come back with the lowest SLPP.PRIORITY first.
        sqlStatement += sqlAdditional + " order by SLPP.PRIORITY ";

        return sqlStatement;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, StockRoomLocation po)
            throws Exception {

        // Fills an existing location from one LOAD row. Only the ID is bound; the early index
        // increment has no effect because reading restarts at column 2. A missing row raises an
        // SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND as its vendor code. Only the
        // result set is closed here; the statement is passed in by the caller.
        int index = 1;
        StockRoomLocation stockroomlocation = po;

        stmt.setLong(1, stockroomlocation.getID());
        index++;
        ResultSet rs = null;

        try {
            rs = stmt.executeQuery();

            if (rs.next()) {
                index = 2;

                long id99 = rs.getLong(index++);
                if (rs.wasNull()) {
                    stockroomlocation.setStockRoom(null);
                } else {
                    stockroomlocation.setStockRoom(new StockRoom(id99));
                }
                stockroomlocation.setRowCode(rs.getString(index++));
                stockroomlocation.setLocationCode(rs.getString(index++));
                stockroomlocation.setUniqueID(rs.getString(index++));
                stockroomlocation.setPickingSequence(rs.getInt(index++));
                stockroomlocation.setVolume(rs.getInt(index++));
                stockroomlocation.setMakeEmpty("Y".equals(rs.getString(index++)));
                stockroomlocation.setDateLastInvCheck(rs.getDate(index++));
                stockroomlocation.setCycleCountGroup(rs.getString(index++));
                stockroomlocation.setSystemUserID(rs.getLong(index++));
                stockroomlocation.setTimestamp(rs.getTimestamp(index++));
                // LOAD returns LOCATIONTYPE_ID before AREACODE, so the type is read here, earlier
                // than in getCollection.
                stockroomlocation.setOverflowLocation(rs.getString(index++).equals("Y"));

                long idLoc = rs.getLong(index++);
                // A NULL type leaves the location type unset, instead of creating a type with ID
                // 0.
                if (!rs.wasNull()) stockroomlocation.setLocationType(new LocationType(idLoc));

                stockroomlocation.setAreaCode(rs.getString(index++));

                stockroomlocation.setExportToStorageSystem(rs.getByte(index++));
                stockroomlocation.setStandardCheckinLocation("Y".equals(rs.getString(index++)));
                stockroomlocation.setStandardPrewashLocation("Y".equals(rs.getString(index++)));
                stockroomlocation.setStandardWMSOverflowLocation("Y".equals(rs.getString(index++)));
            }
            else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadStockRoomLocation(StockRoomLocation po, SelectionCriteria sc) throws ServerArchipelException {
        // Loads the row through the base class. It then replaces the product list with standard
        // links fetched by the standard-location delegate using the caller's criteria as given, so
        // sc decides which links come back. Finally, genericLoadInfo fills in the location type
        // when one is present.
        StockRoomLocation stockroomlocation = po;
        loadInfo(stockroomlocation);

        stockroomlocation.setAllProducts(pdStandardLocationPerProduct.getCollection(sc, false, -1L, false));
        if (stockroomlocation.getLocationType() != null) {
            genericLoadInfo(stockroomlocation.getLocationType());
        }

    }

    @Override
    public void loadDetails(StockRoomLocation po) throws ServerArchipelException {

        // Refreshes only the dependent data: the standard product links loaded by this location's
        // ID, and the full location type. The location's own columns are not reread.
        StockRoomLocation stockroomlocation = po;

        stockroomlocation.setAllProducts(genericLoadAll(stockroomlocation.getID(), StandardLocationPerProduct.class));
        if (stockroomlocation.getLocationType() != null) {
            genericLoadInfo(stockroomlocation.getLocationType());
        }
    }

    public long createOrStore(PreparedStatement stmt,
                              StockRoomLocation po, long sysUserID, boolean createOperation)
            throws Exception {
        // Binds one location for CREATE or STORE and runs it. For create, a new ID from
        // getTableNextID becomes placeholder 1 and is set on the object, so the columns run from 2
        // to 19. For store, the columns start at 1 and the ID is bound last, as 19. The return
        // value is the new ID on create and 0 on store.
        long id = 0;
        int index = 1;
        StockRoomLocation stockroomlocation = po;

        if (createOperation) {
            id = getTableNextID(Transaction.getConnection(), "STOCKROOMLOCATION");
            stmt.setLong(index++, id);
            po.setID(id);
        }

        // A location without a stockroom is written as NULL, which loadInfo turns back into a null
        // stockroom.
        if (stockroomlocation.getStockRoom() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, stockroomlocation.getStockRoom().getID());
        }
        // The index moves on outside the if/else, so both branches fill the same slot.
        index++;

        stmt.setString(index++, stockroomlocation.getRowCode());

        stmt.setString(index++, stockroomlocation.getLocationCode());

        stmt.setString(index++, stockroomlocation.getUniqueID());

        stmt.setInt(index++, stockroomlocation.getPickingSequence());

        stmt.setInt(index++, stockroomlocation.getVolume());

        stmt.setString(index++, stockroomlocation.isMakeEmpty() ? "Y" : "N");

        stmt.setDate(index++, stockroomlocation.getDateLastInvCheck());

        stmt.setString(index++, stockroomlocation.getCycleCountGroup());

        // The user and the write time always come from the argument and the clock, never from the
        // object, so LOCK_AND_GET_UPD_INFO and loadInfo see the last write.
        stmt.setLong(index++, sysUserID);

        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        stmt.setString(index++, stockroomlocation.isOverflowLocation() ? "Y" : "N");

        if (stockroomlocation.getLocationType() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, stockroomlocation.getLocationType().getID());
        }
        index++;
        stmt.setString(index++, stockroomlocation.getAreaCode());

        stmt.setByte(index++, stockroomlocation.getExportToStorageSystem());

        stmt.setString(index++, stockroomlocation.isStandardCheckinLocation() ? "Y" : "N");
        stmt.setString(index++, stockroomlocation.isStandardPrewashLocation() ? "Y" : "N");
        stmt.setString(index++, stockroomlocation.isStandardWMSOverflowLocation() ? "Y" : "N");

        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }

        int rows = stmt.executeUpdate();

        // An update that touches no row raises an SQLException with NO_DATA_FOUND; an insert never
        // checks the row count.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return id;
    }

    @Override
    public long create(PreparedStatement stmt,  //no PK null
                       StockRoomLocation po, long sysUserID) throws Exception {
        // Insert path. The object receives its new ID before the insert runs, so the after-create
        // hook can key the product links by it.
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt,   //has PK not null
                      StockRoomLocation po, long sysUserID) throws Exception {
        // Update path. The ID already on the object selects the row.
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public String getDBColumnByProperty(String property) {

        // Maps a criteria property name to the SQL expression getSQLWhere writes for it. Several
        // names already carry a query alias: A. for getCollection, and slp., srl. and sdpi. as
        // used in getAllStockRoomLocationWithSPL. locationType is qualified with the full table
        // name because the location type table also has a LOCATIONTYPE_ID column. Any name not
        // listed throws IllegalArgumentException.
        if (property.equals("stockRoom")) {
            return "STOCKROOM_ID";
        } else if (property.equals("makeEmpty")) {
            return "MAKEEMPTY";
        } else if (property.equals("rowCode")) {
            return "ROWCODE";
        } else if (property.equals("locationCode")) {
            return "LOCATIONCODE";
        } else if (property.equals("volume")) {
            return "VOLUME";
        } else if (property.equals("STOCKROOMLOCATION_ID")) {
            return "STOCKROOMLOCATION_ID";
        } else if (property.equals("overflowlocation")) {
            return "OVERFLOWLOCATION";
        } else if (property.equals("LOCATIONTYPE_CODE")) {
            return "SLT.CODE";
        } else if (property.equals("A.LOCATIONTYPE_ID")) {
            return "A.LOCATIONTYPE_ID";
        } else if (property.equals("a.areacode")) {
            return "a.areacode";
        } else if (property.equals("locationType")) {
            return "STOCKROOMLOCATION.LOCATIONTYPE_ID";
        } else if (property.equals("code")) {
            return "CODE";
        } else if (property.equals("slp.active")) {
            return "slp.active";
        } else if (property.equals("slp.customer_id")) {
            return "slp.customer_id";
        } else if (property.equals("slp.customerowned")) {
            return "slp.customerowned";
        } else if (property.equals("slp.product_id")) {
            return "slp.product_id";
        } else if (property.equals("srl.stockroom_id")) {
            return "srl.stockroom_id";
        } else if (property.equals("srl.stockroomlocation_id")) {
            return "srl.stockroomlocation_id";
        } else if (property.equals("sdpi.customer_id")) {
            return "sdpi.customer_id";
        } else if (property.equals("sdpi.customerowned")) {
            return "sdpi.customerowned";
        } else if (property.equals("sl.stockroom_id")) {
            return "sl.stockroom_id";
        } else if (property.equals("stockroom_id")) {
            // stockroom_id maps to the sl.-qualified column while sl.areacode maps to the bare
            // column. Callers using these names need a query where that form resolves.
            return "sl.stockroom_id";
        } else if (property.equals("sl.areacode")) {
            return "areacode";
        } else if (property.equals("packinglocation")) {
            // The packinglocation property maps to the pickinglocation column of the slt alias,
            // which getCollection and getAllStockRoomLocationRows join in.
            return "slt.pickinglocation";
        } else if (property.equals("sl.locationType_id")) {
            return "sl.locationType_id";
        } else if (property.equals("STANDARDCHECKINLOCATION")) {
            return "STANDARDCHECKINLOCATION";
        } else if (property.equals("STANDARDPREWASHLOCATION")) {
            return "STANDARDPREWASHLOCATION";
        } else if (property.equals("STANDARDWMSOVERFLOWLOCATION")) {
            return "STANDARDWMSOVERFLOWLOCATION";
        } else if (property.equals("sl.STANDARDCHECKINLOCATION")) {
            return "sl.STANDARDCHECKINLOCATION";
        } else if (property.equals("sl.STANDARDPREWASHLOCATION")) {
            return "sl.STANDARDPREWASHLOCATION";
        } else if (property.equals("sl.STANDARDWMSOVERFLOWLOCATION")) {
            return "sl.STANDARDWMSOVERFLOWLOCATION";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    @Override
    protected void actionsBeforeStorePO(StockRoomLocation srl) throws ServerArchipelException {
        // Runs before the row is written, so clearing the standard flags across the stockroom does
        // not wipe the flags this write is about to set.
        updateStandardLocation(srl);
    }

    @Override
    protected void actionsBeforeCreatePO(StockRoomLocation srl) throws ServerArchipelException {
        // Same flag clearing, before an insert.
        updateStandardLocation(srl);
    }

    /**
     * For each standard flag set on the location, clears that flag on every location of its
     * stockroom; the write that follows sets it again on this one. Writes through this class
     * therefore leave at most one flagged location per stockroom and flag. The stockroom must be
     * set whenever a flag is set. Flags that are false change nothing elsewhere.
     */
    public void updateStandardLocation(StockRoomLocation srl) throws ServerArchipelException {
        if (srl.isStandardCheckinLocation())
            updateStandardLocation(srl.getStockRoom().getID(), "STANDARDCHECKINLOCATION");
        if (srl.isStandardPrewashLocation())
            updateStandardLocation(srl.getStockRoom().getID(), "STANDARDPREWASHLOCATION");
        if (srl.isStandardWMSOverflowLocation())
            updateStandardLocation(srl.getStockRoom().getID(), "STANDARDWMSOVERFLOWLOCATION");
    }

    /**
     * type must be one of the three column names; any other value produces no SET assignment. No
     * commit happens here, so the update joins the caller's transaction.
     */
    public void updateStandardLocation(long stockRoomID, String type) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "  update stockroomlocation sl set ";
            if (type.equals("STANDARDCHECKINLOCATION"))
                sqlStatement += " sl.standardcheckinlocation = 'N' ";
            else if (type.equals("STANDARDPREWASHLOCATION"))
                sqlStatement += " sl.standardprewashlocation = 'N' ";
            else if (type.equals("STANDARDWMSOVERFLOWLOCATION"))
                sqlStatement += " sl.standardwmsoverflowlocation = 'N' ";
            sqlStatement +=
                    "where sl.stockroom_id = ?";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, stockRoomID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public DTONumber getUsedVolume(long stockRoomLocationID) throws ServerArchipelException { //ritorna i due valori in un unico oggetto, id ha volume pezzi unici, number ha volume pezzi non unici
        // Sums product volume over the location's stock rows in one query. The first value counts
        // unique items, plain and with modifications, and the second counts non-unique items, each
        // multiplied by the product's VOLUMEUNITS. Example: 3 unique, 1 modified and 4 non-unique
        // pieces of a product with 5 units give 20 and 20. COALESCE turns a location without stock
        // into 0 and 0.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long usedVolume = 0;
        long usedVolumeNonUnique = 0;

        String sql = "select COALESCE(sum((SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS) *\n" +
                "                    P.VOLUMEUNITS),\n" +
                "                0),\n" +
                "       COALESCE(sum(SQ.QTYNONUNIQUE * P.VOLUMEUNITS), 0)\n" +
                "  from STOCKQUANTITY SQ\n" +
                "  join STOCKRESERVATIONPERGRADE SRG\n" +
                "    on SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID\n" +
                "  join STOCKROOMLOCATION SRL\n" +
                "    on SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID\n" +
                "  join STOCKDEFINITIONPERITEM SDI\n" +
                "    on SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID\n" +
                "  join PRODUCT P\n" +
                "    on SDI.PRODUCT_ID = P.PRODUCT_ID\n" +
                " where SRL.STOCKROOMLOCATION_ID = ?";

        try {
            stmt = con.prepareStatement(sql);

            // index stays 1 for the bind, then serves as the column counter for the two reads.
            int index = 1;

            stmt.setLong(index, stockRoomLocationID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                usedVolume = rs.getLong(index++);
                usedVolumeNonUnique = rs.getLong(index++);
            }

            return new DTONumber(usedVolume, usedVolumeNonUnique);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // Reached only when the handler returns after a failure.
        return new DTONumber(0L, 0L);
    }

    @Override
    public long getUsedVolume(long stockRoomLocationID, boolean alsoNonUnique) throws ServerArchipelException { //ritorna il volume totale
        DTONumber usedVolume = getUsedVolume(stockRoomLocationID);

        // Example: with 20 unique and 20 non-unique units, true gives 40 and false gives 20.
        if (alsoNonUnique) return usedVolume.getID() + usedVolume.getNumber();
        else return usedVolume.getID();
    }

    @Override
    public ArrayList<ProductPerLocation> getAllProductsPerStockRoomLocation(long stockroomLocationID) throws ServerArchipelException {
        // Hides reservation grades whose two counted quantities are both zero.
        return getAllProductsPerStockRoomLocation(stockroomLocationID, false);
    }

    @Override
    public ArrayList<ProductPerLocation> getAllProductsPerStockRoomLocation(long stockroomLocationID, boolean showZeroQty) throws ServerArchipelException {
        // Lists one entry per reservation grade stocked at the location, meaning a STOCKQUANTITY
        // row must exist there. Each entry holds product, size and grade codes and descriptions,
        // quantities, volume units, ownership, customer and out-of-service state. The language ID
        // is bound twice, once for each description subselect, before the location ID placeholder.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ProductPerLocation> al = new ArrayList<ProductPerLocation>();
        long languageID = getSession().getCurrentLanguage().getID();

        try {
            // Column 7 sums all quantities of the grade at this location. Column 8 is the grade's
            // non-unique quantity from STOCKRESERVATIONPERGRADE, which is not limited to this
            // location. Column 15 is the status of the grade's out-of-service entry with the
            // highest sequence number.
            String sqlStatement = "select P.PRODUCT_ID, " +
                    "       P.CODE, " +
                    PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") +
                    ", " +
                    "       SD.CODE, " +
                    PersistenceDelegate.getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION") +
                    ", " +
                    "       G.CODE, " +
                    "       (select sum(E.QTYUNIQUE + E.QTYUNIQUEWITHMODIFICATIONS + E.QTYNONUNIQUE) " +
                    "          from STOCKQUANTITY E " +
                    "         where E.STOCKROOMLOCATION_ID = L.STOCKROOMLOCATION_ID " +
                    "           and E.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID), " +
                    "       SRPG.QTYNONUNIQUE, " +
                    "       P.VOLUMEUNITS, " +
                    "       SDPI.CUSTOMEROWNED, " +
                    "       SDPI.CUSTOMER_ID, " +
                    "       (select C.CUSTOMERNUMBER " +
                    "          from CUSTOMER C " +
                    "         where C.CUSTOMER_ID = SDPI.CUSTOMER_ID) CUSTOMERNUMBER, " +
                    "       SD.SIZEDEFINITION_ID, " +
                    "       G.QUALITYGRADE_ID, " +
                    "       (select OOSP.STATUS " +
                    "          from OUTOFSERVICEPRODUCT OOSP " +
                    "         where OOSP.STOCKRESERVATIONPERGRADE_ID = " +
                    "               SRPG.STOCKRESERVATIONPERGRADE_ID " +
                    "           and OOSP.SEQUENCENUMBER = " +
                    "               (select max(OOSP.SEQUENCENUMBER) " +
                    "                  from OUTOFSERVICEPRODUCT OOSP " +
                    "                 where OOSP.STOCKRESERVATIONPERGRADE_ID = " +
                    "                       SRPG.STOCKRESERVATIONPERGRADE_ID)) " +
                    "  from STOCKDEFINITIONPERITEM   SDPI, " +
                    "       STOCKRESERVATIONPERGRADE SRPG, " +
                    "       STOCKROOMLOCATION        L, " +
                    "       PRODUCT                  P, " +
                    "       SIZEDEFINITION           SD, " +
                    "       QUALITYGRADE             G " +
                    " where L.STOCKROOMLOCATION_ID = ? " +
                    "   and SDPI.STOCKROOM_ID = L.STOCKROOM_ID " +
                    "   and SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID " +
                    "   and SDPI.PRODUCT_ID = P.PRODUCT_ID " +
                    "   and SDPI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID " +
                    "   and SRPG.QUALITYGRADE_ID = G.QUALITYGRADE_ID" +
                    "    and exists (select SQ.STOCKRESERVATIONPERGRADE_ID " +
                    "          from STOCKQUANTITY SQ " +
                    "         where SQ.STOCKROOMLOCATION_ID = L.STOCKROOMLOCATION_ID " +
                    "           and SQ.STOCKRESERVATIONPERGRADE_ID = " +
                    "               SRPG.STOCKRESERVATIONPERGRADE_ID) "
            ;


            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, stockroomLocationID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                // A row is dropped only when both column 7 and column 8 are zero, unless
                // showZeroQty is set. A grade with zero quantity here but a non-unique quantity on
                // the grade still passes.
                if (!showZeroQty && rs.getLong(7) == 0 && rs.getLong(8) == 0) continue;

                idx = 1;
                ProductPerLocation pl = new ProductPerLocation(rs.getLong(idx++));
                pl.setProductCode(rs.getString(idx++));
                pl.setProductDescription(rs.getString(idx++));
                pl.setSizeCode(rs.getString(idx++));
                pl.setSizeDescription(rs.getString(idx++));
                pl.setQualityGradeCode(rs.getString(idx++));
                pl.setQuantity(rs.getLong(idx++));
                pl.setQuantityNonUnique(rs.getLong(idx++));
                pl.setVolume(rs.getInt(idx++));
                pl.setCustomerOwned("Y".equals(rs.getString(idx++)));
                // getLong reads a NULL customer as 0, and a NULL customer number also as 0.
                pl.setCustomerID(rs.getLong(idx++));
                pl.setCustomerNumber(rs.getLong(idx++));
                pl.setSizeDefinitionID(rs.getLong(idx++));
                pl.setQualityID(rs.getLong(idx++));
                // A missing status reads as 0, so only a latest status of exactly 1 marks the
                // product out of service.
                pl.setOOS(rs.getInt(idx++) == 1);

                al.add(pl);
            }

        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
        } finally {
            //Close the result set and the statement objects
            DbUtils.close(rs, stmt);
        }

        //return the collection
        return al;

    }

    @Override
    public ArrayList getAllStockRoomLocationRows(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        //create the Prepared Statements
        PreparedStatement stmt = null;
        //variable to hold result set
        ResultSet rs = null;
        //Array List to return collection
        ArrayList al = new ArrayList();

        try {
            // Distinct row codes matching the criteria, sorted by the binary order of the
            // upper-cased code through Oracle NLSSORT; NULL row codes stay in the list as null.
            // The join to Locationtype lets criteria use the slt. type columns from
            // getDBColumnByProperty. Returns null instead of a list if a failure is handled.
            String sqlStatement = "SELECT DISTINCT ROWCODE "
                    + "FROM STOCKROOMLOCATION LEFT OUTER JOIN Locationtype slt ON slt.locationtype_id = STOCKROOMLOCATION.locationtype_id "
                    + "WHERE 0=0 ";

            //Retrieve the SQL Where Statement using the Selection Criteria
            //sent to the method
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            sqlStatement = sqlStatement.concat("  ORDER BY NLSSORT( UPPER( ROWCODE ), 'NLS_SORT=BINARY') ");
            stmt = con.prepareStatement(sqlStatement);

            //Using the Retrieved SQL Statement Fill in the StockRoomLocation
            //table's where clause variable after the discovering how many
            //number of them are present in the statement
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                String rowCode = rs.getString(1);
                if (!rs.wasNull()) {
                    al.add(rowCode);
                } else {
                    al.add(null);
                }
            }
        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            //Close the result set and the statement objects
            DbUtils.close(rs, stmt);
        }
        //return the collection
        return al;
    }

    @Override
    protected void actionsAfterCreatePO(StockRoomLocation obj)
            throws ServerArchipelException {

        StockRoomLocation stockroomlocation = obj;

        // Stores the standard product links after the insert, when createOrStore has already put
        // the new ID on the object that the links are keyed by.
        genericStoreAll(stockroomlocation.getID(), stockroomlocation.getAllProducts());

    }

    @Override
    protected void actionsAfterStorePO(StockRoomLocation obj)
            throws ServerArchipelException {

        StockRoomLocation stockroomlocation = obj;

        // Same link storage, after an update.
        genericStoreAll(stockroomlocation.getID(), stockroomlocation.getAllProducts());
    }

    @Override
    public ArrayList getAvailableStandardLocations(long stockRoomID, boolean customerOwned, long customerID, boolean onlyEmpty) throws ServerArchipelException {
        // Finds non-overflow, non-make-empty locations of a stockroom, each wrapped as a
        // StandardLocationPerProduct entry. With onlyEmpty, a location must have no standard link
        // and no stock row. Otherwise, links or stock of the other ownership or of another
        // customer disqualify it. For example, with customerOwned true and customerID 42, any row
        // with customerowned 'N', no customer, or a customer other than 42 rules the location out.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        try {
            String sqlStatement = "select a.stockroomlocation_id,a.rowcode,a.locationcode,a.areacode from stockroomlocation a where a.overflowlocation = 'N' and a.makeempty = 'N' and a.stockroom_id = ? ";
            if (onlyEmpty) {
                sqlStatement +=
                        "and not exists (select * from standardlocationperproduct b where b.stockroomlocation_id = a.stockroomlocation_id) and not exists (select * from stockquantity c where c.stockroomlocation_id = a.stockroomlocation_id) ";
            } else {
                // co holds the opposite of the requested ownership, because rows with that value
                // are the ones that disqualify a location.
                String co = customerOwned ? "'N'" : "'Y'";
                // With customerID above 0, rows without a customer disqualify. Otherwise any row
                // with a customer disqualifies, so only rows without a customer and with matching
                // ownership are tolerated.
                String customer = customerID > 0 ? " is null " : "is not null";
                sqlStatement +=
                        "and not exists (select * from standardlocationperproduct b where b.stockroomlocation_id = a.stockroomlocation_id and (b.customerowned = " + co + " or customer_id " + customer + " or customer_id <> " + customerID + "))" +
                                "and not exists (select * from stockquantity c,stockreservationpergrade d, stockdefinitionperitem e where c.stockroomlocation_id = a.stockroomlocation_id and c.stockreservationpergrade_id = d.stockreservationpergrade_id and d.stockdefinitionperitem_id = e.stockdefinitionperitem_id and (e.customerowned = " + co + " or customer_id " + customer + " or customer_id <> " + customerID + "))";

            }

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, stockRoomID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                StandardLocationPerProduct stdLoc = new StandardLocationPerProduct();
                long id = rs.getLong(1);
                stdLoc.setStockRoomLocation(new StockRoomLocation(id));
                stdLoc.getStockRoomLocation().setRowCode(rs.getString(2));
                stdLoc.getStockRoomLocation().setLocationCode(rs.getString(3));
                stdLoc.getStockRoomLocation().setAreaCode(rs.getString(4));

                // Product label: blank when nothing is stocked, the single code when one product
                // grade is stocked, and <Multiple> for more. Two sizes of one product already
                // count as two, because getAllProductsPerStockRoomLocation returns one entry per
                // reservation grade.
                Product product = new Product();

                if (!onlyEmpty) {
                    ArrayList products = getAllProductsPerStockRoomLocation(id);
                    if (products != null && products.size() > 0) {
                        if (products.size() > 1) product.setCode("<Multiple>");
                        else product.setCode(((ProductPerLocation) products.get(0)).getProductCode());
                    }
                }

                stdLoc.setProduct(product);
                al.add(stdLoc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /* Orders by priority, then by number of items stocked, highest first */
    private static class MyLocationComparator implements Comparator {

        MyLocationComparator() {
            super();
        }

        @Override
        public int compare(Object o1, Object o2) {
            StockRoomLocation srl1 = ((StockRoomLocation) o1);
            StockRoomLocation srl2 = ((StockRoomLocation) o2);

            // Equal IDs compare as equal first, whatever their priorities.
            if (srl1.getID() == srl2.getID()) return 0;

            if (srl1.getPriority() < srl2.getPriority()) return -1;
            else if (srl1.getPriority() == srl2.getPriority())
                return compare(srl2.getNoOfItemsStocked(), srl1.getNoOfItemsStocked());
            else return 1;
        }

        /**
         * Overload used for the stocked counts; it compares instead of subtracting longs, which
         * could overflow an int result.
         */
        public int compare(long v1, long v2) {
            if (v1 == v2) return 0;
            else if (v1 < v2) return -1;
            else if (v1 > v2) return 1;
            return 0;
        }
    }

    @Override
    public ArrayList getAllStockRoomLocationsForMoveStockWithinStockRoom(
            long stockroomID, long locationTypeID, String area,
            boolean overflowLocations, long exceptingStockRoomLocationID, ArrayList productIDs, boolean stockCustomerRelated,
            boolean stockCustomerOwned, long relatedCustomerID, long selectedSizeID)
            throws ServerArchipelException {

        // Lists target locations for moving stock inside one stockroom: same location type, not
        // the source location, not make-empty, and of the requested overflow kind, ordered by row
        // and location code. For standard locations, an active standard link must also exist for
        // the stock's ownership. That means the given customer and flag for customer-related
        // stock, and otherwise no customer and not customer owned. Numeric filters are written as
        // literals; only the area and the product IDs are bound.
        Connection con = Transaction.getConnection();
        //create the Prepared Statements
        PreparedStatement stmt = null;
        //variable to hold result set
        ResultSet rs = null;
        //Array List to return collection
        ArrayList al = new ArrayList();

        try {
            String sqlStatement = "select srl.stockroomlocation_id, srl.stockroom_id, srl.rowcode, srl.locationcode, \n" +
                    "       srl.volume \n" +
                    "  from stockroomlocation srl \n" +
                    " where srl.stockroom_id = " + stockroomID + " \n" +
                    "   and srl.stockroomlocation_id <> " + exceptingStockRoomLocationID + " \n" +
                    "   and srl.makeempty = 'N' \n" +
                    "   and srl.locationtype_id = " + locationTypeID + " \n";


            // The area is the first bound placeholder when present, ahead of the product IDs.
            if (area != null) {
                sqlStatement += " and srl.areacode = ? \n";
            }

            sqlStatement += "      and srl.overflowlocation = '" + (overflowLocations ? "Y" : "N") + "' \n";

            if (!overflowLocations) {
                sqlStatement += "      and exists ( \n" +
                        "          select slp.product_id from standardlocationperproduct slp \n" +
                        "          where slp.stockroomlocation_id = srl.stockroomlocation_id \n" +
                        "                and slp.active = 'Y' \n";
                if (productIDs != null && productIDs.size() > 0) {

                    // ABSUtil.prepareConditionsForSqlInSplitted receives only the field and the
                    // count. The IDs themselves are bound later, in list order, after the area.
                    sqlStatement += " and " + ABSUtil.prepareConditionsForSqlInSplitted("slp.product_id", productIDs.size());
                    // The size test is added only when exactly one product is given with a size
                    // above 0. Links defined per size then need a matching size row, while links
                    // for all sizes pass.
                    if (productIDs.size() == 1 && selectedSizeID > 0)
                        sqlStatement += "  AND ((slp.definepersize = 'Y' and exists\n" +
                                "                   (select *\n" +
                                "                       from standardlocationpersize sls\n" +
                                "                      where slp.standardlocationperproduct_id =\n" +
                                "                            sls.standardlocationperproduct_id\n" +
                                "                        and sls.sizedefinition_id = " + selectedSizeID + "             )) or (slp.definepersize = 'N')) ";
                }

                if (stockCustomerRelated) {
                    sqlStatement += " and slp.customer_id = " + relatedCustomerID + " and slp.customerowned = '" + (stockCustomerOwned ? "Y" : "N") + "' \n";
                } else {
                    sqlStatement += " and nvl(slp.customer_id, 0) = 0 and slp.customerowned = 'N' \n";
                }

                sqlStatement += " ) \n ";
            }

            sqlStatement += " order by srl.rowcode, srl.locationcode ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            if (area != null) {
                stmt.setString(idx++, area);
            }

            // Product IDs are bound only in the standard case, mirroring the SQL built above; each
            // element must be a Long.
            if (!overflowLocations)
                if (productIDs != null && productIDs.size() > 0) {
                    for (Iterator iterator = productIDs.iterator(); iterator.hasNext(); )
                        stmt.setLong(idx++, (Long) iterator.next());

                }

            StockRoomLocation srl = null;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                srl = new StockRoomLocation(rs.getLong(idx++));
                srl.setStockRoom(new StockRoom(rs.getLong(idx++)));
                srl.setRowCode(rs.getString(idx++));
                srl.setLocationCode(rs.getString(idx++));
                srl.setVolume(rs.getInt(idx++));

                al.add(srl);
            }


        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
        } finally {
            //Close the result set and the statement objects
            DbUtils.close(rs, stmt);
        }
        //return the collection
        return al;

    }

    @Override
    public ArrayList getAllStockRoomLocationLocations(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        //create the Prepared Statements
        PreparedStatement stmt = null;
        //variable to hold result set
        ResultSet rs = null;
        //Array List to return collection
        ArrayList al = new ArrayList();

        try {
            String sqlStatement = "";
            boolean getID = false;

            // With a stockroom condition but no row code, location IDs are selected too and the
            // result holds real locations. Otherwise only distinct row, location and type
            // combinations come back, as objects without an ID. The inner join to locationtype
            // leaves out locations without a type. ORDER BY 2, 3 or 1, 2 makes both shapes sort by
            // row code, then location code.
            if (sc.getConditionForField("stockRoom") != null && sc.getConditionForField("rowCode") == null) {
                sqlStatement =
                        " SELECT DISTINCT STOCKROOMLOCATION_ID, ROWCODE, LOCATIONCODE, locationtype.locationtype_id, code "
                                + " FROM STOCKROOMLOCATION, locationtype "
                                + " WHERE STOCKROOMLOCATION.Locationtype_Id = locationtype.locationtype_id ";
                getID = true;
            } else {
                sqlStatement = "SELECT DISTINCT ROWCODE, LOCATIONCODE, locationtype.locationtype_id, code "
                        + "   FROM STOCKROOMLOCATION, locationtype "
                        + " WHERE STOCKROOMLOCATION.Locationtype_Id = locationtype.locationtype_id ";
            }

            //Retrieve the SQL Where Statement using the Selection Criteria
            //sent to the method
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            if (getID) sqlStatement += " order by 2, 3 ";
            else sqlStatement += "  order by 1, 2 ";
            stmt = con.prepareStatement(sqlStatement);

            //Using the Retrieved SQL Statement Fill in the StockRoomLocation
            //table's where clause variable after the discovering how many
            //number of them are present in the statement
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                StockRoomLocation srl;
                int idx = 1;
                if (getID) {
                    srl = new StockRoomLocation(rs.getLong(idx++));
                    srl.setRowCode(rs.getString(idx++));
                    srl.setLocationCode(rs.getString(idx++));
                    srl.setLocationType(new LocationType(rs.getLong(idx++)));
                    srl.getLocationType().setCode(rs.getString(idx++));
                } else {
                    srl = new StockRoomLocation();
                    srl.setRowCode(rs.getString(idx++));
                    srl.setLocationCode(rs.getString(idx++));
                    srl.setLocationType(new LocationType(rs.getLong(idx++)));
                    srl.getLocationType().setCode(rs.getString(idx++));
                }
                // wasNull checks the type code, the last column read; a NULL code puts a null
                // entry in the list instead of the location.
                if (!rs.wasNull()) {
                    al.add(srl);
                } else {
                    al.add(null);
                }
            }
        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
            // Returns null instead of the partial list when the handler returns.
            return null;
        } finally {
            //Close the result set and the statement objects
            DbUtils.close(rs, stmt);
        }
        //return the collection
        return al;
    }

    @Override
    public long getStockRoomLocationID(long stockRoomID, String rowCode, String locationCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Looks up a location ID by stockroom, location code and row code. A null or empty row
            // code matches rows whose row code is NULL or a single blank, through nvl(ROWCODE, '
            // '). Returns 0 when nothing matches, and the first row returned when several match.
            String sqlStatement = "SELECT STOCKROOMLOCATION_ID FROM STOCKROOMLOCATION WHERE STOCKROOM_ID = ? AND LOCATIONCODE = ? ";
            if (rowCode != null && !rowCode.equals(""))
                sqlStatement += " AND ROWCODE = ? ";
            else
                sqlStatement += " AND nvl(ROWCODE, ' ') = ' ' ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, stockRoomID);
            stmt.setString(2, locationCode);
            // The third placeholder exists only with a row code, so the bind repeats the same
            // test.
            if (rowCode != null && !rowCode.equals(""))
                stmt.setString(3, rowCode);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return 0;
            }

            return rs.getLong(1);
        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
        } finally {
            //Close the result set and the statement objects
            DbUtils.close(rs, stmt);
        }

        return 0;
    }

    @Override
    public StockDefinitionPerItem getSDIFromStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Returns the stock definition behind the first stock row at the location, with its
            // ownership. When a customer is linked, it also carries the customer's name and
            // number. Returns null when the location holds no stock row. The customer comes
            // through a left outer join, so stock without a customer still yields a row.
            String sqlStatement =
                    " select srq.stockdefinitionperitem_id, sdi.customer_id, sdi.customerowned, c.name, c.customernumber " +
                            " from stockdefinitionperitem sdi  " +
                            " left outer join customer c on c.customer_id = sdi.customer_id, " +
                            " stockquantity sq, stockroomlocation srl, stockreservationpergrade srq " +
                            " where  sq.stockroomlocation_id = srl.stockroomlocation_id " +
                            " and   srq.stockreservationpergrade_id = sq.stockreservationpergrade_id and " +
                            " sdi.stockdefinitionperitem_id = srq.stockdefinitionperitem_id and " +
                            " sq.stockroomlocation_id = ?  ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, stockRoomLocationID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }

            StockDefinitionPerItem sdi = new StockDefinitionPerItem(rs.getLong(1));
            long custID = rs.getLong(2);
            if (!rs.wasNull()) {
                sdi.setCustomer(new Customer(custID));
                sdi.getCustomer().setName(rs.getString(4));
                sdi.getCustomer().setNumber(rs.getLong(5));
            }
            // Any value other than Y counts as not customer owned.
            sdi.setCustomerOwned(rs.getString(3).equals("Y"));

            return sdi;
        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
        } finally {
            //Close the result set and the statement objects
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    @Override
    public ArrayList getAllStockRoomLocationWithSPL(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        //Array List to return collection
        ArrayList al = new ArrayList();

        try {
            String sqlStatement = "";

            // The overflowlocation condition must be present, and it stays in sc, so getSQLWhere
            // also applies it. For Y, the query returns locations holding stock, then through
            // UNION ALL the locations with no stock row at all, so the two halves never share a
            // location. For any other value, it returns locations that have a standard product
            // link, optionally for one size.
            SelectionCriteria.ConditionObject overflowCo = sc.getConditionForField("overflowlocation");
            String isOverflow = (String) overflowCo.value;
            if (isOverflow.equals("Y")) {
                sqlStatement =
                        "select distinct srl.stockroomlocation_id, srl.rowcode, srl.locationcode from stockroomlocation srl, stockdefinitionperitem sdpi, stockreservationpergrade srpg, stockquantity sq "
                                +
                                "where sdpi.stockdefinitionperitem_id = srpg.stockdefinitionperitem_id and sq.stockreservationpergrade_id = srpg.stockreservationpergrade_id and srl.stockroomlocation_id = sq.stockroomlocation_id ";
            } else {
                sqlStatement =
                        "select distinct srl.stockroomlocation_id, srl.rowcode, srl.locationcode from  stockroomlocation srl, standardlocationperproduct slp where  srl.stockroomlocation_id = slp.stockroomlocation_id  ";
            }

            // The second half of the union gets its filters as literals rebuilt from the same
            // conditions, because doBindVariables binds only the placeholders of the first half.
            // The location ID condition is written there as an exclusion (<>), and makeEmpty is
            // quoted with apostrophes doubled.
            String sqlWhere2 = "";
            SelectionCriteria.ConditionObject co = null;
            if (isOverflow.equals("Y")) {
                co = sc.getConditionForField("srl.stockroom_id");
                if (co != null)
                    sqlWhere2 += " AND srl.stockroom_id = " + toLongValue(co.value);
                co = sc.getConditionForField("srl.stockroomlocation_id");
                if (co != null)
                    sqlWhere2 += " AND srl.stockroomlocation_id <> " + toLongValue(co.value);
                co = sc.getConditionForField("makeEmpty");
                if (co != null)
                    sqlWhere2 +=
                            " AND " +
                                    "makeEmpty" +
                                    " = '" +
                                    String.valueOf((String) co.value).replace("'", "''") +
                                    "'";

                sqlWhere2 +=
                        " AND " +
                                "overflowlocation" +
                                " = '" +
                                isOverflow +
                                "'";
            } else {
                // slp.size_id is removed from sc and turned into a size test: links defined per
                // size need a matching size row, and links for all sizes pass.
                co = sc.getConditionForField("slp.size_id");
                if (co != null) {
                    sc.removeCondition(co);
                    sqlStatement +=
                            "  AND ((slp.definepersize = 'Y' and exists\n" +
                                    "                   (select *\n" +
                                    "                       from standardlocationpersize sls\n" +
                                    "                      where slp.standardlocationperproduct_id =\n" +
                                    "                            sls.standardlocationperproduct_id\n" +
                                    "                        and sls.sizedefinition_id = " + toLongValue(co.value) + "             )) or (slp.definepersize = 'N')) ";
                }
            }

            //Retrieve the SQL Where Statement using the Selection Criteria
            //sent to the method
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            if (isOverflow.equals("Y")) {
                String sqlStatement2 =
                        "select distinct srl.stockroomlocation_id, srl.rowcode, srl.locationcode from stockroomlocation srl where not exists  (select stockreservationpergrade_id    from stockquantity   where stockroomlocation_id = srl.stockroomlocation_id)";
                if (sqlWhere2.length() > 0)
                    sqlStatement2 = sqlStatement2.concat(sqlWhere2);

                sqlStatement = sqlStatement + " UNION ALL " + sqlStatement2;
            }

            // This ORDER BY applies to the whole UNION ALL result.
            sqlStatement += " order by rowcode, locationcode ";

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();

            while (rs.next()) {
                StockRoomLocation srl = new StockRoomLocation(rs.getLong(1));
                srl.setRowCode(rs.getString(2));
                srl.setLocationCode(rs.getString(3));

                // A NULL location code adds a null entry instead of the location.
                if (!rs.wasNull()) {
                    al.add(srl);
                } else {
                    al.add(null);
                }
            }
        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            //Close the result set and the statement objects
            DbUtils.close(rs, stmt);
        }
        //return the collection
        return al;
    }

    /**
     * Converts a criteria value for writing into SQL. Numbers convert directly; anything else is
     * parsed from its trimmed text, so " 42 " gives 42 and non-numeric text throws
     * NumberFormatException. Only a long value ends up in the built SQL.
     */
    private static long toLongValue(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        return Long.parseLong(String.valueOf(value).trim());
    }

    /**
     * Column names cannot be bound as parameters, so getStandardStockRoomLocation writes this
     * value into its SQL only after it passes here. It must be one of the three standard flag
     * columns, in any letter case, and is returned unchanged. Anything else throws
     * IllegalArgumentException.
     */
    private static String checkStandardLocationColumn(String column) {
        if ("STANDARDCHECKINLOCATION".equalsIgnoreCase(column)
                || "STANDARDPREWASHLOCATION".equalsIgnoreCase(column)
                || "STANDARDWMSOVERFLOWLOCATION".equalsIgnoreCase(column)) {
            return column;
        }
        throw new IllegalArgumentException("Wrong property : " + column);
    }

    @Override
    public int canDeleteStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Clears the location's stock rows when allowed and reports the outcome. 1 means rows
            // were deleted and the transaction committed, 2 means the location is blocked, and 0
            // comes back only after a handled failure. The first query blocks on any stock row
            // with a nonzero quantity, or whose reservation grade has nonzero ordered or reserved
            // counts. If there is none, every STOCKQUANTITY row of the location is deleted.
            String sqlStatement =
                    "select * from stockquantity sq,stockreservationpergrade srg  where sq.stockroomlocation_id = ? and sq.stockreservationpergrade_id = srg.stockreservationpergrade_id and (sq.qtyunique<>0 or sq.qtyuniquewithmodifications<>0 or sq.qtynonunique<> 0 or srg.qtyuniqueordered<>0 or srg.qtynonuniqueordered<>0 or srg.qtyuniquereserved<>0 or srg.qtynonuniquereserved<>0 or srg.qtyuniquewiithmodifreserved<>0 )";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomLocationID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                DbUtils.close(stmt);
                sqlStatement =
                        "delete from stockquantity sq where sq.stockroomlocation_id = ? ";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, stockRoomLocationID);
                stmt.execute();
                // Transaction.commit commits everything done in the current transaction, not only
                // this delete.
                Transaction.commit();
                return 1;
            } else {

                DbUtils.close(stmt);
                // Blocked so far, but zero-quantity rows whose reservation is also held elsewhere
                // still allow the cleanup when the location holds no quantity. Otherwise the
                // answer is 2.
                sqlStatement =
                        "select * from stockquantity sq" +
                                "\t where sq.stockroomlocation_id = ? " +
                                "  and (sq.qtyunique = 0 and sq.qtyuniquewithmodifications = 0 and " +
                                "  sq.qtynonunique = 0)  and exists " +
                                "\t (select 1 from stockquantity sq2 " +
                                "        where sq2.stockreservationpergrade_id = sq.stockreservationpergrade_id" +
                                "\t           and sq2.stockroomlocation_id != sq.stockroomlocation_id)" +
                                "  and not exists (select 1 from stockquantity sq3 where sq3.stockroomlocation_id = sq.stockroomlocation_id" +
                                "  and (sq3.qtyunique <> 0 or sq3.qtyuniquewithmodifications <> 0 or sq3.qtynonunique <> 0))";
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, stockRoomLocationID);
                rs = stmt.executeQuery();
                if (!rs.next()) {
                    return 2;
                } else {

                    DbUtils.close(stmt);
                    // Deletes only the zero-quantity rows whose reservation grade is also stocked
                    // at another location; other zero rows stay.
                    sqlStatement =
                            "delete from stockquantity sq where sq.stockroomlocation_id = ? " +
                                    "  and (sq.qtyunique = 0 and sq.qtyuniquewithmodifications = 0 and " +
                                    "  sq.qtynonunique = 0)  and exists " +
                                    "\t (select 1 from stockquantity sq2 " +
                                    "        where sq2.stockreservationpergrade_id = sq.stockreservationpergrade_id" +
                                    "\t           and sq2.stockroomlocation_id != sq.stockroomlocation_id)";
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(1, stockRoomLocationID);
                    stmt.execute();
                    Transaction.commit();
                    return 1;

                }
            }

        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
        } finally {
            //Close the result set and the statement objects
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    @Override
    public long getUsedVolumNonUniqueSQ(long stockRoomLocationID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long usedVolumeNonUnique = 0;

        try {
            // Returns the non-unique part of getUsedVolume's result with a separate query.
            // COALESCE gives 0 for a location without stock, and a missing ID yields no row, so 0
            // again. The ID is a long, written into the SQL as a literal.
            stmt = con.prepareStatement(
                    "select (select coalesce(sum (e.qtynonunique * p.volumeunits),0) from stockdefinitionperitem b, stockreservationpergrade c, stockquantity e, product p "
                            +
                            "where e.stockroomlocation_id = SRL.STOCKROOMLOCATION_ID and  e.stockreservationpergrade_id = c.stockreservationpergrade_id and c.stockdefinitionperitem_id = b.stockdefinitionperitem_id and  b.product_id = p.product_id) "
                            +
                            "from STOCKROOMLOCATION SRL where SRL.STOCKROOMLOCATION_ID = " + stockRoomLocationID
            );

            rs = stmt.executeQuery();

            if (rs.next()) {
                usedVolumeNonUnique = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return usedVolumeNonUnique;
    }

    @Override
    public ArrayList getStockRoomLocationTruck(long stockroomID, long truckID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        //Array List to return collection
        ArrayList al = new ArrayList();

        try {
            // Lists locations of the stockroom with location type ID 8 that hold no positive total
            // quantity and are not assigned to any other truck of that stockroom. The given
            // truck's own location therefore stays selectable. A location whose stock rows sum to
            // 0 counts as free. Results are ordered by ID, then row code, and null is returned if
            // a failure is handled.
            String sqlStatement
                    = "SELECT DISTINCT SRL.STOCKROOMLOCATION_ID, SRL.ROWCODE, SRL.LOCATIONCODE   "
                    + "  FROM STOCKROOMLOCATION SRL "
                    + " WHERE SRL.STOCKROOM_ID = ? "
                    + " AND SRL.LOCATIONTYPE_ID = ? "
                    + " AND NOT EXISTS (SELECT SQ.STOCKROOMLOCATION_ID ,SUM(SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS + SQ.QTYNONUNIQUE )"
                    + "FROM  STOCKQUANTITY SQ "
                    + "WHERE SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID "
                    + "\n\t\t\t\t\t\t\t\t\t\tGROUP BY SQ.STOCKROOMLOCATION_ID HAVING SUM(SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS + SQ.QTYNONUNIQUE )>0) "
                    + " AND SRL.STOCKROOMLOCATION_ID NOT IN (SELECT T.STOCKROOMLOCATION_ID FROM TRUCK T WHERE T.STOCKROOM_ID = ? AND T.TRUCK_ID <> ?)";
            sqlStatement += " ORDER BY 1,2 ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockroomID);
            stmt.setLong(2, 8L);
            stmt.setLong(3, stockroomID);
            stmt.setLong(4, truckID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                StockRoomLocation srl = new StockRoomLocation(rs.getLong(1));
                srl.setStockRoom(new StockRoom(stockroomID));
                srl.setRowCode(rs.getString(2));
                srl.setLocationCode(rs.getString(3));
                al.add(srl);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    @Override
    public StockRoomLocation getStockRoomLocationForRouteControl(long routeControlID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Follows a route control to the truck with the same code and plant, and returns that
            // truck's location as an ID-only object. Returns null when nothing matches or the
            // truck has no location.
            String sqlStatement = " select tr.stockroomlocation_id " +
                    "   from routecontrol rc, truck tr " +
                    "  where tr.code = rc.truckcode " +
                    "    and tr.plant_id = rc.plant_id " +
                    "    and rc.routecontrol_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, routeControlID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }

            long id = rs.getLong(1);
            if (rs.wasNull()) {
                return null;
            }

            return new StockRoomLocation(id);
        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
        } finally {
            //Close the result set and the statement objects
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    @Override
    public ArrayList getStockRoomLocationsWithQty(long stockroomID, long srgID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        //Array List to return collection
        ArrayList al = new ArrayList();

        try {
            // Returns one entry per STOCKQUANTITY row of the reservation grade at picking
            // locations (location type with pickinglocation 'Y') in the stockroom, largest
            // non-unique quantity first. That quantity is stored as the stocked count. Returns
            // null if a failure is handled.
            String sqlStatement =
                    " select sl.stockroomlocation_id,        " +
                            " sl.rowcode,        " +
                            " sl.locationcode,        " +
                            " sl.pickingsequence,        " +
                            " sq.qtynonunique    " +
                            "from stockroomlocation sl, locationtype l, stockquantity sq   " +
                            "where l.locationtype_id = sl.locationtype_id     " +
                            "and l.pickinglocation = 'Y'     " +
                            "and sq.stockroomlocation_id = sl.stockroomlocation_id     " +
                            "and sq.stockreservationpergrade_id = ?     " +
                            "and sl.stockroom_id = ?   order by sq.qtynonunique desc ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, srgID);
            stmt.setLong(2, stockroomID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                int idx = 1;
                StockRoomLocation srl = new StockRoomLocation(rs.getLong(idx++));
                srl.setRowCode(rs.getString(idx++));
                srl.setLocationCode(rs.getString(idx++));
                srl.setPickingSequence(rs.getInt(idx++));
                srl.setNoOfItemsStocked(rs.getLong(idx++));

                al.add(srl);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    @Override
    public StockRoomLocation getStockRoomLocationsUI(long productID, long stockroomID, long sizeID, long customerRelatedID, boolean customerOwned, String newCode) throws ServerArchipelException {
        // Finds the single location for a product, size and ownership. It first looks for an
        // active standard link for the grade in newCode, then falls back to an overflow location
        // that already holds the product in that size. Returns null when neither query finds a
        // row.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StockRoomLocation srl = null;
        String custO = customerOwned ? "Y" : "N";

        // newCode becomes a quoted list as in getAvailableLocations, so N or U also accept B.
        String gradeAllowed = "'" + String.valueOf(newCode).replace("'", "''") + "'";
        if ("'N'".equals(gradeAllowed) || "'U'".equals(gradeAllowed)) gradeAllowed += ",'B'";

        try {
            String sqlStatement = "";

            sqlStatement = "SELECT DISTINCT SRL.STOCKROOMLOCATION_ID, SRL.ROWCODE, SRL.LOCATIONCODE " +
                    "FROM STOCKROOMLOCATION SRL, STANDARDLOCATIONPERPRODUCT SLPP " +
                    "WHERE SRL.STOCKROOM_ID = ?  " +
                    "AND SRL.OVERFLOWLOCATION <> 'Y' AND " +
                    "      SLPP.ACTIVE = 'Y' AND " +
                    " SLPP.PRODUCT_ID = ? AND "+
                    "      SLPP.ALLOWEDGRADE IN (" + gradeAllowed + ") AND " +
                    "      SRL.STOCKROOMLOCATION_ID = SLPP.STOCKROOMLOCATION_ID AND " +
                    "      (SLPP.DEFINEPERSIZE = 'N' OR  " +
                    "      EXISTS (SELECT SLPS.STANDARDLOCATIONPERPRODUCT_ID " +
                    "FROM STANDARDLOCATIONPERSIZE SLPS " +
                    "WHERE                SLPP.STANDARDLOCATIONPERPRODUCT_ID = " +
                    "SLPS.STANDARDLOCATIONPERPRODUCT_ID AND " +
                    "               SLPS.SIZEDEFINITION_ID = ? )) AND  " +
                    "      SLPP.CUSTOMEROWNED = ? AND " +
                    (customerRelatedID > 0 ?
                            " SLPP.CUSTOMER_ID = " + String.valueOf(customerRelatedID) : " nvl(SLPP.CUSTOMER_ID, 0) = 0 ");

            // The result set is scrollable so last() and getRow() can count the rows. More than
            // one match throws ServerArchipelException, which this method's own catch hands to the
            // handler.
            stmt = con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            stmt.setLong(1, stockroomID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setString(4, custO);

            rs = stmt.executeQuery();

            rs.last();                                      // moves cursor to the last row
            int rsSize = rs.getRow(); //wil be 0 if no rows were selected
            if (rsSize > 1)
                throw new ServerArchipelException(" More standard locations per product/size/ecc ...", "");

            rs.beforeFirst();

            if (rs.next()) {
                srl = new StockRoomLocation();
                srl.setID(rs.getLong(1));
                srl.setRowCode(rs.getString(2));
                srl.setLocationCode(rs.getString(3));
            }

            // Both are closed before the variables are reused for the overflow query; the finally
            // block closes whichever pair is current.
            rs.close();
            stmt.close();

            // Se non c'? uno standard lo cerco per overflow
            if (srl == null) {
                sqlStatement = "SELECT DISTINCT SRL.STOCKROOMLOCATION_ID, SRL.ROWCODE, SRL.LOCATIONCODE " +
                        "FROM STOCKROOMLOCATION SRL, STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG, STOCKQUANTITY SQ " +
                        "WHERE SRL.STOCKROOM_ID = ?  AND " +
                        "SRL.OVERFLOWLOCATION = 'Y' AND " +
                        "      SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID AND " +
                        "      SQ.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID AND " +
                        "      SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND " +
                        "      SDPI.PRODUCT_ID = ? AND SDPI.SIZEDEFINITION_ID = ? AND " +
                        "      SDPI.CUSTOMEROWNED = ? AND " +
                        (customerRelatedID > 0 ?
                                " SDPI.CUSTOMER_ID = " + String.valueOf(customerRelatedID) : " nvl(SDPI.CUSTOMER_ID, 0) = 0 ");

                stmt = con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

                stmt.setLong(1, stockroomID);
                stmt.setLong(2, productID);
                stmt.setLong(3, sizeID);
                stmt.setString(4, custO);

                rs = stmt.executeQuery();
                rs.last();                                      // moves cursor to the last row
                int rsSize1 = rs.getRow(); //wil be 0 if no rows were selected
                if (rsSize1 > 1)
                    throw new ServerArchipelException(" More standard/ overfolw locations per product/size/ecc ...", "");

                rs.beforeFirst();


                if (rs.next()) {
                    srl = new StockRoomLocation();
                    srl.setID(rs.getLong(1));
                    srl.setRowCode(rs.getString(2));
                    srl.setLocationCode(rs.getString(3));
                }
            }
        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
        } finally {
            //Close the result set and the statement objects
            DbUtils.close(rs, stmt);
        }

        return srl;
    }

    @Override
    public long getLocationTypeFromStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // -1 means the location was not found. A location with a NULL type returns 0, because
        // getLong reads NULL as 0.
        long stockRoomLocationTypeId = -1;

        try {
            String sqlStatement = "select SRL.LOCATIONTYPE_ID\n" +
                    "  from STOCKROOMLOCATION SRL\n" +
                    " where SRL.STOCKROOMLOCATION_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomLocationID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                stockRoomLocationTypeId = rs.getLong(1);
            }
        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
        } finally {
            //Close the result set and the statement objects
            DbUtils.close(rs, stmt);
        }
        return stockRoomLocationTypeId;
    }


    @Override
    public void disconnectProductsFromLocation(long stockRoomLocationID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;

        try {
            // Deletes the location's stock rows whose three quantities are all zero; rows with any
            // quantity stay. No commit happens here, so the delete joins the caller's transaction.
            String sqlStatement =
                    " DELETE FROM STOCKQUANTITY SQ " +
                            " WHERE SQ.STOCKROOMLOCATION_ID = ? " +
                            "   AND SQ.qtyunique =0 AND SQ.qtyuniquewithmodifications = 0 AND SQ.qtynonunique = 0  ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomLocationID);
            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public long getBUFromStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException {

        // Reads the managing business unit of the location's stockroom through
        // selectOneColumnGeneric. The location ID is added as a criteria condition rather than
        // written into the SQL, and ABSUtil.toInt receives -1 as its fallback.
        String sql =
                "select s.managedbybu_id " +
                        "  from stockroomlocation srl, stockroom s " +
                        " where s.stockroom_id = srl.stockroom_id ";

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("SRL.STOCKROOMLOCATION_ID", 1, Long.valueOf(stockRoomLocationID), 9);

        long id = ABSUtil.toInt(selectOneColumnGeneric(sql, sc), -1);

        return id;
    }

    @Override
    public StockRoomLocation getStockRoomLocation(long stockRoomID, String rowCode, String locationCode) throws ServerArchipelException {
        // Shortcut without the area filter.
        return getStockRoomLocation(stockRoomID, rowCode, locationCode, null);
    }

    @Override
    public StockRoomLocation getStockRoomLocation(long stockRoomID, String rowCode, String locationCode, String areaCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StockRoomLocation srl = null;

        try {
            // Finds a location by stockroom, location code and row code, and also by area when one
            // is given; blank row codes match NULL or a single blank. The inner join to
            // LOCATIONTYPE means a location without a type is not found. The row, location and
            // area codes on the result are the arguments, not database values, so a null area
            // argument leaves the area unset. The standard product links are loaded too.
            String sqlStatement = "SELECT STOCKROOMLOCATION_ID, DATELASTINVCHECK, STOCKROOMLOCATION.OVERFLOWLOCATION,  STOCKROOMLOCATION.LOCATIONTYPE_ID, LOCATIONTYPE.CODE " +
                    "FROM STOCKROOMLOCATION, LOCATIONTYPE " +
                    "WHERE STOCKROOMLOCATION.LOCATIONTYPE_ID = LOCATIONTYPE.LOCATIONTYPE_ID " +
                    "AND STOCKROOM_ID = ? " +
                    "AND LOCATIONCODE = ? ";
            if (rowCode != null && !rowCode.equals(""))
                sqlStatement += " AND ROWCODE = ? ";
            else
                sqlStatement += " AND nvl(ROWCODE, ' ') = ' ' ";
            if (!ABSUtil.isEmpty(areaCode)) {
                sqlStatement += " AND AREACODE = ? ";
            }

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, stockRoomID);
            stmt.setString(2, locationCode);
            if (rowCode != null && !rowCode.equals(""))
                stmt.setString(3, rowCode);
            if (!ABSUtil.isEmpty(areaCode)) {
                // The area is the third or fourth placeholder, depending on whether a row-code
                // placeholder was added.
                stmt.setString(rowCode != null && !rowCode.equals("") ? 4 : 3, areaCode);
            }
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return srl;
            }

            srl = new StockRoomLocation(rs.getLong(1));
            srl.setStockRoom(new StockRoom(stockRoomID));
            srl.setRowCode(rowCode);
            srl.setLocationCode(locationCode);
            srl.setAreaCode(areaCode);
            srl.setDateLastInvCheck(rs.getDate(2));
            srl.setOverflowLocation(rs.getString(3).equals("Y"));
            srl.setLocationType(new LocationType(rs.getLong(4)));
            srl.getLocationType().setCode(rs.getString(5));
            srl.setAllProducts(genericLoadAll(srl.getID(), StandardLocationPerProduct.class));
        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return srl;
    }

    @Override
    public StockRoomLocation getStockRoomLocationFromUniqueID(long stockRoomID, String uniqueIDCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StockRoomLocation srl = null;

        try {
            // Finds a location by exact unique ID within a stockroom, without trimming. Returns
            // its ID, codes, last inventory check date and overflow flag, or null when there is no
            // match.
            String sqlStatement = "SELECT STOCKROOMLOCATION_ID, DATELASTINVCHECK, STOCKROOMLOCATION.OVERFLOWLOCATION  ,ROWCODE, LOCATIONCODE " +
                    "FROM STOCKROOMLOCATION " +
                    "WHERE STOCKROOM_ID = ?  ";
            sqlStatement += " AND uniqueid = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, stockRoomID);
            stmt.setString(2, uniqueIDCode);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return srl;
            }

            srl = new StockRoomLocation(rs.getLong(1));
            srl.setStockRoom(new StockRoom(stockRoomID));
            srl.setDateLastInvCheck(rs.getDate(2));
            srl.setOverflowLocation(rs.getString(3).equals("Y"));
            srl.setRowCode(rs.getString(4));
            srl.setLocationCode(rs.getString(5));
        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return srl;
    }

    @Override
    public boolean checkLocationTypeForStockRoomLocation(long stockRoomLocationID, String locationType) throws ServerArchipelException {
        // Counts locations with this ID whose type code equals locationType. Both filters go in as
        // criteria conditions, and any count above 0 means true.
        String sql =
                "select count(1) from stockroomlocation  srl , locationtype lt" + "\n" +
                        "where srl.locationtype_id=lt.locationtype_id"  + "\n" ;

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("SRL.STOCKROOMLOCATION_ID", 1, Long.valueOf(stockRoomLocationID), 9);
        sc.addCondition("LT.CODE", 1, locationType, 9);
        long id = ABSUtil.toInt(selectOneColumnGeneric(sql, sc), -1);
        return (id > 0);
    }

    @Override
    public ArrayList getAllAreasForStockRoomLocation(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList allAreas = new ArrayList();

        try {
            // Distinct non-null area codes matching the criteria, in no guaranteed order since
            // there is no ORDER BY.
            String sqlStatement = " SELECT DISTINCT sl.areacode FROM stockroomlocation sl WHERE sl.areacode is not null";

            //Retrieve the SQL Where Statement using the Selection Criteria sent to the method
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            while (rs.next()) {
                allAreas.add(rs.getString(1));
            }
        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return allAreas;
    }

    @Override
    public String getMinAreaCodeForStock(long stockroomID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Lowest area code of the stockroom in string order. MIN over no rows still returns
            // one row holding NULL, so a stockroom without area codes gives null. The empty string
            // comes back only when no row is returned or after a handled failure.
            String sqlStatement =
                    " \n" +
                            " select min(sl.areacode)\n" +
                            "   from stockroomlocation sl\n" +
                            "  where sl.stockroom_id = ?\n" +
                            "    and sl.areacode is not null";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockroomID);
            rs = stmt.executeQuery();
            if (!rs.next()) return "";

            return rs.getString(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return "";
    }

    @Override
    public ArrayList getStockRoomLocationsAndAreasForPickListForPlant(long plantID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList stocksLocations = new ArrayList();

        try {
            // One entry without a location ID per stockroom and area, carrying the stockroom's ID
            // and code. Covers stockrooms with registerpickingfromstock 'Y' whose managing
            // business unit belongs to the plant, sorted by stockroom ID and area.
            String sqlStatement =
                    "   select s.stockroom_id, s.code, sl.areacode\n" +
                            "  from businessunit b, stockroom s, stockroomlocation sl\n" +
                            " where s.managedbybu_id = b.businessunit_id\n" +
                            "   and sl.stockroom_id = s.stockroom_id\n" +
                            "   and s.registerpickingfromstock = 'Y'\n" +
                            "   and b.plant_id = ?\n" +
                            "   and sl.areacode is not null\n" +
                            " group by s.stockroom_id, s.code, sl.areacode\n" +
                            " order by  s.stockroom_id, sl.areacode";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plantID);
            rs = stmt.executeQuery();
            int index = 1;
            StockRoomLocation stockRoomLocation = null;
            StockRoom stock = null;

            while (rs.next()) {
                index = 1;
                stockRoomLocation = new StockRoomLocation();
                stock = new StockRoom(rs.getLong(index++));
                stock.setCode(rs.getString(index++));
                stockRoomLocation.setStockRoom(stock);
                stockRoomLocation.setAreaCode(rs.getString(index++));

                stocksLocations.add(stockRoomLocation);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return stocksLocations;
    }

    @Override
    public boolean isAreaCodeForStockRoomID(long stockRoomId, String areaCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int count = 0;

        try {
            // True when at least one location of the stockroom has exactly this area code.
            String sqlStatement =
                    "select count (1) from stockroomlocation srl where srl.stockroom_id = ? and srl.areacode = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomId);
            stmt.setString(2, areaCode);
            rs = stmt.executeQuery();

            if (!rs.next()) return false;
            count = rs.getInt(1);

            return count > 0;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return false;
    }

    @Override
    public boolean isAreaCodeForStockRoomIDAndLocationUniqueID(long stockRoomId, String areaCode, String stockRoomLocationUniqueID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int count = 0;

        try {
            // Compares unique IDs with surrounding blanks removed on both sides, and checks the
            // area only when one is given. The answer is true only for exactly one match, so two
            // locations sharing the unique ID give false.
            String sqlStatement =
                    "select count (1) from stockroomlocation srl where srl.stockroom_id = ? ";

            if (areaCode != null) sqlStatement += "and srl.areacode =? ";
            sqlStatement += "and trim(srl.uniqueid)=? ";

            stmt = con.prepareStatement(sqlStatement);
            int i = 1;
            stmt.setLong(i++, stockRoomId);
            if (areaCode != null) stmt.setString(i++, areaCode);
            stmt.setString(i++, stockRoomLocationUniqueID.trim());
            rs = stmt.executeQuery();

            if (!rs.next()) return false;
            count = rs.getInt(1);

            return count == 1;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return false;
    }

    @Override
    public StockRoomLocation getStockRoomLocationFromLocationUniqueID(String uniqueIDCode, long stockRoomID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StockRoomLocation srl = null;

        try {
            // Same exact unique-ID lookup as getStockRoomLocationFromUniqueID, with the arguments
            // in the other order. It also returns the stockroom, area and picking sequence.
            String sqlStatement = "select sl.stockroomlocation_id, sl.stockroom_id, sl.areacode, sl.rowcode, sl.locationcode, sl.pickingsequence, sl.datelastinvcheck, sl.overflowlocation "
                    + "from stockroomlocation sl "
                    + "where sl.uniqueid = ? "
                    + "and sl.stockroom_id = ?";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setString(1, uniqueIDCode);
            stmt.setLong(2, stockRoomID);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return srl;
            }

            srl = new StockRoomLocation(rs.getLong(1));
            srl.setStockRoom(new StockRoom(rs.getLong(2)));
            srl.setAreaCode(rs.getString(3));
            srl.setRowCode(rs.getString(4));
            srl.setLocationCode(rs.getString(5));
            srl.setPickingSequence(rs.getInt(6));
            srl.setDateLastInvCheck(rs.getDate(7));
            srl.setOverflowLocation(rs.getString(8).equals("Y"));

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return srl;
    }

    @Override
    public StockRoomLocation getStockRoomLocationFromStockroomLocationID(long stockroomLocationID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StockRoomLocation srl = null;

        try {
            // Loads only the ID, unique ID and the three codes; returns null when the ID does not
            // exist.
            String sqlStatement = "select sl.stockroomlocation_id, sl.uniqueid, sl.areacode, sl.rowcode, sl.locationcode "
                    + "from stockroomlocation sl "
                    + "where sl.stockroomlocation_id = ?";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, stockroomLocationID);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return srl;
            }

            srl = new StockRoomLocation(rs.getLong(1));
            srl.setUniqueID(rs.getString(2));
            srl.setAreaCode(rs.getString(3));
            srl.setRowCode(rs.getString(4));
            srl.setLocationCode(rs.getString(5));

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return srl;
    }

    @Override
    public boolean isStockReservationPerGradeValidForLocation(long stockroomLocationID, long stockReservationPerGradeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int count = 0;

        try {
            // A reservation grade fits the location when its stock definition belongs to the
            // location's stockroom; the count must be exactly 1.
            String sqlStatement = "select count(1)\n" +
                    "from stockroomlocation sl, stockdefinitionperitem sdi, stockreservationpergrade srg\n" +
                    "where sl.stockroom_id = sdi.stockroom_id\n" +
                    "and sdi.stockdefinitionperitem_id = srg.stockdefinitionperitem_id\n" +
                    "and sl.stockroomlocation_id = ?\n" +
                    "and srg.stockreservationpergrade_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockroomLocationID);
            stmt.setLong(2, stockReservationPerGradeID);
            rs = stmt.executeQuery();

            if (!rs.next()) return false;
            count = rs.getInt(1);

            return count == 1;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return false;
    }

    @Override
    public StockRoomLocation getStockRoomLocationForUI(long uniqueItemID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Reads the location recorded for a unique item. Returns null when the item has no
            // record or the record has no location.
            String sqlStatement =
                    "SELECT UIFI.STOCKROOMLOCATION_ID FROM UNIQUEITEMFIXEDINFO UIFI WHERE UIFI.UNIQUEITEM_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, uniqueItemID);
            rs = stmt.executeQuery();
            StockRoomLocation srl = null;
            if (!rs.next()) {
                return null;
            }

            long srlID = rs.getLong(1);
            if (!rs.wasNull()) srl = new StockRoomLocation(srlID);

            return srl;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    @Override
    public StockRoomLocation getStandardStockRoomLocation(long stockroomID, String locationTypeColumn) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StockRoomLocation stockRoomLocation = null;
        try {
            // Returns the first location of the stockroom whose given standard flag is Y. The
            // column name is validated by checkStandardLocationColumn before it goes into the SQL;
            // only the flag value is bound.
            String sqlStatement = "select srl.stockroomlocation_id, srl.areacode, srl.rowcode, srl.locationcode " +
                    "  from stockroomlocation srl " +
                    " where srl.stockroom_id = ? " +
                    "   and srl." + checkStandardLocationColumn(locationTypeColumn) + " = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockroomID);
            stmt.setString(2, "Y");
            rs = stmt.executeQuery();
            if (rs.next()) {
                int index = 1;
                stockRoomLocation = new StockRoomLocation(rs.getLong(index++));
                stockRoomLocation.setAreaCode(rs.getString(index++));
                stockRoomLocation.setRowCode(rs.getString(index++));
                stockRoomLocation.setLocationCode(rs.getString(index++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return stockRoomLocation;
    }

    @Override
    public ArrayList<StockRoomLocation> getStandardStockLocationsCheckInPrewashWMS(long stockroomID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<StockRoomLocation> locations = new ArrayList<StockRoomLocation>();
        try {
            // Returns all locations of the stockroom that carry at least one of the three standard
            // flags, with all three flags read back.
            String sqlStatement = "select srl.stockroomlocation_id, srl.areacode, srl.rowcode, srl.locationcode, " +
                    "srl.standardcheckinlocation, srl.standardprewashlocation, srl.standardwmsoverflowlocation " +
                    "  from stockroomlocation srl " +
                    " where  (srl.standardcheckinlocation = ? " +
                    "\t\t\t\t\tor srl.standardprewashlocation = ? " +
                    "\t\t\t\t\tor srl.standardwmsoverflowlocation = ?) " +
                    "\t  and srl.stockroom_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            int i = 1;
            stmt.setString(i++, "Y");
            stmt.setString(i++, "Y");
            stmt.setString(i++, "Y");
            stmt.setLong(i++, stockroomID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                int index = 1;
                StockRoomLocation stockRoomLocation = new StockRoomLocation(rs.getLong(index++));
                stockRoomLocation.setAreaCode(rs.getString(index++));
                stockRoomLocation.setRowCode(rs.getString(index++));
                stockRoomLocation.setLocationCode(rs.getString(index++));
                stockRoomLocation.setStandardCheckinLocation("Y".equals(rs.getString(index++)));
                stockRoomLocation.setStandardPrewashLocation("Y".equals(rs.getString(index++)));
                stockRoomLocation.setStandardWMSOverflowLocation("Y".equals(rs.getString(index++)));
                locations.add(stockRoomLocation);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return locations;
    }

    @Override
    public long getCheckInStockRoomLocation(long stockroomID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long stockRoomLocationID = -1;

        try {
            // ID of the location flagged as standard check-in, or -1 when the stockroom has none.
            String sqlStatement =
                    "select SL.STOCKROOMLOCATION_ID \n" +
                            "  from STOCKROOMLOCATION SL \n" +
                            " where SL.STANDARDCHECKINLOCATION = ? \n" +
                            "   and SL.STOCKROOM_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setString(index++, "Y");
            stmt.setLong(index++, stockroomID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                stockRoomLocationID = rs.getLong(1);
            }
        } catch (Exception e) {
            //call the handle exception class
            ExceptionHandlerServer.handle(e);
        } finally {
            //Close the result set and the statement objects
            DbUtils.close(rs, stmt);
        }
        return stockRoomLocationID;
    }

    @Override
    public StockRoomLocation getStandardStockRoomLocationForProduct(long stockroomID, long productID, long sizeDefinitionID, long customerRelatedID, boolean customerOwned) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StockRoomLocation stockRoomLocation = null;
        try {
            // Reuses the standard-location query without criteria, area, grade or type filters, so
            // the three placeholders are stockroom, product and size. The first row is the link
            // with the lowest SLPP.PRIORITY. The location type comes from a separate query and can
            // be -1 if the location is not found or 0 if it has no type.
            String sqlStatement = getStandardLocationStatement(null, null, customerRelatedID,
                    customerOwned ? "Y" : "N", "", -1, "");

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockroomID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeDefinitionID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                int index = 1;
                stockRoomLocation = new StockRoomLocation(rs.getLong(index++));
                stockRoomLocation.setRowCode(rs.getString(index++));
                stockRoomLocation.setLocationCode(rs.getString(index++));
                stockRoomLocation.setAreaCode(rs.getString(index++));
                stockRoomLocation.setStockRoom(new StockRoom(stockroomID));
                stockRoomLocation.setLocationType(new LocationType(getLocationTypeFromStockRoomLocation(stockRoomLocation.getID())));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return stockRoomLocation;
    }
}
