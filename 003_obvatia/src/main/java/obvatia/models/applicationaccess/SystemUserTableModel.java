/*
 * Presents system user profiles as a 33-column table, with each column tied to a localized header,
 * a value class, a value read from the SysUserProfile and, for most columns, a property key. Some
 * columns are hidden when the current plant lacks a module; the module checks are fetched from the
 * application server on the first call to isColumnSuposeToShow and cached in fields.
 * getColumnProperty and getColumnName(String) form a two-way map between indexes and property
 * keys. A column that is added or moved must therefore be changed in getColumnName,
 * getColumnClass, getValueAt, getColumnProperty and the string lookup together.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

/**
 * Table model for a list of system users.
 */
public class SystemUserTableModel extends ABSPOTableModel
{
	/**
	 * Supplies the localized header texts and the labels for the price ratification levels shown
	 * in column 28.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("SystemUser_Res");
	
	/**
	 * Module flags start false, so a column tied to a module stays hidden until its flag has been
	 * read as true.
	 */
	private boolean hasCreditCardInterface;
	private boolean hasCentralStock;
	private boolean hasContainerShippingScan;
	/**
	 * Set only after every lookup in readModules has succeeded; it gates the one-time read.
	 */
	private boolean modulesRead = false;	
	private boolean hasPriceRatification;
	private boolean hasLdapModule;
	private boolean hasAdvancedPurchasing;

	/**
	 * Asks the application server, for the plant of the current business unit, whether each module
	 * is present, and separately whether LDAP is on. If any call throws, the exception goes to
	 * ExceptionHandler and modulesRead stays false, so the next column check repeats every lookup.
	 * Flags set before the failure keep their new values, and those after it stay false.
	 */
	private void readModules()
	{
		try
		{
			// Each check resolves the plant again through ABSSettings.getCurrentBusinessUnit
			// rather than reusing one code.
			hasCreditCardInterface = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CREDITCARDINTERFACE");
			hasCentralStock = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
			hasContainerShippingScan = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTAINERSHIPPINGSCAN");
			hasPriceRatification = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
			// LDAP comes from the app server manager, not from a per-plant module check.
			hasLdapModule = ProxyAppServer.getInstance().getAppServerMgr().isLDAPModule();
			hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
			modulesRead = true;
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}				
	}

	/**
	 * Hides the columns that belong to modules not available for the current plant.
	 */
	public boolean isColumnSuposeToShow(int columnIndex) 
	{		 
		//read modules only once
		if (!modulesRead)
			readModules();
				
		// Credit card column 20 is shown only with the CREDITCARDINTERFACE module.
		if (!hasCreditCardInterface && columnIndex == 20)
			return false;
		
		// The four authorization columns 21 to 24 depend on the central stock module; column 25
		// stays visible regardless.
		if (!hasCentralStock &&  (columnIndex == 21 || columnIndex == 22 || columnIndex == 23 || columnIndex == 24))
			return false;

		// Weight override column 26 needs the container shipping scan module.
		if (!hasContainerShippingScan && columnIndex == 26)
			return false;
			
		// Price ratification column 28 needs the PRICERATIFICATION module.
		if (!hasPriceRatification && columnIndex == 28)
			return false;

		// The domain user column is the only one whose visibility is the module flag itself, so it
		// is shown exactly when LDAP is on.
		if (columnIndex == 29)
			return hasLdapModule;
		
		if (!hasAdvancedPurchasing && columnIndex == 30)
			return false;
		
		// Columns not tied to a module, such as 25, 27, 31 and 32, are always shown.
		return true;
	}
		
	/**
	 * Must match the cases 0 to 32 handled in the other column methods; a larger count would
	 * produce null headers and classes.
	 */
	public int getColumnCount()
	{
		return 33;
	}

	public String getColumnName(int col)
	{
		switch(col)
		{
		case 0 : return res.getString( "Name");
		case 1 : return res.getString( "Login_Name");
		case 2 : return res.getString( "Active");
		case 3 : return res.getString( "SysAdmin"); 
		case 4 : return res.getString( "Usergroup");
		case 5 : return res.getString( "Language");
		case 6 : return res.getString( "lblContact_Manager");
		case 7 : return res.getString( "lblShowContactAtLogin");
		case 8 : return res.getString( "lblLastValidLogin");
		case 9 : return res.getString( "lblPasswordChanged");
		case 10 : return res.getString( "colPassExpiresDays");
		case 11 : return res.getString( "cbUserNeedChangePassword");
		case 12 : return res.getString("colLastLoginAppServer");
		case 13 : return res.getString("colLastLoginWorkstation");
		case 14 : return res.getString("cbLoggedIn");
		case 15 : return res.getString( "lblLastInvalidLogin");
		case 16 : return res.getString( "lblInvalidLogins");
		case 17 : return res.getString( "cbLockedOut");
		case 18 : return res.getString( "empNumber");
		case 19 : return res.getString( "empName");
		case 20 : return res.getString( "cbCreditCardInfo_Text");
		case 21 : return res.getString( "cbAuthorizeWO");
		case 22 : return res.getString( "cbAuthorizeSN");
		case 23 : return res.getString( "cbAuthorizeStockroomWO");
		case 24 : return res.getString( "cbAuthorizeStockroomMO");
		case 25 : return res.getString( "cbAuthorizePriorityWO");
		case 26 : return res.getString( "weightOverideColumn");
		case 27 : return res.getString( "colAuthorizeUndoReception");
		case 28 : return res.getString( "colPriceRatification");
		case 29 : return res.getString("colDomainUser");
		case 30 : return res.getString("colAuthorizedPurchaseReqAnotherSystemUser");
		case 31 : return res.getString("colUpdatedBySystemUser");
		case 32 : return res.getString("colTimestamp");
		}

		// Indexes outside 0 to 32 give null.
		return null;
	}
	/**
	 * Boolean columns render as check boxes and Timestamp and Integer columns use their own
	 * renderers in a standard JTable, so each class must match the type getValueAt returns for
	 * that index.
	 */
	public Class getColumnClass(int col)
	{
		switch(col)
		{
		case 0 : return String.class;		//name
		case 1 : return String.class;		//login name
		case 2 : return Boolean.class;		//Active
		case 3 : return Boolean.class;		//sysadmin
		case 4 : return String.class;		//usergroup
		case 5 : return String.class;		//language
		case 6 : return Boolean.class;		//contactmanager		
		case 7 : return Boolean.class;		//showcontactatlogin
		case 8 : return Timestamp.class;	//lastlogin
		case 9 : return Timestamp.class;	//passwordchanged		
		case 10 : return Integer.class;		//passwordExpires
		case 11	: return Boolean.class;		//userNeedChangePassword
		case 12 : return String.class;		//last log in app server
		case 13: return String.class;		//last log in workstation
		case 14: return Integer.class;		//Logged in / out
		case 15: return Timestamp.class;	//last invalid login
		case 16: return Integer.class;		//invalid logins since password change
		case 17: return Boolean.class;		//locked out		
		case 18: return Long.class; 		// employee number
		case 19: return String.class; 		// employee name
		case 20 : return Boolean.class;		//creditcardauthorised
		case 21 : return Boolean.class;		//mayChangeDeliveryWO
		case 22 : return Boolean.class;		//mayChangeDeliverySN
		case 23 : return Boolean.class;		//mayChangeStockroomForWO
		case 24 : return Boolean.class;		//mayChangeStockroomForMO
		case 25 : return Boolean.class;		//mayChangePriorityForWO
		case 26 : return Boolean.class;		//weight Override
		case 27 : return Boolean.class;		//may undo stock reception
		case 28 : return String.class;		//price ratification
		case 29	: return String.class;		// Domain User
		case 30	: return Boolean.class;		// OverridePreqOtherUsers
		case 31 : return String.class;		// UpdatedBysystemUserID
		case 32 : return Timestamp.class;	// Timestamp		
		}
		return null;
	}
	
	public Object getValueAt(int row, int col)
	{
	 	SysUserProfile systemUser = (SysUserProfile)getObjectAt(row);
	 	
		// Rows equal to the base model's nullValue placeholder show null in every column.
		if(systemUser.equals(nullValue))
		{
			return null;
		}
		
		switch(col)
		{
		case 0 : return systemUser.getFullName();
		case 1 : return systemUser.getName();
		case 2 : return systemUser.isActive();
		case 3 : return systemUser.isSysadmin();
		case 4 : return systemUser.getUserGroup().getDescription();
		case 5 : return systemUser.getLanguage().getDescription();
		case 6 : return systemUser.isContactManagerFullRights();
		case 7 : return systemUser.isShowContactAtLogin();
		case 8 : return systemUser.getLastLoginTimeStamp();
		case 9 : return systemUser.getPasswordChangeTimeStamp();
		// Narrowed to int so the boxed value is an Integer, matching the column class.
		case 10: return (int)systemUser.getPasswordExpires();
		case 11: return systemUser.isChangePasswordNexLogin();
		// Joins server name and port, e.g. a server named app1 on port 1099 shows app1:1099; null
		// when no last login server is recorded.
		case 12: return systemUser.getLastLoginAppServer() == null ? null : systemUser.getLastLoginAppServer().getServerName() +":"+ systemUser.getLastLoginAppServer().getServerPort() ;
		// Code and description are joined by a single space; null when no workstation is recorded.
		case 13: return systemUser.getLastLoginWorkStation() == null ? null : systemUser.getLastLoginWorkStation().getCode() + " " + systemUser.getLastLoginWorkStation().getDescription();
		case 14: return systemUser.getLoggedIn();
		case 15: return systemUser.getLastIncorrectLoginTimeStamp();
		case 16: return (int)systemUser.getIncorrectLoginsSincePwChange();
		case 17: return systemUser.isLockedOut();
		// Employee columns are null for a user with no linked employee; the number is boxed as
		// Long to match column 18's class.
		case 18: return systemUser.getEmployee() == null ? null : Long.valueOf(systemUser.getEmployee().getEmployeeNumber());
		case 19: return systemUser.getEmployee() == null ? null : systemUser.getEmployee().getName();
		case 20: return systemUser.isCreditCardAuthorised();
		case 21: return systemUser.isMayChangeDeliveryWO();
		case 22: return systemUser.isMayChangeDeliverySN();
		case 23: return systemUser.isMayChangeStockroomForWO();
		case 24: return systemUser.isMayChangeStockroomForMO();
		case 25: return systemUser.isMayChangePriorityForWO();
		// The stored weight override value counts as true only when it equals 1; 0 or any other
		// value shows false.
		case 26: return systemUser.getWeightOverride() == 1;
		case 27: return systemUser.isMayUndoStockReception();
		// Ratification levels 0 to 3 map to localized labels, e.g. level 2 shows the
		// RatifyPriceOnly text; any other level shows an empty string.
		case 28: switch(systemUser.getRatificationAuthorization())
				 {
				 case 0 : return res.getString("NoRatification");
				 case 1 : return res.getString("EnterPriceOnly");
				 case 2 : return res.getString("RatifyPriceOnly");
				 case 3 : return res.getString("EnterPriceAndRatify");
				 }
				 return "";
		case 29: return systemUser.getDomainUser();
		// Same rule as column 26: only 1 reads as true.
		case 30: return systemUser.getOverridePreqOtherUsers() == 1;
		// Resolves the ID of the user who last updated the profile to a name through the
		// application server on each read.
		case 31: return ProxyAppServer.getInstance().getSysUserName(systemUser.getUpdatedBySystemUserID()) ;
		case 32: return systemUser.getTimestamp();
		}
		return null;
	}
	/**
	 * Columns 9 to 17 have no property key and give null, as do indexes past 32.
	 */
	public String getColumnProperty(int column) 
	{
		switch (column) 
		{
		case 0 : return "fullname";
		case 1 : return "loginname";
		case 2 : return "active";
		case 3 : return "sysadmin";
		case 4 : return "usergroup.description";
		case 5 : return "language.name";
		case 6 : return "contactmanagerfullrights";
		case 7 : return "showcontactatlogin";
		case 8 : return "lastLogin";
		case 18 : return "empNumber";
		case 19 : return "empName";
		case 20 : return "creditcardauthorised";				
		case 21: return "MAYCHANGEDELIVERYWO";
		case 22: return "MAYCHANGEDELIVERYSN";
		case 23: return "MAYCHANGESTOCKROOMFORWO";
		case 24: return "MAYCHANGESTOCKROOMFORMO";
		case 25: return "MAYCHANGEPRIORITYFORWO";
		case 26 : return "WEIGHTOVERRIDE";
		case 27: return "MAYUNDOSTOCKRECEPTION";
		case 28: return "PRICERATIFICATION";
		case 29: return "DomainUser";
		case 30	: return "OVERRIDEPREQOTHERUSERS";
		case 31: return "UPDATEDBYSYSTEMUSER_ID";
		case 32: return "TIMESTAMP";
		}
		return null;
	}

	/**
	 * Reverses getColumnProperty by comparing the key with each known string in turn and returning
	 * that column's header. Keys are case-sensitive, an unknown key gives null, and a null key
	 * throws NullPointerException.
	 */
	public String getColumnName(String columnProperty) 
	{
		if (columnProperty.equals("fullname")) 
		{
			return getColumnName(0);
		}
		else if (columnProperty.equals("loginname")) 
		{
			return getColumnName(1);
		}
		else if (columnProperty.equals("active")) 
		{
			return getColumnName(2);
		}
		else if (columnProperty.equals("sysadmin")) 
		{
			return getColumnName(3);
		}
		else if (columnProperty.equals("usergroup.description")) 
		{
			return getColumnName(4);
		}
		else if (columnProperty.equals("language.name")) 
		{
			return getColumnName(5);
		}		
		else if (columnProperty.equals("contactmanagerfullrights")) 
		{
			return getColumnName(6);
		}
		else if (columnProperty.equals("showcontactatlogin")) 
		{
			return getColumnName(7);
		}
		else if (columnProperty.equals("lastLogin")) 
		{
			return getColumnName(8);
		}
		else if (columnProperty.equals("empNumber")) 
		{
			return getColumnName(18);
		}
		else if (columnProperty.equals("empName")) 
		{
			return getColumnName(19);
		}		
		else if (columnProperty.equals("creditcardauthorised")) 
		{
			return getColumnName(20);
		}		
		else if (columnProperty.equals("MAYCHANGEDELIVERYWO")) 
		{
			return getColumnName(21);
		}
		else if (columnProperty.equals("MAYCHANGEDELIVERYSN")) 
		{
			return getColumnName(22);
		}
		else if (columnProperty.equals("MAYCHANGESTOCKROOMFORWO")) 
		{
			return getColumnName(23);
		}
		else if (columnProperty.equals("MAYCHANGESTOCKROOMFORMO")) 
		{
			return getColumnName(24);
		}		
		else if (columnProperty.equals("MAYCHANGEPRIORITYFORWO")) 
		{
			return getColumnName(25);
		}
		else if (columnProperty.equals("WEIGHTOVERRIDE")) 
		{
			return getColumnName(26);
		}
		else if (columnProperty.equals("MAYUNDOSTOCKRECEPTION")) 
		{
			return getColumnName(27);
		}
		else if (columnProperty.equals("PRICERATIFICATION")) 
		{
			return getColumnName(28);
		}
		else if (columnProperty.equals("DomainUser")) 
		{
			return getColumnName(29);
		}
		else if (columnProperty.equals("OVERRIDEPREQOTHERUSERS")) 
		{
			return getColumnName(30);
		}
		else if (columnProperty.equals("UPDATEDBYSYSTEMUSER_ID")) 
		{
			return getColumnName(31);
		}
		else if (columnProperty.equals("TIMESTAMP")) 
		{
			return getColumnName(32);
		}
		return null;
	}
}
