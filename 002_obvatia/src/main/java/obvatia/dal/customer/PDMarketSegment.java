/*
 * Reads and writes market segments in the MARKETSEGMENT table. The constructor sets the insert,
 * load, update and delete SQL, and the overridden create, store and loadInfo methods bind their
 * parameters by position. Per-language descriptions go through a helper that is bound to
 * MARKETSEGMENT_DESC at startup. Price lists and residual value schemes are saved after create or
 * store and loaded in loadDetails through the base class's generic methods. The remaining methods
 * build their own SELECTs for full lists, combo options and the default segment for internal POs,
 * and every flag is kept as "Y"/"N" text.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.DefResidualValueScheme;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.PriceListPerMarketSegment;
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
public class PDMarketSegment extends PersistenceDelegate<MarketSegment> implements IPDMarketSegment
{

    /**
     * Reads and writes the per-language descriptions, and must be bound to its table by initialize
     * before any create, store or load reaches it.
     */
    private final DescriptionObjectPDHelper pdDescr;

    @Autowired
    public PDMarketSegment(DescriptionObjectPDHelper pdDescriptionObject) {
        this.pdDescr = pdDescriptionObject;

        // The column order in these statements fixes the parameter indexes used by create, store
        // and loadInfo, and STORE puts the id last, so any change here needs the matching index
        // change there.
        CREATE  = "insert into MARKETSEGMENT (marketsegment_id, code, systemuser_id, timestamp, useforintpo, defaultforintpo, batchcheck)" +   " values (?, ?, ?, ?, ?, ?, ?)";
        LOAD    = "select marketsegment_id, code, systemuser_id, timestamp, useforintpo, defaultforintpo, batchcheck from MARKETSEGMENT where marketsegment_id = ? ";
        STORE   = "update MARKETSEGMENT set code = ?, systemuser_id = ?, timestamp = ?, useforintpo = ?, defaultforintpo = ?, batchcheck = ?  where marketsegment_id = ?";
        REMOVE  = "delete from MARKETSEGMENT where marketsegment_id = ?";
    }

    @PostConstruct
    public void initialize() {
        // Runs after injection, so the helper knows its description table before any description
        // is read or written.
        pdDescr.initialize("MARKETSEGMENT_DESC");
    }

    @Override
    public long create(PreparedStatement stmt, MarketSegment obj, long sysUserID) throws Exception
    {
        MarketSegment marketsegment = (MarketSegment)obj;
        long id = 0;
        // The new id is fetched on the transaction's connection and set on the object, so the
        // description rows and actionsAfterCreatePO use the same id.
        id = getTableNextID(Transaction.getConnection(), "MARKETSEGMENT");
        int index = 1;
        stmt.setLong(index++, id);
        marketsegment.setID(id);
        stmt.setString(index++, marketsegment.getCode());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the server's current time, not the value held on the object.
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        // Each boolean flag is written as "Y" for true and "N" for false.
        stmt.setString(index++, marketsegment.isUseForInternalPO()?"Y":"N");
        stmt.setString(index++, marketsegment.isDefaultForInternalPO()?"Y":"N");
        stmt.setString(index++, marketsegment.isBatchCheck()?"Y":"N");
        stmt.execute();
        // Descriptions are written only after the segment row is inserted, so they refer to an
        // existing id.
        pdDescr.storeDescriptions(id, sysUserID, marketsegment.getAllDescriptions());

        return id;
    }

    @Override
    public void store(PreparedStatement stmt, MarketSegment obj, long sysUserID) throws Exception
    {
        MarketSegment marketsegment = (MarketSegment)obj;
        int index = 1;
        stmt.setString(index++, marketsegment.getCode());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setString(index++, marketsegment.isUseForInternalPO()?"Y":"N");
        stmt.setString(index++, marketsegment.isDefaultForInternalPO()?"Y":"N");
        stmt.setString(index++, marketsegment.isBatchCheck()?"Y":"N");
        // The id fills the seventh placeholder, which is the WHERE condition of STORE.
        stmt.setLong(index++, obj.getID());

        int rows = stmt.executeUpdate();
        // Zero updated rows means no segment has this id, and the error carries NO_DATA_FOUND as
        // its vendor code.
        if(rows == 0) throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        pdDescr.storeDescriptions(marketsegment.getID(), sysUserID, marketsegment.getAllDescriptions());
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con          = Transaction.getConnection();
        PreparedStatement stmt  = null;
        ResultSet rs            = null;
        ArrayList al            = null;
        try
        {
            //Se voglio caricare solo il campo code da considerare sulla condizione
            //solo sulla prima descrizione nella lingua dell'entita corrente
            boolean loadOnlyCurrentDesc = false;
            SelectionCriteria.ConditionObject co = null;
            if(sc != null)
            {
                // The option loadOnlyCurrentDescription is a control flag, not a column, so it is
                // removed before getSQLWhere turns the remaining conditions into SQL.
                co = sc.getConditionForField("loadOnlyCurrentDescription");
                if(co != null && (co.value instanceof Boolean) && ((Boolean)co.value).booleanValue())
                    loadOnlyCurrentDesc = true;
                sc.removeCondition(co);
            }


            long languageID = getSession().getCurrentLanguage().getID();
            // With the option set, a current-language description subselect becomes the fifth
            // column and pushes the three flag columns one place right; the read loop follows this
            // with its running index.
            String sqlStatement =
                                 "SELECT MARKETSEGMENT_ID, CODE, SYSTEMUSER_ID, TIMESTAMP "+
                                 (loadOnlyCurrentDesc ? ", "+getCFsDescriptionSubSelect("MARKETSEGMENT.MARKETSEGMENT_ID", "MARKETSEGMENT", ""+languageID) : "")+
                                 ", USEFORINTPO, DEFAULTFORINTPO, BATCHCHECK FROM MARKETSEGMENT ";
            String sqlWhere = getSQLWhere(sc);
            if(sqlWhere!=null)sqlStatement = sqlStatement.concat("WHERE "+sqlWhere);
            sqlStatement = sqlStatement.concat(" ORDER BY MARKETSEGMENT.CODE");
            stmt = con.prepareStatement(sqlStatement);
            // Parameters are bound only when a WHERE clause was built, because the statement has
            // no placeholders otherwise.
            if(sqlWhere!=null)doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while(rs.next())
            {
                int index = 1;
                long id = rs.getLong(index++);
                MarketSegment marketsegment = new MarketSegment(id);
                marketsegment.setCode(rs.getString(index++));
         marketsegment.setSystemUserID(rs.getLong(index++));
         marketsegment.setTimestamp(rs.getTimestamp(index++));
                // Either one description is built from the subselect column in the current
                // language, or all descriptions are loaded with one extra query per row.
                if(loadOnlyCurrentDesc)
                    marketsegment.addDescription(
                            new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                else
                     marketsegment.setAllDescriptions(pdDescr.loadDescriptions(id));

                // useforintpo and defaultforintpo read as true for "Y" or "y"; batchcheck compares
                // from the literal side, so a null column reads as false.
                marketsegment.setUseForInternalPO(rs.getString(index++).equalsIgnoreCase("Y"));
                marketsegment.setDefaultForInternalPO(rs.getString(index++).equalsIgnoreCase("Y"));
                marketsegment.setBatchCheck( "Y".equalsIgnoreCase(rs.getString(index++)));
                al.add(marketsegment);
            }
        }
        catch(Exception e){ExceptionHandlerServer.handle(e); return al;}
        finally{DbUtils.close(rs,stmt);}

        return al;
    }

    /*
     * Serve per caricare una ArrayList completa
     * da usare come opzioni per una combo.
     * Simile al metodo precedente, ma 
     * seleziona la descrizione solo sulla lingua dell'entità corrente.
     * Questo metodo e' adatto quindi per il caricamento di liste a scopi di selezione (ad esempio combo)
     * dove  non e' necessario avere tutte le descrizioni per ogni entita'
     * per motivi di efficienza
     */
    @Override
    public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException
    {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        MarketSegment defaultMS = null;
        boolean selectOnlyUsedForInternalPO = false;

        if(sc != null) {
           SelectionCriteria.ConditionObject co = null;
            // This option decides whether the query reads DEFAULTFORINTPO and keeps only segments
            // used for internal POs, and it is removed from the criteria like the other control
            // flags.
            co = sc.getConditionForField("selectOnlyUsedForInternalPO");
            if(co != null && (co.value instanceof Boolean) && ((Boolean)co.value).booleanValue())
                selectOnlyUsedForInternalPO = true;
            sc.removeCondition(co);
        }
        

        try {
	    // "WHERE 0=0" lets the optional USEFORINTPO filter be appended with a plain AND.
	    String sqlStatement = "SELECT MARKETSEGMENT_ID, CODE , "+getCFsDescriptionSubSelect("MARKETSEGMENT.MARKETSEGMENT_ID", "MARKETSEGMENT", ""+getSession().getCurrentLanguage().getID()) + (selectOnlyUsedForInternalPO?", DEFAULTFORINTPO ":"")+" FROM MARKETSEGMENT WHERE 0=0 " + (selectOnlyUsedForInternalPO?" AND USEFORINTPO = 'Y' ":"");
            stmt = con.prepareStatement(sqlStatement);
            
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while(rs.next()) {
                int idx = 1;
                MarketSegment ms = new MarketSegment(rs.getLong(idx++));
                ms.setCode(rs.getString(idx++));
		ms.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
                // DEFAULTFORINTPO is only selected when the option is set, and the && stops
                // getString from reading a missing column otherwise. If several rows are marked
                // "Y", the last one read becomes the default.
                if(selectOnlyUsedForInternalPO && rs.getString(idx++).equalsIgnoreCase("Y")){
                    ms.setDefaultForInternalPO(true);
                    defaultMS = ms;
                }
                al.add(ms);
            }

            // When no row is marked as default, the first row in result order is used instead;
            // without the option the default stays null.
            if(selectOnlyUsedForInternalPO && al.size()>0 && defaultMS==null) {
                defaultMS = (MarketSegment)al.get(0);
            }
        }
        catch(Exception e){ExceptionHandlerServer.handle(e);}
        finally{DbUtils.close(rs,stmt);}

        // Returns a two-element list, the default segment (or null) followed by all segments, or
        // null when nothing was found; for example, with the option set, rows A="N" and B="Y" give
        // [B, [A, B]].
        ArrayList ret = null;
        if(al.size()>0){
            ret = new ArrayList(2);
            ret.add(defaultMS);
            ret.add(al);
        }
        
        return ret;
    }



 @Override
 public void loadInfo(PreparedStatement stmt, MarketSegment obj) throws Exception
 {
   ResultSet rs      = null;
   try {
    MarketSegment marketsegment = (MarketSegment)obj;
    stmt.setLong(1, marketsegment.getID());
    rs = stmt.executeQuery();
    // A missing row is reported with the NO_DATA_FOUND vendor code.
    if(!rs.next()) throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      // Reading starts at column 2 because column 1 is the id, which is already on the object.
      int index = 2;
      marketsegment.setCode(rs.getString(index++));
      marketsegment.setSystemUserID(rs.getLong(index++));
      marketsegment.setTimestamp(rs.getTimestamp(index++));
      marketsegment.setUseForInternalPO(rs.getString(index++).equalsIgnoreCase("Y"));
      marketsegment.setDefaultForInternalPO(rs.getString(index++).equalsIgnoreCase("Y"));
      marketsegment.setBatchCheck( "Y".equalsIgnoreCase(rs.getString(index++)));
      marketsegment.setAllDescriptions(pdDescr.loadDescriptions(marketsegment.getID()));
   }
   finally {DbUtils.close(rs);}
 }

    @Override
    protected void actionsAfterCreatePO(MarketSegment obj) throws ServerArchipelException {
        MarketSegment ms = (MarketSegment) obj;
        // After create both price lists and residual value schemes are saved; after store only the
        // residual value schemes are.
        genericStoreAll(ms.getID(), ms.getPriceLists());
        genericStoreAll(ms.getID(), ms.getAllResidualValueSchemes());
    }

    @Override
    protected void actionsAfterStorePO(MarketSegment obj) throws ServerArchipelException {
        MarketSegment ms = (MarketSegment) obj;
        genericStoreAll(ms.getID(), ms.getAllResidualValueSchemes());
    }

    @Override
    public void loadDetails(MarketSegment obj) throws ServerArchipelException {
        MarketSegment ms = (MarketSegment)obj;
        // Both child collections are loaded by the segment id, matching what actionsAfterCreatePO
        // writes.
        ms.setPriceLists(genericLoadAll(ms.getID(), PriceListPerMarketSegment.class));
        ms.setAllResidualValueSchemes(genericLoadAll(ms.getID(), DefResidualValueScheme.class));
    }

    @Override
    public String getDBColumnByProperty(String property) {
        //TODO: migliorare gli accessi ai dati della description
        if(property.equals("code"))
            return "CODE";
        else
            if(property.equals("description"))
                return ""+PersistenceDelegate.getCFsDescriptionSubSelect("MARKETSEGMENT.MARKETSEGMENT_ID", "MARKETSEGMENT", String.valueOf(getSession().getCurrentLanguage().getID()))+"";
	    else
		if(property.equalsIgnoreCase("DEFAULTFORINTPO"))
		    return "defaultforintpo";
            
	// Any property other than these three is rejected.
	throw new IllegalArgumentException("Wrong property : "+property);
    }

    @Override
    public long getDefaultMarketSegmentForInternalPO() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long marketSegmentID = -1;

        // Finds a segment flagged both as used for and as default for internal POs; the query has
        // no ORDER BY, and only the first row read is taken.
        String sqlStatement = "SELECT MS.MARKETSEGMENT_ID " +
                              " FROM MARKETSEGMENT MS " +
                              " WHERE MS.USEFORINTPO = 'Y' " +
                              " AND MS.DEFAULTFORINTPO = 'Y'";

        try {
            stmt = con.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
            if(rs.next())
                marketSegmentID = rs.getLong(1);
        } catch(Exception e) { ExceptionHandlerServer.handle(e);
        } finally { DbUtils.close(rs, stmt); }
        // -1 means no matching segment was found, or the query failed and the handler was called.
        return marketSegmentID;
    }
}
