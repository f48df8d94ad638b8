/*
 * Combo box of characteristics templates loaded from the garment manager. The factories start
 * every box on an empty list, and refresh replaces it with the fetched rows. Two helpers build
 * common filters and then call refresh.
 */
package obvatia.forms.product;

import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.models.product.CharacteristicsTemplateComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

public class CharacteristicsTemplateComboBox extends JABSComboBox {

    private CharacteristicsTemplateComboModel characteristicsTemplateTableModel;

    /**
     * Private, so boxes are made only through the factories, which supply a model started on an
     * empty list.
     */
    private CharacteristicsTemplateComboBox(CharacteristicsTemplateComboModel model) {
        super(model);
        this.characteristicsTemplateTableModel = model;
    }

    /**
     * Returns a box whose list stays empty until refresh is called.
     */
    public static CharacteristicsTemplateComboBox createComboBoxForEmptyModel() {
        return createComboBox(null, false);
    }

    public static CharacteristicsTemplateComboBox createComboBox() {
        // Null criteria with an immediate fetch.
        return createComboBox(null, true);
    }

    /**
     * With callRefresh false, sc is ignored and nothing is fetched.
     */
    public static CharacteristicsTemplateComboBox createComboBox(SelectionCriteria sc,
            boolean callRefresh) {
        CharacteristicsTemplateComboModel model = new CharacteristicsTemplateComboModel(
                new ArrayList());
        CharacteristicsTemplateComboBox combo = new CharacteristicsTemplateComboBox(model);
        if (callRefresh) {
            combo.refresh(sc);
        }
        return combo;
    }

    public void refresh(SelectionCriteria sc) {
        Collection characteristics = null;
        try {
            characteristics = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, CharacteristicsTemplate.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            // Runs even after a failure: characteristics is then still null, and the model
            // receives null in place of its previous rows.
            characteristicsTemplateTableModel.setDataArray((ArrayList) characteristics);
        }
    }

    public void refreshOnlyActive() {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("ACTIVE", 1, "Y", 9);
        refresh(sc);
    }
    
    public void refreshOnlyActiveAndNoFlexFields(){
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("ACTIVE", 1, "Y", 9);
        // Adds a second condition, on DIALOG_ID with a null value, on top of the active filter.
        sc.addCondition("DIALOG_ID", 13, null, 9);
        refresh(sc);
    }
}
