/*
 * Combo box of Country objects backed by a CountryComboModel. The static factories optionally load
 * countries through the customer manager with the given criteria, and the no-argument form passes
 * null criteria. With populateOnCreate false, the model is built from a null list and can be
 * filled later through setModelData. refresh adds a country that the criteria left out.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Country;
import obvatia.models.customer.CountryComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class CountryComboBox  extends JABSComboBox {
    
    private CountryComboModel countryTableModel;
    
    /**
     * Private, so instances come only from the factories, which always supply the model.
     */
    private CountryComboBox(CountryComboModel countryTableModel) {
        super(countryTableModel);
        this.countryTableModel = countryTableModel;
    }    
    

    public static CountryComboBox createComboBox() {
        return createComboBox(null, true);
    }
    
    public static CountryComboBox createComboBox(SelectionCriteria sc) {
        return createComboBox(sc, true);
    }

    public static CountryComboBox createComboBox(SelectionCriteria sc, boolean populateOnCreate) {
        ArrayList countries = null;
        if (populateOnCreate) {
            try {
                countries = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Country.class);
            } catch (Exception ex) {
                // On failure the box is still built, with a null list.
                ExceptionHandler.handle(ex);
            }
        }
        CountryComboModel countryTM = new CountryComboModel(countries);
        return new CountryComboBox(countryTM);
    }    

    /** Makes sure the country is in the list, so it can be selected even where the criteria left it out. */
    public void refresh(Country country) {
        // Lookup is by ID, so a country already in the list is not added again; a null country is
        // ignored.
        if (country != null && countryTableModel.getIndexOf(country.getID()) < 0) {
            try {
                countryTableModel.addObject(country);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
    }

    /**
     * Replaces the whole model list.
     */
    public void setModelData(ArrayList data) {
        countryTableModel.setDataArray(data);
    }
}
