package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryHistory extends PersistenceDelegate<DeliveryHistory> implements IPDDeliveryHistory {

    /* For each element in PackContents ArrayList insert or update a DeliveryHistory record that combines the data from
       DeliveryHistory obj and the PackContents
       *   The amount fields (delivered, ordered, shortage, standard) are multiplied with
       *     the amount field of the packcontents */
    protected void storePackContents(DeliveryHistory dh, ArrayList contents) throws ServerArchipelException {
        // A null or empty contents list writes nothing.
        if (contents == null || contents.size() == 0)
            return;
        PackContents packContents;
        DeliveryHistory dhp;

        try {
            Iterator it = contents.iterator();
            while (it.hasNext()) {
                packContents = (PackContents) it.next();
                /* Check if the DeliveryHistory record for the combination 'Department','DistributionPoint',
                   ParentPackProduct, Product, SizeDefinition, FinishingMethod, Delivery Date exists; if so
                    * Update, otherwise
                    * insert that record
                */
                dhp = (DeliveryHistory) getUnique(dh.getCustomerLink().getID(),
                        dh.getDepartmentLink().getID(),
                        dh.getDistributionPointLink().getID(),
                        packContents.getProduct().getID(),
                        packContents.getSizeDefinition().getID(),
                        packContents.getFinishingMethod().getID(),
                        dh.getDeliveryDate(),
                        dh.getProcessBusinessUnit().getID(),
                        dh.getParentPackProductID(),
                        (short) 2);
                // Without an existing row a new one is filled from the pack line. The new row's
                // parent pack is the pack's product, while the lookup above keys on dh's parent
                // pack id, so the two only match when dh carries its own product as parent pack.
                if (dhp == null) {
                    dhp = new DeliveryHistory(-1L);
                    // Amounts are scaled per component: a pack line delivering 3 packs of a pack
                    // holding 4 units gives 12 delivered for that component.
                    dhp.setAmountDelivered(dh.getAmountDelivered() * packContents.getAmount());
                    dhp.setAmountOrdered(dh.getAmountOrdered() * packContents.getAmount());
                    dhp.setAmountShortage(dh.getAmountShortage() * packContents.getAmount());
                    dhp.setAmountStandard(dh.getAmountStandard() * packContents.getAmount());
                    dhp.setCurrency(dh.getCurrency());
                    dhp.setCustomerLink(dh.getCustomerLink());
                    dhp.setDayNumber(dh.getDayNumber());
                    dhp.setDeliveryDate(dh.getDeliveryDate());
                    dhp.setDepartmentLink(dh.getDepartmentLink());
                    dhp.setDiscount(dh.getDiscount());
                    dhp.setDistributionPointLink(dh.getDistributionPointLink());
                    dhp.setFinishingMethod(packContents.getFinishingMethod());
                    dhp.setInternalPrice(dh.getInternalPrice());
                    dhp.setInvoiceBusinessUnit(dh.getInvoiceBusinessUnit());
                    dhp.setPackIndication((short) 2);
                    dhp.setParentPackProductID(dh.getProductLink().getID());
                    // The parent product must be loaded on the component product, as
                    // getPackContents does, or this dereference fails.
                    dhp.setParentProductID(packContents.getProduct().getParentProduct().getID());
                    dhp.setPrice(dh.getPrice());
                    dhp.setProcessBusinessUnit(dh.getProcessBusinessUnit());
                    dhp.setProductLink(new ProductLink(packContents.getProduct().getID()));
                    dhp.setSizeDefinitionLink(new SizeDefinitionLink(packContents.getSizeDefinition().getID()));
                    dhp.setWeek(dh.getWeek());
                    dhp.setYear(dh.getYear());
                    dhp.setSystemUserID(dh.getSystemUserID());
                    dhp.setTimestamp(dh.getTimestamp());
                    create(dhp);
                } else {
                    // An existing component row is overwritten with the scaled amounts, not added
                    // to, so storing the same pack line twice leaves the same totals.
                    dhp.setAmountDelivered(dh.getAmountDelivered() * packContents.getAmount());
                    dhp.setAmountOrdered(dh.getAmountOrdered() * packContents.getAmount());
                    dhp.setAmountShortage(dh.getAmountShortage() * packContents.getAmount());
                    dhp.setAmountStandard(dh.getAmountStandard() * packContents.getAmount());
                    store(dhp);
                }
            }
        } catch (Exception e) {
            // Any failure, including a cast error on a list element, goes to the server exception
            // handler; rows already written in this loop are not undone here.
            ExceptionHandlerServer.handle(e);
        }
    }

    protected void actionsBeforeCreate(DeliveryHistory obj)
            throws ServerArchipelException {
        actionsBeforeCreatePO(obj);
    }

    protected void actionsAfterStore(DeliveryHistory obj)
            throws ServerArchipelException {
        actionsAfterStorePO(obj);
    }


    /**
     * Returns null, not an empty list, when the packing note line has no contents; callers must
     * test for null.
     */
    private ArrayList getPackContents(long packingNoteLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        PackContents packContents = null;
        ArrayList al = null;

        try {
            sqlStatement = "select p.product_id, p.sizedefinition_id, p.finishingmethod_id, p.quantity, r.parentproduct_id";
            sqlStatement = sqlStatement + " from PACKINGNOTELINECONTENT P, product r where p.packingnoteline_id = ? and p.product_id = r.product_id ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteLineID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                packContents = new PackContents();
                packContents.setProduct(new Product(rs.getLong(1)));
                packContents.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
                packContents.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
                // The quantity is the number of component units in one pack and is the multiplier
                // used by storePackContents.
                packContents.setAmount(rs.getInt(4));
                packContents.getProduct().setParentProduct(new Product(rs.getLong(5)));
                if (al == null)
                    al = new ArrayList();
                al.add(packContents);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public ArrayList getDeliveriesToAllocate(long customerID, java.sql.Date date, long languageID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        DeliveryHistory dh = null;
        ArrayList al = new ArrayList();

        try {
            sqlStatement = "select DH.PRODUCT_LINK_ID, DH.SIZEDEFINITION_LINK_ID, DH.FINISHINGMETHOD_ID, P.CODE, ";
            sqlStatement = sqlStatement + PersistenceDelegate.getCFsDescriptionSubSelect("DH.PRODUCT_LINK_ID", "PRODUCT") + " d1, S.CODE, ";
            sqlStatement = sqlStatement + PersistenceDelegate.getCFsDescriptionSubSelect("DH.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION") + " d2, FM.CODE, ";
            sqlStatement = sqlStatement + PersistenceDelegate.getCFsDescriptionSubSelect("DH.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " d3, DEP.BULKDELIVERIESDEPT, ";
            sqlStatement = sqlStatement + "sum(DH.AMOUNTORDERED), sum(DH.AMOUNTDELIVERED) from DELIVERYHISTORY DH, DEPARTMENT DEP, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD FM ";
            sqlStatement = sqlStatement + "where DH.CUSTOMER_LINK_ID = ? and DH.DELIVERYDATE = ? and ";
            sqlStatement = sqlStatement + "DH.DEPARTMENT_LINK_ID = DEP.DEPARTMENT_ID and ";
            sqlStatement = sqlStatement + "DH.PRODUCT_LINK_ID = P.PRODUCT_ID and ";
            sqlStatement = sqlStatement + "DH.SIZEDEFINITION_LINK_ID = S.SIZEDEFINITION_ID and ";
            sqlStatement = sqlStatement + "DH.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID and ";
            // Records with pack indication 2 are the per-component rows written by
            // storePackContents; counting them too would add each pack's contents on top of the
            // pack itself.
            sqlStatement = sqlStatement + "DH.PACKINDICATION <> 2 ";// skip pack content records
            sqlStatement = sqlStatement + "group by DH.PRODUCT_LINK_ID, DH.SIZEDEFINITION_LINK_ID, DH.FINISHINGMETHOD_ID, P.CODE, S.CODE, FM.CODE, DEP.BULKDELIVERIESDEPT ";
            sqlStatement = sqlStatement + "order by DH.PRODUCT_LINK_ID, DH.SIZEDEFINITION_LINK_ID, DH.FINISHINGMETHOD_ID, DEP.BULKDELIVERIESDEPT";
            stmt = con.prepareStatement(sqlStatement);

            // The three language parameters come first because the description sub-selects in the
            // select list precede the WHERE placeholders; adding a column with its own placeholder
            // shifts every index after it.
            stmt.setLong(1, languageID);
            stmt.setLong(2, languageID);
            stmt.setLong(3, languageID);

            stmt.setLong(4, customerID);
            stmt.setDate(5, date);

            rs = stmt.executeQuery();

            long productID, sizeID, fmID;
            boolean bulk;
            while (rs.next()) {
                productID = rs.getLong(1);
                sizeID = rs.getLong(2);
                fmID = rs.getLong(3);
                // Any value other than "Y" counts as not bulk; a null column value throws here.
                bulk = rs.getString(10).equals("Y");
                // start a new record for each product, size and finishing method
                if (dh == null ||
                        dh.getProductLink().getID() != productID ||
                        dh.getSizeDefinitionLink().getID() != sizeID ||
                        dh.getFinishingMethod().getID() != fmID) {
                    dh = new DeliveryHistory();
                    dh.setProductLink(new ProductLink(productID));
                    dh.setSizeDefinitionLink(new SizeDefinitionLink(sizeID));
                    dh.setFinishingMethod(new FinishingMethod(fmID));
                    dh.getProductLink().setCode(rs.getString(4));
                    String description = rs.getString(5);
                    // When the sub-select finds no text for the requested language, the
                    // description is read through the helper with the session language and locale
                    // instead.
                    if (description == null)
                        description = DescriptionObjectPDHelper.getDescription("PRODUCT", dh.getProductLink().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                    dh.getProductLink().addDescription(new DescriptionObject('X', null, description));
                    dh.getSizeDefinitionLink().setCode(rs.getString(6));
                    description = rs.getString(7);
                    if (description == null)
                        description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", dh.getSizeDefinitionLink().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                    dh.getSizeDefinitionLink().addDescription(new DescriptionObject('X', null, description));
                    dh.getFinishingMethod().setCode(rs.getString(8));
                    description = rs.getString(9);
                    if (description == null)
                        description = DescriptionObjectPDHelper.getDescription("FINISHINGMETHOD", dh.getFinishingMethod().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                    dh.getFinishingMethod().addDescription(new DescriptionObject('X', null, description));
                    // Ordered, delivered and shortage start at zero because every grouped row,
                    // including the first, is added on below.
                    dh.setAmountOrdered(0);
                    dh.setAmountDelivered(0);
                    dh.setAmountShortage(0);
                    dh.setDeliveryDate(date);
                    al.add(dh);
                }
                dh.setAmountOrdered(dh.getAmountOrdered() + rs.getLong(11));
                // Quantities delivered to a bulk-deliveries department are added to the shortage,
                // not the delivered amount. For example, a group with 10 delivered outside bulk
                // and 4 in the bulk department yields delivered 10 and shortage 4.
                if (bulk) dh.setAmountShortage(dh.getAmountShortage() + rs.getLong(12));
                else dh.setAmountDelivered(dh.getAmountDelivered() + rs.getLong(12));
            }
        } catch (java.sql.SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public ArrayList getDeliveriesToAllocate(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, java.sql.Date date) throws ServerArchipelException {
        /* List the breakdown of a particular orderline, for addition or deletion of dis records */
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        DeliveryHistory dh = null;
        ArrayList al = new ArrayList();

        try {
            sqlStatement = "select DH.DELIVERYHISTORY_ID, DH.DISTRIBUTIONPOINT_LINK_ID, DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION, ";
            sqlStatement = sqlStatement + "DH.DEPARTMENT_LINK_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, DH.AMOUNTORDERED, DH.AMOUNTDELIVERED, ";
            sqlStatement = sqlStatement + "DEP.BULKDELIVERIESDEPT ";
            sqlStatement = sqlStatement + "from DELIVERYHISTORY DH, DEPARTMENT DEP, DISTRIBUTIONPOINT DIP ";
            sqlStatement = sqlStatement + "where DH.CUSTOMER_LINK_ID = ? and DH.DELIVERYDATE = ? and DH.PRODUCT_LINK_ID = ? and ";
            sqlStatement = sqlStatement + "DH.SIZEDEFINITION_LINK_ID = ? and DH.FINISHINGMETHOD_ID = ? and ";
            sqlStatement = sqlStatement + "DH.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID and ";
            sqlStatement = sqlStatement + "DH.DEPARTMENT_LINK_ID = DEP.DEPARTMENT_ID ";
            // Rows are ordered by distribution point and then department so the list reads grouped
            // by distribution point.
            sqlStatement = sqlStatement + "order by DH.DISTRIBUTIONPOINT_LINK_ID, DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION, DH.DEPARTMENT_LINK_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);
            stmt.setDate(2, date);
            stmt.setLong(3, productID);
            stmt.setLong(4, sizeDefinitionID);
            stmt.setLong(5, finishingMethodID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                dh = new DeliveryHistory(rs.getLong(1));
                dh.setDistributionPointLink(new DistributionPointLink(rs.getLong(2)));
                dh.getDistributionPointLink().setDistributionPointNumber(rs.getLong(3));
                dh.getDistributionPointLink().setDescription(rs.getString(4));
                dh.getDistributionPointLink().setDepartmentLink(new DepartmentLink(rs.getLong(5)));
                dh.getDistributionPointLink().getDepartmentLink().setDepartmentNumber(rs.getLong(6));
                dh.getDistributionPointLink().getDepartmentLink().setDescription(rs.getString(7));
                dh.setAmountOrdered(rs.getLong(8));
                dh.setAmountDelivered(rs.getLong(9));
                // A day number of -1 marks a row of the bulk-deliveries department and 0 any other
                // department; later code finds the bulk row by this marker.
                if (rs.getString(10).equals("Y"))
                    dh.setDayNumber(-1);
                else
                    dh.setDayNumber(0);
                al.add(dh);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }


    @Override
    public ArrayList getDeliveriesToAllocate(long webUserID, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, java.sql.Date date) throws ServerArchipelException {
        // Only deliveries of departments involved may be added
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al;
        String sqlStatement = null;
        DeliveryHistory dh;
        DeliveryHistory bulkdh = null;
        // Starts from the existing rows for the order line; rows for the other distribution points
        // are appended to this same list.
        al = getDeliveriesToAllocate(customerID, productID, sizeDefinitionID, finishingMethodID, date);
        try {

            boolean hasRecords = al != null && al.size() > 0;

            if (!hasRecords)
                return al;
            // find bulkdeliveries Dept
            Iterator it = al.iterator();
            boolean found = false;
            while (it.hasNext() && !found) {
                dh = (DeliveryHistory) it.next();
                // Only the first bulk-department row is used as the template; it is copied and
                // completed so that new rows inherit its remaining fields.
                if (dh.getDayNumber() == -1) {
                    found = true;
                    bulkdh = (DeliveryHistory) dh.makeCopy();
                    loadInfo(bulkdh);
                }
            }
            // Without a bulk-department row there is no template, so no new rows are offered.
            if (!found)
                return al;

            sqlStatement = "select wd.department_id from webusercustomer wc, webuserdepartment wd ";
            sqlStatement = sqlStatement + "where wc.webuser_id = ? and wc.customer_id = ? and     ";
            sqlStatement = sqlStatement + "  wd.webusercustomer_id = wc.webusercustomer_id ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, webUserID);
            stmt.setLong(2, customerID);
            ArrayList depts = new ArrayList();
            rs = stmt.executeQuery();
            while (rs.next()) {
                depts.add(rs.getLong(1));
            }
            // The first statement is closed before the variables are reused, since the finally
            // block only closes the last one.
            DbUtils.close(rs, stmt);

            sqlStatement = "select DIP1.DISTRIBUTIONPOINT_ID, DIP1.DISTRIBUTIONPOINTNUMBER, DIP1.DESCRIPTION, ";
            sqlStatement = sqlStatement + "       DEP1.DEPARTMENT_ID, DEP1.DEPARTMENTNUMBER, DEP1.DESCRIPTION, DEP1.BULKDELIVERIESDEPT ";
            sqlStatement = sqlStatement + " from DEPARTMENT DEP1, DISTRIBUTIONPOINT DIP1 ";
            sqlStatement = sqlStatement + " where DIP1.DEPARTMENT_ID = DEP1.DEPARTMENT_ID ";
            sqlStatement = sqlStatement + "       AND DEP1.CUSTOMER_ID = ? and DEP1.ACTIVE = 'Y' ";
            // With no departments linked to the web user, the filter is left out and every active
            // department of the customer qualifies.
            if (depts != null && depts.size() > 0) {
                sqlStatement = sqlStatement + "      AND DEP1.DEPARTMENT_ID in ( ";
                // Department ids are written into the SQL as numbers separated by commas, e.g. 12
                // ,15 for two ids; they come from a long column, so no quotes are needed.
                for (int k = 0; k < depts.size(); k++)
                    if (k == depts.size() - 1)
                        sqlStatement = sqlStatement + "" + (Long) depts.get(k);
                    else
                        sqlStatement = sqlStatement + "" + (Long) depts.get(k) + " ,";
                sqlStatement = sqlStatement + " ) ";
            }
            // Excludes distribution points that already have any history row for this product,
            // size, finishing method and date, so each point appears at most once across both
            // lists.
            sqlStatement = sqlStatement + "      AND NOT EXISTS           ";
            sqlStatement = sqlStatement + "( select * from DELIVERYHISTORY DH, DEPARTMENT DEP, DISTRIBUTIONPOINT DIP ";
            sqlStatement = sqlStatement + "             where DH.CUSTOMER_LINK_ID = DEP1.CUSTOMER_ID and ";
            sqlStatement = sqlStatement + "                   DH.DELIVERYDATE = ? and ";
            sqlStatement = sqlStatement + "                   DH.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID and ";
            sqlStatement = sqlStatement + "                   DIP.DISTRIBUTIONPOINT_ID = DIP1.DISTRIBUTIONPOINT_ID and ";
            sqlStatement = sqlStatement + "                   dh.product_link_id = ? and dh.sizedefinition_link_id = ? and dh.finishingmethod_id = ? and ";
            sqlStatement = sqlStatement + "                  DH.DEPARTMENT_LINK_ID = DEP.DEPARTMENT_ID ";
            sqlStatement = sqlStatement + "          ) order by DIP1.DISTRIBUTIONPOINT_ID, DIP1.DISTRIBUTIONPOINTNUMBER, DIP1.DESCRIPTION, ";
            sqlStatement = sqlStatement + "      DEP1.DEPARTMENT_ID, DEP1.DEPARTMENTNUMBER, DEP1.DESCRIPTION ";
            stmt = con.prepareStatement(sqlStatement);

            // Parameter order follows the text: the customer in the outer WHERE, then the date,
            // product, size and finishing method in the sub-select.
            stmt.setLong(1, customerID);
            stmt.setDate(2, date);
            stmt.setLong(3, productID);
            stmt.setLong(4, sizeDefinitionID);
            stmt.setLong(5, finishingMethodID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                // Each candidate is a copy of the bulk template with id -1, which marks it as not
                // yet stored, and all amounts reset to zero.
                dh = (DeliveryHistory) bulkdh.makeCopy();
                dh.setID(-1);
                dh.setDistributionPointLink(new DistributionPointLink(rs.getLong(1)));
                dh.getDistributionPointLink().setDistributionPointNumber(rs.getLong(2));
                dh.getDistributionPointLink().setDescription(rs.getString(3));
                dh.getDistributionPointLink().setDepartmentLink(new DepartmentLink(rs.getLong(4)));
                dh.getDistributionPointLink().getDepartmentLink().setDepartmentNumber(rs.getLong(5));
                dh.getDistributionPointLink().getDepartmentLink().setDescription(rs.getString(6));
                // The department is set both on the row and on its distribution point, as the
                // display reads it from the point and storing reads it from the row.
                dh.setDepartmentLink(new DepartmentLink(rs.getLong(4)));
                dh.setCustomerLink(new CustomerLink(customerID));
                dh.setProductLink(new ProductLink(productID));
                dh.setSizeDefinitionLink(new SizeDefinitionLink(sizeDefinitionID));
                dh.setFinishingMethod(new FinishingMethod(finishingMethodID));
                dh.setDeliveryDate(date);
                dh.setAmountOrdered(0);
                dh.setAmountStandard(0);
                dh.setAmountDelivered(0);
                dh.setAmountShortage(0);
                if (rs.getString(7).equals("Y"))
                    dh.setDayNumber(-1);
                else
                    dh.setDayNumber(0);
                al.add(dh);
            }

            // Sorting merges the appended candidates into the existing rows with the comparator's
            // order.
            Collections.sort(al, new MyDHComparator());


        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

}
