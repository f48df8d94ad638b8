/*
 * Wraps a JClientDashBoard as the presentation object of a data-entry panel and keeps ABSSettings'
 * count of open switchboards. The constructor adds one, and actionClose subtracts one only when
 * the superclass agrees to close. The calledFromDashboard flag is mirrored into the dashboard
 * whenever it exists. Most focus and key-field hooks are empty, and there is no persistent object.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class ClientSwitchBoardForm extends JDataEntryPanel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ClientDashBoard_Res");

	JClientDashBoard presentation;
 private boolean calledFromDashboard;

	public ClientSwitchBoardForm(Frame f) {
		// Delegates with access type 0.
		this(0, f);
	}

	public ClientSwitchBoardForm(int accessType, Frame f) {
		super(accessType, f, "", false);
		setTitle(res.getString("formTitle"));
		setMode(2);
		actionEnterPressed();
		// presentation may still be null here, in which case only the flag is stored.
		setCalledFromDashboard(false);
		ABSSettings.setNrOfOpenedSwitchboards(ABSSettings.getNrOfOpenedSwitchboards()+1);
	}
    
	public boolean isCalledFromDashboard() {
  return calledFromDashboard;
 }

 public void setCalledFromDashboard(boolean b) {
  calledFromDashboard = b;
  if (presentation != null) {
   presentation.setCalledFromDashboard(b);
  }
 }

	protected boolean canChangeRecords() {
		return true;
	}

	protected JABSPresentationObject createPresentationObject() {
		// The anonymous subclass routes canChangeRecords1 to this form's canChangeRecords, which
		// returns true.
		presentation = new JClientDashBoard(){
			protected boolean canChangeRecords1(){
				return ClientSwitchBoardForm.this.canChangeRecords();
			}
		};
		presentation.setParentPresentationObject(this);
		return presentation;
	}

	/**
	 * Disposes the parent frame before actionDestroy; this path does not go through actionClose,
	 * so it does not change the switchboard count.
	 */
	public void actionExit() {
		getParentFrame().dispose();
		actionDestroy();
	}

	public void firstModifiableFieldGetFocus() {
	}

	public void firstKeyFieldGetFocus() {
	}

	public PersistentObject getParentObject() {
		return null;
	}

	protected void actionEnterPressed(){}

	public void enableKeyFields() {
	}

	protected PersistentObject getPersistentObject() {
		return null;
	}

	public void setAccessLevel(int accessLevel) {
	    super.setAccessLevel(accessLevel);
	}
	
	  public boolean actionClose() {
	  	// A refused close leaves the count untouched, which keeps it paired with the increment in
	  	// the constructor.
	  	if (super.actionClose()) {
	  	   	ABSSettings.setNrOfOpenedSwitchboards(ABSSettings.getNrOfOpenedSwitchboards() - 1);
	            return true;
	  	} else {
			return false;
	  	}		
	  }

}
