/*
 * Handles district web-service requests. processDistrict reads the mode flags from the service
 * header, casts the payload to a DistrictRequest and runs at most one of the add, modify,
 * create-or-update, remove or retrieve methods. Each of these methods first resolves the district
 * by code through validateDistrict and treats an ID above zero as an existing record. The whole
 * request is committed after the mode method returns and rolled back on any exception. The outcome
 * is then passed to setWebServiceLogAndMessageResponse before the XML string is returned.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.delivery.District;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.ProcessDistrict;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.districtrequest.DistrictRequest;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSDistrict extends InterfaceBOSGenericWebSrv {

	public InterfaceBOSDistrict() {
		super();
	}

	@AbsTransactional(doCommit = true)
	public String processDistrict(Session session, Object objType, ABSServiceHeader header)
			throws ServerArchipelException, ABSWebServiceException {
		
		logger.debug(objType);

		String response = "";
		String returnCode = "OK";
		String errorCode = null;
		String errorMessage = null;
		String errorMessageDetailed = null;
		
		try {
			// If several flags are set, the chain below prefers add and checks retrieve last. If
			// none is set, nothing is processed, but the commit still runs and the response stays
			// empty.
			boolean retrieveOnlyMode = isRetrieveModeOnly(header);
			boolean addOnlyMode = isAddModeOnly(header);
			boolean updateOnlyMode = isUpdateModeOnly(header);
			boolean createOrUpdateOnlyMode = isCreateOrUpdateModeOnly(header);
			boolean removeOnlyMode = isDeleteModeOnly(header);
			
			DistrictRequest districtType = (DistrictRequest) objType;

			if (addOnlyMode) {
				processAddMode(districtType);
				// Write modes pass null, so the response carries no district data; only retrieve
				// passes a result list.
				response = ProcessDistrict.convertToXML(null);
			}
			else if (updateOnlyMode) {
				processModifyMode(districtType);
				response = ProcessDistrict.convertToXML(null);
			}
			else if (createOrUpdateOnlyMode) {
				processCreateOrUpdateMode(districtType);
				response = ProcessDistrict.convertToXML(null);
			}
			else if (removeOnlyMode) {
				processRemoveMode(districtType);
				response = ProcessDistrict.convertToXML(null);
			}
			else if (retrieveOnlyMode) {
				response = ProcessDistrict.convertToXML(processRetrieveMode(districtType));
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
			// With web-service logging on and no XML produced (an error, or no mode set), an empty
			// response document is built for the log and the caller. A failure here is only
			// logged.
			if (createWebServiceLog && (response == null || response.equals(""))) {
				try {
					response = ProcessDistrict.convertToXML(null);
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
			// Logging failures are swallowed so the method still returns the response instead of
			// throwing.
			try {
				setWebServiceLogAndMessageResponse(header, errorCode, errorMessageDetailed, returnCode, response);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		
		return response;		
	}

	/**
	 * The district must not exist yet, otherwise ABS001. A missing description falls back to the
	 * code, so code D1 is stored with description D1. The plant link is built from
	 * district.getID() after pdDistrict.create. A missing link value (EMP001) or plant code
	 * (SYS006) throws, and the rollback undoes the district insert too.
	 */
	public void processAddMode(DistrictRequest districtType)  throws ABSWebServiceException, ServerArchipelException, Exception {

		District district = validateDistrict(districtType.getCode());
		
		if (district.getID() > 0) {
			throw new ABSWebServiceException("ABS001");
		}
		
		district.setCode(districtType.getCode());
		district.setDescription(districtType.isSetDescription()? districtType.getDescription():districtType.getCode());

		pdDistrict.create(district);
				
		if (districtType.isSetPlantDistrict()) {
			DistrictPlant districtPlant = new DistrictPlant(district.getID());
			if (districtType.getPlantDistrict().getValue() == null) {
				throw new ABSWebServiceException("EMP001");				
			}
			districtPlant.setEmployee(validateEmployee(districtType.getPlantDistrict().getValue().getEmployeeNumber()));
			if (districtType.getPlantDistrict().getValue().getPlantCode() == null) {
				throw new ABSWebServiceException("SYS006");
			}
			districtPlant.setPlant(validatePlant(districtType.getPlantDistrict().getValue().getPlantCode()));
			pdDistrictPlant.create(districtPlant);
		}
	}

	/**
	 * Requires an existing district (ABS002 otherwise). The description is stored only when sent.
	 * The plant link is touched only when the request carries an employee number, so a link
	 * without one is ignored.
	 */
	public void processModifyMode(DistrictRequest districtType)  throws ABSWebServiceException, ServerArchipelException, Exception {

		District district = validateDistrict(districtType.getCode());
		
		if (district.getID() <= 0) {
			throw new ABSWebServiceException("ABS002");
		}
		
		pdDistrict.load(district);
		
		if (districtType.isSetDescription()) {
 			district.setDescription(districtType.getDescription());
			pdDistrict.store(district);
		}
				
		if (districtType.isSetPlantDistrict() && districtType.getPlantDistrict().getValue() == null) {
			throw new ABSWebServiceException("EMP001");
		}
		if (districtType.isSetPlantDistrict() && districtType.getPlantDistrict().getValue().isSetEmployeeNumber()) {
			Plant plant = null;
			if (!districtType.getPlantDistrict().getValue().isSetPlantCode()) {
				throw new ABSWebServiceException("SYS006");
			}
			plant = validatePlant(districtType.getPlantDistrict().getValue().getPlantCode());
			// A link ID of zero or below means this district and plant are not linked yet. The new
			// link then takes the district's ID, so district 42 gets link ID 42. Otherwise the
			// existing link is stored with the new plant and employee.
			DistrictPlant districtPlant = validateDistrictPlant(district.getID(), plant.getID());
			districtPlant.setPlant(plant);
			districtPlant.setEmployee(validateEmployee(districtType.getPlantDistrict().getValue().getEmployeeNumber()));
			if (districtPlant.getID() <= 0) {
				districtPlant.setID(district.getID());
				pdDistrictPlant.create(districtPlant);	
			}
			else {
				pdDistrictPlant.store(districtPlant);
			}
		}
	}
	
	/**
	 * Behaves like add for an unknown district and like modify for a known one. An existing
	 * district is loaded and stored only when a description is sent. The plant link is processed
	 * whenever present, even without an employee number.
	 */
	public void processCreateOrUpdateMode(DistrictRequest districtType)  throws ABSWebServiceException, ServerArchipelException, Exception {

		District district = validateDistrict(districtType.getCode());
		
		if (district.getID() <= 0) {
			district.setCode(districtType.getCode());
			district.setDescription(districtType.isSetDescription()? districtType.getDescription():districtType.getCode());
			pdDistrict.create(district);
		}
		else if (districtType.isSetDescription()) {
			pdDistrict.load(district);
 			district.setDescription(districtType.getDescription());
			pdDistrict.store(district);
		}
		
		if (districtType.isSetPlantDistrict()) {
			if (districtType.getPlantDistrict().getValue() == null) {
				throw new ABSWebServiceException("EMP001");
			}
			Plant plant = null;
			if (!districtType.getPlantDistrict().getValue().isSetPlantCode()) {
				throw new ABSWebServiceException("SYS006");
			}
			plant = validatePlant(districtType.getPlantDistrict().getValue().getPlantCode());
			DistrictPlant districtPlant = validateDistrictPlant(district.getID(), plant.getID());
			districtPlant.setPlant(plant);
			districtPlant.setEmployee(validateEmployee(districtType.getPlantDistrict().getValue().getEmployeeNumber()));
			if (districtPlant.getID() <= 0) {
				districtPlant.setID(district.getID());
				pdDistrictPlant.create(districtPlant);
			}
			else {
				pdDistrictPlant.store(districtPlant);
			}
		}
	}

	public void processRemoveMode(DistrictRequest districtType)  throws ABSWebServiceException, ServerArchipelException, Exception {
		
		District district = validateDistrict(districtType.getCode());
		
		if (district.getID() <= 0) {
			throw new ABSWebServiceException("ABS002");
		}
		
		// remove the plant relations first; the district itself only goes when no route uses it
		pdDistrictPlant.removeAllDistrictPlantsForDistrictIDNotUsedForRoute(district.getID());
		// A district still on a route is kept without raising an error, so the request succeeds
		// with only the unused plant links removed.
		if (!(pdDistrict.isDistrictAssigntToARoute(district.getID()))) {
			pdDistrict.remove(district.getID());
		}

	}

	/**
	 * The result is a raw list holding the District at index 0 and its DistrictPlant list at index
	 * 1, which convertToXML receives as is.
	 */
	public ArrayList processRetrieveMode(DistrictRequest districtType)  throws ABSWebServiceException, ServerArchipelException, Exception {
		
		District district = validateDistrict(districtType.getCode());
		
		if (district.getID() <= 0) {
			throw new ABSWebServiceException("ABS002");
		}

		ArrayList<DistrictPlant> districtPlants = pdDistrictPlant.getAllDistrictPlantsForDistrictID(district.getID());
		ArrayList al = new ArrayList();
		al.add(district);
		al.add(districtPlants);
		
		return al;

	}
}
