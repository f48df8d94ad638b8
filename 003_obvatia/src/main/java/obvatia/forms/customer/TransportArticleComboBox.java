/*
 * Provides a combo box of transport articles backed by a code-and-description table model.
 * createComboBox fills it with the transport articles the contract manager returns for no
 * selection criteria. refreshTransportArticle narrows the list to the articles set up for one
 * customer, and falls back to the full list when the customer has none. getDefaultArticle then
 * picks the default entry from whatever list is loaded.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CustomerTransportArticle;
import obvatia.bl.customer.TransportArticle;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class TransportArticleComboBox extends JABSComboBox {

      private POCodeMLDescriptionTableModel model;

      /**
       * Package-private; code in other packages obtains an instance through createComboBox.
       */
      TransportArticleComboBox(POCodeMLDescriptionTableModel model){
        super(model);
        this.model = model;
      }

      public static TransportArticleComboBox createComboBox() {
        POCodeMLDescriptionTableModel myModel = new POCodeMLDescriptionTableModel(true);
        try {
           myModel.setDataArray(ProxyAppServer.getInstance().getContractMgr().genericGetAll(null,TransportArticle.class));
        }
        catch (Exception ex) {
            // On failure the error is handled and the box is still returned without the article
            // list.
            ExceptionHandler.handle(ex);
        }

        return new TransportArticleComboBox(myModel);

      }


      public void refreshTransportArticle(long customerID) {

        try {
            ArrayList newArray = null;
            ArrayList dataArray = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerTransportArticles(customerID);

            // A customer with no specific articles, whether the result is null or empty, gets the
            // full article list instead.
            if (dataArray == null || dataArray.size() == 0){
                dataArray = ProxyAppServer.getInstance().getContractMgr().genericGetAll(null, TransportArticle.class);
                model.setDataArray(dataArray);
            } else {
                // Each customer link is unwrapped to its TransportArticle, so the model holds the
                // same type as in the fallback branch.
                Iterator it = dataArray.iterator();
                newArray = new ArrayList();
                CustomerTransportArticle cta;
                while (it.hasNext()) {
                    cta = (CustomerTransportArticle) it.next();
                    newArray.add(cta.getTransportArticle());
                }
                model.setDataArray(newArray);
            }
        }
        catch (Exception ex) {
            ExceptionHandler.handle(ex);
            // On any failure the box is emptied, so no earlier list remains.
            model.removeAllRows();
        }
    }


    public TransportArticle getDefaultCustomerTransportArticle(long customerID){
      try {
        return
            ProxyAppServer.getInstance().getCustomerMgr().getDefaultCustomerTransportArticle(customerID);
      } catch (Exception ex) {
        ExceptionHandler.handle(ex);
        return null;
      }
    }

    /**
     * Returns the first loaded article flagged as default, or null when nothing is loaded or none
     * is flagged. It looks only at the current list and not at the customer default held on the
     * server.
     */
    public TransportArticle getDefaultArticle(){
        ArrayList data=((ABSPOTableModel)getModel()).getDataArray();
        if (data!=null){
            Iterator<TransportArticle> it=data.iterator();
            while (it.hasNext()){
                TransportArticle ta=it.next();
                if (ta.isDefault()){
                    return ta;
                }
            }
        }
        return null;
    }
  }
