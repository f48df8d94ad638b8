/*
 * Maps SUPPLIERPRODUCT rows to SupplierProduct objects over JDBC for the PersistenceDelegate base.
 * The constructor sets the insert, update, load, delete and lock SQL, and createOrStore, loadInfo
 * and loadDetails bind and read them. The list queries take option conditions out of a
 * SelectionCriteria. They turn the remaining conditions into WHERE text through getSQLWhere and
 * doBindVariables, and narrow the result with EXISTS subqueries on PRODUCTSIZEPERSUPPRODUCT.
 * Lookups by supplier, product and size attach the purchase price whose start date is the latest
 * one not after a given day, and the purchasing helpers choose candidates from views or by a price
 * or delivery ordering.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSizePerSupProduct;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProdVolumeDiscountPrice;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.product.SupplierProductPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDSupplierDelDays;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDSupplierProduct extends PersistenceDelegate<SupplierProduct> implements IPDSupplierProduct {

   /**
    * Gives the purchase price valid on a date in getCollection, loadDetails,
    * getSupplierProductAndPriceForDate and getCollectionForExternalSupplierType.
    */
   private IPDSupplierProductPrice           pdSupplierProductPrice;

   /**
    * Loads the volume discount prices valid on a date in getSupplierProductAndPriceForDate.
    */
   private IPDSupplierProdVolumeDiscountPrice pdVolumeDiscountPrice;

   /**
    * Removes a supplier product's product-size links in actionsBeforeRemovePO.
    */
   private IPDProductSizePerSupProduct pdProductSizePerSupProduct;

   /**
    * Fills a SupplierDelDays from its ID inside loadSupplierCurrentDelDay, so each non-null
    * supplierdelday_id read from a row costs one loadInfo call.
    */
   private IPDSupplierDelDays pdSupplierDelDays;

   /**
    * An Oracle DECODE over the number of product-size links of the outer SUPPLIERPRODUCT row. A
    * count of 0 gives null, 1 gives the code of the one linked size definition, and any other
    * count gives the literal '<multiple>'. For example, a supplier product linked to two sizes
    * yields '<multiple>'. dynamicGetCollection passes it as the second key column, so every row
    * there has a size code at position 2, ahead of any optional column.
    */
   private static final String PRODUCT_SIZE_PER_PRODUCT = "decode((select count(*)\n" +
         "                                from PRODUCTSIZEPERSUPPRODUCT psp\n" +
         "                               where psp.supplierproduct_id =\n" +
         "                                     SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" +
         "                              0,\n" + "                              null,\n" +
         "                              1,\n" +
         "                              (select s.code\n" +
         "                                 from sizedefinition           s,\n" +
         "                                      PRODUCTSIZEPERSUPPRODUCT pssp\n" + "                                where s.sizedefinition_id =\n" +
         "                                      pssp.sizedefinition_id\n" +
         "                                  and pssp.supplierproduct_id =\n" +
         "                                      SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" + "                              '<multiple>')";


   /**
    * Only fills the SQL text and the additional-column table; nothing touches the database here.
    * The placeholder order in each statement is the order that createOrStore and loadInfo bind in,
    * so the two must change together.
    */
   public PDSupplierProduct() throws ServerArchipelException {
      // Has 17 placeholders, with the new ID first. createOrStore binds them 1 to 17 in the listed
      // column order, so adding a column means adding a bind at the same position.
      CREATE = "insert into SUPPLIERPRODUCT " +
                  "(supplierproduct_id, supplier_id, supplierproductcode, supplierproductdescription, suppliersizecode \t,  " +
                  "deliverydays, supplierdelday_id, minorderqty, boxquantity, uniqueitem, active \t, " +
                  "remark, systemuser_id, timestamp, packing, turnovergroup_id, transportchargepercentage) " +
                  "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
      // Sets the same 16 value columns as CREATE but without the ID, which moves to the last
      // placeholder (17) for the WHERE clause.
      STORE = "update SUPPLIERPRODUCT set supplier_id = ?, supplierproductcode = ?, supplierproductdescription = ?, suppliersizecode = ?,  " +
                  " deliverydays = ?, supplierdelday_id = ? , minorderqty = ?, boxquantity = ?, uniqueitem = ?,  \tactive = ?, remark = ?, systemuser_id = ?, timestamp = ? " +
                  ", packing = ? , turnovergroup_id = ? , transportchargepercentage = ?  " +
                       " where supplierproduct_id = ?";
      // Has two placeholders: first the date for the start-date subquery in the last select
      // column, then the supplier product ID. The row has no deliverydays column. loadInfo
      // therefore reads supplierdelday_id at position 6 and, at 17, the start date of the price
      // valid on that date, which is null when no price has started yet.
      LOAD = "select supplierproduct_id, supplier_id, supplierproductcode, supplierproductdescription, suppliersizecode \t" +
                  ", supplierdelday_id, minorderqty, boxquantity, uniqueitem, active \t" +
                  ", remark, systemuser_id, timestamp , packing , turnovergroup_id , transportchargepercentage  , (select max(x.startdate) from supplierproductprice x \n" +
                        "                         where x.supplierproduct_id = supplierproduct.supplierproduct_id and \n" +
                        "                               x.startdate <= ?) from SUPPLIERPRODUCT where supplierproduct_id = ? ";
      // Deletes only the SUPPLIERPRODUCT row. Its product-size links are removed separately by
      // actionsBeforeRemovePO.
      REMOVE = "delete from SUPPLIERPRODUCT where supplierproduct_id = ?";
      // FOR UPDATE locks the selected SUPPLIERPRODUCT row until the transaction ends, and the
      // query returns its last user and timestamp.
      LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SUPPLIERPRODUCT where supplierproduct_id = ?  for update";

      // Read through getVisibleAdditionalColumns in dynamicGetCollection; the three rows line up
      // with extraColumns[0], [1] and [2]. Each row lists visible-column indexes followed by an
      // SQL expression: a constant -1 for the product and size columns 11 to 14,
      // SUPPLIERPRODUCT.SUPPLIER_ID for the second group, and another -1 for the price column 15.
      // dynamicGetCollection reads or skips these values in row order, right after its two key
      // columns.
      additionalColumnsByRowNum = new Object[][] {
             {11, 12, 13, 14, "-1"},
             {16, 17, 22, 18, 15, 21, "SUPPLIERPRODUCT.SUPPLIER_ID"},
             {15, "-1"}
      };
   }


   /**
    * Builds a fixed 16-column SELECT DISTINCT over SUPPLIERPRODUCT, optionally widened by supplier
    * columns, and turns each row into a SupplierProduct with its supplier, delivery day, turnover
    * group and the purchase price valid today. Option conditions are read and removed from sc
    * first, so only column conditions reach getSQLWhere. Errors go to
    * ExceptionHandlerServer.handle, after which the list built so far, or null, is returned.
    */
   @Override
   @SuppressWarnings("unchecked")
   public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
      Connection con                            =  Transaction.getConnection();
      PreparedStatement stmt                    = null;
      ResultSet rs                              = null;
      ArrayList al                              = null;
      Language crtLanguage                      = getSession().getCurrentLanguage();
      long languageID                           = crtLanguage.getID();
      String language_id                        = String.valueOf(languageID);
      Supplier supplier = null;
      boolean showJustUsed                      = false;
      // The supplier condition is read but left in sc: getDBColumnByPropertyName maps it to
      // SUPPLIERPRODUCT.SUPPLIER_ID, so it becomes part of the WHERE clause. A null value keeps
      // suppID at -1, and then no supplier is loaded.
      if(sc != null) {
         long  suppID = -1;
         SelectionCriteria.ConditionObject co = sc.getConditionForField("supplier");
         if(co != null) {
            if(co.value !=null) {
               suppID = ((Long) co.value).longValue();
            }
            if(suppID >-1) {
               supplier    = new Supplier(suppID);
               genericLoad (supplier);
            }
         }
      }

      // Precondition: sc must not be null from here on. onlyUsed keeps only supplier products that
      // have at least one PRODUCTSIZEPERSUPPRODUCT link.
      SelectionCriteria.ConditionObject co = sc.getConditionForField("onlyUsed");
      if (co != null) {
         if (co.value != null) {
            showJustUsed = ((Boolean) co.value);
         }
         sc.removeCondition(co);
      }
      // showJustNotUsed is the opposite filter and keeps only supplier products with no link.
      // Setting both options yields no rows, because IN and NOT IN on the same subquery exclude
      // each other.
      boolean showJustNotUsed = false;
      co = sc.getConditionForField("showJustNotUsed");
      if (co != null) {
         if (co.value != null) {
            showJustNotUsed = ((Boolean) co.value);
         }
         sc.removeCondition(co);
      }

      // selectAlsoSupplier joins SUPPLIER, appends the supplier number, name and currency as
      // columns 17 to 19, and sorts by supplier number first.
      boolean selectAlsoSupplier = false;
      co = sc.getConditionForField("selectAlsoSupplier");
      if (co != null){
         if (co.value != null) {
            selectAlsoSupplier = ((Boolean) co.value);
         }
         sc.removeCondition(co);
      }
      // The value is unboxed without a null check, so this condition must carry a Long. The value
      // -1 means no stockroom filter.
      long selectForStockRoomID = -1;
      co = sc.getConditionForField("selectForStockRoomID");
      if (co != null){
         selectForStockRoomID = (Long) co.value;
         sc.removeCondition(co);
      }

      // selectAlsoProductSize loads all product-size links of every returned row, with one
      // genericLoadAll call per row.
      boolean selectAlsoProductSize = false;
      co = sc.getConditionForField("selectAlsoProductSize");
      if (co != null) {
         if (co.value != null) {
            selectAlsoProductSize = ((Boolean) co.value);
         }
         sc.removeCondition(co);
      }
      
      // filterOnProductSize joins PRODUCTSIZEPERSUPPRODUCT, which drops supplier products that
      // have no link. DISTINCT in the select list folds the one row per link back into one row per
      // supplier product.
      boolean filterOnProductSize = false;
      co = sc.getConditionForField("filterOnProductSize");
      if (co != null) {
         if (co.value != null) {
            filterOnProductSize = ((Boolean) co.value);
         }
         sc.removeCondition(co);
      }

      // Only the presence of onlyFirstRow matters. Its value is ignored, and the read loop stops
      // after the first row.
      boolean onlyFirstRow = false;
      co = sc.getConditionForField("onlyFirstRow");
      if (co != null) {
         onlyFirstRow = true;
         sc.removeCondition(co);
      }

      // Product group, product and size IDs are taken out of sc and written into EXISTS subqueries
      // as numbers, because the tables they refer to are joined only inside those subqueries. The
      // value -1 marks an absent filter, and each present value must be a Long.
      long productGroupID = -1;
      if (sc.getConditionForField("productgroup_id") != null) {
           productGroupID = ((Long) sc.getConditionForField("productgroup_id").value).longValue();
           sc.removeCondition(sc.getConditionForField("productgroup_id"));
      }

      long productID = -1;
      if (sc.getConditionForField("product") != null) {
          productID = ((Long) sc.getConditionForField("product").value).longValue();
          sc.removeCondition(sc.getConditionForField("product"));
      } 

      long sizeID = -1;
      if (sc.getConditionForField("sizeDefinition") != null) {
         sizeID = ((Long) sc.getConditionForField("sizeDefinition").value).longValue();
         sc.removeCondition(sc.getConditionForField("sizeDefinition"));
      }

      try {
         // The row reader below addresses these columns by number: supplier ID at 13, turnover
         // group at 14, packing at 15 and transport charge at 16. Inserting a column here shifts
         // every index that follows it, including the supplier columns that start at 17.
         String sqlColumns = "SELECT distinct SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID, SUPPLIERPRODUCT.SUPPLIERPRODUCTCODE, " +
         "SUPPLIERPRODUCT.SUPPLIERPRODUCTDESCRIPTION, SUPPLIERPRODUCT.SUPPLIERSIZECODE, " +
         "SUPPLIERPRODUCT.SUPPLIERDELDAY_ID, SUPPLIERPRODUCT.MINORDERQTY, " +
         "SUPPLIERPRODUCT.BOXQUANTITY, SUPPLIERPRODUCT.UNIQUEITEM,  SUPPLIERPRODUCT.ACTIVE, " +
         "SUPPLIERPRODUCT.REMARK, SUPPLIERPRODUCT.SYSTEMUSER_ID, SUPPLIERPRODUCT.TIMESTAMP, " +
         "SUPPLIERPRODUCT.SUPPLIER_ID, SUPPLIERPRODUCT.TURNOVERGROUP_ID, SUPPLIERPRODUCT.PACKING, " +
         "SUPPLIERPRODUCT.TRANSPORTCHARGEPERCENTAGE ";

         String sqlTables = " FROM SUPPLIERPRODUCT ";
         // WHERE 0=0 lets every later filter be appended as ' AND ...' without tracking whether it
         // is the first.
         String sqlWhere = " WHERE 0=0 ";
         String sqlWhereSC = getSQLWhere(sc);

         if(sqlWhereSC != null) {
            sqlWhere = sqlWhere + " AND " + sqlWhereSC ;
          }
        String sqlOrderBy = " ORDER BY ";
        
        // With this flag, rows of supplier number 100 come before those of 200, and within one
        // supplier they are ordered by product code and then size code. Without it, the ORDER BY
        // starts at the product code.
        if(selectAlsoSupplier){
           sqlColumns = sqlColumns +  ", SUPPLIER.SUPPLIERNUMBER, SUPPLIER.NAME, SUPPLIER.CURRENCY_ID ";
           sqlTables = sqlTables + ", SUPPLIER " ;
           sqlWhere = sqlWhere + " and SUPPLIER.SUPPLIER_ID = SUPPLIERPRODUCT.SUPPLIER_ID ";
           sqlOrderBy = sqlOrderBy + "SUPPLIER.SUPPLIERNUMBER, ";
        }
        // aici se filtreaza produsele dupa produs + marime
        if(filterOnProductSize){
         sqlTables = sqlTables + ", PRODUCTSIZEPERSUPPRODUCT " ;
         sqlWhere = sqlWhere + " and PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID ";
      }         
        if(showJustUsed){
           sqlWhere = sqlWhere.concat(" AND SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID in "+ 
                        " (select distinct PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID from PRODUCTSIZEPERSUPPRODUCT ) ");
        }
        if(showJustNotUsed){
         sqlWhere = sqlWhere.concat(" AND SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID not in "+
                      " (select distinct PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID from PRODUCTSIZEPERSUPPRODUCT ) ");
      }
        // Keeps supplier products whose supplier is linked to the given stockroom in
        // STOCKROOMSUPPLIER.
        if(selectForStockRoomID != -1){
           sqlWhere = sqlWhere.concat(" AND SUPPLIERPRODUCT.SUPPLIER_ID IN "+ 
                        " (SELECT SUPPLIER_ID FROM STOCKROOMSUPPLIER WHERE STOCKROOM_ID = "+ String.valueOf(selectForStockRoomID) + " ) ");
        }

        if (productGroupID != -1) {
           sqlWhere = sqlWhere + " and Exists (select 1 from "+ 
                 " ProductSizePerSupProduct pssp, product p where PSSP.SupplierProduct_ID = SUPPLIERPRODUCT.SupplierProduct_ID " +
                 " and pssp.product_id=p.product_id and p.ProductGroup_ID =  "+productGroupID+ " )";
        }

        // A single EXISTS covers product and size together, so both must match on the same link
        // row. For product 5 and size 9, the subquery gets ' and pssp.Product_Id = 5 and
        // pssp.Sizedefinition_Id = 9'.
        if (productID != -1 || sizeID != -1) {
           sqlWhere = sqlWhere + " and Exists (select 1 from "+ 
                      " ProductSizePerSupProduct pssp  where PSSP.SupplierProduct_ID = SUPPLIERPRODUCT.SupplierProduct_ID " +
                      (productID != -1 ? " and pssp.Product_Id =  "+productID : " ") + (sizeID != -1 ? " and pssp.Sizedefinition_Id =  " + sizeID : " ") + " )";
        }
        sqlOrderBy = sqlOrderBy + "SUPPLIERPRODUCTCODE, SUPPLIERSIZECODE"; 

         String sqlStatement = sqlColumns + sqlTables + sqlWhere + sqlOrderBy;
         int startBindingFrom = 1;
         // Only the conditions left in sc carry placeholders; everything added above is literal
         // text, so binding starts at position 1.
         stmt = con.prepareStatement(sqlStatement);	  	 	
         if(sqlWhere != null){
            doBindVariables(startBindingFrom, stmt, sc);  // does not include date!
         }
 
         rs = stmt.executeQuery();
         int idx;
         al = new ArrayList(rs.getFetchSize());
         while (rs.next()) {
           SupplierProduct supplierproduct = new SupplierProduct( rs.getLong(1), false);
           // The supplier carries only its ID unless selectAlsoSupplier fills in its number, name
           // and currency below.
           Supplier supp = new Supplier(rs.getLong(13));

            SupplierDelDays sdd = loadSupplierCurrentDelDay(rs, 5);
            // Takes the arguments in this order: code, description, size code, delivery day,
            // minimum order quantity, box quantity, the unique and active flags (true only for
            // exactly 'Y'), remark, supplier, packing from column 15 and transport charge from
            // column 16.
            supplierproduct.setFields( rs.getString(2), rs.getString(3), rs.getString(4), sdd , rs.getLong(6), rs.getLong(7), ("Y".equals(rs.getString(8))), ("Y".equals(rs.getString(9))), rs.getString(10), supp, rs.getInt(15), rs.getInt(16));

            supplierproduct.setSystemUserID(rs.getLong(11));
            supplierproduct.setTimestamp(rs.getTimestamp(12));
            // getLong returns 0 for NULL, so the wasNull call right after it decides whether a
            // turnover group is set. For a NULL value the object keeps whatever group it had.
            long turnOverGrpID = rs.getLong(14);
            if (!rs.wasNull()) {
               supplierproduct.setTurnoverGroup(new TurnoverGroup(turnOverGrpID));
            }
            // The supplier columns start at 17, right after the fixed 16.
            idx = 17;
            if(selectAlsoSupplier){
               supplierproduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
               supplierproduct.getSupplier().setName(rs.getString(idx++));
               supplierproduct.getSupplier().setCurrency( new Currency (rs.getLong(idx++)));
            }
            // A separate price lookup runs for every row, using today's date.
            supplierproduct.setActualPrice(pdSupplierProductPrice.getActualPrice(supplierproduct.getID(), new Date(System.currentTimeMillis())));

            if(selectAlsoProductSize) {
               supplierproduct.setAllProductSizes(genericLoadAll(supplierproduct.getID(), ProductSizePerSupProduct.class));
            }
            al.add(supplierproduct);
            // The row is added before the break, so onlyFirstRow still returns a one-element list
            // when anything matched.
            if(onlyFirstRow) {
               break; // get 1 only
            }
         }

      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return al;
   }

   /**
    * Runs a query whose columns the caller chooses. buildSQLStatement supplies the FROM and WHERE
    * text, which is handed with the key expressions and this delegate to
    * persistenceDelegateHelper.prepareDynamicSqlWithOrderByAliases. A count select returns a
    * one-element list holding the count as a Long. Otherwise, each row becomes a partly filled
    * SupplierProduct whose product and size columns are folded into one ProductSizePerSupProduct
    * entry.
    */
   @Override
   @SuppressWarnings("unchecked")
   public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
      Connection con                            = Transaction.getConnection();
      PreparedStatement stmt                    = null;
      PreparedStatement stmtForRoute            = null;
      ResultSet rs                              = null;
      ResultSet rsForRoute                      = null;
      ArrayList al                              = null;
      // buildSQLStatement runs first and removes its option conditions from sc, so they are gone
      // before the supplier check and the binds below.
      String sqlStatement                       = buildSQLStatement(sc);
      // without a supplier condition the supplier is loaded again for every row
      boolean noSupplier                        = false;
      Supplier supplier                         = null;
      if (sc != null) {
         long suppID = -1;
         SelectionCriteria.ConditionObject co = sc.getConditionForField("supplier");
         if (co != null) {
            if (co.value != null) {
               suppID = ((Long) co.value).longValue();
            }
            if (suppID > -1) {
               supplier = new Supplier(suppID);
               genericLoad(supplier);
            }
         } else {
            noSupplier = true;
         }
      }
      // Column 16 is always made visible before the flags are computed. 16 appears in the second
      // row of additionalColumnsByRowNum, the row whose expression, SUPPLIERPRODUCT.SUPPLIER_ID,
      // is read under extraColumns[1].
      if (!sc.getVisibleColumns().contains(16)) {
         sc.getVisibleColumns().add(16);
      }
      // 24 is the number of column indexes, matching the 0 to 23 range that getDBColumnNameByIndex
      // covers.
      boolean[] columns = getVisibleColumns(sc, 24);
      boolean[] extraColumns = getVisibleAdditionalColumns(sc);
      // The key expressions, the supplier product ID and PRODUCT_SIZE_PER_PRODUCT, are read as the
      // first two columns of each row below.
      String sqlToExecute = persistenceDelegateHelper.prepareDynamicSqlWithOrderByAliases(sc, sqlStatement,
            "SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID, " + PRODUCT_SIZE_PER_PRODUCT,
            "SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID", null, null, 24, this);
      try {
         stmt = con.prepareStatement(sqlToExecute);
         // Column binds come before the WHERE binds. The language ID goes to the description
         // columns 12 and 14, and today's date to the price column 15 and the start-date column
         // 23, in ascending column order to match the placeholders in their expressions. For a
         // count select, none of these is bound.
         int index = 1;
         if (!isCountSelect(sc) && columns[12]) {
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
         }
         if (!isCountSelect(sc) && columns[14]) {
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
         }
         if (!isCountSelect(sc) && columns[15]) {
            stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));
         }
         if (!isCountSelect(sc) && columns[23]) {
            stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));
         }
         if (getSQLWhere(sc) != null) {
            doBindVariables(index, stmt, sc);
         }
         // Row-load variables are bound last, and doBindRowLoadVariables takes no start index
         // here.
         doBindRowLoadVariables(stmt, sc);
         rs = stmt.executeQuery();
         al = new ArrayList(rs.getFetchSize());
         // A count query gives one row whose first column is the count. The list holding that
         // count is returned at once, and the finally block still closes rs and stmt.
         if (isCountSelect(sc) && rs.next()) {
            al.add(rs.getLong(1));
            return al;
         }
         while (rs.next()) {
            // The supplier loaded before the loop is shared by all rows only when the criteria
            // named one. Otherwise this reset makes the null check below load each row's supplier
            // separately.
            if(noSupplier){
               supplier = null;
            }
            // idx walks the result columns in the order the reads below assume: the two keys, the
            // extra columns in additionalColumnsByRowNum order, then the visible columns by
            // ascending index. Each read must stay behind its flag, or every later column shifts.
            int idx = 1;
            long id = rs.getLong(idx++);
            SupplierProduct supplierproduct = new SupplierProduct(id, false);
            // This is the size code from the key expression: null, the code of the single size, or
            // '<multiple>'. Column 13, if visible, overwrites it.
            String sizeCode = rs.getString(idx++);
            // The first extra column is a constant -1 that only moves idx forward. The empty list
            // prepares for the product-size entry built further down.
            if (extraColumns[0]) {
               id = rs.getLong(idx++);
               supplierproduct.setAllProductSizes(new ArrayList<ProductSizePerSupProduct>());
            }
            if (extraColumns[1]) { 
               id = rs.getLong(idx++);
               if (supplier == null) {
                  supplier    = new Supplier(id);
                  genericLoad(supplier);
               }
               supplierproduct.setSupplier(supplier);
             }
            // The third extra column is skipped. The placeholder price with ID -1 and 0.0 is the
            // object that column 15 later sets its price on.
            if (extraColumns[2]) {
               idx++;
               supplierproduct.setActualPrice(new SupplierProductPrice(-1, 0.0));
            }
            if (columns[0]) {
               supplierproduct.setSupplierProductCode(rs.getString(idx++));
            }
            if (columns[1]) {
               supplierproduct.setSupplierProductDescription(rs.getString(idx++));
            }
            if (columns[2]) {
               supplierproduct.setSupplierSizeCode(rs.getString(idx++));
            }
            if (columns[3]) {
               supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
            }
            if (columns[4]) {
               supplierproduct.setMinOrderQty(rs.getLong(idx++));
            }
            if (columns[5]) {
               supplierproduct.setBoxQuantity(rs.getLong(idx++));
            }
            // UNIQUEITEM and ACTIVE must be non-null here. Lowercase 'y' also counts as true,
            // unlike the exact 'Y' test in getCollection.
            if (columns[6]) {
               supplierproduct.setUnique(rs.getString(idx++).equalsIgnoreCase("Y"));
            }
            if (columns[7]) {
               supplierproduct.setActive(rs.getString(idx++).equalsIgnoreCase("Y"));
            }
            if (columns[8]) {
               supplierproduct.setRemark(rs.getString(idx++));
            }
            if (columns[9]) {
               supplierproduct.setSystemUserID(rs.getLong(idx++));
            }
            if (columns[10]) {
               supplierproduct.setTimestamp(rs.getTimestamp(idx++));
            }
            // Product code, product description and size description stay null when their columns
            // are hidden.
            String productCode = null;
            if (columns[11]) {
               productCode = rs.getString(idx++);
            }
            String productDesc = null;
            if (columns[12]) {
               productDesc = rs.getString(idx++);
            }
            if (columns[13]) {
               sizeCode = rs.getString(idx++);
            }
            String sizeDesc = null;
            if (columns[14]) {
               sizeDesc = rs.getString(idx++);
            }
            // When all four values are null, whether because they are hidden or because the
            // supplier product has no links, no product-size entry is added. Otherwise, one entry
            // with ID -1 is added, carrying the codes and the current-language descriptions of
            // product and size plus the supplier's ID. That supplier must therefore have been set
            // under extraColumns[1].
            if (productCode == null && productDesc == null && sizeCode == null && sizeDesc == null) {
               // do nothing
            } else {
               if (supplierproduct.getAllProductSizes() == null) {
                  supplierproduct.setAllProductSizes(new ArrayList<ProductSizePerSupProduct>());
               }
               supplierproduct.getAllProductSizes().add(new ProductSizePerSupProduct(-1, supplier.getID(), new DTOCodeDesc(-1, productCode,  new DescriptionObject(' ', getSession().getCurrentLanguage(), productDesc)), 
               new DTOCodeDesc(-1, sizeCode, new DescriptionObject(' ', getSession().getCurrentLanguage(), sizeDesc)), 'X'));
            }
            // Column 15 is the purchase price valid today, from getDBColumnNameByIndex. A product
            // without such a price reads as 0.0, because getDouble returns 0 for NULL.
            if (columns[15]) {
               supplierproduct.getActualPrice().setPrice(rs.getDouble(idx++));
            }
            // Column 20 reads SUPPLIERDELDAY_ID again, like column 3, and overwrites the delivery
            // day set there.
            if (columns[20]) {
               supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
            }
            // Column 23 is the start date of that price, and it is null when no price has started
            // yet.
            if (columns[23]) {
               supplierproduct.setStartDate(rs.getDate(idx++));
            }
            al.add(supplierproduct);
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         try {
            DbUtils.close(rs, stmt);
         } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
         }
      }
      return al;
   }



   /**
    * Returns only the ' FROM SUPPLIERPRODUCT WHERE ...' text for dynamicGetCollection and takes
    * its filters out of sc on the way. Product, size and group IDs and the code and description
    * text conditions become EXISTS subqueries, because PRODUCT, SIZEDEFINITION and the link table
    * are joined only there.
    */
   private String buildSQLStatement(SelectionCriteria sc){
      Language crtLanguage                   = getSession().getCurrentLanguage();
      long languageID                        = crtLanguage.getID();
      String language_id                     = String.valueOf(languageID);
      boolean showJustUsed                   = false;

      // onlyUsed keeps supplier products that have at least one link. selectAlsoProductSize is
      // read only so it can be removed, which keeps getSQLWhere from ever seeing it.
      SelectionCriteria.ConditionObject co = sc.getConditionForField("onlyUsed");
      if (co != null) {
         if (co.value != null) {
            showJustUsed = ((Boolean) co.value).booleanValue();
         }
         sc.removeCondition(co);
      }

      boolean selectAlsoProductSize = false;
      co = sc.getConditionForField("selectAlsoProductSize");
      if (co != null) {
         if (co.value != null) {
            selectAlsoProductSize = ((Boolean) co.value);
         }
         sc.removeCondition(co);
      }

      long productGroupID = -1;
      if (sc.getConditionForField("productgroup_id") != null) {
         productGroupID = ((Long) sc.getConditionForField("productgroup_id").value).longValue();
         sc.removeCondition(sc.getConditionForField("productgroup_id"));
      }

      long productID = -1;
      if (sc.getConditionForField("product") != null) {
         productID = ((Long) sc.getConditionForField("product").value).longValue();
         sc.removeCondition(sc.getConditionForField("product"));
      }

      long sizeID = -1;
      if (sc.getConditionForField("sizeDefinition") != null) {
         sizeID = ((Long) sc.getConditionForField("sizeDefinition").value).longValue();
         sc.removeCondition(sc.getConditionForField("sizeDefinition"));
      }


      // sizeCode, productCode and productDescription become finished clauses through
      // getOneWhereClause. Their column text comes from getDBColumnByProperty:
      // SIZEDEFINITION.CODE, PRODUCT.CODE, and a description subselect on PRODUCT.PRODUCT_ID.
      // Removing them afterwards keeps getSQLWhere from adding them to the outer query, where
      // those tables are absent.
      String sizeCode = null;
      if (sc.getConditionForField("sizeCode") != null) {
         int relOperator = sc.getConditionForField("sizeCode").relOperator;
         String fieldName = sc.getConditionForField("sizeCode").field;
         String propertyName = getDBColumnByProperty(fieldName);
         sizeCode = getOneWhereClause(fieldName, propertyName, relOperator,  (String) sc.getConditionForField("sizeCode").value, true);
         sc.removeCondition(sc.getConditionForField("sizeCode"));
      }

      String productCode = null;
      if (sc.getConditionForField("productCode") != null) {
         int relOperator = sc.getConditionForField("productCode").relOperator;
         String fieldName = sc.getConditionForField("productCode").field;
         String propertyName = getDBColumnByProperty(fieldName);
         productCode = getOneWhereClause(fieldName, propertyName, relOperator,  (String) sc.getConditionForField("productCode").value, true);
         sc.removeCondition(sc.getConditionForField("productCode"));
      }

      String productDescr = null;
      if (sc.getConditionForField("productDescription") != null) {
         int relOperator = sc.getConditionForField("productDescription").relOperator;
         String fieldName = sc.getConditionForField("productDescription").field;
         String propertyName = getDBColumnByProperty(fieldName);
         productDescr = getOneWhereClause(fieldName, propertyName, relOperator,  (String) sc.getConditionForField("productDescription").value, true);
         sc.removeCondition(sc.getConditionForField("productDescription"));
      }

      String sqlTables = " FROM SUPPLIERPRODUCT ";
      String sqlWhere = " WHERE 0=0 ";
      String sqlWhereSC = getSQLWhere(sc);

      if(sqlWhereSC != null) {
         sqlWhere = sqlWhere + " AND " + sqlWhereSC ;
      }

      if(showJustUsed){
         sqlWhere = sqlWhere.concat(" AND SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID in "+
            " (select distinct PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID from PRODUCTSIZEPERSUPPRODUCT ) ");
      }

      // The product group lives on PRODUCT, so this EXISTS joins the link table to PRODUCT and
      // compares its ProductGroup_ID with the number written into the text.
      if (productGroupID != -1) {
         sqlWhere = sqlWhere + " and Exists (select 1 from "+
               " ProductSizePerSupProduct pssp, product p where PSSP.SupplierProduct_ID = SUPPLIERPRODUCT.SupplierProduct_ID " +
               " and pssp.product_id=p.product_id and p.ProductGroup_ID =  "+productGroupID+ " )";
      }

      // For product 5 with a size-code condition, one EXISTS joins link, product and size
      // definition and appends ' and pssp.Product_Id = 5' followed by the size-code clause. Both
      // must then hold for the same link row.
      if (productID != -1 || sizeID != -1 || sizeCode != null || productCode != null || productDescr != null) {
         sqlWhere = sqlWhere + " and Exists (select 1 from "+
               " ProductSizePerSupProduct pssp, product , sizedefinition " +
               "  where PSSP.SupplierProduct_ID = SUPPLIERPRODUCT.SupplierProduct_ID " +
               " and pssp.product_id = product.product_id " +
               " and pssp.sizedefinition_id = sizedefinition.sizedefinition_id "+
               (productID != -1 ? " and pssp.Product_Id =  "+productID : " ") +
               (sizeID != -1 ? " and pssp.Sizedefinition_Id =  " + sizeID : " ") +
               (sizeCode != null ? " and "+sizeCode: " ") +
               (productCode != null ? " and "+productCode: " ") +
               (productDescr != null ? " and "+productDescr: " ") +
               " )";
      }

      // There is no select list and no ORDER BY; both are left to dynamicGetCollection.
      String sqlStatement =  sqlTables + sqlWhere;
      return sqlStatement;
   }

   /**
    * Maps a dynamic column index to the SQL expression selected for it. Indexes without a case,
    * such as 16 to 19, 21 and 22, give an empty string. Cases 12 and 14 carry a language
    * placeholder and cases 15 and 23 a date placeholder, and dynamicGetCollection binds them in
    * that order.
    */
   @Override
   public String getDBColumnNameByIndex(int index) {
      switch (index) {
      case (0) : return "SUPPLIERPRODUCT.SUPPLIERPRODUCTCODE";
      case (1) : return "SUPPLIERPRODUCT.SUPPLIERPRODUCTDESCRIPTION";
      case (2) : return "SUPPLIERPRODUCT.SUPPLIERSIZECODE";
      case (3) : return "SUPPLIERPRODUCT.SUPPLIERDELDAY_ID";
      case (4) : return "SUPPLIERPRODUCT.MINORDERQTY";
      case (5) : return "SUPPLIERPRODUCT.BOXQUANTITY";
      case (6) : return "SUPPLIERPRODUCT.UNIQUEITEM";
      case (7) : return "SUPPLIERPRODUCT.ACTIVE";
      case (8) : return "SUPPLIERPRODUCT.REMARK";
      case (9) : return "SUPPLIERPRODUCT.SYSTEMUSER_ID";
      case (10) : return "SUPPLIERPRODUCT.TIMESTAMP";
      // Cases 11 to 14 use the same DECODE on the number of links as PRODUCT_SIZE_PER_PRODUCT:
      // null for none, the code or description for exactly one, and the text 'multiple' for more.
      // A supplier product linked to one product in two sizes has two links, so all four columns
      // show 'multiple'.
      case (11) : return "decode( (select count(*) from PRODUCTSIZEPERSUPPRODUCT psp\n" +
            "                        where psp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID), 0, null,\n" +
            "                        1, (select p.code from product p, PRODUCTSIZEPERSUPPRODUCT pssp where p.product_id = pssp.product_id and pssp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" +
            "                        'multiple')";
      case (12) : return "decode( (select count(*) from PRODUCTSIZEPERSUPPRODUCT psp\n" +
            "                        where psp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID), 0, null,\n" +
            "                        1, (select pdesc.description from product p, product_desc pdesc, PRODUCTSIZEPERSUPPRODUCT pssp where p.product_id = pssp.product_id and p.product_id = pdesc.product_id and pdesc.language_id = ? and pssp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" +
            "                        'multiple')";
      case (13) : return  "decode( (select count(*) from PRODUCTSIZEPERSUPPRODUCT psp\n" +
            "                        where psp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID), 0, null,\n" +
            "                        1, (select s.code from sizedefinition s, PRODUCTSIZEPERSUPPRODUCT pssp where s.sizedefinition_id = pssp.sizedefinition_id and pssp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" +
            "                        'multiple')";
      case (14) : return  "decode( (select count(*) from PRODUCTSIZEPERSUPPRODUCT psp\n" +
            "                        where psp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID), 0, null,\n" +
            "                        1, (select sdesc.description from sizedefinition s, sizedefinition_desc sdesc, PRODUCTSIZEPERSUPPRODUCT pssp where s.sizedefinition_id = pssp.sizedefinition_id and s.sizedefinition_id = sdesc.sizedefinition_id and sdesc.language_id = ? and pssp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" +
            "                        'multiple')";
      // This is the purchase price valid on the bound date: the price row whose start date is the
      // latest one not after that date. With prices starting on day 10 and day 40 and a date of
      // day 25, the day-10 price is chosen. Before day 10 the result is null.
      case (15) : return " (select spp.purchaseprice "+
          " from supplierproductprice spp "+
              " where spp.supplierproduct_id = supplierproduct.supplierproduct_id and "+
              "        spp.startdate = (select max(x.startdate) from supplierproductprice x "+
                "                         where x.supplierproduct_id = supplierproduct.supplierproduct_id and "+
                  "                                x.startdate <= ?)) ";
      // Same column as case 3; dynamicGetCollection reads it a second time into the delivery day.
      case (20) : return "SUPPLIERPRODUCT.SUPPLIERDELDAY_ID";
      // The start date of the price that case 15 selects, for the same bound date.
      case (23) : return  "(select max(x.startdate) from supplierproductprice x \n" +
            "                         where x.supplierproduct_id = supplierproduct.supplierproduct_id and \n" +
            "                               x.startdate <= ?)";
      default : return "";
      }
   }

   /**
    * Fills an existing SupplierProduct from the LOAD statement the caller prepared, binding
    * today's date and then the ID, as LOAD expects. The supplier is set with its ID only, and
    * loadDetails loads the rest.
    */
   @Override
   public void loadInfo(PreparedStatement stmt, SupplierProduct po) throws Exception {
      int index = 1;
      final long supplierProductID = po.getID();
      SupplierProduct supplierproduct = (SupplierProduct) po;
      ResultSet rs = null;

      try {
         stmt.setDate(1, new java.sql.Date(System.currentTimeMillis()));
         stmt.setLong(2,supplierProductID);

         index++;
         rs = stmt.executeQuery();

         // No row means the ID does not exist. It is reported as an SQLException with
         // ExceptionHandlerServer.NO_DATA_FOUND as vendor code.
         if (!rs.next()) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
         }
         // Reading starts at 2 because column 1 is the ID the object already has.
         index = 2;
         supplierproduct.setSupplier(new Supplier(rs.getLong(index++)));
         supplierproduct.setSupplierProductCode(rs.getString(index++));
         supplierproduct.setSupplierProductDescription(rs.getString(index++));
         supplierproduct.setSupplierSizeCode(rs.getString(index++));
         SupplierDelDays sdd = loadSupplierCurrentDelDay(rs, index++);
         supplierproduct.setDeliveryDay(sdd);
         supplierproduct.setMinOrderQty(rs.getLong(index++));
         supplierproduct.setBoxQuantity(rs.getLong(index++));
         supplierproduct.setUnique("Y".equals(rs.getString(index++)));
         supplierproduct.setActive("Y".equals(rs.getString(index++)));
         supplierproduct.setRemark(rs.getString(index++));
         supplierproduct.setSystemUserID(rs.getLong(index++));
         supplierproduct.setTimestamp(rs.getTimestamp(index++));
         supplierproduct.setPacking(rs.getInt(index++));
         // wasNull right after getLong tells a NULL turnover group apart from ID 0, and a NULL
         // clears any group the object had.
         long turnOverGrpID = rs.getLong(index++);
         if (!rs.wasNull()) {
            supplierproduct.setTurnoverGroup(new TurnoverGroup(turnOverGrpID));
         } else {
            supplierproduct.setTurnoverGroup(null);
         }
         supplierproduct.setTransportchargepercentage(rs.getInt(index++));
         // Column 17 holds the start date of the price valid today, or null.
         supplierproduct.setStartDate(rs.getDate(index++));
      } finally {
         DbUtils.close(rs);
      }

   }

   /**
    * Completes an object after loadInfo. It loads the supplier and its currency, the price valid
    * today, and all volume discount prices and product-size links keyed by this ID. The supplier
    * set by loadInfo carries only its ID, so it is loaded first, and its currency is reached only
    * afterwards.
    */
   @Override
   public void loadDetails(SupplierProduct po) throws ServerArchipelException {
      SupplierProduct supplierProduct = po;
      genericLoadInfo(supplierProduct.getSupplier());
      genericLoadInfo(supplierProduct.getSupplier().getCurrency());
      supplierProduct.setActualPrice(pdSupplierProductPrice.getActualPrice(supplierProduct.getID(),new Date(System.currentTimeMillis())));
      supplierProduct.setAllVolumeDiscountPrices(genericLoadAll(supplierProduct.getID(), SupplierProdVolumeDiscountPrice.class));
      supplierProduct.setAllProductSizes(genericLoadAll(supplierProduct.getID(), ProductSizePerSupProduct.class));
   }

   /**
    * Binds CREATE or STORE and runs it. On create, the ID comes from getTableNextID for
    * SUPPLIERPRODUCT, goes to placeholder 1 and onto the object, and is returned. On store, the ID
    * goes last and 0 is returned. An update that changes no row raises NO_DATA_FOUND; an insert is
    * not checked that way.
    */
   public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
      long id = 0;
      int index = 1;
      SupplierProduct supplierproduct = (SupplierProduct) po;

      if (createOperation) {
         id = getTableNextID(Transaction.getConnection(), "SUPPLIERPRODUCT");
         stmt.setLong(index++, id);
         // The object carries the new ID from here on, and actionsAfterCreatePO uses that ID as
         // the parent key for the child rows.
         po.setID(id);
      }
      // getSupplier() must be non-null on both the create and the store path.
      stmt.setLong(index++, supplierproduct.getSupplier().getID());
      stmt.setString(index++, supplierproduct.getSupplierProductCode());
      stmt.setString(index++, supplierproduct.getSupplierProductDescription());
      stmt.setString(index++, supplierproduct.getSupplierSizeCode());
      SupplierDelDays sdd = supplierproduct.getDeliveryDay();
      // Without a delivery day, or with the placeholder of id -1 and 1 day that
      // loadSupplierCurrentDelDay reads from such a row, the row is written with 1 delivery day
      // and a null supplierdelday_id.
      if(sdd != null && sdd.getID() != -1) {
         stmt.setLong(index++, sdd.getDays()); //-- deliverydays
         stmt.setLong(index++, sdd.getID()); // -- supplierdelday_id
      } else {
         stmt.setLong(index++, 1);
         stmt.setNull(index++, java.sql.Types.NUMERIC);
      }     
      // Minimum order quantity, box quantity, packing and transport charge are written as they
      // are, with no range check in this method.
      stmt.setLong(index++, supplierproduct.getMinOrderQty());
      stmt.setLong(index++, supplierproduct.getBoxQuantity());
      // Booleans are stored as 'Y' or 'N', the same letters the readers compare against.
      stmt.setString(index++, supplierproduct.isUnique() ? "Y" : "N");
      stmt.setString(index++, supplierproduct.isActive() ? "Y" : "N");
      stmt.setString(index++, supplierproduct.getRemark());
      // The user and timestamp come from the argument and the clock rather than from the object,
      // so every write stamps the current user and time.
      stmt.setLong(index++, sysUserID);
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      stmt.setInt(index++, supplierproduct.getPacking());
      // A missing turnover group is written as NULL, which the readers turn back into null through
      // wasNull.
      if (supplierproduct.getTurnoverGroup() == null) {
         stmt.setNull(index++, java.sql.Types.NUMERIC);
      } else {
         stmt.setLong(index++, supplierproduct.getTurnoverGroup().getID());
      }
      stmt.setInt(index++, supplierproduct.getTransportchargepercentage());
      // On store, placeholder 17 selects the row to update.
      if (!createOperation) {
         stmt.setLong(index++, po.getID());
      }

      int rows = stmt.executeUpdate();
      // Zero updated rows means the ID no longer exists, and it raises the same NO_DATA_FOUND
      // SQLException as loadInfo.
      if (!createOperation && (rows == 0)) {
         throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }

      return id;
   }

   /**
    * Selects the create path of createOrStore and returns the new ID.
    */
   @Override
   public long create(PreparedStatement stmt, SupplierProduct po, long sysUserID) throws Exception {
      return createOrStore(stmt, po, sysUserID, true);
   }

   /**
    * Selects the store path and ignores the 0 that createOrStore returns for it.
    */
   @Override
   public void store(PreparedStatement stmt, SupplierProduct po, long sysUserID) throws Exception {
      createOrStore(stmt, po, sysUserID, false);
   }

   /**
    * Resolves a criteria property to SQL text. The two description properties become description
    * subselects in the current language, purchasePrice and startDate become the price valid on
    * sysdate, and anything else goes to getDBColumnByPropertyName. These price expressions use the
    * database's sysdate, whereas cases 15 and 23 of getDBColumnNameByIndex bind a date instead.
    */
   @Override
   public String getDBColumnByProperty(String property) {
      if(property.equals("productDescription")){
         return PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", String.valueOf(getSession().getCurrentLanguage().getID()));
      }
      if(property.equals("sizeDescription")){
         return PersistenceDelegate.getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(getSession().getCurrentLanguage().getID()));
      }
      if(property.equals("purchasePrice")){
         return " (select spp.purchaseprice "+
                       " from supplierproductprice spp "+
                           " where spp.supplierproduct_id = supplierproduct.supplierproduct_id and "+
                           "        spp.startdate = (select max(x.startdate) from supplierproductprice x "+
                             "                         where x.supplierproduct_id = supplierproduct.supplierproduct_id and "+
                               "                                x.startdate <= sysdate)) ";
      }
      if(property.equals("startDate")){
         return " (select max(x.startdate) "+
                    " from supplierproductprice x "+
                           " where x.supplierproduct_id = supplierproduct.supplierproduct_id and "+
                           "   x.startdate <= sysdate) ";
      }
      return getDBColumnByPropertyName(property);
   }

   /**
    * A static name-to-column map; an unknown property raises IllegalArgumentException with its
    * name. product and sizeDefinition point at PRODUCTSIZEPERSUPPRODUCT, and productCode and
    * sizeCode at PRODUCT and SIZEDEFINITION, so they work only where those tables are in the FROM
    * list. deliveryDays maps to the delivery day ID, not to a count of days.
    */
   public static String getDBColumnByPropertyName(String property) {
      if(property.equals("supplierProductId")) return "SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID";
      if(property.equals("supplier")) return "SUPPLIERPRODUCT.SUPPLIER_ID";
      if(property.equals("product")) return "PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID";
      if(property.equals("sizeDefinition")) return "PRODUCTSIZEPERSUPPRODUCT.SIZEDEFINITION_ID";
      if(property.equals("active")) return "SUPPLIERPRODUCT.ACTIVE";
      if(property.equals("unique")) return "SUPPLIERPRODUCT.UNIQUEITEM";
      if(property.equals("supplierProductCode")) return "SUPPLIERPRODUCT.SUPPLIERPRODUCTCODE";
      if(property.equals("supplierSizeCode")) return "SUPPLIERPRODUCT.SUPPLIERSIZECODE";
      if(property.equals("boxQuantity")) return "SUPPLIERPRODUCT.BOXQUANTITY";
      if(property.equals("packing")) return  "SUPPLIERPRODUCT.PACKING";
      if(property.equals("turnOverGroupId")) return "SUPPLIERPRODUCT.TURNOVERGROUP_ID";
      if(property.equals("productCode")) return "PRODUCT.CODE";
      if(property.equals("sizeCode")) return "SIZEDEFINITION.CODE";
      if(property.equals("deliveryDays")) return "SUPPLIERPRODUCT.SUPPLIERDELDAY_ID";
      if(property.equals("supplierProductDescription")) return "SUPPLIERPRODUCT.SUPPLIERPRODUCTDESCRIPTION";
      throw new IllegalArgumentException("Wrong property : " + property);
   }

   /**
    * After a store, writes the purchase prices, volume discount prices and product-size links, in
    * that order, with this supplier product's ID as parent.
    */
   @Override
   protected void actionsAfterStorePO (SupplierProduct obj) throws ServerArchipelException{
      SupplierProduct supplierProduct = obj;
      genericStoreAll(supplierProduct.getID(), supplierProduct.getAllPurchasePrices());
      genericStoreAll((supplierProduct.getID()), supplierProduct.getAllVolumeDiscountPrices());
      genericStoreAll((supplierProduct.getID()), supplierProduct.getAllProductSizes());
   }

   /**
    * Writes the same three child collections after an insert, using the ID that createOrStore has
    * just assigned.
    */
   @Override
   protected void actionsAfterCreatePO (SupplierProduct obj) throws ServerArchipelException{
      SupplierProduct supplierProduct = obj;
      genericStoreAll(supplierProduct.getID(), supplierProduct.getAllPurchasePrices());
      genericStoreAll((supplierProduct.getID()), supplierProduct.getAllVolumeDiscountPrices());
      genericStoreAll((supplierProduct.getID()), supplierProduct.getAllProductSizes());
   }


   /**
    * Collects the distinct suppliers of the supplier products that match sc and loads each one
    * fully. A supplier is kept only when compareSQLDates(dateactive, today) is at most 0 and
    * compareSQLDates(dateinactive, today) is above 0. Read like compareTo, that means active on or
    * before today and inactive only after today.
    */
   @Override
   public ArrayList getSuppliersFromProductSupplier(SelectionCriteria sc) throws ServerArchipelException {
      Connection con                            = Transaction.getConnection();
      PreparedStatement stmt                    = null;
      ResultSet rs                              = null;
      ArrayList al                              = null;
      final Date currentdate                    = new Date(System.currentTimeMillis());

      try {
         String sqlStatement  = " SELECT distinct SUPPLIER_ID FROM SUPPLIERPRODUCT  WHERE 0 = 0 ";
         String sqlWhere = getSQLWhere(sc);
         if(sqlWhere != null) {
            sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
         }

         // Uses the doBindVariables overload without a start index, since the WHERE text holds
         // only the criteria placeholders.
         stmt = con.prepareStatement(sqlStatement);
         if(sqlWhere != null) {
            doBindVariables(stmt, sc);
         }

         rs = stmt.executeQuery();
         al = new ArrayList(rs.getFetchSize());
         while (rs.next()) {
            Supplier supplier = new Supplier(rs.getLong(1));
            // Issues one genericLoad per distinct supplier ID, before the date check.
            genericLoad(supplier);
            if(ABSUtil.compareSQLDates(supplier.getDateactive(), currentdate) <=0 && ABSUtil.compareSQLDates(supplier.getDateinactive(), currentdate) > 0){
               al.add(supplier);
            }
         }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return al;
   }

   /**
    * Finds the active supplier product that links this supplier to this product and size. It loads
    * it with the turnover group code and description, the price and volume discounts valid on
    * date, and its product-size links. No match gives null; with several matches, only the first
    * row the database returns is used, since there is no ORDER BY.
    */
   @Override
   public PersistentObject getSupplierProductAndPriceForDate(long supplierID, long productID, long sizeID, Date date) throws ServerArchipelException{
      Connection con                            = Transaction.getConnection();
      PreparedStatement stmt                    = null;
      ResultSet rs                              = null;
      SupplierProduct supplierproduct           = null;
      long languageID                           = getSession().getCurrentLanguage().getID();
      try {
         String sqlStatement = "SELECT SP.SUPPLIERPRODUCT_ID, supplier_id, supplierproductcode, supplierproductdescription, suppliersizecode,\n"+
         "\t\tsupplierdelday_id, minorderqty, boxquantity, uniqueitem, sp.active, \n"+
         "\t\tremark, sp.systemuser_id, sp.timestamp , packing , sp.turnovergroup_id, tg.code, \n "+
         getCFsDescriptionSubSelect("TG.TURNOVERGROUP_ID", "TURNOVERGROUP", String.valueOf(languageID)) + ", sp.transportchargepercentage FROM SUPPLIERPRODUCT SP "+
         "left outer join TURNOVERGROUP TG on SP.TURNOVERGROUP_ID = TG.TURNOVERGROUP_ID, PRODUCTSIZEPERSUPPRODUCT PSPSP \n"+
         "WHERE SP.SUPPLIER_ID = ? AND \n"+
         "SP.SUPPLIERPRODUCT_ID = PSPSP.SUPPLIERPRODUCT_ID and \n"+
         "PSPSP.PRODUCT_ID = ? AND \n"+
         "PSPSP.SIZEDEFINITION_ID = ? AND \n"+
         "SP.ACTIVE = 'Y'";

         stmt = con.prepareStatement(sqlStatement);
         // Binds supplier, product and size in the order of the three placeholders.
         stmt.setLong(1, supplierID);
         stmt.setLong(2, productID);
         stmt.setLong(3, sizeID);
         rs = stmt.executeQuery();
         if (!rs.next()) {
            return null;
         }
         supplierproduct = new SupplierProduct(rs.getLong(1));
         int index = 2;
         supplierproduct.setSupplier(new Supplier(rs.getLong(index++)));
         supplierproduct.setSupplierProductCode(rs.getString(index++));
         supplierproduct.setSupplierProductDescription(rs.getString(index++));
         supplierproduct.setSupplierSizeCode(rs.getString(index++));
         SupplierDelDays sdd = loadSupplierCurrentDelDay(rs, index++);
         supplierproduct.setDeliveryDay(sdd);
         supplierproduct.setMinOrderQty(rs.getLong(index++));
         supplierproduct.setBoxQuantity(rs.getLong(index++));
         supplierproduct.setUnique("Y".equals(rs.getString(index++)));
         supplierproduct.setActive("Y".equals(rs.getString(index++)));
         supplierproduct.setRemark(rs.getString(index++));
         supplierproduct.setSystemUserID(rs.getLong(index++));
         supplierproduct.setTimestamp(rs.getTimestamp(index++));
         supplierproduct.setPacking(rs.getInt(index++));
         // With no group, index is moved past the code and description (columns 16 and 17), so the
         // transport charge is still read from 18.
         long turnOverGrpID = rs.getLong(index++);
         if (!rs.wasNull()) {
            supplierproduct.setTurnoverGroup(new TurnoverGroup(turnOverGrpID));
            supplierproduct.getTurnoverGroup().setCode(rs.getString(index++));
            ArrayList allDescriptions = new ArrayList();
            allDescriptions.add(new DescriptionObject('U', this.getSession().getCurrentLanguage(), rs.getString(index++)));
            supplierproduct.getTurnoverGroup().setAllDescriptions(allDescriptions);
         } else {
            supplierproduct.setTurnoverGroup(null);
            index++;
            index++;
         }
         supplierproduct.setTransportchargepercentage(rs.getInt(index++));


         // Price and discounts use the date argument, not today's date.
         supplierproduct.setActualPrice(pdSupplierProductPrice.getActualPrice(supplierproduct.getID(), date));
         supplierproduct.setAllVolumeDiscountPrices(pdVolumeDiscountPrice.loadAll(supplierproduct.getID(), date, true, false));
         supplierproduct.setAllProductSizes(genericLoadAll(supplierproduct.getID(), ProductSizePerSupProduct.class));
      } catch (RuntimeException e) {
         throw e;
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
         return null;
      } finally {
         DbUtils.close(rs, stmt);
      }
      return supplierproduct;
   }

   /**
    * Removes the supplier product's product-size links ahead of its own deletion; the false flag
    * is passed through unchanged.
    */
   @Override
   protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
      pdProductSizePerSupProduct.removeAll(id, false);
   }

   /**
    *  daca avem selectie care sa filtreze doar dupa anumiti furnizori, atunci apelam aceasta metoda
    */
   @Override
   public ArrayList getCollectionForSupplierType(SelectionCriteria sc) throws ServerArchipelException {
      // Dispatches on filterOnSupplierType. Ext reads V_EXT_SUPLIER_PRODUCTS, Int reads the PRIO
      // view through getCollectionForALTIntSupplier, and Int2 reads V_INT_SUPLIER_PRODUCTS. All
      // and All2 concatenate Ext with Int or Int2. The match ignores case, and any other value, or
      // a missing condition, returns null.
      ArrayList al                              = null;
      // A supplier number is turned into its supplier ID and added as a selectForSupplierID
      // condition, which every view query reads. A number that gives an ID of 0 or less adds
      // nothing. The condition value must be an Integer.
      SelectionCriteria.ConditionObject co = sc.getConditionForField("selectForSupplierNumber");
      if (co != null) {
         long supplierID = obvatia.bl.HelperService.getIDByCode("SUPPLIER", "SUPPLIERNUMBER", "SUPPLIER_ID", ((Integer)co.value).intValue());
         if(supplierID > 0) sc.addCondition("selectForSupplierID", 1, Long.valueOf(supplierID), 9);          
      }
      
      co = sc.getConditionForField("filterOnSupplierType");
      String supplierType = "";
      if (co != null) {
         supplierType = co.value.toString();
         if(supplierType.equalsIgnoreCase("Ext")){
            al = getCollectionForExternalSupplierType(sc);
         } else if(supplierType.equalsIgnoreCase("Int")) {
            al = getCollectionForALTIntSupplier(sc);
         }else if(supplierType.equalsIgnoreCase("Int2")) {
            al = getCollectionForInternalSupplierType(sc);
         } else if(supplierType.equalsIgnoreCase("All")  || supplierType.equalsIgnoreCase("All2")){
            ArrayList alInternal                      = null;

            // The view methods remove their filter conditions from sc as they read them. The four
            // filters are therefore saved before the first call and added back before the second;
            // without that, the internal list would be unfiltered.
            long selectForStockRoomID = -1;
            co = sc.getConditionForField("selectForStockRoomID");
            if (co != null) {
               selectForStockRoomID = ((Long) co.value).longValue();
            }
            long selectForProductID                = -1;
            co = sc.getConditionForField("selectForProductID");
            if (co != null) {
               selectForProductID = ((Long) co.value).longValue();
            }
            long selectForSizeDefinitionID         = -1;
            co = sc.getConditionForField("selectForSizeDefinitionID");
            if (co != null) {
               selectForSizeDefinitionID = ((Long) co.value).longValue();
            }
             long selectForSupplierID              = -1;
            co = sc.getConditionForField("selectForSupplierID");
            if (co != null) {
               selectForSupplierID = ((Long) co.value).longValue();
            }
            // External rows come first in the result, followed by the internal ones.
            al = getCollectionForExternalSupplierType(sc);
            if(selectForProductID != -1){
               sc.addCondition("selectForProductID", 1, Long.valueOf(selectForProductID), 9);
            }
            if(selectForSizeDefinitionID != -1){
               sc.addCondition("selectForSizeDefinitionID", 1, Long.valueOf(selectForSizeDefinitionID), 9);
            }
            if(selectForStockRoomID != -1){
               sc.addCondition("selectForStockRoomID", 1, Long.valueOf(selectForStockRoomID), 9);
            }
            if(selectForSupplierID != -1){
               sc.addCondition("selectForSupplierID", 1, Long.valueOf(selectForSupplierID), 9);
            }
            if(supplierType.equalsIgnoreCase("All")){
               alInternal = getCollectionForALTIntSupplier(sc);
            } else if(supplierType.equalsIgnoreCase("All2")){
               alInternal = getCollectionForInternalSupplierType(sc);
            }
            al.addAll(alInternal);
         } 
      }
      return al;
   }
   
   /**
    * Lists supplier offers from V_INT_SUPLIER_PRODUCTS with optional stockroom, product, size and
    * supplier filters, each written into the SQL as a number. The objects get no ID. They carry
    * supplier number, name, currency and type, the view's purchase price in a price object with ID
    * -1, delivery day, quantities, calculated quantity, and product code, description and size
    * code in the supplier product fields.
    */
   public ArrayList getCollectionForInternalSupplierType(SelectionCriteria sc) throws ServerArchipelException {
      Connection con                            =  Transaction.getConnection();
      PreparedStatement stmt                    = null;
      ResultSet rs                              = null;
      ArrayList al                              = null;
      Language crtLanguage                      = getSession().getCurrentLanguage();     

      // Each condition is removed as it is read, which is why getCollectionForSupplierType has to
      // add them back before a second view query.
      SelectionCriteria.ConditionObject co = sc.getConditionForField("filterOnSupplierType");
      String supplierType = "";
      if (co != null) {
         if (co.value != null) {
            supplierType = ((String) co.value);
         }
         sc.removeCondition(co);
      }      
      
      long selectForStockRoomID = -1;
      co = sc.getConditionForField("selectForStockRoomID");
      if (co != null){
         // These values are unboxed without a null check, so the conditions must carry a Long.
         selectForStockRoomID = (Long) co.value;
         sc.removeCondition(co);
      }
      
      long selectForProductID = -1;
      co = sc.getConditionForField("selectForProductID");
      if (co != null){
         selectForProductID = (Long) co.value;
         sc.removeCondition(co);
      }
      
      long selectForSizeDefinitionID = -1;
      co = sc.getConditionForField("selectForSizeDefinitionID");
      if (co != null){
         selectForSizeDefinitionID = (Long) co.value;
         sc.removeCondition(co);
      }
      
      long selectForSupplierID = -1;
      co = sc.getConditionForField("selectForSupplierID");
      if (co != null){
         selectForSupplierID = (Long) co.value;
         sc.removeCondition(co);
      }
      try {
         // The column order is the read order below. The product description subselect uses the
         // current language ID as a literal, and product_id at position 10 is read only to move
         // past it.
         String sqlColumns =
         " SELECT supplier_id, " +
         "   suppliernumber, " +
         "  suppliername, " +
         "  purchaseprice, " +
         "  currency_id, " +
         "   supplierdelday_id, " +
         "  minorderqty, " +
         "   boxquantity, " +
         "  calculatedqty, " +
         "  product_id, " +
         "  (SELECT pd.description FROM product_desc pd WHERE pd.product_id = V_INT.product_id " +
         "     AND pd.language_id = "+ crtLanguage.getID()+"),  " +
         "   product_code, " +
         "  sizedefinition_code, " +
         "  suppliertype "; //this is also used in getCollectionForSupplierType() method
         String sqlTables = " FROM V_INT_SUPLIER_PRODUCTS V_INT " ;
         String sqlWhere = " WHERE 0=0 ";
         
         // These filters use the view's own Stockroom_Id, Product_Id, Sizedefinition_Id and
         // Supplier_Id columns, unlike the external query, which goes through STOCKROOMSUPPLIER
         // for the stockroom.
         if (selectForStockRoomID != -1){
            sqlWhere = sqlWhere.concat(" AND V_INT.Stockroom_Id = " +  String.valueOf(selectForStockRoomID));
         }
         if (selectForProductID != -1){
            sqlWhere = sqlWhere.concat(" AND V_INT.PRODUCT_ID = " +  String.valueOf(selectForProductID) + "  ");
         }
         if (selectForSizeDefinitionID != -1){
            sqlWhere = sqlWhere.concat(" AND V_INT.SIZEDEFINITION_ID =" +  String.valueOf(selectForSizeDefinitionID) + " ");
         }
         if (selectForSupplierID != -1){
            sqlWhere = sqlWhere.concat(" AND V_INT.Supplier_Id = " +  String.valueOf(selectForSupplierID) + "  ");
         }
         String sqlStatement = sqlColumns + sqlTables + sqlWhere;
         stmt = con.prepareStatement(sqlStatement);
         rs = stmt.executeQuery();
         al = new ArrayList(rs.getFetchSize());
         while (rs.next()) {
            int idx = 1;
            SupplierProduct supplierproduct = new SupplierProduct();
            
           // The Supplier is built from its ID only and filled from the view's columns, without a
           // load.
           supplierproduct.setSupplier(new Supplier(rs.getLong(idx++)));          
           supplierproduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
           supplierproduct.getSupplier().setName(rs.getString(idx++));
           SupplierProductPrice supplierProductPrice = new SupplierProductPrice(-1);
           supplierProductPrice.setPrice(rs.getDouble(idx++));

           supplierproduct.setActualPrice(supplierProductPrice);
           supplierproduct.getSupplier().setCurrency( new Currency (rs.getLong(idx++)));

           SupplierDelDays sdd = loadSupplierCurrentDelDay(rs, idx++);
           supplierproduct.setDeliveryDay(sdd);
           supplierproduct.setMinOrderQty(rs.getLong(idx++));
           supplierproduct.setBoxQuantity(rs.getLong(idx++));
           supplierproduct.setCalculatedQty(rs.getLong(idx++));
           // Read and discarded so that idx reaches the description at column 11.
           rs.getLong(idx++); // product_id
           String productDesc = rs.getString(idx++);
           // A null description leaves the field as the new object had it.
           if(productDesc!=null){
              supplierproduct.setSupplierProductDescription(productDesc);
           }
           supplierproduct.setSupplierProductCode(rs.getString(idx++));
           supplierproduct.setSupplierSizeCode(rs.getString(idx++));
           supplierproduct.getSupplier().setSupplierType(rs.getInt(idx++));
            al.add(supplierproduct);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return al;
   }
   
   /**
    * Lists supplier offers from V_EXT_SUPLIER_PRODUCTS with optional stockroom, product, size and
    * supplier filters. The stockroom filter keeps suppliers linked to it in STOCKROOMSUPPLIER.
    * Rows carry the supplier product ID, supplier data, the view's purchase price, the delivery
    * day, quantities, and the supplier product's own code, description and size code.
    */
   public ArrayList getCollectionForExternalSupplierType(SelectionCriteria sc) throws ServerArchipelException {
      Connection con                            =  Transaction.getConnection();
      PreparedStatement stmt                    = null;
      ResultSet rs                              = null;
      ArrayList al                              = null;     

      SelectionCriteria.ConditionObject co = sc.getConditionForField("filterOnSupplierType");
      String supplierType = "";
      if (co != null) {
         if (co.value != null) {
            supplierType = ((String) co.value);
         }
         sc.removeCondition(co);
      }      
      
      long selectForStockRoomID = -1;
      co = sc.getConditionForField("selectForStockRoomID");
      if (co != null){
         selectForStockRoomID = (Long) co.value;
         sc.removeCondition(co);
      }
      
      long selectForProductID = -1;
      co = sc.getConditionForField("selectForProductID");
      if (co != null){
         selectForProductID = (Long) co.value;
         sc.removeCondition(co);
      }
      
      long selectForSizeDefinitionID = -1;
      co = sc.getConditionForField("selectForSizeDefinitionID");
      if (co != null){
         selectForSizeDefinitionID = (Long) co.value;
         sc.removeCondition(co);
      }
      
      long selectForSupplierID = -1;
      co = sc.getConditionForField("selectForSupplierID");
      if (co != null){
         selectForSupplierID = (Long) co.value;
         sc.removeCondition(co);
      }
      try {
         // DISTINCT drops repeated offer rows. Columns are read by position in this order, so this
         // list and the reader must change together.
         String sqlColumns =
         " SELECT distinct SupplierProduct_id,   " +
         " Supplier_Id,   " +
         " SupplierNumber,   " +
         " SupplierName,   " +
         " Purchaseprice,    " +
         " Currency_id,  " +
         " supplierdelday_id,  " +
         " Minorderqty,   " +
         " Boxquantity,  " +
         " SupplierProductCode,  " +
         " SupplierProductDescription,  " +
         " SupplierSizeCode,  " +
         " Suppliertype "; //this is also used in getCollectionForSupplierType() method
         String sqlTables = " FROM V_EXT_SUPLIER_PRODUCTS V_EXT " ;
         String sqlWhere = " WHERE 0=0 ";
         
         if (selectForStockRoomID != -1){
            sqlWhere = sqlWhere.concat(" AND V_EXT.SUPPLIER_ID IN "+ 
                            " (SELECT SUPPLIER_ID FROM STOCKROOMSUPPLIER WHERE STOCKROOM_ID = "+ String.valueOf(selectForStockRoomID) + " ) ");
         }
         if (selectForProductID != -1){
            sqlWhere = sqlWhere.concat(" AND V_EXT.PRODUCT_ID = " +  String.valueOf(selectForProductID) + "  ");
         }
         if (selectForSizeDefinitionID != -1){
            sqlWhere = sqlWhere.concat(" AND V_EXT.SIZEDEFINITION_ID = " +  String.valueOf(selectForSizeDefinitionID) + " ");
         }
         if (selectForSupplierID != -1){
            sqlWhere = sqlWhere.concat(" AND V_EXT.SUPPLIER_ID = " + String.valueOf(selectForSupplierID) + " ");
         }
         
         String sqlStatement = sqlColumns + sqlTables + sqlWhere;
         stmt = con.prepareStatement(sqlStatement);
         rs = stmt.executeQuery();
         al = new ArrayList(rs.getFetchSize());
         while (rs.next()) {
            int idx = 1;
            SupplierProduct supplierproduct = new SupplierProduct(rs.getLong(idx++));// SupplierProduct_id
           
           supplierproduct.setSupplier(new Supplier(rs.getLong(idx++)));//supplier_id
           supplierproduct.getSupplier().setSupplierNumber(rs.getInt(idx++));//supplierNumber
           supplierproduct.getSupplier().setName(rs.getString(idx++));//supplierName
           supplierproduct.setActualPrice(pdSupplierProductPrice.getActualPrice(supplierproduct.getID(), new Date(System.currentTimeMillis()))); 
           // The price kept on the object is the view's Purchaseprice, wrapped in a price object
           // with ID -1.
           SupplierProductPrice supplierProductPrice = new SupplierProductPrice(-1);
           supplierProductPrice.setPrice(rs.getDouble(idx++)); //PurchasePrice     
           supplierproduct.setActualPrice(supplierProductPrice);
           supplierproduct.getSupplier().setCurrency( new Currency (rs.getLong(idx++)));//Currency_Id
           SupplierDelDays sdd = loadSupplierCurrentDelDay(rs, idx++);
           supplierproduct.setDeliveryDay(sdd);//supplierdelday_id
           supplierproduct.setMinOrderQty(rs.getLong(idx++)); //Minorderqty
           supplierproduct.setBoxQuantity(rs.getLong(idx++)); //Boxquantity,
           supplierproduct.setSupplierProductCode(rs.getString(idx++)); //SupplierProductCode,
           supplierproduct.setSupplierProductDescription(rs.getString(idx++));//SupplierProductDescription
           supplierproduct.setSupplierSizeCode(rs.getString(idx++)); //SupplierSizeCode
           supplierproduct.getSupplier().setSupplierType(rs.getInt(idx++));
            al.add(supplierproduct);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return al;
   }


   /**
    * A plain variant of getCollection: the same 16 columns and a WHERE clause from sc only,
    * ordered by product code and size code. It has no options, no supplier columns and no price
    * lookup. A NULL turnover group is set to null explicitly, and a handled checked exception
    * leaves the list as built, or null.
    */
   public ArrayList getCollectionInternal(SelectionCriteria sc) throws ServerArchipelException {
      Connection con                            =  Transaction.getConnection();
      PreparedStatement stmt                    = null;
      ResultSet rs                              = null;
      ArrayList al                              = null;
   
      try {
         String sqlColumns = "SELECT distinct SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID, SUPPLIERPRODUCT.SUPPLIERPRODUCTCODE, " +
         "SUPPLIERPRODUCT.SUPPLIERPRODUCTDESCRIPTION, SUPPLIERPRODUCT.SUPPLIERSIZECODE, " +
         "SUPPLIERPRODUCT.SUPPLIERDELDAY_ID, SUPPLIERPRODUCT.MINORDERQTY, " +
         "SUPPLIERPRODUCT.BOXQUANTITY, SUPPLIERPRODUCT.UNIQUEITEM,  SUPPLIERPRODUCT.ACTIVE, " +
         "SUPPLIERPRODUCT.REMARK, SUPPLIERPRODUCT.SYSTEMUSER_ID, SUPPLIERPRODUCT.TIMESTAMP, " +
         "SUPPLIERPRODUCT.SUPPLIER_ID, SUPPLIERPRODUCT.TURNOVERGROUP_ID, SUPPLIERPRODUCT.PACKING, " +
         "SUPPLIERPRODUCT.TRANSPORTCHARGEPERCENTAGE ";

         String sqlTables = " FROM SUPPLIERPRODUCT ";
         String sqlWhere = " WHERE 0=0 ";
         String sqlWhereSC = getSQLWhere(sc);

         if(sqlWhereSC != null) {
            sqlWhere = sqlWhere + " AND " + sqlWhereSC ;
          }
        String sqlOrderBy = " ORDER BY ";
            sqlOrderBy = sqlOrderBy + "SUPPLIERPRODUCTCODE, SUPPLIERSIZECODE";

         String sqlStatement = sqlColumns + sqlTables + sqlWhere + sqlOrderBy;
         int startBindingFrom = 1;
         stmt = con.prepareStatement(sqlStatement);
         if(sqlWhere != null){
            doBindVariables(startBindingFrom, stmt, sc);  // does not include date!
         }

         rs = stmt.executeQuery();
         al = new ArrayList(rs.getFetchSize());
         while (rs.next()) {
            SupplierProduct supplierproduct = new SupplierProduct(rs.getLong(1));
            supplierproduct.setSupplierProductCode(rs.getString(2));
            supplierproduct.setSupplierProductDescription(rs.getString(3));
            supplierproduct.setSupplierSizeCode(rs.getString(4));
            SupplierDelDays sdd = loadSupplierCurrentDelDay(rs, 5);
            supplierproduct.setDeliveryDay(sdd);
            supplierproduct.setMinOrderQty(rs.getLong(6));
            supplierproduct.setBoxQuantity(rs.getLong(7));
            supplierproduct.setUnique(("Y".equals(rs.getString(8))));
            supplierproduct.setActive(("Y".equals(rs.getString(9))));
            supplierproduct.setRemark(rs.getString(10));
            supplierproduct.setSystemUserID(rs.getLong(11));
            supplierproduct.setTimestamp(rs.getTimestamp(12));
            supplierproduct.setSupplier(new Supplier(rs.getLong(13)));
            long turnOverGrpID = rs.getLong(14);
            if (!rs.wasNull()) {
               supplierproduct.setTurnoverGroup(new TurnoverGroup(turnOverGrpID));
            } else {
               supplierproduct.setTurnoverGroup(null);
            }
            supplierproduct.setPacking(rs.getInt(15));
            supplierproduct.setTransportchargepercentage(rs.getInt(16));
            al.add(supplierproduct);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return al;
   }
   
   
   
   
   // a missing delivery day becomes id -1 with 1 day
   private SupplierDelDays loadSupplierCurrentDelDay(ResultSet rs, int index) throws SQLException, ServerArchipelException {
      // getLong returns 0 for a NULL column, so wasNull must be checked right after it, before any
      // other read on rs.
      long id11 = rs.getLong(index);
      SupplierDelDays sdd = new SupplierDelDays(id11);
      if (!rs.wasNull()) {
         // A present ID is filled through the delivery-day delegate, and its days then come from
         // that record.
         pdSupplierDelDays.loadInfo(sdd);
      } else {
         // Replaces the 0 from getLong with -1, the value createOrStore checks for when it writes
         // a NULL supplierdelday_id.
         sdd.setID(-1);
         sdd.setDays(1);
      }
      return sdd;
   }
   
   /**
    * A light lookup of the active supplier product linking supplier, product and size, filling
    * only the ID, supplier ID, codes and unique flag. No match, or any exception after handling,
    * gives null. With several matches, the first row returned is used.
    */
   @Override
   public SupplierProduct getSupplierProductForSuppProdSize(long supplierID, long productID, long sizeID) throws ServerArchipelException   {
      Connection con                            = Transaction.getConnection();
      PreparedStatement stmt                    = null;
      ResultSet rs                              = null;
      SupplierProduct supplierproduct           = null;

      try {
         String sqlStatement = "SELECT SP.SUPPLIERPRODUCT_ID, supplier_id, supplierproductcode, suppliersizecode, uniqueitem \n"+
                               "FROM SUPPLIERPRODUCT SP , PRODUCTSIZEPERSUPPRODUCT PSPSP \n"+
                               "WHERE SP.SUPPLIER_ID = ? AND \n"+
                               "SP.SUPPLIERPRODUCT_ID = PSPSP.SUPPLIERPRODUCT_ID and \n"+
                               "PSPSP.PRODUCT_ID = ? AND \n"+
                               "PSPSP.SIZEDEFINITION_ID = ? AND \n" +
                               "SP.ACTIVE = 'Y'";

         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1, supplierID);
         stmt.setLong(2, productID);
         stmt.setLong(3, sizeID);
         rs = stmt.executeQuery();
         if (!rs.next()) {
            return null;
         }
         supplierproduct = new SupplierProduct(rs.getLong(1));
         int index = 2;
         supplierproduct.setSupplier(new Supplier(rs.getLong(index++)));
         supplierproduct.setSupplierProductCode(rs.getString(index++));
         supplierproduct.setSupplierSizeCode(rs.getString(index++));
         supplierproduct.setUnique(("Y".equals(rs.getString(index++))));
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
         return null;
      } finally {
         DbUtils.close(rs, stmt);
      }
      return supplierproduct;
   }

      /**
       * Loads one supplier product by ID for purchasing, with its supplier's number, name, type
       * and currency, then runs a second query for the price valid today. The active flag is read
       * but not filtered on, so inactive products are returned too. No row at all gives null.
       */
      @Override
      public SupplierProduct getSupplierProductForPurchasing(long supplierProductID) throws ServerArchipelException   {
      Connection con               = Transaction.getConnection();
      PreparedStatement stmt       = null;
      PreparedStatement stmtForActivePrice = null;
      ResultSet rs                 = null;
      ResultSet rsForActivePrice   = null;
      SupplierProduct supplierProduct = null;
      String sqlStatement          = "";
      
      try {
         sqlStatement  = " SELECT sp.supplierproduct_id, sp.active, sp.uniqueitem, sp.minorderqty, sp.boxquantity, sp.supplierdelday_id, \n" +
               "       sp.remark, sp.turnovergroup_id, sp.packing, sp.supplierproductcode, sp.suppliersizecode, \n" +
               "       sp.supplier_id, s.suppliernumber, s.name, s.suppliertype, s.currency_id \n" +
               " FROM supplierproduct sp, supplier s \n" +
               " WHERE sp.supplierproduct_id = ? \n" +
               "      AND s.supplier_id = sp.supplier_id \n" +
               " ORDER BY sp.supplierproductcode, sp.suppliersizecode nulls last ";
         stmt = con.prepareStatement(sqlStatement);
         
         int idx = 1;
         stmt.setLong(idx++, supplierProductID);
         rs = stmt.executeQuery();
         // Only the first row is read, and the price query runs only when that row exists.
         if (rs.next()) {
            idx = 1;
            supplierProduct = new SupplierProduct(rs.getLong(idx++));            
            supplierProduct.setActive("Y".equals(rs.getString(idx++)));
            supplierProduct.setUnique("Y".equals(rs.getString(idx++)));
            supplierProduct.setMinOrderQty(rs.getLong(idx++));
            supplierProduct.setBoxQuantity(rs.getLong(idx++));
            // Column 6 is the delivery day ID, which loadSupplierCurrentDelDay resolves together
            // with its days.
            supplierProduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
            supplierProduct.setRemark(rs.getString(idx++));
            
            long id = rs.getLong(idx++);
            if (rs.wasNull()){
               supplierProduct.setTurnoverGroup(null);
            } else {
               supplierProduct.setTurnoverGroup(new TurnoverGroup(id));
            }
            
            supplierProduct.setPacking(rs.getInt(idx++));
            supplierProduct.setSupplierProductCode(rs.getString(idx++));
            supplierProduct.setSupplierSizeCode(rs.getString(idx++));
            
            supplierProduct.setSupplier(new Supplier(rs.getLong(idx++)));
            supplierProduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
            supplierProduct.getSupplier().setName(rs.getString(idx++));
            supplierProduct.getSupplier().setSupplierType(rs.getInt(idx++));
            supplierProduct.getSupplier().setCurrency(new Currency (rs.getLong(idx++)));
            
            // Picks the price row whose start date is the latest one on or before the bound date.
            // With prices starting on day 5 and day 30 and today being day 30, the day-30 price is
            // returned, because the comparison includes equality.
            sqlStatement  = "SELECT spp.supplierproductprice_id, spp.purchaseprice, spp.startdate, spp.systemuser_id, spp.timestamp \n" +
                           " FROM supplierproduct sp, supplier s, supplierproductprice spp \n" +
                           " WHERE sp.supplierproduct_id = ? \n" +
                           "      AND s.supplier_id = sp.supplier_id \n" +
                           "      and spp.supplierproduct_id = sp.supplierproduct_id\n" +
                           "      and spp.startdate = (SELECT MAX(spp2.startdate) FROM supplierproductprice spp2 \n" +
                           "                           WHERE spp2.supplierproduct_id = spp.supplierproduct_id \n" +
                           "                           AND spp2.startdate <= ?) \n" +
                           " ORDER BY sp.supplierproductcode, sp.suppliersizecode";
            stmtForActivePrice = con.prepareStatement(sqlStatement);
            
            int idx2 = 1;
            stmtForActivePrice.setLong(idx2++, supplierProductID);
            stmtForActivePrice.setDate(idx2++, new java.sql.Date(System.currentTimeMillis()));
            
            rsForActivePrice = stmtForActivePrice.executeQuery();
            if(rsForActivePrice.next()){ //exist a price
               idx2 = 1;
               id = rsForActivePrice.getLong(idx2++);
               SupplierProductPrice supplierProductPrice = null;
               if (!rsForActivePrice.wasNull()){
                  supplierProductPrice = new SupplierProductPrice(id);
                  supplierProductPrice.setSupplierProduct(supplierProduct);
                  supplierProductPrice.setPrice(rsForActivePrice.getDouble(idx2++));
                  supplierProductPrice.setStartDate(rsForActivePrice.getDate(idx2++));
                  supplierProductPrice.setSystemUserID(rsForActivePrice.getLong(idx2++));
                  supplierProductPrice.setTimestamp(rsForActivePrice.getTimestamp(idx2++));
               }
               // Without any price valid today, this assignment is skipped and the actual price
               // stays as the new object had it.
               supplierProduct.setActualPrice(supplierProductPrice);
            }//il lasam cu null indiferent daca nu exista vreun pret valid sau este pe 0(null)
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         // Both statements are closed here, and a failure while closing also goes to the handler.
         try {
            if (rsForActivePrice != null) {
               rsForActivePrice.close();
            }
            if (stmtForActivePrice != null) {
               stmtForActivePrice.close();
            }
            DbUtils.close(rs, stmt);
         } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
         }
         
      }
      return supplierProduct;
   }
   
      /**
       * Gives the same result shape as the lookup by ID, but finds the supplier product through
       * supplier, product and size. No ACTIVE filter applies here, unlike
       * getSupplierProductForSuppProdSize. Several matches are ordered by product code, then size
       * code with nulls last, and the first one is used.
       */
      @Override
      public SupplierProduct getSupplierProductForPurchasing(long supplierID, long productID, long sizeDefID) throws ServerArchipelException   {
      Connection con               = Transaction.getConnection();
      PreparedStatement stmt       = null;
      PreparedStatement stmtForActivePrice = null;
      ResultSet rs                 = null;
      ResultSet rsForActivePrice   = null;
      SupplierProduct supplierProduct = null;
      String sqlStatement          = "";
      
      try {
         sqlStatement  = " SELECT sp.supplierproduct_id, sp.active, sp.uniqueitem, sp.minorderqty, sp.boxquantity, sp.supplierdelday_id \n" +
               "       , sp.remark, sp.turnovergroup_id, sp.packing, sp.supplierproductcode, sp.suppliersizecode \n" +
               "       , sp.supplier_id, s.suppliernumber, s.name, s.suppliertype, s.currency_id \n" +
               " FROM productsizepersupproduct pspsp, supplier s, \n" +
               "     supplierproduct sp \n" +
               " WHERE sp.supplier_id = s.supplier_id \n" +
               "      AND sp.supplier_id = ? \n" +
               "      AND sp.supplierproduct_id = pspsp.supplierproduct_id \n" +
               "      AND pspsp.product_id = ? \n" +
               "      AND pspsp.sizedefinition_id = ? \n" +
               " ORDER BY sp.supplierproductcode, sp.suppliersizecode nulls last ";
         stmt = con.prepareStatement(sqlStatement);
         
         int idx = 1;
         stmt.setLong(idx++, supplierID);
         stmt.setLong(idx++, productID);
         stmt.setLong(idx++, sizeDefID);
         rs = stmt.executeQuery();
         if (rs.next()) {
            idx = 1;
            supplierProduct = new SupplierProduct(rs.getLong(idx++));            
            supplierProduct.setActive("Y".equals(rs.getString(idx++)));
            supplierProduct.setUnique("Y".equals(rs.getString(idx++)));
            supplierProduct.setMinOrderQty(rs.getLong(idx++));
            supplierProduct.setBoxQuantity(rs.getLong(idx++));
            supplierProduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
            supplierProduct.setRemark(rs.getString(idx++));
            
            long id = rs.getLong(idx++);
            if (rs.wasNull()){
               supplierProduct.setTurnoverGroup(null);
            } else {
               supplierProduct.setTurnoverGroup(new TurnoverGroup(id));
            }
            
            supplierProduct.setPacking(rs.getInt(idx++));
            supplierProduct.setSupplierProductCode(rs.getString(idx++));
            supplierProduct.setSupplierSizeCode(rs.getString(idx++));
            
            supplierProduct.setSupplier(new Supplier(rs.getLong(idx++)));
            supplierProduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
            supplierProduct.getSupplier().setName(rs.getString(idx++));
            supplierProduct.getSupplier().setSupplierType(rs.getInt(idx++));
            supplierProduct.getSupplier().setCurrency(new Currency (rs.getLong(idx++)));
            
            // The price query repeats the same joins and bindings plus the date, and its first row
            // becomes the actual price.
            sqlStatement  = "SELECT spp.supplierproductprice_id, spp.purchaseprice, spp.startdate, spp.systemuser_id, spp.timestamp \n" +
                           " FROM productsizepersupproduct pspsp, supplier s, \n" +
                           "     supplierproduct sp \n" +
                           "     , supplierproductprice spp \n" +
                           " WHERE sp.supplier_id = s.supplier_id \n" +
                           "      AND sp.supplier_id = ? \n" +
                           "      AND sp.supplierproduct_id = pspsp.supplierproduct_id \n" +
                           "      AND pspsp.product_id = ? \n" +
                           "      AND pspsp.sizedefinition_id = ? \n" +
                           "      and spp.supplierproduct_id = sp.supplierproduct_id\n" +
                           "      and spp.startdate = (SELECT MAX(spp2.startdate) FROM supplierproductprice spp2 \n" +
                           "                               WHERE spp2.supplierproduct_id = spp.supplierproduct_id \n" +
                           "                                     AND spp2.startdate <= ?) \n" +
                           " ORDER BY sp.supplierproductcode, sp.suppliersizecode";
            stmtForActivePrice = con.prepareStatement(sqlStatement);
            
            int idx2 = 1;
            stmtForActivePrice.setLong(idx2++, supplierID);
            stmtForActivePrice.setLong(idx2++, productID);
            stmtForActivePrice.setLong(idx2++, sizeDefID);
            stmtForActivePrice.setDate(idx2++, new java.sql.Date(System.currentTimeMillis()));
            
            rsForActivePrice = stmtForActivePrice.executeQuery();
            if(rsForActivePrice.next()){ //exist a price
               idx2 = 1;
               id = rsForActivePrice.getLong(idx2++);
               SupplierProductPrice supplierProductPrice = null;
               if (!rsForActivePrice.wasNull()){
                  supplierProductPrice = new SupplierProductPrice(id);
                  supplierProductPrice.setSupplierProduct(supplierProduct);
                  supplierProductPrice.setPrice(rsForActivePrice.getDouble(idx2++));
                  supplierProductPrice.setStartDate(rsForActivePrice.getDate(idx2++));
                  supplierProductPrice.setSystemUserID(rsForActivePrice.getLong(idx2++));
                  supplierProductPrice.setTimestamp(rsForActivePrice.getTimestamp(idx2++));
                  
               }
               supplierProduct.setActualPrice(supplierProductPrice);
            }//il lasam cu null indiferent daca nu exista vreun pret valid sau este pe 0(null)
         }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         try {
            if (rsForActivePrice != null) {
               rsForActivePrice.close();
            }
            if (stmtForActivePrice != null) {
               stmtForActivePrice.close();
            }
            DbUtils.close(rs, stmt);
         } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
         }
         
      }
      return supplierProduct;
   }

   /**
    * Compares the given offer with those of the other suppliers of the stockroom that carry the
    * same product and size. It returns [isBestPrice, isBestDeliveryTerm]. Each flag stays true
    * unless another supplier is strictly cheaper by the price valid today, or has strictly fewer
    * delivery days, so ties and an empty result leave both true.
    */
   @Override
   public boolean[] isBestPriceAndTerm(long supplierID, 
                                    long productID, 
                                    long sizeDefID,  
                                    long stockRoomID,  
                                    double crtPrice,  
                                    long crtDeliveryDays) throws ServerArchipelException  {
      Connection con                   = Transaction.getConnection();
      PreparedStatement stmt           = null;
      ResultSet rs                     = null;
      boolean isBestPrice = true;
      boolean isBestDeliveryTerm = true;
      
      try {
         // The columns are the delivery day ID and the ID and purchase price of the price valid on
         // the bound date. Both subqueries need that date, which is why two date binds come first.
         String sqlStatement = "SELECT sp.supplierdelday_id, \n" +
                              "(SELECT spp.supplierproductprice_id\n" +
                              "        FROM supplierproductprice spp \n" +
                              "        WHERE spp.supplierproduct_id = sp.supplierproduct_id and spp.startdate = (SELECT MAX(spp2.startdate) FROM supplierproductprice spp2 \n" +
                              "                               WHERE spp2.supplierproduct_id = spp.supplierproduct_id \n" +
                              "                                     AND spp2.startdate <= ?)),\n" +
                              "(SELECT spp.purchaseprice \n" +
                              "        FROM supplierproductprice spp \n" +
                              "        WHERE spp.supplierproduct_id = sp.supplierproduct_id and spp.startdate = (SELECT MAX(spp2.startdate) FROM supplierproductprice spp2 \n" +
                              "                               WHERE spp2.supplierproduct_id = spp.supplierproduct_id \n" +
                              "                                     AND spp2.startdate <= ?))\n" +
                              "FROM productsizepersupproduct pspsp,\n" +                             
                              "     supplierproduct sp\n" +
                              "WHERE sp.supplier_id <> ?\n" +
                              "      AND sp.supplierproduct_id = pspsp.supplierproduct_id\n" +
                              "      AND pspsp.product_id = ?\n" +
                              "      AND pspsp.sizedefinition_id = ?\n" +
                              "      AND sp.supplier_id IN (SELECT SUPPLIER_ID FROM STOCKROOMSUPPLIER WHERE STOCKROOM_ID = ?)" ;
          stmt = con.prepareStatement(sqlStatement);
         
          int idx = 1;
          stmt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
          stmt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
          stmt.setLong(idx++, supplierID);
          stmt.setLong(idx++, productID);
          stmt.setLong(idx++, sizeDefID);
          stmt.setLong(idx++, stockRoomID);
          rs = stmt.executeQuery();
          // The loop stops once both flags are false, since nothing later can set them back.
          while( (isBestPrice || isBestDeliveryTerm) && rs.next() ){
             idx = 1;
             // A supplier product without a delivery day counts as 1 day here. With
             // crtDeliveryDays 3, another supplier with no delivery day gives 1 < 3, so
             // isBestDeliveryTerm becomes false.
             SupplierDelDays sdd = loadSupplierCurrentDelDay(rs, idx++);
             long deliverydays = sdd.getDays();
             if(isBestDeliveryTerm && deliverydays < crtDeliveryDays){
                isBestDeliveryTerm = false;
             }
             long supplierProductPriceID = rs.getLong(idx++);
             // Without a price valid today, the row cannot affect isBestPrice. With crtPrice 10.0,
             // another price of 9.5 clears the flag, while 10.0 against 10.0 does not.
             if(!rs.wasNull()){ // exist a price
                double price = rs.getDouble(idx++);
                if(isBestPrice && price < crtPrice)
                   isBestPrice = false;
             }            
          } // end while
          
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      // After a handled exception, the flags are returned as they stood.
      boolean[] ret = new boolean[2];
      ret[0] = isBestPrice;
      ret[1] = isBestDeliveryTerm;
      return ret;
   }
   
   /**
    * Returns TRANSPORTCHARGEPERCENTAGE of the first active supplier product linking supplier,
    * product and size. No match, a NULL value or a handled exception gives 0.
    */
   @Override
   public int getTransportCostPercentage(long supplierID, long productID, long sizeID) throws ServerArchipelException  {

      Connection con                            = Transaction.getConnection();
      PreparedStatement stmt                    = null;
      ResultSet rs                              = null;
      int transportPercentage = 0;
      
      try {
         String sqlStatement = "SELECT SP.TRANSPORTCHARGEPERCENTAGE FROM SUPPLIERPRODUCT SP , PRODUCTSIZEPERSUPPRODUCT PSPSP WHERE SP.SUPPLIER_ID = ? AND "+ 
                               " SP.SUPPLIERPRODUCT_ID = PSPSP.SUPPLIERPRODUCT_ID AND  PSPSP.PRODUCT_ID = ? AND PSPSP.SIZEDEFINITION_ID = ? AND SP.ACTIVE = 'Y'";          
         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1, supplierID);
         stmt.setLong(2, productID);
         stmt.setLong(3, sizeID);
         rs = stmt.executeQuery();
         if (rs.next()) {
            transportPercentage = rs.getInt(1);          
         }   
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return transportPercentage;
   }

   
   /**
    * Finds the codes that a product's own supplier, PRODUCT.SUPPLIER_ID, uses for it through its
    * product-size links. GROUP BY collapses links that share code and description. The first group
    * returned becomes a SupplierProduct with only those two fields set, and null is returned when
    * there is none.
    */
   @Override
   public SupplierProduct getSupplierProductForWeb(long productID) throws ServerArchipelException {
      Connection con                         = Transaction.getConnection();
      PreparedStatement stmt                    = null;
      ResultSet rs                              = null;
      
      try {
         String sqlStatement  = "select  sp.supplierproductcode, sp.supplierproductdescription \n" +
                                "  from product p, supplierproduct sp, productsizepersupproduct psp\n" +
                                " where sp.supplier_id = p.supplier_id\n" +
                                "   and psp.supplierproduct_id = sp.supplierproduct_id\n" +
                                "   and psp.product_id = p.product_id\n" +
                                "   and p.product_id = ? \n" +
                                " group by sp.supplierproductcode, sp.supplierproductdescription";          
          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, productID);
          rs = stmt.executeQuery();
          if (!rs.next()) {
             return  null;
          }
          SupplierProduct supplierproduct = new SupplierProduct ();
          int index = 1;
          supplierproduct.setSupplierProductCode(rs.getString(index++));
          supplierproduct.setSupplierProductDescription(rs.getString(index++));
          return supplierproduct;
       } catch (RuntimeException e) {
         throw e;
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return null;
   }
   
   /**
    * Lists offers from V_ALT_SUPLIER_PRODUCTS ordered by PRIO, with the same optional filters as
    * the other view queries. A product that has a PRIO 1 row keeps only its PRIO 1 rows, and
    * products without one keep all their rows. The objects also carry their PRIO and otherwise
    * hold the same fields as in getCollectionForInternalSupplierType.
    */
   @Override
   public ArrayList getCollectionForALTIntSupplier(SelectionCriteria sc) throws ServerArchipelException {
      Connection con                            =  Transaction.getConnection();
      PreparedStatement stmt                    = null;
      ResultSet rs                              = null;
      ArrayList al                              = null;
      // Holds the product IDs seen with PRIO 1. The ORDER BY brings lower PRIO values first, so a
      // product's PRIO 1 rows are recorded before any of its higher PRIO rows is checked.
      ArrayList products                        = new ArrayList();
      Language crtLanguage                      = getSession().getCurrentLanguage();     

      SelectionCriteria.ConditionObject co = sc.getConditionForField("filterOnSupplierType");
      String supplierType = "";
      if (co != null) {
         if (co.value != null) {
            supplierType = ((String) co.value);
         }
         sc.removeCondition(co);
      }      
      
      long selectForStockRoomID = -1;
      co = sc.getConditionForField("selectForStockRoomID");
      if (co != null){
         selectForStockRoomID = (Long) co.value;
         sc.removeCondition(co);
      }
      
      long selectForProductID = -1;
      co = sc.getConditionForField("selectForProductID");
      if (co != null){
         selectForProductID = (Long) co.value;
         sc.removeCondition(co);
      }
      
      long selectForSizeDefinitionID = -1;
      co = sc.getConditionForField("selectForSizeDefinitionID");
      if (co != null){
         selectForSizeDefinitionID = (Long) co.value;
         sc.removeCondition(co);
      }
      
      long selectForSupplierID = -1;
      co = sc.getConditionForField("selectForSupplierID");
      if (co != null){
         selectForSupplierID = (Long) co.value;
         sc.removeCondition(co);
      }
      try {
         String sqlColumns =
         " SELECT prio, product_id,   " +
         " supplier_id,    " +
         " suppliernumber,   " +
         " suppliername,   " +
         " purchaseprice,   " +
         " currency_id,    " +
         " supplierdelday_id,   " +
         " minorderqty,   " +
         " boxquantity,   " +
         " calculatedqty,  " +
         " (SELECT pd.description FROM product_desc pd WHERE pd.product_id = V_INT.product_id  " +
         "   AND pd.language_id = "+ crtLanguage.getID()+"),  " +
         " product_code,   " +
         " sizedefinition_code,   " +
         " suppliertype "; //this is also used in getCollectionForSupplierType() method
         String sqlTables = " FROM V_ALT_SUPLIER_PRODUCTS V_INT " ;
         String sqlWhere = " WHERE 0=0 ";
         
         if (selectForStockRoomID != -1){
            sqlWhere = sqlWhere.concat(" AND V_INT.Stockroom_Id = " +  String.valueOf(selectForStockRoomID));
         }
         if (selectForProductID != -1){
            sqlWhere = sqlWhere.concat(" AND V_INT.PRODUCT_ID = " +  String.valueOf(selectForProductID) + "  ");
         }
         if (selectForSizeDefinitionID != -1){
            sqlWhere = sqlWhere.concat(" AND V_INT.SIZEDEFINITION_ID =" +  String.valueOf(selectForSizeDefinitionID) + " ");
         }
         if (selectForSupplierID != -1){
            sqlWhere = sqlWhere.concat(" AND V_INT.Supplier_Id = " +  String.valueOf(selectForSupplierID) + "  ");
         }
         // The PRIO filter in the loop depends on this ordering.
         String sqlStatement = sqlColumns + sqlTables + sqlWhere + " ORDER BY V_INT.PRIO ";
         stmt = con.prepareStatement(sqlStatement);
         rs = stmt.executeQuery();
         al = new ArrayList(rs.getFetchSize());
         while (rs.next()) {
            int idx = 1;
            int prio = rs.getInt(idx++);
            long prodId = rs.getLong(idx++);
            // Product 7 with rows of PRIO 1 and 2 keeps only its PRIO 1 row, while product 8 with
            // only PRIO 2 rows keeps them all. prodId is boxed to Long both when added and when
            // looked up, so contains compares by value.
            if(prio != 1 && products.contains(prodId)){
               continue;
            } else {
               if(prio == 1)
                  products.add(prodId);
            }
            
           SupplierProduct supplierproduct = new SupplierProduct();
           supplierproduct.setPrio(prio);
           supplierproduct.setSupplier(new Supplier(rs.getLong(idx++)));//supplier_id
           supplierproduct.getSupplier().setSupplierNumber(rs.getInt(idx++));//suppliernumber
           supplierproduct.getSupplier().setName(rs.getString(idx++)); //suppliername
           SupplierProductPrice supplierProductPrice = new SupplierProductPrice(-1);
           supplierProductPrice.setPrice(rs.getDouble(idx++)); //purchaseprice
           supplierproduct.setActualPrice(supplierProductPrice);
           supplierproduct.getSupplier().setCurrency( new Currency (rs.getLong(idx++))); //currency_id

           SupplierDelDays sdd = loadSupplierCurrentDelDay(rs, idx++); //supplierdelday_id
           supplierproduct.setDeliveryDay(sdd);
           supplierproduct.setMinOrderQty(rs.getLong(idx++)); //minorderqty
           supplierproduct.setBoxQuantity(rs.getLong(idx++)); //boxquantity
           supplierproduct.setCalculatedQty(rs.getLong(idx++)); //calculatedqty
           String productDesc = rs.getString(idx++); //product description
           if(productDesc!=null){
              supplierproduct.setSupplierProductDescription(productDesc);
           }
           supplierproduct.setSupplierProductCode(rs.getString(idx++)); //product_code
           supplierproduct.setSupplierSizeCode(rs.getString(idx++)); //sizedefinition_code
           supplierproduct.getSupplier().setSupplierType(rs.getInt(idx++)); //suppliertype
            al.add(supplierproduct);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return al;
   }

   /**
    * Picks one supplier product for the stock definition item sdiID. The product must be active,
    * its supplier's inactive date must be after sysdate, it must link the item's product and size,
    * and it must have a price valid on sysdate, since the price table is an inner join. A is 0 for
    * the item's default supplier and B for the product's own supplier, otherwise 1, so those come
    * first among equal keys. Only the first row is read.
    */
   @Override
   public SupplierProduct getSuppProdForPurchasingByPrio(long sdiID, int prio) throws ServerArchipelException   {
      Connection con               = Transaction.getConnection();
      PreparedStatement stmt       = null;
      ResultSet rs                 = null;
      SupplierProduct supplierProduct = null;
      String sqlStatement          = "";
      
      try {
         sqlStatement  = " SELECT SUPR.SUPPLIERPRODUCT_ID, SUPR.ACTIVE, SUPR.UNIQUEITEM, SUPR.MINORDERQTY, SUPR.BOXQUANTITY,"+
         " SUPR.SUPPLIERDELDAY_ID, "+
         " SUPR.REMARK, SUPR.TURNOVERGROUP_ID, SUPR.PACKING, SUPR.SUPPLIERPRODUCTCODE, SUPR.SUPPLIERSIZECODE, "+
         " SUPR.SUPPLIER_ID, "+
         " SU.SUPPLIERNUMBER, SU.NAME, SU.SUPPLIERTYPE, SU.CURRENCY_ID, "+
         " SUPP.SUPPLIERPRODUCTPRICE_ID, SUPP.PURCHASEPRICE, SUPP.STARTDATE, SUPP.SYSTEMUSER_ID, SUPP.TIMESTAMP, "+
         " SU.DELIVERYTERMS,  DECODE(SDI.DEFAULTSUPPLIER_ID, SUPR.SUPPLIER_ID,  0, 1) A, DECODE(P.SUPPLIER_ID, SUPR.SUPPLIER_ID,  0, 1) B,  SDI.STOCKDEFINITIONPERITEM_ID "+
         " FROM STOCKDEFINITIONPERITEM SDI,"+
         "       SUPPLIER               SU,"+
         "       SUPPLIERPRODUCT        SUPR,"+
         "       PRODUCTSIZEPERSUPPRODUCT PSS,"+
         "       SUPPLIERPRODUCTPRICE SUPP,"+
         "       PRODUCT P "+
         " WHERE PSS.PRODUCT_ID = SDI.PRODUCT_ID"+
         "    AND PSS.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID"+
         "    AND PSS.SUPPLIERPRODUCT_ID = SUPR.SUPPLIERPRODUCT_ID"+
         "    AND SUPP.SUPPLIERPRODUCT_ID = SUPR.SUPPLIERPRODUCT_ID"+
         "    AND SUPR.SUPPLIER_ID = SU.SUPPLIER_ID"+
         "    AND P.PRODUCT_ID = SDI.PRODUCT_ID"+
         "    AND SUPP.STARTDATE = (SELECT MAX(SUPP1.STARTDATE) FROM SUPPLIERPRODUCTPRICE SUPP1 WHERE SUPP1.SUPPLIERPRODUCT_ID = SUPR.SUPPLIERPRODUCT_ID AND SUPP1.STARTDATE <= SYSDATE)  \n"+
         "   AND SUPR.ACTIVE = ?"+
         "    AND SU.DATEINACTIVE > SYSDATE"+
         "    AND SDI.STOCKDEFINITIONPERITEM_ID = ? ";
         
         if(prio == 1){
            // prio 1 sorts the cheapest first: with two prices of 8.0, the item's default supplier
            // (A = 0) wins, while between 7.5 and 8.0 the 7.5 offer wins whatever A is. prio 2
            // sorts by delivery day ID first, and any other prio adds no ORDER BY.
            sqlStatement = sqlStatement + " ORDER BY SUPP.PURCHASEPRICE, A, B, SUPR.SUPPLIERDELDAY_ID, SU.DATEACTIVE, SU.SUPPLIER_ID";
         }
         if(prio == 2){
            sqlStatement = sqlStatement + " ORDER BY SUPR.SUPPLIERDELDAY_ID, A, B, SUPP.PURCHASEPRICE, SU.DATEACTIVE, SU.SUPPLIER_ID";
         }
         stmt = con.prepareStatement(sqlStatement);
         
         int idx = 1;
         // ACTIVE is bound as 'Y', then the item ID.
         stmt.setString(idx++, "Y");
         stmt.setLong(idx++, sdiID);
         rs = stmt.executeQuery();
         if (rs.next()) {
            idx = 1;
            supplierProduct = new SupplierProduct(rs.getLong(idx++));            
            supplierProduct.setActive("Y".equals(rs.getString(idx++)));
            supplierProduct.setUnique("Y".equals(rs.getString(idx++)));
            supplierProduct.setMinOrderQty(rs.getLong(idx++));
            supplierProduct.setBoxQuantity(rs.getLong(idx++));
            supplierProduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
            supplierProduct.setRemark(rs.getString(idx++));
            
            long id = rs.getLong(idx++);
            if (rs.wasNull()){
               supplierProduct.setTurnoverGroup(null);
            } else {
               supplierProduct.setTurnoverGroup(new TurnoverGroup(id));
            }
            
            supplierProduct.setPacking(rs.getInt(idx++));
            supplierProduct.setSupplierProductCode(rs.getString(idx++));
            supplierProduct.setSupplierSizeCode(rs.getString(idx++));
            
            supplierProduct.setSupplier(new Supplier(rs.getLong(idx++)));
            supplierProduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
            supplierProduct.getSupplier().setName(rs.getString(idx++));
            supplierProduct.getSupplier().setSupplierType(rs.getInt(idx++));
            supplierProduct.getSupplier().setCurrency(new Currency (rs.getLong(idx++)));
            
           
               // Columns 17 to 21 hold the price row of the inner join. Later columns are not
               // read; A and B are there for the ORDER BY.
               id = rs.getLong(idx++);
               SupplierProductPrice supplierProductPrice = null;
               if (!rs.wasNull()){
                  supplierProductPrice = new SupplierProductPrice(id);
                  supplierProductPrice.setSupplierProduct(supplierProduct);
                  supplierProductPrice.setPrice(rs.getDouble(idx++));
                  supplierProductPrice.setStartDate(rs.getDate(idx++));
                  supplierProductPrice.setSystemUserID(rs.getLong(idx++));
                  supplierProductPrice.setTimestamp(rs.getTimestamp(idx++));
               }
               supplierProduct.setActualPrice(supplierProductPrice);
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return supplierProduct;
   }

   /**
    * Tells whether the supplier with this supplier number has a supplier product linked to the
    * product, and to the size unless the size code is '*', which matches any size. An unknown
    * supplier number, no match or a handled exception gives false.
    */
   @Override
   public boolean isProductDefinedForSize(int supplierNumber, Product product, SizeDefinition size) throws ServerArchipelException {
      Connection con                         = Transaction.getConnection();
      PreparedStatement stmt                    = null;
      ResultSet rs                              = null;
      
      try {
         long supplierID = obvatia.bl.HelperService.getIDByCode("SUPPLIER", "SUPPLIERNUMBER", "SUPPLIER_ID", supplierNumber);
         // An ID of 0 or less from getIDByCode counts as no such supplier.
         if(supplierID <= 0) return false;
         
         String sqlStatement  = "select 1 from SupplierProduct SP " + 
                                "   where SP.Supplier_ID = ?  "+
                                " and exists  (select 1 from Productsizepersupproduct PSP "+ 
                                " where PSP.SupplierProduct_ID = SP.SupplierProduct_ID " +
                                " and PSP.Product_ID = ? ";
          // This check and the bind below must agree, or the number of placeholders and binds
          // differ.
          if(!size.getCode().equals("*")){
             sqlStatement = sqlStatement + "and PSP.SizeDefinition_ID = ? ";
          }
          sqlStatement = sqlStatement + ")";
                                
          stmt = con.prepareStatement(sqlStatement);
          int idx = 1;
          stmt.setLong(idx++, supplierID);
          stmt.setLong(idx++, product.getID());
          if(!size.getCode().equals("*")){
             stmt.setLong(idx++, size.getID());
          }
          rs = stmt.executeQuery();
          if (!rs.next()) {
             return false;
          }
          
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
         return false;
      } finally {
         DbUtils.close(rs, stmt);
      }
      return true;
   }

}
