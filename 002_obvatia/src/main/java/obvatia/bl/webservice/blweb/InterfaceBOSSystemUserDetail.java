package obvatia.bl.webservice.blweb;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.ProcessDistrict;
import obvatia.bl.webservice.process.ProcessSystemUserDetail;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.systemuserdetailrequest.SystemUserDetailRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The Interface BOS logic to process System User details.
 * 
 */
@Service
@Scope("prototype")
public class InterfaceBOSSystemUserDetail extends InterfaceBOSGenericUserMaintenance {
	
	/** The needs warning message. */
	boolean needsWarningMessage=false;
	
	/** The warning message fields. */
	String warningMessageFields="";

	/**
	 * Process system user detail.
	 *
	 * @param session the session
	 * @param objType the obj type
	 * @param header the header
	 * @return the string
	 * @throws ServerArchipelException the server archipel exception
	 * @throws ABSWebServiceException the ABS web service exception
	 */
	@AbsTransactional(doCommit=true)
	public String processSystemUserDetail(Session session,Object objType,ABSServiceHeader header) throws ServerArchipelException, ABSWebServiceException{
		logger.debug(objType);
		String response="";
		String returnCode="OK";
		String errorCode=null;String errorMessage=null; String errorMessageDetailed=null;
		try
		{
			boolean retrieveOnlyMode = isRetrieveModeOnly(header);
			boolean addOnlyMode=isAddModeOnly(header);
			boolean updateOnlyMode=isUpdateModeOnly(header);
			boolean createOrUpdateOnlyMode=isCreateOrUpdateModeOnly(header);
			boolean removeOnlyMode=isDeleteModeOnly(header);		
			SystemUserDetailRequest systemUserDetailType=(SystemUserDetailRequest)objType;
			SysUserProfile sysUser=validateSystemUser(systemUserDetailType.getUserName());		
			// The mode flags are tested in a fixed order: add, update, create-or-update, remove,
			// retrieve. The first flag set wins. If none is set, response stays "" and nothing is
			// stored.
			if (addOnlyMode){
				processAddMode(systemUserDetailType,sysUser);
				response=ProcessSystemUserDetail.convertToXML(null);
			}else if (updateOnlyMode){
				processModifyMode(systemUserDetailType,sysUser);
				response=ProcessSystemUserDetail.convertToXML(null);
			}else if (createOrUpdateOnlyMode){
				processCreateOrUpdateMode(systemUserDetailType,sysUser);
				response=ProcessSystemUserDetail.convertToXML(null);
			}else if (removeOnlyMode){
				processRemoveMode(systemUserDetailType,sysUser);
				response=ProcessSystemUserDetail.convertToXML(null);
			}else if (retrieveOnlyMode){
				response=ProcessSystemUserDetail.convertToXML(processRetrieveMode(systemUserDetailType,sysUser));
			}

			// in case needsWarningMessage then generate warning code and message
			if (needsWarningMessage){
				errorCode="SYSW001";
				returnCode="WARNING";   
				// No step sets errorMessageDetailed before this on the success path, so the detail
				// reads " Please check field(s): ContactMgrFullRights, WeightOverride" when those
				// two fields were flagged. The code stays SYSW001 and the return code WARNING, but
				// the changes are still committed.
				errorMessageDetailed=(errorMessageDetailed!=null?errorMessageDetailed:"")+ " Please check field(s): " + warningMessageFields;
			}
			// The commit comes after the warning handling and before finally. Any exception before
			// it falls into a catch that rolls back, so a failed request never stores partial
			// changes.
			Transaction.commit();
		} catch (ABSWebServiceException wex){
			// For ABSWebServiceException the message is the error code, such as ABS001, and the
			// detail texts come from the exception itself.
			Transaction.rollback();
			errorCode=wex.getMessage();
			errorMessage=wex.getDetailedErrorMessage();
			errorMessageDetailed=wex.getAditionalErrorMessage();
			returnCode="ERROR";			
		}catch(Exception ex){
			Transaction.rollback();ExceptionHandlerServer.handleWithLogOnly(ex,"Error! "+ex.getMessage());
			errorCode="Error";errorMessageDetailed="Error in processing: "+ex.getMessage();
			returnCode="ERROR";
		}finally
		{			
			// The fallback body is only built when a web service log is written and the response
			// is still empty. That happens after an error, or when no mode flag matched.
			if (createWebServiceLog && (response==null || response.equals(""))){
				try {
					response=ProcessSystemUserDetail.convertToXML(null);
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
			try{
				// Logging runs in finally so errors are recorded too. Its own failures are only
				// logged, so they cannot replace the response or the error already set.
				setWebServiceLogAndMessageResponse(header,errorCode,errorMessageDetailed,returnCode,response);
			}catch(Exception ex){
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}		
		return response;
	}
	
	/**
	 * Process add mode.
	 *
	 * @param systemUserDetailType the system user detail type
	 * @param sysUser the sys user
	 * @throws ABSWebServiceException the ABS web service exception
	 * @throws ServerArchipelException the server archipel exception
	 * @throws Exception the exception
	 */
	public void processAddMode(SystemUserDetailRequest systemUserDetailType,SysUserProfile sysUser) throws ABSWebServiceException, ServerArchipelException, Exception{
		// An ID above zero marks a profile already stored. Add mode refuses it with ABS001 rather
		// than overwriting.
		if (sysUser.getID()>0) 
			throw new ABSWebServiceException("ABS001");
		else{
			// User group and language are mandatory on add. A missing one fails with ABS007 before
			// any other field is touched.
			if (systemUserDetailType.isSetUserGroupName())
				sysUser.setUserGroup(validateUserGroupForSystemUser(systemUserDetailType.getUserGroupName()));
			else
				throw new ABSWebServiceException("ABS007");
			
			if (systemUserDetailType.isSetLanguageCode())
				sysUser.setLanguage(validateLanguageForSystemUser(systemUserDetailType.getLanguageCode()));
			else
				throw new ABSWebServiceException("ABS007");

			sysUser.setName(systemUserDetailType.getUserName());
			// When no full name is given, the user name is used. An unset active flag means
			// active, and an unset remark becomes "".
			sysUser.setFullName(systemUserDetailType.isSetFullName()?systemUserDetailType.getFullName():systemUserDetailType.getUserName());
			sysUser.setActive(systemUserDetailType.isSetActive()?systemUserDetailType.isActive():true);
			sysUser.setRemark(systemUserDetailType.isSetRemark()?systemUserDetailType.getRemark():"");

			if (systemUserDetailType.isSetContactMgrFullRights())
				determineContactMgrFullRights(systemUserDetailType,sysUser);
			else
				sysUser.setContactManagerFullRights(false);

			if (systemUserDetailType.isSetCreditCardAuthorized())
				determineCreditCardAuthorized(systemUserDetailType,sysUser);
			else
				sysUser.setCreditCardAuthorised(false);

			if (systemUserDetailType.isSetShowContactAtLogin())
				determineShowContactAtLogin(systemUserDetailType,sysUser);
			else
				sysUser.setShowContactAtLogin(false);

			// The system default expiration is used when none is sent. It is narrowed to short, as
			// the requested value is in determinePasswordExpires.
			if (systemUserDetailType.isSetPasswordExpires())
				determinePasswordExpires(systemUserDetailType,sysUser);
			else
				sysUser.setPasswordExpires((short)ssDefPasswordExpiration);

			sysUser.setChangePasswordNexLogin(systemUserDetailType.isSetChangePasswordNextLogin()?systemUserDetailType.isChangePasswordNextLogin():false);

			if (systemUserDetailType.isSetMayChangeDeliveryWorkOrder())
				determineMayChangeDeliveryWorkOrder(systemUserDetailType,sysUser);
			else
				sysUser.setMayChangeDeliveryWO(false);

			if (systemUserDetailType.isSetMayChangeDeliverySalesNote())
				determineMayChangeDeliverySalesNote(systemUserDetailType,sysUser);
			else
				sysUser.setMayChangeDeliverySN(false);

			if (systemUserDetailType.isSetMayChangeStockroomForWorkOrder())
				determineMayChangeStockroomForWorkOrder(systemUserDetailType,sysUser);
			else
				sysUser.setMayChangeStockroomForWO(false);

			if (systemUserDetailType.isSetMayChangeStockroomForMountingOrder())
				determineMayChangeStockroomForMountingOrder(systemUserDetailType,sysUser);
			else
				sysUser.setMayChangeStockroomForMO(false);

			sysUser.setMayChangePriorityForWO(systemUserDetailType.isSetMayChangePriorityForWorkOrder()?systemUserDetailType.isMayChangePriorityForWorkOrder():false);
			sysUser.setMayUndoStockReception(systemUserDetailType.isSetMayUndoStockReception()?systemUserDetailType.isMayUndoStockReception():false);

			if (systemUserDetailType.isSetWeightOverride())
				determineWeightOverride(systemUserDetailType,sysUser);
			else
				sysUser.setWeightOverride(0);

			if (systemUserDetailType.isSetEmployee()){
				// The plant is validated against the user group, so the group must already be set.
				// Add mode sets it above, and modify mode uses the new group if one was sent, else
				// the stored one. The employee is then looked up within that plant.
				Plant plant=validatePlantForSystemUser(sysUser.getUserGroup().getID(),systemUserDetailType.getEmployee().getValue().getPlantCode());
				Employee employee=validateEmployeeForSystemUser(systemUserDetailType.getEmployee().getValue().getEmployeeNumber(),plant.getID());
				sysUser.setEmployee(employee);
			}else
				sysUser.setEmployee(null);
			
			pdSysUserProfile.create(sysUser);
		}
	}

	/**
	 * Process modify mode.
	 *
	 * @param systemUserDetailType the system user detail type
	 * @param sysUser the sys user
	 * @throws ABSWebServiceException the ABS web service exception
	 * @throws ServerArchipelException the server archipel exception
	 * @throws Exception the exception
	 */
	public void processModifyMode(SystemUserDetailRequest systemUserDetailType,SysUserProfile sysUser) throws ABSWebServiceException, ServerArchipelException, Exception{
		// Modify, remove and retrieve all need a stored profile. An ID of zero or below fails with
		// ABS002.
		if (sysUser.getID()<=0)
			throw new ABSWebServiceException("ABS002");
		else{
			// In modify mode only fields present in the request change. Absent fields keep their
			// stored values, and nothing falls back to the defaults used by add.
			if (systemUserDetailType.isSetUserGroupName())
				sysUser.setUserGroup(validateUserGroupForSystemUser(systemUserDetailType.getUserGroupName()));
			
			if (systemUserDetailType.isSetLanguageCode())
				sysUser.setLanguage(validateLanguageForSystemUser(systemUserDetailType.getLanguageCode()));
			
			if (systemUserDetailType.isSetFullName())
				sysUser.setFullName(systemUserDetailType.getFullName());
			if (systemUserDetailType.isSetActive())
				sysUser.setActive(systemUserDetailType.isActive());
			if (systemUserDetailType.isSetRemark())
				sysUser.setRemark(systemUserDetailType.getRemark());
			if (systemUserDetailType.isSetContactMgrFullRights())
				determineContactMgrFullRights(systemUserDetailType,sysUser);
			if (systemUserDetailType.isSetCreditCardAuthorized())
				determineCreditCardAuthorized(systemUserDetailType,sysUser);
			if (systemUserDetailType.isSetShowContactAtLogin())
				determineShowContactAtLogin(systemUserDetailType,sysUser);
			if (systemUserDetailType.isSetPasswordExpires())
				determinePasswordExpires(systemUserDetailType,sysUser);
			if (systemUserDetailType.isSetChangePasswordNextLogin())
				sysUser.setChangePasswordNexLogin(systemUserDetailType.isChangePasswordNextLogin());
			if (systemUserDetailType.isSetMayChangeDeliveryWorkOrder())
				determineMayChangeDeliveryWorkOrder(systemUserDetailType,sysUser);
			if (systemUserDetailType.isSetMayChangeDeliverySalesNote())
				determineMayChangeDeliverySalesNote(systemUserDetailType,sysUser);
			if (systemUserDetailType.isSetMayChangeStockroomForWorkOrder())
				determineMayChangeStockroomForWorkOrder(systemUserDetailType,sysUser);
			if (systemUserDetailType.isSetMayChangeStockroomForMountingOrder())
				determineMayChangeStockroomForMountingOrder(systemUserDetailType,sysUser);
			if (systemUserDetailType.isSetMayChangePriorityForWorkOrder())
				sysUser.setMayChangePriorityForWO(systemUserDetailType.isMayChangePriorityForWorkOrder());
			if (systemUserDetailType.isSetMayUndoStockReception())
				sysUser.setMayUndoStockReception(systemUserDetailType.isMayUndoStockReception());
			if (systemUserDetailType.isSetWeightOverride())
				determineWeightOverride(systemUserDetailType,sysUser);
			if (systemUserDetailType.isSetEmployee()){
				Plant plant=validatePlantForSystemUser(sysUser.getUserGroup().getID(),systemUserDetailType.getEmployee().getValue().getPlantCode());
				Employee employee=validateEmployeeForSystemUser(systemUserDetailType.getEmployee().getValue().getEmployeeNumber(),plant.getID());
				sysUser.setEmployee(employee);
			}
			pdSysUserProfile.store(sysUser);
		}
	}
	
	/**
	 * Process create or update mode.
	 *
	 * @param systemUserDetailType the system user detail type
	 * @param sysUser the sys user
	 * @throws ABSWebServiceException the ABS web service exception
	 * @throws ServerArchipelException the server archipel exception
	 * @throws Exception the exception
	 */
	public void processCreateOrUpdateMode(SystemUserDetailRequest systemUserDetailType,SysUserProfile sysUser) throws ABSWebServiceException, ServerArchipelException, Exception{
		// The same ID test as in add and modify picks the path. A stored profile is modified and a
		// new one is added.
		if (sysUser.getID()>0) processModifyMode(systemUserDetailType,sysUser);
		else processAddMode(systemUserDetailType,sysUser);
	}
	
	/**
	 * Process remove mode.
	 *
	 * @param systemUserDetailType the system user detail type
	 * @param systemUser the system user
	 * @throws ABSWebServiceException the ABS web service exception
	 * @throws ServerArchipelException the server archipel exception
	 * @throws Exception the exception
	 */
	public void processRemoveMode(SystemUserDetailRequest systemUserDetailType,SysUserProfile systemUser) throws ABSWebServiceException, ServerArchipelException, Exception{
		if (systemUser.getID()<=0)
			throw new ABSWebServiceException("ABS002");
		else{
			// in case of exclusive remove only set to non active
			systemUser.setActive(false);
			pdSysUserProfile.store(systemUser);
		}
	}
	
	/**
	 * Process retrieve mode.
	 *
	 * @param systemUserDetailType the system user detail type
	 * @param systemUser the system user
	 * @return the SysUserProfile
	 * @throws ABSWebServiceException the ABS web service exception
	 * @throws ServerArchipelException the server archipel exception
	 * @throws Exception the exception
	 */
	public SysUserProfile processRetrieveMode(SystemUserDetailRequest systemUserDetailType,SysUserProfile systemUser) throws ABSWebServiceException, ServerArchipelException, Exception{
		// Retrieve returns the profile as validated, without changes. The caller turns it into the
		// XML response.
		if (systemUser.getID()<=0)
			throw new ABSWebServiceException("ABS002");
		else
			return systemUser;
	}
	
	/**
	 * Determine contact manager full rights.
	 *
	 * @param systemUserDetailType the system user detail type
	 * @param sysUser the sys user
	 */
	public void determineContactMgrFullRights(SystemUserDetailRequest systemUserDetailType,SysUserProfile sysUser){
		// only if module Contact Manager is active and Contact Manager is active in user group
		if (systemUserDetailType.isContactMgrFullRights()){
			// The requested value is stored in both branches. The module and user group check only
			// decides whether a warning is raised, not whether the right is granted.
			if (hasModuleContactManager && sysUser.getUserGroup().isContactManagerActive()){
				sysUser.setContactManagerFullRights(systemUserDetailType.isContactMgrFullRights());
			}else{
				sysUser.setContactManagerFullRights(systemUserDetailType.isContactMgrFullRights());
				needsWarningMessage=true;
				// Field names are joined with ", " and the separator is skipped only for the
				// first. A field flagged twice in one instance appears twice.
				warningMessageFields=warningMessageFields + (warningMessageFields.equals("")?"ContactMgrFullRights":", ContactMgrFullRights");
			}
		}else{
			// A false request is only copied through when the feature is available. Otherwise
			// false is forced, which gives the same result.
			if (hasModuleContactManager && sysUser.getUserGroup().isContactManagerActive()){
				sysUser.setContactManagerFullRights(systemUserDetailType.isContactMgrFullRights());
			}else
				sysUser.setContactManagerFullRights(false);
		}
	}
	
	/**
	 * Determine credit card authorized.
	 *
	 * @param systemUserDetailType the system user detail type
	 * @param sysUser the sys user
	 */
	public void determineCreditCardAuthorized(SystemUserDetailRequest systemUserDetailType,SysUserProfile sysUser){
		// only if module CreditCard Interface is active
		if (systemUserDetailType.isCreditCardAuthorized()){
			if (hasModuleCreditCardInterface){
				sysUser.setCreditCardAuthorised(systemUserDetailType.isCreditCardAuthorized());
			}else{
				sysUser.setCreditCardAuthorised(systemUserDetailType.isCreditCardAuthorized());
				needsWarningMessage=true;
				warningMessageFields=warningMessageFields + (warningMessageFields.equals("")?"CreditCardAuthorized":", CreditCardAuthorized");
			}
		}else{
			if (hasModuleCreditCardInterface){
				sysUser.setCreditCardAuthorised(systemUserDetailType.isCreditCardAuthorized());
			}else
				sysUser.setCreditCardAuthorised(false);
		}
	}	

	/**
	 * Determine show contact at login.
	 *
	 * @param systemUserDetailType the system user detail type
	 * @param sysUser the sys user
	 */
	public void determineShowContactAtLogin(SystemUserDetailRequest systemUserDetailType,SysUserProfile sysUser){
		// only if module Contact Manager is active and Contact Manager is active in user group
		if (systemUserDetailType.isShowContactAtLogin()){
			if (hasModuleContactManager && sysUser.getUserGroup().isContactManagerActive()){
				sysUser.setShowContactAtLogin(systemUserDetailType.isShowContactAtLogin());
			}else{
				sysUser.setShowContactAtLogin(systemUserDetailType.isShowContactAtLogin());
				needsWarningMessage=true;
				warningMessageFields=warningMessageFields + (warningMessageFields.equals("")?"ShowContactAtLogin":", ShowContactAtLogin");
			}
		}else{
			if (hasModuleContactManager && sysUser.getUserGroup().isContactManagerActive()){
				sysUser.setShowContactAtLogin(systemUserDetailType.isShowContactAtLogin());
			}else
				sysUser.setShowContactAtLogin(false);
		}
	}
	
	/**
	 * Determine password expires.
	 *
	 * @param systemUserDetailType the system user detail type
	 * @param sysUser the sys user
	 */
	public void determinePasswordExpires(SystemUserDetailRequest systemUserDetailType,SysUserProfile sysUser){
		// A warning is raised only when the system default is in force as the default and the
		// requested value differs from it. The requested value is stored either way.
		if (isSSDefPasswordExpirationUsedAsDef && ssDefPasswordExpiration!=systemUserDetailType.getPasswordExpires()){
				needsWarningMessage=true;
				warningMessageFields=warningMessageFields + (warningMessageFields.equals("")?"PasswordExpires":", PasswordExpires");
		}
		// The value is narrowed to short. A request value outside the short range would wrap.
		sysUser.setPasswordExpires((short)systemUserDetailType.getPasswordExpires());
	}
	
	/**
	 * Determine may change delivery work order.
	 *
	 * @param systemUserDetailType the system user detail type
	 * @param sysUser the sys user
	 */
	public void determineMayChangeDeliveryWorkOrder(SystemUserDetailRequest systemUserDetailType,SysUserProfile sysUser){
		// only if module Central Stock is active
		if (systemUserDetailType.isMayChangeDeliveryWorkOrder()){
			// The requested true is stored even without Central Stock. Only a warning marks the
			// field.
			if (hasModuleCentralStock){
				sysUser.setMayChangeDeliveryWO(systemUserDetailType.isMayChangeDeliveryWorkOrder());
			}else{
				sysUser.setMayChangeDeliveryWO(systemUserDetailType.isMayChangeDeliveryWorkOrder());
				needsWarningMessage=true;
				warningMessageFields=warningMessageFields + (warningMessageFields.equals("")?"MayChangeDeliveryWorkOrder":", MayChangeDeliveryWorkOrder");
			}
		}else{
			if (hasModuleCentralStock){
				sysUser.setMayChangeDeliveryWO(systemUserDetailType.isMayChangeDeliveryWorkOrder());
			}else
				sysUser.setMayChangeDeliveryWO(false);
		}
	}
	
	/**
	 * Determine may change delivery sales note.
	 *
	 * @param systemUserDetailType the system user detail type
	 * @param sysUser the sys user
	 */
	public void determineMayChangeDeliverySalesNote(SystemUserDetailRequest systemUserDetailType,SysUserProfile sysUser){
		// only if module Central Stock is active
		if (systemUserDetailType.isMayChangeDeliverySalesNote()){
			// Same rule as for work orders. Without Central Stock, true is kept with a warning and
			// false is stored as false.
			if (hasModuleCentralStock){
				sysUser.setMayChangeDeliverySN(systemUserDetailType.isMayChangeDeliverySalesNote());
			}else{
				sysUser.setMayChangeDeliverySN(systemUserDetailType.isMayChangeDeliverySalesNote());
				needsWarningMessage=true;
				warningMessageFields=warningMessageFields + (warningMessageFields.equals("")?"MayChangeDeliverySalesNote":", MayChangeDeliverySalesNote");
			}
		}else{
			if (hasModuleCentralStock){
				sysUser.setMayChangeDeliverySN(systemUserDetailType.isMayChangeDeliverySalesNote());
			}else
				sysUser.setMayChangeDeliverySN(false);
		}
	}
	
	/**
	 * Determine may change stockroom for work order.
	 *
	 * @param systemUserDetailType the system user detail type
	 * @param sysUser the sys user
	 */
	public void determineMayChangeStockroomForWorkOrder(SystemUserDetailRequest systemUserDetailType,SysUserProfile sysUser){
		// only if module Central Stock is active
		if (systemUserDetailType.isMayChangeStockroomForWorkOrder()){
			// Without Central Stock, a true request is kept and reported in the warning field
			// list.
			if (hasModuleCentralStock){
				sysUser.setMayChangeStockroomForWO(systemUserDetailType.isMayChangeStockroomForWorkOrder());
			}else{
				sysUser.setMayChangeStockroomForWO(systemUserDetailType.isMayChangeStockroomForWorkOrder());
				needsWarningMessage=true;
				warningMessageFields=warningMessageFields + (warningMessageFields.equals("")?"MayChangeStockroomForWorkOrder":", MayChangeStockroomForWorkOrder");
			}
		}else{
			if (hasModuleCentralStock){
				sysUser.setMayChangeStockroomForWO(systemUserDetailType.isMayChangeStockroomForWorkOrder());
			}else
				sysUser.setMayChangeStockroomForWO(false);
		}
	}
	
	/**
	 * Determine may change stockroom for mounting order.
	 *
	 * @param systemUserDetailType the system user detail type
	 * @param sysUser the sys user
	 */
	public void determineMayChangeStockroomForMountingOrder(SystemUserDetailRequest systemUserDetailType,SysUserProfile sysUser){
		// only if module Central Stock and Washroom are active
		if (systemUserDetailType.isMayChangeStockroomForMountingOrder()){
			// Both Central Stock and Washroom must be active. Missing either one puts
			// MayChangeStockroomForMountingOrder in the warning list when true is requested.
			if (hasModuleCentralStock && hasModuleWashroom){
				sysUser.setMayChangeStockroomForMO(systemUserDetailType.isMayChangeStockroomForMountingOrder());
			}else{
				sysUser.setMayChangeStockroomForMO(systemUserDetailType.isMayChangeStockroomForMountingOrder());
				needsWarningMessage=true;
				warningMessageFields=warningMessageFields + (warningMessageFields.equals("")?"MayChangeStockroomForMountingOrder":", MayChangeStockroomForMountingOrder");
			}
		}else{
			if (hasModuleCentralStock && hasModuleWashroom){
				sysUser.setMayChangeStockroomForMO(systemUserDetailType.isMayChangeStockroomForMountingOrder());
			}else
				sysUser.setMayChangeStockroomForMO(false);
		}
	}
	
	/**
	 * Determine weight override.
	 *
	 * @param systemUserDetailType the system user detail type
	 * @param sysUser the sys user
	 */
	public void determineWeightOverride(SystemUserDetailRequest systemUserDetailType,SysUserProfile sysUser){
		// only if module Container Shipping Scan is active
		if (systemUserDetailType.isWeightOverride()){
			if (hasModuleContainerShippingScan){
				// The profile stores the override as an int: true gives 1 and false gives 0.
				// Without Container Shipping Scan, true is still stored as 1, with a warning.
				sysUser.setWeightOverride(systemUserDetailType.isWeightOverride()?1:0);
			}else{
				sysUser.setWeightOverride(systemUserDetailType.isWeightOverride()?1:0);
				needsWarningMessage=true;
				warningMessageFields=warningMessageFields + (warningMessageFields.equals("")?"WeightOverride":", WeightOverride");
			}
		}else{
			if (hasModuleContainerShippingScan){
				sysUser.setWeightOverride(systemUserDetailType.isWeightOverride()?1:0);
			}else
				sysUser.setWeightOverride(0);
		}
	}	
}
