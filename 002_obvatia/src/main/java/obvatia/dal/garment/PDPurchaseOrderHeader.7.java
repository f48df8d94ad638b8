package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PurchaseOrderAddressInfo;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Supplier;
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

import org.springframework.stereotype.Repository;

@Repository
public final class PDPurchaseOrderHeader extends PersistenceDelegate<PurchaseOrderHeader> implements IPDPurchaseOrderHeader
{
    //--------------------------------------
    // // Methods
    //--------------------------------------

    @Override
    public PurchaseOrderHeader getPOHForStockTransHeader(WorkOrder wo) throws ServerArchipelException
    {
        if (wo == null)
        {
            return null;
        }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        PurchaseOrderHeader poh = null;

        String sqlStatement = "";

        try
        {
                // Origin 8 takes the joined query below and binds reference number and origin
                // twice; any other origin matches on purchase order number alone, with the
                // business unit filter only when the work order has one.
                if (wo.getOrigin() != 8)
                {
                    sqlStatement = " select 1, poh.purchaseorderheader_id, poh.businessunit_id, poh.stockroom_id, poh.customer_link_id" +
                    "   from purchaseorderheader poh" +
                    "   where poh.purchaseordernumber  = ? " + (wo.getBusinessUnit() != null ? "  and poh.businessunit_id = ? " : "");
                }
                else // origin 8: work order created for a purchase order (SDO)
                {
                    // Branch 1 also requires the purchase order's business unit to be the default
                    // business unit of the work order's customer. Branch 2 drops that condition.
                    // The leading literal 1 or 2 with "order by 1" makes a branch-1 row come
                    // first, so it wins when both branches match.
                    sqlStatement = " select 1, poh.purchaseorderheader_id, poh.businessunit_id, poh.stockroom_id, poh.customer_link_id  \n" +
                    " from purchaseorderheader poh, workorder wo, customer cu, customer_link cul where \n" +
                    "cu.customer_id=cul.customer_id \n" +
                    "and cul.customer_link_id=wo.customer_link_id \n" +
                    "and poh.businessunit_id=cu.defaultbusinessunit_id \n" +
                    "  and to_char(poh.purchaseordernumber)=trim(wo.referencenumber) \n" +
                    "and poh.purchaseordernumber  = ?  and wo.origin = ?\n" +
                    " and wo.processingstockroom_id = poh.suplyingstockroom_id\n" +
                    "  union \n" +
                    "  select 2,\n" +
                    " poh.purchaseorderheader_id," +
                    "        poh.businessunit_id," +
                    "        poh.stockroom_id," +
                    "        poh.customer_link_id   from purchaseorderheader poh," +
                    "        workorder           wo" +
                    "  where  to_char(poh.purchaseordernumber) = trim(wo.referencenumber)    and poh.purchaseordernumber = ?  and wo.origin = ?\n" +
                    " and wo.processingstockroom_id = poh.suplyingstockroom_id\n" +
                    "      order by 1";
                }

                stmt = con.prepareStatement(sqlStatement);

                int indx = 1;

                if (wo.getOrigin() != 8)
                {
                    // A reference number that does not parse as a long is bound as -1, so the
                    // query then finds nothing and null is returned.
                    stmt.setLong(indx++, ABSUtil.toLong(wo.getReferenceNumber(), -1L));

                    if (wo.getBusinessUnit() != null)
                    {
                        stmt.setLong(indx++, wo.getBusinessUnit().getID());
                    }
                }
                else
                {
                    // The four binds follow the placeholder order of the union: number and origin
                    // for branch 1, then the same two for branch 2.
                    stmt.setLong(indx++, ABSUtil.toLong(wo.getReferenceNumber(), -1L));
                    stmt.setLong(indx++, 8L);
                    stmt.setLong(indx++, ABSUtil.toLong(wo.getReferenceNumber(), -1L));
                    stmt.setLong(indx++, 8L);
                }

                rs = stmt.executeQuery();

                // Only the first row is read. For origin 8 that is the preferred branch; otherwise
                // any later matches are ignored.
                if (rs.next())
                {
                    poh = new PurchaseOrderHeader(rs.getLong(2));
                    poh.setBusinessUnit(new BusinessUnit(rs.getLong(3)));

                    poh.setStockRoom(new StockRoom(rs.getLong(4)));

                    // getLong returns 0 for SQL NULL, so wasNull is checked right after each read
                    // to replace the placeholder object with null. Another column read in between
                    // would break this check.
                    if (rs.wasNull())
                    {
                        poh.setStockRoom(null);
                    }

                    poh.setCustomer(new Customer(rs.getLong(5)));

                    if (rs.wasNull())
                    {
                        poh.setCustomer(null);
                    }
                }
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
            finally
            {
                DbUtils.close(rs,stmt);
            }

            return poh;
        }

        @Override
        public int getPOHType(long poNumber) throws ServerArchipelException
        {
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            // Stays 0 when no purchase order with this number exists in the current business unit,
            // or when the query fails and the handler does not throw.
            int result = 0;

            try
            {
                long buID = getSession().getCurrentBusinessUnit().getID();
                stmt = con.prepareStatement("SELECT PURCHASEORDERTYPE FROM PURCHASEORDERHEADER WHERE PURCHASEORDERNUMBER = ? AND BUSINESSUNIT_ID = ?");
                stmt.setLong(1, poNumber);
                stmt.setLong(2, buID);
                rs = stmt.executeQuery();

                if (rs.next())
                {
                    result = rs.getInt(1);
                }
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
            finally
            {
                DbUtils.close(rs,stmt);
            }

            return result;
        }

        @Override
        public WorkOrder getSDOForPurchaseOrder(long poID) throws ServerArchipelException
        {
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;

            WorkOrder wo = null;

            try
            {
                // The result is discarded. The statement only fails early, before the query, when
                // there is no session business unit.
                getSession().getCurrentBusinessUnit().getID();

                // The outer join keeps the work order even when its status has no description in
                // the session language; the description is then null.
                String sqlString = "      select wo.workordernumber,  SDODESC.DESCRIPTION, wo.expectedcompletedate           from  purchaseorderheader a, workorder wo left outer join STATUS_DESC SDODESC on            SDODESC.STATUS_ID = wo.STATUS_ID            and SDODESC.LANGUAGE_ID = ?            where wo.referencenumber = to_char(a.purchaseordernumber)            and wo.processingstockroom_id = a.suplyingstockroom_id            and a.purchaseorderheader_ID = ?            and wo.origin = ? ";
                stmt = con.prepareStatement(sqlString);
                stmt.setLong(1, getSession().getCurrentLanguage().getID());

                stmt.setLong(2, poID);
                // Origin 8 limits the match to work orders created for a purchase order. Only the
                // first match is used.
                stmt.setLong(3, 8L);
                rs = stmt.executeQuery();

                if (rs.next())
                {
                    wo = new WorkOrder();
                    wo.setWorkOrderNumber(rs.getLong(1));

                    DescriptionObject sdoStatus = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(2));
                    ArrayList dobSDOStatus = new ArrayList();
                    dobSDOStatus.add(sdoStatus);

                    // The status is built only to carry the fetched description; its ID is set to
                    // -1, so it refers to no stored status.
                    wo.setStatus(new Status(-1L));
                    wo.getStatus().setAllDescriptions(dobSDOStatus);
                    wo.setExpectedCompleteDate(rs.getDate(3));
                }
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
            finally
            {
                DbUtils.close(rs,stmt);
            }

            return wo;
        }


        /**
         * Checks whether the supplier has purchase orders, other than those with status
         * 40 or 50, whose requested date lies outside the given active period:
         *
         * requesteddate < dateactive or requesteddate >= dateinactive
         *
         * @return true if such a purchase order exists
         */
        @Override
        public boolean checkPurchaseOrderForSupplier(long supplierID, Date dateactive, Date dateinactive)
        throws ServerArchipelException
        {
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            boolean returnValue = true;
            // The two status IDs are placed straight into the SQL text as a comma-separated list,
            // because the NOT IN list is not bound as parameters.
            String pohStatus = AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale()) + "," + AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
            try
            {
                try
                {
                    // A row is found when a purchase order's requested date falls before
                    // dateactive or on or after dateinactive. For example, with active 2 Jan and
                    // inactive 10 Jan, an order requested on 10 Jan counts. A purchase order with
                    // a NULL requested date never matches.
                    String sql = "select 1 from purchaseorderheader poh where poh.supplier_id = ? and poh.status_id not in (" + pohStatus + ") and (poh.requestedDate < ? or poh.requestedDate >= ?) ";
                    stmt = con.prepareStatement(sql);

                    stmt.setLong(1, supplierID);
                    stmt.setDate(2, dateactive);
                    stmt.setDate(3, dateinactive);
                    rs = stmt.executeQuery();

                    if (rs.next())
                    {
                        returnValue = true;
                    }
                    else
                    {
                        returnValue = false;
                    }
                }
                catch (Exception e)
                {
                    ExceptionHandlerServer.handle(e);
                    // A failed query reports false, the same as "no such purchase order", when the
                    // handler does not throw.
                    returnValue = false;
                }
            }
            finally
            {
                DbUtils.close(rs,stmt);
            }

            return returnValue;
        }


        /**
         * After storing a purchase order its address info is stored, created or removed
         * according to its db flag. For standard purchase orders with status 40 or 50
         * the stock transfer is updated when the transfer stock module is present.
         */
        @Override
        protected void actionsAfterStorePO(PurchaseOrderHeader obj) throws ServerArchipelException
        {
            PurchaseOrderHeader po = obj;

            if (po.getPurchaseOrderAddressInfo() != null)
            {
                if (po.getPurchaseOrderAddressInfo().getDbFlag() == 'U')
                {
                    genericStore(po.getPurchaseOrderAddressInfo());
                }
                else if (po.getPurchaseOrderAddressInfo().getDbFlag() == 'I')
                {
                    genericCreate(po.getPurchaseOrderAddressInfo());
                }
                else if (po.getPurchaseOrderAddressInfo().getDbFlag() == 'D')
                {
                    genericRemove(po.getPurchaseOrderAddressInfo().getID(), PurchaseOrderAddressInfo.class);
                }
            }
            try
            {
                // Errors from here on are only logged and not rethrown, so a failing stock
                // transfer update does not fail the purchase order store.
                boolean hasTransfer = AppServer.getInstance().hasModule("TRANSFERSTOCK");
                // The status is loaded first so that getCode is filled in before the comparison
                // below.
                genericLoadInfo(po.getStatus());

                // Purchase order type 1 is the standard purchase order, as stated in the method
                // comment.
                if (hasTransfer &&
                        po.getPurchaseorderType() == 1 &&
                        (po.getStatus().getCode().equals("40") || po.getStatus().getCode().equals("50")))
                {
                    // The lines are updated before the header.
                    updateStockTransferLines(po);
                    updateStockTransferHeader(po);
                }
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.addToLog(e.getMessage());
            }
        }

        /*
         * If no order priority is set, the standard priority
         * (standardpriority = 'Y') of order type 2 is used.
         */
        @Override
        protected void actionsBeforeCreatePO(PurchaseOrderHeader obj) throws ServerArchipelException
        {
            PurchaseOrderHeader po = obj;

            // An ID below 1 counts as unset, just like a missing priority object.
            if (po.getOrderPriority() == null || po.getOrderPriority().getID() < 1)
            {
                SelectionCriteria sc = new SelectionCriteria();
                // Passing null criteria runs the static SQL without conditions; the new instance
                // above is never used.
                sc = null; // this sql is a static sql - no conditions

                String sql = "select opr.orderpriority_id" + "\n" +
                "  from orderpriority opr" + "\n" +
                "  where opr.ordertype = 2" + "\n" +
                "  and opr.standardpriority = 'Y'";

                // When no standard priority exists for order type 2, the ID becomes -1, so the
                // priority stays invalid rather than failing here.
                long id = ABSUtil.toLong(selectOneColumnGeneric(sql, sc), -1L);

                if (po.getOrderPriority() == null)
                {
                    po.setOrderPriority(new OrderPriority(id));
                }
                else
                {
                    // The existing priority object is reused and only its ID is changed.
                    po.getOrderPriority().setID(id);
                }
            }
        }

        /*
         * Same order priority defaulting as before create.
         */
        @Override
        protected void actionsBeforeStorePO(PurchaseOrderHeader obj) throws ServerArchipelException
        {
            // Priority defaulting is also applied on store, so an update cannot leave the priority
            // unset.
            actionsBeforeCreatePO(obj);
        }

        @Override
        public PurchaseOrderHeader getPOHMinimalInfoForPOLine(long poLineID) throws ServerArchipelException
        {
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            int index = 1;

            PurchaseOrderHeader poh = new PurchaseOrderHeader();

            try
            {
                String sqlStatement = "select POH.PURCHASEORDERHEADER_ID, POH.PURCHASEORDERTYPE, POH.PURCHASEORDERNUMBER" +
                " " +
                "  from PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL " +
                " where POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID " +
                "   and POL.PURCHASEORDERLINE_ID = ? ";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, poLineID);
                rs = stmt.executeQuery();
                // The result of next is not checked. For an unknown line ID the column reads fail,
                // the handler is called, and if it does not throw, an empty header is returned.
                rs.next();
                index = 1;

                poh.setID(rs.getLong(index++));
                poh.setPurchaseorderType(rs.getInt(index++));
                poh.setPurchaseOrderNumber(rs.getLong(index++));
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
            finally
            {
                DbUtils.close(rs,stmt);
            }

            return poh;
        }

        @Override
        public PurchaseOrderHeader getPOHMinimalStockroomInfoForPOLine(long poLineID) throws ServerArchipelException
        {
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            int index = 1;

            PurchaseOrderHeader poh = new PurchaseOrderHeader();

            try
            {
                String sqlStatement = "select POH.PURCHASEORDERHEADER_ID,\r\n" +
                "       POH.PURCHASEORDERTYPE, \n" +
                "       POH.PURCHASEORDERNUMBER, \n" +
                "       POH.CURRENCY_ID, \n" +
                "       POH.SUPPLIER_ID, \n" +
                "       POH.STOCKROOM_ID, \n" +
                "       POH.SHIPTO, \n" +
                "       POH.SHIPTOSTOCKROOM_ID \n" +
                "  from PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL \n" +
                " where POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID \n" +
                "   and POL.PURCHASEORDERLINE_ID = ?";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, poLineID);
                rs = stmt.executeQuery();
                // The same unchecked next as in getPOHMinimalInfoForPOLine: an unknown line ID
                // yields an empty header when the handler does not throw.
                rs.next();
                index = 1;

                poh.setID(rs.getLong(index++));
                poh.setPurchaseorderType(rs.getInt(index++));
                poh.setPurchaseOrderNumber(rs.getLong(index++));
                // Currency, supplier and stockroom are not null-checked, so a NULL column becomes
                // an object with ID 0. Only the ship-to stockroom below is mapped to null.
                poh.setCurrency(new Currency(rs.getLong(index++)));
                poh.setSupplier(new Supplier(rs.getLong(index++)));
                poh.setStockRoom(new StockRoom(rs.getLong(index++)));
                poh.setShipTo(rs.getInt(index++));

                long shipToStockroomID = rs.getLong(index++);

                if (rs.wasNull())
                {
                    poh.setShipToStockroom(null);
                }
                else
                {
                    poh.setShipToStockroom(new StockRoom(shipToStockroomID));
                }
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
            finally
            {
                DbUtils.close(rs,stmt);
            }

            return poh;
        }

        /**
         * Checks whether the supplier of the purchase order is inactive on the
         * requested date of the purchase order.
         */
        @Override
        public boolean isSupplierInactive(long pohID) throws ServerArchipelException
        {
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            // Starts as inactive. It is cleared only when the requested date lies inside the
            // active period, when no row is found, or when an error occurs.
            boolean returnValue = true;

            try
            {
                try
                {
                    String sql = " SELECT s.dateactive, s.dateinactive, poh.requesteddate \n" +
                    " FROM   supplier s, purchaseorderheader poh \n" +
                    " WHERE  s.supplier_id = poh.supplier_id\n" +
                    " AND poh.purchaseorderheader_id = ? ";
                    stmt = con.prepareStatement(sql);
                    stmt.setLong(1, pohID);
                    rs = stmt.executeQuery();

                    if (rs.next())
                    {
                        Date dateActive = rs.getDate(1);
                        Date dateInactive = rs.getDate(2);
                        Date requestedDate = rs.getDate(3);

                        // Active means dateActive <= requestedDate < dateInactive. The inactive
                        // date is exclusive, matching the range used in
                        // checkPurchaseOrderForSupplier. For example, with inactive 10 Jan, a
                        // request on 10 Jan counts as inactive.
                        if (ABSUtil.compareSQLDates(dateActive, requestedDate) <= 0 && ABSUtil.compareSQLDates(dateInactive, requestedDate) > 0)
                        {
                            returnValue = false;
                        }
                    }
                    else
                    {
                        // A purchase order that is missing, or that has no matching supplier row,
                        // is reported as not inactive.
                        returnValue = false;
                    }
                }
                catch (Exception e)
                {
                    ExceptionHandlerServer.handle(e);
                    returnValue = false;
                }
            }
            finally
            {
                DbUtils.close(rs,stmt);
            }

            return returnValue;
        }
    }
