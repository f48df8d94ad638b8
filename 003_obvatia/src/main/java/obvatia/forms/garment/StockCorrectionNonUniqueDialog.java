/*
 * Dialog for non-unique stock corrections that builds a JStockCorrectionNonUnique bound to itself.
 * It takes its title from the StockCorrectionNonUnique_Res bundle at construction and again when
 * switched to mode 2. Saving reports success exactly when the superclass save succeeds.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

public class StockCorrectionNonUniqueDialog extends JDataEntryDialog {

	ABSResourceBundle res = ABSResourceBundle.getBundle("StockCorrectionNonUnique_Res");
	
    public StockCorrectionNonUniqueDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel, false);
		setTitleForm(res.getString("titleStockNon"));
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
        return new JStockCorrectionNonUnique(this);
    }

    @Override
    public void setMode(int dialogMode) {
        super.setMode(dialogMode);
		// res can still be null if setMode runs from the superclass constructor, before this
		// class's field initializers assign it, so it is loaded on demand here.
		if (res==null) {
			res = ABSResourceBundle.getBundle("StockCorrectionNonUnique_Res");
		}
		if (dialogMode == 2) {
			this.titleLabel.setText(res.getString("titleStockNon"));
		}
	}

    @Override
    public boolean actionSave() {
        // The result depends only on the superclass save; an exception while reading the parent's
        // mode is reported through ExceptionHandler and still yields true.
        if (super.actionSave()) {
            try {
                boolean parentInModifyMode = true;
                if (tablePanel.getParentPresentationObject() != null) {
                    parentInModifyMode = tablePanel.getParentPresentationObject().getMode() == 2;
                }
            }
            catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            return true;
        }
        else {
            return false;
        }
    }
}
