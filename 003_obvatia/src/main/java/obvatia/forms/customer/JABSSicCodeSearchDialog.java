/*
 * Provides the lookup dialog for SIC codes, where the user picks a search column (description or
 * code) and a matching mode (contains or starts-with) and types a value. The paired search field
 * supplies the column names, the property-name mapping and the fading label text. The user's
 * choices become a SelectionCriteria for the query. saveUserSelections and
 * mapSelectionCriteriaToScreen store those choices and put them back on screen. prevIdx, the
 * option group and the two text fields are shared state: whenever the option or column changes,
 * the fields are cleared, enabled and given an input mode to match.
 */
package obvatia.forms.customer;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JABSSicCodeSearchDialog extends JABSExclusiveSearchDialog implements ListSelectionListener
{

    private ABSResourceBundle res;
    protected ABSRBBtnGroup rbSelectOption;
	/**
	 * Index of the last search column whose input mode was applied. It starts at -2, which no
	 * selection index (not even -1 for an empty selection) can equal, so the first check always
	 * runs.
	 */
	int prevIdx=-2;

    public JABSSicCodeSearchDialog (JABSSearchField searchField)
    {
        this(searchField, null );
    }

    public JABSSicCodeSearchDialog (JABSSearchField searchField, JFrame frame)
    {
        super(searchField, frame);
    }

    public void valueChanged (ListSelectionEvent e)
    {
        // Skips intermediate events during a drag, so the label and input mode are updated once
        // per final selection.
        if (e.getValueIsAdjusting())
        {
            return;
        }
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if ( !lsm.isSelectionEmpty() )
        {
            Object obj = columnSelectionList.getModel().getElementAt(lsm.getMinSelectionIndex());
            // Puts the selected column name after the field's fading label text with a space, e.g.
            // label text plus " " plus the description entry.
            lblFadding.setText( searchField.getFaddingLabelText() .concat((" " + ((String)obj)))  );
        }
		checkInputMethod(lsm);
    }

    /*
		Adjusts the input method of the text fields only when the selected search column changes.
	 */

	private void checkInputMethod(ListSelectionModel lsm) 
	{
		// Returns early so that reselecting the same column keeps the current input mode and text.
		if (lsm.getMinSelectionIndex() == prevIdx)
		{
			return;
		}
		prevIdx=lsm.getMinSelectionIndex();
		checkInputMethod(lsm.getMinSelectionIndex());
	}

	protected void configureTable()
	{
		// Makes the results table sort by its first column.
		tblSearchResults.addSortCriteria( 0, true, false);
	}

	private void checkInputMethod(int listIndex) 
	{
		// Index 2 turns on digits-only, non-uppercase input. Re-setting the current text runs it
		// through the new rules. Any other index makes both fields uppercase, with all characters
		// allowed.
		if (listIndex == 2)
		{
			txtStartsWith.setAllowOnlyDigits(true);
			txtStartsWith.setUppercase(false);
			txtStartsWith.setText(txtStartsWith.getText());

			txtContains.setAllowOnlyDigits(true);
			txtContains.setUppercase(false);
			txtContains.setText(txtContains.getText());
		}
		else
		{
			txtStartsWith.setAllowOnlyDigits(false);
			txtStartsWith.setUppercase(true);

			txtContains.setAllowOnlyDigits(false);
			txtContains.setUppercase(true);
		}
    }

    public void initialiseInputControls ()
    {
        // The superclass setup runs first, so the list and its models exist before they are
        // wrapped and sized here.
        super.initialiseInputControls();

        // The bundle must be loaded before SearchOptionCmbModel is built, because that inner class
        // reads its labels from res.
        res = ABSResourceBundle.getBundle("SicCode_Res");
        rbSelectOption = new SearchOptionCmbModel().createABSRBBtnGroup();

        initialiseInputControls2();
        rbSelectOption.addPropertyChangeListener(new MyRBChangeListener());
        // Starts in the mode whose option text is lblContains (value 12), so txtContains is the
        // field that gets enabled.
        rbSelectOption.setSelectedValue(12);

        selectionListDimension = getSelectionListDimension(columnSelectionModel );
        Dimension newDim2 = new Dimension( 130, 57);
        // Replaces the scroll pane built in initialiseInputControls2 with one of a fixed 130x57
        // size.
        scrollPane = new JScrollPane( columnSelectionList);
        scrollPane.setPreferredSize(newDim2);
        scrollPane.setMinimumSize(newDim2);
        scrollPane.getViewport().setBackground( columnSelectionList.getBackground());
        scrollPane.getViewport().add(columnSelectionList, null);

        columnSelectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        columnSelectionList.setSelectedIndex(0);

        jScrollPane1.setPreferredSize(ABSGridBagPanel.HUGE_3_FIELD);

        // Brings the fields' enabled state in line with the starting option, since the listener
        // may not have fired for the first selection.
        checkSelectOption();
    }

    private class MyRBChangeListener implements PropertyChangeListener
    {
        public void propertyChange (PropertyChangeEvent evt)
        {
            // Any property change on the group counts as a changed selection. Only a change from
            // rbSelectOption re-enables the fields.
            setSelectionChanged(true);
            if (evt.getSource() == rbSelectOption)
            {
                checkSelectOption();
            }
        }
    }

    /**
     * Builds the column-list scroll pane and both text fields, and must run before anything that
     * reads txtContains or txtStartsWith. Pressing Enter in either field starts a search. Every
     * key release is consumed.
     */
    public void initialiseInputControls2 ()
    {
        selectionListDimension = getSelectionListDimension(columnSelectionModel );
        scrollPane = new JScrollPane( columnSelectionList);
        scrollPane.setPreferredSize(selectionListDimension);
        scrollPane.setMinimumSize(selectionListDimension);
        scrollPane.getViewport().setBackground( columnSelectionList.getBackground());
        scrollPane.getViewport().add(columnSelectionList, null);
        columnSelectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        columnSelectionList.setSelectedIndex(0);

        txtContains = new JABSStringTextField();
        txtContains.setUppercase(true);
        txtContains.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtContains.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtContains.addKeyListener(new KeyAdapter()
        {
            public void keyReleased (KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    btnFind_actionPerformed();
                }
                e.consume();
            }
        });

        txtStartsWith = new JABSStringTextField();
        txtStartsWith.setUppercase(true);
        txtStartsWith.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtStartsWith.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Starts disabled because the default option (12) uses txtContains.
        txtStartsWith.setEnabled(false);
        txtStartsWith.addKeyListener(new KeyAdapter()
        {
            public void keyReleased (KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    btnFind_actionPerformed();
                }

                e.consume();
            }
        });

    }

    public void paint_searchDialog()
    {
        // Row 1 holds the lblContains button (value 12) with txtContains. index++ then moves to
        // row 2 for the lblStartsWith button (value 11) with txtStartsWith.
        int index=1;
        myPanel.addComponent(scrollPane,index,1,2,3, GridBagConstraints.WEST,GridBagConstraints.BOTH);

        myPanel.addComponent(rbSelectOption,index,2);
        myPanel.addComponent(rbSelectOption.getRBButton(12),index,3,1,1);
        myPanel.addComponent(txtContains,index++,4,1,1);
        myPanel.addComponent(rbSelectOption.getRBButton(11),index,3,1,1);
        myPanel.addComponent(txtStartsWith,index++,4,1,1);

    	JPanel btnPanel=new JPanel(new BorderLayout());
   	    btnPanel.add(find_stop_Panel,BorderLayout.NORTH);
   	    btnPanel.add(btnReload,BorderLayout.SOUTH);
        myPanel.addFilledComponent(btnPanel,1,5,2,3,1);
    }

    public SelectionCriteria createSelectionCriteria()
    {
        // Starts from a copy of the field's extra criteria, so adding a condition leaves the
        // field's own criteria unchanged.
        SelectionCriteria sc = null;

        if (searchField.getAdditionalSelectionCriteria() != null)
        {
            sc =(SelectionCriteria)searchField.getAdditionalSelectionCriteria().makeCopy();
        }

        if (sc == null)
        {
            sc = new SelectionCriteria();
        }

        String value=null;
        // Reads only the text field that belongs to the active option. For any other option value,
        // no condition is added.
        switch (rbSelectOption.getSelectedValue())
        {

            case 11:
                {
                    value=txtStartsWith.getText();
                    break;
                }
            case 12:
                {
                    value=txtContains.getText();
                    break;
                }
            default:
                {
                    break;
                }
        }
        JABSSicCodeSearchField sf = (JABSSicCodeSearchField)searchField;
        if (value != null)
        {
            // getPropertyNameForListIndex accepts only indexes 0 and 1 and throws
            // IllegalArgumentException for anything else, including -1 when no column is selected.
            String field = sf.getPropertyNameForListIndex(columnSelectionList.getSelectedIndex()) ;
            sc.addCondition(field, rbSelectOption.getSelectedValue(), value, 9);
        }
        return sc;
    }

    protected void saveUserSelections()
    {
        // Writes three conditions under fixed keys (option value, entered text, column index),
        // which mapSelectionCriteriaToScreen reads back.
        defaultSelectionCriteria = new SelectionCriteria();
        defaultSelectionCriteria.addCondition("rbSelectOption", 1, Integer.valueOf(rbSelectOption.getSelectedValue()), 9);
        String value = null;
        switch (rbSelectOption.getSelectedValue())
        {
            case 11:
                {
                    value=txtStartsWith.getText();
                    break;
                }
            case 12:
                {
                    value=txtContains.getText();
                    break;
                }
            default:
                {
                    break;
                }

        }
        defaultSelectionCriteria.addCondition("rbSelectOptionValue", 1, value, 9);
        defaultSelectionCriteria.addCondition("columnSelectionList", 1, Integer.valueOf(columnSelectionList.getSelectedIndex()), 9);
    }

    protected void mapSelectionCriteriaToScreen()
    {
        // With no saved criteria, or none containing conditions, the screen keeps its defaults.
        if (defaultSelectionCriteria == null)
        {
            return;
        }

        if (defaultSelectionCriteria.getConditions() == null || defaultSelectionCriteria.getConditions().size() == 0)
        {
            return;
        }

        SelectionCriteria.ConditionObject co = null;
        co =  defaultSelectionCriteria.getConditionForField("rbSelectOption");
        if (co != null)
        {
            rbSelectOption.setSelectedValue(((Integer)co.value).intValue());
        }
		// checkSelectOption clears both fields. It has to run before the saved text is restored,
		// or that text would be wiped.
		checkSelectOption();

		co =  defaultSelectionCriteria.getConditionForField("rbSelectOptionValue");
		if (co != null)
		{
			switch (rbSelectOption.getSelectedValue())
			{
				case 11:
					{
						txtStartsWith.setText( (String)co.value);
						break;
					}
				case 12:
					{
						txtContains.setText( (String)co.value);
						break;
					}
			}
		}

		co = defaultSelectionCriteria.getConditionForField("columnSelectionList");
		if (co != null)
		{
			columnSelectionList.setSelectedIndex( ((Integer)co.value).intValue()  );
		}
		// Applies the input mode for the restored column directly. This bypasses the prevIdx
		// check, so it runs even when the column did not change.
		checkInputMethod(columnSelectionList.getMinSelectionIndex());
	}

	private void checkSelectOption() 
	{
		// Both fields are always cleared. Only options 11 and 12 change which field is enabled.
		// Other values leave the enabled states as they were.
		txtStartsWith.clearField();
		txtContains.clearField();
		switch (rbSelectOption.getSelectedValue())
		{
			case 11:
				{
					txtStartsWith.setEnabled(true);
					txtContains.setEnabled(false);
					break;
				}
			case 12:
				{
					txtStartsWith.setEnabled(false);
					txtContains.setEnabled(true);
					break;
				}
		}
    }

    /**
     * An inner class because it reads the dialog's res. It maps option value 12 to the lblContains
     * text and 11 to the lblStartsWith text, in that display order.
     */
    public class SearchOptionCmbModel extends ABSRBBtnGroupModel
    {
        public SearchOptionCmbModel ()
        {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 12;
            optionText[0] = res.getString("lblContains");
            optionValues[1] = 11;
            optionText[1] = res.getString("lblStartsWith");
        }
    }

}
