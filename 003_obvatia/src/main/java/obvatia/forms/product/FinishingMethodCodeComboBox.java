/*
 * A combo box of FinishingMethod objects whose items are loaded from the server. createComboBox
 * builds the model and hands it to the constructor, which keeps its own reference to it. refresh
 * fetches every finishing method using empty selection criteria and replaces the model's data.
 * Runtime exceptions are rethrown to the caller, while checked exceptions go to ExceptionHandler
 * and leave the model unchanged.
 */
package obvatia.forms.product;

import obvatia.bl.product.FinishingMethod;
import obvatia.models.product.FinishingMethodCodeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * JABSComboBox for objects of type FinishingMethod.
 */
public class FinishingMethodCodeComboBox extends JABSComboBox {


    private FinishingMethodCodeComboModel model;


    /**
     * @param model
     */
    public FinishingMethodCodeComboBox(FinishingMethodCodeComboModel model) {
        super(model);
        this.model = model;
    }


    public static FinishingMethodCodeComboBox createComboBox() {
        // napravim model
        FinishingMethodCodeComboModel myModel = new FinishingMethodCodeComboModel();

        // i onda ga prosledim konstruktoru
        return new FinishingMethodCodeComboBox(myModel);
    }


    public void refresh() {
        try {
            SelectionCriteria sc = new SelectionCriteria();
            ArrayList<FinishingMethod> finishingMethods = ProxyAppServer.getInstance().getHelperMgr().genericGetAll(sc, FinishingMethod.class);
            this.model.setDataArray(finishingMethods);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }


}
