/*
 * Handles employee web-service requests. processEmployee picks add, modify, retrieve or remove
 * from the header flags, commits on success, rolls back on any exception and reports the outcome
 * through setWebServiceLogAndMessageResponse. Every mode first resolves the plant by code and then
 * looks up the employee by number within that plant ID. Create-or-update requests take the add
 * path, which switches to modify when the employee already exists. Only retrieve produces response
 * data.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.plant.Employee;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.ProcessEmployee;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.employeerequest.EmployeeRequest;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSEmployee extends InterfaceBOSGenericUserMaintenance {

	/**
	 * Constructor - InterfaceBOSEmployee.
	 */
	public InterfaceBOSEmployee()
	{
	}

	@AbsTransactional(doCommit = true)
	public String processEmployee(Session session, Object objType, ABSServiceHeader header)
												throws ServerArchipelException, ABSWebServiceException {

		logger.debug(objType);

		String response = "";
		String returnCode = "OK";
		String errorCode = null;
		String errorMessage = null;
		String errorMessageDetailed = null;

		try {
			// Create-or-update is folded into the add flag, and the call below passes it
			// separately so processAddMode can tell the two apart.
			boolean isAddMode = isAddModeOnly(header) || isCreateOrUpdateModeOnly(header);
			boolean isModifyMode = isUpdateModeOnly(header);
			boolean isRetrieveMode = isRetrieveModeOnly(header);
			boolean isRemoveMode = isDeleteModeOnly(header);
			
			EmployeeRequest employeeType = (EmployeeRequest) objType;
			
			if (isAddMode) {
			    processAddMode(employeeType, isCreateOrUpdateModeOnly(header));
			}
			else if (isModifyMode) {
				processModifyMode(employeeType);
			}
			else if (isRetrieveMode) {
				ArrayList<Employee> empList = processRetriveMode(employeeType);
				response = ProcessEmployee.convertToXML(empList);
			}
			else if(isRemoveMode) {
				processRemoveMode(employeeType);
			}
			Transaction.commit();

		}catch (ABSWebServiceException wex) {
			Transaction.rollback();

			errorCode = wex.getMessage();
			errorMessage = wex.getDetailedErrorMessage();
			errorMessageDetailed = wex.getAditionalErrorMessage();
			returnCode = "ERROR";

		}
		catch (Exception ex) {
			Transaction.rollback();
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error! " + ex.getMessage());

			errorCode = "Error";
			errorMessageDetailed = "Error in processing: " + ex.getMessage();
			returnCode = "ERROR";

		} finally {
			// Write modes never set response. With logging on they get an empty document here;
			// with logging off the caller receives an empty string.
			if (createWebServiceLog && (response == null || response.equals(""))) {
				try {
					response = ProcessEmployee.convertToXML(null);
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
			try {
				setWebServiceLogAndMessageResponse(header, errorCode, errorMessageDetailed, returnCode, response);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}

		return response;
	}
	
    public void processAddMode(EmployeeRequest employeeRequest, boolean isCreateOrUpdate)
                                                throws ABSWebServiceException, ServerArchipelException, Exception{
        //test if plant is exists
        Plant plant = validatePlant(employeeRequest.getPlantCode());
        // An ID above -1 counts as an existing employee for this number and plant.
        // Create-or-update then hands the request to processModifyMode, while plain add rejects it
        // with ABS001.
        long employeeID = getEmployeeID(employeeRequest.getEmployeeNumber(), plant.getID());
        
        if (isCreateOrUpdate && employeeID > -1) {
            processModifyMode(employeeRequest);
            return;
        }
        if (employeeID > -1) {
            throw new ABSWebServiceException("ABS001");
        }
        
        Employee newEmployee = new Employee();
        newEmployee.setPlant(plant);
        newEmployee.setEmployeeNumber(employeeRequest.getEmployeeNumber());
        //test if name exists
        if (!employeeRequest.isSetName()) {
            throw new ABSWebServiceException("ABS007");
        }
        newEmployee.setName(employeeRequest.getName());
        //if no SearchName is set the first 10 uppercase characters of Name should be used
        String searchName = null;
        if (!employeeRequest.isSetSearchName()) {
            // Takes at most ten characters, so the name Delivery Team North gives DELIVERY T and
            // the name ab gives AB.
            searchName = employeeRequest.getName().substring(0,Math.min(10, employeeRequest.getName().length())).toUpperCase();
        }
        else {
            searchName = employeeRequest.getSearchName();
        }
        newEmployee.setSearchName(searchName);
        
        Date dateActive = null;
        if (!employeeRequest.isSetDateActive()) {
        	//if no Dateactive is set the current date should be used for Dateactive
			dateActive = new Date(System.currentTimeMillis());            
        }
        else {
        	// The XML calendar value is reduced to milliseconds and wrapped as a java.sql.Date for
        	// the Employee setter.
        	dateActive = new Date(employeeRequest.getDateActive().toGregorianCalendar().getTimeInMillis());
        }
        newEmployee.setDateActive(dateActive);
        if (employeeRequest.isSetDateInactive()) {
        	Date dateInactive = new Date(employeeRequest.getDateInactive().toGregorianCalendar().getTimeInMillis());
        	// A start after the end fails with ABS004. Equal dates pass because compareTo returns
        	// 0.
        	if  (dateActive.compareTo(dateInactive) > 0) {
				throw new ABSWebServiceException("ABS004");
			}
        	newEmployee.setDateInactive(dateInactive);
        }
        else {
        	// With no end date sent, the employee stays active until the ABS maximum date.
        	newEmployee.setDateInactive(ABSUtil.getABSMaxDate());
        }
        
        // workspot: 0 = own plant, 1 = deployed
        if (!employeeRequest.isSetWorkSpot()) {
            //default value is always "own plant"
            newEmployee.setWorkspot(0);
        }
        else {
            // Only a value equal to the string Own Plant maps to 0. Any other value, including own
            // plant in lower case, maps to 1.
            newEmployee.setWorkspot(employeeRequest.getWorkSpot().equals("Own Plant")?0:1);    
        }
        
        // Unlike the optional fields above, the function code is validated on every add, whether
        // or not it was sent.
        EmployeeFunction empF = validateEmployeeFunction(employeeRequest.getEmployeeFunctionCode());
        newEmployee.setEmployeeFunction(empF);
        
        // Without this flag the relief-driver value stays as a new Employee holds it.
        if (employeeRequest.isSetReliefDriver()) {
            newEmployee.setReliefDriver(employeeRequest.isReliefDriver());
        }
        
        pdEmployee.create(newEmployee);
    }

    /**
     * Partial update: request fields that are null keep their stored values.
     * validateEmployeeForSystemUser supplies the stored employee for this number and plant.
     */
    public void processModifyMode(EmployeeRequest employeeRequest) throws ABSWebServiceException, ServerArchipelException{
        //test if plant is exists 
        Plant plant = validatePlant(employeeRequest.getPlantCode());
        Employee employee = validateEmployeeForSystemUser(employeeRequest.getEmployeeNumber(), plant.getID());
        employee.setPlant(plant);
        employee.setEmployeeNumber(employeeRequest.getEmployeeNumber());
        if (employeeRequest.getName() != null) {
            employee.setName(employeeRequest.getName());
        }
        if (employeeRequest.getSearchName() !=  null) {            
            employee.setSearchName(employeeRequest.getSearchName());
        }
        
        Date dateActive = null;
        if (employeeRequest.getDateActive() != null) {
            dateActive = new Date(employeeRequest.getDateActive().toGregorianCalendar().getTimeInMillis());
            employee.setDateActive(dateActive);
        }
        
		Date dateInactive = null;
		if (employeeRequest.getDateInactive() != null) {
			dateInactive = new Date(employeeRequest.getDateInactive().toGregorianCalendar().getTimeInMillis());
			// The new inactive date is compared with the active date from this request or, when
			// none is sent, with the stored active date.
			if (employee.getDateActive() != null && (employee.getDateActive().compareTo(dateInactive) > 0)) {
				throw new ABSWebServiceException("ABS004"); 
			}
			employee.setDateInactive(dateInactive);
		}
		else if (dateActive != null && employee.getDateInactive() != null && (dateActive.compareTo(employee.getDateInactive()) > 0)) {
			throw new ABSWebServiceException("ABS004");
		}

        if (employeeRequest.getWorkSpot() != null) {
            employee.setWorkspot(employeeRequest.getWorkSpot().equals("Own Plant")?0:1);
        }
        if (employeeRequest.getEmployeeFunctionCode() != null) {
            EmployeeFunction empF = validateEmployeeFunction(employeeRequest.getEmployeeFunctionCode());
            employee.setEmployeeFunction(empF);
        }

        if (employeeRequest.isSetReliefDriver()) {
            employee.setReliefDriver(employeeRequest.isReliefDriver());
        }
        pdEmployee.store(employee);
    }
    
    /**
     * This method deletes nothing itself; it only hands the resolved employee ID to
     * updateEmployeeToInactive.
     */
    public void processRemoveMode(EmployeeRequest employeeRequest) throws ABSWebServiceException, ServerArchipelException{
        //test if plant is exists 
        Plant plant = validatePlant(employeeRequest.getPlantCode());
        Employee employee = validateEmployeeForSystemUser(employeeRequest.getEmployeeNumber(), plant.getID());
        
        //set employee to inactive
        pdEmployee.updateEmployeeToInactive(employee.getID());
    }
    
    /**
     * The employee is resolved first, so an unknown number or plant fails before the query. The
     * list itself comes from a fresh SelectionCriteria query on employee number and plant ID, and
     * the caller turns it into XML.
     */
    public ArrayList<Employee> processRetriveMode(EmployeeRequest employeeRequest) throws ABSWebServiceException, ServerArchipelException{
        //test if plant is exists 
        Plant plant = validatePlant(employeeRequest.getPlantCode());
        Employee employee = validateEmployeeForSystemUser(employeeRequest.getEmployeeNumber(), plant.getID());
        
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("number", 1, Long.valueOf(employee.getEmployeeNumber()), 9);
        sc.addCondition("plant_id", 1, Long.valueOf(plant.getID()), 9);
        
        ArrayList<Employee> employeeList = pdEmployee.getCollection(sc,false,false);
        
        return employeeList;
    }
}
