package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineDetail;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

  /**
   * @return cost center report lines for the Stralfors export
   */
  @Override
  public ArrayList getAllInvoiceLinesForStralforsExportCostReport(long invoiceheaderID, long parentInvoiceHeaderID, Language lang) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    final ArrayList lines = new ArrayList();

    try {
      // Only lines that have cost report info are returned, one row per cost center and week, and
      // type 18 lines are left out. The subtype description falls back to the factory description
      // when no translation exists for the language.
      String sqlStatement =
        "select \n" +
        "        ilp.invoiceline_id, ilv.invoiceline_id,  \n" +
        "        ih.invoiceheader_id, ih.billtocustomer_link_id, ih.deltocustomer_link_id, ih.deltocustomernumber, ih.deltocustomername, \n" +
        "        ih.totalamountexclvat, ih.paythisamount, \n" +
        "        ih.deltostreet, ih.deltostreet2, ih.deltocity, ih.deltocounty, ih.deltostate, ih.deltozipcode, \n" +
        "        ih.invoicecomments, ih.splitupcode, ih.splitupdescription, \n" +
        "        ih.invoicefrequency_id, ifq.invoicefrequencynumber, \n" +
        "        cri.costcenter_link_id, ccl.code, ccl.description, \n" +
        "        il.invoicelinetype_id, ilt.type, \n" +
        "        (select iltd.description from invoicelinetype_desc iltd where iltd.invoicelinetype_id = ilt.invoicelinetype_id and iltd.language_id = ?), \n" +
        "        nvl((select ils_d.description \n" +
        "             from invoicelinesubtype_desc ils_d, invoicelinesubtype ils \n" +
        "            where ils_d.invoicelinesubtype_id = ils.invoicelinesubtype_id \n" +
        "              and ils.invoicelinetype_id = il.invoicelinetype_id \n" +
        "              and ils.subtype = il.invoicelinesubtype \n" +
        "              and ils_d.language_id = ?), \n" +
        "           (select ils.factorydescription \n" +
        "              from invoicelinesubtype ils \n" +
        "             where ils.invoicelinetype_id = il.invoicelinetype_id \n" +
        "               and ils.subtype = il.invoicelinesubtype)) InvoicelineSubtypeDescription, \n" +
        "       il.code, il.description, il.invoicelinesubtype, \n" +
        "        il.price, \n" +
        "        ilp.product_link_id, ilp.productgroupcode, ilp.productgroupdescription, ilp.billingmethod, \n" +
        "        ilp.sizedefinition_link_id, ilp.sizecode, ilp.sizedescription, \n" +
        "        ilp.finishingmethod_id, ilp.finishingmethodcode, ilp.finishingmethoddescription, \n" +
        "        ilp.deliveryschemecode, \n" +
        "        cri.quantity, cri.week, cri.year, cri.amount \n" +
        " from invoiceheader ih, businessunit bu, invoicefrequency ifq, \n" +
        "      invoiceline il left outer join invoicelineproduct ilp on il.invoiceline_id = ilp.invoiceline_id \n" +
        "                     left outer join invoicelinevarious ilv on il.invoiceline_id = ilv.invoiceline_id, \n" +
        "      invoicelinetype ilt, plantinvoicelinetype pilt, \n" +
        "      costreportinfo cri, costcenter_link ccl \n" +
        " where ih.invoiceheader_id = il.invoiceheader_id \n " +
        ((parentInvoiceHeaderID > 0) ?
          "      and ih.parentinvoiceheader_id = ? \n " :
          "      and ih.invoiceheader_id = ? \n ") +
        "      and ih.invoicebusinessunit_id = bu.businessunit_id \n " +
        "       and ih.invoicefrequency_id = ifq.invoicefrequency_id \n " +
        "       and il.invoicelinetype_id = ilt.invoicelinetype_id \n " +
        "       and pilt.plant_id = bu.plant_id \n " +
        "       and pilt.invoicelinetype_id = il.invoicelinetype_id \n " +
        "       and il.invoiceline_id = cri.invoiceline_id \n " +
        "       and cri.costcenter_link_id = ccl.costcenter_link_id \n " +
        "       and ilt.type <> 18 \n ";

      // Rows come out grouped per business unit and delivery customer, then in plant line type
      // sequence, then per week in time order within one line.
      sqlStatement +=
        "order by   bu.code, ih.deltocustomernumber, pilt.sequencenumber, ilp.productgroupcode, il.code, ilp.sizecode, ilp.finishingmethodcode  " +
        ", cri.year, cri.week ";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // The language id is bound twice, first for the type description subselect and then for the
      // subtype description subselect, in the order they appear in the select.
      stmt.setLong(idx++, lang.getID());
      stmt.setLong(idx++, lang.getID());
      // The same branch decides the where clause above, so the third parameter is the parent
      // header id when one is given and the header id otherwise.
      if (parentInvoiceHeaderID > 0) {
        stmt.setLong(idx++, parentInvoiceHeaderID);
      } else {
        stmt.setLong(idx++, invoiceheaderID);
      }
      CostCenterReport ccr = null;
      InvoiceHeader ih = null;
      long id = -1;
      rs = stmt.executeQuery();
      while (rs.next()) {
        idx = 1;
        ccr = new CostCenterReport();
        // The first column is null when the line has no product row, so the type is chosen by that
        // null; a product line skips the various id column to keep idx aligned.
        id = rs.getLong(idx++);
        if (!rs.wasNull()) {
          ccr.setInvoiceLine(new InvoiceLineProduct(id));
          idx++; // skip
        } else {
          ccr.setInvoiceLine(new InvoiceLineVarious(rs.getLong(idx++)));
        }
        ih = new InvoiceHeader(rs.getLong(idx++));
        ih.setDebtor(new Debtor(rs.getLong(idx++)));
        ih.getDebtor().setLanguage(lang);
        ccr.getInvoiceLine().setInvoiceHeader(ih);

        // Without a delivery customer the number and name columns are still consumed so later
        // columns keep their positions.
        id = rs.getLong(idx++);
        if (!rs.wasNull()) {
          ih.setCustomer(new Customer(id));
          ih.getCustomer().setNumber(rs.getLong(idx++));
          ih.getCustomer().setName(rs.getString(idx++));
        } else {
          ih.setCustomer(null);
          idx++; // skip
          idx++; // skip
        }
        ih.setTotalAmountExclVAT(rs.getDouble(idx++));
        ih.setPayThisAmount(rs.getDouble(idx++));
        ih.setDeliveryAddress(new Address());
        ih.getDeliveryAddress().setStreet(rs.getString(idx++));
        ih.getDeliveryAddress().setStreet2(rs.getString(idx++));
        ih.getDeliveryAddress().setCity(rs.getString(idx++));
        ih.getDeliveryAddress().setCounty(rs.getString(idx++));
        ih.getDeliveryAddress().setState(rs.getString(idx++));
        String zipCode = rs.getString(idx++);
        // A null zip code becomes an empty string, so the delivery address never holds a null zip.
        if (rs.wasNull()) {
          ih.getDeliveryAddress().setZipCode("");
        } else {
          ih.getDeliveryAddress().setZipCode(zipCode);
        }
        ih.setInvoiceComments(rs.getString(idx++));
        ih.setSplitUpCode(rs.getString(idx++));
        ih.setSplitUpDesc(rs.getString(idx++));
        ih.setInvoiceFrequency(new InvoiceFrequency(rs.getLong(idx++)));
        ih.getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(idx++));
        // costcenter
        ccr.setCostCenter(new CostCenter(rs.getLong(idx++)));
        ccr.getCostCenter().setCode(rs.getString(idx++));
        ccr.getCostCenter().setDescription(rs.getString(idx++));
        // invoice line type
        ccr.getInvoiceLine().setInvoiceLineType(new InvoiceLineType(rs.getLong(idx++)));
        ccr.getInvoiceLine().getInvoiceLineType().setType(rs.getInt(idx++));
        // For type 11 with easy care the resource text is used instead of the translated type
        // description, and the description column is skipped so the next reads stay aligned.
        if (ccr.getInvoiceLine().getInvoiceLineType().getType() == 11 && hasEasyCare()) {
          // the resource text replaces the type description column
          ccr.getInvoiceLine().getInvoiceLineType().addDescription(new DescriptionObject('X', lang,
                  getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare")));
          idx++; // skip
        } else {
          ccr.getInvoiceLine().getInvoiceLineType().addDescription(new DescriptionObject('X', lang,
                  rs.getString(idx++)));
        }
        ccr.getInvoiceLine().setInvoicelineSubTypeDescription(rs.getString(idx++));

        ccr.getInvoiceLine().setCode(rs.getString(idx++));
        ccr.getInvoiceLine().setDescription(rs.getString(idx++));
        ccr.getInvoiceLine().setInvoiceLineSubType(rs.getLong(idx++));
        ccr.getInvoiceLine().setPrice(rs.getDouble(idx++));
        if (ccr.getInvoiceLine() instanceof InvoiceLineProduct) {
          id = rs.getLong(idx++);
          if (!rs.wasNull()) {
            ((InvoiceLineProduct)ccr.getInvoiceLine()).setProduct(new Product(id));
          } else {
            ((InvoiceLineProduct)ccr.getInvoiceLine()).setProduct(null);
          }
          ((InvoiceLineProduct)ccr.getInvoiceLine()).setProductGroup(new ProductGroup());
          ((InvoiceLineProduct)ccr.getInvoiceLine()).getProductGroup().setCode(rs.getString(idx++));
          ((InvoiceLineProduct)ccr.getInvoiceLine()).getProductGroup().addDescription(new DescriptionObject('X', lang, rs.getString(idx++)));
          ((InvoiceLineProduct)ccr.getInvoiceLine()).setBillingMethod(rs.getInt(idx++));

          // When no size definition is linked the size stays unset and its code and description
          // columns are skipped.
          id = rs.getLong(idx++);
          if (!rs.wasNull()) {
            ((InvoiceLineProduct)ccr.getInvoiceLine()).setSizeDefinition(new SizeDefinition(id));
            ((InvoiceLineProduct)ccr.getInvoiceLine()).getSizeDefinition().setCode(rs.getString(idx++));
            ((InvoiceLineProduct)ccr.getInvoiceLine()).getSizeDefinition().addDescription(new DescriptionObject('X', lang, rs.getString(idx++)));
          } else {
            idx++; //skip sizecode/description
            idx++;
          }
          // finishing method
          id = rs.getLong(idx++);
          if (!rs.wasNull()) {
            ((InvoiceLineProduct)ccr.getInvoiceLine()).setFinishingMethod(new FinishingMethod(id));
            ((InvoiceLineProduct)ccr.getInvoiceLine()).getFinishingMethod().setCode(rs.getString(idx++));
            ((InvoiceLineProduct)ccr.getInvoiceLine()).getFinishingMethod().addDescription(new DescriptionObject('X', lang, rs.getString(idx++)));
          } else {
            idx++; // skip finishing method code and description
            idx++;
          }
          ((InvoiceLineProduct)ccr.getInvoiceLine()).setDeliverySchemeCode(rs.getString(idx++));
        } else {
          // These eleven skips match the product columns from product_link_id to
          // deliveryschemecode; adding or removing a product column in the select means changing
          // this count too.
          idx++; // skip
          idx++;
          idx++;
          idx++;
          idx++;
          idx++;
          idx++;
          idx++;
          idx++;
          idx++;
          idx++;
        }

        ccr.setQuantity(rs.getDouble(idx++));
        ccr.setWeek(rs.getInt(idx++));
        ccr.setYear(rs.getInt(idx++));
        ccr.setAmount(rs.getDouble(idx++));

        lines.add(ccr);
      }
    } catch (Exception e) {
      // Errors are handed to the handler, and whatever lines were read before the failure are
      // still returned.
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return lines;
  }

  /**
   * @param customerID id of the customer
   * @param date any day of the week to cumulate
   * @return list of cost centers, products, sizes, finishing methods and quantities
   */
  @Override
  public ArrayList getCummulatedInvoiceLineInfo(long customerID, Date date) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList lines = new ArrayList();
    // The given date is widened to its whole week; year and week are taken from the same date so
    // the invoice date range and the cost report week refer to one week.
    Date firstDayOfDate = ABSUtil.getDateFirstDayOfWeek(date);
    Date lastDayOfDate = ABSUtil.getDateLastDayOfWeek(date);
    int year = ABSUtil.getYearNumberOfWeek(date);
    int week = ABSUtil.getWeekNumber(date);
    try {
      // Quantities are summed per cost center, product, size and finishing method over the
      // customer's invoices of that week, leaving out credited invoices, credit notes and child
      // headers that are not their own parent.
      String sqlStatement =
          "  SELECT SUM(CRI.QUANTITY), CRI.COSTCENTER_LINK_ID, " +
          "         ILP.PRODUCT_LINK_ID, ILP.SIZEDEFINITION_LINK_ID, ILP.FINISHINGMETHOD_ID " +
          "  FROM INVOICEHEADER IH, INVOICELINE IL, INVOICELINEPRODUCT ILP, COSTREPORTINFO CRI " +
          "  WHERE IL.INVOICELINETYPE_ID = ? and IL.INVOICELINE_ID = ILP.INVOICELINE_ID AND " +
          "        IL.INVOICELINE_ID = CRI.INVOICELINE_ID AND " +
          "        IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID AND " +
          "        IH.INVOICEFREQUENCY_ID = ? AND IH.DELTOCUSTOMER_LINK_ID = ? AND " +
          "        IH.INVOICETYPE = ? AND " +
          "         IH.INVOICEDATE >= ? AND IH.INVOICEDATE <= ? AND " +
          "        IH.STATUS_ID != ? and IH.DOCUMENTTYPE = ? AND " +
          "        (nvl(IH.PARENTINVOICEHEADER_ID, 0) = 0 or " +
          "        IH.PARENTINVOICEHEADER_ID <> IH.INVOICEHEADER_ID) AND " +
          "        nvl(IH.CREDITEDINVOICEHEADER_ID, 0) = 0 AND " +
          "        ih.credited = 0 AND " +
          "        CRI.YEAR = ? AND CRI.WEEK = ?  " +
          "  GROUP BY CRI.COSTCENTER_LINK_ID, ILP.PRODUCT_LINK_ID, ILP.SIZEDEFINITION_LINK_ID, ILP.FINISHINGMETHOD_ID ";


      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, 1); // IL.INVOICELINETYPE_ID = ? and
      stmt.setLong(idx++, 0); //IH.INVOICEFREQUENCY_ID = ? AND
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, 1); // IH.INVOICETYPE = ? AND
      stmt.setDate(idx++, firstDayOfDate);
      stmt.setDate(idx++, lastDayOfDate);
      // Invoices with this status are excluded from the sum.
      stmt.setLong(idx++, AppServer.getInstance().getStatusID("IN", "3",
                getSession().getLocale()));
      stmt.setLong(idx++, 1); // IH.DOCUMENTTYPE = ? AND
      stmt.setInt(idx++, year);
      stmt.setInt(idx++, week);

      rs = stmt.executeQuery();
      while (rs.next()) {
        double qty = rs.getDouble(1);
        // Groups whose quantities cancel out to zero are not returned.
        if (qty == 0) {
          continue;
        }
        CostCenterInvoiceLine ccil = new CostCenterInvoiceLine();
        ccil.setQuantity(qty);
        ccil.setCostCenter(new CostCenter(rs.getLong(2)));

        // Each result row becomes its own product line with exactly one cost center line holding
        // the summed quantity.
        InvoiceLineProduct sumILP = new InvoiceLineProduct();
        sumILP.setProduct(new Product(rs.getLong(3)));
        sumILP.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
        sumILP.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
        ArrayList ccils = new ArrayList();
        ccils.add(ccil);
        sumILP.setAllCostCenterInvoiceLines(ccils);
        lines.add(sumILP);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return lines;
  }

  /**
   * Returns InvoiceLineProduct/InvoiceLineVarious objects holding only their id, without details.
   */
  @Override
  public ArrayList getCollectionSimple(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      // Construct the  JDBC statement.
      String sqlStatement = "select A.INVOICELINE_ID, B.INVOICELINE_ID, C.INVOICELINE_ID FROM INVOICELINE A " +
                            "      left outer join  INVOICELINEPRODUCT B on A.INVOICELINE_ID = B.INVOICELINE_ID " +
                            "      left outer join INVOICELINEVARIOUS C on A.INVOICELINE_ID = C.INVOICELINE_ID " +
                            " WHERE 0=0 ";
      // A null where clause means no criteria, so nothing is bound; the "0=0" lets criteria always
      // be added with AND.
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      sqlStatement = sqlStatement.concat(" ORDER BY A.LINENUMBER ");

      stmt = con.prepareStatement(sqlStatement);
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }

      rs = stmt.executeQuery();

      // The fetch size only sizes the list initially; the list still grows with every row.
      al = new ArrayList(rs.getFetchSize());
      int i = 1;
      long id = 0;
      // The variable is not reset per row, so a row with neither a product nor a various id adds
      // the object of the previous row, or null for the first row.
      InvoiceLine invoiceline = null;
      while (rs.next()) {
        // Push resultset on standard colletion
        id = rs.getLong(1);
        id = rs.getLong(2);
        if (!rs.wasNull()) {
          invoiceline = new InvoiceLineProduct(id);
        }
        id = rs.getLong(3);
        if (!rs.wasNull()) {
          // When both a product and a various row exist, the various line wins.
          invoiceline = new InvoiceLineVarious(id);
        }
        al.add(invoiceline);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // The list is null when the query fails before it is created.
    return al;
  }

  @Override
  public void createInvoiceLineDetail(InvoiceLine invoiceLine, ArrayList invoiceLineDetails) throws ServerArchipelException {
    try {
      Iterator it = invoiceLineDetails.iterator();
      while (it.hasNext()) {
        InvoiceLineDetail ild = (InvoiceLineDetail) it.next();
        // Each detail is linked to the line and its header before it is stored, so details must be
        // created after the line has its header set.
        ild.setInvoiceLine(invoiceLine);
        ild.setInvoiceHeader(invoiceLine.getInvoiceHeader());
        genericCreate(ild);
      }

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
  }

  /**
   * @return total of invoiceLines, only meant for invoiceLine.extend = 'Y'
   */
  @Override
  public double getTotalInvoiceAmount(long invoiceHeaderID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      // The sum is null when no extended line exists, which reads as 0.
      double tia = 0;
      String sqlStatement =
          " SELECT SUM(AMOUNT) FROM INVOICELINE " +
          " where INVOICELINE.INVOICEHEADER_ID = ? AND INVOICELINE.EXTEND = 'Y' ";

      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, invoiceHeaderID);

      rs = stmt.executeQuery();

      if (rs.next()) {
        tia = rs.getDouble(1);
      }
      return tia;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // Reached only after an error was handled, so a failure yields 0 rather than an exception.
    return 0;
  }

  /**
   * @return true when the product, size and finishing method are already invoiced for image care
   *         for the delivery customer between minDate and maxDate
   * @throws ServerArchipelException
   */
  @Override
  public boolean isPlpcAlreadyInvoicedForImageCareInSameWeek(Date minDate, Date maxDate, long delToCustomerID,
                                                             long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
    boolean exists = false;
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement =
              "select ih.invoiceheader_id, ih.invoicenumber \n" +
              "from invoicelineproduct ilp, invoiceline il, invoiceheader ih \n" +
              "where ilp.invoiceline_id = il.invoiceline_id \n" +
              "      and il.invoiceheader_id = ih.invoiceheader_id \n" +
              "      and ih.status_id <> ? \n" +
              "      and ih.deltocustomer_link_id = ? \n" +
              "      and ih.invoicedate >= ? and ih.invoicedate <= ? \n" +
              "      and ilp.product_link_id = ? \n" +
              "      and ilp.sizedefinition_link_id = ? \n" +
              "      and ilp.finishingmethod_id = ? \n" +
              "      and il.invoicelinetype_id = 11 \n" +
              "      and il.invoicelinesubtype >= 19 \n" +
              "      and il.invoicelinesubtype <= 25 \n";

      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setLong(idx++, getCancelledInvoiceStatusID());
      stmt.setLong(idx++, delToCustomerID);
      stmt.setDate(idx++, minDate);
      stmt.setDate(idx++, maxDate);
      stmt.setLong(idx++, productID);
      stmt.setLong(idx++, sizeID);
      stmt.setLong(idx++, finishingMethodID);

      rs = stmt.executeQuery();
      // One matching row is enough; the selected columns are not read.
      if (rs.next()) {
        exists = true;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return exists;
  }

  /**
   * @return cost center of the first invoice line of the header that has one, otherwise null
   */
  @Override
  public CostCenter getFirstCostCenterInvLineForInvHeader(InvoiceHeader invoiceHeader) throws ServerArchipelException {

    ArrayList costCenterAr = new ArrayList();
    CostCenter costCenter = null;
    InvoiceLine invoiceLine = null;
    try {
      ArrayList invLine = invoiceHeader.getInvoiceLines();
      if (invLine != null) {
        Iterator invLineIt = invLine.iterator();
        while (invLineIt.hasNext()) {

          invoiceLine = (InvoiceLine) invLineIt.next();
          // Cost center lines are loaded per invoice line until the first line that has one, so
          // cost is one query per line before the match.
          costCenterAr = getCostCenterInvoiceLines(invoiceLine.getID());
          if (costCenterAr != null) {
            if (costCenterAr.size() > 0) {
              costCenter = ((CostCenterInvoiceLine) costCenterAr.get(0)).getCostCenter();
              break;
            }
          }
        }
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    // Null when the header has no lines, no line has a cost center, or an error was handled.
    return costCenter;
  }

}
