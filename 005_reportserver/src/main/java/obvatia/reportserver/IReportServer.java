package obvatia.reportserver;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The report server as the application server and the clients reach it over RMI (bound as
 * "ReportServer"): it exports reports to files on its side and hands their content on.
 */
public interface IReportServer extends Remote {

	void testPing() throws RemoteException;

	/** Exports the report of the request as PDF into the export path; returns the file or null. */
	String exportReport(Properties requestProp, String workstationCode, String pdfExportPath) throws RemoteException, Exception;

	String exportReport(Properties requestProp, String workstationCode, String pdfExportPath, boolean docuWare) throws RemoteException, Exception;

	/** Returns the exported file and its page count, or an empty list when nothing was exported. */
	ArrayList exportReportOnServerAndReturnPageCount(Properties requestProp, String workstationCode, String pdfExportPath, boolean docuWare) throws RemoteException, Exception;

	ArrayList exportReportOnServerAndReturnPageCount(Properties requestProp, String workstationCode, String pdfExportPath, int exportType) throws RemoteException, Exception;

	String exportReportToPostscript3(Properties requestProp, String workstationCode, String exportPath) throws RemoteException;

	String getReportData(String filePath) throws RemoteException;

	void deleteFile(String filePath) throws RemoteException;
}
