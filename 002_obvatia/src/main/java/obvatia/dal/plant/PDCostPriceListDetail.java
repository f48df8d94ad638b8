/*
 * Reads and writes cost price list detail rows in the COSTPRICELISTDETAIL table and maps them to
 * CostPriceListDetail objects. Product, size definition and finishing method rows are joined in to
 * supply their codes and their descriptions in the session language. dynamicGetCollection builds a
 * filtered, sorted query from a SelectionCriteria with only the visible columns. loadAll lists the
 * details of one cost price list, load fills a single detail, and create and store both bind their
 * statement through createOrStore. getCostPriceListDetail finds the price in force for a product
 * at a date. Every query takes its connection from Transaction.getConnection, and SQL errors are
 * passed to ExceptionHandlerServer.
 */
package obvatia.dal.plant;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.CostPriceList;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.plant.ICostPriceListDetailsColumns;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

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
 * Spring registers this class as a repository bean. The PDPOChild base class receives the insert,
 * update and delete SQL built below, and create and store are given statements prepared for those
 * columns.
 */
@Repository
public final class PDCostPriceListDetail
        extends PDPOChild<CostPriceListDetail> implements IPDCostPriceListDetail {

    /**
     * Built once when the class loads. Its select-list order (id, list, size, finishing method,
     * product, price, start date, three depreciation fields, price type, user, timestamp) is the
     * order that load reads back.
     */
    private static final String LOAD =  getSQLSelectOneRecord();
    
    /**
     * Supplies the special size id that getCostPriceListDetail uses for its second lookup when no
     * row matches the requested size.
     */
    private IPDSizeDefinition pdSizeDefinition;

    public PDCostPriceListDetail() {
        // The statements are built by the static helpers at the end of the class, so their
        // placeholder order must match the bind order in createOrStore.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        // Each row lists visible-column indices and then the extra SQL columns that go with them.
        // The three rows line up with extraColumns[0..2] in dynamicGetCollection: product id
        // alone, size definition id plus code, and finishing method id plus code. That method
        // reads them back in this same order.
        additionalColumnsByRowNum = new Object[][]{
            {0, 1, "c.product_id"}, //product
            {2, "c.sizedefinition_id, s.code"}, //size definition
            {3, "c.finishingmethod_id, f.code"} //finishingmethod
        };
    }

    /**
     * Maps a visible-column index, 0 to 7 as counted from ICostPriceListDetailsColumns, to the SQL
     * expression that is selected or sorted for that column.
     */
    @Override
    public String getDBColumnNameByIndex(int nrCol) {
        switch (nrCol) {
            case 0: return "p.code"; //product code
            case 1: //product description
                // Description columns are correlated subselects that take the language id as a
                // bind variable. This is why dynamicGetCollection binds languageId once for each
                // visible description column.
                return PDPOChild.getCFsDescriptionSubSelect(
                        "c.product_id", "PRODUCT");
            case 2: //sizedefinition description
                return PDPOChild.getCFsDescriptionSubSelect(
                        "c.sizedefinition_id", "SIZEDEFINITION");
            case 3: //finishingmethod description
                return PDPOChild.getCFsDescriptionSubSelect(
                        "c.finishingmethod_id", "FINISHINGMETHOD");
            case 4: return "c.price";
            case 5: return "c.startdate";
            case 6: return "c.systemuser_id";
            case 7: return "c.timestamp";
            // An index outside 0 to 7 yields an empty expression, not an error.
            default: return "";
        }
    }

    /**
     * Commont implementation for session and detailed returned stateless.
     *
     * @param sc SelectionCriteria
     * @return ArrayList
     */
    @Override
    public ArrayList dynamicGetCollection(SelectionCriteria sc)
            throws ServerArchipelException {

        // The connection belongs to the current Transaction and is never closed here. Only the
        // result set and statement are released in finally.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // Inner joins to product, size definition and finishing method, so a detail whose
            // referenced row is missing never appears. The select list and any ordering are added
            // later by prepareDynamicSql.
            String sqlStatement = " FROM costpricelistdetail c, product p, sizedefinition s, finishingmethod f \n" +
                                  " WHERE c.product_id = p.product_id \n" +
                                  "       AND c.sizedefinition_id = s.sizedefinition_id \n" +
                                  "       AND c.finishingmethod_id = f.finishingmethod_id \n ";
            //if activeOnly, name must be 'filterForActiveOnly' and it's is just for check
            boolean filterForActiveOnly = false;
            // A null criteria skips the active-only check. It is still passed on to getSQLWhere,
            // getVisibleColumns and prepareDynamicSql.
            if (sc != null) {
                SelectionCriteria.ConditionObject co = sc.getConditionForField("filterForActiveOnly");
                if (co != null) {
                    filterForActiveOnly = true;
                    // The marker condition is taken out of the caller's criteria so getSQLWhere
                    // does not turn it into a column filter. Its value is ignored, and its mere
                    // presence turns the filter on.
                    sc.removeCondition(co);
                }
            }
            if (filterForActiveOnly) {
                // Keeps a detail only if no other detail with the same list, product, size,
                // finishing method and price type has a later start date that has already begun.
                // Example: with rows starting 30 days ago, 10 days ago and in 5 days, the 30-day
                // row is dropped, while the 10-day row and the future row are kept.
                sqlStatement = sqlStatement + " AND NOT EXISTS (SELECT 1 FROM costpricelistdetail d \n" +
                                              "             WHERE d.costpricelist_id = c.costpricelist_id \n" +
                                              "                   AND d.product_id = c.product_id " +
                                              "                   AND d.sizedefinition_id = c.sizedefinition_id " +
                                              "                   AND d.finishingmethod_id = c.finishingmethod_id \n" +
                                              "                   AND d.pricetype = c.pricetype " +
                                              "                   AND d.startdate > c.startdate AND d.startdate <= ?) \n ";
            }
            // The criteria conditions are appended after the joins and the optional active-only
            // clause, so their bind variables come after the date.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            // The number of public fields on the column interface sets the size of the visible and
            // ordered flag arrays. A column added there must also get a case in
            // getDBColumnNameByIndex and a read step in the loop below.
            int nrCols = ICostPriceListDetailsColumns.class.getFields().length;
            boolean[] columns = getVisibleColumns(sc, nrCols);
            boolean[] orderedColumns = getOrdereredColumns(sc, nrCols);
            boolean[] extraColumns = getVisibleAdditionalColumns(sc);
            
            // The detail id and parent list id always lead the select list, and the detail id
            // serves as the key column for the dynamic SQL. Extra columns and visible columns
            // follow.
            String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement,
                                                                          "c.costpricelistdetail_id, c.costpricelist_id",
                                                                          "c.costpricelistdetail_id",
                                                                          this);
            
            stmt = con.prepareStatement(sqlToExecute);
            // A count query has no description subselects or ordering in it, so their language
            // binds are skipped and only the filter variables are bound.
            boolean isCount = isCountSelect(sc);
            //bind variables
            int index = 1;
            // The same Language object is used for binding and for tagging every description read
            // below.
            Language language = getSession().getCurrentLanguage();
            long languageId = language.getID();
            // Today's date is the upper bound for a superseding start date in the active-only
            // subselect.
            Date sysDate = new Date(System.currentTimeMillis());
            // Placeholders are bound in the order they appear in the SQL: select-list description
            // subselects, the active-only date, the criteria conditions, the order-by subselects,
            // and finally the row limits. Changing one block means moving its binds in step.
            if (!isCount && columns[1]) { //product
                stmt.setLong(index++, languageId);
            }
            if (!isCount && columns[2]) { //sizedefinition
                stmt.setLong(index++, languageId);
            }
            if (!isCount && columns[3]) { //finishingmethod
                stmt.setLong(index++, languageId);
            }
            if (filterForActiveOnly) { //activeOnly
                stmt.setDate(index++, sysDate);
            }
            // doBindVariables starts at the current index. The index then moves past every
            // variable the criteria bound, so the later binds land on the right placeholders.
            if (sqlWhere != null) { //where
                doBindVariables(index, stmt, sc);
                index += sc.getNoOfConditionsUsedToBindVariables();
            }
            // Sorting by a description also uses a language-bound subselect, which needs its own
            // language id after the where variables.
            if (!isCount && orderedColumns[2]) { //product
                stmt.setLong(index++, languageId);
            }
            if (!isCount && orderedColumns[3]) { //sizedefinition
                stmt.setLong(index++, languageId);
            }
            if (!isCount && orderedColumns[4]) { //finishingmethod
                stmt.setLong(index++, languageId);
            }
            //bind  limit rows                                   
            doBindRowLoadVariables(stmt, sc);
            rs = stmt.executeQuery();
            // The fetch size is used only as the list's starting capacity.
            al = new ArrayList(rs.getFetchSize());
            //if count column visible, return 1 record with value
            if (isCount && rs.next()) {
                // For a count query the result is a one-element list holding the count as a Long,
                // not detail objects.
                al.add(Long.valueOf(rs.getLong(1)));
                return al;
            }
            CostPriceListDetail costPriceListDetail = null;
            while (rs.next()) {
                index = 1;
                // Columns are read by position in the select-list order fixed by
                // prepareDynamicSql. The index is reset for each row and advanced only for columns
                // that were selected.
                costPriceListDetail = new CostPriceListDetail(rs.getLong(index++)); //id
                costPriceListDetail.setCostPriceList(new CostPriceList(rs.getLong(index++))); //parentId
                // Product has only its id as an extra column. Its code comes from visible column 0
                // further down.
                if (extraColumns[0]) //product
                    costPriceListDetail.setProduct(new Product(rs.getLong(index++)));
                if (extraColumns[1]) {//size definition
                    costPriceListDetail.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                    costPriceListDetail.getSizeDefinition().setCode(rs.getString(index++));
                }
                if (extraColumns[2]) {//finishingMethod
                    costPriceListDetail.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
                    costPriceListDetail.getFinishingMethod().setCode(rs.getString(index++));
                }
                //load data just for displayed columns(except main data)
                if (columns[0]) {//product code
                    // Relies on the product object created above from extra column 0, which the
                    // mapping in the constructor ties to visible columns 0 and 1.
                    costPriceListDetail.getProduct().setCode(rs.getString(index++));
                }
                if (columns[1]) {//product description
                    costPriceListDetail.getProduct().addDescription(
                            new DescriptionObject('X', language, rs.getString(index++)));
                }
                if (columns[2]) {//sizedefinition description
                    costPriceListDetail.getSizeDefinition().addDescription(
                            new DescriptionObject('X', language, rs.getString(index++)));
                }
                if (columns[3]) {//finishingmethod description
                    costPriceListDetail.getFinishingMethod().addDescription(
                            new DescriptionObject('X', language, rs.getString(index++)));
                }
                if (columns[4]) //price
                    costPriceListDetail.setPrice(rs.getDouble(index++));
                if (columns[5]) //startDate
                    costPriceListDetail.setStartDate(rs.getDate(index++));
                //control
                if (columns[6]) //System_user
                    costPriceListDetail.setSystemUserID(rs.getLong(index++));
                if (columns[7]) //timestamp
                    costPriceListDetail.setTimestamp(rs.getTimestamp(index++));
                // Each element is a detail holding only the requested columns. Fields for hidden
                // columns keep whatever the CostPriceListDetail constructor gave them.
                al.add(costPriceListDetail);
            }
        } catch (SQLException e) {
            // If the handler returns, the caller gets the rows read so far, or null when the
            // failure came before the list was created.
            ExceptionHandlerServer.handle(e);
            return al;
        }
        finally {
            // The result set and statement are closed on every path, including the early count
            // return.
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Select all table data.
     */
    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException {
        // Same listing with no extra filter conditions.
        return loadAll(parentID, null);
    }

    /**
     * Select all table data.
     */
    @Override
    public ArrayList loadAll(long parentID, SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList al = null;
        // In this query the language id is written into the SQL text as a number rather than
        // bound. The only placeholders are the parent id and the criteria variables.
        long languageID = getSession().getCurrentLanguage().getID();
        String strLanguage = String.valueOf(languageID);
        // The select list runs id, list, size, finishing method, product, price, start date, three
        // depreciation fields, user and timestamp. Then come code and description pairs for size,
        // finishing method and product, in the same order the loop reads them.
        try {
            //select list of items
            String sqlStatement = "select COSTPRICELISTDETAIL_ID, " +
                                  "COSTPRICELIST_ID, " +
                                  "C.SIZEDEFINITION_ID," +
                                  "C.FINISHINGMETHOD_ID, " +
                                  "C.PRODUCT_ID, " +
                                  "PRICE, " +
                                  "STARTDATE, " +
                                  "DEPRECIATIONPERCENTAGESTOCK," +
                                  "DEPRECIATIONSTARTWEEK, " +
                                  "DEPRECIATIONPERCENTAGEPOOL, " +
                                  "C.SYSTEMUSER_ID, C.TIMESTAMP ," +
                                  "S.CODE, " + PDPOChild.getCFsDescriptionSubSelect("S.SIZEDEFINITION_ID",
                                                    "SIZEDEFINITION",
                                                    strLanguage) +
                                  ", F.CODE, " + PDPOChild.getCFsDescriptionSubSelect("F.FINISHINGMETHOD_ID",
                                                        "FINISHINGMETHOD",
                                                        strLanguage) +
                                  ", P.CODE, " + PDPOChild.getCFsDescriptionSubSelect("P.PRODUCT_ID",
                                                        "PRODUCT",
                                                        strLanguage) +
                                  "from COSTPRICELISTDETAIL C, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F " +
                                  "where C.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID " +
                                  "AND C.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID " +
                                  "AND C.PRODUCT_ID = P.PRODUCT_ID " +
                                  "AND COSTPRICELIST_ID = ?";
            // Extra conditions from the criteria are ANDed after the parent-id filter.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmtLoadAll = con.prepareStatement(sqlStatement);

            //bind statements
            int index = 1;
            // The parent id takes placeholder 1, so the criteria variables start at 2.
            stmtLoadAll.setLong(index++, parentID); //parent id
            if (sqlWhere != null) {
                doBindVariables(index, stmtLoadAll, sc);
            }
            //execute
            rs = stmtLoadAll.executeQuery();
            // An empty list means the cost price list has no details. A null result only happens
            // when the query failed and the handler returned.
            al = new ArrayList();
            while (rs.next()) {
                // Sets index to 1, reads the id, and then steps to 2 for the list id.
                long detailID = rs.getLong(index = 1); //ID
                index++;
                CostPriceListDetail costpricelistdetail = new CostPriceListDetail(detailID);

                long costPriceListID = rs.getLong(index++); //CostPriceList Extra
                // wasNull separates a NULL foreign key from id 0. A null reference is stored as a
                // null object, not as an object with id 0.
                if (rs.wasNull())
                    costpricelistdetail.setCostPriceList(null);
                else
                    costpricelistdetail.setCostPriceList(new CostPriceList(costPriceListID));

                long sizeDefinitionID = rs.getLong(index++); //SizeDefinition Extra
                if (rs.wasNull())
                    costpricelistdetail.setSizeDefinition(null);
                else
                    costpricelistdetail.setSizeDefinition(new SizeDefinition(sizeDefinitionID));

                long finishingMethodID = rs.getLong(index++); //FinishingMethod Extra
                if (rs.wasNull())
                    costpricelistdetail.setFinishingMethod(null);
                else
                    costpricelistdetail.setFinishingMethod(new FinishingMethod(finishingMethodID));

                long productID = rs.getLong(index++); //Product Extra
                if (rs.wasNull())
                    costpricelistdetail.setProduct(null);
                else
                    costpricelistdetail.setProduct(new Product(productID));

                // Price, start date and the depreciation fields are read in select-list order. The
                // price type is not among the selected columns.
                costpricelistdetail.setPrice(rs.getDouble(index++)); //Price
                costpricelistdetail.setStartDate(rs.getDate(index++)); //StartDate
                costpricelistdetail.setDepreciationPercentageStock(rs.getDouble(index++)); //DepreciationPercentageStock
                costpricelistdetail.setDepreciationStartWeek(rs.getInt(index++)); //DepreciationStartWeek
                costpricelistdetail.setDepreciationPercentagePool(rs.getDouble(index++)); //DepreciationPercentagePool

                //control
                costpricelistdetail.setSystemUserID(rs.getLong(index++)); //SystemUser
                costpricelistdetail.setTimestamp(rs.getTimestamp(index++)); //Timestamp

                //Extra
                if (costpricelistdetail.getSizeDefinition() != null) {
                    // Each related object takes two columns, its code then its description. When
                    // the object is null the index still skips two, so the next pair stays
                    // aligned.
                    costpricelistdetail.getSizeDefinition().setCode(rs.getString(index++));
                    costpricelistdetail.getSizeDefinition().
                            addDescription(new DescriptionObject(' ',
                                                                getSession().getCurrentLanguage(),
                                                                rs.getString(index++)));
                } else index += 2;
                //control
                if (costpricelistdetail.getFinishingMethod() != null) {
                    costpricelistdetail.getFinishingMethod().setCode(rs.getString(index++));
                    costpricelistdetail.getFinishingMethod().
                            addDescription(new DescriptionObject(' ',
                                                                getSession().getCurrentLanguage(),
                                                                rs.getString(index++)));
                } else index += 2;
                //control
                if (costpricelistdetail.getProduct() != null) {
                    costpricelistdetail.getProduct().setCode(rs.getString(index++));
                    costpricelistdetail.getProduct().
                            addDescription(new DescriptionObject(' ',
                                                                getSession().getCurrentLanguage(),
                                                                rs.getString(index++)));
                } else index += 2;
                //control
                al.add(costpricelistdetail);
            }
        } catch (SQLException e) {
            // On failure the handler is invoked and the partly built list, or null, is returned.
            ExceptionHandlerServer.handle(e);
        }
        finally {
            // The result set and statement are closed separately, and errors while closing go to
            // the same handler.
            try {
                DbUtils.close(rs);
                if (stmtLoadAll != null)
                    stmtLoadAll.close();
            } catch (Exception e1) {
            	ExceptionHandlerServer.handle(e1);
            }
        }
        return al;
    }

    /**
     * Selects one record from COSTPRICELISTDETAIL table with the specified id.
     * @param po PersistentObject
     * @throws ServerArchipelException
     */
    @Override
    public void load(CostPriceListDetail po) throws ServerArchipelException {
        // Fills the passed object in place from the row with its id, replacing its references and
        // values. The object itself is the result, and nothing is returned.
        int index = 1;
        CostPriceListDetail costpricelistdetail = po;
        Connection con = Transaction.getConnection();
        long sysUserID = getSysUserID();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Uses the cached single-row select, whose only placeholder is the detail id.
            stmt = con.prepareStatement(LOAD);
            stmt.setLong(1, costpricelistdetail.getID());
            index++; //ID

            rs = stmt.executeQuery();
            // A missing row becomes an SQLException with the NO_DATA_FOUND code. The catch below
            // passes it to the handler, and the object keeps its old field values.
            if (!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            
            // Column 1 is the id already known from the object, so reading starts at column 2.
            index = 2; //skip ID
            
            long costPriceListID = rs.getLong(index++); //CostPriceList Extra
            if (rs.wasNull())
                costpricelistdetail.setCostPriceList(null);
            else
                costpricelistdetail.setCostPriceList(new CostPriceList(costPriceListID));

            long sizeDefinitionID = rs.getLong(index++); //SizeDefinition Extra
            if (rs.wasNull())
                costpricelistdetail.setSizeDefinition(null);
            else{
            	// Unlike the list queries, each referenced object goes through genericLoadInfo
            	// before it is attached, not just given its id.
            	SizeDefinition szdef = new SizeDefinition(sizeDefinitionID); 
            	genericLoadInfo(szdef);
            	costpricelistdetail.setSizeDefinition(szdef);
            }	

            long finishingMethodID = rs.getLong(index++); //FinishingMethod Extra
            if (rs.wasNull())
                costpricelistdetail.setFinishingMethod(null);
            else{
            	FinishingMethod fmeth = new FinishingMethod(finishingMethodID); 
            	genericLoadInfo(fmeth);
            	costpricelistdetail.setFinishingMethod(fmeth);
            }	

            long productID = rs.getLong(index++); //Product Extra
            if (rs.wasNull())
                costpricelistdetail.setProduct(null);
            else{
            	Product prod = new Product(productID);
            	genericLoadInfo(prod);
            	costpricelistdetail.setProduct(prod);
            }	

            costpricelistdetail.setPrice(rs.getDouble(index++)); //Price
            costpricelistdetail.setStartDate(rs.getDate(index++)); //StartDate
            costpricelistdetail.setDepreciationPercentageStock(rs.getDouble(index++)); //DepreciationPercentageStock
            costpricelistdetail.setDepreciationStartWeek(rs.getInt(index++)); //DepreciationStartWeek
            costpricelistdetail.setDepreciationPercentagePool(rs.getDouble(index++)); //DepreciationPercentagePool
            
            // Only this single-record load reads the price type, which sits between the
            // depreciation fields and the control columns.
            costpricelistdetail.setPriceType(rs.getInt(index++));

            //control
            costpricelistdetail.setSystemUserID(rs.getLong(index++));
            costpricelistdetail.setTimestamp(rs.getTimestamp(index++));
        } catch (Exception e) {
            // Any exception, including the no-data case, is handed to the handler rather than
            // rethrown from here.
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Binds one detail into either the insert or the update statement and runs it. Insert: id at
     * 1, list 2, size 3, finishing method 4, product 5, price 6, start date 7, depreciation 8 to
     * 10, price type 11, user 12, timestamp 13. Update: the same values shifted down by one, at 1
     * to 12, then the id at 13 for the where clause.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po,
                              long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        CostPriceListDetail costpricelistdetail = (CostPriceListDetail) po;
        int index = 1;
        if (createOperation) {
            try {
                // A new id is taken from the table's sequence source on the transaction's
                // connection. Any failure there becomes an SQLException carrying a resource-bundle
                // message.
                id = getTableNextID(Transaction.getConnection(), "COSTPRICELISTDETAIL");
            } catch (Exception ex) {
                // The original exception is not attached, only the localized message.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            costpricelistdetail.setID(id);
            // The id is stored on the object before the insert runs, so the caller's object
            // carries it even if the insert then fails.
            stmt.setLong(1, costpricelistdetail.getID()); //ID
            index++;
        }

        // Null references are bound as NUMERIC nulls so the foreign key columns become NULL. Each
        // branch leaves index pointing at the same placeholder before the shared increment.
        if (costpricelistdetail.getCostPriceList() == null) {
            stmt.setNull(index, Types.NUMERIC); //check for null
        }
        else {
            stmt.setLong(index, costpricelistdetail.getCostPriceList().getID()); //CostPriceList
        }
        index++;

        if (costpricelistdetail.getSizeDefinition() == null) {
            stmt.setNull(index, Types.NUMERIC); //check for null
        }
        else {
            stmt.setLong(index, costpricelistdetail.getSizeDefinition().getID()); //SizeDefinition
        }
        index++;                                                

        if (costpricelistdetail.getFinishingMethod() == null) {
            stmt.setNull(index, Types.NUMERIC); //check for null
        }
        else {
            stmt.setLong(index, costpricelistdetail.getFinishingMethod().getID()); //FinishingMethod
        }
        index++;

        if (costpricelistdetail.getProduct() == null) {
            stmt.setNull(index, Types.NUMERIC); //check for null
        }
        else {
            stmt.setLong(index, costpricelistdetail.getProduct().getID()); //Product
        }
        index++;

        stmt.setDouble(index++, costpricelistdetail.getPrice()); //Price
        stmt.setDate(index++, costpricelistdetail.getStartDate()); //StartDate
        stmt.setDouble(index++, costpricelistdetail.getDepreciationPercentageStock()); //DepreciationPercentageStock
        stmt.setInt(index++, costpricelistdetail.getDepreciationStartWeek()); //DepreciationStartWeek
        stmt.setDouble(index++, costpricelistdetail.getDepreciationPercentagePool()); //DepreciationPercentagePool
        
        stmt.setLong(index++, costpricelistdetail.getPriceType()); 
        
        //control
        stmt.setLong(index++, sysUserID);
        // The timestamp is always the server's current time, not the one on the object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        // Only the update statement has the trailing where placeholder for the id.
        if (!createOperation)
            stmt.setLong(index++, po.getID());

        int rows = stmt.executeUpdate();
        // An update that matches no row is reported as NO_DATA_FOUND. An insert's row count is not
        // checked.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        // Returns the new id for create and 0 for store.
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID,
                       CostPriceListDetail po, long sysUserID) throws SQLException {
        // The returned id is also already set on po.
        return createOrStore(stmt, parentID, po, sysUserID, true);
    }

    /**
     * Updates in DB the COSTPRICELISTDETAIL object data.
     * Must verify first the timestamp, using specific methods.
     * @param stmt PreparedStatement
     * @param po PersistentObject
     * @throws SQLException
     */
    @Override
    public void store(PreparedStatement stmt, long parentID,
                      CostPriceListDetail po, long sysUserID) throws SQLException {
        // Writes all columns, including the user and a fresh timestamp. As the note above says,
        // any timestamp check has to happen before this call.
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    /**
     * Returns the parent ID.
     * @param po PersistentObject
     * @return long
     */
    @Override
    public long getParentID(PersistentObject po) {
        CostPriceListDetail costpricelistdetail = (CostPriceListDetail) po;
        return -1;
    }

    /**
     * Returns an error message for PersistentObject when they can not be reloaded.
     * @param po PersistentObject
     * @return String
     */
    @Override
    public String getErrorMessage(PersistentObject po) {
        CostPriceListDetail costpricelistdetail = (CostPriceListDetail) po;
        return "formatted message here";
    }

    private static String getSQLSelectAll() {
        StringBuilder buff = new StringBuilder(300); //initial capacity for String buffer
        buff.append("select COSTPRICELISTDETAIL_ID, ");
        buff.append("COSTPRICELIST_ID, ");
        buff.append("SIZEDEFINITION_ID, ");
        buff.append("FINISHINGMETHOD_ID, ");
        buff.append("PRODUCT_ID, ");
        buff.append("PRICE, ");
        buff.append("STARTDATE, ");
        buff.append("DEPRECIATIONPERCENTAGESTOCK, ");
        buff.append("DEPRECIATIONSTARTWEEK, ");
        buff.append("DEPRECIATIONPERCENTAGEPOOL, ");
        buff.append("PRICETYPE, ");
        buff.append("SYSTEMUSER_ID, ");
        buff.append("TIMESTAMP ");
        buff.append("from COSTPRICELISTDETAIL where COSTPRICELIST_ID = ?");
        return buff.toString();
    }

    /**
     * Columns must stay in the order load reads them, with PRICETYPE after the depreciation
     * fields.
     */
    private static String getSQLSelectOneRecord() {
        StringBuilder buff = new StringBuilder(300); //initial capacity for String buffer
        buff.append("select COSTPRICELISTDETAIL_ID, ");
        buff.append("COSTPRICELIST_ID, ");
        buff.append("SIZEDEFINITION_ID, ");
        buff.append("FINISHINGMETHOD_ID, ");
        buff.append("PRODUCT_ID, ");
        buff.append("PRICE, ");
        buff.append("STARTDATE, ");
        buff.append("DEPRECIATIONPERCENTAGESTOCK, ");
        buff.append("DEPRECIATIONSTARTWEEK, ");
        buff.append("DEPRECIATIONPERCENTAGEPOOL, ");
        buff.append("PRICETYPE, ");
        buff.append("SYSTEMUSER_ID, ");
        buff.append("TIMESTAMP ");
        buff.append("from COSTPRICELISTDETAIL where COSTPRICELISTDETAIL_ID = ?");
        return buff.toString();
    }

    private static String getSQLInsert() {
        StringBuilder buff = new StringBuilder(300); //initial capacity for String buffer
        // Thirteen placeholders, one for each column listed below. createOrStore binds exactly
        // thirteen values on insert.
        String params = getParams(13);
        buff.append("insert into COSTPRICELISTDETAIL (");
        buff.append("COSTPRICELISTDETAIL_ID, ");
        buff.append("COSTPRICELIST_ID, ");
        buff.append("SIZEDEFINITION_ID, ");
        buff.append("FINISHINGMETHOD_ID, ");
        buff.append("PRODUCT_ID, ");
        buff.append("PRICE, ");
        buff.append("STARTDATE, ");
        buff.append("DEPRECIATIONPERCENTAGESTOCK, ");
        buff.append("DEPRECIATIONSTARTWEEK, ");
        buff.append("DEPRECIATIONPERCENTAGEPOOL, ");
        buff.append("PRICETYPE, ");
        buff.append(" SYSTEMUSER_ID, ");
        buff.append("TIMESTAMP ");
        buff.append(") values ( ");
        buff.append(params).append(" )");
        return buff.toString();
    }

    /**
     * Twelve set placeholders followed by the id in the where clause, matching the update path of
     * createOrStore.
     */
    private static String getSQLUpdate() {
        //without timestamp verification
        StringBuilder buff = new StringBuilder(300); //initial capacity for String buffer
        buff.append("update COSTPRICELISTDETAIL set ");
        buff.append("COSTPRICELIST_ID = ?, ");
        buff.append("SIZEDEFINITION_ID = ?, ");
        buff.append("FINISHINGMETHOD_ID = ?, ");
        buff.append("PRODUCT_ID = ?, ");
        buff.append("PRICE = ?, ");
        buff.append("STARTDATE = ?, ");
        buff.append("DEPRECIATIONPERCENTAGESTOCK = ?, ");
        buff.append("DEPRECIATIONSTARTWEEK = ?, ");
        buff.append("DEPRECIATIONPERCENTAGEPOOL = ?, ");
        buff.append("PRICETYPE = ?, ");
        buff.append("SYSTEMUSER_ID = ?, ");
        buff.append("TIMESTAMP = ? ");
        buff.append(" where COSTPRICELISTDETAIL_ID = ? ");
        return buff.toString();
    }

    /**
     * One placeholder, the detail id.
     */
    private static String getSQLDelete() {
        String cond = " where COSTPRICELISTDETAIL_ID = ? ";
        StringBuilder buff = new StringBuilder(100); //initial capacity for String buffer
        buff.append("delete from COSTPRICELISTDETAIL").append(cond);
        return buff.toString();
    }

    private static String getLockAndGetUpdateInfo() {
        StringBuilder buff = new StringBuilder(100); //initial capacity for String buffer
        buff.append("select SYSTEMUSER_ID, TIMESTAMP ");
        buff.append("from COSTPRICELISTDETAIL where ");
        buff.append("COSTPRICELISTDETAIL_ID = ? for update ");
        return buff.toString();
    }
    
    /**
     * 
     * @param priceListID long
     * @param productID long
     * @param sizeDefinitionID long
     * @param finishingMethodID long 
     * @param date Date
     * @return CostPriceListDetail
     * @throws ServerArchipelException
     */
    @Override
    public CostPriceListDetail getCostPriceListDetail(long priceListID, long productID,
                                                      long sizeDefinitionID, long finishingMethodID,
                                                        java.sql.Date date)
                                                        throws ServerArchipelException {
        // Finds the detail that prices a product under a list on a given date. Matching rows have
        // the requested size or the '*' size and a start date on or before the date. A finishing
        // method id of -1 means any finishing method. Returns null when nothing matches, or when
        // an exception was passed to the handler.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long specialSizeID = -1;
        try {
          // Fetched before the query is built. It is used only if the first run finds nothing.
          specialSizeID = pdSizeDefinition.getSpecialSizeID();
          Connection con = Transaction.getConnection();
          // Joining FINISHINGMETHOD is what gives the ordering its finishing method code.
          String sqlStatement = "select CPD.COSTPRICELISTDETAIL_ID,\n"+
                                "                          CPD.PRODUCT_ID,\n" +
                                "                          CPD.SIZEDEFINITION_ID,\n" +
                                "                          CPD.FINISHINGMETHOD_ID,\n" +
                                "                          CPD.STARTDATE,\n" +
                                "                          CPD.PRICE,\n" +
                                "                          CPD.DEPRECIATIONPERCENTAGESTOCK,\n" +
                                "                          CPD.DEPRECIATIONSTARTWEEK,\n"+
                                "                          CPD.DEPRECIATIONPERCENTAGEPOOL,\n" +
                                "                          CPD.SYSTEMUSER_ID,\n" +
                                "                          CPD.TIMESTAMP\n" +
                                "                     from COSTPRICELISTDETAIL CPD, FINISHINGMETHOD FM\n" +
                                "                    where CPD.COSTPRICELIST_ID = ?\n" +
                                "                      and CPD.PRODUCT_ID = ?\n" +
                                "                      and (CPD.SIZEDEFINITION_ID = ? or\n" +
                                "                          CPD.SIZEDEFINITION_ID =\n"+
                                "                          (select SD.SIZEDEFINITION_ID\n" +
                                "                             from SIZEDEFINITION SD\n" +
                                "                            where SD.CODE = '*'))\n" +
                                "                      and CPD.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\n" +
                                "                      and CPD.STARTDATE <= ?";
          // With a real finishing method id an extra filter and a fifth placeholder are added.
          // With -1 there are four placeholders.
          if (finishingMethodID != -1) {
            sqlStatement = sqlStatement + "and CPD.FINISHINGMETHOD_ID = ? ";
          }
          // Rows are sorted by finishing method code and then by latest start date, so with
          // several matches only the first row, the most recent valid one, is used.
          sqlStatement = sqlStatement + "order by FM.CODE, CPD.STARTDATE desc";

          // The same prepared statement is reused for the fallback run with the size bind
          // replaced.
          stmt = con.prepareStatement(sqlStatement);

          int index = 1;
          stmt.setLong(index++, priceListID);
          stmt.setLong(index++, productID);
          stmt.setLong(index++, sizeDefinitionID);
          stmt.setDate(index++, date);
          if (finishingMethodID != -1) {
            stmt.setLong(index++, finishingMethodID);
          }
          // Only the first row is used. When finishingMethodID is -1 the sort is by code first, so
          // with codes A and B the newest A row is returned even if a B row started later.
          rs = stmt.executeQuery();
          //continue if the record is not found
          boolean recordFound = rs.next();
          // Second step: the same query is run with the special size id in the size placeholder,
          // and all other values are bound again.
          if (!recordFound) {
            rs.close();
            //second step
             index = 1;
             stmt.setLong(index++, priceListID);
             stmt.setLong(index++, productID);
             stmt.setLong(index++, specialSizeID);
             stmt.setDate(index++, date);
             if (finishingMethodID != -1) {
               stmt.setLong(index++, finishingMethodID);
             }
             rs = stmt.executeQuery();
             recordFound = rs.next();
             if (!recordFound) {
               // No row in either run gives null. The finally block still closes the result set
               // and statement.
               return null;
             }
          }
          // fill the object with data
          CostPriceListDetail cpd = new CostPriceListDetail(rs.getLong(1));
          cpd.setProduct(new Product(rs.getLong(2)));
          cpd.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
          cpd.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
          cpd.setStartDate(rs.getDate(5));
          cpd.setPrice(rs.getDouble(6));
          cpd.setDepreciationPercentageStock(rs.getDouble(7));
          cpd.setDepreciationStartWeek(rs.getInt(8));
          cpd.setDepreciationPercentagePool(rs.getDouble(9));
          cpd.setSystemUserID(rs.getLong(10));
          cpd.setTimestamp(rs.getTimestamp(11));

          return cpd;
        }
        catch (Exception e) {
          ExceptionHandlerServer.handle(e);
          // Errors are reported through the handler, and the caller sees null just as if no price
          // existed.
          return null;
        }
        finally {
          DbUtils.close(rs, stmt);
        }
    }

    /**
     * Checks whether the cost price list has any detail records.
     */
    @Override
    public boolean existsCostPriceListDetail(long priceListID)
        throws ServerArchipelException {
      // Returns true as soon as the list has at least one detail row. Only the first row is
      // fetched.
      PreparedStatement stmt=null;
      ResultSet rs=null;
      try{
        Connection con = Transaction.getConnection();
        String sqlStatement="select 1\n" +
            "from costpricelistdetail cp\n" +
            "where cp.costpricelist_id = ? ";

        stmt=con.prepareStatement(sqlStatement);

        //bind statements
        int index=1;

        stmt.setLong(index++, priceListID); //parent id
        //execute
        rs=stmt.executeQuery();
        // No rows means the list has no details. A failed query also returns false once the
        // handler has run.
        if(!rs.next()) {
          return false;
        } else {
          return true;
        }

      }catch(Exception e){
    	  ExceptionHandlerServer.handle(e);
    	  return false;
      }
      finally{
        DbUtils.close(rs, stmt);
      }
    }
    
    @Override
    public String getDBColumnByProperty(String property){
        // Maps a bean property path to the column used in conditions on the dynamic query. The C
        // and P aliases match the costpricelistdetail and product aliases in
        // dynamicGetCollection's FROM clause.
        if (property.equals("price")) {
            return "C.PRICE";
        } else if (property.equals("startDate")) {
            return "C.STARTDATE";
        } else if (property.equals("COSTPRICELIST_ID")) {
            return "c.costpricelist_id";
        } else if (property.equals("product.code")) {
            return "P.CODE";
        } else if (property.equals("product.productGroup")) {
            return "P.PRODUCTGROUP_ID";
        }
        // Any property not listed, including a differently cased name, is rejected. A null
        // property fails earlier on the equals call.
        throw new IllegalArgumentException("Wrong property : " + property);
    }
    
}
