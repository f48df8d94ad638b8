/*
 * Copies the settings of one workstation onto another that the user picks in two combo boxes. On
 * OK the form checks the choice, reloads both workstations from the server, and edits the target
 * in place. Each child list of the target (comport configurations, label printers, printers per
 * workstation, form print configurations) has its rows flagged 'D', and the source's rows are
 * flagged 'I' and reassigned to the target. Single settings are then copied across, and one
 * updateWorkstation call saves everything. The constructor reads res and cmbToWorkstation right
 * after super(frame), so they must already be built by then.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.WorkstationPrinter;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CopySettingsWorkstationForm extends ABSSelectionDialog {
	
	/**
	 * Loaded from the "Workstation_Res" bundle in initializeMainPanel; it is used for the title
	 * and every message.
	 */
	ABSResourceBundle res;
	
	JLabel lblFromWorkstation;
	JLabel lblToWorkstation;
	
	
	WorkstationComboBox cmbFromWorkstation;
	WorkstationComboBox cmbToWorkstation;
	
	JABSOKButton btnOk;
	JABSCancelButton btnCancel;
			
	/**
	 * Workstation to preselect as the target; the default constructor passes null, which leaves
	 * the target combo on its default selection.
	 */
	Workstation toWorkstation;
	
	/**
	 * Optional table that is repopulated only after updateWorkstation succeeds.
	 */
	JABSTablePanel tablePanel;
	
	public CopySettingsWorkstationForm() {
		// With a null target workstation and a null table panel, no table is refreshed after a
		// successful copy.
		this(MainFrame.getInstance(), null, null );
	}
	
	/**
	 * Selecting toWorkstation here, after the field is assigned, preselects the target whatever
	 * the field held when initializeMainPanel ran.
	 */
	public CopySettingsWorkstationForm(Frame frame, Workstation toWorkstation, JABSTablePanel table){
		super(frame);		
		setTitle(res.getString("titleCopySettings"));
		this.toWorkstation = toWorkstation;
		this.tablePanel = table;		
		cmbToWorkstation.setSelectedItem(toWorkstation);
	}
	
	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("Workstation_Res");
		
		lblFromWorkstation = new JLabel();
		lblFromWorkstation.setText(res.getString("lblFromWorkstation_Text"));
		cmbFromWorkstation = WorkstationComboBox.createComboBox();
		cmbFromWorkstation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblFromWorkstation.setLabelFor(cmbFromWorkstation);
		// Each combo loads its own full list, so the same workstation can be picked on both sides;
		// actionOk rejects that case.
		cmbFromWorkstation.refresh(true);
		
		
		lblToWorkstation = new JLabel();
		lblToWorkstation.setText(res.getString("lblToWorkstation_Text"));
		cmbToWorkstation = WorkstationComboBox.createComboBox();
		cmbToWorkstation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToWorkstation.setLabelFor(cmbToWorkstation);
		cmbToWorkstation.refresh(true);
		cmbToWorkstation.setSelectedItem(toWorkstation);
				
		
		
		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblFromWorkstation, 1 , 1);
		mainPanel.addComponent(cmbFromWorkstation, 1 , 2, 2 , 1);
		mainPanel.addComponent(lblToWorkstation, 2 , 1);
		mainPanel.addComponent(cmbToWorkstation, 2 , 2, 2, 1);
	}		

	
	/**
	 * Returns false on each validation or load failure and true otherwise, including when the
	 * final save fails, because that error is only reported.
	 */
	public boolean actionOk(){
		if (cmbFromWorkstation.getSelectedItem() == null) { //validation for source workstation
			JOptionPane.showMessageDialog(this, res.getString("msgFrom_workstation"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
        }
		if (cmbToWorkstation.getSelectedItem() == null) { //validation for destination workstation
			JOptionPane.showMessageDialog(this, res.getString("msgTo_workstation_should"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
        }
		// IDs are compared rather than objects, so two separate instances of the same workstation,
		// e.g. both with ID 7, are still rejected.
		if (((Workstation)cmbFromWorkstation.getSelectedItem()).getID() == ((Workstation)cmbToWorkstation.getSelectedItem()).getID()){
			JOptionPane.showMessageDialog(this, res.getString("msgFrom_workstation_and"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
					
		
		//load workstation
        Workstation sourceWS = (Workstation)cmbFromWorkstation.getSelectedItem();
        try {
        	// Reloads the full workstation from the server, because the combo item may lack its
        	// child collections. If loading fails, the copy is not carried out.
        	sourceWS = (Workstation)ProxyAppServer.getInstance().getConfigurationMgr().getWorkstation(sourceWS.getID());
		} catch (Exception e) {
			ExceptionHandler.handle(e, res.getString("msgFailed_to_load_from"),true);
			return false;
		}
		
        //load workstation
        Workstation  destWS = (Workstation) cmbToWorkstation.getSelectedItem();
        try {
        	// The target is reloaded as well, so the rows flagged for deletion are the current
        	// server rows and not the combo's copy.
        	destWS = (Workstation)ProxyAppServer.getInstance().getConfigurationMgr().getWorkstation(destWS.getID());
		} catch (Exception e) {
			ExceptionHandler.handle(e, res.getString("msgFailed_to_load_to"),true);
			return false;
		}
        
        // The source comport configurations are re-flagged for insert under the target workstation
        // and added to the target's list, whose existing comport rows are flagged for deletion.
        ArrayList list = sourceWS.getComportConfigurations();
		ArrayList comportsOrig = destWS.getComportConfigurations();
		Iterator it = comportsOrig.iterator();
		ComportConfiguration cc;		
		// The deleted rows stay in the list beside the inserted ones. For example, a target with 2
		// comports and a source with 3 ends with 5 entries: 2 flagged 'D' and 3 flagged 'I'.
		while(it.hasNext()){
			cc = (ComportConfiguration)it.next();
			cc.setDbFlag('D');
		}
		it = list.iterator();
		while(it.hasNext()){
			cc = (ComportConfiguration)it.next();
			// The source rows are moved rather than copied. This works because sourceWS is a local
			// reload that is never passed to updateWorkstation.
			cc.setWorkstation(destWS);
			cc.setDbFlag('I');
			comportsOrig.add(cc);
		}     
        
        //delete existing label printers
		ArrayList labelPrintersOrig =  destWS.getWorkstationLabelPrinters();
		it = labelPrintersOrig.iterator();
		WorkstationPrinter wp;
		while(it.hasNext()){
			wp = (WorkstationPrinter)it.next();
			// Same delete-then-insert pattern as the comports; each list is flagged in full before
			// the source rows are appended, so the appended rows keep their 'I' flag.
			wp.setDbFlag('D');				
		} 
		       
        ArrayList printers =  sourceWS.getWorkstationLabelPrinters();
        it = printers.iterator();
		while(it.hasNext()){
			wp = (WorkstationPrinter)it.next();
			wp.setDbFlag('I');
			wp.setWorkstation(destWS);	
			labelPrintersOrig.add(wp);
		}
		//add label printers from source ws
		destWS.setWorkstationLabelPrinters(labelPrintersOrig);
        
		
		//delete existing printer per workstation
		ArrayList<PrinterPerWorkstation> destPrintersPerWorkstation = destWS.getPrinterPerWorkstation();
		it = destPrintersPerWorkstation.iterator();
		PrinterPerWorkstation pw;
		while(it.hasNext()){
			pw = (PrinterPerWorkstation)it.next();
			pw.setDbFlag('D');	
		}
		ArrayList<PrinterPerWorkstation> sourcePrintersPerWorkstation = sourceWS.getPrinterPerWorkstation();
		it = sourcePrintersPerWorkstation.iterator();
		while(it.hasNext()){
			pw = (PrinterPerWorkstation)it.next();
			pw.setDbFlag('I');
			pw.setWorkstation(destWS);	
			destPrintersPerWorkstation.add(pw);
		}
        
		destWS.setPrinterPerWorkstation(destPrintersPerWorkstation);				
		// The report server cluster is copied by reference and not flagged, unlike the child
		// lists.
		destWS.setReportServerCluster(sourceWS.getReportServerCluster());
		
		// delete form print configurations from destination workstation
		ArrayList<FormPrintConfiguration> destFormPrintConfigs = destWS.getFormPrintConfigurations();
		it = destFormPrintConfigs.iterator();
		FormPrintConfiguration fpc;
		while(it.hasNext()){
			fpc = (FormPrintConfiguration)it.next();
			fpc.setDbFlag('D');	
		}
		ArrayList<FormPrintConfiguration> sourceFormPrintConfigs = sourceWS.getFormPrintConfigurations();
		it = sourceFormPrintConfigs.iterator();
		while(it.hasNext()){
			fpc = (FormPrintConfiguration)it.next();
			fpc.setDbFlag('I');
			fpc.setWorkstation(destWS);	
			destFormPrintConfigs.add(fpc);
		}
		destWS.setFormPrintConfigurations(destFormPrintConfigs);	
        
        destWS.setComportConfigurations(comportsOrig);
        // Each single setting is copied one by one, so a new workstation setting is only carried
        // over if a line for it is added here.
        destWS.setDelNoteAddForCounting(sourceWS.isDelNoteAddForCounting());
        destWS.setDelNoteAddFromDelStd(sourceWS.isDelNoteAddFromDelStd());
        destWS.setDelNoteAllowAddProducts(sourceWS.getDelNoteAllowAddProducts());
        destWS.setAllowScanContainers(sourceWS.isAllowScanContainers());
        destWS.setDelNoteHistoryConsult(sourceWS.getDelNoteHistoryConsult());
        destWS.setDelNotePrintAndProcessing(sourceWS.getDelNotePrintAndProcessing());
        destWS.setDelNoteRecordWeight(sourceWS.isDelNoteRecordWeight());
        destWS.setDelNoteReqEmployeeNumber(sourceWS.isDelNoteReqEmployeeNumber());
        
        destWS.setWeightChangeDate(sourceWS.isWeightChangeDate());
        destWS.setWeightChangePast(sourceWS.isWeightChangePast());
        destWS.setWeightCreateInPastWeek(sourceWS.isWeightCreateInPastWeek());
        destWS.setWeightOnlyProcessing(sourceWS.isWeightOnlyProcessing());
        destWS.setWeightRecEmployeeNo(sourceWS.isWeightRecEmployeeNo());
        destWS.setWeightSoil(sourceWS.isWeightSoil());
        
        destWS.setAddOutscans(sourceWS.getAddOutscans());
        destWS.setOutscanPoolItems(sourceWS.getOutscanPoolItems());
        
        try{
			// All the flagged child rows and copied settings reach the server in this single call;
			// nothing earlier in the method writes to the server.
			ProxyAppServer.getInstance().getConfigurationMgr().updateWorkstation(destWS);
			if (tablePanel != null) {
				tablePanel.populate();
			}
		}catch(Exception e) {
			// The failure is only reported; the method still returns true below.
			ExceptionHandler.handle(e, res.getString("msgFailed_to_copy"), true);
		}
		return true;
	}
}
