/*
 * Describes one system user as a root request element: user name, group, language, full name and
 * remark, an active flag, a password expiry number, an optional employee link, and eleven further
 * permission and preference flags, written in propOrder order. Every field but userName has an
 * isSet method, and each stays null, and is not written, until set. Flag getters read an unset
 * value as false and the expiry getter reads it as 0. A caller that must send an explicit false or
 * 0 therefore calls the setter, and a reader checks isSet before acting on the default.
 */
package obvatia.webservice.generated.xmlbindings.systemuserdetailrequest;

import java.io.Serializable;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request of the system user detail web service: a user to add, change, remove or read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SystemUserDetailRequest", propOrder = {"userName", "userGroupName", "languageCode", "fullName", "remark", "active", "passwordExpires", "employee", "changePasswordNextLogin", "contactMgrFullRights", "creditCardAuthorized", "showContactAtLogin", "mayChangeDeliveryWorkOrder", "mayChangeDeliverySalesNote", "mayChangeStockroomForWorkOrder", "mayChangeStockroomForMountingOrder", "mayChangePriorityForWorkOrder", "mayUndoStockReception", "weightOverride"})
@XmlRootElement(name = "SystemUserDetailRequest")
public class SystemUserDetailRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	// The only field without an isSet method; a null user name is still simply left out of the
	// XML.
	protected String userName;
	protected String userGroupName;
	protected String languageCode;
	protected String fullName;
	protected String remark;
	protected Boolean active;
	// An Integer rather than an int, so an expiry that was never set is left out instead of being
	// sent as 0.
	protected Integer passwordExpires;
	// Held in a JAXBElement, which records the element name and can mark the element nil, so a
	// caller can send the employee element as nil; a null field leaves the element out.
	protected JAXBElement<SystemUserDetailRequest.Employee> employee;
	protected Boolean changePasswordNextLogin;
	protected Boolean contactMgrFullRights;
	protected Boolean creditCardAuthorized;
	protected Boolean showContactAtLogin;
	protected Boolean mayChangeDeliveryWorkOrder;
	protected Boolean mayChangeDeliverySalesNote;
	protected Boolean mayChangeStockroomForWorkOrder;
	protected Boolean mayChangeStockroomForMountingOrder;
	protected Boolean mayChangePriorityForWorkOrder;
	protected Boolean mayUndoStockReception;
	protected Boolean weightOverride;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String value) {
		this.userName = value;
	}

	public String getUserGroupName() {
		return userGroupName;
	}

	public void setUserGroupName(String value) {
		this.userGroupName = value;
	}

	public boolean isSetUserGroupName() {
		return (this.userGroupName != null);
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String value) {
		this.languageCode = value;
	}

	public boolean isSetLanguageCode() {
		return (this.languageCode != null);
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String value) {
		this.fullName = value;
	}

	public boolean isSetFullName() {
		return (this.fullName != null);
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String value) {
		this.remark = value;
	}

	public boolean isSetRemark() {
		return (this.remark != null);
	}

	// Returns false for an unset flag; every flag getter below follows the same rule.
	public boolean isActive() {
		return active == null ? false : active;
	}

	// Boxes the primitive, so once called the flag is always sent and isSetActive stays true;
	// these setters cannot clear a flag back to unset.
	public void setActive(boolean value) {
		this.active = value;
	}

	public boolean isSetActive() {
		return (this.active != null);
	}

	// Example: with no expiry set, getPasswordExpires() gives 0 and isSetPasswordExpires() gives
	// false; after setPasswordExpires(0) the getter still gives 0 but isSetPasswordExpires() gives
	// true.
	public int getPasswordExpires() {
		return passwordExpires == null ? 0 : passwordExpires;
	}

	public void setPasswordExpires(int value) {
		this.passwordExpires = value;
	}

	public boolean isSetPasswordExpires() {
		return (this.passwordExpires != null);
	}

	public JAXBElement<SystemUserDetailRequest.Employee> getEmployee() {
		return employee;
	}

	public void setEmployee(JAXBElement<SystemUserDetailRequest.Employee> value) {
		this.employee = value;
	}

	// True whenever a JAXBElement is held, whether or not it is marked nil; check its isNil to see
	// which.
	public boolean isSetEmployee() {
		return (this.employee != null);
	}

	public boolean isChangePasswordNextLogin() {
		return changePasswordNextLogin == null ? false : changePasswordNextLogin;
	}

	public void setChangePasswordNextLogin(boolean value) {
		this.changePasswordNextLogin = value;
	}

	public boolean isSetChangePasswordNextLogin() {
		return (this.changePasswordNextLogin != null);
	}

	public boolean isContactMgrFullRights() {
		return contactMgrFullRights == null ? false : contactMgrFullRights;
	}

	public void setContactMgrFullRights(boolean value) {
		this.contactMgrFullRights = value;
	}

	public boolean isSetContactMgrFullRights() {
		return (this.contactMgrFullRights != null);
	}

	public boolean isCreditCardAuthorized() {
		return creditCardAuthorized == null ? false : creditCardAuthorized;
	}

	public void setCreditCardAuthorized(boolean value) {
		this.creditCardAuthorized = value;
	}

	public boolean isSetCreditCardAuthorized() {
		return (this.creditCardAuthorized != null);
	}

	public boolean isShowContactAtLogin() {
		return showContactAtLogin == null ? false : showContactAtLogin;
	}

	public void setShowContactAtLogin(boolean value) {
		this.showContactAtLogin = value;
	}

	public boolean isSetShowContactAtLogin() {
		return (this.showContactAtLogin != null);
	}

	public boolean isMayChangeDeliveryWorkOrder() {
		return mayChangeDeliveryWorkOrder == null ? false : mayChangeDeliveryWorkOrder;
	}

	public void setMayChangeDeliveryWorkOrder(boolean value) {
		this.mayChangeDeliveryWorkOrder = value;
	}

	public boolean isSetMayChangeDeliveryWorkOrder() {
		return (this.mayChangeDeliveryWorkOrder != null);
	}

	public boolean isMayChangeDeliverySalesNote() {
		return mayChangeDeliverySalesNote == null ? false : mayChangeDeliverySalesNote;
	}

	public void setMayChangeDeliverySalesNote(boolean value) {
		this.mayChangeDeliverySalesNote = value;
	}

	public boolean isSetMayChangeDeliverySalesNote() {
		return (this.mayChangeDeliverySalesNote != null);
	}

	public boolean isMayChangeStockroomForWorkOrder() {
		return mayChangeStockroomForWorkOrder == null ? false : mayChangeStockroomForWorkOrder;
	}

	public void setMayChangeStockroomForWorkOrder(boolean value) {
		this.mayChangeStockroomForWorkOrder = value;
	}

	public boolean isSetMayChangeStockroomForWorkOrder() {
		return (this.mayChangeStockroomForWorkOrder != null);
	}

	public boolean isMayChangeStockroomForMountingOrder() {
		return mayChangeStockroomForMountingOrder == null ? false : mayChangeStockroomForMountingOrder;
	}

	public void setMayChangeStockroomForMountingOrder(boolean value) {
		this.mayChangeStockroomForMountingOrder = value;
	}

	public boolean isSetMayChangeStockroomForMountingOrder() {
		return (this.mayChangeStockroomForMountingOrder != null);
	}

	public boolean isMayChangePriorityForWorkOrder() {
		return mayChangePriorityForWorkOrder == null ? false : mayChangePriorityForWorkOrder;
	}

	public void setMayChangePriorityForWorkOrder(boolean value) {
		this.mayChangePriorityForWorkOrder = value;
	}

	public boolean isSetMayChangePriorityForWorkOrder() {
		return (this.mayChangePriorityForWorkOrder != null);
	}

	public boolean isMayUndoStockReception() {
		return mayUndoStockReception == null ? false : mayUndoStockReception;
	}

	public void setMayUndoStockReception(boolean value) {
		this.mayUndoStockReception = value;
	}

	public boolean isSetMayUndoStockReception() {
		return (this.mayUndoStockReception != null);
	}

	// Last element in propOrder, so it is written after every permission flag.
	public boolean isWeightOverride() {
		return weightOverride == null ? false : weightOverride;
	}

	public void setWeightOverride(boolean value) {
		this.weightOverride = value;
	}

	public boolean isSetWeightOverride() {
		return (this.weightOverride != null);
	}

	// Anonymous nested type for the employee link; its plant code is left out while null, but the
	// employee number is a primitive and always written, as 0 if never set.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"plantCode", "employeeNumber"})
	public static class Employee implements Serializable {

		private static final long serialVersionUID = 1L;

		protected String plantCode;
		protected long employeeNumber;

		public String getPlantCode() {
			return plantCode;
		}

		public void setPlantCode(String value) {
			this.plantCode = value;
		}

		// No presence check here, so 0 is returned both for an unset number and for a number set
		// to 0.
		public long getEmployeeNumber() {
			return employeeNumber;
		}

		public void setEmployeeNumber(long value) {
			this.employeeNumber = value;
		}

	}

}
