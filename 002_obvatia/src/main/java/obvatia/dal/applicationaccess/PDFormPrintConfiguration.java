/*
 * Reads and writes FORMPRINTCONFIGURATION rows, each tying a workstation and a predefined report
 * to preview, printer, local printer and copy-count settings. The constructor hands the insert,
 * update and delete SQL to the PDPOChild base and sets the single-row load and delete statements.
 * create and store both go through createOrStore, which binds parameters in the column order of
 * those statements. loadAll and loadInfo map joined result sets column by column into
 * FormPrintConfiguration objects by advancing a running index, so the SQL column order and the
 * reading order must match. The DTO list queries return only configurations whose preview flag is
 * N, selected either by workstation or by local print server code, and all database work runs on
 * the connection from Transaction, with failures passed to ExceptionHandlerServer.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.bl.applicationaccess.Printer;
import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.printserver.DTOFormPrintConfiguration;
import obvatia.dto.printserver.DTOListFormPrintConfiguration;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDFormPrintConfiguration extends PDPOChild<FormPrintConfiguration> implements IPDFormPrintConfiguration
{
    /**
     * Built once when the class loads and shared by all instances. It has two parameters: the
     * language ID for the dialog description subquery comes first and the workstation ID second,
     * because the subquery's placeholder appears earlier in the text than the where clause.
     */
    private static final String loadAll = getSQLSelectAll();

    public PDFormPrintConfiguration()
    {
	// The base class receives the insert, update and delete SQL. LOAD and REMOVE are its fields
	// for the single-row load and delete, and REMOVE uses the same delete statement.
	super(getSQLInsert(), getSQLUpdate(), getSQLDelete());

	LOAD = getSQLSelectOneRecord();
	REMOVE = getSQLDelete();
    }

    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException
    {
	// parentID is the workstation ID, the same value getParentID returns for a configuration.
	Connection con = Transaction.getConnection();
	PreparedStatement stmtLoadAll = null;
	ResultSet rs = null;
	ArrayList al = null;
	try
	{
	    stmtLoadAll = con.prepareStatement(loadAll);

	    // code to put parameters
	    stmtLoadAll.setLong(1, getSession().getCurrentLanguage().getID());
	    stmtLoadAll.setLong(2, parentID);

	    rs = stmtLoadAll.executeQuery();
	    al = new ArrayList();

	    while (rs.next())
	    {
		// Columns are read in select order: 1 configuration ID, 2 workstation, 3 report, 4-7
		// report file and descriptions, 8-16 dialog ID, code, six descriptions and the language
		// description, 17 preview, 18-20 printer, 21-23 copies, user and timestamp, 24-25 local
		// printer.
		int index = 1;
		FormPrintConfiguration fpc = new FormPrintConfiguration(rs.getLong(index++));
		// getLong returns 0 for SQL NULL, so wasNull right after the read is what tells a missing
		// workstation apart from ID 0.
		long id2 = rs.getLong(index++);
		if (rs.wasNull())
		    fpc.setWorkstation(null);
		else

		    fpc.setWorkstation(new Workstation(id2));
		long id1 = rs.getLong(index++);
		fpc.setPredefinedReportSettings(new PredefinedReport(id1));
		fpc.getPredefinedReportSettings().setRptFileName(rs.getString(index++));
		fpc.getPredefinedReportSettings().setEnDescription(rs.getString(index++));
		fpc.getPredefinedReportSettings().setNlDescription(rs.getString(index++));
		fpc.getPredefinedReportSettings().setGeDescription(rs.getString(index++));

		Dialogs dlg = new Dialogs(rs.getLong(index++));
		fpc.getPredefinedReportSettings().setDialogs(dlg);
		dlg.setCode(rs.getString(index++));
		dlg.setDescription(rs.getString(index++));
		dlg.setDescription2(rs.getString(index++));
		dlg.setDescription3(rs.getString(index++));
		dlg.setDescription4(rs.getString(index++));
		dlg.setDescription5(rs.getString(index++));
		dlg.setDescription6(rs.getString(index++));
		// The sixteenth column comes from the dialogs_desc subquery for the session language; it
		// is added as a description only when it is present and non-empty.
		String desc = rs.getString(index++);
		if (desc != null && !desc.equals(""))
		    dlg.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), desc));

		// Any value other than Y, including NULL, means no preview.
		fpc.setPreview("Y".equals(rs.getString(index++)));

		// The printer columns come from a left outer join, so all three are NULL when no printer
		// is set.
		long id3 = rs.getLong(index++);
		if (rs.wasNull())
		{
		    fpc.setPrinter(null);
		    // Skipping the printer name and description keeps the index aligned: with no printer,
		    // index moves from 19 to 21, so the copy count is still read from column 21.
		    index += 2;
		}
		else
		{
		    fpc.setPrinter(new Printer(id3));
		    fpc.getPrinter().setName(rs.getString(index++));
		    fpc.getPrinter().setDescription(rs.getString(index++));
		}

		fpc.setNumberOfCopies(rs.getInt(index++));
		fpc.setSystemUserID(rs.getLong(index++));
		fpc.setTimestamp(rs.getTimestamp(index++));

		// With no local printer, index steps past the name column; it is the last column, so this
		// only keeps the count consistent.
		long id4 = rs.getLong(index++);
		if (rs.wasNull())
		{
		    fpc.setLocalPrinter(null);
		    index++;
		}
		else
		{
		    fpc.setLocalPrinter(new PrinterPerWorkstation(id4));
		    fpc.getLocalPrinter().setPrinterName(rs.getString(index++));
		}

		al.add(fpc);
	    }
	}
	catch (Exception e)
	{
	    ExceptionHandlerServer.handle(e);
	}
	finally
	{
	    try
	    {
		DbUtils.close(rs);
		if (stmtLoadAll != null)
		{
		    stmtLoadAll.close();
		    stmtLoadAll = null;
		}
	    }
	    catch (Exception e)
	    {
		ExceptionHandlerServer.handle(e);
	    }
	}

	return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, FormPrintConfiguration po) throws ServerArchipelException
    {
	// Prepares its own statement from LOAD on the transaction connection, replacing the incoming
	// stmt value; the finally block closes what was prepared here.
	FormPrintConfiguration fpc = po;
	ResultSet rs = null;
	try
	{
	    // ---- code to obtain prepared statement ----
	    stmt = Transaction.getConnection().prepareStatement(LOAD);
	    stmt.setLong(1, fpc.getID()); // formprintconfiguration_id
	    rs = stmt.executeQuery();

	    // An unknown ID raises NoDataFoundException, which the general catch below passes to
	    // ExceptionHandlerServer.
	    if (!rs.next())
		throw new NoDataFoundException("", "");
	    // Columns follow getSQLSelectOneRecord: workstation, report, preview, printer, local
	    // printer, copies, user, timestamp, then the report's dialog ID. Only IDs are set here;
	    // loadDetails loads the report and any printer and local printer.
	    int index = 1;
	    // Unlike loadAll, wasNull is not checked here, so a NULL workstation becomes a Workstation
	    // with ID 0.
	    fpc.setWorkstation(new Workstation(rs.getLong(index++)));
	    fpc.setPredefinedReportSettings(new PredefinedReport(rs.getLong(index++)));
	    fpc.setPreview("Y".equals(rs.getString(index++)));
	    long id1 = rs.getLong(index++);
	    if (rs.wasNull())
		fpc.setPrinter(null);
	    else
		fpc.setPrinter(new Printer(id1));

	    long id2 = rs.getLong(index++);
	    if (rs.wasNull())
		fpc.setLocalPrinter(null);
	    else
		fpc.setLocalPrinter(new PrinterPerWorkstation(id2));

	    fpc.setNumberOfCopies(rs.getInt(index++));
	    fpc.setSystemUserID(rs.getLong(index++));
	    fpc.setTimestamp(rs.getTimestamp(index++));
	    fpc.getPredefinedReportSettings().setDialogs(new Dialogs(rs.getLong(index++)));
	}
	catch (SQLException sqle)
	{
	    ExceptionHandlerServer.handle(sqle);
	    return;
	}
	catch (Exception e)
	{
	    ExceptionHandlerServer.handle(e);
	    return;
	}
	finally
	{
	    DbUtils.close(rs, stmt);
	    stmt = null;
	}
    }

    @Override
    public void loadInfo(FormPrintConfiguration po) throws ServerArchipelException
    {
	// Passes null for the statement because the overload prepares its own.
	loadInfo(null, po);
    }

    @Override
    public void loadDetails(FormPrintConfiguration po) throws ServerArchipelException
    {
	FormPrintConfiguration fpc = po;
	// The report is always loaded. The printer and local printer are loaded only when set, since
	// either may be null after loadInfo.
	genericLoad(fpc.getPredefinedReportSettings());
	if (fpc.getPrinter() != null)
	    genericLoadInfo(fpc.getPrinter());
	if (fpc.getLocalPrinter() != null)
	    genericLoadInfo(fpc.getLocalPrinter());
    }

    /**
     * The workstation that is bound comes from the object itself and must be non-null.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException
    {
	FormPrintConfiguration fpc = (FormPrintConfiguration) po;
	long id = 0;

	// code to put parameters in case of creation
	int index = 1;
	// On create, position 1 takes the new ID and the fields shift to positions 2-9, matching the
	// nine insert columns. On store, the fields take positions 1-8 and the ID is bound last, at 9,
	// for the update's where clause.
	if (createOperation)
	{

	    try
	    {
		// Any failure to get the next ID is rethrown as an SQLException with a message from the
		// resource bundle, so callers see a single exception type.
		id = getTableNextID(Transaction.getConnection(), "FORMPRINTCONFIGURATION");
	    }
	    catch (Exception ex)
	    {
		throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
	    }
	    // The ID is set on the object before binding, so the caller gets it back both in the
	    // object and in the return value.
	    fpc.setID(id);
	    stmt.setLong(1, fpc.getID());
	    index++;
	}

	stmt.setLong(index++, fpc.getWorkstation().getID());
	stmt.setLong(index++, fpc.getPredefinedReportSettings().getID());
	stmt.setString(index++, fpc.isPreview() ? "Y" : "N");
	// A null printer or local printer is written as SQL NULL, so the outer joins in the load
	// queries find no match for it.
	if (fpc.getPrinter() == null)
	    stmt.setNull(index++, Types.NUMERIC);
	else
	    stmt.setLong(index++, fpc.getPrinter().getID());
	if (fpc.getLocalPrinter() == null)
	    stmt.setNull(index++, Types.NUMERIC);
	else
	    stmt.setLong(index++, fpc.getLocalPrinter().getID());
	stmt.setInt(index++, fpc.getNumberOfCopies());
	// The given sysUserID and the current server time are written on every save; the object's own
	// systemUserID and timestamp are not used here.
	stmt.setLong(index++, sysUserID);
	stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

	if (!createOperation)
	    stmt.setLong(index++, fpc.getID());

	stmt.execute();
	return fpc.getID();
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, FormPrintConfiguration po, long sysUserID) throws SQLException
    {
	return createOrStore(stmt, parentID, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, FormPrintConfiguration po, long sysUserID) throws SQLException
    {
	createOrStore(stmt, parentID, po, sysUserID, false);
    }

    /**
     * Binds the configuration ID taken from the object.
     */
    @Override
    public void remove(FormPrintConfiguration po) throws ServerArchipelException
    {
	FormPrintConfiguration fpc = po;
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	try
	{
	    stmt = con.prepareStatement(REMOVE);
	    // --- code to put parameters in the stmt ---
	    stmt.setLong(1, fpc.getID()); // formprintconfiguration_id
	    stmt.execute();
	}
	catch (Exception e)
	{
	    ExceptionHandlerServer.handle(e);
	    return;
	}
	finally
	{
	    DbUtils.close(stmt);
	    stmt = null;
	}
    }

    @Override
    public long getParentID(PersistentObject po)
    {
	FormPrintConfiguration fpc = (FormPrintConfiguration) po;
	// The workstation is the parent of a configuration; this is the ID that loadAll expects as
	// parentID.
	return fpc.getWorkstation().getID();
    }

    @Override
    public String getErrorMessage(PersistentObject po)
    {
	// Returns the same fixed text for every object.
	return "formatted message here";
    }

    private static String getSQLSelectAll()
    {
	// The report and dialog are inner-joined in the where clause, so configurations whose report
	// or dialog row is missing are left out, while a missing printer or local printer only yields
	// NULL columns.
	return "select c.FORMPRINTCONFIGURATION_ID, " + "c.WORKSTATION_ID, " + "c.PREDEFINEDREPORT_ID, " + "r.RPTFILENAME, " + "r.ENDESCRIPTION, " + "r.NLDESCRIPTION, " + "r.GEDESCRIPTION, " + "d.DIALOG_ID, " + "d.CODE, " + "d.ENDESCRIPTION, " + "d.NLDESCRIPTION, " + "d.GEDESCRIPTION, " + "d.FRDESCRIPTION, " + "d.DKDESCRIPTION, " + "d.SPDESCRIPTION, " + "(select description from dialogs_desc where dialog_id = d.DIALOG_ID and language_id = ?), " + "c.PREVIEW, "
		+ "c.PRINTER_ID, " + "p.NAME, " + "p.DESCRIPTION, " + "c.NUMBEROFCOPIES, " + "c.SYSTEMUSER_ID, " + "c.TIMESTAMP, " + "pw.PRINTERPERWORKSTATION_ID, " + "pw.PRINTERNAME " + "from FORMPRINTCONFIGURATION c " + "        left outer join PRINTER p on c.PRINTER_ID = p.PRINTER_ID" + "         left outer join PRINTERPERWORKSTATION pw on c.PRINTERPERWORKSTATION_ID = pw.PRINTERPERWORKSTATION_ID" + ", PREDEFINEDREPORT r, DIALOGS d "
		+ "where c.WORKSTATION_ID=? and c.PREDEFINEDREPORT_ID=r.PREDEFINEDREPORT_ID and r.DIALOG_ID=d.DIALOG_ID ";
    }

    private static String getSQLSelectOneRecord()
    {
	// PREDEFINEDREPORT is joined only to supply the dialog ID, which is the last column.
	return "select c.WORKSTATION_ID, c.PREDEFINEDREPORT_ID, c.PREVIEW, c.PRINTER_ID, " + "c.PRINTERPERWORKSTATION_ID, c.NUMBEROFCOPIES, c.SYSTEMUSER_ID, c.TIMESTAMP, r.DIALOG_ID " + "from FORMPRINTCONFIGURATION c, PREDEFINEDREPORT r " + "where c.FORMPRINTCONFIGURATION_ID=? and c.PREDEFINEDREPORT_ID=r.PREDEFINEDREPORT_ID ";
    }

    private static String getSQLInsert()
    {
	// The column order here sets the bind order that createOrStore uses on create.
	return "insert into FORMPRINTCONFIGURATION (" + "FORMPRINTCONFIGURATION_ID, " + "WORKSTATION_ID, " + "PREDEFINEDREPORT_ID,  PREVIEW, PRINTER_ID, PRINTERPERWORKSTATION_ID, NUMBEROFCOPIES, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(9) + " )";
    }

    private static String getSQLUpdate()
    {
	// The ID in the where clause is the ninth placeholder, and createOrStore binds it last.
	return "update FORMPRINTCONFIGURATION set WORKSTATION_ID=?, PREDEFINEDREPORT_ID=?, " + "PREVIEW = ?, PRINTER_ID =?, PRINTERPERWORKSTATION_ID=?, NUMBEROFCOPIES = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " + "where FORMPRINTCONFIGURATION_ID=? ";

    }

    private static String getSQLDelete()
    {
	return "delete from FORMPRINTCONFIGURATION where FORMPRINTCONFIGURATION_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo()
    {
	// Locks the rows for one workstation and report, and returns who last changed them and when.
	return "select SYSTEMUSER_ID, TIMESTAMP from FORMPRINTCONFIGURATION where WORKSTATION_ID=? and PREDEFINEDREPORT_ID=? for update ";
    }

    @Override
    public FormPrintConfiguration getFormPrintConfigurationForWorkStation(long wsID, String dialogCode) throws ServerArchipelException
    {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	// The returned object keeps ID -1; when no row matches, its other fields stay unset.
	FormPrintConfiguration fpc = new FormPrintConfiguration(-1);
	try
	{
	    String sqlStatement = "select c.WORKSTATION_ID, c.PREDEFINEDREPORT_ID, c.PREVIEW, c.PRINTER_ID,"
		    + " c.PRINTERPERWORKSTATION_ID, c.NUMBEROFCOPIES, c.SYSTEMUSER_ID, c.TIMESTAMP, r.DIALOG_ID " + " from FORMPRINTCONFIGURATION c, PREDEFINEDREPORT r, dialogs d "
		    + " where  c.PREDEFINEDREPORT_ID=r.PREDEFINEDREPORT_ID " + " and d.dialog_id = r.dialog_id   "
		    + " and upper(d.code) like ?  " + " and c.workstation_id = ?";
	    // The upper-cased code is compared with LIKE against upper(d.code), so the match ignores
	    // case and any % or _ in the code acts as a wildcard.
	    stmt = con.prepareStatement(sqlStatement);

	    // --- code to put parameters in the stmt ---
	    stmt.setString(1, dialogCode.toUpperCase()); // dialog code
	    stmt.setLong(2, wsID); // workstation_id
	    rs = stmt.executeQuery();

	    // Only the first matching row is read; the column layout is the same as in loadInfo.
	    if (rs.next())
	    {

		int index = 1;
		fpc.setWorkstation(new Workstation(rs.getLong(index++)));
		fpc.setPredefinedReportSettings(new PredefinedReport(rs.getLong(index++)));
		fpc.setPreview("Y".equals(rs.getString(index++)));
		long id1 = rs.getLong(index++);
		if (rs.wasNull())
		    fpc.setPrinter(null);
		else
		    fpc.setPrinter(new Printer(id1));

		long id2 = rs.getLong(index++);
		if (rs.wasNull())
		    fpc.setLocalPrinter(null);
		else
		    fpc.setLocalPrinter(new PrinterPerWorkstation(id2));

		fpc.setNumberOfCopies(rs.getInt(index++));
		fpc.setSystemUserID(rs.getLong(index++));
		fpc.setTimestamp(rs.getTimestamp(index++));
		fpc.getPredefinedReportSettings().setDialogs(new Dialogs(rs.getLong(index++)));
	    }
	}
	catch (Exception e)
	{
	    ExceptionHandlerServer.handle(e);
	    return fpc;
	}
	finally
	{
	    DbUtils.close(rs, stmt);
	    stmt = null;
	}
	return fpc;
    }

    @Override
    public DTOListFormPrintConfiguration getListFormPrintConfigurationForWorkStation(long wsID) throws ServerArchipelException
    {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	DTOListFormPrintConfiguration result = new DTOListFormPrintConfiguration();
	try
	{
	    // Because of the outer joins, a missing printer, local printer or report gives NULL
	    // columns, which the DTO setters receive as 0 from getLong and as null from getString.
	    String sqlStatement = "select fpc.formprintconfiguration_id,\r\n" + "       w.workstation_id,\r\n" + "       w.code,\r\n" + "       w.description,\r\n" + "       p.printer_id,\r\n" + "       p.name,\r\n" + "       p.description,\r\n" + "       ppw.printerperworkstation_id,\r\n" + "       ppw.printername,\r\n"
		    + "       fpc.predefinedreport_id,\r\n" + "       pdf.rptfilename,\r\n"
		    + "       (select d.code from dialogs d where d.dialog_id = pdf.dialog_id) as DialogCode,\r\n" + "       fpc.numberofcopies\r\n" + "  from formprintconfiguration fpc\r\n"
		    + "  inner join workstation w\r\n" + "    on w.workstation_id = fpc.workstation_id\r\n" + "  left outer join printer p\r\n" + "    on p.printer_id = fpc.printer_id\r\n"
		    + "  left outer join printerperworkstation ppw\r\n" + "    on ppw.printerperworkstation_id = fpc.printerperworkstation_id\r\n"
		    + "  left outer join predefinedreport pdf \r\n" + "     on pdf.predefinedreport_id = fpc.predefinedreport_id\r\n" + " where fpc.workstation_id = ? and fpc.preview = ?";

	    stmt = con.prepareStatement(sqlStatement);

	    // --- code to put parameters in the stmt ---
	    stmt.setLong(1, wsID); // workstation_id
	    // Only configurations whose preview flag is N are listed.
	    stmt.setString(2, "N");
	    rs = stmt.executeQuery();

	    while (rs.next())
	    {
		int idx = 1;
		DTOFormPrintConfiguration fpc = new DTOFormPrintConfiguration();

		fpc.setFormPrintConfigurationID(rs.getLong(idx++));
		fpc.setWorkstationID(rs.getLong(idx++));
		fpc.setWorkstationCode(rs.getString(idx++));
		fpc.setWorkstationDesc(rs.getString(idx++));

		fpc.setPrinterID(rs.getLong(idx++));
		fpc.setPrinterName(rs.getString(idx++));
		fpc.setPrinterDesc(rs.getString(idx++));

		fpc.setPrinterPerWorkstationID(rs.getLong(idx++));
		fpc.setPrinterPerWorkstationName(rs.getString(idx++));

		fpc.setPredefinedReportID(rs.getLong(idx++));
		fpc.setPredefinedReportName(rs.getString(idx++));
		fpc.setDialogCode(rs.getString(idx++));

		fpc.setNumberOfCopies(rs.getInt(idx++));

		result.getListFormPrintConfiguration().add(fpc);
	    }
	}
	catch (Exception e)
	{
	    ExceptionHandlerServer.handle(e);
	    return result;
	}
	finally
	{
	    DbUtils.close(rs, stmt);
	    stmt = null;
	}
	return result;
    }

    @Override
    public DTOListFormPrintConfiguration getListFormPrintConfiguration(String localPrintServerCode) throws ServerArchipelException
    {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	DTOListFormPrintConfiguration result = new DTOListFormPrintConfiguration();
	try
	{
	    // Workstations are picked through the local print server whose code matches. If no server
	    // has that code, the subquery yields NULL and no row matches.
	    String sqlStatement = "select fpc.formprintconfiguration_id,\r\n" + "       w.workstation_id,\r\n" + "       w.code,\r\n" + "       w.description,\r\n" + "       p.printer_id,\r\n" + "       p.name,\r\n" + "       p.description,\r\n" + "       ppw.printerperworkstation_id,\r\n" + "       ppw.printername,\r\n"
		    + "       fpc.predefinedreport_id,\r\n" + "       pdf.rptfilename,\r\n"
		    + "       (select d.code from dialogs d where d.dialog_id = pdf.dialog_id) as DialogCode,\r\n" + "       fpc.numberofcopies\r\n" + "  from formprintconfiguration fpc\r\n"
		    + "  inner join workstation w\r\n" + "    on w.workstation_id = fpc.workstation_id\r\n" + "  left outer join printer p\r\n" + "    on p.printer_id = fpc.printer_id\r\n"
		    + "  left outer join printerperworkstation ppw\r\n" + "    on ppw.printerperworkstation_id = fpc.printerperworkstation_id\r\n"
		    + "  left outer join predefinedreport pdf \r\n" + "     on pdf.predefinedreport_id = fpc.predefinedreport_id\r\n" + " where w.localprintserver_id =\n" + "      (select lps.localprintserver_id\n" + "         from localprintserver lps\n"
		    + "        where lps.code = ?) and fpc.preview = ?";

	    stmt = con.prepareStatement(sqlStatement);

	    // --- code to put parameters in the stmt ---
	    stmt.setString(1, localPrintServerCode); // local print server code
	    // Uses the same preview filter and the same column layout as the per-workstation list, so
	    // the mapping below reads the columns in the same way.
	    stmt.setString(2, "N");
	    rs = stmt.executeQuery();

	    while (rs.next())
	    {
		int idx = 1;
		DTOFormPrintConfiguration fpc = new DTOFormPrintConfiguration();

		fpc.setFormPrintConfigurationID(rs.getLong(idx++));
		fpc.setWorkstationID(rs.getLong(idx++));
		fpc.setWorkstationCode(rs.getString(idx++));
		fpc.setWorkstationDesc(rs.getString(idx++));

		fpc.setPrinterID(rs.getLong(idx++));
		fpc.setPrinterName(rs.getString(idx++));
		fpc.setPrinterDesc(rs.getString(idx++));

		fpc.setPrinterPerWorkstationID(rs.getLong(idx++));
		fpc.setPrinterPerWorkstationName(rs.getString(idx++));

		fpc.setPredefinedReportID(rs.getLong(idx++));
		fpc.setPredefinedReportName(rs.getString(idx++));
		fpc.setDialogCode(rs.getString(idx++));

		fpc.setNumberOfCopies(rs.getInt(idx++));

		result.getListFormPrintConfiguration().add(fpc);
	    }
	}
	catch (Exception e)
	{
	    ExceptionHandlerServer.handle(e);
	    return result;
	}
	finally
	{
	    DbUtils.close(rs, stmt);
	    stmt = null;
	}
	return result;
    }

}
