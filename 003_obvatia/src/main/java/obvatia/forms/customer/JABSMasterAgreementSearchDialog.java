/*
 * Builds a search dialog for master agreements in which the user picks whether typed text matches
 * the code, description or owner, and can narrow results to one customer. initialiseInputControls
 * creates the controls, restores the last criteria and puts them on screen; paint_searchDialog
 * lays them out. createSelectionCriteria turns the chosen option and the entered text, plus the
 * customer when its checkbox is ticked, into conditions added to the field's additional criteria.
 * The search runs as soon as the result columns are shown.
 */
package obvatia.forms.customer;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class JABSMasterAgreementSearchDialog extends JABSExclusiveSearchDialog
{
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so it is not serialized with the dialog; it is loaded in initialiseInputControls.
     */
    private transient ABSResourceBundle res1;
    /**
     * Enabled only while cbCustomer is ticked.
     */
    private JABSCustomerSearchField srfCustomer;
    protected JABSOptionsComboBox cmbSearchMasterAgreement;
    private JLabel lblContains;
    protected JABSCheckBox cbCustomer;

    /**
     * @param searchField JABSSearchField
     */
    public JABSMasterAgreementSearchDialog(JABSSearchField searchField)
    {
        // Uses no parent frame.
        this(searchField, null);
    }

    /**
     * @param searchField JABSSearchField
     * @param jFrame      JFrame
     */
    public JABSMasterAgreementSearchDialog(JABSSearchField searchField, JFrame jFrame)
    {
        super(searchField, jFrame);
    }

    /**
     * initialiseInputControls
     */
    public void initialiseInputControls()
    {
        res1 = ABSResourceBundle.getBundle("MasterAgreement_Res");

        cmbSearchMasterAgreement = new SearchMasterAgreementCmbModel().createComboBox();
        cmbSearchMasterAgreement.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbSearchMasterAgreement.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Option 0 is the code search, which forces uppercase input; description and owner
                // searches keep the case as typed.
                if(cmbSearchMasterAgreement.getSelectedOption() == 0)
                {
                    txtSearchingFor.setUppercase(true);
                } else
                {
                    txtSearchingFor.setUppercase(false);
                }
            }
        });
        lblContains = new JLabel();
        lblContains.setText(res1.getString("lblContains"));
        lblContains.setName(res1.getString("lblContains"));

        txtSearchingFor = new JABSStringTextField();
        txtSearchingFor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtSearchingFor.setNoOfChars(40);
        txtSearchingFor.setNotNull(false);
        // Uppercase is on from the start; the combo listener switches it when the option changes.
        txtSearchingFor.setUppercase(true);


        cbCustomer = new JABSCheckBox();
        cbCustomer.setText(res1.getString("cbCustomer"));
        cbCustomer.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Ticking or unticking the checkbox enables or disables the customer field to
                // match.
                srfCustomer.setEnabled(cbCustomer.isSelected());
            }
        });
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.setNotNull(true);
        srfCustomer.setEnabled(cbCustomer.isSelected());
        srfCustomer.setFilterForMasterAgreement("filterForMasterAgreement"); // non-empty string ensures that
        // only customers that have a
        // master agreement

        btnFind.setText(res1.getString("btnSearch"));
        jScrollPane1.setPreferredSize(ABSGridBagPanel.HUGE_3_FIELD);

        // The saved criteria must be restored before they are mapped onto the controls, or the
        // screen would show empty values.
        restoreLastSelectionCriteria();
        mapSelectionCriteriaToScreen();
    }

    public void actionsAfterShowColumns()
    {
        // Runs the search right after the columns are shown, without waiting for the Find button.
        launchFinding();
    }

    @Override
    protected void configureTable()
    {
        // Results are sorted by the first column.
        tblSearchResults.addSortCriteria(0, true, false);
    }

    /**
     * paint_searchDialog
     */
    public void paint_searchDialog()
    {
        // The combo, label, text field, checkbox and customer field are grouped in one panel, with
        // the Find button placed beside it.
        ABSGridBagPanel leftPanel = new ABSGridBagPanel();

        leftPanel.addComponent(cmbSearchMasterAgreement, 1, 1, 1, 1);
        leftPanel.addComponent(lblContains, 1, 2, 1, 1);
        leftPanel.addComponent(txtSearchingFor, 1, 3, 1, 1);

        leftPanel.addComponent(cbCustomer, 2, 1, 1, 1);
        leftPanel.addFilledComponent(srfCustomer, 2, 2, 2, 1, GridBagConstraints.BOTH);
        myPanel.addComponent(leftPanel, 1, 1);

        myPanel.addComponent(btnFind, 1, 2, 1, 2);
    }

    /**
     * createSelectionCriteria
     *
     * @return SelectionCriteria
     */
    public SelectionCriteria createSelectionCriteria()
    {
        SelectionCriteria sc = null;
        // Starts from a copy of the search field's additional criteria via makeCopy, or from an
        // empty set when there are none.
        if (searchField.getAdditionalSelectionCriteria() != null)
        {
            sc = (SelectionCriteria) searchField.getAdditionalSelectionCriteria().makeCopy();
        }

        if (sc == null)
        {
            sc = new SelectionCriteria();
        }

        // Empty text adds no text condition; option 0 matches CODE, 1 DESCRIPTION and 2 OWNER, and
        // any other value adds nothing. Example: option 1 with text "north" adds a DESCRIPTION
        // condition for "north".
        if (txtSearchingFor != null && !(("").equals(txtSearchingFor.getText())))
        {
        	if(cmbSearchMasterAgreement.getSelectedOption() == 0) {
	            sc.addCondition("CODE", 1, txtSearchingFor.getText(), 9);
        	}else if(cmbSearchMasterAgreement.getSelectedOption() == 1) {
	            sc.addCondition("DESCRIPTION", 1, txtSearchingFor.getText(), 9);
        	}else if(cmbSearchMasterAgreement.getSelectedOption() == 2) {
	            sc.addCondition("OWNER", 1, txtSearchingFor.getText(), 9);
        	}
        }
        
        // Guards against the controls not yet being built; the customer condition is added only
        // when the box is ticked and a customer is actually selected, using its ID as a Long.
        if(cbCustomer != null && srfCustomer != null)
        {
	        if (cbCustomer.isSelected() && srfCustomer.getSelectedCustomer() != null)
	        {	        
	            sc.addCondition("CUSTOMER_LINK_ID", 1, Long.valueOf(srfCustomer.getSelectedCustomer().getID()), 9);
	        }
        }

        return sc;
    }

    /**
     * Supplies the three search options; each option value equals its array index, which is what
     * the branches in createSelectionCriteria test.
     */
    public static class SearchMasterAgreementCmbModel extends ABSRBBtnGroupModel
    {
        public SearchMasterAgreementCmbModel()
        {
            ABSResourceBundle res = ABSResourceBundle.getBundle("MasterAgreement_Res");
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 0;
            optionText[0] = res.getString("lblCode");
            optionValues[1] = 1;
            optionText[1] = res.getString("lblDescription");
            optionValues[2] = 2;
            optionText[2] = res.getString("lblOwner");
        }
    }
}
