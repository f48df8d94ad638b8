package obvatia.dal.delivery;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.AllocationTransaction;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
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

  /*
   * Builds the list of deliveries to allocate by running three queries and
   * merging their rows.
   */
  public ArrayList getDeliveriesToAllocateNew(long custID, long languageID, Date date, long fromDipID, long toDipID,
      long replenishmentScheduleID, boolean isFromNewWeb) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = new ArrayList();
    try {
      // Fetched once for toDipID before any query runs, so every row can be given its count
      // sequence after compression.
      ArrayList allCountSeqNr = getAllCountSeqNumbersNew(toDipID);

      String sqlStatement = "";
      String sql1 = "", sql2 = "", sql3 = "";

      // The two branches produce different column layouts. The binds below must follow the
      // placeholder order of whichever branch was chosen, so any edit to a query needs the same
      // edit to its binds.
      if (isFromNewWeb) {
        // Part 1: Prod combi's from PLPD
        sql1 = "select x.*, plpc.customcode, plpc.customdescription\r\n"
            + "  from (select distinct -1 atid,\r\n"
            + "                        null dhid,\r\n"
            + "                        plpdp.product_id,\r\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\t (select p.code from product p where plpdp.product_id = p.product_id) productcode,"
            + PersistenceDelegate.getCFsDescriptionSubSelect("plpdp.product_id", "PRODUCT")
            + " d1,\r\n"
            + "                        plpdp.sizedefinition_id,\r\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\t (select s.code\r\n"
            + "                            from sizedefinition s\r\n"
            + "                         where plpdp.sizedefinition_id = s.sizedefinition_id) sizecode,"
            + PersistenceDelegate.getCFsDescriptionSubSelect("plpdp.sizedefinition_id", "sizedefinition")
            + " d2,\r\n"
            + "                        plpdp.finishingmethod_id,\r\n"
            + "                        (select f.code\r\n"
            + "                             from finishingmethod f\r\n"
            + "                           where plpdp.finishingmethod_id = f.finishingmethod_id) finishingmethodcode,\r\n"
            + PersistenceDelegate.getCFsDescriptionSubSelect("plpdp.finishingmethod_id", "finishingmethod")
            + " d3,\r\n"
            + "                        null qtyusage,\r\n"
            + "                        (select sum(sda.amount)\r\n"
            + "                           from standarddeliveryamount sda\r\n"
            + "                          where sda.standarddeliveryline_id =\r\n"
            + "                                sdl.standarddeliveryline_id\r\n"
            + "                            and sda.day_id =\r\n"
            + "                                getabsdaynumber( ? ))" + " qtyparlevel,\r\n"
            + "                        null qtyonhand,\r\n"
            + "                        null qtyrequired,\r\n"
            + "                        null qtystocked,\r\n"
            + "                        null qtyemergency,\r\n"
            + "                        null qtytreturned,\r\n"
            + "                        sysdate timestamp,\r\n"
            + "                        3 recordsource,\r\n"
            + "                        plpdp.countsequence,\r\n"
            + "                        (select coalesce((select x1.productlistpercustomer_id\r\n"
            + "                                           from productlistpercustomer x1 \r\n"
            + "                                          where x1.customer_id = ? \r\n"
            + "                                            and x1.product_id = plpdp.product_id\r\n"
            + "                                            and x1.sizedefinition_id = plpdp.sizedefinition_id\r\n"
            + "                                            and x1.finishingmethod_id = plpdp.finishingmethod_id\r\n"
            + "                                            and x1.dateactive <= ? \r\n" // date
            + "                                            and x1.dateinactive = \r\n"
            + "                                                (select max(x2.dateinactive) \r\n"
            + "                                                   from productlistpercustomer x2\r\n"
            + "                                                  where x2.customer_id = ? \r\n"
            + "                                                    and x2.product_id = plpdp.product_id\r\n"
            + "                                                    and x2.sizedefinition_id = plpdp.sizedefinition_id\r\n"
            + "                                                    and x2.finishingmethod_id = plpdp.finishingmethod_id\r\n"
            + "                                                    and x2.dateactive <= ? )),\r\n" // date
            + "                                         (select x3.productlistpercustomer_id\r\n"
            + "                                            from productlistpercustomer x3,\r\n"
            + "                                                 sizedefinition         sz\r\n"
            + "                                           where x3.customer_id = ? \r\n"
            + "                                             and x3.product_id = plpdp.product_id\r\n"
            + "                                             and sz.sizedefinition_id = x3.sizedefinition_id\r\n"
            + "                                             and sz.code = '*'\r\n"
            + "                                             and x3.finishingmethod_id =\r\n"
            + "                                                 plpdp.finishingmethod_id\r\n"
            + "                                             and x3.dateactive <= ? \r\n" // date
            + "                                             and x3.dateinactive = \r\n"
            + "                                                 (select max(x4.dateinactive)\r\n"
            + "                                                    from productlistpercustomer x4,\r\n"
            + "                                                         sizedefinition         s2\r\n"
            + "                                                   where x4.customer_id = ? \r\n"
            + "                                                     and x4.product_id = plpdp.product_id\r\n"
            + "                                                     and s2.sizedefinition_id = x3.sizedefinition_id\r\n"
            + "                                                     and s2.code = '*'\r\n"
            + "                                                     and x4.finishingmethod_id = plpdp.finishingmethod_id\r\n"
            + "                                                     and x4.dateactive <= ? )))\r\n" // date
            + "                           from dual) productlistpercustomer_id \r\n"
            + "          from productlistperdistribpoint plpdp, standarddeliveryline sdl \r\n"
            + "         where sdl.productlistperdistribpoint_id = plpdp.productlistperdistribpoint_id\r\n"
            + "           and plpdp.distributionpoint_id = ? \r\n" // toDipID
            + "           and sdl.dateactive <= ? \r\n" // date
            + "           and sdl.dateinactive >= ? ) x,\r\n" // date
            + "       productlistpercustomer plpc \r\n"
            + " where plpc.productlistpercustomer_id = x.productlistpercustomer_id\r\n"
            + "  and not exists\r\n"
            + " (select 1\r\n"
            + "          from allocationtransaction alt\r\n"
            + "         where alt.allocationdate = ? \r\n" // date
            + (replenishmentScheduleID > 0 ? "\tand alt.stockcountschedule_link_id = ? \r\n" : "  and alt.stockcountschedule_link_id IS NULL ")
            + "           and alt.todistributionpoint_link_id = ? \r\n" // toDipID
            + "           and alt.product_link_id = plpc.product_id\r\n"
            + "           and alt.sizedefinition_link_id = plpc.sizedefinition_id\r\n"
            + "           and alt.finishingmethod_id = plpc.finishingmethod_id"
            + "           and alt.transactiontype = ?)";

        // Part 2: Prod combi's from allocation transactions
        sql2 = "select x.*, plpc.customcode, plpc.customdescription \r\n"
            + "       \t\tfrom (select min(alt.allocationtransaction_id) atid, \r\n"
            + "         \t\t\tnull dhid,                alt.product_link_id,\t\t\t\t\t\t\t\t(select p.code from product p where alt.product_link_id = p.product_id) productcode,"
            + PersistenceDelegate.getCFsDescriptionSubSelect("alt.product_link_id", "PRODUCT")
            + " d1,\r\n"
            + "              alt.sizedefinition_link_id,\r\n"
            + "\t\t\t\t\t\t\t (select s.code\r\n"
            + "                  from sizedefinition s\r\n"
            + "                 where alt.sizedefinition_link_id = s.sizedefinition_id) sizecode,"
            + PersistenceDelegate.getCFsDescriptionSubSelect("alt.sizedefinition_link_id", "sizedefinition")
            + " d2,\r\n"
            + "               alt.finishingmethod_id,\r\n"
            + "               (select f.code\r\n"
            + "                \t\tfrom finishingmethod f\r\n"
            + "                 where alt.finishingmethod_id = f.finishingmethod_id) finishingmethodcode,\r\n"
            + PersistenceDelegate.getCFsDescriptionSubSelect("alt.finishingmethod_id", "finishingmethod")
            + " d3,\r\n"
            + "\t\t\t\t\t\t\t\tnull qtyusage,\r\n"
            + "               sum(alt.parlevel) qtyparlevel,\r\n"
            + "               sum(alt.onhand) qtyonhand,\r\n"
            + "               (sum(alt.parlevel) - sum(onhand)) qtyrequired,\r\n"
            + "               sum(alt.stocked) qtystocked,\r\n"
            + "               sum(alt.emergency) qtyemergency,\r\n"
            + "               sum(alt.returned) qtyreturned,\r\n"
            + "               max(alt.timestamp) timestamp,\r\n"
            + "               2 recordsource,\r\n"
            + "               9999 countsequence,\r\n"
            + "               (select coalesce((select x1.productlistpercustomer_id\r\n"
            + "                                  from productlistpercustomer x1\r\n"
            + "                                 where x1.customer_id = ? \r\n"
            + "                                   and x1.product_id = alt.product_link_id\r\n"
            + "                                   and x1.sizedefinition_id = alt.sizedefinition_link_id\r\n"
            + "                                   and x1.finishingmethod_id = alt.finishingmethod_id\r\n"
            + "                                   and x1.dateactive <= ? \r\n" // date
            + "                                   and x1.dateinactive = \r\n"
            + "                                       (select max(x2.dateinactive)\r\n"
            + "                                          from productlistpercustomer x2\r\n"
            + "                                         where x2.customer_id = ? \r\n"
            + "                                           and x2.product_id = alt.product_link_id\r\n"
            + "                                           and x2.sizedefinition_id = alt.sizedefinition_link_id\r\n"
            + "                                           and x2.finishingmethod_id = alt.finishingmethod_id\r\n"
            + "                                           and x2.dateactive <= ? )),\r\n" // date
            + "                                (select x3.productlistpercustomer_id\r\n"
            + "                                   from productlistpercustomer x3,\r\n"
            + "                                        sizedefinition         sz\r\n"
            + "                                  where x3.customer_id = ? \r\n"
            + "                                    and x3.product_id = alt.product_link_id\r\n"
            + "                                    and sz.sizedefinition_id = x3.sizedefinition_id\r\n"
            + "                                    and sz.code = '*'\r\n"
            + "                                    and x3.finishingmethod_id = alt.finishingmethod_id\r\n"
            + "                                    and x3.dateactive <= ? \r\n" // date
            + "                                    and x3.dateinactive = \r\n"
            + "                                        (select max(x4.dateinactive)\r\n"
            + "                                           from productlistpercustomer x4,\r\n"
            + "                                                sizedefinition         s2\r\n"
            + "                                          where x4.customer_id = ? \r\n"
            + "                                            and x4.product_id = alt.product_link_id\r\n"
            + "                                            and s2.sizedefinition_id = x3.sizedefinition_id\r\n"
            + "                                            and s2.code = '*'\r\n"
            + "                                            and x4.finishingmethod_id = alt.finishingmethod_id\r\n"
            + "                                            and x4.dateactive <= ? )))\r\n" // date
            + "                  from dual) productlistpercustomer_id\r\n"
            + "          from allocationtransaction alt\r\n"
            + "         where alt.allocationdate = ? \r\n" // date
            + "           and alt.todistributionpoint_link_id = ? \r\n" // toDipID
            + "           and alt.fromdistributionpoint_link_id = ? \r\n" // fromDipID
            + (replenishmentScheduleID > 0 ? "\tand alt.stockcountschedule_link_id = ? \r\n" : "  and alt.stockcountschedule_link_id IS NULL ")
            + "         group by alt.product_link_id,\r\n"
            + "                  alt.sizedefinition_link_id,\r\n"
            + "                  alt.finishingmethod_id) x,\r\n"
            + "       productlistpercustomer plpc\r\n"
            + " where plpc.productlistpercustomer_id = x.productlistpercustomer_id";

        // Part 3: Prod combi's from delhist
        sql3 = "select x.*, plpc.customcode, plpc.customdescription \r\n"
            + "  from (select null atid, \r\n"
            + "               min(dh.deliveryhistory_id) dhid,\r\n"
            + "               dh.product_link_id, \t\t\t\t\t\t\t(select p.code\r\n"
            + "                  from product p\r\n"
            + "                 where dh.product_link_id = p.product_id) productcode, "
            + PersistenceDelegate.getCFsDescriptionSubSelect("dh.product_link_id", "PRODUCT")
            + " d1,\r\n"
            + "\t\t\t\t\t\t\t\tdh.sizedefinition_link_id,\r\n"
            + "               (select s.code\r\n"
            + "                  from sizedefinition s\r\n"
            + "                 where dh.sizedefinition_link_id = s.sizedefinition_id) sizecode,"
            + PersistenceDelegate.getCFsDescriptionSubSelect("dh.sizedefinition_link_id", "sizedefinition")
            + " d2,\r\n"
            + "\t\t\t\t\t\t\t\tdh.finishingmethod_id,\r\n"
            + "               (select f.code\r\n"
            + "                  from finishingmethod f\r\n"
            + "                 where dh.finishingmethod_id = f.finishingmethod_id) finishingmethodcode,"
            + PersistenceDelegate.getCFsDescriptionSubSelect("dh.finishingmethod_id", "finishingmethod")
            + " d3,\r\n"
            + "\t\t\t\t\t\t\t\tsum(dh.amountdelivered) qtyusage,\r\n"
            + "               null qtyparlevel,\r\n"
            + "               null qtyonhand,\r\n"
            + "               null qtyrequired,\r\n"
            + "               null qtystocked,\r\n"
            + "               null qtyemergency,\r\n"
            + "               null qtyreturned,\r\n"
            + "               min(dh.timestamp) timestamp,\r\n"
            + "               1 recordsource,\r\n"
            + "               9999 countsequence,\r\n"
            + "               (select coalesce((select x1.productlistpercustomer_id\r\n"
            + "                                  from productlistpercustomer x1\r\n"
            + "                                 where x1.customer_id = ? \r\n"
            + "                                   and x1.product_id = dh.product_link_id\r\n"
            + "                                   and x1.sizedefinition_id = dh.sizedefinition_link_id\r\n"
            + "                                   and x1.finishingmethod_id = dh.finishingmethod_id\r\n"
            + "                                   and x1.dateactive <= ? \r\n" // date
            + "                                   and x1.dateinactive =\r\n"
            + "                                       (select max(x2.dateinactive)\r\n"
            + "                                          from productlistpercustomer x2\r\n"
            + "                                         where x2.customer_id = ? \r\n"
            + "                                           and x2.product_id = dh.product_link_id\r\n"
            + "                                           and x2.sizedefinition_id = dh.sizedefinition_link_id\r\n"
            + "                                           and x2.finishingmethod_id = dh.finishingmethod_id\r\n"
            + "                                           and x2.dateactive <= ? )),\r\n" // date
            + "                                (select x3.productlistpercustomer_id\r\n"
            + "                                   from productlistpercustomer x3,\r\n"
            + "                                        sizedefinition         sz\r\n"
            + "                                  where x3.customer_id = ? \r\n"
            + "                                    and x3.product_id = dh.product_link_id\r\n"
            + "                                    and sz.sizedefinition_id = x3.sizedefinition_id\r\n"
            + "                                    and sz.code = '*'\r\n"
            + "                                    and x3.finishingmethod_id = dh.finishingmethod_id\r\n"
            + "                                    and x3.dateactive <= ? \r\n" // date
            + "                                    and x3.dateinactive =\r\n"
            + "                                        (select max(x4.dateinactive)\r\n"
            + "                                           from productlistpercustomer x4,\r\n"
            + "                                                sizedefinition         s2\r\n"
            + "                                          where x4.customer_id = ? \r\n"
            + "                                            and x4.product_id = dh.product_link_id\r\n"
            + "                                            and s2.sizedefinition_id = x3.sizedefinition_id\r\n"
            + "                                            and s2.code = '*'\r\n"
            + "                                            and x4.finishingmethod_id = dh.finishingmethod_id\r\n"
            + "                                            and x4.dateactive <=? )))\r\n" // date
            + "                  from dual) productlistpercustomer_id \r\n"
            + "          from deliveryhistory dh \r\n"
            + "         where dh.distributionpoint_link_id = ? \r\n" // toDipID
            + "           and dh.deliverydate = ? \r\n" // date
            + "           and dh.packindication <> 2 -- pack content product\r\n"
            + "         group by dh.product_link_id,\r\n"
            + "                  dh.sizedefinition_link_id,\r\n"
            + "                  dh.finishingmethod_id) x,\r\n"
            + "       productlistpercustomer plpc\r\n"
            + " where plpc.productlistpercustomer_id = x.productlistpercustomer_id";

      } else {
        // In this branch the first column (1, 2 or 3) tags the query a row came from. plpdID is
        // the highest matching distribution point list id whose standard delivery line is active
        // on the date.
        sql1 = "select 1, min(h.deliveryhistory_id), "
        + "       P.CODE, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("H.PRODUCT_LINK_ID", "PRODUCT")+	" d1, "+
        "       h.product_link_id, "+
        "       S.CODE, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("H.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION")+	" d2, "+
        "       h.sizedefinition_link_id, "+
        "       F.CODE, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("H.FINISHINGMETHOD_ID", "FINISHINGMETHOD")+	" d3, "+
        "       h.finishingmethod_id, "+
        "       sum(h.amountordered), sum(h.amountdelivered), 0 "+
        "       , -1 seqNr "+
        "       , (SELECT MAX(PD.PRODUCTLISTPERDISTRIBPOINT_ID) FROM STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PD "+
        "          WHERE PD.DISTRIBUTIONPOINT_ID = ? "+
        "             AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PD.PRODUCTLISTPERDISTRIBPOINT_ID "+
        "             AND SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ? "+
        "             AND PD.PRODUCT_ID = H.PRODUCT_LINK_ID "+
        "             AND PD.SIZEDEFINITION_ID = H.SIZEDEFINITION_LINK_ID "+
        "             AND PD.FINISHINGMETHOD_ID = H.FINISHINGMETHOD_ID) plpdID "+
        "from deliveryhistory h, "+
        "      PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F "+
        "where h.distributionpoint_link_id = ? "+
        "      and h.product_link_id = p.product_id "+
        "      and h.sizedefinition_link_id = s.sizedefinition_id "+
        "      and h.finishingmethod_id = f.finishingmethod_id "+
        "      and h.deliverydate = ? "+
        "      and h.PACKINDICATION <> 2 "+
        " and ( exists (\n"+
        "           select 1 from STANDARDDELIVERYLINE sd, productlistperdistribpoint plpd\n"+
        "           where plpd.distributionpoint_id = h.distributionpoint_link_id\n"+
        "           and sd.dateactive <= ?\n"+
        "           and sd.dateinactive >= ?\n"+
        "           and sd.productlistperdistribpoint_id=plpd.productlistperdistribpoint_id\n"+
        "           and plpd.product_id = h.product_link_id\n"+
        "           and plpd.sizedefinition_id = h.sizedefinition_link_id\n"+
        "           and plpd.finishingmethod_id = h.finishingmethod_id )\n"+
        "         or not exists (\n"+
        "           select 1 from STANDARDDELIVERYLINE sd, productlistperdistribpoint plpd\n"+
        "           where plpd.distributionpoint_id = h.distributionpoint_link_id\n"+
        "           and sd.productlistperdistribpoint_id=plpd.productlistperdistribpoint_id\n"+
        "           and plpd.product_id = h.product_link_id\n"+
        "           and plpd.sizedefinition_id = h.sizedefinition_link_id\n"+
        "           and plpd.finishingmethod_id = h.finishingmethod_id \n"+
        "           )\n"+
        "       )\n"+
        "group by h.distributionpoint_link_id, P.CODE, h.product_link_id, "+
        "         S.CODE, h.sizedefinition_link_id, F.CODE, h.finishingmethod_id"; 

        // Same shape as sql1, but history rows are matched by h.department_link_id, which is bound
        // to fromDipID. Amounts go into the third quantity column instead of the first two.
        sql2 = "select 2, min(h.deliveryhistory_id), "
        + "       P.CODE, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("H.PRODUCT_LINK_ID", "PRODUCT")+	" d1, "+
        "       h.product_link_id, "+
        "       S.CODE, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("H.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION")+	" d2, "+
        "       h.sizedefinition_link_id, "+
        "       F.CODE, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("H.FINISHINGMETHOD_ID", "FINISHINGMETHOD")+	" d3, "+
        "       h.finishingmethod_id, "+
        "       0, 0, sum(h.amountdelivered) "+
        "       , -1 seqNr "+
        "       , (SELECT MAX(PD.PRODUCTLISTPERDISTRIBPOINT_ID) FROM STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PD "+
        "          WHERE PD.DISTRIBUTIONPOINT_ID = ? "+
        "             AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PD.PRODUCTLISTPERDISTRIBPOINT_ID "+
        "             AND SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ? "+
        "             AND PD.PRODUCT_ID = H.PRODUCT_LINK_ID "+
        "             AND PD.SIZEDEFINITION_ID = H.SIZEDEFINITION_LINK_ID "+
        "             AND PD.FINISHINGMETHOD_ID = H.FINISHINGMETHOD_ID) plpdID "+
        "from deliveryhistory h, "+
        "      PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F "+
        "where h.department_link_id = ? "+
        "      and h.product_link_id = p.product_id "+
        "      and h.sizedefinition_link_id = s.sizedefinition_id "+
        "      and h.finishingmethod_id = f.finishingmethod_id "+
        "      and h.deliverydate = ? "+
        "      and h.PACKINDICATION <> 2 "+
        "   and ( exists (\n"+
        "           select 1 from STANDARDDELIVERYLINE sd, productlistperdistribpoint plpd\n"+
        "           where plpd.distributionpoint_id = h.distributionpoint_link_id\n"+
        "           and sd.dateactive <= ?\n"+
        "           and sd.dateinactive >= ?\n"+
        "           and sd.productlistperdistribpoint_id=plpd.productlistperdistribpoint_id\n"+
        "           and plpd.product_id = h.product_link_id\n"+
        "           and plpd.sizedefinition_id = h.sizedefinition_link_id\n"+
        "           and plpd.finishingmethod_id = h.finishingmethod_id )\n"+
        "         or not exists (\n"+
        "           select 1 from STANDARDDELIVERYLINE sd, productlistperdistribpoint plpd\n"+
        "           where plpd.distributionpoint_id = h.distributionpoint_link_id\n"+
        "           and sd.productlistperdistribpoint_id=plpd.productlistperdistribpoint_id\n"+
        "           and plpd.product_id = h.product_link_id\n"+
        "           and plpd.sizedefinition_id = h.sizedefinition_link_id\n"+
        "           and plpd.finishingmethod_id = h.finishingmethod_id \n"+
        "           )\n"+
        "       )\n"+
        "group by h.department_link_id, P.CODE, h.product_link_id, "+
        "         S.CODE, h.sizedefinition_link_id, F.CODE, h.finishingmethod_id"; 

        // Adds distribution point list entries for the customer that are active on the date and
        // have no qualifying history row, either for the fromDipID department or for the toDipID
        // distribution point. plpdID is only set when the entry belongs to toDipID.
        sql3 = "SELECT /*+index(l XIF799STANDARDDELIVERYLINE)*/ distinct 3, -1, "+
        "       (select p.code from product p where plpd.product_id = p.product_id) productcode, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("PLPD.product_id", "PRODUCT")+	" d1, "+
        "       PLPD.product_id, "+
        "       (select s.code from sizedefinition s where plpd.sizedefinition_id = s.sizedefinition_id) sizecode, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("PLPD.sizedefinition_id", "SIZEDEFINITION")+	" d2, "+
        "       PLPD.sizedefinition_id, "+
        "       (select f.code from finishingmethod f where plpd.finishingmethod_id = f.finishingmethod_id) finishingmethodcode, "+
        PersistenceDelegate.getCFsDescriptionSubSelect("PLPD.finishingmethod_id", "FINISHINGMETHOD")+	" d3, "+
        "       PLPD.finishingmethod_id, "+
        "       0, 0, 0 "+
        "       , plpd.countsequence seqNr "+
        "       , (case when dp.distributionpoint_id = ? then plpd.productlistperdistribpoint_id else null end) plpdID "+
        "FROM STANDARDDELIVERYLINE L, PRODUCTLISTPERDISTRIBPOINT PLPD, distributionpoint dp, department d "+
        "WHERE L.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID "+
        "      and plpd.distributionpoint_id = dp.distributionpoint_id "+
        "      and dp.department_id = d.department_id "+
        "      AND D.CUSTOMER_ID = ? "+
        "      AND l.dateactive <= ? "+
        "      AND l.dateinactive >= ? "+
        "      and (select count(1) from deliveryhistory h "+
        "                       where h.deliverydate = ? "+
        "                         AND H.PRODUCT_LINK_ID = PLPD.PRODUCT_ID "+
        "                         AND H.SIZEDEFINITION_LINK_ID = PLPD.SIZEDEFINITION_ID "+
        "                         AND H.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID "+
        "                         and H.PACKINDICATION <> 2 "+
        "                         and h.department_link_id = ? "+
        "                        and (exists "+
        "                               (select 1 "+
        "                                   from STANDARDDELIVERYLINE sd, "+
        "                                      productlistperdistribpoint plpd "+
        "                                   where plpd.distributionpoint_id = h.distributionpoint_link_id "+
        "                                      and sd.dateactive <= ? "+
        "                                      and sd.dateinactive >= ? "+
        "                                      and sd.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id "+
        "                                      and plpd.product_id = h.product_link_id "+
        "                                      and plpd.sizedefinition_id = h.sizedefinition_link_id "+
        "                                      and plpd.finishingmethod_id = h.finishingmethod_id) or "+
        "                              not exists "+
        "                                (select 1 "+
        "                                  from STANDARDDELIVERYLINE       sd, "+
        "                                       productlistperdistribpoint plpd "+
        "                                  where plpd.distributionpoint_id = h.distributionpoint_link_id "+
        "                                      and sd.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id "+
        "                                      and plpd.product_id = h.product_link_id "+
        "                                      and plpd.sizedefinition_id = h.sizedefinition_link_id "+
        "                                      and plpd.finishingmethod_id = h.finishingmethod_id))) = 0 "+
        "      and (select count(1) from deliveryhistory h "+
        "                       where h.deliverydate = ? "+
        "                         AND H.PRODUCT_LINK_ID = PLPD.PRODUCT_ID "+
        "                         AND H.SIZEDEFINITION_LINK_ID = PLPD.SIZEDEFINITION_ID "+
        "                         AND H.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID "+
        "                         and H.PACKINDICATION <> 2 "+
        "                         and h.distributionpoint_link_id = ? "+
        "                         and (exists\n"+
        "                               (select 1\n"+
        "                                   from STANDARDDELIVERYLINE sd, "+
        "                                        productlistperdistribpoint plpd "+
        "                                   where plpd.distributionpoint_id = h.distributionpoint_link_id "+
        "                                       and sd.dateactive <= ? "+
        "                                       and sd.dateinactive >= ? "+
        "                                       and sd.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id "+
        "                                       and plpd.product_id = h.product_link_id "+
        "                                       and plpd.sizedefinition_id = h.sizedefinition_link_id "+
        "                                       and plpd.finishingmethod_id = h.finishingmethod_id) or "+
        "                              not exists "+
        "                                 (select 1 "+
        "                                     from STANDARDDELIVERYLINE       sd, "+
        "                                          productlistperdistribpoint plpd "+
        "                                     where plpd.distributionpoint_id = h.distributionpoint_link_id "+
        "                                           and sd.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id "+
        "                                           and plpd.product_id = h.product_link_id "+
        "                                           and plpd.sizedefinition_id = h.sizedefinition_link_id "+
        "                                           and plpd.finishingmethod_id = h.finishingmethod_id))) = 0 ";

      }

      sqlStatement = "";
      // Holds whichever row type the active branch produces; it is reassigned for every row read.
      PersistentObject at; // AllocationTransaction or DeliveryHistory
      ProductListPerDistributionPoint plpd = null;
      if (isFromNewWeb) {
        at = new AllocationTransaction();
      } else {
        at = new DeliveryHistory();
      }
      // Placeholders are numbered from 1, and idx is reset before each statement is bound.
      int idx = 1;
      // descriptions already fetched, shared by every getDHFromRS call
      ArrayList productDescriptions = new ArrayList();
      // These lists start empty and are passed to every getDHFromRS call for all three queries, so
      // they must stay alive for the whole method.
      ArrayList sizeDescriptions = new ArrayList();
      ArrayList finMethodDescriptions = new ArrayList();
      sqlStatement = sql1;
      stmt = con.prepareStatement(sqlStatement);
      // The first three placeholders of every query are the language of the product, size and
      // finishing method description sub-selects, which come before any other placeholder in the
      // text.
      stmt.setLong(idx++, languageID);
      stmt.setLong(idx++, languageID);
      stmt.setLong(idx++, languageID);
      if (isFromNewWeb) {
        // This first date feeds getabsdaynumber in the par-level sub-select. It is followed by
        // four pairs of custID and date for the productlistpercustomer lookups.
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        // Binds the distribution point and then the active and inactive bounds of the standard
        // delivery line.
        stmt.setLong(idx++, toDipID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);

        // The not exists block binds the allocation date first. The schedule id is bound only when
        // it is positive, because the SQL text then has an extra placeholder; otherwise the text
        // tests IS NULL and has none.
        stmt.setDate(idx++, date);
        if (replenishmentScheduleID > 0) {
          stmt.setLong(idx++, replenishmentScheduleID);
        }

        stmt.setLong(idx++, toDipID);
        // Binds alt.transactiontype, so only allocation transactions of type 1 suppress a list
        // entry.
        stmt.setInt(idx++, 1); // transaction type
      } else {
        // Binds the plpdID sub-select (toDipID, date, date), then the history filter (toDipID,
        // delivery date), then the two date bounds of the exists test. All the dates share one
        // value, so only the position of the ids matters.
        stmt.setLong(idx++, toDipID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);

        stmt.setLong(idx++, toDipID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);

        stmt.setDate(idx++, date);
      }
      rs = stmt.executeQuery();
      while (rs.next()) {
        if (isFromNewWeb) {
          // In the new-web path every query is read with mode 1. In the other path the mode is the
          // query number, matching the tag in the first column.
          at = getDHFromRS(con, 1, rs, date, languageID, productDescriptions, sizeDescriptions, finMethodDescriptions, custID, isFromNewWeb);
        } else {
          at = getDHFromRS(con, 1, rs, date, languageID, productDescriptions, sizeDescriptions, finMethodDescriptions, custID);
        }
        // In the older path, rows not flagged isFromPlpd are dropped. In the new-web path every
        // row is kept.
        if (isFromNewWeb || (!isFromNewWeb && ((DeliveryHistory) at).isFromPlpd()))
          al.add(at);
      }
      sqlStatement = sql2;
      // Closing the statement before its result set is harmless in JDBC, because closing a
      // statement also closes its current result set.
      DbUtils.close(stmt);
      DbUtils.close(rs);
      stmt = con.prepareStatement(sqlStatement);
      idx = 1;
      stmt.setLong(idx++, languageID);
      stmt.setLong(idx++, languageID);
      stmt.setLong(idx++, languageID);
      if (isFromNewWeb) {
        // Four pairs of custID and date for the customer list lookups. These are followed by the
        // allocation date, toDipID, fromDipID and, only when positive, the schedule id, matching
        // the conditional text in sql2.
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, toDipID);
        stmt.setLong(idx++, fromDipID);
        if (replenishmentScheduleID > 0) {
          stmt.setLong(idx++, replenishmentScheduleID);
        }
      } else {
        // fromDipID is bound to h.department_link_id here, not to a distribution point column.
        stmt.setLong(idx++, toDipID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);

        stmt.setLong(idx++, fromDipID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);

        stmt.setDate(idx++, date);
      }
      rs = stmt.executeQuery();
      while (rs.next()) {
        if (isFromNewWeb) {
          at = getDHFromRS(con, 1, rs, date, languageID, productDescriptions, sizeDescriptions, finMethodDescriptions, custID, isFromNewWeb);
        } else {
          at = getDHFromRS(con, 2, rs, date, languageID, productDescriptions, sizeDescriptions, finMethodDescriptions, custID);
        }
        if (isFromNewWeb || (!isFromNewWeb && ((DeliveryHistory) at).isFromPlpd()))
          al.add(at);
      }

      sqlStatement = sql3;
      DbUtils.close(stmt);
      DbUtils.close(rs);
      stmt = con.prepareStatement(sqlStatement);
      idx = 1;
      stmt.setLong(idx++, languageID);
      stmt.setLong(idx++, languageID);
      stmt.setLong(idx++, languageID);
      if (isFromNewWeb) {
        // Four pairs of custID and date, then toDipID and the delivery date of the history filter.
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setLong(idx++, toDipID);
        stmt.setDate(idx++, date);
      } else {
        // Bind order: toDipID for the case expression, custID, the two line date bounds, then the
        // delivery date and fromDipID of the first count. Next come two dates for its exists test
        // and the date and toDipID of the second count, followed by its two dates.
        stmt.setLong(idx++, toDipID);
        stmt.setLong(idx++, custID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);

        stmt.setLong(idx++, fromDipID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);

        stmt.setLong(idx++, toDipID);
        stmt.setDate(idx++, date);
        stmt.setDate(idx++, date);
      }
      rs = stmt.executeQuery();
      while (rs.next()) {
        if (isFromNewWeb) {
          at = getDHFromRS(con, 1, rs, date, languageID, productDescriptions, sizeDescriptions, finMethodDescriptions, custID, isFromNewWeb);
        } else {
          at = getDHFromRS(con, 3, rs, date, languageID, productDescriptions, sizeDescriptions, finMethodDescriptions, custID);
        }
        if (isFromNewWeb || (!isFromNewWeb && ((DeliveryHistory) at).isFromPlpd()))
          al.add(at);
      }
      // Merging can reduce the three sources to one row per product, size and finishing method
      // combination, so sequence numbers are assigned only afterwards. A null result skips both
      // later steps.
      al = compressAndSortDeliveries(al, isFromNewWeb);
      // Re-apply the count sequence numbers after compression
      if (al != null && al.size() > 0) {
        // The starting value is always overwritten before use, because getSeqNr runs for every
        // row.
        int seqNr = -999;
        Iterator itd = al.iterator();
        while (itd.hasNext()) {
          if (isFromNewWeb) {
            at = (AllocationTransaction) itd.next();
            // A throwaway key holding only the three ids, used to look the combination up in
            // allCountSeqNr.
            plpd = new ProductListPerDistributionPoint();
            plpd.setProduct(new Product(((AllocationTransaction) at).getProduct().getID()));
            plpd.setSizeDefinition(new SizeDefinition(((AllocationTransaction) at).getSizeDefinitionLink().getID()));
            plpd.setFinishingMethod(new FinishingMethod(((AllocationTransaction) at).getFinishingMethod().getID()));
            seqNr = getSeqNr(plpd, allCountSeqNr);
            // The count sequence is stored in the system user id field, and the final sort reads
            // it from there.
            at.setSystemUserID(seqNr);
          } else {
            at = (DeliveryHistory) itd.next();
            plpd = new ProductListPerDistributionPoint();
            plpd.setProduct(new Product(((DeliveryHistory) at).getProductLink().getID()));
            plpd.setSizeDefinition(new SizeDefinition(((DeliveryHistory) at).getSizeDefinitionLink().getID()));
            plpd.setFinishingMethod(new FinishingMethod(((DeliveryHistory) at).getFinishingMethod().getID()));
            seqNr = getSeqNr(plpd, allCountSeqNr);
            at.setSystemUserID(seqNr); // the system user id carries the sequence number
          }
        }
      }
      if (al != null && al.size() > 0) {
        if (isFromNewWeb) {
          // Each row type has its own comparator; the list must only hold the matching type, or
          // the cast inside the comparator fails.
          Collections.sort(al, new MyDummyComparator());
        } else {
          Collections.sort(al, new MyDummyComparatorForDeliveryHistory());
        }
      }
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      // Closes the last result set and statement even on failure. Closing the connection is left
      // to Transaction.
      DbUtils.close(rs, stmt);
    }
    return al;
  }

}
