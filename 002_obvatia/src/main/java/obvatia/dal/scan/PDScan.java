/*
 * Stores Scan objects in the SCAN table with their SCANFLAG child rows, and runs many scan
 * queries, counts and bulk updates over JDBC. Single-row create, update and load go through the
 * base class using the CREATE, STORE, LOAD and REMOVE strings set in the constructor.
 * createOrStore and createStatement bind the placeholders in column order, loadInfo reads the
 * columns back by position, and the actionsAfter hooks then rewrite the scan's flags.
 * getCollection builds a large read query whose shape depends on the UHFREADER and UHFBUFFER
 * modules, and the two column-mapping methods must pick names for the same module state. Every
 * method takes its connection from Transaction.getConnection(), and only cleanUpScans commits on
 * its own.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.QualityTestType;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.scan.MultiReadExceptionReason;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanFlag;
import obvatia.bl.scan.ScanFlagVO;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.TreatmentScan;
import obvatia.bl.scan.TreatmentScanCharacteristic;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 *
 * <p>Titel: PDScan</p>
 *
 * <p>Beschreibung: Persistence-Delegation para la clase Scan</p>
 */

@Repository
public final class PDScan extends PersistenceDelegate<Scan> implements IPDScan {

    /**
     * Inserts one flag row per execution; storeAllFlags binds scan id, flag id, response, user and
     * a shared timestamp in that order.
     */
    private static final String ADD_FLAG = "insert into SCANFLAG(SCAN_ID, FLAG_ID, FLAGRESPONSE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)";
    /**
     * Removes every flag row of one scan; storeAllFlags runs it before the inserts, so the stored
     * set is replaced rather than added to.
     */
    private static final String DELETE_FLAG = "delete from SCANFLAG where SCAN_ID = ?";
    /**
     * The description sub-select comes before the SCAN_ID placeholder, so loadAllFlags binds the
     * language id as parameter 1 and the scan id as parameter 2. The column order (scan id, flag
     * id, code, description, response, user, timestamp) is what loadAllFlags reads by position.
     */
    private static final String LOAD_FLAGS = "select SCAN_ID, SCANFLAG.FLAG_ID,      FLAG.CODE, "
            + getCFsDescriptionSubSelect("FLAG.FLAG_ID", "FLAG")
            + ",      FLAGRESPONSE, SCANFLAG.SYSTEMUSER_ID, SCANFLAG.TIMESTAMP from SCANFLAG, FLAG where SCAN_ID = ? and FLAG.FLAG_ID = SCANFLAG.FLAG_ID";

    /**
     * Constructor
     */
    public PDScan() {
        // CREATE lists 33 columns, and getParams(33) supplies the same number of placeholders.
        // createOrStore binds the new id to placeholder 1 and createStatement fills 2 through 33
        // in the listed order. Adding or moving a column here therefore needs the same change in
        // createStatement, STORE, LOAD, loadInfo and the batch insert in batchInsertScans.
        CREATE = "insert into SCAN (scan_id, businessunit_id, scantimestamp, primaryid, uniqueitem_link_id, customer_link_id " +
                 "\t, weareremployment_link_id, distributionpoint_link_id, product_link_id, sizedefinition_link_id, stay_id, status_id " +
                 "\t, scanstation, issuedate, route_id, reasoncode_id, customerowned, year " +
                 "\t, week, dayno, qualitygrade_id, prevstay_id, transactiontype_id, secondaryid " +
                 "\t, dayslate, systemuser_id, timestamp, batchnumber, scandateoffset, qualitytesttype_id, washingprocess_id, treatmenttype_id, deliverynotenumber) values (" +
                 getParams(33) + ")";

        // STORE sets the same 32 non-key columns in the same order as CREATE and takes scan_id
        // last, as placeholder 33; createStatement binds from index 1 and appends the id only when
        // createOperation is false.
        STORE = "update SCAN set businessunit_id = ?, scantimestamp = ?, primaryid = ?, uniqueitem_link_id = ?,  " +
                "\tcustomer_link_id = ?, weareremployment_link_id = ?, distributionpoint_link_id = ?, product_link_id = ?, sizedefinition_link_id = ?, stay_id = ?,  " +
                "\tstatus_id = ?, scanstation = ?, issuedate = ?, route_id = ?, reasoncode_id = ?, customerowned = ?,  " +
                "\tyear = ?, week = ?, dayno = ?, qualitygrade_id = ?, prevstay_id = ?, transactiontype_id = ?,  " +
                "\tsecondaryid = ?, dayslate = ?, systemuser_id = ?, timestamp = ?, batchnumber = ?, scandateoffset = ?, qualitytesttype_id = ? , washingprocess_id = ?, treatmenttype_id = ?, deliverynotenumber = ?  " +
                " where scan_id = ?";

        // LOAD selects the columns in CREATE's order, and loadInfo depends on that when it reads
        // positions 1 through 33; its single placeholder is the scan id.
        LOAD = "select scan_id, businessunit_id, scantimestamp, primaryid, uniqueitem_link_id, customer_link_id " + 
                "\t, weareremployment_link_id, distributionpoint_link_id, product_link_id, sizedefinition_link_id, stay_id, status_id " +
                "\t, scanstation, issuedate, route_id, reasoncode_id, customerowned, year " +
                "\t, week, dayno, qualitygrade_id, prevstay_id, transactiontype_id, secondaryid " +
                "\t, dayslate, systemuser_id, timestamp, batchnumber, scandateoffset, qualitytesttype_id, washingprocess_id, treatmenttype_id, deliverynotenumber " + 
                " from SCAN where scan_id = ? ";

        // Deletes only the SCAN row; SCANFLAG rows of that scan are not removed by this statement.
        REMOVE = "delete from SCAN where scan_id = ?";
    }

    /**
     * actionAfterCreatePO
     * @param obj Scan
     * @throws ServerArchipelException
     */
    @Override
    protected void actionsAfterCreatePO(Scan obj) throws ServerArchipelException {
        // Runs once the SCAN row is inserted, so scan.getID() already holds the id that
        // createOrStore took from getTableNextID and wrote back to the object.
        Scan scan = obj;
        //Tabelle ScanFlag verwalten
        storeAllFlags(scan.getID(), scan.getAllFlags());
    }

    /**
     * actionAfterStorePO
     * @param obj <code>Scan</code>
     * @throws ServerArchipelException
     */
    @Override
    protected void actionsAfterStorePO(Scan obj) throws ServerArchipelException {
        // After an update the whole flag set is rewritten: storeAllFlags deletes the old SCANFLAG
        // rows and inserts the current list, so a flag removed from the object also disappears
        // from the table.
        Scan scan = obj;
        //Tabelle ScanFlag verwalten
        storeAllFlags(scan.getID(), scan.getAllFlags());
    }

    /**
    * getCollection
    * @param sc SelectionCriteria
    * @return ArrayList
    */
    @Override
    public ArrayList<Scan> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // Builds one read query from up to three UNION ALL branches, binds the selection criteria,
        // and maps each row to a Scan by column position 1 to 72. Each row also triggers a flag
        // query and a delivery date lookup, so a result of n rows costs 2n further executions.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        ResultSet rs = null, rs2 = null;
        String sqlStatement = null;
        String sqlWhere = null;
        ArrayList<Scan> al = null;

        // The session language selects which description rows the sub-selects return. It is
        // written into the SQL text rather than bound, so the placeholders left for the criteria
        // are only those added by getSQLWhere.
        long languageID =
            getSession().getCurrentLanguage().getID();

         String strLanguage	= String.valueOf(languageID);

        try {
            // When either UHF module is installed, the union is wrapped as SELECT * FROM ( ... )
            // and later closed with ') WHERE 1=1', so criteria can always be appended with ' AND
            // '. Without the modules the base query already ends inside its own WHERE clause,
            // which serves the same purpose.
            sqlStatement = (hasUhfReader() || hasUhfBuffer()) ? "SELECT * FROM ( " : "";
            // The SCAN branch fixes the 72-column layout every union branch must follow, because
            // UNION ALL matches columns by position and the outer query sees this first branch's
            // aliases. Optional references are left outer joins, but transaction type, product
            // link, size definition link, status and stay are inner joins, so a scan lacking one
            // of them is not returned. When deliverynotenumber is NULL or not above 0, PN_NUMBER
            // takes the highest positive note number among packing notes whose latest delivery
            // scan of the item falls in the same minute; DS_COUNT counts that minute's delivery
            // scans.
            sqlStatement = sqlStatement.concat
            
            // Standard select from repository
            (    "SELECT SCAN.SCAN_ID SCAN_ID, SCAN.SCANTIMESTAMP SCAN_SCANTIMESTAMP, SCAN.PRIMARYID PRIMARYID, SCAN.ISSUEDATE SCAN_ISSUEDATE, SCAN.CUSTOMEROWNED SCAN_CUSTOMEROWNED, SCAN.YEAR SCAN_YEAR, SCAN.WEEK SCAN_WEEK, "
                +     "SCAN.DAYNO SCAN_DAYNO, SCAN.SCANSTATION SCAN_SCANSTATION, SCAN.BUSINESSUNIT_ID SCAN_BUSINESSUNIT_ID, SCAN.UNIQUEITEM_LINK_ID SCAN_UNIQUEITEM_LINK_ID, "
                +     "SCAN.CUSTOMER_LINK_ID SCAN_CUSTOMER_LINK_ID, SCAN.WEAREREMPLOYMENT_LINK_ID SCAN_WEAREREMPLOYMENT_LINK_ID, SCAN.DISTRIBUTIONPOINT_LINK_ID SCAN_DISTRIBUTIONPOINT_LINK_ID, "
                +     "SCAN.PRODUCT_LINK_ID SCAN_PRODUCT_LINK_ID, SCAN.SIZEDEFINITION_LINK_ID SCAN_SIZEDEFINITION_LINK_ID,"
                +     "SCAN.STAY_ID SCAN_STAY_ID, SCAN.STATUS_ID SCAN_STATUS_ID, SCAN.ROUTE_ID SCAN_ROUTE_ID, SCAN.REASONCODE_ID SCAN_REASONCODE_ID, SCAN.QUALITYGRADE_ID SCAN_QUALITYGRADE_ID, "
                +     "SCAN.SYSTEMUSER_ID SCAN_SYSTEMUSER_ID, SCAN.TIMESTAMP SCAN_TIMESTAMP, SCAN.PREVSTAY_ID SCAN_PREVSTAY_ID, SCAN.TRANSACTIONTYPE_ID SCAN_TRANSACTIONTYPE_ID, T.TRANSACTIONTYPE_ID T_TRANSACTIONTYPE_ID, T.FACTORYDESCRIPTION T_FACTORY_DESC, " +
                     getCFsDescriptionSubSelect("SCAN.TRANSACTIONTYPE_ID", "TRANSACTIONTYPE", strLanguage) + " T_TRANSACTIONTYPE_DESC, C.CUSTOMERNUMBER C_CUSTOMERNUMBER, C.NAME C_NAME, W.WEARERNUMBER W_WEARERNUMBER, W.WEARERNAME W_WEARERNAME, D.DISTRIBUTIONPOINTNUMBER D_DISTRIBUTIONPOINTNUMBER, D.DESCRIPTION D_DESCRIPTION, P.CODE P_CODE, "
                +     getCFsDescriptionSubSelect("SCAN.PRODUCT_LINK_ID", "PRODUCT_LINK", strLanguage) + " P_DESC, S.CODE S_CODE, "
                +     getCFsDescriptionSubSelect("SCAN.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION_LINK", strLanguage) + " S_DESC, "
                +     getCFsDescriptionSubSelect("SCAN.STAY_ID", "STAY", strLanguage) + " STAY_DESC, "
                +     getCFsDescriptionSubSelect("SCAN.STATUS_ID", "STATUS", strLanguage) + " STATUS_DESC, R.ROUTENUMBER R_ROUTENUMBER, R.DESCRIPTION R_DESCRIPTION, RC.CODE RC_CODE, "
                +     getCFsDescriptionSubSelect("RC.REASONCODE_ID", "REASONCODE", strLanguage) + " RC_DESC, Q.CODE Q_CODE, "
                +     getCFsDescriptionSubSelect("Q.QUALITYGRADE_ID", "QUALITYGRADE", strLanguage) + " Q_DESC, " + getCFsDescriptionSubSelect("SCAN.PREVSTAY_ID", "STAY", strLanguage) + " PREV_STAY_DESC, SCAN.DAYSLATE SCAN_DAYSLATE, SCAN.SECONDARYID SCAN_SECONDARYID, "
                +     " STATUS.CODE STATUS_CODE, STAY.STAYNR STAY_STAYNR, PREVIOUSSTAY.STAYNR STAY_PREVSTAY " + ", DL.DEPARTMENT_LINK_ID DL_DEPARTMENT_LINK_ID, DL.DEPARTMENTNUMBER DL_DEPARTMENTNUMBER, DL.DESCRIPTION DL_DESCRIPTION, SCAN.BATCHNUMBER SCAN_BATCHNUMBER, SCAN.SCANDATEOFFSET SCAN_SCANDATEOFFSET, "
                +   "SCAN.QUALITYTESTTYPE_ID SCAN_QUALITYTESTTYPE_ID, " +
                    "      TS.TREATMENTSCAN_ID TS_TREATMENTSCAN_ID,\n" +
                    "       WP.CODE WP_CODE,\n" + "" +
                    "       (SELECT WPD.DESCRIPTION\n" + "" +
                    "          FROM WASHINGPROCESS_DESC WPD\n" + "" +
                    "         WHERE WPD.LANGUAGE_ID = " +
                    strLanguage + "" +
                    "           AND WPD.WASHINGPROCESS_ID = WP.WASHINGPROCESS_ID) WP_DESC,\n" + "" +
                    "       TT.CODE TT_CODE,\n" + "" +
                    "       (SELECT TTD.DESCRIPTION\n" + "" +
                    "          FROM TREATMENTTYPE_DESC TTD\n" + "" +
                    "         WHERE TTD.LANGUAGE_ID = " +
                    strLanguage + "" +
                    "           AND TTD.TREATMENTTYPE_ID = TT.TREATMENTTYPE_ID) TT_DESC, " +
                    "      decode ( \n" +
                    "             greatest(nvl(scan.deliverynotenumber, 0),0), 0, (select max(pn.notenumber) \n" +
                    "             from deliveryscan ds \n" +
                    "             join packingnote pn on ds.packingnote_id = pn.packingnote_id \n" +
                    "            where ds.uniqueitem_link_id = scan.uniqueitem_link_id \n" +
                    "              and ds.scantimestamp = \n" +
                    "                  (select max(dss.scantimestamp) \n" +
                    "                     from deliveryscan dss \n" +
                    "                    where dss.uniqueitem_link_id = scan.uniqueitem_link_id \n" +
                    "                      and dss.packingnote_id = ds.packingnote_id) \n" +
                    "              and trunc(ds.scantimestamp) = trunc(scan.scantimestamp) \n" +
                    "              and trunc(ds.scantimestamp, 'HH24') = \n" +
                    "                  trunc(scan.scantimestamp, 'HH24') \n" +
                    "              and trunc(ds.scantimestamp, 'MI') = \n" +
                    "                  trunc(scan.scantimestamp, 'MI') \n" +
                    "              and pn.notenumber > 0), scan.deliverynotenumber) PN_NUMBER, \n" +
                    "(select count(ds.uniqueitem_link_id)\n" + "" +
                    "         from deliveryscan ds\n" + "" +
                    "          where ds.uniqueitem_link_id = scan.uniqueitem_link_id\n" +
                    "          and trunc(ds.scantimestamp) = trunc(scan.scantimestamp)\n" +
                    "          and trunc(ds.scantimestamp, 'HH24') =\n" + "" +
                    "              trunc(scan.scantimestamp, 'HH24')\n" +
                    "          and trunc(ds.scantimestamp, 'MI') =\n" +
                    "              trunc(scan.scantimestamp, 'MI')) DS_COUNT, -1 REJECT_SCAN_ID, null RS_REASON_ID, null RS_REASON_DESC, VIRTUALYN VIRTUAL_YN, "
                //Placeholder columns so that SCAN follows the structure of the
                //PRODUCTIONPROCESSBUFFER / PRODUCTIONPROCESSSCAN UNION ALL
                +   "   null PPDESC, null MININPREV, null MININSCAN "

                +" FROM SCAN" +
                "     left outer join CUSTOMER_LINK C on C.CUSTOMER_LINK_ID = SCAN.CUSTOMER_LINK_ID " +
                "     left outer join WEAREREMPLOYMENT_LINK W on W.WEAREREMPLOYMENT_LINK_ID = SCAN.WEAREREMPLOYMENT_LINK_ID " +
                "     left outer join DISTRIBUTIONPOINT_LINK D on D.DISTRIBUTIONPOINT_LINK_ID = SCAN.DISTRIBUTIONPOINT_LINK_ID " +
                "     left outer join DEPARTMENT_LINK DL on DL.DEPARTMENT_LINK_ID = D.DEPARTMENT_LINK_ID " +
                "    left outer join ROUTE R on R.ROUTE_ID = SCAN.ROUTE_ID " +
                "    left outer join REASONCODE RC on RC.REASONCODE_ID = SCAN.REASONCODE_ID " +
                "    left outer join QUALITYGRADE Q on Q.QUALITYGRADE_ID = SCAN.QUALITYGRADE_ID " +
                "     left outer join STAY PREVIOUSSTAY on PREVIOUSSTAY.STAY_ID = SCAN.PREVSTAY_ID " +
                        "     left outer join TREATMENTSCAN TS on TS.SCAN_ID = SCAN.SCAN_ID\t left outer join WASHINGPROCESS WP on WP.WASHINGPROCESS_ID =\n" +
                        "                                       SCAN.WASHINGPROCESS_ID\n" +
                        "   left outer join TREATMENTTYPE TT on TT.TREATMENTTYPE_ID =\n" +
                        "                                      SCAN.TREATMENTTYPE_ID, TRANSACTIONTYPE T, PRODUCT_LINK P, SIZEDEFINITION_LINK S, STATUS, STAY " +

                " WHERE T.TRANSACTIONTYPE_ID = SCAN.TRANSACTIONTYPE_ID AND P.PRODUCT_LINK_ID = SCAN.PRODUCT_LINK_ID " +
                   "AND S.SIZEDEFINITION_LINK_ID = SCAN.SIZEDEFINITION_LINK_ID AND STATUS.STATUS_ID = SCAN.STATUS_ID AND " +
                   "STAY.STAY_ID = SCAN.STAY_ID  ");

            // Append union from uhf rfid reader
            if (hasUhfReader())
            {
                // The REJECTEDSCAN branch adds rejected reads with NULL SCAN_ID and NULL for
                // columns that only SCAN has. It fills REJECT_SCAN_ID and the reason columns 66 to
                // 68, which are -1 or NULL in the SCAN branch. Its customer, product, size and
                // wearer joins use the base tables by id, not the link tables that the SCAN branch
                // uses.
                sqlStatement = sqlStatement.concat
                (   "UNION ALL SELECT NULL SCAN_ID, RS.SCANTIMESTAMP SCAN_SCANTIMESTAMP, RS.IDCODE PRIMARYID, NULL SCAN_ISSUEDATE, NULL SCAN_CUSTOMEROWNED, NULL SCAN_YEAR, NULL SCAN_WEEK, NULL SCAN_DAYNO, RS.SCANSTATION SCAN_SCANSTATION, RS.BUSINESSUNIT_ID SCAN_BUSINESSUNIT_ID, RS.UNIQUEITEM_LINK_ID, RS.CUSTOMER_LINK_ID SCAN_CUSTOMER_LINK_ID, RS.WEAREREMPLOYMENT_LINK_ID SCAN_WEAREREMPLOYMENT_LINK_ID, RS.DISTRIBUTIONPOINT_LINK_ID SCAN_DISTRIBUTIONPOINT_LINK_ID, RS.PRODUCT_LINK_ID SCAN_PRODUCT_LINK_ID, RS.SIZEDEFINITION_LINK_ID SCAN_SIZEDEFINITION_LINK_ID," +
                    "RS.STAY_ID SCAN_STAY_ID, RS.STATUS_ID SCAN_STATUS_ID, NULL SCAN_ROUTE_ID, NULL SCAN_REASONCODE_ID, NULL SCAN_QUALITYGRADE_ID, RS.SYSTEMUSER_ID, "
                +   " RS.TIMESTAMP, NULL SCAN_PREVSTAY_ID, RS.TRANSACTIONTYPE_ID, NULL T_TRANSACTIONTYPE_ID, (SELECT TTFD.FACTORYDESCRIPTION FROM TRANSACTIONTYPE TTFD WHERE TTFD.TRANSACTIONTYPE_ID = RS.TRANSACTIONTYPE_ID) T_FACTORY_DESC, (SELECT DESCRIPTION FROM TRANSACTIONTYPE_DESC TTD WHERE TTD.TRANSACTIONTYPE_ID = RS.TRANSACTIONTYPE_ID AND TTD.LANGUAGE_ID = " + strLanguage + ") T_TRANSACTIONTYPE_DESC, C.CUSTOMERNUMBER C_CUSTOMERNUMBER, C.NAME C_NAME, NULL W_WEARERNUMBER, NULL W_WEARERNAME, NULL D_DISTRIBUTIONPOINTNUMBER, NULL D_DESCRIPTION, P.CODE P_CODE, NULL P_DESC, S.CODE S_CODE, NULL S_DESC, " +
                      getCFsDescriptionSubSelect("RS.STAY_ID", "STAY", strLanguage) + " STAY_DESC, " +
                      getCFsDescriptionSubSelect("RS.STATUS_ID", "STATUS", strLanguage) + " STATUS_DESC, NULL R_ROUTENUMBER, NULL R_DESCRIPTION, NULL RC_CODE, NULL RC_DESC, NULL Q_CODE, NULL Q_DESC, NULL PREV_STAY_DESC, NULL SCAN_DAYSLATE, NULL SCAN_SECONDARYID, "
                +   " STS.CODE STATUS_CODE, STY.STAYNR STAY_STAYNR, NULL STAY_PREVSTAY " + ", NULL DL_DEPARTMENT_LINK_ID, NULL DL_DEPARTMENTNUMBER, NULL DL_DESCRIPTION, NULL SCAN_BATCHNUMBER, NULL SCAN_SCANDATEOFFSET," +
                      " NULL SCAN_QUALITYTESTTYPE_ID, " +
                        "      NULL TS_TREATMENTSCAN_ID,\n" +
                        "       NULL WP_CODE,\n" +
                        "       NULL WP_DESC,\n" +
                        "       NULL TT_CODE,\n" +
                        "       NULL TT_DESC "
                        +   "      ,NULL PN_NUMBER, NULL DS_COUNT, RS.REJECTEDSCAN_ID REJECT_SCAN_ID, RS.MULTIREADEXCEPTIONREASON_ID RS_REASON_ID, " +
                      "       NVL((SELECT ED.DESCRIPTION\n" +
                      "             FROM MULTIREADEXCEPTIONREASON_DESC ED\n" +
                      "            WHERE ED.MULTIREADEXCEPTIONREASON_ID =\n" +
                      "                  RS.MULTIREADEXCEPTIONREASON_ID\n" +
                      "              AND ED.LANGUAGE_ID = " + strLanguage + "),\n" +
                      "           MRE.FACTORYDESCRIPTION) RS_REASON_DESC, null VIRTUAL_YN, null PPDESC , null MININPREV ,  null MININSCAN  " +
                           "FROM REJECTEDSCAN RS  " +

                        // Table Left Joins
                        "LEFT OUTER JOIN MULTIREADEXCEPTIONREASON MRE\n" +
                        "    ON RS.MULTIREADEXCEPTIONREASON_ID = MRE.MULTIREADEXCEPTIONREASON_ID " +
                        "LEFT OUTER JOIN PRODUCT P\n" +
                        "    ON RS.PRODUCT_LINK_ID = P.PRODUCT_ID " +
                        "LEFT OUTER JOIN SIZEDEFINITION S\n" +
                        "    ON RS.SIZEDEFINITION_LINK_ID = S.SIZEDEFINITION_ID " +
                        "LEFT OUTER JOIN STAY STY\n" +
                        "    ON RS.STAY_ID = STY.STAY_ID " +
                        "LEFT OUTER JOIN STATUS STS\n" +
                        "    ON RS.STATUS_ID = STS.STATUS_ID " +
                        "LEFT OUTER JOIN CUSTOMER C\n" +
                        "    ON RS.CUSTOMER_LINK_ID = C.CUSTOMER_ID " +
                        "LEFT OUTER JOIN WEAREREMPLOYMENT WE\n" +
                        "    ON RS.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID " +
                        "LEFT OUTER JOIN DISTRIBUTIONPOINT DP\n" +
                        "    ON RS.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID ");
            }

            // Append UHF Buffer Scans
            if (hasUhfBuffer()) //19 is the transactiontype_id to be retrieved
            {
                // The PRODUCTIONPROCESSSCAN branch adds buffer scans. Their transaction type comes
                // from a comma join with TRANSACTIONTYPE filtered to id 19, which contributes
                // exactly that one type row to every buffer scan. The buffer description and the
                // two minute counters fill columns 70 to 72, and almost everything else is NULL.
                sqlStatement = sqlStatement +
                              " UNION ALL \n" +
                              "        SELECT NULL SCAN_ID, \n" +
                              "               PPS.SCANTIMESTAMP SCAN_SCANTIMESTAMP, \n" +
                              "               NULL PRIMARYID, \n" +
                              "               NULL SCAN_ISSUEDATE, \n" +
                              "               NULL SCAN_CUSTOMEROWNED, \n" +
                              "               NULL SCAN_YEAR, \n" +
                              "               NULL SCAN_WEEK, \n" +
                              "               NULL SCAN_DAYNO, \n" +
                              "               PPS.SCANSTATION SCAN_SCANSTATION, \n" +
                              "               NULL SCAN_BUSINESSUNIT_ID, \n" +
                              "               PPS.UNIQUEITEM_LINK_ID SCAN_UNIQUEITEM_LINK_ID, \n" +
                              "               NULL SCAN_CUSTOMER_LINK_ID, \n" +
                              "               NULL SCAN_WEAREREMPLOYMENT_LINK_ID, \n" +
                              "               NULL SCAN_DISTRIBUTIONPOINT_LINK_ID, \n" +
                              "               NULL SCAN_PRODUCT_LINK_ID, \n" +
                              "               NULL SCAN_SIZEDEFINITION_LINK_ID, \n" +
                              "               NULL SCAN_STAY_ID, \n" +
                              "               NULL SCAN_STATUS_ID, \n" +
                              "               NULL SCAN_ROUTE_ID, \n" +
                              "               NULL SCAN_REASONCODE_ID, \n" +
                              "               NULL SCAN_QUALITYGRADE_ID, \n" +
                              "               PPS.SYSTEMUSER_ID, \n" +
                              "               PPS.TIMESTAMP, \n" +
                              "               NULL SCAN_PREVSTAY_ID, \n" +
                              "               T.TRANSACTIONTYPE_ID SCAN_TRANSACTIONTYPE_ID, \n" +
                              "               T.TRANSACTIONTYPE_ID T_TRANSACTIONTYPE_ID, \n" +
                              "               T.FACTORYDESCRIPTION T_FACTORY_DESC, \n" +
                              "               "+ getCFsDescriptionSubSelect(
                                  String.valueOf(19L),
                                  "TRANSACTIONTYPE", strLanguage) +
                              " T_TRANSACTIONTYPE_DESC, \n" +
                              "               NULL C_CUSTOMERNUMBER, \n" +
                              "               NULL C_NAME, \n" +
                              "               NULL W_WEARERNUMBER, \n" +
                              "               NULL W_WEARERNAME, \n" +
                              "               NULL D_DISTRIBUTIONPOINTNUMBER, \n" +
                              "               NULL D_DESCRIPTION, \n" +
                              "\t\t\t\t\t\t\t\tP.CODE P_CODE,\t\n" +
                              "               " + getCFsDescriptionSubSelect("PPS.PRODUCT_LINK_ID", "PRODUCT_LINK", strLanguage) + " P_DESC, \n" +
                              "\t\t\t\t\t\t\t\tS.CODE S_CODE,\t\n" +
                              "               " + getCFsDescriptionSubSelect("PPS.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION_LINK", strLanguage) + " S_DESC, \n" +
                              "               NULL STAY_DESC, \n" +
                              "               NULL STATUS_DESC, \n" +
                              "               NULL R_ROUTENUMBER, \n" +
                              "               NULL R_DESCRIPTION, \n" +
                              "               NULL RC_CODE, \n" +
                              "               NULL RC_DESC, \n" +
                              "               NULL Q_CODE, \n" +
                              "               NULL Q_DESC, \n" +
                              "               NULL PREV_STAY_DESC, \n" +
                              "               NULL SCAN_DAYSLATE, \n" +
                              "               NULL SCAN_SECONDARYID, \n" +
                              "               NULL STATUS_CODE, \n" +
                              "               NULL STAY_STAYNR, \n" +
                              "               NULL STAY_PREVSTAY, \n" +
                              "               NULL DL_DEPARTMENT_LINK_ID, \n" +
                              "               NULL DL_DEPARTMENTNUMBER, \n" +
                              "               NULL DL_DESCRIPTION, \n" +
                              "               PPS.BATCHNUMBER SCAN_BATCHNUMBER, \n" +
                              "               NULL SCAN_SCANDATEOFFSET, \n" +
                              "               NULL SCAN_QUALITYTESTTYPE_ID, \n" +
                              "               NULL TS_TREATMENTSCAN_ID, \n" +
                              "               NULL WP_CODE, \n" +
                              "               NULL WP_DESC, \n" +
                              "               NULL TT_CODE, \n" +
                              "               NULL TT_DESC, \n" +
                              "               NULL PN_NUMBER, \n" +
                              "               NULL DS_COUNT, \n" +
                              "               NULL REJECT_SCAN_ID, \n" +
                              "               NULL RS_REASON_ID, \n" +
                              "               NULL RS_REASON_DESC, \n" +
                              "               NULL VIRTUAL_YN, \n" +
                              "               PPB.DESCRIPTION PPDESC, \n" +
                              "               PPS.MINUTESINPREVIOUSBUFFER MININPREV, \n" +
                              "               PPS.MINUTESSINCEINSCAN MININSCAN \n" +
                              "          FROM PRODUCTIONPROCESSSCAN PPS \n" +
                              "          LEFT OUTER JOIN PRODUCTIONPROCESSBUFFER PPB \n" +
                              "            ON PPS.TOPRODPROCESSBUFFER_ID = PPB.PRODUCTIONPROCESSBUFFER_ID \n" +
                              "          LEFT OUTER JOIN PRODUCT P \n" +
                              "            ON PPS.PRODUCT_LINK_ID = P.PRODUCT_ID \n" +
                              "          LEFT OUTER JOIN SIZEDEFINITION S \n" +
                              "            ON PPS.SIZEDEFINITION_LINK_ID = S.SIZEDEFINITION_ID, TRANSACTIONTYPE T " +
                              "\t\t\t\t\t\t\tWHERE T.TRANSACTIONTYPE_ID = " + 19L;
            }

            // Closes the wrapper opened at the start; the 1=1 condition gives the outer query a
            // WHERE clause that the criteria can extend with ' AND '.
            if (hasUhfReader() || hasUhfBuffer()) {
                sqlStatement = sqlStatement + ") WHERE 1=1 \n";
            }

            // When a UNION is active, criteria must name the outer aliases (e.g. SCAN_DAYNO rather
            // than SCAN.DAYNO); getDBColumnByPropertyName switches names on hasUhfReader or
            // hasUhfBuffer for this reason.
            sqlWhere = getSQLWhere(sc);
            // Append common WHERE clause
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // Bind the values of the selection criteria
            if (sqlWhere != null) {
                // Placeholders exist in the statement only when getSQLWhere returned a clause, so
                // binding is skipped when it returned null.
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size is used only as the list's starting capacity; the list grows as rows
            // are added.
            al = new ArrayList<Scan> (rs.getFetchSize());
            // Prepared once outside the loop and re-executed with each row's note number instead
            // of being prepared per row.
            String sqlStatement2 = "select PN.DELIVERYDATE from PACKINGNOTE PN where PN.NOTENUMBER = ?";
            stmt2 = con.prepareStatement(sqlStatement2);
            while (rs.next()) {
                // A NULL SCAN_ID, as in the reader and buffer branches, reads as 0 through
                // getLong, so those Scan objects have id 0.
                Scan scan = new Scan(rs.getLong(1));
                long id;
                scan.setScanTimestamp(rs.getTimestamp(2));
                scan.setPrimaryID(rs.getString(3));
                scan.setIssueDate(rs.getDate(4));
                scan.setCustomerOwned("Y".equals(rs.getString(5)));
                scan.setYear(rs.getInt(6));
                scan.setWeek(rs.getInt(7));
                scan.setDayNo(rs.getInt(8));
                scan.setScanStation(rs.getString(9));
                // Days late and secondary id sit at positions 48 and 49, after the description
                // columns, not beside the other SCAN fields near the start.
                scan.setDaysLate(rs.getInt(48));
                scan.setSecondaryID(rs.getString(49));

                // Optional references read the id first and then check wasNull, because getLong
                // returns 0 for SQL NULL and a missing link could not otherwise be told apart from
                // id 0.
                long id5 = rs.getLong(11);
                if (rs.wasNull()) {
                    scan.setUniqueItemLink(null);
                } else {
                    scan.setUniqueItemLink(new UniqueItemLink(id5));
                }

                // Customer number and name come from the joined link columns 29 and 30 and are
                // read only when the id column is not NULL; otherwise the scan gets a null
                // customer link.
                CustomerLink customerLink = null;
                id = rs.getLong(12);
                if (!rs.wasNull()) {
                    customerLink = new CustomerLink(id);
                    customerLink.setCustomerNumber(rs.getLong(29)); //C_NUMBER
                    customerLink.setName(rs.getString(30)); //C_NAME
                }
                scan.setCustomerLink(customerLink);

                long id7 = rs.getLong(13);
                if (rs.wasNull()) {
                    scan.setWearerEmploymentLink(null);
                } else {
                    WearerEmploymentLink wearerEmploymentLink = new WearerEmploymentLink(id7);
                    wearerEmploymentLink.setWearerNumber(rs.getLong(31)); //W_NUMBER
                    wearerEmploymentLink.setWearerName(rs.getString(32)); //W_NAME
                    scan.setWearerEmploymentLink(wearerEmploymentLink);
                }
                DistributionPointLink distributionPointLink = null;
                id = rs.getLong(14);
                if (!rs.wasNull()) {
                    distributionPointLink = new DistributionPointLink(id);
                    distributionPointLink.setDistributionPointNumber(rs.getLong(33)); //D_NUMBER
                    distributionPointLink.setDescription(rs.getString(34)); //D_DESCRIPTION
                }
                scan.setDistributionPointLink(distributionPointLink);

                // The department is reached through the distribution point's DEPARTMENT_LINK join,
                // so it is NULL whenever the scan has no distribution point.
                DepartmentLink departmentLink = null;
                id = rs.getLong(53);
                if (!rs.wasNull()) {
                    departmentLink = new DepartmentLink(id);
                    departmentLink.setDepartmentNumber(rs.getLong(54)); //DL_DEPARTMENTNUMBER
                    departmentLink.setDescription(rs.getString(55)); //DL_DESCRIPTION
                }
                scan.setDepartmentLink(departmentLink);

                // Product and size links are always created, even for union rows whose id is NULL
                // and reads as 0; each gets one description tagged with the session language.
                ProductLink productLink = new ProductLink(rs.getLong(15));
                productLink.setCode(rs.getString(35)); //P_CODE
                productLink.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(),
                    rs.getString(36))); //P_DESCRIPTION
                scan.setProductLink(productLink);

                SizeDefinitionLink sizeDefinitionLink = new SizeDefinitionLink(rs.getLong(16));
                sizeDefinitionLink.setCode(rs.getString(37)); //S_CODE
                sizeDefinitionLink.addDescription(new DescriptionObject(
                    ' ', getSession().getCurrentLanguage(), rs.getString(38))); //S_DESCRIPTION
                scan.setSizeDefinitionLink(sizeDefinitionLink);

                Status status = new Status(rs.getLong(17));
                status.setCode(rs.getString(50)); //STATUS_CODE
                status.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(),
                    rs.getString(40))); //STATUS_DESC
                scan.setStatus(status);

                Stay stay = new Stay(rs.getLong(18));
                stay.setStayNr(rs.getInt(51)); //STAY_STAYNR
                stay.addDescription(new DescriptionObject(
                    ' ', getSession().getCurrentLanguage(), rs.getString(39))); //STAY_DESC
                scan.setStay(stay);

                // Route, reason code and quality grade create the object before the wasNull check,
                // since wasNull reports on the getLong inside the constructor argument; the object
                // is discarded when that column was NULL.
                Route route = new Route(rs.getLong(19));
                if (rs.wasNull()) {
                    scan.setRoute(null);
                } else {
                    route.setRouteNumber(rs.getInt(41)); //R_NUMBER
                    route.setDescription(rs.getString(42)); //R_DESCRIPTION
                    scan.setRoute(route);
                }

                ReasonCode reasonCode = new ReasonCode(rs.getLong(20));
                if (rs.wasNull()) {
                    scan.setReasonCode(null);
                } else {
                    reasonCode.setCode(rs.getString(43)); //REASONCODE_CODE
                    reasonCode.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(),
                        rs.getString(44))); //REASONCODE_DESC
                    scan.setReasonCode(reasonCode);
                }

                QualityGrade qualityGrade = new QualityGrade(rs.getLong(21));
                if (rs.wasNull()) {
                    scan.setQualityGrade(null);
                } else {
                    qualityGrade.setCode(rs.getString(45)); //QUALITYGRADE_CODE
                    qualityGrade.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(),
                        rs.getString(46))); //QUALITYGRADE_DESC
                    scan.setQualityGrade(qualityGrade);
                }
                // Timestamp and system user come from SCAN's own audit columns, or from the union
                // branch's columns in the same positions.
                scan.setTimestamp(rs.getTimestamp(23));
                scan.setSystemUserID(rs.getLong(22));

                Stay prevStay = new Stay(rs.getLong(24));
                if (rs.wasNull()) {
                    scan.setPrevStay(null);
                } else {
                    prevStay.setStayNr(rs.getInt(52)); //STAY_PREVSTAY
                    prevStay.addDescription(new DescriptionObject(
                        ' ', getSession().getCurrentLanguage(), rs.getString(47))); //PREVSTAY_DESC
                    scan.setPrevStay(prevStay);
                }

                // The transaction type is always set. Union rows still get a factory description
                // and a localized description, from columns 27 and 28.
                TransactionType transactionType = new TransactionType(rs.getLong(25));
                transactionType.setFactoryDescription(rs.getString(27)); //FACTORYDESCRIPTION
                transactionType.addDescription(new DescriptionObject(' ',
                    getSession().getCurrentLanguage(), rs.getString(28))); //DESCRIPTION
                scan.setTransactionType(transactionType);


                // Runs a separate flag query for every row; union rows query with scan id 0.
                scan.setAllFlags(loadAllFlags(scan.getID()));

                scan.setBatchnumber(rs.getString(56));
                scan.setScanDateOffset(rs.getInt(57));
                // The quality test type is kept only as an id; no code or description is loaded
                // for it here.
                QualityTestType qtt = new QualityTestType(rs.getLong(58));
                if (rs.wasNull()) {
                    scan.setQualityTestType(null);
                } else {
                    scan.setQualityTestType(qtt);
                }
                
                // Only whether a TREATMENTSCAN row joined matters, so the value is discarded after
                // wasNull. getTreatmentScanInfo loads the details by scan id.
                rs.getLong(59); //TS_TREATMENTSCAN_ID
                scan.setHasTreatmentScan(!rs.wasNull());

  				// A washing process and a treatment type without ids are created for every row.
  				// Columns 60 and 61 go to setCode and setSortCode, and columns 62 and 63 go to
  				// setCode and setSortcode; all stay null when the scan has none.
  				scan.setWashingProcess(new WashingProcess());
                scan.getWashingProcess().setCode(rs.getString(60));
                scan.getWashingProcess().setSortCode(rs.getString(61));

                scan.setTreatmentType(new TreatmentType());
                scan.getTreatmentType().setCode(rs.getString(62));
                scan.getTreatmentType().setSortcode(rs.getString(63));

                // A non-NULL PN_NUMBER is used as is. When it is NULL, DS_COUNT decides: at least
                // one delivery scan in the same minute gives 0, none gives -1. Example: note
                // number 0, no positive packing note found and DS_COUNT 2 gives 0; DS_COUNT 0
                // gives -1. Union rows have both columns NULL, and getInt reads the NULL count as
                // 0, so they get -1.
                long pn = rs.getLong(64);
                if (rs.wasNull()) {
                	if (rs.getInt(65) > 0)
                		scan.setLastDeliveryNoteNumber(0);
                	else
                		scan.setLastDeliveryNoteNumber(-1);
                } else {
                	scan.setLastDeliveryNoteNumber(pn);
                }

                // For SCAN rows REJECT_SCAN_ID is the constant -1; only rows from the reader
                // branch carry a real rejected scan id.
                long rejectedScanID = rs.getLong(66);
                scan.setRejectedScanID(rejectedScanID);

                // A reason is attached only when RS_REASON_ID is not NULL, which can happen only
                // in the reader branch. Its description is the localized text or, when that is
                // missing, the reason's factory description through NVL.
                long multiReadExceptionID = rs.getLong(67);
                if (!rs.wasNull()) {
                    scan.setMultiReadExceptionReason(new MultiReadExceptionReason(multiReadExceptionID));
                    scan.getMultiReadExceptionReason().setFactoryDescription(rs.getString(68));
                }
                // Only the SCAN branch selects VIRTUALYN; the other branches give NULL, which maps
                // to false.
                scan.setVirtual("Y".equals(rs.getString(69)));
                
                // For transaction type 1 the pickup date is the scan date plus getScanDateOffset()
                // days. Example: scanned on the 10th with offset 2 gives the 12th.
                if (scan.getTransactionType() != null && scan.getTransactionType().getID() == 1L) {
                	scan.setPickupDate(ABSUtil.getDatePlusDays(ABSUtil.fromTimestampToDate(scan.getScanTimestamp()), scan.getScanDateOffset()));
                	}

                // These columns are NULL outside the buffer branch, so SCAN and reader rows get a
                // null description and 0 for both minute counts.
                scan.setProductionProcessBufferDescription(rs.getString(70));
                scan.setMinutesInPreviousBuffer(rs.getInt(71));
                scan.setMinutesSinceInscan(rs.getInt(72));
                
                // pn still holds the getLong result, which is 0 when PN_NUMBER was NULL, so such
                // rows look up note number 0. The delivery date is set only if a packing note row
                // matches.
                stmt2.setLong(1, pn);
                rs2 = stmt2.executeQuery();
                if (rs2.next())
                	scan.setLastDeliveryDate(rs2.getDate(1));

                al.add(scan);
            }
        } catch (Exception e) {
            // If the handler returns, the method returns the list built so far, or null when the
            // failure came before the list was created.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
            DbUtils.close(rs2, stmt2);
        }
        return al;
    }

    /**
     * loadInfo
     * @param stmt PreparedStatement
     * @param po Scan
     * @throws Exception
     */
    @Override
    public void loadInfo(PreparedStatement stmt, Scan po) throws Exception {
        // Fills an existing Scan from the LOAD query using positions 2 through 33; position 1 is
        // the scan id the object already has. References get ids only, with no codes or
        // descriptions.
        ResultSet rs = null;
        try {
        	Scan scan = po;
            stmt.setLong(1, scan.getID());
            rs = stmt.executeQuery();
			// An empty result becomes an SQLException carrying
			// ExceptionHandlerServer.NO_DATA_FOUND, so callers can tell a missing row from other
			// failures.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			} else {
				long id2, id5, id6, id7, id8, id11, id12, id16, id17, id21, id22;
				id2 = rs.getLong(2);
				if (rs.wasNull()) {
					scan.setBusinessUnit(null);
				} else {
					scan.setBusinessUnit(new BusinessUnit(id2));
				}
				scan.setScanTimestamp(rs.getTimestamp(3));
				scan.setPrimaryID(rs.getString(4));
				id5 = rs.getLong(5);
				if (rs.wasNull()) {
					scan.setUniqueItemLink(null);
				} else {
					scan.setUniqueItemLink(new UniqueItemLink(id5));
				}
				id6 = rs.getLong(6);
				if (rs.wasNull()) {
					scan.setCustomerLink(null);
				} else {
					scan.setCustomerLink(new CustomerLink(id6));
				}
				id7 = rs.getLong(7);
				if (rs.wasNull()) {
					scan.setWearerEmploymentLink(null);
				} else {
					scan.setWearerEmploymentLink(new WearerEmploymentLink(id7));
				}
				id8 = rs.getLong(8);
				if (rs.wasNull()) {
					scan.setDistributionPointLink(null);
				} else {
					scan.setDistributionPointLink(new DistributionPointLink(id8));
				}
				// Product link and size definition link are created without a NULL check, so a
				// NULL column gives an object with id 0.
				scan.setProductLink(new ProductLink(rs.getLong(9)));
				scan.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(10)));
				id11 = rs.getLong(11);
				if (rs.wasNull()) {
					scan.setStay(null);
				} else {
					scan.setStay(new Stay(id11));
				}
				id12 = rs.getLong(12);
				if (rs.wasNull()) {
					scan.setStatus(null);
				} else {
					scan.setStatus(new Status(id12));
				}
				scan.setScanStation(rs.getString(13));
				scan.setIssueDate(rs.getDate(14));
				id16 = rs.getLong(15);
				if (rs.wasNull()) {
					scan.setRoute(null);
				} else {
					scan.setRoute(new Route(id16));
				}
				id17 = rs.getLong(16);
				if (rs.wasNull()) {
					scan.setReasonCode(null);
				} else {
					scan.setReasonCode(new ReasonCode(id17));
				}
				scan.setCustomerOwned("Y".equals(rs.getString(17)));
				scan.setYear(rs.getInt(18));
				scan.setWeek(rs.getInt(19));
				scan.setDayNo(rs.getInt(20));
				id21 = rs.getLong(21);
				if (rs.wasNull()) {
					scan.setQualityGrade(null);
				} else {
					scan.setQualityGrade(new QualityGrade(id21));
				}
				id22 = rs.getLong(22);
				if (rs.wasNull()) {
					scan.setPrevStay(null);
				} else {
					scan.setPrevStay(new Stay(id22));
				}
				// The transaction type is likewise always created, with id 0 when the column is
				// NULL.
				scan.setTransactionType(new TransactionType(rs.getLong(23)));
				scan.setSecondaryID(rs.getString(24));
				scan.setDaysLate(rs.getInt(25));
				scan.setSystemUserID(rs.getLong(26));
				scan.setTimestamp(rs.getTimestamp(27));

				scan.setBatchnumber(rs.getString(28));
				scan.setScanDateOffset(rs.getInt(29));
				long id30 = rs.getLong(30);
				if (rs.wasNull())
					scan.setQualityTestType(null);
				else
					scan.setQualityTestType(new QualityTestType(id30));
				
				// Washing process and treatment type are set only when present; a NULL column
				// leaves whatever the object already held rather than clearing it.
				long idWash = rs.getLong(31);
				if (!rs.wasNull()) {
					scan.setWashingProcess(new WashingProcess(idWash));
				}
				long idTreatment = rs.getLong(32);
				if (!rs.wasNull()) {
					scan.setTreatmentType(new TreatmentType(idTreatment));
				}

				// A NULL delivery note number reads as 0 here, whereas getCollection derives 0 or
				// -1 from the delivery scans.
				scan.setLastDeliveryNoteNumber(rs.getLong(33));
			}
		} finally {
			DbUtils.close(rs);
		}
	}

    /**
     * Both INSERT (CREATE) and UPDATE (STORE) use this method. For create, parameter 1 is the new
     * id and createStatement fills 2..33. For update, createStatement starts at 1 and binds
     * scan_id as the last parameter, matching STORE.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {

    	// Returns the new id on create and 0 on update.
    	long id = 0;
    	Scan scan = ((Scan)po);
        try {
            // ID
        	if( createOperation )
        	{
	        	// The id comes from getTableNextID and is written back to po before the insert, so
	        	// actionsAfterCreatePO and the caller see it.
	        	id = getTableNextID( Transaction.getConnection(), "SCAN" );
	            stmt.setLong(1, id);
	            po.setID(id);
        	}
        	else
        	{
        		// On update this binding is replaced: createStatement also starts at index 1 with
        		// the business unit, and it binds the id again as placeholder 33.
        		stmt.setLong(1, scan.getID());
        	}

            createStatement(stmt, sysUserID, createOperation, scan, createOperation ? 2 : 1);

            // An update that matches no row raises NO_DATA_FOUND; the row count of an insert is
            // not checked.
            int rows = stmt.executeUpdate();
            if (!createOperation && rows == 0)
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        } finally {
            // The statement is closed here on both paths, so a caller cannot execute it again
            // after this method returns.
            if( stmt != null )
                stmt.close();

        }

        return id;
    }

	/**
	 * Binds the 32 non-key SCAN columns from index onward, and scan_id after them when updating.
	 * Every branch advances index by exactly one, so positions stay aligned with CREATE, STORE and
	 * the batch insert. Starting at 2, the last column lands on 33. Starting at 1, it lands on 32
	 * and the update's id on 33.
	 */
	private void createStatement(PreparedStatement stmt, long sysUserID, boolean createOperation, Scan scan, int index) throws SQLException {
		// BUSINESSUNIT
		if (scan.getBusinessUnit() == null)
		    stmt.setNull(index++, Types.NUMERIC);
		else
		    stmt.setLong(index++, scan.getBusinessUnit().getID());
		stmt.setTimestamp(index++, scan.getScanTimestamp());
		stmt.setString(index++, scan.getPrimaryID());
		if (scan.getUniqueItemLink() == null)
		    stmt.setNull(index++, Types.NUMERIC);
		else
		    stmt.setLong(index++, scan.getUniqueItemLink().getID());
		if (scan.getCustomerLink() == null)
		    stmt.setNull(index++, Types.NUMERIC);
		else
		    stmt.setLong(index++, scan.getCustomerLink().getID());
		if (scan.getWearerEmploymentLink() == null)
		    stmt.setNull(index++, Types.NUMERIC);
		else
		    stmt.setLong(index++, scan.getWearerEmploymentLink().getID());
		if (scan.getDistributionPointLink() == null)
		    stmt.setNull(index++, Types.NUMERIC);
		else
		    stmt.setLong(index++, scan.getDistributionPointLink().getID());
		// Product link, size definition link and transaction type must not be null; they are
		// dereferenced directly, so a missing one throws NullPointerException and nothing is bound
		// after it.
		stmt.setLong(index++, scan.getProductLink().getID());
		stmt.setLong(index++, scan.getSizeDefinitionLink().getID());

		if (scan.getStay() == null)
		    stmt.setNull(index++, Types.NUMERIC);
		else
		    stmt.setLong(index++, scan.getStay().getID());
		if (scan.getStatus() == null)
		    stmt.setNull(index++, Types.NUMERIC);
		else
		    stmt.setLong(index++, scan.getStatus().getID());

		if (scan.getScanStation() != null) {
		    stmt.setString(index++, scan.getScanStation());
		} else if (getSession().getWorkstation() != null) {
		    // fall back to the workstation of the session
		    stmt.setString(index++, getSession().getWorkstation().getCode());
		} else {
		    // With neither a scan station nor a session workstation, the column is bound as NULL
		    // through setString.
		    stmt.setString(index++, null);
		}

		stmt.setDate(index++, scan.getIssueDate());
		// Route, reason code, quality grade, quality test type, washing process and treatment type
		// are stored only when their id is above 0; an object with id 0 or less becomes NULL.
		// Stay, status, previous stay and the other links are stored whenever the object is not
		// null, whatever their id.
		if (  scan.getRoute() != null &&  scan.getRoute().getID() > 0 )
		    stmt.setLong(index++, scan.getRoute().getID());
		else
		    stmt.setNull(index++, Types.NUMERIC);
		if (  scan.getReasonCode() != null && scan.getReasonCode().getID() > 0 )
		    stmt.setLong(index++, scan.getReasonCode().getID());
		else
		    stmt.setNull(index++, Types.NUMERIC);
		stmt.setString(index++, scan.isCustomerOwned() ? "Y" : "N");
		stmt.setInt(index++, scan.getYear());
		stmt.setInt(index++, scan.getWeek());
		stmt.setInt(index++, scan.getDayNo());
		if ( scan.getQualityGrade() != null && scan.getQualityGrade().getID() > 0 )
		    stmt.setLong(index++, scan.getQualityGrade().getID());
		else
		    stmt.setNull(index++, Types.NUMERIC);
		if (scan.getPrevStay() != null)
		    stmt.setLong(index++, scan.getPrevStay().getID());
		else
		    stmt.setNull(index++, Types.NUMERIC);
		stmt.setLong(index++, scan.getTransactionType().getID());

		stmt.setString(index++, scan.getSecondaryID());
		stmt.setInt(index++, scan.getDaysLate());

		//SYSTEMUSER
		stmt.setLong(index++, sysUserID);

		// The row timestamp is always the current time, and the system user column gets the
		// sysUserID argument rather than the scan's own system user id.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		stmt.setString(index++, scan.getBathcnumber());

		stmt.setInt(index++, scan.getScanDateOffset());
		
		if ( scan.getQualityTestType() != null && scan.getQualityTestType().getID() > 0)
			stmt.setLong(index++, scan.getQualityTestType().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		if ( scan.getWashingProcess() != null && scan.getWashingProcess().getID() > 0)
			stmt.setLong(index++, scan.getWashingProcess().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		if ( scan.getTreatmentType() != null && scan.getTreatmentType().getID() > 0)
			stmt.setLong(index++, scan.getTreatmentType().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		
		// The delivery note number is written as the object holds it, so the 0 or -1 that
		// getCollection may derive is stored if such a scan is saved.
		stmt.setLong(index++, scan.getLastDeliveryNoteNumber());

		if( !createOperation )
		{
			stmt.setLong(index++, scan.getID());
		}
	}

    /**
     * create
     * @param stmt PreparedStatement
     * @param po Scan
     * @param sysUserID long
     * @return long
     * @throws Exception
     */
    @Override
    public long create(PreparedStatement stmt, Scan po, long sysUserID) throws Exception {
		// Creating delegates with createOperation true; the returned id is the one taken from
		// getTableNextID.
		return createOrStore( stmt, po, sysUserID, true );
    }

    /**
     * store
     * @param stmt PreparedStatement
     * @param po Scan
     * @param sysUserID long
     * @throws Exception
     */
    @Override
    public void store(PreparedStatement stmt, Scan po, long sysUserID) throws Exception {
		// Updating delegates with createOperation false, and the returned 0 is ignored.
		createOrStore( stmt, po, sysUserID, false );
    }

    /**
     * storeAllFlags
     * @param allFlags ArrayList
     * @throws ServerArchipelException
     */
    private void storeAllFlags(long scanID, ArrayList allFlags) throws ServerArchipelException {

        // One timestamp and the session user id are shared by every flag row inserted in this
        // call.
        Timestamp sysDate = new Timestamp(System.currentTimeMillis());
        Connection con = Transaction.getConnection();
        long sysUserID = getSysUserID();
        PreparedStatement stmtCreate = null,
        stmtRemove = null;
        try { //ALLE ScanFlags für diesen Scan löschen
            stmtCreate = con.prepareStatement(ADD_FLAG);
            stmtRemove = con.prepareStatement(DELETE_FLAG);
            // The delete runs even when allFlags is null or empty, so saving a scan without flags
            // removes all its stored flags.
            stmtRemove.setLong(1, scanID);
            stmtRemove.executeUpdate();
            if (allFlags != null && allFlags.size() >= 1) {
                Iterator it = allFlags.iterator();
                ScanFlagVO sf;
                while (it.hasNext()) {
                	// Each element goes through ScanFlagVO.extractVO; elements it maps to null are
                	// skipped, and the rest are inserted in list order, one execution each.
                	sf = ScanFlagVO.extractVO(it.next());
                    if (sf != null) {
                        stmtCreate.setLong(1, scanID);
                        stmtCreate.setLong(2, sf.getID());
                        stmtCreate.setString(3, sf.getFlagResponse());
                        stmtCreate.setLong(4, sysUserID);
                        stmtCreate.setTimestamp(5, sysDate);
                        stmtCreate.executeUpdate();
                    }
                }
            }
        } catch (Exception sqle) {
            // Rows already deleted or inserted before a failure remain in the current transaction;
            // the exception goes to the handler.
            ExceptionHandlerServer.handle(sqle);
        } finally {
            try {
                if (stmtCreate != null)
                    stmtCreate.close();
                if (stmtRemove!= null)
                        stmtRemove.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * loadAllFlags
     * @param scanID long
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList loadAllFlags(long scanID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;

        try {
            stmtLoadAll = con.prepareStatement(LOAD_FLAGS);
            stmtLoadAll.setLong(1, getSession().getCurrentLanguage().getID());
            stmtLoadAll.setLong(2, scanID);

            rs = stmtLoadAll.executeQuery();

            ArrayList flags = new ArrayList();
            ScanFlag scanFlag;
            while (rs.next()) {
                // Each row becomes a ScanFlag with one description in the session language; a scan
                // with no flags gives an empty list.
                scanFlag = new ScanFlag(rs.getLong(2));
                scanFlag.setCode(rs.getString(3));
                scanFlag.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(),
                    rs.getString(4))); //DESC
                scanFlag.setFlagResponse(rs.getString(5));
                scanFlag.setSystemUserID(rs.getLong(6));
                scanFlag.setTimestamp(rs.getTimestamp(7));
                flags.add(scanFlag);
            }
            return flags;
        } catch (Exception sqle) {
            ExceptionHandlerServer.handle(sqle);
            // Returns null rather than an empty list when the query fails and the handler returns.
            return null;
        } finally {
            try {
                if (stmtLoadAll!= null) {
                    stmtLoadAll.close();
                }
                DbUtils.close(rs);
            } catch (SQLException sqle) {
                ExceptionHandlerServer.handle(sqle);
            }
        }
    }
    
    /**
     * Maps a criteria property to a column: the outer alias when a reader or buffer union wraps
     * the query, otherwise the table column. Unknown names throw
     * IllegalArgumentException.
     */
    public String getDBColumnByPropertyName(String property) {
    	// Each property maps either to the union's outer alias, which is the first branch's alias
    	// in getCollection, or to the qualified column of the plain SCAN query. A null property
    	// throws NullPointerException inside the try; it is logged and execution falls through to
    	// the IllegalArgumentException below.
    	try {
	        if (property.equals("uniqueItemLink"))
	        	return (hasUhfReader() || hasUhfBuffer()) ? "SCAN_UNIQUEITEM_LINK_ID" :
	            	"SCAN.UNIQUEITEM_LINK_ID";
	
	        if (property.equals("dayNo"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "SCAN_DAYNO" :
	            	"SCAN.DAYNO";
	
	        if (property.equals("scanTimestamp"))
	        return (hasUhfReader() || hasUhfBuffer()) ? "SCAN_SCANTIMESTAMP" :
	            "SCAN.SCANTIMESTAMP";
	        
	        if (property.equals("scanStation"))
	        	return (hasUhfReader() || hasUhfBuffer()) ? "SCAN_SCANSTATION" :
	            	"SCAN.SCANSTATION";
	
	        if (property.equals("issueDate"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "SCAN_ISSUEDATE" :
	            	"SCAN.ISSUEDATE";
	        
	        if (property.equals("customerOwned"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "SCAN_CUSTOMEROWNED" :
	            	"SCAN.CUSTOMEROWNED";
	
	        if (property.equals("year"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "SCAN_YEAR" :
	            	"SCAN.YEAR";
	        
	        if (property.equals("week"))
	        	return (hasUhfReader() || hasUhfBuffer()) ? "SCAN_WEEK" :
	            	"SCAN.WEEK";
	
	        if (property.equals("wearerEmploymentLink"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "SCAN_WEAREREMPLOYMENT_LINK_ID" :
	            	"SCAN.WEAREREMPLOYMENT_LINK_ID";
	
	        // Uses the outer alias when the query is wrapped, otherwise the table column.
	        if (property.equals("scanTimestamp_TRUNC"))
	        	return (hasUhfReader() || hasUhfBuffer()) ? "GETDATEONLY(SCAN_SCANTIMESTAMP)" :
	        		"GETDATEONLY(SCAN.SCANTIMESTAMP)";
	
	        if (property.equals("daysLate"))
	        	return (hasUhfReader() || hasUhfBuffer()) ? "SCAN_DAYSLATE" :
	            	"SCAN.DAYSLATE";
	
	        if (property.equals("secondaryID"))
	        	return (hasUhfReader() || hasUhfBuffer()) ? "SCAN_SECONDARYID" :
	            	"SCAN.SECONDARYID";
	
	        if (property.equals("customerNumber"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "C_CUSTOMERNUMBER" :
	            	"C.CUSTOMERNUMBER";
	
	        if (property.equals("customerName"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "C_NAME" :
	            	"C.NAME";
	
	        if (property.equals("wearerNumber"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "W_WEARERNUMBER" :
	            	"W.WEARERNUMBER";
	
	        if (property.equals("wearerName"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "W_WEARERNAME" :
	            	"W.WEARERNAME";
	
	        // transactionTypeCode maps to the transaction type id column, so criteria on it
	        // compare ids rather than codes.
	        if (property.equals("transactionTypeCode"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "scan_transactiontype_id" :
	            	"scan.transactiontype_id";
	
	        if (property.equals("productCode"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "P_CODE" :
	            	"P.CODE";
	
	        if (property.equals("qualityGradeCode"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "Q_CODE" :
	            	"Q.CODE";
	
	        if (property.equals("reasonCode"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "RC_CODE" :
	            	"RC.CODE";
	
	        if (property.equals("sizeDefinitionCode"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "S_CODE" :
	            	"S.CODE";
	
	        if (property.equals("routeNumber"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "R_ROUTENUMBER" :
	            	"R.ROUTENUMBER";
	
	        if (property.equals("statusCode"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "STATUS_CODE" :
	            	"STATUS.CODE";
	
	        if (property.equals("stayNr"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "STAY_STAYNR" :
	            	"STAY.STAYNR";
	
	        // In the plain query the previous stay number comes from the PREVIOUSSTAY alias; in
	        // the union it is the STAY_PREVSTAY column.
	        if (property.equals("prevStayNr"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "STAY_PREVSTAY" :
	            	"PREVIOUSSTAY.STAYNR";
	
	        if (property.equals("routeNumber"))
	            return (hasUhfReader()) ? "R_ROUTENUMBER" :
	            	"R.ROUTENUMBER";
	
	        if (property.equals("distributionPointNumber"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "D_DISTRIBUTIONPOINTNUMBER" :
	            	"D.DISTRIBUTIONPOINTNUMBER";
	
	        if (property.equals("distributionPointDescription"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "D_DESCRIPTION" :
	            	"D.DESCRIPTION";
	
	        if (property.equals("departmentNumber"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "DL_DEPARTMENTNUMBER" :
	            	"DL.DEPARTMENTNUMBER";
	
	        if (property.equals("departmentName"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "DL_DESCRIPTION" :
	            	"DL.DESCRIPTION";
	        
	        if (property.equals("batchnumber"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "SCAN_BATCHNUMBER" :
	            	"SCAN.BATCHNUMBER";
	
	        if (property.equals("scandateoffset"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "SCAN_SCANDATEOFFSET" :
	            	"SCAN.SCANDATEOFFSET";
	
	        if (property.equals("qualitytesttype"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "SCAN_QUALITYTESTTYPE_ID" :
	            	"SCAN.QUALITYTESTTYPE_ID";
    	} catch (Exception e) {
    		ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
    	}
        // Reached for any property not listed above, and after a logged exception.
        throw new IllegalArgumentException("Wrong column property " + property);
    }
    
    @Override
    public String getDBColumnByProperty(String property) {
    	// Handles the description properties that need a sub-select in the plain query, then falls
    	// back to getDBColumnByPropertyName, which throws IllegalArgumentException for unknown
    	// names.
    	try {
	        // Without a union the status description is a sub-select expression rather than a
	        // column, with the session language written into its text.
	        if (property.equals("statusDescription"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "STATUS_DESC" :
	            	getCFsDescriptionSubSelect("SCAN.STATUS_ID", "STATUS", String.valueOf(getSession().getCurrentLanguage().getID()));
	
	        if (property.equals("stayDescription"))
	            return (hasUhfReader() || hasUhfBuffer()) ? "STAY_DESC" :
	            	getCFsDescriptionSubSelect("SCAN.STAY_ID", "STAY", String.valueOf(getSession().getCurrentLanguage().getID()));
	
	        // An empty property name selects the reject-reason description; without a union the
	        // SCAN rows carry no reason, so the expression is NULL.
	        if (property.equals(""))
	            return (hasUhfReader() || hasUhfBuffer()) ? "RS_REASON_DESC" :
	        		 "NULL";
    	} catch (Exception e) {
    		ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
    	}
        return getDBColumnByPropertyName(property);
    }

    /**
     * getDayTotal
     * @param type int
     * @param customerID long
     * @return long
     * @throws ServerArchipelException
     */
    @Override
    public long getDayTotal(int type, long customerID) throws ServerArchipelException {
    	// Counts today's scans of the session business unit at the session workstation in the stay
    	// chosen by type, optionally limited to one customer.
    	Connection con = Transaction.getConnection();
      	PreparedStatement stmt = null;
    	ResultSet rs = null;
        try {
        	String sqlStatement;
        	long stayID = 0;

    		// stay of stay group 1 that belongs to the requested total type
    		switch (type) {
    			// Example: types 2, 11, 15 and 16 all use getStayID(1, 20, ...). A type not listed
    			// keeps stayID 0, and the count then runs with stay id 0.
    			case 1 :
	        		stayID = AppServer.getInstance().getStayID(1, 30, getSession().getLocale());
	    			break;
	    		case 2 :
	    		case 11 :
	    		case 15 :
	 			case 16 :
		        	stayID = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());
	    			break;
    			case 3 :
	        		stayID = AppServer.getInstance().getStayID(1, 32, getSession().getLocale());
	    			break;
    			case 4 :
	        		stayID = AppServer.getInstance().getStayID(1, 31, getSession().getLocale());
	    			break;
    			case 6 :
	        		stayID = AppServer.getInstance().getStayID(1, 33, getSession().getLocale());
	    			break;
    			case 14 :
	        		stayID = AppServer.getInstance().getStayID(1, 34, getSession().getLocale());
	    			break;
    			case 18 :
	        		stayID = AppServer.getInstance().getStayID(1, 37, getSession().getLocale());
	    			break;
    			default :
    				break;
    		}

          	// The index hint and the customer condition both depend on customerID > 0, so the
          	// statement has 4 or 5 placeholders; the binding below uses the same test.
          	sqlStatement = "select " + ((customerID > 0 ) ? "/*+ index(scan XSPEEDSCAN) */" : "/*+ index(scan XIE3SCAN) */") +
          		" count(1) from scan where businessunit_id = ? and  trunc(scantimestamp) = ? " +
          		" and scan.scanstation = ? and stay_id = ? " +
          		((customerID > 0) ? " and customer_link_id = ? " : "");


   			stmt = con.prepareStatement(sqlStatement);
      		stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
      		// The date placeholder gets today's date, compared with the scan timestamp truncated
      		// to the day.
      		stmt.setDate(2, new Date(System.currentTimeMillis()));
      		//nur die Scans des User auf seiner Workstation aus dem Repository
            stmt.setString(3, getSession().getWorkstationCode());

      		stmt.setLong(4, stayID);
      		if (customerID > 0)
      			stmt.setLong(5, customerID);
      		rs = stmt.executeQuery();

			// An aggregate without GROUP BY always returns one row, so the 0 result is normally
			// reached only after a handled exception.
			if (!rs.next())
			    return 0;
			return rs.getLong(1);
    	} catch (Exception e) {
    	    ExceptionHandlerServer.handle(e);
    	} finally {
    	    DbUtils.close(rs, stmt);
    	}
	    return 0;
	}

    /**
     * cleanUpScans
     * @param plantprocess PlantProcess
     * @param garmentScan boolean
     * @throws ServerArchipelException
     */
    @Override
    public void cleanUpScans(PlantProcess plantprocess, boolean garmentScan) throws ServerArchipelException {
    	// Purges old scans of one plant per transaction type using the limits in
    	// cleanupscanconfiguration, and writes a progress log. Garment scans cover transaction
    	// type ids from 0 up to 509 and container scans from 510 up to 599, as the bounds are
    	// inclusive below and exclusive above.
    	Connection conn = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	CallableStatement stmtCleanUp = null;
    	ResultSet rs = null;
    	ScheduledProcessLogFile logOk = null;
    	long plantID = plantprocess.getPlant().getID();
    	AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
    	long absLogProcessJobID = -1;
    	// The log destination is 1 when the process has no job; with a job it is 2 or 0 depending
    	// on isWriteAlsoInFile.
    	int systemSettingLogDestination = 1;
    	if (absLogProcessJob != null) {
    		absLogProcessJobID = absLogProcessJob.getID();
    		systemSettingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 : 0;
    	}
     	try {
     		logOk = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),
                     ABSUtil.getTimestampToString(plantprocess.getLastRun()), null, 3, absLogProcessJobID,
                     systemSettingLogDestination);
     		logOk.addMessageLine("");

     		int minTransctionTypeID = (garmentScan) ? 0 : 510;
     		int maxTransctionTypeID = (garmentScan) ? 510 : 600;

     		// Each kind of scan has its own procedure with the same five parameters: plant,
     		// transaction type, cutoff date, minimum number of scans to keep, and an out parameter
     		// for the deleted count.
     		String cleanUpProcedure = (garmentScan) ? "{call CLEANUPGARMENTSCANS(?, ?, ?, ?, ?)}" :
     								"{call CLEANUPCONTAINERSCANS(?, ?, ?, ?, ?)}";
     		logOk.addMessageLine(ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpScans_1"), 40, ' ') + ": " +
     				plantprocess.getPlant().getCode());
             logOk.addMessageLine("");

     		stmtCleanUp = conn.prepareCall(cleanUpProcedure);						
     		stmt = conn.prepareStatement("select c.transactiontype_id, c.cleanscansuptoweek, c.minnoscansremaining, " +
     				getCFsDescriptionSubSelect("c.TRANSACTIONTYPE_ID", "TRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) +
     				" \tfrom cleanupscanconfiguration c "
					+ "\twhere c.transactiontype_id >= ? and c.transactiontype_id < ? and " +
					"\t\t\t\tc.plant_id = ? " + " order by c.transactiontype_id ");
     		stmt.setInt(1, minTransctionTypeID);
     		stmt.setInt(2, maxTransctionTypeID);
     		stmt.setLong(3, plantID);

     		rs = stmt.executeQuery();

     		int totalDeletedScans = 0;

     		while (rs.next()) {
     			long transactionTypeID = rs.getLong(1);
     			int upToWeek = rs.getInt(2);
     			int minScans = rs.getInt(3);
     			// The cutoff is today minus the configured weeks. Example: cleanscansuptoweek 4
     			// gives today minus 28 days.
     			Date upToDate = ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), -1 * upToWeek * 7 );
     			String transactionTypeDesc = rs.getString(4);
    	    	
     			logOk.addMessageLine(ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpScans_2"), 40, ' ') + ": " +
     					transactionTypeID + " " + transactionTypeDesc);
     			logOk.addMessageLine(ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpScans_3"), 40, ' ') + ": " +
     					upToWeek);
     			logOk.addMessageLine(ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpScans_4"), 40, ' ') + ": " +
     					minScans);
    	    	
     			stmtCleanUp.setLong(1, plantID);
     			stmtCleanUp.setLong(2, transactionTypeID);
     			stmtCleanUp.setDate(3, upToDate);
     			stmtCleanUp.setInt(4, minScans);
     			stmtCleanUp.registerOutParameter(5, Types.INTEGER);
     			
     			// The out parameter reports how many rows this call deleted.
     			stmtCleanUp.execute();
     			int countDeletedScans = stmtCleanUp.getInt(5);
        	   	totalDeletedScans += countDeletedScans;

        	   	// the procedure deletes in chunks; repeat with a commit while a full chunk was deleted
        	   	int CLEANUP_COMMIT_TRESHOLD = 5000;
        	   	// Example: calls returning 5000, 5000 and 1200 give two commits inside the loop
        	   	// and one more after it, adding 11200 to the total. Each loop pass logs the count
        	   	// of the call made before it.
        	   	while (countDeletedScans >= CLEANUP_COMMIT_TRESHOLD)  {
        	   		Transaction.commit();
        	    	
     				logOk.addMessageLine(ABSUtil.rightPad(" ", 80, ' ') + countDeletedScans
     						+ " " + getResourceBundle().getString("msgCleanUpScans_5") + ".");
     				logOk.addMessageLine("");


        	   		stmtCleanUp.setLong(1, plantID);
         			stmtCleanUp.setLong(2, transactionTypeID);
         			stmtCleanUp.setDate(3, upToDate);
         			stmtCleanUp.setInt(4, minScans);
         			stmtCleanUp.registerOutParameter(5, Types.INTEGER);
         			
         			stmtCleanUp.execute();
         			
         			countDeletedScans = stmtCleanUp.getInt(5);
         			totalDeletedScans += countDeletedScans;
        	   	}

        	   	// The last partial chunk is committed only if it deleted something, so a first
        	   	// call returning 0 commits nothing for that transaction type.
        	   	if( countDeletedScans > 0 ) {
        	   		Transaction.commit();

 					logOk.addMessageLine(ABSUtil.rightPad(" ", 80, ' ') + countDeletedScans
 							+ " " + getResourceBundle().getString("msgCleanUpScans_5") + ".");
 					logOk.addMessageLine("");
 				}
     		}

			logOk.addMessageLine(ABSUtil.rightPad(" ", 80, ' ')
					+ ABSUtil.rightPad("-", 30, '-'));
			logOk.addMessageLine(ABSUtil.rightPad(" ", 80, ' ') + totalDeletedScans
					+ " " + getResourceBundle().getString("msgCleanUpScans_5") + " "
            + getResourceBundle().getString("msgCleanUpScans_6") + ".");
			logOk.addMessageLine("");
    	   			     		
     		// The configuration statement is closed and replaced by a count of every scan still
     		// belonging to the plant's business units, which is logged as the remaining total.
     		stmt.close();
     		stmt = conn.prepareStatement("select count(s.scan_id) from scan s, businessunit b where s.businessunit_id = b.businessunit_id and b.plant_id = ?"); 
     		stmt.setLong(1, plantID);

     		rs = stmt.executeQuery();

     		rs.next();
     		long totalRemainingScans = rs.getLong(1);
			logOk.addMessageLine(getResourceBundle().getString("msgCleanUpScans_7") + ": " + totalRemainingScans);


     	} catch (Exception e) {
     		ExceptionHandlerServer.handle(e);
     	} finally {
    		try {
    			DbUtils.close(rs, stmt);
    			if( stmtCleanUp != null )
    				stmtCleanUp.close();
    		}
            catch (Exception e) {
				ExceptionHandlerServer.handle(e);
    	}
    	
    		// The log is ended in its own try, so a failure while closing statements does not stop
    		// it from being written.
    		try {
    			if (logOk != null)
    				logOk.end();
    		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
             }
        }
    }

    /**
     * deleteScanFromOutscanSortBatch
     * @param uniqueitemID long
     * @throws ServerArchipelException
     */
    @Override
    public void deleteScanFromOutscanSortBatch(long uniqueitemID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        // Deletes the most recent of today's scans of the item in the stay returned by
        // getStayID(1, 20, ...). The sub-select finds the latest timestamp, and if several scans
        // share it, all of them are deleted. Both date placeholders take today's date and are
        // compared with GETDATEONLY of the scan timestamp.
        long stayID = AppServer.getInstance().getStayID(1, 20,
            getSession().getLocale());
        try {
            String sqlStatement =
                  "delete from scan"
                + " where uniqueitem_link_id = ?"
                + " and stay_id = ?"
                + " and  GETDATEONLY(scantimestamp) = ? "
                + " and scantimestamp = (select max(b.scantimestamp) from scan b"
                + " where b.uniqueitem_link_id = ? and stay_id = ?"
                + " and  GETDATEONLY(b.scantimestamp) = ? )";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, uniqueitemID);
            stmt.setLong(2, stayID);
            stmt.setDate(3, new Date(System.currentTimeMillis()));
            stmt.setLong(4, uniqueitemID);
            stmt.setLong(5, stayID);
            stmt.setDate(6, new Date(System.currentTimeMillis()));

            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * getNoOfScansPerCleanroomBatch
     * @param businessUnitID long
     * @param workstationCode String
     * @param cleanroomBatchNumber String
     * @return long
     * @throws ServerArchipelException
     */
	@Override
	public long getNoOfScansPerCleanroomBatch(
          long businessUnitID,
          String workstationCode,
          String cleanroomBatchNumber) throws ServerArchipelException {

      	Connection con = Transaction.getConnection();
      	PreparedStatement stmt = null;
		ResultSet rs = null;

      	String sqlStatement;
		long ret = 0, stayID;
        try {
            stayID = AppServer.getInstance().getStayID(1, 20,
              getSession().getLocale());

          	// Counts today's scans of one batch number at a given business unit and workstation in
          	// the stay from getStayID(1, 20, ...); it returns 0 when the query fails and the
          	// handler returns.
          	sqlStatement = " Select count(*) from scan s \n" +
          		"  where s.BusinessUnit_ID = ? AND s.ScanStation = ? AND " +
          		"   s.Stay_ID = ? and s.BatchNumber = ? AND " +
          		" GETDATEONLY(s.ScanTimeStamp) = ? ";
   			stmt = con.prepareStatement(sqlStatement);
   			int idx = 1;
      		stmt.setLong(idx++, businessUnitID);
            stmt.setString(idx++, workstationCode);
            stmt.setLong(idx++, stayID);
            stmt.setString(idx++, cleanroomBatchNumber);
            stmt.setDate(idx++, new Date(System.currentTimeMillis()));

  			rs = stmt.executeQuery();
  			if(rs.next()){
  			    ret = rs.getLong(1);
  			}
  			else{
  			    ret = 0;
  			}
    	} catch (Exception e) {
    	    ExceptionHandlerServer.handle(e);
    	} finally {
    	    DbUtils.close(rs, stmt);
    	}
	    return ret;
    }
	
    /**
     * getNoOfUniqueItemNonPoolForReplacementFlag
     * @param wiID long
     * @return long
     * @throws ServerArchipelException
     */
    @Override
    public long getNoOfUniqueItemNonPoolForReplacementFlag(long wiID) throws ServerArchipelException {
       // Delegates with no circulation filter, no free-extra-garment filter and the start-date
       // filter on.
       return getNoOfUniqueItemNonPoolForReplacementFlag(wiID, false, null, true);
    }

    /**
     * getNoOfUniqueItemNonPoolForReplacementFlag
     * @param wiID long
     * @param inCirculation boolean
     * @param free Boolean
     * @param selectionOnDate boolean
     * @return long
     * @throws ServerArchipelException
     */
      @Override
      public long getNoOfUniqueItemNonPoolForReplacementFlag(long wiID, boolean inCirculation, Boolean free, boolean selectionOnDate) throws ServerArchipelException {
      	Connection con = Transaction.getConnection();
      	PreparedStatement stmt = null;
  		ResultSet rs = null;

  		Flag flagReplacement;
      	String sqlStatement;
  		long ret = 0;
          try {

          	// The auto flag with key 4 is looked up for the current plant, or for -1 when the
          	// session has no business unit or plant. Without that flag the method returns 0 and no
          	// query runs.
          	flagReplacement = AppServer.getInstance().getAutoFlag(4, getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1);
          	if (flagReplacement == null) {
          		return ret;
          	}
          	// The SQL has two to five placeholders, depending on selectionOnDate and
          	// inCirculation, bound below in this order: inventory id, flag id, optional today,
          	// then the stay number range. The free filter is written into the SQL as a literal Y
          	// or N and adds no placeholder; a null free omits it.
          	sqlStatement = " select count(1) from uniqueitemnonpool uinp,  uniqueitemflag uif " + (inCirculation ? ", uniqueitem ui " : "") + " where uinp.wearerinventory_id = ? " + (inCirculation ? " and ui.uniqueitem_id = uinp.uniqueitem_id " : "") + " and uif.uniqueitem_id = uinp.uniqueitem_id and uif.flag_id = ? " + (selectionOnDate ? "and uif.startdate <= ? " : " ") + (free != null ? " and uinp.freeextragarment = '" + (free.booleanValue() ? "Y" : "N") + "' " : "") + (inCirculation ? " and ui.stay_id in ( select s.stay_id from stay s where s.staynr between ? and ?) " : "");

     			stmt = con.prepareStatement(sqlStatement);
     			int idx = 1;
        		stmt.setLong(idx++, wiID);
        		stmt.setLong(idx++, flagReplacement.getID());
        		if (selectionOnDate) 
        			stmt.setDate(idx++, new Date(System.currentTimeMillis()));
        		
        		if (inCirculation) {
        			// BETWEEN is inclusive, so items are counted only when their stay has a stay
        			// number from 20 to 26.
        			stmt.setInt(idx++, 20);
        			stmt.setInt(idx++, 26);
        		}
        		
    			rs = stmt.executeQuery();
    			if(rs.next()){
    			    ret = rs.getLong(1);
    			}
    			else{
    			    ret = 0;
    			}    			
      	} catch (Exception e) {
      	    ExceptionHandlerServer.handle(e);
      	} finally {
      	    DbUtils.close(rs, stmt);
      	}
  	    return ret;
      }

      /**
       * getNoOfNonUniqueItemForReplacementFlag
       * @param wiID long
       * @return long
       * @throws ServerArchipelException
       */
      @Override
      public long getNoOfNonUniqueItemForReplacementFlag(long wiID) throws ServerArchipelException {
        	Connection con = Transaction.getConnection();
        	PreparedStatement stmt = null;
    		ResultSet rs = null;

    		Flag flagReplacement;
        	String sqlStatement;
    		long ret = 0;
            try {

            	// Uses the same auto flag 4 lookup. Non-unique items carry the flag on their own
            	// row, and only those whose flag start date is today or earlier are counted.
            	flagReplacement = AppServer.getInstance().getAutoFlag(4, getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1);
            	if (flagReplacement == null) {
            		return ret;
            	}
            	sqlStatement = " select count(1) from nonuniqueitem nonui, flag " + "  where nonui.wearerinventory_id = ? " + " and nonui.flag_id = flag.flag_id " + " and flag.flag_id = ? " + " and nonui.flagstartdate <= ? ";

       			stmt = con.prepareStatement(sqlStatement);
       			int idx = 1;
          		stmt.setLong(idx++, wiID);
          		stmt.setLong(idx++, flagReplacement.getID());
            	stmt.setDate(idx++, new Date(System.currentTimeMillis()));
     			rs = stmt.executeQuery();
     			if(rs.next()){
     			    ret = rs.getLong(1);
     			}
     			else{
     			    ret = 0;
     			}

              	} catch (Exception e) {
        	    ExceptionHandlerServer.handle(e);
        	} finally {
        	    DbUtils.close(rs, stmt);
        	}
    	    return ret;
        }

	  /**
	   * getNoOfUniqueItemNonPool_ChargedForLoss
	   * @param wiID long
	   * @return long
	   * @throws ServerArchipelException
	   */
	  @Override
	  public long getNoOfUniqueItemNonPool_ChargedForLoss(long wiID) throws ServerArchipelException {
	    	// Adds two independent counts for the inventory: unique non-pool items and ragged
	    	// items, each counted when its loss charge invoice line id is above 0.
	    	return getNoOfUINonPoolChargedForLoss(wiID)+
	    	       getNoOfRaggedItemChargedForLoss(wiID);
	  }

	  private long getNoOfUINonPoolChargedForLoss(long wiID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
	  	PreparedStatement stmt = null;
	  	ResultSet rs = null;

	  	String sqlStatement;
	  	long ret = 0;
	      try {
          	sqlStatement = " select count(*) from uniqueitemnonpool uinp, uniqueitemfixedinfo uifi  where uinp.wearerinventory_id = ?  and  uinp.uniqueitem_id = uifi.uniqueitem_id and   uifi.losschargeinvoiceline_id > 0 ";
  			stmt = con.prepareStatement(sqlStatement);
    			stmt.setLong(1, wiID);
  			rs = stmt.executeQuery();
  			if(rs.next()){
  			    ret = rs.getLong(1);
  			}
  			else{
  			    ret = 0;
  			}

    	} catch (Exception e) {
    	    ExceptionHandlerServer.handle(e);
    	} finally {
    	    DbUtils.close(rs, stmt);
    	}
	    return ret;
	  }

   private long getNoOfRaggedItemChargedForLoss(long wiID) throws ServerArchipelException {
  	Connection con = Transaction.getConnection();
  	PreparedStatement stmt = null;
  	ResultSet rs = null;
  	String sqlStatement;
  	long ret = 0;
      try {
          // Ragged items are tied to the inventory through their wearer employment link and the
          // employment that owns the wearer inventory.
          sqlStatement = " select count(*) from   raggeditem ri, weareremployment_link wel, wearerinventory wi \n" +
          "   where ri.losschargeinvoiceline_id > 0 and ri.weareremployment_link_id = wel.weareremployment_link_id and \n" +
          "   wel.weareremployment_id = wi.weareremployment_id and \n" +
          "   wi.wearerinventory_id = ?";
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, wiID);
		rs = stmt.executeQuery();
		if(rs.next()){
		    ret = rs.getLong(1);
		}
		else{
		    ret = 0;
		}

	} catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	} finally {
	    DbUtils.close(rs, stmt);
	}
    return ret;
  }
      
      @Override
      public void loadInfoForTreatmentScan(Scan scan) throws ServerArchipelException {
        	Connection con = Transaction.getConnection();
        	PreparedStatement stmt = null;
        	ResultSet rs = null;

        	String sqlStatement;
      		int idx;
          try {
          	// Product and size links are inner joins, so a scan lacking either gives no row and
          	// the Scan object is left unchanged.
          	sqlStatement = 
				"select s.primaryid, s.scanstation, s.batchnumber, s.scantimestamp, s.systemuser_id \n" +
				"       , s.customer_link_id, cl.customernumber, cl.name \n" +
				"       , s.weareremployment_link_id, wel.wearernumber, wel.wearername \n" +
				"       , s.product_link_id, pl.code \n" +
				"       , (select pld.description from product_link_desc pld where pld.product_link_id = pl.product_link_id and pld.language_id = ?) \n" +
				"       , s.sizedefinition_link_id, sl.code \n" +
				"       , (select sld.description from sizedefinition_link_desc sld where sld.sizedefinition_link_id = sl.sizedefinition_link_id and sld.language_id = ?) \n" +
				"       , s.route_id, r.routenumber, r.description \n" +
				"from scan s \n" +        
				"          left outer join customer_link cl on s.customer_link_id = cl.customer_link_id \n" +
				"          left outer join weareremployment_link wel on s.weareremployment_link_id = wel.weareremployment_link_id \n" +
				"          left outer join route r on s.route_id = r.route_id \n" +
				"     , product_link pl, sizedefinition_link sl \n" +
				"where s.scan_id = ? \n" +
				"  and pl.product_link_id = s.product_link_id \n" +
				"  and sl.sizedefinition_link_id = s.sizedefinition_link_id ";

       			stmt = con.prepareStatement(sqlStatement);
       			idx = 1;
       			Language lang = getSession().getCurrentLanguage();
       			// The two language placeholders feed the product and size description sub-selects;
       			// the scan id is the third placeholder.
       			stmt.setLong(idx++, lang.getID());
       			stmt.setLong(idx++, lang.getID());
          		stmt.setLong(idx++, scan.getID());
    			rs = stmt.executeQuery();
    			if(rs.next()){
    				idx = 1;
    				scan.setPrimaryID(rs.getString(idx++));
    				scan.setScanStation(rs.getString(idx++));
    				scan.setBatchnumber(rs.getString(idx++));
    				scan.setScanTimestamp(rs.getTimestamp(idx++));
    				scan.setSystemUserID(rs.getLong(idx++));
					long id = rs.getLong(idx++);
					if (!rs.wasNull()) {
				    	scan.setCustomerLink(new CustomerLink(id));
				    	scan.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
				    	scan.getCustomerLink().setName(rs.getString(idx++));
					} else {
					    scan.setCustomerLink(null);
					    // When the link id is NULL, idx skips the two columns that would hold its
					    // number and name, keeping later reads aligned with the select list.
					    idx++; idx++;
					}
					id = rs.getLong(idx++);
					if (!rs.wasNull()) {
				    	scan.setWearerEmploymentLink(new WearerEmploymentLink(id));
				    	scan.getWearerEmploymentLink().setWearerNumber(rs.getLong(idx++));
				        scan.getWearerEmploymentLink().setWearerName(rs.getString(idx++));
					} else {
					    scan.setWearerEmploymentLink(null);
						idx++; idx++;
					}

    				scan.setProductLink(new ProductLink(rs.getLong(idx++)));
				    scan.getProductLink().setCode(rs.getString(idx++));
				    scan.getProductLink().addDescription(new DescriptionObject ('X', getSession().getCurrentLanguage(), rs.getString(idx++)));

     			    scan.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(idx++)));
				    scan.getSizeDefinitionLink().setCode(rs.getString(idx++));
				    scan.getSizeDefinitionLink().addDescription(new DescriptionObject ('X', getSession().getCurrentLanguage(), rs.getString(idx++)));

                    // Only the route number is read; when the route is absent, idx advances past
                    // that column instead.
                    id = rs.getLong(idx++);
        			if (!rs.wasNull()) {
        			    scan.setRoute( new Route(id));
        			    scan.getRoute().setRouteNumber(rs.getInt(idx++));
        			} else {
                        scan.setRoute(null);
                        idx++;
        			}

    			}


    	} catch (Exception e) {
    	    ExceptionHandlerServer.handle(e);
    	} finally {
    	    DbUtils.close(rs, stmt);
    	}
      }
      
      /**
       * getlastScanForUniqueItem
       * @param uniqueItemId long
       * @return Timestamp
       * @throws ServerArchipelException
       */
      @Override
      public Timestamp getlastScanForUniqueItem(long uniqueItemId) throws ServerArchipelException {
          Connection con = Transaction.getConnection();
          PreparedStatement stmt = null;
          ResultSet rs = null;
          try {
              // Rows are sorted newest first and only the first is read, so this returns the
              // item's latest scan time, or null when it has none or the query fails.
              String sqlStatement =
              "select s.scantimestamp\n" +
              "from scan s\n" +
              "where s.uniqueitem_link_id = ? \n" +
              "order by s.scantimestamp desc ";
              stmt = con.prepareStatement(sqlStatement);
              stmt.setLong(1, uniqueItemId);
              rs = stmt.executeQuery();
              if(!rs.next()){
                  return null;
              }
              else{
                  return rs.getTimestamp(1);
              }
          } catch (Exception e) {
              ExceptionHandlerServer.handle(e);
          } finally {
              DbUtils.close(rs, stmt);
          }
          return null;
      }
      
    /**
     * getLastThreeRewashesForUniqueItem
     * Returns the last 3 rewashes timestamp (if exists) for particular unique item
     * @param uniqueItemId long
     * @return List<Timestamp>
     * @throws ServerArchipelException
     */
    @Override
    public List<Timestamp> getLastThreeRewashesForUniqueItem(long uniqueItemId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Timestamp> lastThreeRewashesTimestamp = new ArrayList<Timestamp>();
        try {
            // Returns the TIMESTAMP column of at most three transaction-type-4 scans, chosen by
            // newest SCANTIMESTAMP. ROWNUM is applied outside the ordered sub-query, so the limit
            // keeps the newest rows. An item with no such scans gives an empty list.
            String sqlStatement = 
        	"select * \n" +
        	"  from (select S.TIMESTAMP \n" +
        	"          from SCAN S \n" +
        	"         where S.UNIQUEITEM_LINK_ID = ?\n" +
        	"           and S.TRANSACTIONTYPE_ID = ?\n" +
        	"         order by S.SCANTIMESTAMP desc)\n" +
        	" where ROWNUM <= 3" ;
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, uniqueItemId);
            stmt.setLong(2, 4L);
            rs = stmt.executeQuery();
            while(rs.next()) {
            	lastThreeRewashesTimestamp .add(rs.getTimestamp(1));
            }
           
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return lastThreeRewashesTimestamp;
    }
      

     /**
      * getNoOfUniqueItemNonPoolForFlag
      * @param wiID long
      * @param automaticFlag int
      * @param free Boolean
      * @return int
      * @throws ServerArchipelException
      */
     @Override
     public int getNoOfUniqueItemNonPoolForFlag(long wiID, int automaticFlag, Boolean free) throws ServerArchipelException {
           Connection con = Transaction.getConnection();
           PreparedStatement stmt = null;
           ResultSet rs = null;

           Flag flag;
           String sqlStatement;
           int ret = 0;
           try {

               // Same pattern as the replacement count, but for any auto flag key; the start-date
               // filter always applies and the count is read as an int.
               flag = AppServer.getInstance().getAutoFlag(automaticFlag, getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1);
               if (flag == null) {
                   return 0;
               }
               sqlStatement = " select count(*) from uniqueitemnonpool uinp,  uniqueitemflag uif " + " where uinp.wearerinventory_id = ? " + " and uif.uniqueitem_id = uinp.uniqueitem_id and uif.flag_id = ? and uif.startdate <= ? " + (free != null ? " and uinp.freeextragarment = '" + (free.booleanValue() ? "Y" : "N") + "' " : "");

                 stmt = con.prepareStatement(sqlStatement);
                 int idx = 1;
                 stmt.setLong(idx++, wiID);
                 stmt.setLong(idx++, flag.getID());
                 stmt.setDate(idx++, new Date(System.currentTimeMillis()));
                 rs = stmt.executeQuery();
                 if(rs.next()){
                     ret = rs.getInt(1);
                 }
                 else{
                     ret = 0;
                 }
               } catch (Exception e) {
                 ExceptionHandlerServer.handle(e);
             } finally {
                 DbUtils.close(rs, stmt);
             }
             return ret;
     }
 
    /**
     * getTreatmentScanInfo
     * @param scanID long
     * @return TreatmentScan
     * @throws ServerArchipelException
     */
    @Override
    public TreatmentScan getTreatmentScanInfo(long scanID) throws ServerArchipelException {
      	Connection con = Transaction.getConnection();
      	PreparedStatement stmt = null;
  		ResultSet rs = null;
  		TreatmentScan ts = null;
  		long languageID = getSession().getCurrentLanguage().getID();
  		String strLanguage = String.valueOf(languageID);
        try {
        	// Reads the treatment scan of one scan: treatment type code, its description in the
        	// session language, date and notes. With no row, or after a handled error, the result
        	// is null.
        	String sqlStatement = 
              	"select ts.treatmentscan_id, tt.code,\n" +
              	"       (select ttd.description\n" + 
              	"          from treatmenttype_desc ttd\n" + 
              	"         where ttd.language_id = " + strLanguage + "" +
              	"           and ttd.treatmenttype_id = tt.treatmenttype_id),\n" +
              	"           ts.treatmentdate,\n" +
              	"           ts.notes\n" +
              	"  from treatmentscan ts, treatmenttype tt\n" + 
              	" where ts.treatmenttype_id = tt.treatmenttype_id\n" + 
				"   and ts.scan_id = ?\n";
            	          	
          	
   			stmt = con.prepareStatement(sqlStatement);
      		stmt.setLong(1, scanID);
  			rs = stmt.executeQuery();

			if (rs.next()) {
				ts = new TreatmentScan(rs.getLong(1));
				
				ts.setTreatmentType(new TreatmentType());
				ts.getTreatmentType().setCode(rs.getString(2));
				// The localized description is stored through setSortcode on a new TreatmentType
				// that has no id.
				ts.getTreatmentType().setSortcode(rs.getString(3));
				ts.setTreatmentDate(rs.getDate(4));
				ts.setNotes(rs.getString(5));
			}
    	} catch (Exception e) {
    	    ExceptionHandlerServer.handle(e);
    	} finally {
    	    DbUtils.close(rs, stmt);
    	}
	    return ts;
    }
    
    /**
     * getTreatmentScanCharacteristics
     * @param treatmentScanID long
     * @return ArrayList
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getTreatmentScanCharacteristics(long treatmentScanID) throws ServerArchipelException {
      	Connection con = Transaction.getConnection();
      	PreparedStatement stmt = null;
  		ResultSet rs = null;
  		ArrayList al = new ArrayList();
  		TreatmentScanCharacteristic tsc = null;
  		long languageID = getSession().getCurrentLanguage().getID();
  		String strLanguage = String.valueOf(languageID);
        try {
        	// Lists a treatment scan's characteristic values sorted by number value; the
        	// characteristic's description in the session language is stored as the
        	// Characteristic's code. No rows give an empty list.
        	String sqlStatement = 
				"select (select cd.description\n" + 
				"          from characteristic_desc cd\n" + 
				"         where cd.language_id = " + strLanguage + "" +
			   	"           and cd.characteristic_id = tsc.characteristic_id),\n" + 
				"           tsc.numbervalue,\n" + 
				"           tsc.stringvalue,\n" + 
				"           tsc.datevalue\n" + 
				"  from treatmentscancharacteristic tsc, characteristic c\n" + 
				" where tsc.characteristic_id = c.characteristic_id\n" + 
				" and tsc.treatmentscan_id = ?\n" + 
				" order by tsc.numbervalue";
        	
   			
   			stmt = con.prepareStatement(sqlStatement);
      		stmt.setLong(1, treatmentScanID);
  			rs = stmt.executeQuery();

			while (rs.next()) {
				tsc = new TreatmentScanCharacteristic();
				
				tsc.setCharacteristic(new Characteristic());
				tsc.getCharacteristic().setCode(rs.getString(1));
				tsc.setNumberValue(rs.getDouble(2));
				tsc.setStringValue(rs.getString(3));
				tsc.setDateValue(rs.getDate(4));
				
				al.add(tsc);
			}
			
    	} catch (Exception e) {
    	    ExceptionHandlerServer.handle(e);
    	} finally {
    	    DbUtils.close(rs, stmt);
    	}
	    return al;
    }

    @Override
    public void deleteCancelledScanFromOSB(long uniqueitemID) throws ServerArchipelException {
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	try {
    		long buID = -1;
    		if (getSession().getCurrentBusinessUnit() != null) {
    			buID = getSession().getCurrentBusinessUnit().getID();
    		} 
    		// Deletes the earliest transaction-type-2 scan of the item, because a row is kept when
    		// any scan of that type with a lower scan_id exists. Example: ids 10 and 15 delete
    		// only 10. With a current business unit, both the outer row and the sub-select are
    		// limited to it, which gives four placeholders instead of two.
    		String sqlStatement =
    			"delete from scan os " +
    			" where os.uniqueitem_link_id = ? " + 
    			(buID < 0 ? "" : " and os.businessunit_id = ? ") +
    			" and os.transactiontype_id = " + 2L +
    			" and not exists (select 1\r\n" + 
    			"          from scan s2 \n" + 
    			"         where s2.uniqueitem_link_id =? \n" +
    			(buID < 0 ? "" : " and s2.businessunit_id = ? ") +
    			"                  and s2.transactiontype_id = " + 2L +
    			"           and s2.scan_id < os.scan_id)";
    		
    		stmt = con.prepareStatement(sqlStatement);
    		int idx = 1;
    		stmt.setLong(idx++, uniqueitemID);
    		if (buID >= 0) {
    			stmt.setLong(idx++, buID);
    		}
    		stmt.setLong(idx++, uniqueitemID);
    		if (buID >= 0) {
    			stmt.setLong(idx++, buID);
    		}
    		stmt.executeUpdate();
    	
    	} catch (Exception e) {
    		ExceptionHandlerServer.handle(e);
    	} finally {
    		DbUtils.close(stmt);
    	}
    }

    @Override
    public ArrayList getScanHistory(long uniqueItemID, int rowCount) throws ServerArchipelException {
      	Connection con = Transaction.getConnection();
      	PreparedStatement stmt = null;
      	ResultSet rs = null;
      	ArrayList ret = new ArrayList();
      	
      	ArrayList row = null;
          try {
          	// Returns up to rowCount rows for the item, newest first; each is a two-element list
          	// holding the scan date and the transaction type's factory description.
          	String sqlStatement =
          	"select * " +
          	"  from (select /*+ index XIF16SCAN */" +
          	"         s.scantimestamp," +
          	"         (select tt.factorydescription from transactiontype tt where tt.transactiontype_id = s.transactiontype_id) factorydesc " +
          	"          from scan s" +
          	"         where s.uniqueitem_link_id = ?" +
          	"         order by s.scantimestamp desc)" +
          	"  where rownum <= ?";
          			
     			stmt = con.prepareStatement(sqlStatement);
        		stmt.setLong(1, uniqueItemID);
        		stmt.setInt(2, rowCount);
    			rs = stmt.executeQuery();
    			while(rs.next()){
    				row = new ArrayList();
    				row.add(0, rs.getDate(1));
    				row.add(1, rs.getString(2));
    				ret.add(row);
    			}

      	} catch (Exception e) {
      	    ExceptionHandlerServer.handle(e);
      	} finally {
      	    DbUtils.close(rs, stmt);
      	}
  	    return ret;

    }

    @Override
    public long getNoOfUniqueItemNonPoolForBothReplacementFlag(long wiID, boolean selectionOnDate, Boolean free) throws ServerArchipelException {
      	Connection con = Transaction.getConnection();
      	PreparedStatement stmt = null;
  		ResultSet rs = null;

  		Flag flagReplacement, flagBeforeReplacement;
      	String sqlStatement;
  		long ret = 0;
          try {

          	// Looks up auto flags 4 and 20 for the current plant. The count is skipped only when
          	// both are missing; a missing one is bound as -1, so the SQL keeps a fixed set of
          	// placeholders.
          	flagReplacement = AppServer.getInstance().getAutoFlag(4, getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1);
          	flagBeforeReplacement = AppServer.getInstance().getAutoFlag(20, getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1);
          	if (flagReplacement == null && flagBeforeReplacement == null) {
          		return ret;
          	}
          	sqlStatement = " select count(*) from uniqueitemnonpool uinp,  uniqueitemflag uif " + " where uinp.wearerinventory_id = ? " + " and uif.uniqueitem_id = uinp.uniqueitem_id and (uif.flag_id = ? or uif.flag_id = ?)" + (selectionOnDate ? " and uif.startdate <= ? " : "") + (free != null ? " and uinp.freeextragarment = '" + (free.booleanValue() ? "Y" : "N") + "' " : "");

     			stmt = con.prepareStatement(sqlStatement);
     			int idx = 1;
        		stmt.setLong(idx++, wiID);
        		stmt.setLong(idx++, flagReplacement == null ? -1 : flagReplacement.getID());
        		stmt.setLong(idx++, flagBeforeReplacement == null ? -1 : flagBeforeReplacement.getID());
        		if (selectionOnDate) {
        			stmt.setDate(idx++, new Date(System.currentTimeMillis()));
        		}

    			rs = stmt.executeQuery();
    			if(rs.next()){
    			    ret = rs.getLong(1);
    			}
    			else{
    			    ret = 0;
    			}

      	} catch (Exception e) {
      	    ExceptionHandlerServer.handle(e);
      	} finally {
      	    DbUtils.close(rs, stmt);
      	}
  	    return ret;
      }

    /**
     * getNoOfUniqueItemsCustomerOwned
     * @param wiID long
     * @param free Boolean
     * @return int
     * @throws ServerArchipelException
     */
    @Override
    public int getNoOfUniqueItemsCustomerOwned(long wiID, Boolean free) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement;
        int ret = 0;
        try {
            // Counts customer-owned unique items of a wearer inventory; the free filter is a
            // literal in the SQL, and a null free counts both kinds.
            sqlStatement = " select count(*) from uniqueitemnonpool uinp, uniqueitem ui "
                + " where uinp.uniqueitem_id = ui.uniqueitem_id "
                + " and uinp.wearerinventory_id = ? "
                + " and ui.customerowned = 'Y' "
                + (free != null ? " and uinp.freeextragarment = '" + (free.booleanValue() ? "Y" : "N") + "' " : "");
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, wiID);
            rs = stmt.executeQuery();
            if(rs.next()){
                ret = rs.getInt(1);
            }
            else{
                ret = 0;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return ret;
    }
    
    /**
     * Checks if has uhf-scanner (RFID Feature), it checks on the SystemSettings
     * @return hasUhfReader
     * @throws Exception
     */
    private boolean hasUhfReader() throws Exception {
        // Queries the UHFREADER module on every call, and getCollection and the column mappers
        // call it repeatedly for one query. If hasModule throws and the handler returns, the
        // module counts as absent.
        boolean hasUHFREADER = false;

        try {
            hasUHFREADER = AppServer.getInstance().
                hasModule("UHFREADER");
        } catch (Exception e){
            ExceptionHandlerServer.handle(e);
        }
        return hasUHFREADER;
    }
    
    /**
     * Checks if it has uhf-buffer (Buffered WASHING Feature), it checks on the SystemSettings
     * @return hasUhfBuffer
     * @throws Exception
     */
    private boolean hasUhfBuffer() throws Exception {
    	// Together with hasUhfReader, this decides whether getCollection wraps its query and which
    	// names the column mappers return, so both must answer the same way throughout one
    	// getCollection call.
    	boolean hasUHFBUFFER = false;
    	
    	try {
    		hasUHFBUFFER = AppServer.getInstance().
    				hasModule("UHFBUFFER");
    	} catch (Exception e){
            ExceptionHandlerServer.handle(e);
        }
    	
    	return hasUHFBUFFER;		
    }

    /**
     * Check if Stock Inventory is already scanned to avoid duplicates records
     * @param IDCode
     * @return
     * @throws ServerArchipelException
     */
	@Override
	public boolean isStockInventoryAlreadyScanned(String IDCode) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();

		// Transaction type 65 is fixed in the SQL text. Today's date, the session user and the
		// IDCode are added as conditions of sc, which is passed with the statement to
		// selectOneColumnGeneric.
		String sql = " select count(0)\n" +
                "          from scan c\n" +
                "         where \n" +
                "         c.transactiontype_id = \n65";

        sc.addCondition("trunc(c.scantimestamp)", 1,
        		new java.sql.Date(System.currentTimeMillis()),
                9);
        sc.addCondition("c.systemuser_id", 1,
        		Long.valueOf(getSession().getSysUserProfile().getID()),
                9);
        sc.addCondition("c.primaryid ", 1,
        		 IDCode,
                9);
        int count = ABSUtil.toInt(selectOneColumnGeneric(sql,sc),-1);
		// Only a count above 0 returns true, so a result that converts to 0 or -1 means not yet
		// scanned.
		return count > 0;
	}

	@Override
	public void updateScanForOnSiteScan(String primaryID, long buID, java.sql.Timestamp scanDate, long transactionTypeID, long stopID, String wsCode) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
      	PreparedStatement stmt = null;

      	String sqlStatement;

      		int idx;
          try {
          	// The batch number becomes ONSITE followed by the stop id (stop 12 gives ONSITE12),
          	// and the scan station is replaced. Only scans without a treatment type (NULL or 0)
          	// that match transaction type, business unit, exact scan timestamp and primary id are
          	// changed.
          	sqlStatement = "UPDATE SCAN S SET S.BATCHNUMBER = ?, S.SCANSTATION = ? " +
                "WHERE NVL(S.TREATMENTTYPE_ID, 0) = 0 AND S.TRANSACTIONTYPE_ID = ? AND S.BUSINESSUNIT_ID = ? AND S.SCANTIMESTAMP = ? AND " +
                "S.PRIMARYID = ?";


       			stmt = con.prepareStatement(sqlStatement);
       			idx = 1;
				stmt.setString(idx++, "ONSITE" + stopID);
				stmt.setString(idx++, wsCode);
          		stmt.setLong(idx++, transactionTypeID);
          		stmt.setLong(idx++, buID);
          		stmt.setTimestamp(idx++,scanDate);
          		stmt.setString(idx++,primaryID);

    			stmt.executeUpdate();

    	} catch (Exception e) {
    	    ExceptionHandlerServer.handle(e);
    	} finally {
    	    DbUtils.close(stmt);
    	}
	}

	@Override
	public void updateTransactionForLastScan(long uniqueItemID, long stayID, long oldTransationTypeID, long newTransactionTypeID) throws ServerArchipelException{
		//uniqueItemID ongeldig dan is er niets te doen

		if (uniqueItemID == -1) {
			return;
		}

		Connection con = Transaction.getConnection();
      	PreparedStatement stmt = null;
      	ResultSet rs = null;

      	String sqlStatement;

			int index;
			try {
          		// The transaction type and stay filters are added only for values above -1, so -1
          		// means any; the bindings below use the same tests. The EXISTS clause requires the
          		// item in uniqueitem_link, otherwise nothing is updated.
          		sqlStatement = "SELECT s.scan_id \n" +
            					"  FROM scan s\n" +
            					"  WHERE s.uniqueitem_link_id   = ? \n" +
          		                (oldTransationTypeID > -1 ? " AND s.transactiontype_id = ? \n" : "") +
            					(stayID > -1 ? "  AND s.stay_id = ? \n" : "") +
            					"  AND exists (select 1 from uniqueitem_link ul where ul.uniqueitem_id = ? ) \n" +
                                "  ORDER BY s.scantimestamp DESC ";

       			stmt     = con.prepareStatement(sqlStatement);
       			index = 1;
          		stmt.setLong(index++, uniqueItemID);
          		if (oldTransationTypeID > -1) {
          			stmt.setLong(index++, oldTransationTypeID);
          		}
          		if (stayID > -1) {
          			stmt.setLong(index++, stayID);
          		}
          		stmt.setLong(index++, uniqueItemID);
    			rs  = stmt.executeQuery();
    			if(rs.next()){
                  // Wenn gefunden, dann ersten (neuesten) Scan Holen.
                  long scanID = rs.getLong(1);

                  // The select's resources are closed before the variable is reused, and the
                  // update then changes only the newest scan found.
                  DbUtils.close(rs, stmt);

                  sqlStatement = "update scan set transactiontype_id = ? where scan_id = ? ";

                  stmt = con.prepareStatement(sqlStatement);
                  index = 1;
                  stmt.setLong(index++, newTransactionTypeID);
                  stmt.setLong(index++, scanID);

                  stmt.executeUpdate();
			    }

   	} catch (Exception e) {
    		ExceptionHandlerServer.handle(e);
    	} finally {
    	    DbUtils.close(rs, stmt);
    	}
	}
	
    @Override
    public long getLastScanForUniqueItemCGP(long uniqueItemId) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Returns the id of the item's latest scan, or -1 when it has none or the query fails.
            String sqlStatement =
            "select s.scan_id\n" +
            "from scan s\n" +
            "where s.uniqueitem_link_id = ? \n" +
            "order by s.scantimestamp desc ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, uniqueItemId);
            rs = stmt.executeQuery();
            if(!rs.next()){
                return -1;
            }
            else{
                return rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return -1;
    }

	@Override
	public ArrayList getCollectionForWNC(long noteNumber) throws ServerArchipelException {
	    Connection       con  = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet           rs = null;
	    ArrayList           al = null;

	    try {
	        // Each matching scan id is loaded separately through loadInfo(Scan) of the base class.
	        // After a handled error the list may be partial, or null if the failure came before it
	        // was created.
	        String sqlStatement = "select s.scan_id from scan s where s.deliverynotenumber = ?";

	        stmt = con.prepareStatement(sqlStatement);
	        stmt.setLong(1, noteNumber);

	        rs = stmt.executeQuery();

	        al = new ArrayList(rs.getFetchSize());
	        while (rs.next()) {
	            Scan scan = new Scan(rs.getLong(1));
	            loadInfo(scan);
	            al.add(scan);
	        }
	    } catch (Exception e) {
	        ExceptionHandlerServer.handle(e);
	    } finally {
	        DbUtils.close(rs, stmt);
	    }

	    return al;
	}
	
	@Override
	public boolean ExistsIssueScanPool(long uniqueItemId) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // True when the item has a transaction-type-71 scan after its last outscan date, or
            // any such scan if that date is NULL.
            String sqlStatement = "" +
            "select *\n" +
            "  from scan s, uniqueitem u\n" +
            " where u.uniqueitem_id = ?\n" +
            "   and s.uniqueitem_link_id = u.uniqueitem_id\n" +
            "   and s.transactiontype_id = ?\n" +
            "   and ((u.lastoutscandate is null) or\n" +
            "       (s.scantimestamp > u.lastoutscandate))";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, uniqueItemId);
            stmt.setInt(2, 71);
            rs = stmt.executeQuery();
            if(!rs.next()){
                return false;
            }
            else{
                return true;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }
	
	@Override
	public String getSortStringFromDB(long custID, long uiID, long rsID, boolean hasSortingSupport) throws ServerArchipelException{
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            // hasSortingSupport chooses between two pack_sort functions with the same parameters.
            // The function receives plant, customer, rsID, then uiID, the reverse of this method's
            // uiID and rsID order. Any error is only logged, and an empty string is returned.
            String sql = hasSortingSupport ? "{? = call   pack_sort.getsortstringsupport(?, ?, ?, ?) }" : "{? = call   pack_sort.getsortstring(?, ?, ?, ?) }";
            stmt = conn.prepareCall(sql);
            int idx = 1;
            stmt.registerOutParameter(idx++, Types.VARCHAR);
            stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(idx++, custID);
            stmt.setLong(idx++, rsID);
            stmt.setLong(idx++, uiID);

            stmt.execute();
            return stmt.getString(1);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return "";
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
    }
	
	@Override
	public void callImportSoilScan(Plant plant, String fileName) throws java.sql.SQLException {
        	Connection conn = Transaction.getConnection();
        	CallableStatement stmt = null;
        try {
        	// Errors are not handled here: an SQLException reaches the caller, and only the
        	// statement is closed.
        	stmt = conn.prepareCall("{call ImportSoilScan(?, ?)}");
            stmt.setLong(1, plant.getID());
            stmt.setString(2, fileName);
            stmt.execute();
            
        } finally {
            DbUtils.close(stmt);
        }

    }
	
	@Override
	public void updateBatchNumberForScan(long scanId, String cloneBatchNumber) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
      	PreparedStatement stmt = null;

      	String sqlStatement;

      	int index;
          try {
          	// Besides the batch number, the TIMESTAMP and SYSTEMUSER_ID audit columns are
          	// refreshed from the clock and the session user.
          	sqlStatement = "UPDATE SCAN S SET S.BATCHNUMBER = ?, S.TIMESTAMP = ?, S.SYSTEMUSER_ID = ? WHERE S.SCAN_ID = ? ";

       			stmt = con.prepareStatement(sqlStatement);
       			index = 1;
				stmt.setString(index++, cloneBatchNumber);
				stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
				stmt.setLong(index++, getSession().getSysUserProfile().getID());
          		stmt.setLong(index++, scanId);

    			stmt.executeUpdate();

    	} catch (Exception e) {
    	    ExceptionHandlerServer.handle(e);
    	} finally {
    	    DbUtils.close(stmt);
    	}
	}

	@Override
	public Scan getLastChronologicalScan(long uniqueItemID) throws ServerArchipelException {
	      Connection con = Transaction.getConnection();
	      PreparedStatement stmt = null;
	      ResultSet rs = null;
	      Scan scan = null;
	      try {
	          // Reads only id, stay, previous stay and scan timestamp of the item's newest scan;
	          // ROWNUM is applied after the ordered sub-query. Returns null when the item has no
	          // scans.
	          String sqlStatement = "select SCAN_ID, STAY_ID, PREVSTAY_ID, SCANTIMESTAMP\r\n" + 
	          		"  from (select *\r\n" + 
	          		"          from SCAN S\r\n" + 
	          		"         where S.UNIQUEITEM_LINK_ID = ?\r\n" + 
	          		"         order by S.SCANTIMESTAMP desc)\r\n" + 
	          		" where ROWNUM <= 1\r\n";
	          stmt = con.prepareStatement(sqlStatement);
	          stmt.setLong(1, uniqueItemID);
	          rs = stmt.executeQuery();
	          if (rs.next()) {
	              scan = new Scan(rs.getLong(1));
	              
	              long stayID = rs.getLong(2);
	              if (!rs.wasNull()) {
	            	  scan.setStay(new Stay(stayID));
	              }
	              
	              long previousStayID = rs.getLong(3);
	              if (!rs.wasNull()) {
	            	  scan.setPrevStay(new Stay(previousStayID));
	              }
	              
	              scan.setScanTimestamp(rs.getTimestamp(4));
	          }
	      } catch (Exception e) {
	          ExceptionHandlerServer.handle(e);
	      } finally {
	          DbUtils.close(rs, stmt);
	      }
	      return scan;
	  }

	  @Override
	  public Scan getNextChronologicalScan(Timestamp scanTimestamp, long uniqueItemID) throws ServerArchipelException {
	      Connection con = Transaction.getConnection();
	      PreparedStatement stmt = null;
	      ResultSet rs = null;
	      Scan sc = null;
	      try {
	          // Finds the first scan strictly after scanTimestamp, so a scan with the same
	          // timestamp is not returned; only the id and previous stay are filled.
	          String sqlStatement = "select ID, PREVID\r\n" + 
	          		"  from (select SC.SCAN_ID as ID, SC.PREVSTAY_ID as PREVID\r\n" + 
	          		"          from SCAN SC\r\n" + 
	          		"         where SC.UNIQUEITEM_LINK_ID = ?\r\n" + 
	          		"           and SC.SCANTIMESTAMP > ?\r\n" + 
	          		"         order by SC.SCANTIMESTAMP asc)\r\n" + 
	          		" where ROWNUM <= 1\r\n";
	          stmt = con.prepareStatement(sqlStatement);
	          stmt.setLong(1, uniqueItemID);
	          stmt.setTimestamp(2, scanTimestamp);
	          rs = stmt.executeQuery();
	          if (rs.next()) {
	        	  sc = new Scan(rs.getLong(1));
	              
	              long prevStayID = rs.getLong(2);
	              if (!rs.wasNull()) {
	            	  sc.setPrevStay(new Stay(prevStayID));
	              }
	          }
	      } catch (Exception e) {
	          ExceptionHandlerServer.handle(e);
	      } finally {
	          DbUtils.close(rs, stmt);
	      }
	      return sc;
	  }
	  
	  @Override
	  public void updateNextUniqueItemScan(long scanID, long previousStayID) throws ServerArchipelException {
	      Connection con = Transaction.getConnection();
	      PreparedStatement stmt = null;
	      ResultSet rs = null;
	      long currentTime = System.currentTimeMillis();
	      try {
	          // Sets one scan's previous stay and refreshes its audit columns with the session
	          // user and the current time.
	          String sqlStatement = "update SCAN S\r\n" + 
	          		"   set S.PREVSTAY_ID = ?, S.SYSTEMUSER_ID = ?, S.TIMESTAMP = ?\r\n" + 
	          		" where S.SCAN_ID = ?\r\n";
	          stmt = con.prepareStatement(sqlStatement);
	          stmt.setLong(1, previousStayID);
	          stmt.setLong(2, getSession().getSysUserProfile().getID());
	          stmt.setTimestamp(3, new java.sql.Timestamp(currentTime));
	          stmt.setLong(4, scanID);
	          rs = stmt.executeQuery();
	      } catch (Exception e) {
	          ExceptionHandlerServer.handle(e);
	      } finally {
	          DbUtils.close(rs, stmt);
	      }
	  }

    @Override
    public void batchInsertScans(ArrayList<Scan> scans, long webServiceTransactionID) throws ServerArchipelException {
        // A null or empty list returns before any SQL runs, which also guarantees that
        // scans.get(0) below exists.
        if (scans == null || scans.size() < 1) {
            return;
        }
        Connection       con  = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet           rs = null;
        int count = 0;
        int batchSize = 100;
        // The id comes from SEQ_SCAN.nextval inside the SQL, so only 32 placeholders exist and
        // createStatement starts at index 1 with createOperation true. The insert itself does not
        // set ids on the Scan objects.
        final String CREATE_IN_BATCH = "insert into SCAN (scan_id, businessunit_id, scantimestamp, primaryid, uniqueitem_link_id, customer_link_id " +
                        "\t, weareremployment_link_id, distributionpoint_link_id, product_link_id, sizedefinition_link_id, stay_id, status_id " +
                        "\t, scanstation, issuedate, route_id, reasoncode_id, customerowned, year " +
                        "\t, week, dayno, qualitygrade_id, prevstay_id, transactiontype_id, secondaryid " +
                        "\t, dayslate, systemuser_id, timestamp, batchnumber, scandateoffset, qualitytesttype_id, washingprocess_id, treatmenttype_id, deliverynotenumber) values (" +
                        "SEQ_SCAN.nextval, " + getParams(32) + ")";

        try {
            stmt = con.prepareStatement(CREATE_IN_BATCH);
            for (Scan s : scans) {
                createStatement(stmt, getSession().getSysUserProfile().getID(), true, s, 1);
                stmt.addBatch();
                count++;
                // Sends a batch every 100 rows, and the executeBatch after the loop sends the
                // rest. Example: 250 scans are sent at 100 and 200, and the final call sends 50.
                if (count % batchSize == 0) {
                    stmt.executeBatch();
                }
            }            
            stmt.executeBatch();
            // With a negative web service transaction id, the generated ids are not read back and
            // the scans keep whatever ids they had.
            if (webServiceTransactionID < 0) return;
            
            // Read back the generated scan IDs
            long c_id = (scans.get(0).getCustomerLink() != null) ? scans.get(0).getCustomerLink().getID() : -1;
            long dp_id = (scans.get(0).getDistributionPointLink() != null) ? scans.get(0).getDistributionPointLink().getID() : -1;
            
            // Read-back runs only when the first scan's customer id is above 0; a missing
            // distribution point is searched as -1. If fewer rows come back than there are scans,
            // the later scans keep their previous ids.
            if (c_id > 0) {                                                        
                if (stmt != null) stmt.close();
                // Ids are given by ascending scan_id, matching the list order. This assumes every
                // scan in the batch shares the first scan's customer, distribution point and user,
                // and that the newest matching rows are the ones just inserted.
                String sql = "SELECT scan_id FROM (SELECT s.scan_id FROM scan s WHERE s.customer_link_id = ? and s.distributionpoint_link_id = ? and s.systemuser_id = ? ORDER BY s.scan_id DESC) WHERE ROWNUM <= ? ORDER BY scan_id ASC";
                stmt = con.prepareStatement(sql);
                stmt.setLong(1, c_id);
                stmt.setLong(2, dp_id);
                stmt.setLong(3, getSession().getSysUserProfile().getID());
                stmt.setInt(4, scans.size());
                rs = stmt.executeQuery();   
                              
                for (Scan s : scans) {                
                	if (rs.next()) {
                		s.setID(rs.getLong(1));
                	}                	
                }                
            } 
        } catch (Exception e){
            ExceptionHandlerServer.handle(e);
            
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();                
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }


    /**
     * existsLaterScan
     * @param uniqueItemId long
     * @param scanTimestamp Timestamp
     * @return boolean
     * @throws ServerArchipelException
     */
    @Override
    public boolean existsLaterScan(long uniqueItemId, Timestamp scanTimestamp) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // True when the item has any scan strictly later than the given timestamp; a handled
            // error gives false.
            String sqlStatement = "select 1 " +
                "  from scan s " +
                " where s.scantimestamp > ? " +
                "   and s.uniqueitem_link_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setTimestamp(1, scanTimestamp);
            stmt.setLong(2, uniqueItemId);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * createScanForPNContainerContentUIForUnloadScan
     * @param packingNoteContainerID long
     * @param scanDateTime Timestamp
     * @param routeID long
     * @throws ServerArchipelException
     */
    @Override
    public void createScanForPNContainerContentUIForUnloadScan(long packingNoteContainerID, Timestamp scanDateTime, long routeID) 
            throws ServerArchipelException {
	    Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;     
        try {
            // Inserts one scan for each unique item in the packing note container, taking most
            // values from the item, its fixed info and its non-pool record. The customer is the
            // wearer's customer when POOLITEM is 2, and otherwise the customer of the department
            // of the item's distribution point. DAYSLATE is always 0.
            String sqlStatement = 
                "insert into SCAN\n" + 
                "  (SCAN_ID,\n" + 
                "   BUSINESSUNIT_ID,\n" + 
                "   SCANTIMESTAMP,\n" + 
                "   PRIMARYID,\n" + 
                "   CUSTOMER_LINK_ID,\n" + 
                "   WEAREREMPLOYMENT_LINK_ID,\n" + 
                "   DISTRIBUTIONPOINT_LINK_ID,\n" + 
                "   PRODUCT_LINK_ID,\n" + 
                "   SIZEDEFINITION_LINK_ID,\n" + 
                "   STAY_ID,\n" + 
                "   STATUS_ID,\n" + 
                "   ISSUEDATE,\n" + 
                "   ROUTE_ID,\n" + 
                "   CUSTOMEROWNED,\n" + 
                "   year,\n" + 
                "   WEEK,\n" + 
                "   DAYNO,\n" + 
                "   QUALITYGRADE_ID,\n" + 
                "   SYSTEMUSER_ID,\n" + 
                "   timestamp,\n" + 
                "   PREVSTAY_ID,\n" + 
                "   TRANSACTIONTYPE_ID,\n" + 
                "   UNIQUEITEM_LINK_ID,\n" + 
                "   SECONDARYID,\n" + 
                "   DAYSLATE)\n" + 
                "  select SEQ_SCAN.NEXTVAL,\n" + 
                "         UI.BUSINESSUNIT_ID,\n" + 
                "         ?,\n" + 
                "         UI.PRIMARYID,\n" + 
                "         (case UI.POOLITEM\n" + 
                "           when 2 then\n" + 
                "            (select WE.CUSTOMER_ID\n" + 
                "               from UNIQUEITEMNONPOOL UIN, WEAREREMPLOYMENT WEMP, WEARER WE\n" + 
                "              where UIN.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\n" + 
                "                and UIN.WEAREREMPLOYMENT_ID = WEMP.WEAREREMPLOYMENT_ID\n" + 
                "                and WE.WEARER_ID = WEMP.WEARER_ID)\n" + 
                "           else\n" + 
                "            (select DT.CUSTOMER_ID\n" + 
                "               from DISTRIBUTIONPOINT DP, DEPARTMENT DT\n" + 
                "              where DP.DISTRIBUTIONPOINT_ID = UI.DISTRIBUTIONPOINT_ID\n" + 
                "                and DT.DEPARTMENT_ID = DP.DEPARTMENT_ID)\n" + 
                "         end) CUSTOMER_ID,\n" + 
                "         (select UIN.WEAREREMPLOYMENT_ID\n" + 
                "            from UNIQUEITEMNONPOOL UIN\n" + 
                "           where UIN.UNIQUEITEM_ID = UI.UNIQUEITEM_ID),\n" + 
                "         UI.DISTRIBUTIONPOINT_ID,\n" + 
                "         UI.PRODUCT_ID,\r\n" + 
                "         UI.SIZEDEFINITION_ID,\n" + 
                "         UI.STAY_ID,\n" + 
                "         UI.STATUS_ID,\n" + 
                "         UIFI.LASTISSUEDATE,\n" + 
                "         ?,\n" + 
                "         UI.CUSTOMEROWNED,\n" + 
                "         ?,\n" + 
                "         ?,\n" + 
                "         ?,\n" + 
                "         UIFI.QUALITYGRADE_ID,\n" + 
                "         ?,\n" + 
                "         ?,\n" + 
                "         UI.PREVSTAY_ID,\n" + 
                "         ?,\n" + 
                "         UI.UNIQUEITEM_ID,\n" + 
                "         (select SECUI.SECONDARYID\n" + 
                "            from SECONDARYUNIQUEITEM SECUI\n" + 
                "           where SECUI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID),\n" + 
                "         0\n" + 
                "    from UNIQUEITEM UI, PACKINGNOTECONTAINERCONTENT PNCC, UNIQUEITEMFIXEDINFO UIFI\n" + 
                "   where UI.UNIQUEITEM_ID = PNCC.UNIQUEITEM_LINK_ID\n" + 
                "     and UIFI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\n" + 
                "     and PNCC.PACKINGNOTECONTAINER_ID = ?";
            
            stmt = con.prepareStatement(sqlStatement);
            
            // The nine bound values, in order: scan timestamp, route, year, week, day of month for
            // DAYNO, session user, today's date for the TIMESTAMP column, transaction type 69,
            // then the container id.
            final Date currentDate = Date.valueOf(LocalDate.now());

            int idx = 1;
            stmt.setTimestamp(idx++, scanDateTime);
            stmt.setLong(idx++, routeID);
            stmt.setInt(idx++, ABSUtil.getYearNumber(currentDate));
            stmt.setInt(idx++, ABSUtil.getWeekNumber(currentDate));
            stmt.setInt(idx++, ABSUtil.getDayOfMonth(currentDate));
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setDate(idx++, currentDate); // Timestamp
            stmt.setLong(idx++, 69L);
            stmt.setLong(idx++, packingNoteContainerID);
            
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }	    
	}
	

    /**
     * updateScansORPacksForCancelPackingNote
     * @param pnNoteNumber long
     * @param businessUnitID long
     * @throws ServerArchipelException
     */
    @Override
    public void updateScansORPacksForCancelPackingNote(long pnNoteNumber, long businessUnitID) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = Transaction.getConnection();
            // Among the transaction-type-2 scans of one note number and business unit, only items
            // with POOLITEM 3 are changed, and they get transaction type 645.
            // updateScansForCancelPackingNote handles the other items.
            String sqlStatement = "update scan s\r\n" + 
            	    "   set s.transactiontype_id = ?\r\n" + 
            	    " where s.deliverynotenumber = ?\r\n" + 
            	    "   and s.businessunit_id = ?\r\n" + 
            	    "   and s.transactiontype_id = ?" +
            	    "   and exists (select 1\r\n" + 
            	    "          from uniqueitem u\r\n" + 
            	    "         where u.uniqueitem_id = s.uniqueitem_link_id\r\n" + 
            	    "           and u.poolitem = 3)";
            stmt = con.prepareStatement(sqlStatement);
            
            int idx = 1;
            stmt.setLong(idx++, 645L);
            stmt.setLong(idx++, pnNoteNumber);
            stmt.setLong(idx++, businessUnitID);
            stmt.setLong(idx++, 2L);
            
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * updateScansForCancelPackingNote
     * @param pnNoteNumber long
     * @param businessUnitID long
     * @throws ServerArchipelException
     */
    @Override
    public void updateScansForCancelPackingNote(long pnNoteNumber, long businessUnitID) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = Transaction.getConnection();
            // Sets transaction type 0 on the note's type-2 scans for items whose POOLITEM is not
            // 3. An item with NULL POOLITEM matches neither this method nor the POOLITEM 3
            // variant, since comparisons with NULL are not true.
            String sqlStatement = "update scan s\r\n" + 
            	    "   set s.transactiontype_id = ?\r\n" + 
            	    " where s.deliverynotenumber = ?\r\n" + 
            	    "   and s.businessunit_id = ?\r\n" + 
            	    "   and s.transactiontype_id = ?" +
            	    "   and exists (select 1\r\n" + 
            	    "          from uniqueitem u\r\n" + 
            	    "         where u.uniqueitem_id = s.uniqueitem_link_id\r\n" + 
            	    "           and u.poolitem != 3)";
            stmt = con.prepareStatement(sqlStatement);
            
            int idx = 1;
            stmt.setLong(idx++, 0);
            stmt.setLong(idx++, pnNoteNumber);
            stmt.setLong(idx++, businessUnitID);
            stmt.setLong(idx++, 2L);
            
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }
    

    /**
     * updateScansforORDeleteDeliveryScansForCancelPackingNote
     * @param packingNoteID long
     * @throws ServerArchipelException
     */
    @Override
    public void updateScansforORDeleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = Transaction.getConnection();
            // Only scans of the matching items made in the same minute as one of this packing
            // note's delivery scans are updated.
            String sqlStatement = "update scan s set s.transactiontype_id = ? where exists (select 1\r\n" + 
            	    "          from deliveryscan ds, uniqueitem u\r\n" + 
            	    "         where ds.uniqueitem_link_id = u.uniqueitem_id and u.poolitem = 3\r\n" + 
            	    "           and u.uniqueitem_id = s.uniqueitem_link_id and ds.packingnote_id = ?\r\n" + 
            	    "           and to_char(ds.scantimestamp, 'YYYYMMDDHH24MI') = to_char(s.scantimestamp, 'YYYYMMDDHH24MI')\r\n" + 
            	    "           and ds.weareremployment_link_id is null)";
            stmt = con.prepareStatement(sqlStatement);
            
            stmt.setLong(1, 645L);
            stmt.setLong(2, packingNoteID);
            
            stmt.executeUpdate();
           
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }
    

    /**
     * updateScansforDeleteDeliveryScansForCancelPackingNote
     * @param packingNoteID long
     * @throws ServerArchipelException
     */
    @Override
    public void updateScansforDeleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = Transaction.getConnection();
            // Counterpart for items whose POOLITEM is not 3. It sets transaction type 0, matching
            // the packing note's delivery scans to the same minute.
            String sqlStatement = "update scan s set s.transactiontype_id = ? where exists (select 1\r\n" + 
            	    "          from deliveryscan ds, uniqueitem u\r\n" + 
            	    "         where ds.uniqueitem_link_id = u.uniqueitem_id and u.poolitem != 3\r\n" + 
            	    "           and u.uniqueitem_id = s.uniqueitem_link_id and ds.packingnote_id = ?\r\n" + 
            	    "           and to_char(ds.scantimestamp, 'YYYYMMDDHH24MI') = to_char(s.scantimestamp, 'YYYYMMDDHH24MI')\r\n" + 
            	    "           and ds.weareremployment_link_id is null)";
            stmt = con.prepareStatement(sqlStatement);
            
            stmt.setLong(1, 0);
            stmt.setLong(2, packingNoteID);
            
            stmt.executeUpdate();
           
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Returns Customer corresponds to last scan on given scan station
     * @param buId
     * @param scanStation
     * @return Customer
     * @throws ServerArchipelException
     */
    @Override
    public Customer getLastScannedCustomer(long buId, String scanStation) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Customer c = null;
        Date today = ABSUtil.getTruncSysdate();
        try {
            con = Transaction.getConnection();
            // Groups transaction-type-1 scans at the station after the truncated system date by
            // customer link, orders the groups by their latest scan, and keeps one row after
            // joining CUSTOMER. The Customer is built from the CUSTOMER_LINK_ID value. A scan at
            // exactly midnight is excluded because the comparison is strict, and null is returned
            // when nothing matches.
            String sqlStatement = "select CUSTOMER_LINK_ID, C.CUSTOMERNUMBER, C.NAME\r\n" + 
            		"  from (select *\r\n" + 
            		"          from (select S.BUSINESSUNIT_ID,\r\n" + 
            		"                       CUSTOMER_LINK_ID,\r\n" + 
            		"                       max(S.SCANTIMESTAMP) MAXTS\r\n" + 
            		"                  from SCAN S\r\n" + 
            		"                 where S.BUSINESSUNIT_ID = ? \r\n" + 
            		"                   and S.TRANSACTIONTYPE_ID = ? \r\n" + 
            		"                   and S.SCANTIMESTAMP > ? \r\n" + 
            		"                   and S.CUSTOMER_LINK_ID is not null\r\n" + 
            		"                   and S.SCANSTATION = ? \r\n" + 
            		"                 group by S.BUSINESSUNIT_ID, S.CUSTOMER_LINK_ID)\r\n" + 
            		"         order by MAXTS desc),\r\n" + 
            		"       CUSTOMER C\r\n" + 
            		" where C.CUSTOMER_ID = CUSTOMER_LINK_ID\r\n" + 
            		"   and ROWNUM = 1";  
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, buId);
            stmt.setLong(2, 1L);
            stmt.setDate(3, today);
            stmt.setString(4, scanStation);
            
            rs = stmt.executeQuery();
            if (rs.next()) {
                c = new Customer(rs.getLong(1));
                c.setNumber(rs.getLong(2));
                c.setName(rs.getString(3));
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return c;
    }
}
