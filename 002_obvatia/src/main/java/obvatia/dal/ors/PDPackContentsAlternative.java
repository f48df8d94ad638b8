/*
 * Persists pack-contents alternatives (a product and size that may stand in for a pack contents
 * line) in the PACKCONTENTSALTERNATIVE table over the connection held by Transaction. The
 * constructor hands insert, update and delete SQL to PDPOChild, and create and store fill the
 * statements built from that SQL through createOrStore, so the bind order there must follow those
 * strings. Reads come in two forms: loadAll builds a list for one pack contents row with product
 * and size codes and descriptions, and load fills an existing object by its ID. Further queries
 * find alternatives matching a scanned product and size inside a pack, test whether any exist, and
 * delete all of a pack's alternatives. Errors are passed to ExceptionHandlerServer.handle rather
 * than thrown directly.
 */
package obvatia.dal.ors;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.ors.PackContentsAlternative;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPackContentsAlternative extends  PDPOChild<PackContentsAlternative>
	implements IPDPackContentsAlternative {

    private final String loadAll =getSQLSelectAll();
	private static final String LOAD = getSQLSelectOneRecord();

    public PDPackContentsAlternative() {
        // The three SQL strings are built once per instance here and handed to the parent, which
        // owns the insert, update and delete statements.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());

    }

    /**
     * Returns every alternative of one pack contents row, with product and size code and
     * description in the session's current language. Because PRODUCT and SIZEDEFINITION are
     * inner-joined, a row whose product or size has no match is left out. With no matching rows
     * the result is an empty list.
     */
    @Override
    public ArrayList loadAll(long parentID) 
        throws ServerArchipelException {
		Connection con      = Transaction.getConnection(); 
		PreparedStatement stmtLoadAll  = null;
		ResultSet         rs        = null;
		ArrayList         list      = null;

		// The language is read once and used both as the description sub-select filter and as the
		// language of each DescriptionObject built below.
		Language crtLanguage = getSession().getCurrentLanguage();
		long   languageID   = crtLanguage.getID();

		try {
    		stmtLoadAll = con.prepareStatement (
			           " select PCA.PACKCONTENTSALTERNATIVE_ID, PCA.PACKCONTENTS_ID, PCA.SEQUENCENUMBER, " +
			           "          PCA.PRODUCT_ID, PCA.SIZEDEFINITION_ID, PCA.SYSTEMUSER_ID, PCA.TIMESTAMP, " +
			           "         P.CODE, " + getCFsDescriptionSubSelect ("PCA.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) +
			           "         ,S.CODE, " + getCFsDescriptionSubSelect ("PCA.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(languageID)) +
			           "		from PACKCONTENTSALTERNATIVE PCA, PRODUCT P, SIZEDEFINITION S " +
			           " where PACKCONTENTS_ID = ? " +
			           "     and P.PRODUCT_ID = PCA.PRODUCT_ID " +
			           "     and S.SIZEDEFINITION_ID = PCA.SIZEDEFINITION_ID " 
			           );

    		stmtLoadAll.setLong (1, parentID);       
    	    rs = stmtLoadAll.executeQuery();

            long id;
			int  index = 1;
			list = new ArrayList();
            //-- se parcurge rezultatul din tabelul PACKCONTENTSALTERNATIVE
			while (rs.next()) {
			    id = rs.getLong(1);
				// Column 1 already holds the ID read above, so the index is reset to 1 and then
				// bumped to 2 for the first field of each row.
				index = 1;
				index++;
			    //-- se creaza un ob nou de tipul PackContentsAlternative
			    PackContentsAlternative  packContentsAlternative = new PackContentsAlternative(id);
				long  packContentsID;
				packContentsID = rs.getLong (index++); // packContentsID
				if (rs.wasNull()) {
				    packContentsAlternative.setPackContents (null);
				} else {
				    packContentsAlternative.setPackContents(new PackContents(packContentsID));
				}
				packContentsAlternative.setSequenceNumber(rs.getShort (index++)); // sequenceNumber
				long  productID;
				productID = rs.getLong (index++); // productID
				if (rs.wasNull()) {
				    packContentsAlternative.setProduct (null);
				} else {
				    packContentsAlternative.setProduct(new Product(productID));
				}
				long  sizeDefinitionID;
				sizeDefinitionID = rs.getLong (index++); // sizeDefinitionID
				if (rs.wasNull()) {
				    packContentsAlternative.setSizeDefinition (null);
				} else {
				    packContentsAlternative.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
				}
				packContentsAlternative.setSystemUserID(rs.getLong (index++)); // systemUserID
				packContentsAlternative.setTimestamp(rs.getTimestamp (index++)); // timestamp
			    // Columns 8 to 11 come from the join: product code, product description, size code
			    // and size description, in that order. These lines call getProduct and
			    // getSizeDefinition, which the branches above set from columns 4 and 5.
			    packContentsAlternative.getProduct().setCode(rs.getString(index++));
			    packContentsAlternative.getProduct().addDescription(
			    new DescriptionObject('X',crtLanguage,rs.getString(index++)));
			    packContentsAlternative.getSizeDefinition().setCode(rs.getString(index++));
			    packContentsAlternative.getSizeDefinition().addDescription(
			    new DescriptionObject('X',crtLanguage,rs.getString(index++)));
				//-- se adauga obiectul la lista
				list.add(packContentsAlternative);
			}
		} catch (Exception e) { ExceptionHandlerServer.handle (e);}
		finally {
		    try {
		        DbUtils.close(rs); 
		        if (stmtLoadAll != null) stmtLoadAll.close ();
			}
			catch (Exception e1) { ExceptionHandlerServer.handle (e1);}
		}
		return list;
    }
   
    /**
     * Fills the passed object in place from the row with its ID, leaving the ID itself untouched.
     * No child codes or descriptions are read, unlike loadAll.
     */
    @Override
    public void load(PackContentsAlternative po) throws ServerArchipelException {

		final PackContentsAlternative  packContentsAlternative = po;

		Connection con      = Transaction.getConnection(); 
		getSysUserID(); 
		PreparedStatement stmt    = null;
		ResultSet          rs      = null;
		int  index = 1;
		try {
    		  stmt = con.prepareStatement (
				    LOAD
				);
				stmt.setLong (1, packContentsAlternative.getID());
				index++;
    		    rs = stmt.executeQuery();
    			if (rs.next()) {
    				// Skips column 1, the ID the object already has.
    				index = 2;
    				long  packContentsID;
    				packContentsID = rs.getLong (index++); // packContentsID
    				if (rs.wasNull()) {
    				    packContentsAlternative.setPackContents (null);
    				} else {
    				    packContentsAlternative.setPackContents(new PackContents(packContentsID));
    				}
    				packContentsAlternative.setSequenceNumber(rs.getShort (index++)); // sequenceNumber
    				long  productID;
    				productID = rs.getLong (index++); // productID
    				if (rs.wasNull()) {
    				    packContentsAlternative.setProduct (null);
    				} else {
    				    packContentsAlternative.setProduct(new Product(productID));
    				}
    				long  sizeDefinitionID;
    				sizeDefinitionID = rs.getLong (index++); // sizeDefinitionID
    				if (rs.wasNull()) {
    				    packContentsAlternative.setSizeDefinition (null);
    				} else {
    				    packContentsAlternative.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
    				}
    				packContentsAlternative.setSystemUserID(rs.getLong (index++)); // systemUserID
    				packContentsAlternative.setTimestamp(rs.getTimestamp (index++)); // timestamp
    			} else {
    			    // A missing row is reported as an SQLException carrying NO_DATA_FOUND, which
    			    // the catch below passes to the handler.
    			    throw new SQLException ("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    			}
		}  catch (Exception e) { ExceptionHandlerServer.handle (e);}
		finally {
		    try {
				DbUtils.close(rs, stmt);
		    } catch (Exception e) {ExceptionHandlerServer.handle(e);}
		}
    }

    /**
     * Shared bind logic for insert and update. On create, a new ID is taken from getTableNextID
     * and stored on the object before being bound as parameter 1, so the data fields land on 2 to
     * 7, matching the seven insert columns. On update the fields take 1 to 6 and the ID goes last
     * as 7, matching the update's where clause. For example, the sequence number is parameter 3 on
     * create and 2 on update.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation)
		throws SQLException {
    	long id = 0;
    	PackContentsAlternative packContentsAlternative = (PackContentsAlternative) po;

		int  index = 1;
		   
		if (createOperation) {
			try {
				id = getTableNextID (Transaction.getConnection (), "PACKCONTENTSALTERNATIVE");
			} catch (Exception ex) {
				// Any failure while getting the next ID becomes an SQLException with a localized
				// message, so callers see one exception type.
				throw new SQLException (getResourceBundle().getString ("msgFail_to_get_nextID"));
			}
			packContentsAlternative.setID(id);
			stmt.setLong (1, packContentsAlternative.getID()); // packContentsAlternativeID
			index++;
		}
		// A null pack contents, product or size is written as an SQL NULL of NUMERIC type. The
		// index is still advanced so the later parameters keep their places.
		if(packContentsAlternative.getPackContents() == null){
		    stmt.setNull(index, Types.NUMERIC);
		}else{
		    stmt.setLong(index, packContentsAlternative.getPackContents().getID()); //packContentsID
		}
		index++;
        stmt.setShort(index++, packContentsAlternative.getSequenceNumber()); 
        if(packContentsAlternative.getProduct() == null){
		    stmt.setNull(index, Types.NUMERIC);
		}else{
		    stmt.setLong(index, packContentsAlternative.getProduct().getID()); //productID
		}
		index++;
		if(packContentsAlternative.getSizeDefinition() == null){
		    stmt.setNull(index, Types.NUMERIC);
		}else{
		    stmt.setLong(index, packContentsAlternative.getSizeDefinition().getID()); //sizeDefinitionID
		}
		index++;
    	stmt.setLong (index++, sysUserID);
    	// The stored timestamp is always the server's current time, not the timestamp held on the
    	// object.
    	stmt.setTimestamp (index++, new Timestamp(System.currentTimeMillis()));
		if (! createOperation) {
			stmt.setLong (index++, po.getID()); // packContentsAlternativeID
		}
		int rows = stmt.executeUpdate();

		// An update that touches no row means the ID is not in the table, and is reported as
		// NO_DATA_FOUND. Inserts skip this check.
		if ((! createOperation) && (rows == 0)) {
			throw new SQLException ("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, PackContentsAlternative po, long sysUserID)
    	throws SQLException {
    	// Returns the newly allocated ID, which has also been set on the object.
    	return createOrStore(stmt, parentID, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, PackContentsAlternative po, long sysUserID)
    	throws SQLException {
    	// The ID returned by createOrStore is 0 when updating and is discarded here.
    	createOrStore(stmt, parentID, po, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po) {
		final PackContentsAlternative packContentsAlternative = (PackContentsAlternative) po;
		return -1;
    }


    @Override
    public String getErrorMessage(PersistentObject po) {
		final PackContentsAlternative packContentsAlternative = (PackContentsAlternative) po;

		return "formatted message here";
    }

	private static String getSQLSelectAll() {
		return 
	           " select PACKCONTENTSALTERNATIVE_ID, PACKCONTENTS_ID, SEQUENCENUMBER, " +
	           "          PRODUCT_ID, SIZEDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP " +
	           "	from PACKCONTENTSALTERNATIVE " +
	           " where PACKCONTENTS_ID = ? ";   		
	}
	
	private static String getSQLSelectOneRecord() {
		return 
	           " select PACKCONTENTSALTERNATIVE_ID, PACKCONTENTS_ID, SEQUENCENUMBER, " +
	           "          PRODUCT_ID, SIZEDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP " +
	           "	from PACKCONTENTSALTERNATIVE " +
	           " where PACKCONTENTSALTERNATIVE_ID = ? ";   		
	}
	
	private static String getSQLInsert () {
		return " insert into PACKCONTENTSALTERNATIVE (PACKCONTENTSALTERNATIVE_ID, PACKCONTENTS_ID, SEQUENCENUMBER, " +
			"PRODUCT_ID, SIZEDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
			" values ( " + getParams (7) + " )";
	}
	
	private static String getSQLUpdate () {
		return "update PACKCONTENTSALTERNATIVE set " +
			"PACKCONTENTS_ID = ?, " +  
			"SEQUENCENUMBER = ?, " +  
			"PRODUCT_ID = ?, " +  
			"SIZEDEFINITION_ID = ?, " +  
			"SYSTEMUSER_ID = ?, " +  
			"TIMESTAMP = ? " +  				
			" where PACKCONTENTSALTERNATIVE_ID = ? ";
	}
	
	private static String getSQLDelete () {
		return "delete from PACKCONTENTSALTERNATIVE where " +
			"PACKCONTENTSALTERNATIVE_ID = ? ";
	}

	/**
	 * Reads the last user and timestamp of one row, and the for update clause locks that row until
	 * the transaction ends.
	 */
	private static String getLockAndGetUpdateInfo () {
		return "select SYSTEMUSER_ID, TIMESTAMP from PACKCONTENTSALTERNATIVE where PACKCONTENTSALTERNATIVE_ID = ? for update ";
	}

    /**
     * Finds alternatives in one pack whose product and size equal the scanned pair, each carrying
     * its pack contents' amount, finishing method, remark and pack sequence. Rows come back
     * ordered by pack sequence, lowest first. The list is created only when the first row arrives,
     * so no match yields null rather than an empty list.
     */
    @Override
    public ArrayList getPackContentsAlternativeForScanUniqueItemInGivenPack(long packID, long product_ID, long sizeDef_ID)throws ServerArchipelException {
        Connection con         = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PackContentsAlternative pca = null;
		ArrayList list = null;
		try{
            String sqlStatement  = "SELECT pca.packcontentsalternative_id,\n" +
"       pc.packsequence,\n" +
"       pca.product_id,\n" +
"       pca.sizedefinition_id,\n" +
"       PC.PACKCONTENTS_ID,\n" +
"       PC.AMOUNT,\n" +
"       PC.Finishingmethod_Id,\n" +
"       PC.Remark\n" +
"  from packcontents pc, packcontentsalternative pca\n" +
" where pc.packcontents_id = pca.packcontents_id\n" +
"   and pca.product_id = ? -- produs scanat din UniqueItem\n" +
"   and pca.sizedefinition_id = ? -- produs scanat din UniqueItem\n" +
"   and pc.pack_id = ? -- produsul pack\n" +
"order by pc.packsequence asc";
            stmt = con.prepareStatement(sqlStatement);
            // Parameters bind in the order of the placeholders: product, then size, then pack.
            stmt.setLong(1, product_ID);
            stmt.setLong(2, sizeDef_ID);
            stmt.setLong(3, packID);
            rs = stmt.executeQuery();
            while(rs.next()){
                if(list == null)list = new ArrayList();
                pca = new PackContentsAlternative(rs.getLong(1));
                pca.setProduct(new Product(rs.getLong(3)));
                pca.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
                pca.setPackContents(new PackContents(rs.getLong(5)));
                pca.getPackContents().setAmount(rs.getInt(6));
                long finishingMethodID = rs.getLong(7);
                // Only the finishing method is checked for NULL here; when the column is NULL the
                // pack contents get no finishing method object.
                pca.getPackContents().setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
                pca.getPackContents().setRemark(rs.getString(8));
                pca.getPackContents().setPackSequence(rs.getShort(2));
                list.add(pca);
            }
        }catch(Exception e){ExceptionHandlerServer.handle(e);}
        finally{DbUtils.close(rs, stmt);}
        return list;
    }

    /**
     * Counts the alternatives of one pack contents row and returns true for any count above zero,
     * for example 3 gives true and 0 gives false. When the query yields no row, control falls
     * through to return false.
     */
    @Override
    public boolean existAlternativeProducts(long packContentsID) throws ServerArchipelException {
        Connection con         = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
            String sqlStatement  = "select count(*)\n"+
                                   "                      from packcontentsalternative pa\n" +
                                   "                      where pa.packcontents_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packContentsID);
            rs = stmt.executeQuery();
            if(rs.next()){
               return (rs.getInt(1) == 0)?false:true;
            }
            rs.close();
            rs = null;
            stmt.close();
            stmt = null;
        }catch(Exception e){ExceptionHandlerServer.handle(e);}
        finally{DbUtils.close(rs, stmt);}
        return false;
    }
	@Override
	public void removeAll(long parentID) throws ServerArchipelException {
		Connection con      = Transaction.getConnection(); 
		PreparedStatement stmtDeleteAll  = null;
		try {
    		stmtDeleteAll    = con.prepareStatement (
						           " DELETE FROM PACKCONTENTSALTERNATIVE PCA " + 
						           " WHERE PCA.PACKCONTENTS_ID IN " + 
						           "     ( " + 
						           " SELECT PC.PACKCONTENTS_ID "  + 
						           " FROM PACKCONTENTS PC "  + 
						           " WHERE PC.PACK_ID = ? " + 
						           " ) "
			           );           
    		stmtDeleteAll.setLong (1, parentID);
    		stmtDeleteAll.executeUpdate();		
		} catch (Exception e) { ExceptionHandlerServer.handle (e);}
		finally {
		    try {
		        if (stmtDeleteAll != null) stmtDeleteAll.close (); 
			}
			catch (Exception e1) { ExceptionHandlerServer.handle (e1);}
		}
	}
	
}
