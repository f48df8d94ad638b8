/*
 * Shows a text summary of a Color's business units and opens an AvailableBusinessUnitDialog to
 * edit them. setColor must be called before the dialog is opened, because opening and closing both
 * read and write the color's business-unit list. Each open destroys any earlier dialog first. The
 * new dialog writes its table rows back to the color and refreshes the summary before it closes.
 */
package obvatia.forms.product;

import obvatia.bl.plant.BusinessUnitsPerColor;
import obvatia.bl.product.Color;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;

public class AvailableBusinessUnitExternalField extends JABSExternalField {
	ABSResourceBundle res= ABSResourceBundle.getBundle("AvailableBusinessUnit_Res");
	private Color color;
	private JABSPresentationObject parentPresentation;
	AvailableBusinessUnitDialog theDialog;

	public AvailableBusinessUnitExternalField(JABSPresentationObject parentPresentation) {
		this.parentPresentation = parentPresentation;
	}

	private void destroyDialog() {
		// to make free as much resources as possible
		if (theDialog != null) {
			theDialog.actionDestroy();
			theDialog.dispose();
		}
	}

	public void actionDestroy() {
		actionDestroy(false);
	}

	public void actionDestroy(boolean jpoPool) {
		// to make free as much resources as possible
		destroyDialog();
		super.actionDestroy(jpoPool);
	}

	protected void actionAvailableBusinessUnit() { //from this button dialog is opened

		destroyDialog();
		Frame frame = getParentFrame();
		// The override copies the table's rows into the color as its new list before the normal
		// close runs.
		theDialog = new AvailableBusinessUnitDialog(frame,parentPresentation) {
			/**
			* Do necessary actions before closing Data Entry Dialog
			* @return <code>false</code> if cancel closing
			*/
			public boolean actionsBeforeClosing() {
				ArrayList selectedBusinessUnitsPerColor=availableBusinessUnitTable.getTableModel().getDataArray();
				color.setAllBusinesssUnitsPerColor(selectedBusinessUnitsPerColor);
				calculateText();
				return super.actionsBeforeClosing();
			}
		};
		theDialog.setVisible(true);
		// The dialog's constructor has already shown it, so the rows are filled after it is
		// visible.
		theDialog.populate(color.getAllBusinesssUnitsPerColor());
		theDialog.requestFocus();
	}
	
	
	public void openDialog() { //this method is overrided from abstract method in JABSExternalField
		actionAvailableBusinessUnit();
	}
	
	public void setColor(Color c) {
		this.color=c;
		calculateText();
	}
	
	/**
	 * Counts rows whose flag is not 'D'. With none the text is empty; with one it is that row's
	 * code and description joined by " | "; as soon as a second is found, the multiple_text
	 * resource is shown.
	 */
	public void calculateText(){
		if(color==null){
			setText("");
			return;
		}
		ArrayList ar=color.getAllBusinesssUnitsPerColor();
		if(ar==null||ar.size()==0){
			setText("");
			return;
		}
		Iterator it=ar.iterator();
		BusinessUnitsPerColor foundCTA=null;
		while(it.hasNext()){
			BusinessUnitsPerColor cta=(BusinessUnitsPerColor)it.next();
			if(cta.getDbFlag()!='D'){
				if(foundCTA!=null){
					setText(res.getString("multiple_text"));
					return;
				}
				foundCTA=cta;
			}
		}
		if(foundCTA==null){
			setText("");
			return;
		}
		else
		setText(foundCTA.getCode()+" | "+foundCTA.getDescription());
	}


}
