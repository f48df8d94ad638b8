/*
 * Exports a CSV of tool tip rows for the client's form classes: it loads the classes by name from
 * a compiled-classes folder, creates an instance of each, and reads its fields by reflection.
 * Before writing, prepareExport installs a fixed workstation copy and pushes fixed system setting
 * values to the server, and the constructors restore both in finally blocks, together with the
 * JIDCodeField.THROW_EXCEPTION flag that is switched off during the run. writeTooltips lists the
 * classes of one package and hands each one to getTooltips on the event dispatch thread.
 * getTooltips walks the class hierarchy, getOneFieldTooltips turns data fields, radio groups,
 * redisplay fields and nested containers into rows, and writeTooltip formats each row as
 * class,lineType,identifier,name. The one-argument constructor writes all packages into one dated
 * file, while the two-argument constructor writes half of them into a part file and then joins it
 * with the other half's part file.
 */
package obvatia.swing;

import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.ABSSimpleFrame;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.JGenericScanPanelORS;
import obvatia.scan.JIDCodeField;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.FileEncodingWriter;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * All the work runs inside the constructors, and the dialog itself serves here only as the parent
 * of the result and error message boxes.
 */
public class ABSHelpKeysGenerator extends JDialog {
       
    /**
     * Writes all thirteen packages into one file named tooltipexport_ plus the current date as
     * yyyyMMdd plus .csv, in the working directory. It then reports the class and tool tip counts
     * in a message box.
     */
    public ABSHelpKeysGenerator(boolean useUSSettings) {
    	try {
	    	String finalFileName = "tooltipexport";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	        String dateStr = sdf.format(new Date(System.currentTimeMillis()));	    	
	    	
	        finalFileName = finalFileName +"_"+dateStr+".csv";			
			// The server flag is raised before any file is opened, and the outer finally clears it
			// and asks the server to reset the export settings even when the export fails.
			ProxyAppServer.getInstance().setToolTipExportRunning(true);			
	    	// try-with-resources closes the writer before the inner finally runs, so the file is
	    	// complete before the settings are restored.
	    	try (FileWriter fw=new FileEncodingWriter(finalFileName);) {							    	
	    		// The flag stays off for prepareExport and for every writeTooltips call below, and
	    		// the inner finally sets it back to true.
	    		JIDCodeField.THROW_EXCEPTION=false;
	    		prepareExport(useUSSettings); 
	    		// Rows appear in the file in this package order, and within a package in the order
	    		// the classes folder lists them.
	    		writeTooltips(fw, "applicationaccess");	    		
	    		writeTooltips(fw, "billing");	    	
	    		writeTooltips(fw, "customer");
	    		writeTooltips(fw, "database");
	    		writeTooltips(fw, "delivery");
	    		writeTooltips(fw, "erp");
	    		writeTooltips(fw, "garment");
	    		writeTooltips(fw, "ors");
	    		writeTooltips(fw, "plant");
	    		writeTooltips(fw, "product");
	    		writeTooltips(fw, "pwb");
	    		writeTooltips(fw, "scan");
	    		writeTooltips(fw, "uhf");    		
	    	} catch (OutOfMemoryError oome){
	    		oome.printStackTrace();
	    		System.exit(-1);
	    	} finally {
				JIDCodeField.THROW_EXCEPTION=true;
				// The null check covers a failure that happens before prepareWorkstation has saved
				// the original workstation settings.
				if (currentWorkstation!=null) { ABSSettings.setWorkstationSettings(currentWorkstation); }
	    	}			
			
	    	// The counters are totals for this object, so they include every package written by
	    	// this run.
	    	String msg = finalFileName+" was successfully generated. ("+cntTotalClasses +" / "+cntToolTips+" classes / tooltips)";
	    	System.out.println(msg);
			JOptionPane.showMessageDialog(this, msg, "Success", JOptionPane.INFORMATION_MESSAGE);
    	} catch (Exception ex){
    		ex.printStackTrace();
    		JOptionPane.showMessageDialog(this, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
    	} finally {
        	try {  
        		ProxyAppServer.getInstance().setToolTipExportRunning(false);
        		ProxyAppServer.getInstance().toolTipExportResetSysSettings();
        	} catch (Exception ex){
        		// If the server cannot reset the settings, the user is only told to restart the
        		// client.
        		JOptionPane.showConfirmDialog(this, "Cannot restore system settings. Please restart ABSSolute Client.", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        	}
    	}
    }
    
    /**
     * Writes one half of the packages into a dated part file and then joins both part files into
     * one undated file. The other part file must already exist from an earlier run with the
     * opposite generateFirstPart value.
     */
    public ABSHelpKeysGenerator(boolean useUSSettings, boolean generateFirstPart) {
    	try {
	    	String baseFileName1 = "tooltipexport";
	    	if (useUSSettings) {
	    		baseFileName1 = baseFileName1+"_US";
	    	} else {
	    		baseFileName1 = baseFileName1+"_EU";	    		
	    	}
	    	// From here on, baseFileName1 is the part written by this run and baseFileName2 is the
	    	// part expected from the other run.
	    	String baseFileName2 = baseFileName1;
	    	String finalFileName = baseFileName1;	    			    	
	    	// Example with useUSSettings true and generateFirstPart true: this run writes
	    	// tooltipexport_US_Part1of2_ plus the date plus .csv, and it expects
	    	// tooltipexport_US_Part2of2_ plus the same date plus .csv.
	    	if (generateFirstPart) {
	    		baseFileName1 = baseFileName1+"_Part1of2";
	    		baseFileName2 = baseFileName2+"_Part2of2";
	    	} else {
	    		baseFileName1 = baseFileName1+"_Part2of2";
	    		baseFileName2 = baseFileName2+"_Part1of2";	    		
	    	}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	        String dateStr = sdf.format(new Date(System.currentTimeMillis()));
	        baseFileName1 = baseFileName1+"_"+dateStr+".csv";
	        baseFileName2 = baseFileName2+"_"+dateStr+".csv";
	        // The joined file carries neither date nor part, for example tooltipexport_US.csv, and
	        // it is overwritten on each join.
	        finalFileName = finalFileName+".csv";
					
			ProxyAppServer.getInstance().setToolTipExportRunning(true);
			
	        String fileName = generateHelpFile(baseFileName1, useUSSettings, generateFirstPart);
	        String msg = fileName+" was successfully generated. ("+cntTotalClasses +" / "+cntToolTips+" classes / tooltips)";	    		    	
	    	System.out.println(msg);
	    	// The arguments are swapped so that Part1of2 is always copied first. Both part names
	    	// carry today's date, so the other part must have been generated on the same day;
	    	// otherwise joinFiles cannot open it and returns false.
	    	boolean joinOk = generateFirstPart ? joinFiles(finalFileName, baseFileName1, baseFileName2) : joinFiles(finalFileName, baseFileName2, baseFileName1);
	    	// A failed join still shows the Success title, but the message says the files were not
	    	// joined.
	    	if (joinOk) {
	    		msg = msg  +"\r\n" + 
	    			  "Files " +baseFileName1 +" and "+baseFileName2+" were joined successfully into "+finalFileName;
	    	} else {
	    		msg = msg  +"\r\n" +"Files were NOT joined successfully!!! Please check error log file!";
	    	}
			JOptionPane.showMessageDialog(this, msg, "Success", JOptionPane.INFORMATION_MESSAGE);
    	} catch (Exception ex){
    		ex.printStackTrace();
    		JOptionPane.showMessageDialog(this, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
    	} finally {
        	try {  
        		ProxyAppServer.getInstance().setToolTipExportRunning(false);
        		ProxyAppServer.getInstance().toolTipExportResetSysSettings();
        	} catch (Exception ex){
        		JOptionPane.showConfirmDialog(this, "Cannot restore system settings. Please restart ABSSolute Client.", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        	}
    	}
    }	
        
	private String className="";
	private long cntTotalClasses=0;
	private long cntToolTips=0;
	private Workstation currentWorkstation;
    
	/**
	 * Copies firstPart and then secondPart, line by line, into finalFileName and returns true only
	 * if every step finished. Any exception is printed and yields false.
	 */
	private boolean joinFiles(String finalFileName, String firstPart, String secondPart) {
		FileWriter fileMerger=null;
		BufferedReader input=null;
		FileInputStream fis1=null;
		FileInputStream fis2=null;
		
		boolean ret = false;
		String line = null;
		try {
			File finalFile=new File(finalFileName);			
			// Both parts are opened before the target, so a missing part leaves an existing file untouched.
			fis1 = new FileInputStream(firstPart);//part1
			fis2 = new FileInputStream(secondPart);
			fileMerger = new FileEncodingWriter(finalFile, false);// Create a new FileWriter(overwrite flag)
			
			//read from part1 & write to final file  
			input = new BufferedReader( new InputStreamReader(fis1, java.nio.charset.StandardCharsets.UTF_8));
			
			// readLine drops the line terminators and each line is written back with "\n". CRLF
			// endings therefore become LF, and a last line without a terminator gains one.
			while((line = input.readLine()) != null) {   
				fileMerger.write(line+"\n");
			}
			fileMerger.flush();//clear Buffer
			// The first part is closed as soon as it is copied, before the second part is read.
			if (fis1!=null) {fis1.close();}
			if (input!=null) {input.close();}

			//read from part2 & write to final file  
			input = new BufferedReader(new InputStreamReader(fis2, java.nio.charset.StandardCharsets.UTF_8));
			while((line = input.readLine()) != null){
				fileMerger.write(line+"\n");
			}
			fileMerger.flush();
			if (fis2!=null) {fis2.close();}			
			if (input!=null) {
				input.close();
			}
			
			if (fileMerger!=null) {
				fileMerger.close();
			}
			// This is reached only after both copies and all closes succeeded.
			ret = true;
		} catch(Exception e){
			e.printStackTrace();			
		} finally {
			// The finally block closes everything again so that streams left open by an exception
			// are released. Each group of closes has its own catch, so a failure in one group does
			// not skip the other.
			try {
				if (fileMerger!=null) {
					fileMerger.close();
				}				
			} catch (Exception ex){
				ex.printStackTrace();
			}
			
			try {
				if (input!=null) {
					input.close();
				}
				if (fis1!=null) { fis1.close(); }
				if (fis2!=null) { fis2.close(); }
			} catch (Exception ex){
				ex.printStackTrace();
			}			
			
		}	
		return ret;
	}  
    
    /**
     * Writes one half of the packages into fileName and returns that same name. Settings, the
     * JIDCodeField flag and the workstation are restored in finally whether or not the writing
     * succeeds.
     */
    private String generateHelpFile(String fileName, boolean useUSSettings, boolean generateFirstPart) throws Exception {
    	FileWriter fw = null;
    	String fileNameRet = fileName;
    	try {
    		// The flag is switched off before prepareExport and is set back to true in the finally
    		// block below.
    		JIDCodeField.THROW_EXCEPTION=false;
    		prepareExport(useUSSettings);

			// The writer is opened only after prepareExport, so a failing prepareExport leaves no
			// file behind.
			fw=new FileEncodingWriter(fileNameRet);
							    	
    		// The first part covers seven packages and the second part covers six, together the
    		// same thirteen that the one-argument constructor writes.
    		if (generateFirstPart) {
    			writeTooltips(fw, "applicationaccess");	    		
    			writeTooltips(fw, "billing");	    	
    			writeTooltips(fw, "customer");
    			writeTooltips(fw, "database");
    			writeTooltips(fw, "delivery");
    			writeTooltips(fw, "erp");
    			writeTooltips(fw, "garment");
    		} else {
    			writeTooltips(fw, "ors");
    			writeTooltips(fw, "plant");
    			writeTooltips(fw, "product");
    			writeTooltips(fw, "pwb");
    			writeTooltips(fw, "scan");
    			writeTooltips(fw, "uhf");
    		}
    	} catch (OutOfMemoryError oome){
    		oome.printStackTrace();
    		System.exit(1);
    		return fileNameRet;
    	} finally {
    		try {
    			if (fw!=null) { fw.close(); }
    		} catch (Exception ex){
    			ex.printStackTrace();
    		}
			JIDCodeField.THROW_EXCEPTION=true;
			// This puts back the workstation settings that prepareWorkstation saved in
			// currentWorkstation.
			ABSSettings.setWorkstationSettings(currentWorkstation);
			forceGc();
    	}
		return fileNameRet;
    }
    
    /**
     * Lists the form classes of one package and passes each to getTooltips through
     * ABSUtil.executeOnEventDispatchThread. All classes share the same writer fw.
     */
    private void writeTooltips(final FileWriter fw, String packName) throws Exception {		
		System.out.println("processing package "+packName);
		ArrayList<Class<?>> al = getAllJPOClassesFromPath(packName);
		Iterator<Class<?>> it = al.iterator();
		int cnt=0;
		while (it.hasNext()) {
			final Class<?> cls = it.next();
			// The class is counted before its tool tips are read, so classes whose reading fails
			// are counted too.
			cntTotalClasses++;
			
			// Each class runs in its own Runnable that catches Throwable, so one failing class is
			// printed and the remaining classes still run.
			ABSUtil.executeOnEventDispatchThread(new Runnable(){
				@Override
				public void run() {
					try {
						getTooltips(cls, fw);	
					} catch (Throwable ex){
						ex.printStackTrace();
					}		
				}			
			});		
			
			// After every 30 classes forceGc(10000) is called, and the counter then starts again
			// from zero.
			cnt++;
			if (cnt == 30) {
				System.out.println("waiting 10 seconds...");
				forceGc(10000);
				cnt = 0;
			}
			// Each processed class is removed from the list as the loop advances.
			it.remove();
		}
		
		forceGc();
    }
    
    /**
     * Calls forceGc with an extra time of 0.
     */
    private void forceGc(){
    	forceGc(0);
    }
    
    private void forceGc(int addTime){
    	// currently a no-op
    }
	    
	/**
	 * Lists every non-abstract class in the package folder under
	 * ABSSOLUTE_CLIENT_CLASSES_FORMS_PATH that extends one of six form base types. The folder name
	 * is appended directly because that constant already ends in a backslash.
	 */
	private ArrayList<Class<?>> getAllJPOClassesFromPath(String pathName) {
		File directory = new File(ABSSOLUTE_CLIENT_CLASSES_FORMS_PATH+pathName);		
		
		// get the file list:
		String[] files = directory.list();
		ArrayList<String> result = new ArrayList<String>();
	
		for (int i=0; i<files.length; i++) {  
			// Example: "Foo$1.class" is cut at '$' and "Foo.class" is cut at '.', and both give
			// "Foo". Each entry must contain a '$' or a '.', because an index of -1 makes
			// substring throw.
			int index = files[i].indexOf('$');
			if (index==-1) {
				index = files[i].indexOf('.');
			}
			
			// cut off inner dialog descriptor, cut off extension
			String className = files[i].substring(0, index);
			// & only list classes once
			if (!result.contains(className)) {
				result.add(className);
			}
		}
		files = null;
		ArrayList<Class<?>> matches = new ArrayList<Class<?>>();
		Iterator<String> it = result.iterator();
		while (it.hasNext()) {
			String className=it.next();
			// check all classes if they are ABSSimple..
			try {
				// Classes are loaded by name from obvatia.forms.<package>, so the folder name
				// must match the package name.
				Class<?> cls=Class.forName("obvatia.forms."+pathName+"."+className);
				// Abstract classes cannot be instantiated by getTooltips, so they are left out
				// here.
				if ((cls.getModifiers() & Modifier.ABSTRACT)==0) {			
					// These are the same six base types that getTooltips branches on.
					if (ABSSelectionDialog.class.isAssignableFrom(cls)
						|| ABSSimpleDialog.class.isAssignableFrom(cls)
						|| ABSSimpleFrame.class.isAssignableFrom(cls)
					    || JABSPresentationObject.class.isAssignableFrom(cls)
					    || JGenericScanPanel.class.isAssignableFrom(cls)
					    || JGenericScanPanelORS.class.isAssignableFrom(cls)) {									
					
						matches.add(cls);
					}
				}
    		} catch (Exception ex) {
    			System.out.println("Cannot read obvatia.forms."+pathName+"."+className);
    			ex.printStackTrace();
    		}
		}
		return matches;
	}
	
	/**
	 * Creates an instance of cls and feeds every declared field of cls and of its superclasses, up
	 * to and including the matched base type, to getOneFieldTooltips with the simple class name as
	 * prefix. The rows go to fw, and the returned string is always empty.
	 */
	private String getTooltips(Class<?> cls, FileWriter fw) throws Exception {
    	// className is shared state, and writeTooltip puts it into the first column of every row
    	// written for this class.
    	className=getClassNameNoPackage(cls);
    	String tooltips = "";
    	
    	Class<?> type = cls;
    	if ((type.getModifiers() & Modifier.ABSTRACT)==0) {		
    	// Only the first matching branch runs, in this order: presentation object, selection
    	// dialog, simple dialog, simple frame, scan panel, then ORS scan panel.
    	if (JABSPresentationObject.class.isAssignableFrom(type)) {
    		JABSPresentationObject jpo=null;
    		try {    			
    			// Presentation objects need a no-argument constructor, because this branch has no
    			// fallback constructor.
    			jpo = (JABSPresentationObject)type.newInstance();
	    		// The loop also reads the fields declared by JABSPresentationObject itself and
	    		// stops at its superclass. Static fields are read as well, since Field.get ignores
	    		// the instance for them.
	    		while (JABSPresentationObject.class.isAssignableFrom(type)) { 		    	
		        	Field[] fields = type.getDeclaredFields();
		            for (int i=0;i<fields.length;i++) {	            	
		            	// setAccessible is needed because most form fields are private.
		            	fields[i].setAccessible(true);
		            	
		            	Object obj = fields[i].get(jpo);
		            	getOneFieldTooltips(cls, fields[i], obj, getClassNameNoPackage(cls), fw, JABSPresentationObject.class);		            	
		            }	    			    		
		        	type=type.getSuperclass(); 	        	
		        }
    		} finally {
		    	// actionDestroy runs in finally so the instance is torn down even when reading a
		    	// field throws.
		    	if (jpo!=null) { jpo.actionDestroy(); }	    	
		    	jpo=null;	    		
    		}
    	} else if (ABSSelectionDialog.class.isAssignableFrom(type)) {
    		ABSSelectionDialog dlg=null;
    		try {
        		try {
		    		// Class.newInstance throws InstantiationException when there is no no-argument
		    		// constructor, and the catch then looks up a public constructor taking a Frame
		    		// and passes the main frame.
		    		dlg = (ABSSelectionDialog)type.newInstance();

		    	} catch (java.lang.InstantiationException ie) {    		
		    		Constructor<?> constr;
		    		Class<?>[] constructorArguments = null;
		    		constructorArguments = new Class<?>[1];
		    		constructorArguments[0] = Frame.class;
					constr = type.getConstructor(constructorArguments);
					dlg = (ABSSelectionDialog)constr.newInstance(MainFrame.getInstance());
		    	}
    			if (dlg!=null) {
    				// The dialog is kept hidden while its fields are read.
    				dlg.setVisible(false);
    			}
	    		while (ABSSelectionDialog.class.isAssignableFrom(type)) {
		        	Field[] fields = type.getDeclaredFields();
		            for (int i=0;i<fields.length;i++) {
		            	fields[i].setAccessible(true);
		            	Object obj = fields[i].get(dlg);
		            	getOneFieldTooltips(cls, fields[i], obj, getClassNameNoPackage(cls), fw, ABSSelectionDialog.class);		            			            	
		            }
		        	type=type.getSuperclass(); 	        	
		        }
    		} finally {
    			// A selection dialog is cancelled and then disposed, while simple dialogs below
    			// are destroyed and then disposed.
    			if (dlg!=null) { dlg.actionCancel(); }
    			if (dlg!=null) { dlg.dispose(); }
    			dlg=null;
    		}
    	} else if (ABSSimpleDialog.class.isAssignableFrom(type)) {
    		ABSSimpleDialog dlg=null;
    		try {    			
    			try {
		    		dlg = (ABSSimpleDialog)type.newInstance();
		    	} catch (java.lang.InstantiationException ie) {
		    		Constructor<?> constr;
		    		Class<?>[] constructorArguments = null;
		    		constructorArguments = new Class<?>[1];
		    		constructorArguments[0] = Frame.class;
					constr = type.getConstructor(constructorArguments);
					dlg = (ABSSimpleDialog)constr.newInstance(MainFrame.getInstance());
		    	}
    			if (dlg!=null) {
    				dlg.setVisible(false);
    			}
	    		while (ABSSimpleDialog.class.isAssignableFrom(type)) {
		        	Field[] fields = type.getDeclaredFields();
		            for (int i=0;i<fields.length;i++) {
		            	fields[i].setAccessible(true);
		            	Object obj = fields[i].get(dlg);
		            	getOneFieldTooltips(cls, fields[i], obj, getClassNameNoPackage(cls), fw, ABSSimpleDialog.class);
		            }
		        	type=type.getSuperclass(); 	        	
		        }
    		} finally {
    			if (dlg!=null) { dlg.actionDestroy(); }
    			if (dlg!=null) { dlg.dispose(); }
    			dlg=null;
    		}
    	} else if (ABSSimpleFrame.class.isAssignableFrom(type)) {
    		ABSSimpleFrame dlg=null;
    		try {    			
    			try {
		    		dlg = (ABSSimpleFrame)type.newInstance();
		    	} catch (java.lang.InstantiationException ie) {
		    		Constructor<?> constr;
		    		Class<?>[] constructorArguments = null;
		    		constructorArguments = new Class<?>[1];
		    		constructorArguments[0] = Frame.class;
					constr = type.getConstructor(constructorArguments);
					dlg = (ABSSimpleFrame)constr.newInstance(MainFrame.getInstance());
		    	}
    			if (dlg!=null) {
    				dlg.setVisible(false);
    			}
	    		while (ABSSimpleFrame.class.isAssignableFrom(type)) {
		        	Field[] fields = type.getDeclaredFields();
		            for (int i=0;i<fields.length;i++) {
		            	fields[i].setAccessible(true);
		            	Object obj = fields[i].get(dlg);
		            	getOneFieldTooltips(cls, fields[i], obj, getClassNameNoPackage(cls), fw, ABSSimpleFrame.class);
		            }
		        	type=type.getSuperclass(); 	        	
		        }
    		} finally {
    			// A frame is closed, destroyed and disposed, in that order.
    			if (dlg!=null) { dlg.actionClose(); }
    			if (dlg!=null) { dlg.actionDestroy(); }
    			if (dlg!=null) { dlg.dispose(); }
    			dlg=null;
    		}
    	} else  if (JGenericScanPanel.class.isAssignableFrom(type)) {
    		JGenericScanPanel jpo=null;
    		try {
	    		try {
		    		// Scan panels follow the same construction fallback as the dialogs but are not
		    		// hidden or disposed, only destroyed.
		    		jpo = (JGenericScanPanel)type.newInstance();	    		
		    	} catch (java.lang.InstantiationException ie) {
		    		Constructor<?> constr;
		    		Class<?>[] constructorArguments = null;
		    		constructorArguments = new Class<?>[1];
		    		constructorArguments[0] = Frame.class;
					constr = type.getConstructor(constructorArguments);
					jpo = (JGenericScanPanel)constr.newInstance(MainFrame.getInstance());
		    	}				    	
	    		while (JGenericScanPanel.class.isAssignableFrom(type)) {
		        	Field[] fields = type.getDeclaredFields();
		            for (int i=0;i<fields.length;i++) {
		            	fields[i].setAccessible(true);
		            	Object obj = fields[i].get(jpo);
		            	getOneFieldTooltips(cls, fields[i], obj, getClassNameNoPackage(cls), fw, JGenericScanPanel.class);
		            }	    			    		
		        	type=type.getSuperclass(); 	        	
		        }
    		} finally {
		    	if (jpo!=null) { jpo.actionDestroy(); }	    	
		    	jpo=null;
    		}
    	} else  if (JGenericScanPanelORS.class.isAssignableFrom(type)) {
    		JGenericScanPanelORS jpo=null;
    		try {
	    		try {
		    		// The ORS scan panel branch mirrors the scan panel branch above it with its
		    		// own base type.
		    		jpo = (JGenericScanPanelORS)type.newInstance();	    		
		    	} catch (java.lang.InstantiationException ie) {
		    		Constructor<?> constr;
		    		Class<?>[] constructorArguments = null;
		    		constructorArguments = new Class<?>[1];
		    		constructorArguments[0] = Frame.class;
					constr = type.getConstructor(constructorArguments);
					jpo = (JGenericScanPanelORS)constr.newInstance(MainFrame.getInstance());
		    	}				    	
	    		while (JGenericScanPanelORS.class.isAssignableFrom(type)) {
		        	Field[] fields = type.getDeclaredFields();
		            for (int i=0;i<fields.length;i++) {
		            	fields[i].setAccessible(true);
		            	Object obj = fields[i].get(jpo);
		            	getOneFieldTooltips(cls, fields[i], obj, getClassNameNoPackage(cls), fw, JGenericScanPanelORS.class);
		            }	    			    		
		        	type=type.getSuperclass(); 	        	
		        }
    		} finally {
		    	if (jpo!=null) { jpo.actionDestroy(); }	    	
		    	jpo=null;
    		}
    	}
    	} // if abstract
    	return tooltips;
    }
    
    /**
     * Maps a form class to its source file. Example: obvatia.forms.pwb.Foo gives
     * D:\Release\ABSSoluteEE_SNMP\client\src\absgroup\forms\ + separator + pwb + separator +
     * Foo.java. The prefix already ends in a backslash, so a doubled separator appears there. Only
     * the last package segment is used, and a nested class keeps its '$' in the file name.
     */
    public static String getSourceFileNameForJpo(Class<?> type) {
    	String packageName = type.getPackage().getName(); //obvatia.forms.pwb....
    	String className = type.getName().substring(packageName.length()+1, type.getName().length());
    	packageName = packageName.substring(packageName.lastIndexOf(".")+1, packageName.length());
    	String pathToSearch = ABSSOLUTE_CLIENT_SRC_PATH+ABSSOLUTE_FORMS_PREFIX+File.separator+packageName+File.separator+className;
    	String srcFileName = pathToSearch+".java";
    	return srcFileName;
    }
    
    
    
    /**
     * These paths use backslashes regardless of platform. The classes path is read by
     * getAllJPOClassesFromPath and the source path by getSourceFileNameForJpo.
     */
    public static final String ABSSOLUTE_CLIENT_PATH="D:\\Release\\ABSSoluteEE_SNMP\\client";    
    public static final String ABSSOLUTE_CLIENT_CLASSES_PATH=ABSSOLUTE_CLIENT_PATH+"\\classes";
    public static final String ABSSOLUTE_CLIENT_SRC_PATH=ABSSOLUTE_CLIENT_PATH+"\\src";    
    public static final String ABSSOLUTE_FORMS_PREFIX="\\absgroup\\forms\\";
    public static final String ABSSOLUTE_CLIENT_CLASSES_FORMS_PATH=ABSSOLUTE_CLIENT_CLASSES_PATH+ABSSOLUTE_FORMS_PREFIX;   
    
    
    /**
     * Searches the source file for the first line where fieldName is assigned a new object on
     * which createABSRBBtnGroup is called, and returns the type name used after new. It returns
     * null when no such line exists, when the file cannot be read, or when parsing fails.
     */
    public static String findInitializationString(String fieldName, String srcFileName) {
    	String init = null;
    	//read java src file and find initialization
    	FileInputStream fis=null;
		BufferedReader input=null;
    	try {
    		File f = new File(srcFileName);
    		fis = new FileInputStream(f);
			input = new BufferedReader( new InputStreamReader(fis, java.nio.charset.StandardCharsets.UTF_8));
    		String line = null, line2=null;
    		// The search stops at the first line that yields a type name. A matching line without
    		// createABSRBBtnGroup leaves init null, so the search goes on.
    		while (init==null && (line=input.readLine())!=null) {
    			// Only spaces are removed for the match, so "rb = new" and "rb=new" both match
    			// fieldName "rb".
    			line2=line.replaceAll(" ", "");
    				    			
    			// Example: the line "rb = new Outer.Inner(this).createABSRBBtnGroup();" with
    			// fieldName "rb" matches here.
    			if (line2.indexOf(fieldName+"=new")>=0) {
    				int idx1=line.indexOf("createABSRBBtnGroup");
    				// In the example, idx1 points at createABSRBBtnGroup and idx2 at the new
    				// before it.
    				if (idx1>0) {
    					int idx2=line.lastIndexOf("new", idx1);
    					// In the example this gives " Outer.Inner(this)", which the next step cuts
    					// at '(' and trims to "Outer.Inner".
    					line2=line.substring(idx2+3, idx1-1);//do not include new and assignment "."
    					// keep only the type name in front of the constructor arguments
    					line2=line2.substring(0, line2.indexOf("("));
    					init=line2.trim();
    				}
    			}
    		}
    		
    		
    	} catch (Exception ex){
    		ex.printStackTrace();
    	} finally {
    		try {
    			if (fis!=null) {
    				fis.close();
    			}
    			if (input!=null) {
    				input.close();
    			}    			
    		} catch (Exception ex){
    			ex.printStackTrace();
    		}    		
    	}    	
    	return init;    	
    }
    
    /**
     * Creates a throwaway radio-button group by instantiating the class named in initString and
     * calling its no-argument createABSRBBtnGroup. Three names are tried in turn. Example with
     * initString "Outer.Inner" and type obvatia.forms.pwb.Foo: "Outer.Inner", then "Outer$Inner",
     * then "obvatia.forms.pwb.Outer$Inner". A name without a dot is tried as
     * "obvatia.forms.pwb.Foo$Name". Returns null and prints every tried name if all of them fail.
     */
    public static ABSRBBtnGroup instantiateDummyButtonForClass(String initString, Class<?> type) {
    	ABSRBBtnGroup btn = null;
    	String[] checks = new String[3];
    	//try to create object instance
    	//1st class for btnGroup
    	try {
    		Class<?> c = null; 
    		try {
    			checks[0]=initString;
    			c = Class.forName(initString);
    		} catch (java.lang.ClassNotFoundException ex) {
    			try {
	    			int ii=initString.lastIndexOf(".");
	    			if (ii>0) {
	    				String str = initString.substring(0, ii)+"$"+initString.substring(ii+1, initString.length());
	    				checks[1]=str;
	    				c=Class.forName(str);
	    			} else {
	    				String str = type.getName()+"$"+initString;
	    				checks[1]=str;
	    				c=Class.forName(str);
	    			}
    			} catch (java.lang.ClassNotFoundException ex2) {
    				int ii;
    				ii=type.getName().lastIndexOf(".");
    				String pcg = "";
    				if (ii>0) {
    					pcg = type.getName().substring(0, ii);
    				}
	    			ii=initString.lastIndexOf(".");
    				if (ii>0) {
	    				String str = pcg+"."+initString.substring(0, ii)+"$"+initString.substring(ii+1, initString.length());
	    				checks[2]=str;
	    				c=Class.forName(str);
    				} else {
	    				String str = type.getName()+"$"+initString;
	    				checks[2]=str;
	    				c=Class.forName(str);
	    			}	    				
    			}
    			
    		}
    		// getConstructors returns public constructors only and in no particular order, so with
    		// several of them any one may be used. With none, btn stays null without a message.
    		Constructor<?>[] cn = c.getConstructors();//assuming just a single constructor
    		if (cn!=null && cn.length>0) {
    			cn[0].setAccessible(true);
    			Object[] initArgs = null;
    			// A null argument array calls the constructor with no arguments. A constructor
    			// that needs arguments throws, and that exception is caught below.
    			Object obj = cn[0].newInstance(initArgs);
    			Class<?>[] methodArgs1 = null;
    			Object[] methodArgs2 = null;
    			// createABSRBBtnGroup is called without arguments on the new object, and its
    			// result is cast to ABSRBBtnGroup.
    			btn = (ABSRBBtnGroup)c.getMethod("createABSRBBtnGroup", methodArgs1).invoke(obj, methodArgs2);
    		}    			    		
    	} catch (Exception ex){
    		System.out.println("Cannot instantiate btngroup for initString "+initString+" type="+type.getName()
    				+"\r\nTried the following: \r\n" +
    				"\t"+checks[0]+"\r\n" +
    				"\t"+checks[1]+"\r\n" +
    				"\t"+checks[2]+"\r\n");
    		ex.printStackTrace();
    	}
    	return btn;
    }
        
    
    /**
     * Chooses by the declared field type and writes rows for data fields, radio button groups and
     * redisplay fields, and recurses into data entry containers. Fields of any other type produce
     * nothing.
     */
    private void getOneFieldTooltips(Class<?> type, Field field, Object obj, String prefix, FileWriter fw, Class<?> baseType) throws Exception {
    	// The first matching type wins, so a field type that matches several of these checks is
    	// handled only by the first.
    	if (ABSDataField.class.isAssignableFrom(field.getType())) {
    		String fieldName = field.getName();
			// A component's accessible name is preferred as the row name, and when the value is
			// not a JComponent, for example null, the field name is used.
			if (obj instanceof JComponent) {
				JComponent comp = (JComponent)obj;							
				fieldName = (comp==null) ? null : (comp.getAccessibleContext()==null)?null:comp.getAccessibleContext().getAccessibleName();
				// A file chooser button with a blank accessible name uses its title instead.
				if (obj instanceof ABSFileChooserButton) {
					if (fieldName==null || fieldName.trim().equalsIgnoreCase("")) {
						fieldName = ((ABSFileChooserButton)obj).getTitle();
					}					
				}
				if (fieldName==null) { fieldName=field.getName(); }
			}
			// Example: prefix "Foo" and field txtName give the identifier "Foo.txtName".
			writeTooltip(fieldName, prefix+"."+field.getName(), prefix, fw, baseType);
    	} else if (ABSRBBtnGroup.class.isAssignableFrom(field.getType())) {
    		String fieldName = field.getName();
			
    		ABSRBBtnGroup rbBtnGroup = (ABSRBBtnGroup)obj;
    		// A group field that is still null after construction is rebuilt from the
    		// initialization found in the source file of type. For fields found inside a
    		// container, type is the container class.
    		if (rbBtnGroup==null) {
    			// not yet created: look up its initialization in the source file
    			String srcFileName = getSourceFileNameForJpo(type);
    			String initString = findInitializationString(field.getName(), srcFileName);
    			if (initString!=null && !"".equals(initString)) {
    				rbBtnGroup = instantiateDummyButtonForClass(initString, type);
    			}    			
    		}
			
    		if (rbBtnGroup!=null) {
				// Each option gives one row. Example: field rbMode of Foo with option value "A"
				// gives the identifier "Foo.rbMode.A", named by that option's accessible text.
				for (int j=0; j<rbBtnGroup.getNoOfOptions(); j++) {
					fieldName = rbBtnGroup.getAccessibbleText(j);								
					writeTooltip(fieldName, prefix+"."+field.getName()+"."+rbBtnGroup.getOptionValue(j), prefix, fw, baseType);
				}
    		} else {
    			// A group that cannot be built is reported on the console and produces no rows.
    			System.out.println("Cannot initialize "+fieldName+" in jpo "+type+", field="+field);
    		}
    	} else if (JABSRedisplayField.class.isAssignableFrom(field.getType())) { //redispay fields like multiread or product
    		// The cast assumes a redisplay field is a JComponent, and a null value falls back to
    		// the field name.
    		JComponent comp = (JComponent)obj;
			String fieldName = (comp!=null && comp.getAccessibleContext()!=null) ? comp.getAccessibleContext().getAccessibleName() : null;
    		if (fieldName==null) { fieldName=field.getName(); }
			writeTooltip(fieldName, prefix+"."+field.getName(), prefix, fw, baseType);
    	} else if (ABSDataEntryContainer.class.isAssignableFrom(field.getType())) { // container
    		// A null container yields no rows, because getContainerTooltips returns at once.
    		ABSDataEntryContainer container = (ABSDataEntryContainer)obj;
    		// The container's fields are written under the prefix Class.field. Passing baseType
    		// on keeps lineType 1 for containers inside presentation objects.
    		getContainerTooltips(container, prefix+"."+field.getName(), prefix, fw, baseType);
    	}
    }    
    
    /**
     * Example: obvatia.forms.pwb.Foo$Bar gives "Foo$Bar". A class in the default package has a
     * null getPackage and fails here.
     */
    public static String getClassNameNoPackage(Class<?> type) {
		return type.getName().substring(type.getPackage().getName().length()+1, type.getName().length());    	
    }
    
        
    /**
     * Reads every declared field of the container's class and of its superclasses down to
     * JComponent, and passes each one to getOneFieldTooltips under the given prefix. Nested
     * containers recurse again with a longer prefix. The returned string is always empty.
     */
    private String getContainerTooltips(ABSDataEntryContainer obj, String prefix, String parentPrefix, FileWriter fw, Class<?> baseType) throws Exception {
    	if (obj==null) { return ""; }    	
    	String tooltips = "";
    	Class<?> type=obj.getClass();
    	// JComponent is assignable to itself, so the fields JComponent declares are read too, and
    	// the walk stops at its superclass.
    	while (JComponent.class.isAssignableFrom(type)) {		        	
        	Field[] fields = type.getDeclaredFields();
            for (int i=0;i<fields.length;i++) {
            	fields[i].setAccessible(true);	            
                Object obj2 = fields[i].get(obj);
                try {
                	// The current class in the walk is passed as type, so a null radio group is
                	// looked up in the source file of the class that declares it. A failing field
                	// is printed and the next one is still read.
                	getOneFieldTooltips(type, fields[i], obj2, prefix, fw, baseType);
                } catch (Exception ex){
                	ex.printStackTrace();
                }
            }
        	type=type.getSuperclass();
        }
    	return tooltips;
    }
        

    
    /**
     * Formats one CSV row from the shared className, the line type, the identifier and a cleaned
     * name, and writes it. Any exception is printed and not thrown, so one bad row does not stop
     * the export.
     */
    private void writeTooltip(String name, String identifier, String prefix, FileWriter fw, Class<?> baseType) {
    	try { 
	    	// A blank or null name is written as "-".
	    	if (name==null || name.trim().equalsIgnoreCase("")) {
	    		name="-";
	    	}
	    	// Commas in names are turned into semicolons below, so a name that already has a
	    	// semicolon is reported because the two can no longer be told apart.
	    	if (name.indexOf(";")>=0) {
	    		System.out.println("found for ; "+name+", identifier="+identifier);
	    	}
	    	// Example: Say ""hi"", now becomes Say 'hi', now, has no quotes left to drop, and then
	    	// becomes Say 'hi'; now, so the name cannot split into extra columns. Only the name is
	    	// cleaned; className and identifier are written as they are.
	    	name=name.replaceAll("\"\"", "'");
	    	name=name.replaceAll("\"", "");
	    	name=name.replaceAll(",", ";");
	    	
	    	int lineType = 2;// 1 for presentation objects, 2 otherwise
	    	if (baseType!=null && JABSPresentationObject.class.isAssignableFrom(baseType)) {
	    		lineType=1; 
	    	}
	    	
	    	// Example row: Foo,1,Foo.txtName,Name followed by "\n".
	    	String message = className+","+lineType+","+identifier+","+name+"\n";
			writeTT(fw, message);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    /**
     * synchronized makes the write and the counter increment one step for each call on this
     * instance.
     */
    private synchronized void writeTT(FileWriter fw, String message) throws IOException {
    	fw.write(message);
    	cntToolTips++;
    }
    
    /**
     * Saves the current workstation settings in currentWorkstation and installs a copy with most
     * options set to fixed values, so every export reads the same workstation options. The saved
     * settings are put back by the callers' finally blocks.
     */
    private void prepareWorkstation() {
    	currentWorkstation = ABSSettings.getWorkstationSettings();
    	// The copy is changed, and the saved object is only read, so it can be reinstalled
    	// unchanged.
    	Workstation ws = (Workstation)currentWorkstation.makeCopy();
    	
    	// The plant comes from the current business unit, not from the saved workstation.
    	ws.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
    	// Identity, location, device and printer values are copied from the saved workstation,
    	// while the option flags and counts are set to fixed values.
    	ws.setCode(currentWorkstation.getCode());
    	ws.setDescription(currentWorkstation.getDescription());
    	ws.setBusinessUnit(currentWorkstation.getBusinessUnit());
    	ws.setStockRoom(currentWorkstation.getStockRoom());
    	
    	ws.setPutUpDocuments(2);
    	ws.setTimezone(currentWorkstation.getTimezone());
    	ws.setPlantDepartment(currentWorkstation.getPlantDepartment());
    	
    	ws.setDelNoteHistoryConsult(3);
    	ws.setDelNotePrintAndProcessing(2);
    	ws.setDelNoteReqEmployeeNumber(true);
    	ws.setDelNoteAllPlantDepartments(1);
    	ws.setDelNoteAllowAllProducts(true);
    	ws.setDelNoteAllowAddProducts(1);
    	ws.setDelNoteAllowDeliveryVariations(true);
    	ws.setDelNoteAddForCounting(true);
    	ws.setDelNoteAddFromDelStd(true);
    	  	
    	ws.setAddOutscans(2);
    	ws.setOutscanPoolItems(0);
    	ws.setAllowScanContainers(true);  	
    	ws.setDelNoteRecordWeight(true);
    	ws.setWeightSoil(true);
    	ws.setWeightChangePast(true);
    	ws.setWeightChangeDate(true);
    	ws.setWeightCreateInPastWeek(true);
    	ws.setWeightRecEmployeeNo(true);
    	ws.setWeightOnlyProcessing(true);    	    	
    	ws.setAutomaticAddPrefix(true);
    	ws.setTouchScreenConnected(true);
    	ws.setStartClientMaximized(true);
    	ws.setConfirmClosingClient(true);
    	ws.setPrintOrderForm(1);
    	ws.setAllowFreeOfChargeDeliv(true);
    	ws.setKeyboardScannerAttached(true);
    	ws.setMultiReadScannerAttached(true);
    	ws.setPrintContainerSticker(true);
    	ws.setAllowCopyDeliveryNote(true);
    	ws.setCreateDelScanAtInscan(true);
    	ws.setPrintCrSticker(true);
    	ws.setDefaultDeptNo(currentWorkstation.getDefaultDeptNo());
    	ws.setDefaultWeighingCategCode(currentWorkstation.getDefaultWeighingCategCode());
    	ws.setFinalizingPackingNotes(true);
    	ws.setIPAddress(currentWorkstation.getIPAddress());
    	ws.setPortNumber(currentWorkstation.getPortNumber());
    	ws.setOutscanORPacks(3);
    	ws.setSignalLightsSet(currentWorkstation.getSignalLightsSet());
    	ws.setReportServerCluster(currentWorkstation.getReportServerCluster());
    	ws.setFormPrintConfigurations(currentWorkstation.getFormPrintConfigurations());
    	ws.setWorkstationLabelPrinters(currentWorkstation.getWorkstationLabelPrinters());
    	ws.setPrinterPerWorkstation(currentWorkstation.getPrinterPerWorkstation());    	    	
    	ABSSettings.setWorkstationSettings(ws);    	
    }    
    
    /**
     * Pushes fixed system setting values to the server for the current plant, with one set for the
     * US (true) and one for the EU (false). The server-side changes are reset by
     * toolTipExportResetSysSettings in the constructors' finally blocks.
     */
    private void prepareExport(boolean us) {
    	prepareWorkstation();
    	SystemSetting ss = null;
    	if (us) {
        	// US: BILLINGTAB 2, TAXDEFINITION and SPECIALCHARGE "US", SETTLEMENTACTIVE Y. The EU
        	// branch sets 1, "EU" and N instead.
        	ss = new SystemSetting();
	    	ss.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
	    	ss.setValue("2");    			    	
	    	ss.setTypeOfValue('I');
	    	ProxyAppServer.getInstance().toolTipsExportUpdateSysSetting("BILLINGTAB", new SystemSettingMin(ExceptionHandler.getErrorLog(), ss));
	    	ss = new SystemSetting();
	    	ss.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
	    	ss.setValue("US");    			    	
	    	ss.setTypeOfValue('S');
	    	ProxyAppServer.getInstance().toolTipsExportUpdateSysSetting("TAXDEFINITION", new SystemSettingMin(ExceptionHandler.getErrorLog(), ss));
	    	// SPECIALCHARGE is sent with the same setting object as TAXDEFINITION, so it receives
	    	// the same value and type.
	    	ProxyAppServer.getInstance().toolTipsExportUpdateSysSetting("SPECIALCHARGE", new SystemSettingMin(ExceptionHandler.getErrorLog(), ss));
	    	ss = new SystemSetting();
	    	ss.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
	    	ss.setValue("Y");    			    	
	    	ss.setTypeOfValue('B');
	    	ProxyAppServer.getInstance().toolTipsExportUpdateSysSetting("SETTLEMENTACTIVE", new SystemSettingMin(ExceptionHandler.getErrorLog(), ss));
    	} else {
    		ss = new SystemSetting();
            ss.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
            ss.setValue("1");
            ss.setTypeOfValue('I');
            ProxyAppServer.getInstance().toolTipsExportUpdateSysSetting("BILLINGTAB", new SystemSettingMin(ExceptionHandler.getErrorLog(), ss));
            ss = new SystemSetting();
            ss.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
            ss.setValue("EU");
            ss.setTypeOfValue('S');
            ProxyAppServer.getInstance().toolTipsExportUpdateSysSetting("TAXDEFINITION", new SystemSettingMin(ExceptionHandler.getErrorLog(), ss));
            ProxyAppServer.getInstance().toolTipsExportUpdateSysSetting("SPECIALCHARGE", new SystemSettingMin(ExceptionHandler.getErrorLog(), ss));
            ss = new SystemSetting();
            ss.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
            ss.setValue("N");
            ss.setTypeOfValue('B');
            ProxyAppServer.getInstance().toolTipsExportUpdateSysSetting("SETTLEMENTACTIVE", new SystemSettingMin(ExceptionHandler.getErrorLog(), ss));
        }
        // Temporarily set the listed system settings to fixed values so that all tool tips
        // are generated out of the db with the same values:
        updatSysSetting(nineninenine_SystemSettingList, "999", 'I');
        updatSysSetting(twentyFour_SystemSettingList, "24", 'I');
        updatSysSetting(fifteen_SysSettingList, "15", 'I');
        updatSysSetting(five_SystemSettingList, "5", 'I');
        updatSysSetting(four_SystemSettingList, "4", 'I');
        updatSysSetting(three_SysSettingList, "3", 'I');
        updatSysSetting(two_SysSettingList, "2", 'I');
        updatSysSetting(one_SystemSettingList, "1", 'I');
        updatSysSetting(yes_SystemSettingList, "Y", 'B');
        updatSysSetting(not_SysSettingList, "N", 'B');
    }
    
    
    /**
     * Sends value with the type code to the server for each name in the list, reusing one setting
     * object for the current plant. An empty list sends nothing.
     */
    private void updatSysSetting(String[] sysSettingList, String value, char type) {
    	SystemSetting ss = new SystemSetting();
    	ss.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
    	ss.setValue(value);
    	ss.setTypeOfValue(type);
    	for (int i = 0; i < sysSettingList.length; i++) {
        	ProxyAppServer.getInstance().toolTipsExportUpdateSysSetting(sysSettingList[i], new SystemSettingMin(ExceptionHandler.getErrorLog(), ss));
    	}
    }
    
	public static final String CRLF = "\r\n"; 
	public static final String CR = "\r"; 
	public static final String LF = "\n";	
	
    /**
     * Each list below is written by prepareExport with the value its name gives: 999, 24, 15, 5,
     * 4, 3, 2 and 1 as type 'I'.
     */
    private static final String[] nineninenine_SystemSettingList = new String[]{"KEEPDETAILEDSQINFO","KEEPSQINFO"};
    private static final String[] twentyFour_SystemSettingList = new String[]{"PWBINSCANHOURS","PWBOUTSCANHOURS"};
    private static final String[] fifteen_SysSettingList = new String[]{"SHOWONDELIVERYNOTE"};
    private static final String[] five_SystemSettingList = new String[]{"MOVEGARMENTPERIODDAY"};    
    private static final String[] four_SystemSettingList = new String[]{"ALLOWMODIFYITEMPROPERTIES"};
    private static final String[] three_SysSettingList = new String[]{"DISCOUNTACCESS",
	         "LEGACY_CODE",
	         "MOUNTINGORDERRESERVATION"};
    private static final String[] two_SysSettingList = new String[]{"CHANGEDELIVERYDATE",
	         "KEEP1SALESPERSONSALESNOTE",
	         "KEEP2SALESPERSONSALESNOTE",
	         "RECORDEMPLCLIENTDELNOTE",           
	         "REPAIRCHARGES",
	         "REPAIRCOG",
	         "USEPASSWORDCOMPLEXITY",
	         "USEPHONEFAXMASK", 
	         "REPAIRRENTED",
	         "SHOWCRMCUSTOMERNO"};  
    private static final String[] one_SystemSettingList = new String[]{
             "ALLOWOVERDELIVMULTIREAD",
             "ALLOWFREQRELATEDPRICE",
             "ALLOWPARTLYISSUEINTPO",
             "ALLOWREPAIRSCAN",
             "BILL3PRICETYPE",
             "INSCANBULKALLOWED",
             "ORPACKSTERILE",
             "OUTSCANWEARERCHNGMETHOD",      
             "SORTBATCHINTERFACE",
             "USETREATMENTCHECK",
             "USEREPLPURCHREQPRIORITY",
             "USEMOVESTOCKDIALOGEXT",
             "EXTENDEDNATIONALACCOUNT",
             "EXTENDEDGENPURCHASEREQ"};
    
    /**
     * Every name in this list is set to "Y" with type 'B'.
     */
    private static final String[] yes_SystemSettingList = new String[]{ 
	        "ALLOWCUSTSPECIFICPRICE",     
	        "ALLOWFREECHANGES",
	        "ALLOWFREEINVENTORY",
	        "ALLOWMANUALINVOICEDATE",            
	        "ALLOWMODRENTALQTYADJQTY",   
	        "ALLOWMODZEROCHNGPERWEEK",      
	        "ALLOWPACKSASCONTENTS",
	        "ALLOWSUBSTITUTES",                     
	        "ALLSOILPRODUCTSALLOWED",
	        "ASCIIPRINTDIRECTINVOICE",
	        "ASCIIPRINTORDERFORM",
	        "ASCIIPRINTROUTESETTLEMNT",
	        "ASCIIPRINTSETTLEDROUTE",
	        "ASCIIPRINTSOILTICKET",
	        "ASCIIPRINTSTATEMENT",
	        "BANKINSTITUTION",
	        "BATCHADDTOEXISTINGNOTE",
	        "BILL1FLATRATEDRENT",
	        "BILL2RENTBASEDONMIN",
	        "BILL3CIRCULATINGINV",
	        "BILL4PIECERENTONLY",
	        "BILL5LEASE",       
	        "BULKPUTUP",
	        "CONFIRMEMBLEMS",
	        "CONTAINERRECORDING",
	        "CONTAINERRECORDINGACTIVE",
	        "CUSTOMEROWNEDEDITABLE",
	        "DELIVERYDAYS_US",
	        "DISPLAYSTREET2",
	        "DVSHOWPRICEINFO", 
	        
	        "INQUIRYSTOCKSELECTIONS",
	        "INQUIRYSTOCKSHOWAVAILABLE",
	        "INQUIRYSTOCKSHOWBLOCKED",
	        "INQUIRYSTOCKSHOWDEFECT",
	        "INQUIRYSTOCKSHOWPICKED",
	        "INQUIRYSTOCKSHOWSERVICE",
	        "INQUIRYSTOCKSHOWTRANSIT",
	        "INQUIRYSTOCKSHOWTRANSITIN",
	        "INQUIRYSTOCKSHOWVALUE",
	        "INSCANBASEDFORECAST",
	        "INSCANCONFIRMCUSTCHANGE",
	        "INSCANCONFIRMDEPTCHANGE",
	        "INSCANCONFIRMROUTECHANGE",
	        "INSCANCOUNTBUTTON",
	        "INSCANCUSTOWNEDBUTTON",
	        
	        "INVOICENRONBAGTAG",
	        "INVOICEREPLACEMENTS",
	        "INVOICESALESNOTEONDATE", 
	        "INVOICESUBSTITUTES",
	        "INVWASHBASEDONSOILCOUNT",
	        "KEEPSALESPERSON"         ,
	        "KEEPSALESPERSONCPL"      ,
	        "KEEP_DISP_STOCK"         ,
	        "KEEP_GARMENT_STOCK"      ,
	        "KEEP_LINEN_STOCK"        ,
	        
	        "LABELLAYOUTCHOICE",
	        "MOSALESNOTEDIRECTINVOICE",

	        "MOVEINACTIVEINVENTORY",
	        "ORDEREDQTYEDITABLE",
	        "OUTSCANCONFIRMCUSTCHANGE",
	        "OUTSCANCONFIRMDEPTCHANGE",
	        "OUTSCANCONFIRMROUTECHANGE",
	        "OUTSCANCONFIRMWEARERCHNG", 

	        "PDAAUTOSYNCROUTE", 
	        "PDAAUTOSYNCSTOP", 
	        "PDAEDITDELIVERQTY" ,
	        "PDAGARMENTORDER", 
	        "PDAINVOICEADJUST",
	        "PDAVOICERECORDING",
	        
	        "POSTALCODELOOKUP",
	        "PRESORTALLOWED",
	        "PWBSCANBYROUTE",           
	        "RECORDCUSTOMERCOUNTS",
	        "RECORDCUSTOMERREJECTS",
	        "RECORDCUSTOMERSHORTAGES",
	        "RECORDONSITEINVENTORY",       
	        "RECORDPASSIVETRUCKSTOCK", 
	        "REGISTERPICKINGFROMSTOCK", 
	        "REISSUERAGGEDITEM",            
	        "RENTSPECIFICATION1",            
	        "RENTSPECIFICATION2",            
	        "RENTSPECIFICATION3",           
	        "RENTSPECIFICATION4",            
	        "RENTSPECIFICATION5",            
	        "RENTSPECIFICATION6",          

	        "SALESNOTEALLOWPRICECHANGE",
	        "SALESNOTEDIRECTINVOICE", 

	        
	        "SALESPRICEIMPORTFACTOR",          
	        	"SCANBYROUTE", 
	        "SHOWALLINOUTSCANSORTBATCH",
	            "SHOWARINFOONWEB",
	            "SHOWAVGDELQTY",
	        
	        "SHOWDELAYEDCOMPLETCHECK",
	        "SHOWEXPFULLDATE",  
	        "SHOWGARMENTFREEOFCHARGE",
	        "SHOWGARMENTGRADE",
	        "SHOWGARMENTISSUEDATE",
	        "SHOWGARMENTREPAIRSISSUE",
	        "SHOWGARMENTREPAIRSTOTAL", 
	        "SHOWGARMENTREWASHESISSUE",
	        "SHOWGARMENTREWASHESTOTAL",
	        "SHOWGARMENTSTAY",    
	        "SHOWGARMENTWASHESISSUE",
	        "SHOWGARMENTWASHESTOTAL", 
	        "SHOWGARMENTWEEKSUSEISSUE",     
	        "SHOWGARMENTWEEKSUSETOTAL",
	        "SHOWLONGPRODUCTDESC",
	        "SHOWOVERINVENTORYMSG",
	        
	        "SHOWPHONEFAXMASK",
	        "SHOWPRODREMARKTAB",
	        "SHOWVATONCONDCOSTREP",
	        "SHOWWARNINGATCHANGESALES",
	        "SHOWWEARERFILTER",
	        "SHOWWEBORDERTOTALS",  
	            
	        "SIGNATUREREQUIRED",
	        "SOILCOUNT", 
	        "SOILCOUNTDATECONTROL",
	        "SOILCOUNTINSTREVENEXCH",
	        "SPECIALCHARGEDELPIECERENT",
	        "SPECIALINVPRINTANDPROCESS",
	        "SPLITSOILTICKETS",
	        "SQONWEARERLEVEL",
	        "SQSETCOMPRESSSIZES",
	        "SQSETONWEARERLEVEL",
	        "STARTRENT1TODAY",
	        "STARTRENT2ATDELIVERY",
	        "STARTRENT3INUSE",
	        "STARTRENT4FUTUREDATE",
	        "STARTRENT5PASTDATE",
	        
	        "SWINGSUITDELIVERY",
	        "USBILLTOADDRESS",        
	        "USEBUNDLES",             
	        "USEGRADECATEGORYDEFECT", 
	        "USEHANDHELDFORRA",       
	        "USEINTERFACELCTSORT",    
	        "USELEGALNAMEBILLTO",     
	        "USELEGALNAMEBILLTOSTATEM",
	        "USELEGALNAMEDELTO",      
	        "USELEGALNAMEDELTOSTATEM",
	        "USELOANS"    ,            
	        "USENATIONALPREFIX" ,      
	        "USESTOCKROOMPRIORITY"   , 
	        "USETURNOVERGROUP"         ,
	        "USEWEARERGARMENTSBUDGET",   
	        "USEWORKORDERPICKING",
	        "WEARERINVENTPRICE" ,     
	        "WEIGHINGCERTIFICATION",  
	        "WORKORDERDISCOUNT" };
    
    /**
     * Every name in this list is set to "N" with type 'B'.
     */
    private static final String[] not_SysSettingList = new String[]{
	    		"STOPNRIMPORTANT",
	    		"SUPPRESSPRINTDELNOTE",
	    		"SUPPRESSPRINTDELNOTEBATCH"
	    		} ;

}
