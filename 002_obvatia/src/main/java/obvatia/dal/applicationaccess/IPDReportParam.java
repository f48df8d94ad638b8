/*
 * Generic delegate for ReportParam that also exposes JDBC-level methods working on a
 * caller-supplied Connection, plus cleanup, loading by report run and bulk creation.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Data access of ReportParam objects, implemented by PDReportParam.
 */
public interface IPDReportParam extends IPersistenceDelegate<ReportParam> {

	/**
	 * Takes the caller's Connection and returns a PreparedStatement; declares SQLException.
	 */
	public PreparedStatement prepareCreateStatement(Connection conn) throws SQLException;

	/**
	 * Also works on the caller's Connection and declares plain Exception.
	 */
	public long getSequenceNextVal(Connection conn) throws Exception;

	/**
	 * Overloaded: this form takes no ID.
	 */
	public void cleanUpReportParam() throws ServerArchipelException;

	/**
	 * This overload is keyed by one report param ID.
	 */
	public void cleanUpReportParam(long reportParamId) throws ServerArchipelException;

	/**
	 * Returns typed ReportParam objects for one report run ID.
	 */
	public ArrayList<ReportParam> loadReportParamsForPrintReportWebService(long reportRunId)
			throws ServerArchipelException;

	/**
	 * Takes a typed list and returns a single long.
	 */
	public long createReportParams(ArrayList<ReportParam> reportParams) throws ServerArchipelException;
}
