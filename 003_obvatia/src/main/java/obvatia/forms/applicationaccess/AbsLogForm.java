/*
 * Panel that lists log messages through a JAbsLog presentation. createPresentationObject keeps the
 * instance in a field so that focus and export calls can reach it; while the field is null those
 * calls do nothing, and getTableToExport returns null.
 */
package obvatia.forms.applicationaccess;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class AbsLogForm extends JDataEntryPanel {
	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("AbsLogForm_Res");
	private JAbsLog presentation;
	
	public AbsLogForm(Frame f){
		this(0, f);
	}
	
	public AbsLogForm(int accessType, Frame f){
		super(accessType, f, "", false);
		setTitle(res.getString("titleViewLogMessages"));
		// Defaults are filled only when the presentation object already exists.
		if (presentation != null) {
			presentation.fillDefaults();
		}
	}
	
	@Override
	protected JABSPresentationObject createPresentationObject() {
		presentation = new JAbsLog(this);
		return presentation;
	}

	@Override
	public void enableKeyFields() {
	
	}
	
	public void firstKeyFieldGetFocus() {
		if (presentation != null) {
			presentation.firstKeyFieldGetFocus();
		}
	}
	
	public JABSTablePanel getTableToExport() {
		if (presentation != null) {
			return presentation.getTableForCounter();
		}
		return null;
	}
	
	public void firstModifiableFieldGetFocus() {
		
	}

	@Override
	protected void actionEnterPressed() {
		
	}
}
