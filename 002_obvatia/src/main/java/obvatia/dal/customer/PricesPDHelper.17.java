package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.dal.PersistenceDelegate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance of this helper.
 */
@Service
@Scope ("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {
	private PreparedStatement preparePriceUpdateAtAnniversaryDateWash(Connection conn) 
			throws SQLException {
		String SQL;
		// Returns the latest wash price that started before the date, only when no price starting
		// on or after that date exists yet, and only for product list lines active on the date.
		// Parameters in order: date for startdate, date for the max subquery, date for the not
		// exists check, the active-window date twice, then the customer id.
		SQL =  "select a.productlistpercustomer_id, null, a.price, " + 
						"			C.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("C.PRODUCT_ID", "PRODUCT") + ", D.CODE, E.CODE, " +
						"			a.pricetype " +
						"from customerwashprice a, productlistpercustomer b, product c, sizedefinition d, finishingmethod e " + 
						"where a.productlistpercustomer_id = b.productlistpercustomer_id and " +
						"			b.product_id = c.product_id and " +
						"			b.sizedefinition_id = d.sizedefinition_id and " +
						"			b.finishingmethod_id = e.finishingmethod_id and " +
						"			a.startdate < ? and " +
						"			a.startdate = (select max(y.startdate) from customerwashprice y  " +
						"										where y.productlistpercustomer_id = a.productlistpercustomer_id and " +
						"													y.startdate < ? ) and  " +
						"			not exists (select x.customerwashprice_id from customerwashprice x  " +
						"										where x.productlistpercustomer_id = a.productlistpercustomer_id and  " +
						"													x.startdate >= ?) and " +
						"			exists (select z.productlistpercustomer_id from productlistpercustomer z " + 
						"										where a.productlistpercustomer_id = z.productlistpercustomer_id and " +
						"													z.dateactive <= ? and ? <= z.dateinactive) and " +
						"			b.customer_id = ?";
					 	
		// The statement is returned unbound; the caller owns it and must bind all six parameters
		// and close it.
		return conn.prepareStatement(SQL);
	}
	
	private PreparedStatement preparePriceUpdateAtAnniversaryDateImageCare(Connection conn) 
			throws SQLException {
		String SQL;
		// The null or empty string columns keep all the product queries on a common layout: id,
		// second id, price, product code, description, size code, finishing code. Image care has
		// no finishing method, so the seventh column is an empty string. Parameters: three dates,
		// then the customer id.
		SQL =  "select c.product_id, d.sizedefinition_id, a.price, " + 
						"    C.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("C.PRODUCT_ID", "PRODUCT") + ", D.CODE, '' " + 
						" from CUSTOMERIMAGECAREPRICE a, product c, sizedefinition d " +
						" where a.product_id = c.product_id and " +
						"       a.sizedefinition_id = d.sizedefinition_id and " +
						"       a.startdate < ? and " +
						"       a.startdate = (select max(y.startdate) from CUSTOMERIMAGECAREPRICE y " +                
						"                       where y.customer_id = a.customer_id and " +
						"                             y.product_id = a.product_id and " +
						"                             y.sizedefinition_id = a.sizedefinition_id and " +
						"                             y.startdate < ?) and " +
						"       not exists (select x.CUSTOMERIMAGECAREPRICE_id from CUSTOMERIMAGECAREPRICE x " +
						"                   where x.customer_id = a.customer_id and " +
						"                         x.product_id = a.product_id and " + 
						"                         x.sizedefinition_id = a.sizedefinition_id and " +
						"                         x.startdate >= ?) and " +
						"       a.customer_id = ?";
	
  return conn.prepareStatement(SQL);
	}
	
	private PreparedStatement preparePriceUpdateAtAnniversaryDateWearerFunction(Connection conn) 
			throws SQLException {
		String SQL;
		// Unlike the other queries, the customer id is the first parameter here, followed by three
		// dates for the max subquery, the startdate filter and the not exists check. Binding in
		// the usual date-first order would compare a customer id against startdate.
		SQL =  "select distinct f.wearerfunction_id, d.price, f.code, f.description \n" + 
						"from  wearerfunction f, defaultwearerprice d \n" + 
						"where d.wearerfunction_id = f.wearerfunction_id\n" + 
						"and f.customer_id = ?\n" + 
						"and d.startdate = (select max(dd.startdate) from defaultwearerprice dd where dd.wearerfunction_id = f.wearerfunction_id and dd.startdate < ?)\n" + 
						"and d.startdate < ?\n" + 
						"and not exists (select dd.defaultwearerprice_id from defaultwearerprice dd where dd.wearerfunction_id = f.wearerfunction_id and dd.startdate >= ?)\n" + 
						"order by f.code";

		return conn.prepareStatement(SQL);
	}
	
	private PreparedStatement preparePriceUpdateAtAnniversaryDateRent(Connection conn) 
			throws SQLException {
		String SQL;
		// The latest price is chosen per combination of changesperweek, typeofrent and
		// invoicefrequencynumber, so one product list line can return several rows, one for each
		// rent variant that has no price starting on or after the date.
		SQL =  "select a.productlistpercustomer_id, null, a.price, " + 
		       "       C.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("C.PRODUCT_ID", "PRODUCT") + ", D.CODE, E.CODE, " +
					 " 		 a.changesperweek, a.typeofrent, a.invoicefrequencynumber " +
					 " from customerrentprice a, productlistpercustomer b, product c, sizedefinition d, finishingmethod e " +
					 " where a.productlistpercustomer_id = b.productlistpercustomer_id and " +
					 "       b.product_id = c.product_id and " + 
					 "       b.sizedefinition_id = d.sizedefinition_id and " +
					 "       b.finishingmethod_id = e.finishingmethod_id and " +
					 "       a.startdate < ? and " +
					 "       a.startdate = (select max(y.startdate) from customerrentprice y " +
					 "                        where y.productlistpercustomer_id = a.productlistpercustomer_id and " +
					 "                             y.startdate < ? and y.changesperweek = a.changesperweek and y.typeofrent = a.typeofrent and " +
					 "                             y.invoicefrequencynumber = a.invoicefrequencynumber) and " + 
					 "        not exists (select x.customerrentprice_id from customerrentprice x " +
					 "                    where x.productlistpercustomer_id = a.productlistpercustomer_id and " +
					 "                          x.startdate >= ? and x.changesperweek = a.changesperweek and x.typeofrent = a.typeofrent and " +
					 "                         x.invoicefrequencynumber = a.invoicefrequencynumber) and " +
					 "       exists (select z.productlistpercustomer_id from productlistpercustomer z " +
					 "                   where a.productlistpercustomer_id = z.productlistpercustomer_id and " +
					 "                         z.dateactive <= ? and ? <= z.dateinactive) and " +
					 "       b.customer_id = ?";
		 
		return conn.prepareStatement(SQL);
	}
	
	private PreparedStatement preparePriceUpdateAtAnniversaryDateRepl(Connection conn) 
			throws SQLException {
		String SQL;
		// Same shape and four parameters as the image care query. The latest price is taken per
		// customer, product and size, so a product only appears if it has no price starting on or
		// after the date.
		SQL =  "select c.product_id, d.sizedefinition_id, a.price, " + 
						"    C.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("C.PRODUCT_ID", "PRODUCT") + ", D.CODE, '' " + 
						"	from customerreplacementprice a, product c, sizedefinition d " +
						"	where a.product_id = c.product_id and " +
						"				a.sizedefinition_id = d.sizedefinition_id and " +
						"				a.startdate < ? and " +
						"				a.startdate = (select max(y.startdate) from customerreplacementprice y " +                
						"											where y.customer_id = a.customer_id and " +
						"														y.product_id = a.product_id and " +
						"														y.sizedefinition_id = a.sizedefinition_id and " +
						"														y.startdate < ?) and " +
						"				not exists (select x.customerreplacementprice_id from customerreplacementprice x " +
						"											where x.customer_id = a.customer_id and " +
						"														x.product_id = a.product_id and " + 
						"														x.sizedefinition_id = a.sizedefinition_id and " +
						"														x.startdate >= ?) and " +
						"				a.customer_id = ?";
	
  return conn.prepareStatement(SQL);
	}
	
	private PreparedStatement preparePriceUpdateAtAnniversaryDateSales(Connection conn) 
			throws SQLException {
		String SQL;
		// Same shape and four parameters as the replacement query, run against sales prices.
		SQL =  "select c.product_id, d.sizedefinition_id, a.price, " + 
						"    C.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("C.PRODUCT_ID", "PRODUCT") + ", D.CODE, '' " + 
						"	from customersalesprice a, product c, sizedefinition d " +
						"	where a.product_id = c.product_id and " +
						"				a.sizedefinition_id = d.sizedefinition_id and " +
						"				a.startdate < ? and " +
						"				a.startdate = (select max(y.startdate) from customersalesprice y " +                
						"											where y.customer_id = a.customer_id and " +
						"														y.product_id = a.product_id and " +
						"														y.sizedefinition_id = a.sizedefinition_id and " +
						"														y.startdate < ?) and " +
						"				not exists (select x.customersalesprice_id from customersalesprice x " +
						"											where x.customer_id = a.customer_id and " +
						"														x.product_id = a.product_id and " + 
						"														x.sizedefinition_id = a.sizedefinition_id and " +
						"														x.startdate >= ?) and " +
						"				a.customer_id = ?";
	
  return conn.prepareStatement(SQL);
	}
	
	private PreparedStatement preparePriceUpdateAtAnniversaryDateWeight(Connection conn) 
			throws SQLException {
		String SQL;
		// Prices are grouped per weighing category and soil, so each soil value gets its own
		// latest price. The soil is the eighth column, after two empty code columns, so that it
		// sits past the same seven leading columns the product queries return.
		SQL =  "select a.weighingcategpercustomer_id, null, a.price, " + 
		 				"				C.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("C.WEIGHINGCATEGORY_ID", "WEIGHINGCATEGORY") + ", '', '', A.SOIL " + 
		 				"	from customerweightprice a, weighingcategpercustomer b, weighingcategory c " +
		 				"	where a.weighingcategpercustomer_id = b.weighingcategpercustomer_id and " +
		 				"				b.weighingcategory_id = c.weighingcategory_id and " +
		 				"				a.startdate < ? and " +
		 				"				a.startdate = (select max(y.startdate) from customerweightprice y " +
		 				"											where y.weighingcategpercustomer_id = a.weighingcategpercustomer_id and " +
		 				"														y.soil = a.soil and " +
		 				"														y.startdate < ?) and " +
		 				"				not exists (select x.customerweightprice_id from customerweightprice x " +
		 				"										where x.weighingcategpercustomer_id = a.weighingcategpercustomer_id and " +
		 				"													x.soil = a.soil and " +
		 				"													x.startdate >= ?) and " +
						"				exists (select z.weighingcategpercustomer_id from weighingcategpercustomer z " +
						"								where a.weighingcategpercustomer_id = z.weighingcategpercustomer_id and " +
						"								z.dateactive <= ? and ? <= z.dateinactive) and " +
		 				"				b.customer_id = ?";
	
  return conn.prepareStatement(SQL);
	}
	
	private PreparedStatement preparePriceUpdateAtAnniversaryWearerEmp(Connection conn) 
			throws SQLException {
		String SQL;
		// Returns one row per wearer employment whose latest price starts before the date and has
		// no later price. The wearer must be active on the date. Parameters: three dates, the
		// active window date twice, then the customer id.
		SQL =  "select b.weareremployment_id, a.price, c.wearernumber, c.fullname, b.sequencenumber " + 
		 				"	from wearerempprice a, weareremployment b, wearer c " +
		 				"	where a.weareremployment_id = b.weareremployment_id and " +
		 				"				b.wearer_id = c.wearer_id and " +
		 				"				a.startdate < ? and " +
		 				"				a.startdate = (select max(y.startdate) from wearerempprice y " +
		 				"											where y.weareremployment_id = a.weareremployment_id and " +
		 				"														y.startdate < ?) and " +
		 				"				not exists (select x.wearerempprice_id from wearerempprice x " +
		 				"										where x.weareremployment_id = a.weareremployment_id and " +
		 				"													x.startdate >= ?) and " +
						"				exists (select z.wearer_id from wearer z " +
						"								where c.wearer_id = z.wearer_id and " +
						"								z.dateactive <= ? and ? <= z.dateinactive) and " +
		 				"				c.customer_id = ?";
	
  return conn.prepareStatement(SQL);
	}
	
	private PreparedStatement preparePriceUpdateAtAnniversaryWearerInv(Connection conn) 
			throws SQLException {
		String SQL;
		// Eight parameters: three price dates, the inventory active window (two), the wearer
		// active window (two), then the customer id. Both the inventory line and its wearer must
		// be active on the date for a row to be returned.
		SQL =  "select b.wearerinventory_id, a.price, d.wearernumber, d.fullname, " + 
						"				P.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") + ", S.CODE, F.CODE " + 
						"	from wearerinvprice a, wearerinventory b, weareremployment c, wearer d, " + 
						"				product p, sizedefinition s, finishingmethod f " +
						"	where a.wearerinventory_id = b.wearerinventory_id and " +
						"				b.weareremployment_id = c.weareremployment_id and " +
						"				c.wearer_id = d.wearer_id and " +
		 				"				b.product_id = p.product_id and " +
		 				"				b.sizedefinition_id = s.sizedefinition_id and " +
		 				"				b.finishingmethod_id = f.finishingmethod_id and " +
		 				"				a.startdate < ? and " +
		 				"				a.startdate = (select max(y.startdate) from wearerinvprice y " +
		 				"											where y.wearerinventory_id = a.wearerinventory_id and " +
		 				"														y.startdate < ?) and " +
		 				"				not exists (select x.wearerinvprice_id from wearerinvprice x " +
		 				"										where x.wearerinventory_id = a.wearerinventory_id and " +
		 				"													x.startdate >= ?) and " +
		 				"				exists (select wi.wearerinventory_id from wearerinventory wi " +
		 				"								where b.wearerinventory_id = wi.wearerinventory_id and " +
		 				"								wi.dateactive <= ? and ? <= wi.dateinactive) and " +
		 				"				exists (select w.wearer_id from wearer w " +
		 				"								where d.wearer_id = w.wearer_id and " +
		 				"								w.dateactive <= ? and ? <= w.dateinactive) and " +
		 				"				d.customer_id = ? ";
	
  return conn.prepareStatement(SQL);
	}
	
	private PreparedStatement preparePriceUpdateAtAnniversaryDateRoute(Connection conn) 
			throws SQLException {
		String SQL;
		// Can return several rows for one route and plant, one per driving day, ordered by
		// drivingday_id. Parameters: route number, then plant id.
		SQL =  "select description from route where routenumber = ? and plant_id = ? order by drivingday_id";
	
  return conn.prepareStatement(SQL);
	}

}
