/*
 * Builds combo boxes whose model holds rent price choices, each pairing an integer code with a
 * description from JGenericRentPriceField. createComboBox returns a box with an empty model, while
 * createRentPriceComboBox fills the model first with the fixed list from
 * getDataForRentPriceComboBox.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSComboBox;

import java.util.ArrayList;

/**
 * <p>Title: RentPriceComboBox</p>
 * <p>Description: RentPriceComboBox to show the possible rent prices</p>
 *
 */
public class RentPriceComboBox extends JABSComboBox{
    /**
     * Keeps the typed model that was also passed to JABSComboBox.
     */
    private RentPriceComboBoxModel model;

    public RentPriceComboBox(RentPriceComboBoxModel model) {
        super(model);
        this.model = model;
    }

    public static RentPriceComboBox createComboBox(){
        RentPriceComboBoxModel mymodel = new RentPriceComboBoxModel();
        return new RentPriceComboBox(mymodel);
    }

    public static RentPriceComboBox createRentPriceComboBox(){
        RentPriceComboBoxModel cmbModel = new RentPriceComboBoxModel();
        cmbModel.setDataArray(getDataForRentPriceComboBox());
        return new RentPriceComboBox(cmbModel);
    }

    /**
     * Builds a new list on each call with exactly three choices, codes 10, 40 and 110 in that
     * order, each described by JGenericRentPriceField.
     */
    public static ArrayList<RentPriceSelection> getDataForRentPriceComboBox() {
        ArrayList<RentPriceSelection> list = new ArrayList<RentPriceSelection>();
        list.add(new RentPriceSelection(10,
                                        JGenericRentPriceField.getRentPriceDescription(10)));
        list.add(new RentPriceSelection(40,
                                        JGenericRentPriceField.getRentPriceDescription(40)));
        list.add(new RentPriceSelection(110,
                                        JGenericRentPriceField.getRentPriceDescription(110)));

        return list;
    }

    public static class RentPriceSelection {
        private int code;
        private String description;

        /**
         * The no-argument constructor leaves code at 0 and description null until the setters run.
         */
        public RentPriceSelection() {
        }

        public RentPriceSelection(int code, String desc){
            this.code = code;
            this.description = desc;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

    }
}
