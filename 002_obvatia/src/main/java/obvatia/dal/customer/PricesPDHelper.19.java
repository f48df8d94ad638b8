package obvatia.dal.customer;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.DbUtils;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {

    private IPDWearerInvPrice pdWearerInvPrice;

    private IPDSysUserProfile pdSysUserProfile;

    ABSResourceBundle resPrice = null;

    /**
     * The statement is owned by the caller and is not closed here. Only the result set is closed.
     */
    private void createWearerInvPriceUpdateAtAnniversaryDate(PreparedStatement stmt, WearerInvPrice price, WearerInventory wearerInv, long customerID, double perc, int decimals, Date checkDate, ScheduledProcessLogFile log)
            throws ServerArchipelException {
        double priceOld = 0;
        long wearerNumber = 0;
        String wearerName = "";
        double priceNew = 0;
        String msgNotUpd = resPrice.getString("msgUpdPriceAnniversaryDate_10");
        log.addMessageLine("");
        log.addMessageLinePlusNewLine(resPrice.getString("msgUpdPriceAnniversaryDate_12") + " " + resPrice.getString("msgUpdPriceAnniversaryDate_9") + ": " + perc + "%");
        ResultSet rs = null;
        try {

            // Placeholder order must match the query: language first, then checkDate seven times,
            // then the customer.
            int i = 1;
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setLong(i++, customerID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                // The same wearerInv and price objects are reused for every row. Each create call
                // receives them with the fields of the current row only.
                wearerInv.setID(rs.getLong(1));
                priceOld = rs.getDouble(2);
                wearerNumber = rs.getLong(3);
                wearerName = rs.getString(4);
                String productCode = rs.getString(5);
                // wasNull refers to the column just read, so each check has to follow its own
                // getString.
                if (rs.wasNull()) {
                    productCode = "";
                }
                String productDesc = rs.getString(6);
                if (rs.wasNull()) {
                    productDesc = "";
                }
                String sizeCode = rs.getString(7);
                if (rs.wasNull()) {
                    sizeCode = "";
                }
                String finMethCode = rs.getString(8);
                if (rs.wasNull()) {
                    finMethCode = "";
                }
                // Raises by perc percent, then rounds to decimals places. For example, 12.50 at 4%
                // with 2 decimals gives 13.00, and 0.10 at 4% gives 0.104, which rounds back to
                // 0.10 and so is logged as not updated.
                priceNew = ABSUtil.round(priceOld + (priceOld * perc / 100), decimals);
                // Only a price that changes after rounding gets a new row, so a zero perc or a
                // zero old price never creates one.
                if (priceOld != priceNew) {
                    price.setPrice(priceNew);
                    price.setStartDate(checkDate);
                    price.setWearerInventory(wearerInv);
                    try {
                        pdWearerInvPrice.create(price);
                    } catch (Exception ex) {
                        // A price already exists for this date: report who created it
                        String[] fields = {"wearerinventory_id", "startdate"};
                        // The lookup key is the pair of inventory and start date that the failed
                        // create tried to insert.
                        Object[] values = {price.getWearerInventory().getID(), checkDate};
                        long ID = HelperService.getIDByCode("WearerInvPrice", "WearerInvPrice_id", fields.length, fields, values);
                        price.setID(ID);
                        pdWearerInvPrice.loadInfo(price);
                        // The existing row's creating user and timestamp are logged before the
                        // rethrow, so the log shows which price blocked the run.
                        String message = resPrice.getString("msgDuplicatePriceFound") + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
                        log.addLinePrice(String.valueOf(wearerNumber), wearerName, "", productCode, productDesc, sizeCode, finMethCode, priceOld, message);
                        // Rethrowing stops the loop at the first failed insert, so later rows are
                        // neither priced nor logged.
                        throw new ServerArchipelException(ex.getMessage());
                    }
                    log.addLinePrice(String.valueOf(wearerNumber), wearerName, "", productCode, productDesc, sizeCode, finMethCode, priceOld, priceNew);
                } else {
                    log.addLinePrice(String.valueOf(wearerNumber), wearerName, "", productCode, productDesc, sizeCode, finMethCode, priceOld, msgNotUpd);
                }

            }

        } catch (SQLException ex) {
            // SQL errors go to the handler instead of being thrown directly.
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                DbUtils.close(rs);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }

    }

}
