package obvatia.dal.customer;

import obvatia.bl.MethodObject;
import obvatia.dal.DbUtils;
import obvatia.dal.IDynamicSqlHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dal.Transaction;
import obvatia.dto.customer.DTOPayByCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Support selection criteria processing for specific search tables
 *  
 */
@Service
@Scope(value = "prototype")
public class PayByCustomerTablePDHelper implements IDynamicSqlHelper, MethodObject 
{
	private final PersistenceDelegateHelper persistenceDelegateHelper = new PersistenceDelegateHelper(getClass()); 

	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException 
	{
		return null;
	}

	/**
	 * Returns the DB column name for the index of the <code>SearchDataObject</code>
	 * 
	 * @param index column index
	 * @return the corresponding DB column name
	 */
	public String getDBColumnNameByIndex(int index) 
	{
		switch(index) 
		{		            	
			// Indexes 0 to 6 map to the searchable customer columns; any other index yields an
			// empty string.
			case 0: return ("CUSTOMER.CUSTOMERNUMBER");
			case 1: return ("CUSTOMER.NAME");
			case 2: return ("CUSTOMER.SEARCHNAME");
			case 3: return ("CUSTOMER.PHONENO");
			case 4: return ("CUSTOMER.DATEACTIVE");
			case 5: return ("CUSTOMER.DATEINACTIVE");
			case 6: return ("CUSTOMER.ACTIVE");

		default :
		{
			return ("");	
		}
		}
	}

	/**
	 * Returns the coresponding DB column name for the property
	 * @param property the given property name
	 * @return the coresponding DB column name for the property
	 */
	public String getDBColumnByProperty(String property) {
		return PDCustomer.getDBColumnByPropertyName(property);
	}

	
	/**
	 * Implements getCollection method for search tables with dynamic sql
	 * @param sc the <code>SelectionCriteria</code>
	 * @return a ArrayList of <code>IData</code> objects
	 */
	public ArrayList dynamicGetCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException 
	{
		Connection 			con = Transaction.getConnection();
		PreparedStatement	stmt = null;
		ResultSet 			rs = null;
		ArrayList 			lines = null;
		DTOPayByCustomer	dtoPayByCustomer = null;

		try
		{
			if (sc == null)
				sc = new SelectionCriteria();
			
			boolean sendPayByList = false;
			SelectionCriteria.ConditionObject co = null;
			// The sendPayByList and excludeCustomerID conditions are removed from the criteria so
			// the generic WHERE builder and binder never see them; they are turned into fixed SQL
			// and binds below.
			co = sc.getConditionForField("sendPayByList");
			if (co != null)
			{
				sendPayByList = true;
				sc.removeCondition(co);
				co = null;				
			}
			long excludeCustomerID = -1;
			co = sc.getConditionForField("excludeCustomerID");
			if (co != null)
			{
				excludeCustomerID = ((Long)co.value).longValue();
				sc.removeCondition(co);
				co = null;				
			}
			
			String fromWhereClause = " FROM CUSTOMER, CUSTOMERBILLINGINFO CBI WHERE CUSTOMER.CUSTOMER_ID = CBI.CUSTOMER_ID AND CBI.PAYBYCUSTOMER <> ? \n ";
			if (sendPayByList)
			{
				fromWhereClause += " AND CBI.PAYBYCUSTOMER IN (?,?) \n ";
				fromWhereClause += " AND CBI.PRINTINVOICE = ? \n ";
			}
			// An excludeCustomerID of zero or below, including the default of -1 when the
			// condition is absent, adds no exclusion clause and no bind.
			if (excludeCustomerID > 0)
			{
				fromWhereClause += " AND CUSTOMER.CUSTOMER_ID <> ? ";
			}
			String sqlWhere= persistenceDelegateHelper.getSQLWhere(sc, this);
			if (sqlWhere == null)
				sqlWhere = "";
			else
				sqlWhere =  " AND " + sqlWhere;
			
			if(sqlWhere != null) 
			{
				fromWhereClause += sqlWhere;
			}			

			// Seven matches the column indexes 0 to 6 handled in getDBColumnNameByIndex and read
			// below.
			boolean[] columns =  persistenceDelegateHelper.getVisibleColumns(sc, 7);		
			String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, fromWhereClause, "CUSTOMER.CUSTOMER_ID", "CUSTOMER.CUSTOMER_ID", this);
			stmt = con.prepareStatement(sqlToExecute);
			
			// Placeholders are bound strictly in the order they were appended to fromWhereClause:
			// the PAYBYCUSTOMER <> 0 test first, then the optional pay-by list, then the excluded
			// customer, and only then the generic criteria starting at the returned index.
			int index = 1;
			stmt.setInt(index++, 0);
			if (sendPayByList)
			{
				// With sendPayByList the row must have PAYBYCUSTOMER 1 or 2 and PRINTINVOICE 1,
				// bound as the three values in that order.
				stmt.setLong(index++, 1);				
				stmt.setLong(index++, 2);				
				stmt.setLong(index++, 1);				
			}
			if (excludeCustomerID > 0)
			{
				stmt.setLong(index++, excludeCustomerID);				
			}
			
			persistenceDelegateHelper.doBindVariables(index, stmt, sc);
			PersistenceDelegate.doBindRowLoadVariables(stmt, sc);

			rs = stmt.executeQuery();
			lines = new ArrayList(rs.getFetchSize());

			if (PersistenceDelegate.isCountSelect(sc))
			{
	            // A count select yields a single number; an empty result falls through to the
	            // loop, which then adds nothing.
	            if (rs.next()) 
	    		{									
					lines.add (new Long (rs.getLong(1)));
					// no closing of ResultSet or Statement here, because close() is called afterwards anyway
					return lines;
	    		}
			}

			// Each row starts with CUSTOMER_ID, then one column for every visible index, so idx
			// only advances for visible columns; the order of these checks must match
			// getDBColumnNameByIndex.
			while (rs.next()) 
			{
				int idx = 1;
				long id = rs.getLong(idx++);

				dtoPayByCustomer = new DTOPayByCustomer(id);
				
				if (columns[0])
				{
					dtoPayByCustomer.setNumber(rs.getLong(idx++));
				}
				if (columns[1])
				{
					dtoPayByCustomer.setName(rs.getString(idx++));
				}
				if (columns[2])
				{
					dtoPayByCustomer.setSearchName(rs.getString(idx++));
				}
				if (columns[3])
				{
					dtoPayByCustomer.setPhoneNo(rs.getString(idx++));
				}
				if (columns[4])
				{
					dtoPayByCustomer.setDateActive(rs.getDate(idx++));
				}
				if (columns[5])
				{
					dtoPayByCustomer.setDateInactive(rs.getDate(idx++));
				}
				if (columns[6])
				{
					// Only an exact "Y" is active; a null column value here throws and is passed
					// to the exception handler.
					dtoPayByCustomer.setActive((rs.getString(idx++)).equals("Y"));
				}										

				lines.add (dtoPayByCustomer);
			}
		}
		catch(Exception e) 
		{
			ExceptionHandlerServer.handle(e);
		}
		finally 
		{
			DbUtils.close(rs, stmt);
		}

		return lines;
	}

	/**
	 * Returns if one row may have additional information to be displayed
	 * 
	 * @return a matrix of the additional columns
	 */
	public Object[][] getAdditionalColumnsByRowNumOverride() 
	{
		return persistenceDelegateHelper.getAdditionalColumnsByRowNumOverride(); 
	}

	/**
	 * Returns if any of the fields of the row may have additional lines to be displayed
	 * 
	 * @return a matrix of the duplicated columns
	 */
	public int[][] getDuplicateColumnsByRowNumOverride() 
	{
		return persistenceDelegateHelper.getDuplicateColumnsByRowNumOverride();
	}
}
