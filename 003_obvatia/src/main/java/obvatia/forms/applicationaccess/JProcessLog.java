/*
 * Builds a Swing filter panel for viewing process job-part log entries and turns its fields into a
 * SelectionCriteria for the embedded log table. A radio group picks one source mode (dialog,
 * scheduled process, mobile device or other), and each change runs checkSelectionType, which
 * enables the matching combo box and clears the others. Picking a dialog, process or device, or
 * changing the from-date, reloads the sub-process combo for that ID with the date at midnight. The
 * table is requeried only when it gains focus while isSomethingChanged reports edits, merging the
 * form's criteria with the table's own. The scheduled-process option and its row appear only when
 * the server reports the PlantProcess dialog for the user's group.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.Process;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
import obvatia.forms.garment.MobileDeviceComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * jbInit must run before any other method here, since it creates every field through initialize;
 * the handlers and fillDefaults dereference those fields without null checks.
 */
public class JProcessLog extends JABSPresentationObject   {
	
	/**
	 * Loaded in jbInit before initialize, because initialize and the radio-group model read all
	 * label and option texts from it.
	 */
	private ABSResourceBundle res;

	private JLabel lblFromDate;
	private JABSDateField dfFromDate;
	
	/**
	 * Its selected value is one of the four SELECT_ constants below and decides which source
	 * condition getSelectionCriteriaFromFields adds.
	 */
	private ABSRBBtnGroup btnGroupViewLogMessages;
	
	private DialogComboBox cmbDialogs;

	private ProcessComboBox cmbProcesses;

	private JLabel lblPlant;
	private PlantComboBox cmbPlant;

	private MobileDeviceComboBox cmbMobileDevice;
	
	private JLabel lblSubProcess;
	private SubProcessLogComboBox cmbSubProcess;

	/**
	 * Option values of the radio group; SelectRBBtnGroup registers them and jbInit uses them to
	 * fetch each button, so each constant must stay distinct.
	 */
	public static final int SELECT_ON_DIALOG = 1;
	public static final int SELECT_SCHEDULED_PROCESS = 2;
	public static final int SELECT_MOBILEDEVICE = 3;
	public static final int SELECT_OTHER = 4;
	
	private AbsLogProcessJobPartTable absLogProcessJobPartTable;
	
	/**
	 * Taken once in jbInit, so fillDefaults sets the from-date to the day the form was built, not
	 * the day it is reset.
	 */
	private java.sql.Date currentDate;
	
	public JProcessLog()   {
		// Default constructor
	}
	public JProcessLog(DataEntryFormIC dataEntryFormIC)   {
		super(dataEntryFormIC);
	}

	protected void jbInit()   {
		currentDate = new java.sql.Date(System.currentTimeMillis());

		res = ABSResourceBundle.getBundle("ProcessLogForm_Res");

		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		
		// Grid row counter. With the scheduler option the rows are 1 dialog, 2 process and plant,
		// 3 mobile device, 4 other, 5 sub-process, 6 table; without it plant and mobile device
		// share row 2 and everything below moves up one row.
		int idx=1;
		
		gridBagPanel.addComponent(btnGroupViewLogMessages.getRBButton(SELECT_ON_DIALOG), idx,1, 1,1);
		gridBagPanel.addComponent(cmbDialogs, idx,2, 2,1);
		gridBagPanel.addComponent(lblFromDate, idx,4, 1,1);
		gridBagPanel.addComponent(dfFromDate, idx,5, 1,1);

		idx++;
		// Must agree with the SelectRBBtnGroup constructor, which only creates a
		// SELECT_SCHEDULED_PROCESS button when this check is true; each place asks the server
		// separately.
		if (isProcessSchedulerInTheMenu()) {
	    	gridBagPanel.addComponent(btnGroupViewLogMessages.getRBButton(SELECT_SCHEDULED_PROCESS), idx,1, 1,1);
	    	gridBagPanel.addComponent(cmbProcesses, idx,2, 2,1);
			gridBagPanel.addComponent(lblPlant, idx,4, 1,1);
			gridBagPanel.addComponent(cmbPlant, idx,5, 2,1);
			
			idx++;
	    	gridBagPanel.addComponent(btnGroupViewLogMessages.getRBButton(SELECT_MOBILEDEVICE), idx,1, 1,1);
			gridBagPanel.addComponent(cmbMobileDevice, idx,2, 2,1);
		} else {
			gridBagPanel.addComponent(lblPlant, idx,4, 1,1);
			gridBagPanel.addComponent(cmbPlant, idx,5, 2,1);

			gridBagPanel.addComponent(btnGroupViewLogMessages.getRBButton(SELECT_MOBILEDEVICE), idx,1, 1,1);
			gridBagPanel.addComponent(cmbMobileDevice, idx,2, 2,1);
	    }

		idx++;
		gridBagPanel.addComponent(btnGroupViewLogMessages.getRBButton(SELECT_OTHER), idx,1, 1,1);
		idx++;
		gridBagPanel.addComponent(lblSubProcess, idx,1, 1,1);
		gridBagPanel.addComponent(cmbSubProcess, idx,2, 2,1);

		idx++;
		gridBagPanel.addFilledComponent(absLogProcessJobPartTable, idx,1, 6,6,1);
		idx++;

		this.setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}
	protected void initialize()   {
		// The listener sits on the group, so every mode change goes through checkSelectionType.
		btnGroupViewLogMessages = new SelectRBBtnGroup().createABSRBBtnGroup();
		btnGroupViewLogMessages.addPropertyChangeListener(new MyRBChangeListener());
		
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate"));
		dfFromDate = new JABSDateField();
		// Refreshes sub-process names when the date changes. The branch is picked by which combo
		// has a selection, checked in the order dialog, process, device, and only then by the
		// SELECT_OTHER mode; with a cleared date nothing is refreshed and the current selection
		// stays.
		dfFromDate.addDateChangeListener(new DateChangeListener() {
			public void dateChanged(DateChangeEvent event) {
				Timestamp fromDate = null;
				if (dfFromDate.getSQLDate() == null)   {
					fromDate = null;
				} else   {
					// Midnight of the chosen day is the lower bound; a date of the 5th yields the
					// 5th at 00:00:00.
					Time timeFrom = new Time(0,0,0);
					fromDate = ABSUtil.getSQLTimestamp(dfFromDate.getSQLDate(), timeFrom, 0);
				}
				boolean isSelected = false;
				if (fromDate != null && cmbDialogs.getSelectedItem() != null) {
					Dialogs dialog = (Dialogs)cmbDialogs.getSelectedItem();
					// Only one source ID is passed per call; the kinds not being filtered get -1.
					cmbSubProcess.refreshSubProcessNameForLog(dialog.getID(),-1, -1,  fromDate);
					isSelected = true;
				} else if (fromDate != null && cmbProcesses.getSelectedItem() != null) {
					Process process= (Process)cmbProcesses.getSelectedItem();
					cmbSubProcess.refreshSubProcessNameForLog(-1,process.getID(),-1,  fromDate);
					isSelected = true;
				} else if (fromDate != null && cmbMobileDevice.getSelectedItem() != null) {
					MobileDevice mobile= (MobileDevice)cmbMobileDevice.getSelectedItem();
					cmbSubProcess.refreshSubProcessNameForLog(-1,-1,mobile.getID(),  fromDate);
					isSelected = true;
				} else if (fromDate != null && btnGroupViewLogMessages.getSelectedValue()==SELECT_OTHER) {
					cmbSubProcess.refreshSubProcessNameForLog(-1,-1, -1,  fromDate);
					isSelected = true;
				}
				// A single entry is selected directly; with several, the entry with ID -1 is
				// chosen; an empty list is left alone.
				if (cmbSubProcess != null && isSelected) {
					if (cmbSubProcess.getItemCount() == 1) {
						cmbSubProcess.setSelectedIndex(0);
					} else if (cmbSubProcess.getItemCount() > 1) {
						cmbSubProcess.setSelectedItemByID(-1);
					}
				}
			}
		});
		
		cmbDialogs = DialogComboBox.createComboBox();
		cmbDialogs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionDialogSelected();
				// Choosing a dialog disables the device combo, so refreshMobileDeviceOnPlant skips
				// reloading devices afterwards.
				if (cmbDialogs.getSelectedItem() != null) {
					cmbMobileDevice.setEnabled(false);
				}
			}
		});
		cmbDialogs.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		cmbProcesses = ProcessComboBox.createComboBox();
		cmbProcesses.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbProcesses.addActionListener(new ActionListener()   {
			public void actionPerformed(ActionEvent e) {
				actionProcessSelected();
			}
		});

		cmbMobileDevice = MobileDeviceComboBox.createComboBox();
		cmbMobileDevice.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbMobileDevice.addActionListener(new ActionListener()   {
			public void actionPerformed(ActionEvent e) {
				actionMobileSelected();
			}
		});
		// Starts disabled; only the SELECT_MOBILEDEVICE case of checkSelectionType enables it, and
		// refreshMobileDeviceOnPlant checks this flag before loading devices.
		cmbMobileDevice.setEnabled(false);

		lblPlant = new JLabel();
		lblPlant.setText(res.getString("lblPlant"));
		// Created empty and then filled by refreshForSystemUser; fillDefaults later preselects the
		// current business unit's plant if it has one.
		cmbPlant = PlantComboBox.createEmptyComboBox();
		cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbPlant.refreshForSystemUser(null);
		cmbPlant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionPlantSelected();
			}
		});
		lblPlant.setLabelFor(cmbPlant);
		
		lblSubProcess = new JLabel();
		lblSubProcess.setText(res.getString("lblSubProcess"));
		cmbSubProcess = SubProcessLogComboBox.createComboBox();
		cmbSubProcess.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		absLogProcessJobPartTable = new AbsLogProcessJobPartTable(this);
		// Focus is the only trigger for absLogProcessJobPartTableFocusGained, so field edits take
		// effect the next time the table is focused.
		absLogProcessJobPartTable.getTable().addFocusListener(new FocusAdapter()   {
			public void focusGained(FocusEvent e) {
				absLogProcessJobPartTableFocusGained();
			}
		});
		absLogProcessJobPartTable.setPreferredSize(new Dimension(400, 200));
	}

	/**
	 * Reloads sub-process names for the chosen dialog; with no date the refresh still runs with a
	 * null from-date rather than being skipped.
	 */
	private void actionDialogSelected()   {
		if (cmbDialogs.getSelectedItem() != null)   {
			Dialogs d = (Dialogs)cmbDialogs.getSelectedItem();
			Timestamp fromDate = null;
			if (dfFromDate.getSQLDate() == null)   {
				fromDate = null;
			} else   {
				Time timeFrom = new Time(0,0,0);
				fromDate = ABSUtil.getSQLTimestamp(dfFromDate.getSQLDate(), timeFrom, 0);
			}
			cmbSubProcess.refreshSubProcessNameForLog(d.getID(), -1, -1, fromDate);
			if (cmbSubProcess != null && cmbSubProcess.getItemCount() > 1)  {
				if (cmbSubProcess.getItemCount() > 1) {
					cmbSubProcess.setSelectedItemByID(-1);
				} else {
					cmbSubProcess.setSelectedIndex(0);
				}
			}
		}
	}
	private void actionProcessSelected()   {
		if (cmbProcesses.getSelectedItem() != null)   {
			Process process = (Process)cmbProcesses.getSelectedItem();
			Timestamp fromDate = null;
			if (dfFromDate.getSQLDate() == null)   {
				fromDate = null;
			} else   {
				Time timeFrom = new Time(0,0,0);
				fromDate = ABSUtil.getSQLTimestamp(dfFromDate.getSQLDate(), timeFrom, 0);
			}
			// Several entries select the entry with ID -1; exactly one is selected by index; an
			// empty list stays as is.
			cmbSubProcess.refreshSubProcessNameForLog(-1,process.getID(),-1,fromDate);
			if (cmbSubProcess.getItemCount() > 1)  {
				cmbSubProcess.setSelectedItemByID(-1);
			} else if (cmbSubProcess.getItemCount() > 0) {
				cmbSubProcess.setSelectedIndex(0);
			}
		}
	}
	private void actionPlantSelected()   {
		refreshMobileDeviceOnPlant();
	}
	private void actionMobileSelected()   {
		if (cmbMobileDevice.getSelectedItem() != null)   {
			MobileDevice md = (MobileDevice)cmbMobileDevice.getSelectedItem();
			Timestamp fromDate = null;
			if (dfFromDate.getSQLDate() == null)   {
				fromDate = null;
			} else   {
				Time timeFrom = new Time(0,0,0);
				fromDate = ABSUtil.getSQLTimestamp(dfFromDate.getSQLDate(), timeFrom, 0);
			}
			cmbSubProcess.refreshSubProcessNameForLog(-1,-1,md.getID(),fromDate);
		}
		// This reselection runs even when no device is selected, acting on whatever the
		// sub-process combo already holds.
		if (cmbSubProcess != null && cmbSubProcess.getItemCount() > 1)  {
			cmbSubProcess.setSelectedItemByID(-1);
		} else if (cmbSubProcess.getItemCount() > 0) {
			cmbSubProcess.setSelectedIndex(0);
		}
	}
	/**
	 * Used by the SELECT_OTHER mode, where no dialog, process or device ID applies, so all three
	 * IDs passed are -1.
	 */
	private void actionOtherSelected()   {
		Timestamp fromDate = null;
		if (dfFromDate.getSQLDate() == null)   {
			fromDate = null;
		} else   {
			Time timeFrom = new Time(0,0,0);
			fromDate = ABSUtil.getSQLTimestamp(dfFromDate.getSQLDate(), timeFrom, 0);
		}
		cmbSubProcess.refreshSubProcessNameForLog(-1,-1,-1,fromDate);
		if (cmbSubProcess.getItemCount() > 1)  {
			cmbSubProcess.setSelectedItemByID(-1);
		} else if (cmbSubProcess.getItemCount() > 0) {
			cmbSubProcess.setSelectedIndex(0);
		}
	}
	
	public void fillDefaults()   {
		dfFromDate.setDate(currentDate);
		// Value 1 is SELECT_ON_DIALOG, matching the enabled states set on the combos below.
		btnGroupViewLogMessages.setSelectedValue(1);
		if (ABSSettings.getCurrentBusinessUnit().getPlant() != null)     {
			cmbPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());
		}
		cmbDialogs.setEnabled(true);
		cmbProcesses.setEnabled(false);
		cmbMobileDevice.setEnabled(false);
	}
	
	/**
	 * Returns null, meaning there is nothing to query, when the from-date is empty or the active
	 * mode's combo has no selection; the focus handler then clears the table. Otherwise conditions
	 * are added in order: start timestamp, the mode's source column, plant, then process name.
	 */
	public SelectionCriteria getSelectionCriteriaFromFields()   {
		SelectionCriteria sc = new SelectionCriteria();
		Timestamp fromDate = null;
		if (dfFromDate.getSQLDate() == null)   {
			return null;
		} else   {
			Time timeFrom = new Time(0,0,0);
			fromDate = ABSUtil.getSQLTimestamp(dfFromDate.getSQLDate(), timeFrom, 0);
		}
		sc.addCondition("START_TIMESTAMP", 4, fromDate, 9);
		switch (btnGroupViewLogMessages.getSelectedValue())   {
			case SELECT_ON_DIALOG:   {
				if (cmbDialogs.getSelectedItem() == null)   {
					return null;
				}
				long selectedDialog_id = ((Dialogs)cmbDialogs.getSelectedItem()).getID();
				sc.addCondition("DIALOG", 1, selectedDialog_id, 9);
				break;
			}
			case SELECT_SCHEDULED_PROCESS:   {
				if (cmbProcesses.getSelectedItem() == null)   {
					return null;
				}
				Process process = (Process)cmbProcesses.getSelectedItem();
				sc.addCondition("PROCESS_ID", 1, process.getID(), 9);
				break;
			}
			case SELECT_MOBILEDEVICE:   {
				if (cmbMobileDevice.getSelectedItem() == null)   {
					return null;
				}
				MobileDevice md = (MobileDevice)cmbMobileDevice.getSelectedItem();
				sc.addCondition("MOBILEDEVICE_ID", 1, md.getID(), 9);
				break;
			}
			case SELECT_OTHER:   {
				// Instead of one ID, this mode adds operator 13 with a null value for all three
				// source columns at once.
				sc.addCondition("DIALOG", 13, null, 9);
				sc.addCondition("PROCESS_ID", 13, null, 9);
				sc.addCondition("MOBILEDEVICE_ID", 13, null, 9);
				break; 
			}
		}
		// The plant condition applies in every mode, including SELECT_OTHER.
		if (cmbPlant.getSelectedItem() != null)   {
			sc.addCondition("PLANT", 1, ((Plant)cmbPlant.getSelectedItem()).getID(), 9);
		}
		// The placeholder entry is recognised by its text, the cbAllProcesses resource wrapped in
		// angle brackets; choosing it, or an entry with no name, adds no PROCESSNAME filter.
		// Changing that resource text or the combo's placeholder format on one side only would
		// turn the placeholder into a real filter.
		if (cmbSubProcess.getSelectedItem() != null && ((AbsLogProcessJobPart)cmbSubProcess.getSelectedItem()).getProcessName() != null && !((AbsLogProcessJobPart)cmbSubProcess.getSelectedItem()).getProcessName().equals("<"+res.getString("cbAllProcesses")+">")) {
			sc.addCondition("PROCESSNAME", 1, ((AbsLogProcessJobPart)cmbSubProcess.getSelectedItem()).getProcessName(), 9);
		}
		return sc;
	}

	private void absLogProcessJobPartTableFocusGained()   {
		// Skips the query when nothing changed since the last load, so repeated focus does not
		// reload.
		if (!isSomethingChanged()) { return; }
		SelectionCriteria sc = getSelectionCriteriaFromFields();
		if (sc == null) {
			absLogProcessJobPartTable.clearTable();
			// The dirty flag is cleared in both outcomes, so the next focus does nothing until a
			// field changes again.
			setSomethingChanged(false);
			return;
		}
		// Conditions the table supplies itself are appended after the form's, and the merged
		// criteria go to populate.
		SelectionCriteria scDb = absLogProcessJobPartTable.getSelectionCriteriaFromDB();
		if (scDb != null && scDb.getConditions()!= null && scDb.getConditions().size()>0)   {
			Iterator it = scDb.getConditions().iterator();
			while (it.hasNext())   {
				sc.addCondition((SelectionCriteria.ConditionObject)it.next());
			}
		}
		absLogProcessJobPartTable.populate(sc, false);
		setSomethingChanged(false);
	}
	protected void mapObjectToScreen(PersistentObject po) {
	}
	protected void mapScreenToObject(PersistentObject po) {
	}
	/**
	 * After the base class enables all children, the process and mobile-device boxes stay enabled
	 * only when their own mode is active.
	 */
	public void setEnabled(boolean value)   {
		super.setEnabled(value);
		cmbProcesses.setEnabled(value && btnGroupViewLogMessages.getSelectedValue() == SELECT_SCHEDULED_PROCESS);
		cmbMobileDevice.setEnabled(value && btnGroupViewLogMessages.getSelectedValue() == SELECT_MOBILEDEVICE);
	}
	
	private class SelectRBBtnGroup extends ABSRBBtnGroupModel   {
		SelectRBBtnGroup()   {
			// Option order here is the button order; options are identified by value, not
			// position, so the three-option model can leave out SELECT_SCHEDULED_PROCESS without
			// renumbering the others.
			if (!isProcessSchedulerInTheMenu())   {
				optionValues = new int[3];
				optionText = new String[3];
				optionValues[0] = SELECT_ON_DIALOG;
				optionText[0] = res.getString("rbDialog");
				optionValues[1] = SELECT_MOBILEDEVICE;
				optionText[1] = res.getString("rbMobileDevice");
				optionValues[2] = SELECT_OTHER;
				optionText[2] = res.getString("rbOther");
			} else {
				optionValues = new int[4];
				optionText = new String[4];
				optionValues[0] = SELECT_ON_DIALOG;
				optionText[0] = res.getString("rbDialog");
				optionValues[1] = SELECT_SCHEDULED_PROCESS;
				optionText[1] = res.getString("rbScheduledProcess");
				optionValues[2] = SELECT_MOBILEDEVICE;
				optionText[2] = res.getString("rbMobileDevice");
				optionValues[3] = SELECT_OTHER;
				optionText[3] = res.getString("rbOther");
			}
 		}
	}
	
	/**
	 * The device list follows the plant: filtered by the plant's ID when one is chosen, unfiltered
	 * when none is. Nothing happens while the device combo is disabled, so plant changes in other
	 * modes leave it untouched.
	 */
	private void refreshMobileDeviceOnPlant()   {
		if (!cmbMobileDevice.isEnabled()) { return; }
		if (cmbPlant.getSelectedItem() != null)   {
			SelectionCriteria sc = new SelectionCriteria();
			long plantID = ((Plant)cmbPlant.getSelectedItem()).getID();
			sc.addCondition("plant", 1,plantID,9);
			cmbMobileDevice.refreshAll(sc);
		} else {
			cmbMobileDevice.refreshAll(null);
		}
	}

	/**
	 * Each case enables only its own combo and clears the others plus the sub-process list, so no
	 * filter from the previous mode stays behind.
	 */
	private void checkSelectionType()   {
		switch (btnGroupViewLogMessages.getSelectedValue())   {
			case SELECT_ON_DIALOG : {
				cmbDialogs.setEnabled(true); 
				cmbDialogs.refreshForProcessLog();
				cmbProcesses.clearField();
				cmbProcesses.setEnabled(false);
				cmbSubProcess.clear();
				cmbMobileDevice.clearField();
				cmbMobileDevice.setEnabled(false);
				break; 
			}
			case SELECT_SCHEDULED_PROCESS : {
				cmbDialogs.setSelectedItem(null);
				cmbDialogs.setEnabled(false);
				cmbProcesses.setEnabled(true); 
				cmbProcesses.refreshForProcessLog(null);
				cmbSubProcess.clear();
				cmbMobileDevice.clearField();
				cmbMobileDevice.setEnabled(false);
				break;
			}
			case SELECT_MOBILEDEVICE : {
				cmbMobileDevice.setSelectedItem(null);
				// Enabled before refreshMobileDeviceOnPlant is called, because that method returns
				// early on a disabled combo.
				cmbMobileDevice.setEnabled(true); 
				refreshMobileDeviceOnPlant();
				cmbDialogs.setSelectedItem(null);
				cmbDialogs.setEnabled(false);
				cmbProcesses.clearField();
				cmbProcesses.setEnabled(false);
				cmbSubProcess.clear();
				break;
			}
			case SELECT_OTHER : {
				cmbMobileDevice.clearField();
				cmbMobileDevice.setEnabled(false);
				refreshMobileDeviceOnPlant();
				cmbDialogs.setSelectedItem(null);
				cmbDialogs.setEnabled(false);
				cmbProcesses.clearField();
				cmbProcesses.setEnabled(false);
				cmbSubProcess.clear();
				// Runs last, after the sub-process list was cleared, to load names with all three
				// IDs set to -1.
				actionOtherSelected();
				break;
			}
		}
	}
	
	private class MyRBChangeListener implements PropertyChangeListener {   
	    public void propertyChange(PropertyChangeEvent evt) {   
	    	// Only events from this form's own radio group trigger a mode change.
	    	if (evt.getSource() == btnGroupViewLogMessages) {   
	    		checkSelectionType();
	        }
	    }
	}
	
	/**
	 * Any failure is logged and treated as false, so the form then shows the three-option layout.
	 */
	private boolean isProcessSchedulerInTheMenu()   {
		boolean isFormInTheMenu = false;
		try   {
			isFormInTheMenu = ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogDefinedForUserGroup("PlantProcess");
		} catch (Exception e)   {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		return isFormInTheMenu;
	}
}
