/*
 * Reads and writes workstation configuration rows and answers many small queries about
 * workstations. The constructor sets the inherited CREATE, STORE, LOAD and REMOVE texts. create,
 * store and loadInfo bind or read WORKSTATION columns purely by position, so each must follow the
 * column order of its own statement. Before an insert, a hook fills a default timezone and plant
 * department; after an insert or update, another hook persists the child collections and the HF
 * reader configuration, which loadDetails loads back along with the referenced objects. Most other
 * methods take the transaction's connection from Transaction.getConnection, run a prepared
 * statement, pass errors to ExceptionHandlerServer and close statements in finally; several feed a
 * UHF monitor with workstation lists, minutes since the last scan and 24-bar scan graphs.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.bl.applicationaccess.CountInfo;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.WorkstationPrinter;
import obvatia.bl.delivery.District;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.ors.DTOOrLabelsPerWorkstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.WorkstationBoxPosition;
import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.bl.scan.SignalLightsPosition;
import obvatia.bl.scan.SignalLightsSet;
import obvatia.bl.scan.SpecialScan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.WorkstationSpecialScans;
import obvatia.bl.session.AppServer;
import obvatia.bl.uhf.UHFConcentrator;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.scan.IPDWorkstationSpecialScans;
import obvatia.dal.uhf.IPDHFReaderConfiguration;
import obvatia.dto.pa.PAPrinterDTO;
import obvatia.dto.uhf.ReaderViewWorkstationGraphValueDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

/**
 * Through PersistenceDelegate<Workstation> it gets the generic load, store and child-collection
 * helpers called below, such as genericLoadInfo, genericStoreAll, getSQLWhere and doBindVariables;
 * this class supplies the SQL texts, the positional binding and the hooks.
 */
@Repository
public class PDWorkstation extends PersistenceDelegate<Workstation> implements IPDWorkstation {

	/**
	 * Used only in actionsBeforeCreatePO to find a default plant department for the workstation's
	 * plant.
	 */
	private IPDPlantDepartment pdPlantDepartment;

	/**
	 * Used in getWorkstationForSpecialScan to turn a stored last-special-scan id into a full
	 * SpecialScan.
	 */
	private IPDWorkstationSpecialScans pdWorkstationSpecialScans;

	/**
	 * loadDetails reads the workstation's HF reader configuration through it, and
	 * actionsAfterStorePO updates an existing configuration through it.
	 */
	private IPDHFReaderConfiguration pdHFReaderConfiguration;

	/**
	 * getCountInfo reads the result by position: 1 count date, 2 batch total, 3 day total, 4
	 * current batch number, 5 current batch weight.
	 */
	private final String LOAD_COUNT_INFO = "select COUNTDATE, BATCHTOTAL, DAYTOTAL, CURRENTBATCHNO, CURRENTBATCHWEIGHT from WORKSTATION where WORKSTATION_ID = ? ";

	/**
	 * updateCountInfo binds parameters 1 to 8 in exactly this order, with the workstation id last
	 * for the WHERE clause; the system user and timestamp record who changed the counters and
	 * when.
	 */
	private final String STORE_COUNT_INFO = "update WORKSTATION set COUNTDATE=?,BATCHTOTAL=?,DAYTOTAL=?,SYSTEMUSER_ID=?,TIMESTAMP=?,CURRENTBATCHNO=?,CURRENTBATCHWEIGHT=? where WORKSTATION_ID=? ";

	/**
	 * CREATE names 110 columns but binds 108 values: getParams(24) must yield one placeholder for
	 * each column from workstation_id through timestamp, the literals fill DAYTOTAL and
	 * BATCHTOTAL, and getParams(84) covers addoutscans through printStrapLabel. create binds the
	 * 108 values in that order, so adding a column means extending the list, the matching
	 * getParams count and a bind at the same place in create.
	 */
	public PDWorkstation() {
		// DAYTOTAL and BATCHTOTAL always start at 0 for a new workstation
		CREATE = "insert into WORKSTATION (workstation_id, plant_id, code,  description, delnoterecemployeeno "
				+ "\t, businessunit_id, delnotehistoryconsult, delnoteallowallproducts, delnoteaddforcounting, delnoteaddfromdelstd, datelastused "
				+ "\t, delnoterecordweight, weighchangepast, weighchangedate, weighcreateinpastweek, weighrecemployeeno, weighsoil "
				+ "\t, weighonlyprocessing, plantdepartment_id, automaticaddprefix, touchscreenconnected, startclientmaximized, systemuser_id "
				+ "\t, timestamp, DAYTOTAL,BATCHTOTAL,addoutscans, outscanpoolitems, confirmclosingclient, printorderform, allowscancontainers "
				+ "\t, allowfreeofchargedelivery, keyboardscannerattached, PRINTCONTAINERSTICKER, multireadscannerattached, createdelscanatinscan  "
				+ ", currentbatchno, currentbatchweight, timezone, delnoteprintandprocess, defaultdeptno, defaultweighingcategcode, printCrSticker, FinalizeDeliveryNote "
				+ ", stockroom_id, delnoteallowdelvariations, putUpDocuments,ipaddress, portnumber, outscanorpacks, copydelnote, delnoteallplantdepartments"
				+ ", signallightsset_id, specificreportservercluster_id, confirmmultireadscans "
				+ ", tagvalidationinterval, tagvalidationmaxbatchsize, minimumtimestabletagcount, multireadoperationmode, lastspecialscans_id, specialscanstartup, digitaloutputportnumber, digitaloutputcardnumber"
				+ ", digitaloutputchannelnumber "
				+ ", socketprotocol, garmentBatchScan, cgptablenumber, cgpdistrict_id, cgphicare, cgpboxvolume, cgphicarenrofboxes, cgpweightlevelmin, cgpweightlevelmax, cgpsoilreceiving, cgpcleansortscandlg, cgproutecollection, cgpsealscandlg, cgpsealoutscandlg "
				+ ", closeBatch, printSortList, printClientDeliveryNote, printCompiledDelList, printCustomerSticker, deleteproductfromcpl, deletecirculatinginv, UHFCLEARSCREENDELAYTIME "
				+ " , imageSize, webCamDriverName, webCamDeviceName, preferenceOpenLastUsed, UNATTENDEDUHFSCANSTATION, SHOWATUHFMONITOR, UHFCONCENTRATOR_ID, UNATTENDEDSCANTRANSACTTYPE_ID, unattendedkntscantranstype_id, ProductionProcessBuffer_ID \n"
				+ " , rsSortingIPAddress, rsSortingPortNumber, rsSortingRackNumber, rsSortingErrorBoxNumber, autoCloseReportScr, delnoteallowaddproducts, plcIPAddress, plcPortNumber "
				+ " , hideMPDNCancelButton, hideMPDNEmailButton, hideMPDNAssignButton, LOCALPRINTSERVER_ID, autoPrintCntSticker, printStrapLabel) "
				+ "values (" + this.getParams(24) + ",0,0," + this.getParams(84) + ") ";

		// Binds 108 parameters: 107 SET values in the order store writes them and workstation_id
		// last. COUNTDATE, DAYTOTAL, BATCHTOTAL and the operating-system columns are not in the
		// SET list, so a full store keeps whatever updateCountInfo and storeClientInfoWorkstation
		// last wrote there.
		STORE = "update WORKSTATION set plant_id = ?, code = ?, description = ?,  "
				+ "\tdelnoterecemployeeno = ?, businessunit_id = ?, delnotehistoryconsult = ?, delnoteallowallproducts = ?, delnoteaddforcounting = ?, delnoteaddfromdelstd = ?,  "
				+ "\tdatelastused = ?, delnoterecordweight = ?, weighchangepast = ?, weighchangedate = ?, weighcreateinpastweek = ?, weighrecemployeeno = ?,  "
				+ "\tweighsoil = ?, weighonlyprocessing = ?, plantdepartment_id = ?, automaticaddprefix = ?, touchscreenconnected = ?, startclientmaximized = ?,  "
				+ "\tsystemuser_id = ?, timestamp = ?, addoutscans = ?, outscanpoolitems = ?, confirmclosingclient = ?, printorderform = ?,  "
				+ "\tallowscancontainers = ?, allowfreeofchargedelivery = ?, keyboardscannerattached = ?, PRINTCONTAINERSTICKER = ? "
				+ ",  multireadscannerattached = ?, createdelscanatinscan = ?, currentbatchno = ?, currentbatchweight = ?, timezone = ? "
				+ ", delnoteprintandprocess = ?,  defaultdeptno = ? "
				+ ", defaultweighingcategcode = ?, printCrSticker = ? , FinalizeDeliveryNote = ?, stockroom_id = ?, delnoteallowdelvariations = ?, putUpDocuments = ? "
				+ ", ipaddress = ?, portnumber = ?, outscanorpacks = ?, copydelnote = ?, delnoteallplantdepartments = ?, "
				+ " signallightsset_id = ?, specificreportservercluster_id = ?, confirmmultireadscans = ?  "
				+ ", tagvalidationinterval = ?, tagvalidationmaxbatchsize = ?, minimumtimestabletagcount = ?, multireadoperationmode = ?, lastspecialscans_id = ?, specialscanstartup = ?, digitaloutputportnumber = ?, "
				+ " digitaloutputcardnumber = ?, digitaloutputchannelnumber = ?, socketprotocol = ?, garmentBatchScan = ?, cgptablenumber = ?, cgpdistrict_id = ?, cgphicare = ?, cgpboxvolume = ?, cgphicarenrofboxes = ?, "
				+ " cgpweightlevelmin = ?, cgpweightlevelmax = ?, cgpsoilreceiving = ?, cgpcleansortscandlg = ?, cgproutecollection = ?, cgpsealscandlg = ?, cgpsealoutscandlg = ?, "
				+ " closeBatch = ?, printSortList = ?, printClientDeliveryNote = ?, printCompiledDelList = ?, printCustomerSticker = ?, deleteproductfromcpl = ?, deletecirculatinginv = ?, UHFCLEARSCREENDELAYTIME = ? "
				+ ", imageSize = ?, webCamDriverName = ?, webCamDeviceName = ?, preferenceOpenLastUsed = ?, UNATTENDEDUHFSCANSTATION = ?, SHOWATUHFMONITOR = ?, UHFCONCENTRATOR_ID = ?, UNATTENDEDSCANTRANSACTTYPE_ID = ?, unattendedkntscantranstype_id = ?, ProductionProcessBuffer_ID = ? "
				+ ", rsSortingIPAddress = ?, rsSortingPortNumber = ?, rsSortingRackNumber = ?, rsSortingErrorBoxNumber = ?, autoclosereportscr = ?, delnoteallowaddproducts = ?, plcIPAddress = ?, plcPortNumber = ? "
				+ ", hideMPDNCancelButton = ?, hideMPDNEmailButton = ?, hideMPDNAssignButton = ?, LOCALPRINTSERVER_ID = ?, autoPrintCntSticker = ?, printStrapLabel = ? "
				+ " where workstation_id = ? ";
		// workstation_id comes first only to fill the slot that loadInfo skips. The rest follows
		// loadInfo's read order, which differs from CREATE and STORE in two places: putUpDocuments
		// comes after ipaddress and portnumber, and operatingsystem, osarchitecture and maxmemory
		// sit just before LOCALPRINTSERVER_ID.
		LOAD = "select workstation_id, plant_id, code, description, delnoterecemployeeno "
				+ "\t, businessunit_id, delnotehistoryconsult, delnoteallowallproducts, delnoteaddforcounting, delnoteaddfromdelstd, datelastused "
				+ "\t, delnoterecordweight, weighchangepast, weighchangedate, weighcreateinpastweek, weighrecemployeeno, weighsoil "
				+ "\t, weighonlyprocessing, plantdepartment_id, automaticaddprefix, touchscreenconnected, startclientmaximized, systemuser_id "
				+ "\t, timestamp, addoutscans, outscanpoolitems, confirmclosingclient, printorderform, allowscancontainers "
				+ "\t, allowfreeofchargedelivery, keyboardscannerattached, PRINTCONTAINERSTICKER, multireadscannerattached, createdelscanatinscan  "
				+ ", currentbatchno, currentbatchweight, timezone "
				+ ", delnoteprintandprocess, defaultdeptno, defaultweighingcategcode, printCrSticker, FinalizeDeliveryNote "
				+ ", stockroom_id, delnoteallowdelvariations, ipaddress, portnumber, putUpDocuments, outscanorpacks, copydelnote, delnoteallplantdepartments"
				+ ", signallightsset_id, specificreportservercluster_id, confirmmultireadscans  "
				+ ", tagvalidationinterval, tagvalidationmaxbatchsize, minimumtimestabletagcount, multireadoperationmode, lastspecialscans_id, specialscanstartup, digitaloutputportnumber, digitaloutputcardnumber"
				+ ", digitaloutputchannelnumber  "
				+ ", socketprotocol, garmentBatchScan, cgptablenumber, cgpdistrict_id, cgphicare, cgpboxvolume, cgphicarenrofboxes, cgpweightlevelmin, cgpweightlevelmax, cgpsoilreceiving, cgpcleansortscandlg, cgproutecollection, cgpsealscandlg, cgpsealoutscandlg  "
				+ ", closeBatch, printSortList, printClientDeliveryNote, printCompiledDelList, printCustomerSticker, deleteproductfromcpl, deletecirculatinginv, UHFCLEARSCREENDELAYTIME "
				+ ", imageSize, webCamDriverName, webCamDeviceName, preferenceOpenLastUsed, UNATTENDEDUHFSCANSTATION, SHOWATUHFMONITOR, UHFCONCENTRATOR_ID, UNATTENDEDSCANTRANSACTTYPE_ID, unattendedkntscantranstype_id, ProductionProcessBuffer_ID  "
				+ ", rsSortingIPAddress, rsSortingPortNumber, rsSortingRackNumber, rsSortingErrorBoxNumber, autoclosereportscr, delnoteallowaddproducts, plcIPAddress, plcPortNumber  "
				+ ", hideMPDNCancelButton, hideMPDNEmailButton, hideMPDNAssignButton"
				+ ", operatingsystem, osarchitecture, maxmemory, LOCALPRINTSERVER_ID, autoPrintCntSticker, printStrapLabel from WORKSTATION where workstation_id = ? ";
		// Deletes only the WORKSTATION row; this statement touches no child table.
		REMOVE = "delete from WORKSTATION where workstation_id = ? ";
	}

	/**
	 * Persists, keyed by ws.getID(), the six child collections: COM ports, form prints, UHF
	 * readers, label printers, printers and special scans. An HF reader configuration with a
	 * positive id is updated through pdHFReaderConfiguration, one with id 0 or less is created
	 * generically, and a null one is left alone. The id must already be set on ws, which create
	 * does before executing the insert.
	 */
	@Override
	protected void actionsAfterStorePO(Workstation obj) throws ServerArchipelException {
		Workstation ws = (Workstation) obj;
		genericStoreAll(ws.getID(), ws.getComportConfigurations());
		genericStoreAll(ws.getID(), ws.getFormPrintConfigurations());
		genericStoreAll(ws.getID(), ws.getWorkstationUHFReaders());
		genericStoreAll(ws.getID(), ws.getWorkstationLabelPrinters());
		genericStoreAll(ws.getID(), ws.getPrinterPerWorkstation());
		genericStoreAll(ws.getID(), ws.getWorkstationSpecialScans());

		if (ws.getHfReaderConfiguration() != null) {
			if (ws.getHfReaderConfiguration().getID() > 0)
				this.pdHFReaderConfiguration.updateHFConfigurationForWorkstation(ws);
			else
				this.genericCreate(ws.getHfReaderConfiguration());
		}
	}

	/**
	 * Shares the store hook, so a new workstation writes its child collections and HF
	 * configuration exactly as an update does, using the id create put on obj.
	 */
	@Override
	protected void actionsAfterCreatePO(Workstation obj) throws ServerArchipelException {
		actionsAfterStorePO(obj);
	}

	/**
	 * Fills two defaults that create then binds. A missing timezone is copied from the plant,
	 * whose info is loaded first so its timezone is filled in. A missing plant department is
	 * looked up for the plant; a result of -1 or below leaves it null, and create binds NULL.
	 * ws.getPlant() must be non-null on both paths.
	 */
	@Override
	protected void actionsBeforeCreatePO(Workstation obj) throws ServerArchipelException {
		Workstation ws = (Workstation) obj;

		if (ws.getTimezone() == null) {
			this.genericLoadInfo(ws.getPlant());
			ws.setTimezone(ws.getPlant().getTimezone());
		}

		if (ws.getPlantDepartment() == null) {
			long plantDepID = this.pdPlantDepartment.getPlantDepartmentForWorstation(ws.getPlant().getID());
			if (plantDepID > -1) {
				ws.setPlantDepartment(new PlantDepartment(plantDepID));
			}
		}
	}

	/**
	 * Lists the workstations matching sc. The inner joins keep only those whose business unit
	 * exists and has a plant. For each id it loads the full workstation and then the data of each
	 * set reference, so one entry costs several queries. The plant name, the signal lights set
	 * code and description and the OS fields come from this query's own columns. Properties in sc
	 * are translated by getDBColumnByProperty, whose a, b and c prefixes are the aliases used
	 * here.
	 */
	@Override
	public ArrayList<Workstation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Workstation> al = null;

		try {
			// The signal lights set is an outer join, so workstations without a set still appear
			// with NULLs in its three columns; BUSINESSUNIT and PLANT are inner joins written in
			// the WHERE clause.
			String sqlStatement = " SELECT A.WORKSTATION_ID, C.NAME, SS.SIGNALLIGHTSSET_ID, SS.CODE, SS.DESCRIPTION, \r\n" +
					"       a.osarchitecture, a.operatingsystem, a.maxmemory\r\n" +
					"  FROM WORKSTATION A\r\n" +
					"  LEFT OUTER JOIN SIGNALLIGHTSSET SS\r\n" +
					"    ON SS.SIGNALLIGHTSSET_ID = A.SIGNALLIGHTSSET_ID, BUSINESSUNIT B, PLANT C\r\n" +
					" WHERE A.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID\r\n" +
					"   AND B.PLANT_ID = C.PLANT_ID ";
			// A null fragment adds nothing. Otherwise it is appended with AND, because the base
			// query already ends in a join condition followed by a space.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat("AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a fragment was appended, which keeps the number of
			// bound values equal to the placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();

			// The fetch size is only a starting capacity and may be 0; the list grows as rows are
			// added.
			al = new ArrayList<Workstation>(rs.getFetchSize());
			int idx = 1;
			long id;
			while (rs.next()) {
				// idx restarts for each row, and columns are read strictly in SELECT order: id,
				// plant name, set id, set code, set description, architecture, OS, memory.
				idx = 1;
				id = rs.getLong(idx++);
				Workstation ws = new Workstation(id);
				// this.loadInfo(ws) fills the workstation for this id. The calls after it load the
				// data of each reference that is set; the business unit is loaded without a null
				// check, unlike the optional references.
				this.loadInfo(ws);

				if (ws.getReportServerCluster() != null)
					genericLoadInfo(ws.getReportServerCluster());
				if (ws.getLocalPrintServer() != null)
					genericLoadInfo(ws.getLocalPrintServer());
				genericLoadInfo(ws.getBusinessUnit());
				if (ws.getPlantDepartment() != null)
					genericLoad(ws.getPlantDepartment());
				if (ws.getUhfConcentrator() != null)
					genericLoadInfo(ws.getUhfConcentrator());
				if (ws.getUnattendedScanTransactType() != null)
					genericLoadInfo(ws.getUnattendedScanTransactType());
				if (ws.getUnattendedScanTransactTypeKnt() != null)
					genericLoadInfo(ws.getUnattendedScanTransactTypeKnt());

				if (ws.getProductionProcessBuffer() != null)
					genericLoadInfo(ws.getProductionProcessBuffer());
				// Sets the name on the Plant attached during loading, so ws.getPlant() must be
				// non-null at this point.
				ws.getPlant().setName(rs.getString(idx++));
				id = rs.getLong(idx++);
				if (rs.wasNull()) {
					// no signal lights set: skip its code and description columns
					idx += 2;
				} else {
					ws.setSignalLightsSet(new SignalLightsSet(id));
					ws.getSignalLightsSet().setCode(rs.getString(idx++));
					ws.getSignalLightsSet().setDescription(rs.getString(idx++));
				}

				// These overwrite the OS values from the full load with the same columns read by
				// this query.
				ws.setOsArchitecture(rs.getInt(idx++));
				ws.setOperatingSystem(rs.getString(idx++));
				ws.setMaxMemory(rs.getLong(idx++));
				al.add(ws);
			}
		} catch (SQLException e) {
			// Errors go to ExceptionHandlerServer. If it returns, al is null when the failure came
			// before the list existed, or holds the rows read so far.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Takes the next WORKSTATION id and puts it on obj before binding, so the returned id and the
	 * child rows stored afterwards use it. It then binds all 108 CREATE values in column order.
	 * Booleans become Y/N strings, except copydelnote, confirmmultireadscans and
	 * autoPrintCntSticker, which become 1/0. Absent optional references become NULL. Plant and
	 * business unit must be set, because their ids are read without a check.
	 */
	@Override
	public long create(PreparedStatement stmt, Workstation obj, long sysUserID) throws Exception {
		Workstation ws = (Workstation) obj;
		long id = 0;

		// The id comes from getTableNextID on the transaction's connection rather than from the
		// insert, so it is known before the statement runs.
		id = getTableNextID(Transaction.getConnection(), "WORKSTATION");

		int idx = 1;
		stmt.setLong(idx++, id);
		obj.setID(id);
		stmt.setLong(idx++, ws.getPlant().getID());
		stmt.setString(idx++, ws.getCode());
		stmt.setString(idx++, ws.getDescription());
		stmt.setString(idx++, (ws.isDelNoteReqEmployeeNumber() ? "Y" : "N"));
		stmt.setLong(idx++, ws.getBusinessUnit().getID());
		stmt.setInt(idx++, ws.getDelNoteHistoryConsult());
		stmt.setString(idx++, (ws.isDelNoteAllowAllProducts() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isDelNoteAddForCounting() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isDelNoteAddFromDelStd() ? "Y" : "N"));
		stmt.setDate(idx++, (ws.getDateLastUsed()));
		stmt.setString(idx++, (ws.isDelNoteRecordWeight() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isWeightChangePast() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isWeightChangeDate() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isWeightCreateInPastWeek() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isWeightRecEmployeeNo() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isWeightSoil() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isWeightOnlyProcessing() ? "Y" : "N"));
		if (ws.getPlantDepartment() != null) {
			stmt.setLong(idx++, ws.getPlantDepartment().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setString(idx++, (ws.isAutomaticAddPrefix() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isTouchScreenConnected() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isStartClientMaximized() ? "Y" : "N"));
		stmt.setLong(idx++, sysUserID);
		// The audit timestamp is the application server's clock at bind time, not a database time.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

		stmt.setLong(idx++, ws.getAddOutscans());
		// Maps the three-state pool setting to one character: 1 to Y, 0 to N, 2 to B. loadInfo
		// maps these back, and here each case advances idx itself.
		int wsOutscanPoolItems = ws.getOutscanPoolItems();
		switch (wsOutscanPoolItems) {
			case 1:
				stmt.setString(idx++, "Y");
				break;
			case 0:
				stmt.setString(idx++, "N");
				break;
			case 2:
				stmt.setString(idx++, "B");
				break;
		}

		stmt.setString(idx++, (ws.isConfirmClosingClient() ? "Y" : "N"));
		stmt.setInt(idx++, ws.getPrintOrderForm());
		stmt.setString(idx++, (ws.isAllowScanContainers() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isAllowFreeOfChargeDeliv() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isKeyboardScannerAttached() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isPrintContainerSticker() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isMultiReadScannerAttached() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isCreateDelScanAtInscan() ? "Y" : "N"));
		stmt.setString(idx++, ws.getCurrentBatchNo());
		stmt.setDouble(idx++, ws.getCurrentBatchWeight());
		stmt.setString(idx++, ws.getTimezone());
		stmt.setInt(idx++, ws.getDelNotePrintAndProcessing());
		stmt.setLong(idx++, ws.getDefaultDeptNo());
		stmt.setString(idx++, ws.getDefaultWeighingCategCode());
		stmt.setString(idx++, (ws.isPrintCrSticker() ? "Y" : "N"));
		stmt.setString(idx++, ((ws.getFinalizingPackingNotes()) ? "Y" : "N"));

		if (ws.getStockRoom() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, ws.getStockRoom().getID());
		}

		stmt.setString(idx++, (ws.isDelNoteAllowDeliveryVariations() ? "Y" : "N"));
		// putUpDocuments is bound before ipaddress and portnumber to match the CREATE column list;
		// LOAD returns it after them.
		stmt.setInt(idx++, ws.getPutUpDocuments());
		stmt.setString(idx++, ws.getIPAddress());
		stmt.setInt(idx++, ws.getPortNumber());
		stmt.setLong(idx++, ws.getOutscanORPacks());
		// copydelnote is stored as 1/0, and loadInfo treats only 1 as true.
		stmt.setInt(idx++, ws.isAllowCopyDeliveryNote() ? 1 : 0);
		stmt.setInt(idx++, ws.getDelNoteAllPlantDepartments());
		if (ws.getSignalLightsSet() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, ws.getSignalLightsSet().getID());
		}
		if (ws.getReportServerCluster() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, ws.getReportServerCluster().getID());
		}
		stmt.setInt(idx++, ws.isConfirmMultiReadScans() ? 1 : 0);
		stmt.setLong(idx++, ws.getTagValidationInterval());
		stmt.setLong(idx++, ws.getTagValidationMaxBatchSize());
		stmt.setLong(idx++, ws.getMinimumTimeStableTagCount());
		stmt.setInt(idx++, ws.getMultiReadOperationMode());
		// An unset last special scan is stored as NULL; updateLastSpecialScan later rewrites this
		// column on its own.
		if (ws.getLastUsedSpecialScan() != null) {
			stmt.setLong(idx++, ws.getLastUsedSpecialScan().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setInt(idx++, ws.getSpecialScanStartup());
		stmt.setInt(idx++, ws.getDigitalOutputPortNumber());
		stmt.setInt(idx++, ws.getDigitalOutputCardNumber());
		stmt.setInt(idx++, ws.getDigitalOutputChannelNumber());
		stmt.setInt(idx++, ws.getSocketProtocol());
		stmt.setInt(idx++, ws.getGarmentBatchScan());
		stmt.setInt(idx++, ws.getCgpTableNumber());
		if (ws.getCgpDistrict() != null) {
			stmt.setLong(idx++, ws.getCgpDistrict().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		// CgpHiCare, like closeBatch further down, is bound as a byte, and loadInfo reads both
		// back with getByte.
		stmt.setByte(idx++, ws.getCgpHiCare());
		stmt.setFloat(idx++, ws.getCgpBoxVolume());
		stmt.setInt(idx++, ws.getCgpHiCareNrOfBoxes());
		stmt.setDouble(idx++, ws.getCgpWeightLevelMin());
		stmt.setDouble(idx++, ws.getCgpWeightLevelMax());
		stmt.setString(idx++, (ws.isCgpSoilReceiving() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isCgpCleanSortScan() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isCgpRouteCollection() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isCgpSealScan() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isCgpSealOutscan() ? "Y" : "N"));

		stmt.setByte(idx++, ws.getCloseBatch());
		stmt.setInt(idx++, ws.getPrintSortList());
		stmt.setInt(idx++, ws.getPrintClientDeliveryNote());
		stmt.setInt(idx++, ws.getPrintCompiledDelList());
		stmt.setInt(idx++, ws.getPrintCustomerSticker());
		stmt.setString(idx++, (ws.isDelProductFromCPL() ? "Y" : "N"));
		stmt.setString(idx++, (ws.isDelCirculatingInventories() ? "Y" : "N"));
		stmt.setInt(idx++, ws.getUhfClearScreenDelayTime());
		stmt.setInt(idx++, ws.getImageSize());
		stmt.setString(idx++, ws.getWebCamDriverName());
		stmt.setString(idx++, ws.getWebCamDeviceName());
		stmt.setString(idx++, ws.isPreferenceOpenLastUsed() ? "Y" : "N");
		stmt.setString(idx++, ws.isUnattendedUHFScanStation() ? "Y" : "N");
		stmt.setString(idx++, ws.isShowAtUHFMonitor() ? "Y" : "N");
		if (ws.getUhfConcentrator() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, ws.getUhfConcentrator().getID());
		}
		if (ws.getUnattendedScanTransactType() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, ws.getUnattendedScanTransactType().getID());
		}
		if (ws.getUnattendedScanTransactTypeKnt() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, ws.getUnattendedScanTransactTypeKnt().getID());
		}
		if (ws.getProductionProcessBuffer() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, ws.getProductionProcessBuffer().getID());
		}
		stmt.setString(idx++, ws.getRsSortingIPAddress());
		// The three sorting numbers are nullable Integers. A null one is stored as NULL, and
		// loadInfo turns NULL back into null, so "unset" stays distinct from 0.
		if (ws.getRsSortingPortNumber() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setInt(idx++, ws.getRsSortingPortNumber());
		}
		if (ws.getRsSortingRackNumber() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setInt(idx++, ws.getRsSortingRackNumber());
		}
		if (ws.getRsSortingErrorBoxNumber() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setInt(idx++, ws.getRsSortingErrorBoxNumber());
		}
		stmt.setString(idx++, (ws.isAutoCloseReportScr() ? "Y" : "N"));
		stmt.setInt(idx++, ws.getDelNoteAllowAddProducts());
		stmt.setString(idx++, ws.getPlcIPAddress());
		// The PLC port is bound without a null check, unlike the sorting numbers; loadInfo sets it
		// only when the column is not NULL.
		stmt.setInt(idx++, ws.getPlcPortNumber());
		stmt.setString(idx++, ((ws.isHideMPDNCancelButton()) ? "Y" : "N"));
		stmt.setString(idx++, ((ws.isHideMPDNEmailButton()) ? "Y" : "N"));
		stmt.setString(idx++, ((ws.isHideMPDNAssignlButton()) ? "Y" : "N"));
		if (ws.getLocalPrintServer() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, ws.getLocalPrintServer().getID());
		}
		// autoPrintCntSticker is stored as 1/0, while printStrapLabel, the last CREATE column, is
		// stored as Y/N.
		stmt.setInt(idx++, ws.isAutoPrintCntSticker() ? 1 : 0);
		stmt.setString(idx++, ws.isPrintStrapLabel() ? "Y" : "N");
		// The boolean result of execute is not used; a failing insert surfaces as the SQLException
		// thrown from here.
		stmt.execute();
		return ws.getID();
	}

	/**
	 * Binds the same values as create, in the same order but without the id, then the id as
	 * parameter 108 for the WHERE clause. The user and timestamp are refreshed on every store.
	 * Zero updated rows raise a NO_DATA_FOUND SQLException, so storing a workstation that no
	 * longer exists is reported instead of passing silently.
	 */
	@Override
	public void store(PreparedStatement stmt, Workstation obj, long sysUserID) throws Exception {

		Workstation ws = (Workstation) obj;
		int index = 1;
		stmt.setLong(index++, ws.getPlant().getID());
		stmt.setString(index++, ws.getCode());
		stmt.setString(index++, ws.getDescription());
		stmt.setString(index++, (ws.isDelNoteReqEmployeeNumber() ? "Y" : "N"));
		stmt.setLong(index++, ws.getBusinessUnit().getID());
		stmt.setInt(index++, ws.getDelNoteHistoryConsult());
		stmt.setString(index++, (ws.isDelNoteAllowAllProducts() ? "Y" : "N"));
		stmt.setString(index++, (ws.isDelNoteAddForCounting() ? "Y" : "N"));
		stmt.setString(index++, (ws.isDelNoteAddFromDelStd() ? "Y" : "N"));
		stmt.setDate(index++, (ws.getDateLastUsed()));
		stmt.setString(index++, (ws.isDelNoteRecordWeight() ? "Y" : "N"));
		stmt.setString(index++, (ws.isWeightChangePast() ? "Y" : "N"));
		stmt.setString(index++, (ws.isWeightChangeDate() ? "Y" : "N"));
		stmt.setString(index++, (ws.isWeightCreateInPastWeek() ? "Y" : "N"));
		stmt.setString(index++, (ws.isWeightRecEmployeeNo() ? "Y" : "N"));
		stmt.setString(index++, (ws.isWeightSoil() ? "Y" : "N"));
		stmt.setString(index++, (ws.isWeightOnlyProcessing() ? "Y" : "N"));
		if (ws.getPlantDepartment() != null) {
			stmt.setLong(index++, ws.getPlantDepartment().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}

		stmt.setString(index++, (ws.isAutomaticAddPrefix() ? "Y" : "N"));
		stmt.setString(index++, (ws.isTouchScreenConnected() ? "Y" : "N"));
		stmt.setString(index++, (ws.isStartClientMaximized() ? "Y" : "N"));
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// addOutscans and outscanORPacks are bound with setInt here and with setLong in create;
		// both target the same numeric columns.
		stmt.setInt(index++, ws.getAddOutscans());
		int wsOutscanPoolItems = ws.getOutscanPoolItems();
		// Unlike create, the cases bind at index without advancing it, and index moves on once
		// after the switch, which keeps every later bind in place whichever case ran.
		switch (wsOutscanPoolItems) {
			case 1:
				stmt.setString(index, "Y");
				break;
			case 0:
				stmt.setString(index, "N");
				break;
			case 2:
				stmt.setString(index, "B");
				break;
		}
		index++;
		stmt.setString(index++, (ws.isConfirmClosingClient() ? "Y" : "N"));
		stmt.setInt(index++, ws.getPrintOrderForm());
		stmt.setString(index++, (ws.isAllowScanContainers() ? "Y" : "N"));
		stmt.setString(index++, (ws.isAllowFreeOfChargeDeliv() ? "Y" : "N"));
		stmt.setString(index++, (ws.isKeyboardScannerAttached() ? "Y" : "N"));
		stmt.setString(index++, (ws.isPrintContainerSticker() ? "Y" : "N"));
		stmt.setString(index++, (ws.isMultiReadScannerAttached() ? "Y" : "N"));
		stmt.setString(index++, (ws.isCreateDelScanAtInscan() ? "Y" : "N"));
		stmt.setString(index++, ws.getCurrentBatchNo());
		stmt.setDouble(index++, ws.getCurrentBatchWeight());
		stmt.setString(index++, ws.getTimezone());
		stmt.setInt(index++, ws.getDelNotePrintAndProcessing());
		stmt.setLong(index++, ws.getDefaultDeptNo());
		stmt.setString(index++, ws.getDefaultWeighingCategCode());
		stmt.setString(index++, (ws.isPrintCrSticker() ? "Y" : "N"));
		stmt.setString(index++, ((ws.getFinalizingPackingNotes()) ? "Y" : "N"));
		if (ws.getStockRoom() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, ws.getStockRoom().getID());
		}
		stmt.setString(index++, (ws.isDelNoteAllowDeliveryVariations() ? "Y" : "N"));
		stmt.setInt(index++, ws.getPutUpDocuments());
		// Same order as the STORE SET list: putUpDocuments before ipaddress and portnumber.
		stmt.setString(index++, ws.getIPAddress());
		stmt.setInt(index++, ws.getPortNumber());
		stmt.setInt(index++, ws.getOutscanORPacks());
		stmt.setInt(index++, ws.isAllowCopyDeliveryNote() ? 1 : 0);
		stmt.setInt(index++, ws.getDelNoteAllPlantDepartments());

		if (ws.getSignalLightsSet() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, ws.getSignalLightsSet().getID());
		}

		if (ws.getReportServerCluster() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, ws.getReportServerCluster().getID());
		}

		stmt.setInt(index++, ws.isConfirmMultiReadScans() ? 1 : 0);
		stmt.setLong(index++, ws.getTagValidationInterval());
		stmt.setLong(index++, ws.getTagValidationMaxBatchSize());
		stmt.setLong(index++, ws.getMinimumTimeStableTagCount());
		stmt.setInt(index++, ws.getMultiReadOperationMode());
		if (ws.getLastUsedSpecialScan() != null) {
			stmt.setLong(index++, ws.getLastUsedSpecialScan().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setInt(index++, ws.getSpecialScanStartup());
		stmt.setInt(index++, ws.getDigitalOutputPortNumber());
		stmt.setInt(index++, ws.getDigitalOutputCardNumber());
		stmt.setInt(index++, ws.getDigitalOutputChannelNumber());
		stmt.setInt(index++, ws.getSocketProtocol());
		stmt.setInt(index++, ws.getGarmentBatchScan());
		stmt.setInt(index++, ws.getCgpTableNumber());
		if (ws.getCgpDistrict() != null) {
			stmt.setLong(index++, ws.getCgpDistrict().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setByte(index++, ws.getCgpHiCare());
		stmt.setFloat(index++, ws.getCgpBoxVolume());
		stmt.setInt(index++, ws.getCgpHiCareNrOfBoxes());
		stmt.setDouble(index++, ws.getCgpWeightLevelMin());
		stmt.setDouble(index++, ws.getCgpWeightLevelMax());
		stmt.setString(index++, (ws.isCgpSoilReceiving() ? "Y" : "N"));
		stmt.setString(index++, (ws.isCgpCleanSortScan() ? "Y" : "N"));
		stmt.setString(index++, (ws.isCgpRouteCollection() ? "Y" : "N"));
		stmt.setString(index++, (ws.isCgpSealScan() ? "Y" : "N"));
		stmt.setString(index++, (ws.isCgpSealOutscan() ? "Y" : "N"));

		stmt.setByte(index++, ws.getCloseBatch());
		stmt.setInt(index++, ws.getPrintSortList());
		stmt.setInt(index++, ws.getPrintClientDeliveryNote());
		stmt.setInt(index++, ws.getPrintCompiledDelList());
		stmt.setInt(index++, ws.getPrintCustomerSticker());
		stmt.setString(index++, (ws.isDelProductFromCPL() ? "Y" : "N"));
		stmt.setString(index++, (ws.isDelCirculatingInventories() ? "Y" : "N"));
		stmt.setInt(index++, ws.getUhfClearScreenDelayTime());
		stmt.setInt(index++, ws.getImageSize());
		stmt.setString(index++, ws.getWebCamDriverName());
		stmt.setString(index++, ws.getWebCamDeviceName());
		stmt.setString(index++, ws.isPreferenceOpenLastUsed() ? "Y" : "N");
		stmt.setString(index++, ws.isUnattendedUHFScanStation() ? "Y" : "N");
		stmt.setString(index++, ws.isShowAtUHFMonitor() ? "Y" : "N");
		if (ws.getUhfConcentrator() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, ws.getUhfConcentrator().getID());
		}
		if (ws.getUnattendedScanTransactType() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, ws.getUnattendedScanTransactType().getID());
		}
		if (ws.getUnattendedScanTransactTypeKnt() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, ws.getUnattendedScanTransactTypeKnt().getID());
		}
		if (ws.getProductionProcessBuffer() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, ws.getProductionProcessBuffer().getID());
		}
		stmt.setString(index++, ws.getRsSortingIPAddress());
		if (ws.getRsSortingPortNumber() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setInt(index++, ws.getRsSortingPortNumber());
		}
		if (ws.getRsSortingRackNumber() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setInt(index++, ws.getRsSortingRackNumber());
		}
		if (ws.getRsSortingErrorBoxNumber() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setInt(index++, ws.getRsSortingErrorBoxNumber());
		}
		stmt.setString(index++, (ws.isAutoCloseReportScr() ? "Y" : "N"));
		stmt.setInt(index++, ws.getDelNoteAllowAddProducts());
		stmt.setString(index++, ws.getPlcIPAddress());
		stmt.setInt(index++, ws.getPlcPortNumber());
		stmt.setString(index++, ((ws.isHideMPDNCancelButton()) ? "Y" : "N"));
		stmt.setString(index++, ((ws.isHideMPDNEmailButton()) ? "Y" : "N"));
		stmt.setString(index++, ((ws.isHideMPDNAssignlButton()) ? "Y" : "N"));
		if (ws.getLocalPrintServer() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, ws.getLocalPrintServer().getID());
		}
		stmt.setInt(index++, ws.isAutoPrintCntSticker() ? 1 : 0);
		stmt.setString(index++, ws.isPrintStrapLabel() ? "Y" : "N");
		// The workstation id is the last parameter and fills the WHERE clause of STORE.
		stmt.setLong(index++, obj.getID());

		int rows = stmt.executeUpdate();
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Reads the single WORKSTATION row chosen by the LOAD statement the caller prepared into obj.
	 * References are created holding only their id. Nullable foreign keys are tested with wasNull,
	 * so a NULL becomes a null reference rather than an object with id 0. If no row matches it
	 * throws a NO_DATA_FOUND SQLException, and it closes only the result set, leaving the
	 * statement to its caller.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Workstation obj) throws Exception {
		ResultSet rs = null;
		Workstation ws = (Workstation) obj;
		int idx = 1;
		// After binding the id, idx is 2, so reading starts at column 2 and skips workstation_id,
		// which obj already holds.
		stmt.setLong(idx++, ws.getID());

		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			ws.setPlant(new Plant(rs.getLong(idx++)));
			ws.setCode(rs.getString(idx++));
			ws.setDescription(rs.getString(idx++));
			// Flags read as "Y".equals(...) turn a NULL into false. Those read as
			// getString(...).equals("Y") further down expect their column to be non-null.
			ws.setDelNoteReqEmployeeNumber("Y".equals(rs.getString(idx++)));
			ws.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
			ws.setDelNoteHistoryConsult(rs.getInt(idx++));
			ws.setDelNoteAllowAllProducts("Y".equals(rs.getString(idx++)));
			ws.setDelNoteAddForCounting("Y".equals(rs.getString(idx++)));
			ws.setDelNoteAddFromDelStd("Y".equals(rs.getString(idx++)));
			ws.setDateLastUsed(rs.getDate(idx++));
			ws.setDelNoteRecordWeight("Y".equals(rs.getString(idx++)));
			ws.setWeightChangePast("Y".equals(rs.getString(idx++)));
			ws.setWeightChangeDate("Y".equals(rs.getString(idx++)));
			ws.setWeightCreateInPastWeek("Y".equals(rs.getString(idx++)));
			ws.setWeightRecEmployeeNo("Y".equals(rs.getString(idx++)));
			ws.setWeightSoil(rs.getString(idx++).equals("Y"));
			ws.setWeightOnlyProcessing(rs.getString(idx++).equals("Y"));
			// getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing plant
			// department from id 0; the same test repeats for every optional reference below.
			long id = rs.getLong(idx++);
			if (rs.wasNull()) {
				ws.setPlantDepartment(null);
			} else {
				ws.setPlantDepartment(new PlantDepartment(id));
			}
			ws.setAutomaticAddPrefix(rs.getString(idx++).equals("Y"));
			ws.setTouchScreenConnected(rs.getString(idx++).equals("Y"));
			ws.setStartClientMaximized(rs.getString(idx++).equals("Y"));
			ws.setSystemUserID(rs.getLong(idx++));
			ws.setTimestamp(rs.getTimestamp(idx++));

			ws.setAddOutscans(rs.getInt(idx++));
			// The stored character is upper-cased before matching, so y, n and b also map to 1, 0
			// and 2; any other value leaves the setting unchanged. The column must be non-null,
			// since toUpperCase is called on it directly.
			String wsOutscanPoolItems = rs.getString(idx++).toUpperCase();
			switch (wsOutscanPoolItems) {
				case "N":
					ws.setOutscanPoolItems(0);
					break;
				case "Y":
					ws.setOutscanPoolItems(1);
					break;
				case "B":
					ws.setOutscanPoolItems(2);
					break;
			}

			ws.setConfirmClosingClient(rs.getString(idx++).equals("Y"));
			ws.setPrintOrderForm(rs.getInt(idx++));
			ws.setAllowScanContainers(rs.getString(idx++).equals("Y"));
			ws.setAllowFreeOfChargeDeliv(rs.getString(idx++).equals("Y"));
			ws.setKeyboardScannerAttached(rs.getString(idx++).equals("Y"));
			ws.setPrintContainerSticker(rs.getString(idx++).equals("Y"));
			ws.setMultiReadScannerAttached(rs.getString(idx++).equals("Y"));
			ws.setCreateDelScanAtInscan(rs.getString(idx++).equals("Y"));
			ws.setCurrentBatchNo(rs.getString(idx++));
			ws.setCurrentBatchWeight(rs.getDouble(idx++));
			ws.setTimezone(rs.getString(idx++));
			ws.setDelNotePrintAndProcessing(rs.getInt(idx++));
			ws.setDefaultDeptNo(rs.getLong(idx++));
			ws.setDefaultWeighingCategCode(rs.getString(idx++));
			ws.setPrintCrSticker(rs.getString(idx++).equals("Y"));
			ws.setFinalizingPackingNotes(rs.getString(idx++).equals("Y"));
			long idStockroom = rs.getLong(idx++);
			if (rs.wasNull()) {
				ws.setStockRoom(null);
			} else {
				ws.setStockRoom(new StockRoom(idStockroom));
			}
			ws.setDelNoteAllowDeliveryVariations(rs.getString(idx++).equals("Y"));
			// LOAD returns ipaddress, portnumber and then putUpDocuments, so they are read in that
			// order, which is not the bind order used in create and store.
			ws.setIPAddress(rs.getString(idx++));
			ws.setPortNumber(rs.getInt(idx++));
			ws.setPutUpDocuments(rs.getInt(idx++));
			ws.setOutscanORPacks(rs.getInt(idx++));
			// For the 1/0 columns copydelnote, confirmmultireadscans and autoPrintCntSticker, only
			// 1 counts as true.
			ws.setAllowCopyDeliveryNote(rs.getInt(idx++) == 1);
			ws.setDelNoteAllPlantDepartments(rs.getInt(idx++));
			long idSignal = rs.getLong(idx++);
			if (rs.wasNull()) {
				ws.setSignalLightsSet(null);
			} else {
				ws.setSignalLightsSet(new SignalLightsSet(idSignal));
			}

			long idReportServ = rs.getLong(idx++);
			if (rs.wasNull()) {
				ws.setReportServerCluster(null);
			} else {

				ws.setReportServerCluster(new ReportServerCluster(idReportServ));
			}

			ws.setConfirmMultiReadScans(rs.getInt(idx++) == 1);
			ws.setTagValidationInterval(rs.getLong(idx++));
			ws.setTagValidationMaxBatchSize(rs.getLong(idx++));
			ws.setMinimumTimeStableTagCount(rs.getLong(idx++));
			ws.setMultiReadOperationMode(rs.getInt(idx++));

			long idSpecialScan = rs.getLong(idx++);
			if (rs.wasNull()) {
				ws.setLastUsedSpecialScan(null);
			} else {
				ws.setLastUsedSpecialScan(new SpecialScan(idSpecialScan));
			}

			ws.setSpecialScanStartup(rs.getInt(idx++));
			ws.setDigitalOutputPortNumber(rs.getInt(idx++));
			ws.setDigitalOutputCardNumber(rs.getInt(idx++));
			ws.setDigitalOutputChannelNumber(rs.getInt(idx++));
			ws.setSocketProtocol(rs.getInt(idx++));
			ws.setGarmentBatchScan(rs.getInt(idx++));
			ws.setCgpTableNumber(rs.getInt(idx++));
			long idCgpDistrict = rs.getLong(idx++);
			if (rs.wasNull()) {
				ws.setCgpDistrict(null);
			} else {
				ws.setCgpDistrict(new District(idCgpDistrict));
			}
			ws.setCgpHiCare(rs.getByte(idx++));
			ws.setCgpBoxVolume(rs.getFloat(idx++));
			ws.setCgpHiCareNrOfBoxes(rs.getInt(idx++));
			ws.setCgpWeightLevelMin(rs.getDouble(idx++));
			ws.setCgpWeightLevelMax(rs.getDouble(idx++));
			ws.setCgpSoilReceiving(rs.getString(idx++).equals("Y"));
			ws.setCgpCleanSortScan(rs.getString(idx++).equals("Y"));
			ws.setCgpRouteCollection(rs.getString(idx++).equals("Y"));
			ws.setCgpSealScan(rs.getString(idx++).equals("Y"));
			ws.setCgpSealOutscan(rs.getString(idx++).equals("Y"));
			ws.setCloseBatch(rs.getByte(idx++));
			ws.setPrintSortList(rs.getInt(idx++));
			ws.setPrintClientDeliveryNote(rs.getInt(idx++));
			ws.setPrintCompiledDelList(rs.getInt(idx++));
			ws.setPrintCustomerSticker(rs.getInt(idx++));
			ws.setDelProductFromCPL("Y".equals(rs.getString(idx++)));
			ws.setDelCirculatingInventories("Y".equals(rs.getString(idx++)));
			ws.setUhfClearScreenDelayTime(rs.getInt(idx++));
			ws.setImageSize(rs.getInt(idx++));
			ws.setWebCamDriverName(rs.getString(idx++));
			ws.setWebCamDeviceName(rs.getString(idx++));
			ws.setPreferenceOpenLastUsed("Y".equals(rs.getString(idx++)));
			ws.setUnattendedUHFScanStation("Y".equals(rs.getString(idx++)));
			ws.setShowAtUHFMonitor("Y".equals(rs.getString(idx++)));
			long idUhfConcentrator = rs.getLong(idx++);
			if (rs.wasNull()) {
				ws.setUhfConcentrator(null);
			} else {
				ws.setUhfConcentrator(new UHFConcentrator(idUhfConcentrator));
			}
			long idUnattendedTransactType = rs.getLong(idx++);
			if (rs.wasNull()) {
				ws.setUnattendedScanTransactType(null);
			} else {
				ws.setUnattendedScanTransactType(new TransactionType(idUnattendedTransactType));
			}
			long idUnattendedTransactTypeknt = rs.getLong(idx++);
			if (rs.wasNull()) {
				ws.setUnattendedScanTransactTypeKnt(null);
			} else {
				ws.setUnattendedScanTransactTypeKnt(new TransactionType(idUnattendedTransactTypeknt));
			}
			long idProductionProcessBuffer = rs.getLong(idx++);
			if (rs.wasNull()) {
				ws.setProductionProcessBuffer(null);
			} else {
				ws.setProductionProcessBuffer(new ProductionProcessBuffer(idProductionProcessBuffer));
			}
			ws.setRsSortingIPAddress(rs.getString(idx++));
			// number is reused for the three nullable sorting values; each wasNull check refers to
			// the getInt just before it.
			int number = rs.getInt(idx++);
			if (rs.wasNull()) {
				ws.setRsSortingPortNumber(null);
			} else {
				ws.setRsSortingPortNumber(number);
			}
			number = rs.getInt(idx++);
			if (rs.wasNull()) {
				ws.setRsSortingRackNumber(null);
			} else {
				ws.setRsSortingRackNumber(number);
			}
			number = rs.getInt(idx++);
			if (rs.wasNull()) {
				ws.setRsSortingErrorBoxNumber(null);
			} else {
				ws.setRsSortingErrorBoxNumber(number);
			}

			ws.setAutoCloseReportScr("Y".equals(rs.getString(idx++)));
			ws.setDelNoteAllowAddProducts(rs.getInt(idx++));

			String plcIPAddres = rs.getString(idx++);
			if (rs.wasNull()) {
				ws.setPlcIPAddress(null);
			} else {
				ws.setPlcIPAddress(plcIPAddres);
			}

			// When the PLC port is NULL the setter is skipped, so the object keeps the port it
			// already had.
			int plcPortNumber = rs.getInt(idx++);

			if (!rs.wasNull()) {
				ws.setPlcPortNumber(plcPortNumber);
			}

			ws.setHideMPDNCancelButton("Y".equals(rs.getString(idx++)));
			ws.setHideMPDNEmailButton("Y".equals(rs.getString(idx++)));
			ws.setHideMPDNAssignlButton("Y".equals(rs.getString(idx++)));

			// The OS columns come just before LOCALPRINTSERVER_ID in LOAD, so they are read here
			// and not at the end.
			ws.setOperatingSystem(rs.getString(idx++));
			ws.setOsArchitecture(rs.getInt(idx++));
			ws.setMaxMemory(rs.getLong(idx++));
			long idLocalPrintServer = rs.getLong(idx++);
			if (rs.wasNull()) {
				ws.setLocalPrintServer(null);
			} else {
				ws.setLocalPrintServer(new LocalPrintServer(idLocalPrintServer));
			}

			ws.setAutoPrintCntSticker(rs.getInt(idx++) == 1);
			ws.setPrintStrapLabel("Y".equals(rs.getString(idx++)));
		} finally {
			// Only the result set is closed here; the statement stays with the caller that
			// prepared it.
			DbUtils.close(rs);
		}
	}

	/**
	 * Fills in what loadInfo left as ids. The five child collections and the special scans are
	 * loaded by workstation id. The HF reader configuration is looked up for the workstation. Each
	 * reference that is set gets its own data loaded. The business unit is loaded with no null
	 * check, so it must already be set. Child lists replace whatever the object held before.
	 */
	@Override
	public void loadDetails(Workstation obj) throws ServerArchipelException {
		Workstation ws = (Workstation) obj;
		ws.setComportConfigurations(genericLoadAll(ws.getID(), ComportConfiguration.class));
		ws.setFormPrintConfigurations(genericLoadAll(ws.getID(), FormPrintConfiguration.class));
		ws.setWorkstationUHFReaders(genericLoadAll(ws.getID(), WorkstationUHFReader.class));
		ws.setWorkstationLabelPrinters(genericLoadAll(ws.getID(), WorkstationPrinter.class));
		ws.setPrinterPerWorkstation(genericLoadAll(ws.getID(), PrinterPerWorkstation.class));

		// The lookup result is stored even when it is null, which clears any configuration the
		// object held.
		ws.setHfReaderConfiguration(this.pdHFReaderConfiguration.findHFConfigurationForWorkstation(ws));

		if (ws.getStockRoom() != null)
			genericLoad(ws.getStockRoom());
		if (ws.getSignalLightsSet() != null) {
			genericLoadInfo(ws.getSignalLightsSet());
		}
		genericLoadInfo(ws.getBusinessUnit());

		if (ws.getReportServerCluster() != null) {
			genericLoadInfo(ws.getReportServerCluster());
		}

		if (ws.getLocalPrintServer() != null) {
			genericLoadInfo(ws.getLocalPrintServer());
		}
		ws.setWorkstationSpecialScans(genericLoadAll(ws.getID(), WorkstationSpecialScans.class));

		if (ws.getCgpDistrict() != null) {
			genericLoadInfo(ws.getCgpDistrict());
		}

		if (ws.getPlantDepartment() != null) {
			genericLoadInfo(ws.getPlantDepartment());
		}

		if (ws.getPlant() != null) {
			genericLoadInfo(ws.getPlant());
		}

		if (ws.getUhfConcentrator() != null) {
			genericLoadInfo(ws.getUhfConcentrator());
		}

		if (ws.getUnattendedScanTransactType() != null) {
			genericLoadInfo(ws.getUnattendedScanTransactType());
		}

		if (ws.getUnattendedScanTransactTypeKnt() != null) {
			genericLoadInfo(ws.getUnattendedScanTransactTypeKnt());
		}

		if (ws.getProductionProcessBuffer() != null) {
			genericLoadInfo(ws.getProductionProcessBuffer());
		}

	}

	/**
	 * Translates a selection-criteria property into a qualified column for the generic where
	 * fragment. The prefixes a, b and c are the WORKSTATION, BUSINESSUNIT and PLANT aliases of
	 * getCollection; getAllWorkstationsForComboBox defines only a. Matching is exact and
	 * case-sensitive, and any other name throws IllegalArgumentException: "code" gives a.code,
	 * while "Code" throws.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("plant"))
			return "a.PLANT_ID";
		if (property.equals("businessunit"))
			return "a.businessunit_id";
		if (property.equals("code"))
			return "a.code";
		if (property.equals("description"))
			return "a.description";
		if (property.equals("bu_description"))
			return "b.description";
		if (property.equals("bu_code"))
			return "b.code";
		if (property.equals("plant_name"))
			return "c.name";
		if (property.equals("cgptablenumber"))
			return "a.cgptablenumber";
		if (property.equals("cgpboxvolume"))
			return "a.cgpboxvolume";
		if (property.equals("cgpdistrict_id"))
			return "a.cgpdistrict_id";

		throw new IllegalArgumentException("Wrong property : " + property);

	}

	/**
	 * Returns -1 without querying for an id of 0 or less, and also returns -1 when no row exists
	 * or when the handler returns after an error. A NULL plant department yields 0, because
	 * getLong maps SQL NULL to 0. Errors while closing also go to the handler.
	 */
	@Override
	public long getPlantDepartmentIdForWorkstation(long workstationId) throws ServerArchipelException {
		if (workstationId <= 0)
			return -1;

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long plantDepartmentId = -1;

		try {
			conn = Transaction.getConnection();
			String sqlStatement = "SELECT w.plantdepartment_id FROM workstation w WHERE w.workstation_id = ?";
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, workstationId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				plantDepartmentId = rs.getLong(1);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return plantDepartmentId;
	}

	/**
	 * Proposes the next numeric code: the largest code that ISNUMERIC accepts, plus 1, with every
	 * other code counted as 0. For codes 7, 12 and A1 the result is 13; with only non-numeric
	 * codes it is 1. With an empty table MAX is NULL, NULL + 1 stays NULL, and getLong gives 0.
	 * Unlike most methods here, errors are rethrown to the caller; the locale's bundle supplies
	 * the no-data message.
	 */
	@Override
	public long getLastCandidateWorkstationIdentifier(Locale locale) throws Exception {

		ABSResourceBundle res = ABSResourceBundle.getBundle("PersistenceDelegateMessages_Res", locale);
		String sqlSelect = null;

		sqlSelect = "select MAX(case ISNUMERIC(code) WHEN 1 THEN to_number(code) ELSE 0 END)+1 from workstation";

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		long lastWorkstationNumber = 0L;

		try {
			conn = Transaction.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlSelect);
			if (!rs.next()) {
				throw new ExhaustedResultSetException(res.getString("No_data_found"));
			}
			lastWorkstationNumber = rs.getLong(1);
		} catch (Exception ex) {
			throw ex;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lastWorkstationNumber;
	}

	/**
	 * Looks the code up in the CODE column, not by computer name.
	 */
	@Override
	public PersistentObject getWorkstation(String code) throws ServerArchipelException {
		return getWorkstation(code, false);
	}

	/**
	 * Delegates with fromLogin set to false.
	 */
	@Override
	public PersistentObject getWorkstation(String code, boolean searchSettingsByComputerName)
			throws ServerArchipelException {
		return getWorkstation(code, searchSettingsByComputerName, false);
	}

	/**
	 * Resolves a code to a loaded workstation and reuses the transaction cache when caching is on.
	 * It matches upper(CODE), or upper(DESCRIPTION) when searchSettingsByComputerName is set,
	 * against the upper-cased argument, then runs load on the found id. Cache errors are only
	 * logged. A NullPointerException, for example from a null code, makes it return null; a
	 * ServerArchipelException is rethrown; other exceptions go to the handler with a retrieval
	 * message.
	 */
	@Override
	public PersistentObject getWorkstation(String code, boolean searchSettingsByComputerName, boolean fromLogin)
			throws ServerArchipelException {
		// Example key: code ws01 without computer-name search gives "#class
		// obvatia.dal.applicationaccess.PDWorkstation#ws01#false#". The code is not upper-cased in
		// the key, so ws01 and WS01 get separate cache entries although they find the same row.
		Object cacheKey = new StringBuilder().append("#").append(PDWorkstation.class).append("#").append(code)
				.append("#").append(searchSettingsByComputerName).append("#").toString();
		try {
			// Cache 5 of the current transaction's cache manager is consulted only while
			// Transaction.isCaching() is true.
			if (Transaction.isCaching()
					&& AppServer.getCurrentTransaction().getCacheManager().getCache(5).isCached(cacheKey)) {
				return (Workstation) AppServer.getCurrentTransaction().getCacheManager().getCache(5).get(cacheKey);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLogOnly(ex.toString());
		}

		try {
			long idWorkstation = 0;

			if (searchSettingsByComputerName) {
				idWorkstation = HelperService.getIDByCode("WORKSTATION", "upper(DESCRIPTION)", "WORKSTATION_ID",
						code.toUpperCase());
			} else
				idWorkstation = HelperService.getIDByCode("WORKSTATION", "upper(CODE)", "WORKSTATION_ID",
						code.toUpperCase());

			Workstation ws = new Workstation(idWorkstation);
			this.load(ws);

			try {
				// Caches the loaded workstation under the key built above, so a later call with
				// the same code and flag returns it without running the lookup and load again.
				if (Transaction.isCaching()) {
					AppServer.getCurrentTransaction().getCacheManager().getCache(5).addToCache(cacheKey, ws);
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.addToLogOnly(ex.toString());
			}

			return ws;
		} catch (NullPointerException e) {
		} catch (ServerArchipelException sae) {
			throw sae;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, this.getResourceBundle().getString("Fail_to_retrieve_the"));
		}

		return null;
	}

	/**
	 * Builds a new CountInfo from LOAD_COUNT_INFO by column position. A missing row throws
	 * NO_DATA_FOUND inside the try, so it reaches ExceptionHandlerServer like any other error, and
	 * null is returned if the handler returns. getInt and getLong turn NULL totals into 0.
	 */
	@Override
	public CountInfo getCountInfo(long workStationID) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(this.LOAD_COUNT_INFO);
			stmt.setLong(1, workStationID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			CountInfo ci = new CountInfo();
			ci.setWorkStationID(workStationID);
			ci.setCountDate(rs.getDate(1));

			ci.setBatchTotal(rs.getInt(2));
			ci.setDayTotal(rs.getLong(3));
			ci.setCurrentBatchNo(rs.getString(4));
			ci.setCurrentBatchWeight(rs.getDouble(5));
			return ci;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null)
					rs.close();
				DbUtils.close(stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return null;
	}

	/**
	 * Writes the counters from ci back to ci's workstation and stamps the session user and current
	 * time. No row count is checked, so an unknown id changes nothing and raises nothing.
	 */
	@Override
	public void updateCountInfo(CountInfo ci) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(this.STORE_COUNT_INFO);

			stmt.setDate(1, ci.getCountDate());
			stmt.setInt(2, ci.getBatchTotal());
			stmt.setLong(3, ci.getDayTotal());
			stmt.setLong(4, this.getSysUserID());
			stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
			stmt.setString(6, ci.getCurrentBatchNo());
			stmt.setDouble(7, ci.getCurrentBatchWeight());
			stmt.setLong(8, ci.getWorkStationID());
			stmt.execute();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Sets the last-used date and the audit timestamp to the server's current time, taken from two
	 * separate clock reads, and records the session user. The workstation does not need to be
	 * loaded first.
	 */
	@Override
	public void updateDateLastUsed(long workstationID) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(
					"update WORKSTATION set DATELASTUSED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKSTATION_ID = ?");
			stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(2, this.getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, workstationID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * True when at least one COM port configuration of the workstation points to a serial device
	 * whose type is SRT. Errors go to the handler, and the result is false if it returns.
	 */
	@Override
	public boolean isSortingSystemAtached(long workstationID) throws ServerArchipelException {
		Connection con;
		PreparedStatement stmt = null;
		String sqlStatement = null;
		ResultSet rs = null;

		try {
			con = Transaction.getConnection();
			sqlStatement = "select a.comportconfiguration_id from comportconfiguration a,serialdevice b where a.workstation_id = ? and a.serialdevice_id = b.serialdevice_id and b.devicetype = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workstationID);
			stmt.setString(2, "SRT");

			rs = stmt.executeQuery();
			if (!rs.next())
				return false;

			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Returns the code of a workstation in the plant. If the plant has none, or the first code
	 * returned is NULL, it returns the smallest code among all workstations. The first query has
	 * no ORDER BY, so with several workstations the database decides which comes first. On an
	 * empty table MIN still returns one row holding NULL, so the result is null rather than "".
	 */
	@Override
	public String getFirstWorkstationCode(long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;

		try {
			Connection con = Transaction.getConnection();
			sqlStatement = "select w.code from workstation w where w.plant_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plantID);

			rs = stmt.executeQuery();
			if (rs.next() && rs.getString(1) != null) {
				return rs.getString(1);
			}

			// The first result and statement are closed before the variables are reassigned,
			// because finally only closes what they hold last.
			DbUtils.close(rs, stmt);

			sqlStatement = "select min(w.code) from workstation w";

			stmt = con.prepareStatement(sqlStatement);

			rs = stmt.executeQuery();
			if (!rs.next())
				return "";

			return rs.getString(1);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return "";
	}

	/**
	 * Sums the quantities of the workstation's OR label rows. With no rows SUM gives NULL, and
	 * getInt turns that into 0.
	 */
	@Override
	public int getNoOfPrintingLabelsPerWorkstation(long workstationID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;

		try {
			Connection con = Transaction.getConnection();
			sqlStatement = "select sum(orlw.quantity) from orlabelsperworkstation orlw where orlw.workstation_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workstationID);

			rs = stmt.executeQuery();
			if (!rs.next())
				return 0;

			return rs.getInt(1);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return 0;
	}

	/**
	 * Removes every OR label row of the workstation, whatever its product or delivery point; the
	 * number of deleted rows is not checked.
	 */
	@Override
	public void deleteOrLabelsPerWorkstation(long workstationID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		String sqlStatement = null;

		try {
			Connection con = Transaction.getConnection();
			sqlStatement = "delete from orlabelsperworkstation orlw where orlw.workstation_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workstationID);

			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Same as the two-argument form with -1, which matches and inserts rows whose delivery point
	 * is NULL.
	 */
	public void updateORLabelsPerWorkstation(List<DTOOrLabelsPerWorkstation> rows) throws ServerArchipelException {
		updateORLabelsPerWorkstation(rows, -1L);
	}

	/**
	 * Adds each DTO's quantity to the matching OR label row, or inserts a row when none matches. A
	 * row is identified by the DTO's workstation, product, size definition and finishing method,
	 * plus the delivery point argument, which applies to every DTO; a value of 0 or less means
	 * NULL. Example: an existing 3 plus a DTO's 2 gives 5, and an unmatched DTO inserts 2.
	 * Duplicate keys in rows add up, because each write is seen by the next select.
	 */
	@Override
	public void updateORLabelsPerWorkstation(List<DTOOrLabelsPerWorkstation> rows, long deliveryPointID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		PreparedStatement stmt3 = null;
		String sqlStatement = null;
		ResultSet rs = null;

		try {
			sqlStatement = "select orlw.quantity from orlabelsperworkstation orlw\n"
					+ " where orlw.workstation_id = ?    and orlw.product_id = ?    and orlw.sizedefinition_id = ?    and orlw.finishingmethod_id = ? ";
			// The delivery-point condition is chosen once for the whole batch, so the select and
			// the update carry one extra placeholder when deliveryPointID > 0.
			if (deliveryPointID > 0)
				sqlStatement += " and orlw.deliverypoint_id = ?";
			else
				sqlStatement += " and orlw.deliverypoint_id is NULL";

			// The three statements are prepared once and reused for every DTO, with
			// clearParameters before each rebind.
			stmt1 = con.prepareStatement(sqlStatement);

			String sqlStatement2 = "update orlabelsperworkstation orlw set orlw.quantity = ? , systemuser_id =?,  timestamp =? "
					+
					" where orlw.workstation_id = ?    and orlw.product_id = ?    and orlw.sizedefinition_id = ?    and orlw.finishingmethod_id = ? ";

			if (deliveryPointID > 0)
				sqlStatement2 += " and orlw.deliverypoint_id = ?";
			else
				sqlStatement2 += " and orlw.deliverypoint_id is NULL";

			stmt2 = con.prepareStatement(sqlStatement2);
			String sqlStatement3 = "insert into orlabelsperworkstation orlw(workstation_id,product_id,sizedefinition_id,quantity,finishingmethod_id, systemuser_id, timestamp, deliverypoint_id) values (?,?,?,?,?,?,?,?)";

			stmt3 = con.prepareStatement(sqlStatement3);

			double quant;
			int index;
			for (DTOOrLabelsPerWorkstation label : rows) {
				int j = 1;
				stmt1.clearParameters();
				stmt1.setLong(j++, label.getWorkstationID());
				stmt1.setLong(j++, label.getProductID());
				stmt1.setLong(j++, label.getSizeDefinitionID());
				stmt1.setLong(j++, label.getFinishingMethodID());
				if (deliveryPointID > 0)
					stmt1.setLong(j++, deliveryPointID);
				rs = stmt1.executeQuery();
				if (rs.next()) {
					// existing row: add to its quantity
					quant = rs.getDouble(1);
					index = 1;
					stmt2.clearParameters();
					stmt2.setDouble(index++, quant + label.getQuantity());
					// The updating user comes from the session's profile, while most other updates
					// in this class use getSysUserID.
					stmt2.setLong(index++, this.getSession().getSysUserProfile().getID());
					stmt2.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
					stmt2.setLong(index++, label.getWorkstationID());
					stmt2.setLong(index++, label.getProductID());
					stmt2.setLong(index++, label.getSizeDefinitionID());
					stmt2.setLong(index++, label.getFinishingMethodID());
					if (deliveryPointID > 0)
						stmt2.setLong(index++, deliveryPointID);
					stmt2.executeUpdate();
				} else {
					index = 1;
					stmt3.clearParameters();
					stmt3.setLong(index++, label.getWorkstationID());
					stmt3.setLong(index++, label.getProductID());
					stmt3.setLong(index++, label.getSizeDefinitionID());
					stmt3.setDouble(index++, label.getQuantity());
					stmt3.setLong(index++, label.getFinishingMethodID());
					stmt3.setLong(index++, this.getSession().getSysUserProfile().getID());
					stmt3.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
					// The insert always binds its eighth value: the delivery point, or NULL when
					// none was given.
					if (deliveryPointID > 0)
						stmt3.setLong(index++, deliveryPointID);
					else
						stmt3.setNull(index++, Types.NUMERIC);
					stmt3.executeUpdate();
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Each resource is closed only if it was created, and a failure while closing also
			// goes to the handler.
			try {
				if (rs != null)
					rs.close();
				if (stmt1 != null)
					stmt1.close();
				if (stmt2 != null)
					stmt2.close();
				if (stmt3 != null)
					stmt3.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Builds one SignalLightsPosition for each light position of the workstation's signal lights
	 * set, carrying every event and flag of that position. A workstation without a set, or a set
	 * without components, gives an empty list.
	 */
	@Override
	public ArrayList<SignalLightsPosition> getSignalsComponentsPerWS(long workstationID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		ResultSet rs = null;
		ArrayList<SignalLightsPosition> signalsComponents = new ArrayList<SignalLightsPosition>();
		try {
			sqlStatement = "select distinct sc.position, sc.event, f.flag_id, f.code \n" +
					"  from workstation    ws,\n" +
					"       signallightsset  ss,\n" +
					"       signallightssetcomponent sc   \n" +
					"\t\t\t left outer join ( signallightssetcomponentflag scf \n" +
					"       left outer join   flag   f on  f.flag_id = scf.flag_id)\n" +
					"       on sc.signallightssetcomponent_id = scf.signallightssetcomponent_id\n" +
					" where ws.signallightsset_id = ss.signallightsset_id\n" +
					"   and ss.signallightsset_id = sc.signallightsset_id and ws.workstation_id = ? " +
					" order by sc.position, sc.event";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, workstationID);
			rs = stmt.executeQuery();
			// positionPrev holds the position of the current object. The first row, or a row with
			// a different position, starts a new object, which is added to the list once.
			short positionPrev = 0;
			SignalLightsPosition slp = null;
			while (rs.next()) {
				if (slp == null || positionPrev != rs.getShort(1)) {
					positionPrev = rs.getShort(1);
					slp = new SignalLightsPosition();
					slp.setPosition(positionPrev);
					signalsComponents.add(slp);
				}

				// addEvents is called for every row, so an event with several flags is passed once
				// per flag. Flags come only from rows with a non-NULL flag_id, since the outer
				// joins also keep components that have no flag.
				slp.addEvents(rs.getInt(2));
				long flagID = rs.getLong(3);
				if (!rs.wasNull()) {
					slp.addFlags(new Flag(flagID, rs.getString(4)));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return signalsComponents;
	}

	/**
	 * Lists workstations with only id, code and description for a selection list. Two special
	 * conditions are taken out of sc before the generic fragment is built: excludedItems, a list
	 * of Long ids to leave out, and plantID, a Long to restrict to. removeCondition changes the
	 * caller's sc, so those two conditions are gone if the same criteria are reused. Generic
	 * conditions must name a. columns, because this query defines no other alias.
	 */
	@Override
	public ArrayList<Workstation> getAllWorkstationsForComboBox(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		ResultSet rs = null;
		ArrayList<Workstation> collection = new ArrayList<Workstation>();
		try {

			ArrayList<?> IDs = null;
			SelectionCriteria.ConditionObject co;
			long plantID = -1L;

			// WHERE 0=0 lets each optional condition below be appended with AND.
			sqlStatement = "SELECT a.workstation_id, a.code, a.description FROM workstation a WHERE 0=0 ";

			if (sc != null) {
				co = sc.getConditionForField("excludedItems");
				if (co != null) {
					IDs = (ArrayList<?>) co.value;
					sc.removeCondition(co);
				}
				if (IDs != null && IDs.size() > 0) {
					// The helper must emit one placeholder per excluded id, because the loop below
					// binds exactly IDs.size() Long values in list order.
					sqlStatement = sqlStatement + " AND "
							+ ABSUtil.prepareConditionsForSqlNotInSplitted("a.workstation_id", IDs.size(), 999);
				}

				co = sc.getConditionForField("plantID");
				if (co != null) {
					plantID = ((Long) co.value).longValue();
					sc.removeCondition(co);
				}

				if (plantID > 0) {
					sqlStatement = sqlStatement + " AND a.plant_id = ? ";
				}
			}

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			// Bind order follows the order the conditions were appended: excluded ids, then the
			// plant, then the generic variables starting at the next free index.
			int index = 1;

			if (IDs != null) {
				for (Object id : IDs)
					stmt.setLong(index++, ((Long) id));
			}

			if (plantID > 0) {
				stmt.setLong(index++, plantID);
			}

			if (sqlWhere != null) {
				this.doBindVariables(index, stmt, sc);
			}

			rs = stmt.executeQuery();
			int idx;
			Workstation ws;
			while (rs.next()) {

				idx = 1;
				long id = rs.getLong(idx++);
				ws = new Workstation(id);
				ws.setCode(rs.getString(idx++));
				ws.setDescription(rs.getString(idx++));

				collection.add(ws);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return collection;
	}

	/**
	 * Returns a workstation holding only its last used special scan and startup setting, or null
	 * when the id has no row. The special scan is fetched through pdWorkstationSpecialScans only
	 * when the column is not NULL.
	 */
	@Override
	public Workstation getWorkstationForSpecialScan(long workstationID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		ResultSet rs = null;
		Workstation workStation = null;

		try {
			sqlStatement = "select ws.lastspecialscans_id, ws.specialscanstartup\n" +
					"from workstation ws\n" +
					"where ws.workstation_id = ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, workstationID);

			rs = stmt.executeQuery();
			int idx = 1;
			long id = -1;
			if (rs.next()) {
				workStation = new Workstation(workstationID);
				id = rs.getLong(idx++);
				if (!rs.wasNull()) {
					workStation.setLastUsedSpecialScan(this.pdWorkstationSpecialScans.getSpecialScan(id));
				}

				workStation.setSpecialScanStartup(rs.getInt(idx++));
			}

			return workStation;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return workStation;
	}

	/**
	 * Records the last used special scan, where an id of 0 or less clears it to NULL, and updates
	 * the audit user and timestamp.
	 */
	@Override
	public void updateLastSpecialScan(long workstationID, long specialScanID) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		int idx = 1;
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(
					"update WORKSTATION set LASTSPECIALSCANS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKSTATION_ID = ?");

			if (specialScanID <= 0) {
				stmt.setNull(idx++, Types.NUMERIC);
			} else
				stmt.setLong(idx++, specialScanID);

			stmt.setLong(idx++, this.getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, workstationID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Releases every work order marked as in process at this workstation by clearing both the
	 * workstation and start-time columns. The statement may run for at most 5 seconds. A timeout
	 * is only logged, so the caller carries on; other errors go to the handler.
	 */
	@Override
	public void unblockAllWOinProcessAtWorkstation(long workstationID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "update WORKORDER WO\n" +
					"   set WO.INPROCESSATWORKSTATION_ID = ?, WO.INPROCESSSTARTED = ?\n" +
					" where WO.INPROCESSATWORKSTATION_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setQueryTimeout(5);

			int idx = 1;
			stmt.setNull(idx++, Types.NUMERIC);
			stmt.setNull(idx++, Types.TIMESTAMP);
			stmt.setLong(idx++, workstationID);
			stmt.executeUpdate();
		} catch (SQLTimeoutException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,
					"Query to release the workorder from the workstation timed out: " + ex.getMessage());
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * True when any mobile device names this workstation as its packing assistant workstation.
	 */
	@Override
	public boolean isWorkstationAssignedToPDA(long workstationID) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = Transaction.getConnection();
			String sqlStatement = "select md.mobiledevice_id" +
					"  from mobiledevice md" +
					"  where md.packingassistantworkstation_id = ? ";

			stmt = conn.prepareStatement(sqlStatement);

			stmt.setLong(1, workstationID);

			rs = stmt.executeQuery();

			if (!rs.next()) {
				return false;
			}
			return true;

		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
			DbUtils.close(rs);
		}

		return false;

	}

	/**
	 * Returns a two-element list [code, description] for the workstation, or an empty list when
	 * the id has no row; either element may be null.
	 */
	@Override
	public ArrayList<String> getWorkstationCodeAndDescription(long workstationID) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<String> al = new ArrayList<String>();
		try {
			conn = Transaction.getConnection();

			String sqlStatement = "select ws.code, ws.description\n" +
					"  from workstation ws\n" +
					" where ws.workstation_id = ?\n";

			stmt = conn.prepareStatement(sqlStatement);

			stmt.setLong(1, workstationID);

			rs = stmt.executeQuery();

			if (rs.next()) {

				String code = rs.getString(1);
				String description = rs.getString(2);
				al.add(code);
				al.add(description);
			}

			return al;

		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
			DbUtils.close(rs);
		}

		return al;
	}

	/**
	 * Passes -1 so that the count covers the whole plant.
	 */
	@Override
	public int getNoOfWorkstationsWithPaterNoster(long plantID) throws ServerArchipelException {
		return getNoOfWorkstationsWithPaterNoster(plantID, -1L);
	}

	/**
	 * Counts rows of the plant's workstations joined to COM port configurations whose serial
	 * device has one fixed brand type. A workstationID of 0 or more narrows the count to that
	 * workstation; -1 counts the whole plant. Each matching configuration counts once, so a
	 * workstation with two such devices adds 2. The result is -1 after an error if the handler
	 * returns.
	 */
	@Override
	public int getNoOfWorkstationsWithPaterNoster(long plantID, long workstationID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = "select count(ws.workstation_id) " +
				"  from workstation ws, comportconfiguration cc, serialdevice sd " +
				" where ws.workstation_id = cc.workstation_id " +
				"   and cc.serialdevice_id = sd.serialdevice_id " +
				"   and sd.brandtype = ? " +
				"   and ws.plant_id = ? " + ((workstationID >= 0) ? "   and ws.workstation_id = ? " : "");

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, "PNTechnico");
			stmt.setLong(2, plantID);
			if (workstationID >= 0)
				stmt.setLong(3, workstationID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return -1;

			return rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return -1;
	}

	@Override
	public void updateWorkstationMenuSettings(long workstationId, boolean startAbssoluteMaximized,
			boolean autoOpenLastUsedDialogUponStart, boolean confirmClosingAbssolute, boolean autoCloseReportSelection)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			String sqlStatement = "UPDATE workstation w \n" +
					"SET w.startclientmaximized = ?, w.preferenceopenlastused = ?, w.confirmclosingclient = ?, w.autoclosereportscr = ? \n"
					+
					"    , w.systemuser_id = ?, w.timestamp = ? \n" +
					"WHERE w.workstation_id = ? \n";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setString(idx++, startAbssoluteMaximized ? "Y" : "N");
			stmt.setString(idx++, autoOpenLastUsedDialogUponStart ? "Y" : "N");
			stmt.setString(idx++, confirmClosingAbssolute ? "Y" : "N");
			stmt.setString(idx++, autoCloseReportSelection ? "Y" : "N");

			stmt.setLong(idx++, this.getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

			stmt.setLong(idx++, workstationId);

			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Lists workstations of the session's current business unit whose socket protocol is 6 and
	 * that have no STERILIZER row, filling only id, IP address and port.
	 */
	@Override
	public ArrayList<Workstation> getWorkstationsForTCPListen() throws ServerArchipelException {
		ArrayList<Workstation> workstations = new ArrayList<Workstation>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "SELECT W.workstation_id, W.Ipaddress, W.Portnumber\n" +
				"  FROM WORKSTATION W\n" +
				" WHERE W.Socketprotocol = ?\n" +
				" AND W.Businessunit_Id = ?" +
				"    AND NOT EXISTS\n" +
				" (SELECT 1 FROM STERILIZER S WHERE S.Workstation_Id = W.Workstation_Id)";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, 6);
			stmt.setLong(2, this.getSession().getCurrentBusinessUnit().getID());
			rs = stmt.executeQuery();

			Workstation w;
			while (rs.next()) {

				w = new Workstation(rs.getLong(1));
				w.setIPAddress(rs.getString(2));
				w.setPortNumber(rs.getInt(3));
				workstations.add(w);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return workstations;
	}

	/**
	 * Same columns and filter as getWorkstationsForTCPListen, but keeps only workstations with at
	 * least one STERILIZER row whose ACTIVE is Y. A workstation whose sterilizers are all inactive
	 * is in neither list.
	 */
	@Override
	public ArrayList<Workstation> getWorkstationsForTCPListenForSterilizers() throws ServerArchipelException {
		ArrayList<Workstation> workstations = new ArrayList<Workstation>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "SELECT W.workstation_id, W.Ipaddress, W.Portnumber\n" +
				"  FROM WORKSTATION W\n" +
				" WHERE W.Socketprotocol = ?\n" +
				" AND W.Businessunit_Id = ?" +
				"    AND EXISTS\n" +
				" (SELECT 1 FROM STERILIZER S WHERE S.Workstation_Id = W.Workstation_Id AND S.ACTIVE = 'Y')";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, 6);
			stmt.setLong(2, this.getSession().getCurrentBusinessUnit().getID());
			rs = stmt.executeQuery();

			Workstation w;
			while (rs.next()) {

				w = new Workstation(rs.getLong(1));
				w.setIPAddress(rs.getString(2));
				w.setPortNumber(rs.getInt(3));
				workstations.add(w);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return workstations;
	}

	/**
	 * Returns the workstation's box positions keyed by box number. A boxNumber of 0 or more
	 * restricts the query to that box; a negative value returns every box. When rows share a box
	 * number, the last one read replaces the others in the map.
	 */
	@Override
	public HashMap<Integer, WorkstationBoxPosition> getWorkstationBoxPosition(long workstationID, int boxNumber)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		ResultSet rs = null;
		HashMap<Integer, WorkstationBoxPosition> res = new HashMap<Integer, WorkstationBoxPosition>();
		WorkstationBoxPosition wbp = null;
		try {
			sqlStatement = "select wbp.boxnumber, wbp.rownumber, wbp.position, wbp.systemuser_id, wbp.timestamp \n" +
					" from WORKSTATIONBOXPOSITION wbp where wbp.workstation_id = ?"
					+ ((boxNumber >= 0) ? " and wbp.boxnumber = ?" : "");

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, workstationID);
			if (boxNumber >= 0)
				stmt.setInt(2, boxNumber);

			rs = stmt.executeQuery();
			while (rs.next()) {
				wbp = new WorkstationBoxPosition(workstationID);
				int idx = 1;

				wbp.setBoxNumber(rs.getInt(idx++));
				wbp.setRowNumber(rs.getInt(idx++));
				wbp.setPosition(rs.getInt(idx++));
				wbp.setSystemUserID(rs.getLong(idx++));
				wbp.setTimestamp(rs.getTimestamp(idx++));

				res.put(wbp.getBoxNumber(), wbp);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return res;
	}

	/**
	 * Collects, in this order, the workstations the UHF monitor shows: unattended stations with a
	 * concentrator set up for the transaction type, attended stations that scanned that type in
	 * the last day, and attended stations with production process scans since the start of the
	 * previous day. All three append to one list and skip workstations already in it, so an
	 * earlier source decides a workstation's concentrator data.
	 */
	@Override
	public List<Workstation> getWorkstationsByMultiReadTransactionType(long transactionTypeID, long plantID)
			throws ServerArchipelException {
		List<Workstation> workstations = new ArrayList<>();
		this.addUnatendedWorkstationsByMultiReadTransactionType(transactionTypeID, plantID, workstations);
		this.addAtendedWorkstationsByMultiReadTransactionType(transactionTypeID, plantID, workstations);
		this.addAtendedWorkstationsByProductionProcess(transactionTypeID, plantID, workstations);
		return workstations;
	}

	/**
	 * Selects the plant's stations shown at the UHF monitor whose concentrator is set and whose
	 * unattended scan transaction type is the given one, along with the concentrator's host, HTTP
	 * port and central-access flag.
	 */
	private void addUnatendedWorkstationsByMultiReadTransactionType(long transactionTypeID, long plantID,
			List<Workstation> workstations) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "SELECT W.WORKSTATION_ID,\r\n" +
				"       W.CODE,\r\n" +
				"       W.DESCRIPTION,\r\n" +
				"       UC.UHFCONCENTRATOR_ID,\r\n" +
				"       UC.HOSTNAME,\r\n" +
				"       UC.HTTPPORTNUMBER,\r\n" +
				"       UC.ACCESSIBLEFROMCENTRAL\r\n" +
				"  FROM WORKSTATION W, UHFCONCENTRATOR UC\r\n" +
				" WHERE W.UHFCONCENTRATOR_ID IS NOT NULL\r\n" +
				"   AND UC.UHFCONCENTRATOR_ID = W.UHFCONCENTRATOR_ID\r\n" +
				"   AND W.PLANT_ID = ?\r\n" +
				"   AND W.SHOWATUHFMONITOR = 'Y'\r\n" +
				"   AND W.UNATTENDEDSCANTRANSACTTYPE_ID = ?\r\n";

		try {
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, plantID);
			stmt.setLong(2, transactionTypeID);
			rs = stmt.executeQuery();
			this.addWorkstationByTransactionTypeForUHFMonitor(workstations, rs);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Attended stations have no concentrator, so the query returns NULL concentrator columns and
	 * 'N' for central access to keep the seven-column shape of the unattended query. A station
	 * qualifies through a scan within the last day (SYSDATE - 1) whose station code equals its
	 * code.
	 */
	private void addAtendedWorkstationsByMultiReadTransactionType(long transactionTypeID, long plantID,
			List<Workstation> workstations) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "SELECT DISTINCT W.WORKSTATION_ID,\r\n"
				+ "                W.CODE,\r\n"
				+ "                W.DESCRIPTION,\r\n"
				+ "                null UHFCONCENTRATOR_ID,\r\n"
				+ "                null HOSTNAME,\r\n"
				+ "                null HTTPPORTNUMBER,\r\n"
				+ "                'N' ACCESSIBLEFROMCENTRAL\r\n"
				+ "  FROM SCAN S\r\n"
				+ "  JOIN WORKSTATION W\r\n"
				+ "    ON W.CODE = S.SCANSTATION\r\n"
				+ " WHERE S.SCANTIMESTAMP > SYSDATE - 1\r\n"
				+ "   AND W.SHOWATUHFMONITOR = 'Y'\r\n"
				+ "   AND W.UHFCONCENTRATOR_ID IS NULL\r\n"
				+ "   AND W.PLANT_ID = ?\r\n"
				+ "   AND S.TRANSACTIONTYPE_ID = ?\r\n";

		try {
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, plantID);
			stmt.setLong(2, transactionTypeID);
			rs = stmt.executeQuery();
			this.addWorkstationByTransactionTypeForUHFMonitor(workstations, rs);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Same shape as the attended query; a station qualifies through a production process scan
	 * dated on or after midnight of the previous day (trunc(SYSDATE) - 1) whose station code
	 * equals its code.
	 */
	private void addAtendedWorkstationsByProductionProcess(long transactionTypeID, long plantID,
			List<Workstation> workstations) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "SELECT DISTINCT W.WORKSTATION_ID,\r\n" +
				"                W.CODE,\r\n" +
				"                W.DESCRIPTION,\r\n" +
				"                null UHFCONCENTRATOR_ID,\r\n" +
				"                null HOSTNAME,\r\n" +
				"                null HTTPPORTNUMBER,\r\n" +
				"                'N' ACCESSIBLEFROMCENTRAL\r\n" +
				"  FROM PRODUCTIONPROCESSSCAN S\r\n" +
				"  JOIN WORKSTATION W\r\n" +
				"    ON W.CODE = S.SCANSTATION\r\n" +
				" WHERE S.SCANDATE >= trunc(SYSDATE) - 1\r\n" +
				"   AND W.SHOWATUHFMONITOR = 'Y'\r\n" +
				"   AND W.UHFCONCENTRATOR_ID IS NULL\r\n";

		try {
			stmt = con.prepareStatement(sql);
			rs = stmt.executeQuery();
			this.addWorkstationByTransactionTypeForUHFMonitor(workstations, rs);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Turns rows of the shared seven-column shape into workstations with a UHFConcentrator
	 * attached. For attended rows, the NULL id and port become 0 through getLong and getInt, so
	 * those workstations carry a concentrator with id 0 rather than none. A row is added only if
	 * the list does not already contain an equal Workstation.
	 */
	private void addWorkstationByTransactionTypeForUHFMonitor(List<Workstation> workstations, ResultSet rs)
			throws SQLException {
		while (rs.next()) {
			int index = 1;
			Workstation w = new Workstation(rs.getLong(index++));
			w.setCode(rs.getString(index++));
			w.setDescription(rs.getString(index++));
			UHFConcentrator uc = new UHFConcentrator(rs.getLong(index++));
			uc.setHostName(rs.getString(index++));
			uc.setHttpPortNumber(rs.getInt(index++));
			uc.setAccessibleFromCentral("Y".equalsIgnoreCase(rs.getString(index++)));
			w.setUhfConcentrator(uc);

			if (!workstations.contains(w)) {
				workstations.add(w);
			}
		}
	}

	/**
	 * Maps each given workstation that has a scan of the transaction type within the plant's
	 * UHFMONITORGRAPHTIMEWINDOW hours to the whole minutes since its latest such scan;
	 * workstations with no scan in the window are left out. Example: a window of 8 gives the bound
	 * SYSDATE - 8 / 24, which is 8 hours, and a last scan 90.5 minutes ago yields trunc(90.5) =
	 * 90.
	 */
	@Override
	public Map<Workstation, Integer> getTimeLastScanUhfMonitorStandardScan(List<Workstation> workstations, long plantID,
			long transactionTypeID) throws ServerArchipelException {
		int systemSettingUhfMonitorGraphTimeWindow = AppServer.getInstance()
				.getIntSettingValue(new Plant(plantID), "UHFMONITORGRAPHTIMEWINDOW");
		Connection con = Transaction.getConnection();
		Map<Workstation, Integer> minutesScannedPerWorkstation = new HashMap<>();
		// The window setting is concatenated into the SQL text. The IN list gets one placeholder
		// per workstation, bound after the transaction type in the loop below.
		String sql = "select w.workstation_id, trunc((sysdate - max(s.scantimestamp)) * 24 * 60) minutes_ago \n" +
				"  from scan s  \n" +
				"  join workstation w \n" +
				"    on w.code = s.scanstation \n" +
				" where s.scantimestamp > sysdate - " + systemSettingUhfMonitorGraphTimeWindow + " / 24 \n" +
				"   and s.transactiontype_ID = ?\n" +
				"   and " + ABSUtil.prepareConditionsForSqlInSplitted("w.workstation_id", workstations.size()) + "\n" +
				"   group by w.workstation_id";

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			int index = 1;
			stmt.setLong(index++, transactionTypeID);
			for (Workstation workstation : workstations) {
				stmt.setLong(index++, workstation.getID());
			}

			rs = stmt.executeQuery();
			while (rs.next()) {
				// Keys are new Workstation objects holding only the id read back, not the
				// instances that were passed in.
				minutesScannedPerWorkstation.put(new Workstation(rs.getInt(1)), rs.getInt(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return minutesScannedPerWorkstation;
	}

	/**
	 * Same as the standard-scan variant, but over production process scans and without a
	 * transaction type, so the workstation ids are the only bound values, starting at 1.
	 */
	@Override
	public Map<Workstation, Integer> getTimeLastScanUhfMonitorProductionProcessScan(List<Workstation> workstations,
			long plantID) throws ServerArchipelException {
		int systemSettingUhfMonitorGraphTimeWindow = AppServer.getInstance()
				.getIntSettingValue(new Plant(plantID), "UHFMONITORGRAPHTIMEWINDOW");
		Map<Workstation, Integer> minutesScannedPerWorkstation = new HashMap<>();
		String sql = "select w.workstation_id, trunc((sysdate - max(s.scantimestamp)) * 24 * 60) minutes_ago \n" +
				"  from productionprocessscan s \n" +
				"  join workstation w \n" +
				"    on w.code = s.scanstation \n" +
				" where s.scantimestamp > sysdate - " + systemSettingUhfMonitorGraphTimeWindow + " / 24 \n" +
				"   and " + ABSUtil.prepareConditionsForSqlInSplitted("w.workstation_id", workstations.size()) + "\n" +
				" group by w.workstation_id";
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			int index = 1;
			for (Workstation workstation : workstations) {
				stmt.setLong(index++, workstation.getID());
			}

			rs = stmt.executeQuery();
			while (rs.next()) {
				minutesScannedPerWorkstation.put(new Workstation(rs.getInt(1)), rs.getInt(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return minutesScannedPerWorkstation;
	}

	/**
	 * Builds, for each workstation, a 24-bar graph of scans of the transaction type over the
	 * plant's window W in hours, each bar covering W/24 hours. A scan's age in minutes is divided
	 * by 60 and by W/24 and truncated to a bucket, and a union adds a zero row for each bucket 0
	 * to 23 so empty bars appear. Example with W = 24: a scan 150 minutes old falls into bucket
	 * trunc(2.5) = 2, shown as 22, spanning SYSDATE minus 3 to minus 2 hours, shifted by the
	 * plant's timezonehrsdiff.
	 */
	@Override
	public Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> getUnattendedWorkstationScannedGraphValues(
			List<Workstation> workstations, long plantID, long transactionTypeID) throws ServerArchipelException {
		int systemSettingUhfMonitorGraphTimeWindow = AppServer.getInstance()
				.getIntSettingValue(new Plant(plantID), "UHFMONITORGRAPHTIMEWINDOW");
		List<ReaderViewWorkstationGraphValueDTO> graphValues = new ArrayList<>();
		Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> graphPerWorkstation = new HashMap<>();
		// Output columns: 1 the workstation, 2 the reversed bucket so the oldest bar sorts first,
		// 3 and 4 the bar's start and end times, 5 the summed count. The loop reads 1, 3, 4 and 5
		// and gets its order from "order by 1, 2".
		String sql = "select z.workstation_id, \n" +
				"       24 - z.x_axis_value as x_axis_value, \n" +
				"       sysdate - (z.x_axis_value + 1) * (" + systemSettingUhfMonitorGraphTimeWindow + " / 24) / 24 - \n"
				+
				"       z.timezonehrsdiff / 24 x_axis_interval_start_time, \n" +
				"       sysdate - z.x_axis_value * (" + systemSettingUhfMonitorGraphTimeWindow
				+ " / 24) / 24 - z.timezonehrsdiff / 24 x_axis_interval_end_time, \n" +
				"       sum(z.qty) qty \n" +
				"  from (select w.workstation_id, \n" +
				"               p.timezonehrsdiff, \n" +
				"               trunc(trunc((sysdate - s.scantimestamp) * 24 * 60) / 60 /  \n" +
				"                     (" + systemSettingUhfMonitorGraphTimeWindow + " / 24)) as x_axis_value, \n" +
				"               count(*) qty \n" +
				"          from scan s \n" +
				"          join workstation w \n" +
				"            on w.code = s.scanstation \n" +
				"          join plant p \n" +
				"            on p.plant_id = w.plant_id \n" +
				"         where s.scantimestamp between sysdate - " + systemSettingUhfMonitorGraphTimeWindow
				+ " / 24 and sysdate \n" +
				"           and s.transactiontype_id = ? \n" +
				"         group by w.workstation_id, \n" +
				"                  p.timezonehrsdiff, \n" +
				"                  trunc(trunc((sysdate - s.scantimestamp) * 24 * 60) / 60 / \n" +
				"                        (" + systemSettingUhfMonitorGraphTimeWindow + " / 24)) \n" +
				"        union\r\n" +
				"        select w.workstation_id, p.timezonehrsdiff, y.x_axis_value, 0 qty \n" +
				"          from workstation w \n" +
				"          join plant p \n" +
				"            on p.plant_id = w.plant_id, (select rownum - 1 as x_axis_value \n" +
				"                  from dual \n" +
				"                connect by rownum <= 24) y) z \n" +
				"  where " + ABSUtil.prepareConditionsForSqlInSplitted("z.workstation_id", workstations.size()) + "\n" +
				"  group by z.workstation_id, z.timezonehrsdiff, z.x_axis_value \n" +
				"  order by 1, 2 \n";
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			int index = 1;
			// The transaction type is parameter 1 and sits inside the scan subquery; the
			// workstation ids follow it for the IN list of the outer where.
			stmt.setLong(index++, transactionTypeID);
			for (Workstation workstation : workstations) {
				stmt.setLong(index++, workstation.getID());
			}

			rs = stmt.executeQuery();
			while (rs.next()) {
				ReaderViewWorkstationGraphValueDTO value = new ReaderViewWorkstationGraphValueDTO();
				value.setWorkStationID(rs.getInt(1));
				value.setxAxisIntervalStartTime(rs.getString(3));
				value.setxAxisIntervalEndTime(rs.getString(4));
				value.setQuantity(rs.getInt(5));
				graphValues.add(value);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// Groups the flat rows by workstation id: the set gives one key per id, and each filtered
		// list keeps the SQL order, so bars run from oldest to newest. A workstation gets an entry
		// only if the query returned rows for it.
		Set<Workstation> uniqueWS = graphValues.stream()
				.map(ReaderViewWorkstationGraphValueDTO::getWorkStationID)
				.map(Workstation::new)
				.collect(Collectors.toSet());
		for (Workstation w : uniqueWS) {
			graphPerWorkstation.put(w, graphValues.stream()
					.filter(g -> g.getWorkStationID() == w.getID())
					.collect(Collectors.toList()));
		}

		return graphPerWorkstation;
	}

	/**
	 * Same graph as the standard-scan variant, but over production process scans and without a
	 * transaction type, so only the workstation ids are bound.
	 */
	@Override
	public Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> getUnattendedWorkstationScannedGraphValuesForProductionProcessScan(
			List<Workstation> workstations, long plantID) throws ServerArchipelException {
		int systemSettingUhfMonitorGraphTimeWindow = AppServer.getInstance()
				.getIntSettingValue(new Plant(plantID), "UHFMONITORGRAPHTIMEWINDOW");
		List<ReaderViewWorkstationGraphValueDTO> graphValues = new ArrayList<>();
		Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> graphPerWorkstation = new HashMap<>();
		String sql = "select z.workstation_id, \n" +
				"       24 - z.x_axis_value as x_axis_value, \n" +
				"       sysdate - (z.x_axis_value + 1) * (" + systemSettingUhfMonitorGraphTimeWindow + " / 24) / 24 - \n"
				+
				"       z.timezonehrsdiff / 24 x_axis_interval_start_time, \n" +
				"       sysdate - z.x_axis_value * (" + systemSettingUhfMonitorGraphTimeWindow
				+ " / 24) / 24 - z.timezonehrsdiff / 24 x_axis_interval_end_time, \n" +
				"       sum(z.qty) qty \n" +
				"  from (select w.workstation_id, \n" +
				"               p.timezonehrsdiff, \n" +
				"               trunc(trunc((sysdate - s.scantimestamp) * 24 * 60) / 60 / \n" +
				"                     ( " + systemSettingUhfMonitorGraphTimeWindow + " / 24)) as x_axis_value, \n" +
				"               count(*) qty \n" +
				"          from productionprocessscan s \n" +
				"          join workstation w \n" +
				"            on w.code = s.scanstation \n" +
				"          join plant p \n" +
				"            on p.plant_id = w.plant_id \n" +
				"         where s.scantimestamp between sysdate - " + systemSettingUhfMonitorGraphTimeWindow
				+ " / 24 and sysdate \n" +
				"         group by w.workstation_id, \n" +
				"                  p.timezonehrsdiff, \n" +
				"                  trunc(trunc((sysdate - s.scantimestamp) * 24 * 60) / 60 / \n" +
				"                        (" + systemSettingUhfMonitorGraphTimeWindow + " / 24)) \n" +
				"        union \n" +
				"        select w.workstation_id, p.timezonehrsdiff, y.x_axis_value, 0 qty \n" +
				"          from workstation w \n" +
				"          join plant p \n" +
				"            on p.plant_id = w.plant_id, (select rownum - 1 as x_axis_value \n" +
				"                  from dual \n" +
				"                connect by rownum <= 24) y) z \n" +
				" where " + ABSUtil.prepareConditionsForSqlInSplitted("z.workstation_id", workstations.size()) + "\n" +
				" group by z.workstation_id, z.timezonehrsdiff, z.x_axis_value \n" +
				" order by 1, 2";
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			int index = 1;
			for (Workstation workstation : workstations) {
				stmt.setLong(index++, workstation.getID());
			}

			rs = stmt.executeQuery();
			while (rs.next()) {
				ReaderViewWorkstationGraphValueDTO value = new ReaderViewWorkstationGraphValueDTO();
				value.setWorkStationID(rs.getInt(1));
				value.setxAxisIntervalStartTime(rs.getString(3));
				value.setxAxisIntervalEndTime(rs.getString(4));
				value.setQuantity(rs.getInt(5));
				graphValues.add(value);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		Set<Workstation> uniqueWS = graphValues.stream()
				.map(ReaderViewWorkstationGraphValueDTO::getWorkStationID)
				.map(Workstation::new)
				.collect(Collectors.toSet());
		for (Workstation w : uniqueWS) {
			graphPerWorkstation.put(w, graphValues.stream()
					.filter(g -> g.getWorkStationID() == w.getID())
					.collect(Collectors.toList()));
		}

		return graphPerWorkstation;

	}

	/**
	 * Stores the client's operating system, maximum memory and architecture for the workstation,
	 * the values loadInfo and getCollection read back, together with the audit timestamp and user.
	 */
	@Override
	public void storeClientInfoWorkstation(long workstationID, String osSystem, long maxMemory, int osArchitecture)
			throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement("update WORKSTATION w\r\n" +
					"   set w.operatingsystem = ?,\r\n" +
					"       w.maxmemory       = ?,\r\n" +
					"       w.osarchitecture  = ?,\r\n" +
					"       w.timestamp       = ?,\r\n" +
					"       w.systemuser_id   = ?\r\n" +
					" where w.workstation_id = ?");
			int indx = 1;
			stmt.setString(indx++, osSystem);
			stmt.setLong(indx++, maxMemory);
			stmt.setInt(indx++, osArchitecture);
			stmt.setTimestamp(indx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(indx++, this.getSysUserID());
			stmt.setLong(indx++, workstationID);

			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * True when a workstation has exactly this code. The comparison is plain equality in the
	 * database, unlike getWorkstation, which compares upper-cased codes.
	 */
	@Override
	public boolean isWorkstationCodeValid(String workstationCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = "select 1 from workstation w where w.code = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, workstationCode);

			rs = stmt.executeQuery();

			if (!rs.next())
				return false;

			return true;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return false;
	}

	/**
	 * True only when the workstation with this code has ALLOWSCANCONTAINERS set to Y; an unknown
	 * code gives false.
	 */
	@Override
	public boolean isContainerTracking(String workstationCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = "select W.ALLOWSCANCONTAINERS from WORKSTATION W WHERE W.CODE = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, workstationCode);

			rs = stmt.executeQuery();

			if (!rs.next())
				return false;

			return "Y".equals(rs.getString(1));

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return false;
	}

	/**
	 * Lists id, code and description of every workstation assigned to the given local print
	 * server.
	 */
	@Override
	public List<Workstation> getServicedWorkstations(long localPrintServerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Workstation> resultCollection = new ArrayList<Workstation>();
		Workstation w;
		try {
			String sqlStatement = "select w.WORKSTATION_ID,w.CODE, w.DESCRIPTION from\tWORKSTATION w where w.LOCALPRINTSERVER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, localPrintServerID);
			rs = stmt.executeQuery();
			int idx = 0;
			while (rs.next()) {
				idx = 1;
				w = new Workstation(rs.getLong(idx++));
				w.setCode(rs.getString(idx++));
				w.setDescription(rs.getString(idx++));

				resultCollection.add(w);
			}

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return resultCollection;
	}

	/**
	 * Returns the report server cluster set specifically for the workstation with this code. The
	 * inner join drops workstations without one, so the result is null for those and for unknown
	 * codes.
	 */
	@Override
	public ReportServerCluster getSpecificReportServerCluster(String wsCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ReportServerCluster rsc = null;
		try {
			String sqlStatement = "select rsc.reportservercluster_id,\r\n" +
					"       rsc.description,\r\n" +
					"       rsc.reporttype,\r\n" +
					"       rsc.active,\r\n" +
					"       rsc.defaultservercluster\r\n" +
					"  from reportservercluster rsc, workstation w\r\n" +
					" where w.specificreportservercluster_id = rsc.reportservercluster_id\r\n" +
					"   and w.code = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, wsCode);
			rs = stmt.executeQuery();
			int idx = 0;
			if (rs.next()) {
				idx = 1;
				rsc = new ReportServerCluster(rs.getLong(idx++));
				rsc.setDescription(rs.getString(idx++));
				rsc.setReportType(rs.getInt(idx++));
				rsc.setActive("Y".equals(rs.getString(idx++)));
				rsc.setDefaultServerCluster("Y".equals(rs.getString(idx++)));

			}

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rsc;
	}

	/**
	 * Gathers what printing and processing needs for a workstation code: its print-and-process
	 * setting, its business unit code and its local print server's host and port. The left join
	 * keeps workstations without a print server; their server id then reads as 0 through getLong,
	 * and host and port are null. When a row is found, the matching form print configuration is
	 * added; for an unknown code the result is null.
	 */
	@Override
	public PAPrinterDTO getPrintingAndProcessingInfo(String wsCode, String dialogCode, String reportName)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PAPrinterDTO paPrinterDTO = null;
		try {
			String sqlStatement = "select WS.CODE,\r\n" +
					"       WS.DELNOTEPRINTANDPROCESS,\r\n" +
					"       BU.CODE,\r\n" +
					"       WS.LOCALPRINTSERVER_ID,\r\n" +
					"       LPS.HOSTNAME,\r\n" +
					"       LPS.WEBSRVPORTNUMBER\r\n" +
					"  from WORKSTATION WS\r\n" +
					"  join BUSINESSUNIT BU\r\n" +
					"    on WS.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID\r\n" +
					"  left outer join LOCALPRINTSERVER LPS\r\n" +
					"    on WS.LOCALPRINTSERVER_ID = LPS.LOCALPRINTSERVER_ID\r\n" +
					" where WS.CODE = ?";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setString(index++, wsCode);
			rs = stmt.executeQuery();
			if (rs.next()) {
				index = 1;
				paPrinterDTO = new PAPrinterDTO();
				paPrinterDTO.setWorkstationCode(rs.getString(index++));
				paPrinterDTO.setDelNotePrintAndProcess(rs.getInt(index++));
				paPrinterDTO.setBusinessUnitCode(rs.getString(index++));
				paPrinterDTO.setLocalPrintServerID(rs.getLong(index++));
				paPrinterDTO.setHostname(rs.getString(index++));
				paPrinterDTO.setWebSrvPort(rs.getString(index++));
				this.getWorkstationPrintFormForPA(paPrinterDTO, dialogCode, reportName);
			}

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return paPrinterDTO;
	}

	/**
	 * Sets dialog code, report file name and preview flag on the given DTO when the workstation
	 * has a form print configuration whose predefined report has this file name and belongs to the
	 * dialog with this code; otherwise the DTO is left as it was. Preview is true for Y in either
	 * case.
	 */
	private PAPrinterDTO getWorkstationPrintFormForPA(PAPrinterDTO paPrinterDTO, String dialogCode, String reportName)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select D.CODE, PD.RPTFILENAME, FC.PREVIEW\r\n" +
					"  from FORMPRINTCONFIGURATION FC,\r\n" +
					"       WORKSTATION            WS,\r\n" +
					"       PREDEFINEDREPORT       PD,\r\n" +
					"       DIALOGS                D\r\n" +
					" where FC.WORKSTATION_ID = WS.WORKSTATION_ID\r\n" +
					"   and PD.PREDEFINEDREPORT_ID = FC.PREDEFINEDREPORT_ID\r\n" +
					"   and PD.DIALOG_ID = D.DIALOG_ID\r\n" +
					"   and WS.CODE = ?\r\n" +
					"   and D.CODE = ?   and PD.RPTFILENAME = ?";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setString(index++, paPrinterDTO.getWorkstationCode());
			stmt.setString(index++, dialogCode);
			stmt.setString(index++, reportName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				index = 1;
				paPrinterDTO.setDialogCode(rs.getString(index++));
				paPrinterDTO.setReportName(rs.getString(index++));
				paPrinterDTO.setPreview("Y".equalsIgnoreCase(rs.getString(index++)));
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return paPrinterDTO;
	}
}
