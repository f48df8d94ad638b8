/*
 * Maintains and reads customers' contact persons through one web service entry point. The header's
 * transaction type picks add (also create-or-update), modify, retrieve or remove, and the
 * request's entries are handled in order against the contact person store. Each entry's customer
 * must validate, and text fields are cut to fixed lengths before storing. Add mode also checks
 * phone numbers against the country's masks. Only retrieve builds a response body, and any
 * exception stops the batch so that processContactPerson rolls back instead of committing.
 */
package obvatia.bl.webservice.blweb.contact;

import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.contact.ProcessContact;
import obvatia.bl.webservice.process.contact.ProcessContactPerson;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDPhoneFaxDefinition;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.contactpersonrequest.ContactPersonRequest;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSContactPerson extends InterfaceBOSGenericContact{

	private IPDPhoneFaxDefinition pdPhoneFaxDefinition;

	
	 															
	@AbsTransactional(doCommit = true)
	public String processContactPerson(Session session, Object objType, ABSServiceHeader header)
			throws ServerArchipelException, ABSWebServiceException {
		initializeWebServiceForUsage(hasWS_CONTACT, "WS_CONTACT");
		logger.debug(objType);
		String response = "";
		String returnCode = "OK";
		String errorCode = null;
		String errorMessageDetailed = null;
		try {

			// The flags are tested in this order and only the first true one runs. If none is set,
			// nothing is processed and the transaction is still committed.
			boolean isAddMode = isAddModeOnly(header) || isCreateOrUpdateModeOnly(header);
			boolean isModifyMode = isUpdateModeOnly(header);
			boolean isRetrieveMode = isRetrieveModeOnly(header);
			boolean isRemoveMode = isDeleteModeOnly(header);
			
			ContactPersonRequest contactPersonType = (ContactPersonRequest) objType;
			
			if(isAddMode) {
				processAddMode(contactPersonType, header);
			}else if(isModifyMode){
				processModifyMode(contactPersonType);
			}else if(isRetrieveMode){
				ArrayList<ContactPerson> contactPersons = processRetriveMode(contactPersonType);
				// Only retrieve fills the response. The other modes leave it empty, so with
				// logging on the finally block puts ProcessContact.convertToXML(null, false) in
				// its place.
				response = ProcessContactPerson.convertToXML(contactPersons);	
			}else if(isRemoveMode){
				processRemoveMode(contactPersonType);
			}
			Transaction.commit();
		}catch(ABSWebServiceException wex){
			Transaction.rollback();
			errorCode = wex.getMessage();
			errorMessageDetailed = wex.getAditionalErrorMessage();
			returnCode = "ERROR";
		}catch(Exception ex){
			Transaction.rollback();
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error! " + ex.getMessage());
			errorCode = "Error";
			errorMessageDetailed = "Error in processing: " + ex.getMessage();
			returnCode = "ERROR";
		}finally{
			if(createWebServiceLog && (response == null || response.equals(""))){
			try {
				response = ProcessContact.convertToXML(null, false);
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

	/**
	 * Inserts each entry or, in create-or-update mode, overwrites the existing contact person with
	 * the same number for that customer. In plain add mode an existing one fails with CTC001. A
	 * failure on a later entry ends the loop, and the caller then rolls back rather than commits.
	 */
	@SuppressWarnings("unchecked")
	public void processAddMode(ContactPersonRequest contactPersonType, ABSServiceHeader header) 
			throws ABSWebServiceException, ServerArchipelException, Exception {
		List<ContactPersonRequest.AddContactPerson> contactPersonsList = contactPersonType.getAddContactPerson();
		Iterator<ContactPersonRequest.AddContactPerson> it = contactPersonsList.iterator();
		boolean isCreateOrUpdateMode = isCreateOrUpdateModeOnly(header);

		while(it.hasNext()){
			ContactPersonRequest.AddContactPerson contactPerson = it.next();
			Customer cust = validateCustomer(contactPerson.getCustomerNumber());
			
			ContactPerson cp = pdContactPerson.getContactPersonForContactPersonNumberAndCustomerNumber(contactPerson.getContactPersonNumber(), 
																										contactPerson.getCustomerNumber());
			if(cp != null){
				if(!isCreateOrUpdateMode){
					throw new ABSWebServiceException("CTC001");
				}
			}else{
				// The -1 ID marks the person as new and later selects create instead of store.
				cp = new ContactPerson(-1L);
			}
			//mandatory fields
			cp.setCustomer(cust);
			cp.setContactPersonNumber((int)contactPerson.getContactPersonNumber());
			// The name is read without an isSet check, so a null name throws in truncateIfTooLong
			// and is reported as a generic Error.
			cp.setName(truncateIfTooLong(contactPerson.getName(), 40));
			cp.setContactPersonFunction(validateContactPersonFunction(contactPerson.getContactPersonFunctionCode()));
						
			//optional fields
			if(contactPerson.isSetActive()){
				cp.setActive(contactPerson.isActive());
			}else{
				// Left-out active becomes true and a left-out invoice flag becomes false, also for
				// an existing person updated in create-or-update mode.
				cp.setActive(true);
			}

			if(contactPerson.isSetEmail()){
				cp.setEMail(validateEmailAddress(truncateIfTooLong(contactPerson.getEmail(), 300)));
			}

			if(contactPerson.isSetPhone()){
				// Phone, mobile and fax are cut to 15 characters before the mask check, with masks
				// chosen by the customer's country. A 17-character number is checked and stored as
				// its first 15 characters.
				cp.setPhone(validatePhoneNumber(truncateIfTooLong(contactPerson.getPhone(), 15), cust.getCountry().getID()));
			}

			if(contactPerson.isSetMobilePhone()){
				cp.setMobilePhone(validatePhoneNumber(truncateIfTooLong(contactPerson.getMobilePhone(), 15), cust.getCountry().getID()));
			}

			if(contactPerson.isSetFax()){
				cp.setFax(validatePhoneNumber(truncateIfTooLong(contactPerson.getFax(), 15), cust.getCountry().getID()));
			}

			if(contactPerson.isSetInvoiceContactPerson()){
				cp.setInvoiceContactPerson(contactPerson.isInvoiceContactPerson());
			}else{
				cp.setInvoiceContactPerson(false);
			}

						cp.setSupplier(null);
			
			long id = -1L;
			
			// The -1 set above selects create, whose returned ID is used next. A found person is
			// stored under its own ID.
			if(cp.getID() < 0L){
				id = pdContactPerson.create(cp);
			}else{
				id = cp.getID();
				pdContactPerson.store(cp);
			}
						
			// For an invoice contact person, updateAllContactPersons gets the customer's ID and
			// this person's ID, which for a new person exists only after create.
			if(cp.isInvoiceContactPerson()){
				pdContactPerson.updateAllContactPersons(cp.getCustomer().getID(), id);
			}
		}
	}

	/**
	 * Updates existing contact persons only, failing with CTC002 when the number is not found for
	 * the customer. Left-out fields keep their stored values, except the invoice flag, which
	 * becomes false. Phone, mobile and fax are truncated here but not passed through
	 * validatePhoneNumber.
	 */
	@SuppressWarnings("unchecked")
	public void processModifyMode(ContactPersonRequest contactPersonType) 
			throws ABSWebServiceException, ServerArchipelException {
		List<ContactPersonRequest.ModifyContactPerson> contactPersonsList = contactPersonType.getModifyContactPerson();
		Iterator<ContactPersonRequest.ModifyContactPerson> it = contactPersonsList.iterator();
		
		while(it.hasNext()){
			ContactPersonRequest.ModifyContactPerson contactPerson = it.next();
			Customer cust = validateCustomer(contactPerson.getCustomerNumber());
			
			ContactPerson cp = pdContactPerson.getContactPersonForContactPersonNumberAndCustomerNumber(contactPerson.getContactPersonNumber(), contactPerson.getCustomerNumber());
			if (cp == null ) throw new ABSWebServiceException("CTC002");
			
			cp.setCustomer(cust);
			cp.setContactPersonNumber((int)contactPerson.getContactPersonNumber());
			
			//optional fields
			if(contactPerson.isSetName()){
				cp.setName(truncateIfTooLong(contactPerson.getName(), 40));
			}
			if(contactPerson.isSetContactPersonFunctionCode()){
				cp.setContactPersonFunction(validateContactPersonFunction(contactPerson.getContactPersonFunctionCode()));
			}
			if(contactPerson.isSetActive()){
				cp.setActive(contactPerson.isActive());
			}
			if(contactPerson.isSetEmail()){
				cp.setEMail(validateEmailAddress(truncateIfTooLong(contactPerson.getEmail(), 300)));
			}
			if(contactPerson.isSetPhone()){
				cp.setPhone(truncateIfTooLong(contactPerson.getPhone(), 15));
			}
			if(contactPerson.isSetMobilePhone()){
				cp.setMobilePhone(truncateIfTooLong(contactPerson.getMobilePhone(), 15));
			}
			if(contactPerson.isSetFax()){
				cp.setFax(truncateIfTooLong(contactPerson.getFax(), 15));
			}
			if(contactPerson.isSetInvoiceContactPerson()){
				cp.setInvoiceContactPerson(contactPerson.isInvoiceContactPerson());
			}else{
				cp.setInvoiceContactPerson(false);
			}

			pdContactPerson.store(cp);
			if(cp.isInvoiceContactPerson()){
				pdContactPerson.updateAllContactPersons(cp.getCustomer().getID(), cp.getID());
			}
		}
		
	}
	
	

	/**
	 * Looks up one contact person per entry, in request order. A left-out contact person number is
	 * passed as -1. Any entry without a match throws CTC002, so no partial list is returned.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<ContactPerson> processRetriveMode(ContactPersonRequest contactPersonType) 
			throws ABSWebServiceException, ServerArchipelException {
		List<ContactPersonRequest.RetrieveContactPerson> contactPersonsList = contactPersonType.getRetrieveContactPerson();
		Iterator<ContactPersonRequest.RetrieveContactPerson> it = contactPersonsList.iterator();
		ArrayList<ContactPerson> contactPersons = new ArrayList<ContactPerson>();
		
		while(it.hasNext()){
			ContactPersonRequest.RetrieveContactPerson contactPerson = it.next();
			validateCustomer(contactPerson.getCustomerNumber());
			
			long contactPersonNumber = -1;
			if (contactPerson.isSetContactPersonNumber() ) {
				contactPersonNumber = contactPerson.getContactPersonNumber();
			}
			
			ContactPerson cp = pdContactPerson.getContactPersonForContactPersonNumberAndCustomerNumber(contactPersonNumber, contactPerson.getCustomerNumber());
			if (cp == null ) throw new ABSWebServiceException("CTC002");
			contactPersons.add(cp);
		}
		
		return contactPersons;
	}

	@SuppressWarnings("unchecked")
	public void processRemoveMode(ContactPersonRequest contactPersonType) 
			throws ABSWebServiceException, ServerArchipelException {
		// Removal entries come from the request's retrieve list. The number is read without an
		// isSet check, each match is removed by its ID, and a missing one fails with CTC002.
		List<ContactPersonRequest.RetrieveContactPerson> contactPersonsList = contactPersonType.getRetrieveContactPerson();
		Iterator<ContactPersonRequest.RetrieveContactPerson> it = contactPersonsList.iterator();
		
		while(it.hasNext()){
			ContactPersonRequest.RetrieveContactPerson contactPerson = it.next();
			validateCustomer(contactPerson.getCustomerNumber());
			
			long contactPersonNumber = contactPerson.getContactPersonNumber();
			
			ContactPerson cp = pdContactPerson.getContactPersonForContactPersonNumberAndCustomerNumber(contactPersonNumber, contactPerson.getCustomerNumber());
			if (cp == null ) throw new ABSWebServiceException("CTC002");
			
			pdContactPerson.remove(cp.getID());
		}
	}

	
	
	/**
	 * compareTo below 1 means zero or negative, so only a date later than newDate passes; equal
	 * dates throw CTC007.
	 */
	public void validateDate(Date date, Date newDate) throws ABSWebServiceException {
		if (date.compareTo(newDate) < 1)
			throw new ABSWebServiceException("CTC007");
	}
	
	/**
	 * Returns the first length characters of a longer value, e.g. "abcdef" with 4 gives "abcd".
	 * Shorter or equal values come back unchanged, and a null value throws NullPointerException.
	 */
	public String truncateIfTooLong(String value, int length) {
		if (value.length() > length){
			value = value.substring(0, length);
		}
		
		return value;
	}
	
	

	/**
	 * Checks a phone, mobile or fax number against the phone masks of the country, as the contact
	 * person form does: with module PHONEFAXVALIDATION and setting USEPHONEFAXMASK 2 a number that
	 * fits none of the masks is refused (setting 1 only warns in the form, so the number is taken).
	 * The national mask applies to the plant's own country unless USENATIONALPREFIX is set. A
	 * number fits a mask of the same length whose characters equal the number's non-digits.
	 *
	 * @return the number
	 */
	protected String validatePhoneNumber(String phoneNumber, long countryID) throws ABSWebServiceException, ServerArchipelException {
		// Null or empty numbers are returned without any check.
		if (phoneNumber == null || phoneNumber.isEmpty()) {
			return phoneNumber;
		}
		Plant plant = this.session.getCurrentBusinessUnit().getPlant();
		AppServer appServer = AppServer.getInstance();
		int usePhoneFaxMask = 0;
		boolean useNationalPrefix = false;
		try {
			usePhoneFaxMask = appServer.getIntSettingValue(plant, "USEPHONEFAXMASK");
			useNationalPrefix = appServer.getBooleanSettingValue(plant, "USENATIONALPREFIX");
		} catch (Exception e) {
			// If reading fails, the defaults 0 and false stay. Since 0 is not 2, the number is
			// then accepted unchanged.
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting system setting USEPHONEFAXMASK");
		}
		if (usePhoneFaxMask != 2 || !appServer.hasModule(plant.getCode(), "PHONEFAXVALIDATION")) {
			return phoneNumber;
		}
		// A plant without a country, or a customer in another country, gets the international
		// mask.
		boolean useNationalMask = plant.getCountry() != null && plant.getCountry().getID() == countryID && !useNationalPrefix;
		List<PhoneFaxDefinition> definitions = pdPhoneFaxDefinition.getDefaultPhoneFaxDefinition(countryID);
		// A country with no definitions accepts any number.
		if (definitions == null || definitions.isEmpty()) {
			return phoneNumber;
		}
		// Fitting one definition's mask is enough. If none fits, ABS004 is thrown with "Phone "
		// plus the number.
		for (PhoneFaxDefinition definition : definitions) {
			String mask = useNationalMask ? definition.getNationalPhoneNoMask() : definition.getInternationalPhoneMask();
			if (fitsMask(phoneNumber, mask)) {
				return phoneNumber;
			}
		}
		throw new ABSWebServiceException("ABS004", "Phone " + phoneNumber);
	}

	/**
	 * Lengths must match and a null mask never fits. A digit in the number matches any mask
	 * character, while every other character must equal the mask's character at the same place.
	 * For example, "12-34" fits mask "ab-cd" but "12/34" does not.
	 */
	private static boolean fitsMask(String number, String mask) {
		if (mask == null || mask.length() != number.length()) {
			return false;
		}
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (!Character.isDigit(c) && c != mask.charAt(i)) {
				return false;
			}
		}
		return true;
	}
}
