package obvatia.dal.contract;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.contract.Contract;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import org.springframework.stereotype.Repository;

/**
 * This class manages the interaction between bl.contract.Contract and the Contract tables on the database.
 * All the SQL queries are written here.
 */
@Repository
public final class PDContract
    extends PersistenceDelegate<Contract>
    implements IPDContract
{


  /**
   * Update contract prices for the plant process
   *
   * @param plantprocess is the reference to the plant process
   * @throws ServerArchipelException it is a technical or unexpected exception
   */
  @Override // inherit doc.
  public void updateContractPrices(PlantProcess plantprocess)
      throws ServerArchipelException
  {
    // Two bundles are used: price-type labels come from Prices_Res, while the log header and
    // per-line messages come from Contract_Res.
    ABSResourceBundle resP = ABSResourceBundle.getBundle("Prices_Res");
    ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
    Connection con = Transaction.getConnection();
    ScheduledProcessLogFile logOk = null;
    PreparedStatement stmt = null;
    PreparedStatement stmtUpd = null;
    PreparedStatement st = null;
    PreparedStatement stmtWash = null;
    PreparedStatement stmtRent = null;
    PreparedStatement stmtRepl = null;
    PreparedStatement stmtSales = null;
    PreparedStatement stmtWeight = null;
    PreparedStatement stmtRepair = null;
    PreparedStatement stmtEmblem = null;
    PreparedStatement stmtInsurance = null;
    PreparedStatement stmtSpecial = null;
    ResultSet rs = null;
    boolean hasEasyCare=false;
    try {
      // If the module lookup throws, EasyCare is treated as absent, and insurance lines are logged
      // with the INSURANCE label.
      hasEasyCare = AppServer.getInstance().hasModule("EASYCARE");
    } catch (Exception e) {}
    Date today = new Date(System.currentTimeMillis());
    long prevContractID = -1l;
    long sysUserID = getSession().getSysUserProfile().getID();
    int rowsUpd = 0, contractUpd = 0, priceListUpd = 0, contractSkipped = 0;
    double[] percentage = {0, 0, 0};
    int[] washCOGorLOG = {1, 4, 2};
    String[] washTypeMsg = {"", "", ""};
    AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
    long absLogProcessJobID = -1;
    int systemSettingLogDestination = 1;
    try {
      if (absLogProcessJob != null) {
        absLogProcessJobID = absLogProcessJob.getID();
        // Without a process job, the log destination stays 1; with one, it is 2 when the job also
        // writes to a file and 0 otherwise.
        systemSettingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 : 0;
      }
      logOk = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), null, 3, absLogProcessJobID, systemSettingLogDestination);
      logOk.addMessageLine("");
      logOk.addMessageLine(getHeaderUpdateContractPrices(res));
      logOk.addMessageLine(getLineUpdateContractPrices());
      stmtUpd = con.prepareStatement("update contract\n" +
          "set previouspriceincrease = ?, nextschedulepriceincrease = ?, systemuser_id = ?, timestamp = ?\n" +
          "where contract_id = ?");
      stmtWash = prepareWashUpdateContractPrices(con);
      stmtRent = prepareRentUpdateContractPrices(con);
      stmtRepl = prepareReplacementUpdateContractPrices(con);
      stmtSales = prepareSalesUpdateContractPrices(con);
      stmtWeight = prepareWeightUpdateContractPrices(con);
      stmtRepair = prepareRepairUpdateContractPrices(con);
      stmtEmblem = prepareEmblemUpdateContractPrices(con);
      stmtInsurance = prepareInsuranceUpdateContractPrices(con);
      stmtSpecial = prepareSpecialUpdateContractPrices(con);
      // Each contract appears once through its agreed price index for agreed price lists, and once
      // through its not-agreed index for not-agreed lists. Column 18 is a constant 0, so column
      // numbers line up with delta + priceType in the loop below.
      stmt = con.prepareStatement("select c.contract_id, c.code, c.updateevery, cpl.agreed, \n" +
          "       gpl.generalpricelist_id, gpl.code, gpl.pricetype, currency.decimals,\n" +
          "       pih.priceindex_id, pih.percwashlog, pih.percwashcog, pih.percrent, pih.percreplace, \n" +
          "       pih.percsales, pih.percweight, pih.percrepair, pih.percemblem, 0, pih.percinsurance, \n" +
          "       pih.percspecialcharge\n" +
          "from contract c left outer join priceindexhistory pih on c.agreedpriceindex_id = pih.priceindex_id, \n" +
          "       contractpricelist cpl, generalpricelist gpl, currency\n" +
          "where c.nextschedulepriceincrease <= ? and\n" +
          "      c.updateevery != 0 and \n" +
          "      ((c.terminationdate = ?) or\n" +
          "       (c.terminationdate != ? and c.enddate > ?)) and\n" +
          "      pih.startdate = (select max(startdate) from priceindexhistory pih2 \n" +
          "                       where pih.priceindex_id = pih2.priceindex_id and pih2.startdate <= ?) and\n" +
          "      c.contract_id = cpl.contract_id and\n" +
          "      cpl.generalpricelist_id = gpl.generalpricelist_id and\n" +
          "      gpl.currency_id = currency.currency_id and \n" +
          "      gpl.usage = 1 and\n" +
          "      gpl.active = 'Y' and\n" +
          "      ? between cpl.startdate and cpl.enddate and\n" +
          "      cpl.agreed = 'Y' \n" +
          "union all \n" +
          "select c.contract_id, c.code, c.updateevery, cpl.agreed, \n" +
          "       gpl.generalpricelist_id, gpl.code, gpl.pricetype, currency.decimals,\n" +
          "       pih.priceindex_id, pih.percwashlog, pih.percwashcog, pih.percrent, pih.percreplace, \n" +
          "       pih.percsales, pih.percweight, pih.percrepair, pih.percemblem, 0, pih.percinsurance,\n" +
          "       pih.percspecialcharge\n" +
          "from contract c left outer join priceindexhistory pih on c.notagreedpriceindex_id = pih.priceindex_id, \n" +
          "       contractpricelist cpl, generalpricelist gpl, currency\n" +
          "where c.nextschedulepriceincrease <= ? and\n" +
          "      c.updateevery != 0 and \n" +
          "      ((c.terminationdate = ?) or\n" +
          "       (c.terminationdate != ? and c.enddate > ?)) and\n" +
          "      pih.startdate = (select max(startdate) from priceindexhistory pih2 \n" +
          "                       where pih.priceindex_id = pih2.priceindex_id and pih2.startdate <= ?) and\n" +
          "      c.contract_id = cpl.contract_id and\n" +
          "      cpl.generalpricelist_id = gpl.generalpricelist_id and\n" +
          "      gpl.currency_id = currency.currency_id and \n" +
          "      gpl.usage = 1 and\n" +
          "      gpl.active = 'Y' and\n" +
          "      ? between cpl.startdate and cpl.enddate and\n" +
          "      cpl.agreed = 'N' \n" +
          "order by 2, 6, 7 ");
      // Parameters 1-6 bind the first branch and 7-12 bind the second, in the same order: schedule
      // date, max date twice for "not terminated", end date, index start date, and the price-list
      // validity date.
      stmt.setDate(1, today);
      stmt.setDate(2, ABSUtil.getABSMaxDate());
      stmt.setDate(3, ABSUtil.getABSMaxDate());
      stmt.setDate(4, today);
      stmt.setDate(5, today);
      stmt.setDate(6, today);
      stmt.setDate(7, today);
      stmt.setDate(8, ABSUtil.getABSMaxDate());
      stmt.setDate(9, ABSUtil.getABSMaxDate());
      stmt.setDate(10, today);
      stmt.setDate(11, today);
      stmt.setDate(12, today);
      rs = stmt.executeQuery();
      // Rows are ordered by contract code, price list code and price type, so all rows of one
      // contract arrive together. This lets the contract schedule be written only on its first
      // row.
      while (rs.next()) {
        // A null index id means no price index row applies. The row is logged and counted as
        // skipped, and no price is touched.
        rs.getLong(9); // test if there is a rate defined
        String msgPriceType = "", msg = "";
        if (rs.wasNull()) {
          msg = getMessageUpdateContractPrices(rs.getString(2), null, null, 0, 0, null, "", res);
          logOk.addMessageLine(msg);
          contractSkipped++;
          continue;
        }
        long contractID = rs.getLong(1);
        // The next increase is today plus updateevery months. For example, 12 moves a contract run
        // today one year ahead.
        Date nextScheduledDate = ABSUtil.getDatePlusMonths(today, rs.getInt(3));
        long gplID = rs.getLong(5);
        int priceType = rs.getInt(7);
        int roundFactor = getRoundFactor(rs.getInt(8));
        // The schedule update runs once per contract even when the contract has several price
        // lists or price types. contractUpd therefore counts contracts, not rows.
        if (contractID != prevContractID) { // update contract scheduling
          stmtUpd.setDate(1, today);
          stmtUpd.setDate(2, nextScheduledDate);
          stmtUpd.setLong(3, sysUserID);
          stmtUpd.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
          stmtUpd.setLong(5, contractID);
          stmtUpd.executeUpdate();
          contractUpd++;
        }
        prevContractID = contractID;
        // Percentages sit in the result columns at delta + priceType. For example, rent (2) reads
        // column 12, percrent, and special charge (10) reads column 20.
        int maxIndex = 1, delta = 10;
        switch (priceType) {
          case 1:
            st = stmtWash;
            // Wash produces up to three passes. The first two both use the LOG percentage (column
            // 10), and the third uses the COG percentage (column 11). Each pass pairs with the
            // washCOGorLOG entry at the same index.
            percentage[0] = rs.getDouble(delta - 1 + priceType); // WASHLOG
            percentage[1] = rs.getDouble(delta - 1 + priceType); // SPLIT PRICE
            percentage[2] = rs.getDouble(delta + priceType); // WASHCOG
            washTypeMsg[0] = resP.getString("WASH_LOG");
            washTypeMsg[1] = resP.getString("SPLIT_PRICE");
            washTypeMsg[2] = resP.getString("WASH_COG");
            maxIndex = 3;
            break;
          case 2:
            st = stmtRent;
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            msgPriceType = resP.getString("RENT");
            break;
          case 3:
            st = stmtRepl;
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            msgPriceType = resP.getString("REPLACEMENT");
            break;
          case 4:
            st = stmtSales;
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            msgPriceType = resP.getString("SALES");
            break;
          case 5:
            st = stmtWeight;
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            msgPriceType = resP.getString("WEIGHT");
            break;
          case 6:
            st = stmtRepair;
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            msgPriceType = resP.getString("REPAIR");
            break;
          case 7:
            st = stmtEmblem;
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            msgPriceType = resP.getString("EMBLEM");
            break;
          case 8:
            // the query selects a constant 0 for this column, so nothing is updated
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            break;
          case 9:
            st = stmtInsurance;
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            msgPriceType = hasEasyCare ? resP.getString("EasyCare"): resP.getString("INSURANCE");
            break;
          case 10:
            st = stmtSpecial;
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            msgPriceType = resP.getString("SPECIALCHARGE");
            break;
        }
        // Only wash uses more than one pass; every other type runs once with percentage[0].
        for (int i = 0; i < maxIndex; i++) {
          // A zero percentage inserts no new prices, and the pass is not counted in priceListUpd.
          if (percentage[i] == 0)
            continue;
          rowsUpd = 0;
          // The same statement is reused across rows, so old bindings are cleared before each
          // pass.
          st.clearParameters();
          try {
            int idx = 1;
            // Binding order follows the insert-select: the percentage, the round factor twice, and
            // the new start date. For wash the price type comes next. Then the user, the
            // timestamp, the cut-off date for the latest older price, and the price list id.
            st.setDouble(idx++, percentage[i]);
            st.setInt(idx++, roundFactor);
            st.setInt(idx++, roundFactor);
            st.setDate(idx++, today);
            // The repair statement takes the percentage and round factor a second time, directly
            // after the first set.
            if (priceType == 6) {
              st.setDouble(idx++, percentage[i]);
              st.setInt(idx++, roundFactor);
              st.setInt(idx++, roundFactor);
            }
            if (priceType == 1) {
              st.setInt(idx++, washCOGorLOG[i]);
              // For wash the log label follows the pass, so each of the three inserts is reported
              // under its own wash type.
              msgPriceType = washTypeMsg[i];
            }
            st.setLong(idx++, sysUserID);
            st.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            st.setDate(idx++, today);
            st.setLong(idx++, gplID);
            if (priceType == 1) {
              // Parameter 10 in the wash statement is the price-type filter in the outer where
              // clause. It must match the type bound at parameter 5, so only rows of the current
              // wash type are copied.
              st.setInt(10, washCOGorLOG[i]);
            }
            rowsUpd = st.executeUpdate();
            // priceListUpd counts executed inserts, not rows; rowsUpd carries the row count into
            // the log line.
            priceListUpd++;
            msg = getMessageUpdateContractPrices(rs.getString(2), rs.getString(6), msgPriceType, percentage[i], rowsUpd,
                nextScheduledDate, rs.getString(4), res);
            logOk.addMessageLine(msg);
          }
          catch (SQLException sqle) {
            // A duplicate key usually means prices starting today already exist for this list and
            // type. It is logged, and processing continues with the next pass.
            if (sqle.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) {
              msg = getMessageDuplicateIndex(rs.getString(2), rs.getString(6), msgPriceType, res);
              logOk.addMessageLine(msg);
            }
            else {
              // Any other SQL error closes every statement and the result set, then rethrows. The
              // outer catch hands it to ExceptionHandlerServer.
              DbUtils.close(rs);
              if (st != null) {
                st.close();
              }
              DbUtils.close(stmt);
              if (stmtUpd != null) {
                stmtUpd.close();
              }
              if (stmtWash != null) {
                stmtWash.close();
              }
              if (stmtRent != null) {
                stmtRent.close();
              }
              if (stmtRepl != null) {
                stmtRepl.close();
              }
              if (stmtSales != null) {
                stmtSales.close();
              }
              if (stmtWeight != null) {
                stmtWeight.close();
              }
              if (stmtRepair != null) {
                stmtRepair.close();
              }
              if (stmtEmblem != null) {
                stmtEmblem.close();
              }
              if (stmtInsurance != null) {
                stmtInsurance.close();
              }
              if (stmtSpecial != null) {
                stmtSpecial.close();
              }
              throw sqle;
            }
          }
        }

      }
      logOk.addMessageLine(getLineUpdateContractPrices());
      // Labels are padded to 35 characters so the three totals line up in the log.
      logOk.addMessageLine(ABSUtil.rightPad(getResourceBundle().getString("msgNumber_of_contracts_updated") + ":", 35, ' ') +
          contractUpd);
      logOk.addMessageLine(ABSUtil.rightPad(getResourceBundle().getString("msgNumber_of_price_lists_updated") + ":", 35, ' ') +
          priceListUpd);
      logOk.addMessageLine(ABSUtil.rightPad(getResourceBundle().getString("msgNumber_of_contracts_skipped") + ":", 35, ' ') +
          contractSkipped);
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        // The log is ended before resources are released, so its summary is written even when
        // processing failed.
        logOk.end();
        DbUtils.close(rs);
        if (st != null) {
          st.close();
        }
        DbUtils.close(stmt);
        if (stmtUpd != null) {
          stmtUpd.close();
        }
        if (stmtWash != null) {
          stmtWash.close();
        }
        if (stmtRent != null) {
          stmtRent.close();
        }
        if (stmtRepl != null) {
          stmtRepl.close();
        }
        if (stmtSales != null) {
          stmtSales.close();
        }
        if (stmtWeight != null) {
          stmtWeight.close();
        }
        if (stmtRepair != null) {
          stmtRepair.close();
        }
        if (stmtEmblem != null) {
          stmtEmblem.close();
        }
        if (stmtInsurance != null) {
          stmtInsurance.close();
        }
        if (stmtSpecial != null) {
          stmtSpecial.close();
        }
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }

  /**
   * Update wash prices
   *
   * @param con Connection database connection
   * @return PreparedStatement preparedstatement object
   * @throws Exception in case of errors
   */
  private PreparedStatement prepareWashUpdateContractPrices(Connection con)
      throws Exception
  {
    // Copies, for one price list and wash price type, the newest price dated before today for each
    // product, size and finishing method. The copy is given today's start date and a raised price.
    // The raised price is round(price*(100+p)*f/100)/f. For example, price 12.34, p 2.5 and f 100
    // give round(1264.85)/100 = 12.65.
    return con.prepareStatement("insert into generalwashprice (generalwashprice_id, generalpricelist_id, product_id, sizedefinition_id, finishingmethod_id,\n" +
      "                              price, startdate, pricetype, systemuser_id, timestamp)\n" +
      "select seq_generalwashprice.nextval, generalpricelist_id, product_id, sizedefinition_id, finishingmethod_id,\n" +
      "        round(price*(100 + ?)*?/100)/?, ?, ?, ?, ? \n" +
      "from generalwashprice w\n" +
      "where w.startdate = (select max(ww.startdate) from generalwashprice ww\n" +
      "                      where ww.startdate < ? and\n" +
      "                            ww.generalpricelist_id = w.generalpricelist_id and\n" +
      "                            ww.product_id = w.product_id and\n" +
      "                            ww.sizedefinition_id = w.sizedefinition_id and\n" +
      "                            ww.finishingmethod_id = w.finishingmethod_id and\n" +
      "                            ww.pricetype = w.pricetype)\n" +
      "and w.generalpricelist_id = ? and w.pricetype = ? ");
  }

  /**
   * Update rent prices
   *
   * @param con Connection database connection
   * @return PreparedStatement preparedstatement object
   * @throws Exception in case of errors
   */
  private PreparedStatement prepareRentUpdateContractPrices(Connection con)
      throws Exception
  {
    // Copies the newest rent price dated before today for each product, size, finishing, changes
    // per week, rent type and invoice frequency. Those key values and the frequency are carried
    // unchanged, and the price is raised and rounded as for wash.
    return con.prepareStatement("insert into generalrentprice (generalrentprice_id, generalpricelist_id, product_id, sizedefinition_id, finishingmethod_id,\n" +
      "                              price, startdate, changesperweek, typeofrent, systemuser_id, timestamp, INVOICEFREQUENCYNUMBER)\n" +
      "select seq_generalrentprice.nextval, generalpricelist_id, product_id, sizedefinition_id, finishingmethod_id,\n" +
      "        round(price*(100 + ?)*?/100)/?, ?, changesperweek, typeofrent, ?, ?, INVOICEFREQUENCYNUMBER\n" +
      "from generalrentprice w\n" +
      "where w.startdate = (select max(ww.startdate) from generalrentprice ww\n" +
      "                      where ww.startdate < ? and\n" +
      "                            ww.generalpricelist_id = w.generalpricelist_id and\n" +
      "                            ww.product_id = w.product_id and\n" +
      "                            ww.sizedefinition_id = w.sizedefinition_id and\n" +
      "                            ww.finishingmethod_id = w.finishingmethod_id and\n" +
      "                            ww.changesperweek = w.changesperweek and\n" +
      "                            ww.typeofrent = w.typeofrent and " +
      "                            ww.INVOICEFREQUENCYNUMBER = w.INVOICEFREQUENCYNUMBER)\n" +
      "and w.generalpricelist_id = ?");
  }

  /**
   * Update replacement prices
   *
   * @param con Connection database connection
   * @return PreparedStatement preparedstatement object
   * @throws Exception in case of errors
   */
  private PreparedStatement prepareReplacementUpdateContractPrices(Connection con)
      throws Exception
  {
    // Copies the newest replacement price dated before today for each product and size in the
    // price list, raised by the percentage and rounded by the round factor.
    return con.prepareStatement("insert into generalreplacementprice (generalreplacementprice_id, generalpricelist_id, product_id, sizedefinition_id,\n" +
      "                              price, startdate, systemuser_id, timestamp)\n" +
      "select seq_generalreplacementprice.nextval, generalpricelist_id, product_id, sizedefinition_id, \n" +
      "        round(price*(100 + ?)*?/100)/?, ?, ?, ?\n" +
      "from generalreplacementprice w\n" +
      "where w.startdate = (select max(ww.startdate) from generalreplacementprice ww\n" +
      "                      where ww.startdate < ? and\n" +
      "                            ww.generalpricelist_id = w.generalpricelist_id and\n" +
      "                            ww.product_id = w.product_id and\n" +
      "                            ww.sizedefinition_id = w.sizedefinition_id)\n" +
      "and w.generalpricelist_id = ?");
  }

  /**
   * Update sales prices
   *
   * @param con Connection database connection
   * @return PreparedStatement preparedstatement object
   * @throws Exception in case of errors
   */
  private PreparedStatement prepareSalesUpdateContractPrices(Connection con)
      throws Exception
  {
    // Copies the newest sales price dated before today for each product and size in the price
    // list, raised by the percentage and rounded by the round factor.
    return con.prepareStatement("insert into generalsalesprice (generalsalesprice_id, generalpricelist_id, product_id, sizedefinition_id,\n" +
      "                              price, startdate, systemuser_id, timestamp)\n" +
      "select seq_generalsalesprice.nextval, generalpricelist_id, product_id, sizedefinition_id, \n" +
      "        round(price*(100 + ?)*?/100)/?, ?, ?, ?\n" +
      "from generalsalesprice w\n" +
      "where w.startdate = (select max(ww.startdate) from generalsalesprice ww\n" +
      "                      where ww.startdate < ? and\n" +
      "                            ww.generalpricelist_id = w.generalpricelist_id and\n" +
      "                            ww.product_id = w.product_id and\n" +
      "                            ww.sizedefinition_id = w.sizedefinition_id)\n" +
      "and w.generalpricelist_id = ?");
  }

  /**
   * Update weight prices
   *
   * @param con Connection database connection
   * @return PreparedStatement preparedstatement object
   * @throws Exception in case of errors
   */
  private PreparedStatement prepareWeightUpdateContractPrices(Connection con)
      throws Exception
  {
    // Copies the newest weight price dated before today for each weighing category and soil value.
    // Soil is carried unchanged, and the price is raised and rounded as for the other types.
    return con.prepareStatement("insert into generalweightprice (generalweightprice_id, generalpricelist_id, weighingcategory_id, \n" +
      "                              price, startdate, soil, systemuser_id, timestamp)\n" +
      "select seq_generalweightprice.nextval, generalpricelist_id, weighingcategory_id, \n" +
      "        round(price*(100 + ?)*?/100)/?, ?, soil, ?, ?\n" +
      "from generalweightprice w\n" +
      "where w.startdate = (select max(ww.startdate) from generalweightprice ww\n" +
      "                      where ww.startdate < ? and\n" +
      "                            ww.generalpricelist_id = w.generalpricelist_id and\n" +
      "                            ww.weighingcategory_id = w.weighingcategory_id and\n" +
      "                            ww.soil = w.soil)\n" +
      "and w.generalpricelist_id = ?");
  }

}

/* End Of Class */
