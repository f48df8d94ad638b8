/*
 * Reads the mail settings of the session's plant, checks the mail API version and builds a
 * DTOEmail with server, port, credentials, a MailSender and the recipient address. The recipient
 * is the session owner's employee email, or, for a positive followUpSystemUserID, that user's
 * employee email. Each failed check throws a ServerArchipelException with a localized message,
 * which the outer catch only logs; the caller gets the DTOEmail without setCheckPassed(true)
 * having been called and must test that flag instead of expecting an exception. The settings are
 * also kept in instance fields, overwritten on each call.
 */
package obvatia.util;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.DTOEmail;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ABSEmailUtil implements MethodObject{
	/**
	 * These fields hold the settings read by the latest emailSettingValidations call.
	 */
	String smtpServerName = "";
	String mailUserName = "";
	String mailUserPass = "";
	int mailPort = 0;
	boolean emailViaSecureSMTPs = false;
	/**
	 * Separator placed between the localized message parts.
	 */
	static String SPACE = " ";
	/**
	 * Used only to load the follow-up user's profile.
	 */
	private HelperService helperService;

	/**
	 * method checking setting values; validation errors are logged
	 * @param followUpSystemUserID optional follow up SystemUser ID - default value = -1 uses the transferred SessionContext Owner
	 *                             The SysUserProfile with this ID has to exist!
	 * */
	public DTOEmail emailSettingValidations(Session session, long followUpSystemUserID) throws ServerArchipelException {
		// Outside the try, so failures here and in the bundle lookup reach the caller instead of
		// being logged.
		long plantID = session.getCurrentBusinessUnit().getPlant().getID();
		ABSResourceBundle res = ABSResourceBundle.getBundle("SendInvoice_Res",session.getLocale());
		
		DTOEmail dtoEmail = new DTOEmail();
		try {
			// The settings are looked up for a Plant built from the ID alone.
			Plant plant = new Plant(plantID);
			smtpServerName = AppServer.getInstance().getStringSettingValue(plant,"SMTPSERVERNAME");
			mailUserName = AppServer.getInstance().getStringSettingValue(plant,"MAILUSERNAME");
			mailUserPass = AppServer.getInstance().getStringSettingValue(plant,"MAILUSERPASSWORD");
			mailPort = AppServer.getInstance().getIntSettingValue(plant,"MAILPORT");

			emailViaSecureSMTPs = AppServer.getInstance().getBooleanSettingValue(plant,"EMAILVIASECURESMTPS");			
			MailSender mailSender =  new MailSender();

			// Any failure of the version check is replaced by a message naming the mail API and
			// server versions; the original exception is not attached.
			try {
				AppServer.getInstance().checkMailApiVersion(ServerMgr.isNoRevision());
			} catch (Exception e) {
				throw new ServerArchipelException(res.getString("msgEmail3") + SPACE+AppServer.getInstance().getMailApiVersion() + SPACE + res.getString("msgEmail4")+SPACE+ AppServer.getInstance().getServerVersion());
			}
			
			
			// Any nonzero DEBUG_LEVEL turns on sender debugging; 0 turns it off.
			mailSender.setDebug(AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"DEBUG_LEVEL")!=0);
			// The DTO is filled before validation, so a failing check still returns it with the
			// settings set.
			dtoEmail.setSmtpServerName(smtpServerName);
			dtoEmail.setMailPort(mailPort);
			dtoEmail.setMailUserName(mailUserName);
			dtoEmail.setMailUserPass(mailUserPass);
			dtoEmail.setMailSender(mailSender);
			dtoEmail.setEmailViaSecureSMTPs(emailViaSecureSMTPs);			
			// A port of 0 stops the check.
			if (mailPort==0){
				throw new ServerArchipelException(res.getString("msgNoMailPort") + SPACE +res.getString("msgSendingContactsEmailNotPossible")); 			
			}
			// These literal values count as not configured; comparison ignores case, so "USER" is
			// rejected as well.
			if (mailUserName==null || "user".equalsIgnoreCase(mailUserName) ){
				throw new ServerArchipelException(res.getString("msgNoMailUserName") + SPACE +  "MAILUSERNAME" + "." + SPACE +res.getString("msgSendingContactsEmailNotPossible")); 			
			}
			if (mailUserPass==null || "-".equalsIgnoreCase(mailUserPass) ){
				throw new ServerArchipelException(res.getString("msgNoMailPassword") + SPACE +  "MAILUSERPASSWORD" + "." + SPACE +res.getString("msgSendingContactsEmailNotPossible")); 			
			}
			if (smtpServerName==null || "mail.com".equalsIgnoreCase(smtpServerName) ){
				throw new ServerArchipelException(res.getString("msgNoSmtpServerName") + SPACE +  "SMTPSERVERNAME" + "." + SPACE +res.getString("msgSendingContactsEmailNotPossible")); 			
			}
			
			// Zero or negative, such as the documented default -1, makes the session owner's
			// employee the recipient.
			if (followUpSystemUserID<=0){
				if (session.getSysUserProfile().getEmployee()==null) {
					throw new ServerArchipelException(res.getString("msgNoEmailForSystemUser1")+SPACE+ session.getSysUserProfile()+res.getString("msgNoEmailForSystemUser2")+"." + SPACE + res.getString("msgSendingContactsEmailNotPossible"));			
				}		
				if (session.getSysUserProfile().getEmployee().getEmail()==null) {
					throw new ServerArchipelException(res.getString("msgNoEmailForSystemUser1")+SPACE+ session.getSysUserProfile()+res.getString("msgNoEmailForSystemUser3")+SPACE+ session.getSysUserProfile().getEmployee().getName()+res.getString("msgNoEmailForSystemUser4")+"." + SPACE + res.getString("msgSendingContactsEmailNotPossible"));			
				}
				dtoEmail.setMailTo(session.getSysUserProfile().getEmployee().getEmail());
			}
			// Only a positive ID loads the follow up profile and replaces the owner's address.
			if (followUpSystemUserID>0){
				// Cleared first, so a failing follow-up check leaves no recipient in the DTO.
				dtoEmail.setMailTo(null);				
				SysUserProfile followUpSystemUser = helperService.genericLoad(followUpSystemUserID, SysUserProfile.class);
				if (followUpSystemUser.getEmployee()==null) {
					throw new ServerArchipelException(res.getString("msgNoEmailForSystemUser1")+SPACE+ followUpSystemUser+res.getString("msgNoEmailForSystemUser2")+"." + SPACE + res.getString("msgSendingContactsEmailNotPossible"));			
				}		
				if (followUpSystemUser.getEmployee().getEmail()==null) {
					throw new ServerArchipelException(res.getString("msgNoEmailForSystemUser1")+SPACE+ followUpSystemUser+res.getString("msgNoEmailForSystemUser3")+SPACE+ followUpSystemUser.getEmployee().getName()+res.getString("msgNoEmailForSystemUser4")+"." + SPACE + res.getString("msgSendingContactsEmailNotPossible"));			
				}
				dtoEmail.setMailTo(followUpSystemUser.getEmployee().getEmail());
			}
			// Only reached when every validation passed.
			dtoEmail.setCheckPassed(true);
		} catch (Exception ex) {
			// Swallows the exception after logging, including unchecked ones such as a failed
			// profile load.
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting MAIL SystemSettings ");
		}
		// Returned whether the checks passed or not.
		return dtoEmail;
	}

}
