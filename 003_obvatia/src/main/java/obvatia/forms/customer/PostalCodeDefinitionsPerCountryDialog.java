package obvatia.forms.customer;

import obvatia.bl.customer.Country;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JPanel;

/**
 * As its name indicates, this dialog box is used to display the
 * PostalCodeDefinitionsPerCountryTable inside
 */
public class PostalCodeDefinitionsPerCountryDialog extends ABSSimpleDialog {
    /**
     * Dialog that hosts a PostalCodeDefinitionsPerCountryTable for one country and shows itself as
     * soon as it is built.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Country_Res");
    PostalCodeDefinitionsPerCountryTable postalCodeDefinitionsPerCountryTable;
    JABSPresentationObject parentDataEntryForm;
    Country country;

    /**
     * Constructor
     */
    public PostalCodeDefinitionsPerCountryDialog() {
        // Without a country or parent form the table treats the user as read-only, since access
        // level 1 is used when no parent form is given.
        this(MainFrame.getInstance(), null, null);
    }

    /**
     * Constructor
     *
     * @param frame The parent frame.
     * @param country The country from where this form was opened.
     * @param parentDataEntryForm The form from where this form was opened
     */
    public PostalCodeDefinitionsPerCountryDialog(Frame frame, Country country, JABSPresentationObject parentDataEntryForm) {
        super(frame);
        this.parentDataEntryForm = parentDataEntryForm;
        this.country = country;
        // A failure in jbInit is only printed; the dialog is still packed and shown.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        pack();
        centerDialog();
        // setVisible is called last so the dialog is fully laid out and centred before it appears.
        this.setVisible(true);
    }

    /**
     * Initialize all the objects in the JPanel.
     *
     * @throws Exception Undetermined.
     */
    @Override
    public void jbInit() throws Exception {
        super.jbInit();
        setTitleDialog(res.getString("postalCodeDefinitionsPerCountryTitle"));

        // Declare all the new components
        ABSGridBagPanel northPanel = new ABSGridBagPanel();
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(northPanel, BorderLayout.NORTH);

        postalCodeDefinitionsPerCountryTable = new PostalCodeDefinitionsPerCountryTable((Frame) getParent(), parentDataEntryForm);
        postalCodeDefinitionsPerCountryTable.setCountry(country);
        postalCodeDefinitionsPerCountryTable.setPreferredSize(new Dimension(500, 300));
        // Sorting is turned off, so view rows and model rows stay in the same order.
        postalCodeDefinitionsPerCountryTable.getTable().setSortingAllowed(false);

        JPanel panel2 = new JPanel(new BorderLayout());
        panel2.add(panel, BorderLayout.NORTH);
        panel2.add(postalCodeDefinitionsPerCountryTable, BorderLayout.CENTER);
        getContentPane().add(panel2, BorderLayout.CENTER);
    }

    /**
     * Sets the country.
     *
     * @param country The country.
     */
    public void setCountry(Country country) {
        this.country = country;
        postalCodeDefinitionsPerCountryTable.setCountry(country);
    }

    /**
     * Checks if this form can be closed.
     *
     * @return True if all is good, false otherwise.
     */
    @Override
    public boolean actionsBeforeClosing() {
        // Closing is refused while the table's data entry dialog cannot be closed.
        return postalCodeDefinitionsPerCountryTable.actionCloseDataEntryDialog();
    }

    /**
     * Repopulates the table.
     */
    public void repopulateTable() {
        postalCodeDefinitionsPerCountryTable.populate();

    }
}
