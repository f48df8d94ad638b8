/*
 * Reads and writes the INVENTORYCATEGORYPRODUCT link table, which attaches products to inventory
 * categories, and runs the lookups built on it. The constructor hands the insert, update and
 * delete SQL to PDPOChild. create, store and remove bind parameters in the column order of those
 * strings. The rest are stand-alone queries: listing a category's products with code, description
 * and tax group, finding products a customer can still add, copying one category's products to
 * another with progress reporting, and mapping client categories to inventory categories. Each
 * method takes its connection from Transaction.getConnection(), never closes it, and sends every
 * caught exception to ExceptionHandlerServer.handle.
 */
package obvatia.dal.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.product.Product;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.bl.pwb.InventoryCategoryProduct;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;

import org.springframework.stereotype.Repository;

/**
 * Rows are keyed by the pair (INVENTORYCATEGORY_ID, PRODUCT_ID); the single-row select, update and
 * delete all bind the category first and the product second.
 */
@Repository
public final class PDInventoryCategoryProduct extends PDPOChild<InventoryCategoryProduct> implements IPDInventoryCategoryProduct
{
	public  PDInventoryCategoryProduct()
	{
		// The SQL builders are static because Java allows no instance method calls inside the
		// arguments to super().
		super(getSQLInsert(),getSQLUpdate(),getSQLDelete());
		// REMOVE_ALL takes only the category ID and deletes every product of that category;
		// copyProductsFromInventoryCategory uses it when eraseProducts is set.
		REMOVE_ALL = "delete from INVENTORYCATEGORYPRODUCT where INVENTORYCATEGORY_ID = ? ";
	}

	// sub-class must re-implement loadAll
	public ArrayList<InventoryCategoryProduct> loadAll(long parentID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<InventoryCategoryProduct> al = new ArrayList<InventoryCategoryProduct>();
		// The current language ID is put straight into the description sub-select, so each product
		// gets its description in that language only.
		String crtLanguageID = String.valueOf(getSession().getCurrentLanguage().getID());

		try
		{
			boolean isTaxDefinitionUS = false;
			
			try
			{
				// If this lookup fails and handle returns without throwing, isTaxDefinitionUS
				// stays false and the query uses the plant-country form below.
				isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(getSession());
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
			
			// The tax country comes from one of two sources. In US mode it is the country of the
			// customer that owns the category. Otherwise it is the country of the current business
			// unit's plant, written into the SQL as a literal. Because of the inner join to
			// PRODUCTTAX, a product with no tax row for that country is left out. A product with
			// several such rows comes back once per row. Columns are read by position: 1 category,
			// 2 product, 3 user, 4 timestamp, 5 code, 6 description, 7 tax group.
			String sqlStatement = "SELECT INVENTORYCATEGORYPRODUCT.INVENTORYCATEGORY_ID, INVENTORYCATEGORYPRODUCT.PRODUCT_ID, " + 
			       "       INVENTORYCATEGORYPRODUCT.SYSTEMUSER_ID, INVENTORYCATEGORYPRODUCT.TIMESTAMP "+
			       "       , PRODUCT.CODE, " + PDPOChild.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", crtLanguageID) +
			       ", PRODUCTTAX.TAXGROUP_ID from INVENTORYCATEGORYPRODUCT, PRODUCT, PRODUCTTAX "+
			      (isTaxDefinitionUS ? ", INVENTORYCATEGORY, CUSTOMER " : "") +
			       "WHERE INVENTORYCATEGORYPRODUCT.PRODUCT_ID = PRODUCT.PRODUCT_ID "+
			       "     AND PRODUCT.PRODUCT_ID = PRODUCTTAX.PRODUCT_ID " + 
			      "     AND INVENTORYCATEGORYPRODUCT.INVENTORYCATEGORY_ID = ? " + 
			      (isTaxDefinitionUS ? " AND PRODUCTTAX.COUNTRY_ID = CUSTOMER.COUNTRY_ID AND CUSTOMER.CUSTOMER_ID = INVENTORYCATEGORY.CUSTOMER_ID AND INVENTORYCATEGORY.INVENTORYCATEGORY_ID = INVENTORYCATEGORYPRODUCT.INVENTORYCATEGORY_ID ":
			         " AND PRODUCTTAX.COUNTRY_ID = " + getSession().getCurrentBusinessUnit().getPlant().getCountry().getID()) + " ORDER BY PRODUCT.CODE";
			stmtLoadAll = con.prepareStatement(sqlStatement);
			// The parent category ID is the only placeholder; the country is either joined or
			// already in the text.
			stmtLoadAll.setLong(1, parentID);

			rs = stmtLoadAll.executeQuery();
			while(rs.next())
			{
				InventoryCategoryProduct icp = new InventoryCategoryProduct();
				// Column 1 is not read because the WHERE clause forces it to equal parentID.
				icp.setInventoryCategory(new InventoryCategory(parentID));
				icp.setProduct(new Product(rs.getLong(2)));
				icp.setSystemUserID(rs.getLong(3));
				icp.setTimestamp(rs.getTimestamp(4));
				
				// also load the code
				icp.getProduct().setCode(rs.getString(5));
				
				// also load the description
				icp.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(),rs.getString(6)));
				
				// also load the tax group
				icp.getProduct().setTaxGroup(new TaxGroup(rs.getLong(7)));
				
				// Rows from getAllAvailableProductsPerInventoryCategory do not get this flag; only
				// rows loaded here do.
				icp.setDbFlag('X');

				al.add(icp);
			} // end of while
		}
		catch (Exception e)
		{
			// If handle returns instead of throwing, the caller gets whatever rows were added
			// before the failure.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				DbUtils.close(rs);
				if (stmtLoadAll != null)
					stmtLoadAll.close();
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;
	}

	// sub-class must re-implement load
	public void load(InventoryCategoryProduct po) throws ServerArchipelException
	{
		InventoryCategoryProduct icp = (InventoryCategoryProduct) po;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, icp.getInventoryCategory().getID());
			// Binding order follows getSQLSelectOneRecord: category first, then product. Both must
			// already be set on po.
			stmt.setLong(2, icp.getProduct().getID()); 
			rs = stmt.executeQuery();

			// Only the user ID and timestamp are copied back, since the key fields came from po.
			// No row raises NO_DATA_FOUND, which then goes through handle like any other error.
			if (rs.next()) // only one record expected
			{
				icp.setSystemUserID(rs.getLong(3));
				icp.setTimestamp(rs.getTimestamp(4));
			}
			else
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	} // end of method

	// binds the insert or update parameters and executes the statement
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID,boolean createOperation) throws SQLException
	{
		// Insert and update take the same values in different slots, because the insert lists the
		// key columns first and the update puts them in its WHERE clause. With category 10,
		// product 20 and user 5, an insert binds 1=10, 2=20, 3=5, 4=now. An update binds 1=5,
		// 2=now, 3=10, 4=20.
		InventoryCategoryProduct icp = (InventoryCategoryProduct) po;
		int index = 1;

		if (createOperation)
		{
			stmt.setLong(index++, parentID);
			stmt.setLong(index++, icp.getProduct().getID());
		}
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the server clock at binding time, not the timestamp held in po.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation)
		{
			stmt.setLong(index++, parentID);
			stmt.setLong(index++, icp.getProduct().getID());
		}

		int rows = stmt.executeUpdate();

		// An update that matches no row is reported as NO_DATA_FOUND; an insert's row count is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		// No generated ID exists for a composite key, so the parent ID is returned as the result.
		return parentID;
	}

	/// sub-class must FORCE the parent ID when creating a new record
	public long create(PreparedStatement stmt, long parentID, InventoryCategoryProduct po, long sysUserID) throws SQLException
	{
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	/// sub-class must FORCE the parent ID when UPDATING a new record
	public void store(PreparedStatement stmt, long parentID, InventoryCategoryProduct po, long sysUserID) throws SQLException
	{
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	public long getParentID(PersistentObject po)
	{
		InventoryCategoryProduct icp = (InventoryCategoryProduct) po;
		return icp.getInventoryCategory().getID();
	}

	public String getErrorMessage(PersistentObject po)
	{
		InventoryCategoryProduct icp = (InventoryCategoryProduct) po;

		// The message text depends on InventoryCategoryProduct.toString().
		return "InventoryCategoryProduct: " + icp;
	}

	private static String getSQLSelectAll()
	{
		// The always-true "0=0" lets callers append conditions that start with " and ", as
		// existsInventoryCategoryForProduct does.
		return    "select INVENTORYCATEGORY_ID, PRODUCT_ID, SYSTEMUSER_ID, TIMESTAMP "
				+ "from INVENTORYCATEGORYPRODUCT "
				+ "where 0=0"
				;
	}

	private static String getSQLSelectOneRecord()
	{
		return    "select INVENTORYCATEGORY_ID, PRODUCT_ID, SYSTEMUSER_ID, TIMESTAMP "
				+ "from INVENTORYCATEGORYPRODUCT "
				+ "where INVENTORYCATEGORY_ID = ? "
				+ "and PRODUCT_ID = ?"
				;
	}

	private static String getSQLInsert()
	{
		return    "insert into INVENTORYCATEGORYPRODUCT (INVENTORYCATEGORY_ID, PRODUCT_ID, SYSTEMUSER_ID, TIMESTAMP ) "
				+ "values ( " + getParams(4) + " )"
				;
	}

	private static String getSQLUpdate()
	{
		return    "update INVENTORYCATEGORYPRODUCT "
				+ "set SYSTEMUSER_ID = ?, TIMESTAMP = ?  "
				+ "where INVENTORYCATEGORY_ID = ? "
				+ "and PRODUCT_ID = ? "
				;
	}

	private static String getSQLDelete()
	{
		return    "delete from INVENTORYCATEGORYPRODUCT "
				+ "where INVENTORYCATEGORY_ID = ? "
				+ "and PRODUCT_ID = ? "
				;
	}

	private static String getLockAndGetUpdateInfo()
	{
		// FOR UPDATE locks the selected row until the current transaction ends.
		return    "select SYSTEMUSER_ID, TIMESTAMP from INVENTORYCATEGORYPRODUCT "
				+ "where INVENTORYCATEGORY_ID = ? and PRODUCT_ID = ? "
				+  "for update ";
	}
    
	
	/**
	 * Binds category then product to REMOVE, which comes from the base class. Deleting nothing is
	 * reported as NO_DATA_FOUND.
	 */
	public  void removeInventoryCategoryProduct(long parentID,long productID) throws ServerArchipelException
	{
		

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try
		{
			stmt = con.prepareStatement(REMOVE);
			stmt.setLong(1, parentID);
			stmt.setLong(2, productID);

			int result = stmt.executeUpdate();

			if (result < 1)
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	
	}
	
	
	protected void remove(PreparedStatement stmt, long parentID, InventoryCategoryProduct po) throws SQLException
	{
		InventoryCategoryProduct icp = (InventoryCategoryProduct) po;
		
		
		
		// The parent ID is passed in rather than read from po, so the row deleted is the one under
		// parentID.
		stmt.setLong(1, parentID);
		stmt.setLong(2, icp.getProduct().getID());

		int result = stmt.executeUpdate();

		if (result < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}
	
	
	/**
	 * Builds a product list for the customer. It excludes products already in any of that
	 * customer's inventory categories, not just parentID. When useForInvoicing is 0 it keeps
	 * merchandise type 5 or 1 products that are on the customer's active product list. When it is
	 * 1 it keeps type 1 products that have a residential rent for the customer running today.
	 * taxGroupID above zero adds a tax-group filter.
	 */
	public  ArrayList getAllAvailableProductsPerInventoryCategory (long customerID, long parentID, long taxGroupID, int useForInvoicing) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();
		String crtLanguageID = String.valueOf(getSession().getCurrentLanguage().getID());
		
		try
		{
			String sqlStatement = "";
			
			if (useForInvoicing == 0) // normal inventory categories
			{
				sqlStatement += "SELECT PRODUCT.PRODUCT_ID, PRODUCT.CODE, " + PDPOChild.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", crtLanguageID) +
				            	"from PRODUCT, PRODUCTTAX "+
				            	"WHERE (PRODUCT.TYPEOFMERCHANDISE = "+ 5 +" "+
			                    "OR PRODUCT.TYPEOFMERCHANDISE = "+  1 +") AND PRODUCT.PRODUCT_ID = PRODUCTTAX.PRODUCT_ID "+ ( taxGroupID > 0 ? "AND PRODUCTTAX.TAXGROUP_ID = ?" : "");
				
				// This clause refers to PRODUCTTAX. That table is always in the FROM list and
				// joined to PRODUCT.
				sqlStatement += "   and not exists (Select * from inventorycategoryproduct icp, inventorycategory ic " + 
					            "                   where icp.product_id = product.product_id " +
					            "                     and icp.inventorycategory_id = ic.inventorycategory_id" +
					            " and ic.customer_id = ?) " + 
					            " AND PRODUCTTAX.COUNTRY_ID = "+getSession().getCurrentBusinessUnit().getPlant().getCountry().getID()+" "+
					            "    and exists" + 
					            " (select * from productlistpercustomer plpc" + 
					            "                   where plpc.product_id = product.product_id" + 
					            "                          and plpc.customer_id = ?" +
					            "                         and plpc.dateactive <= ?" + 
					            " and plpc.dateinactive > ? )";

				sqlStatement += " ORDER BY PRODUCT.CODE";
			}
			else
			if (useForInvoicing == 1) // residential rent
			{
   			// The rent window is inclusive at start and exclusive at end: startdate <= today <
   			// enddate.
   			sqlStatement += "SELECT PRODUCT.PRODUCT_ID, PRODUCT.CODE, " + PDPOChild.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", crtLanguageID) +
               		     "from PRODUCT, PRODUCTTAX "+
                         "WHERE PRODUCT.TYPEOFMERCHANDISE = "+ 1 + " AND PRODUCT.PRODUCT_ID = PRODUCTTAX.PRODUCT_ID" +
                         (taxGroupID > 0 ? " AND PRODUCTTAX.TAXGROUP_ID = ?" : "");
				
				// Same as the normal branch: PRODUCTTAX is named here and is always in the FROM
				// list.
				sqlStatement += "   and not exists (Select * from inventorycategoryproduct icp, inventorycategory ic "+
				                "                    where icp.product_id = product.product_id " +
				                "                      and icp.inventorycategory_id = ic.inventorycategory_id" +
				                " and ic.customer_id = ?) " +  
				                " AND PRODUCTTAX.COUNTRY_ID = "+getSession().getCurrentBusinessUnit().getPlant().getCountry().getID() +" "+
				                "   and PRODUCT.PRODUCT_ID in (select rr.product_id " +
				                "         from residentialrent rr" + 
				                "        where rr.customer_id = ? " +
				                "          and rr.startdate <= ?" + 
				                "          and rr.enddate > ?)";
				sqlStatement += " ORDER BY PRODUCT.CODE";
			}

			stmt = con.prepareStatement(sqlStatement);
			// The placeholder order is the same in both branches: optional tax group, customer for
			// the NOT EXISTS, customer for the second sub-query, then today twice. With taxGroupID
			// 0 the customer goes in slots 1 and 2 and the dates in 3 and 4. With taxGroupID 7 the
			// value 7 takes slot 1 and everything shifts by one.
			int idx = 1;
			if (taxGroupID > 0)
			   stmt.setLong(idx++, taxGroupID);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, customerID);

			// Both date slots get today's date, giving dateactive <= today < dateinactive for the
			// product list.
			stmt.setDate(idx++, new Date(System.currentTimeMillis()));
			stmt.setDate(idx++, new Date(System.currentTimeMillis()));

			rs = stmt.executeQuery();
			while(rs.next())
			{
				InventoryCategoryProduct icp = new InventoryCategoryProduct();
				// parentID is not in the query; it only labels each result with the target
				// category.
				icp.setInventoryCategory(new InventoryCategory(parentID));
				icp.setProduct(new Product(rs.getLong(1)));
				icp.getProduct().setCode(rs.getString(2));
				// Only ID, code and description are filled; no tax group or db flag is set.
				icp.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(),rs.getString(3)));

				al.add(icp);
			} // end of while
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return al;
	} // end of method getAllAvailableProductsPerInventoryCategory

	
	/**
	 * The order of steps matters. The target is erased first, so erased products no longer count
	 * as already defined when the customer's existing products are collected. The customer's
	 * products are collected across every category with the same useForInvoicing value. Each
	 * source row is then either reported as a duplicate or created under the target category, and
	 * the progress bar advances once per source row.
	 */
	public  void copyProductsFromInventoryCategory(CallbackObject pl, long fromInventoryCategoryID, long toInventoryCategoryID, long toCustomerID, boolean eraseProducts, int useForInvoicing) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";

		ArrayList productsAlreadyDefined = new ArrayList();
		// This list runs parallel to productsAlreadyDefined: the same index holds the category
		// code of that product's row.
		ArrayList categoryCodesAlreadyDefined = new ArrayList();

		ABSResourceBundle resCC = ABSResourceBundle.getBundle("ClientCategories_Res");

		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		proxyPL.startProcess();

		try
		{
			if (eraseProducts)
			{
				stmt = con.prepareStatement(REMOVE_ALL);
				stmt.setLong(1, toInventoryCategoryID);
				stmt.executeUpdate();
				// Closed here because stmt is reassigned just below.
				stmt.close();
			}

			// get the products already defined in the target customer's categories
			sqlStatement = "select distinct icp.product_id, ic.categorycode from inventorycategoryproduct icp, " +
			               "     inventorycategory ic where icp.inventorycategory_id = ic.inventorycategory_id "+
			               "  and ic.customer_id = ? and ic.useforinvoicing = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, toCustomerID);
			stmt.setInt(2, useForInvoicing);
			
			rs = stmt.executeQuery();
			// The query is DISTINCT over product and category code. A product in two of the
			// customer's categories is added twice, and indexOf later finds the first, so the
			// message names the first code read.
			while(rs.next())
			{
				Product p = new Product(rs.getLong(1));
				productsAlreadyDefined.add(p);
				categoryCodesAlreadyDefined.add(rs.getString(2));
			}

			// The result set and statement are closed before the variables are reused for the
			// source query.
			DbUtils.close(rs, stmt);

			sqlStatement = "select inventorycategoryproduct.inventorycategory_id, inventorycategoryproduct.product_id, " +
			               "       inventorycategoryproduct.systemuser_id, inventorycategoryproduct.timestamp, product.code from inventorycategoryproduct, product where inventorycategoryproduct.product_id = product.product_id "+
					         "      and inventorycategoryproduct.inventorycategory_id = ? ";

			// The source statement is scroll-insensitive and read-only, and the row count for the
			// progress bar is taken from the same result set that the loop then reads.
			stmt = con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt.setLong(1, fromInventoryCategoryID);

			rs = stmt.executeQuery();

			int units = 0;

			try
			{
				// If counting fails and handle returns, units stays 0 and the bar is set up with
				// no units.
				units = ABSUtil.getRowCount(rs);
			}
			catch(SQLException ex)
			{
				ExceptionHandlerServer.handle(ex);
			}

			proxyPL.setNoOfUnitsBar(units);

			while (rs.next())
			{
				InventoryCategoryProduct icp = new InventoryCategoryProduct();
				// The copy is re-parented to the target category; the product ID, user and
				// timestamp come from the source row.
				icp.setInventoryCategory(new InventoryCategory(toInventoryCategoryID));
				icp.setProduct(new Product(rs.getLong(2)));
				icp.setSystemUserID(rs.getLong(3));
				icp.setTimestamp(rs.getTimestamp(4));
				icp.getProduct().setCode(rs.getString(5));

				// check if the product already exist. If YES, inform the user and do not try
				// to copy that product.
				if (productsAlreadyDefined.size() > 0 && productsAlreadyDefined.contains(icp.getProduct()))
				   proxyPL.setMessage(resCC.getString("msgCannotCopyProduct_1")+ " " + icp.getProduct().getCode() + " " + resCC.getString("msgCannotCopyProduct_2")+ " "+categoryCodesAlreadyDefined.get(productsAlreadyDefined.indexOf(icp.getProduct())));
				else
				   create(icp);

				proxyPL.incrementBar();
			}
		}
		catch(SQLException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				DbUtils.close(rs, stmt);
				if (proxyPL != null)
					proxyPL.endProcess(getSession());
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
	} // end of method copyProductsFromInventoryCategory
	
	public  boolean existsInventoryCategoryForProduct(long productID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;


		try
		{
			String loadAll = getSQLSelectAll();
			stmtLoadAll = con.prepareStatement(loadAll + " and PRODUCT_ID = ?");
			stmtLoadAll.setLong(1, productID);

			rs = stmtLoadAll.executeQuery();
			// Returns on the first matching row; the finally block still closes the result set and
			// statement.
			if(rs.next())
			  return true;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				DbUtils.close(rs);
				if (stmtLoadAll != null)
					stmtLoadAll.close();
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}

		// Also reached when the query fails and handle returns without throwing.
		return false;	
	}
 
            /*
             * Maps "clientcategory*useforinvoicing*product" keys to the customer's inventory categories
             */
  public  Hashtable getAllInventoryCategoryUseForInvoicingPerCustomer(long customerID, long countryID) throws ServerArchipelException
  {
	  
          // Maps keys of the form clientcategory*useforinvoicing*product to InventoryCategory
          // objects. For example, client category 12, use 0 and product 345 gives "12*0*345".
          // Categories with useforinvoicing above 1 come from the second half of the UNION with -1
          // in the product slot, giving keys like "12*2*-1". Hashtable.put keeps the last row for
          // a repeated key.
          Connection con = Transaction.getConnection();
  	  PreparedStatement stmt = null;
  	  ResultSet rs = null;
  		
          Hashtable allInventoryCategory = new Hashtable();
      	  
          String key = null;
		
  	  try
  	  {
  		 // countryID filters only the first half of the UNION, through PRODUCTTAX. Column 6 (tax
  		 // group) is selected but not read below.
  		 String sqlStatement =  "select cci.clientcategory_id, ic.useforinvoicing, ic.inventorycategory_id, ic.categorycode, icp.product_id, pt.taxgroup_id, cci.invoiceto " + 
  				                "  from inventorycategory        ic, " +
  				                "       inventorycategoryproduct icp, " +
  				                "       clientcategoryinventory  cci, " +
  				                "       producttax pt " +
  				                "where ic.customer_id = ? " +
  				                "and icp.inventorycategory_id = ic.inventorycategory_id " + 
  				                "  and (ic.useforinvoicing = 0 or ic.useforinvoicing = 1) " +
  				                "  and icp.product_id = pt.product_id " +
  				                "and pt.country_id = ? " + 
  				                "  and cci.inventorycategory_id = ic.inventorycategory_id " +
  				                "union " +
  				                "select cci.clientcategory_id, ic.useforinvoicing, ic.inventorycategory_id, ic.categorycode, -1, -1, -1 " + 
  				                " from inventorycategory        ic, " +
  				                "       clientcategoryinventory  cci " +
  				                "where ic.customer_id = ? " + 
  				                "and ic.useforinvoicing > 1 " +
  				                "and cci.inventorycategory_id = ic.inventorycategory_id " + 
  				                "order by 2, 1";
  		
  		stmt = con.prepareStatement(sqlStatement);
  		int idx = 1;
  		// Binding order matches the placeholders: customer, country, then customer again for the
  		// second select.
  		stmt.setLong(idx++, customerID);
  		stmt.setLong(idx++, countryID);
  		stmt.setLong(idx++, customerID);
  		
  		rs = stmt.executeQuery();
  		
  		while(rs.next())
  		{
  			 key = rs.getLong(1) + "*" + rs.getInt(2) + "*" + rs.getLong(5);
  			 
  			 InventoryCategory ic = new InventoryCategory(rs.getLong(3));
  			 ic.setCategoryCode(rs.getString(4));
  			 // Rows from the second half of the UNION carry -1 here, because that select returns
  			 // -1 in place of invoiceto.
  			 ic.setClientCategoryInventoryInvoiceTo(rs.getInt(7));
  			 
  			 allInventoryCategory.put(key, ic);
  		}
  		
  	  } // end of try
  	  catch(Exception e)
  	  {
  		ExceptionHandlerServer.handle(e);
  	  }
  	  finally
  	  {
  		DbUtils.close(rs,stmt);
  	  }
  	  
  	 return allInventoryCategory;

  } // end of method getAllInventoryCategoryUseForInvoicingPerCustomer
    
} // end of class PDInventoryCategoryProduct
