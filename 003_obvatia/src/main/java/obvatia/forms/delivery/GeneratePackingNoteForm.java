/*
 * Collects the parameters for a packing note generation run from a dialog, starts that run on a
 * background thread, and prints the resulting packing notes when the server reports back. The
 * constructor reads plant settings and module flags, builds the listeners and applies defaults.
 * initializeMainPanel builds and lays out the controls. On OK, validateSelections checks the dates
 * and ranges and copies the chosen objects into the protected from/to fields; MyThread then opens
 * a progress dialog and calls doGenerate, which sends those values to the delivery manager. When
 * the progress dialog reports completion, processFinished hands the processed notes to
 * processFinish, which picks the report layout for each note and prints it.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteVO;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.DepotComboBox;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.forms.scan.PrintContainerStickersForm;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSTimeField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.StringAsNumber;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog that implements both listener interfaces itself, so createListeners can register this one
 * object on the route, customer, department and distribution point fields and on the checkboxes.
 */
public class GeneratePackingNoteForm extends ABSSelectionDialog implements ActionListener, ItemListener {
	ABSResourceBundle res;
	private JLabel lblSelectionOn;
	private ABSRBBtnGroup btnGroupSelectionOn;
	private JLabel lblSortNotesOn;
	private ABSRBBtnGroup btnGroupSortOn;
	private JLabel lblDeliveryDate;
	private JABSDateField dfDeliveryDate;
	private JABSRedisplayDate txtRedisplayDeliveryDate;
	private JCheckBox cbSkipDepartments;
	private JCheckBox cbStdDelOnly;
	private JCheckBox cbIncludeHolidayUsageFactor;
	private JCheckBox cbPrintTransportLabels;
	private JCheckBox cbGeneratePrePackingNotes;
	private JABSCheckBox cbSplitByReference;

	private JABSFaddingLabel lblDepotSelection;
	private FromToRouteDepotView fromToDepotView;
	private JLabel lblFromDepot;
	private DepotComboBox cmbFromDepot;
	private JLabel lblToDepot;
	private DepotComboBox cmbToDepot;
	private JLabel lblFromRoute;
	private RouteComboBox cmbFromRoute;
	private JLabel lblToRoute;
	private RouteComboBox cmbToRoute;
	private JABSFaddingLabel lblCustomerSelection;
	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JLabel lblFromDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JLabel lblFromDistributionPoint;
	private DistributionPointComboBox cmbFromDistributionPoint;
	private JLabel lblToDistributionPoint;
	private DistributionPointComboBox cmbToDistributionPoint;
	private JABSFaddingLabel lblProductionAt;
	private JLabel lblFromPlantDepartment;
	private PlantDepartmentComboBox cmbFromPlantDepartment;
	private JLabel lblToPlantDepartment;
	private PlantDepartmentComboBox cmbToPlantDepartment;
	private JLabel lblProductionDate;
	private JABSDateField dfProductionDate;
	private JABSRedisplayDate txtRedisplayProductionDate;
	private JLabel lblPackingDeadline;
	private JABSTimeField dfPackingDeadline;
	/**
	 * Not read anywhere in this class.
	 */
	private ArrayList allRoutesForPlant = null;
	/**
	 * Created fresh by each MyThread; doGenerate takes its callback object from here, so a
	 * MyThread must be constructed before doGenerate runs.
	 */
	private JGenerationProgress progressDlg;
	/**
	 * Reset by each MyThread and set by processFinished, so the notes of one run are printed at
	 * most once even if completion is reported more than once.
	 */
	private boolean printed = false;
	private boolean hasPrintTransportLabelsInAdv;
	private boolean hasLinenSmoothener;
	private boolean hasRelatedLoanBilling;
	private boolean showCbGeneratePrePackingNotes;
	/**
	 * Stays -1 if the setting cannot be read in the constructor; it is sent to the server as-is in
	 * doGenerate.
	 */
	private int ssRestrictGeneratePN = -1;
	private boolean hasLoadOptimizer;
	private boolean hasCustomerPackingNote;
	private boolean hasPackingNoteByReference;
	/**
	 * The protected from/to fields hold the objects picked in the last successful validation;
	 * doGenerate reads them on the worker thread instead of reading the combo boxes.
	 */
	protected Depot fromDepot = null;
	protected Depot toDepot = null;
	protected Route fromRoute = null;
	protected Route toRoute = null;
	protected Department fromDepartment = null;
	protected Department toDepartment = null;
	protected DistributionPoint fromDistributionPoint = null;
	protected DistributionPoint toDistributionPoint = null;
	protected PlantDepartment fromPlantDepartment = null;
	protected PlantDepartment toPlantDepartment = null;
	

	/**
	 * Module flags and settings read here feed later steps: ssRestrictGeneratePN goes to the
	 * server in doGenerate, hasLoadOptimizer decides the split in processFinish, and
	 * hasCustomerPackingNote narrows the notes printed by printPackingNote. Each lookup has its
	 * own try, so one failure is reported and leaves only that value at its default.
	 */
	public GeneratePackingNoteForm(Frame f) throws Exception {
		super(f);
		res = ABSResourceBundle.getBundle("GeneratePackingNote_Res");
		setTitle(res.getString("titleGenerate_packing"));
		linkFromToField(srfFromCustomer, srfToCustomer);
		linkFromToField(cmbFromDepartment, cmbToDepartment);
		linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);
		linkFromToField(cmbFromPlantDepartment, cmbToPlantDepartment);
		try {
			ssRestrictGeneratePN = ProxyAppServer.getInstance().getIntegerSettingValue("RESTRICTGENERATEPN");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
        try {
            hasLoadOptimizer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LOADOPTIMIZER");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        try {
            hasCustomerPackingNote = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMERPACKINGNOTE");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
		// Must run before any selection change reaches MyRBChangeListener, because that listener
		// calls fromToDepotView, which is only created in createListeners; fillDefaults, which
		// sets the selection group, comes after it.
		createListeners();
		pack();
		setVisible(true);
		fillDefaults();
	}
	
	/**
	 * Applies the start values, then lets plant settings override them. When a setting is not used
	 * as its default it counts as fixed, and its choice is locked in.
	 */
	private void fillDefaults(){
		dfDeliveryDate.setDate(new Date((System.currentTimeMillis())));
		cbSkipDepartments.setSelected(true);
		cbStdDelOnly.setSelected(false);
		if (hasPrintTransportLabelsInAdv) cbPrintTransportLabels.setSelected(true);
		cbIncludeHolidayUsageFactor.setSelected(false);
		cbIncludeHolidayUsageFactor.setEnabled(false);
		if (showCbGeneratePrePackingNotes) cbGeneratePrePackingNotes.setSelected(false);
        // Temporary choice of 1; it is replaced just below by the setting values.
        btnGroupSelectionOn.setSelectedValue(1);
        btnGroupSortOn.setSelectedValue(1);
		
		boolean fixed;
		
		//Packing note selection
		int ssPackingNoteSelection = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULT_PACKINGNOTE_SEL");
		fixed = ! ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFAULT_PACKINGNOTE_SEL");
		btnGroupSelectionOn.setSelectedValue(ssPackingNoteSelection);
		// A fixed setting in the range 1 to 3 disables every other radio button. For example, a
		// fixed value of 2 leaves only button 2 enabled and selected. A value outside 1..3 is
		// still passed to setSelectedValue but locks nothing.
		if (fixed && ssPackingNoteSelection>=1 && ssPackingNoteSelection<=3){
		   btnGroupSelectionOn.getRBButton(1).setEnabled(ssPackingNoteSelection==1);
		   btnGroupSelectionOn.getRBButton(2).setEnabled(ssPackingNoteSelection==2);	
		   btnGroupSelectionOn.getRBButton(3).setEnabled(ssPackingNoteSelection==3);
		   btnGroupSelectionOn.setSelectedValue(ssPackingNoteSelection);
		}
		//Packing note sort
		int ssPackingNoteSort = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULT_PACKINGNOTE_SORT");
		fixed = ! ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFAULT_PACKINGNOTE_SORT");
		btnGroupSortOn.setSelectedValue(ssPackingNoteSort);
		if (fixed && ssPackingNoteSort>=1 && ssPackingNoteSort<=3){
		   btnGroupSortOn.getRBButton(1).setEnabled(ssPackingNoteSort==1);
		   btnGroupSortOn.getRBButton(2).setEnabled(ssPackingNoteSort==2);
		   btnGroupSortOn.getRBButton(3).setEnabled(ssPackingNoteSort==3);
		   btnGroupSortOn.setSelectedValue(ssPackingNoteSort);
		}
		
		// Both plant department combos are loaded with the departments of the current plant before
		// any value is selected in them.
		cmbFromPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());	
		cmbToPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		
		int ssSetDFWSPlant = ProxyAppServer.getInstance().getIntegerSettingValue("SETDFWSPLANTDEPALLDIALOGS");
		fixed = !ProxyAppServer.getInstance().isSettingUsedAsDefault("SETDFWSPLANTDEPALLDIALOGS");
		
		// The default is the full range from the lowest to the highest department; the workstation
		// setting below may narrow it to a single department.
		cmbFromPlantDepartment.setMinValueSelected();
		cmbToPlantDepartment.setMaxValueSelected();
		
		// Only when SETDFWSPLANTDEPALLDIALOGS is 1 does the workstation's own plant department
		// become both ends of the range. Both combos are disabled only if that setting is also
		// fixed, and they are disabled even when the workstation has no plant department to fill
		// in.
		if (ssSetDFWSPlant==1){
			 if (ABSSettings.getWorkstationSettings()!=null && ABSSettings.getWorkstationSettings().getPlantDepartment()!=null){
				  cmbFromPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
                  cmbToPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
			}
			
			if (fixed){
				cmbFromPlantDepartment.setEnabled(false);
				cmbToPlantDepartment.setEnabled(false);
			}
		}
	}

	/**
	 * Returns false and starts nothing when validation fails. Otherwise it snapshots every input
	 * into a new MyThread and returns true as soon as that thread is started, while generation is
	 * still running.
	 */
	public boolean actionOk() {
		if (!validateSelections())
			return false;
		try {
			boolean generatePrePackingNotes = false;
			// Each optional checkbox is read only when its module created it, because the checkbox
			// field is null otherwise.
			if (showCbGeneratePrePackingNotes) {
				generatePrePackingNotes = cbGeneratePrePackingNotes.isSelected();
			}
			boolean isSplitByReference = false;
			if (hasPackingNoteByReference) {
				isSplitByReference = cbSplitByReference.isSelected(); 
			}
			new MyThread(generatePrePackingNotes,
					btnGroupSelectionOn.getSelectedValue(),
					btnGroupSortOn.getSelectedValue(),
					ABSUtil.fromDateToLong(dfDeliveryDate.getSQLDate()),
					cbSkipDepartments.isSelected(),
					cbStdDelOnly.isSelected(),
					ABSUtil.fromDateToLong(dfProductionDate.getSQLDate()),
					ABSUtil.fromTimeToLong(dfPackingDeadline.getTime()),
					cbIncludeHolidayUsageFactor.isSelected(),
					isSplitByReference).start();
			return true;
		} catch (Exception ex) {
			// An error while building or starting the thread is printed, logged with the resource
			// message and reported as false to the caller.
			ex.printStackTrace();
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
			return false;
		}
	}

	/**
	 * Prints the standard packing note report. The chosen note numbers are stored on the server as
	 * one report run, and the report is pointed at that run through its ID parameter. Errors are
	 * passed to ExceptionHandler and not rethrown, despite the throws clause.
	 */
	private void printPackingNote(ArrayList packNotes, Language language) throws Exception {
		try {
			ReportEngineNew ren = new ReportEngineNew("Packingnote.rpt");
			ArrayList parameters = new ArrayList();
			ReportParam rp = null;
			PackingNoteVO pnVO = null;
			
			// Sequences and department totals are computed over every note in the list, including
			// notes the filter below leaves out, so the totals count all of a department's notes.
			ArrayList objects = calculateSequencePerDepartment(packNotes);
			HashMap<Long, Integer> noteTotalPerDepartment = (HashMap) objects.get(0);
			ArrayList<PackingNoteVO> notesVO  = (ArrayList) objects.get(1);
			for (Iterator it = notesVO.iterator(); it.hasNext();) {
				pnVO = (PackingNoteVO) it.next();
				// only these packing notes are included in printing
				if ((pnVO.getNoteNumber() > 0) && (!this.hasCustomerPackingNote
						|| (pnVO.getOrigin() == 14 
								|| pnVO.getOrigin() == 16
								|| (pnVO.getBulkPackingNoteID() < 0)))) {
						rp = new ReportParam(pnVO.getNoteNumber());
						// Number1 is the note's position within its department and Number2 is that
						// department's total. Example: departments A, A, B give A 1 of 2, A 2 of 2
						// and B 1 of 1.
						rp.setNumber1Value(pnVO.getSequence());
						rp.setNumber2Value(noteTotalPerDepartment.get(pnVO.getDepartmentID()));
						parameters.add(rp);
				}
			}
			long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
			ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
			ren.setParameter("{?PARAM_EXCLUDEBULKPUTUP}", "false");
			ren.setParameter("{?REPRINT}", "false");
			// The language code comes from the Language reloaded in printPackingNoteList.
			ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
			PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, "GeneratePackingNote", true, 0, ABSSettings.getWorkstationSettings());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
	
	/**
	 * Numbers the notes within each department in list order. It returns a two-element list: index
	 * 0 maps department ID to count, index 1 holds the extracted VOs in input order.
	 */
	private ArrayList calculateSequencePerDepartment(ArrayList notes) {
		HashMap<Long, Integer> map = new HashMap<Long, Integer>();
		PackingNoteVO pnVO = null;
		int i = 0, prio = 0;
		ArrayList<PackingNoteVO> notesVO = new ArrayList<PackingNoteVO>(notes.size());
		for (i = 0; i < notes.size(); i++) {
			pnVO = PackingNoteVO.extractVO(notes.get(i));
			notesVO.add(pnVO);
			// After the loop, each map entry equals the last sequence given in that department,
			// which is its note count. Example: departments 7, 7, 9, 7 give sequences 1, 2, 1, 3
			// and the map {7=3, 9=1}. A one-note list always gives sequence 1 of 1.
			if (map.get(pnVO.getDepartmentID()) != null) {
				prio = (map.get(pnVO.getDepartmentID())).intValue();
				prio = prio + 1;
				pnVO.setSequence(prio);
				map.put(pnVO.getDepartmentID(), prio);
			} else {
				map.put(pnVO.getDepartmentID(), 1);
				pnVO.setSequence(1);
			}
		}
		ArrayList objects = new ArrayList(2);
		objects.add(map);
		objects.add(notesVO);
		return objects;
	}
	
	/**
	 * With the load optimizer module, notes flagged for the old report are moved out of the passed
	 * list itself. The remaining notes then print as the optimized load document and the moved
	 * ones as the standard packing note. Without the module, every note uses the standard report.
	 */
	private void processFinish(ArrayList packNotes) {
	    PackingNoteVO pnVO = null;
	    Iterator it = packNotes.iterator();
	    if (hasLoadOptimizer) {
	        ArrayList packingNoteReportList = new ArrayList();
            while (it.hasNext()) {
                pnVO = PackingNoteVO.extractVO(it.next());
                if (pnVO.isUseOldPackingNoteReport()) {
                    packingNoteReportList.add(pnVO);
                    // Iterator.remove removes the note from packNotes itself, so after this loop
                    // packNotes holds only the notes for the optimized document.
                    it.remove();
                }
            }
            printPackingNoteList(packNotes, true);
            printPackingNoteList(packingNoteReportList, false);
	    } else {
	        printPackingNoteList(packNotes, false);
	    }
	}

    /**
     * An empty list prints nothing, so either half of the split in processFinish may be empty.
     * Exceptions are reported through ExceptionHandler and stop the rest of the list.
     */
    private void printPackingNoteList(ArrayList packNotes, boolean useOptimizedLoadDoc) {
        try {
            if (packNotes.size()==0) return;
            Language language = null;
            // The current language is used when it translates descriptions; otherwise the plant's
            // language is used. Either way it is reloaded by ID from the customer manager before
            // its code is read.
            if(ABSSettings.getCurrentLanguage().isTranslateDescription())
                language = ABSSettings.getCurrentLanguage();
            else
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
            // With advance transport labels chosen, each note is printed alone and directly
            // followed by its container stickers. The sticker count comes from the note's
            // distribution point; when that is missing or zero, no stickers are printed.
            if (hasPrintTransportLabelsInAdv && cbPrintTransportLabels.isSelected()){
                PackingNoteVO pnVO = null;
                PackingNote pn = null;
                Iterator it = packNotes.iterator();
                // One list is cleared and reused for each note; each print call has finished with
                // it before the next note is added.
                ArrayList dummyList = new ArrayList();
                while (it.hasNext()) {
                    dummyList.clear();
                    pnVO = PackingNoteVO.extractVO(it.next());
                    dummyList.add(pnVO);
                    if (useOptimizedLoadDoc) {
                        printOptimizedLoadPackingDocReport(dummyList, language);
                    } else {    
                        printPackingNote(dummyList, language);
                    }
                    // The full PackingNote is loaded by ID because the distribution point and its
                    // label count are read from it, not from the VO.
                    pn = (PackingNote)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(pnVO.getID(), PackingNote.class);
                    if (pn.getDistributionPoint() != null && pn.getDistributionPoint().getNoOfTransportLabels()>0){
                        PrintContainerStickersForm.printContainerStickerInAdvance(true, pn.getDistributionPoint().getNoOfTransportLabels(), pn.getID(), 
                                                                                  language, "GeneratePackingNote");
                    }
                }
            } else {
                // Without labels, the whole list goes to the report in one run.
                if (useOptimizedLoadDoc) {
                    printOptimizedLoadPackingDocReport(packNotes, language);
                } else {    
                    printPackingNote(packNotes, language);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

	/**
	 * Runs on MyThread and sends one generatePackingNotes call with the collected bounds. The
	 * values set at the top of the method are the ones sent when a bound is not chosen: null depot
	 * codes, -1 for route, customer and distribution point numbers, and 0 to 999999 for department
	 * numbers. Plant department codes are sent for every selection mode.
	 */
	private void doGenerate(int selection,
							int sortingType,
							long deliveryDate,
							boolean skipDepartments, 
							boolean stdDelOnly, 
							long productionDate, 
							long packDeadlineDate,
							boolean includeHolidayUsageFactor,
							boolean isSplitByReference)	throws Exception {
		String minDepotCode = null;
		String maxDepotCode = null;
		int minRouteNumber = -1;
		int maxRouteNumber = -1;
		long minCustomerNumber = -1;
		long maxCustomerNumber = -1;
		long minDepartmentCode = 0;
		long maxDepartmentCode = 999999;
		long minDistributionPointNo = -1;
		long maxDistributionPointNo = -1;
		String fromPlantDepartmentCode = fromPlantDepartment == null ? null : fromPlantDepartment.getCode();
		String toPlantDepartmentCode = toPlantDepartment == null ? null : toPlantDepartment.getCode();
		// Mode 1 keeps every default. Mode 2 sends depot and route bounds from the fields that
		// validateSelections filled, and mode 3 sends customer, department and distribution point
		// bounds.
		switch (btnGroupSelectionOn.getSelectedValue()) {
		case 1:
			break;
		case 2:
			minDepotCode = fromDepot == null ? null : fromDepot.getCode();
			maxDepotCode = toDepot == null ? null : toDepot.getCode();
			minRouteNumber =  fromRoute == null ? -1 : fromRoute.getRouteNumber();
			maxRouteNumber =  toRoute == null ? -1 : toRoute.getRouteNumber();
			break;
		case 3:
			// The customers come from the search fields at run time; departments and distribution
			// points come from the validated fields.
			Customer fromCustomer = (Customer)srfFromCustomer.getPersistentObject();
			Customer toCustomer = (Customer)srfToCustomer.getPersistentObject();
			minCustomerNumber = fromCustomer == null ? -1 : fromCustomer.getNumber();
			maxCustomerNumber = toCustomer == null ? -1 : toCustomer.getNumber();
			// Department and distribution point fields are only set by validateCustomerSelection
			// when one customer (and then one department) is chosen. Otherwise they are null.
			minDepartmentCode = fromDepartment == null ? 0 : fromDepartment.getNumber();
			maxDepartmentCode = toDepartment == null ? 999999 : toDepartment.getNumber();
			minDistributionPointNo = fromDistributionPoint == null ? -1 : fromDistributionPoint.getDistributionPointNumber();
			maxDistributionPointNo = toDistributionPoint == null ? -1 : toDistributionPoint.getDistributionPointNumber();
		}
		boolean generatePrePackingNotes = showCbGeneratePrePackingNotes ? cbGeneratePrePackingNotes.isSelected() : false;
		// The progress dialog's callback object is passed along; the CallbackThread started in
		// MyThread serves that same object.
		ProxyAppServer.getInstance().getDeliveryMgr().generatePackingNotes(
				progressDlg.getCallbackObject(),
				selection, 
				sortingType,
				ABSSettings.getCurrentBusinessUnit().getPlant().getID(),
				ABSSettings.getCurrentBusinessUnit().getID(),
				deliveryDate,
				skipDepartments, 
				stdDelOnly,
				minDepotCode,
				maxDepotCode,
				minRouteNumber,
				maxRouteNumber,
				minCustomerNumber,
				maxCustomerNumber,
				minDepartmentCode,
				maxDepartmentCode,
				minDistributionPointNo,
				maxDistributionPointNo,
				fromPlantDepartmentCode,
				toPlantDepartmentCode,
				productionDate,
				packDeadlineDate,
				includeHolidayUsageFactor,
				"GeneratePackingNote",
				ssRestrictGeneratePN,
				generatePrePackingNotes,
				isSplitByReference);
	}

	/**
	 * Checks run in a fixed order; the first failure focuses the offending field, shows an error
	 * and returns false. A successful pass also stores the plant department, depot and route
	 * choices in fields that doGenerate reads later.
	 */
	private boolean validateSelections() {
		if (!dfDeliveryDate.isFilled()){
			dfDeliveryDate.requestFocus();
			JOptionPane.showMessageDialog(this,res.getString("msgDelivery_date_must_be"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The delivery date may be today but not in the past.
		if (ABSUtil.compareSQLDates(dfDeliveryDate.getSQLDate(),new Date(System.currentTimeMillis()))<0){
			dfDeliveryDate.requestFocus();
			JOptionPane.showMessageDialog(this,res.getString("msgDelivery_date_must_be1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (!dfProductionDate.isFilled()){
			dfProductionDate.requestFocus();
			JOptionPane.showMessageDialog(this,res.getString("msgProduction_date_must"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The production date may not be later than the delivery date. For example, delivery on
		// the 10th with production on the 11th is rejected, while production on the 10th or
		// earlier passes.
		if (dfDeliveryDate.getSQLDate().compareTo(dfProductionDate.getSQLDate())<0){
			dfProductionDate.requestFocus();
			JOptionPane.showMessageDialog(this,res.getString("msgProduction_date_must1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (!cmbFromPlantDepartment.isFilled()){
			cmbFromPlantDepartment.requestFocus();
			JOptionPane.showMessageDialog(this,res.getString("msgFrom_packing"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (!cmbToPlantDepartment.isFilled()){
			cmbToPlantDepartment.requestFocus();
			JOptionPane.showMessageDialog(this,res.getString("msgTo_packing_department"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		fromPlantDepartment = (PlantDepartment)cmbFromPlantDepartment.getSelectedItem();
		toPlantDepartment = (PlantDepartment)cmbToPlantDepartment.getSelectedItem();
		
		// A result of 1 means the from code ranks above the to code, so the range would be empty.
		if (StringAsNumber.compareStringsAsNumbers(fromPlantDepartment.getCode(), toPlantDepartment.getCode())==1){
			cmbToPlantDepartment.requestFocus();
			JOptionPane.showMessageDialog(this,res.getString("msgTo_packing_department1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Depot and route choices are copied only in route/depot mode. The fromToDepotView then
		// checks them and its result is returned as-is. doGenerate reads these fields only in that
		// same mode.
		if (btnGroupSelectionOn.getSelectedValue()==2){
			fromDepot = (Depot) cmbFromDepot.getSelectedItem();
			toDepot = (Depot) cmbToDepot.getSelectedItem();
			fromRoute = (Route) cmbFromRoute.getSelectedItem();
			toRoute = (Route) cmbToRoute.getSelectedItem();
			return fromToDepotView.validateSelection();
		}else if(btnGroupSelectionOn.getSelectedValue()==3){
			return validateCustomerSelection();
		}
		return true;
	}

	/**
	 * Checks narrow step by step: departments are checked only when both ends are the same
	 * customer, and distribution points only when both ends are also the same department.
	 */
	private boolean validateCustomerSelection() {	
		if (!srfFromCustomer.isFilled()){
			srfFromCustomer.requestFocus();
			JOptionPane.showMessageDialog(this,res.getString("msgFrom_customer_must_be"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (!srfToCustomer.isFilled()){
			srfToCustomer.requestFocus();
			JOptionPane.showMessageDialog(this,res.getString("msgTo_customer_must_be"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Cleared first so that values from an earlier OK cannot reach doGenerate when the range
		// no longer selects a single customer or department.
		fromDepartment = null;
		toDepartment = null;
		fromDistributionPoint = null;
		toDistributionPoint = null;
		Customer fromCustomer = srfFromCustomer.getSelectedCustomer();
		Customer toCustomer = srfToCustomer.getSelectedCustomer();
		// Customers are compared by number; equal numbers pass and then go on to the department
		// checks.
		if (fromCustomer.getNumber() > toCustomer.getNumber()){
			srfToCustomer.requestFocus();
			JOptionPane.showMessageDialog(this,res.getString("msgTo_customer_should_be"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (fromCustomer.equals(toCustomer)) {
			if (!cmbFromDepartment.isFilled()){
				cmbFromDepartment.requestFocus();
				JOptionPane.showMessageDialog(this,res.getString("msgFrom_department_must"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (!cmbToDepartment.isFilled()){
				cmbToDepartment.requestFocus();
				JOptionPane.showMessageDialog(this,res.getString("msgTo_department_must_be"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			fromDepartment = (Department) cmbFromDepartment.getSelectedItem();
			toDepartment = (Department) cmbToDepartment.getSelectedItem();
			if (fromDepartment.getNumber() > toDepartment.getNumber()){
				cmbToDepartment.requestFocus();
				JOptionPane.showMessageDialog(this,res.getString("msgTo_department_should"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (fromDepartment.equals(toDepartment)) {
				if (!cmbFromDistributionPoint.isFilled()){
					cmbFromDistributionPoint.requestFocus();
					JOptionPane.showMessageDialog(this,res.getString("msgFrom_distribution"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
					return false;
				}
				if (!cmbToDistributionPoint.isFilled()){
					cmbToDistributionPoint.requestFocus();
					JOptionPane.showMessageDialog(this,res.getString("msgTo_distribution_point"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
					return false;
				}
				fromDistributionPoint = (DistributionPoint) cmbFromDistributionPoint.getSelectedItem();
				toDistributionPoint = (DistributionPoint) cmbToDistributionPoint.getSelectedItem();
				if (fromDistributionPoint.getDistributionPointNumber() > toDistributionPoint.getDistributionPointNumber()){
					cmbToDistributionPoint.requestFocus();
					JOptionPane.showMessageDialog(this,res.getString("msgTo_distribution_point1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Including the holiday usage factor is allowed only together with standard deliveries only.
	 * Unchecking that option also clears the factor, so a hidden true value never reaches
	 * MyThread.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == cbStdDelOnly) {
			cbIncludeHolidayUsageFactor.setEnabled(cbStdDelOnly.isSelected());
			if (! cbStdDelOnly.isSelected()) {
				cbIncludeHolidayUsageFactor.setSelected(false);
			}
		}
	}

	/**
	 * Keeps the dependent fields in line with the current from/to choices. A packing deadline is
	 * offered only when one route is chosen, and departments and distribution points are refreshed
	 * when their parent range changes.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cmbFromRoute || e.getSource() == cmbToRoute) {
			Route minRoute = (Route)cmbFromRoute.getSelectedItem();
			Route maxRoute = (Route)cmbToRoute.getSelectedItem();
			// A deadline is enabled and set to the current time only when both route ends are the
			// same route; any other route range disables and clears it.
			if(minRoute != null && maxRoute != null && minRoute.equals(maxRoute)){
				dfPackingDeadline.setEnabled(true);
				dfPackingDeadline.setTime(new Time(System.currentTimeMillis()));
			}else{
				dfPackingDeadline.setEnabled(false);
				dfPackingDeadline.setTime(null);
			}
		}
		if (e.getSource() == srfFromCustomer || e.getSource() == srfToCustomer) {
			populateDepartments();			
		}
		if (e.getSource() == cmbFromDepartment || e.getSource() == cmbToDepartment) {
			if (e.getSource() == cmbFromDepartment){
				// Setting the from department back to index 0 moves the to department to index 0
				// as well, before the distribution points are refreshed.
				if (cmbFromDepartment.getSelectedIndex()==0){
					cmbToDepartment.setSelectedIndex(0);
				}
			}
			populateDistributionPoints();	
		}
		if (e.getSource() == cmbFromDistributionPoint) {
			if (cmbFromDistributionPoint.getSelectedIndex() == 0) {
				cmbToDistributionPoint.setSelectedIndex(0);
			}
		}
	}
    	
	/**
	 * The same action listener serves all route, customer, department and from-distribution-point
	 * fields; actionPerformed tells them apart by event source.
	 */
	private void createListeners() {
		btnGroupSelectionOn.addPropertyChangeListener(new MyRBChangeListener());
		fromToDepotView = new FromToRouteDepotView(this, dfDeliveryDate, cmbFromDepot, cmbToDepot, cmbFromRoute, cmbToRoute);
		cmbFromRoute.addActionListener(this);
		cmbToRoute.addActionListener(this);
		srfFromCustomer.addActionListener(this);
		srfToCustomer.addActionListener(this);
		cmbFromDepartment.addActionListener(this);
		cmbToDepartment.addActionListener(this);
		cmbFromDistributionPoint.addActionListener(this);
		cbStdDelOnly.addItemListener(this);
		// The transport label checkbox exists only with its module, so it is registered only then.
		if (hasPrintTransportLabelsInAdv) {
			cbPrintTransportLabels.addItemListener(this);
		}
	}
	
	/**
	 * The department and distribution point combos are always disabled first; when enabled is
	 * true, populateDepartments enables the departments again if the range is one customer.
	 */
	private void setCustomerSelectionEnabled(boolean enabled ) {
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		cmbFromDepartment.setEnabled(false);
		cmbToDepartment.setEnabled(false);
		cmbFromDistributionPoint.setEnabled(false);
		cmbToDistributionPoint.setEnabled(false);
		
		if (enabled) {
			Customer minCustomer=null;
			Customer maxCustomer=null;
			try {
				// Enabling the customer mode preselects the lowest and highest customer of the
				// current business unit. If loading fails, both stay null and populateDepartments
				// then leaves the departments disabled.
				minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false,ABSSettings.getCurrentBusinessUnit().getID(),false,null);
				maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false,ABSSettings.getCurrentBusinessUnit().getID(),false,null);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}	
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			populateDepartments();
		} else {		
			srfFromCustomer.setPersistentObject(null);
			srfToCustomer.setPersistentObject(null);
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
			cmbFromDistributionPoint.setSelectedItem(null);
			cmbToDistributionPoint.setSelectedItem(null);
		}
	}
	
	private void populateDepartments() {	
		Customer minCustomer = srfFromCustomer.getSelectedCustomer();
		Customer maxCustomer = srfToCustomer.getSelectedCustomer();
		// Departments are offered only when both ends are the same customer. The to combo reuses
		// the data array loaded into the from combo, so one refresh fills both.
		if(minCustomer!=null && maxCustomer!=null && minCustomer.equals(maxCustomer)){
			cmbFromDepartment.setEnabled(true);
			cmbToDepartment.setEnabled(true);				
			cmbFromDepartment.refresh(minCustomer.getID());
			(((IABSTableModel)cmbToDepartment.getModel())).setDataArray(((IABSTableModel)cmbFromDepartment.getModel()).getDataArray());
			// The full department range is preselected, and the distribution points are then
			// updated for it.
			cmbFromDepartment.setMinValueSelected();
			cmbToDepartment.setMaxValueSelected();		    		    
			populateDistributionPoints();
			
			// A single customer also enables a packing deadline set to the current time; any other
			// customer range disables and clears it.
			dfPackingDeadline.setEnabled(true);
			dfPackingDeadline.setTime(new Time(System.currentTimeMillis()));
		}else{
			cmbFromDepartment.setEnabled(false);
			cmbToDepartment.setEnabled(false);
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
			
			dfPackingDeadline.setEnabled(false);
			dfPackingDeadline.setTime(null);
		}
	}
	
	/**
	 * The local variables hide the fromDepartment/toDepartment fields, so this method only reads
	 * the combos and never changes the validated values.
	 */
	private void populateDistributionPoints() {
		Department fromDepartment = (Department)cmbFromDepartment.getSelectedItem();
		Department toDepartment = (Department) cmbToDepartment.getSelectedItem();
		// Distribution points are loaded only for a single department; the to combo shares the
		// from combo's data array, and the full range is preselected.
		if(fromDepartment != null && toDepartment != null && fromDepartment.equals(toDepartment)){
			cmbFromDistributionPoint.setEnabled(true);
			cmbToDistributionPoint.setEnabled(true);
			cmbFromDistributionPoint.refresh(fromDepartment.getID());
			(((IABSTableModel)cmbToDistributionPoint.getModel())).setDataArray(((IABSTableModel)cmbFromDistributionPoint.getModel()).getDataArray());
			cmbFromDistributionPoint.setMinValueSelected();
			cmbToDistributionPoint.setMaxValueSelected();	
		}else{
			cmbFromDistributionPoint.setEnabled(false);
			cmbToDistributionPoint.setEnabled(false);
			cmbFromDistributionPoint.setSelectedItem(null);
			cmbToDistributionPoint.setSelectedItem(null);
		}
	}
	
	/**
	 * Carries one generation run. The constructor runs on the caller's thread: it opens the
	 * progress dialog, resets printed and starts the callback thread. run then calls doGenerate in
	 * the background, and the progress dialog reports completion through processFinished.
	 */
	private class MyThread extends Thread implements ABSProcessListener {

		/**
		 * Own bundle so error messages can be read in run without touching outer fields.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("GeneratePackingNote_Res");
		private boolean isGeneratePrePackingNotes;
		private int selection;
		private int sortingType;
		private long deliveryDate;
		private boolean skipDepartments;
		private long packDeadlineDate;
		private boolean includeHolidayUsageFactor;
		private boolean stdDelOnly;
		private long productionDate;
		private boolean isSplitByReference;
		
		MyThread(boolean isGeneratePrePackingNotes,
				 int selection,
				 int sortingType,
				 long deliveryDate,
				 boolean skipDepartments,
				 boolean stdDelOnly, 
				 long productionDate, 
				 long packDeadlineDate,
				 boolean includeHolidayUsageFactor,
				 boolean isSplitByReference) throws RemoteException {

			// Replaces the outer progressDlg, which doGenerate and processFinished both read; a
			// new run therefore takes over from any earlier one.
			progressDlg = new JGenerationProgress(res.getString("titleGenerate_packing"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.setCreateFinishedThread(true);
			printed = false;
			progressDlg.addABSProcessListener(this);			
			this.isGeneratePrePackingNotes = isGeneratePrePackingNotes;
			this.selection = selection;
			this.sortingType = sortingType;
			this.deliveryDate = deliveryDate;
			this.skipDepartments = skipDepartments;
			this.stdDelOnly = stdDelOnly;
			this.packDeadlineDate = packDeadlineDate;
			this.includeHolidayUsageFactor = includeHolidayUsageFactor;
			this.productionDate = productionDate;
			this.isSplitByReference = isSplitByReference;
			// The callback object is named after this thread's hash code; the CallbackThread
			// started next serves it for the progress dialog.
			CallbackObject callbackObj = new CallbackObject(hashCode()+"");
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		/**
		 * Prints only once per run and only when the run produced notes. When the pre-packing
		 * option was shown and chosen, nothing is printed.
		 */
		public void processFinished() {
			if (printed) return;
			if (progressDlg.getProcessedObjects().size()==0) return;
			printed = true;
			if (!showCbGeneratePrePackingNotes || !isGeneratePrePackingNotes) {
				processFinish(progressDlg.getProcessedObjects());
			}
		}

		public void processStarted() {
		}

		/**
		 * A cancelled run ends silently and leaves the progress dialog to the user. Any other
		 * error closes it and shows the generation failure message.
		 */
		public void run() {
			try {
				doGenerate(selection, 
						   sortingType, 
						   deliveryDate, 
						   skipDepartments, 
						   stdDelOnly, 
						   productionDate, 
						   packDeadlineDate, 
					       includeHolidayUsageFactor,
					       isSplitByReference);
			} catch (ProcessCancelledException pce) {
			} catch (Exception ex) {
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex,res.getString("msgCannot_generate_"));
			}
		}
		
	}
	
	/**
	 * Builds every control and lays them out in one grid panel assigned to mainPanel. Module flags
	 * read first decide which optional checkboxes exist, so those checkbox fields stay null when
	 * their module is missing.
	 */
	public void initializeMainPanel() throws Exception {
		hasPrintTransportLabelsInAdv = false;
		try{
			hasPrintTransportLabelsInAdv = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTTRANSPORTLABELSINADV");
		}catch(Exception e){
			ExceptionHandler.handle(e);
		}
		hasLinenSmoothener = false;
		try {
			hasLinenSmoothener = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LINENSMOOTHENER");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		hasRelatedLoanBilling = false;
		try {
			hasRelatedLoanBilling = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"RELATEDLOANBILLING");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		try{
			hasPackingNoteByReference = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), 
					"PACKINGNOTEBYREFERENCE");
		} catch (Exception ex){
			ExceptionHandler.handle(ex);
		}
		
		// The pre-packing option is shown only with the linen smoothener module and without
		// related loan billing.
		showCbGeneratePrePackingNotes = (hasLinenSmoothener && !hasRelatedLoanBilling) ? true : false;
		res = ABSResourceBundle.getBundle("GeneratePackingNote_Res");
		lblSelectionOn = new JLabel();

		lblSelectionOn.setText(res.getString("lblSelectionOn_Text"));
		btnGroupSelectionOn = new SelectionOnRBBtnGroup().createABSRBBtnGroup();
		lblSortNotesOn = new JLabel();
		lblSortNotesOn.setText(res.getString("lblSortNotesOn_Text"));
		btnGroupSortOn = new SortOnRBBtnGroup().createABSRBBtnGroup();
		lblDeliveryDate = new JLabel();
		lblDeliveryDate.setText(res.getString("lblDeliveryDate_Text"));
		dfDeliveryDate = new JABSDateField();
		txtRedisplayDeliveryDate = new JABSRedisplayDate();
		txtRedisplayDeliveryDate.setRedisplayFor(dfDeliveryDate);
		cbSkipDepartments = new JCheckBox();
		cbSkipDepartments.setText(res.getString("cbSkipDepartments_Text"));
		cbStdDelOnly = new JCheckBox();
		cbStdDelOnly.setText(res.getString("cbStdDelOnly_Text"));
		cbIncludeHolidayUsageFactor = new JCheckBox();
		cbIncludeHolidayUsageFactor.setText(res.getString("cbIncludeHolidayUsageFactor_Text"));
		if (hasPrintTransportLabelsInAdv) {
			cbPrintTransportLabels = new JCheckBox();
			cbPrintTransportLabels.setText(res.getString("cbPrintTransportLabels_Text"));
		}
		if (showCbGeneratePrePackingNotes) {
			cbGeneratePrePackingNotes = new JCheckBox();
			cbGeneratePrePackingNotes.setText(res.getString("cbGeneratePrePackingNotes_Text"));
			// Any click on the pre-packing checkbox clears the transport label checkbox, and
			// checking it also disables transport labels.
			cbGeneratePrePackingNotes.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					if (hasPrintTransportLabelsInAdv) {
						cbPrintTransportLabels.setSelected(false);
						cbPrintTransportLabels.setEnabled(! cbGeneratePrePackingNotes.isSelected());
					}
				}
			});
		}
		lblDepotSelection = new JABSFaddingLabel();
		lblDepotSelection.setText(res.getString("lblDepotSelection_Text"));
		lblFromDepot = new JLabel();
		lblFromDepot.setText(res.getString("lblFromDepot_Text"));
		cmbFromDepot = DepotComboBox.createComboBox();
		cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToDepot = new JLabel();
		lblToDepot.setText(res.getString("lblToDepot_Text"));
		cmbToDepot = DepotComboBox.createComboBox();
		cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblFromRoute = new JLabel();
		lblFromRoute.setText(res.getString("lblFromRoute_Text"));
		cmbFromRoute = RouteComboBox.createComboBox();
		cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToRoute = new JLabel();
		lblToRoute.setText(res.getString("lblToDepot_Text"));
		cmbToRoute = RouteComboBox.createComboBox();
		cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setFilterForProcessedBU(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblToDepot_Text"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setFilterForProcessedBU(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("lblToDepot_Text"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblFromDistributionPoint = new JLabel();
		lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
		cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToDistributionPoint = new JLabel();
		lblToDistributionPoint.setText(res.getString("lblToDepot_Text"));
		cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblProductionAt = new JABSFaddingLabel();
        lblProductionAt.setText(res.getString("lblProductionAt_Text"));
        lblFromPlantDepartment = new JLabel();
        lblFromPlantDepartment.setText(res.getString("lblFromPlantDepartment_Text"));
		cmbFromPlantDepartment = PlantDepartmentComboBox.createComboBox();
		cmbFromPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToPlantDepartment = new JLabel();
		lblToPlantDepartment.setText(res.getString("lblToDepot_Text"));
		cmbToPlantDepartment = PlantDepartmentComboBox.createComboBox();
		cmbToPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblProductionDate = new JLabel();
		lblProductionDate.setText(res.getString("lblProductionDate_Text"));
		dfProductionDate = new JABSDateField();
		txtRedisplayProductionDate = new JABSRedisplayDate();
		txtRedisplayProductionDate.setRedisplayFor(dfProductionDate);
		lblPackingDeadline = new JLabel();
		lblPackingDeadline.setText(res.getString("lblPackingDeadline_Text"));
		dfPackingDeadline = new JABSTimeField();
		dfPackingDeadline.setEnabled(false);
		
		// Split packing notes by DV reference
		if(hasPackingNoteByReference) {
			// Split by reference starts checked when the setting is 1. The user may change it only
			// when the setting is used as its default; otherwise it is locked at that value.
			int ssSplitByReference  = ProxyAppServer.getInstance().getIntegerSettingValue("PNSPLITBYDVREFERENCE");
			boolean isSsSplitByReferenceDefault = ProxyAppServer.getInstance().isSettingUsedAsDefault("PNSPLITBYDVREFERENCE");
			cbSplitByReference = new JABSCheckBox(res.getString("cbSplitByReference"));
			cbSplitByReference.setVisible(true);
			if (!isSsSplitByReferenceDefault) {
				cbSplitByReference.setEnabled(false);
			}
			if (ssSplitByReference == 1) {
				cbSplitByReference.setSelected(true);
			} 
		}		
		
		ABSGridBagPanel panelControls = new ABSGridBagPanel();
		panelControls.addComponent(lblSelectionOn, 1, 1);
		panelControls.addComponent(btnGroupSelectionOn.getRBButton(1), 1, 2, 2, 1);
		panelControls.addComponent(btnGroupSelectionOn.getRBButton(2), 2, 2, 2, 1);
		panelControls.addComponent(btnGroupSelectionOn.getRBButton(3), 3, 2, 2, 1);
		panelControls.addComponent(lblSortNotesOn, 1, 4, 2, 1);
		panelControls.addComponent(btnGroupSortOn.getRBButton(1), 1, 6,1,1);
		panelControls.addComponent(btnGroupSortOn.getRBButton(2),2, 6,1,1);
		panelControls.addComponent(btnGroupSortOn.getRBButton(3), 3, 6,1,1);
		panelControls.addComponent(lblDeliveryDate, 4, 1);
		panelControls.addComponent(dfDeliveryDate, 4, 2);
		panelControls.addComponent(txtRedisplayDeliveryDate, 4, 3);
		panelControls.addComponent(cbSkipDepartments, 5, 2, 5, 1);
		panelControls.addComponent(cbStdDelOnly, 6, 2, 2, 1);
		panelControls.addComponent(cbIncludeHolidayUsageFactor, 6, 4, 2, 1);
		// idx is the next free grid row. With both optional checkboxes, transport labels sit at
		// row 7 column 2 and pre-packing at row 7 column 4, and the depot header lands on row 8.
		// With only one of them it also uses row 7 and the header moves to 8; with neither, the
		// header takes row 7.
		int idx = 7;
		int col = 2;
		if (hasPrintTransportLabelsInAdv) {
			panelControls.addComponent(cbPrintTransportLabels, idx, col, 2, 1);
			col += 2;
			if (! showCbGeneratePrePackingNotes) idx ++;
		}
		if (showCbGeneratePrePackingNotes) {
			panelControls.addComponent(cbGeneratePrePackingNotes, idx, col, 2, 1);
			idx ++;
		}
		// Each idx++ after a component moves the next components to a new row, so inserting a row
		// here shifts every later section down.
		panelControls.addFilledComponent(lblDepotSelection, idx++, 1, 6, 1, 2);
		panelControls.addComponent(lblFromDepot, idx, 1);
		panelControls.addComponent(cmbFromDepot, idx, 2, 2, 1);
		panelControls.addComponent(lblToDepot, idx, 4);
		panelControls.addComponent(cmbToDepot, idx++, 5, 2, 1);
		panelControls.addComponent(lblFromRoute, idx, 1);
		panelControls.addComponent(cmbFromRoute, idx, 2, 2, 1);
		panelControls.addComponent(lblToRoute, idx, 4);
		panelControls.addComponent(cmbToRoute, idx++, 5, 2, 1);
		panelControls.addFilledComponent(lblCustomerSelection, idx++, 1, 6, 1, 2);
		panelControls.addComponent(lblFromCustomer, idx, 1);
		panelControls.addComponent(srfFromCustomer, idx, 2, 2, 1);
		panelControls.addComponent(lblToCustomer, idx, 4);
		panelControls.addComponent(srfToCustomer, idx++, 5, 2, 1);
		panelControls.addComponent(lblFromDepartment, idx, 1);
		panelControls.addComponent(cmbFromDepartment, idx, 2, 2, 1);
		panelControls.addComponent(lblToDepartment, idx, 4);
		panelControls.addComponent(cmbToDepartment, idx++, 5, 2, 1);
		panelControls.addComponent(lblFromDistributionPoint, idx, 1);
		panelControls.addComponent(cmbFromDistributionPoint, idx, 2, 2, 1);
		panelControls.addComponent(lblToDistributionPoint, idx, 4);
		panelControls.addComponent(cmbToDistributionPoint, idx++, 5, 2, 1);
		
		panelControls.addFilledComponent(lblProductionAt, idx++, 1, 6, 1, 2);
		panelControls.addComponent(lblFromPlantDepartment, idx, 1);
		panelControls.addComponent(cmbFromPlantDepartment, idx, 2, 2, 1);
		panelControls.addComponent(lblToPlantDepartment, idx, 4);
		panelControls.addComponent(cmbToPlantDepartment, idx++, 5, 2, 1);
		panelControls.addComponent(lblProductionDate, idx, 1);
		panelControls.addComponent(dfProductionDate, idx, 2);
		panelControls.addComponent(txtRedisplayProductionDate, idx++, 3);

		// placed on the production date row
		if(hasPackingNoteByReference) {
			// idx has already moved past the production date row, so idx - 1 puts the checkbox on
			// that same row in column 5.
			panelControls.addComponent(cbSplitByReference, idx - 1, 5);
		}
		
		panelControls.addComponent(lblPackingDeadline, idx, 1);
		panelControls.addComponent(dfPackingDeadline, idx, 2);
		mainPanel = panelControls;
	}
	
	/**
	 * Works like printPackingNote but uses the optimized load document. Any note with a positive
	 * number is sent, with no sequence or department total and no origin filter. Errors are
	 * reported through ExceptionHandler and not rethrown.
	 */
	private void printOptimizedLoadPackingDocReport(ArrayList packNotes, Language language) throws Exception {
	    try {
	        ReportEngineNew ren = new ReportEngineNew("OptimizedLoadPackingDoc.rpt");
            ArrayList parameters = new ArrayList();
            ReportParam rp = null;
            PackingNoteVO pnVO = null;
            Iterator it = packNotes.iterator();
            while (it.hasNext()) {
                pnVO = PackingNoteVO.extractVO(it.next());
                // only packing notes with a note number are printed
                if (pnVO.getNoteNumber() > 0) {
                    rp = new ReportParam(pnVO.getNoteNumber());
                    parameters.add(rp);
                }
            }
            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            ren.setParameter("{?PARAM_EXCLUDEBULKPUTUP}", "false");
            ren.setParameter("{?REPRINT}", "false");
            ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
            PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, "GeneratePackingNote", true, 0, ABSSettings.getWorkstationSettings());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
	
	/**
	 * Enables the input group that matches the selection mode: 1 enables neither group, 2 enables
	 * depot and route, 3 enables the customer fields. Any other value leaves the fields unchanged.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == btnGroupSelectionOn){
				switch (btnGroupSelectionOn.getSelectedValue()){
				case 1:	
					fromToDepotView.setSelectionEnabled(false);
					setCustomerSelectionEnabled(false);
					break;
				case 2:
					fromToDepotView.setSelectionEnabled(true);	
					setCustomerSelectionEnabled(false);
					break;
				case 3:
					fromToDepotView.setSelectionEnabled(false);
					setCustomerSelectionEnabled(true);
					break;
				default:		
					break;
				}	
			}
		}

	}

	/**
	 * Option values 1 to 3 are what btnGroupSelectionOn returns and what fillDefaults,
	 * validateSelections, doGenerate and MyRBChangeListener test against.
	 */
	private class SelectionOnRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("GeneratePackingNote_Res");	
		SelectionOnRBBtnGroup(){
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("rb1Date_only_all_routes");
			optionValues[1] = 2;
			optionText[1] = res.getString("rb2Route_Depot");
			optionValues[2] = 3;
			optionText[2] = res.getString("rb3Customer");
		}
	}

	/**
	 * Its values 1 to 3 are passed to the server as sortingType, and a fixed
	 * DEFAULT_PACKINGNOTE_SORT setting in that range locks the choice in fillDefaults.
	 */
	public static class SortOnRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("GeneratePackingNote_Res");
		SortOnRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("rb1Route_Stop_Number");
			optionValues[1] = 2;
			optionText[1] = res.getString("rb2Reversed_Route_Stop");
			optionValues[2] = 3;
			optionText[2] = res.getString("rb3Customer");
		}
	}
}
