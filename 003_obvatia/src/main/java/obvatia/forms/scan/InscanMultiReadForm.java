/*
 * A data entry panel for multi-read inscanning that hands its content to a JInscanMultiRead
 * presentation and places that presentation's COM device panel at the right of the title. Close
 * and destroy actions reach the presentation before the base class handles them.
 */
package obvatia.forms.scan;

import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;

public class InscanMultiReadForm extends JDataEntryPanel {
	private transient ABSResourceBundle res;
	private JInscanMultiRead presentation;

	public InscanMultiReadForm() throws Exception{
		this(MainFrame.getInstance());
	}
	
	public InscanMultiReadForm(Frame frame) throws Exception {
		super(0, frame, "", 0, false);
		res = ABSResourceBundle.getBundle("MultiReadScan_Res");
		this.setTitle(res.getString("Inscan_Multi_Read"));
		// presentation is assigned in createPresentationObject and must already be set here.
		titleLabel.add(presentation.getCOMDevicesPanel(), BorderLayout.EAST);
	}
	
	public void setComDevicePanelOnScreen(JPanel printerDevicesPanel){
		titleLabel.add(printerDevicesPanel, BorderLayout.EAST);
	}
	
	protected JABSPresentationObject createPresentationObject() {
		presentation = new JInscanMultiRead(this);
		return presentation;
	}

	/**
	 * Key fields, focus, Enter and clearing do nothing on this form.
	 */
	public void enableKeyFields() {}
	
	public void firstKeyFieldGetFocus() {}
	
	public void firstModifiableFieldGetFocus() {}
	
    protected void actionEnterPressed() {}

    public void clearAllFields() {}
        
	/**
	 * The presentation gets its closing step before the base close, whose result is returned.
	 */
	public boolean actionClose() {
		presentation.actionBeforeClosing();
		return super.actionClose();
	}

	@Override
	public boolean actionDestroy() {
		presentation.actionDestroy();
		return super.actionDestroy();
	}
}
