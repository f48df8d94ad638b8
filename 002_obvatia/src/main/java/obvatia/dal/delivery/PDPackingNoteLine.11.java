package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Division;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine {

    private IPDInvoiceHeader pdInvoiceHeader;
@Override
 public ArrayList getAllLinesForStralforsDelNoteAppendix(long invoiceHeaderID, long parentInvoiceHeaderID, Language lang) throws ServerArchipelException {
  // NO TRANSACTION IS NEEDED - NO DATA IS WRITTEN TO THE DATABASE
  Connection con = Transaction.getConnection();
   PreparedStatement stmt = null;
   ResultSet rs = null;
   String sqlStatement = null;
   try {
      ArrayList result = new ArrayList();
      sqlStatement = "select  pnl.packingnoteline_id, pn.packingnote_id, pn.consignmentnote_id, \n       pn.processbusinessunit_id, bu.code, bu.description, \n       bu.division_id, dv.code, \n       (select dvd.description from division_desc dvd where dvd.division_id = bu.division_id and dvd.language_id = ?), \n       bu.plant_id, pl.phoneno, pl.faxno, \n       c.customernumber, \n       (select e.name from customer cust, employee e where cust.customernumber =  \n          (select min(cu.customernumber) from customer cu where cu.defaultbusinessunit_id = c.defaultbusinessunit_id \n          and cu.serviceemployee_id is not null) \n          and cust.serviceemployee_id = e.employee_id) srv_emp_name, \n       ih.invoiceheader_id, ih.parentinvoiceheader_id, ih.invoicenumber, \n       ih.deltocustomer_link_id, ih.deltocustomernumber, ih.deltocustomername, \n       ih.deltostreet, ih.deltostreet2, ih.deltocity, ih.deltocounty, ih.deltostate, ih.deltozipcode, ih.invoicecomments, \n       ih.splitupcode, ih.splitupdescription, \n       ie.PAYBYCUSTOMER_LINK_ID, ie.formlayoutcode,\n       pn.deliverydate, pn.notenumber, pn.origin, pn.totalamount, pn.totalamountexcludingvat, \n       pnl.customcode, pnl.customdescription, \n       p.product_id, p.code, \n       (select pd.description from product_desc pd where pd.product_id = pnl.product_id and pd.language_id = ?), \n       s.sizedefinition_id, s.code, \n       (select sd.description from sizedefinition_desc sd where sd.sizedefinition_id = pnl.sizedefinition_id and sd.language_id = ?), \n       f.finishingmethod_id, f.code, \n       (select fd.description from finishingmethod_desc fd where fd.finishingmethod_id = pnl.finishingmethod_id and fd.language_id = ?), \n       (case when pnl.pricecog is null then pnl.price else pnl.pricecog end) price,\n       pnl.discount, pnl.deliveredamount, pnl.deliveredcogqty, pnl.amount, pn.remark \nfrom invoiceheader ih, invoiceheaderextrainfo ie, \n     packingnote pn, businessunit bu, division dv, plant pl, \n     distributionpoint dp, department d, customer c, \n     packingnoteline pnl, product p, sizedefinition s, finishingmethod f \n";
      // A positive parent id selects every invoice header under that parent; otherwise only the
      // single header invoiceHeaderID is used. The same choice has to be made again when binding.
      if (parentInvoiceHeaderID > 0){
      sqlStatement += "where pnl.invoiceheader_id = ih.invoiceheader_id \n      and ih.invoiceheader_id = ie.invoiceheader_id\n      and ih.parentinvoiceheader_id = ? \n ";
      }
      else {
      sqlStatement += "where pnl.invoiceheader_id = ih.invoiceheader_id \n      and ih.invoiceheader_id = ie.invoiceheader_id\n      and ih.invoiceheader_id = ? \n ";
      }
      // Only packing notes without a consignment note are listed one by one here; a null
      // consignment id becomes 0 or -1 through nvl, so both forms count as "none". Notes that
      // belong to a consignment note come from the grouped branch below.
      sqlStatement = sqlStatement + "      and pn.processbusinessunit_id = bu.businessunit_id \n      and bu.division_id = dv.division_id \n      and bu.plant_id = pl.plant_id \n      and pn.distributionpoint_id = dp.distributionpoint_id \n      and dp.department_id = d.department_id \n      and d.customer_id = c.customer_id \n      and pn.packingnote_id = pnl.packingnote_id \n      and pnl.product_id = p.product_id \n      and pnl.sizedefinition_id = s.sizedefinition_id \n      and pnl.finishingmethod_id = f.finishingmethod_id \n      and ((nvl(pn.consignmentnote_id,0)= 0) or (nvl(pn.consignmentnote_id,-1)=-1)) \n";
      sqlStatement = sqlStatement + "UNION\n";
      // Both UNION branches must return the same number of columns in the same order, because the
      // reading loop walks them with one running index. This branch returns one row per
      // consignment note and product/size/finishing/price, with -1 for the line and note ids, -1
      // or null for invoice header columns, and summed amounts.
      sqlStatement = sqlStatement + "select  -1, -1, pn.consignmentnote_id, \n       pn.processbusinessunit_id, bu.code, bu.description, \n       bu.division_id, dv.code, \n       (select dvd.description from division_desc dvd where dvd.division_id = bu.division_id and dvd.language_id = ?), \n       bu.plant_id, pl.phoneno, pl.faxno \n       , c.customernumber,\n       (select e.name from customer cust, employee e where cust.customernumber =  \n          (select min(cu.customernumber) from customer cu where cu.defaultbusinessunit_id = c.defaultbusinessunit_id \n          and cu.serviceemployee_id is not null) \n          and cust.serviceemployee_id = e.employee_id) srv_emp_name, \n       MAX(pnl.invoiceheader_id), -1, -1, \n       -1, -1, null,\n       null, null, null, null, null, null, null, \n       null, null, \n       -1, null, \n       CN.deliverydate, CN.Consignmentnotenumber, -1, SUM(pn.totalamount), SUM(pn.totalamountexcludingvat), \n       pnl.customcode, pnl.customdescription, \n       p.product_id, p.code, \n       (select pd.description from product_desc pd where pd.product_id = p.product_id and pd.language_id = ?), \n       s.sizedefinition_id, s.code, \n       (select sd.description from sizedefinition_desc sd where sd.sizedefinition_id = s.sizedefinition_id and sd.language_id = ?), \n       f.finishingmethod_id, f.code, \n       (select fd.description from finishingmethod_desc fd where fd.finishingmethod_id = f.finishingmethod_id and fd.language_id = ?), \n      (case when pnl.deliveredcogqty = pnl.deliveredamount then \n      (case when pnl.pricecog is null then 0 else pnl.pricecog end)\n      else\n      (case when pnl.price is null then 0 else pnl.price end)\n      end) price,\n       SUM(pnl.discount), SUM(pnl.deliveredamount), SUM(pnl.deliveredcogqty), SUM(pnl.amount), null \n       \nfrom packingnote pn, businessunit bu, division dv, plant pl, \n     distributionpoint dp, department d, customer c, \n     packingnoteline pnl, product p, sizedefinition s, finishingmethod f \n     , consignmentnote CN, invoiceheader ih\n";
      if (parentInvoiceHeaderID > 0) {
        sqlStatement += "where  ih.invoiceheader_id = pnl.invoiceheader_id\n      and ih.parentinvoiceheader_id = ? \n ";
      } else {
        sqlStatement += "where  ih.invoiceheader_id = pnl.invoiceheader_id\n      and ih.invoiceheader_id = ? \n ";
      }
      sqlStatement = sqlStatement + "      and pn.processbusinessunit_id = bu.businessunit_id \n      and bu.division_id = dv.division_id \n      and bu.plant_id = pl.plant_id \n      and pn.distributionpoint_id = dp.distributionpoint_id \n      and dp.department_id = d.department_id \n      and d.customer_id = c.customer_id \n      and pn.packingnote_id = pnl.packingnote_id \n      and pnl.product_id = p.product_id \n      and pnl.sizedefinition_id = s.sizedefinition_id \n      and pnl.finishingmethod_id = f.finishingmethod_id \n      and pn.consignmentnote_id = CN.Consignmentnote_Id\n";
      // Every column in the second branch that is not aggregated must appear here, including the
      // full price case expression; the grouped rows only merge lines whose price expression gives
      // the same value.
      sqlStatement = sqlStatement + "group by bu.code, pn.processbusinessunit_id, bu.description, bu.division_id, dv.code, bu.plant_id, pl.phoneno, pl.faxno,\n      c.customernumber, c.defaultbusinessunit_id, \n      CN.deliverydate, CN.Consignmentnotenumber, \n      p.code, p.product_id, pnl.customcode, pnl.customdescription,\n      s.code, s.sizedefinition_id,\n      f.code, f.finishingmethod_id,\n      (case when pnl.deliveredcogqty = pnl.deliveredamount then \n      (case when pnl.pricecog is null then 0 else pnl.pricecog end)\n      else\n      (case when pnl.price is null then 0 else pnl.price end)\n      end),pn.consignmentnote_id ";

      // Positions refer to the select list: 5 is bu.code, 13 is c.customernumber, 32 is
      // pn.notenumber, 33 is pn.origin, 40 is p.code, 43 is s.code and 46 is f.code. Adding,
      // removing or moving a select column in either branch of the UNION shifts these and silently
      // changes the sort order.
      sqlStatement += " \norder by 5,13,32,33,40,43,46";

      stmt = con.prepareStatement(sqlStatement);
      // Bind order must follow the placeholders in the text: four language ids for the first
      // branch's description subqueries (division, product, size, finishing), then the header id,
      // then the same five again for the second branch.
      int idx = 1;
      stmt.setLong(idx++, lang.getID());
      stmt.setLong(idx++, lang.getID());
      stmt.setLong(idx++, lang.getID());
      stmt.setLong(idx++, lang.getID());
      if (parentInvoiceHeaderID > 0) {
        stmt.setLong(idx++, parentInvoiceHeaderID);
      } else {
        stmt.setLong(idx++, invoiceHeaderID);
      }
      stmt.setLong(idx++, lang.getID());
      stmt.setLong(idx++, lang.getID());
      stmt.setLong(idx++, lang.getID());
      stmt.setLong(idx++, lang.getID());
      if (parentInvoiceHeaderID > 0) {
        stmt.setLong(idx++, parentInvoiceHeaderID);
      } else {
        stmt.setLong(idx++, invoiceHeaderID);
      }
      PackingNoteLine pnl = null;
      PackingNote pn = null;
      InvoiceHeader ih = null;
      long id = -1;
      rs = stmt.executeQuery();
      while (rs.next()) {
        idx = 1;
        pnl = new PackingNoteLine(rs.getLong(idx++));
        pnl.setPackingNote(new PackingNote(rs.getLong(idx++)));
        pn = pnl.getPackingNote();
        id = rs.getLong(idx++);
        // Consignment note ids of 0 or below, including SQL null, which getLong returns as 0, are
        // stored as -1.
        if (id > 0) {
          pn.setConsignmentNoteID(id);
        } else {
          pn.setConsignmentNoteID(-1);
        }
        pnl.setInvoiceHeader(new InvoiceHeader());
        ih = pnl.getInvoiceHeader();
        ih.setCustomer(new Customer());
        ih.getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(idx++)));
        ih.getCustomer().getDefaultBU().setCode(rs.getString(idx++));
        ih.getCustomer().getDefaultBU().setDescription(rs.getString(idx++));
        ih.getCustomer().getDefaultBU().setDivision(new Division(rs.getLong(idx++)));
        ih.getCustomer().getDefaultBU().getDivision().setCode(rs.getString(idx++));
        ih.getCustomer().getDefaultBU().getDivision().addDescription(new DescriptionObject('X', lang, rs.getString(idx++)));
        ih.getCustomer().getDefaultBU().setPlant(new Plant(rs.getLong(idx++)));
        ih.getCustomer().getDefaultBU().getPlant().setPhoneNo(rs.getString(idx++));
        ih.getCustomer().getDefaultBU().getPlant().setFaxNo(rs.getString(idx++));
        // The column is skipped, but idx has to advance past it so the following reads stay
        // aligned. The next column, srv_emp_name, is stored as the plant name.
        idx++; // skip c.customernumber
        ih.getCustomer().getDefaultBU().getPlant().setName(rs.getString(idx++));
        ih.setID(rs.getLong(idx++));
        id = rs.getLong(idx++);
        // wasNull is checked right after getLong, because getLong returns 0 for a null parent id;
        // without the check the line would show 0 instead of -1.
        if (rs.wasNull()) {
          ih.setParentInvoiceHeaderID(-1);
        } else {
          ih.setParentInvoiceHeaderID(id);
        }
        ih.setInvoiceNumber(rs.getLong(idx++));
        ih.getCustomer().setID(rs.getLong(idx++));
        ih.getCustomer().setNumber(rs.getLong(idx++));
        ih.getCustomer().setName(rs.getString(idx++));
        ih.setDeliveryAddress(new Address());
        ih.getDeliveryAddress().setStreet(rs.getString(idx++));
        ih.getDeliveryAddress().setStreet2(rs.getString(idx++));
        ih.getDeliveryAddress().setCity(rs.getString(idx++));
        ih.getDeliveryAddress().setCounty(rs.getString(idx++));
        ih.getDeliveryAddress().setState(rs.getString(idx++));
        ih.getDeliveryAddress().setZipCodeNotNull(rs.getString(idx++));
        ih.setInvoiceComments(rs.getString(idx++));
        ih.setSplitUpCode(rs.getString(idx++));
        ih.setSplitUpDesc(rs.getString(idx++));
        id = rs.getLong(idx++);
        if (rs.wasNull()) {
          ih.setPayByCustomer(null);
        } else {
          ih.setPayByCustomer(new Customer(id));
        }
        ih.setFormLayoutCode(rs.getString(idx++));
        // ih is replaced by the header loaded through pdInvoiceHeader, so the fields set on it
        // above are dropped. The result set columns are still read above only to keep idx aligned.
        // This runs one extra lookup for every row returned.
        ih = pdInvoiceHeader.getInvoiceHeaderInfoForStralfors(ih.getID(), lang);
        pn.setDeliveryDate(rs.getDate(idx++));
        pn.setNoteNumber(rs.getLong(idx++));
        pn.setOrigin(rs.getInt(idx++));
        pn.setTotalAmount(rs.getDouble(idx++));
        pn.setTotalAmountExcludingVat(rs.getDouble(idx++));
        pnl.setCustomCode(rs.getString(idx++));
        pnl.setCustomDesc(rs.getString(idx++));
        pnl.setProduct(new Product(rs.getLong(idx++)));
        pnl.getProduct().setCode(rs.getString(idx++));
        pnl.getProduct().addDescription(new DescriptionObject('X', lang, rs.getString(idx++)));
        pnl.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        pnl.getSizeDefinition().setCode(rs.getString(idx++));
        pnl.getSizeDefinition().addDescription(new DescriptionObject('X', lang, rs.getString(idx++)));
        pnl.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
        pnl.getFinishingMethod().setCode(rs.getString(idx++));
        pnl.getFinishingMethod().addDescription(new DescriptionObject('X', lang, rs.getString(idx++)));
        // In the grouped branch a null price has already become 0 in SQL, so only rows from the
        // first branch can end up with a null price.
        double price = rs.getDouble(idx++);
        if (!rs.wasNull()) { // the price is set to null if the column is null
          pnl.setPrice(price);
        } else {
          pnl.setPrice(null);
        }
        // Discount is read as a byte; in grouped rows it is a SUM, so totals outside the byte
        // range would not fit.
        pnl.setDiscount(rs.getByte(idx++));
        pnl.setDeliveredAmount(rs.getInt(idx++));
        pnl.setDeliveredCogQty(rs.getInt(idx++));
        pnl.setAmount(rs.getDouble(idx++));
        pn.setRemark(rs.getString(idx++));
        // the line gets the invoice header loaded by pdInvoiceHeader
        pnl.setInvoiceHeader(ih);
        result.add(pnl);
      }
      return result;
    } catch (Exception e) {
      // Errors are passed to ExceptionHandlerServer; if handle returns without throwing, the
      // method returns null rather than a list.
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return null;
  }

  @Override
  public String getConsignmentNoteConnectedNotes(long invoiceHeaderID, long parentInvoiceHeaderID, long consignmentNoteID, Language lang) throws ServerArchipelException {
    // NO TRANSACTION IS NEEDED - NO DATA IS WRITTEN TO THE DATABASE
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    String result = "";
    try {
      // Select the packing note numbers connected to the consignment note
      sqlStatement = "select distinct(pn.notenumber)\n"
          + "from packingnote pn, packingnoteline pnl, status s, invoiceheader ih\n"
          + "where pn.status_id = s.status_id\n"
          + "   and s.code = ? \n"
          + "   and s.statustype = ? \n"
          + "   and pnl.packingnote_id = pn.packingnote_id\n"
          + "   and ih.invoiceheader_id = pnl.invoiceheader_id\n";
      if (parentInvoiceHeaderID > 0) {
        sqlStatement += "      and ih.parentinvoiceheader_id = ? \n ";
      } else {
        sqlStatement += "      and ih.invoiceheader_id = ? \n ";
      }
      sqlStatement += "   and pn.consignmentnote_id = ?    order by pn.notenumber  ";
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // The status code and type are bound here as strings and must match the placeholder order:
      // status code, status type, header id, consignment note id.
      stmt.setString(idx++, "30");
      stmt.setString(idx++, "PN");
      if (parentInvoiceHeaderID > 0) {
        stmt.setLong(idx++, parentInvoiceHeaderID);
      } else {
        stmt.setLong(idx++, invoiceHeaderID);
      }
      stmt.setLong(idx++, consignmentNoteID);
      rs = stmt.executeQuery();
      StringBuilder resultSB = new StringBuilder();
      while (rs.next()) {
        idx = 1;
        if (resultSB.length() > 0) {
          resultSB.append(",");
        }
        resultSB.append(rs.getLong(idx));
      }
      result += resultSB.toString();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }

  @Override
  public double getConsignmentNoteTotalAmount(long consignmentNoteID, long invoiceHeaderID, long parentInvoiceHeaderID) throws ServerArchipelException {
    // NO TRANSACTION IS NEEDED - NO DATA IS WRITTEN TO THE DATABASE
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    double result = 0.0d;
    try {
      sqlStatement = "select sum(pn.totalamountexcludingvat)\n"
          + "           from packingnote pn\n"
          + "           where pn.notenumber in (select  distinct pn.notenumber \n"
          + "           from packingnote pn, status s, invoiceheader ih ,  packingnoteline pnl\n"
          + "           where pn.consignmentnote_id = ?\n"
          + "              and pn.status_id = s.status_id \n"
          + "              and s.code = ? \n"
          + "              and s.statustype = ?\n";
      if (parentInvoiceHeaderID > 0) {
        sqlStatement += "      and ih.parentinvoiceheader_id = ? \n ";
      } else {
        sqlStatement += "      and ih.invoiceheader_id = ? \n ";
      }
      sqlStatement += "           and pn.packingnote_id = pnl.packingnote_id\n"
          + "           and pnl.invoiceheader_id = ih.invoiceheader_id)";
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // The consignment note id comes first here, unlike getConsignmentNoteConnectedNotes, because
      // its placeholder comes first in this statement.
      stmt.setLong(idx++, consignmentNoteID);
      stmt.setString(idx++, "30");
      stmt.setString(idx++, "PN");
      if (parentInvoiceHeaderID > 0) {
        stmt.setLong(idx++, parentInvoiceHeaderID);
      } else {
        stmt.setLong(idx++, invoiceHeaderID);
      }
      rs = stmt.executeQuery();
      if (rs.next()) {
        idx = 1;
        result = rs.getDouble(idx);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return 0.0d;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;

  }
  
  @Override
  public RouteControl getRouteControlPerPackingNoteLine(long pnlID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement =
      "select PN.ROUTECONTROL_ID\n" +
      "        from PACKINGNOTELINE PNL, PACKINGNOTE PN\n" +
      "        where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID AND PN.ROUTECONTROL_ID IS NOT NULL AND  PNL.PACKINGNOTELINE_ID = ?";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, pnlID);
      RouteControl rc = null;
      rs = stmt.executeQuery();
      if (rs.next()) {
        rc = new RouteControl(rs.getLong(1));
      }
      return rc;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return null;
  }

}
