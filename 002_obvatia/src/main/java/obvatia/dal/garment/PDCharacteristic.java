/*
 * Persists characteristics in the CHARACTERISTIC table and their predefined values in
 * CHARACTERISTICPREDEFVALUE. Per-language descriptions go through the injected
 * DescriptionObjectPDHelper. The constructor hands the base class its insert, update, delete and
 * single-row select statements. Create and store both fill those statements through createOrStore,
 * and the after-create and after-store hooks then write the predefined values. Every reader maps
 * result columns by position, so each SELECT column list must stay in the exact order its reader
 * consumes. Several finders join characteristics to templates and template lines, then complete
 * each hit through loadInfo.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.TreatmentTypePerBU;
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDCharacteristic 
    extends PersistenceDelegate<Characteristic>         
    implements IPDCharacteristic {

    /**
     * Reads and writes the per-language description rows of a characteristic; it is bound to the
     * CHARACTERISTIC_DESC table in initialize and then used by loadInfo and createOrStore.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;


    /**
     * Deletes every predefined value of one characteristic and binds only the characteristic ID.
     */
    private static final String REMOVE_ALL_CHARACTERISTICPREDEFVALUE =
        "delete from CHARACTERISTICPREDEFVALUE where CHARACTERISTIC_ID = ?";


    /**
     * addAllCharacteristicPredefValues binds the eight placeholders in column order: ID,
     * characteristic ID, sequence, number, string, user, timestamp, then the default flag.
     */
    private static final String ADD_CHARACTERISTICPREDEFVALUE =
        "insert into CHARACTERISTICPREDEFVALUE " + 
        "( CHARACTERISTICPREDEFVALUE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER," + 
        "  NUMBERVALUE, STRINGVALUE, SYSTEMUSER_ID, TIMESTAMP, DEFAULTVALUE) values (" +
        getParams(8) + ")";

    /**
     * loadAllCharacteristicsPredefValues reads columns 1 to 8 by position. Sorting by sequence
     * number fixes the list order, and that order also decides which rows survive the 99-value
     * cap.
     */
    private static final String LOAD_ALL_CHARACTERISTICPREDEFVALUE = 
        " SELECT CHARACTERISTICPREDEFVALUE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER," + 
        "  NUMBERVALUE, STRINGVALUE, SYSTEMUSER_ID, TIMESTAMP, DEFAULTVALUE " +
        " from CHARACTERISTICPREDEFVALUE where CHARACTERISTIC_ID = ?  order by sequencenumber";

    
	/**
	 * Assigns the base class's statement fields once per instance; the static builders return
	 * fixed text that does not depend on the session. The select-all query is built per call
	 * instead, because it embeds the current language.
	 */
	@Autowired
	public PDCharacteristic(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
	}

	/**
	 * Runs after construction and injection, so the helper gets its table name before any
	 * description is loaded or stored.
	 */
	@PostConstruct
	public void initialize() {
		pdDescriptionObject.initialize("CHARACTERISTIC_DESC");
	}
    
    /**
     * Rebuilt on every call because the description subselect embeds the session's current
     * language ID. DESCRIPTION sits at column 14, between DEFDATEVALUE and SYSTEMUSER_ID, which is
     * where getCollection reads it. The "0 = 0" predicate lets callers append each filter with "
     * AND " without checking whether a WHERE clause already exists.
     */
    private String getSQLSelectAll()
    {
        return "SELECT  CHARACTERISTIC_ID, CODE, ACTIVE,  DATATYPE, LENGTH, DECIMALS, MANDATORY, KEEPVALUE, MINVALUE, MAXVALUE, DEFNUMBERVALUE, DEFSTRINGVALUE, DEFDATEVALUE, " +
               getCFsDescriptionSubSelect 
                   ("CHARACTERISTIC.CHARACTERISTIC_ID", "CHARACTERISTIC", String.valueOf(getSession().getCurrentLanguage().getID())) + 
                   " as DESCRIPTION  ," +
               "SYSTEMUSER_ID, TIMESTAMP, DIALOG_ID, TOOLTIP " + 
               " FROM CHARACTERISTIC  where  0 = 0 ";
    }

    /**
     * Get the SQL statement to use for select one record.
     * @return String SQL statement.
     */
    private static String getSQLSelectOneRecord() 
    {
        // loadInfo reads these columns by position, starting at column 2 since the ID is already
        // known. Unlike the select-all query there is no DESCRIPTION column, so every position
        // after DEFDATEVALUE is one lower.
        return "SELECT  CHARACTERISTIC_ID, CODE, ACTIVE,  DATATYPE, LENGTH, DECIMALS, MANDATORY, KEEPVALUE, MINVALUE, MAXVALUE, DEFNUMBERVALUE, DEFSTRINGVALUE, DEFDATEVALUE, SYSTEMUSER_ID, TIMESTAMP, DIALOG_ID, TOOLTIP" +  
               " FROM CHARACTERISTIC  where  CHARACTERISTIC_ID = ? ";
    }

    /**
     * Get the SQL statement to use for insert a new record.
     * @return String SQL statement.
     */
    private static String getSQLInsert() 
    {
        // createOrStore fills the 17 placeholders when createOperation is true: ID at 1, CODE at 2
        // and so on up to TOOLTIP at 17. The column list and the binding order must therefore
        // change together.
        return "insert into CHARACTERISTIC  ( CHARACTERISTIC_ID, CODE, ACTIVE,  DATATYPE, LENGTH, DECIMALS, MANDATORY, KEEPVALUE, MINVALUE, MAXVALUE, DEFNUMBERVALUE, DEFSTRINGVALUE, DEFDATEVALUE,  SYSTEMUSER_ID, TIMESTAMP, DIALOG_ID, TOOLTIP ) " + 
               " values ( " + getParams(17) +
               " )";
    }

    /**
     * Get the SQL statement to use for store an existing record.
     * @return String SQL statement.
     */
    private static String getSQLUpdate() 
    {
        // Also 17 placeholders: the 16 SET columns in the insert's order without the ID, then
        // CHARACTERISTIC_ID at 17 for the WHERE clause, matching createOrStore when
        // createOperation is false.
        return "update CHARACTERISTIC SET  CODE = ?,  ACTIVE = ?,   DATATYPE = ?,  LENGTH = ?,  DECIMALS = ?,  MANDATORY = ?,  KEEPVALUE = ?,  MINVALUE = ?,  MAXVALUE = ?,  DEFNUMBERVALUE = ?,  DEFSTRINGVALUE = ?, DEFDATEVALUE = ?,  SYSTEMUSER_ID = ?, TIMESTAMP = ?, DIALOG_ID = ?, TOOLTIP = ?" +  
               "   where CHARACTERISTIC_ID = ? ";
    }

    /**
     * Get the SQL statement to use for delete an existing record.
     * @return String SQL statement.
     */
    private static String getSQLDelete() 
    {
        // Removes only the CHARACTERISTIC row; predefined values and descriptions are not touched
        // by this statement.
        return "delete from CHARACTERISTIC where CHARACTERISTIC_ID = ? ";
    }


    private static String getSQLDeleteCharacteristicTemplateLine()
    {
      return "DELETE FROM CHARACTERISTICSTEMPLINE\r\n" + 
            " WHERE CHARACTERISTICSTEMPLATE_ID = ?\r\n" + 
            "   AND CHARACTERISTIC_ID = ? ";
    }


    /**
     * Implement the abstract method in PersistenceDelegate.
     * @param sc SelectionCriteria object, use to provide all conditions needed to select.
     * @throws ServerArchipelException 
     * @return ArrayList.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        // Builds the select-all query, optionally adds the flex-field exclusion, and appends the
        // criteria from getSQLWhere. Each row is then mapped into a Characteristic that carries
        // only the current-language description; predefined values are not loaded here.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try{
            String sqlStatement = getSQLSelectAll();
            // The excludeFlexFields condition drops every characteristic that is a line of a
            // template with a dialog and type 2, the same template kind getAllFlexFieldsForDialog
            // reads. The condition is taken out of the criteria before getSQLWhere runs, so
            // getSQLWhere sees only the remaining conditions and no extra bind variable is
            // expected.
            if (sc != null && sc.getConditionForField("excludeFlexFields") != null) {
                sqlStatement += " AND NOT EXISTS\r\n" + 
                            " (SELECT 1\r\n" + 
                            "          FROM CHARACTERISTICSTEMPLATE CT, CHARACTERISTICSTEMPLINE CTL\r\n" + 
                            "         WHERE CT.CHARACTERISTICSTEMPLATE_ID =\r\n" + 
                            "               CTL.CHARACTERISTICSTEMPLATE_ID\r\n" + 
                            "           AND CTL.CHARACTERISTIC_ID = CHARACTERISTIC.CHARACTERISTIC_ID\r\n" + 
                            "           AND CT.DIALOG_ID IS NOT NULL\r\n" + 
                            "           AND CT.TYPE = " + 2 + ")";
                sc.removeCondition("excludeFlexFields", 1, Boolean.valueOf(true), 9);
            }
            String sqlWhere = getSQLWhere(sc);
            // Bind variables are applied only when a where clause was produced. This keeps the
            // number of placeholders and the number of bound values in step. CODE and DIALOG_ID
            // are the characteristic's own columns here, not those of the template alias CT.
            if(sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND "+sqlWhere.replaceAll("\\bCT\\.", "CHARACTERISTIC."));


            stmt = con.prepareStatement(sqlStatement);

            if(sqlWhere != null)
                doBindVariables(stmt,sc);

            rs = stmt.executeQuery();
            // The fetch size serves only as the list's starting capacity; the list still grows
            // with each row. Column reads below follow getSQLSelectAll's order exactly.
            al = new ArrayList(rs.getFetchSize());

            while(rs.next()){
                int index = 1;
                Characteristic characteristic = new Characteristic(rs.getLong(index++));
                characteristic.setCode(rs.getString(index++));
                // Flag columns hold "Y" or "N", and only "Y" reads as true.
                characteristic.setActive(rs.getString(index++).equals("Y"));
                characteristic.setDatatype(rs.getInt(index++));
                characteristic.setLength(rs.getInt(index++));
                characteristic.setDecimals(rs.getInt(index++));
                characteristic.setMandatory(rs.getString(index++).equals("Y"));
                characteristic.setKeepValue(rs.getString(index++).equals("Y"));

                // getDouble returns 0 for SQL NULL, so wasNull is what tells an empty value from a
                // real zero. A NULL MINVALUE becomes a null Double, while a stored 0 becomes 0.0.
                double d = rs.getDouble(index++);
                if(rs.wasNull())
                    characteristic.setMinValue(null);
                else
                    characteristic.setMinValue(Double.valueOf(d));

                d = rs.getDouble(index++);
                if(rs.wasNull())
                    characteristic.setMaxValue(null);
                else
                    characteristic.setMaxValue(Double.valueOf(d));

                d = rs.getDouble(index++);
                if(rs.wasNull())
                    characteristic.setDefNumberValue(null);
                else
                    characteristic.setDefNumberValue(Double.valueOf(d));

                characteristic.setDefStringValue(rs.getString(index++));
                characteristic.setDefDateValue("Y".equals(rs.getString(index++)));
                // Only the description in the session language comes back here, wrapped with flag
                // 'U' in a one-element list; loadInfo instead loads every language through the
                // helper.
                ArrayList allDescriptions = new ArrayList();
                allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++)));
                characteristic.setAllDescriptions(allDescriptions);
                characteristic.setSystemUserID(rs.getLong(index++));
                characteristic.setTimestamp(rs.getTimestamp(index++));
                characteristic.setDialog(new Dialogs(rs.getLong(index++)));     
                characteristic.setTooltip(rs.getString(index++));
                al.add(characteristic); 
            }

        } catch(Exception e){
            ExceptionHandlerServer.handle(e);
        } finally{
            DbUtils.close(rs, stmt);
        }
        return al;
        
    }

    /**
     * Implement the abstract method in PersistenceDelegate.
     * @param stmt PreparedStatement object
     * @param po Characteristic object
     * @throws Exception
     */
    @Override
    public void loadInfo(PreparedStatement stmt, Characteristic po) throws Exception
    {
        // Fills an existing Characteristic whose ID is already set, using the single-record
        // statement passed in by the base class. The ID is bound to the only placeholder. Reading
        // starts at column 2 because column 1 is that same ID.
        int index = 1;
        Characteristic characteristic = po; 

        stmt.setLong(1, characteristic.getID());

        ResultSet rs = null;

        try{

            rs = stmt.executeQuery();

            if(rs.next()){
                index = 2;

                characteristic.setCode(rs.getString(index++));
                characteristic.setActive(rs.getString(index++).equals("Y"));
                characteristic.setDatatype(rs.getInt(index++));
                characteristic.setLength(rs.getInt(index++));
                characteristic.setDecimals(rs.getInt(index++));
                characteristic.setMandatory(rs.getString(index++).equals("Y"));
                characteristic.setKeepValue(rs.getString(index++).equals("Y"));

                double d = rs.getDouble(index++);
                if(rs.wasNull())
                    characteristic.setMinValue(null);
                else
                    characteristic.setMinValue(Double.valueOf(d));

                d = rs.getDouble(index++);
                if(rs.wasNull())
                    characteristic.setMaxValue(null);
                else
                    characteristic.setMaxValue(Double.valueOf(d));

                d = rs.getDouble(index++);
                if(rs.wasNull())
                    characteristic.setDefNumberValue(null);
                else
                    characteristic.setDefNumberValue(Double.valueOf(d));


                characteristic.setDefStringValue(rs.getString(index++));
                characteristic.setDefDateValue("Y".equals(rs.getString(index++)));
                characteristic.setSystemUserID(rs.getLong(index++));
                characteristic.setTimestamp(rs.getTimestamp(index++));
                // getLong returns 0 for NULL, so wasNull is checked to leave the characteristic
                // with no dialog rather than a Dialogs with ID 0.
                long id = rs.getLong(index++);
                if(rs.wasNull())
                  characteristic.setDialog(null);
                else
                  characteristic.setDialog(new Dialogs(id));
                characteristic.setTooltip(rs.getString(index++));
                // Descriptions in every language come from the helper after the row is read, using
                // the ID already on the object.
                characteristic.setAllDescriptions(pdDescriptionObject.loadDescriptions(characteristic.getID()));

            } else{
                // A missing row raises an SQLException whose vendor code is
                // ExceptionHandlerServer.NO_DATA_FOUND, instead of leaving a half-filled object
                // behind.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

        } finally{
            DbUtils.close(rs);
        }

    }
    
    @Override
    public void loadDetails(Characteristic po) throws ServerArchipelException {
    
        // Loads predefined values with the flag set, so at most 99 come back; the template-line
        // finders in this class pass false and get them all.
        loadCharacteristicDetails(po, true);
    }
    
    /**
     * Loads the predefined values of the characteristic.
     * @param po PersistentObject object
     * @param includeDummyPredefinedValues boolean value.
     * @throws ServerArchipelException 
     */        
    @Override
    public void loadCharacteristicDetails( PersistentObject po, boolean includeDummyPredefinedValues ) throws ServerArchipelException
    {
        // Replaces the object's predefined-value list with what is stored; po must be a
        // Characteristic or a subclass, or the cast fails.
        Characteristic ch = (Characteristic)po;
        ch.setCharacteristicsPredefValues(loadAllCharacteristicsPredefValues(ch.getID(), includeDummyPredefinedValues));
    }

    /**
     * Implement the abstract method in PersistenceDelegate.
     * @param stmt PreparedStatement object
     * @param po Characteristic object
     * @param sysUserID long value. 
     * @throws Exception 
     * @return long.
     */        
    @Override
    public long create(PreparedStatement stmt, Characteristic po, long sysUserID) throws Exception 
    {
        // Returns the ID that createOrStore drew and also wrote into po.
        return createOrStore(stmt, po, sysUserID, true);
    }
    
     
    /**
     * Implement the abstract method in PersistenceDelegate.
     * @param obj Characteristic object 
     * @throws ServerArchipelException 
     */        
    @Override
    public void actionsAfterCreatePO(Characteristic obj) throws ServerArchipelException {
        Characteristic ch = obj;
        // Runs once the CHARACTERISTIC row exists and uses the ID createOrStore set on the object,
        // so the new predefined values refer to it. A null or empty list inserts nothing.
        addAllCharacteristicPredefValues(ch.getID(), ch.getCharacteristicsPredefValues());
    }
    
    
    /**
     * Implement the abstract method in PersistenceDelegate.
     * @param stmt PreparedStatement object
     * @param po Characteristic object
     * @param sysUserID long value. 
     * @throws Exception 
     */    
    @Override
    public void store(PreparedStatement stmt, Characteristic po, long sysUserID) throws Exception {
        // The returned value is ignored; on update createOrStore returns 0.
        createOrStore(stmt, po, sysUserID, false);        
    }

    
     /**
     * Implement the abstract method in PersistenceDelegate.
     * @param obj Characteristic object.
     * @throws ServerArchipelException.
     */        
    @Override
    public void actionsAfterStorePO(Characteristic obj) throws ServerArchipelException 
    {
      Characteristic ch = obj;
      // Flex-field characteristics take a row-by-row path, whether they are flagged themselves or
      // reached as a line of a flex-field template. genericCreate handles dbFlag 'I' and
      // genericStore handles 'U'; values with any other flag are left as they are. Each value
      // first gets this characteristic set on it, so it refers to this characteristic.
      if ((obj instanceof CharacteristicsTemplateLine && ((CharacteristicsTemplateLine)obj).getCharacteristicsTemplate().isComingFromFlexFields())
          || ch.isComingFromFlexFields()) {
        for (CharacteristicPredefValue cpv : ch.getCharacteristicsPredefValues()) {
          cpv.setCharacteristic(ch);
          switch (cpv.getDbFlag()) {
          case 'I':
            genericCreate(cpv);
            break;
          case 'U':
            genericStore(cpv);
            break;
          }
        }
      } else {
        // The existing rows are always deleted, so clearing every value in the object also
        // removes them from the database.
        removeAllCharacteristicPredefValues(ch.getID(), ch.getCharacteristicsPredefValues());
        // Runs only after the delete above. addAll skips values with neither a number nor a
        // non-empty string and draws fresh IDs for the rest, so the stored value IDs change on
        // every save through this path.
        addAllCharacteristicPredefValues(ch.getID(), ch.getCharacteristicsPredefValues());
      }
    }

    /**
     * Creates or stores the characteristic.
     * @param stmt PreparedStatement object
     * @param po PersistentObject object
     * @param sysUserID long value. 
     * @param createOperation boolean value.
     * @throws Exception 
     * @return long.
     */        
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception 
    {
        // Binds the characteristic to either the insert or the update statement, runs it, and then
        // saves all descriptions through the helper. Parameter positions differ by one between the
        // two: the insert has the ID first, the update has it last.
        long id = 0;
        int index = 1;
        Characteristic characteristic = (Characteristic)po;

        if(createOperation){
            try   {
                // On create, the new ID comes from getTableNextID for CHARACTERISTIC and is
                // written into the object before binding, so the descriptions and later predefined
                // values use it. Any failure here is replaced by the resource bundle's
                // msgFail_to_get_nextID message.
                id = this.getTableNextID(Transaction.getConnection(), "CHARACTERISTIC");
            }
            catch(Exception ex)    {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            characteristic.setID(id);
            stmt.setLong(index++, characteristic.getID());
        }

        
        stmt.setString(index++, characteristic.getCode());
        // Booleans are written as "Y" or "N", the same encoding the readers compare against.
        stmt.setString(index++, characteristic.isActive() ? "Y" : "N");
        stmt.setInt(index++, characteristic.getDatatype());
        stmt.setInt(index++, characteristic.getLength());
        stmt.setInt(index++, characteristic.getDecimals());
        stmt.setString(index++, characteristic.isMandatory() ? "Y" : "N");
        stmt.setString(index++,characteristic.isKeepValue() ? "Y" : "N");


        // A null bound or default number is written as a NUMERIC SQL NULL, so wasNull gives null
        // back on reading; 0.0 is stored as 0.
        if(characteristic.getMinValue() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setDouble(index++, characteristic.getMinValue().doubleValue());

        if(characteristic.getMaxValue() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setDouble(index++, characteristic.getMaxValue().doubleValue());

        if(characteristic.getDefNumberValue() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setDouble(index++, characteristic.getDefNumberValue().doubleValue());



        stmt.setString(index++,characteristic.getDefStringValue());
        stmt.setString(index++,characteristic.isDefDateValue()? "Y" : "N");
        stmt.setLong(index++, sysUserID);        
        // The row's timestamp is the server time of this call, not the timestamp held in the
        // object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
         
        // A missing dialog is stored as NULL, which loadInfo turns back into a null dialog.
        if(characteristic.getDialog() != null)
            stmt.setLong(index++, (characteristic.getDialog()).getID());
        else
            stmt.setNull(index++, Types.NUMERIC);
        
        stmt.setString(index++, characteristic.getTooltip());
        // On update the WHERE ID is parameter 17, after TOOLTIP at 16.
        if(!createOperation)
            stmt.setLong(index++, po.getID());           
        

        int rows = stmt.executeUpdate();

        // Descriptions are written under the characteristic's ID, which on create is the one just
        // drawn.
        pdDescriptionObject.storeDescriptions(characteristic.getID(), sysUserID, characteristic.getAllDescriptions());

        // An update that matched no row raises an SQLException with vendor code NO_DATA_FOUND; an
        // insert never takes this branch.
        if(!createOperation && rows == 0)
            throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);

        // Zero on update, the newly drawn ID on create.
        return id;
    }

    /**
     * Implement the abstract method in PersistenceDelegate.
     * @param  property String property value.
     * @return String value.
     */    
    @Override
    public String getDBColumnByProperty(String property) 
    {
        // CODE and DIALOG_ID map to the alias CT. That alias exists only in queries that declare
        // it, such as the flex-field joins; getCollection names them after CHARACTERISTIC instead.
        if(property.equals("DESCRIPTION"))
            return getCFsDescriptionSubSelect 
                ("CHARACTERISTIC.CHARACTERISTIC_ID", "CHARACTERISTIC",  String.valueOf(getSession().getCurrentLanguage().getID()));
        else if(property.equals("CODE"))
            return "CT.CODE";
        else if(property.equals("DIALOG_ID"))
            return "CT.DIALOG_ID";
        else        
           return getDBColumnByPropertyName(property);
    }


    /**
     * Returns each characteristic that is a line of at least one type-1 template. DISTINCT keeps
     * each characteristic to one entry, and results are ordered by code. Only the ID from each row
     * is used; the rest of the characteristic is read through the inherited one-argument loadInfo,
     * and predefined values are not loaded.
     */
    @Override
    public ArrayList getAllCharacteristicsForMaintainTreatmentScans()
    throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList data = new ArrayList();

        try {
            String sqlStatement = 
                "select distinct c.characteristic_id, c.code \n" +
                "from characteristic c, characteristicstemplate ct, characteristicstempline ctl \n" +
                "where c.characteristic_id = ctl.characteristic_id \n" + 
                "      and ct.characteristicstemplate_id = ctl.characteristicstemplate_id \n" +
                "      and ct.type = ? \n" + 
                "order by c.code ";
            
            stmt = con.prepareStatement(sqlStatement);
            // Binds template type 1, which sets these templates apart from the type-2 ones the
            // flex-field finders read.
            stmt.setInt(1, 1);

            Characteristic c = null;
            
            rs = stmt.executeQuery();
            while (rs.next()) {
                c = new Characteristic(rs.getLong(1));
                loadInfo(c);
                data.add(c);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return data;
    }


    /**
     * Builds one TreatmentTypePerBU per treatment type in the current business unit. Each carries
     * its treatment type and characteristics template, plus one template line per characteristic
     * of that template, and only active templates are joined. Both descriptions use COALESCE, so
     * the user's language wins and the plant's language is the fallback.
     */
    @Override
    public ArrayList getAllTreatmentsAndCharacteristicsForTreatmentScan(
        String treatmentTypeIDs, Boolean onlyActive)
    throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList data = new ArrayList();

        try {
            Language userLanguage = getSession().getCurrentLanguage();
            Language plantLanguage =
                getSession().getCurrentBusinessUnit().getPlant().getLanguage();

            long[] treatmentTypeIDList = null;
            // treatmentTypeIDs is a comma-separated list of numeric IDs. For example, "3, 7"
            // becomes {3, 7} after trimming, and the query gets one placeholder per ID in its IN
            // list. A part that is not a number, such as the empty part in "3,,7", makes parseLong
            // throw, which lands in the catch below. A null string means no ID filter.
            if (treatmentTypeIDs != null) {
                String[] parts = treatmentTypeIDs.split(",");
                treatmentTypeIDList = new long[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    treatmentTypeIDList[i] = Long.parseLong(parts[i].trim());
                }
            }

            String sqlStatement = "SELECT \n" + 
                "    ttbu.treatmenttypeperbu_id, ttbu.businessunit_id, ttbu.sequencenumber, ttbu.registerbydefault, \n" + 
                "    tt.treatmenttype_id, tt.code, tt.registerbydefault, tt.active, tt.legacycode, tt.characteristicstemplate_id, \n" + 
                "    COALESCE ( \n" +
                "      (select ttd.description from treatmenttype_desc ttd where ttd.treatmenttype_id = tt.treatmenttype_id and ttd.language_id = ?), \n" +
                "      (select ttd.description from treatmenttype_desc ttd where ttd.treatmenttype_id = tt.treatmenttype_id and ttd.language_id = ?)  \n" +
                "    ) ttdesc, \n" + 

                "    ch.code, ch.type, \n" + 
                "    chl.characteristic_id, chl.sequencenumber, "

                +  "    COALESCE ( \n" +
                "      (select chd.description from characteristic_desc chd where chd.characteristic_id = chl.characteristic_id and chd.language_id = ?), \n" +
                "      (select chd.description from characteristic_desc chd where chd.characteristic_id = chl.characteristic_id and chd.language_id = ?)  \n" +
                "    ) chddesc " +
                ", tt.color\n" +
                "FROM treatmenttype tt, treatmenttypeperbu ttbu \n" + 
                "     , characteristicstemplate ch, characteristicstempline chl \n" +
                "WHERE tt.treatmenttype_id = ttbu.treatmenttype_id \n" + 
                "      AND ttbu.businessunit_id = ? \n" +
                "      and tt.characteristicstemplate_id = ch.characteristicstemplate_id \n" + 
                "      and ch.characteristicstemplate_id = chl.characteristicstemplate_id \n" +
                "      and ch.active = 'Y' \n"
                + 
                (treatmentTypeIDList != null
                    ? "      and tt.treatmenttype_id in ("
                        + getParams(treatmentTypeIDList.length) + ")"
                    : "") 
                +
                (Boolean.TRUE.equals(onlyActive) ? " and (select c.active from characteristic c where c.characteristic_id=chl.characteristic_id) ='Y'  " : "") +
                " ORDER BY ttbu.sequencenumber, tt.code, chl.sequencenumber ";
            // Bind order mirrors the placeholders in the text: user then plant language for the
            // treatment description, the same pair for the characteristic description, then the
            // business unit, then the optional treatment type IDs. An onlyActive of null or false
            // adds no filter on active characteristics.
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, userLanguage.getID());
            stmt.setLong(idx++, plantLanguage.getID());

            stmt.setLong(idx++, userLanguage.getID());
            stmt.setLong(idx++, plantLanguage.getID());

            stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());

            if (treatmentTypeIDList != null) {
                for (long treatmentTypeID : treatmentTypeIDList) {
                    stmt.setLong(idx++, treatmentTypeID);
                }
            }

            // Rows arrive one per template line, with the treatment columns repeated, and a new
            // entry starts whenever the first column changes. This relies on the rows of one entry
            // being adjacent, which the ORDER BY on sequence number, code and line sequence
            // arranges. Starting at -1 makes the first row open a new entry unless its ID is -1.
            long previousTreatmentTypePerBuID = -1;
            long id = -1;

            TreatmentTypePerBU ttbu = null;
            CharacteristicsTemplateLine ctl = null;
            String strDesc = null;

            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;

                id = rs.getLong(idx++);
                if (id != previousTreatmentTypePerBuID) {
                    previousTreatmentTypePerBuID = id;
                    ttbu = new TreatmentTypePerBU(id);
                    
                    ttbu.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                    ttbu.setSequenceNumber(rs.getShort(idx++));                    
                    ttbu.setRegisterByDefault("Y".equals(rs.getString(idx++)));
                    
                    ttbu.setTreatmentType(new TreatmentType(rs.getLong(idx++)));
                    ttbu.getTreatmentType().setCode(rs.getString(idx++));
                    ttbu.getTreatmentType().setRegisterByDefault("Y".equals(rs.getString(idx++)));
                    ttbu.getTreatmentType().setActive("Y".equals(rs.getString(idx++)));
                    ttbu.getTreatmentType().setLegacyCode(rs.getString(idx++));
                    ttbu.getTreatmentType().setCharacteristicsTemplate(new CharacteristicsTemplate(rs.getLong(idx++)));
                    // The description is tagged with the user's language even when COALESCE fell
                    // back to the plant language.
                    strDesc = rs.getString(idx++);
                    if (strDesc != null) { //no description in the user or plant language
                        ttbu.getTreatmentType().addDescription(new DescriptionObject('X', userLanguage, strDesc));
                    }
                    ttbu.getTreatmentType().getCharacteristicsTemplate().setCode(rs.getString(idx++));
                    ttbu.getTreatmentType().getCharacteristicsTemplate().setType(rs.getInt(idx++));
                    data.add(ttbu);
                } else {
                    // Repeated rows skip columns 2 to 13, business unit through template type, so
                    // idx lands on column 14 in both branches.
                    idx += 12;
                }
                long ctlId = rs.getLong(idx++);

                // Column 14 is the line's characteristic ID, so the template line is created with
                // that ID, and loadInfo below reads the characteristic's fields into it.
                ctl = new CharacteristicsTemplateLine(ctlId);
                
                ctl.setSequenceNumber(rs.getShort(idx++));

                //skip the description of the characteristic
                idx++;
                
                // The color column is read on every line row, so the treatment type's color is set
                // again each time; a NULL color becomes an empty string.
                String color = rs.getString(idx++);
                if(rs.wasNull()){
                  ttbu.getTreatmentType().setColor("");
                }else {
                  ttbu.getTreatmentType().setColor(color);
                }
                
                // Each line is completed from CHARACTERISTIC and then given all its predefined
                // values without the 99-value cap; loadCharacteristicDetails runs one more query
                // per line.
                loadInfo(ctl);
                loadCharacteristicDetails(ctl, false);
                
                // The line list is created on the first line of each template and reused for the
                // following lines.
                if (ttbu.getTreatmentType().getCharacteristicsTemplate().getCharacteristicsTemplateLines() == null) {
                    ttbu.getTreatmentType().getCharacteristicsTemplate().
                    setCharacteristicsTemplateLines(new ArrayList()); 
                }                
                ttbu.getTreatmentType().getCharacteristicsTemplate().
                    getCharacteristicsTemplateLines().add(ctl);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
         return data;
    }
    


    /**
     * Maps a property name to a bare CHARACTERISTIC column. Only the fourteen names listed are
     * accepted, and SYSTEM_USER is the one whose column differs (SYSTEMUSER_ID). Any other name,
     * for example "TOOLTIP", throws IllegalArgumentException.
     */
    public static String getDBColumnByPropertyName(String property) {
        
        if(property.equals("CODE"))
            return "CODE";
        else if(property.equals("ACTIVE"))
            return "ACTIVE";
        else if(property.equals("DATATYPE"))
            return "DATATYPE";
        else if(property.equals("LENGTH"))
            return "LENGTH";
        else if(property.equals("DECIMALS"))
            return "DECIMALS";
        else if(property.equals("MANDATORY"))
            return "MANDATORY";
        else if(property.equals("KEEPVALUE"))
            return "KEEPVALUE";
        else if(property.equals("MINVALUE"))
            return "MINVALUE";
        else if(property.equals("MAXVALUE"))
            return "MAXVALUE";
        else if(property.equals("DEFNUMBERVALUE"))
            return "DEFNUMBERVALUE";
        else if(property.equals("DEFSTRINGVALUE"))
            return "DEFSTRINGVALUE";
        else if(property.equals("DEFDATEVALUE"))
            return "DEFDATEVALUE";
        else if(property.equals("SYSTEM_USER"))
            return "SYSTEMUSER_ID";
        else if(property.equals("TIMESTAMP"))
            return "TIMESTAMP";
        else
            throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Remove all predefined values of a characteristic.
     * @param characteristicID long value.
     * @param characteristicPredefValues ArrayList of CharacteristicPredefValue
     * @throws ServerArchipelException     
     */        
    private void removeAllCharacteristicPredefValues(long characteristicID, ArrayList characteristicPredefValues) throws ServerArchipelException {

        // Deletes every stored predefined value of the characteristic in one statement, whatever
        // the list holds; an ID with no rows is not an error.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try{
            
            stmt = con.prepareStatement(REMOVE_ALL_CHARACTERISTICPREDEFVALUE);
            stmt.setLong(1, characteristicID);
            stmt.executeUpdate();

        } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Add all predefined values of a characteristic.
     * @param characteristicID long value.
     * @param characteristicPredefValues ArrayList of CharacteristicPredefValue
     * @throws ServerArchipelException     
     */        
    private void addAllCharacteristicPredefValues(long characteristicID, ArrayList characteristicPredefValues) 
            throws ServerArchipelException {

        // A null or empty list returns before any statement is prepared.
        if(characteristicPredefValues == null || characteristicPredefValues.size()== 0)
            return;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        // One timestamp is taken before the loop, so every value inserted in this call shares it.
        Timestamp sysDate = new Timestamp(System.currentTimeMillis());

        try{

            // One prepared statement is reused for every value, and all eight parameters are set
            // again on each pass.
            stmt = con.prepareStatement(ADD_CHARACTERISTICPREDEFVALUE);

            Iterator it = characteristicPredefValues.iterator(); 
            while(it.hasNext()){
                CharacteristicPredefValue cpv = (CharacteristicPredefValue)it.next();
                
                // A value with no number and a null or empty string is skipped and gets no row.
                if(cpv.getNumberValue() == null && (cpv.getStringValue() == null || cpv.getStringValue().equals("")))
                   continue;
                
                long id = 0;
                try {
                    // Each inserted value draws its own new ID. On failure the statement is closed
                    // and an SQLException with the localized message is raised, which the outer
                    // catch passes to the handler.
                    id = this.getTableNextID(Transaction.getConnection(), "CHARACTERISTICPREDEFVALUE");
                } catch (Exception ex) {
                     DbUtils.close(stmt);
                     throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
                }
                stmt.setLong(1, id);
                stmt.setLong(2, characteristicID);
                stmt.setInt(3, cpv.getSequenceNumber());
                // The number wins: when both are set, for example 5.0 and "abc", NUMBERVALUE gets
                // 5.0 and STRINGVALUE is NULL.
                if(cpv.getNumberValue() == null){
                    stmt.setNull(4, Types.NUMERIC);
                    stmt.setString(5, cpv.getStringValue());
                }
                else{
                    stmt.setDouble(4, cpv.getNumberValue().doubleValue());
                    stmt.setNull(5, Types.CHAR);
                }
                // The user ID comes from getSysUserID, not from a parameter of this method.
                stmt.setLong(6, getSysUserID());
                stmt.setTimestamp(7, sysDate);
                
                stmt.setString(8, cpv.isDefaultValue() ? "Y" : "N");

                stmt.executeUpdate();

            }

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try{
                if(stmt != null) stmt.close();
            }catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    
    }


    /**
     * Retrieves all predefined values of a characteristic.
     * @param parentID long value.
     * @param includeDummyPredefinedValues when set, at most 99 values are returned.
     * @throws ServerArchipelException 
     * @return ArrayList  of CharacteristicPredefValue
     */                
    public ArrayList loadAllCharacteristicsPredefValues(long parentID, boolean includeDummyPredefinedValues) throws ServerArchipelException
    {
        // Reads the stored predefined values of one characteristic in sequence order. Each value
        // holds a Characteristic that carries only the ID.
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        try
        {
            stmtLoadAll = con.prepareStatement(LOAD_ALL_CHARACTERISTICPREDEFVALUE);

            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();


            ArrayList al = new ArrayList();


            while(rs.next())
            {
                CharacteristicPredefValue cpv = new CharacteristicPredefValue();

                cpv.setID(rs.getLong(1));
                cpv.setCharacteristic(new Characteristic(rs.getLong(2)));
                cpv.setSequenceNumber(rs.getInt(3));
                double d = rs.getDouble(4);
                // A NULL NUMBERVALUE becomes a null Double, so string-only values read back with
                // no number.
                if(rs.wasNull())
                  cpv.setNumberValue(null);
                else
                  cpv.setNumberValue(Double.valueOf(d));
                cpv.setStringValue(rs.getString(5));
                cpv.setSystemUserID(rs.getLong(6));
                cpv.setTimestamp(rs.getTimestamp(7));
                cpv.setDefaultValue("Y".equals(rs.getString(8)));
                // The check comes before the add, so with the flag set the 100th row ends the
                // loop. For example, 150 stored rows give 99 values; without the flag all 150 come
                // back.
                if (includeDummyPredefinedValues && al.size() == 99) break;
                al.add(cpv);
            }

            return al;

        }catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
            // If the handler returns instead of throwing, the caller gets null rather than an
            // empty list.
            return null;
        } finally {
            try{
                if (stmtLoadAll != null) stmtLoadAll.close();
                DbUtils.close(rs);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }
    
    /**
     * Lists the characteristic of each template line that matches the criteria, ordered by line
     * sequence; with no criteria every line of every template is returned. A characteristic on
     * several matching lines appears once per line. Each becomes a CharacteristicsTemplateLine
     * carrying the characteristic ID and line sequence, then loadInfo completes it and it is given
     * all its predefined values.
     */
    @Override
    public ArrayList<CharacteristicsTemplateLine> getAllFlexFields(SelectionCriteria sc)
                                                           throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement =
                "SELECT CTL.CHARACTERISTIC_ID , CTL.SEQUENCENUMBER\r\n" +
                "  FROM CHARACTERISTIC          C,\r\n" +
                "       CHARACTERISTICSTEMPLATE CT,\r\n" +
                "       CHARACTERISTICSTEMPLINE CTL\r\n" +
                " where CT.CHARACTERISTICSTEMPLATE_ID = CTL.CHARACTERISTICSTEMPLATE_ID\r\n" +
                "   AND C.CHARACTERISTIC_ID = CTL.CHARACTERISTIC_ID\r\n";
            String sqlWhere = this.getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            
            
            sqlStatement+= " ORDER BY CTL.SEQUENCENUMBER ";

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null)
                this.doBindVariables(stmt, sc);

            
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                long id = rs.getLong(1);
                // Column 1 is the characteristic ID and column 2 the line sequence number, which
                // is why index is moved to 2 before reading.
                int index = 1;                
                ++index;
                CharacteristicsTemplateLine ctl = new CharacteristicsTemplateLine(id);
                ctl.setSequenceNumber(rs.getShort(index++));
                loadInfo(ctl);
                loadCharacteristicDetails(ctl, false);
                al.add(ctl);
            }


        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }


        return al;
    }
    
    /**
     * Returns each characteristic that is a line of a type-2 template attached to the given
     * dialog, once each and ordered by code. Each is read fully through loadInfo; predefined
     * values are not loaded.
     */
    @Override
    public ArrayList<Characteristic> getAllFlexFieldsForDialog(long dialogID)
           throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList data = new ArrayList();

        try {
            String sqlStatement = 
                "select distinct c.characteristic_id, c.code \n" +
                "from characteristic c, characteristicstemplate ct, characteristicstempline ctl \n" +
                "where c.characteristic_id = ctl.characteristic_id \n" + 
                "      and ct.characteristicstemplate_id = ctl.characteristicstemplate_id \n" +
                "      and ct.type = ? \n" + 
                "      and ct.dialog_id = ? \n" + 
                "order by c.code ";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, 2);
            stmt.setLong(2, dialogID);

            Characteristic c = null;
            
            rs = stmt.executeQuery();
            while (rs.next()) {
                c = new Characteristic(rs.getLong(1));
                loadInfo(c);
                data.add(c);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return data;
    }
    
    /**
     * Returns Characteristic objects holding only their IDs, one per characteristic listed in the
     * given template. The IN subquery keeps a characteristic listed twice from appearing twice.
     * There is no ORDER BY, so the order is whatever the database returns, and a template with no
     * lines gives an empty list.
     */
    @Override
    public ArrayList<Characteristic> selectAllCharacteristicsFromCharacteristicTemplate(long characteristicTemplate_id) throws ServerArchipelException {
      
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Characteristic> allCharacteristics = new ArrayList<Characteristic>();
        
        try {
            String sqlStatement = 
            "\tselect c2.characteristic_id      from characteristic c2  " + 
            "\twhere c2.characteristic_id in  (select c.characteristic_id     from characteristicstemplate ct, "+
            "         characteristicstempline ctl, "+
            "         characteristic          c   "+
            " where ct.characteristicstemplate_id = ? "+
            "     and ctl.characteristicstemplate_id = ct.characteristicstemplate_id "+
            "     and c.characteristic_id = ctl.characteristic_id)";            
            

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, characteristicTemplate_id);

            Characteristic characteristic = null;
            
            rs = stmt.executeQuery();
            while (rs.next()) {               
                characteristic = new Characteristic(rs.getLong(1));
                allCharacteristics.add(characteristic);             
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
              if (stmt != null) stmt.close();
              if (rs != null) rs.close();
            } catch (Exception ex) {
              ExceptionHandlerServer.handle(ex);
            }
        }
      return allCharacteristics;
    }
}
