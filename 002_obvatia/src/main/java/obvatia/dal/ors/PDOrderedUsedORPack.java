/*
 * Maps rows of the ORDEREDUSEDORPACK table to OrderedUsedORPack objects and back through JDBC,
 * using the connection held by Transaction. The constructor hands the insert, update, delete,
 * single-row select and lock statements to the inherited fields. create and store bind an object
 * into the insert or update through createOrStore, while loadInfo fills an object from the
 * single-row select and loadDetails then loads the referenced product, size definition, finishing
 * method and distribution point. Both list queries read columns strictly by position, so a select
 * list and its reading code must always change together. The web helpers look up, delete or flag
 * rows by unique item, process status and web user.
 */
package obvatia.dal.ors;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.ors.OrderedUsedORPack;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDistributionPoint;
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

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate to the <code>OrderedUsedORPack</code> class.
 */
@Repository
public final class PDOrderedUsedORPack extends PersistenceDelegate<OrderedUsedORPack> implements IPDOrderedUsedORPack {

	/**
	 * Lookup delegate for distribution points, used only by loadDetails to load a distribution
	 * point's department.
	 */
	private IPDDistributionPoint pdDistributionPoint;
	
	/**
	 * Assigns the statement texts to the inherited CREATE, STORE, REMOVE, LOAD and
	 * LOCK_AND_GET_UPD_INFO fields; the placeholder order in each text is the binding order that
	 * createOrStore and loadInfo rely on.
	 */
	public PDOrderedUsedORPack() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Gets a list of <code>OrderedUsedORPack</code> by specified criteria.
	 * @param sc the criteria
	 * @return the list
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<OrderedUsedORPack> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The connection belongs to the current transaction and is not closed here; the finally
		// block closes only the result set and statement.
		Connection con = Transaction.getConnection();	
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<OrderedUsedORPack> al = null;
		try {
			
			// WARNING 1!!! DON'T CALL THIS METHOD FROM WEB. USE THE OTHER ONE BELOW!!!
			
			String sqlStatement = getSQLSelectAll();
			// A null result from getSQLWhere means there are no criteria, so the statement keeps
			// only its "where 0=0" and nothing is bound; the base text ends that way so criteria
			// can always be appended after " AND ".
			String sqlWhere = getSQLWhere(sc);

			if (sqlWhere!=null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			
			// Criteria placeholders start at position 1 here, since the base select has none of
			// its own.
			if (sqlWhere!=null) doBindVariables(stmt, sc);
			
	        rs = stmt.executeQuery();

	        // The fetch size only sets the list's starting capacity; the list still grows to hold
	        // every row.
	        al = new ArrayList<OrderedUsedORPack>(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
			    // index is pre-incremented before each read, so the first read below takes column
			    // 2; the reads must follow exactly the column order of getSQLSelectAll.
			    int index = 1;
			    OrderedUsedORPack orderedusedorpack = new OrderedUsedORPack(id);
	 			orderedusedorpack.setImportFileName(rs.getString(++index));
	 			orderedusedorpack.setLineNumber(rs.getLong(++index));
	 			orderedusedorpack.setInputString(rs.getString(++index));
	 			orderedusedorpack.setUsageDate(rs.getTimestamp(++index));
	 			orderedusedorpack.setImportDate(rs.getTimestamp(++index));
	 			orderedusedorpack.setOrPackIDCode(rs.getString(++index));
	 			
	 			// CUSTOMER
	 			long id1 = rs.getLong(++index);
	 			// getLong returns 0 for SQL NULL, so wasNull is checked right after the read to
	 			// tell a missing reference from ID 0; each reference is created holding only its
	 			// ID, with no other data loaded.
	 			if (rs.wasNull()) {
					orderedusedorpack.setCustomer(null);
	 			} else {
	 				orderedusedorpack.setCustomer(new Customer(id1));	 				
	 			}

	 			// DEPARTMENT
	 			long id2 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setDepartment(null);
	 			} else {
	 				orderedusedorpack.setDepartment(new Department(id2));	 				
	 			}
	 			
	 			// DISTRIBUTIONPOINT
	 			long id3 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setDistributionPoint(null);
	 			} else {
	 				orderedusedorpack.setDistributionPoint(new DistributionPoint(id3));	 				
	 			}
	 			
	 			// DELIVERYPOINT
	 			long id4 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setDeliveryPoint(null);
	 			} else {
	 				orderedusedorpack.setDeliveryPoint(new DeliveryPoint(id4));	 				
	 			}

	 			// PACKINGNOTE
	 			long id5 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setPackingNote(null);
	 			} else {
	 				orderedusedorpack.setPackingNote(new PackingNote(id5));	 				
	 			}
		
	 			// Column 13, between the packing note ID and the product ID.
	 			orderedusedorpack.setDeliveryDate(rs.getTimestamp(++index));

	 			// PRODUCT
	 			long id6 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setProduct(null);
	 			} else {
	 				orderedusedorpack.setProduct(new Product(id6));	 				
	 			}
			
	 			// SIZEDEFINITION
	 			long id7 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setSizeDefinition(null);
	 			} else {
	 				orderedusedorpack.setSizeDefinition(new SizeDefinition(id7));	 				
	 			}
			
	 			// FINISHINGMETHOD
	 			long id8 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setFinishingMethod(null);	 				
	 			} else {
	 				orderedusedorpack.setFinishingMethod(new FinishingMethod(id8));	 				
	 			}

	 			// ORSERVICINGBU
	 			long id9 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setOrServicingBu(null);	 				
	 			} else {
	 				orderedusedorpack.setOrServicingBu(new BusinessUnit(id9));	 				
	 			}

	 			// Status and user columns are read as plain numbers with no wasNull check, so a
	 			// NULL in them becomes 0.
	 			orderedusedorpack.setProcessStatus(rs.getInt(++index));
	 			orderedusedorpack.setEmailStatus(rs.getInt(++index));
	 			orderedusedorpack.setMessage(rs.getString(++index));

	 			orderedusedorpack.setSystemUserID(rs.getLong(++index));
	 			orderedusedorpack.setTimestamp(rs.getTimestamp(++index));
	 			orderedusedorpack.setUniqueItemID(rs.getLong(++index));	 			
	 			
				// WEBUSER
				long id10 = rs.getLong(++index);
				if (rs.wasNull()) {
					orderedusedorpack.setWebUser(null);
				} else {
					orderedusedorpack.setWebUser(new WEBUser(id10));
				}	 			

	 			al.add(orderedusedorpack);
			}

		} catch (Exception ex) {
			// Any exception, including a failure while mapping a row, goes to the server handler;
			// if the handler returns, the method goes on and returns whatever the list held, which
			// is null when the failure came before the query ran.
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return al;
	}
	
	/**
	 * Gets a list of <code>OrderedUsedORPack</code> by specified criteria, with codes and
	 * descriptions of product, size definition and finishing method in the given language.
	 * @param sc the criteria
	 * @param language the language of the descriptions
	 * @return the list
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<OrderedUsedORPack> getCollectionForWeb(SelectionCriteria sc, Language language) throws ServerArchipelException {
		Connection con = Transaction.getConnection();	
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<OrderedUsedORPack> al = null;
		try {
			// Same columns as getSQLSelectAll in the same order, except that product, size
			// definition and finishing method are each followed by their code and description, and
			// the department and distribution point number and description are appended at
			// positions 31 to 34. The description tables are outer-joined on the language, so a
			// missing translation gives a NULL description rather than dropping the row.
			String sqlStatement = 
				" select ouorp.ORDEREDUSEDORPACK_ID, ouorp.IMPORTFILENAME, ouorp.LINENUMBER, ouorp.INPUTSTRING, " +
				" ouorp.USAGEDATE, ouorp.IMPORTDATE, ouorp.ORPACKIDCODE, ouorp.CUSTOMER_ID, ouorp.DEPARTMENT_ID, " +
				" ouorp.DISTRIBUTIONPOINT_ID, ouorp.DELIVERYPOINT_ID, ouorp.PACKINGNOTE_ID, ouorp.DELIVERYDATE, " +
				" ouorp.PRODUCT_ID, p.code, pd.description, ouorp.SIZEDEFINITION_ID, sd.code, sdd.description, " +
				" ouorp.FINISHINGMETHOD_ID, fm.code, fmd.description, ouorp.ORSERVICINGBU_ID, " +
				" ouorp.PROCESSSTATUS, ouorp.EMAILSTATUS, ouorp.MESSAGE, ouorp.SYSTEMUSER_ID, " +
				" ouorp.TIMESTAMP, ouorp.UNIQUEITEM_ID, ouorp.WEBUSER_ID, d.departmentnumber, d.description " +
				" , dip.distributionpointnumber, dip.description " +
				
				" from ORDEREDUSEDORPACK ouorp " +
	
	 			" left join product p " +
				" on ouorp.product_id = p.product_id " +
				" left outer join product_desc pd " +
				" on pd.product_id = p.product_id " +
				" and pd.language_id = ? " +
			
				" left join sizedefinition sd " +
				" on ouorp.sizedefinition_id = sd.sizedefinition_id " +
				" left outer join sizedefinition_desc sdd " +
				" on sdd.sizedefinition_id = sd.sizedefinition_id " +
				" and sdd.language_id = ? " +
			
				" left join finishingmethod fm " +
				" on ouorp.finishingmethod_id = fm.finishingmethod_id " +
				" left outer join finishingmethod_desc fmd " +
				" on fmd.finishingmethod_id = fm.finishingmethod_id " +
				" and fmd.language_id = ? " +
				
				" left join department d " +
				" on ouorp.department_id = d.department_id " +
				
				" left join distributionpoint dip " +
				" on ouorp.distributionpoint_id = dip.distributionpoint_id " +
				
				" where 0=0";

			String sqlWhere = getSQLWhere(sc);

			if (sqlWhere!=null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			
			// The three language placeholders sit in the join conditions, which come before the
			// where clause, so they take positions 1 to 3.
			stmt.setLong(1, language.getID());
			stmt.setLong(2, language.getID());
			stmt.setLong(3, language.getID());			
			
			// Criteria placeholders therefore start at position 4.
			if (sqlWhere!=null) 
				doBindVariables(4, stmt, sc);
			
	        rs = stmt.executeQuery();

	        al = new ArrayList<OrderedUsedORPack>(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
			    // Same positional reading as getCollection, shifted by the extra columns: product
			    // ID at 14 with code and description at 15 and 16, size definition at 17 to 19,
			    // finishing method at 20 to 22, business unit at 23 and web user at 30.
			    int index = 1;
			    OrderedUsedORPack orderedusedorpack = new OrderedUsedORPack(id);
			    
	 			orderedusedorpack.setImportFileName(rs.getString(++index));
	 			orderedusedorpack.setLineNumber(rs.getLong(++index));
	 			orderedusedorpack.setInputString(rs.getString(++index));
	 			orderedusedorpack.setUsageDate(rs.getTimestamp(++index));
	 			orderedusedorpack.setImportDate(rs.getTimestamp(++index));
	 			orderedusedorpack.setOrPackIDCode(rs.getString(++index));
	 			
	 			// CUSTOMER
	 			long id1 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setCustomer(null);
	 			} else {
	 				orderedusedorpack.setCustomer(new Customer(id1));	 				
	 			}

	 			// DEPARTMENT
	 			long id2 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setDepartment(null);
	 			} else {
	 				orderedusedorpack.setDepartment(new Department(id2));	 				
	 			}
	 			
	 			// DISTRIBUTIONPOINT
	 			long id3 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setDistributionPoint(null);
	 			} else {
	 				orderedusedorpack.setDistributionPoint(new DistributionPoint(id3));	 				
	 			}
	 			
	 			// DELIVERYPOINT
	 			long id4 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setDeliveryPoint(null);
	 			} else {
	 				orderedusedorpack.setDeliveryPoint(new DeliveryPoint(id4));	 				
	 			}

	 			// PACKINGNOTE
	 			long id5 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setPackingNote(null);
	 			} else {
	 				orderedusedorpack.setPackingNote(new PackingNote(id5));	 				
	 			}
		
	 			orderedusedorpack.setDeliveryDate(rs.getTimestamp(++index));

	 			// PRODUCT
	 			long id6 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setProduct(null);	 				
					// With no product, its code and description columns are skipped so the size
					// definition ID is still read from column 17.
					index++;
					index++;
	 			} else {
	 				orderedusedorpack.setProduct(new Product(id6));
	 				// The code comes from the left-joined product row; the description is stored
	 				// under the requested language and holds null when the outer join found no
	 				// translation.
	 				orderedusedorpack.getProduct().setCode(rs.getString(++index));
					orderedusedorpack.getProduct().addDescription(new DescriptionObject('X', language
							, rs.getString(++index)));
	 			}
			
	 			// SIZEDEFINITION
	 			long id7 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setSizeDefinition(null);
					// Skips columns 18 and 19 so the finishing method ID is read from column 20.
					index++;
					index++;
	 			} else {
	 				orderedusedorpack.setSizeDefinition(new SizeDefinition(id7));
	 				orderedusedorpack.getSizeDefinition().setCode(rs.getString(++index));
					orderedusedorpack.getSizeDefinition().addDescription(new DescriptionObject('X', language
							, rs.getString(++index)));
	 			}
			
	 			// FINISHINGMETHOD
	 			long id8 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setFinishingMethod(null);	 				
					// Skips columns 21 and 22 so the business unit ID is read from column 23.
					index++;
					index++;
	 			} else {
	 				orderedusedorpack.setFinishingMethod(new FinishingMethod(id8));
	 				orderedusedorpack.getFinishingMethod().setCode(rs.getString(++index));
					orderedusedorpack.getFinishingMethod().addDescription(new DescriptionObject('X', language
							, rs.getString(++index)));
	 			}

	 			// ORSERVICINGBU
	 			long id9 = rs.getLong(++index);
	 			if (rs.wasNull()) {
					orderedusedorpack.setOrServicingBu(null);	 				
	 			} else {
	 				orderedusedorpack.setOrServicingBu(new BusinessUnit(id9));	 				
	 			}

	 			orderedusedorpack.setProcessStatus(rs.getInt(++index));
	 			orderedusedorpack.setEmailStatus(rs.getInt(++index));
	 			orderedusedorpack.setMessage(rs.getString(++index));
	 			
	 			orderedusedorpack.setSystemUserID(rs.getLong(++index));
	 			orderedusedorpack.setTimestamp(rs.getTimestamp(++index));
	 			orderedusedorpack.setUniqueItemID(rs.getLong(++index));
	 			
				// WEBUSER
				long id10 = rs.getLong(++index);
				if (rs.wasNull()) {
					orderedusedorpack.setWebUser(null);
				} else {
					orderedusedorpack.setWebUser(new WEBUser(id10));
				}
				
			    // The department and distribution point extras are read after all the object
			    // columns, at 31–32 and 33–34; a set reference whose joined row is absent gets
			    // number 0 and a null description, since getLong gives 0 for NULL.
			    if (orderedusedorpack.getDepartment() != null) {
			    	orderedusedorpack.getDepartment().setNumber(rs.getLong(++index));
			    	orderedusedorpack.getDepartment().setDescription(rs.getString(++index));
			    } else {
			    	// Skips both department columns so the distribution point pair is still read
			    	// from 33 and 34.
			    	index += 2;
			    }
			    
			    if (orderedusedorpack.getDistributionPoint() != null) {
			    	orderedusedorpack.getDistributionPoint().setDistributionPointNumber(rs.getLong(++index));
			    	orderedusedorpack.getDistributionPoint().setDescription(rs.getString(++index));
			    } else {
			    	index += 2;
			    }
			    
	 			al.add(orderedusedorpack);
			}

		} catch (SQLException ex) {
			// Only SQLExceptions are handled here. Other runtime exceptions propagate to the
			// caller.
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		// Null when the statement failed before the list was created and the handler returned.
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OrderedUsedORPack orderedusedorpack) throws Exception {
		// index is set to 2 below and used with post-increment, unlike the list readers, so column
		// 2 is read first and each read moves on one column.
		int index = 1;
		ResultSet rs = null;
		try {
			// The statement is the LOAD select, whose only placeholder is the record ID.
			stmt.setLong(1, orderedusedorpack.getID());
			rs = stmt.executeQuery();
			// No row for the ID raises an SQLException carrying NO_DATA_FOUND as its vendor code;
			// otherwise only the first row is read.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			} else {
				index = 2;
				orderedusedorpack.setImportFileName(rs.getString(index++));
				orderedusedorpack.setLineNumber(rs.getLong(index++));
				orderedusedorpack.setInputString(rs.getString(index++));
				orderedusedorpack.setUsageDate(rs.getTimestamp(index++));
				orderedusedorpack.setImportDate(rs.getTimestamp(index++));
				orderedusedorpack.setOrPackIDCode(rs.getString(index++));
				
				// CUSTOMER
				long id10 = rs.getLong(index++);
				if (rs.wasNull()) {
					orderedusedorpack.setCustomer(null);
				} else {
					orderedusedorpack.setCustomer(new Customer(id10));	 				
				}

				// DEPARTMENT
				long id11 = rs.getLong(index++);
				if (rs.wasNull()) {
					orderedusedorpack.setDepartment(null);
				} else {
					orderedusedorpack.setDepartment(new Department(id11));	 				
	 			}
				
				// DISTRIBUTIONPOINT
				long id12 = rs.getLong(index++);
				if (rs.wasNull()) {
					orderedusedorpack.setDistributionPoint(null);
				} else {
					orderedusedorpack.setDistributionPoint(new DistributionPoint(id12));
				}
				
				// DELIVERYPOINT
				long id13 = rs.getLong(index++);
				if (rs.wasNull()) {
					orderedusedorpack.setDeliveryPoint(null);
				} else {
					orderedusedorpack.setDeliveryPoint(new DeliveryPoint(id13));
				}
				
				// PACKINGNOTE
				long id14 = rs.getLong(index++);
				if (rs.wasNull()) {
					orderedusedorpack.setPackingNote(null);
				} else {
					orderedusedorpack.setPackingNote(new PackingNote(id14));	 				
				}

				orderedusedorpack.setDeliveryDate(rs.getTimestamp(index++));

				// PRODUCT
				long id15 = rs.getLong(index++);
				if (rs.wasNull()) {
					orderedusedorpack.setProduct(null);
				} else {
					orderedusedorpack.setProduct(new Product(id15));
				}
				
				// SIZEDEFINITION
				long id16 = rs.getLong(index++);
				if (rs.wasNull()) {
					orderedusedorpack.setSizeDefinition(null);
				} else {
					orderedusedorpack.setSizeDefinition(new SizeDefinition(id16));
				}
		
				// FINISHINGMETHOD
				long id17 = rs.getLong(index++);
				if (rs.wasNull()) {
					orderedusedorpack.setFinishingMethod(null);	 				
				} else {
					orderedusedorpack.setFinishingMethod(new FinishingMethod(id17));	 				
	 			}

	 			// ORSERVICINGBU
				long id18 = rs.getLong(index++);
				if (rs.wasNull()) {
					orderedusedorpack.setOrServicingBu(null);	 				
				} else {
					orderedusedorpack.setOrServicingBu(new BusinessUnit(id18));	 				
				}

				orderedusedorpack.setProcessStatus(rs.getInt(index++));
				orderedusedorpack.setEmailStatus(rs.getInt(index++));
				orderedusedorpack.setMessage(rs.getString(index++));
				
				orderedusedorpack.setSystemUserID(rs.getLong(index++));
				orderedusedorpack.setTimestamp(rs.getTimestamp(index++));
				orderedusedorpack.setUniqueItemID(rs.getLong(index++));
				
				// WEBUSER
				long id19 = rs.getLong(index++);
				if (rs.wasNull()) {
					orderedusedorpack.setWebUser(null);
				} else {
					orderedusedorpack.setWebUser(new WEBUser(id19));	 				
				}
			}
		} finally {
			// Only the result set is closed here; the statement was passed in and stays open for
			// its owner.
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(OrderedUsedORPack po) throws ServerArchipelException {
		
		// put more loads here if necessary
		OrderedUsedORPack orderedusedorpack = po;
		
		// Product, size definition and finishing method are filled through the inherited
		// genericLoadInfo, skipping any that loadInfo left null.
		if (orderedusedorpack.getProduct() != null) 
			genericLoadInfo(orderedusedorpack.getProduct());
		
		if (orderedusedorpack.getDistributionPoint() != null) {
			pdDistributionPoint.loadDepartmentInfo(orderedusedorpack.getDistributionPoint());
			// The department loaded for the distribution point replaces whatever department the
			// row referenced, so when a distribution point is set the pack's department always
			// follows it.
			orderedusedorpack.setDepartment(orderedusedorpack.getDistributionPoint().getDepartment());
		}

		if (orderedusedorpack.getSizeDefinition() != null)
			genericLoadInfo(orderedusedorpack.getSizeDefinition());
		
		if (orderedusedorpack.getFinishingMethod() != null)
			genericLoadInfo(orderedusedorpack.getFinishingMethod());
	}

	/**
	 * Binds every column for the insert (createOperation true) or the update (false) and runs the
	 * statement. On insert, position 1 takes the new ID and the data columns fill 2 to 24; on
	 * update, the data columns fill 1 to 23 and the ID goes to 24 for the where clause. Returns
	 * the new ID on insert and 0 on update.
	 */
	public long createOrStore(PreparedStatement stmt, OrderedUsedORPack orderedusedorpack, long sysUserID
			, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation){
			try {
				// The next ID is fetched on the transaction's connection before any binding; any
				// failure becomes an SQLException with a message from the resource bundle, and the
				// object keeps its old ID.
				id = getTableNextID(Transaction.getConnection(), "ORDEREDUSEDORPACK");
			} catch (Exception e) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			orderedusedorpack.setID(id);
			stmt.setLong(1, orderedusedorpack.getID());
			index++;
		}
		
		stmt.setString(index++, orderedusedorpack.getImportFileName());
		stmt.setLong(index++, orderedusedorpack.getLineNumber());
		stmt.setString(index++, orderedusedorpack.getInputString());
		stmt.setTimestamp(index++, orderedusedorpack.getUsageDate());
		stmt.setTimestamp(index++, orderedusedorpack.getImportDate());
		stmt.setString(index++, orderedusedorpack.getOrPackIDCode());

		// Each optional reference binds a NUMERIC NULL when absent, else its ID; index advances
		// after either branch so the later positions stay fixed.
		if (orderedusedorpack.getCustomer() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, orderedusedorpack.getCustomer().getID());
		}
		index++;
		
		if (orderedusedorpack.getDepartment() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, orderedusedorpack.getDepartment().getID());
		}
		index++;
		
		if (orderedusedorpack.getDistributionPoint() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, orderedusedorpack.getDistributionPoint().getID());
		}
		index++;
		
		if (orderedusedorpack.getDeliveryPoint() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, orderedusedorpack.getDeliveryPoint().getID());
		}
		index++;
		
		if (orderedusedorpack.getPackingNote() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, orderedusedorpack.getPackingNote().getID());
		}
		index++;
		
		stmt.setTimestamp(index++, orderedusedorpack.getDeliveryDate());

		if (orderedusedorpack.getProduct() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, orderedusedorpack.getProduct().getID());
		}
		index++;
		
		if (orderedusedorpack.getSizeDefinition() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, orderedusedorpack.getSizeDefinition().getID());
		}
		index++;
				
		if (orderedusedorpack.getFinishingMethod() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, orderedusedorpack.getFinishingMethod().getID());
		}
		index++;

		if (orderedusedorpack.getOrServicingBu() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, orderedusedorpack.getOrServicingBu().getID());
		}
		index++;

		stmt.setInt(index++, orderedusedorpack.getProcessStatus());
		stmt.setInt(index++, orderedusedorpack.getEmailStatus());
		stmt.setString(index++, orderedusedorpack.getMessage());
		
		// The system user and time come from the argument and the clock, not from the object, so
		// every write stamps the caller and the moment of execution; the object's own timestamp
		// field is not updated.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index++, orderedusedorpack.getUniqueItemID());
		
		if (orderedusedorpack.getWebUser() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, orderedusedorpack.getWebUser().getID());
		}
		index++;
		
		// Only the update has the trailing where placeholder for the ID.
		if (!createOperation) 
			stmt.setLong(index++, orderedusedorpack.getID());			
		
		int rows = stmt.executeUpdate();
		// An update that touched no row raises NO_DATA_FOUND; an insert's row count is not
		// checked.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, OrderedUsedORPack po, long sysUserID) throws Exception {
		// Insert path; the new ID is also set on po.
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, OrderedUsedORPack po, long sysUserID) throws Exception {
		// Update path; the 0 returned by createOrStore is dropped.
		createOrStore(stmt, po, sysUserID, false);
	}

	/** SQL scripts */

	private static String getSQLSelectAll() {
		// Column list shared with getSQLSelectOneRecord and getSQLInsert, in the order the readers
		// and createOrStore use; it ends in "where 0=0" so criteria can be appended after " AND ".
		return 
			" select ORDEREDUSEDORPACK_ID, IMPORTFILENAME, LINENUMBER, INPUTSTRING, " +
			" USAGEDATE, IMPORTDATE, ORPACKIDCODE, CUSTOMER_ID, DEPARTMENT_ID, " +
			" DISTRIBUTIONPOINT_ID, DELIVERYPOINT_ID, PACKINGNOTE_ID, DELIVERYDATE, " +
			" PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, ORSERVICINGBU_ID, " +
			" PROCESSSTATUS, EMAILSTATUS, MESSAGE, " +
			" SYSTEMUSER_ID, " +
			" TIMESTAMP, UNIQUEITEM_ID, WEBUSER_ID " +
			" from ORDEREDUSEDORPACK ouorp " +
			" where 0=0";
	}

	/**
	 * Same column list limited to one ID; assigned to LOAD and read by loadInfo.
	 */
	private static String getSQLSelectOneRecord() {
		return
			" select ORDEREDUSEDORPACK_ID, IMPORTFILENAME, LINENUMBER, INPUTSTRING, " +
			" USAGEDATE, IMPORTDATE, ORPACKIDCODE, CUSTOMER_ID, DEPARTMENT_ID, " +
			" DISTRIBUTIONPOINT_ID, DELIVERYPOINT_ID, PACKINGNOTE_ID, DELIVERYDATE, " +
			" PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, ORSERVICINGBU_ID, " +
			" PROCESSSTATUS, EMAILSTATUS, MESSAGE, " +			
			" SYSTEMUSER_ID, " +
			" TIMESTAMP, UNIQUEITEM_ID, WEBUSER_ID " +
			" from ORDEREDUSEDORPACK ouorp " +
			" where ORDEREDUSEDORPACK_ID = ? ";
	}

	/**
	 * 24 columns and 24 placeholders from getParams, filled by createOrStore with the ID first.
	 */
	private static String getSQLInsert() {
		return  
			" insert into ORDEREDUSEDORPACK " +
			" (ORDEREDUSEDORPACK_ID, IMPORTFILENAME, LINENUMBER, INPUTSTRING, " +
			" USAGEDATE, IMPORTDATE, ORPACKIDCODE, CUSTOMER_ID, DEPARTMENT_ID, " +
			" DISTRIBUTIONPOINT_ID, DELIVERYPOINT_ID, PACKINGNOTE_ID, DELIVERYDATE, " +
			" PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, ORSERVICINGBU_ID, " +
			" PROCESSSTATUS, EMAILSTATUS, MESSAGE, " + 
			" SYSTEMUSER_ID, " +
			" TIMESTAMP, UNIQUEITEM_ID, WEBUSER_ID ) " +
			" values ( " +  getParams(24) + " )";
	}

	/**
	 * 23 set placeholders followed by the ID in the where clause, matching createOrStore's update
	 * binding order.
	 */
	private static String getSQLUpdate() {
		return 
			" update ORDEREDUSEDORPACK ouorp " +
			" set " +
			" IMPORTFILENAME = ?, LINENUMBER = ?, INPUTSTRING = ?, " +
			" USAGEDATE = ?, IMPORTDATE = ?, ORPACKIDCODE = ?, " +
			" CUSTOMER_ID = ?, DEPARTMENT_ID = ?, DISTRIBUTIONPOINT_ID = ?, " +
			" DELIVERYPOINT_ID = ?, PACKINGNOTE_ID = ?, DELIVERYDATE = ?, " +
			" PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, ORSERVICINGBU_ID = ?, " + 
			" PROCESSSTATUS = ?, EMAILSTATUS = ?, MESSAGE = ?, " +
			" SYSTEMUSER_ID = ?, " +
			" TIMESTAMP = ?, UNIQUEITEM_ID = ?, WEBUSER_ID = ? " +
			" where ORDEREDUSEDORPACK_ID = ? ";
	}

	private static String getSQLDelete() {
		return 
			" delete from ORDEREDUSEDORPACK ouorp " +	
			" where ouorp.ORDEREDUSEDORPACK_ID = ? ";
	}

	/**
	 * Reads the user and timestamp of one row and locks it with "for update" until the transaction
	 * ends.
	 */
	private static String getLockAndGetUpdateInfo() {
		return	
			" select SYSTEMUSER_ID, TIMESTAMP " +
			" from ORDEREDUSEDORPACK ouorp " +
			" where ORDEREDUSEDORPACK_ID = ? for update ";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps a criteria property to its column qualified with the ouorp alias, which both list
		// queries give the table; an unknown property gives null, and a null property throws
		// NullPointerException from equals.
		if (property.equals(OrderedUsedORPack.PROCESSSTATUS)) {
			return "ouorp.PROCESSSTATUS";
		} else if (property.equals(OrderedUsedORPack.INPUTSTRING)) {
			return "ouorp.INPUTSTRING";
		} else if (property.equals(OrderedUsedORPack.ORPACKIDCODE)) {
			return "ouorp.ORPACKIDCODE";
		} else if (property.equals(OrderedUsedORPack.WEBUSER)) {
			return "ouorp.WEBUSER_ID";
		} else if (property.equals(OrderedUsedORPack.CUSTOMER)) {
			return "ouorp.CUSTOMER_ID";
		} else return null;
	} 

	@Override
	public OrderedUsedORPack getOrderedUsedORPackForWebUser(long uniqueItemId, int processStatus) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		OrderedUsedORPack ouorp = null;
		try {
			Connection con = Transaction.getConnection();
			// Only the first matching row is used, and with none the method returns null;
			// WEBUSER_ID is read without a wasNull check, so a NULL yields a web user with ID 0.
			String sqlStatement = "SELECT ORDEREDUSEDORPACK_ID, WEBUSER_ID FROM OrderedUsedORPack WHERE UNIQUEITEM_ID = ? AND PROCESSSTATUS = ? ";
			stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, uniqueItemId);
            stmt.setLong(2, processStatus);
			rs = stmt.executeQuery();

			if (rs.next()) {
				ouorp = new OrderedUsedORPack(rs.getLong(1));
				ouorp.setWebUser(new WEBUser(rs.getLong(2)));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ouorp;
	}

	@Override
	public OrderedUsedORPack getOrderedUsedORPackIdForWebUser(long uniqueItemId, int processStatus, long webUserId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		OrderedUsedORPack ouorp = null;
		try {
			Connection con = Transaction.getConnection();
			// Same query, binding and result shape as getOrderedUsedORPackForWebUser.
			String sqlStatement = "SELECT ORDEREDUSEDORPACK_ID, WEBUSER_ID FROM OrderedUsedORPack WHERE UNIQUEITEM_ID = ? AND PROCESSSTATUS = ? ";
			stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, uniqueItemId);
            stmt.setLong(2, processStatus);
			rs = stmt.executeQuery();

			if (rs.next()) {
				ouorp = new OrderedUsedORPack(rs.getLong(1));
				ouorp.setWebUser(new WEBUser(rs.getLong(2)));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ouorp;
	}
	
	@Override
	public void undoOrderedUsedORPackForWeb(long webUserId, long uniqueItemId) throws ServerArchipelException {
		PreparedStatement stmt = null;

		try {
			Connection con = Transaction.getConnection();
			// Deletes only rows still in process status 0 for the given web user and item; if none
			// is deleted, a NO_DATA_FOUND SQLException is raised and passed to the handler in the
			// catch.
			String sqlStatement = "delete ORDEREDUSEDORPACK WHERE UNIQUEITEM_ID = ? AND PROCESSSTATUS = ? AND WEBUSER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, uniqueItemId);
            stmt.setLong(2, 0L);
            stmt.setLong(3, webUserId);
			int result = stmt.executeUpdate();
			if (result < 1) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}
	
	@Override
	public void updateEmailStatus(ArrayList<OrderedUsedORPack> ouorps) throws ServerArchipelException {
		PreparedStatement stmt = null;

		try {
			Connection con = Transaction.getConnection();
			// One placeholder for the new status, then one per pack; for three packs the IDs bind
			// to positions 2, 3 and 4.
			String sqlStatement = "UPDATE ORDEREDUSEDORPACK SET EMAILSTATUS = ? WHERE ORDEREDUSEDORPACK_ID IN (" + getParams(ouorps.size()) + ")";

			stmt = con.prepareStatement(sqlStatement);
            // Every listed pack gets email status 1.
            stmt.setLong(1, 1L);
            
            for (int i = 0; i < ouorps.size(); i++)
            	stmt.setLong(i + 2, ouorps.get(i).getID());
            
			// The updated row count is not checked, so IDs without a row are passed over.
			stmt.executeUpdate();

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}
	
	@Override
	public long getORServicingBUId(long buID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			// Looks up the business unit linked to the given deliver-to business unit in
			// ordeliverbusinessunit, taking the first row if several match.
			String sqlStatement = "select ordbu.orbusinessunit_id " +
								  "from  ordeliverbusinessunit ordbu " +
								  "where ordbu.delivertobusinessunit_id = ?"; 
			stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, buID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				return rs.getLong(1);
			} else {
				// -1 signals no mapping; it is also returned after an exception when the handler
				// returns.
				return -1;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}		
		return -1;
	}
}
