package obvatia.forms.ts.components;

import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSScrollTablePane;
import obvatia.swing.JABSTablePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollBar;
import javax.swing.UIManager;

/**
 * Table panel sized for time station clients.
 */

public abstract class JABSTablePanelTS extends JABSTablePanel {

  /** The Constant PREFERRED_SIZE. */
  private static final Dimension PREFERRED_SIZE = new Dimension(954, 360);

  /**
   * The Constant SCROLLBAR_PREFERRED_SIZE.
   */
  private static final Dimension SCROLLBAR_PREFERRED_SIZE = new Dimension(60, 0);

  /** The Constant ROW_HEIGHT. */
  private static final int ROW_HEIGHT = 60;

  /**
   * Instantiates a new JABS table panel TS.
   *
   * @param master - true if this table will be a master table
   *        (FALSE if this table will present details only (from another
   *        masterTable))
   * @param config - table configuration
   */
  public JABSTablePanelTS(boolean master, int config) {
    super(master, config);
    // set row height to the needed for time station
    table.setRowHeight(ROW_HEIGHT);

    // The table does not take focus, so keyboard focus stays on the input fields.
    table.setFocusable(false);
    table.setRowSelectionAllowed(true);

    // No row is selected after populate; SearchInscannedCustomersTable.getCustomerInfo then
    // returns null until the user picks one.
    setSelectFirstLineAfterPopulate(false);

    setPreferredSize(PREFERRED_SIZE);
    // The minimum is the same as the preferred size, so layouts cannot shrink the table below 954
    // by 360.
    setMinimumSize(PREFERRED_SIZE);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  protected void jbInit() {
    // This replaces the parent layout with just the scroll pane; titleLabel is created but not
    // added.
    titleLabel = new JABSFaddingLabel(title, UIManager.getFont("FaddingLabel.font"));
    setLayout(new BorderLayout());

    JABSScrollTablePane scrollPane = new JABSScrollTablePane(table);

    JScrollBar scrollBar = scrollPane.getVerticalScrollBar();

    // set the scrollbar UI and set it to required width
    scrollBar.setUI(new TSAbsScrollBarUI());
    // The 60 pixel width matches ROW_HEIGHT, giving a scrollbar wide enough to use by touch.
    scrollBar.setPreferredSize(SCROLLBAR_PREFERRED_SIZE);

    add(scrollPane, BorderLayout.CENTER);
  }
}
