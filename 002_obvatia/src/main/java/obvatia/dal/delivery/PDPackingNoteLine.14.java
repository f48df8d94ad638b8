package obvatia.dal.delivery;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements
            IPDPackingNoteLine

    {

        private IPDSizeDefinition pdSizeDefinition;

        /**
         * Sums standard and delivered amounts over the distribution point's packing notes for the
         * given delivery date, limited to one product, size and finishing method.
         */
        @Override
        public int[]  computePrevStdAndNormAmounts(    long distributionPointId,
                                                 long productId,
                                                 long sizeId,
                                                 long finishingMethodId,
                                                 Date stockCountDate          ) throws ServerArchipelException {


                Connection          con         = Transaction.getConnection();
                PreparedStatement   stmt        = null;
                ResultSet           rs          = null;
                int                 ret[]       =   new int[2];


                try
                    {
                    String sqlStatement =
                    "SELECT SUM(l.standardamount), SUM(l.deliveredamount) \n" +
                    "FROM packingnote n, status s, packingnoteline l \n" +
                    "WHERE n.packingnote_id = l.packingnote_id \n" +
                    "      AND n.status_id = s.status_id \n" +
                    "      AND n.distributionpoint_id = ? \n" +
                    "      AND n.deliverydate = ? \n" +
                    "      AND s.statustype = ? AND s.code <> ? \n" +
                    "      AND l.product_id = ? \n" +
                    "      AND l.sizedefinition_id = ? \n" +
                    "      AND l.finishingmethod_id = ? ";

                    stmt = con.prepareStatement( sqlStatement );

                    int idx = 1;
                    stmt.setLong( idx++ , distributionPointId  );
                    stmt.setDate( idx++ , stockCountDate  );
                    stmt.setString( idx++ , "PN"  );
                    stmt.setString( idx++ , "40" );

                    
                    stmt.setLong( idx++ , productId  );
                    stmt.setLong( idx++ , sizeId  );
                    stmt.setLong( idx++ , finishingMethodId  );

                    rs = stmt.executeQuery();

                    // An aggregate without GROUP BY always yields one row; when nothing matches
                    // the sums are NULL and getInt turns them into 0, so both entries stay 0.
                    if ( rs.next() )
                            {
                            idx = 1;
                            for ( int i = 0; i < ret.length; i++)
                                ret[i] = rs.getInt( idx++ );
                            }
                    }
                catch (Exception e)
                    {
                    ExceptionHandlerServer.handle( e );
                    }
                finally
                    {
                    DbUtils.close( rs , stmt );
                    }

                // On an error the handler is called and whatever was filled so far is returned, by
                // default {0, 0}.
                return ret;

                }


        /**
         * Loads All the PackingNoteLines along with the associated ProductListPerCustomer according to the Customer Product Size and FinishingMethod
         * of each tuple of the ResultSet
         */
        @Override
        public ArrayList loadAllForPackingAssistant(    long packingNoteID,
                                                        boolean setQtyToDeliver,
                                                        boolean cleanCount,
                                                        boolean onlyActivePLPC)
                        throws ServerArchipelException                                                        
          {

          Connection            con             =   Transaction.getConnection();
          PreparedStatement     stmt            =   null;
          ResultSet             rs              =   null;
          
          PreparedStatement     stmtPLPC        =   null;
          ResultSet             rsPLPC          =   null;
          Date                  pnDate          =   null;

          ArrayList             al              =   null;
          // Language and star size are read once so every row and every fallback lookup uses the
          // same values.
          long                  languageID      =   getSession().getCurrentLanguage().getID();
          long                  sizeStarID      =   pdSizeDefinition.getSizeStarID();


          try
              {        
               // The DECODE falls back to the product's own minimum and maximum when the
               // per-customer value is 0 or NULL, so a customer entry of 0 never means "no
               // quantity" here.
               stmtPLPC = con.prepareStatement(                
              " select /*+index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ " +
              "PLPC.PRODUCTLISTPERCUSTOMER_ID, " +
               "PLPC.CHARGEWASHESONLYFORCOG, " +
               "PLPC.CODEUNIQUELY, " +
               "DECODE( PLPC.MINQTYTODELIVER, 0, P.MINQTYTODELIVER" +
               ", NULL, P.MINQTYTODELIVER" +
               ", PLPC.MINQTYTODELIVER )"
               +
               ", " +
               "DECODE(PLPC.MAXQTYTODELIVER, 0, P.MAXQTYTODELIVER" +
               ", " +
               "NULL, P.MAXQTYTODELIVER" +
               ", PLPC.MAXQTYTODELIVER)"

               + " " +
               " from PRODUCT P, PRODUCTLISTPERCUSTOMER PLPC " +
               "  where PLPC.CUSTOMER_ID = ? and " +
               " PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? " + " and PLPC." +
               "FINISHINGMETHOD_ID = ?" + " AND PLPC.PRODUCT_ID=P.PRODUCT_ID "  +
               ((cleanCount)?"and PLPC.CLEANCOUNT='Y'":"") +
               ((onlyActivePLPC)?" AND PLPC.DATEACTIVE <= ? AND PLPC.DATEINACTIVE > ? ":" ")
               );

              String sqlStatement =
              "SELECT A.PACKINGNOTELINE_ID,"                        +
                        "A.PACKINGSEQUENCE, "                  +
                        "P.PRODUCT_ID,  "                  +
                        "P.CODE, "                        +
                        getCFsDescriptionSubSelect( "P.PRODUCT_ID", "PRODUCT", String.valueOf(languageID) ) + ", " +
                        "S.SIZEDEFINITION_ID, "            +
                        getCFsDescriptionSubSelect( "S.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(languageID) ) + ", " +
                        "F.FINISHINGMETHOD_ID, "          +
                        getCFsDescriptionSubSelect( "F.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(languageID) ) + ", " +
                        " A.TOBEDELIVEREDAMOUNT,  " +
                        "A.DELIVEREDAMOUNT,  " +
                        "C.CUSTOMER_ID,  " +
                        "N.DELIVERYDATE " +

              "FROM PACKINGNOTELINE A, PRODUCT P, SIZEDEFINITION S, " +
                         "FINISHINGMETHOD F, PACKINGNOTE N, CUSTOMER  c, DEPARTMENT  DEP, DISTRIBUTIONPOINT      DP "    +

              "WHERE A.PRODUCT_ID = P.PRODUCT_ID" +
                    " AND A.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID" +
                    " AND A.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID" +
                    " AND A.PACKINGNOTE_ID = N.PACKINGNOTE_ID" +
                    " AND N.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID" +
                    " AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID"    +
                    " AND C.CUSTOMER_ID = DEP.CUSTOMER_ID" +
                    " AND A.PACKINGNOTE_ID= ? ";


              stmt = con.prepareStatement( sqlStatement );

              stmt.setLong( 1, packingNoteID );

              rs = stmt.executeQuery();

              // The fetch size is only a starting capacity for the list, not a row count.
              al = new ArrayList( rs.getFetchSize() );

              while ( rs.next() )
                  {
                  int idx = 1;
                  PackingNoteLine  packingNoteLine = new PackingNoteLine( rs.getLong( idx++ ) );

                packingNoteLine.setPackingSequence( rs.getInt( idx++ ) );

                  packingNoteLine.setProduct( new Product( rs.getLong( idx++ ) ) );
                packingNoteLine.getProduct().setCode( rs.getString( idx++ ) );
                packingNoteLine.getProduct().setAllDescriptions(  getSession().getCurrentLanguage(), rs.getString( idx++ ) );

                  packingNoteLine.setSizeDefinition( new SizeDefinition( rs.getLong( idx++ ) ) );
                packingNoteLine.getSizeDefinition().setAllDescriptions( getSession().getCurrentLanguage(), rs.getString( idx++ ) );

                  packingNoteLine.setFinishingMethod( new FinishingMethod( rs.getLong( idx++ ) ) );
                  packingNoteLine.getFinishingMethod().setAllDescriptions( getSession().getCurrentLanguage(), rs.getString( idx++ ) );

                packingNoteLine.setToBeDeliveredAmount( rs.getInt( idx++ ) );
                  packingNoteLine.setDeliveredAmount( rs.getInt( idx++ ) );

                  packingNoteLine.setPackingNote( new PackingNote( packingNoteID ) );

                  packingNoteLine.getPackingNote().setDistributionPoint( new DistributionPoint() );
                  packingNoteLine.getPackingNote().getDistributionPoint().setDepartment( new Department() );
                  packingNoteLine.getPackingNote().getDistributionPoint().getDepartment().setCustomer(  new Customer( rs.getLong( idx++ )  ) );
                  packingNoteLine.getPackingNote().setDeliveryDate( rs.getDate( idx++ ) );


                  //Now handle PLPC
                  ProductListPerCustomer  plpc = null;
                  // The lookup is tried at most twice: first with the line's own size, then with
                  // the star size; a line whose product is found under neither is left out of the
                  // returned list altogether.
                  int                           index = 1;
                  stmtPLPC.setLong( index++, packingNoteLine.getPackingNote().getDistributionPoint().getDepartment().getCustomer().getID() );
                  stmtPLPC.setLong( index++, packingNoteLine.getProduct().getID() );
                  stmtPLPC.setLong( index++, packingNoteLine.getSizeDefinition().getID() );
                  stmtPLPC.setLong( index++, packingNoteLine.getFinishingMethod().getID() );
                  // The delivery date is bound twice: an entry counts as active when DATEACTIVE is
                  // on or before it and DATEINACTIVE is after it, so an entry ending on the
                  // delivery date is already inactive.
                  if(onlyActivePLPC)
                    {
                        stmtPLPC.setDate(index++,packingNoteLine.getPackingNote().getDeliveryDate());
                        stmtPLPC.setDate(index++,packingNoteLine.getPackingNote().getDeliveryDate());
                    }
                  
                  rsPLPC  =  stmtPLPC.executeQuery();
                  boolean   oneRecordFound = true;

                  if (  !rsPLPC.next() )
                       {
                       oneRecordFound = false;
                        // The same prepared statement is reused with the star size in place of the
                        // line's size; every parameter is bound again because the index restarts
                        // at 1.
                        index = 1;

                        //not found    ProductListPerCustomer try for * size
                        stmtPLPC.setLong( index++, packingNoteLine.getPackingNote().getDistributionPoint().getDepartment().getCustomer().getID() );
                        stmtPLPC.setLong( index++, packingNoteLine.getProduct().getID() );
                        stmtPLPC.setLong( index++, sizeStarID );
                        stmtPLPC.setLong( index++, packingNoteLine.getFinishingMethod().getID() );
                      if(onlyActivePLPC)
                        {
                            stmtPLPC.setDate(index++,packingNoteLine.getPackingNote().getDeliveryDate());
                            stmtPLPC.setDate(index++,packingNoteLine.getPackingNote().getDeliveryDate());
                        }

                      rsPLPC  =  stmtPLPC.executeQuery();
                      if ( !rsPLPC.next() )
                            oneRecordFound = false;
                          else
                              oneRecordFound = true;
                        }

                      // Only a found ProductListPerCustomer lets the line into the result, so the
                      // list can be shorter than the packing note's line count.
                      if ( oneRecordFound )
                            {
                          plpc = new ProductListPerCustomer( rsPLPC.getLong( 1 ) );
                          plpc.setChargeWashesOnlyForCOG(rsPLPC.getInt(2));
                          // CODEUNIQUELY is compared to "Y" by calling equals on the column value,
                          // so a NULL in that column ends the load through the exception handler.
                          plpc.setCodeUniquely( rsPLPC.getString( 3 ).equals( "Y" ) );

                                  // When setQtyToDeliver is false the minimum and maximum stay at
                                  // whatever the new ProductListPerCustomer holds by default;
                                  // wasNull keeps a NULL fallback from being stored as 0.
                                  if ( setQtyToDeliver )
                                        {
                                            int res;
                                            res = rsPLPC.getInt( 4 );
                                                if ( !rsPLPC.wasNull() )
                                                    plpc.setMinQtyToDeliver( res );
                                            res = rsPLPC.getInt( 5 );
                                                if ( !rsPLPC.wasNull() )
                                                    plpc.setMaxQtyToDeliver( res );
                                            }

                                    packingNoteLine.setProductListPerCustomer( plpc );

                                    al.add( packingNoteLine );
                        
                         }

                     } //End of While

                }
            catch (Exception e)
                  {
                  ExceptionHandlerServer.handle( e );
                  }
              finally
                  {
                  // The per-line result set and statement are closed here; result sets from
                  // earlier rows are replaced on the next execute of the same statement.
                  try
                        {
                        DbUtils.close( rs , stmt );
                        if( rsPLPC != null )            rsPLPC.close();
                        if( stmtPLPC != null )          stmtPLPC.close();
                        }
                    catch (Exception e)
                        {
                        ExceptionHandlerServer.handle( e );
                        }
                }

                return al;

        }//END of loadAllForPackingAssistant


        /**
         * Checks if a Packing Note Is Empty
         * @return true if the delivered amounts of the pn's lines and the gross weights of its containers sum to zero
         */
        @Override
        public boolean isPackingNoteEmpty(  long pnID ) throws ServerArchipelException{

               // Stays -1 when no value comes back or it cannot be read, which reports the note as
               // not empty.
               int count = -1;
            
               // The outer join keeps a note that has no lines, so a note without lines and
               // without containers sums to 0; a note id that does not exist gives no row and so
               // counts as not empty.
               String sqlString =  " SELECT NVL(  SUM (PNL.DELIVEREDAMOUNT), 0 )  "+
            			            "\t\t\t\t+  "+
            			            "\t\t\t\tNVL ( ( SELECT SUM (PNC.GROSSWEIGHT)  FROM PACKINGNOTECONTAINER PNC WHERE PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID ), 0)  "+
            			            "FROM   PACKINGNOTE PN, PACKINGNOTELINE PNL  WHERE  PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID(+)  AND PN.PACKINGNOTE_ID = " + pnID +" GROUP BY PN.PACKINGNOTE_ID";

               count = ABSUtil.toInt( selectOneColumnGeneric( Transaction.getConnection(),sqlString ), -1);

               // A note counts as empty only when delivered amounts and container gross weights
               // add up to exactly 0.
               return count == 0 ;
                                    
        } //End of isPackingNoteEmpty        
        
        @Override
        public void updateDeliveredQty( boolean isLOG, int qty, long pnlID, boolean updateByAdding ) throws ServerArchipelException{

               Connection           con           =   Transaction.getConnection();
               PreparedStatement    stmt          =   null;

            try
               {
               String sqlStatement     =     null;
                  // When isLOG is true the COG quantity column is left untouched, and the
                  // parameter list is one shorter to match.
                  if( updateByAdding )
                        sqlStatement = "update packingnoteline pnl set "+( isLOG?"":"deliveredCogQty = deliveredCogQty + ?, " )+"deliveredamount = deliveredamount + ?, actualdelivery = actualdelivery + ?, "+
                        "SYSTEMUSER_ID = ?, TIMESTAMP = ? where pnl.packingnoteline_id = ? ";
                      else
                          sqlStatement = "update packingnoteline pnl set "+( isLOG?"":"deliveredCogQty = ?, " ) +"deliveredamount = ?, actualdelivery = ?, "+
                            "SYSTEMUSER_ID = ?, TIMESTAMP = ? where pnl.packingnoteline_id = ? ";

                      stmt = con.prepareStatement( sqlStatement );

                    int index       = 1;
                    // The same qty feeds the COG quantity (when present), the delivered amount and
                    // the actual delivery, in that order of placeholders.
                    if ( !isLOG )   stmt.setInt ( index++ , qty );                   
                    stmt.setInt ( index++ , qty );
                    stmt.setInt ( index++ , qty );
                    stmt.setLong( index++ , getSysUserID() );
                    // Records who changed the line and when, using the server clock.
                    stmt.setTimestamp (index++, new Timestamp( System.currentTimeMillis() ) );
                    stmt.setLong( index++ , pnlID  );

                stmt.executeUpdate();
                }
                catch( Exception e )
                    {
                    ExceptionHandlerServer.handle( e );
                    }
                finally
                    {
                    DbUtils.close( stmt );
                    }
            }//End of updateDeliveredQty        

        @Override
        public ArrayList<String> existsWeighingCategoryForPackingNoteLines( ArrayList<Long> packingNotes ) throws ServerArchipelException{
        
                Connection          con     =   Transaction.getConnection();
                PreparedStatement   stmt    =   null;
                ResultSet           rs      =   null;
                
                ArrayList<String> products = new ArrayList<String>();
                // A null or empty list returns null rather than an empty list, so callers must
                // tell the two cases apart.
                if (packingNotes ==  null || packingNotes.isEmpty() ){
                		return null;
                }	

                try
                {
                	String sqlStatement =
                "select distinct p.code,\n"+
                "       p.weighingcategory_id\n"+
                "from packingnoteline pnl,product p\n"+
                "where pnl.product_id = p.product_id\n"+
                "      and pnl.packingnote_id in ( ";
                	
                // The ids are written straight into the IN list, comma separated; for ids 5, 7 and
                // 9 the text ends in "in ( 5,7,9)".
                StringBuilder sqlStatementSB =  new StringBuilder();
                
                for (int i =0 ; i < packingNotes.size() ; i++) {
                	sqlStatementSB.append( packingNotes.get(i).longValue() );
                	if ( i < packingNotes.size() - 1)
                		sqlStatementSB.append( "," );
                }
                sqlStatement += sqlStatementSB.toString() +")";



				stmt = con.prepareStatement( sqlStatement );

				int index       = 1;

                rs = stmt.executeQuery();

                // collects the codes of products that have no weighing category
                while ( rs.next() )
                {
                	String code = rs.getString( 1 );
					// The value is read only so that wasNull can report a product with no weighing
					// category.
					long weighingCategoryID = rs.getLong( 2 );
					
					// Because of DISTINCT on code and category together, each such product code
					// appears once.
					if ( rs.wasNull() )
						products.add( code );
				}

            }
            catch (Exception e)
            {
            	 ExceptionHandlerServer.handle( e );
            }
            finally
            {
            	 DbUtils.close( rs, stmt );
            }
            // On an error the list gathered up to that point is returned.
            return products;	
        
        } //End of existsWeighingCategoryForPackingNoteLines
        
        
        
        @Override
        public ArrayList loadLinesForContainerShipping( long packingNoteID ) throws ServerArchipelException {
        
        		Connection          con     =   Transaction.getConnection();
                PreparedStatement   stmt    =   null;
                ResultSet           rs      =   null;
                
                ArrayList list = new ArrayList();
                try
                {
                	String sqlStatement =
                "select   \n"+
                "   pnl.packingnoteline_id,\n"+
                "   pnl.product_id,\n"+
                "   pnl.sizedefinition_id,\n"+
                "   pnl.finishingmethod_id,\n"+
                "   pnl.deliveredamount,\n"+
                "  (select prod.weighingcategory_id from product prod where prod.product_id = pnl.product_id), \n"+
                "  (select prodsize.theoreticalweight\n"+
                "         from productsize prodsize\n"+
                "         where pnl.product_id = prodsize.product_id\n"+
                "         and prodsize.sizedefinition_id = pnl.sizedefinition_id\n"+
                "  )                      \n"+
                "  \n"+
                "from packingnoteline pnl\n"+
                "where pnl.packingnote_id = ?";

				stmt = con.prepareStatement( sqlStatement );
				int idx = 1;

				stmt.setLong( 1, packingNoteID );

                rs = stmt.executeQuery();

                while ( rs.next() )
                {
                    idx = 1;
                    PackingNoteLine line = new PackingNoteLine( rs.getLong( idx++ ) );
                    line.setProduct( new Product( rs.getLong( idx++ ) ) );
                    line.setSizeDefinition( new SizeDefinition( rs.getLong( idx++ ) ) );
                    line.setFinishingMethod( new FinishingMethod( rs.getLong( idx++ ) ) );
                    line.setDeliveredAmount( rs.getInt( idx++ ) );
                    
                    // A missing weighing category is read as 0 and still wrapped in a
                    // WeighingCategory, so callers cannot tell it apart from id 0.
                    line.getProduct().setWeighingCategory( new WeighingCategory( rs.getLong( idx++ ) ) );
                    // The theoretical weight of the product size is stored as the line amount; a
                    // missing product size gives 0.
                    line.setAmount( rs.getDouble( idx++ ) );
                   
                    list.add( line );                        
                } //End of While

            }
            catch (SQLException sqle)
              {
              ExceptionHandlerServer.handle( sqle );
              // Only SQL errors return null here; the list is returned in every other case.
              return null;
              }
          finally
              {
              DbUtils.close( rs , stmt );
            }

            return list;
        
        }
        
   }//End of Class
