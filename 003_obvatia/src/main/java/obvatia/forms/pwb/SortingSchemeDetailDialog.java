/*
 * Data entry dialog for one detail of a sorting scheme. It keeps the scheme and the details table
 * model and passes each one on to its JSortingSchemeDetail form whenever it is set. The setters
 * therefore have to be called after the form exists, because they read it through
 * getPresentationObject.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.LTXSortingScheme;
import obvatia.models.pwb.SortingSchemeDetailsTableModel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class SortingSchemeDetailDialog extends JDataEntryDialog {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("SortingScheme_Res");
	private LTXSortingScheme sortingScheme;
	private SortingSchemeDetailsTableModel mymodel;
	
	public SortingSchemeDetailDialog(int accessLevel,IABSTableModel myModel) throws Exception{
        super(accessLevel, myModel, false);
        setTitleForm(res.getString("titleSortingSchemeDetail"));
    }
	
	
  	protected JABSPresentationObject createPresentationObject() {
  		JSortingSchemeDetail presentation = new JSortingSchemeDetail();
  		// Passes whatever model is set now; before setMymodel has run this is null, and setMymodel
  		// later sends the real model to the form.
  		presentation.setMymodel(mymodel);
  		return presentation;
  	}
  	
  	public void setSortingScheme(LTXSortingScheme sortingScheme) {
  		this.sortingScheme = sortingScheme;
  		// Assumes the presentation object is a JSortingSchemeDetail, which is what
  		// createPresentationObject builds.
  		JSortingSchemeDetail po = (JSortingSchemeDetail)getPresentationObject();
  		po.setSortingScheme(sortingScheme);
  	}
  	
  	public void setMymodel(SortingSchemeDetailsTableModel mymodel){
  		this.mymodel = mymodel;
  		JSortingSchemeDetail po = (JSortingSchemeDetail)getPresentationObject();
  		po.setMymodel(mymodel);
  	}
  	
  	public SortingSchemeDetailsTableModel getMymodel(){
  		return mymodel;
  	}
}
