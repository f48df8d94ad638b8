package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.ShipmentType;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantCompany;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPurchaseOrderHeader extends PersistenceDelegate<PurchaseOrderHeader> implements IPDPurchaseOrderHeader
{
    private IPDCustomer pdCustomer;

    /**
     * Builds and runs the dynamic query for purchase order headers and maps each row
     * into a PurchaseOrderHeader. For a count selection only the count is returned.
     */
    @Override
    public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try
        {
            // With no criteria the method returns an empty list and runs no query, so an
            // unfiltered call never loads every purchase order.
            if (sc == null || sc.getConditions() == null || sc.getConditions().size() == 0)
            {
                return new ArrayList();
            }
            // The select-list placeholders come before any in the where clause: the language id in
            // the work order status description subselect, then the work order origin. Their binds
            // must stay first and in this order.
            String columns = "    \t\t\tA.PURCHASEORDERHEADER_ID,\r\n                       A.PURCHASEORDERNUMBER,\r\n                       A.SUPPLIER_ID,\r\n                       A.BUSINESSUNIT_ID,\r\n                       A.STOCKROOM_ID,\r\n                       A.ORDERDATE,\r\n                       A.REQUESTEDDATE,\r\n                       A.STATUS_ID,\r\n                       A.EXPORTEDTOEDI,\r\n                       A.ORDERTYPE,\r\n                       A.EXPORTDATE,\r\n                       A.EXPORTBATCHNUMBER,\r\n                       A.CONFIRMEDDATE,\r\n                       A.CUSTOMER_LINK_ID,\r\n                       A.APPROVALDATE,\r\n                       A.APPROVALUSER_ID,\r\n                       A.EXPORTUSER_ID,\r\n                       A.CONFIRMEDUSER_ID,\r\n                       A.FIRSTRECEIVINGDATE,\r\n                       A.LASTRECEIVINGDATE,\r\n                       A.CURRENCY_ID,\r\n                       A.ORIGIN,\r\n                       A.CANCELDATE,\r\n                       A.CANCELUSER_ID,\r\n                       A.ORDERAMOUNT,\r\n                       (select sum((POL.QUANTITYORDERED -\r\n                                   POL.QUANTITYCANCELLED) * POL.PURCHASEPRICE)\r\n                          from PURCHASEORDERLINE POL\r\n                         where POL.PURCHASEORDERHEADER_ID =\r\n                               A.PURCHASEORDERHEADER_ID) TOTALORDERAMOUNT,\r\n                       A.ORDERUSER_ID,\r\n                       A.REMARK,\r\n                       A.SYSTEMUSER_ID,\r\n                       A.TIMESTAMP,\r\n                       B.SUPPLIERNUMBER,\r\n                       B.NAME,\r\n                       C.DESCRIPTION,\r\n                       D.NAME dname," + PersistenceDelegate.getCFsDescriptionSubSelect("a.STATUS_ID", "STATUS") + " statusDesc," + "                        CURRENCY.CODE,\r\n                       D.PASSWORDAPPROVEPO,\r\n                       CURRENCY.INVOICEAMOUNTDECIMALS,\r\n                       S.CODE scode,\r\n                       B.FILELAYOUT,\r\n                       B.SENDPURCHASEORDER,\r\n                       A.FINEXPDATE,\r\n                       A.PURCHASEORDERTYPE,\r\n                       A.SUPLYINGSTOCKROOM_ID,\r\n                       C.CODE cCode,\r\n                       PRIORITY,\r\n                       B.SUPPLIERTYPE,\r\n                       A.PLANTCOMPANY_ID,\r\n                       A.SHIPMENTTYPE_ID,\r\n                       SPT.CODE sptCode,\r\n" + PersistenceDelegate.getCFsDescriptionSubSelect("a.SHIPMENTTYPE_ID", "SHIPMENTTYPE") + " shipmentDesc," + "        (SELECT MAX(wo.status_id ||'" + "&SEP;" + "'||wo.workordernumber ||'" + "&SEP;" + "'|| " + "NVL((SELECT sd.description\n          FROM status_desc sd\n         WHERE sd.status_id = wo.status_id\n           AND sd.language_id = ?),\n        '" + "<NULL>" + "'))" + "          FROM workorder wo " + "        WHERE wo.referencenumber = TO_CHAR(a.purchaseordernumber) " + "          AND wo.processingstockroom_id = a.suplyingstockroom_id " + "          AND wo.origin = ?) sdostatus," + "                        A.POSPLITADDITIONALINFO,\r\n                       B.ELECTRONICDATATRANSFER,\r\n                       A.ORDERPRIORITY_ID,\r\n                       OP.SEQUENCENUMBER,\r\n                       OP.PRIORITYCODE,\r\n                       OPD.DESCRIPTION opdDesc,\r\n                       OP.PRIORITYCOLOR,\r\n                       OP.PURCHASECATEGORY,\r\n                       A.REQUESTEDDELIVERYDATE,\r\n                       A.CREATIONBUSINESSUNIT_ID,\r\n                       BU.CODE buCode,\r\n                       A.SPLITCUSTOMER_LINK_ID,\r\n                       C.CUSTOMERNUMBER,\r\n                       C.NAME cName,\r\n                       A.EXECUTEDBY,\r\n                       A.REASONCODE_ID,\r\n                       RC.CODE rcCode,\r\n                       RCD.DESCRIPTION rcdDesc,\r\n                       A.ALLOWPHASEDDELIVERY,\r\n                       A.ERPEXPORT,\r\n                       A.SHIPTO,\r\n                       A.SHIPTOSTOCKROOM_ID,\r\n                       A.BILLTOCOMPANY,\r\n                       A.LEGALENTITY_ID,\r\n" + "\t(select le.code from legalentity le where le.legalentity_id = a.legalentity_id) leCode," + " \t(select le.name from legalentity le where le.legalentity_id = a.legalentity_id) leName, a.APPROVALEMPLOYEE_ID, a.CUSTOMEROWNED, a.INTERNALREMARK, a.DELIVERYPOINT_LINK_ID ";
            // Supplier, business unit, status and currency are inner joins, so every returned row
            // has them. The mapping below dereferences them without null checks. Any change to an
            // outer join must add those checks.
            String sqlFromWhere = " from purchaseorderheader a " + " left outer join customer c on a.splitcustomer_link_id = c.customer_id " + " left outer join orderpriority op on a.orderpriority_id = op.orderpriority_id " + " left outer join orderpriority_desc opd on op.orderpriority_id = opd.orderpriority_id and opd.language_id =  " + getSession().getCurrentLanguage().getID() + " left outer join businessunit bu on a.creationbusinessunit_id = bu.businessunit_id " + " left outer join reasoncode rc on a.reasoncode_id = rc.reasoncode_id " + " left outer join reasoncode_desc rcd on rc.reasoncode_id = rcd.reasoncode_id and rcd.language_id =  " + getSession().getCurrentLanguage().getID() + " left outer join stockroom d on a.stockroom_id = d.stockroom_id " + " left outer join shipmenttype spt on a.shipmenttype_id = spt.shipmenttype_id " + "    ,supplier b,businessunit c, status s,currency where a.supplier_id = b.supplier_id and a.businessunit_id = c.businessunit_id and a.status_id = s.status_id and a.currency_id = currency.currency_id ";
            boolean notExported = false;
            // Only the first condition is tested for the notexported flag; a notexported condition
            // in any other position is left for getSQLWhere.
            if (sc.getField(0).equals("notexported"))
            {
                // Not exported is stored as an export date equal to the maximum date, which is
                // bound below.
                sqlFromWhere += " and a.exportdate = ? ";
                sc.removeCondition(sc.getConditionForField("notexported"));
                notExported = true;
            }
            SelectionCriteria.ConditionObject co = null;
            // Each special condition is removed from the criteria once consumed, so getSQLWhere
            // and doBindVariables never see it. The value is cast directly, so it must be a Long
            // here.
            co = sc.getAndRemoveCondition("shipToStockRoom");
            long filterForShipToStockroomID = 0L;
            if (co != null)
            {
                // A shipto of 1 selects the ship-to stockroom, and any other value selects the
                // ordering stockroom.
                sqlFromWhere += " and (case when a.shipto <> 1 then a.stockroom_id " + "           when a.shipto = 1 then a.shiptostockroom_id end) = ? ";
                filterForShipToStockroomID = ((Long) co.value).longValue();
            }
            co = sc.getAndRemoveCondition("supplyingstockroom_id");
            long filterForInternalPOSupplyingStockroomID = 0L;
            if (co != null)
            {
                // This clause adds five placeholders: supplying stockroom, order type 1, processed
                // flag "Y", origin, and work order status. They are bound in that order below.
                sqlFromWhere += " and a.suplyingstockroom_id = ? \n and a.purchaseordertype = ? \n and a.processedtoworkorder = ? \n and exists (select 1 \n        from workorder wo \n       where wo.referencenumber = a.purchaseordernumber \n         and wo.origin = ? \n         and wo.status_id = ?) \n";
                filterForInternalPOSupplyingStockroomID = ((Long) co.value).longValue();
            }
            co = sc.getAndRemoveCondition("stockroom_id");
            long filterForOrderingStockroomID = 0L;
            if (co != null)
            {
                sqlFromWhere += "   and a.stockroom_id = ? \n";
                filterForOrderingStockroomID = ((Long) co.value).longValue();
            }
            // A zero id or a -1 shipTo means the filter is off; ids are assumed positive.
            long filterForOtherStockroomID = 0L;
            long filterForCurrentStockroomID = 0L;
            long filterForOtherStockroomsThanID = 0L;
            long filterByCustomerID = 0L;
            int filterByShipTo = -1;
            boolean filterByCustomerALL = false;
            co = sc.getAndRemoveCondition("shipToOtherStockRoom");
            if (co != null)
            {
                filterForOtherStockroomID = ((Long) co.value).longValue();
            }
            co = sc.getAndRemoveCondition("shipToOtherStockRoomALL");
            if (co != null)
            {
                filterForOtherStockroomsThanID = ((Long) co.value).longValue();
            }
            co = sc.getAndRemoveCondition("shipToCurrentStockRoom");
            if (co != null)
            {
                filterForCurrentStockroomID = ((Long) co.value).longValue();
            }
            co = sc.getAndRemoveCondition("shipToCustomer");
            if (co != null)
            {
                filterByCustomerID = ((Long) co.value).longValue();
            }
            co = sc.getAndRemoveCondition("shipToCustomerALL");
            if (co != null)
            {
                filterByCustomerALL = ((Boolean) co.value).booleanValue();
            }
            co = sc.getAndRemoveCondition("shipTo");
            if (co != null)
            {
                filterByShipTo = ((Integer) co.value).intValue();
            }
            // The ship-to filters are OR-ed together inside one parenthesised group
            boolean closeParanthesis = false;
            // When both the current-stockroom and all-other-stockrooms filters are set, they match
            // every order with shipto 0 or 1. Both ids are cleared so neither adds a placeholder
            // or a bind later.
            if (filterForCurrentStockroomID > 0L && filterForOtherStockroomsThanID > 0L)
            {
                sqlFromWhere += " and (a.shipto in(0";

                    sqlFromWhere += " ,1)";

                filterForOtherStockroomsThanID = 0L;
                filterForCurrentStockroomID = 0L;

                closeParanthesis = true;
            }
            // The stockroom alternatives are exclusive: either a pair IN (current, other), a
            // single equality, or an inequality for all other stockrooms. Only one is appended
            // after the shipto IN group.
            if (filterForCurrentStockroomID > 0L && filterForOtherStockroomID > 0L)
            {

                if (closeParanthesis)
                    sqlFromWhere += " or ";
                else
                    sqlFromWhere += " and (";

                // The IN placeholders bind current first, then other, matching the bind order
                // below.
                sqlFromWhere += "(case when a.shipto = 0 then a.stockroom_id " + "  when a.shipto = 1 then a.shiptostockroom_id end) in (?,?) ";
                closeParanthesis = true;
            }
            else if ((filterForCurrentStockroomID > 0L || filterForOtherStockroomID > 0L)
                    && filterForOtherStockroomsThanID == 0L)
            {
                if (closeParanthesis)
                    sqlFromWhere += " or ";
                else
                    sqlFromWhere += " and (";

                sqlFromWhere += "(case when a.shipto = 0 then a.stockroom_id " + "           when a.shipto = 1 then a.shiptostockroom_id end) = ? ";
                closeParanthesis = true;
            }
            else if (filterForOtherStockroomsThanID > 0L)
            {
                if (closeParanthesis)
                    sqlFromWhere += " or ";
                else
                    sqlFromWhere += " and (";

                sqlFromWhere += "(case when a.shipto = 0 then a.stockroom_id " + "  when a.shipto = 1 then a.shiptostockroom_id end) != ? ";
                closeParanthesis = true;
            }
            // Customer and shipto filters join the same OR group, so an order passes if it matches
            // any one of them.
            if (filterByCustomerID > 0L)
            {
                if (closeParanthesis)
                    sqlFromWhere += " or ";
                else
                {
                    sqlFromWhere += " and ( ";
                    closeParanthesis = true;
                }

                sqlFromWhere += " exists (select 1 from customer c1, deliverypoint dp where dp.customer_id = c1.customer_id and dp.deliverypoint_id = a.deliverypoint_link_id and c1.customer_id = ?)";
            }
            // The ALL flag binds shipto value 2 below rather than a caller value.
            if (filterByCustomerALL)
            {
                if (closeParanthesis)
                {
                    sqlFromWhere += " or ";
                }
                else
                {
                    sqlFromWhere += " and ( ";
                    closeParanthesis = true;
                }

                sqlFromWhere += " a.shipto = ? ";
            }
            if (filterByShipTo >= 0)
            {
                if (closeParanthesis)
                {
                    sqlFromWhere += " or ";
                }
                else
                {
                    sqlFromWhere += " and ( ";
                    closeParanthesis = true;
                }

                sqlFromWhere += " a.shipto = ? ";
            }

            // The group is closed once, after every OR term has been appended.
            if (closeParanthesis)
                sqlFromWhere += ")";

            long filterByLegalEntityID = 0L;
            co = sc.getAndRemoveCondition("legalEntity");
            if (co != null)
            {
                filterByLegalEntityID = ((Long) co.value).longValue();
                sqlFromWhere += " and a.legalentity_id = ? ";
            }
            // Generic conditions are appended after the special filters, so their binds start at
            // the running position from.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
            {
                sqlFromWhere = sqlFromWhere.concat(" AND " + sqlWhere);
            }
            String sqlStatement = "select " + columns + sqlFromWhere;
            String sqlToEx = persistenceDelegateHelper.prepareDynamicSql(sc, sqlFromWhere, "", "A.purchaseorderheader_id", this, sqlStatement);
            stmt = con.prepareStatement(sqlToEx);
            // Binding order must mirror placeholder order in the SQL text exactly. Any new filter
            // needs its clause and its bind inserted at matching positions.
            int from = 1;
            // The special-filter binds are made only for a row select, not a count select.
            if (!isCountSelect(sc))
            {
                stmt.setLong(from++, getSession().getCurrentLanguage().getID());
                stmt.setLong(from++, getSession().getCurrentLanguage().getID());
                stmt.setLong(from++, getSession().getCurrentLanguage().getID());


                    // This binds the work order origin in the sdostatus subselect.
                    stmt.setInt(from++, 8);

                if (notExported)
                    stmt.setDate(from++, ABSUtil.getABSMaxDate());
                if (filterForShipToStockroomID > 0L)
                    stmt.setLong(from++, filterForShipToStockroomID);
                if (filterForInternalPOSupplyingStockroomID > 0L)
                {
                    long woStatusWaitingForApproval = AppServer.getInstance().getStatusID("WO", "05", getSession().getLocale());
                    stmt.setLong(from++, filterForInternalPOSupplyingStockroomID);
                    stmt.setInt(from++, 1);
                    stmt.setString(from++, "Y");


                        // This binds the origin inside the exists subquery of the
                        // supplying-stockroom filter.
                        stmt.setInt(from++, 8);

                    stmt.setLong(from++, woStatusWaitingForApproval);
                }
                if (filterForOrderingStockroomID > 0L)
                    stmt.setLong(from++, filterForOrderingStockroomID);
                // These three binds follow the ship-to group order. Ids cleared by the shipto IN
                // branch are zero here and are skipped.
                if (filterForCurrentStockroomID > 0L)
                    stmt.setLong(from++, filterForCurrentStockroomID);
                if (filterForOtherStockroomID > 0L)
                    stmt.setLong(from++, filterForOtherStockroomID);
                if (filterForOtherStockroomsThanID > 0L)
                    stmt.setLong(from++, filterForOtherStockroomsThanID);
                if (filterByCustomerID > 0L)
                    stmt.setLong(from++, filterByCustomerID);
                // This matches the literal a.shipto = ? appended for the customer ALL filter.
                if (filterByCustomerALL)
                    stmt.setInt(from++, 2);
                if (filterByShipTo >= 0)
                    stmt.setInt(from++, filterByShipTo);
                if (filterByLegalEntityID > 0L)
                    stmt.setLong(from++, filterByLegalEntityID);
            }
            if (sqlWhere != null)
            {
                doBindVariables(from, stmt, sc);
            }

            doBindRowLoadVariables(stmt, sc);
            rs = stmt.executeQuery();
            // Stockrooms are cached for this query only, so each distinct stockroom id is loaded
            // with genericLoadInfo once.
            HashMap<Long, StockRoom> hmStockRooms = new HashMap<Long, StockRoom>();
            al = new ArrayList();
            // A count select returns a single Long in the list. If no row comes back, it returns
            // an empty list.
            if (isCountSelect(sc) && rs.next())
            {
                al.add(Long.valueOf(rs.getLong(1)));
                return al;
            }
            while (rs.next())
            {
                // Column 1 is read as the id, so index starts at 2. Every read below must stay
                // aligned with the column order of the select list.
                long id = rs.getLong(1);
                int index = 1;
                index++;
                PurchaseOrderHeader purchaseorderheader = new PurchaseOrderHeader(id);
                purchaseorderheader.setPurchaseOrderNumber(rs.getLong(index++));
                long relatedId = rs.getLong(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setSupplier(null);
                }
                else
                {
                    purchaseorderheader.setSupplier(new Supplier(relatedId));
                }
                relatedId = rs.getLong(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setBusinessUnit(null);
                }
                else
                {
                    purchaseorderheader.setBusinessUnit(new BusinessUnit(relatedId));
                }
                relatedId = rs.getLong(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setStockRoom(null);
                }
                else if (!hmStockRooms.containsKey(relatedId))
                {
                    StockRoom st = new StockRoom(relatedId);
                    genericLoadInfo(st);
                    hmStockRooms.put(relatedId, st);
                    purchaseorderheader.setStockRoom(st);
                }
                else
                {
                    purchaseorderheader.setStockRoom(hmStockRooms.get(relatedId));
                }
                purchaseorderheader.setOrderDate(rs.getDate(index++));
                purchaseorderheader.setRequestedDate(rs.getDate(index++));
                relatedId = rs.getLong(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setStatus(null);
                }
                else
                {
                    purchaseorderheader.setStatus(new Status(relatedId));
                }
                purchaseorderheader.setExportedToEDI(rs.getInt(index++));
                purchaseorderheader.setOrdertype(rs.getInt(index++));
                purchaseorderheader.setExportDate(rs.getDate(index++));
                int expBN = rs.getInt(index++);
                if (rs.wasNull())
                {
                    // A null in this and the user-id columns below is mapped to -999, not zero.
                    purchaseorderheader.setExportBatchnumber(-999);
                }
                else
                {
                    purchaseorderheader.setExportBatchnumber(expBN);
                }
                purchaseorderheader.setConfirmDate(rs.getDate(index++));
                relatedId = rs.getLong(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setCustomer(null);
                }
                else
                {
                    purchaseorderheader.setCustomer(new Customer(relatedId));
                }
                purchaseorderheader.setApprovalDate(rs.getDate(index++));
                long userID = rs.getInt(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setApprovalUser_id(-999L);
                }
                else
                {
                    purchaseorderheader.setApprovalUser_id(userID);
                }
                userID = rs.getInt(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setExportUser_id(-999L);
                }
                else
                {
                    purchaseorderheader.setExportUser_id(userID);
                }
                userID = rs.getInt(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setConfirmedUser_id(-999L);
                }
                else
                {
                    purchaseorderheader.setConfirmedUser_id(userID);
                }
                purchaseorderheader.setFirstReceivingDate(rs.getDate(index++));
                purchaseorderheader.setLastReceivingDate(rs.getDate(index++));
                relatedId = rs.getLong(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setCurrency(null);
                }
                else
                {
                    purchaseorderheader.setCurrency(new Currency(relatedId));
                }
                purchaseorderheader.setOrigin(rs.getInt(index++));
                purchaseorderheader.setCancelDate(rs.getDate(index++));
                userID = rs.getInt(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setCancelUser_id(-999L);
                }
                else
                {
                    purchaseorderheader.setCancelUser_id(userID);
                }
                purchaseorderheader.setOrderAmount(rs.getDouble(index++));
                purchaseorderheader.setTotalOrderAmount(rs.getDouble(index++));
                userID = rs.getInt(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setOrderUser_id(-999L);
                }
                else
                    purchaseorderheader.setOrderUser_id(userID);

                purchaseorderheader.setRemark(rs.getString(index++));

                long systemUserID = rs.getLong(index++);
                purchaseorderheader.setSystemUserID(systemUserID);

                java.sql.Timestamp ts = rs.getTimestamp(index++);
                purchaseorderheader.setTimestamp(ts);

                purchaseorderheader.getSupplier().setSupplierNumber(rs.getInt(index++));
                purchaseorderheader.getSupplier().setName(rs.getString(index++));

                purchaseorderheader.getBusinessUnit().setDescription(rs.getString(index++));

                // When the stockroom is null, the column is still consumed so later reads keep
                // their positions.
                if (purchaseorderheader.getStockRoom() != null)
                        purchaseorderheader.getStockRoom().setName(rs.getString(index++));
                    else
                        index++;

                DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
                ArrayList descr = new ArrayList();
                descr.add(dob);
                purchaseorderheader.getStatus().setAllDescriptions(descr);

                purchaseorderheader.getCurrency().setCode(rs.getString(index++));

                if (purchaseorderheader.getStockRoom() != null)
                    purchaseorderheader.getStockRoom().setPasswordApprovePo(rs.getString(index++));
                else
                    index++;
                purchaseorderheader.getCurrency().setInvoiceAmountDecimals(rs.getInt(index++));
                purchaseorderheader.getStatus().setCode(rs.getString(index++));
                purchaseorderheader.getSupplier().setFileLayout(rs.getInt(index++));
                purchaseorderheader.getSupplier().setSendPurchaseOrder(rs.getInt(index++));
                purchaseorderheader.setFinExpDate(rs.getDate(index++));
                purchaseorderheader.setPurchaseorderType(rs.getInt(index++));

                long idSupplyingStockroom = rs.getLong(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setSupplyingStockroom(null);
                }
                else
                {
                    purchaseorderheader.setSupplyingStockroom(new StockRoom(idSupplyingStockroom));
                }

                purchaseorderheader.getBusinessUnit().setCode(rs.getString(index++));

                purchaseorderheader.setPriority(rs.getInt(index++));

                purchaseorderheader.getSupplier().setSupplierType(rs.getInt(index++));
                int plantCompanyID = rs.getInt(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setPlantCompany(null);
                }
                else
                {
                    purchaseorderheader.setPlantCompany(new PlantCompany(plantCompanyID));
                }

                // A null shipment type skips both its code and description columns.
                long shipmentTypeID = rs.getLong(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setShipmentType(null);
                    index++;
                    index++;
                }
                else
                {
                    purchaseorderheader.setShipmentType(new ShipmentType(shipmentTypeID));
                    purchaseorderheader.getShipmentType().setCode(rs.getString(index++));

                    dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
                    descr = new ArrayList();
                    descr.add(dob);
                    purchaseorderheader.getShipmentType().setAllDescriptions(descr);
                }

                // Format: statusId&SEP;workOrderNumber&SEP;statusDescription
                String noAndDescr = rs.getString(index++);
                if (noAndDescr != null && !noAndDescr.isEmpty() && noAndDescr.indexOf("&SEP;") > 0)
                {
                    int sepID = noAndDescr.indexOf("&SEP;");
                    long sdoID = ABSUtil.toLong(noAndDescr.substring(0, sepID), -1L);

                    // The second marker is searched from just past the start of the first. For
                    // input "5&SEP;1234&SEP;Open" this gives id 5, number 1234 and description
                    // "Open".
                    int sepNumber = noAndDescr.indexOf("&SEP;", sepID + 1);
                    purchaseorderheader.setSDONumber(ABSUtil.toLong(noAndDescr.substring(sepID + "&SEP;".length(), sepNumber), 0L));

                    DescriptionObject sdoStatus = new DescriptionObject('U', getSession().getCurrentLanguage(), noAndDescr.substring(noAndDescr.lastIndexOf("&SEP;") + "&SEP;".length()));
                    ArrayList dobSDOStatus = new ArrayList();
                    // The <NULL> fallback is dropped, giving the SDO status an empty description
                    // list.
                    if (!"<NULL>".equals(sdoStatus.getDescription()))
                        dobSDOStatus.add(sdoStatus);

                    purchaseorderheader.setSDOStatus(new Status(sdoID));
                    purchaseorderheader.getSDOStatus().setAllDescriptions(dobSDOStatus);
                }

                purchaseorderheader.setPoSplitAdditionalInfo(rs.getLong(index++));
                purchaseorderheader.getSupplier().setElectronicDataTransfer(rs.getInt(index++));

                // Order priority, split customer and reason code are always created even when
                // their ids are null, and then they carry id 0.
                purchaseorderheader.setOrderPriority(new OrderPriority(rs.getLong(index++)));
                purchaseorderheader.getOrderPriority().setSequenceNumber(rs.getShort(index++));
                purchaseorderheader.getOrderPriority().setPriorityCode(rs.getString(index++));
                purchaseorderheader.getOrderPriority().setFactoryDescription(rs.getString(index++));
                purchaseorderheader.getOrderPriority().setPriorityColor(rs.getString(index++));
                purchaseorderheader.getOrderPriority().setPurchaseCategory(rs.getInt(index++));

                purchaseorderheader.setRequestedDeliveryDate(rs.getDate(index++));
                id = rs.getLong(index++);
                if( !rs.wasNull())
                {
                    purchaseorderheader.setCreationBusinessUnit(new BusinessUnit(id));
                    purchaseorderheader.getCreationBusinessUnit().setCode(rs.getString(index++));
                }
                else
                {
                    // Without a creation business unit, its code column is skipped.
                    index++;
                }
				
	    purchaseorderheader.setSplitCustomerLink(new Customer(rs.getLong(index++)));
                purchaseorderheader.getSplitCustomerLink().setNumber(rs.getLong(index++));
                purchaseorderheader.getSplitCustomerLink().setName(rs.getString(index++));
                purchaseorderheader.setExecutedBy(rs.getInt(index++));

                purchaseorderheader.setReasonCode(new ReasonCode(rs.getLong(index++)));
                purchaseorderheader.getReasonCode().setCode(rs.getString(index++));
                purchaseorderheader.getReasonCode().setPriorityDescription(rs.getString(index++));

                purchaseorderheader.setAllowPhasedDelivery(rs.getString(index++));
                purchaseorderheader.setErpExport("Y".equals(rs.getString(index++)));

                purchaseorderheader.setShipTo(rs.getInt(index++));
                long shipToStockroomID = rs.getInt(index++);
                if (!rs.wasNull())
                {
                    purchaseorderheader.setShipToStockroom(new StockRoom(shipToStockroomID));
                    genericLoadInfo(purchaseorderheader.getShipToStockroom());
                }

                purchaseorderheader.setBillToCompany(rs.getInt(index++));

                long legalEntityID = rs.getInt(index++);
                if (!rs.wasNull())
                {
                    purchaseorderheader.setLegalEntity(new LegalEntity(legalEntityID));
                    purchaseorderheader.getLegalEntity().setCode(rs.getString(index++));
                    purchaseorderheader.getLegalEntity().setName(rs.getString(index++));
                }
                else
                    index += 2;

                long approvalEmployeeID = rs.getInt(index++);
                if (!rs.wasNull())
                    purchaseorderheader.setApprovalEmployee(new Employee(approvalEmployeeID));

                purchaseorderheader.setCustomerOwned("Y".equals(rs.getString(index++)));

                purchaseorderheader.setInternalRemark(rs.getString(index++));

                long deliveryPointID = rs.getInt(index++);
                if (!rs.wasNull())
                {
                    purchaseorderheader.setDeliveryPointLinkId(new DeliveryPoint(deliveryPointID));
                    // This runs one customer lookup per row that has a delivery point.
                    Customer customer = pdCustomer.getCustomerForDeliveryPoint(deliveryPointID);
                    purchaseorderheader.getDeliveryPointLinkId().setCustomer(customer);
                }

                al.add(purchaseorderheader);
            }
        }
        catch (SQLException e)
        {
            // SQL errors go to the handler. If it returns, al is returned as built so far, or null
            // when the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return al;
    }
}
