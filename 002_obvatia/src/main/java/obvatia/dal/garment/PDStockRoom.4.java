package obvatia.dal.garment;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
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
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public final class PDStockRoom extends  PersistenceDelegate<StockRoom> implements IPDStockRoom {

 public ArrayList getAllProductsPerStockRoom(
   long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, long productID, boolean allProducts)
   throws ServerArchipelException {

  boolean singleSelection = false;
  if (productID > 0) singleSelection = true;
  Connection con = Transaction.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;
  ArrayList al = new ArrayList();
  getSession().getCurrentLanguage().getID();

  // code for advanced purchasing starts here
  boolean hasAdvancedPurchasing = false;
  try {
   // If the module lookup fails the error is handled and the method continues as if the module
   // were absent.
   hasAdvancedPurchasing = AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
  } catch (Exception ex) {
   ExceptionHandlerServer.handle(ex);
  }
  // ends here

  boolean inquiryStockShowPicked = false;
  boolean inquiryStockShowTransitIn = false;
  boolean inquiryStockShowTransit = false;
  boolean inquiryStockShowDefect = false;

  try {
   inquiryStockShowPicked = AppServer.getBooleanSettingValue("INQUIRYSTOCKSHOWPICKED");
   inquiryStockShowTransitIn = AppServer.getBooleanSettingValue("INQUIRYSTOCKSHOWTRANSITIN");
   inquiryStockShowTransit = AppServer.getBooleanSettingValue("INQUIRYSTOCKSHOWTRANSIT");
   inquiryStockShowDefect = AppServer.getBooleanSettingValue("INQUIRYSTOCKSHOWDEFECT");


   Customer customer = null;
   // The customer is looked up once up front so each matching row can reuse it rather than joining
   // customer data into the main query.
   if (customerRelatedID > 0) {
    String sqlCustomer = "SELECT C.CUSTOMERNUMBER, C.NAME FROM CUSTOMER C WHERE C.CUSTOMER_ID = ? ";
    stmt = con.prepareStatement(sqlCustomer);
    stmt.setLong(1, customerRelatedID);
    rs = stmt.executeQuery();

    if (rs.next()) {
     customer = new Customer(customerRelatedID);
     customer.setNumber(rs.getLong(1));
     customer.setName(rs.getString(2));
    }
    rs.close();
    stmt.close();
   }


   // Read before the main query; only the value 1 turns allocations into an availability
   // deduction.
   int backOrdersInAvailabilityCalculation = getBackOrdersInAvailabilityCalculation(stockroomID);
   String sqlResults = "select "
     + "table1.product_id, " //1
     + "table1.codep, " //2
     + "(select description from product_desc where product_desc.product_id = table1.product_id and language_id = ?) descp, " //3
     + "table1.modelp, " //4
     + "(select FABRIC.CODE from FABRIC where FABRIC.FABRIC_ID = TABLE1.FABRIC_ID ) CODEF,"//5
     + "table1.fabric_id, " //6
     + "(select description from fabric_desc where fabric_desc.fabric_id = table1.fabric_id and language_id = ?) descf, " //7
     + "(select COLOR.CODE from COLOR where COLOR.COLOR_ID = TABLE1.COLOR_ID ) CODEC, " //8
     + "table1.color_id, " //9
     + "(select description from color_desc where color_desc.color_id = table1.color_id and language_id =?) descc, " //10  
     + "table1.newgarment, " //11
     + "table1.defectitem, " //12
     + "table1.customer_id, " //13
     + "sum(table1.suma1) suma1, " //14
     + "sum(table1.suma2) suma2, " //15
     + "sum(table1.suma3) suma3, " //16
     + "sum(table1.sumtransin) sumtransin, " //17
     + "sum(table1.sumtransout) sumtransout, " //18
     + "sum(table1.sumpick) sumpick, " //19
     + "sum(table1.qtynonunique) sumnonunique, " //20
     + "sum(table1.qtynonuniquereserved + table1.qtyuniquereserved + table1.qtyuniquewiithmodifreserved) sumreserv, " //21
     + "sum(table1.qtynonuniqueordered + table1.qtyuniqueordered - table1.qtyuniqueordereddirectissue - table1.qtynonuniqueordereddirectissue) sumordered "; //22


   if (singleSelection)
    sqlResults = sqlResults + " , table1.stockdefinitionperitem_id ";// 23
   // Without advanced purchasing the supplier columns are selected, joined and grouped; with it
   // the allocation sum is selected instead. The three places must change together or the GROUP BY
   // will not match the select list.
   if (!hasAdvancedPurchasing) {
    sqlResults = sqlResults + " ,table1.defaultsupplier_id , table1.suppliernumber, table1.suppliertype, table1.names ";
   } else { // code for advanced purcases module starts here
    sqlResults += " , sum(table1.sumallocations + table1.sumallocationsemblems) sumallocations ";
    // end advanced purchasing
   }
   sqlResults = sqlResults + "from (select\n a.customer_id, a.product_id, a.defaultsupplier_id, b.qtynonunique, b.qtynonuniquereserved, b.qtyuniquereserved, b.qtyuniquewiithmodifreserved, b.qtynonuniqueordered, b.qtyuniqueordered, a.stockdefinitionperitem_id, b.qtyuniqueordereddirectissue, b.qtynonuniqueordereddirectissue, " +
     "(select q.newgarment from qualitygrade q where q.qualitygrade_id = b.qualitygrade_id) newgarment, " +
     "(select q.defectitem from qualitygrade q where q.qualitygrade_id = b.qualitygrade_id) defectitem, " +
     "(select sum(c.qtyunique + c.qtyuniquewithmodifications + c.qtynonunique)from stockquantity c " +
     "where b.stockreservationpergrade_id = c.stockreservationpergrade_id) suma1, ";
   // Location and transit quantities are costly subqueries and are computed only for a single
   // product; the list view gets literal zeros so the outer query keeps the same column count and
   // names.
   if (singleSelection) {
    sqlResults = sqlResults + "(select sum(c.qtyunique + c.qtyuniquewithmodifications + c.qtynonunique)from stockquantity c, stockroomlocation sl where b.stockreservationpergrade_id = c.stockreservationpergrade_id and c.stockroomlocation_id = sl.stockroomlocation_id and sl.locationtype_id = ?) suma2, " +
      "(select sum(c.qtyunique + c.qtyuniquewithmodifications + c.qtynonunique) from stockquantity c, stockroomlocation sl where b.stockreservationpergrade_id = c.stockreservationpergrade_id and c.stockroomlocation_id = sl.stockroomlocation_id and sl.locationtype_id = ?) suma3, " +
      "(select sum(stl.qtyshipped - stl.qtyaccepted - stl.qtyrejected) from stocktransferline stl, stocktransferheader sth where stl.stocktransferheader_id = sth.stocktransferheader_id and stl.qualitygrade_id = b.qualitygrade_id and stl.product_link_id = a.product_id and stl.sizedefinition_link_id = a.sizedefinition_id and stl.customerowned = a.customerowned ";
    // The customer condition is appended to both transit subqueries, which is why the customer id
    // is bound twice after the two location types.
    if (customerRelatedID > 0) sqlResults += " and stl.customer_link_id = ? ";
    // Laundry-owned stock without a customer filter restricts transit lines to those with no
    // customer; nvl maps a null customer to 0 for this test.
    if (laundryOwned && singleSelection && customerRelatedID <= 0)
     sqlResults += " and nvl(stl.customer_link_id, 0) = 0 ";
    sqlResults +=
      "and sth.targetstockroom_id = a.stockroom_id) sumtransin, " +
        "(select sum(stl.qtyshipped - stl.qtyaccepted - stl.qtyrejected) from stocktransferline stl, stocktransferheader sth where  stl.stocktransferheader_id = sth.stocktransferheader_id and stl.qualitygrade_id = b.qualitygrade_id and stl.product_link_id = a.product_id and stl.sizedefinition_link_id = a.sizedefinition_id and stl.customerowned = a.customerowned ";
    if (customerRelatedID > 0) sqlResults += " and stl.customer_link_id = ? ";
    if (laundryOwned && singleSelection && customerRelatedID <= 0)
     sqlResults += " and nvl(stl.customer_link_id, 0) = 0 ";
    sqlResults +=
      "and sth.sourcestockroom_id = a.stockroom_id) sumtransout, " +
        "greatest ( "
          + "(select  sum(pll.qtypicked - (select sum(greatest(PLO.QTYISSUED, plo.qtypicked) + plo.qtycancelled) from  picklistlineorigin plo where  pll.picklistline_id = plo.picklistline_id)) from picklistline pll "
          + "where pll.stockreservationpergrade_id = b.stockreservationpergrade_id), 0 ) sumpick, ";

    //code for advanced purchasing starts here
    if (hasAdvancedPurchasing) {
     sqlResults +=
       " nvl((select sum(boawol.quantityallocated) " +
         "  from backorderallocationwol boawol " +
         " where boawol.stockreservationpergrade_id = b.stockreservationpergrade_id), 0) sumallocations, ";
     sqlResults +=
       " nvl((select sum(boawole.quantityallocated) " +
         "  from backorderallocationwole boawole " +
         " where boawole.stockreservationpergrade_id = b.stockreservationpergrade_id), 0) sumallocationsemblems, ";

     //end advanced purchasing
    }

   } else {
    sqlResults = sqlResults + " 0 suma2, 0 suma3, 0 sumtransin, 0 sumtransout, 0 sumpick, ";
    if (hasAdvancedPurchasing) {
     sqlResults = sqlResults + "0 sumallocations, 0 sumallocationsemblems, ";
    }
   }

   sqlResults +=
     " product.code codep, product.model modelp, product.fabric_id, product.color_id ";
   if (!hasAdvancedPurchasing)
    sqlResults += ", supplier.name names , supplier.suppliernumber suppliernumber, supplier.suppliertype suppliertype  ";
   sqlResults +=
     " from stockdefinitionperitem a " +
       " left outer join stockreservationpergrade b on a.stockdefinitionperitem_id = b.stockdefinitionperitem_id " +
       " join product on a.product_id = product.product_id ";
   // An inner join, so stock definitions without a matching default supplier are left out when the
   // module is absent.
   if (!hasAdvancedPurchasing)
    sqlResults += " join supplier on a.defaultsupplier_id = supplier.supplier_id ";

   sqlResults +=
     "where  a.stockroom_id = ? and a.customerowned = ? and product.recordpassivestock = ?";
   if (customerRelatedID > 0) sqlResults += " and a.customer_id = ? ";

   if (laundryOwned && singleSelection && customerRelatedID <= 0)
    sqlResults += " and nvl(a.customer_id, 0) = 0 ";

   if (productID > 0) sqlResults += " and a.product_id = ? ";

   String sqlWhere = getSQLWhere(sc);
   // The criteria clause is appended inside the derived table, so it may only refer to its columns
   // and aliases; its binds go last.
   if (sqlWhere != null) sqlResults = sqlResults.concat(" and " + sqlWhere);
   sqlResults += ") table1 ";


   sqlResults +=
     " group by table1.product_id,table1.newgarment, table1.defectitem, table1.codep, table1.modelp, table1.fabric_id, table1.color_id, table1.customer_id ";
   if (!hasAdvancedPurchasing)
    sqlResults += ", table1.defaultsupplier_id,table1.names , table1.suppliernumber, table1.suppliertype ";
   if (singleSelection)
    sqlResults += " , table1.stockdefinitionperitem_id ";
   sqlResults += "order  by table1.codep";

   // Placeholders are bound in the order they appear in the SQL text: three language ids, then,
   // for a single selection only, two location types and a customer id each for the transit-in and
   // transit-out subqueries, then stockroom, ownership flag, passive-stock flag, customer, product
   // and finally the criteria variables. Adding a conditional clause means adding its bind at the
   // same position here.
   stmt = con.prepareStatement(sqlResults);
   int i = 1;
   stmt.setLong(i++, getSession().getCurrentLanguage().getID());
   stmt.setLong(i++, getSession().getCurrentLanguage().getID());
   stmt.setLong(i++, getSession().getCurrentLanguage().getID());

   if (singleSelection) {
    // Location types for suma2 and suma3, in that order; those sums end up as blocked and truck
    // quantities.
    stmt.setLong(i++, 11L);
    stmt.setLong(i++, 8L);
    if (customerRelatedID > 0) stmt.setLong(i++, customerRelatedID);
    if (customerRelatedID > 0) stmt.setLong(i++, customerRelatedID);
   }

   stmt.setLong(i++, stockroomID);

   // to check if is Customer Owned
   stmt.setString(i++, laundryOwned ? ("N") : ("Y"));
   // only products that record passive stock
   stmt.setString(i++, "Y");

   if (customerRelatedID > 0) stmt.setLong(i++, customerRelatedID);

   if (productID > 0) stmt.setLong(i++, productID);

   if (sqlWhere != null) doBindVariables(i, stmt, sc);


   rs = stmt.executeQuery();

   long prevProductID = 0;
   long productID1 = 0;
   long qtyInStock = 0;

   long notCustomerRelated = 0;
   long customerRelated = 0;

   long qtyNew = 0;
   long qtyUsed = 0;
   long qtyNewReserved = 0;
   long qtyUsedReserved = 0;
   long qtyNewOrdered = 0;
   long qtyUsedOrdered = 0;

   ProductPerStock pps = null;

   long blockedNew = 0;
   long blockedUsed = 0;
   long pickedNew = 0;
   long pickedUsed = 0;
   long transitInNew = 0;
   long transitInUsed = 0;
   long transitOutNew = 0;
   long transitOutUsed = 0;
   long truckNew = 0;
   long truckUsed = 0;
   long stockDefect = 0;
   long qtyDefectReserved = 0;
   long qtyDefectOrdered = 0;
   long blockedDefect = 0;
   long pickedDefect = 0;
   long transitInDefect = 0;
   long transitOutDefect = 0;
   long truckDefect = 0;
   long allocationsNew = 0;
   long allocationsUsed = 0;
   long allocationsDefect = 0;


   while (rs.next()) {
    productID1 = rs.getLong(1);

    // Rows arrive ordered by product code, and each product id may span several rows (new, used,
    // defect, per customer). Totals are flushed into the previous ProductPerStock when the id
    // changes, so this relies on all rows of one product being adjacent.
    if (prevProductID != productID1) {
     // change of product
     if (prevProductID != 0) {
      pps.setTotalQtyInStock(qtyInStock);
      pps.setNotCustomerRelated(notCustomerRelated);
      pps.setCustomerRelated(customerRelated);
      pps.setQtyNew(qtyNew);
      pps.setQtyUsed(qtyUsed);
      pps.setQtyNewReserved(qtyNewReserved);
      pps.setQtyUsedReserved(qtyUsedReserved);
      pps.setQtyNewOrdered(qtyNewOrdered);
      pps.setQtyUsedOrdered(qtyUsedOrdered);
      pps.setCustomerID(customerRelatedID);
      pps.setBlockedNew(blockedNew);
      pps.setBlockedUsed(blockedUsed);
      // Back-order allocations reduce availability only when the advanced purchasing module is
      // present and the stockroom setting equals 1. Example: 50 new in stock, 10 reserved, 5
      // blocked, 3 on truck, 4 allocated gives 28 available with the setting, 32 without.
      if (hasAdvancedPurchasing && backOrdersInAvailabilityCalculation == 1) {
       pps.setAvailableNew(qtyNew - qtyNewReserved - blockedNew - truckNew - allocationsNew);
       pps.setAvailableUsed(qtyUsed - qtyUsedReserved - blockedUsed - truckUsed - allocationsUsed);
      } else {
       pps.setAvailableNew(qtyNew - qtyNewReserved - blockedNew - truckNew);
       pps.setAvailableUsed(qtyUsed - qtyUsedReserved - blockedUsed - truckUsed);
      }
      pps.setTruckNew(truckNew);
      pps.setTruckUsed(truckUsed);
      // Transit, picked and defect breakdowns are set only when the matching inquiry setting is
      // on; otherwise the ProductPerStock keeps whatever its own default is.
      if (inquiryStockShowTransitIn) {
       pps.setTransitInNew(transitInNew);
       pps.setTransitInUsed(transitInUsed);
       if (inquiryStockShowDefect) {
        pps.setTransitInDefect(transitInDefect);
       }
      }
      if (inquiryStockShowTransit) {
       pps.setTransitOutNew(transitOutNew);
       pps.setTransitOutUsed(transitOutUsed);
       if (inquiryStockShowDefect) {
        pps.setTransitOutDefect(transitOutDefect);
       }
      }
      if (inquiryStockShowPicked) {
       pps.setPickedNew(pickedNew);
       pps.setPickedUsed(pickedUsed);
       if (inquiryStockShowDefect) {
        pps.setPickedDefect(pickedDefect);
       }
      }
      pps.setStockDefect(stockDefect);
      pps.setQtyDefectReserved(qtyDefectReserved);
      pps.setQtyDefectOrdered(qtyDefectOrdered);
      pps.setBlockedDefect(blockedDefect);
      if (hasAdvancedPurchasing && backOrdersInAvailabilityCalculation == 1) {
       pps.setAvailableDefect(stockDefect - qtyDefectReserved - blockedDefect - truckDefect - allocationsDefect);
      } else {
       pps.setAvailableDefect(stockDefect - qtyDefectReserved - blockedDefect - truckDefect);
      }
      pps.setTruckDefect(truckDefect);
      if (hasAdvancedPurchasing) {
       pps.setAllocationsNew(allocationsNew);
       pps.setAllocationsUsed(allocationsUsed);
       if (inquiryStockShowDefect) {
        pps.setAllocationsDefect(allocationsDefect);
       }
      }

      al.add(pps);
     }

     pps = new ProductPerStock(
       productID1, rs.getString(2), rs.getString(3), rs.getString(4).equals("Y"),
       rs.getString(5), // fabric code
       rs.getString(8), // color code
       rs.getString(11), // new garment
       rs.getString(10), // color description
       rs.getString(7)); // fabric description


     prevProductID = productID1;
     qtyInStock = 0;
     notCustomerRelated = 0;
     customerRelated = 0;

     qtyNew = 0;
     qtyUsed = 0;
     qtyNewReserved = 0;
     qtyUsedReserved = 0;
     qtyNewOrdered = 0;
     qtyUsedOrdered = 0;

     blockedNew = 0;
     blockedUsed = 0;
     pickedNew = 0;
     pickedUsed = 0;
     transitInNew = 0;
     transitInUsed = 0;
     transitOutNew = 0;
     transitOutUsed = 0;
     truckNew = 0;
     truckUsed = 0;
     stockDefect = 0;
     qtyDefectReserved = 0;
     qtyDefectOrdered = 0;
     blockedDefect = 0;
     pickedDefect = 0;
     transitInDefect = 0;
     transitOutDefect = 0;
     truckDefect = 0;
     allocationsNew = 0;
     allocationsUsed = 0;
     allocationsDefect = 0;

    }

    // Columns 1 to 22 are fixed; optional columns start at 23. With a single selection column 23
    // is the stock definition id and the supplier or allocation columns shift to 24 and up, so
    // index is advanced in exactly the order the select list adds them.
    int index = 23;

    rs.getLong(13);
    boolean isCustomerRelated = !rs.wasNull();


    pps.setProductID(productID1);
    pps.setProductCode(rs.getString(2));
    pps.setProductDescription(rs.getString(3));
    pps.setModel(rs.getString(4).equals("Y"));

    qtyInStock += rs.getLong(14);
    // Stock without a customer is counted as not customer related only when no customer filter is
    // given; with a filter every row is expected to carry that customer.
    if (!isCustomerRelated && customerRelatedID <= 0)
     notCustomerRelated += rs.getLong(14);
    if (isCustomerRelated)
     customerRelated += rs.getLong(14);
    // A row with no quality grade (from the outer join) has a null newgarment value and is counted
    // as new.
    String newGarm = rs.getString(11);
    if (newGarm == null) newGarm = "Y";
    boolean newGarment = newGarm.equals("Y");
    // The three branches are exclusive: new wins regardless of the defect flag, so a grade marked
    // both new and defect is counted as new.
    boolean defectItem = "Y".equals(rs.getString(12));
    if (newGarment) {
     qtyNew += rs.getLong(14);
     qtyNewReserved += rs.getLong(21);
     qtyNewOrdered += rs.getLong(22);
     blockedNew += rs.getLong(15);
     truckNew += rs.getLong(16);
     transitInNew += rs.getLong(17);
     transitOutNew += rs.getLong(18);
     pickedNew += rs.getLong(19);
    } else if (!newGarment && !defectItem) {
     qtyUsed += rs.getLong(14);
     qtyUsedReserved += rs.getLong(21);
     qtyUsedOrdered += rs.getLong(22);
     blockedUsed += rs.getLong(15);
     truckUsed += rs.getLong(16);
     transitInUsed += rs.getLong(17);
     transitOutUsed += rs.getLong(18);
     pickedUsed += rs.getLong(19);
    } else if (!newGarment && defectItem) {
     stockDefect += rs.getLong(14);
     qtyDefectReserved += rs.getLong(21);
     qtyDefectOrdered += rs.getLong(22);
     blockedDefect += rs.getLong(15);
     truckDefect += rs.getLong(16);
     transitInDefect += rs.getLong(17);
     transitOutDefect += rs.getLong(18);
     pickedDefect += rs.getLong(19);
    }


    // The customer is filled only when a customer id was given and found, so this attaches the
    // same customer to every customer-related row of the product.
    if (isCustomerRelated && customer != null) {
     pps.setCustomerNr(customer.getNumber());
     pps.setCustomerName(customer.getName());
     pps.addCustomer(customer);
    }

    if (singleSelection) {
     pps.addStockDefinitionItem(rs.getLong(index++));
    }

    if (!hasAdvancedPurchasing) {
     // For laundry-owned stock without a customer filter, supplier columns from customer-related
     // rows are skipped, but index is then not advanced past them, which matters only if further
     // columns are added after them.
     if (laundryOwned && customerRelatedID <= 0) {
      // Inside the loop prevProductID has already been set to the current id, so this test always
      // holds here and the supplier comes from every row that has no customer; the last such row
      // wins.
      if (prevProductID == productID1 && !isCustomerRelated) {
       pps.setSupplier(new Supplier(rs.getLong(index++)));
       pps.setSupplierNumber(rs.getLong(index++));
       pps.getSupplier().setSupplierType(rs.getInt(index++));
       pps.setSupplierName(rs.getString(index++));
      }
     } else {
      pps.setSupplier(new Supplier(rs.getLong(index++)));
      pps.setSupplierNumber(rs.getLong(index++));
      pps.getSupplier().setSupplierType(rs.getInt(index++));
      pps.setSupplierName(rs.getString(index++));
     }
    } else {// code for advanced purchasing starts here
     if (newGarment) {
      allocationsNew += rs.getLong(index++);
     } else if (!newGarment && !defectItem) {
      allocationsUsed += rs.getLong(index++);
     } else if (!newGarment && defectItem) {
      allocationsDefect += rs.getLong(index++);
     }
     // end advanced purchasing
    }


    pps.setNewGarment(newGarment);
    pps.setDefectItem(defectItem);
   }

   // The loop flushes a product only when the next one starts, so the last product is flushed
   // here. With no rows pps stays null and nothing is added.
   if (pps != null) {
    pps.setTotalQtyInStock(qtyInStock);
    pps.setNotCustomerRelated(notCustomerRelated);
    pps.setCustomerRelated(customerRelated);
    pps.setQtyNew(qtyNew);
    pps.setQtyUsed(qtyUsed);
    pps.setQtyNewReserved(qtyNewReserved);
    pps.setQtyUsedReserved(qtyUsedReserved);
    pps.setQtyNewOrdered(qtyNewOrdered);
    pps.setQtyUsedOrdered(qtyUsedOrdered);
    pps.setCustomerID(customerRelatedID);
    pps.setBlockedNew(blockedNew);
    pps.setBlockedUsed(blockedUsed);
    if (hasAdvancedPurchasing && backOrdersInAvailabilityCalculation == 1) {
     pps.setAvailableNew(qtyNew - qtyNewReserved - blockedNew - truckNew - allocationsNew);
     pps.setAvailableUsed(qtyUsed - qtyUsedReserved - blockedUsed - truckUsed - allocationsUsed);
    } else {
     pps.setAvailableNew(qtyNew - qtyNewReserved - blockedNew - truckNew);
     pps.setAvailableUsed(qtyUsed - qtyUsedReserved - blockedUsed - truckUsed);
    }
    pps.setTruckNew(truckNew);
    pps.setTruckUsed(truckUsed);
    if (inquiryStockShowTransitIn) {
     pps.setTransitInNew(transitInNew);
     pps.setTransitInUsed(transitInUsed);
     if (inquiryStockShowDefect) {
      pps.setTransitInDefect(transitInDefect);
     }
    }
    if (inquiryStockShowTransit) {
     pps.setTransitOutNew(transitOutNew);
     pps.setTransitOutUsed(transitOutUsed);
     if (inquiryStockShowDefect) {
      pps.setTransitOutDefect(transitOutDefect);
     }
    }
    if (inquiryStockShowPicked) {
     pps.setPickedNew(pickedNew);
     pps.setPickedUsed(pickedUsed);
     if (inquiryStockShowDefect) {
      pps.setPickedDefect(pickedDefect);
     }
    }
    pps.setStockDefect(stockDefect);
    pps.setQtyDefectReserved(qtyDefectReserved);
    pps.setQtyDefectOrdered(qtyDefectOrdered);
    pps.setBlockedDefect(blockedDefect);
    if (hasAdvancedPurchasing && backOrdersInAvailabilityCalculation == 1) {
     pps.setAvailableDefect(stockDefect - qtyDefectReserved - blockedDefect - truckDefect - allocationsDefect);
    } else {
     pps.setAvailableDefect(stockDefect - qtyDefectReserved - blockedDefect - truckDefect);
    }
    pps.setTruckDefect(truckDefect);

    // code for advanced purchasing starts here
    if (hasAdvancedPurchasing) {
     pps.setAllocationsNew(allocationsNew);
     pps.setAllocationsUsed(allocationsUsed);
     if (inquiryStockShowDefect) {
      pps.setAllocationsDefect(allocationsDefect);
     }
     // end advanced purchasing
    }

    al.add(pps);

   }

   // Other products are appended after the sorted stock rows, so the result is not sorted as a
   // whole.
   if (allProducts) {
    al.addAll(getAllAvailableProducts(stockroomID, laundryOwned, customerRelatedID, sc));
   }


  } catch (ServerArchipelException | SQLException e) {
   ExceptionHandlerServer.handle(e);
  } finally {
   // Closes only the last statement and result set; the customer query closed its own above.
   DbUtils.close(rs, stmt);
  }

  return al;
 }


}
