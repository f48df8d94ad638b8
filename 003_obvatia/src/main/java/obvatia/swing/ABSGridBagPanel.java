package obvatia.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel based on a GridBagLayout with helpers to add components.
 */
public class ABSGridBagPanel extends JPanel {
	private GridBagConstraints constraints;
	
	/**
	 * Height in pixels for single-line fields; DEFAULT_HEIGHT_TS is the taller height used by the
	 * TOUCH sizes and HUGE_11_FIELD.
	 */
	public final static int DEFAULT_HEIGHT = 19;
	public final static int DEFAULT_HEIGHT_TS = 31;
	
	/**
	 * Shared width and height presets for components. The non-final ones are reset in
	 * restoreDimensions, so changes made to them last only until the next panel is constructed.
	 */
	public static Dimension TINY_FIELD = new Dimension(50, DEFAULT_HEIGHT);
	public static Dimension TINY_2_FIELD = new Dimension(30, DEFAULT_HEIGHT);
	public static Dimension TINY_3_FIELD = new Dimension(20, DEFAULT_HEIGHT);
	public static Dimension SHORT_FIELD = new Dimension(100, DEFAULT_HEIGHT);
	public static Dimension SHORT_2_FIELD = new Dimension(70, DEFAULT_HEIGHT);
	public static Dimension SHORT_3_FIELD = new Dimension(80, DEFAULT_HEIGHT);
	public static Dimension SHORT_4_FIELD = new Dimension(110, DEFAULT_HEIGHT);
	public final static Dimension SHORT_5_FIELD = new Dimension(120, DEFAULT_HEIGHT);
	public final static Dimension SHORT_6_FIELD = new Dimension(90, DEFAULT_HEIGHT);
	public static Dimension DATE_FIELD = new Dimension(100, DEFAULT_HEIGHT);
	public static Dimension SPIN_FIELD = new Dimension(50, DEFAULT_HEIGHT);
	public static Dimension MEDIUM_FIELD = new Dimension(150, DEFAULT_HEIGHT);
	public static Dimension MEDIUM_2_FIELD = new Dimension(200, DEFAULT_HEIGHT);
	public static Dimension MEDIUM_3_FIELD = new Dimension(155, DEFAULT_HEIGHT);
	public final static Dimension MEDIUM_6_FIELD = new Dimension(145, DEFAULT_HEIGHT);
	public final static Dimension MEDIUM_4_FIELD = new Dimension(240, DEFAULT_HEIGHT);
	public final static Dimension MEDIUM_5_FIELD = new Dimension(158, DEFAULT_HEIGHT);
	public static Dimension LONG_FIELD = new Dimension(275, DEFAULT_HEIGHT);
	public static Dimension LONG_2_FIELD = new Dimension(375, DEFAULT_HEIGHT);
	public static Dimension LONG_3_FIELD = new Dimension(300, DEFAULT_HEIGHT);
	public final static Dimension LONG_3_FIELD_ = new Dimension(295, DEFAULT_HEIGHT);
	public final static Dimension LONG_4_FIELD = new Dimension(320, DEFAULT_HEIGHT);
	public final static Dimension LONG_5_FIELD = new Dimension(500, DEFAULT_HEIGHT);
	public final static Dimension LONG_10_FIELD = new Dimension(1000, DEFAULT_HEIGHT);
	
	public static Dimension DUMMY_FIELD = new Dimension(5, 5);
	
	public static Dimension HUGE_FIELD = new Dimension(240, 80);
	public static Dimension HUGE_2_FIELD = new Dimension(375, 120);
	public static Dimension HUGE_3_FIELD = new Dimension(400, 200);
	public static Dimension HUGE_4_FIELD = new Dimension(400, 100);
	public static Dimension HUGE_5_FIELD = new Dimension(400, 300);
	public static Dimension HUGE_6_FIELD = new Dimension(350, 140);
	public static Dimension HUGE_7_FIELD = new Dimension(400, 400);
	public static Dimension HUGE_8_FIELD = new Dimension(400, 320);
	public final static Dimension HUGE_9_FIELD = new Dimension(240, 45);
	public final static Dimension HUGE_10_FIELD = new Dimension(350, 80);
	public final static Dimension HUGE_11_FIELD = new Dimension(100, DEFAULT_HEIGHT_TS);
	public final static Dimension HUGE_12_FIELD = new Dimension(500, 400);

	public static Dimension TOUCH_FIELD = new Dimension(50, DEFAULT_HEIGHT_TS);
	public static Dimension TOUCH_2_FIELD = new Dimension(370, DEFAULT_HEIGHT_TS);
	public static Dimension LONG_AND_WIDE_FIELD = new Dimension(375, 44);

	public static Dimension DIMENSION_25 = new Dimension(25, DEFAULT_HEIGHT);
	public static Dimension DIMENSION_30 = new Dimension(30, DEFAULT_HEIGHT);
	public static Dimension DIMENSION_40 = new Dimension(40, DEFAULT_HEIGHT);
	public static Dimension DIMENSION_43 = new Dimension(43, DEFAULT_HEIGHT);
	public final static Dimension DIMENSION_55 = new Dimension(55, DEFAULT_HEIGHT);
	public static Dimension DIMENSION_65 = new Dimension(65, DEFAULT_HEIGHT);
	public static Dimension DIMENSION_140 = new Dimension(140, DEFAULT_HEIGHT);
	public static Dimension DIMENSION_170 = new Dimension(170, DEFAULT_HEIGHT);
	public static Dimension DIMENSION_235 = new Dimension(235, DEFAULT_HEIGHT);
	public final static Dimension DIMENSION_250 = new Dimension(250, DEFAULT_HEIGHT);
	public static Dimension DIMENSION_310 = new Dimension(310, DEFAULT_HEIGHT);
	public static Dimension DIMENSION_318 = new Dimension(318, DEFAULT_HEIGHT);

	public final static Dimension DIMENSION_520 = new Dimension(520, DEFAULT_HEIGHT);
	public final static Dimension DIMENSION_600 = new Dimension(600, DEFAULT_HEIGHT);
	public static Dimension DIMENSION_800 = new Dimension(800, DEFAULT_HEIGHT);
	
	private final static int C_HORZ = GridBagConstraints.HORIZONTAL;
	private final static int C_NONE = GridBagConstraints.NONE;	
	private final static int C_WEST = GridBagConstraints.WEST;
	
	private final static int C_WIDTH = 1;
	private final static int C_HEIGHT = 1;
	/**
	 * Holds the most recently added component and is updated by every add overload.
	 */
	private Component lastComponent = null;
	
	/**
	 * Constructs a ABSGridBagPanel.  Creates a GridBagLayout and
	 * GridBagConstraints.
	 */
	public ABSGridBagPanel() {
		// Default gap of 2 pixels on every side of each component.
		this(new Insets(2, 2, 2, 2));
	}	
	/**
	 * Constructs a ABSGridBagPanel.  Creates a GridBagLayout and
	 * GridBagConstraints.
	 */
	public ABSGridBagPanel(Insets insets) {
		super(new GridBagLayout());
		constraints = new GridBagConstraints();	
		// WEST anchor and the given insets are the defaults for components added without their own
		// values.
		constraints.anchor = C_WEST;
		constraints.insets = insets;
	//
	// Restore dimension for maximization
	//
	restoreDimensions();
	}
	/**
	 * Restore static dimensions for maximization
	 */
	private void restoreDimensions() {
		TINY_FIELD = new Dimension(50, DEFAULT_HEIGHT);
		TINY_2_FIELD = new Dimension(30, DEFAULT_HEIGHT);
		TINY_3_FIELD = new Dimension(20, DEFAULT_HEIGHT);
		SHORT_FIELD = new Dimension(100, DEFAULT_HEIGHT);
		SHORT_2_FIELD = new Dimension(70, DEFAULT_HEIGHT);
		SHORT_3_FIELD = new Dimension(80, DEFAULT_HEIGHT);
		SHORT_4_FIELD = new Dimension(110, DEFAULT_HEIGHT);
		DATE_FIELD = new Dimension(100, DEFAULT_HEIGHT);
		SPIN_FIELD = new Dimension(50, DEFAULT_HEIGHT);
		MEDIUM_FIELD = new Dimension(150, DEFAULT_HEIGHT);
		MEDIUM_2_FIELD = new Dimension(200, DEFAULT_HEIGHT);
		MEDIUM_3_FIELD = new Dimension(155, DEFAULT_HEIGHT);
		LONG_FIELD = new Dimension(275, DEFAULT_HEIGHT);
		LONG_2_FIELD = new Dimension(375, DEFAULT_HEIGHT);
		LONG_3_FIELD = new Dimension(300, DEFAULT_HEIGHT);
		DUMMY_FIELD = new Dimension(5, 5);
		HUGE_FIELD = new Dimension(240, 80);
		HUGE_2_FIELD = new Dimension(375, 120);
		HUGE_3_FIELD = new Dimension(400, 200);
		HUGE_4_FIELD = new Dimension(400, 100);
		HUGE_5_FIELD = new Dimension(400, 300);
		HUGE_6_FIELD = new Dimension(350, 140);
		HUGE_7_FIELD = new Dimension(400, 400);
		HUGE_8_FIELD = new Dimension(400, 320);

		TOUCH_FIELD = new Dimension(50, DEFAULT_HEIGHT_TS);
		TOUCH_2_FIELD = new Dimension(370, DEFAULT_HEIGHT_TS);

		LONG_AND_WIDE_FIELD = new Dimension(375, 44);
		DIMENSION_800 = new Dimension(800, DEFAULT_HEIGHT);

		DIMENSION_25 = new Dimension(25, DEFAULT_HEIGHT);
		DIMENSION_30 = new Dimension(30, DEFAULT_HEIGHT);
		DIMENSION_40 = new Dimension(40, DEFAULT_HEIGHT);
		DIMENSION_43 = new Dimension(43, DEFAULT_HEIGHT);
		DIMENSION_65 = new Dimension(65, DEFAULT_HEIGHT);
		DIMENSION_140 = new Dimension(140, DEFAULT_HEIGHT);
		DIMENSION_170 = new Dimension(170, DEFAULT_HEIGHT);
		DIMENSION_235 = new Dimension(235, DEFAULT_HEIGHT);
		DIMENSION_310 = new Dimension(310, DEFAULT_HEIGHT);
		DIMENSION_318 = new Dimension(318, DEFAULT_HEIGHT);
	}
	/**
	 * Adds the specified component to the layout, using the specified
	 * column and row with unitary dimension.
	 * @param comp the component to be added.
	 * @param row the row.
	 * @param col the column.
	 */
	public void addComponent(Component comp, int row, int col) {
		addComponent(comp, row, col, C_WIDTH, C_HEIGHT, C_WEST, C_NONE);
	}	
	/**
	 * Adds the specified component to the layout, using the specified
	 * column and row with specified dimension.
	 * @param comp the component to be added.
	 * @param row the row.
	 * @param col the column.
	 * @param width the width.
	 * @param height the height.
	 */
	public void addComponent(Component comp, int row, int col, int width, int height) {
		addComponent(comp, row, col, width, height, C_WEST, C_NONE);
	}	
	/**
	 * Adds the specified component to the layout, using the specified
	 * column, row and anchor.
	 * @param comp the component to be added.
	 * @param row the row.
	 * @param col the column.
	 * @param anchor  the conditional that is used to determine how to
	 * deal with extra space in a container
	 */
	public void addAnchoredComponent(Component comp, int row, int col, int anchor) {
		addComponent(comp, row, col, C_WIDTH, C_HEIGHT, anchor, C_NONE);
	}	
	/**
	 * Adds the specified component to the layout, using the specified
	 * column, row and anchor with specified width and height.
	 * @param comp the component to be added.
	 * @param row the row.
	 * @param col the column.
	 * @param width the width.
	 * @param height the height.
	 * @param anchor  the conditional that is used to determine how to
	 * deal with extra space in a container
	 */
	public void addAnchoredComponent(Component comp, int row, int col, int width, int height, int anchor) {
		addComponent(comp, row, col, width, height, anchor, C_NONE);
	}	
	/**
	 * Adds the specified component to the layout, using the specified
	 * column and row, filled horizontally.
	 * @param comp the component to be added.
	 * @param row the row.
	 * @param col the column.
	 */
	public void addFilledComponent(Component comp, int row, int col) {
		addComponent(comp, row, col, C_WIDTH, C_HEIGHT, C_WEST, C_HORZ);
	}	
	/**
	 * Adds the specified component to the layout, using the specified
	 * column, row and fill.
	 * @param comp the component to be added.
	 * @param row the row.
	 * @param col the column.
	 * @param fill the fill.
	 */
	public void addFilledComponent(Component comp, int row, int col, int fill) {
		addComponent(comp, row, col, C_WIDTH, C_HEIGHT, C_WEST, fill);
	}	
	/**
	 * Adds the specified component to the layout, using the specified
	 * column, row, width, height and fill.
	 * @param comp the component to be added.
	 * @param row the row.
	 * @param col the column.
	 * @param width the width.
	 * @param height the height.
	 * @param fill the fill.
	 */
	public void addFilledComponent(Component comp, int row, int col, int width, int height, int fill) {
		addComponent(comp, row, col, width, height, C_WEST, fill);
	}
	/**
	 * Adds the specified component to the layout, using the specified
	 * column, row, width, height, fill and insets
	 * @param comp the component to be added.
	 * @param row the row.
	 * @param col the column.
	 * @param width the width.
	 * @param height the height.
	 * @param fill the fill.
	 * @param newInsets the insets used for this component.
	 */
	public void addFilledComponent(Component comp, int row, int col, int width, int height, int fill, Insets newInsets) {
		// Weights follow the same span and fill rule as the anchored overload; the anchor is
		// always WEST here.
		double weightx = 0.0;
		double weighty = 0.0;
		if (width>1) weightx=1.0;
		if (height>1) weighty=1.0;
		switch(fill) {
			case GridBagConstraints.NONE: weightx=0.0; weighty=0.0; break;
		case GridBagConstraints.HORIZONTAL: weighty=0.0; break;
		case GridBagConstraints.VERTICAL: weightx=0.0; break;
		}
		addComponent(comp, row, col, width, height, C_WEST, fill, weightx, weighty, newInsets);
	}
	/**
	 * Adds the specified component to the layout, using the specified
	 * column, row, width, height, anchor and fill.
	 * @param comp the component to be added.
	 * @param row the row.
	 * @param col the column.
	 * @param width the width.
	 * @param height the height.
	 * @param anchor  the conditional that is used to determine how to
	 * deal with extra space in a container
	 * @param fill the fill.
	 */
	public void addComponent(Component comp, int row, int col, int width, int height, int anchor, int fill) {
		// A component gets weight 1.0 on an axis only when it spans more than one cell there; the
		// fill then clears the weight on any axis it does not stretch. For example width 3, height
		// 1, fill HORIZONTAL gives weightx 1.0 and weighty 0.0, while fill NONE always gives 0.0
		// for both.
		double weightx = 0.0;
		double weighty = 0.0;
		if (width>1) weightx=1.0;
		if (height>1) weighty=1.0;
		switch(fill) {
			case GridBagConstraints.NONE: weightx=0.0; weighty=0.0; break;
		case GridBagConstraints.HORIZONTAL: weighty=0.0; break;
		case GridBagConstraints.VERTICAL: weightx=0.0; break;
		}
		addComponent(comp, row, col, width, height, anchor, fill, weightx, weighty);
	}
	/**
	 * Adds the specified component to the layout, using the specified
	 * column, row, width, height, anchor, fill and weights.
	 * @param comp the component to be added.
	 * @param row the row.
	 * @param col the column.
	 * @param width the width.
	 * @param height the height.
	 * @param anchor  the conditional that is used to determine how to
	 * deal with extra space in a container
	 * @param fill the fill.
	 * @param weightx the horizontal weight.
	 * @param weighty the vertical weight.
	 */
	public void addComponent(Component comp, int row, int col, int width, int height, int anchor, int fill, double weightx, double weighty) {
		// The constraints object is shared and reused, so every field that matters is overwritten
		// on each add; GridBagLayout copies the constraints when the component is added, so later
		// changes do not affect components already placed.
		constraints.weightx = weightx;
		constraints.weighty = weighty;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = width;
		constraints.gridheight = height;
		constraints.anchor = anchor;
		constraints.fill = fill;
		// JComponents get their preferred size as minimum size so GridBagLayout does not shrink
		// them below it when the panel is too small; other components only get their current size
		// set to the preferred size.
		if (comp instanceof JComponent) ((JComponent)comp).setMinimumSize(comp.getPreferredSize()); else comp.setSize(comp.getPreferredSize());
		add(comp, constraints);
		lastComponent=comp;
	}
	/**
	 * Adds the specified component to the layout, using the specified
	 * column, row, width, height, anchor, fill and insets.
	 * @param comp the component to be added.
	 * @param row the row.
	 * @param col the column.
	 * @param width the width.
	 * @param height the height.
	 * @param anchor  the conditional that is used to determine how to
	 * deal with extra space in a container
	 * @param fill the fill.
	 * @param newInsets the insets used for this component.
	 */
	public void addComponent(Component comp, int row, int col, int width, int height, int anchor, int fill, Insets newInsets) {
		// The shared constraints object keeps the panel-wide insets, so they are saved here and
		// put back after the add; otherwise this component's insets would leak into every later
		// add.
		Insets saveInsets = constraints.insets;
		// Weights are not reset here, so this overload inherits whatever weightx and weighty the
		// previous add left in the shared constraints.
		constraints.gridx = col; constraints.gridy = row;
		constraints.gridwidth = width; constraints.gridheight = height;
		constraints.anchor=anchor; constraints.fill=fill; constraints.insets=newInsets;		
		if (comp instanceof JComponent) ((JComponent)comp).setMinimumSize(comp.getPreferredSize()); else comp.setSize(comp.getPreferredSize());
		add(comp,constraints);
		constraints.insets=saveInsets;
		lastComponent=comp;
	}
	/**
	 * Adds the specified component to the layout, using the specified
	 * column, row, width, height, anchor, fill, weights and insets.
	 * @param comp the component to be added.
	 * @param row the row.
	 * @param col the column.
	 * @param width the width.
	 * @param height the height.
	 * @param anchor  the conditional that is used to determine how to
	 * deal with extra space in a container
	 * @param fill the fill.
	 * @param weightx the horizontal weight.
	 * @param weighty the vertical weight.
	 * @param newInsets the insets used for this component.
	 */
	public void addComponent(Component comp, int row, int col, int width, int height, int anchor, int fill, double weightx, double weighty, Insets newInsets) {
		// Same save and restore of the panel-wide insets as in the overload without weights.
		Insets saveInsets = constraints.insets;
		constraints.weightx = weightx;
		constraints.weighty = weighty;
		constraints.gridx = col; constraints.gridy = row;
		constraints.gridwidth = width; constraints.gridheight = height;
		constraints.anchor=anchor; constraints.fill=fill; constraints.insets=newInsets;
		if (comp instanceof JComponent) ((JComponent)comp).setMinimumSize(comp.getPreferredSize()); else comp.setSize(comp.getPreferredSize());
		add(comp,constraints);
		constraints.insets=saveInsets;
		lastComponent=comp;
	}
	
}
