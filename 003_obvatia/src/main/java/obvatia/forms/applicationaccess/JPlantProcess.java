/*
 * A form panel that edits one scheduled plant process record. initialize builds the Swing controls
 * and jbInit lays them out; mapObjectToScreen copies a PlantProcess onto the screen and
 * mapScreenToObject copies it back; load, store, create and remove go to the application access
 * manager on the app server proxy. A flag read once from the app server manager decides whether
 * the record is bound to an application server or to an app server cluster, and every method that
 * touches those controls checks that same cached flag. Choosing a process narrows the frequency
 * options, and the chosen frequency enables or clears the start time. Start Now runs the process
 * at once and closes the parent dialog, and View Log streams a process log into a progress dialog
 * on a daemon thread.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.plant.Plant;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.database.DatabaseScriptComboBox;
import obvatia.models.applicationaccess.FrequencyComboModel;
import obvatia.models.applicationaccess.PlantProcessTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTimeField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSMoveOneButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;
import java.rmi.RemoteException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JPlantProcess extends JABSPresentationObject {
	/**
	 * Loaded in initialize; every label text and message in the form is looked up here, so it must
	 * be set before any control is built.
	 */
	transient ABSResourceBundle res;

	private JLabel lblPlant;
	private JABSRedisplayField txtPlant;
	private JLabel lblProcess;
	private ProcessComboBox cmbProcess;
	private JLabel lblFrequency;
	private JABSOptionsComboBox cmbFrequency;
	private JLabel lblServerName;
	private ApplicationServerComboBox cmbServerName;
	private JLabel lblAppServerCluster;
	private AppServerClusterComboBox cmbAppServerCluster;
	private JLabel lblStartTime;
	private JABSTimeField dfStartTime;
	private JLabel lblScheduledDateTime;
	private JABSDateField dfScheduledDateTime;
	private JABSTimeField tfScheduledDateTime;
	private JABSButton btnStartNow;
	private JABSCheckBox cbActive;
	private JABSButton btnViewHistory;
	private PlantProcessHistoryDialog historyDlg;
	private JABSFaddingLabel titleScriptExecution;
	private JLabel lblScript;
	private JLabel lblPreProcessingScript;
	private JLabel lblPostProcessingScript;
	private DatabaseScriptComboBox cmbScript;
	private DatabaseScriptComboBox cmbPreProcessingScript;
	private DatabaseScriptComboBox cmbPostProcessingScript;
	private JABSFaddingLabel titleLastRun;
	private JLabel lblLastRun;
	private JABSDateField dfLastRun;
	private JABSTimeField tfLastRun;
	private JLabel lblStatus;
	private JABSStringTextField txtStatus;
	private JLabel lblLogFile;
	private JABSStringTextField txtLogFile;
	/**
	 * Built in initialize; mapObjectToScreen uses it to turn the numeric status into display text.
	 */
	private transient ABSRBBtnGroupModel statusModel;
	/**
	 * While true, mapScreenToObject recomputes the scheduled date time. startProcess sets it false
	 * around its server call and restores it in a finally block, so it is true again even when the
	 * call throws.
	 */
	private boolean rescheduleProcess = true;
	/**
	 * Option values of a fresh frequency combo model, read once when the field initializers run.
	 * refreshFrequencyComboBox walks this array to show or hide each option in cmbFrequency.
	 */
	private int[] frequencyOptions = ((FrequencyComboModel)PlantProcessTableModel.createFrequencyComboModel()).getOptionValues();
	protected JABSButton btnViewLog;
	/**
	 * Created and shown by the MyThread constructor, then filled and closed by that thread's run.
	 */
	private JGenerationProgress progressDlg;
	/**
	 * Reset to false on every mapObjectToScreen and set to true by startProcess just before it
	 * closes the parent dialog; read through isProcessStarted.
	 */
	private boolean processStarted;
	/**
	 * Log id that the server returns for the displayed plant process, or -1 when the lookup fails;
	 * it gates View Log and is handed to MyThread.
	 */
	long absLogProcessJob_id;
	/**
	 * Stays false unless the module check in initialize succeeds; when true, startProcess first
	 * asks for a reference and comment.
	 */
	boolean hasIntegrationToolkit;
	/**
	 * The object last shown by mapObjectToScreen; processChanged, validateObject and startProcess
	 * read it. mapScreenToObject uses its own local variable of the same name instead.
	 */
	private PlantProcess plantprocess;
	/**
	 * Server and cluster ids captured when the record is displayed, -1 when none is set; only the
	 * one matching the scheduling mode is filled. validateObject compares the current selection
	 * against them.
	 */
	long applicationServerID = -1;
	long appServerClusterID = -1;
	/**
	 * LOGDESTINATION setting, or -1 when it cannot be read; a value of 1 keeps View Log disabled.
	 */
	private int settingLogDestination;
	/**
	 * Profile of the logged-in user, loaded in initialize; its isMayRunDBScripts result gates
	 * Start Now.
	 */
	private SysUserProfile currentUser;
	/**
	 * The reference and comment dialog from the latest Start Now; it is disposed before a new one
	 * is made and again in actionDestroy.
	 */
	private RunDBScriptForm frame;
	/**
	 * Default constructor
	 */
	public JPlantProcess() {
		// this pres obj is the one who creates the PersistentObject to be displayed.
		setCurrentObject(new PlantProcess());
	}

	/**
	 * Cache for newScheduling: eval marks that the server has been asked and val holds its answer.
	 */
	private boolean eval = false;
	private boolean val = false;

	/**
	 * Asks the server only on the first call and returns the cached answer after that. If the call
	 * throws, the stack trace is printed, val stays false and eval still becomes true, so the form
	 * keeps the application-server layout for the rest of its life.
	 */
	private boolean newScheduling() {
		if(!eval) {
			try{ val = ProxyAppServer.getInstance().getAppServerMgr().isNewSchedulingMechanism();
			}catch(Exception e) {	e.printStackTrace(); }
			eval = true;
		}
		return val;
	}

	/**
	 * A null object leaves the screen unchanged. Otherwise the fields are filled first; the three
	 * change handlers then recompute enablement, and the read-only and button states are set last
	 * so they override what those handlers did.
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		if (po == null) return;
		setProcessStarted(false);
		plantprocess = (PlantProcess)po;
		// Cleared before reading the new record, so ids from a previously shown record cannot
		// reach validateObject.
		applicationServerID = -1;
		appServerClusterID = -1;
		if(!newScheduling()) {
			if(plantprocess.getApplicationServer() != null) applicationServerID = plantprocess.getApplicationServer().getID();
		} else {
			if(plantprocess.getAppServerCluster() != null) appServerClusterID = plantprocess.getAppServerCluster().getID();
		}
		// The plant comes from the owning form's parent object and is written into the record,
		// replacing whatever plant the loaded record carried.
		Plant plant = (Plant)getParentObject();
		plantprocess.setPlant(plant);
		if (plant != null)
			txtPlant.setText(plant.getCode(), plant.getName());
		else
			txtPlant.setText(null);
		if(getParentObject() != null){
			cmbProcess.setPlant((Plant)getParentObject());
		}
		// The frequency list is narrowed for the process before the frequency is applied, so the
		// stored frequency set just below is not undone by a clearing refresh.
		cmbProcess.setSelectedItem(plantprocess.getProcess());
		refreshFrequencyComboBox(plantprocess.getProcess());
		// In mode 1 the frequency combo starts empty instead of showing the object's value.
		if (getMode()==1){
			cmbFrequency.setSelectedItem(null);
		}
		else{
			cmbFrequency.setSelectedOption(plantprocess.getFrequency());
		}
		if(!newScheduling()) {
			cmbServerName.setSelectedItem(plantprocess.getApplicationServer());
		} else {
			cmbAppServerCluster.setSelectedItem(plantprocess.getAppServerCluster());
		}
		// The stored start time is shifted back by getTimezoneDiff for display; mapScreenToObject
		// adds the same amount, so a value survives a display and save round trip unchanged.
		dfStartTime.setTime ((plantprocess.getStartTime() != null)?new Time (plantprocess.getStartTime().getTime()-getTimezoneDiff()):null);
		txtStatus.setText(statusModel.getOptionText(plantprocess.getStatus()));

		// Background by status code: 0 and 2 green, 1 yellow, 3, 4 and 5 red, 6 orange, any other
		// code white.
		switch (plantprocess.getStatus ()) {
			case 0:
								txtStatus.setBackground (ABSStyleProperties.NEW_GREEN_COLOR);
								break;
			case 1:
								txtStatus.setBackground (ABSStyleProperties.NEW_YELLOW_COLOR);
								break;
			case 2:
								txtStatus.setBackground (ABSStyleProperties.NEW_GREEN_COLOR);
								break;
			case 3:
								txtStatus.setBackground (ABSStyleProperties.NEW_RED_COLOR);
								break;
			case 4:
								txtStatus.setBackground (ABSStyleProperties.NEW_RED_COLOR);
								break;
			case 5:
								txtStatus.setBackground (ABSStyleProperties.NEW_RED_COLOR);
								break;
			case 6:
			                     txtStatus.setBackground(Color.ORANGE);
			                     break;
			default:
								txtStatus.setBackground (Color.WHITE);
								break;
		}
		// Date and time fields are both built from the same millisecond value, so each shows its
		// own part of one instant.
		if (plantprocess.getScheduledDateTime()!=null){
			java.sql.Date scheduledDate = new java.sql.Date (plantprocess.getScheduledDateTime().getTime());
			java.sql.Time scheduledTime = new java.sql.Time (plantprocess.getScheduledDateTime().getTime());
			dfScheduledDateTime.setDate(scheduledDate);
			tfScheduledDateTime.setTime(scheduledTime);
		}
		else{
			dfScheduledDateTime.setDate(null);
			tfScheduledDateTime.setTime(null);
		}
		if (plantprocess.getLastRun() != null){
			java.sql.Date lastRunDate = new java.sql.Date (plantprocess.getLastRun().getTime());
			java.sql.Time lastRunTime = new java.sql.Time (plantprocess.getLastRun().getTime());
			dfLastRun.setDate(lastRunDate);
			tfLastRun.setTime(lastRunTime);
		}
		else{
			dfLastRun.setDate(null);
			tfLastRun.setTime(null);
		}

		cbActive.setSelected(plantprocess.isActive());
		// The log file name is the process's log file name, an underscore, the formatted last-run
		// timestamp and ".log". For process 14 only the first 8 characters of the formatted
		// timestamp are kept. With no process or no last run the field is blank.
		if (plantprocess.getProcess()!=null && plantprocess.getLastRun()!=null){
			if (plantprocess.getProcess().getID()==14L)
				txtLogFile.setText(plantprocess.getProcess().getLogFileName() + "_" + ABSUtil.getTimestampToString(plantprocess.getLastRun()).substring(0,8) + ".log");
			else
				txtLogFile.setText(plantprocess.getProcess().getLogFileName() + "_" + ABSUtil.getTimestampToString(plantprocess.getLastRun()) + ".log");
		}
		else txtLogFile.setText("");
		// Order matters: frequencyChanged may re-enable the start time, and processChanged runs
		// last so that for process 135 it can set a fixed start time and disable the field again.
		activeChanged();
		frequencyChanged();
		processChanged();
		//disallow changing plant
		txtPlant.setEnabled(false);
		//the scheduled date and time fields are read-only
		dfScheduledDateTime.setEnabled(false);
		tfScheduledDateTime.setEnabled(false);

		// The script lists are reloaded before the stored scripts are selected, so each stored
		// script can be matched in its combo.
		cmbScript.refresh(1, true);
		cmbPreProcessingScript.refresh(2, true);
		cmbPostProcessingScript.refresh(2, true);
		cmbScript.setSelectedItem(plantprocess.getScheduledScript());
		cmbPreProcessingScript.setSelectedItem(plantprocess.getPreScript());
		cmbPostProcessingScript.setSelectedItem(plantprocess.getPostScript());
		dfLastRun.setEnabled(false);
		tfLastRun.setEnabled(false);
		txtStatus.setEditable(false);
		txtLogFile.setEnabled(false);
		// Overrides the state activeChanged set above. Start Now is enabled only when the status
		// is not 1, the mode is not 1, the access level is 0, a process other than 135 is selected
		// and the user may run DB scripts.
		btnStartNow.setEnabled(plantprocess.getStatus()!=1
			&& getMode() != 1
			&& getAccessLevel() == 0
			&& cmbProcess.getSelectedItem() != null
			&& ((obvatia.bl.applicationaccess.Process)cmbProcess.getSelectedItem()).getID() != 135L
			&& currentUser.isMayRunDBScripts());
		cmbProcess.setEnabled(getMode()==1);
		// Looked up on the server on every display, so the View Log state follows the record now
		// shown.
		absLogProcessJob_id=getAbsProcessLogForPlantProcess(plantprocess.getID());
		btnViewLog.setEnabled(getAccessLevel() == 0 && absLogProcessJob_id != -1 && settingLogDestination != 1);
	}
	/**
	 * Protected hook that returns zero here; mapObjectToScreen subtracts it from the start time
	 * and mapScreenToObject adds it back.
	 */
	protected long getTimezoneDiff(){
		return 0l;
	}
	/**
	 * Returns the server's log id for the plant process. Any exception is shown in a dialog on the
	 * parent frame, and the method then returns -1.
	 */
	private long getAbsProcessLogForPlantProcess(long plantProcess_id) {
		long id=-1;
		try{
			id=ProxyAppServer.getInstance().getApplicationAccessMgr().getAbsProcessLogForPlantProcess(plantProcess_id);
		}
		catch(Exception ex){
			ExceptionHandler.handleWithDialog(ex,"",getParentFrame());
			id=-1;
		}
		return id;
	}

	/**
	 * Frequency is stored as 0 when none is selected. The scheduled date time is recomputed while
	 * the start time still holds the unshifted screen value, before the timezone shift two steps
	 * later.
	 */
	protected void mapScreenToObject(PersistentObject po) {
		PlantProcess plantprocess = (PlantProcess)po;
		plantprocess.setProcess( (obvatia.bl.applicationaccess.Process)cmbProcess.getSelectedItem());
		if(!newScheduling())  plantprocess.setApplicationServer((ApplicationServer)cmbServerName.getSelectedItem());
		else plantprocess.setAppServerCluster((AppServerCluster)cmbAppServerCluster.getSelectedItem() );
		plantprocess.setFrequency(cmbFrequency.getSelectedItem()!=null ?((ABSRBBtnGroupModel.MyOption)cmbFrequency.getSelectedItem()).getValue():0);
		plantprocess.setStartTime(dfStartTime.getTime ());
		if (rescheduleProcess)
			plantprocess.setScheduledDateTime(plantprocess.computeScheduledDateTime());
		plantprocess.setActive(cbActive.isSelected());
		if (plantprocess.getStartTime() != null)
			plantprocess.setStartTime (new java.sql.Time (plantprocess.getStartTime().getTime()+getTimezoneDiff()));
		plantprocess.setScheduledScript((DatabaseScript)cmbScript.getSelectedItem());
		plantprocess.setPreScript((DatabaseScript)cmbPreProcessingScript.getSelectedItem());
		plantprocess.setPostScript((DatabaseScript)cmbPostProcessingScript.getSelectedItem());

	}

	/**
	 * Any open history dialog belongs to the previous record, so it is disposed and the history
	 * button re-enabled before the new record is loaded.
	 */
	public PersistentObject load(long oID) throws Exception {
		if (historyDlg != null){
			historyDlg.dispose();
			historyDlg.closeShowColumns();
			if (btnViewHistory != null)
				btnViewHistory.setEnabled(true);
		}
		return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(oID, PlantProcess.class);
	}

	/**
	 * Sends the current object to the server as an update.
	 */
	public void store() throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().updatePlantProcess(
			getCurrentObject());

	}

	/**
	 * The server returns the new record's id, which is written back onto the current object.
	 */
	public void create() throws Exception {
		PlantProcess po = (PlantProcess) getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().addPlantProcess(po));
	}

	/**
	 * Deletes by the current object's id only.
	 */
	public void remove() throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().deletePlantProcess(
			getCurrentObject().getID());
	}

	/**
	 * Server lookups come before any control is built, because the cached scheduling flag chosen
	 * here decides whether the server combo or the cluster combo exists. jbInit and the mapping
	 * methods rely on that same choice. A failed module or setting lookup is only logged, and the
	 * field keeps its default.
	 */
	protected void initialize(){
        res = ABSResourceBundle.getBundle("PlantProcess_Res");
        hasIntegrationToolkit = false;
		try {
			hasIntegrationToolkit = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"INTEGRATIONTOOLKIT");
		}catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}

		settingLogDestination=-1;
		try {
			settingLogDestination =(Integer)ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(),"LOGDESTINATION");
		}
		catch(Exception ex){
			ExceptionHandler.handleWithLogOnly(ex, "Error getting system setting LOGDESTINATION");
			settingLogDestination = -1;
		}
		try {
		    currentUser=(SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
		}
        catch (Exception ex) {
		    ExceptionHandler.handleWithDialog(ex, res.getString(""));
		}
        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant_Text"));
        txtPlant = new JABSRedisplayField();
        txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPlant.setLabelFor(txtPlant);

        lblProcess = new JLabel();
        lblProcess.setText(res.getString("lblProcess_Text"));
        cmbProcess = ProcessComboBox.createComboBox();
        cmbProcess.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbProcess.setNotNull(true);
        lblProcess.setLabelFor(cmbProcess);
        // Swing fires a DESELECTED event for the old item and a SELECTED event for the new one;
        // ignoring the first means processChanged runs once for each change.
        cmbProcess.addItemListener(new java.awt.event.ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange()==ItemEvent.DESELECTED) return;
				processChanged();			}
		});

		// Only one of the two combos is created and the other stays null, so every later use is
		// guarded by the same newScheduling check.
		if (!newScheduling()) {
			lblServerName = new JLabel();
			lblServerName.setText(res.getString("lblServerName_Text"));
			cmbServerName = ApplicationServerComboBox.createComboBox();
			cmbServerName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbServerName.setNotNull(true);
			lblServerName.setLabelFor(cmbServerName);
		} else {
			lblAppServerCluster = new JLabel();
			lblAppServerCluster.setText(res.getString("lblAppServerCluster_Text"));
			cmbAppServerCluster = AppServerClusterComboBox.createComboBox();
			cmbAppServerCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbAppServerCluster.setNotNull(true);
			lblAppServerCluster.setLabelFor(cmbAppServerCluster);
		}

        lblFrequency = new JLabel();
        lblFrequency.setText(res.getString("lblFrequency_Text"));
        cmbFrequency = PlantProcessTableModel.createFrequencyComboModel().createComboBox();
        cmbFrequency.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFrequency.setNotNull(true);
        lblFrequency.setLabelFor(cmbFrequency);
        // Each action on the frequency combo re-evaluates whether a start time applies.
        cmbFrequency.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){frequencyChanged();}});

        lblStartTime = new JLabel();
        lblStartTime.setText(res.getString("lblStartTime_Text"));
        dfStartTime = new JABSTimeField();
        dfStartTime.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // Hours and minutes only, stepping one minute at a time.
        dfStartTime.setFormat("HH:mm");
        lblStartTime.setLabelFor(dfStartTime);
		dfStartTime.setStepMinute(1);

        lblScheduledDateTime = new JLabel();
        lblScheduledDateTime.setText(res.getString("lblScheduledDateTime_Text"));
        dfScheduledDateTime = new JABSDateField();
        dfScheduledDateTime.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblScheduledDateTime.setLabelFor(dfScheduledDateTime);
        tfScheduledDateTime = new JABSTimeField();
        tfScheduledDateTime.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        tfScheduledDateTime.setFormat("HH:mm");

        btnStartNow = new JABSMoveOneButton();
        btnStartNow.setText(res.getString("btnStartNow_Text"));
        btnStartNow.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
        btnStartNow.setToolTipText(res.getString("btnStartNow_ToolTipText"));
        btnStartNow.setPreferredSize(new Dimension(100, 30));
        btnStartNow.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){startProcess();}});

        // Only created under the new scheduling mechanism; jbInit and load check it for null.
        if (newScheduling()) {
			btnViewHistory = new JABSButton();
			btnViewHistory.setText(res.getString("btnViewHistory_Text"));
			btnViewHistory.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
			btnViewHistory.setToolTipText(res.getString("btnViewHistory_ToolTipText"));
			btnViewHistory.setPreferredSize(new Dimension(100, 30));
			btnViewHistory.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){viewExecutionHistory();}});
        }

		cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("cbActive_Text"));
        cbActive.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        cbActive.setNotNull(true);
        // Toggling Active immediately changes whether Start Now can be pressed.
        cbActive.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){activeChanged();}});

        titleScriptExecution = new JABSFaddingLabel();
        titleScriptExecution.setText(res.getString("titleScriptExecution_Text"));

        lblScript = new JLabel();
        lblScript.setText(res.getString("lblScript_Text"));

        lblPreProcessingScript = new JLabel();
        lblPreProcessingScript.setText(res.getString("lblPreProcessingScript"));

		lblPostProcessingScript = new JLabel();
        lblPostProcessingScript.setText(res.getString("lblPostProcessingScript_Text"));

        cmbScript = DatabaseScriptComboBox.createComboBox(false);
        cmbScript.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbScript.getAccessibleContext().setAccessibleName(res.getString("lblScript_Text"));
        lblScript.setLabelFor(cmbScript);

        cmbPreProcessingScript = DatabaseScriptComboBox.createComboBox(false);
        cmbPreProcessingScript.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPreProcessingScript.setLabelFor(cmbPreProcessingScript);

        cmbPostProcessingScript = DatabaseScriptComboBox.createComboBox(false);
        cmbPostProcessingScript.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPostProcessingScript.setLabelFor(cmbPostProcessingScript );

        titleLastRun = new JABSFaddingLabel();
        titleLastRun.setText(res.getString("titleLastRun_Text"));

        lblLastRun = new JLabel();
        lblLastRun.setText(res.getString("titleLastRun_Text"));
        dfLastRun = new JABSDateField();
        dfLastRun.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblLastRun.setLabelFor(dfLastRun);
        tfLastRun = new JABSTimeField();
        tfLastRun.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        tfLastRun.setFormat("HH:mm");

        lblStatus = new JLabel();
        lblStatus.setText(res.getString("lblStatus_Text"));
        txtStatus = new JABSStringTextField();
        txtStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblStatus.setLabelFor(txtStatus);

        lblLogFile = new JLabel();
        lblLogFile.setText(res.getString("lblLogFile_Text"));
        txtLogFile = new JABSStringTextField();
        txtLogFile.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblLogFile.setLabelFor(txtLogFile);

        // Must exist before mapObjectToScreen turns a status code into text.
        statusModel = PlantProcessTableModel.createStatusRBGroup();

		btnViewLog = new JABSMoveOneButton();
        btnViewLog.setText(res.getString("btnViewLog_Text"));
        btnViewLog.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
        btnViewLog.setToolTipText(res.getString("btnViewLog_Text"));
        btnViewLog.setPreferredSize(new Dimension(100, 30));
        btnViewLog.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent e){actionViewLog();}});
    }

	/**
	 * Component initialization
	 *
	 */
	protected void jbInit() {
		// Builds every control first, so none of the components added below is null except
		// btnViewHistory and the unused server or cluster combo.
		initialize();
		JLabel dummyField = new JLabel("  ");
		dummyField.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		// i is the grid row, advanced after each row. Labels sit in column 1, fields span from
		// column 2, and buttons sit in column 5.
		int i = 1;
		gridBagPanel.addComponent(lblPlant, i, 1);
		gridBagPanel.addFilledComponent(txtPlant, i, 2,4,1,2);
		i++;
		gridBagPanel.addComponent(lblProcess, i, 1);
		gridBagPanel.addFilledComponent(cmbProcess, i, 2,4,1,2);
		i++;
		gridBagPanel.addComponent(lblFrequency, i, 1);
		gridBagPanel.addFilledComponent(cmbFrequency, i, 2,4,1,2);
		i++;
		if(!newScheduling()) {
			gridBagPanel.addComponent(lblServerName, i, 1);
			gridBagPanel.addFilledComponent(cmbServerName, i, 2,4,1,2);
		} else {
			gridBagPanel.addComponent(lblAppServerCluster, i, 1);
			gridBagPanel.addFilledComponent(cmbAppServerCluster, i, 2,4,1,2);
		}
		i++;
		gridBagPanel.addComponent(lblStartTime, i, 1);
		gridBagPanel.addComponent(dfStartTime, i, 2,1,1);
		i++;
		gridBagPanel.addComponent(lblScheduledDateTime, i, 1);
		gridBagPanel.addComponent(dfScheduledDateTime, i, 2,1,1);
		gridBagPanel.addComponent(tfScheduledDateTime, i, 3,1,1);
		// Blank spacer that keeps column 4 open, so Start Now lines up with the other column-5
		// buttons.
		gridBagPanel.addComponent(dummyField, i, 4,1,1);
		gridBagPanel.addFilledComponent(btnStartNow, i, 5, 1, 1,2);
		i++;
		gridBagPanel.addComponent(cbActive, i, 2,1,1);
		if (btnViewHistory != null)
			gridBagPanel.addFilledComponent(btnViewHistory, i, 5, 1, 1,2);
		i++;
		gridBagPanel.addFilledComponent(titleScriptExecution, i, 1, 5, 1,2);
		i++;
		gridBagPanel.addComponent(lblScript, i, 1);
		gridBagPanel.addFilledComponent(cmbScript, i, 2,4,1,2);
		i++;
		gridBagPanel.addComponent(lblPreProcessingScript, i, 1);
		gridBagPanel.addFilledComponent(cmbPreProcessingScript, i, 2,4,1,2);
		i++;
		gridBagPanel.addComponent(lblPostProcessingScript, i, 1);
		gridBagPanel.addFilledComponent(cmbPostProcessingScript, i, 2,4,1,2);
		i++;
		gridBagPanel.addFilledComponent(titleLastRun, i, 1, 5, 1,2);
		i++;
		gridBagPanel.addComponent(lblLastRun, i, 1);
		gridBagPanel.addComponent(dfLastRun, i, 2,1,1);
		gridBagPanel.addComponent(tfLastRun, i, 3,1,1);
		gridBagPanel.addFilledComponent(btnViewLog, i, 5, 1, 1,2);
		i++;
		gridBagPanel.addComponent(lblStatus, i, 1);
		gridBagPanel.addComponent(txtStatus, i, 2,2,1);
		i++;
		gridBagPanel.addComponent(lblLogFile, i, 1);
		gridBagPanel.addFilledComponent(txtLogFile, i, 2,4,1,2);
		i++;
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}

	/**
	 * Does nothing unless a positive log id was found. The MyThread constructor opens the progress
	 * dialog on the calling thread, and start then runs the server fetch in the background.
	 */
	private void actionViewLog() {
		if (absLogProcessJob_id>0){
			try{				new MyThread(absLogProcessJob_id).start();			}
			 catch(Exception e){				ExceptionHandler.handle(e);			}
		}
	}

	/**
	 * Also refreshes the frequency options. The script combo is shown and required only for
	 * process 90; for any other process it is hidden, not required, and its label is blanked.
	 */
	private void processChanged(){
		refreshFrequencyComboBox((obvatia.bl.applicationaccess.Process)cmbProcess.getSelectedItem());
		if (cmbProcess.getSelectedItem()!=null && ((obvatia.bl.applicationaccess.Process)cmbProcess.getSelectedItem()).getID()==90L){
			cmbScript.setVisible(true);
			lblScript.setText(res.getString("lblScript_Text"));
		}
		else {
			cmbScript.setVisible(false);
			lblScript.setText(" \n");
		}
		cmbScript.setNotNull(cmbScript.isVisible());

		//start time is fixed to 30 minutes after the plant's remit batch time limit
		if (cmbProcess.getSelectedItem()!=null && ((obvatia.bl.applicationaccess.Process)cmbProcess.getSelectedItem()).getID()==135L){
			try{
				Timestamp plantTimeLimit = ProxyAppServer.getInstance().getPlantMgr().getRemitBatchTimeLimitForPlantID(plantprocess.getPlant().getID());
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(plantTimeLimit.getTime());
				cal.add(Calendar.MINUTE, 30);
				dfStartTime.setTime(new Time(cal.getTimeInMillis()));
				dfStartTime.setEnabled(false);
				tfScheduledDateTime.setTime(new Time(cal.getTimeInMillis()));
				tfScheduledDateTime.setEnabled(false);
			}catch(Exception ex){
				ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
			}
		}
	}

	/**
	 * With no frequency selected, the start time is left as it is. A frequency value below 20, for
	 * example 15, disables and clears the start time; 20 or more enables it.
	 */
	private void frequencyChanged(){
		if (cmbFrequency.getSelectedItem()==null) return;
		if (((ABSRBBtnGroupModel.MyOption)(cmbFrequency.getSelectedItem())).getValue()<20){
			dfStartTime.setEnabled(false);
			if (dfStartTime.getTime() != null)
				dfStartTime.setTime(null);
		}
		else{
			dfStartTime.setEnabled(true);
		}
	}

	/**
	 * Unchecking Active always disables Start Now; checking it enables Start Now only when the
	 * user may run DB scripts.
	 */
	private void activeChanged(){
		if (cbActive.isSelected()){
			btnStartNow.setEnabled(currentUser.isMayRunDBScripts());
		}
		else{
			btnStartNow.setEnabled(false);
		}
	}

	/**
	 * Once the base checks pass, this method always returns true. If the selected server or
	 * cluster id differs from the one captured at display, the displayed record's status is reset
	 * to 0 and its last run cleared. A record that had no server or cluster (-1) is reset on its
	 * first selection.
	 */
	protected boolean validateObject(){
		if (!super.validateObject()) return false;
		//If the application server or cluster of this process changed, reset its status and last run
		if(!newScheduling()) {
			if (applicationServerID != ((ApplicationServer)cmbServerName.getSelectedItem()).getID()){
				try{
					plantprocess.setStatus(0);
					plantprocess.setLastRun (null);
				}
				catch(Exception e){
					ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
				}
			}
		} else {
			if(appServerClusterID != ((AppServerCluster)cmbAppServerCluster.getSelectedItem()).getID()) {
				try{
					plantprocess.setStatus(0);
					plantprocess.setLastRun (null);
				}
				catch(Exception e){
					ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
				}
			}
		}
		return true;
	}

	/**
	 * Refuses to run while there are unsaved edits. Process 126 may run only for the current
	 * business unit's plant. The user must confirm; 0 is the YES option.
	 */
	private void startProcess(){
		if (isSomethingChanged()){
			JOptionPane.showMessageDialog(this,
				res.getString("msgSave_changes_before"),
				res.getString("msgError"),
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		obvatia.bl.applicationaccess.Process process = (obvatia.bl.applicationaccess.Process)cmbProcess.getSelectedItem();
		if (process.getID()==126L && plantprocess.getPlant().getID() != ABSSettings.getCurrentBusinessUnit().getPlant().getID() ){
				JOptionPane.showMessageDialog(this,
				res.getString("lblProcess_Text")+process.getDescription() + res.getString("msgCannotRunDiffPlant"),
				res.getString("msgError"),
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(0 != JOptionPane.showConfirmDialog(this,
				res.getString("msgDo_you_want_to_start_")+process.getDescription()+ res.getString("msg_process_now_"),
				res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION)
				)
			return;
		String reference=null;
		String comment=null;
		// The modal form blocks until it is closed. Cancelling aborts the run, and otherwise its
		// reference and comment travel with the start request.
		if(hasIntegrationToolkit){
			if(frame != null){
				frame.dispose();
				frame = null;
			}
			frame = new RunDBScriptForm(getParentFrame(), false, true, res.getString("titleExecuteProcess"));
			frame.setTxtProcess(plantprocess.getProcess().getDescription());
			frame.setBtnOkText(res.getString("txtExecute"));
			frame.setSize(new Dimension(400, 300));
			frame.setResizable(true);
			frame.setModal(true);
			frame.pack();
			frame.setFocus();
			frame.setVisible(true);
			if (frame.wasCanceled()){
				return;
			}
			reference=frame.getReference();
			comment=frame.getComment();
		}
		try{
			rescheduleProcess = false;
			boolean updateProcess=false;
			PlantProcess p=(PlantProcess)this.getCurrentObject();
			// If the compare reports the scheduled time as before now, the next time is recomputed
			// and updateProcess tells the server to save it along with the start.
			if (ABSUtil.compareTimestamps(p.getScheduledDateTime(),new java.sql.Timestamp(System.currentTimeMillis()),false)<0){

				plantprocess.setScheduledDateTime(plantprocess.computeScheduledDateTime());
					p.setScheduledDateTime(plantprocess.getScheduledDateTime());
				updateProcess=true;
			}
			ProxyAppServer.getInstance().getApplicationAccessMgr().startNowProcess((PlantProcess)p, reference, comment, currentUser.getID(), updateProcess);
		}catch(Exception ex){
			ExceptionHandler.handleWithDialog(ex, "", getParentFrame());
		}finally{
			rescheduleProcess = true;
		}
		// These steps run after the try block whether or not the server call raised, so the parent
		// dialog closes with processStarted true in both cases.
		JDataEntryDialog parent = (JDataEntryDialog)getParentDataEntryForm();
		setProcessStarted(true);
		parent.actionClose();
	}
	//Restricts the selectable frequency options to those allowed for the given process
	private void refreshFrequencyComboBox(obvatia.bl.applicationaccess.Process process){
		if (process==null) return;
		long id = process.getID();
		if (id==18L){
			for (int i=0;i<frequencyOptions.length;i++)
				cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i]<20);
			if (cmbFrequency.getSelectedOption()>=20){
				cmbFrequency.setSelectedItem(null);
			}
		}
		else if (id==1L || id==2L || id==6L || id==3L || id==4L || id==23L || id==24L || id==38L ||
			id==39L || id==74L){
			// Only option values of 31 and above are kept for this group.
			for (int i=0;i<frequencyOptions.length;i++)
				cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i]>=31);
			if (cmbFrequency.getSelectedOption()<31)
				cmbFrequency.setSelectedItem(null);
		}
		else if (id==71L || id==72L || id==105L || id==106L || id==147L || id==114L){
			// Exactly one option, 43, stays visible, and it is selected whenever anything else
			// was.
			for (int i=0;i<frequencyOptions.length;i++)
				cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i]==43);
			if (cmbFrequency.getSelectedOption()!=43)
				cmbFrequency.setSelectedOption(43);
		}
		else if (id==15L || id==17L || id==5L || id==22L || id==25L || id==26L || id==27L ||
			id==28L || id==33L || id==34L || id==35L || id==40L || id==41L || id==42L ||
			id==44L || id==48L || id==50L || id==51L || id==52L || id==54L || id==56L ||
			id==70L || id==82L || id==91L || id==86L || id==94L || id==95L || id==97L ||
			id==118L || id==119L || id==124L){
			for (int i=0;i<frequencyOptions.length;i++)
				cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i]>=20);
			if (cmbFrequency.getSelectedOption()<20)
				cmbFrequency.setSelectedItem(null);
		}
		else if (id==30L || id==29L || id==36L || id==37L || id==32L || id==53L || id==7L ||
			id==88L || id==116L || id==133L || id==141L || id==142L){
			for (int i=0;i<frequencyOptions.length;i++)
				cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i]>=31 && frequencyOptions[i]<=37);
			if (cmbFrequency.getSelectedOption()<31 || cmbFrequency.getSelectedOption()>37)
				cmbFrequency.setSelectedItem(null);
		}
		else if (id==31L || id==43L || id==55L || id==58L || id==59L || id==61L || id==62L ||
			id==63L || id==57L || id==64L || id==65L || id==87L || id==80L || id==127L ||
			id==128L || id==129L){
			for (int i=0;i<frequencyOptions.length;i++)
				cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i]>=20 && frequencyOptions[i]<=37);
			if (cmbFrequency.getSelectedOption()<20 || cmbFrequency.getSelectedOption()>37)
				cmbFrequency.setSelectedItem(null);
		}
		else if (id==60L){
			for (int i=0;i<frequencyOptions.length;i++)
				cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i]>=14 && frequencyOptions[i]<=37);
			if (cmbFrequency.getSelectedOption()<14 || cmbFrequency.getSelectedOption()>37)
				cmbFrequency.setSelectedItem(null);
		}
		else if (id==45L || id==78L || id==81L || id==79L || id==96L || id==98L || id==99L ||
			id==145L || id==115L || id==122L){
			for (int i=0;i<frequencyOptions.length;i++)
				cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i]<=25);
			if (cmbFrequency.getSelectedOption()>25)
				cmbFrequency.setSelectedItem(null);
		}
		else if (id==46L || id==47L || id==77L || id==92L || id==93L || id==104L || id==85L ||
			id==137L || id==107L || id==110L || id==108L || id==113L || id==112L || id==134L ||
			id==139L || id==146L || id==148L){
			for (int i=0;i<frequencyOptions.length;i++)
				cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i]>=20 && frequencyOptions[i]<=25);
			if (cmbFrequency.getSelectedOption()>25 || cmbFrequency.getSelectedOption()<20)
				cmbFrequency.setSelectedItem(null);
		}
		else if (id==49L){
			for (int i=0;i<frequencyOptions.length;i++)
				cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i]>=15 && frequencyOptions[i]<=58);
			if (cmbFrequency.getSelectedOption()<15 || cmbFrequency.getSelectedOption()>58)
				cmbFrequency.setSelectedItem(null);
		}
		else if (id==136L){
			for (int i=0;i<frequencyOptions.length;i++)
				cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i]>=12 && frequencyOptions[i]<=25);
			if (cmbFrequency.getSelectedOption()<12 || cmbFrequency.getSelectedOption()>25)
				cmbFrequency.setSelectedItem(null);
		}
		else if (id==73L || id==76L || id==100L || id==101L || id==130L || id==143L || id==144L){
			for (int i=0;i<frequencyOptions.length;i++)
				cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i]>=10 && frequencyOptions[i]<=37);
			if (cmbFrequency.getSelectedOption()<10 || cmbFrequency.getSelectedOption()>37)
				cmbFrequency.setSelectedItem(null);
		}
		else if (id==83L || id==84L || id==103L || id==109L || id==111L || id==123L || id==125L ||
			id==140L){
			for (int i=0;i<frequencyOptions.length;i++)
				cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i]>=10 && frequencyOptions[i]<=25);
			if (cmbFrequency.getSelectedOption()<10 || cmbFrequency.getSelectedOption()>25)
				cmbFrequency.setSelectedItem(null);
		}
		else if (id==117L || id==75L || id==135L){
			// Forces the single option 20 for processes 117, 75 and 135.
			for (int i=0;i<frequencyOptions.length;i++)
				cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i]==20);
			if (cmbFrequency.getSelectedOption()!=20)
				cmbFrequency.setSelectedOption(20);
		}
		else if (id==126L){
			// Process 126 allows only 60 or 61, and clears any other selection.
			for (int i=0;i<frequencyOptions.length;i++)
				cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i]==60 || frequencyOptions[i]==61);
			if (cmbFrequency.getSelectedOption()!=60 && cmbFrequency.getSelectedOption()!=61)
				cmbFrequency.setSelectedItem(null);
		}
		else{
			// Processes not listed above get every option back, which undoes a narrowing left by
			// an earlier selection.
			for (int i=0;i<frequencyOptions.length;i++)
				cmbFrequency.setOptionVisible(frequencyOptions[i],true);
		}
	}
	/**
	 * Lets the owner learn, after the dialog closes, whether Start Now was used.
	 */
	public boolean isProcessStarted() {
		return processStarted;
	}
	public void setProcessStarted(boolean processStarted) {
		this.processStarted = processStarted;
	}
	/**
	 * Daemon thread, so an unfinished log download does not keep the application running. The
	 * constructor shows the progress dialog and starts a CallbackThread that links a callback
	 * object, named from this thread's hash code, to that dialog.
	 */
	private class MyThread extends Thread{
		long abslogprocessjob_id;
		MyThread(long abslogprocessjob_id) throws RemoteException{
			setDaemon(true);
			this.abslogprocessjob_id=abslogprocessjob_id;
			JPlantProcess.this.progressDlg=new JGenerationProgress(res.getString("titleViewProcessLog"),false,false,false,true,false,50000l,true);
			JPlantProcess.this.progressDlg.setSize(800,400);
			JPlantProcess.this.progressDlg.setVisible(true);
		    CallbackObject callbackObj = new CallbackObject(""+ hashCode());
		    JPlantProcess.this.progressDlg.setCallbackObject(callbackObj);
	        CallbackThread callbackThread = new CallbackThread(JPlantProcess.this.progressDlg, callbackObj);
	        callbackThread.start();
		}
		/**
		 * The server writes the log through the dialog's callback object and returns the file for
		 * the dialog to save. A cancel ends the dialog's process, falling back to dispose if that
		 * fails; any other error disposes the dialog and reports the error.
		 */
		public void run(){
			try{
				File fileToSave=ProxyAppServer.getInstance().getApplicationAccessMgr().writeAbsLogProcessJob(JPlantProcess.this.progressDlg.getCallbackObject(),abslogprocessjob_id,-1l);
				JPlantProcess.this.progressDlg.setFileToSave(fileToSave);
			}
			catch (ProcessCancelledException pce){
				try{
					JPlantProcess.this.progressDlg.endProcess();
				}
				catch(Exception e){
					JPlantProcess.this.progressDlg.dispose();
				}
			}
			catch(Exception ex){
				JPlantProcess.this.progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex,res.getString("msgError"));
			}
		}
 	}

	/**
	 * At most one history dialog is kept: the old one is disposed first. The button stays disabled
	 * until the dialog's actionClose succeeds, which re-enables it.
	 */
	private void viewExecutionHistory() {
		if (historyDlg != null)
			historyDlg.dispose();
		Frame frame = getParentFrame();
		historyDlg = new PlantProcessHistoryDialog(frame, this){
			public boolean actionClose(){
				if (!super.actionClose()) return false;
				btnViewHistory.setEnabled(true);
				return true;
			}
		};
		btnViewHistory.setEnabled(false);
	}

	/**
	 * Releases the history dialog and the run form, which would otherwise outlive the panel.
	 */
	public void actionDestroy(){
		super.actionDestroy();
		if (historyDlg != null){
			historyDlg.dispose();
			historyDlg.actionDestroy();
		}
		if (frame != null){
			frame.dispose();
			frame = null;
		}
	}

}
