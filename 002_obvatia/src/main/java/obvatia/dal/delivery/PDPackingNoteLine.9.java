package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.RegistrationUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDPackContents;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine {

    // Services from other PDs
    private IPDPackContents pdPackContents;

    private IPDProductListPerCustomer pdProductListPerCustomer;



    @Override
    @SuppressWarnings("unchecked")
    public ArrayList getDeliveryNoteLinesForAsciiPrinting(long packingnoteID, long u_CustLanguageID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        ResultSet rs = null;
        PreparedStatement stmt = null;
        ArrayList result = new ArrayList();

        try
        {
            // The language id is concatenated into the SQL text three times, while the packing
            // note id is bound as the only parameter; the language id is a long, so it is emitted
            // as digits. Each description subselect yields NULL when no description exists for
            // that language.
            String sqlStatement =
                    "select l.packingnoteline_id, " +
                            "l.product_id, " +
                            "pg.productgroup_id, " +
                            "pg.code pg_code, " +
                            "       (select pgd.description" +
                            " from productgroup_desc pgd" +
                            " where pgd.productgroup_id = pg.productgroup_id" +
                            " and       pgd.language_id = "+u_CustLanguageID+") pg_desc, " +
                            "p.code prod_code, " +
                            "l.customcode, " +
                            "l.customdescription, " +
                            "       (select pd.description" +
                            " from product_desc pd" +
                            " where pd.product_id = p.product_id" +
                            " and       pd.language_id = "+u_CustLanguageID+") prod_desc, " +
                            "p.registrationunit_id, ru.code ru_code, " +
                            "       (select rud.description" +
                            " from registrationunit_desc rud" +
                            " where rud.registrationunit_id = ru.registrationunit_id" +
                            " and       rud.language_id = "+u_CustLanguageID+") ru_desc, " +
                            "l.tobedeliveredamount, l.deliveredamount, " +
                            "l.standardamount, l.variationamount, " +
                            "       (select sum(t.amount) from deliveryvariations t " +
                            "          where t.product_id = l.product_id  " +
                            "          and t.sizedefinition_id = l.sizedefinition_id  " +
                            "          and t.finishingmethod_id = l.finishingmethod_id  " +
                            "          and t.origin = 1  " +
                            "          and t.packingnote_id = l.packingnote_id) countAmt, p.pack isPack " +
                            ", (select sum(t.amount) from deliveryvariations t " +
                            "          where t.product_id = l.product_id  " +
                            "          and t.sizedefinition_id = l.sizedefinition_id  " +
                            "          and t.finishingmethod_id = l.finishingmethod_id  " +
                            "          and t.origin = 3  " +
                            "          and t.packingnote_id = l.packingnote_id) countAmt2"+
                            " from packingnoteline l, product p, sizedefinition s, finishingmethod f, " +
                            "     productgroup pg, registrationunit ru" +
                            " where l.product_id = p.product_id " +
                            "      and l.sizedefinition_id = s.sizedefinition_id " +
                            "      and l.finishingmethod_id = f.finishingmethod_id " +
                            "      and pg.productgroup_id = p.productgroup_id " +
                            "      and ru.registrationunit_id = p.registrationunit_id " +

                            "      and l.packingnote_id = ? " +
                            "order by p.code";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, packingnoteID);

            rs = stmt.executeQuery();
            String oldCode = "";
            String newCode = "";
            PackingNoteLine line = null;
            while (rs.next())
            {
                // same product code are shown on one line in the report.
                newCode = rs.getString(6);
                // Rows arrive ordered by p.code, so lines sharing a product code are adjacent;
                // comparing with the previous row's code merges them into the single
                // PackingNoteLine created for the first of them. The first row always lands in the
                // else branch, because codes from the query are compared against the starting
                // empty string, so line is set before it is dereferenced here.
                if(oldCode.equals(newCode)){
                    // set the total amount (adding)
                    line.setToBeDeliveredAmount(line.getToBeDeliveredAmount() + rs.getInt(13));
                    line.setDeliveredAmount(line.getDeliveredAmount() + rs.getInt(14));
                    line.setStandardAmount(line.getStandardAmount() + rs.getInt(15));
                    line.setVariationAmount(line.getVariationAmount() + rs.getInt(16));
                    // Column 17 is countAmt, a sum over deliveryvariations with origin 1; the sum
                    // is NULL when no row matches, and getInt then returns 0, so wasNull is
                    // checked before adding. For example, 2 merged rows with countAmt 5 and NULL
                    // give a replacement qty of 5.
                    int qty = rs.getInt(17);
                    if (!rs.wasNull()) {
                        line.setReplacementQty(line.getReplacementQty() + qty);
                    }
                    // Column 19 is countAmt2, the same sum for origin 3, fed into the
                    // auto-replacement qty. Column 18 sits between the two sums, so these indexes
                    // follow the select list, not the field order.
                    qty = rs.getInt(19);
                    if (!rs.wasNull()) {
                        line.setAutoReplacementQty(line.getAutoReplacementQty() + qty);
                    }

                } else{
                    // create a new line
                    line = new PackingNoteLine(rs.getLong(1));
                    line.setProduct(new Product(rs.getLong(2)));
                    line.getProduct().setProductGroup(new ProductGroup(rs.getLong(3)));
                    line.getProduct().getProductGroup().setCode(rs.getString(4));
                    // Descriptions are added under the customer's language with the 'X' marker, so
                    // only the language that was queried is filled on these objects.
                    line.getProduct().getProductGroup().addDescription(new DescriptionObject('X', new Language(u_CustLanguageID), rs.getString(5)));
                    line.getProduct().setCode(rs.getString(6));
                    line.setCustomCode(rs.getString(7));
                    line.setCustomDesc(rs.getString(8));
                    line.getProduct().addDescription(new DescriptionObject('X', new Language(u_CustLanguageID), rs.getString(9)));
                    line.getProduct().setRegistrationUnit(new RegistrationUnit(rs.getLong(10)));
                    line.getProduct().getRegistrationUnit().setCode(rs.getString(11));
                    line.getProduct().getRegistrationUnit().addDescription(new DescriptionObject('X', new Language(u_CustLanguageID), rs.getString(12)));
                    line.setToBeDeliveredAmount(rs.getInt(13));
                    line.setDeliveredAmount(rs.getInt(14));
                    line.setStandardAmount(rs.getInt(15));
                    line.setVariationAmount(rs.getInt(16));
                    // Only the first row of a merged group sets the base values and the pack
                    // contents; later rows of the same code only add their amounts.
                    int qty = rs.getInt(17);
                    if (!rs.wasNull()) {
                        line.setReplacementQty(qty);
                    } else {
                        line.setReplacementQty(0);
                    }
                    // isPack is read as a string compared with "Y"; a NULL in product.pack would
                    // throw here and end the loop via the catch block.
                    boolean isPack = rs.getString(18).equals("Y");
                    line.getProduct().setPack(isPack);
                    if (isPack) {
                        // Pack contents are loaded by a further query for every pack product,
                        // using the same connection taken from Transaction while this result set
                        // is still open.
                        line.getProduct().setAllPackContents(pdPackContents.getPackContentsForASCIIDeliveryNote(line.getProduct().getID(), u_CustLanguageID));
                    }
                    qty = rs.getInt(19);
                    if (!rs.wasNull()) {
                        line.setAutoReplacementQty(qty);
                    } else {
                        line.setAutoReplacementQty(0);
                    }
                    result.add(line);
                }
                // The code is remembered even for rows that were merged, so a run of any length
                // with one code collapses into one line.
                oldCode = newCode;
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            // The connection comes from Transaction and is not closed here; only the result set
            // and statement are released.
            DbUtils.close(rs, stmt);
        }
        return result;
    }


    /**
     * Resolves packing sequence, bundle qty, max cart qty, packing group and packing product type
     * for a line, trying three lookups in turn: the customer product list with the line's size,
     * the same with the special size, and finally the product's size alone. The line is changed in
     * place and returned.
     */
    @SuppressWarnings("unused")
    private PackingNoteLine old_getProductPlantSettings(PackingNoteLine pnl, long dipID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int index = 0;
        int bundleSize = 0;

        String sqlStatement = null;

        try {

            /*
             *      First the configuration for a product in a customer department (productlistpercustomer
             *      is checked, then for a specfic size on that product (can be defined in the product) and
             *      checking if that size has been linked to the product nor not. ProductListPerCustomer
             */

            sqlStatement =
        	" select" +
                " coalesce((select plantproductsettings.packingsequence from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packingsequence)," +			//1
                " productlistpercustomer.custombundlesize, " +			//2
                " (select productsize.PACKINGAMOUNT from productsize where productsize.product_id = product.product_ID and productsize.sizedefinition_id = ?)," +	//3
                " (select productsize.PACKINGAMOUNT from productsize where productsize.product_id = product.product_ID and productsize.sizedefinition_id = ?)," +	//4
                " coalesce((select plantproductsizesettings.packingamount from plantproductsizesettings where plantproductsizesettings.plant_id = ? and plantproductsizesettings.product_id = ? and plantproductsizesettings.sizedefinition_id = ?), -1)," +  	//5
                " coalesce((select plantproductsizesettings.packingamount from plantproductsizesettings where plantproductsizesettings.plant_id = ? and plantproductsizesettings.product_id = ? and plantproductsizesettings.sizedefinition_id = ?), -1)," +	//6
                " product.packingamount," +				//7
                " coalesce((select plantproductsettings.maxcartqty from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.maxcartqty)," +			//8
                " coalesce((select plantproductsettings.packinggroup from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packinggroup)," +	//9
                " coalesce((select plantproductsettings.packingproducttype from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packingproducttype)" +	//10
                " from product, productlistpercustomer, department, distributionpoint" +
                " where product.product_id = ?" +
                " and productlistpercustomer.customer_id = department.customer_id" +
                " and department.department_id = distributionpoint.department_id" +
                " and distributionpoint.distributionpoint_id = ?" +
                " and productlistpercustomer.product_id = product.product_id" +
                " and productlistpercustomer.sizedefinition_id = ?" +
                " and productlistpercustomer.finishingmethod_id = ?" +
                " and productlistpercustomer.dateinactive >= ?" +
                " and productlistpercustomer.dateactive <= ? ";

            stmt = con.prepareStatement(sqlStatement);

            // The 18 parameters must match the placeholders in text order: plant, line size,
            // special size, then plant, product and size for each subselect, then three plant ids,
            // then the product, the distribution point, size, finishing method and today's date
            // twice for the active window.
            index = 1;
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(index++, pnl.getSizeDefinition().getID());
            stmt.setLong(index++, pdProductListPerCustomer.getSpecialSizeID());
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(index++, pnl.getProduct().getID());
            stmt.setLong(index++, pnl.getSizeDefinition().getID());
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(index++, pnl.getProduct().getID());
            stmt.setLong(index++, pdProductListPerCustomer.getSpecialSizeID());
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(index++, pnl.getProduct().getID());
            stmt.setLong(index++, dipID);
            stmt.setLong(index++, pnl.getSizeDefinition().getID());
            stmt.setLong(index++, pnl.getFinishingMethod().getID());
            stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));
            stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));

            rs = stmt.executeQuery();

            // Only the first matching row is used, if several customer product list entries match.
            if (rs.next()) {		// something found

                pnl.setPackingSequence(rs.getInt(1));

                // Bundle qty precedence: custom bundle size when above 0, then plant size setting
                // for the line's size, then for the special size (0 is accepted there since only
                // -1 means absent), then productsize amounts when above 0, then the product
                // packing amount. For example custom 0, plant settings -1 and 12 give 12.
                bundleSize = rs.getInt(2);
                if (bundleSize > 0) {
                    pnl.setBundleQty(bundleSize);
                } else {
                    bundleSize = rs.getInt(5);
                    if (bundleSize >= 0) {
                        pnl.setBundleQty(bundleSize);
                    } else {
                        bundleSize = rs.getInt(6);
                        if (bundleSize >= 0) {
                            pnl.setBundleQty(bundleSize);
                        } else {
                            bundleSize = rs.getInt(3);
                            if (bundleSize > 0) {
                                pnl.setBundleQty(bundleSize);
                            } else {
                                bundleSize = rs.getInt(4);
                                if(bundleSize > 0){
                                	pnl.setBundleQty(bundleSize);
                                }else{
                                	pnl.setBundleQty(rs.getInt(7));
                                }
                            }
                        }
                    }
                }

                pnl.getProduct().setMaxCartQty(rs.getInt(8));
                pnl.getProduct().setPackingGroup(rs.getInt(9));
                pnl.getProduct().setPackingProductType(rs.getInt(10));

            } else {

                /*
                 *      Next run the same query again with the special size instead of the line's size
                 */

                index = 1;
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, pnl.getSizeDefinition().getID());
                stmt.setLong(index++, pdProductListPerCustomer.getSpecialSizeID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, pnl.getProduct().getID());
                stmt.setLong(index++, pnl.getSizeDefinition().getID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, pnl.getProduct().getID());
                stmt.setLong(index++, pdProductListPerCustomer.getSpecialSizeID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, pnl.getProduct().getID());
                stmt.setLong(index++, dipID);
                stmt.setLong(index++, pdProductListPerCustomer.getSpecialSizeID());
                stmt.setLong(index++, pnl.getFinishingMethod().getID());
                stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));
                stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));

                rs = stmt.executeQuery();
                if (rs.next()) {

                    pnl.setPackingSequence(rs.getInt(1));

                    // Same precedence as above, applied to the special size row.
                    bundleSize = rs.getInt(2);
                    if (bundleSize > 0) {
                        pnl.setBundleQty(bundleSize);
                    } else {
                        bundleSize = rs.getInt(5);
                        if (bundleSize >= 0) {
                            pnl.setBundleQty(bundleSize);
                        } else {
                            bundleSize = rs.getInt(6);
                            if (bundleSize >= 0) {
                                pnl.setBundleQty(bundleSize);
                            } else {
                                bundleSize = rs.getInt(3);
                                if(bundleSize > 0){
                                	pnl.setBundleQty(bundleSize);
                                }else{
                                	bundleSize = rs.getInt(4);
                                	if(bundleSize > 0){
	                                	pnl.setBundleQty(bundleSize);
                                	}else{
                                		pnl.setBundleQty(rs.getInt(7));
                                	}
                                }
                            }
                        }
                    }

                    pnl.getProduct().setMaxCartQty(rs.getInt(8));
                    pnl.getProduct().setPackingGroup(rs.getInt(9));
                    pnl.getProduct().setPackingProductType(rs.getInt(10));

                } else {

                    /*
                     *      Then just the size information
                     */

                    stmt.close();
                    sqlStatement =
                        " select" +
                        " coalesce((select plantproductsettings.packingsequence from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packingsequence)," +
                        " productsize.PACKINGAMOUNT, " +
                        " coalesce((select plantproductsizesettings.packingamount from plantproductsizesettings where plantproductsizesettings.plant_id = ? and plantproductsizesettings.product_id = ? and plantproductsizesettings.sizedefinition_id = ?), -1)," +
                        " product.packingamount," +
                        " coalesce((select plantproductsettings.maxcartqty from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.maxcartqty)," +
                        " coalesce((select plantproductsettings.packinggroup from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packinggroup)," +
                        " coalesce((select plantproductsettings.packingproducttype from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packingproducttype)" +
                        " from product, productsize" +
                        " where product.product_id = ?" +
                        " and productsize.product_id = product.product_ID" +
                        " and productsize.sizedefinition_id = ? ";

                    stmt = con.prepareStatement(sqlStatement);

                    // Nine parameters: plant for the sequence, plant, product and size for the
                    // plant size setting, three plant ids for the coalesced product settings, then
                    // product and size for the join.
                    index = 1;
                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, pnl.getProduct().getID());
                    stmt.setLong(index++, pnl.getSizeDefinition().getID());
                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, pnl.getProduct().getID());
                    stmt.setLong(index++, pnl.getSizeDefinition().getID());

                    rs = stmt.executeQuery();
                    if (rs.next()) {

                        pnl.setPackingSequence(rs.getInt(1));
                        // Here the plant size setting comes first, with -1 meaning absent, then
                        // productsize packing amount when above 0, then the product packing
                        // amount.
                        bundleSize = rs.getInt(3);
	                    if (bundleSize >= 0) {	// different from NULL
	                    	pnl.setBundleQty(bundleSize);
	                    } else {
	                        bundleSize = rs.getInt(2);
	                        if(bundleSize > 0){
	                        	pnl.setBundleQty(bundleSize);
	                        }else{
	                        	pnl.setBundleQty(rs.getInt(4));
	                        }
	                    }

                        // Column indexes are 5 to 7 in this query, unlike 8 to 10 in the earlier
                        // two.
                        pnl.getProduct().setMaxCartQty(rs.getInt(5));
                        pnl.getProduct().setPackingGroup(rs.getInt(6));
                        pnl.getProduct().setPackingProductType(rs.getInt(7));

                    }
                }
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Closes only the last result set and statement; the connection stays with the
            // transaction.
            DbUtils.close(rs, stmt);
        }
        return pnl;
    }
}
