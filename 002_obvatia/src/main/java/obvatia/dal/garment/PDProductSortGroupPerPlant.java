/*
 * Reads and writes rows of PRODUCTSORTGROUPPERPLANT, each keyed by a product sort group id
 * together with a plant id and carrying a sequence number, the user who last wrote it and a
 * timestamp. The constructor copies the SQL texts into the inherited CREATE, STORE, REMOVE and
 * LOAD fields; create, store and loadInfo then bind values in the placeholder order of those
 * texts. getCollection first inserts a row for every product sort group still missing one for the
 * session's current plant and commits, and only then runs the filtered select. Before a per-plant
 * row is created or stored, its parent ProductSortGroup is created or stored first, and
 * lockAndGetUpdateInfo locks a single row with select ... for update.
 */
package obvatia.dal.garment;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ProductSortGroup;
import obvatia.bl.garment.ProductSortGroupPerPlant;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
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

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for ProductSortGroupPerPlant.
 * 
 */
@Repository
public final class PDProductSortGroupPerPlant extends PersistenceDelegate<ProductSortGroupPerPlant> implements IPDProductSortGroupPerPlant {
	
    /**
     * The always-true "0=0" lets getCollection append " AND " plus a clause without checking
     * whether a WHERE is already present.
     */
    private static String getSQLSelectAll(){
        return "select PRODUCTSORTGROUP_ID, PLANT_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP from PRODUCTSORTGROUPPERPLANT where 0=0";
    }
    
    private static String getSQLSelectOneRecord(){
        return "select PRODUCTSORTGROUP_ID, PLANT_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP from PRODUCTSORTGROUPPERPLANT where PRODUCTSORTGROUP_ID = ? and PLANT_ID = ? ";

    }
    
    private static String getSQLInsert(){
        // createOrStore binds five values in this column order when it inserts: group id, plant
        // id, sequence, user, timestamp.
        return "insert into PRODUCTSORTGROUPPERPLANT (PRODUCTSORTGROUP_ID, PLANT_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(5) + " )";
    }
    
    private static String getSQLUpdate(){
        // The key columns come last here, so createOrStore binds sequence, user and timestamp
        // before the group and plant ids when it updates.
        return "update PRODUCTSORTGROUPPERPLANT set SEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where PRODUCTSORTGROUP_ID = ? and  PLANT_ID = ?";
    }
    
    private static String getSQLDelete(){
        return "delete from PRODUCTSORTGROUPPERPLANT where PRODUCTSORTGROUP_ID = ? and PLANT_ID = ? ";

    }

	/**
	 * The sql-statement for locking a row and retrieving the UpdateInfo
	 */
	protected static final String LOCK_AND_GET_UPD_INFO =
			"select SYSTEMUSER_ID, TIMESTAMP\n" +
			"  from PRODUCTSORTGROUPPERPLANT\n" +
			" where PRODUCTSORTGROUP_ID = ?\n" +
			" and plant_id = ?\n" +
			"   for update";
	/**
	 * Constructs the persistence delegate, using the SQL-statements.
	 * 
	 */
	public PDProductSortGroupPerPlant() {
		// Each statement text is built once per delegate instance and kept in the inherited
		// fields.
		CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
	}
	
    @Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
        
        try{
        	//Make sure every product sort group has a record for the current plant
        	verifyAndAddProductSortGroupForCurrentPlant();
        	// Commits the groups just inserted for the current plant, so that they stay when
        	// the read-only transaction of the caller is rolled back at its release.
        	Transaction.commit();
            // Gap filling and its commit have already run, so the select also returns the rows
            // just inserted for the current plant.
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null){
                sqlStatement= sqlStatement.concat(" AND " + sqlWhere);
            }
            
            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when a clause was added; the bare select has no
            // placeholders.
            if (sqlWhere != null)
                doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            //Prepare the ArrayList with the fetch size.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                ProductSortGroupPerPlant productsortgroupperplant = null;
                int index;
                
                index = 1;
                
                //Column 1
                long id = rs.getLong(index++); //First set the ID
                ProductSortGroup productSortGroup = new ProductSortGroup(id);
                productsortgroupperplant = new ProductSortGroupPerPlant();
                // The group holds only its id until genericLoadInfo fills in its own data.
                genericLoadInfo(productSortGroup);

                productsortgroupperplant.setProductSortGroup(productSortGroup);
                //Column 2
                long id1 = rs.getLong(index++);
                // A NULL plant column gives a null plant rather than a Plant with id 0, which
                // getLong alone would return.
                if (rs.wasNull()){
                    productsortgroupperplant.setPlant(null);
                } else {
                    productsortgroupperplant.setPlant(new Plant(id1));
                }
                //Column 3
                productsortgroupperplant.setSequenceNumber(rs.getInt(index++));
                //Column 4
                productsortgroupperplant.setSystemUserID(rs.getLong(index++));
                
                //Column 5
                productsortgroupperplant.setTimestamp(rs.getTimestamp(index++));
                
                // The object's ID is set to its group id, so rows for different plants share an ID
                // and only the plant tells them apart.
                productsortgroupperplant.setID(id);
                
                al.add(productsortgroupperplant);
            
            }
    	} catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
    		DbUtils.close(rs, stmt);
    	}

        // If ExceptionHandlerServer.handle returns instead of throwing, the list is returned as it
        // stood: null when the failure came before the query ran, partly filled when it came
        // mid-read.
        return al;
	}
	
	@Override
    public void loadInfo(PreparedStatement stmt, ProductSortGroupPerPlant po) throws Exception{
        ResultSet rs = null;
        int index = 1;
        ProductSortGroupPerPlant productsortgroupperplant = po;
        //Bind variables (PK)
        stmt.setLong(index,  productsortgroupperplant.getProductSortGroup().getID());
        index++;
        // genericLoad fills the parent group between the two binds, so loading a per-plant row
        // also reloads its group.
        genericLoad(productsortgroupperplant.getProductSortGroup());
        stmt.setLong(index,  productsortgroupperplant.getPlant().getID());
        index++;
        //Do query and load result
        try {
            
            rs = stmt.executeQuery();
            if (rs.next()){
                // Reading starts at column 3, since columns 1 and 2 are the key values already
                // bound.
                index = 3;
                productsortgroupperplant.setSequenceNumber(rs.getInt(index++));
                productsortgroupperplant.setSystemUserID(rs.getLong(index++));
                productsortgroupperplant.setTimestamp(rs.getTimestamp(index++));
                productsortgroupperplant.setID(productsortgroupperplant.getProductSortGroup().getID());
            } else {
                // A missing row is reported as an SQLException carrying NO_DATA_FOUND, the same
                // signal that createOrStore raises on a failed update.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            DbUtils.close(rs);
        }
	}

    /**
     * Create, or update a product sort groupt per plant
     * 
     * @param po
     * @param sysUserID
     * @throws java.lang.Exception
     */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
    	int index = 1;
        int rows =0;
        ProductSortGroupPerPlant productsortgroupperplant = (ProductSortGroupPerPlant) po;
        //Bind variables
        if(createOperation) {
            stmt.setLong(index, productsortgroupperplant.getProductSortGroup().getID());
            index++;
            stmt.setLong(index, productsortgroupperplant.getPlant().getID());
            index++;
        }
        stmt.setInt(index, productsortgroupperplant.getSequenceNumber());
        index++;
        stmt.setLong(index, sysUserID);
        index++;
        // The stored timestamp comes from the server clock at the moment of writing, not from the
        // timestamp held in po.
        stmt.setTimestamp(index, new Timestamp( System.currentTimeMillis() ));
        index++;
        if (! createOperation){
        	stmt.setLong(index, productsortgroupperplant.getProductSortGroup().getID());
            index++;
            stmt.setLong(index, productsortgroupperplant.getPlant().getID());
            index++;
        }
        rows = stmt.executeUpdate();
        //Check if update has succeeded (for concurrent control).
        if ( ! createOperation && rows == 0){
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        // The group id is returned as the row's ID, in line with how the ID is set when the row is
        // loaded.
        return productsortgroupperplant.getProductSortGroup().getID();
    }
    	
     @Override
     public long create(PreparedStatement stmt, ProductSortGroupPerPlant po, long sysUserID) throws Exception {
         return createOrStore(stmt, po, sysUserID, true);
     }

     @Override
    public void store(PreparedStatement stmt, ProductSortGroupPerPlant po, long sysUserID) throws Exception {
    	createOrStore(stmt, po, sysUserID, false);
    }
    
    
     /**
      * Selects each product sort group that has no row for the session's current plant and creates
      * one for it. Each new row is placed after the plant's current highest sequence: if that
      * value is 4, the first missing group gets 5. The maximum is queried again before each
      * createInfo call, once the previous group's createInfo has run.
      */
     protected void verifyAndAddProductSortGroupForCurrentPlant() throws ServerArchipelException{
         Connection conn = Transaction.getConnection();
         ResultSet rs = null;
         PreparedStatement stmt = null;
         String sqlStatement = "select productsortgroup_id from productsortgroup \n" + 
        		 				"                   where not exists ( select 1\n" + 
        		 				"                   from productsortgroupperplant psgp\n" + 
        		 				"                   where psgp.productsortgroup_id = productsortgroup.productsortgroup_id\n" + 
        		 				"                   and psgp.plant_id = ?)";

         try{
             stmt = conn.prepareStatement(sqlStatement);
             stmt.setLong(1, this.getSession().getCurrentBusinessUnit().getPlant().getID());
             rs = stmt.executeQuery();
             while(rs.next()){
            	 long productSortGroupID = rs.getLong(1);
            	 ProductSortGroupPerPlant psgp = new ProductSortGroupPerPlant(productSortGroupID, this.getSession().getCurrentBusinessUnit().getPlant().getID());
            	 ProductSortGroup psg = new ProductSortGroup(productSortGroupID);
            	 // The parent group is loaded before the new per-plant row is handed to
            	 // createInfo.
            	 genericLoad(psg);
            	 psgp.setProductSortGroup(psg);
            	 psgp.setSequenceNumber(getMaxSequencePerPlant(this.getSession().getCurrentBusinessUnit().getPlant().getID()));
            	 createInfo(psgp);
             }
         } catch(Exception e) {
             ExceptionHandlerServer.handle(e);
         } finally {
             try{
                 rs.close();
                 stmt.close();
             }catch(Exception e) {
                 ExceptionHandlerServer.handle(e);
             }
         }
     }
     
	@Override
	protected void actionsBeforeStorePO(ProductSortGroupPerPlant obj) throws ServerArchipelException {
		// The parent group is stored before its per-plant row.
		this.genericStore(obj.getProductSortGroup());
	}

	@Override
	protected void actionsBeforeCreatePO(ProductSortGroupPerPlant obj) throws ServerArchipelException {
		// The parent group is created before its per-plant row.
		this.genericCreate(obj.getProductSortGroup());
	}

	@Override
	public String getDBColumnByProperty(String property) {
		 // Only the property "plant_id" maps to a column; any other property name throws
		 // IllegalArgumentException.
		 if (property.equals("plant_id")){
	            return "PLANT_ID";
	        } else {
	            throw new IllegalArgumentException("Wrong column property " + property);
	        }
	}
	
	 @Override
	 public int getMaxSequencePerPlant(long id) throws ServerArchipelException{
         Connection conn = Transaction.getConnection();
         ResultSet rs = null;
         PreparedStatement stmt = null;
         // The query returns the next free sequence: if the plant's highest is 7, it yields 8.
         // With no rows for the plant, max is NULL and the method returns 1 instead.
         String sqlStatement = "select max(sequenceNumber)+1 from productsortgroupperplant psgp\n" + 
        		 				"                   where  psgp.plant_id = ?";

         try{
             stmt = conn.prepareStatement(sqlStatement);
             stmt.setLong(1, id);
             rs = stmt.executeQuery();
             if(rs.next()){
               int value = rs.getInt(1);
               //No sequence yet for this plant: start at 1
               if(rs.wasNull()) return 1;
               return value;
             }
         } catch(Exception e) {
             ExceptionHandlerServer.handle(e);
         } finally {
             try{
                 rs.close();
                 stmt.close();
             }catch(Exception e) {
                 ExceptionHandlerServer.handle(e);
             }
         }
         // An aggregate without GROUP BY always yields one row, so 0 is reached only after an
         // exception that handle did not rethrow.
         return 0;
     }

	 @Override
	 public POUpdateInfo lockAndGetUpdateInfo(ProductSortGroupPerPlant obj, String waitForLock) throws ServerArchipelException {
			if (LOCK_AND_GET_UPD_INFO == null) {
				throw new ServerArchipelException("Stored procedure LOCK_AND_GET_UPD_INFO not specified in " + this.getClass().getName(), null);
			}
			Connection conn = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;
	
			try {
				conn = Transaction.getConnection();
	
				//Append the given lock wait option (e.g. NOWAIT), so we don't
				//go into a wait-state when the row is already locked.
				if (waitForLock != null && ! waitForLock.equals("")) {
					// The wait option, such as NOWAIT, follows "for update", so a row already
					// locked makes the query fail at once instead of blocking.
					stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO + " " + waitForLock);
				} else {
					stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO);
				}
				// The object's ID holds its group id, as set during loading, and is bound together
				// with the plant id to pick one row.
				stmt.setLong(1, obj.getID());
				stmt.setLong(2, obj.getPlant().getID());

				rs = stmt.executeQuery();
				if (rs.next()) {
					// The returned user and timestamp describe the last write, and the row stays
					// locked until the transaction commits or rolls back.
					return new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
				} else {
		            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	            }
			} catch(Exception ex) {
				ExceptionHandlerServer.handle(ex);

				// Callers receive null when the lock or lookup failed and handle did not rethrow.
				return null;
			} finally {
		    	try {
	                DbUtils.close(rs, stmt);
		        } catch (Exception ex) {
		        	ExceptionHandlerServer.handle(ex);
		        }
			}
		}
	 
}
