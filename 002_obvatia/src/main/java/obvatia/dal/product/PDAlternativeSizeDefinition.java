/*
 * Reads and writes the link rows in ALTERNATIVESIZEDEFINITION that pair a size definition with its
 * alternative size definitions, kept in order by a sequence number. Inserts, updates and keyed
 * deletes use the three SQL strings given to the PDPOChild parent, and create and store bind their
 * parameters in the exact order of those strings. The methods that run their own JDBC statements
 * take the connection from Transaction, join SIZEDEFINITION to fill SizeDefinition objects with
 * descriptions in the session language, pass any exception to ExceptionHandlerServer.handle and
 * close their statements in finally. getAllAlternativeSizesForProductSize also asks the
 * product-size data layer for a product's standard size when the ALLOWALTERNATIVESIZES setting is
 * on.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AlternativeSizeDefinition;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDAlternativeSizeDefinition extends PDPOChild<AlternativeSizeDefinition> implements IPDAlternativeSizeDefinition{
    /**
     * Used only by getAllAlternativeSizesForProductSize, to find the standard size of a product
     * before the union query is built.
     */
    private IPDProductSize pdProductSize;

    public PDAlternativeSizeDefinition() {
        // The row key is the pair SIZEDEFINITION_ID plus ALTERNATIVESIZEDEFINITION_ID, so UPDATE
        // and DELETE both end with those two placeholders; create, store and remove bind by
        // position and must change together with these strings.
        super("INSERT INTO ALTERNATIVESIZEDEFINITION (SIZEDEFINITION_ID, ALTERNATIVESIZEDEFINITION_ID, SEQUENCENUMBER, TIMESTAMP, SYSTEMUSER_ID ) values (?, ?, ?, ?, ?) ",
              "UPDATE ALTERNATIVESIZEDEFINITION SET SEQUENCENUMBER = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ?  WHERE SIZEDEFINITION_ID = ? AND ALTERNATIVESIZEDEFINITION_ID = ? ",
              "DELETE FROM ALTERNATIVESIZEDEFINITION WHERE SIZEDEFINITION_ID = ? AND ALTERNATIVESIZEDEFINITION_ID = ? ");
    }

    @Override
    protected long create(PreparedStatement stmt, long parentID, AlternativeSizeDefinition po, long sysUserID) throws SQLException {
        AlternativeSizeDefinition altSizeDefinition = (AlternativeSizeDefinition)po;
        stmt.setLong(1, parentID);
        stmt.setLong(2, altSizeDefinition.getAlternativesizedefinition().getID());
        stmt.setLong(3, altSizeDefinition.getSequenceNumber());
        // The timestamp is always the server clock at insert time, not the value held on the
        // object.
        stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(5, sysUserID);
        stmt.execute();
        return parentID;
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, AlternativeSizeDefinition po, long sysUserID) throws SQLException {

        AlternativeSizeDefinition altSizeDefinition =(AlternativeSizeDefinition)po;
        int index = 1;
        // The running index follows the UPDATE text: three SET values first (1 to 3), then the two
        // WHERE keys (4 and 5).
        stmt.setLong(index++, altSizeDefinition.getSequenceNumber());
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, sysUserID);
        stmt.setLong(index++, parentID);
        stmt.setLong(index++, altSizeDefinition.getAlternativesizedefinition().getID());
        int rows = stmt.executeUpdate();

		// Zero updated rows means the pair no longer exists, so this raises an SQLException
		// carrying NO_DATA_FOUND as its vendor code for the exception handler to map.
		if(rows == 0)
          throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
    }

    /**
     * Deletes one link by its two key IDs using the inherited REMOVE statement, and treats
     * deleting nothing as a NO_DATA_FOUND error, unlike removeAllPerSize.
     */
    public void remove(long sizeDefinitionID, long altSizeDefinitionID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();//GETTING THE DB CONNECTION HERE
        PreparedStatement stmt = null;
        try{
            stmt = con.prepareStatement(REMOVE);
            stmt.setLong(1, sizeDefinitionID);
            stmt.setLong(2, altSizeDefinitionID);
            int rows = stmt.executeUpdate();
            if(rows == 0)
                throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
        }catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }


    @Override
    public ArrayList<AlternativeSizeDefinition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        return null;
    }


    @Override
    public long getParentID(PersistentObject po) {
        AlternativeSizeDefinition altSizeDef = (AlternativeSizeDefinition)po;
        return altSizeDef.getSizedefinition().getID();
    }

    @Override
    public ArrayList<AlternativeSizeDefinition> loadAll(long sizeDefID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();//GETTING THE DB CONNECTION HERE
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<AlternativeSizeDefinition> al = null;

        try {
            // The description subselect gets the language ID as a literal, so the only placeholder
            // left is A.SIZEDEFINITION_ID.
            String sqlStatement = "SELECT A.SIZEDEFINITION_ID, A.ALTERNATIVESIZEDEFINITION_ID, A.SEQUENCENUMBER, A.TIMESTAMP, A.SYSTEMUSER_ID "
                                 + ", SIZEDEFINITION.CODE,  "
                                 + getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(getSession().getCurrentLanguage().getID()))
                                 + " DESCRIPTION "
                                 + " , SIZEDEFINITION.UNFINISHEDLENGTH, SIZEDEFINITION.WIDTH, SIZEDEFINITION.LENGTH "
                                 + " FROM ALTERNATIVESIZEDEFINITION A, SIZEDEFINITION WHERE "
                                 + " A.SIZEDEFINITION_ID = ?"
                                 + " AND A.ALTERNATIVESIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID ";

            // Ordering by SEQUENCENUMBER returns the alternatives in the order users maintain
            // them.
            sqlStatement = sqlStatement.concat(" ORDER BY A.SEQUENCENUMBER ");
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, sizeDefID);
            rs = stmt.executeQuery();
            // The fetch size only sets the list's starting capacity; the list grows as rows are
            // added.
            al = new ArrayList<AlternativeSizeDefinition> (rs.getFetchSize());
            while(rs.next()){
                AlternativeSizeDefinition altSizeDefinition = new AlternativeSizeDefinition();
                altSizeDefinition.setSizedefinition(new SizeDefinition(rs.getLong(1)));
                altSizeDefinition.setAlternativesizedefinition(new SizeDefinition(rs.getLong(2)));
                altSizeDefinition.setSequenceNumber(rs.getShort(3));
                altSizeDefinition.setTimestamp(rs.getTimestamp(4));
                altSizeDefinition.setSystemUserID(rs.getLong(5));
                altSizeDefinition.getAlternativesizedefinition().setCode(rs.getString(6));
                altSizeDefinition.getAlternativesizedefinition().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(7));
                // The column holds 'Y' or 'N'; any other value, including null, reads as false.
                altSizeDefinition.getAlternativesizedefinition().setUnfinishedLength("Y".equals(rs.getString(8)));
                altSizeDefinition.getAlternativesizedefinition().setWidth(rs.getString(9));
                altSizeDefinition.getAlternativesizedefinition().setLength(rs.getString(10));
                al.add(altSizeDefinition);
            }

        }catch(Exception e){
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs,stmt);
        }

        return al;
    }

    @Override
    public String getErrorMessage(PersistentObject po){
        AlternativeSizeDefinition altsizeDef = (AlternativeSizeDefinition)po;
        return " ";
    }

    @Override
    public void removeAllPerSize(long sizeDefinitionID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();//GETTING THE DB CONNECTION HERE
        PreparedStatement stmt = null;
        try{
            stmt = con.prepareStatement("DELETE FROM ALTERNATIVESIZEDEFINITION WHERE SIZEDEFINITION_ID = ?");
            stmt.setLong(1, sizeDefinitionID);
            stmt.executeUpdate();
        }catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }

    @Override
    public ArrayList getAllFinishedSizeDefinitions(long sizeDefID) throws ServerArchipelException {
        return getAllFinishedSizeDefinitions(sizeDefID, true);

    }

    @Override
    public ArrayList getAllFinishedSizeDefinitions(long sizeDefID, boolean filterOnAlternativeSize) throws ServerArchipelException {
        Connection con = Transaction.getConnection();//GETTING THE DB CONNECTION HERE
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            String sqlStatement = "SELECT SIZEDEFINITION_ID, CODE, "
                                 + getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION")
                                 + "  , SIZEDEFINITION.WIDTH, SIZEDEFINITION.LENGTH "
                                 + " FROM SIZEDEFINITION "
                                 + " WHERE UNFINISHEDLENGTH = 'N' AND  CODE <> '*' AND  SIZEDEFINITION_ID <> ? ";
            // With filtering on, sizes already linked to sizeDefID are excluded; this adds a third
            // placeholder, bound further down only in the same case.
            if (filterOnAlternativeSize) {
                sqlStatement += " AND SIZEDEFINITION_ID NOT IN  ( SELECT ALTERNATIVESIZEDEFINITION_ID FROM ALTERNATIVESIZEDEFINITION WHERE SIZEDEFINITION_ID = ? )";
            }
            sqlStatement = sqlStatement.concat(" ORDER BY CODE ");

            stmt = con.prepareStatement(sqlStatement);
            // Placeholder 1 is the language ID, which must be the placeholder inside the
            // two-argument description subselect since it comes before the WHERE clause;
            // placeholder 2 is the size to exclude.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, sizeDefID);
            if (filterOnAlternativeSize) {
                stmt.setLong(3, sizeDefID);
            }
            rs = stmt.executeQuery();
            al = new ArrayList (rs.getFetchSize());

            while(rs.next()){
                SizeDefinition sdef = new SizeDefinition(rs.getLong(1));
                sdef.setCode(rs.getString(2));
                sdef.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(3));
                // Set to false without reading the column, because the WHERE clause only returns
                // rows with UNFINISHEDLENGTH 'N'.
                sdef.setUnfinishedLength(false);
                sdef.setWidth(rs.getString(4));
                sdef.setLength(rs.getString(5));
                al.add(sdef);
            }

        }catch(Exception e){
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs,stmt);
        }

        return al;

    }

    @Override
    public ArrayList getAllAlternativeSizesForProductSize(long sizeDefID, long productID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {

            // -1 is bound in place of a real size ID whenever the setting is off, no standard size
            // is found, or the standard size is sizeDefID itself.
            long standardSizeID = -1;
            boolean allowAlternativeSizes = AppServer.getBooleanSettingValue("ALLOWALTERNATIVESIZES");
            // find standard size for product size
            if (allowAlternativeSizes) {
                ProductSize standardSize = this.pdProductSize.getStandardSizeForProductSize(productID, sizeDefID);
                // and get the id only if different from current sizedef_id

                if (standardSize != null && standardSize.getID() != sizeDefID) {
                    standardSizeID = standardSize.getID();
                }
            }

            // The first half joins through PRODUCTSIZE so alternatives come back only when the
            // product uses sizeDefID; the second half fetches the single standard size row. UNION
            // also drops duplicate rows, for example when the standard size is also a linked
            // alternative.
            String sqlStatement = " SELECT SD.SIZEDEFINITION_ID, SD.CODE, SD.UNFINISHEDLENGTH, " + " SD.LEGACYSIZECODE, SD.WIDTH , SD.LENGTH, " + " SD.USEDFOREMBLEM, SD.UNFINISHEDSIZEDEFINITION_ID, SD.RESERVEALTERNATIVESIZE, "
                                 + getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION",
                                                              String.valueOf(getSession().getCurrentLanguage().getID()))
                                 + " DESCRIPTION "
                                 + " FROM ALTERNATIVESIZEDEFINITION ASD, SIZEDEFINITION SD, PRODUCTSIZE PS WHERE " + "  PS.PRODUCT_ID = ?  AND "
                                 + " ASD.ALTERNATIVESIZEDEFINITION_ID = SD.SIZEDEFINITION_ID  "
                                 + " AND PS.SIZEDEFINITION_ID = ASD.SIZEDEFINITION_ID  "
                                 + " AND ASD.SIZEDEFINITION_ID = ? "
                                 +
                                 "  union" +
                                 "   select        " +
                                 "       SD.SIZEDEFINITION_ID,        " +
                                 "       SD.CODE,        " +
                                 "       SD.UNFINISHEDLENGTH,        " +
                                 "       SD.LEGACYSIZECODE,        " +
                                 "       SD.WIDTH,        " +
                                 "       SD.LENGTH,        " +
                                 "       SD.USEDFOREMBLEM,        " +
                                 "       SD.UNFINISHEDSIZEDEFINITION_ID,        " +
                                 "       SD.RESERVEALTERNATIVESIZE,        " +
                                 "       (select DESCRIPTION " +
                                 "          from SIZEDEFINITION_DESC " +
                                 "         where SIZEDEFINITION_DESC.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID " +
                                 "           and LANGUAGE_ID = ?) DESCRIPTION    " +
                                 "           " +
                                 "      FROM SIZEDEFINITION SD     " +
                                 "where SD.SIZEDEFINITION_ID = ? ";


            // Binding order follows the text: 1 product, 2 size definition, 3 language for the
            // hand-written description subselect in the second half, 4 standard size ID.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productID);
            stmt.setLong(2, sizeDefID);
            stmt.setLong(3, getSession().getCurrentLanguage().getID());
            stmt.setLong(4, standardSizeID);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                int idx = 1;
                SizeDefinition sdef = new SizeDefinition(rs.getLong(idx++));
                sdef.setCode(rs.getString(idx++));
                sdef.setUnfinishedLength(rs.getString(idx++).equals("Y"));
                sdef.setLegacySizeCode(rs.getString(idx++));
                sdef.setWidth(rs.getString(idx++));
                sdef.setLength(rs.getString(idx++));
                sdef.setUsedForEmblem(rs.getString(idx++).equals("Y"));
                // UNFINISHEDSIZEDEFINITION_ID is nullable; wasNull tells a missing link apart from
                // an ID of 0, which getLong returns for null.
                long id1 = rs.getLong(idx++);
                if (rs.wasNull()){
                    sdef.setUnfinishedSizeDefinition(null);
                }else{
                    sdef.setUnfinishedSizeDefinition(new SizeDefinition(id1));
                }
                sdef.setReserveAlternativeSize("Y".equals(rs.getString(idx++)));
                al.add(sdef);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }





	@Override
	public boolean isAlternativeForSize(long sizeDefID, long alternativeSIzeToCheck) throws ServerArchipelException {
        long count = 0;
        String sqlStatement = "SELECT count(0) "
            + " FROM ALTERNATIVESIZEDEFINITION A, SIZEDEFINITION WHERE "
            + "A.ALTERNATIVESIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID ";
        SelectionCriteria sc = new SelectionCriteria();

        sc.addCondition("A.SIZEDEFINITION_ID", 1, Long.valueOf(sizeDefID), 9);
        sc.addCondition("A.ALTERNATIVESIZEDEFINITION_ID", 1, Long.valueOf(alternativeSIzeToCheck), 9);
        // A count of zero gives false, and so does the fallback -1 passed to ABSUtil.toInt.
        count = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlStatement, sc), -1);
        return count > 0;
    }
}
