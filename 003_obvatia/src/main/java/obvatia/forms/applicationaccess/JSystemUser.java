/*
 * A data-entry form for one SysUserProfile. jbInit asks the app server which modules and settings
 * apply, builds only the matching controls and tabs, and wires their listeners. mapObjectToScreen
 * fills the controls from a profile and mapScreenToObject copies them back. validateObject checks
 * the password pair and its complexity before create or store sends the profile to the application
 * access manager. The module flags set in jbInit decide which controls exist and guard every later
 * read of those controls, so jbInit must run before either mapping method. load stores the saved
 * password in oldPwd, and mapScreenToObject compares against it to decide whether to stamp a
 * password change and reset the lockout counters.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemUserAppDefaults;
import obvatia.bl.applicationaccess.UserAccessRightsList;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.PlantDepartment;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPasswordField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Editor form for a system user. Module-dependent controls stay null unless their flag is true,
 * and each use of them is wrapped in the same flag check.
 */
public class JSystemUser extends JABSPresentationObject {

	/**
	 * Resource bundle "SystemUser_Res", loaded first in jbInit. Every label, message and
	 * button-group text below reads from it, including the nested button-group models.
	 */
	private ABSResourceBundle res;
	
	//  ********************   GENERAL Tab    ********************
	protected JLabel lblFullName;
	protected JABSStringTextField txtFullName;
	protected JLabel lblLoginName;
	protected JABSStringTextField txtLoginName;
	protected JLabel lblDomainUserName;
	protected JABSStringTextField txtDomainUserName;
	protected JLabel lblLastLogin;
	protected JABSRedisplayDate rdLastLogin;
	protected JLabel lblRemark;
	protected JABSStringTextField txtRemark;
	protected JLabel lblPassword;
	protected JABSPasswordField txtPassword;
	protected JLabel lblRetypePassword;
	protected JABSPasswordField txtRetypePassword;
	protected JLabel lblUserGroup;
	protected UserGroupComboBox cmbUserGroup;
	protected JLabel lblLanguage;
	protected LanguageComboBox cmbLanguage;
	protected JPanel panelGeneral;
	protected JABSCheckBox cbActive;
	protected JABSCheckBox cbSysadmin;
	protected JABSCheckBox cbCreditCardInfo;
	protected JABSFaddingLabel titleContactManager;
	protected JABSCheckBox cbContactManagerFullRights ;
	protected JABSCheckBox cbShowContactAtLogin ;
	protected JABSFaddingLabel titleMiscellaneuos ;
	protected JABSCheckBox cbEmployee;
	private JABSEmployeeSearchField srfEmployee;
	protected JABSCheckBox cbAuthorizeWeightOverride;
	protected JABSFaddingLabel titleSystemAdm;
	private JLabel lblAuthorizedTo;
	protected JABSCheckBox cbAuthorizeDebugOnServer;
	protected JABSCheckBox cbMayRunDBScripts;
	protected JABSCheckBox cbManageLicenses;
	protected JABSFaddingLabel titleStockRoomAuthorizations;
	protected JABSCheckBox cbAuthorizeStockroomWO;
	protected JABSCheckBox cbAuthorizeStockroomMO;
	protected JABSCheckBox cbAuthorizeWO;
	protected JABSCheckBox cbAuthorizeSN;
	protected JABSCheckBox cbAuthorizePriorityWO;
	protected JABSCheckBox cbAuthorizeUndoReception;
	protected JABSCheckBox cbOOSAllowed;
	protected JLabel lblAllow;
	protected ABSRBBtnGroup btnGroupOOSAllowed;
	
    /**
     * Shown only when hasAdvancedPurchasing is true, but always created and always written back,
     * as 1 when ticked and 0 otherwise.
     */
    protected JABSCheckBox cbAuthorizePurchaseRequisitionOtherUser;
	
	
	// flags
	protected boolean hasContactManager;
	/**
	 * Module flags are filled once in jbInit by separate server queries. A failed query is handled
	 * and leaves the flag at its default false, which hides the related controls.
	 */
	protected boolean hasCreditCardInterface;
	protected boolean hasCentralStock;
	protected boolean hasContainerShippingScan;
	protected boolean hasAccessRights;
	protected boolean hasPSPOOS;
	protected boolean hasPriceRatification;
	protected boolean hasAdvancedPurchasing;
	protected boolean hasPackingAssistantAndroid;
	protected boolean hasLDAP;
	
	
	/**
	 * Tells whether the DEFPASSWORDEXPIRATION setting is used as a default. It also enables the
	 * expiry spinner, together with full access.
	 */
	private boolean ssDefPasswordExpDefault;
	/**
	 * Default password expiry in days. mapObjectToScreen puts it into the spinner only in mode 1.
	 * It is read in the same try block as hasContactManager, so a failure there leaves it at 0.
	 */
	private short ssDefPasswordExp;
	/**
	 * When false, the print-parked-sheet checkbox on the app-defaults tab is disabled.
	 */
	private boolean ssPAAllowParkedPackNote;
	/**
	 * Value shown for print-parked-sheet when the user has no SystemUserAppDefaults yet.
	 */
	private boolean ssPAPrintParkedSheet;

    /**
     * Both values are copied from the current user's group at the start of each validateObject
     * pass and handed to the server's password check.
     */
    private byte suMinPassLen;
    private byte suPasswordComplexity;

  /**
   * Holds the tabs that jbInit adds in a fixed order: general, password, optional access rights,
   * system administration, optional price ratification and optional app defaults.
   */
  private JTabbedPane tab;
  private JPanel tabGeneral;
  private JPanel tabPassword;
  private JPanel tabAccess;
  private JPanel tabSystemAdm;
  private JPanel tabPriceRatification;
  private JPanel tabAppDefaults;


	//  ********************   PASSWORD tab   ********************
	private JABSFaddingLabel lblCCInterface;
	private JABSFaddingLabel lblPasswordSettings;
	private JABSFaddingLabel lblStatus;
	private JABSFaddingLabel lblHistory;
	private JABSCheckBox cbLockedOut;
	private JABSCheckBox cbLoggedIn;
	private JABSCheckBox cbUserNeedChangePassword;

	
    private JABSFaddingLabel titlePackingAssistant;
    private JABSCheckBox cbLeftHandOperation;
    private JABSCheckBox cbShowPiecesNotBundles;
    private JABSCheckBox cbPrintParkedSheet;
    private JLabel lblDefaultPlantDepartment;
    protected PlantDepartmentComboBox cmbDefaultPlantDepartment;
    private JLabel lblOperationMode;
    private ABSRBBtnGroup btnGroupOperationMode;
	private JLabel lblExpiresEvery;
	private JLabel lblDays;
	private JABSSpinField spExpiresEvery;
	private JLabel lblLastInvalidLogin;
	private JLabel lblPasswordChanged;
	private JLabel lblOnAppServer;
	private JLabel lblOnWorkstation;
	private JLabel lblInvalidLogins;
	private JABSRedisplayDate txtLastInvalidLogin;
	private JABSRedisplayDate txtPasswordChanged;
	private JABSRedisplayField txtOnAppServer;
	private JABSRedisplayField txtOnWorkstation;
	private JABSRedisplayField txtInvalidLogins;
	
	/**
	 * Password as last loaded from the database. mapScreenToObject compares against it to detect a
	 * change, and it stays null for a profile that was never loaded.
	 */
	String oldPwd = null;
	/**
	 * Baseline for the retype field. It is null until that field first gains focus after
	 * mapObjectToScreen, then "", and validateObject skips the same-password check while it is
	 * null.
	 */
	String tempRetype = null;
	/**
	 * Set through setSaving. While true, the focus-lost check on the retype field does not show
	 * the same-password error.
	 */
	boolean dialogIsSaving = false;

 	/**
 	 * The last reassign-contacts window opened. It is kept so that a new request or actionDestroy
 	 * can dispose of it.
 	 */
 	private ReassignContactsForm reassignForm;
	private AccessRightsListTable arlTable;
	private JABSFaddingLabel titlePriceRatification;
	private ABSRBBtnGroup btnGroupPriceRatification;
		
	/**
	 * Starts with an empty profile as the current object, so the mapping methods have something to
	 * work on before anything is loaded.
	 */
	public JSystemUser() {
		setCurrentObject( new SysUserProfile());
	}


	/**
	* Creates a new <code>SysUserProfile</code> object, uses Application Access Manager
	* with new object as parameter.
	* It sets the ID of the newly created object on the form.
	*
	*/

	public void create() throws  Exception {
		try {
			// The current object already holds the screen values here. This method only stamps the
			// editor and persists the profile.
			PersistentObject po = (PersistentObject) getCurrentObject();
			((SysUserProfile)po).setUpdatedBySystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
			// Resets the server's cached system-user list before adding the user.
			ProxyAppServer.getInstance().resetSysUsersCache();
			// The manager returns the new database ID, and it is written back so later store calls
			// update this same record.
			po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().addSystemUser(po));
		} catch (UniqueConstrainedException e) {
			// The dialog is shown first and the exception is then rethrown, so the caller still
			// treats the save as failed and the form stays open with its values.
			showUniqueErrorMessage();
			throw e;
		}
	}

	/**
	 * Picks the LDAP duplicate message, because the domain user name field is visible only when
	 * hasLDAP is true.
	 */
	private void showUniqueErrorMessage() {
		if (hasLDAP) {
			JOptionPane.showMessageDialog( this, res.getString("msgDuplicateSystemUserWithDomaninName"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
		} else {
			JOptionPane.showMessageDialog( this, res.getString("msgDuplicateSystemUser"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	* Loads the SysUserProfile object from database with the given id.
	*
	*/
	public PersistentObject load( long id ) throws  Exception {
		// Loads by ID through the generic loader and remembers the stored password. Example: a
		// loaded password "abc" later edited to "abd" is seen as changed by mapScreenToObject.
		SysUserProfile obj = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad( id , SysUserProfile.class );
        oldPwd = obj.getPassword();
		return obj;
	}

	/**
	* Updates the contents of currently loaded <code>SysUserProfile</code> object into database.
	*/
	public void store() throws  Exception {
		try {
			SysUserProfile po = (SysUserProfile)getCurrentObject();
			// Records who made the change before sending the update.
			po.setUpdatedBySystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
			ProxyAppServer.getInstance().getApplicationAccessMgr().updateSystemUser(po);
			// When the edited record is the logged-in user, the cached own profile and the main
			// window's user text are refreshed, so a renamed user sees the new full name at once.
			if ( po.getID() == ProxyAppServer.getInstance().getSysUserProfile().getID() ) {
				ProxyAppServer.getInstance().refreshCachedSysUserProfile();
				MainFrame.getInstance().actionRefreshUserText(po.getFullName());
			}
		} catch (UniqueConstrainedException e) {
			showUniqueErrorMessage();
			throw e;
		}
	}

	protected void mapScreenToObject( PersistentObject po ) {
		SysUserProfile systemUser = (SysUserProfile) po;
		// The cast above does not fail on null, so this guard can come after it and still stop all
		// the setters.
		if (po == null) return;

		systemUser.setFullName( txtFullName.getText() );
		systemUser.setName( txtLoginName.getText() );
		systemUser.setDomainUser( txtDomainUserName.getText() );
		systemUser.setPassword( txtPassword.getText() );
		boolean pwdChanged = false;
		// Null-aware inequality of the new and old passwords. Both null counts as unchanged, one
		// null counts as changed, and two non-null values are compared with equals.
		if ( ( systemUser.getPassword() == null && oldPwd != null )
				|| ( systemUser.getPassword() != null && oldPwd == null )
				|| ( systemUser.getPassword() != null && oldPwd != null && !systemUser.getPassword().equals(oldPwd)) ) {
			pwdChanged = true;
		}

		systemUser.setUserGroup( (UserGroup)cmbUserGroup.getSelectedItem() );
		systemUser.setLanguage( (Language)cmbLanguage.getSelectedItem() );
		systemUser.setRemark( txtRemark.getText() );
		systemUser.setActive( cbActive.isSelected() );
		systemUser.setSysadmin( cbSysadmin.isSelected() );
		systemUser.setContactManagerFullRights( cbContactManagerFullRights.isSelected() );
        systemUser.setShowContactAtLogin( cbShowContactAtLogin.isSelected() );
	    systemUser.setCreditCardAuthorised(cbCreditCardInfo.isSelected());
		systemUser.setChangePasswordNexLogin( cbUserNeedChangePassword.isSelected() );
		systemUser.setPasswordExpires( (short) spExpiresEvery.getIntValue() );
		systemUser.setLockedOut( cbLockedOut.isSelected() );
		// Keeps the stored logged-in value while the box is ticked and writes 0 when the user
		// cleared it. The box can only be cleared, because it disables itself once unticked.
		systemUser.setLoggedIn( cbLoggedIn.isSelected() ? systemUser.getLoggedIn() : 0);
		// Round-trips the counter shown in the read-only field. mapObjectToScreen fills it with
		// String.valueOf of a short, so parseShort gets a valid number back.
		systemUser.setIncorrectLoginsSincePwChange(Short.parseShort(txtInvalidLogins.getText()));

		// if pwd changed set the change pwd timestamp and reset some locks
		if ( pwdChanged ) {
			// A new password stamps the current time and resets the lockout. This runs after the
			// two setters above, so it overrides whatever lockout and counter the screen showed.
			systemUser.setPasswordChangeTimeStamp( new Timestamp(System.currentTimeMillis()) );
			systemUser.setLockedOut(false);
			systemUser.setIncorrectLoginsSincePwChange((short) 0);
		}
		// The employee link is kept only when the box is ticked and a person was picked. A ticked
		// box with an empty search field stores null.
		if( cbEmployee.isSelected() && srfEmployee.isFilled() ) {
			systemUser.setEmployee(srfEmployee.getSelectedEmployee());
		} else {
			systemUser.setEmployee(null);
		}

		// These checkboxes exist only with the central stock module. Without it the profile keeps
		// its loaded stockroom and delivery flags.
		if ( hasCentralStock ) {
			systemUser.setMayChangeStockroomForWO( cbAuthorizeStockroomWO.isSelected() );
			systemUser.setMayChangeStockroomForMO( cbAuthorizeStockroomMO.isSelected() );
			systemUser.setMayChangeDeliveryWO( cbAuthorizeWO.isSelected() );
			systemUser.setMayChangeDeliverySN( cbAuthorizeSN.isSelected() );
		}

		systemUser.setMayChangePriorityForWO( cbAuthorizePriorityWO.isSelected() );

		if(hasContainerShippingScan) {
			// The weight override is stored as an int. Without the container shipping scan module
			// it is forced to 0 rather than left as loaded.
			systemUser.setWeightOverride(cbAuthorizeWeightOverride.isSelected() ? 1 : 0);
		} else {
			systemUser.setWeightOverride(0);
		}

		systemUser.setMayUndoStockReception( cbAuthorizeUndoReception.isSelected() );
		systemUser.setMayDebugAndMaintainServer( cbAuthorizeDebugOnServer.isSelected());
		systemUser.setMayRunDBScripts( cbMayRunDBScripts.isSelected());
		systemUser.setManageLicenses( cbManageLicenses.isSelected());

		// The stored value 0 means not allowed, and 1 to 3 are the OOSAllowedBtnGroup options.
		// Example: ticked with the third option selected stores 3, and unticked stores 0 whatever
		// radio was last selected.
		if(cbOOSAllowed.isSelected()) {
			systemUser.setOosAllowed((int)btnGroupOOSAllowed.getSelectedValue());
		} else {
			systemUser.setOosAllowed(0);
		}
		
		systemUser.setOverridePreqOtherUsers(cbAuthorizePurchaseRequisitionOtherUser.isSelected() ? 1 : 0 );
		
		if (hasAccessRights) {
			// Every row is pointed at this user and marked with the 'I' flag before the whole
			// table list is attached. Rows from group defaults and rows from the user's stored
			// list are treated alike.
			Iterator<UserAccessRightsList> it = arlTable.getTableModel().getDataArray().iterator();
			while (it.hasNext()) {
				UserAccessRightsList obj = it.next();
				obj.setSystemUser(systemUser);
				obj.setDbFlag('I');
			}
    		systemUser.setGeneralAccessRightsList(arlTable.getTableModel().getDataArray());
		}

		if(hasPriceRatification){
			systemUser.setRatificationAuthorization(btnGroupPriceRatification.getSelectedValue());
		}

		if (hasPackingAssistantAndroid) {
			// App defaults are created on demand, keyed by the user's current ID, the first time a
			// profile without them is saved.
			SystemUserAppDefaults systemUserAppDefaults = systemUser.getSystemUserAppDefaults();
			if (systemUser.getSystemUserAppDefaults() == null) {
				systemUserAppDefaults = new SystemUserAppDefaults(systemUser.getID());
				systemUser.setSystemUserAppDefaults(systemUserAppDefaults);
			}
			systemUserAppDefaults.setLeftHandOperation(cbLeftHandOperation.isSelected());
			systemUserAppDefaults.setPiecesNotBundles(cbShowPiecesNotBundles.isSelected());
			systemUserAppDefaults.setPrintParkedSheet(cbPrintParkedSheet.isSelected());
			systemUserAppDefaults.setDefaultPlantDepartment((PlantDepartment)cmbDefaultPlantDepartment.getSelectedItem());
			// Stores the OperationModeRBBtnGroup value, 0 or 1.
			systemUserAppDefaults.setPaMode((int)btnGroupOperationMode.getSelectedValue());
		}

	}

	protected void mapObjectToScreen( PersistentObject po ) {
		SysUserProfile systemUser = (SysUserProfile) po;
		// Access level 0 is treated as full access. It unlocks the group combo, the employee link,
		// the expiry spinner and the lockout and logged-in boxes.
		boolean fullAccess = getAccessLevel() == 0;

		// duplicate mode: clear login history and status
		if( getMode() == 4) {
			systemUser.setLastIncorrectLoginTimeStamp(null);
			systemUser.setLastLoginAppServer(null);
			systemUser.setLastLoginWorkStation( null);
			systemUser.setLoggedIn(0);
			systemUser.setLastLoginTimeStamp(null);
			systemUser.setLockedOut(false);
			systemUser.setIncorrectLoginsSincePwChange((short) 0);
			systemUser.setPasswordChangeTimeStamp(null);
		}
		txtFullName.setText( systemUser.getFullName());
		txtLoginName.setText( systemUser.getName());
		txtDomainUserName.setText( systemUser.getDomainUser() );
		// Both password fields get the stored value, so an unedited profile passes the retype
		// comparison in validateObject.
		txtPassword.setText( systemUser.getPassword());
		txtRetypePassword.setText( systemUser.getPassword() );
		// Resets the retype baseline and the saving flag for each newly shown profile.
		tempRetype = null;
		dialogIsSaving = false;
		// Changing the selection fires the combo's item listener, which reruns
		// actionUserGroupChanged and, in mode 1, reloads the access-rights table from the group.
		cmbUserGroup.setSelectedItem( systemUser.getUserGroup());
		cmbLanguage.setSelectedItem( systemUser.getLanguage());
		txtRemark.setText( systemUser.getRemark());
		cbActive.setSelected( systemUser.isActive());
		cbSysadmin.setSelected( systemUser.isSysadmin());
		cbContactManagerFullRights.setSelected(systemUser.isContactManagerFullRights());
		cbShowContactAtLogin.setSelected(systemUser.isShowContactAtLogin());
		cbCreditCardInfo.setSelected(systemUser.isCreditCardAuthorised());
		// Called after the contact-manager boxes are set, so a group without an active contact
		// manager hides them and clears full rights instead of showing the stored value.
		actionUserGroupChanged();
		cbMayRunDBScripts.setSelected(systemUser.isMayRunDBScripts());
		cbManageLicenses.setSelected(systemUser.isManageLicenses());

		if(hasPSPOOS) {
			// The box is set before the radio value on purpose. Ticking it fires
			// actionCbOOSAllowed, which selects the third option, and the next line then puts back
			// the stored value.
			cbOOSAllowed.setSelected(systemUser.getOosAllowed()>0);
			btnGroupOOSAllowed.setSelectedValue(systemUser.getOosAllowed());
		}
		
		if(hasAdvancedPurchasing) {
			cbAuthorizePurchaseRequisitionOtherUser.setSelected(systemUser.getOverridePreqOtherUsers() == 1);
		}

		try {
			srfEmployee.clearField();
			UserGroup userGroup = null;
			// The group preset comes from the parent dialog's table panel when one exists. It is
			// null otherwise.
			if (getParentDataEntryForm() != null && ((JDataEntryDialog)getParentDataEntryForm()).getTablePanel() != null) {
				userGroup = ((SystemUserTable)((JDataEntryDialog)getParentDataEntryForm()).getTablePanel()).getSystemUserGroup();
			}
			// In mode 1 the group is preset from the table. The combo is locked when a preset
			// exists, and the database-scripts permission starts ticked.
			if(getMode()==1) {
				cmbUserGroup.setSelectedItem(userGroup);
				cmbUserGroup.setEnabled(userGroup == null);
				cbMayRunDBScripts.setSelected(true);
			} else if (fullAccess) {
				cmbUserGroup.setEnabled(true);
				if (systemUser.getEmployee() == null){
					// The employee link can be edited in every mode except 3. A stored employee is
					// loaded into the search field.
					cbEmployee.setEnabled( getMode() != 3 );
					cbEmployee.setSelected( false );
				} else {
					cbEmployee.setEnabled( getMode() != 3 );
					cbEmployee.setSelected( true );
					srfEmployee.setPersistentObject(systemUser.getEmployee());
				}
			} else {
				// Without full access the employee link is read-only but still reflects whether
				// one is stored.
				cbEmployee.setEnabled( false );
				cbEmployee.setSelected( systemUser.getEmployee() != null );
				if (systemUser.getEmployee() != null) {
					srfEmployee.setPersistentObject(systemUser.getEmployee());
				}
				srfEmployee.setEnabled( false );
			}
		} catch( Exception e ) {
			ExceptionHandler.handle( e );
		}

		// With a single language available, a new user gets it preselected.
		if(getMode() == 1 && cmbLanguage.getModel().getSize() == 1) {
			cmbLanguage.setSelectedIndex(0);
		}
		rdLastLogin.setDate( systemUser.getLastLoginTimeStamp() );

		cbUserNeedChangePassword.setSelected( systemUser.isChangePasswordNexLogin());
		// The spinner is editable only with full access and when the setting is used as a default.
		// Its value comes from the setting in mode 1 and from the profile otherwise.
		spExpiresEvery.setEnabled(fullAccess && ssDefPasswordExpDefault);
		if(getMode() == 1) {
			spExpiresEvery.setIntValue((int)ssDefPasswordExp);
		} else {
			spExpiresEvery.setIntValue((int)systemUser.getPasswordExpires());
		}

		cbLockedOut.setSelected(systemUser.isLockedOut());
		// Enabled only while the account is locked and the editor has full access, so the box can
		// be used to unlock but never to lock.
		cbLockedOut.setEnabled( fullAccess && cbLockedOut.isSelected());
		cbLoggedIn.setSelected( systemUser.getLoggedIn()>0);
		// Same idea for the logged-in state, and never in mode 1. Clearing it makes
		// mapScreenToObject store 0.
		cbLoggedIn.setEnabled( fullAccess && getMode() != 1 && cbLoggedIn.isSelected());
		// Shown as name and port joined by a colon. For example, server "srv01" on port 4711 shows
		// "srv01:4711".
		if ( systemUser.getLastLoginAppServer() != null )
			txtOnAppServer.setText(systemUser.getLastLoginAppServer().getServerName()+":"+systemUser.getLastLoginAppServer().getServerPort());
		else
			txtOnAppServer.setText(null);
		if ( systemUser.getLastLoginWorkStation() != null )
			txtOnWorkstation.setText(systemUser.getLastLoginWorkStation().getCode(), systemUser.getLastLoginWorkStation().getDescription());
		else
			txtOnWorkstation.setText(null);
		txtInvalidLogins.setText( String.valueOf(systemUser.getIncorrectLoginsSincePwChange()));
		txtLastInvalidLogin.setDate( systemUser.getLastIncorrectLoginTimeStamp() );
		txtPasswordChanged.setDate( systemUser.getPasswordChangeTimeStamp() );

		if ( hasCentralStock ) {
			cbAuthorizeStockroomWO.setSelected( systemUser.isMayChangeStockroomForWO() );
			cbAuthorizeStockroomMO.setSelected( systemUser.isMayChangeStockroomForMO() );
			cbAuthorizeWO.setSelected( systemUser.isMayChangeDeliveryWO() );
			cbAuthorizeSN.setSelected( systemUser.isMayChangeDeliverySN() );
		}
		cbAuthorizePriorityWO.setSelected( systemUser.isMayChangePriorityForWO() );

		if(hasContainerShippingScan) {
			cbAuthorizeWeightOverride.setSelected(systemUser.getWeightOverride() == 1);
		}

		cbAuthorizeUndoReception.setSelected( systemUser.isMayUndoStockReception() );
		cbAuthorizeDebugOnServer.setSelected( systemUser.isMayDebugAndMaintainServer() );
		
		// In mode 1 the table is filled by the user-group listener from the group's defaults, so
		// the user's own list is loaded only in the other modes.
		if(hasAccessRights && getMode() != 1 ) {
			arlTable.populate(systemUser.getGeneralAccessRightsList());
		}
		
		if(hasPriceRatification){
			btnGroupPriceRatification.setSelectedValue(systemUser.getRatificationAuthorization());
		}		

		if(hasPackingAssistantAndroid){
			// A profile without app defaults shows false, false, the PAPRINTPARKEDSHEET setting,
			// no department and mode 0.
			cbLeftHandOperation.setSelected(systemUser.getSystemUserAppDefaults() != null ? systemUser.getSystemUserAppDefaults().isLeftHandOperation() : false);
			cbShowPiecesNotBundles.setSelected(systemUser.getSystemUserAppDefaults() != null ? systemUser.getSystemUserAppDefaults().isPiecesNotBundles() : false);
			cbPrintParkedSheet.setEnabled(ssPAAllowParkedPackNote);
			cbPrintParkedSheet.setSelected(systemUser.getSystemUserAppDefaults() != null ? systemUser.getSystemUserAppDefaults().isPrintParkedSheet() : ssPAPrintParkedSheet);
			cmbDefaultPlantDepartment.setSelectedItem(systemUser.getSystemUserAppDefaults() != null ? systemUser.getSystemUserAppDefaults().getDefaultPlantDepartment() : null);
			btnGroupOperationMode.setSelectedValue(systemUser.getSystemUserAppDefaults() != null ? systemUser.getSystemUserAppDefaults().getPaMode() : 0);
		}
	}

	/**
	 * Shows the same-password error and empties the retype field, so the user must type it again.
	 */
	private void showMessage() {
		JOptionPane.showMessageDialog( this, res.getString("msgChangePwdSamePassword"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
		txtRetypePassword.clearField();
	}

	/**
	 * Sets dialogIsSaving, which suppresses the retype focus-lost check while true.
	 */
	public void setSaving(boolean b) {
		dialogIsSaving = b;
	}

	/**
	 * Builds the whole form. The module and setting queries come first because the creation,
	 * layout and tab steps below branch on their results.
	 */
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("SystemUser_Res");

		try{
			// Each module query has its own try block, so one failing module does not stop the
			// other flags from being read.
			hasCentralStock = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
		} catch (Exception e) {
			ExceptionHandler.handle( e );
		}
		
		try{
			hasContainerShippingScan = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTAINERSHIPPINGSCAN");
		} catch (Exception e) {
			ExceptionHandler.handle( e );
		}
		
		try{
			hasAccessRights = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ACCESSRIGHTS");
		} catch (Exception ex) {
			ExceptionHandler.handle ( ex );
		}		
	
		try{
			hasPSPOOS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PSPOOS");
		} catch (Exception ex) {
			ExceptionHandler.handle ( ex );
		}		

		try {
			hasPriceRatification = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
		} catch (Exception ex) {
			ExceptionHandler.handle ( ex );
		}
		
		try {
			hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		} catch (Exception ex) {
			ExceptionHandler.handle ( ex );
		}

		try {
			hasPackingAssistantAndroid = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PACKINGASSISTANTANDROID");
		} catch (Exception ex) {
			ExceptionHandler.handle ( ex );
		}

		try {
			// The LDAP flag comes from the app server manager rather than from a plant module
			// query, and it controls whether the domain user name field is shown.
			hasLDAP = ProxyAppServer.getInstance().getAppServerMgr().isLDAPModule();
		} catch (Exception ex) {
			ExceptionHandler.handle ( ex );
		}		
			

		
		// ************************   MAIN panel   ********************************************
		ABSGridBagPanel panelGeneral = new ABSGridBagPanel();
		lblFullName = new JLabel();
		lblFullName.setText( res.getString("lblFullName_Text"));
		txtFullName = new JABSStringTextField();	txtFullName.setNotNull( true );
		txtFullName.setNoOfChars( 40 );
		txtFullName.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
		lblFullName.setLabelFor( txtFullName );
		lblLoginName = new JLabel();
		lblLoginName.setText( res.getString("lblLoginName_Text"));
		txtLoginName = new JABSStringTextField();	txtLoginName.setNotNull( true );
		txtLoginName.setNoOfChars( 20 );
		// Login and domain names are entered in upper case.
		txtLoginName.setUppercase( true );
		txtLoginName.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
		lblLoginName.setLabelFor( txtLoginName );
		lblDomainUserName = new JLabel();
		lblDomainUserName.setText( res.getString("lblDomainUserName_Text"));
		txtDomainUserName = new JABSStringTextField();
		txtDomainUserName.setNotNull(false);
		txtDomainUserName.setNoOfChars( 60 );
		txtDomainUserName.setUppercase( true );
		txtDomainUserName.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
		lblDomainUserName.setLabelFor( txtDomainUserName );
		txtDomainUserName.setVisible(hasLDAP);
		lblDomainUserName.setVisible(hasLDAP);
		
		
		lblLastLogin = new JLabel();
		lblLastLogin.setText( res.getString("lblLastValidLogin"));
		rdLastLogin = new JABSRedisplayDate( 3 );
		rdLastLogin.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
		lblPassword = new JLabel();
		lblPassword.setText( res.getString("lblPassword_Text"));
		txtPassword = new JABSPasswordField();
		txtPassword.setNoOfChars( 20 );
		txtPassword.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
		lblPassword.setLabelFor( txtPassword );
		lblRetypePassword = new JLabel();
		lblRetypePassword.setText( res.getString("lblRetypePassword_Text"));
		txtRetypePassword = new JABSPasswordField();
		txtRetypePassword.setNoOfChars( 20 );
		txtRetypePassword.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
		// Records an empty baseline on the first focus after mapping and clears the field's
		// changed flag. On focus loss, a changed retype that still equals the baseline raises the
		// same-password error, unless a save is in progress.
		txtRetypePassword.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (tempRetype == null) {
					tempRetype = "";
					txtRetypePassword.setPwdChanged(false);
				}
				super.focusGained(e);
			}
			public void focusLost(FocusEvent e) {
				String tempRetypeNew = txtRetypePassword.getText();
				if (!dialogIsSaving && txtRetypePassword.isPwdChanged() && ABSUtil.compareStrings(tempRetypeNew, tempRetype) == 0 ) {
					showMessage();
				}
				super.focusLost(e);
			}
		});
		lblRetypePassword.setLabelFor( txtRetypePassword );
		lblUserGroup = new JLabel();
		lblUserGroup.setText( res.getString("lblUserGroup_Text"));
		cmbUserGroup = UserGroupComboBox.createComboBox();  cmbUserGroup.setNotNull( true );
		cmbUserGroup.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
		// Besides toggling the contact-manager controls, in mode 1 the access-rights table is
		// replaced with the selected group's rights, or cleared when no group is selected.
		cmbUserGroup.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				actionUserGroupChanged();
				if (hasAccessRights && getMode() == 1) {
					if (cmbUserGroup.getSelectedItem() == null) {
						arlTable.clearTable();
					} else {
						ArrayList<UserAccessRightsList> arls = new ArrayList<UserAccessRightsList>();
						try {
							arls = ProxyAppServer.getInstance().getApplicationAccessMgr().getGeneralAccessRightListForUserGroup(((UserGroup)cmbUserGroup.getSelectedItem()).getID());
						} catch (Exception ex) {
							ExceptionHandler.handle( ex );
						}
						arlTable.populate(arls);
					}
				}
			}
		});
		lblUserGroup.setLabelFor( cmbUserGroup );
		lblLanguage = new JLabel();
		lblLanguage.setText( res.getString("lblLanguage_Text"));
		cmbLanguage = LanguageComboBox.createComboBoxForSystemUser(); cmbLanguage.setNotNull( true );
		cmbLanguage.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
		lblLanguage.setLabelFor( cmbLanguage );
		lblRemark = new JLabel();
		lblRemark.setText( res.getString("lblRemark_Text"));
		txtRemark = new JABSStringTextField();		txtRemark.setNotNull( false );
		txtRemark.setNoOfChars( 80 );
		txtRemark.setPreferredSize( ABSGridBagPanel.LONG_2_FIELD );
		lblRemark.setLabelFor( txtRemark );
		cbActive = new JABSCheckBox( res.getString("cbActive_Text"));
		// Only in mode 2, and only on unticking, the form checks whether the user's contacts need
		// reassigning.
		cbActive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (getMode() == 2 && !cbActive.isSelected()) {
					actionActiveDeselected();
				}
			}
		});
		cbSysadmin = new JABSCheckBox( res.getString("cbSysadmin_Text"));
		try{
			// Three queries share one try block. If the module check fails, the two expiry
			// settings are not read and stay false and 0, and the error is shown in a dialog.
			hasContactManager = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTACTMANAGER");
			ssDefPasswordExpDefault = ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFPASSWORDEXPIRATION");
			ssDefPasswordExp = (short)ProxyAppServer.getInstance().getIntegerSettingValue("DEFPASSWORDEXPIRATION");
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgContact_Manager_license"));
		}

		try {
			ssPAAllowParkedPackNote = ProxyAppServer.getInstance().getBooleanSettingValue("PAALLOWEDPARKEDPACKNOTE");
		} catch (Exception ex) {
            ExceptionHandler.handle ( ex );
        }

        try {
            ssPAPrintParkedSheet = ProxyAppServer.getInstance().getBooleanSettingValue("PAPRINTPARKEDSHEET");
        } catch (Exception ex) {
            ExceptionHandler.handle ( ex );
        }

		titleContactManager = new JABSFaddingLabel();
		titleContactManager.setText( res.getString("titleContactManager"));
		titleMiscellaneuos = new JABSFaddingLabel();
		titleMiscellaneuos.setText( res.getString("titleMiscellaneuos"));

		cbContactManagerFullRights = new JABSCheckBox();
		cbContactManagerFullRights.setText( res.getString("lblContact_Manager"));
		cbShowContactAtLogin = new JABSCheckBox();
		cbShowContactAtLogin.setText( res.getString("cbShowContactAtLogin"));
		// The stockroom checkboxes and their title are created only with central stock and stay
		// null otherwise.
		if ( hasCentralStock ) {
			titleStockRoomAuthorizations  = new JABSFaddingLabel();
			titleStockRoomAuthorizations.setText( res.getString("titleStockRoomAuthorizations"));
			cbAuthorizeStockroomWO  = new JABSCheckBox();
			cbAuthorizeStockroomWO.setText( res.getString("cbAuthorizeStockroomWO"));
			cbAuthorizeStockroomMO  = new JABSCheckBox();
			cbAuthorizeStockroomMO.setText( res.getString("cbAuthorizeStockroomMO"));
			cbAuthorizeWO  = new JABSCheckBox();
			cbAuthorizeWO.setText( res.getString("cbAuthorizeWO"));
			cbAuthorizeSN = new JABSCheckBox();
			cbAuthorizeSN.setText( res.getString("cbAuthorizeSN"));
		}
		cbAuthorizePriorityWO  = new JABSCheckBox();
		cbAuthorizePriorityWO.setText( res.getString("cbAuthorizePriorityWO"));
		cbEmployee = new JABSCheckBox();
		cbEmployee.setText(res.getString("lblEmployee"));
		cbEmployee.setSelected(false);
		cbEmployee.setEnabled(false);
		// Ticking or unticking the employee box enables or clears the search field through
		// actionCbEmployee.
		cbEmployee.addItemListener(itemEvent -> actionCbEmployee());
		// The search field starts with an empty list and stays disabled until the employee box is
		// ticked.
		srfEmployee = new JABSEmployeeSearchField(new ArrayList<>());
		srfEmployee.setPreferredSize( ABSGridBagPanel.LONG_FIELD);
		srfEmployee.setEnabled(false);
		
		cbUserNeedChangePassword = new JABSCheckBox();
		cbUserNeedChangePassword.setText( res.getString("cbUserNeedChangePassword"));

		try {
			hasCreditCardInterface = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CREDITCARDINTERFACE");
		} catch (Exception e) {
			ExceptionHandler.handle( e );
		} 

		cbCreditCardInfo = new JABSCheckBox();
		cbCreditCardInfo.setText( res.getString("cbCreditCardInfo_Text"));
		
		// The table exists only with the access-rights module, and every use of arlTable checks
		// the same flag.
		if(hasAccessRights) {
			arlTable = new AccessRightsListTable(this);
			arlTable.setPreferredSize(new Dimension(600, 300));
		}
		
		tab = new JTabbedPane();

		// general 
		tabGeneral = new JPanel(new BorderLayout());
		// password
		tabPassword = new JPanel(new BorderLayout());
		// access rights
		tabAccess = new JPanel(new BorderLayout());
		// system adm
		tabSystemAdm = new JPanel(new BorderLayout());

		// general tab
		ABSGridBagPanel tabGeneralPanel = new ABSGridBagPanel();
		tabGeneral.add(tabGeneralPanel, BorderLayout.NORTH);
		// password tab
		ABSGridBagPanel tabPasswordPanel = new ABSGridBagPanel();
		tabPassword.add(tabPasswordPanel, BorderLayout.NORTH);
		// access rights
		ABSGridBagPanel tabAccessPanel = new ABSGridBagPanel();
		tabAccess.add(tabAccessPanel, BorderLayout.NORTH);
		// system adm
		ABSGridBagPanel tabSystemAdmPanel = new ABSGridBagPanel();
		tabSystemAdm.add(tabSystemAdmPanel, BorderLayout.NORTH);

		// password tab
		lblCCInterface = new JABSFaddingLabel();
		lblCCInterface.setText( res.getString("lblCCInterface"));
		lblPasswordSettings = new JABSFaddingLabel();
		lblPasswordSettings.setText( res.getString("lblPasswordSettings"));
		lblStatus = new JABSFaddingLabel();
		lblStatus.setText( res.getString("lblStatus"));
		lblHistory = new JABSFaddingLabel();
		lblHistory.setText( res.getString("lblHistory"));

		cbLockedOut = new JABSCheckBox( res.getString("cbLockedOut"));
		// After a click the box stays enabled only while ticked. Once cleared it disables itself
		// and cannot be ticked again.
		cbLockedOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbLockedOut.setEnabled( cbLockedOut.isSelected());
			}
		});
		cbLoggedIn = new JABSCheckBox( res.getString("cbLoggedIn"));
		cbLoggedIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbLoggedIn.setEnabled( cbLoggedIn.isSelected());
			}
		});

		lblExpiresEvery = new JLabel(res.getString("lblExpiresEvery"));
		lblDays = new JLabel(res.getString("lblDays"));
		spExpiresEvery = new JABSSpinField();
		// Expiry range of 0 to 999 days, which always fits the short cast in mapScreenToObject.
		spExpiresEvery.setMinMaxValues(0, 999);
		lblLastInvalidLogin = new JLabel(res.getString("lblLastInvalidLogin"));
		lblPasswordChanged = new JLabel(res.getString("lblPasswordChanged"));
		lblOnAppServer = new JLabel(res.getString("lblOnAppServer"));
		lblOnWorkstation = new JLabel(res.getString("lblOnWorkstation"));
		lblInvalidLogins = new JLabel(res.getString("lblInvalidLogins"));

		txtLastInvalidLogin = new JABSRedisplayDate( 3 );
		txtLastInvalidLogin.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
		txtPasswordChanged = new JABSRedisplayDate( 3 );
		txtPasswordChanged.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
		txtOnAppServer = new JABSRedisplayField();
		txtOnAppServer.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
		txtOnWorkstation = new JABSRedisplayField();
		txtOnWorkstation.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
		txtInvalidLogins = new JABSRedisplayField();
		txtInvalidLogins.setPreferredSize( ABSGridBagPanel.SHORT_3_FIELD );
		if(hasContainerShippingScan) {
			cbAuthorizeWeightOverride = new JABSCheckBox( res.getString("weightOverideAuth"));
		}
		cbAuthorizeUndoReception = new JABSCheckBox( res.getString("cbAuthorizeUndoReception"));

		cbAuthorizeDebugOnServer = new JABSCheckBox( res.getString("cbAuthorizeDebugAndMaintainServer") );
		titleSystemAdm = new JABSFaddingLabel();
		titleSystemAdm.setText( res.getString("tabSystemAdm"));
		lblAuthorizedTo = new JLabel(res.getString("lblAuthorizedTo"));
		cbMayRunDBScripts = new JABSCheckBox( res.getString("cbMayRunDBScripts") );
		cbManageLicenses =  new JABSCheckBox( res.getString("cbManageLicenses") );

		cbOOSAllowed = new JABSCheckBox(res.getString("cbOOSAllowed"));
		cbOOSAllowed.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				actionCbOOSAllowed();
			}
		});
		lblAllow = new JLabel(res.getString("lblAllow"));
		// Radio group whose selected value, 1 to 3, is stored as the OOS permission.
		btnGroupOOSAllowed = new OOSAllowedBtnGroup().createABSRBBtnGroup();

        cbAuthorizePurchaseRequisitionOtherUser = new JABSCheckBox(res.getString("colAuthorizedPurchaseReqAnotherSystemUser"));
		
		if (hasPriceRatification){
			tabPriceRatification = new JPanel(new BorderLayout());

    		titlePriceRatification = new JABSFaddingLabel();
    		titlePriceRatification.setText(res.getString("tabPriceRatification"));

			btnGroupPriceRatification = new PriceRatificationBtnGroup().createABSRBBtnGroup();
			// Starts on value 0, the first option, until mapObjectToScreen sets the stored
			// authorization.
			btnGroupPriceRatification.setSelectedValue(0);
			
		}

		if (hasPackingAssistantAndroid) {
            tabAppDefaults = new JPanel(new BorderLayout());

            titlePackingAssistant = new JABSFaddingLabel();
            titlePackingAssistant.setText(res.getString("titlePackingAssistant"));

            cbLeftHandOperation = new JABSCheckBox(res.getString("cbLeftHandOperation"));
            cbShowPiecesNotBundles = new JABSCheckBox(res.getString("cbShowPiecesNotBundles"));
            cbPrintParkedSheet = new JABSCheckBox(res.getString("cbPrintParkedSheet"));

            lblDefaultPlantDepartment = new JLabel(res.getString("lblDefaultPlantDep"));
            cmbDefaultPlantDepartment = PlantDepartmentComboBox.createComboBox();
            cmbDefaultPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // Lists departments of the current plant only, starting with nothing selected and
            // without auto-selecting the first row, so a new user gets no default department.
            cmbDefaultPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
            cmbDefaultPlantDepartment.setDefaultSelectedObject(null);
            cmbDefaultPlantDepartment.setSelectedNullItem();
            cmbDefaultPlantDepartment.setAutoSelectFirstRow(false);
            lblDefaultPlantDepartment.setLabelFor( cmbDefaultPlantDepartment );
            lblOperationMode = new JLabel(res.getString("rbtnOperationMode"));
            btnGroupOperationMode = new OperationModeRBBtnGroup().createABSRBBtnGroup();
			// Operation mode starts on value 0.
			btnGroupOperationMode.setSelectedValue(0);
        }
		
		// MAIN panel
		byte line = 1;
		panelGeneral.addComponent( lblFullName, 			line, 1 );
		panelGeneral.addComponent( txtFullName, 			line, 2, 5, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL );

		line ++;
		panelGeneral.addComponent( lblLoginName, 			line, 1);
		panelGeneral.addComponent( txtLoginName, 			line, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE );
		panelGeneral.addComponent( lblDomainUserName, 		line, 4);
		panelGeneral.addComponent( txtDomainUserName, 		line, 5, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE );
		panelGeneral.addComponent( lblLastLogin, 			line, 4 );

		line ++;
		panelGeneral.addComponent( lblPassword, 			line, 1 );
		panelGeneral.addComponent( txtPassword, 			line, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE );

		
		line ++;
		panelGeneral.addComponent( lblRetypePassword, 		line, 1);
		panelGeneral.addComponent( txtRetypePassword, 		line, 2, 5, 1, GridBagConstraints.WEST, GridBagConstraints.NONE );
		line ++;
		panelGeneral.addComponent( lblUserGroup, 			line, 1);
		panelGeneral.addComponent( cmbUserGroup,			line, 2, 5, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL );
		line ++;
		panelGeneral.addComponent( lblLanguage, 			line, 1 );
		panelGeneral.addComponent( cmbLanguage, 			line, 2, 5, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL );
		line ++;
		panelGeneral.addComponent( lblRemark, 	       		line, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE );
		panelGeneral.addComponent( txtRemark,		      	line, 2, 5, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		line ++;
		panelGeneral.addComponent( cbActive,				line, 2);
		line ++;
		panelGeneral.addComponent( cbSysadmin,				line, 2);

		// GENERAL tab
		byte line1 = 1;
		if (hasCreditCardInterface) {
			// The post-increment inside the call gives each component its own row, so optional
			// blocks just shift the rows below them down.
			tabGeneralPanel.addComponent( lblCCInterface, 	line1 ++, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
			tabGeneralPanel.addComponent( cbCreditCardInfo,	line1 ++, 1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ) );
		}
		
		tabGeneralPanel.addFilledComponent( titleContactManager, 	line1 ++, 1, 3, 1, GridBagConstraints.HORIZONTAL 	);
		tabGeneralPanel.addComponent( cbContactManagerFullRights, line1 ++, 1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ) );
		tabGeneralPanel.addComponent( cbShowContactAtLogin	, line1 ++, 1, 3,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ) );
		tabGeneralPanel.addFilledComponent( titleMiscellaneuos , line1++, 1, 3, 1, GridBagConstraints.HORIZONTAL );
		// The employee box and its search field share a row, so the counter advances only after
		// the second component.
		tabGeneralPanel.addComponent(cbEmployee, line1, 1 , 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ));
		tabGeneralPanel.addComponent(srfEmployee, line1++, 2 , 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		if(hasContainerShippingScan) {
			tabGeneralPanel.addComponent( cbAuthorizeWeightOverride ,line1 ++, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ) );
		}
		if ( hasCentralStock ) {
			tabGeneralPanel.addFilledComponent( titleStockRoomAuthorizations ,line1 ++, 1, 3, 1, GridBagConstraints.HORIZONTAL );
			tabGeneralPanel.addComponent( cbAuthorizeStockroomWO ,	line1 ++, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ) );
			tabGeneralPanel.addComponent( cbAuthorizeStockroomMO ,	line1 ++, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ) );
			tabGeneralPanel.addComponent( cbAuthorizeWO ,			line1 ++, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ) );
			tabGeneralPanel.addComponent( cbAuthorizeSN ,			line1 ++, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ) );
		}
		tabGeneralPanel.addComponent( cbAuthorizePriorityWO ,			line1 ++, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ) );
		tabGeneralPanel.addComponent( cbAuthorizeUndoReception ,		line1 ++, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ) );
		
		if(hasPSPOOS) {
			tabGeneralPanel.addComponent( cbOOSAllowed ,		line1 ++, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ) );
			JPanel oosPanel = new JPanel(new FlowLayout());
			oosPanel.add(lblAllow);
			// The three OOS radios sit in one flow panel beside their label, indented further than
			// the checkbox above.
			oosPanel.add(btnGroupOOSAllowed.getRBButton(1));
			oosPanel.add(btnGroupOOSAllowed.getRBButton(2));
			oosPanel.add(btnGroupOOSAllowed.getRBButton(3));
			tabGeneralPanel.addComponent(oosPanel		   ,line1++, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 70, 0, 0 ));
		}
		if (hasAdvancedPurchasing) {
            tabGeneralPanel.addComponent( cbAuthorizePurchaseRequisitionOtherUser,	line1 ++, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ) );
            }

		// PASSWORD tab
		line1 = 1;
		// The password tab has two column groups: settings in columns 1 to 3 and status in columns
		// 4 to 6.
		tabPasswordPanel.addFilledComponent( lblPasswordSettings,line1, 1, 3, 1, GridBagConstraints.HORIZONTAL );
		tabPasswordPanel.addFilledComponent( lblStatus,			line1, 4, 3, 1, GridBagConstraints.HORIZONTAL );

		line1 ++;
		tabPasswordPanel.addComponent( lblPassword,				line1, 1 );
		tabPasswordPanel.addFilledComponent( txtPassword,		line1, 2, 2, 1, GridBagConstraints.HORIZONTAL );
		tabPasswordPanel.addComponent( cbLockedOut,				line1, 4, 3, 1 );

		line1 ++;
		tabPasswordPanel.addComponent( lblRetypePassword,		line1, 1 );
		tabPasswordPanel.addFilledComponent( txtRetypePassword,	line1, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		tabPasswordPanel.addComponent( cbLoggedIn, 				line1, 4, 3, 1 );

		line1 ++;
		// The app-defaults tab is laid out here with its own row counter, separate from the
		// password tab's rows.
		if (hasPackingAssistantAndroid) {
			ABSGridBagPanel tabAppDefaultsPanel = new ABSGridBagPanel();
			tabAppDefaults.add(tabAppDefaultsPanel, BorderLayout.NORTH);

			int lineAppDefaultPanel = 1;
			tabAppDefaultsPanel.addFilledComponent(titlePackingAssistant, lineAppDefaultPanel++, 1, 2, 1, GridBagConstraints.HORIZONTAL);
			tabAppDefaultsPanel.addComponent(cbLeftHandOperation, lineAppDefaultPanel++, 1, 2, 1);
			tabAppDefaultsPanel.addComponent(cbShowPiecesNotBundles, lineAppDefaultPanel++, 1, 2, 1);
			tabAppDefaultsPanel.addComponent(cbPrintParkedSheet, lineAppDefaultPanel++, 1, 2, 1);
			tabAppDefaultsPanel.addComponent(lblDefaultPlantDepartment, lineAppDefaultPanel, 1);
			tabAppDefaultsPanel.addComponent(cmbDefaultPlantDepartment, lineAppDefaultPanel++, 2);
			tabAppDefaultsPanel.addComponent(lblOperationMode, lineAppDefaultPanel, 1);
			tabAppDefaultsPanel.addComponent(btnGroupOperationMode.getRBButton(0), lineAppDefaultPanel++, 2);
			tabAppDefaultsPanel.addComponent(btnGroupOperationMode.getRBButton(1), lineAppDefaultPanel, 2);
		}
		tabPasswordPanel.addComponent( lblExpiresEvery,			line1, 1 );
		tabPasswordPanel.addComponent( spExpiresEvery,			line1, 2 );
		tabPasswordPanel.addComponent( lblDays,					line1, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH );
		tabPasswordPanel.addComponent( cbUserNeedChangePassword,line1, 4, 3, 1 );
		
		line1 ++;
		tabPasswordPanel.addComponent( lblHistory, 				line1, 1, 6, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH );
		
		line1 ++;
		tabPasswordPanel.addComponent( lblLastLogin,			line1, 1 );
		tabPasswordPanel.addFilledComponent( rdLastLogin, 		line1, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		tabPasswordPanel.addComponent( lblOnAppServer, 			line1, 4 );
		tabPasswordPanel.addComponent( txtOnAppServer, 			line1, 5, 2, 1 );

		line1 ++;
		tabPasswordPanel.addComponent( lblOnWorkstation,		line1, 4 );
		tabPasswordPanel.addComponent( txtOnWorkstation, 		line1, 5, 2, 1  );

		line1 ++;
		tabPasswordPanel.addComponent( lblLastInvalidLogin,				line1, 1 );
		tabPasswordPanel.addFilledComponent( txtLastInvalidLogin,	line1, 2, 2, 1, GridBagConstraints.HORIZONTAL );

		line1 ++;
		tabPasswordPanel.addComponent( lblPasswordChanged,				line1, 1 );
		tabPasswordPanel.addFilledComponent( txtPasswordChanged,		line1, 2, 2, 1, GridBagConstraints.HORIZONTAL );
		tabPasswordPanel.addComponent( lblInvalidLogins,				line1, 4 ,2, 1);
		tabPasswordPanel.addComponent( txtInvalidLogins,				line1, 6 );

		line1 ++;

    	// The table takes the whole access tab.
    	if(hasAccessRights) {
    		tabAccessPanel.addFilledComponent(arlTable, 1, 1, GridBagConstraints.BOTH);
    	}

		// SYSTEM ADM TAB
		tabSystemAdmPanel.addFilledComponent( titleSystemAdm, 		1, 1, 3, 1, GridBagConstraints.HORIZONTAL);
		tabSystemAdmPanel.addComponent( lblAuthorizedTo, 			2, 1);
		tabSystemAdmPanel.addComponent( cbAuthorizeDebugOnServer, 	2, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		tabSystemAdmPanel.addComponent( cbMayRunDBScripts, 			3, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		tabSystemAdmPanel.addComponent( cbManageLicenses, 			4, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

		if(hasPriceRatification) {
			ABSGridBagPanel tabPriceRatificationPanel = new ABSGridBagPanel();
			tabPriceRatification.add(tabPriceRatificationPanel, BorderLayout.NORTH);
			tabPriceRatificationPanel.addFilledComponent( titlePriceRatification,	1, 1, 3, 1, GridBagConstraints.HORIZONTAL);
			tabPriceRatificationPanel.addComponent(btnGroupPriceRatification.getRBButton(0),	2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ));
			tabPriceRatificationPanel.addComponent(btnGroupPriceRatification.getRBButton(1),	3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ));
			tabPriceRatificationPanel.addComponent(btnGroupPriceRatification.getRBButton(2),	4, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ));
			tabPriceRatificationPanel.addComponent(btnGroupPriceRatification.getRBButton(3),	5, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 50, 0, 0 ));
		}

		// Optional tabs are inserted between the fixed ones, so their positions shift with the
		// licensed modules.
		tab.add(res.getString("tabGeneral"), tabGeneral);
		tab.add( res.getString("tabPassword"), tabPassword );
		if(hasAccessRights) {
			tab.add( res.getString("tabAccessRights"), tabAccess );
		}
		tab.add( res.getString("tabSystemAdm"), tabSystemAdm );	
		if(hasPriceRatification) {
			tab.add( res.getString("tabPriceRatification"), tabPriceRatification );			
		}
		if(hasPackingAssistantAndroid) {
			tab.add( res.getString("tabAppDefaults"), tabAppDefaults );
		}

		line1 = 10;
		// The tab pane spans 11 columns under the nine rows of top fields.
		panelGeneral.addFilledComponent( tab, line1, 1, 11, 1, GridBagConstraints.HORIZONTAL);
		line1 ++;
		
		setLayout( new BorderLayout() );
		add( panelGeneral, BorderLayout.CENTER);
	}

	/**
	 * Contact reassignment is offered only when the logged-in user's own group has contact manager
	 * active and that user has full contact rights. The edited user must also have connected
	 * contacts.
	 */
	private void actionActiveDeselected() {
		try {
			SysUserProfile sysuser = null;
			// Loads the profile of the logged-in user, not of the user being edited.
			sysuser = (SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad
								(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
			if ( sysuser.getUserGroup().isContactManagerActive() && sysuser.isContactManagerFullRights() ) {
				boolean hasContacts = ProxyAppServer.getInstance().getApplicationAccessMgr().
										hasSystemUserConnectedContacts(((SysUserProfile)currentObject).getID());
				if ( hasContacts ) {
					int ret = JOptionPane.showConfirmDialog(this, res.getString("msgSystemUserHasContacts"),
									res.getString( "Question" ), JOptionPane.YES_NO_OPTION);
					if(ret == JOptionPane.YES_OPTION) {
						// Any earlier reassign window is disposed before a new one opens, so at
						// most one stays open.
						if(reassignForm != null) {
							reassignForm.dispose();
						}
						reassignForm = new ReassignContactsForm(getParentFrame(), ((SysUserProfile)currentObject).getID());
						reassignForm.setVisible(true);
					}
				}
			}
		} catch ( Exception e ) {
			ExceptionHandler.handle( e );
		}
	}
	
	/**
	 * The contact-manager controls are visible only when the selected group has contact manager
	 * active and the module is licensed. Otherwise they are hidden and full rights is cleared. The
	 * parent window is repacked afterwards because the visible rows changed.
	 */
	protected void actionUserGroupChanged() {
		UserGroup user = (UserGroup)cmbUserGroup.getSelectedItem();
		if ( user != null && user.isContactManagerActive()) {
			titleContactManager.setVisible(hasContactManager);
			cbContactManagerFullRights.setVisible(hasContactManager );
			cbShowContactAtLogin.setVisible(hasContactManager);
		} else {
			titleContactManager.setVisible(false);
			cbContactManagerFullRights.setVisible(false);
			cbContactManagerFullRights.setSelected(false);
			cbShowContactAtLogin.setVisible(false);
		}
		if ( getParentDataEntryForm() != null ){
			((JFrame)getParentDataEntryForm()).pack();
		}
	}
	
	/**
	 * The checks run in order: base checks, the same-password retype, skipping the rest when a
	 * change is forced at next login, matching fields, then server-side complexity. The first
	 * failure shows a message and returns false.
	 */
	protected boolean validateObject() {
		if (!super.validateObject()) return false;
		// Runs only after the retype field has had focus, which is when tempRetype becomes
		// non-null.
		if (tempRetype != null && txtRetypePassword.isPwdChanged() && ABSUtil.compareStrings(txtRetypePassword.getText(), tempRetype) == 0) {
			showMessage();
			return false;
		}

		// A forced change at next login skips the match and complexity checks, so any value is
		// accepted now.
		if(cbUserNeedChangePassword.isSelected()){
			return true;
		}
		
		if(!txtPassword.getText().equals(txtRetypePassword.getText())){
			JOptionPane.showMessageDialog( this, res.getString("msgRetype_password"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
			return false;
		}

		SysUserProfile sysUser = (SysUserProfile)getCurrentObject();
		// Complexity and minimum length are read from the user group of the current object.
		suPasswordComplexity = sysUser.getUserGroup().getPasswordComplexity();
		suMinPassLen = sysUser.getUserGroup().getMinPasswordLength();

		String pwd = txtPassword.getText();
		// An empty password is treated as none. Example: a group that does not require a password,
		// with both fields empty, skips the server check and passes.
		if (pwd != null && "".equals(pwd)){
			pwd = null;
		}

		if (sysUser.getUserGroup().isPasswordRequired() || pwd != null) {
            String errMsg = null;
            try {
                // The server returns an error text or nothing. If the call itself fails, its
                // exception message is used as the error.
                errMsg = ProxyAppServer.getInstance().getAppServerMgr().validatePassword(txtPassword.getText(), txtLoginName.getText(), suPasswordComplexity, suMinPassLen);
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
            
            if ( errMsg!=null && !"".equals(errMsg) ){
                JOptionPane.showMessageDialog(this, errMsg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
		}
		
		return true;
	}

	/**
	 * An unticked box also clears the search field, so mapScreenToObject then stores no employee.
	 */
	private void actionCbEmployee() {
		if(cbEmployee.isSelected()) {
			srfEmployee.setEnabled(getMode() != 3);
		} else {
			srfEmployee.setEnabled(false);
			srfEmployee.clearField();
		}
	}
	
	/**
	 * Also closes any open reassign window.
	 */
	public void actionDestroy() {
		super.actionDestroy();
		if(reassignForm != null) {
			reassignForm.dispose();
		}
	}

	/**
	 * Ticking enables the three radios and selects the third option. Unticking disables them and
	 * clears the selection, and mapScreenToObject then stores 0.
	 */
	private void actionCbOOSAllowed() {
		btnGroupOOSAllowed.getRBButton(1).setEnabled(cbOOSAllowed.isSelected());
		btnGroupOOSAllowed.getRBButton(2).setEnabled(cbOOSAllowed.isSelected());
		btnGroupOOSAllowed.getRBButton(3).setEnabled(cbOOSAllowed.isSelected());
		if (!cbOOSAllowed.isSelected()) {
			btnGroupOOSAllowed.setSelectedValueNone();
		} else {
			btnGroupOOSAllowed.getRBButton(3).setSelected(true);
		}
	}

	/**
	 * Option values 1 to 3 are stored directly as the OOS permission, and 0 is reserved for not
	 * allowed.
	 */
	private class OOSAllowedBtnGroup extends ABSRBBtnGroupModel {
		OOSAllowedBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbOOSAllowedMark");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbOOSAllowedUnMark");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbOOSAllowedBoth");
		}
	}

	/**
	 * Values 0 to 3 are stored as the ratification authorization. Value 0 is the default selection
	 * set in jbInit.
	 */
	private class PriceRatificationBtnGroup extends ABSRBBtnGroupModel {
		PriceRatificationBtnGroup() {
			optionValues = new int[4];
			optionText = new String[4];
			optionValues[0] = 0;
			optionText[0] = res.getString("rbNoRatification");
			optionValues[1] = 1;
			optionText[1] = res.getString("rbAddModifyDeletePrice");
			optionValues[2] = 2;
			optionText[2] = res.getString("rbRatifyPrices");
			optionValues[3] = 3;
			optionText[3] = res.getString("rbAddAndRatify");
		}
	}

    /**
     * Values 0 and 1 are stored as paMode in the user's app defaults.
     */
    public class OperationModeRBBtnGroup extends ABSRBBtnGroupModel {
        public OperationModeRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 0;
            optionText[0] = res.getString("rbPackingNoteMode");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbPaperlessMode");
        }
    }
}
