/*
 * Serves the non-business-day web service, which creates, updates, merges, deletes or lists
 * per-date close-status records for a customer or one of its departments. doProcess picks one mode
 * from the header and validates the customer, the optional department, the date range and the
 * close status. It then hands these five values to a private mode helper, or runs the query itself
 * for retrieve. The helpers either walk the range day by day or pass the whole range to the
 * pdNonBusinessDay store. Every mode ends with the same commit or rollback and the same
 * log-and-response step.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.ProcessNonBusinessDay;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.nonbusinessdayrequest.NonBusinessDayRequest;

import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSNonBusinessDay extends InterfaceBOSGenericWebSrv
{
	private Logger logger = Logger.getLogger(this.getClass());
	private IPDNonBusinessDay pdNonBusinessDay;
	
	@AbsTransactional(doCommit = true)
	public String doProcess(Session session, Object objType, ABSServiceHeader header) throws ServerArchipelException, ABSWebServiceException
	{
		logger.debug(objType);
		
		String response = "";
		String returnCode = "OK";
		String errorCode = null;
		String errorMessage = null;
		String errorMessageDetailed = null;
		
		try
		{
			// Runs inside the try, so a failure here is rolled back and reported like any other
			// error.
			super.initializeWebServiceForUsage(hasWS_NONBUSINESSDAY, "WS_NONBUSINESSDAY");
			
			boolean createOrUpdateMode = isCreateOrUpdateModeOnly(header);
			boolean updateMode = isUpdateModeOnly(header);
			boolean retrieveMode = isRetrieveModeOnly(header);
			boolean createMode = isAddModeOnly(header);
			boolean deleteMode = isDeleteModeOnly(header);
			
			// At least one mode must hold; the final else branch below relies on this to treat the
			// remaining case as retrieve.
			if (!createOrUpdateMode && !updateMode && !retrieveMode && !createMode && !deleteMode)
			{
				throw new ABSWebServiceException("ABS006");
			}
			
			NonBusinessDayRequest nonBusinessDayRequest = (NonBusinessDayRequest)objType;
			
			Customer customer = super.validateCustomer(nonBusinessDayRequest.getCustomerNumber(), null, false, false, false);
			
			Department department = null;
			if (nonBusinessDayRequest.isSetDepartmentNumber())
			{
				// The department is validated against the customer's ID, so the customer check has
				// to come first.
				department = super.validateDepartment(BigInteger.valueOf(nonBusinessDayRequest.getDepartmentNumber()), customer.getID(), false);
			}
			
			java.sql.Date sysDate = new java.sql.Date(System.currentTimeMillis());
			
			java.sql.Date startDate = null;
			if (nonBusinessDayRequest.getStartDate() != null)
			{
				startDate = new java.sql.Date(nonBusinessDayRequest.getStartDate().toGregorianCalendar().getTimeInMillis());
			}
			
			// A start date is required and must not compare before today; today itself passes
			// because only a result below zero fails.
			if (startDate == null || ABSUtil.compareSQLDates(startDate, sysDate) < 0)
			{
				throw new ABSWebServiceException("NBD001");
			}
			
			java.sql.Date endDate = null;
			if (nonBusinessDayRequest.getEndDate() != null)
			{
				endDate = new java.sql.Date(nonBusinessDayRequest.getEndDate().toGregorianCalendar().getTimeInMillis());
			}
			
			// An end date is required and may equal the start date, giving a one-day range; an end
			// before the start gives NBD002.
			if (endDate == null || ABSUtil.compareSQLDates(endDate, startDate) < 0)
			{
				throw new ABSWebServiceException("NBD002");
			}
			
			String status = nonBusinessDayRequest.getCloseStatus();
			
			// A missing status becomes Closed only in the writing modes; delete and retrieve keep
			// null, which is later passed as -1. A non-null status outside the four names is
			// passed on unchanged.
			boolean statusMatch = "Closed".equals(status) || "Closed for Delivery".equals(status) || "Open".equals(status) || "Closed with Rent Stop".equals(status);
			if (!statusMatch && status == null && !deleteMode && !retrieveMode)
			{
				status = "Closed";
			}
			
			// Open is rejected without a department, so the helpers below receive Open only
			// together with a department.
			if ("Open".equals(status) && department == null)
			{
				throw new ABSWebServiceException("NBD003");
			}
			
			// The first matching mode wins, in the order create, update, create-or-update, delete,
			// with retrieve as the fallback. Only retrieve fills response; the other modes return
			// an empty string unless logging replaces it.
			if (createMode)
			{
				createNonBusinessDays(customer, department, status, startDate, endDate);
			}
			else if (updateMode)
			{
				updateNonBusinessDays(customer, department, status, startDate, endDate);
			}
			else if (createOrUpdateMode)
			{
				createOrUpdateNonBusinessDays(customer, department, status, startDate, endDate);
			}
			else if (deleteMode)
			{
				deleteNonBusinessDays(customer, department, status, startDate, endDate);
			}
			else
			{
				// An absent department or status is passed to the query as -1.
				long departmentId = department == null ? -1 : department.getID();
				int closeStatus = status == null ? -1 : ProcessNonBusinessDay.transformFromCloseStatus(status);
				ArrayList<NonBusinessDay> data = pdNonBusinessDay.getNonBusinessDaysForCustomer(customer.getID(), departmentId, closeStatus, startDate, endDate);
				response = ProcessNonBusinessDay.convertToXML(data);
			}
			
			Transaction.commit();
		}
		catch (ABSWebServiceException wex)
		{
			Transaction.rollback();
			errorCode = wex.getMessage();
			errorMessage = wex.getDetailedErrorMessage();
			errorMessageDetailed = wex.getAditionalErrorMessage();
			returnCode = "ERROR";
		}
		catch (Exception ex)
		{
			Transaction.rollback();
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error! " + ex.getMessage());
			errorCode = "Error";
			errorMessageDetailed = "Error in processing: " + ex.getMessage();
			returnCode = "ERROR";
		}
		finally
		{
			if (createWebServiceLog && (response == null || response.equals("")))
			{
				try
				{
					response = ProcessNonBusinessDay.convertToXML(null);
				}
				catch (Exception ex)
				{
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
			}
			
			try
			{
				setWebServiceLogAndMessageResponse(header, errorCode, errorMessageDetailed, returnCode, response);
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		
		return response;
	}
	
	/**
	 * Delete NBD
	 * @param customer
	 * @param department
	 * @param status
	 * @param startDate
	 * @param endDate
	 * @throws ServerArchipelException
	 */
	private void deleteNonBusinessDays(Customer customer, Department department, String status, Date startDate, Date endDate) throws ServerArchipelException
	{
		// As in retrieve, a null status or department is sent as -1, and the whole range is
		// deleted in one store call rather than day by day.
		int closeStatus = status == null ? -1 : ProcessNonBusinessDay.transformFromCloseStatus(status);
		long departmentId = department == null ? -1 : department.getID();
		
		pdNonBusinessDay.deleteNonBusinessDaysForCustomer(customer.getID(), departmentId, closeStatus, startDate, endDate);
	}
	
	/**
	 * Create or Update NBD
	 * @param customer
	 * @param department
	 * @param status
	 * @param startDate
	 * @param endDate
	 * @throws ServerArchipelException
	 */
	private void createOrUpdateNonBusinessDays(Customer customer, Department department, String status, Date startDate, Date endDate) throws ServerArchipelException
	{
		ArrayList<Date> allNotOpenDatesPerCustomer = null;
		
		// For Open, the customer's closed days in the range are fetched once up front. A null
		// result becomes an empty list, so no day is written.
		if ("Open".equals(status))
		{
			allNotOpenDatesPerCustomer = pdNonBusinessDay.getAllClosedDaysForCustomer(customer.getID(), startDate, endDate);
		}
		
		if (allNotOpenDatesPerCustomer == null)
		{
			allNotOpenDatesPerCustomer = new ArrayList<Date>();
		}
		
		// Walks every day from start to end inclusive; for example, days 2 to 4 of a month give
		// three passes.
		for (Date date = startDate; ABSUtil.compareSQLDates(date, endDate) <= 0; date = ABSUtil.getDatePlusDays(date, 1))
		{
			if ("Open".equals(status))
			{
				if (containsDate(allNotOpenDatesPerCustomer, date))
				{
					NonBusinessDay nbd = new NonBusinessDay();
					nbd.setNonBusinessDay(date);
					nbd.setCustomer(null);
					nbd.setDepartment(department);
					nbd.setPlant(null);
					
					// The lookup targets the department-level row for the date (customer null). An
					// Open row is created only if none exists, and existing rows are left as they
					// are.
					long nbdId = pdNonBusinessDay.getUnique(nbd);
					
					if (nbdId <= 0)
					{
						createNBD(date, customer, department, status);
					}
				}
			}
			else
			{
				// Other statuses upsert: without a department the customer-level row is looked up,
				// with one the department-level row. A found row is reloaded by its ID and gets
				// only a new close status; otherwise a new row is created with zero move days.
				if (department == null)
				{
					NonBusinessDay nbd = new NonBusinessDay();
					nbd.setNonBusinessDay(date);
					nbd.setCustomer(customer);
					nbd.setDepartment(null);
					nbd.setPlant(null);
					
					long nbdId = pdNonBusinessDay.getUnique(nbd);
					
					if (nbdId > 0)
					{
						nbd = new NonBusinessDay(nbdId);
						pdNonBusinessDay.load(nbd);
						nbd.setCloseStatus(ProcessNonBusinessDay.transformFromCloseStatus(status));
						pdNonBusinessDay.store(nbd);
					}
					else
					{
						nbd.setCloseStatus(ProcessNonBusinessDay.transformFromCloseStatus(status));
						nbd.setMoveDays(0);
						pdNonBusinessDay.create(nbd);
					}
				}
				else
				{
					NonBusinessDay nbd = new NonBusinessDay();
					nbd.setNonBusinessDay(date);
					nbd.setCustomer(null);
					nbd.setDepartment(department);
					nbd.setPlant(null);
					
					long nbdId = pdNonBusinessDay.getUnique(nbd);
					
					if (nbdId > 0)
					{
						nbd = new NonBusinessDay(nbdId);
						pdNonBusinessDay.load(nbd);
						nbd.setCloseStatus(ProcessNonBusinessDay.transformFromCloseStatus(status));
						pdNonBusinessDay.store(nbd);
					}
					else
					{
						nbd.setCloseStatus(ProcessNonBusinessDay.transformFromCloseStatus(status));
						nbd.setMoveDays(0);
						pdNonBusinessDay.create(nbd);
					}
				}
			}
		}
	}
	
	/**
	 * Update NBD
	 * @param customer
	 * @param department
	 * @param status
	 * @param startDate
	 * @param endDate
	 * @throws ServerArchipelException
	 */
	private void updateNonBusinessDays(Customer customer, Department department, String status, Date startDate, Date endDate) throws ServerArchipelException
	{
		// A non-Open status updates the customer-level rows (department -1) across the range. With
		// a department the department rows are updated too, so Closed with a department changes
		// both. Open reaches only the department update, since doProcess rejects Open without a
		// department.
		if (!"Open".equals(status))
		{
			pdNonBusinessDay.updateNonBusinessDaysForCustomer(customer.getID(), -1, ProcessNonBusinessDay.transformFromCloseStatus(status), startDate, endDate);
		}

		if (department != null)
		{
			pdNonBusinessDay.updateNonBusinessDaysForCustomer(customer.getID(), department.getID(), ProcessNonBusinessDay.transformFromCloseStatus(status), startDate, endDate);
		}
	}
	
	/**
	 * Linear scan that returns false at the first later date, so it expects the list in ascending
	 * order; on an unsorted list a matching date placed after a later one is not found.
	 */
	private boolean containsDate(ArrayList<Date> all, Date date)
	{
		for (Date d : all)
		{
			if (ABSUtil.compareSQLDates(d, date) == 0)
			{
				return true;
			}
			else if (ABSUtil.compareSQLDates(d, date) > 0)
			{
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Create NBD
	 * @param customer
	 * @param department
	 * @param status
	 * @param startDate
	 * @param endDate
	 * @throws ServerArchipelException
	 */
	private void createNonBusinessDays(Customer customer, Department department, String status, Date startDate, Date endDate) throws ServerArchipelException
	{
		// For Open, a row is created only on dates the customer already has closed; for example,
		// days 1 to 3 with closed days [2] create one row. Other statuses create a row for every
		// day, without checking for existing rows.
		if ("Open".equals(status))
		{
			ArrayList<Date> allNotOpenDatesPerCustomer = pdNonBusinessDay.getAllClosedDaysForCustomer(customer.getID(), startDate, endDate);
			
			if (allNotOpenDatesPerCustomer == null)
			{
				allNotOpenDatesPerCustomer = new ArrayList<Date>();
			}
			
			for (Date date = startDate; ABSUtil.compareSQLDates(date, endDate) <= 0; date = ABSUtil.getDatePlusDays(date, 1))
			{
				if (containsDate(allNotOpenDatesPerCustomer, date))
				{
					createNBD(date, customer, department, status);
				}
			}
		}
		else
		{
			for (Date date = startDate; ABSUtil.compareSQLDates(date, endDate) <= 0; date = ABSUtil.getDatePlusDays(date, 1))
			{
				createNBD(date, customer, department, status);
			}
		}
	}
	
	/**
	 * Create new NBD Object
	 * @param date
	 * @param customer
	 * @param department
	 * @param status
	 * @return
	 * @throws ServerArchipelException
	 */
	private long createNBD(Date date, Customer customer, Department department, String status) throws ServerArchipelException
	{
		NonBusinessDay nbd = new NonBusinessDay();
		nbd.setPlant(null);
		nbd.setCustomer(customer);
		nbd.setDepartment(department);
		nbd.setNonBusinessDay(date);
		nbd.setCloseStatus(ProcessNonBusinessDay.transformFromCloseStatus(status));
		nbd.setDbFlag('I');
		
		return pdNonBusinessDay.create(nbd);
	}
}
