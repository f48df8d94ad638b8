package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CostCenter;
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine
{

  @Override
  public long getInvoiceLineForLossCharge(long wiID) throws ServerArchipelException
  {
    Connection   con    = Transaction.getConnection();
    PreparedStatement     stmt   = null;
    ResultSet    rs     = null;
    long invoiceID = 0;

    try
    {
      String sqlStatement = " select  uifi.losschargeinvoiceline_id from uniqueitemnonpool uinp, uniqueitemfixedinfo uifi "
     		            + " where uinp.wearerinventory_id = ? and "
     		            + "  uinp.uniqueitem_id = uifi.uniqueitem_id and uifi.losschargeinvoiceline_id > 0 \n"
    		            + "UNION \n"
    		            + " select nu.losschargeinvoiceline_id from nonuniqueitem nu where nu.wearerinventory_id = ? and nu.losschargeinvoiceline_id > 0 ";
      
      stmt = con.prepareStatement( sqlStatement );

      stmt.setLong( 1, wiID );
      stmt.setLong( 2, wiID );

      rs = stmt.executeQuery();

      // The first query collects loss charge lines from unique items and from non-unique items.
      // When more than one distinct line id is found, the result is -1.
      if( rs.next() )
      {
        invoiceID = rs.getLong( 1 );
        if( rs.next() )
        {
          invoiceID = -1;
          return invoiceID;
        }
      }
      
      rs.close();
      stmt.close();
      
      sqlStatement = " select distinct ri.losschargeinvoiceline_id from raggeditem ri, weareremployment_link wel, wearerinventory wi " 
                   + "  where ri.losschargeinvoiceline_id <> 0 and ri.weareremployment_link_id = wel.weareremployment_link_id and " 
                   + " wel.weareremployment_id = wi.weareremployment_id " 
                   + " and  wi.wearerinventory_id = ? ";
      
      stmt = con.prepareStatement(sqlStatement);
      
      stmt.setLong(1, wiID);
      rs = stmt.executeQuery();
      
      // Raggeditem lines count as well. A line found here while a positive id is already known, or
      // a second row here, also gives -1. When nothing is found anywhere, the result stays 0.
      if (rs.next())
      {
        if (invoiceID > 0)
        {
          invoiceID = -1;
          return invoiceID;
        }
        
        invoiceID = rs.getLong(1);
          if( rs.next() ) {
            invoiceID = -1;
            return invoiceID;
          }
      }
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( rs, stmt );
    }

    return invoiceID;
  }

  @Override
  public ArrayList getInvoiceLinesCorrection( InvoiceHeader invoiceHeader ) throws ServerArchipelException
  {
    Connection   con    = Transaction.getConnection();
    PreparedStatement     stmt   = null;
    ResultSet    rs     = null;

    ArrayList lines = new ArrayList();

    // This is the status id of settled invoices, for status code "IN" and "2", and it is bound as
    // the fourth parameter.
    long settledStatusID = AppServer.getInstance().getStatusID( "IN", "2", getSession().getLocale() );

    try {
      // The NOT EXISTS clause leaves out corrections whose credited invoice is already credited
      // for the same customer and period.
      String sqlStatement = "select ILP.PRODUCT_LINK_ID, ILP.SIZEDEFINITION_LINK_ID, ILP.FINISHINGMETHOD_ID,\n" + 
    		                "       ILP.DELIVERYSCHEMECODE, CRI.COSTCENTER_LINK_ID, CRI.YEAR, CRI.WEEK, il.price, SUM(CRI.QUANTITY)\n" + 
    		                "from INVOICELINEPRODUCT ILP, INVOICELINE IL, COSTREPORTINFO CRI, INVOICEHEADER correctionIH\n" + 
    		                "WHERE IL.INVOICEHEADER_ID  = correctionIH.INVOICEHEADER_ID AND \n" + 
    		                "      correctionIH.INVOICETYPE = ? AND correctionIH.DELTOCUSTOMER_LINK_ID = ? AND\n" + 
    		                "      correctionIH.INVOICEBUSINESSUNIT_ID = ? AND correctionIH.STATUS_ID = ? AND\n" + 
    		                "      correctionIH.STARTDATE = ? AND correctionIH.ENDDATE = ? AND\n" + 
    		                "      not EXISTS (select finalCreditedIH.INVOICEHEADER_ID from INVOICEHEADER finalCreditedIH \n" + 
    		                "              where finalCreditedIH.INVOICEHEADER_ID = correctionIH.creditedINVOICEHEADER_ID AND finalCreditedIH.CREDITED > 0 AND \n" + 
    		                "              finalCreditedIH.DELTOCUSTOMER_LINK_ID = correctionIH.DELTOCUSTOMER_LINK_ID and\n" + 
    		                "              finalCreditedIH.startdate  = correctionIH.startdate and finalCreditedIH.enddate = correctionIH.enddate) AND\n" + 
    		                "     \n" + 
    		                "     ILP.INVOICELINE_ID = IL.INVOICELINE_ID AND \n" + 
    		                "     CRI.INVOICELINE_ID = IL.INVOICELINE_ID AND IL.INVOICELINETYPE_ID = ? \n" + 
    		                "    -- AND IL.INVOICELINESUBTYPE = 7 \n" + 
    		                "          \n" + 
    		                "\n" + 
    		                "GROUP BY ILP.PRODUCT_LINK_ID, ILP.SIZEDEFINITION_LINK_ID, ILP.FINISHINGMETHOD_ID,\n" + 
    		                "ILP.DELIVERYSCHEMECODE, CRI.COSTCENTER_LINK_ID, CRI.YEAR, CRI.WEEK, il.price\n" + 
    		                "ORDER BY ILP.PRODUCT_LINK_ID, ILP.SIZEDEFINITION_LINK_ID, ILP.FINISHINGMETHOD_ID,\n" + 
    		                "ILP.DELIVERYSCHEMECODE, CRI.COSTCENTER_LINK_ID, CRI.YEAR, CRI.WEEK, il.price";

      stmt = con.prepareStatement( sqlStatement );

      // Parameter 1 restricts the query to correction headers of invoice type 6. Parameter 7 keeps
      // only invoice line type 1.
      stmt.setInt ( 1, 6 );
      stmt.setLong( 2, invoiceHeader.getCustomer().getID() );
      stmt.setLong( 3, invoiceHeader.getInvoiceBusinessUnit().getID() );
      stmt.setLong( 4, settledStatusID );
      stmt.setDate( 5, invoiceHeader.getStartDate() );
      stmt.setDate( 6, invoiceHeader.getEndDate() );

      stmt.setInt( 7, 1 );
      
      rs = stmt.executeQuery();

      InvoiceLineProduct line = null;
      CostCenterReport   ccr  = null;

      // Each grouped row gives its own line, carrying a single cost center report, so the same
      // product can appear more than once, split by cost center, week and price.
      while( rs.next() )
      {
        line = new InvoiceLineProduct();

        line.setProduct( new Product( rs.getLong( 1 ) ) );
        line.setSizeDefinition( new SizeDefinition( rs.getLong( 2 ) ) );
        line.setFinishingMethod( new FinishingMethod( rs.getLong( 3 ) ) );

        line.setDeliverySchemeCode( rs.getString( 4 ) );
        
        ccr = new CostCenterReport();
        ccr.setCostCenter( new CostCenter( rs.getLong( 5 ) ) );
        ccr.setYear( rs.getInt( 6 ) );
        ccr.setWeek( rs.getInt( 7 ) );
        
        line.setPrice( rs.getDouble( 8 ) );
        
        ccr.setQuantity( rs.getLong( 9 ) );
          
        line.setAllCostCenterReportLines( new ArrayList() );
        line.getAllCostCenterReportLines().add( ccr );

        lines.add( line );
      }
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( rs, stmt );
    }

    return( lines );
  }

  @Override
  public ArrayList getAllInvoiceLinesForStralforsExport( long invoiceHeaderID, long parentInvoiceHeaderID, boolean isLayout2, 
      int selectType, Language lang, boolean loadCostReportLines ) throws ServerArchipelException {
    // This overload never sums up lines.
    return( getAllInvoiceLinesForStralforsExport( invoiceHeaderID, parentInvoiceHeaderID, isLayout2, 
        selectType, lang, loadCostReportLines, false ) );
  }
  
  @Override
  public ArrayList getAllInvoiceLinesForStralforsExport( long invoiceHeaderID, long parentInvoiceHeaderID, boolean isLayout2, 
      int selectType, Language lang, boolean loadCostReportLines, boolean sumUpLines ) throws ServerArchipelException {
    Connection   con    = Transaction.getConnection();
    PreparedStatement     stmt   = null;
    ResultSet    rs     = null;

    ArrayList lines = new ArrayList();

    long prevCustID = -1;
    
    try
    {
      String sqlStatement = "select ilp.invoiceline_id, ilv.invoiceline_id, ih.invoiceheader_id, \n" + 
                            "        il.code, il.description, ilt.invoicelinetype_id, ilt.type, il.invoicelinesubtype,  \n" + 
                            "        il.billedqty, il.price, il.discountpercentage, il.amount  \n" + 
                            "        , (case when il.invoicelinetype_id = "
                                             + 12 + "  or il.invoicelinetype_id = " + 6 + " then \n" + 
                            "            (select coalesce(ilstd.description, ilst.factorydescription)\n" + 
                            "                    from  invoicelinesubtype ilst, invoicelinesubtype_desc ilstd\n" + 
                            "                    where il.invoicelinesubtype = ilst.subtype\n" + 
                            "                          and ilst.invoicelinesubtype_id = ilstd.invoicelinesubtype_id\n" +
                            "\t\t\t\t\t\t\t\t\t\t\t\t\t and il.invoicelinetype_id = ilst.invoicelinetype_id\n" + 
                            "                          and ilstd.Language_Id = ? )\n" +
                            "            else (select iltd.description from invoicelinetype_desc iltd \n" + 
                            "                            where iltd.invoicelinetype_id = ilt.invoicelinetype_id and iltd.language_id = ?)  \n" +  
                            "          end)  \n" +  
                            "        , (select iltd.description from invoicelinetype_desc iltd \n" + 
                            "                                    where iltd.invoicelinetype_id = ilt.invoicelinetype_id and iltd.language_id = ?)" +  
                        "        , ilv.percentage  \n" + 
                            "        , ilp.product_link_id, ilp.productgroupcode, ilp.productgroupdescription, ilp.billingmethod  \n" + 
                            "        , ilp.sizedefinition_link_id, ilp.sizecode, ilp.sizedescription  \n" + 
                            "        , ilp.finishingmethod_id, ilp.finishingmethodcode, ilp.finishingmethoddescription  \n" + 
                            "        , ilp.deliveryschemecode \n" + 
                            "        , (select MAX(tiv.percentage) from invoiceheader tih, invoiceline til, invoicelinevarious tiv \n" + 
                            "          where "

          + (invoiceHeaderID > 0 ? "                tih.invoiceheader_id = " + invoiceHeaderID + " and \n "
                      : "                tih.parentinvoiceheader_id = " + parentInvoiceHeaderID + " and \n ")

          + "                tih.invoiceheader_id = til.invoiceheader_id and \n " 
          			  + "                til.invoiceline_id = tiv.invoiceline_id and \n " 
          		  + "                til.code = il.taxgroupcode and \n " 
          		  + "                til.invoicelinetype_id = " + 18 + " ) "
          		  + "\t\t\t\t, delto.customer_id " 
                     + "from invoiceline il left outer join invoicelineproduct ilp on il.invoiceline_id = ilp.invoiceline_id \n" + 
                            "                     left outer join invoicelinevarious ilv on il.invoiceline_id = ilv.invoiceline_id \n" + 
                            "      , invoiceheader ih, businessunit ibu \n" + 
                            "      , plantinvoicelinetype pilt, invoicelinetype ilt \n" + 
                            "      , customer delto, businessunit bu \n" + 
                            " where il.invoiceheader_id = ih.invoiceheader_id \n" + 
                            "       and ih.invoicebusinessunit_id = ibu.businessunit_id \n" + 
                            "       and ibu.plant_id = pilt.plant_id \n" + 
                            "       and pilt.invoicelinetype_id = il.invoicelinetype_id \n" + 
                            "       and ilt.invoicelinetype_id = il.invoicelinetype_id \n" + 
                            "       and delto.customer_id = ih.deltocustomer_link_id \n" + 
                            "       and delto.defaultbusinessunit_id = bu.businessunit_id \n ";

      // The filter and the parameter order have to match the bindings below: three language ids,
      // then one header or parent id, then selectType whenever it is non-zero. A positive
      // selectType keeps only that type, and a negative one excludes the type equal to that same
      // negative value.
      if( invoiceHeaderID > 0 )
      {
        sqlStatement += " and ih.invoiceheader_id = ? ";
        if( selectType  > 0 ) sqlStatement += "      and ilt.type = ? \n ";
        if( selectType  < 0 ) sqlStatement += "      and ilt.type <> ? \n ";
      }
      else
      {
        // With no header id and selectType 18, the parent id is matched directly against
        // invoiceheader_id. Otherwise the children of the parent are selected, excluding the
        // parent header itself.
        if( selectType == 18 )
          sqlStatement += " and ih.invoiceheader_id = ? and ilt.type = ? \n ";
        else
        {
          sqlStatement += " and ih.parentinvoiceheader_id = ? and ih.invoiceheader_id <> ih.parentinvoiceheader_id ";
          if( selectType  > 0 ) sqlStatement += "      and ilt.type = ? \n ";
          if( selectType  < 0 ) sqlStatement += "      and ilt.type <> ? \n ";
        }
      }

      // The split-up code is part of the sort only when invoiceHeaderID is negative. The last sort
      // key is the earliest year*100+week of the line's cost reports, so week 5 of a year maps to
      // year*100+5.
      sqlStatement += "order by " + ( isLayout2 ? " ih.invoicenumber, " : " " )

                  + "   bu.code, ih.deltocustomernumber,"

                  + ( invoiceHeaderID < 0 ? "ih.splitupcode," : "" )

                  + " pilt.sequencenumber, ilp.productgroupcode, il.code, ilp.sizecode, ilp.finishingmethodcode " 
                    + " , (select min(cri.year*100 + cri.week) from costreportinfo cri where cri.invoiceline_id = il.invoiceline_id) ";

      stmt = con.prepareStatement( sqlStatement );

      int idx = 1;
      
      stmt.setLong ( idx++, lang.getID() );
      stmt.setLong ( idx++, lang.getID() );
      stmt.setLong ( idx++, lang.getID() );
      if( invoiceHeaderID > 0 ) stmt.setLong( idx++, invoiceHeaderID       );
      else                      stmt.setLong( idx++, parentInvoiceHeaderID );

      if( selectType != 0 ) stmt.setInt( idx++, selectType );


      InvoiceLine line = null;
      InvoiceLine prevLine = null;
      long id = -1;
      double price = 0;
      
      rs = stmt.executeQuery();

      while( rs.next() ) {

        idx = 1;
        
        // Each row comes from an outer join to both the product and the various detail tables. A
        // non-null first column marks a product line, whose id is then read from that column. In
        // that case the second id column is skipped so that idx stays aligned with the select
        // list.
        id = rs.getLong( idx++ );
        if( !rs.wasNull() ) {
          line = new InvoiceLineProduct( id );
          idx++;
        }
        else
        {
          id = rs.getLong( idx++ );
          line = new InvoiceLineVarious( id );
          
        }

        line.setInvoiceHeader( new InvoiceHeader( rs.getLong( idx++ ) ) );

        line.setCode             ( rs.getString( idx++ ) );
        line.setDescription      ( rs.getString( idx++ ) );
        line.setInvoiceLineType  ( new InvoiceLineType( rs.getLong( idx++ ) ) );
        line.getInvoiceLineType().setType( rs.getInt( idx++ ) );

        line.setInvoiceLineSubType( rs.getLong( idx++ ) );
        line.setBilledQty        ( rs.getDouble( idx++ ) );

        price = rs.getDouble( idx++ );
        if( !rs.wasNull() ) line.setPrice( price );
        else 
          line.setPrice( 0 );
        line.setDiscountPercentage ( rs.getDouble( idx++ ) );
        line.setAmount             ( rs.getDouble( idx++ ) );
        
        // For a type 11 line with easy care, the description column is skipped and a resource text
        // is used in its place. The idx++ in this branch keeps every later column read at the
        // right position.
        if (line.getInvoiceLineType().getType() ==  11 && hasEasyCare())
        {
          line.getInvoiceLineType().addDescription(new DescriptionObject('X', lang, getResourceBundle("InvoiceLineType_Res").
                getString("invoiceLineTypeEasyCare")));
          
          idx++;
        }
        else
           line.getInvoiceLineType().addDescription   ( new DescriptionObject( 'X', lang, rs.getString( idx++ ) ) );
        
        line.setInvoicelineSubTypeDescription( rs.getString( idx++ ) );
        
        // The percentage column is always in the select list, so it is consumed even for product
        // lines. Otherwise the product columns would be read one position too early.
        if( line instanceof InvoiceLineVarious )
          ( ( InvoiceLineVarious ) line ).setPercentage( rs.getDouble( idx++ ) );
        else
          idx++;
        
        // Only product lines read the product, size, finishing and delivery scheme columns.
        // Various lines leave idx in front of those columns, and the next read lands on the first
        // of them rather than on the tax percentage.
        if( line instanceof InvoiceLineProduct )
        {
          id = rs.getLong( idx++ );
          if( !rs.wasNull() )
            ( ( InvoiceLineProduct ) line ).setProduct( new Product( id ) );
          else
          {
            ( ( InvoiceLineProduct ) line ).setProduct( null );
          }
          
          ( ( InvoiceLineProduct ) line ).setProductGroup        ( new ProductGroup() );
          ( ( InvoiceLineProduct ) line ).getProductGroup().setCode( rs.getString( idx++ ) );
          ( ( InvoiceLineProduct ) line ).getProductGroup().addDescription( new DescriptionObject( 'X', lang, rs.getString( idx++ ) ) );
          ( ( InvoiceLineProduct ) line ).setBillingMethod( rs.getInt( idx++ ) );
          
          // When the size id is null, its code and description columns are stepped over with two
          // increments. The finishing method columns follow the same rule.
          id = rs.getLong( idx++ );
          if( !rs.wasNull() ) {
            ( ( InvoiceLineProduct ) line ).setSizeDefinition(  new SizeDefinition( id ) );
            ( ( InvoiceLineProduct ) line ).getSizeDefinition().setCode( rs.getString( idx++ ) );
            ( ( InvoiceLineProduct ) line ).getSizeDefinition().addDescription( new DescriptionObject( 'X', lang, rs.getString( idx++ ) ) );
          } else {
            idx++;
            idx++;
          }
          
          
          id = rs.getLong( idx++ );
          if( !rs.wasNull() ) {
            ( ( InvoiceLineProduct ) line ).setFinishingMethod(  new FinishingMethod( id ) );
            ( ( InvoiceLineProduct ) line ).getFinishingMethod().setCode( rs.getString( idx++ ) );
            ( ( InvoiceLineProduct ) line ).getFinishingMethod().addDescription( new DescriptionObject( 'X', lang, rs.getString( idx++ ) ) );
          } else {
            idx++;
            idx++;
          }
          
          ( ( InvoiceLineProduct ) line ).setDeliverySchemeCode( rs.getString( idx++ ) );
          
        }
        
        // This is the highest tax percentage among type 18 lines of the same header or parent,
        // matched on tax group code. With no matching tax line the value is null, and it is then
        // stored as 0.
        double prc = rs.getDouble( idx++ );
        if( rs.wasNull() )
          line.setAdjustmentBilledQty( 0 );
        else
          line.setAdjustmentBilledQty( prc );
        
        long custID = rs.getLong( idx++ );
        
        if (loadCostReportLines) {
          line.setAllCostCenterReportLines( getCostReportInfoInvoiceLineRecordsForStralforsExport(line.getID()) );
        } else {
          line.setAllCostCenterReportLines( null );
        }
          
        // now try to decide if we should add this line or should
        // add at the end  the quantity of the previous line
        // that is, try to sum up this line with the previous line 
        
        boolean changed = true;
  
        // Summing only takes place between consecutive product lines. The result set is ordered by
        // customer, sequence, product group and code, so equal lines sit next to each other. A
        // various line in between ends a run, because it is never stored as prevLine.
        if (sumUpLines && prevLine != null && 
            prevLine instanceof InvoiceLineProduct && line instanceof InvoiceLineProduct) { 
  
          InvoiceLineProduct prevILP = (InvoiceLineProduct) prevLine;
          InvoiceLineProduct  nowILP = (InvoiceLineProduct) line;
          
          // Lines merge only when they share the customer, the line type, the same non-null
          // product and delivery scheme, and exactly equal price and discount, since the doubles
          // are compared with ==.
          if (prevCustID == custID && 
              prevILP.getInvoiceLineType().getID() == nowILP.getInvoiceLineType().getID() &&
              prevILP.getProduct() != null && nowILP.getProduct() != null &&
              prevILP.getProduct().getID() == nowILP.getProduct().getID() &&
              prevILP.getDeliverySchemeCode() != null && nowILP.getDeliverySchemeCode() != null &&
              prevILP.getDeliverySchemeCode().equals(nowILP.getDeliverySchemeCode()) &&
              prevILP.getPrice() == nowILP.getPrice() &&
              prevILP.getDiscountPercentage() == nowILP.getDiscountPercentage()) {
                      
              // Quantity and amount are added into the first line of the run. For example,
              // quantities 3 and 2 with amounts 30.0 and 20.0 give 5 and 50.0 on prevLine.
              prevLine.setBilledQty  (prevLine.getBilledQty()   + line.getBilledQty());
              prevLine.setAmount     (prevLine.getAmount()      + line.getAmount());
              // cost report lines are only present when they were loaded
              if (prevLine.getAllCostCenterReportLines() != null && line.getAllCostCenterReportLines() != null) {
                prevLine.getAllCostCenterReportLines().addAll(line.getAllCostCenterReportLines());
              }
              
              // The merged line is still added to the result, but with id -1, so callers have to
              // skip it. prevLine stays unchanged, which lets a third equal line fold into the
              // same first line.
              line.setID(-1);
              changed = false;
          }
        }
            
        // prevLine and prevCustID only move forward on a line that was not merged away.
        if (changed) {
          prevLine     = line;
          prevCustID   = custID;
        }
    
        lines.add( line );
        
      } // repeat for every InvoiceLine

    }
    catch( SQLException e ) {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( rs, stmt );
    }
    
    return( lines );
  }

  /**
   * Cost reports of one invoice line are summed per year and week, in ascending order.
   */
  private ArrayList getCostReportInfoInvoiceLineRecordsForStralforsExport( long  invoicelineID ) throws ServerArchipelException
  {
    Connection   con    = Transaction.getConnection();
    PreparedStatement     stmt   = null;
    ResultSet    rs     = null;

    ArrayList lines = new ArrayList();

    try
    {
      String sqlStatement = 
          "select cri.year, cri.week, sum(cri.quantity), sum(cri.amount) \n" +
          " from costreportinfo cri \n" + 
          " where cri.invoiceline_id = ? \n"  +
          " group by cri.year, cri.week \n" + 
          " order by cri.year, cri.week ";
      
      stmt = con.prepareStatement( sqlStatement );

      int idx = 1;
      stmt.setLong ( idx++, invoicelineID );

      CostCenterReport line = null;

      rs = stmt.executeQuery();

      while( rs.next() )
      {
        idx = 1;
        
        line = new CostCenterReport();
        
        line.setYear( rs.getInt( idx++ ) );
        line.setWeek( rs.getInt( idx++ ) );
        
        line.setQuantity( rs.getDouble( idx++ ) );
        
        line.setAmount( rs.getDouble( idx++ ) );

        lines.add( line );
      }
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( rs, stmt );
    }

    return( lines );
  }

} // PDInvoiceLine...
