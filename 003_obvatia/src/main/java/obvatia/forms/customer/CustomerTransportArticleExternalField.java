/*
 * Summarises a customer's allowed transport articles as field text and opens a dialog to edit
 * them. setCustomer stores the customer and refreshes the text. openDialog discards any earlier
 * dialog and opens a new one loaded with the customer's list. When that dialog closes, its table
 * rows are written back to the customer and the text is recomputed. The dialog is kept in
 * theDialog so that destroying the field also destroys it.
 */
package obvatia.forms.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerTransportArticle;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;

public class CustomerTransportArticleExternalField extends JABSExternalField {
  ABSResourceBundle res=null;
  private Customer customer;
  private JABSPresentationObject parentPresentation;
  CustomerTransportArticleDialog theDialog;
	
	public CustomerTransportArticleExternalField(JABSPresentationObject parentPresentation)
	{
    res = ABSResourceBundle.getBundle("AllowedTransportArticles_Res");
		this.parentPresentation=parentPresentation;
	}
	
	
  /**
   * Releases the previous dialog's table resources and window, if one was opened.
   */
  private void destroyDialog(){
    if (theDialog!=null){
      theDialog.actionDestroy();
      theDialog.dispose();
    }
  }
	 @Override
	public void actionDestroy() {
		  actionDestroy(false);
	  }
	
	  @Override
	public void actionDestroy(boolean jpoPool) {
		destroyDialog();
		super.actionDestroy(jpoPool);
	  }
	  protected void actionCustomerTransportArticles(){
      destroyDialog();
    	Frame frame=getParentFrame();
      // The anonymous subclass copies the edited rows into the customer on close. setCustomer must
      // have been called before opening, because customer is dereferenced on close and when
      // loading the dialog below.
      theDialog = new CustomerTransportArticleDialog( frame, parentPresentation){
        @Override
		public boolean actionsBeforeClosing() {
          customer.setTransportArticles(customersTransportArticleTable.getTableModel().getDataArray());
          calculateText();
          return super.actionsBeforeClosing();
        }
      };
  		theDialog.setVisible(true);
      theDialog.populate(customer.getTransportArticles());
      theDialog.requestFocus();
    }

    @Override
	public void openDialog() {
    	actionCustomerTransportArticles();
    }
    public void setCustomer(Customer c){
        customer=c;
    	calculateText();
    }
    /**
     * A null customer gives empty text, and a null or empty list gives the "All_text" resource.
     * Entries flagged 'D' are ignored. For example, [A('D'), B] shows B as "code | description",
     * [B, C] shows "multiple_text", and a list of only 'D' entries gives empty text.
     */
    public void calculateText(){
        if (customer==null) {
        	setText("");
        	return;
          }
		ArrayList ar=customer.getTransportArticles();
		if (ar==null || ar.size()==0) {
	  	  setText(res.getString("All_text"));
	  	  return;
		}

		//if there is more than 1 --> multiple
		//if there is only one --> show that
		Iterator it= ar.iterator();
		CustomerTransportArticle foundCTA=null;
		while (it.hasNext()){
			CustomerTransportArticle cta = (CustomerTransportArticle)it.next();
			if (cta.getDbFlag()!='D'){
				  if (foundCTA != null){
					  setText(res.getString("multiple_text"));
				      return;
				  }
				  else {
					  foundCTA=cta;
				  }
			}
		}
		if (foundCTA==null){
			setText("");
		} else {
			DescriptionObject desc=foundCTA.getTransportArticle().getDescription(ABSSettings.getCurrentLanguage());
			// If the article has no description in the current language, the part after the
			// separator stays empty.
			setText(foundCTA.getTransportArticle().getCode() + " | " + (desc != null ? desc.getDescription() :"")) ;
		}
    }

}
