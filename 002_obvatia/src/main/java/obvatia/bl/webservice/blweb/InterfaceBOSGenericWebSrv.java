package obvatia.bl.webservice.blweb;

import obvatia.bl.delivery.District;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.Plant;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDDistrict;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.garment.IPDMobileDevice;
import obvatia.dal.plant.IPDDistrictPlant;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDEmployeeFunction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;

/**
 * Base of the web service handlers that check the codes and numbers of a request against the
 * database. A validateXxx method answers the record that a code names, or throws
 * ABSWebServiceException ABS005 (unknown reference) naming the field; where a handler decides
 * itself between adding and changing, the method answers a new, unsaved object instead.
 */
public abstract class InterfaceBOSGenericWebSrv extends InterfaceBOSBasicWebSrv {

	protected IPDCustomer pdCustomer;
	protected IPDDistrict pdDistrict;
	protected IPDDistrictPlant pdDistrictPlant;
	protected IPDEmployee pdEmployee;
	protected IPDEmployeeFunction pdEmployeeFunction;
	protected IPDMobileDevice pdMobileDevice;
	protected IPDPackingNote pdPackingNote;
	protected IPDContainer pdContainer;
	protected IPDDepartment pdDepartment;
	protected IPDInvoiceHeader pdInvoiceHeader;

	/** @return the customer of that number */
	protected Customer validateCustomer(long customerNumber) throws ABSWebServiceException, ServerArchipelException {
		Customer customer = pdCustomer.getCustomerInfoByNumber(customerNumber);
		if (customer == null || customer.getID() <= 0) {
			throw new ABSWebServiceException("ABS005", "Customer " + customerNumber);
		}
		return customer;
	}

	/**
	 * @param date the date the customer must be active on (today when null), with checkActive
	 * @param checkActive true accepts only a customer active on the date
	 * @return the customer of that number
	 */
	protected Customer validateCustomer(long customerNumber, Date date, boolean checkActive) throws ABSWebServiceException, ServerArchipelException {
		Customer customer = validateCustomer(customerNumber);
		if (checkActive && !customer.isActiveAlsoConsideringDates(date == null ? new Date(System.currentTimeMillis()) : date)) {
			throw new ABSWebServiceException("ABS005", "Customer " + customerNumber);
		}
		return customer;
	}

	/** validateCustomer(customerNumber, date, checkActive); no caller sets the two last flags and no rule of them is known */
	protected Customer validateCustomer(long customerNumber, Date date, boolean checkActive, boolean flag2, boolean flag3)
			throws ABSWebServiceException, ServerArchipelException {
		return validateCustomer(customerNumber, date, checkActive);
	}

	/**
	 * @param onlyActive true looks among the active departments only
	 * @return the department of that number of the customer
	 */
	protected Department validateDepartment(BigInteger departmentNumber, long customerID, boolean onlyActive)
			throws ABSWebServiceException, ServerArchipelException {
		ArrayList<Department> departments = pdDepartment.getInfoCollection(customerID, onlyActive);
		if (departments != null && departmentNumber != null) {
			for (Department department : departments) {
				if (department.getNumber() == departmentNumber.longValue()) {
					return department;
				}
			}
		}
		throw new ABSWebServiceException("ABS005", "Department " + departmentNumber);
	}

	/**
	 * @param businessUnitID the ID as the request gives it
	 * @param withPlant true loads the business unit's plant too
	 * @return the business unit of that ID
	 */
	protected BusinessUnit validateBusinessUnitByID(String businessUnitID, boolean withPlant) throws ABSWebServiceException, ServerArchipelException {
		BusinessUnit bu;
		try {
			bu = new BusinessUnit(Long.parseLong(businessUnitID.trim()));
			if (withPlant) {
				pdBusinessUnit.loadInfoAndPlant(bu);
			} else {
				pdBusinessUnit.loadInfo(bu);
			}
		} catch (NumberFormatException | NullPointerException | NoDataFoundException e) {
			throw new ABSWebServiceException("ABS005", "BusinessUnit " + businessUnitID);
		}
		return bu;
	}

	/** @return the invoice of that number */
	protected InvoiceHeader validateInvoiceHeader(long invoiceNumber) throws ABSWebServiceException, ServerArchipelException {
		InvoiceHeader invoiceHeader = pdInvoiceHeader.getInvoiceHeaderByNumber(invoiceNumber);
		if (invoiceHeader == null || invoiceHeader.getID() <= 0) {
			throw new ABSWebServiceException("ABS005", "Invoice " + invoiceNumber);
		}
		return invoiceHeader;
	}

	/** @return the plant of that code */
	protected Plant validatePlant(String plantCode) throws ABSWebServiceException, ServerArchipelException {
		Plant plant = plantCode == null ? null : pdPlant.getPlantByCode(plantCode);
		if (plant == null || plant.getID() <= 0) {
			throw new ABSWebServiceException("ABS005", "Plant " + plantCode);
		}
		return plant;
	}

	/** @return the district of that code, or a new district when there is none */
	protected District validateDistrict(String code) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CODE", SelectionCriteria.EQUAL, code, SelectionCriteria.AND);
		ArrayList<District> districts = pdDistrict.getCollection(sc);
		return districts == null || districts.isEmpty() ? new District() : districts.get(0);
	}

	/** @return the plant relation of the district, or a new one when there is none */
	protected DistrictPlant validateDistrictPlant(long districtID, long plantID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("DISTRICT_ID", SelectionCriteria.EQUAL, districtID, SelectionCriteria.AND);
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, plantID, SelectionCriteria.AND);
		ArrayList<DistrictPlant> districtPlants = pdDistrictPlant.getCollection(sc);
		return districtPlants == null || districtPlants.isEmpty() ? new DistrictPlant() : districtPlants.get(0);
	}

	/** @return the employee of that number, in any plant */
	protected Employee validateEmployee(long employeeNumber) throws ABSWebServiceException, ServerArchipelException {
		return validateEmployee(employeeNumber, -1L);
	}

	/** @return the employee of that number working in the plant (any plant for plantID <= 0) */
	protected Employee validateEmployee(long employeeNumber, long plantID) throws ABSWebServiceException, ServerArchipelException {
		Employee employee = findEmployee(employeeNumber, plantID);
		if (employee == null) {
			throw new ABSWebServiceException("ABS005", "Employee " + employeeNumber);
		}
		return employee;
	}

	/** @param checkActive true accepts only an employee active today */
	protected Employee validateEmployee(long employeeNumber, long plantID, boolean checkActive) throws ABSWebServiceException, ServerArchipelException {
		if (!pdEmployee.existsEmployeeForNumberAndPlant(employeeNumber, plantID, checkActive)) {
			throw new ABSWebServiceException("ABS005", "Employee " + employeeNumber);
		}
		return validateEmployee(employeeNumber, plantID);
	}

	/** @return the ID of the employee of that number in the plant, -1 when there is none */
	protected long getEmployeeID(long employeeNumber, long plantID) throws ServerArchipelException {
		Employee employee = findEmployee(employeeNumber, plantID);
		return employee == null ? -1L : employee.getID();
	}

	private Employee findEmployee(long employeeNumber, long plantID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("EMPLOYEE.EMPLOYEENUMBER", SelectionCriteria.EQUAL, employeeNumber, SelectionCriteria.AND);
		if (plantID > 0) {
			// the delegate's own plant filter: the plant's employees and those working in all plants
			sc.addCondition("plantOrAllWorkspots", SelectionCriteria.EQUAL, Long.valueOf(plantID), SelectionCriteria.AND);
		}
		ArrayList<Employee> employees = pdEmployee.getCollection(sc);
		return employees == null || employees.isEmpty() ? null : employees.get(0);
	}

	/** @return the employee function of that code */
	protected EmployeeFunction validateEmployeeFunction(String code) throws ABSWebServiceException, ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CODE", SelectionCriteria.EQUAL, code, SelectionCriteria.AND);
		ArrayList<EmployeeFunction> functions = pdEmployeeFunction.getCollection(sc);
		if (functions == null || functions.isEmpty()) {
			throw new ABSWebServiceException("ABS005", "EmployeeFunction " + code);
		}
		return functions.get(0);
	}

	/** @return the mobile device of that code */
	protected MobileDevice validateMobileDevice(String code) throws ABSWebServiceException, ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("MB.CODE", SelectionCriteria.EQUAL, code, SelectionCriteria.AND);
		ArrayList<MobileDevice> devices = pdMobileDevice.getCollection(sc);
		if (devices == null || devices.isEmpty()) {
			throw new ABSWebServiceException("ABS005", "MobileDevice " + code);
		}
		return devices.get(0);
	}

	/** @return the packing note of that ID */
	protected PackingNote validatePackingNote(long packingNoteID) throws ABSWebServiceException, ServerArchipelException {
		PackingNote packingNote = new PackingNote(packingNoteID);
		try {
			pdPackingNote.loadInfo(packingNote, false);
		} catch (NoDataFoundException e) {
			throw new ABSWebServiceException("ABS005", "PackingNote " + packingNoteID);
		}
		return packingNote;
	}

	/** @return the text cut to at most maxLength characters (null stays null) */
	protected String truncateIfTooLong(String text, int maxLength) {
		return text == null || text.length() <= maxLength ? text : text.substring(0, maxLength);
	}
}
