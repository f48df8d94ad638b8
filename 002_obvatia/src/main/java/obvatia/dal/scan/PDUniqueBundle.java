package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueBundle;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dto.scan.UniqueBundleDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
* The PDUniqueBundle is responsible for storing, retrieving UniqueBundle objects
* to and from the database. It makes sure that this information is accomplished
* in an optimal and controlled fashion.
*/

@Repository
public final class PDUniqueBundle extends PersistenceDelegate<UniqueBundle> implements IPDUniqueBundle {

	/**
	 * Used only in loadDetails, to load the customer of a distribution point's department.
	 */
	private IPDCustomer pdCustomer;
	
	/**
	 * Constructor for the PDUniqueBundle.
	 */
	public PDUniqueBundle() {
		// The SQL strings are assigned to fields of PersistenceDelegate, which presumably prepares
		// them for the generic create, store, remove, load and lock operations. Each must keep the
		// placeholder layout that the matching method here binds.
		super();
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Actions to be taken before remove method is called on persistent object.
	 * @param id The id of the unique bundle.
	 * @throws ServerArchipelException
	 */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException
	{
		// must be updated all unique items that belong to this unique bundle
		updateAllUniqueItems(id);
	}

	/**
	 * Detach all unique items that belong to the given unique bundle.
	 * @param uniqueBundleID The id of the UniqueBundle.
	 * @throws ServerArchipelException
	 */
	public void updateAllUniqueItems(long uniqueBundleID)
        throws ServerArchipelException
    {
        Connection con = null;
        PreparedStatement stmt = null;
        try  {
            con = Transaction.getConnection();
            // compose the statement
            String sqlStatement = "update UNIQUEITEM set currentuniquebundle_id  = null, systemuser_id = ?, timestamp = ? where currentuniquebundle_id = ? ";

			// The bundle's own row is not touched here. Only unique items pointing at it are
			// detached, and their audit columns are restamped.
			stmt = con.prepareStatement(sqlStatement);

			// now populate with proper data
			stmt.setLong(1,getSysUserID());
			// The timestamp comes from the application server clock, not the database clock.
			stmt.setTimestamp(2,new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(3,uniqueBundleID);
			
			// execute over database
            stmt.executeUpdate();
        } catch(Exception ex)  {
            // Exceptions are passed to the handler instead of being thrown directly. Whether
            // removal continues depends on what the handler does.
            ExceptionHandlerServer.handle(ex);
        } finally {
            // The connection belongs to the Transaction, so only the statement is closed.
            DbUtils.close(stmt);
        }
    }

	/**
	 * Dynamic query.
	 * @param sc the selection criteria used to define this query
	 * @return The ArrayList of UniqueBundleDTO instances.
	 */
	@Override
    public ArrayList dynamicGetCollection(SelectionCriteria sc) 
    	throws ServerArchipelException {

    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
        ResultSet rs  = null;
        ArrayList al = null;
        int index = 1;
            
        try {
			// compose the statement
			String sqlStatement = " from " +
							"UNIQUEBUNDLE A " +
							"LEFT OUTER JOIN CUSTOMER E ON E.CUSTOMER_ID = A.CUSTOMER_LINK_ID " +
							"LEFT OUTER JOIN FINISHINGMETHOD D ON A.FINISHINGMETHOD_ID = D.FINISHINGMETHOD_ID, " +
								"PRODUCT B, " +
								"SIZEDEFINITION C " +
						  " where " +
									"A.PRODUCT_LINK_ID = B.PRODUCT_ID AND " +
									"A.SIZEDEFINITION_LINK_ID = C.SIZEDEFINITION_ID AND " +
									"A.BUSINESSUNIT_ID = " + String.valueOf(getSession().getCurrentBusinessUnit().getID()) ;
			// The aliases PRODDESC, SZIEDESC, FMDESC and so on name the description columns.
			// Reading is by position, so the aliases do not affect the mapping below.
			String fixedColumns =
								  " A.UNIQUEBUNDLE_ID, A.SYSTEMUSER_ID, A.TIMESTAMP, A.BUSINESSUNIT_ID, A.PRIMARYID, A.CREATIONDATE, A.CONTENTSTYPE, " + 
								  " A.QUANTITY, A.MAXQUANTITY, A.OUTSCANDATE, A.DELIVERYNOTENUMBER, " + 
								  " B.CODE PRODCODE, B.SHORTDESCRIPTION, " + getCFsDescriptionSubSelect("B.PRODUCT_ID","PRODUCT",getSession().getCurrentLanguage().getID() + "") + " PRODDESC," +
								  "C.CODE SIZECODE," + getCFsDescriptionSubSelect("C.SIZEDEFINITION_ID","SIZEDEFINITION",getSession().getCurrentLanguage().getID() + "") + " SZIEDESC," +
								  "D.CODE FMCODE," + getCFsDescriptionSubSelect("D.FINISHINGMETHOD_ID","FINISHINGMETHOD",getSession().getCurrentLanguage().getID() + "") + " FMDESC," +
								  "A.STATUS_ID, " + getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS",getSession().getCurrentLanguage().getID()+"") + " STATUSDESC," +
								  getCFsDescriptionSubSelect("A.STAY_ID", "STAY",getSession().getCurrentLanguage().getID()+"") + " STAYDESC," +
								  "E.CUSTOMERNUMBER, E.NAME" +
								  ", A.DISTRIBUTIONPOINT_LINK_ID " + // distribution point
								  ", (SELECT C.CUSTOMERNUMBER" +
								  "\n  FROM DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER C" +
								  "\n WHERE A.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID" +
								  "\n   AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID" +
								  "\n   AND D.CUSTOMER_ID = C.CUSTOMER_ID)" +
								  ", (SELECT C.NAME" +
								  "\n  FROM DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER C" +
								  "\n WHERE A.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID" +
								  "\n   AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID" +
								  "\n   AND D.CUSTOMER_ID = C.CUSTOMER_ID)"
								  ;
			
			// "in_production" and "general" are pseudo-conditions with no column in
			// getDBColumnByProperty, which throws on unknown properties. Each one is turned into a
			// fixed SQL fragment and removed from sc before getSQLWhere runs. This also changes
			// the caller's SelectionCriteria.
			if ( sc != null && sc.getConditionForField("in_production") != null)
			{
				// nvl maps a NULL OUTSCANDATE to 01/01/0001. The condition therefore matches
				// bundles never out-scanned, and also any bundle stored with that exact date.
				sqlStatement += " AND nvl(A.OUTSCANDATE, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') ";
				sc.removeCondition(sc.getConditionForField("in_production"));
			}
			if ( sc != null && sc.getConditionForField("general") != null)
			{
				// nvl maps a missing customer to 0, so only bundles with no customer, or customer
				// id 0, are kept.
				sqlStatement += " AND nvl(A.CUSTOMER_LINK_ID, 0) = 0 ";
				sc.removeCondition(sc.getConditionForField("general"));
			}
			
			// getSQLWhere returns null when no condition remains. In that case neither " AND " is
			// appended nor variables bound, because binding would have no placeholders to fill.
			String sqlWhere = getSQLWhere(sc);
			if ( sqlWhere != null )
				sqlStatement = sqlStatement.concat(" AND " +sqlWhere);
			
			// fixedColumns and the FROM/WHERE text are handed over separately, so the helper can
			// build either the row query or a count query, ordered by A.UNIQUEBUNDLE_ID.
			String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "A.UNIQUEBUNDLE_ID", this);
		 		
			// prepare the statement
			stmt = con.prepareStatement(sqlToExecute,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			// Criteria variables must be bound before the row range variables, because their
			// placeholders come first in the composed statement.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);

			// bind the range of rows to be loaded
        	doBindRowLoadVariables(stmt, sc);
        		
			rs = stmt.executeQuery();
					
			al = new ArrayList();
			UniqueBundleDTO uniquebundle = null;
			// check if it was just a count select
			if (isCountSelect(sc) && rs.next())
				// ArrayList contains only 1 element - the result of count select
				al.add(Long.valueOf(rs.getLong(1)));
			else
				// continue generating list of UniqueBundleDTO objects
				while (rs.next()) { 
					index = 1;
					// Columns are read strictly by position, so this argument order must match the
					// fixedColumns select list exactly. With 26 columns, a column added to or
					// moved in fixedColumns shifts every later read.
					uniquebundle = new UniqueBundleDTO(rs.getLong(index++), // UNIQUEBUNDLE_ID
												 rs.getLong(index++), // SYSTEMUSER_ID
												 rs.getTimestamp(index++), // TIMESTAMP
												 rs.getLong(index++), // BUSINESSUNIT_ID
												 rs.getString(index++), // PRIMARYID
												 rs.getDate(index++), // CREATIONDATE
												 rs.getString(index++), // CONTENTSTYPE
												 rs.getInt(index++), // QUANTITY
												 rs.getInt(index++), // MAXQUANTITY
												 rs.getDate(index++), // OUTSCANDATE
												 rs.getLong(index++), // DELIVERYNOTENUMBER
												 rs.getString(index++), // PRODCODE
				 								 rs.getString(index++), // SHORTDESCRIPTION
				 								 rs.getString(index++), // PRODDESC
				 								 rs.getString(index++), // SIZECODE
				 								 rs.getString(index++), // SIZEDESC
				 								 rs.getString(index++), // FINISHING METHOD CODE
				 								 rs.getString(index++), // FINISHING METHOD DESC
												 rs.getLong(index++), // STATUS_ID
				 								 rs.getString(index++),   // STATUS_DESC
				 								 rs.getString(index++),   // STAY_DESC
				 								 rs.getLong(index++), // CUSTOMER NUMBER
				 								 rs.getString(index++), // CUSTOMER NAME
				 								 rs.getLong(index++), // DISTRIBUTION_POINT LINK ID
				 								 rs.getLong(index++), // DISTRIBUTION_POINT CUSTOMER NUMBER
				 								 rs.getString(index++) // DISTRIBUTION_POINT CUSTOMER NAME
											);
					if (!al.add(uniquebundle)) break;
				}
		} 
        catch(Exception e)  {
            ExceptionHandlerServer.handle(e);
        } finally {
        	 DbUtils.close(rs, stmt);
        }

        return al;
    }

	/**
	 * Retrieve the selected unique bundles as UniqueBundleDTO instances.
	 * @param sc SelectionCriteria
	 * @return ArrayList
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getCollectionPerf(SelectionCriteria sc) 
	throws ServerArchipelException {
	
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
	    ResultSet rs  = null;
	    ArrayList al = null;
	    int index = 1;
	        
	    try {
			// compose the statement
			String sqlStatement = getSQLSelectAllPerf();
			
			// Same pseudo-condition handling as in dynamicGetCollection: the conditions are
			// consumed here so getSQLWhere never sees them.
			if ( sc != null && sc.getConditionForField("in_production") != null)
			{
				sqlStatement += " AND nvl(A.OUTSCANDATE, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') ";
				sc.removeCondition(sc.getConditionForField("in_production"));
			}
			if ( sc != null && sc.getConditionForField("general") != null)
			{
				sqlStatement += " AND nvl(A.CUSTOMER_LINK_ID, 0) = 0 ";
				sc.removeCondition(sc.getConditionForField("general"));
			}
			
			String sqlWhere = getSQLWhere(sc);
			if ( sqlWhere != null )
				sqlStatement = sqlStatement.concat(" AND " +sqlWhere);
					
			stmt = con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			// put values inside the statement
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			
			// execute over database
			rs = stmt.executeQuery();
	                    
			// populate result from record set	
			al = new ArrayList();
			
			UniqueBundleDTO uniquebundle = null;			
			// continue generating list of UniqueBundleDTO objects
			while (rs.next()) { 
				index = 1;
				// Columns are read by position in the order built by getSQLSelectAllPerf. That
				// select and this argument list must change together.
				uniquebundle = new UniqueBundleDTO(rs.getLong(index++), // UNIQUEBUNDLE_ID
											 rs.getLong(index++), // SYSTEMUSER_ID
											 rs.getTimestamp(index++), // TIMESTAMP
											 rs.getLong(index++), // BUSINESSUNIT_ID
											 rs.getString(index++), // PRIMARYID
											 rs.getDate(index++), // CREATIONDATE
											 rs.getString(index++), // CONTENTSTYPE
											 rs.getInt(index++), // QUANTITY
											 rs.getInt(index++), // MAXQUANTITY
											 rs.getDate(index++), // OUTSCANDATE
											 rs.getLong(index++), // DELIVERYNOTENUMBER
											 rs.getString(index++), // PRODCODE
			 								 rs.getString(index++), // SHORTDESCRIPTION
			 								 rs.getString(index++), // PRODDESC
			 								 rs.getString(index++), // SIZECODE
			 								 rs.getString(index++), // SIZEDESC
			 								 rs.getString(index++), // FINISHING METHOD CODE
			 								 rs.getString(index++), // FINISHING METHOD DESC
											 rs.getLong(index++), // STATUS_ID
			 								 rs.getString(index++),   // STATUS_DESC
			 								 rs.getString(index++),   // STAY_DESC
			 								 rs.getLong(index++), // CUSTOMER NUMBER
			 								 rs.getString(index++), //CUSTOMER_NAME
			 								 rs.getLong(index++), // DISTRIBUTION_POINT LINK ID
			 								 rs.getLong(index++), // DISTRIBUTION_POINT CUSTOMER NUMBER
			 								 rs.getString(index++) // DISTRIBUTION_POINT CUSTOMER NAME
										);
				if (!al.add(uniquebundle)) break;
			}
		} 
	    catch(Exception e)  {
	    	ExceptionHandlerServer.handle(e);
	    } finally {
              DbUtils.close(rs, stmt);
        }
	
	    return al;
	}

	/**
	 * Retrieve an array of persistent objects based on the selection criteria specified.
	 * get selected unique bundles.
	 * @param sc instance of SelectionCriteria.
	 * @return the collection of selected UniqueBundle objects.
	 * @throws ServerArchipelException.
	 */
	@Override
	public ArrayList<UniqueBundle> getCollection(SelectionCriteria sc) 
        throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs  = null;
        ArrayList<UniqueBundle> al = null;
            
        try {

        	// compose the statement
			String sqlStatement = getSQLSelectAll();
			
			// Same pseudo-condition handling as in dynamicGetCollection, applied to the
			// getSQLSelectAll text.
			if ( sc != null && sc.getConditionForField("in_production") != null)
			{
				sqlStatement += " AND nvl(A.OUTSCANDATE, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') ";
				sc.removeCondition(sc.getConditionForField("in_production"));
			}
			if ( sc != null && sc.getConditionForField("general") != null)
			{
				sqlStatement += " AND nvl(A.CUSTOMER_LINK_ID, 0) = 0 ";
				sc.removeCondition(sc.getConditionForField("general"));
			}
			
			String sqlWhere = getSQLWhere(sc);
			if ( sqlWhere != null )
				sqlStatement = sqlStatement.concat(" AND " +sqlWhere);
					
			stmt = con.prepareStatement(sqlStatement);

			// put values inside the statement
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			
			// execute over database
			rs = stmt.executeQuery();
	                    
			// populate result from record set	
			al = new ArrayList<UniqueBundle>(rs.getFetchSize());
			while (rs.next()) {
				// get id of this row
				long id = rs.getLong(1);
				int index = 1;
				// generate appropriate object
				long linkedID;
				UniqueBundle uniquebundle = new UniqueBundle(id);
											
				// Each pre-increment reads the next column in getSQLSelectAll's order. Column 1
				// (the id) was already read above, so reading starts at 2. The trailing numbers
				// give the column each read expects.
				linkedID = rs.getLong(++index); // index = 2
				// wasNull is checked right after getLong because a NULL foreign key comes back as
				// 0, which could not be told apart from a real id.
				if (rs.wasNull()) // no linked object
					uniquebundle.setBusinessUnit(null);
				else
					uniquebundle.setBusinessUnit(new BusinessUnit(linkedID));

				uniquebundle.setCreationDate(rs.getDate(++index)); // index = 3
					
				linkedID = rs.getLong(++index); // index = 4
				if (rs.wasNull()) // no linked object
					uniquebundle.setCustomer(null);
				else
					uniquebundle.setCustomer(new Customer(linkedID));

				linkedID = rs.getLong(++index); // index = 5
				if (rs.wasNull()) // no linked object
					uniquebundle.setDistributionPoint(null);
				else
					uniquebundle.setDistributionPoint(new DistributionPoint(linkedID));

				linkedID = rs.getLong(++index); // index = 6
				if (rs.wasNull()) // no linked object
					uniquebundle.setStatus(null);
				else
					uniquebundle.setStatus(new Status(linkedID));

				linkedID = rs.getLong(++index); // index = 7
				if (rs.wasNull()) // no linked object
					uniquebundle.setStay(null);
				else
					uniquebundle.setStay(new Stay(linkedID));

				linkedID = rs.getLong(++index); // index = 8
				if (rs.wasNull()) // no linked object
					uniquebundle.setProduct(null);
				else
					uniquebundle.setProduct(new Product(linkedID));

				linkedID = rs.getLong(++index); // index = 9
				if (rs.wasNull()) // no linked object
					uniquebundle.setSizeDefinition(null);
				else
					uniquebundle.setSizeDefinition(new SizeDefinition(linkedID));
				
				linkedID = rs.getLong(++index); // index = 10
				if (rs.wasNull()) // no linked object
					uniquebundle.setFinishingMethod(null);
				else
					uniquebundle.setFinishingMethod(new FinishingMethod(linkedID));

				uniquebundle.setContentsType(rs.getString(++index)); // index = 11
					
				uniquebundle.setPrimaryID(rs.getString(++index)); // index = 12
				uniquebundle.setQuantity(rs.getInt(++index)); // index = 13					
				uniquebundle.setMaxQuantity(rs.getInt(++index)); // index = 14
				uniquebundle.setOutscanDate(rs.getDate(++index)); // index = 15
				uniquebundle.setDeliveryNoteNumber(rs.getLong(++index)); // index = 16
								
				uniquebundle.setSystemUserID(rs.getLong(++index)); // index = 17
				uniquebundle.setTimestamp(rs.getTimestamp(++index)); // index = 18
				uniquebundle.getProduct().setCode(rs.getString(++index)); // index = 19
				// description in current language
				uniquebundle.getProduct().addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(), rs.getString(++index))); // index = 20
				uniquebundle.getSizeDefinition().setCode(rs.getString(++index)); // index = 21
				uniquebundle.getSizeDefinition().addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(), rs.getString(++index))); // index = 22
				// The finishing method code and description still take two columns when no
				// finishing method is linked. Both are skipped so the status and stay descriptions
				// keep their positions 25 and 26.
				if (uniquebundle.getFinishingMethod() != null) {
					uniquebundle.getFinishingMethod().setCode(rs.getString(++index)); // index = 23
					// description in current language
					uniquebundle.getFinishingMethod().addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(), rs.getString(++index)));
				} else {
					// These two increments replace the reads at 23 and 24. Removing them would
					// shift every later column by two.
					++index; // index = 23
					++index; // index = 24					
				}
				// description in current language
				uniquebundle.getStatus().addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(), rs.getString(++index))); // index = 25

				// description in current language
				uniquebundle.getStay().addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(), rs.getString(++index))); // index = 26
				
				// Customer number and name come from the LEFT OUTER JOIN on CUSTOMER, so they are
				// NULL when no customer is linked. The two columns are skipped so that the short
				// description stays at 29.
				if (uniquebundle.getCustomer() != null) {
					uniquebundle.getCustomer().setNumber(rs.getLong(++index)); // index = 27
					uniquebundle.getCustomer().setName(rs.getString(++index)); // index = 28
				} else {
					++index; // index = 27
					++index; // index = 28					
				}

				// SHORTDESCRIPTION is the last column of getSQLSelectAll, after the customer
				// columns. This differs from the performance select, where it follows the product
				// code.
				uniquebundle.getProduct().setShortDescription(rs.getString(++index)); // index = 29
				
				if (!al.add(uniquebundle))
                    break;	
			}
		} 
        catch(SQLException e)  {
            ExceptionHandlerServer.handle(e);
        } finally {
              DbUtils.close(rs, stmt);
        }
        return al;
    }
	
	/**
	 * Load the state of this object containing data returned by the result
	 * set.
	 * @param stmt the statement to be used in order to load the data.
	 * @param po the object to initialize with data returned by the result
	 * set.
	 * @exception Exception thrown in case of fail.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, UniqueBundle po) throws Exception {
		int index  = 1;
	    ResultSet rs = null;
			
	    try	{
	        UniqueBundle uniquebundle = po;

	        stmt.setLong(index, uniquebundle.getID());
	        rs = stmt.executeQuery();

	        long linkedID;
	        
	        // relate result set with object's attributes
	        if (rs.next()) { // advance on result set
		        // The id bound as parameter 1 is also column 1 of getSQLSelectOneRecord, so
		        // reading starts at column 2. Reads follow that select's column order.
		        index = 2; // column 1 is the id, which is already known
										
		        linkedID = rs.getLong(index++);
				if (rs.wasNull()) // no linked object
					uniquebundle.setBusinessUnit(null);
				else
					uniquebundle.setBusinessUnit(new BusinessUnit(linkedID));

				// getting DATE instead of TIMESTAMP 
				uniquebundle.setCreationDate(rs.getDate(index++));
								
		        linkedID = rs.getLong(index++);
				if (rs.wasNull()) // no linked object
					uniquebundle.setCustomer(null);
				else
					uniquebundle.setCustomer(new Customer(linkedID));

		        linkedID = rs.getLong(index++);
				if (rs.wasNull()) // no linked object
					uniquebundle.setDistributionPoint(null);
				else
					uniquebundle.setDistributionPoint(new DistributionPoint(linkedID));

		        linkedID = rs.getLong(index++);
				if (rs.wasNull()) // no linked object
					uniquebundle.setStatus(null);
				else
					uniquebundle.setStatus(new Status(linkedID));

		        linkedID = rs.getLong(index++);
				if (rs.wasNull()) // no linked object
					uniquebundle.setStay(null);
				else
					uniquebundle.setStay(new Stay(linkedID));

		        linkedID = rs.getLong(index++);
				if (rs.wasNull()) // no linked object
					uniquebundle.setProduct(null);
				else
					uniquebundle.setProduct(new Product(linkedID));

		        linkedID = rs.getLong(index++);
				if (rs.wasNull()) // no linked object
					uniquebundle.setSizeDefinition(null);
				else
					uniquebundle.setSizeDefinition(new SizeDefinition(linkedID));

		        linkedID = rs.getLong(index++);
				if (rs.wasNull()) // no linked object
					uniquebundle.setFinishingMethod(null);
				else
					uniquebundle.setFinishingMethod(new FinishingMethod(linkedID));

		        uniquebundle.setContentsType(rs.getString(index++));
		        uniquebundle.setPrimaryID(rs.getString(index++));
		        uniquebundle.setQuantity(rs.getInt(index++));
		        uniquebundle.setMaxQuantity(rs.getInt(index++));
		        uniquebundle.setOutscanDate(rs.getDate(index++));
		        uniquebundle.setDeliveryNoteNumber(rs.getLong(index++));

		        uniquebundle.setSystemUserID(rs.getLong(index++));
		        uniquebundle.setTimestamp(rs.getTimestamp(index++));

	        } else {
				// record does not exist in database
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	        }
	    }
        finally {
            // Only the result set is closed here. The statement belongs to the caller.
            DbUtils.close(rs);
        }
	}
	
	/**
	 * Load details for given persistent object.
	 * @param po the object to initialize with data returned by the result
	 * set.
	 * @exception ServerArchipelException thrown in case of fail.
	 */
	@Override
	public void loadDetails(UniqueBundle po) throws ServerArchipelException {

		UniqueBundle uniquebundle = po;
		
		// Customer, finishing method and distribution point are optional and guarded. Product,
		// size definition, status and stay are passed to genericLoadInfo without a null check.
		if (uniquebundle.getCustomer() != null)
			genericLoadInfo(uniquebundle.getCustomer());
			
		genericLoadInfo(uniquebundle.getProduct());

		genericLoadInfo(uniquebundle.getSizeDefinition());
		
		if (uniquebundle.getFinishingMethod() != null)
		{
			genericLoadInfo(uniquebundle.getFinishingMethod());
		}
		
		genericLoadInfo(uniquebundle.getStatus());
		genericLoadInfo(uniquebundle.getStay());
		
		if (uniquebundle.getDistributionPoint() != null)
		{
			// load the distribution point with its department and customer
			genericLoadInfo(uniquebundle.getDistributionPoint());
			genericLoadInfo(uniquebundle.getDistributionPoint().getDepartment());
			// The department's customer is replaced by a minimal-info instance loaded through
			// pdCustomer, instead of a full load.
			uniquebundle.getDistributionPoint().getDepartment().setCustomer(pdCustomer.getCustomerMinimalInfo(uniquebundle.getDistributionPoint().getDepartment().getCustomer().getID()));
		}
	}

	/**
	 * Store or create the state of this object in reference to database.
	 * @param stmt the Statement to be used in order to load the data.
	 * @param po the object to initialize with data returned by the result
	 * set.
	 * @param sysUserID the id of the system user performing the operation.
	 * @param createOperation If create operation is required.
	 * @return the id of created UniqueBundle.
	 * @exception Exception thrown in case of fail.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		// It stays 0 on store, so store callers always get 0 back.
		long id = 0;
		int index = 1;

		// A ClassCastException results if po is not a UniqueBundle.
		UniqueBundle uniquebundle = (UniqueBundle) po;
		
		// should be performed a create
		if (createOperation) {
            // issue a create
            // first query sequence for a valid id
            try	{
                // Any failure fetching the next id is rethrown as an SQLException carrying a
                // localised message. The original cause is not attached.
                id = getTableNextID(Transaction.getConnection(),"UNIQUEBUNDLE");
            } catch(Exception ex)        {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // set new id inside po
            uniquebundle.setID(id);
            // set correct id in sql
            stmt.setLong(index,uniquebundle.getID());
            index++;
        }

        if (uniquebundle.getBusinessUnit() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, uniquebundle.getBusinessUnit().getID());
        index++;

		// setDate is given the value as is. A null creation or outscan date depends on the
		// driver's handling of null in setDate.
		stmt.setDate(index++, uniquebundle.getCreationDate());
		
		
        if (uniquebundle.getCustomer() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, uniquebundle.getCustomer().getID());
        index++;
		
        if (uniquebundle.getDistributionPoint() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, uniquebundle.getDistributionPoint().getID());
        index++;
		
        if (uniquebundle.getStatus() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, uniquebundle.getStatus().getID());
        index++;
		
        if (uniquebundle.getStay() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, uniquebundle.getStay().getID());
        index++;
		
        if (uniquebundle.getProduct() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, uniquebundle.getProduct().getID());
        index++;

        if (uniquebundle.getSizeDefinition() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, uniquebundle.getSizeDefinition().getID());
        index++;
		
        if (uniquebundle.getFinishingMethod() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, uniquebundle.getFinishingMethod().getID());
        index++;
		
        stmt.setString(index++, uniquebundle.getContentsType());
        stmt.setString(index++, uniquebundle.getPrimaryID());
        stmt.setInt(index++, uniquebundle.getQuantity());            
        stmt.setInt(index++, uniquebundle.getMaxQuantity());
        stmt.setDate(index++, uniquebundle.getOutscanDate());
        stmt.setLong(index++, uniquebundle.getDeliveryNoteNumber());

        // The audit user and current time are written on every create and store. They sit at
        // positions 17 and 18 on create, and 16 and 17 on update.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));

        // Only the update has a WHERE placeholder for the id, after the 17 SET values.
        if ( !createOperation ) {
        	stmt.setLong(index++, po.getID());
       	}
        
        int rows = stmt.executeUpdate();

        // On update, zero affected rows means the record no longer exists. It is reported as
        // NO_DATA_FOUND, like a failed load.
        if ( !createOperation && rows == 0) {
        	throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
       	}
        
       	return id;
	}

	/**
	 * Create this object in the database.
	 * @param stmt the statement to be used in order to insert the data.
	 * @param po the object to be created.
	 * @return the id of created UniqueBundle.
	 * @exception Exception thrown in case of fail.
	 */
	@Override
	public long create(PreparedStatement stmt, UniqueBundle po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}
	
	/**
	 * Store the state of this object.
	 * @param stmt the Statement to be used in order to load the data. 
	 * @param po the object to initialize with data returned by the result
	 * set.
	 * @exception Exception thrown in case of fail.
	 */
	@Override
	public void store(PreparedStatement stmt, UniqueBundle po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Return SQL Select for all selected rows required for optimized search. 
	 * @return String the sql select all statement
	 */
	// TODO if need new field...
	private String getSQLSelectAllPerf() {
		// Unlike getSQLSelectAll, FINISHINGMETHOD is outer-joined here, so bundles without a
		// finishing method are still returned, with NULL code and description.
		return " select " +
			   "A.UNIQUEBUNDLE_ID, A.SYSTEMUSER_ID, A.TIMESTAMP, A.BUSINESSUNIT_ID, A.PRIMARYID, A.CREATIONDATE, A.CONTENTSTYPE, " + 
			   "A.QUANTITY, A.MAXQUANTITY, A.OUTSCANDATE, A.DELIVERYNOTENUMBER, " + 
			   "B.CODE, B.SHORTDESCRIPTION, " + getCFsDescriptionSubSelect("B.PRODUCT_ID","PRODUCT",getSession().getCurrentLanguage().getID() + "") + "," +
			   "C.CODE," + getCFsDescriptionSubSelect("C.SIZEDEFINITION_ID","SIZEDEFINITION",getSession().getCurrentLanguage().getID() + "") + "," +
			   "D.CODE," + getCFsDescriptionSubSelect("D.FINISHINGMETHOD_ID","FINISHINGMETHOD",getSession().getCurrentLanguage().getID() + "") + "," +
			   "A.STATUS_ID, " + getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS",getSession().getCurrentLanguage().getID()+"") + "," +
			   getCFsDescriptionSubSelect("A.STAY_ID", "STAY",getSession().getCurrentLanguage().getID()+"") + "," +
			   "E.CUSTOMERNUMBER, E.NAME" +
			   ", A.DISTRIBUTIONPOINT_LINK_ID " + // distribution point
			  ", (SELECT C.CUSTOMERNUMBER" +
			  "\n  FROM DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER C" +
			  "\n WHERE A.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID" +
			  "\n   AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID" +
			  "\n   AND D.CUSTOMER_ID = C.CUSTOMER_ID)" +
			  ", (SELECT C.NAME" +
			  "\n  FROM DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER C" +
			  "\n WHERE A.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID" +
			  "\n   AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID" +
			  "\n   AND D.CUSTOMER_ID = C.CUSTOMER_ID)" +
			   " from " +
				"UNIQUEBUNDLE A " +
				"LEFT OUTER JOIN CUSTOMER E ON E.CUSTOMER_ID = A.CUSTOMER_LINK_ID " +
				"LEFT OUTER JOIN FINISHINGMETHOD D ON A.FINISHINGMETHOD_ID = D.FINISHINGMETHOD_ID, " +
					"PRODUCT B, " +
					"SIZEDEFINITION C " +
			"  where " +
						"A.PRODUCT_LINK_ID = B.PRODUCT_ID AND " +
						"A.SIZEDEFINITION_LINK_ID = C.SIZEDEFINITION_ID AND " +
						"A.BUSINESSUNIT_ID = " + String.valueOf(getSession().getCurrentBusinessUnit().getID()) ;
        } 

	/**
	 * Return SQL Select for all selected rows. 
	 * @return String the sql select all statement
	 */
	// TODO if need new field...
	private String getSQLSelectAll() 
	{
		// FINISHINGMETHOD is inner-joined here, so only bundles that have a finishing method are
		// returned. PRODUCT and SIZEDEFINITION are inner-joined in every select, so a bundle must
		// have both to appear.
		return "select " +
			   "A.UNIQUEBUNDLE_ID, A.BUSINESSUNIT_ID, A.CREATIONDATE, A.CUSTOMER_LINK_ID, A.DISTRIBUTIONPOINT_LINK_ID, A.STATUS_ID, A.STAY_ID, A.PRODUCT_LINK_ID, A.SIZEDEFINITION_LINK_ID, A.FINISHINGMETHOD_ID, A.CONTENTSTYPE, A.PRIMARYID, A.QUANTITY, A.MAXQUANTITY, A.OUTSCANDATE, A.DELIVERYNOTENUMBER, A.SYSTEMUSER_ID, A.TIMESTAMP," +
			   "B.CODE, " + getCFsDescriptionSubSelect("B.PRODUCT_ID","PRODUCT",getSession().getCurrentLanguage().getID() + "") + "," +
			   "C.CODE," + getCFsDescriptionSubSelect("C.SIZEDEFINITION_ID","SIZEDEFINITION",getSession().getCurrentLanguage().getID() + "") + "," +
			   "D.CODE," + getCFsDescriptionSubSelect("D.FINISHINGMETHOD_ID","FINISHINGMETHOD",getSession().getCurrentLanguage().getID() + "") + "," +
			   getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS",getSession().getCurrentLanguage().getID()+"") + "," +
			   getCFsDescriptionSubSelect("A.STAY_ID", "STAY",getSession().getCurrentLanguage().getID()+"") + "," +
			   "E.CUSTOMERNUMBER, E.NAME, " +
			   "B.SHORTDESCRIPTION" +
			   " from " +
				"UNIQUEBUNDLE A LEFT OUTER JOIN CUSTOMER E ON E.CUSTOMER_ID = A.CUSTOMER_LINK_ID, " +
				"PRODUCT B, " +
				"SIZEDEFINITION C, " +
				"FINISHINGMETHOD D " +
			"where " +
				"A.PRODUCT_LINK_ID = B.PRODUCT_ID AND " +
				"A.SIZEDEFINITION_LINK_ID = C.SIZEDEFINITION_ID AND " +
				"A.FINISHINGMETHOD_ID = D.FINISHINGMETHOD_ID AND " +
				"A.BUSINESSUNIT_ID = " + String.valueOf(getSession().getCurrentBusinessUnit().getID()) ;
        } 

	/**
	 * Return SQL Select all for one record based on primary key. 
	 * @return String the sql select one record statement.
	 */
	// TODO if need new field...
	private static String getSQLSelectOneRecord() {
		// The column order here fixes the read order in loadInfo. Column 1 is the id bound through
		// the single placeholder.
		return "select " +
			"UNIQUEBUNDLE_ID, BUSINESSUNIT_ID, CREATIONDATE, CUSTOMER_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, STATUS_ID, STAY_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, CONTENTSTYPE, PRIMARYID, QUANTITY, MAXQUANTITY, OUTSCANDATE, DELIVERYNOTENUMBER, SYSTEMUSER_ID, TIMESTAMP from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = ?";
    } 

	/** 
	 * Return SQL insert statement. 
	 * @return String the sql insert statement
	 */
	// TODO if need new field (add new '?'s in params)...
    private static String getSQLInsert() {
		// getParams(18) must equal the 18 columns listed. Adding a column means raising this count
		// and adding a bind in createOrStore at the same position.
		return "insert into UNIQUEBUNDLE (UNIQUEBUNDLE_ID, BUSINESSUNIT_ID, CREATIONDATE, CUSTOMER_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, STATUS_ID, STAY_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, CONTENTSTYPE, PRIMARYID, QUANTITY, MAXQUANTITY, OUTSCANDATE, DELIVERYNOTENUMBER, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(18) + " )";
    }
	
	/**
	 * Return SQL update statement. 
	 * @return String the sql update statement.
	 */
	// TODO if need new field...
	private static String getSQLUpdate() {
		// Seventeen SET placeholders are followed by the id in the WHERE clause. This mirrors the
		// insert order without the leading id.
		return "update UNIQUEBUNDLE set BUSINESSUNIT_ID = ?, CREATIONDATE = ?, CUSTOMER_LINK_ID = ?, DISTRIBUTIONPOINT_LINK_ID = ?, STATUS_ID = ?, STAY_ID = ?, PRODUCT_LINK_ID = ?, SIZEDEFINITION_LINK_ID = ?, FINISHINGMETHOD_ID = ?, CONTENTSTYPE = ?, PRIMARYID = ?, QUANTITY = ?, MAXQUANTITY = ?, OUTSCANDATE = ?, DELIVERYNOTENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where UNIQUEBUNDLE_ID = ? ";
    }
    
    /**
	 * Return SQL delete statement. 
	 * @return String the sql delete statement.
	 */
	private static String getSQLDelete()
    {
		return "delete from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = ? ";
    }

	/**
	 * Compose and return sql statement required for controlling collection
	 * and data concurrency.
	 * @return the sql statement.
	 */
	// TODO if need new field...
	private static String getLockAndGetUpdateInfo() {
		// FOR UPDATE locks the row until the transaction ends. The returned user and timestamp are
		// what concurrency checks compare against.
		return "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = ? for update ";
	}

	/**
	 * Map a search property to its database column.
	 * @param property the property name.
	 * @return the database column.
	 * @throws IllegalArgumentException if the property is unknown.
	 */
	@Override
    public String getDBColumnByProperty(String property)
    {
    	// The returned names use the aliases A to E from the dynamic and listing selects. The
    	// property "customer" maps to the raw link id, not to a customer number. A null property
    	// throws a NullPointerException before the IllegalArgumentException is reached.
    	if (property.equals("primaryID")) {
    		return "A.PRIMARYID";
    	}
    	else if (property.equals("creationDate")) {
    		return "A.CREATIONDATE";
    	}
    	else if (property.equals("contentsType")) {
    		return "A.CONTENTSTYPE";
    	}
    	else if (property.equals("quantity")) {
    		return "A.QUANTITY";
    	}
		else if (property.equals("maxQuantity")) {
			return "A.MAXQUANTITY";
    	}
    	else if (property.equals("outscanDate")) {
    		return "A.OUTSCANDATE";
    	}
    	else if (property.equals("deliveryNoteNumber")) {
    		return "A.DELIVERYNOTENUMBER";
    	}
    	else if (property.equals("Product.code")) {
    		return "B.CODE";
    	}
    	else if (property.equals("Size.code")) {
    		return "C.CODE";
    	}
    	else if (property.equals("FinishingMethod.code")) {
    		return "D.CODE";
    	}
    	else if (property.equals("customer")) {
    		return "A.CUSTOMER_LINK_ID";
    	}
    	else if (property.equals("Product.shortDescription")) {
    		return "B.SHORTDESCRIPTION";
    	}
    	else {
    		// Unknown properties throw an exception rather than being ignored, so every sortable
    		// or filterable field must be listed here.
    		throw new IllegalArgumentException("Wrong property : " + property);
    	}
    }

	/**
	 * Get unique bundle by given code.
	 * @param businessUnitID BusinessUnit id.
	 * @param IDCode the primary id code of the unique bundle.
	 * @return the loaded UniqueBundle, or null if not found.
	 */
	@Override
	public UniqueBundle getUniqueBundleIDCode(long businessUnitID, String IDCode) throws ServerArchipelException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String sqlStatement = 
				"select " +
						"a.UNIQUEBUNDLE_ID " +
				"from UNIQUEBUNDLE a " +
				"where " +
					"a.PRIMARYID = ? " +
					"and a.BUSINESSUNIT_ID = ? ";
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setString(1, IDCode);
			stmt.setLong(2, businessUnitID);
			rs = stmt.executeQuery();
			// A missing code returns null instead of throwing. Only the first match is used if
			// several rows share the PRIMARYID.
			if (!rs.next()) {
				return null;
			}
			
			UniqueBundle ub = new UniqueBundle(rs.getLong(1));
			// The full load runs a second query by id after this lookup.
			load(ub);
			return ub;
		}
		catch(Exception ex)
       {
           // make sure that all exceptions will be handled
           ExceptionHandlerServer.handle(ex, false);
           return null;
       }
       finally {
       		DbUtils.close(rs, stmt);
       }
	}
	
	// added for printing
	@Override
	public UniqueBundle getUniqueBundleForPrinting(long businessUnitID, String IDCode, long languageID, long italianLanguageID) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			// The placeholders are bound in text order: two uses of languageID, then
			// italianLanguageID, then the code and the business unit. Reordering the subqueries
			// means reordering the binds below.
			String sqlStatement = 
				"select " +
							"a.UNIQUEBUNDLE_ID, " +
						"a.product_link_id, " +
						"pl.code, " +
						"(select pd.description from product_link_desc pd where pd.product_link_id = a.product_link_id " +
                          " and pd.language_id = ?), " +// background language ID
						"a.primaryid, " +
                        "a.quantity, " +
                        "a.timestamp, " +
                        "a.systemuser_id" +
                        ", (select pdd.description from productgroup_desc pdd where pdd.productgroup_id = pl.productgroup_id " +
                                 " and pdd.language_id = ?) " + // additional description
                        ", (select pd.description from product_link_desc pd where pd.product_link_id = a.product_link_id " +
                                " and pd.language_id = ?) " + //1st italian description
                        ", (select fm.code from finishingmethod fm where fm.finishingmethod_id = a.finishingmethod_id) " +
				"from UNIQUEBUNDLE a, systemuser su, product pl " +
				"where a.PRIMARYID = ? " +
					"and a.BUSINESSUNIT_ID = ? " +
                    "and a.product_link_id = pl.product_id ";
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, languageID);
			stmt.setLong(2, languageID);
			stmt.setLong(3, italianLanguageID);
			stmt.setString(4, IDCode);
            stmt.setLong(5, businessUnitID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}

			// Only the fields printing needs are filled. The other links stay unset.
			UniqueBundle ub = new UniqueBundle(rs.getLong(1));

            //product
            ub.setProduct(new Product(rs.getLong(2)));
            ub.getProduct().setCode(rs.getString(3));
            //description
            ub.getProduct().addDescription(new DescriptionObject('X',new Language(languageID),rs.getString(4))); // background language ID
            // other atributes
            ub.setPrimaryID(rs.getString(5));
            ub.setQuantity(rs.getInt(6));
            ub.setTimestamp(rs.getTimestamp(7));
            ub.setSystemUserID(rs.getLong(8));
            // The business unit is taken from the argument, not read from the row.
            ub.setBusinessUnit(new BusinessUnit(businessUnitID));
            // additional description
            ub.getProduct().setProductGroup(new ProductGroup());
            ub.getProduct().getProductGroup().addDescription(new DescriptionObject('X',new Language(languageID),rs.getString(9)));
            //1st italian description
            ub.getProduct().addDescription(new DescriptionObject('X',new Language(italianLanguageID),rs.getString(10)));
            //finishing method
            ub.setFinishingMethod(new FinishingMethod());
            // The finishing method has only its code set, which is NULL when the bundle has none.
            ub.getFinishingMethod().setCode(rs.getString(11));

			return ub;
		}
		catch(Exception ex)
       {
           // make sure that all exceptions will be handled
           ExceptionHandlerServer.handle(ex, false);
           return null;
       }
       finally {
       		DbUtils.close(rs, stmt);
       }
	}

	/**
	 * Every bundle carrying the old number is renumbered, across all business units. No audit user
	 * or timestamp is changed.
	 */
	@Override
    public void updateDeliveryNoteNumberOnUniqueBundles(long oldPackingnoteNr, long newPackingnoteNr)
        throws ServerArchipelException {
    
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            // get connection
            con = Transaction.getConnection();
    
            // compose sql statement
            String sqlStatement = "UPDATE UNIQUEBUNDLE UB "
                + "SET UB.DELIVERYNOTENUMBER = ? "
                + "WHERE UB.DELIVERYNOTENUMBER = ? ";
                
            // create prepared statement
            stmt = con.prepareStatement(sqlStatement);
            // prepare execution
            stmt.setLong(1, newPackingnoteNr);
            // If the old number is 0, this also renumbers every bundle stored with delivery note
            // number 0.
            stmt.setLong(2, oldPackingnoteNr);
    
            // execute sql
            stmt.executeUpdate();
        }
        catch(Exception ex)
        {
            // make sure that all exceptions will be handled
            ExceptionHandlerServer.handle(ex);
        } 
        finally {
            DbUtils.close(stmt);
        }
    }

}
