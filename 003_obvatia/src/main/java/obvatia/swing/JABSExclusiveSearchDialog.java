/*
 * Implements a search dialog where the user picks one column from a list and types a value, which
 * becomes a condition on that column's property. init fills and wires the list owned by the search
 * field before handing over to the superclass initialisation. initialiseInputControls builds the
 * list and text box that paint_searchDialog lays out, so columnSelectionList and
 * columnSelectionModel must already be set when either runs. createSelectionCriteria turns the
 * selected row and typed text into a SelectionCriteria. initialiseInputControls2 and
 * addSelectionCriteriaDependingOn2RelationalOp form a second setup, in which a contains or
 * starts-with choice decides the condition.
 */
package obvatia.swing;

import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to its own column list so the fading label names the chosen column.
 */
public class JABSExclusiveSearchDialog extends JABSSearchDialog implements ListSelectionListener {

	/**
	 * Both fields are created only by initialiseInputControls2;
	 * addSelectionCriteriaDependingOn2RelationalOp reads them.
	 */
	protected JABSStringTextField txtContains, txtStartsWith;
    protected ABSRBBtnGroup btnRelationalOp;
	protected JABSStringTextField txtSearchingFor;
	protected JLabel lblStartsWith;

	protected JList columnSelectionList;
	protected DefaultListModel columnSelectionModel;
	protected JScrollPane scrollPane;

	/**
	 * Computed from the list model's size and reused for the scroll pane and for the filler panel
	 * in the layout.
	 */
	protected Dimension selectionListDimension;

	public JABSExclusiveSearchDialog(JABSSearchField parentObject) {
		this(parentObject, null);
	}

	public JABSExclusiveSearchDialog(JABSSearchField parentObject, JFrame frame) {
		super(parentObject, frame);
	}


	/**
	 * Gives 10 for every row, whatever index is passed.
	 */
	public int getMaxLength(int selectionCriteriaRow) {
		return 10;
	};

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Skips interim events while a selection is still being dragged, so the label is rebuilt
		// once per final choice.
		if (e.getValueIsAdjusting()) {
			return;
		}

		ListSelectionModel lsm = (ListSelectionModel) e.getSource();

		if (lsm.isSelectionEmpty()) { //no columns are selected

		} else {
			// The label reads as the field's fading label text, the localized lblOn word, then the
			// column name taken at the lowest selected index, which is the only one under single
			// selection.
			String s = searchField.getFaddingLabelText().concat(" " + res.getString("lblOn") + " ");
			Object obj = columnSelectionList.getModel().getElementAt(lsm.getMinSelectionIndex());
			s = s.concat((String) obj);
			lblFadding.setText(s);
		}
	}

	public JList getList() {
		return columnSelectionList;
	}

	@Override
	public void init() throws Exception {
		((JABSExclusiveSearchField) searchField).addRowsInListModel();
		// The list and model are taken from the search field after addRowsInListModel fills them,
		// and the listener is attached before super.init so the selections made during setup
		// update the label.
		columnSelectionList = searchField.getList();
		columnSelectionModel = searchField.getListModel();

		columnSelectionList.getSelectionModel().addListSelectionListener(this);
		columnSelectionList.setModel(columnSelectionModel);
		super.init();
	}



	protected int getItemLengthToDisplay() {
		return 200;
	}

	@Override
	public boolean isFetchOnePage() {
		return true;
	}

	/**
	 * The width is fixed by getItemLengthToDisplay and the height is 19 pixels per row, so 5 rows
	 * give 200 x 95, and an empty model gives height 0.
	 */
	public Dimension getSelectionListDimension(DefaultListModel model) {
		int listSize = model.getSize();
		return new Dimension(getItemLengthToDisplay(), 19 * listSize);
	}

	@Override
	public void initialiseInputControls() {
		// Loads res here because lblStartsWith below reads its text from it.
		res = ABSResourceBundle.getBundle("Dialog_Res");

		selectionListDimension = getSelectionListDimension(columnSelectionModel);

		scrollPane = new JScrollPane(columnSelectionList);
		scrollPane.setPreferredSize(selectionListDimension);
		scrollPane.setMinimumSize(selectionListDimension);
		scrollPane.getViewport().setBackground(columnSelectionList.getBackground());
		scrollPane.getViewport().add(columnSelectionList, null);

		// Single selection keeps getSelectedIndex pointing at exactly one column, and selecting
		// row 0 gives createSelectionCriteria a column before the user picks one.
		columnSelectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		columnSelectionList.setSelectedIndex(0);

		txtSearchingFor = new JABSStringTextField();
		txtSearchingFor.setPreferredSize(textFieldDimension);
		txtSearchingFor.setMinimumSize(textFieldDimension);
        // Pressing Enter in the text box runs the same search as the Find button.
        txtSearchingFor.addKeyListener(new KeyAdapter() {
           public void keyReleased(KeyEvent e) {
              if (e.getKeyCode() == KeyEvent.VK_ENTER)
            	  btnFind_actionPerformed();
              e.consume();
              }
           });

        lblStartsWith = new JLabel (res.getString("lblStarts_with"));
	}

	/**
	 * Same list setup as initialiseInputControls, but with separate contains and starts-with boxes
	 * chosen by a radio group; it does not load res or create txtSearchingFor.
	 */
	public void initialiseInputControls2() {
		selectionListDimension = getSelectionListDimension(columnSelectionModel);

		scrollPane = new JScrollPane(columnSelectionList);
		scrollPane.setPreferredSize(selectionListDimension);
		scrollPane.setMinimumSize(selectionListDimension);
		scrollPane.getViewport().setBackground(columnSelectionList.getBackground());
		scrollPane.getViewport().add(columnSelectionList, null);

		columnSelectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		columnSelectionList.setSelectedIndex(0);

		txtContains = new JABSStringTextField();
		txtContains.setUppercase(true);
		txtContains.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtContains.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtContains.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER)
                  	  btnFind_actionPerformed();
                    e.consume();
                    }
                 });

		txtStartsWith = new JABSStringTextField();
		txtStartsWith.setUppercase(true);

		txtStartsWith.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtStartsWith.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Starts disabled because option 1, contains, is preselected below, which leaves only
		// txtContains editable.
		txtStartsWith.setEnabled(false);

        txtStartsWith.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
            	if (e.getKeyCode() == KeyEvent.VK_ENTER)
               	  btnFind_actionPerformed();
            	e.consume();
            }
        });


        btnRelationalOp = (new StartsOrContainsRBBtnGroupModel()).createABSRBBtnGroup();
        btnRelationalOp.setSelectedValue(1);

        // The listener swaps which box is enabled whenever the radio selection changes.
        btnRelationalOp.addPropertyChangeListener(new MyPropertyChangeListener());
	}


	@Override
	public void paint_searchDialog() {
		// The empty panel takes the list's size and fills its cells, giving the grid spare room
		// below the input row.
		JPanel dummyPanel = new JPanel();

		dummyPanel.setPreferredSize(selectionListDimension );

		myPanel.addComponent(scrollPane       , 1, 1, 1, 2, GridBagConstraints.WEST, GridBagConstraints.NONE);
		myPanel.addComponent(lblStartsWith    , 1, 2, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
		myPanel.addComponent(txtSearchingFor  , 1, 3, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
		myPanel.addComponent(find_stop_Panel  , 2, 2, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
		myPanel.addComponent(dummyPanel       , 1, 4, 2, 2, GridBagConstraints.EAST, GridBagConstraints.BOTH);
		// Focus goes to the column list so the arrow keys choose a column straight away.
		scrollPane.grabFocus();
		pack();
		setVisible(true);
   }

	/**
	 * Adds nothing when sc is null or the active box is blank; otherwise the upper-cased text goes
	 * on the selected column's property with code 12 for value 1 and code 11 for value 2.
	 */
	protected void addSelectionCriteriaDependingOn2RelationalOp(SelectionCriteria sc) {
		if (sc == null)
			return;
		String columnProperty = ((JABSExclusiveSearchField) searchField).getPropertyNameForListIndex(
				columnSelectionList.getSelectedIndex());

		if (btnRelationalOp.getSelectedValue() == 1			// contains
				&& !txtContains.getText().trim().equals(""))
			sc.addCondition(columnProperty, 12,
					ABSUtil.getUpperValueSpecialCasing(txtContains.getText()), 9);
		else if (btnRelationalOp.getSelectedValue() == 2	// starts with
				&& !txtStartsWith.getText().trim().equals("")) {

			sc.addCondition(columnProperty, 11,
					ABSUtil.getUpperValueSpecialCasing(txtStartsWith.getText()), 9);
		}

	}

	@Override
	public SelectionCriteria createSelectionCriteria() {
		// Starts from makeCopy of the field's additional criteria when there are some, or else
		// from an empty SelectionCriteria.
		SelectionCriteria sc = null;
		if (searchField.getAdditionalSelectionCriteria() != null)
			sc = (SelectionCriteria) searchField.getAdditionalSelectionCriteria().makeCopy();

		if (sc == null)
			sc = new SelectionCriteria();

		// When the field filters by business unit, a condition on the current business unit's ID
		// comes first.
		if (searchField.isFilterForBusinessUnit())
			sc.addCondition("businessunit_id", 1,
					Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);

		String columnProperty = ((JABSExclusiveSearchField) searchField).getPropertyNameForListIndex(
												columnSelectionList.getSelectedIndex());

		// The typed text is passed as entered, with no trimming or case change, even when it is
		// empty.
		sc.addCondition(columnProperty, 11, txtSearchingFor.getText(), 9);

		return sc;
	}


	private class MyPropertyChangeListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {

			// Clears the box that becomes disabled, so only the active box holds text.
			if (evt.getSource() == btnRelationalOp) {

				switch (btnRelationalOp.getSelectedValue()) {
                case 1:	// contains
							txtContains.setEnabled(true);
							txtContains.requestFocus();
							txtStartsWith.setEnabled(false);
							txtStartsWith.setText("");
						break;
                case 2:	// starts with
                          	txtContains.setEnabled(false);
                          	txtStartsWith.setEnabled(true);
						txtStartsWith.requestFocus();
						txtContains.setText("");
					break;
				}
			}
		}
	}

	/**
	 * Option values 1 and 2 must match the values tested in MyPropertyChangeListener and
	 * addSelectionCriteriaDependingOn2RelationalOp; labels come from Product_Res.
	 */
	class StartsOrContainsRBBtnGroupModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
		public StartsOrContainsRBBtnGroupModel(){
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("Contains");

			optionValues[1] =2;
			optionText[1] = res.getString("Starts_With");

		}
	}

}
