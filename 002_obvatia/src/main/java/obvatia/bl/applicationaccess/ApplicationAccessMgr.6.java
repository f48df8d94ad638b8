package obvatia.bl.applicationaccess;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.VersionDto;
import obvatia.bl.customer.CustomerImage;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantImage;
import obvatia.bl.product.ProductImage;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.DatabaseLogging;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDPeakUsers;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDCustomerImage;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantImage;
import obvatia.dal.product.IPDProductImage;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import java.io.BufferedWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ApplicationAccessMgr extends GenericManager implements IApplicationAccessMgr{

	private transient IPDSysUserProfile pdSysUserProfile;
	private transient IPDStatus pdStatus;
	private transient IPDStay pdStay;

	private transient IPDSystemSetting pdSystemSetting;
	private transient IPDPlantProcess pdPlantProcess;
	private transient IPDApplicationServer pdApplicationServer;
	private transient IPDPlant pdPlant;

	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDWorkstation pdWorkstation;
	private transient IPDAppServerCluster pdAppServerCluster;
	private transient IPDPeakUsers pdPeakUsers;



	private transient IPDPlantImage pdPlantImage;
	private transient IPDCustomerImage pdCustomerImage;
	private transient IPDProductImage pdProductImage;

	@AbsTransactional(doCommit=true)
	public void storeAllShutDownClusterMessages( DummyAppServerCluster dummyCluster ) throws ServerArchipelException{
		pdAppServerCluster.storeAllShutDownClusterMessages(dummyCluster);
	}


	@AbsTransactional(doCommit=true)
	public void updateServerTimestamp2(long applicationServerId) throws ServerArchipelException{
		try{
		pdApplicationServer.updateServerTimestamp( applicationServerId );
		}catch(Exception ex){
			ABSResourceBundle res=ABSResourceBundle.getBundle("ServerMessages_Res");
			throw new  ServerArchipelException("",res.getString("msgFail_to_load") );//$NON-NLS-1$
		}
	}

	public List<String> exportSystemSettings( Hashtable<Plant,Hashtable<String,SystemSettingMin>> systemSettingsHT, String fileName ) throws ServerArchipelException{

		List<String> files = new ArrayList<String>();

		if ( systemSettingsHT != null ){
			for ( Map.Entry<Plant,Hashtable<String,SystemSettingMin>> entry : systemSettingsHT.entrySet() ){
				Hashtable<String,SystemSettingMin> systemSettingPerPlant = entry.getValue();

				String plantCode = pdPlant.getPlantCodeByID( entry.getKey().getID() );

				String fileToExport = fileName + "DebugSystemSettings_PlantCode_" + plantCode + ".csv";
				Path path = Paths.get( fileToExport );//$NON-NLS-1$

				try(BufferedWriter fileOutput = Files.newBufferedWriter(path, Charset.forName("ISO-8859-1"))){//$NON-NLS-1$

					SystemSettingDebugProcessing systemSettingDebugProcessing = Main.getBean(SystemSettingDebugProcessing.class);
					systemSettingDebugProcessing.exportSystemSettingsPerPlant( fileOutput, systemSettingPerPlant );

				}catch(Exception ex){
					ExceptionHandlerServer.handle(ex, " ");//$NON-NLS-1$
				}
				files.add( fileToExport );
			}
		}
		return files;
	}

	@AbsTransactional(doCommit=true)
	public void setPlantsTimezoneHrsDiff() throws ServerArchipelException{
		SelectionCriteria sc = new SelectionCriteria();
		ArrayList<Plant> allPlants = genericGetAll(sc , Plant.class );
		if ( allPlants != null ){
			for ( Iterator<Plant> it = allPlants.iterator(); it.hasNext(); ){
				Plant plant = it.next();
				if ( plant.getTimezoneHrsDiff() == -999 ){
					plantService.updatePlant(plant);
				}
			}
		}
	}

	public void testAllPrices() throws ServerArchipelException{
		pdProductListPerCustomer.testAllPrices();
	}

	public boolean isUserAllowedToChangePassword(String userName, boolean forMenu) throws ServerArchipelException{
		SysUserProfile su=pdSysUserProfile.findSysUser(userName);
		if(su == null)
			return false;
		if(!forMenu) {
			if(su.isChangePasswordNexLogin())
				return true;
		}
		Plant firstPlant = pdPlant.getFirstPlantForSystemUser(su.getID());
		int allowChangePwdSysSetting = AppServer.getInstance().getIntSettingValue( firstPlant, "CHANGEPASSWORDINMENU");
		if(allowChangePwdSysSetting == 2){
			return su.getUserGroup().isPasswordChangeAllowed();
		} else {
			return allowChangePwdSysSetting == 1;
		}
	}

	public Hashtable<Long,String> getSysUsersInfoList() throws ServerArchipelException{

		Hashtable<Long,String> sysUsersInfoLocal=null;
		try{
			ArrayList<SysUserProfile> c=genericGetAll(null, SysUserProfile.class);
				Iterator<SysUserProfile> it=c.iterator() ;
				sysUsersInfoLocal=new Hashtable<Long,String>( c.size() );
				while(it.hasNext()){
					SysUserProfile sysUserProfile=it.next();
					sysUsersInfoLocal.put(sysUserProfile.getID(),sysUserProfile.getName());
				}
			}catch (Exception ex) {
				ABSResourceBundle res=ABSResourceBundle.getBundle("ServerMessages_Res");
				ExceptionHandlerServer.handle( ex, res.getString("msgFail_to_load_system") );//$NON-NLS-1$
			}
			return sysUsersInfoLocal;
	}

	public Hashtable<Plant,Hashtable<String,SystemSettingMin>> getSystemSettingsListFromDB() throws ServerArchipelException{
		return pdSystemSetting.getSystemSettingList();
	}

	public ArrayList<AutomaticFlag> getAutomaticFlagsList() throws ServerArchipelException{
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plant",13,null,9);//$NON-NLS-1$
		return genericGetAll(sc , AutomaticFlag.class);
	}

	public String getCandidateWorkstationIdentifier(){
		String code = "0";	// fail on connection ή απόκτησης ή επεξεργασίας του κωδικού
		try{
			return String.valueOf((pdWorkstation.getLastCandidateWorkstationIdentifier( getSession().getLocale() ) + 1));
		}catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Cannot get candidate workstation identifier" );
		}
		return code;
	}

	public String getSysUserFullName( String userName ){
		String name = null;
		try {
			SysUserProfile su = pdSysUserProfile.findSysUser(userName);
			name = su.getFullName();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "" );
		}
		return name;
	}

	@AbsTransactional(doCommit=true)
	public void changeSystemUserPassword(String userName,String oldPassword,String newPassword,String retypePassword) throws ServerArchipelException{
		ABSResourceBundle res=ABSResourceBundle.getBundle("ServerMessages_Res");
		SysUserProfile su=pdSysUserProfile.findSysUser(userName);
		String oldPwd = oldPassword;
		if(oldPwd != null && "".equalsIgnoreCase(oldPwd)) { //$NON-NLS-1$
			oldPwd = null;
		}
		String newPwd = newPassword;
		if(newPwd != null && "".equalsIgnoreCase(newPwd)) { //$NON-NLS-1$
			newPwd = null;
		}
		String retypePwd = retypePassword;
		if(retypePwd != null && "".equalsIgnoreCase(retypePwd)) { //$NON-NLS-1$
			retypePwd = null;
		}

		if( su == null || (((su.getPassword()==null) && (oldPwd==null)) || ((su.getPassword()!=null) && (oldPwd!= null)) && (su.getPassword().equals(oldPwd)))==false ) {
			throw new ChangePasswordException(3,res.getString("msgChangePwdInvalidUserOrPassword"));
		}

		if ((newPwd != null && newPwd.equals(retypePwd) == false) || (retypePwd != null && retypePwd.equals(newPwd) == false)) {
			throw new ChangePasswordException(4,res.getString("msgChangePwdMismatchNewPassword") );
		}

		if ((oldPwd == null && newPwd == null) || (newPwd != null && oldPwd!=null && newPwd.equals(oldPwd))) {
			throw new ChangePasswordException(5,res.getString("msgChangePwdSamePassword") );
		}

		String errorMessage = validatePassword(newPwd, userName, su.getUserGroup().getPasswordComplexity(), su.getUserGroup().getMinPasswordLength() );
		if(  errorMessage != null) {
			throw new ChangePasswordException(6,errorMessage);
		}

		su.setPassword(newPwd);
		su.setIncorrectLoginsSincePwChange((short)0);
		su.setPasswordChangeTimeStamp(new Timestamp(System.currentTimeMillis()));
		su.setLockedOut(false);
		su.setChangePasswordNexLogin(false);
		genericUpdate(su);
	}

	public String validatePassword(String password, String loginName, int userGroupPasswordComplexity, int userGroupMinPasswordLength){
		ABSResourceBundle res=ABSResourceBundle.getBundle("ServerMessages_Res");
		String errMsg = null;
		switch(userGroupPasswordComplexity){
		case 1 :
			if(userGroupMinPasswordLength > 0  && (password == null || password.length() < userGroupMinPasswordLength))
				errMsg = res.getString("validatePasswordMinLength1") + " " + userGroupMinPasswordLength + " " + res.getString("validatePasswordMinLength2");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			break;
		case 2 :
			if(  password == null || password.length() < 8) {
				errMsg = res.getString("validatePasswordMinLength1") + " " + 8 + " " + res.getString("validatePasswordMinLength2");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}else{
			    boolean hasDigits = false;
			    boolean hasUpperChars = false;
			    boolean hasLowerChars = false;
			    boolean containsAlpha = false;
				for(int i = 0; i < password.length(); i++ ){
					char c = password.charAt(i);
					hasDigits =  hasDigits || Character.isDigit(c);
					hasUpperChars = hasUpperChars || Character.isUpperCase(c);
					hasLowerChars = hasLowerChars || Character.isLowerCase(c);

					containsAlpha = containsAlpha || !Character.isDigit(c);
				}
				if(hasUpperChars  && hasLowerChars){
					if(!containsAlpha || !hasDigits )
						errMsg = res.getString("validatePasswordDigitsAndAlpha");//$NON-NLS-1$
					else if(password.toLowerCase().indexOf(loginName.toLowerCase()) >= 0 )
						errMsg = res.getString("validatePasswordContainsUserName");//$NON-NLS-1$
				} else {
					errMsg = res.getString("validatePasswordUpperAndLowerChars");//$NON-NLS-1$
				}
			}
			break;
		default:
			errMsg = null;
		}
		return errMsg;
	}

	public Hashtable<String,Hashtable<String,Long>> buildStatusesList() throws ServerArchipelException{
		Hashtable<String,Hashtable<String,Long>> statusesHT=new Hashtable<String,Hashtable<String,Long>>( 0 );
		try{
			statusesHT = pdStatus.getInnitialCollection();
		}catch(Exception e){
			ABSResourceBundle res=ABSResourceBundle.getBundle("ServerMessages_Res");
			ExceptionHandlerServer.handle( e, res.getString("msgStatus_collection_not") );	//$NON-NLS-1$
		}
		return statusesHT;
	}

	public Hashtable<Integer,Hashtable<Integer,Long>> buildStaysList() throws ServerArchipelException{
		Hashtable<Integer,Hashtable<Integer,Long>> staysHT=new Hashtable<Integer,Hashtable<Integer,Long>>( 0 );
		try{
			staysHT=pdStay.getInnitialCollection();
		}catch(Exception e){
			ABSResourceBundle res=ABSResourceBundle.getBundle("ServerMessages_Res");
			ExceptionHandlerServer.handle( e,res.getString("msgStay_collection_not") );
		}
		return staysHT;
	}

	@AbsTransactional(doCommit=true)
	public void updateSystemUserOnLogOut( long sysUserID ) throws ServerArchipelException{
		pdSysUserProfile.updateUserForLogOut(sysUserID);
	}

	@AbsTransactional(doCommit=true)
	public void unblockOtherUsedObjects(long workstationId) throws ServerArchipelException{
		pdWorkstation.unblockAllWOinProcessAtWorkstation(workstationId);
	}

	public VersionDto fillDatabaseVersion() throws ServerArchipelException{
		VersionDto vto = null;
		try{
			vto=pdApplicationServer.fillDatabaseVersion();
		}catch(Exception ex){
			ABSResourceBundle res=ABSResourceBundle.getBundle("ServerMessages_Res");
			ExceptionHandlerServer.handle( ex, res.getString("msgCan_not_read_database") );//$NON-NLS-1$
		}
		return vto;
	}

	public VersionDto fillOracleVersion() throws ServerArchipelException{
		VersionDto vto = null;
		try{
			vto=pdApplicationServer.fillOracleVersion();
		}catch(Exception ex){
			ABSResourceBundle res=ABSResourceBundle.getBundle("ServerMessages_Res");
			ExceptionHandlerServer.handle( ex, res.getString("msgCan_not_read_database") );//$NON-NLS-1$
		}
		return vto;
	}


	@AbsTransactional(doCommit=true)
	public long  getSequenceNextVal(String seqName) throws ServerArchipelException{
		return pdSysUserProfile.getSequenceNextVal(seqName);
	}

	//Peak Users
	@AbsTransactional(doCommit=true)
	public void addPeakUsersTotalsRow() throws ServerArchipelException{
		pdPeakUsers.addPeakUsersTotalsRow();
	}

	@AbsTransactional(doCommit=true)
	public void checkDatabaseSettingsNlsTerritory(){
		pdApplicationServer.checkDatabaseSettingsNlsTerritory();
	}

	@AbsTransactional(doCommit=true)
	public void storeUsers(long singleUsers,long fullUsers) throws ServerArchipelException{
		pdPeakUsers.storeUsers(singleUsers, fullUsers);

	}
	
	public InternalImage getImage(long plantID) throws ServerArchipelException {
		return pdPlant.getImage(plantID);
	}

	@SuppressWarnings("unchecked")
	public InternalImage getMyUniformAssistantImage(long id, Class poClass ) throws ServerArchipelException {
		InternalImage result = null;
		if(poClass == PlantImage.class){
			result = pdPlantImage.getImage(id);
		}else  if(poClass == ProductImage.class){
			result = pdProductImage.getImage(id);
		}else if (poClass == CustomerImage.class){
			result = pdCustomerImage.getImage(id);
		}else{
			final String exMsg = getResourceBundle().getString("msgNot_allowed_invoke_method_with_class_par");
			throw new ServerArchipelException(new MessageFormat(exMsg).format( new String[]{String.valueOf(poClass)} ), "");
		}
		return result;
	}
	
	public Plant getPlantForLogin(long plantID) throws ServerArchipelException{
		Plant plant = new Plant(plantID);
		pdPlant.load(plant);
		return plant;
	}

	public Workstation getWsInfoForLogin(String code, boolean searchSettingsByComputerName, boolean fromLogin) throws  ServerArchipelException {
		return (Workstation) pdWorkstation.getWorkstation(code, searchSettingsByComputerName, fromLogin);
	}

	@AbsTransactional(doCommit=true)
	public void storeLicenses(long stl,long ftl) throws ServerArchipelException{
		pdPeakUsers.storeLicenses(stl, ftl);
	}
	
	public boolean isAnyProcessInProgress() throws ServerArchipelException{
		return pdPlantProcess.isAnyProcessInProgress();
	}
	
	public long getResultSqlCount(String sqlCountStatement) throws ServerArchipelException {
		return pdApplicationServer.getResult(sqlCountStatement);
	}
	
	@AbsTransactional(doCommit=true)
	public void setToFailedProcessesInProgress() throws ServerArchipelException {
		pdPlantProcess.setToFailedProcessesInProgress();
	}
	
	@AbsTransactional(doCommit=true)
	public void fillTimezoneInPlantTable(String timezone) throws ServerArchipelException {
		pdApplicationServer.fillTimezoneInPlantTable(timezone);
	}
	
	public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() {
		DatabaseSettingsLoggingInfo dsli = null;
		try{
			dsli = pdApplicationServer.retrieveDatabaseLoggingSettings();
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "Error reading Database(Logging)Settings!" ); //$NON-NLS-1$
		}finally{

			DatabaseLogging databaseLogging = Main.getBean(DatabaseLogging.class);
			databaseLogging.setDatabaseSettingsLoggingInfo( dsli );

		}
		return dsli;
	}
	
	@AbsTransactional(doCommit=true)
	public void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo dsli) {
		try{
			pdApplicationServer.updateDatabaseLoggingSettings(dsli);
		}finally{

			DatabaseLogging databaseLogging = Main.getBean(DatabaseLogging.class);
			databaseLogging.setDatabaseSettingsLoggingInfo( dsli );

		}
	}
}
