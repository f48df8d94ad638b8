package obvatia.forms.product;

import obvatia.bl.product.Supplier;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JImportSupplierCatalogForm extends ABSSelectionDialog implements ActionListener{
		
    //	Components of the dialog box
	JLabel						lblFormat;
	JABSOptionsComboBox			cmbFormat;
	
	JLabel						lblFileName;
	JABSStringTextField			txtFileName;
	ABSFileChooserButton		btnChooseFile;
	
	JLabel						lblStartDate;
	JABSDateField				dfPriceStartDate;
	
	//	Parent
	Supplier					supplier;
	ProductsPerSupplierTable	parentTable;
	
    //	Progress dialog for displaying the progress of OK button action
    private JGenerationProgress progressDlg;
    
    //	check if the modules STDSUPPLIERFORMAT and STEP are installed
    static boolean hasSTDSUPPLIERFORMAT;
    static boolean hasSTEP;
    
    public JImportSupplierCatalogForm(){
    	this(MainFrame.getInstance(), null, null);
    }//end public JImportSupplierCatalogForm()
    
    public JImportSupplierCatalogForm(Frame frame, Supplier supplier, ProductsPerSupplierTable parentTable){
    	super(frame);
    	this.supplier = supplier;
    	this.parentTable = parentTable;
    	setTitle("Import Supplier Catalog");
    	
    	// These flags are static, so every new dialog overwrites them for all instances. If a
    	// module lookup fails, its flag stays false and that format is left out of the list.
    	hasSTDSUPPLIERFORMAT = false;
    	try{
    		hasSTDSUPPLIERFORMAT = ((ProxyAppServer.getInstance()).hasModule(
        		ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "STDSUPPLIERFORMAT"));
        }
        catch(Exception e){
        	ExceptionHandler.handle(e);
        }//end catch
        
 
    	hasSTEP = false;
    	try{
    		hasSTEP = ((ProxyAppServer.getInstance()).hasModule(
        		ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "STEP"));
        }
        catch(Exception e){
        	ExceptionHandler.handle(e);
        }//end catch
        
    }//end public JImportSupplierCatalogForm
    
	private void fillDefaults(){
	}

	//	Initialize the components on dialog box
	public void initializeMainPanel()throws Exception{
		lblFormat = new JLabel();
		lblFormat.setText("Select Import Format");
		// The combo box is built from hasSTDSUPPLIERFORMAT and hasSTEP, so the constructor must
		// have set both flags before this method runs.
		cmbFormat = (new ImportFormatRBGroup()).createComboBox();
		cmbFormat.setNotNull(true);
		cmbFormat.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFormat.addActionListener(this);
		lblFormat.setLabelFor(cmbFormat);
		
		// When both modules are present, the later call wins and Step becomes the default
		// selection.
		if(hasSTDSUPPLIERFORMAT)
			cmbFormat.setSelectedOption(2);	//default is "Standard Suppliers format"
		if(hasSTEP)
			cmbFormat.setSelectedOption(3); //default is "Step"
		
		
		lblFileName = new JLabel();
		lblFileName.setText("File Name");
		txtFileName = new JABSStringTextField();
		txtFileName.setNotNull(true);
		txtFileName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtFileName.setNoOfChars(255);
		MyTextListener textListener = new MyTextListener();
		txtFileName.addPropertyChangeListener(textListener);
		txtFileName.addActionListener(this);
		lblFileName.setLabelFor(txtFileName);
		
		
		btnChooseFile = new ABSFileChooserButton (true);
		btnChooseFile.setTitle ("Choose File To Import");
		ArrayList<String> fileters = new ArrayList<String>();
        fileters.add ("csv");
        fileters.add ("CSV");
        btnChooseFile.setFilters(fileters, "Common Separated Value Files");
        btnChooseFile.setStartedLocation(File.separator);
        btnChooseFile.setSyncronizeTextField (txtFileName);
        btnChooseFile.setPreferredSize(new Dimension (20, 20));
        btnChooseFile.addPropertyChangeListener(textListener);
		
		lblStartDate = new JLabel();
		lblStartDate.setText("Price Start Date");
		dfPriceStartDate = new JABSDateField();
		dfPriceStartDate.setNotNull(true);
		dfPriceStartDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		dfPriceStartDate.addDateChangeListener(
		new DateChangeListener(){
			public void dateChanged(DateChangeEvent e){
				// Passing null is fine here because actionPerformed only reads component state and
				// never the event.
				actionPerformed(null);
			}
		});
		
		lblStartDate.setLabelFor(dfPriceStartDate);		
		
		// by default, the ok button is disabled
		btnOk.setText("Import");
		btnOk.setEnabled(false);
		
		// populate the main panel
		mainPanel = new ABSGridBagPanel();
		
		mainPanel.addComponent(lblFormat, 1, 1);
		mainPanel.addFilledComponent(cmbFormat, 1, 2, 2, 1, 2);
		mainPanel.addComponent(lblFileName, 2, 1);
		mainPanel.addComponent(txtFileName, 2, 2, 1, 1, 17, 2, 1.0d, 0.0d);
		mainPanel.addAnchoredComponent(btnChooseFile, 2, 3, 1, 1, 17);
		mainPanel.addComponent(lblStartDate, 3, 1);
		mainPanel.addComponent(dfPriceStartDate, 3, 2);
		
		fillDefaults();
		
	}//end public void initializeMainPanel()throws Exception
	
	//	Enable or disable the OK button depending on the state of components
	public void actionPerformed(ActionEvent e){
	
		// Listeners can fire while initializeMainPanel is still building components, before the
		// button or fields exist.
		if(btnOk == null) return;
		
        // Enable OK only if a format is selected and the Start Date and File Name are both not empty
		if(cmbFormat == null || dfPriceStartDate == null || txtFileName == null){
		    btnOk.setEnabled(false);
		    return;
		}//end if
		
		// The "?" check means that value never counts as a file name. Selected option 0 or less
		// means no format is chosen.
		btnOk.setEnabled(cmbFormat.getSelectedOption() > 0
			&& dfPriceStartDate.getDate() != null
			&& txtFileName.getText() != null
			&& txtFileName.getText().trim().length() != 0
			&& !txtFileName.getText().equals("?"));
	}//end public void actionPerformed(ActionEvent e)
	
	//	Call the backend part for importing
	public boolean actionOk(){
		int importFormat = cmbFormat.getSelectedOption();
		
		//	Check the start date
		if(dfPriceStartDate.getDate() == null){
    		JOptionPane.showMessageDialog(this, "Please select a date!", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
    	}//end if
    	
    	//	Check the file name
    	String fileName = txtFileName.getText();
		// A path that does not exist or cannot be read is reset to null, so it gets the same
		// message as a missing name.
		if(fileName != null){
			File test = new File(fileName);			
			if(!test.exists() || !test.canRead())
			    fileName = null;
			test = null;
		}//end if
		
    	if(fileName == null){
    		JOptionPane.showMessageDialog(this, "Please select a valid file name!", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
    	}//end if
    		
		//	All data is valid
		Date startDate = new Date(dfPriceStartDate.getDate().getTime());
		try{
			(new MyThread(importFormat, fileName, startDate)).start();
		}//end try
		catch(Exception e){
			ExceptionHandler.handle(e);
			return false;
		}//end catch
		
		// Returning true only means the import thread has started. Errors from the import itself
		// are reported later by the thread.
		return true;
	}//end public boolean actionOk()
	
	//	Thread for calling the backend functionalities
	private class MyThread extends Thread{
		private int importFormat;
		private String fileName;
		private Date startDate;
		
		/**
		 * The progress dialog and its callback thread are started here, on the caller's thread,
		 * before run begins. The dialog is stored in the outer field, so the last started import
		 * owns it.
		 */
		MyThread(int importFormat, String fileName, Date startDate) throws RemoteException{
			this.setDaemon(true);
			this.importFormat = importFormat;
			this.fileName = fileName;
			this.startDate = startDate;
			progressDlg = new JGenerationProgress ("Process", false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            // The callback object is keyed by this thread's hashCode.
            CallbackObject callbackObj = new CallbackObject("" + hashCode());
            progressDlg.setCallbackObject(callbackObj);        
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
            
		}//end MyThread(int importFormat, String fileName, Date startDate)
		
		/**
		 * The whole file is read into memory as UTF-8 lines and sent in one server call. An empty
		 * file sends an empty list.
		 */
		public void run(){
			InputStreamReader fr = null;
			BufferedReader file = null;
			try{
				//	Read the file content
				ArrayList<String> linesFile = new ArrayList<String>();
				fr = new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8);
				file = new BufferedReader(fr);
				String line = null;
				while((line = file.readLine()) != null)
					linesFile.add(line);
				
				//	Import the file				
				(ProxyAppServer.getInstance().getProductMgr()).importSupplierCatalog(
					progressDlg.getCallbackObject(),
					supplier.getID(),
    				importFormat,
    				fileName,
    				ABSUtil.fromDateToLong(startDate),linesFile
    			);
			}//end try
			catch(ProcessCancelledException pce){
				// On cancel the dialog is closed through endProcess. If that fails, it is disposed
				// directly so it never stays open.
				try{
            		progressDlg.endProcess();	                		
            	}//end try
            	catch(Exception e2){
            		progressDlg.dispose();	                		
            	}//end catch	
				return;
			}//end catch(...)
			catch(Exception ex){
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, "Error Importing Supplier Catalog " + fileName);
				return;				
			}//end catch(Exception ex)
			finally{
				try{
					if(fr != null)
						fr.close();
					if(file != null)
						file.close();
				}//end try
				catch(Exception e){
					ExceptionHandler.handleWithLogOnly (e, "");
				}//end catch
				// The table is refreshed in every case, including cancel and failure, because this
				// runs in finally.
				if(parentTable != null)
					parentTable.actionRefreshGrid();
			}//end finally
		}//end public void run()
	}//end private class MyThread extends Thread
	
	/**
	 * Option values stay fixed at 1, 2 and 3 even when some options are left out, so the selected
	 * value always identifies the format whatever its position in the list.
	 */
	public class ImportFormatRBGroup extends ABSRBBtnGroupModel{
	   public ImportFormatRBGroup(){
	   	  // Red Kap is always present, and each installed module adds one slot. For example, with
	   	  // only STEP installed there are 2 options with values {1, 3}.
	   	  int nrOptions = 1, currentPos = 0;
	   	  if(hasSTDSUPPLIERFORMAT) nrOptions++; //standard suppliers option is included when the module is present
	   	  if(hasSTEP) nrOptions++; //Step option is included when the module is present
	   	  
	   	  optionValues = new int[nrOptions];
    	  optionText = new String[nrOptions];
    	  
    	  optionValues[currentPos] = 1;
    	  optionText[currentPos] = "Red Kap";
    	     
		  if(hasSTDSUPPLIERFORMAT){
		  	 currentPos++;
			 optionValues[currentPos] = 2;
    	     optionText[currentPos] = "Standard Suppliers format";			  	
		  }//end if
		  if(hasSTEP){
		  	 currentPos++;
			 optionValues[currentPos] = 3;
    	     optionText[currentPos] = "Step";			  	
		  }//end if
	   }//end public ImportFormatRBGroup()
	}//end public class ImportFormatRBGroup extends ABSRBBtnGroupModel
	
	/**
	 * Text and file chooser changes re-run the OK button check.
	 */
	private class MyTextListener implements PropertyChangeListener{
		public void propertyChange(PropertyChangeEvent evt){
			JImportSupplierCatalogForm.this.actionPerformed(null);
		}//end public void propertyChange(PropertyChangeEvent evt)
	}//end private class MyTextListener implements PropertyChangeListener
	
}//end public class JImportSupplierCatalogForm extends ABSSelectionDialog implements ActionListener
