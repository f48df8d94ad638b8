package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLineDetails;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine
{

    private IPDPackContents pdPackContents;

    private IPDProductListPerCustomer pdProductListPerCustomer;

    private IPDDeliveryScan pdDeliveryScan;

    /**
     * Expects rows sorted so that scans of the same product, finishing method and size come
     * together. One line is emitted each time that key changes, plus one after the loop. Index 0
     * of the result is always a PackingNote that carries every scan read. Lines follow from index
     * 1 on, and the list holds only that note when the result set is empty.
     */
    private ArrayList getDeliveryScansFromRS(ResultSet rs, long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long packingNoteID, long plantDepartmentID, long customerID, int weekNo, java.sql.Date deliveryDate, long internalBUID)
            throws SQLException,
            ServerArchipelException
    {
        ArrayList al = new ArrayList();
        // -1 marks that no row has been read yet. The first row copies its key into these fields
        // so that it does not count as a key change.
        long prevProductID = -1;
        long prevFM = -1;
        long prevSize = -1;
        long productID = -1;
        long finMeth = -1;
        long size = -1;

        int counter = 0;
        boolean loop = false;
        int packSeq = 0;
        boolean chargeWashing = false;
        boolean customerOwned = false;
        int counterWash = 0;
        int counterCog = 0;
        int counterWashCog = 0;
        int counterNoDelivery = 0;
        int counterNoDeliveryCOG = 0;
        int counterFreeCleanChange = 0;
        int counterChargeReturnFromCirc = 0;
        int counterChargeReturnFromCircCOG = 0;

        String prodCode = null;
        String prodDesc = null;
        String prodLongDesc = null;
        String sizeCode = null;
        String sizeDesc = null;
        String fmCode = null;
        String fmDesc = null;
        boolean addAll = true;
        boolean addCog = true;
        int outScanNoDelivery = 0;
        boolean isFreeCleanChange = false;

        long prevUniqueItemId = -1;
        PackingNote pn = new PackingNote();
        DeliveryScan ds = null;
        al.add(pn);
        boolean hasOutscanNoDelivery = false;
        try
        {
            hasOutscanNoDelivery = AppServer.getInstance().hasModule("OUTSCANNODELIVERY");
        }
        catch (Exception e)
        {
            hasOutscanNoDelivery = false;
        }

        boolean isCustomerEUT = false;
        try
        {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null)
            {
                if (customerCode.equals("EUT"))
                    isCustomerEUT = true;
            }
        }
        catch (Exception e)
        {
            isCustomerEUT = false;
        }

        boolean isCustomerSMG = false;
        try
        {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null)
            {
                if (customerCode.equals("SMG"))
                    isCustomerSMG = true;
            }
        }
        catch (Exception e)
        {
            isCustomerSMG = false;
        }

        boolean hasDeliveryScans = false;

        // Each row's counters are added only after the key-change check. A change therefore
        // flushes the counts of the previous group before the new row is counted.
        while (rs.next())
        {
            productID = rs.getLong(1);
            finMeth = rs.getLong(3);
            size = rs.getLong(4);

            ds = new DeliveryScan();
            // Every scan is added to the note before the SMG duplicate check further down. A
            // repeated unique item is still attached as a scan even though it is not counted.
            ds.setUniqueItemLink(new UniqueItemLink(rs.getLong(15)));
            ds.setScanTimeStamp(rs.getTimestamp(16));
            ds.setBusinessUnit(new BusinessUnit(businessUnitID));
            ds.setProductLink(new ProductLink(productID));
            ds.setSizeDefinitionLink(new SizeDefinitionLink(size));
            ds.setFinishingMethod(new FinishingMethod(finMeth));
            ds.setChargeWashing(true);

            if (internalBUID > 0)
            {
                ds.setInternalProcessingBU(new BusinessUnit(internalBUID));
            }


            pn.addDeliveryScans(ds);
            outScanNoDelivery = rs.getInt(14);

            //Initialize the starting value
            if (prevProductID == -1 && prevFM == -1 && prevSize == -1)
            {
                prevProductID = productID;
                prevFM = finMeth;
                prevSize = size;
            }

            //Create the PackingNoteLine
            if (prevProductID != productID || prevFM != finMeth || prevSize != size)
            {
                PackingNoteLine pnl = new PackingNoteLine();

                // These lookups use the previous key because the line being closed belongs to the
                // previous group, not to the row just read.
                addAll = pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(deliveryDate, customerID, prevProductID, prevSize, prevFM, weekNo);
                addCog = pdProductListPerCustomer.isProductChargeWashOnlyForCog(deliveryDate, customerID, prevProductID, prevSize, prevFM);
                isFreeCleanChange = pdProductListPerCustomer.isFreeCleanChange(deliveryDate, customerID, prevProductID, prevSize, prevFM);
                // COG first-issue counts only matter when washing is charged for COG only.
                // Otherwise they are dropped, and NoChargeFirstIssue below takes the full wash
                // count.
                if (!addCog)
                    counterWashCog = 0;

                // Product, size and finishing method are built from the previous key, while the
                // codes and descriptions still hold the previous row's values. This is because
                // those values are read only after this block runs.
                Product product = new Product(prevProductID);
                SizeDefinition sizeDef = new SizeDefinition(prevSize);
                FinishingMethod fm = new FinishingMethod(prevFM);

                product.setCode(prodCode);
                product.setAllDescriptions(getSession().getCurrentLanguage(), prodDesc);
                DescriptionObject dobj = new DescriptionObject(); //ook long description
                dobj.setDescription(prodLongDesc);
                dobj.setLanguage(getSession().getCurrentLanguage());
                product.addLongDescription(dobj);

                sizeDef.setCode(sizeCode);
                sizeDef.setAllDescriptions(getSession().getCurrentLanguage(), sizeDesc);
                fm.setCode(fmCode);
                fm.setAllDescriptions(getSession().getCurrentLanguage(), fmDesc);

                pnl.setProduct(product);
                pnl.setSizeDefinition(sizeDef);
                pnl.setFinishingMethod(fm);

                // No-delivery counts are reported only when the OUTSCANNODELIVERY module is
                // present or the database is EUT. Otherwise they are forced to 0.
                pnl.setNoDeliveryAmount(!hasOutscanNoDelivery && !isCustomerEUT ? 0 : counterNoDelivery);
                pnl.setNoDeliveryAmountCOG(isCustomerEUT ? counterNoDeliveryCOG : 0);
                pnl.setChargeReturnFromCirc(isCustomerEUT ? counterChargeReturnFromCirc : 0);
                pnl.setChargeReturnFromCircCOG(isCustomerEUT ? counterChargeReturnFromCircCOG : 0);
                pnl.setDeliveredAmount(counter);
                // Example: 10 delivered with 4 free washes, 1 of which is COG, gives 3 here and 1
                // for COG.
                pnl.setNoChargeFirstIssue(counterWash - counterWashCog);
                pnl.setNoChargeFirstIssueCog(counterWashCog);
                if (!addAll)
                    pnl.setNoChargeActiveSeason(( counter - counterWash));
                if (addCog)
                    pnl.setDeliveredCogQty(counterCog);
                pnl.setPackingSequence(packSeq);
                pnl.setOrigin(2);

                pnl.setPackingNote(new PackingNote(packingNoteID));
                pnl.setDbFlag('I');
                pnl.setSystemUserID(getSysUserID());
                pnl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));

                if (pnl.getNoChargeActiveSeason() > 0 || pnl.getNoChargeFirstIssue() > 0 || pnl.getNoChargeFirstIssueCog() > 0)
                {
                    // Only the current scan, which is the first row of the new group, has its flag
                    // changed. Scans already added to the note keep true.
                    ds.setChargeWashing(false);
                }

                pnl.setQtyFreeCleanChange(isFreeCleanChange ? counterFreeCleanChange : 0);

                al.add(pnl);

                // All counters restart for the new group. chargeWashing and customerOwned are
                // overwritten per row, so they need no reset.
                counter = 0;
                counterWash = 0;
                counterWashCog = 0;
                counterCog = 0;
                counterNoDelivery = 0;
                counterChargeReturnFromCirc = 0;
                counterNoDeliveryCOG = 0;
                counterChargeReturnFromCircCOG = 0;
                counterFreeCleanChange = 0;

                // The key is updated after the flush so that the next change is compared against
                // the group now open.
                if (prevProductID != productID)
                    prevProductID = productID;
                if (prevFM != finMeth)
                    prevFM = finMeth;
                if (prevSize != size)
                    prevSize = size;
            }

            // At least one row was read, so a final line must be written after the loop.
            loop = true; //Indicate that a packing note line has to be created

            // These values describe the current row. They are used when this group is flushed on
            // the next key change or after the loop.
            packSeq = rs.getInt(2);
            prodCode = rs.getString(5);
            prodDesc = rs.getString(6);
            prodLongDesc = rs.getString(7);
            sizeCode = rs.getString(8);
            sizeDesc = rs.getString(9);
            fmCode = rs.getString(10);
            fmDesc = rs.getString(11);
            // Column 12 must not be null here, and only "Y" counts as charged. A null in column 13
            // is treated as not customer owned.
            chargeWashing = rs.getString(12).equals("Y") ? true : false;
            String s = rs.getString(13);
            if (!rs.wasNull())
            {
                customerOwned = s.equals("Y");
            }
            else
            {
                customerOwned = false;
            }

            if (isCustomerSMG)
            {
                // For SMG, consecutive rows with the same unique item are counted once. The check
                // only works because duplicates arrive next to each other.
                if (prevUniqueItemId == rs.getLong(15))
                {
                    continue;
                }
                else
                {
                    prevUniqueItemId = rs.getLong(15);
                }
            }

            // Out-scan codes 0 and 2 count as delivered. Any other code counts as not delivered,
            // and code 8 also counts as charged return from circulation.
            if (outScanNoDelivery != 0 && outScanNoDelivery != 2)
            {

                // EUT customer-owned items go to the COG no-delivery counter. Code 8 is then
                // counted in both the COG and non-COG return counters.
                if (isCustomerEUT && customerOwned)
                {
                    counterNoDeliveryCOG++;
                    if (outScanNoDelivery == 8)
                        counterChargeReturnFromCircCOG++;
                }
                else
                    counterNoDelivery++;

                if (outScanNoDelivery == 8)
                {
                    counterChargeReturnFromCirc++;
                }
            }

            else if (outScanNoDelivery == 0 || outScanNoDelivery == 2)
            {
                counter++;
                if (!chargeWashing)
                    counterWash++;
                if (customerOwned)
                    counterCog++;
                if (!chargeWashing && customerOwned)
                    counterWashCog++;
                // This flag still holds the value looked up for the previous group, or false
                // before any group has been flushed, so it does not match the current row's
                // product.
                if (isFreeCleanChange)
                {
                    // A scan adds to the free clean change count only when no earlier delivery
                    // scan exists for that item and scan time.
                    hasDeliveryScans = pdDeliveryScan.existsDeliveryScanForFreeCleanChange(ds.getUniqueItemLink().getID(), ds.getScanTimeStamp());
                    if (!hasDeliveryScans)
                        counterFreeCleanChange++;
                }
            }
        }

        //Create the last line
        if (loop == true)
        {
            PackingNoteLine pnl = new PackingNoteLine();

            addAll = pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(deliveryDate, customerID, prevProductID, prevSize, prevFM, weekNo);
            addCog = pdProductListPerCustomer.isProductChargeWashOnlyForCog(deliveryDate, customerID, prevProductID, prevSize, prevFM);
            isFreeCleanChange = pdProductListPerCustomer.isFreeCleanChange(deliveryDate, customerID, prevProductID, prevSize, prevFM);
            if (!addCog)
                counterWashCog = 0;

            // The last line uses the current key, which equals the previous key after the loop
            // because the key is updated on every change.
            Product product = new Product(productID);
            SizeDefinition sizeDef = new SizeDefinition(size);
            FinishingMethod fm = new FinishingMethod(finMeth);

            product.setCode(prodCode);
            product.setAllDescriptions(getSession().getCurrentLanguage(), prodDesc);
            DescriptionObject dobj = new DescriptionObject(); //ook long description
            dobj.setDescription(prodLongDesc);
            dobj.setLanguage(getSession().getCurrentLanguage());
            product.addLongDescription(dobj);

            sizeDef.setCode(sizeCode);
            sizeDef.setAllDescriptions(getSession().getCurrentLanguage(), sizeDesc);
            fm.setCode(fmCode);
            fm.setAllDescriptions(getSession().getCurrentLanguage(), fmDesc);

            pnl.setProduct(product);
            pnl.setSizeDefinition(sizeDef);
            pnl.setFinishingMethod(fm);
            // Unlike the in-loop flush, COG no-delivery here follows the same module or EUT rule
            // as the non-COG amount.
            pnl.setNoDeliveryAmount(!hasOutscanNoDelivery && !isCustomerEUT ? 0 : counterNoDelivery);
            pnl.setChargeReturnFromCirc(isCustomerEUT ? counterChargeReturnFromCirc : 0);
            pnl.setNoDeliveryAmountCOG(!hasOutscanNoDelivery && !isCustomerEUT ? 0 : counterNoDeliveryCOG);
            pnl.setChargeReturnFromCircCOG(isCustomerEUT ? counterChargeReturnFromCircCOG : 0);
            pnl.setDeliveredAmount(counter);
            pnl.setNoChargeFirstIssue(counterWash - counterWashCog);
            pnl.setNoChargeFirstIssueCog(counterWashCog);
            if (!addAll)
                pnl.setNoChargeActiveSeason(( counter - counterWash));
            if (addCog)
                pnl.setDeliveredCogQty(counterCog);
            pnl.setPackingSequence(packSeq);
            pnl.setOrigin(2);

            pnl.setPackingNote(new PackingNote(packingNoteID));
            pnl.setDbFlag('I');
            pnl.setSystemUserID(getSysUserID());
            pnl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));

            if (pnl.getNoChargeActiveSeason() > 0 || pnl.getNoChargeFirstIssue() > 0 || pnl.getNoChargeFirstIssueCog() > 0)
            {
                ds.setChargeWashing(false);
            }
            pnl.setQtyFreeCleanChange(isFreeCleanChange ? counterFreeCleanChange : 0);
            al.add(pnl);
        }
        return al;

    }

    /**
     * Returns 0 when there are no scans or on a handled error, 1 when only pool items are present,
     * 2 when only unique items are present, and 3 when both are present. It stops early once both
     * kinds have been seen.
     */
    @Override
    public int hasPackingNoteLineUniqueItems(long packingNoteLineID)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        String sqlStatement;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int hasUI = 0;

        try
        {
            // Scans are tied to the line through their packing note, distribution point and
            // delivery point, and through product, size and finishing method. This yields one row
            // per poolitem value.
            sqlStatement = "select u.poolitem, count(1) " +
                    " from deliveryscan d, packingnoteline pnl, packingnote pn, uniqueitem u " +
                    "where pnl.packingnoteline_id = ? " +

                    //packingnoteline	packingnote
                    "and pn.packingnote_id = pnl.packingnote_id " +

                    //packingnote => deliveryscan
                    "and d.packingnote_id = pn.packingnote_id " +
                    "and d.distributionpoint_link_id = pn.distributionpoint_id " +
                    "and d.deliverypoint_link_id = pn.deliverypoint_id " +

                    //packingnoteline => deliveryscan
                    "and d.product_link_id = pnl.product_id " +
                    "and d.sizedefinition_link_id = pnl.sizedefinition_id " +
                    "and d.finishingmethod_id = pnl.finishingmethod_id " +

                    "and d.uniqueitem_link_id = u.uniqueitem_id " +

                    " group by u.poolitem " +
                    " order by u.poolitem ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteLineID);
            rs = stmt.executeQuery();

            boolean bool = false;
            while (rs.next())
            {
                int pool = rs.getInt(1);


                // Only poolitem 1 counts as a pool item. Any other value counts as a unique item.
                bool = (pool == 1);

                if (bool && hasUI == 0)
                {
                    hasUI = 1; //Only pool item
                }
                else if (bool && hasUI == 2)
                {
                    hasUI = 3;
                    return hasUI;
                }
                else if (!bool && hasUI == 0)
                {
                    hasUI = 2; //Only unique item
                }
                else if (!bool && hasUI == 1)
                {
                    hasUI = 3;
                    return hasUI;
                }
            }

            return hasUI;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    @Override
    public int hasPackingNoteLineUniqueItemsForDeliveryNote(long packingNoteLineID)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        String sqlStatement;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int hasUI = 0;

        try
        {
            sqlStatement =
                    "select /*+ index(D XIE25SCAN)*/ u.poolitem, count(1)               from scan d, packingnoteline pnl, packingnote pn, uniqueitem u    where pnl.packingnoteline_id = ?                                     and pn.packingnote_id = pnl.packingnote_id                         and d.deliverynotenumber = pn.notenumber                           and d.product_link_id = pnl.product_id                             and d.sizedefinition_link_id = pnl.sizedefinition_id               and d.uniqueitem_link_id = u.uniqueitem_id                       group by u.poolitem                                               ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteLineID);
            rs = stmt.executeQuery();

            boolean bool = false;
            while (rs.next())
            {
                int pool = rs.getInt(1);


                bool = (pool == 1);

                if (bool && hasUI == 0)
                {
                    hasUI = 1; //Only pool item
                }
                else if (bool && hasUI == 2)
                {
                    hasUI = 3;
                    return hasUI;
                }
                else if (!bool && hasUI == 0)
                {
                    hasUI = 2; //Only unique item
                }
                else if (!bool && hasUI == 1)
                {
                    hasUI = 3;
                    return hasUI;
                }
            }

            return hasUI;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    @Override
    protected void actionsAfterCreatePO(PackingNoteLine obj) throws ServerArchipelException
    {
        PackingNoteLine pnl = obj;
        Connection con = Transaction.getConnection();
        String sqlStatement;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        genericStoreAll(pnl.getID(), pnl.getAllDeliverySchemes());

        // Create also lines for non-see delivery schemes, if CREATEPNLINEPERDELSCHEME is set
        boolean createPnlLinePerDelScheme = false;
        try
        {
            // If the setting cannot be read, it is logged and treated as false, so the non-see
            // schemes are skipped.
            createPnlLinePerDelScheme = AppServer.getBooleanSettingValue("CREATEPNLINEPERDELSCHEME");
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "can not create CREATEPNLLINEPERDELSCHEME");
        }
        if (createPnlLinePerDelScheme)
        {
            genericStoreAll(pnl.getID(), pnl.getAllDeliverySchemesNonSee());
        }

        //Create or synchronize bulkline en bulk
        if (pnl.getPackingNote().getOrigin() == 7)
        {
            long bulkNoteID = getBulkNoteID(pnl.getID());
            //Create line if not exists
            if (!existLineInBulkNote(bulkNoteID, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID()))
            {
                //Create new line
                PackingNoteLine pnl2 = (PackingNoteLine) pnl.makeCopy();
                pnl2.setPackingNote(new PackingNote(bulkNoteID));
                // This create goes back through the same hooks, so the copy also gets its schemes,
                // details and contents. Its note is the bulk note, so the copy does not trigger
                // this branch again unless the bulk note has origin 7 too.
                pnl2.setID(create(pnl2));
            }
            synchronizeBulkPackingNoteLine(bulkNoteID, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());
        }

        // create the packing note line details
        ArrayList pnldls = pnl.getPackingNoteLineDetails();
        if (pnldls != null && pnldls.size() > 0)
        {
            Iterator itDetails = pnldls.iterator();

            PackingNoteLineDetails pnld = null;
            while (itDetails.hasNext())
            {
                pnld = (PackingNoteLineDetails) itDetails.next();
                pnld.setPackingNoteLine(pnl);
                genericCreate(pnld);
            }
        }

        createPackingNoteLineCPLs(pnl);

        if (!pnl.getProduct().isPack())
        {
            return;
        }

        // If product is a pack, insert contents

        // Get aggregate contents from the pack content module
        ArrayList contents = pdPackContents.getAggregateContent(pnl.getProduct().getID(), pnl.getPackingNote().getDeliveryDate());

        // If there aren't any contents are no sub-items to put in here
        if (contents == null || contents.size() == 0)
        {
            return;
        }

        try
        {
            sqlStatement = "insert into PACKINGNOTELINECONTENT(PACKINGNOTELINE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
                    + " QUANTITY, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?) ";
            stmt = con.prepareStatement(sqlStatement);
            PackContents pc;
            Iterator it = contents.iterator();
            // All content rows of one line share one timestamp.
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());

            while (it.hasNext())
            {
                pc = (PackContents) it.next();
                stmt.clearParameters();
                stmt.setLong(1, pnl.getID());
                stmt.setLong(2, pc.getProduct().getID());
                stmt.setLong(3, pc.getSizeDefinition().getID());
                stmt.setLong(4, pc.getFinishingMethod().getID());
                stmt.setDouble(5, pc.getAmount());
                stmt.setLong(6, getSysUserID());
                stmt.setTimestamp(7, timestamp);

                stmt.execute();
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    /**
     * Writes one link row per standard delivery line. It does nothing when the list is null or
     * empty.
     */
    public void createPackingNoteLineCPLs(PackingNoteLine pnl) throws ServerArchipelException
    {
        if (pnl.getAllStandardDeliveryLines() == null || pnl.getAllStandardDeliveryLines().size() == 0)
        {
            return;
        }

        Connection conn = null;
        PreparedStatement stmt = null;
        long sysUserID = 0;
        java.sql.Timestamp currentTimestamp = new java.sql.Timestamp(System.currentTimeMillis());
        StandardDeliveryLine sdl = null;


        conn = Transaction.getConnection();
        sysUserID = getSysUserID();

        try
        {
            stmt = conn.prepareStatement(
                    "insert into packingnotelinecpl\n" +
                    "  (PACKINGNOTELINE_ID, STANDARDDELIVERYLINE_ID, SYSTEMUSER_ID, TIMESTAMP)\n" +
                    "\tvalues (?, ?, ?, ?)");

            for (Iterator it = pnl.getAllStandardDeliveryLines().iterator(); it.hasNext();)
            {
                sdl = (StandardDeliveryLine) it.next();

                stmt.setLong(1, pnl.getID());
                stmt.setLong(2, sdl.getID());
                stmt.setLong(3, sysUserID);
                stmt.setTimestamp(4, currentTimestamp);

                stmt.execute();
            }
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    @Override
    protected void actionsAfterRemovePO(long id) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        String sqlStatement;
        PreparedStatement stmt = null;

        try
        {
            // Content rows are always removed. Scheme rows are removed only when the setting is
            // on, which mirrors how they were created, and a failure to read the setting is
            // ignored and treated as off.
            sqlStatement = "delete PACKINGNOTELINECONTENT where PACKINGNOTELINE_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, id);

            stmt.execute();

            // delete in pnlineperdelschemenonsee
            boolean createPnlLinePerDelScheme = false;
            try
            {
                createPnlLinePerDelScheme = AppServer.getBooleanSettingValue("CREATEPNLINEPERDELSCHEME");
            }
            catch (Exception e)
            {
            }
            if (createPnlLinePerDelScheme)
            {
                // The first statement is closed before the variable is reused. The finally block
                // then closes only the second one.
                DbUtils.close(stmt);
                stmt = con.prepareStatement("delete pnlineperdelschemenonsee where PACKINGNOTELINE_ID = ?");
                stmt.setLong(1, id);
                stmt.execute();
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    @Override
    protected void actionsAfterCreate(PackingNoteLine obj)
            throws ServerArchipelException
    {
        // A plain create runs the same follow-up steps as a PO create.
        actionsAfterCreatePO(obj);
    }

}
