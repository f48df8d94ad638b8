/*
 * Data entry panel for unique-item stock corrections built around a JStockCorrectionUnique, whose
 * primary ID field reads from COM devices. The constructor puts that field's device panel on the
 * east of the title. The port methods forward to the presentation, and destroy stops the field's
 * reading. No persistent or parent object is exposed, and validateUniqueItem accepts every scan.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;

public class StockCorrectionUniqueForm extends JDataEntryPanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("StockCorrectionUnique_Res");
    
	/**
	 * Assigned only in createPresentationObject; the null checks elsewhere cover calls made before
	 * that.
	 */
	private JStockCorrectionUnique presentation;
	Frame parentFrame;
	
	public StockCorrectionUniqueForm(Frame f) {
		this(0, f);
	}
	
	public StockCorrectionUniqueForm(int accessType, Frame f) {
		super(accessType, f, "", false);
		parentFrame = f;
		// Any exception here, including one from presentation not being set yet, is shown as a
		// cannot-open-comports message instead of failing construction.
		try {
		    this.titleLabel.add(presentation.txtPrimaryID.getCOMDevicesPanel(), BorderLayout.EAST);
		}
		catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_open_comports"));
		}
	}
	
	@Override
    public void closeComports() {
        if (presentation==null){
            return;
        }
        presentation.closeComports();
    }

    @Override
    public void openComports() throws Exception {
        if (presentation != null) {
            presentation.openComports();
        }
    }
	
	@Override
	public void firstModifiableFieldGetFocus() {       
	}

	@Override
	public PersistentObject getParentObject() {
		return null;
	}

	@Override
	public void firstKeyFieldGetFocus() {
		// Selecting all text after focusing lets the next scan or typed ID replace the previous
		// value.
		if (presentation != null && presentation.txtPrimaryID != null) {
			presentation.txtPrimaryID.grabFocus();
		}
		if (presentation != null && presentation.txtPrimaryID != null) {
			presentation.txtPrimaryID.selectAll();
		}
	}

	@Override
	public void actionEnterPressed() {
	}

	@Override
	public void enableKeyFields() {
		
	}
	
	@Override
	public void enableAllFields() {
		super.enableAllFields();
	}
	
	@Override
	protected JABSPresentationObject createPresentationObject() {
		  presentation = new JStockCorrectionUnique();
		  return presentation;
	}

	@Override
	protected PersistentObject getPersistentObject() {
		return null;
	}

	@Override
	public boolean actionDestroy() {
		// Reading stops only once the superclass agrees to destroy the panel.
		if (!super.actionDestroy()) {
			return false;
		}
		presentation.txtPrimaryID.stopReading();
		return true;
	}

	@Override
	public void actionModify() {

	}
	
	/**
	 * Accepts every UniqueItemScanInfo without checking it.
	 */
	public boolean validateUniqueItem(UniqueItemScanInfo uisi) {
		return true;
	}
}
