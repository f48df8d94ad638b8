/*
 * Dialog where the user picks one of two process types, option values 1 and 2, with 1 selected by
 * default. On OK it starts a daemon thread that builds an ImportStockroomHandling with the chosen
 * value and the current business unit and calls doImport, and returns without waiting for the
 * import.
 */
package obvatia.forms.scan;

import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSSelectionDialog;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.rmi.RemoteException;

import javax.swing.JLabel;

public class ImportShuttleProcessForm extends ABSSelectionDialog {
    private ABSResourceBundle res;
    private JLabel     lblProcessType;
    private ABSRBBtnGroup  btnGroupProcessType;
    
	/**
	 * Constructor for ImportShuttleProcessForm.
	 */
    public ImportShuttleProcessForm(Frame f) throws Exception {
        super(f);
        setTitle(res.getString("titleImportShuttleProcessForm"));
    }
    
	/**
	 * Fills the default values in all the editable components.
	 */ 
    private void fillDefaults() {
        // Selects option value 1, the first radio button.
        btnGroupProcessType.setSelectedValue(1);
    }
    
	@Override
	public void initializeMainPanel() throws Exception{
        res = ABSResourceBundle.getBundle("ImportShuttleProcess_Res");

        lblProcessType   = new JLabel ();
        lblProcessType.setText (res.getString("lblProcessType_Text"));

        btnGroupProcessType = new ProcessTypeRBBtnGroup().createABSRBBtnGroup();

        mainPanel = new ABSGridBagPanel();
        // Row counter: the label and the first button share row 1, and the second button sits
        // below it in column 2.
        int idx = 1;
        mainPanel.addComponent(lblProcessType   , idx, 1);
        mainPanel.addComponent(btnGroupProcessType.getRBButton(1) , idx, 2, 1, 1);
		idx++;
        mainPanel.addComponent(btnGroupProcessType.getRBButton(2) , idx, 2, 1, 1);
        idx++;

        
        fillDefaults();
	}
	
	/**
	 * Starts the import in a background thread.
	 */
	@Override
	public boolean actionOk(){		
		try {
			new MyThread(btnGroupProcessType.getSelectedValue(),
					     ABSSettings.getCurrentBusinessUnit(),
					     false).start();
		} catch (Exception e){
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		// Returns true even when starting the thread fails, so that failure is only logged.
		return true;
	}

	/**
	 * Pairs value 1 with the "rbContinuesly" text and value 2 with the "rbSingleRun" text.
	 */
	private class ProcessTypeRBBtnGroup extends ABSRBBtnGroupModel{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ImportShuttleProcess_Res");
		ProcessTypeRBBtnGroup(){
			optionValues = new int[2];
			optionText   = new String[2];
			
			optionValues[0] = 1;
			optionText  [0] = res.getString("rbContinuesly");

			optionValues[1] = 2;
			optionText  [1] = res.getString("rbSingleRun");
		}
	}
	
	private class MyThread extends Thread{
		private int procesType;
		private BusinessUnit bu;
		private boolean loadBusinessUnit;
		
		MyThread(int procesType, BusinessUnit bu, boolean loadBusinessUnit) throws RemoteException{
			// A daemon thread, so a running import does not keep the JVM alive on exit.
			setDaemon(true);
			this.procesType = procesType;
			this.bu         = bu;
			this.loadBusinessUnit = loadBusinessUnit;
		}
		
        @Override
        public void run() {
        	try {
        		ImportStockroomHandling process = new ImportStockroomHandling(
        				procesType, bu, loadBusinessUnit);
        		process.doImport();
        	} catch (Exception ex) {
        		// Failures inside the thread are only logged; the dialog has already returned.
        		ExceptionHandler.handleWithLogOnly(ex, "");
        	}
        }
	}
}
