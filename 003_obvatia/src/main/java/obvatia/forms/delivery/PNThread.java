/*
 * Builds PDF delivery notes for packing notes away from the calling thread. run first works out
 * from the database code whether the customer is BNL or BDE, then passes the notes to
 * processFinished with isWiper set to "not BNL", which starts a MyThread. That thread keeps only
 * the IDs of the entries and calls actionCreatePDF. actionCreatePDF reloads each note from the
 * server, keeps those that pass the wiper filter and prints them in one report. The customer flags
 * are shared with isWiperNote, so run must set them before filtering, and only the list and
 * PersistentObject constructors fill packingnotes.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteVO;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSProcessListener;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class PNThread extends Thread implements ABSProcessListener {

	private ArrayList packingnotes;
	boolean isCustomerBDE = false;
	boolean isCustomerBNL = false;

	public PNThread(ThreadGroup group, Runnable target, String name, long stackSize) {
		super(group, target, name, stackSize);
	}

	public PNThread(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
	}

	public PNThread(Runnable target, String name) {
		super(target, name);
	}

	public PNThread(ThreadGroup group, String name) {
		super(group, name);
	}

	public PNThread(String name) {
		super(name);
	}

	public PNThread(ThreadGroup group, Runnable target) {
		super(group, target);
	}

	public PNThread(Runnable target) {
		super(target);
	}

	public PNThread(ArrayList packingnotes){
		this.packingnotes=packingnotes;
	}

	public PNThread(PersistentObject po){
		packingnotes=new ArrayList();
		packingnotes.add(po);
	}

	public PNThread(){

	}

	public void run(){
    	    	
        // If the database code cannot be read, the customer counts as not BNL; the BDE check below
        // does the same.
        try {
			isCustomerBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(
					(ProxyAppServer.getInstance().getDatabaseCode()) );
		} catch (Exception e) {
			isCustomerBNL = false;
		}
		
        try {
			isCustomerBDE = CustomerCode.BDE.getCode().equalsIgnoreCase(
					(ProxyAppServer.getInstance().getDatabaseCode()) );
		} catch (Exception e) {
			isCustomerBDE = false;
		}

		// isWiper is true for every customer except BNL, including when the lookup failed; the
		// form name passed on is null.
		processFinished(packingnotes,(!isCustomerBNL),null);        	 
    }
	
	public void processStarted(){}
	public void processFinished() {}

	public void processFinished(ArrayList processed, boolean isWiper, String formName) {

		Thread processThread = new MyThread(processed,isWiper,formName);
		processThread.start();
	}

	public ArrayList<PackingNote> actionCreatePDF(ArrayList processed, boolean isWiper, String formName) {

		Language language = null;

		// Uses the user's language when it translates descriptions, otherwise the current plant's
		// language; it is then reloaded by ID, and a failed reload keeps the first choice.
		if ((ABSSettings.getCurrentLanguage()).isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language =  ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		try{
	   		ProxyAppServer.getInstance().getStringSettingValue("REPORT_PATH");
			language = (Language)ProxyAppServer.getInstance().
					getCustomerMgr().genericLoad(language.getID(), Language.class);
		}
		catch(Exception e){
			ExceptionHandler.handle(e);
		}

		//gegevens opvissen
		ArrayList PDFNotes=null;
		PackingNote pn=null;

		Iterator itnotes = processed.iterator();
		while(itnotes.hasNext()){
			Object pnObj = itnotes.next();
			// An entry of any other type keeps ID 0 and is still looked up.
			long id=0;
			if(pnObj instanceof DTOPackingNote)
				id=((DTOPackingNote)pnObj).getID();
			else
			if(pnObj instanceof PackingNoteVO)
				id=((PackingNoteVO)pnObj).getID();
			else
			if(pnObj instanceof PackingNote)
				id=((PackingNote)pnObj).getID();

			pn=null;

			try{
				pn=ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(id,false,false,false);
			}
			catch(Exception e){
				ExceptionHandler.handle(e);
			}

			if(pn!=null){
				// A note is kept only when isWiper is true and it has no wiper box. For BNL,
				// isWiper is false, nothing is kept and null is returned. For BDE, each note is
				// checked on the server. For other customers, isWiperNote returns false, so every
				// loaded note is kept.
				if(isWiper && !isWiperNote(pn.getID())){
					if(PDFNotes==null)
						PDFNotes=new ArrayList<PackingNote>();
					PDFNotes.add(pn);
				}
			}
		}

		PrintDeliveryNoteReport pdr = new PrintDeliveryNoteReport(formName, -1, 0, true);

		// PDFs are created only when at least one note qualifies; otherwise the report object goes
		// unused.
		if (PDFNotes != null && PDFNotes.size() > 0) {
			try {
				pdr.createPDFDeliveryNotesRpt(null, PDFNotes);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}

		// Null when no note qualified.
		return PDFNotes;
	}

	/**
	 * Only for BNL or BDE is the server asked about wiper boxes; a failure is logged and counts as
	 * no wiper box.
	 */
	private boolean isWiperNote(long packingNoteID){

		if(isCustomerBNL || isCustomerBDE){

			boolean isWiper = false;
			try {
				isWiper=ProxyAppServer.getInstance().
				getDeliveryMgr().packingNoteContainsWiperBox(packingNoteID);
			}
			catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, "");
				isWiper = false;
			}

			return isWiper;
		}
		else
			return false;
	}

	
	/**
	 * Copies only the IDs of the given entries at construction, so later changes to the caller's
	 * list do not affect the run; run uses the outer thread's customer flags.
	 */
	private class MyThread extends Thread{

		private ArrayList notes;
		private boolean wiper=false;
		private String name="";
		
		public MyThread(ArrayList processed, boolean isWiper, String formName){

			notes=new ArrayList<PackingNote>();
			Iterator deliveryNotesIt = processed.iterator();

			while(deliveryNotesIt.hasNext()) {

				Object pnObj = deliveryNotesIt.next();
				long id=0;
				if(pnObj instanceof DTOPackingNote)
					id=((DTOPackingNote)pnObj).getID();
				else
				if(pnObj instanceof PackingNoteVO)
				id=((PackingNoteVO)pnObj).getID();
				else
				if(pnObj instanceof PackingNote)
					id=((PackingNote)pnObj).getID();

				// The note carries only its ID, because actionCreatePDF reloads the full note from
				// the server.
				PackingNote dn=new PackingNote(id);
				notes.add(dn);
			}

			wiper=isWiper;
			name=formName;
		}

		public void run(){
			actionCreatePDF(notes,wiper,name);
		}

	}
}
