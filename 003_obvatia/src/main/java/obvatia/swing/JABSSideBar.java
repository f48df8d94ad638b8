/*
 * Builds a vertical sidebar of stacked entries, JABSSideButton and JABSSearchSideField objects
 * kept in one list. Entries up to the current one sit in a north panel, later ones in a south
 * panel, and the current entry's panel fills a scroll pane between them. Choosing another entry
 * either moves entries across the north/south boundary at once, or, with animation on, puts both
 * content panels and the entries between them on one absolutely positioned strip that a Swing
 * timer slides frame by frame. displayInitialPosition sets the indexes and heights the timer
 * listener reads, and the listener hands over to displayFinalPosition when its frames run out. A
 * popup menu and two listeners switch entries between big and small icons.
 */
package obvatia.swing;

import obvatia.forms.MainFrame;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;

public class JABSSideBar extends JPanel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("MainFrame_Res");
	/**
	 * Mixed list of JABSSideButton and JABSSearchSideField entries; most code treats any entry
	 * that is not a JABSSideButton as a JABSSearchSideField, and an entry's index is its list
	 * position at the time it was added.
	 */
	private ArrayList<Object> buttons = new ArrayList<Object>();
	/**
	 * Index of the entry whose panel is shown in the centre; entries 0..currentButtonIndex sit in
	 * panelNorth and the rest in panelSouth.
	 */
	private int currentButtonIndex;
	/**
	 * Target index of the latest selection; the timer listener and displayFinalPosition read it to
	 * decide the direction and which entries to move.
	 */
	private int pressedButtonIndex;
	public MySideBarPanel currentPanel;
	MySideBarPanel pressedPanel;
	MySideBarPanel panelNorth = new MySideBarPanel();
	MySideBarPanel panelSouth = new MySideBarPanel();
	public JScrollPane scrollPaneCenter = new JScrollPane();
	MySideBarPanel panelIntermediate = new MySideBarPanel();
	/**
	 * Strip placed inside panelIntermediate with absolute layout; during a slide the timer changes
	 * only its location.
	 */
	MySideBarPanel panelMoveble = new MySideBarPanel();
	/**
	 * Scroll pane height captured when a slide starts; it sets both the strip offsets and the
	 * frame count.
	 */
	int centralPanelHeight;
	int intermediateButtonHeight;
	/**
	 * Null when animation has been switched off through setUseAnimation.
	 */
	Timer timer;
	/**
	 * Set when a slide finishes or when a switch is done without animation; startAnimation will
	 * not start the timer while it is true, so the animated path clears it first.
	 */
	boolean frozen = false;
	/**
	 * Starts at -1 so that the first timer tick, which increments it, draws frame 0.
	 */
	int frameNumber = -1;
	int noFrames;
	private boolean bigButtons = true;
	private boolean hasSmallIconsOption = true;
	private JPopupMenu popup;
	private JRadioButtonMenuItem menuItemBig;
	private JRadioButtonMenuItem menuItemSmall;
	private PopupListener popupListener;
	double prevWidth;
	boolean actionClick = false;
	boolean autoscroll;
	int currentSideIconButton = 0;

	// characteristics
	Color color;
	boolean glassSideBar;

	/**
	 * Fallback height used when entry 0 reports height 0, for example before it has been laid out.
	 */
	private static final int defaultButtonHeight = 19;
	/**
	 * Height of entry 0 saved after each switch and used when the current entry's height is 0 at
	 * the start of a slide.
	 */
	private int intermediateButtonHeightPrevious = defaultButtonHeight;

	// control if the component listen or not to timer actions
	private boolean useAnimation;

	/**
	 * useAnimation is set before jbInit because jbInit only creates the timer when it is true.
	 * With noFrames still 0, the first tick of the timer started here only freezes the bar and
	 * calls displayFinalPosition, which returns while currentPanel is null.
	 */
	public JABSSideBar(boolean glassSideBar) {
		super();

		this.glassSideBar = glassSideBar;

		useAnimation = true;

		jbInit();

		startAnimation();

	}

	void jbInit() {
		color = ABSStyleProperties.tableAlternateColor;
		// layouts
		VerticalFlowLayout verticalFlowLayout = new VerticalFlowLayout();
		BorderLayout borderLayoutSideBar = new BorderLayout();

		// setting
		verticalFlowLayout.setHgap(0);
		verticalFlowLayout.setVgap(0);
		panelNorth.setLayout(verticalFlowLayout);
		panelSouth.setLayout(verticalFlowLayout);

		// name
		panelNorth.setName("MySideBarPanel");
		panelSouth.setName("MySideBarPanel");
		scrollPaneCenter.getViewport().setBackground(color);
		scrollPaneCenter.setBorder(null);
		scrollPaneCenter
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// Absolute layout lets the timer place panelMoveble with setLocation without a layout
		// manager moving it back.
		panelIntermediate.setLayout(null); // absolute layout
		panelIntermediate.setBackground(color);
		panelIntermediate.setName("MySideBarPanel");
		panelMoveble.setLayout(null); // absolute layout
		panelMoveble.setBackground(color);
		panelMoveble.setName("MySideBarPanel");

		this.setBorder(BorderFactory.createLineBorder(Color.white, 1));

		// adding
		setLayout(borderLayoutSideBar);
		add(panelNorth, BorderLayout.NORTH);
		add(panelSouth, BorderLayout.SOUTH);
		add(scrollPaneCenter, BorderLayout.CENTER);

		// The timer fires every 1 ms from the first start with no initial delay, and coalescing is
		// off so pending ticks are delivered as separate frames instead of being merged.
		if (useAnimation) {

			timer = new Timer(1, AnimationListener);
			timer.setInitialDelay(0);
			timer.setCoalesce(false);
		}

		scrollPaneCenter.getViewport().setPreferredSize(new Dimension(70, 400));
	}

	/**
	 * Returns the height plus 10 of the next icon button of the current side
	 * button and advances to the following one.
	 * 
	 * @return the size, or 0 if there is no further icon button
	 */
	protected int getCurrentSideIconButtonSize() {
		if (buttons.size() == 0)
			return 0;

		if (buttons.get(currentButtonIndex) instanceof JABSSideButton) {
			JABSSideButton sideButton = (JABSSideButton) buttons
					.get(currentButtonIndex);

			if (sideButton.getIconButtons() != null
					&& sideButton.getIconButtons().size() > currentSideIconButton) {
				// Example: an icon button 48 pixels high yields 58.
				int val = new Double(
						((JABSSideIconButton) sideButton.getIconButtons().get(currentSideIconButton))
								.getSize().getHeight()).intValue();

				// Advancing here makes the next call return the following icon's size.
				// setBigIcons and setSmallIcons set currentSideIconButton back to 0.
				currentSideIconButton++;

				return (val + 10);
			}
		} else {
			JABSSearchSideField sideButton = (JABSSearchSideField) buttons
					.get(currentButtonIndex);

			if (sideButton.getIconButtons() != null
					&& sideButton.getIconButtons().size() > currentSideIconButton) {
				int val = new Double(
						((JABSSideIconButton) sideButton.getIconButtons().get(currentSideIconButton))
								.getSize().getHeight()).intValue();

				currentSideIconButton++;

				return (val + 10);
			}
		}

		return 0;

	}

	/**
	 * Each tick advances frameNumber and moves panelMoveble by twice the intermediate height.
	 * noFrames is centralPanelHeight / (2 * intermediateButtonHeight): a 400-pixel pane and
	 * 20-pixel entries give 10, so frames 0 to 9 move the strip and the tick reaching frame 10
	 * freezes, stops the timer and applies the final layout. When intermediateButtonHeight is 0,
	 * noFrames keeps its previous value.
	 */
	private ActionListener AnimationListener = new ActionListener() {

		@Override
		synchronized public void actionPerformed(ActionEvent e) {
			if (intermediateButtonHeight > 0) {
				noFrames = (centralPanelHeight / (intermediateButtonHeight * 2));
			}
			frameNumber++;
			if (noFrames > 0 && noFrames > frameNumber) {
				if (buttons.get(pressedButtonIndex) instanceof JABSSideButton) {
					// When the pressed entry reports isUp, the strip moves from
					// -centralPanelHeight towards 0 (-400, -360 ... -40 with the numbers above);
					// otherwise it moves from 0 towards -centralPanelHeight (0, -40 ... -360).
					if (((JABSSideButton) buttons.get(pressedButtonIndex))
							.isUp()) {
						panelMoveble.setLocation(
								0,
								(frameNumber * intermediateButtonHeight * 2)
										- centralPanelHeight);
					} else {
						panelMoveble.setLocation(0, -frameNumber
								* intermediateButtonHeight * 2);
					}
				} else {
					if (((JABSSearchSideField) buttons.get(pressedButtonIndex))
							.isUp()) {
						panelMoveble.setLocation(
								0,
								(frameNumber * intermediateButtonHeight * 2)
										- centralPanelHeight);
					} else {
						panelMoveble.setLocation(0, -frameNumber
								* intermediateButtonHeight * 2);
					}
				}
			} else {
				// A noFrames of 0, from a pane shorter than two entries or no known height, ends
				// the slide at the first tick with no visible motion.
				frozen = true;
				stopAnimation();
				displayFinalPosition();
			}
		}

	};

	/**
	 * Registered on each side button by addSideButton; clicks pass through actionClick to
	 * pressedButtonAction.
	 */
	ActionListener actionClickSideButton = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			actionClick(e);
		}

	};

	public void actionClick(ActionEvent e) {
		pressedButtonAction(e);
	}

	/**
	 * Only keyTyped triggers a switch; key press and release are ignored.
	 */
	KeyListener actionKeyEntered = new KeyListener() {

		@Override
		public void keyPressed(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyTyped(KeyEvent e) {
			pressedButtonAction(e);
		}

	};

	/**
	 * The event source is cast to JABSSideButton, so only side buttons start a switch here. It
	 * marks that button pressed and selected, then either sets up the slide or rearranges at once,
	 * and finally resets every other side button's state.
	 */
	private void pressedButtonAction(AWTEvent e) {
		actionClick = true;
		invalidate();
		JABSSideButton justPressedButton = (JABSSideButton) e.getSource();
		// set this as pressed and selected
		justPressedButton.setPressedAndSelectedState();
		if (useAnimation) {
			displayInitialPosition(justPressedButton);
		} else {
			displayFinalPositionNoAnimation(justPressedButton);
			frozen = true;
		}

		resetSideBarOtherBtnStates();

	}

	/**
	 * Starts the timer only if animation is on, the bar is not frozen and the timer is idle, so
	 * repeated calls do not restart a running slide.
	 */
	private synchronized void startAnimation() {
		if (useAnimation && !frozen && !timer.isRunning())
			timer.start();
	}

	private synchronized void stopAnimation() {
		if (useAnimation && timer.isRunning())
			timer.stop();
	}

	/**
	 * When turning animation off, stopAnimation runs before useAnimation changes, because
	 * stopAnimation checks useAnimation and would otherwise leave the timer running; the listener
	 * is then removed and the timer dropped. Turning it on again builds a new 1 ms timer.
	 */
	public synchronized void setUseAnimation(boolean animation) {
		if (animation && timer == null) {

			timer = new Timer(1, AnimationListener);
			timer.setInitialDelay(0);
			timer.setCoalesce(false);
		}

		if (!animation && timer != null) {
			stopAnimation();
			timer.removeActionListener(AnimationListener);
			timer = null;
		}

		useAnimation = animation;
	}

	/**
	 * Does nothing while animation is on. Otherwise it shows the pressed entry's panel straight
	 * away and moves the entries between the old and new index across the north/south boundary.
	 */
	private synchronized void displayFinalPositionNoAnimation(
			JABSSideButton justPressedButton) {
		if (useAnimation)
			return;
		// updating state
		pressedButtonIndex = justPressedButton.getIndex();
		if (pressedButtonIndex != currentButtonIndex) {

			// determining panels
			if (buttons.get(currentButtonIndex) instanceof JABSSideButton) {
				currentPanel = ((JABSSideButton) buttons.get(currentButtonIndex))
						.getPanel();
			} else if (buttons.get(currentButtonIndex) instanceof JABSSearchSideField) {
				currentPanel = ((JABSSearchSideField) buttons
						.get(currentButtonIndex)).getPanel();
			}
			currentPanel.setBackground(color);
			currentPanel.setName("MySideBarPanel");

			if (buttons.get(pressedButtonIndex) instanceof JABSSideButton) {
				pressedPanel = ((JABSSideButton) buttons.get(pressedButtonIndex))
						.getPanel();
			} else if (buttons.get(currentButtonIndex) instanceof JABSSearchSideField) {
				pressedPanel = ((JABSSearchSideField) buttons
						.get(pressedButtonIndex)).getPanel();
			}
			pressedPanel.setBackground(color);
			pressedPanel.setName("MySideBarPanel");

			// reparenting
			scrollPaneCenter.getViewport().add(pressedPanel, null);

			boolean isUp = false;
			if (buttons.get(pressedButtonIndex) instanceof JABSSideButton) {
				isUp = ((JABSSideButton) buttons.get(pressedButtonIndex))
						.isUp();
			} else if (buttons.get(pressedButtonIndex) instanceof JABSSearchSideField) {
				isUp = ((JABSSearchSideField) buttons.get(pressedButtonIndex))
						.isUp();
			}

			// Going up, entries from the current index down to pressed+1 are each inserted at the
			// front of panelSouth, so they end in index order; going down, entries
			// current+1..pressed are appended to panelNorth. Container.add takes each entry out of
			// its previous parent. Example: current 3, pressed 1 inserts 3 then 2 at position 0,
			// leaving 2, 3, then the older south entries.
			if (isUp) {

				for (int i = currentButtonIndex; i > pressedButtonIndex; i--) {
					panelSouth.add((Component) buttons.get(i), 0);
					// Set state
					if (buttons.get(i) instanceof JABSSideButton) {
						((JABSSideButton) buttons.get(i)).setState(0);
					} else if (buttons.get(i) instanceof JABSSearchSideField) {
						((JABSSearchSideField) buttons.get(i)).setState(0);
					}
				}
			} else {
				for (int i = currentButtonIndex + 1; i <= pressedButtonIndex; i++) {
					if (buttons.get(i) instanceof JABSSideButton) {
						panelNorth.add(((JABSSideButton) buttons.get(i)), null);
						((JABSSideButton) buttons.get(i)).setState(1);
					} else if (buttons.get(i) instanceof JABSSearchSideField) {
						panelNorth.add(
								((JABSSearchSideField) buttons.get(i)), null);
						((JABSSearchSideField) buttons.get(i)).setState(1);
					}
				}
			}

			// Update current index and current panel
			currentButtonIndex = pressedButtonIndex;
			currentPanel = pressedPanel;
			currentPanel.setBackground(color);
			validate();

			// discover intermediate button size
			if (buttons != null && buttons.size() >= 1) {
				if (buttons.get(0) instanceof JABSSideButton) {
					intermediateButtonHeightPrevious = ((JABSSideButton) buttons
							.get(0)).getHeight();
					if (intermediateButtonHeightPrevious == 0)
						intermediateButtonHeightPrevious = defaultButtonHeight;
				} else {
					intermediateButtonHeightPrevious = ((JABSSearchSideField) buttons
							.get(0)).getHeight();
					if (intermediateButtonHeightPrevious == 0)
						intermediateButtonHeightPrevious = defaultButtonHeight;
				}
			}

		}
	}

	/**
	 * Builds the starting layout of a slide and starts the timer. Both content panels are sized to
	 * the scroll pane and placed on panelMoveble with the entries that cross the boundary stacked
	 * between them, then panelIntermediate replaces the viewport's view.
	 */
	private synchronized void displayInitialPosition(
			JABSSideButton justPressedButton) {
		// updating state
		pressedButtonIndex = justPressedButton.getIndex();
		if (pressedButtonIndex != currentButtonIndex) {

			// determining panels
			if (buttons.get(currentButtonIndex) instanceof JABSSideButton) {
				currentPanel = ((JABSSideButton) buttons.get(currentButtonIndex))
						.getPanel();
				// The crossing entries' height is taken from the current entry, falling back to
				// the cached height of entry 0 when it is 0.
				intermediateButtonHeight = ((JABSSideButton) buttons
						.get(currentButtonIndex)).getHeight();
			} else {
				currentPanel = ((JABSSearchSideField) buttons
						.get(currentButtonIndex)).getPanel();
				intermediateButtonHeight = ((JABSSearchSideField) buttons
						.get(currentButtonIndex)).getHeight();
			}
			if (buttons.get(pressedButtonIndex) instanceof JABSSideButton) {
				pressedPanel = ((JABSSideButton) buttons.get(pressedButtonIndex))
						.getPanel();
			} else {
				pressedPanel = ((JABSSearchSideField) buttons
						.get(pressedButtonIndex)).getPanel();
			}

			currentPanel.setBackground(color);
			currentPanel.setName("MySideBarPanel");
			pressedPanel.setBackground(color);
			pressedPanel.setName("MySideBarPanel");

			// discover intermediate button size
			if (intermediateButtonHeight == 0) {
				intermediateButtonHeight = intermediateButtonHeightPrevious;
			}

			// Total height of the crossing entries: 20-pixel entries with current 3 and pressed 1
			// give 40.
			int intermediateButtonsHeight = intermediateButtonHeight
					* Math.abs(pressedButtonIndex - currentButtonIndex);
			centralPanelHeight = scrollPaneCenter.getHeight();
			currentPanel.setSize(scrollPaneCenter.getSize());
			pressedPanel.setSize(scrollPaneCenter.getSize());
			panelMoveble.removeAll();

			int initialIndex, lastIndex;
			JPanel currentSideButtonsPanel;
			MySideBarPanel firstMoveblePanel;
			MySideBarPanel lastMoveblePanel;
			// Going up, entries pressed+1..current leave panelNorth and the current panel is on
			// top; otherwise entries current+1..pressed leave panelSouth and the pressed panel is
			// on top.
			if (justPressedButton.isUp()) {
				initialIndex = pressedButtonIndex + 1;
				lastIndex = currentButtonIndex;
				currentSideButtonsPanel = panelNorth;
				firstMoveblePanel = currentPanel;
				lastMoveblePanel = pressedPanel;
			} else {
				initialIndex = currentButtonIndex + 1;
				lastIndex = pressedButtonIndex;
				currentSideButtonsPanel = panelSouth;
				firstMoveblePanel = pressedPanel;
				lastMoveblePanel = currentPanel;
			}
			// Each crossing entry is placed below the first panel at centralPanelHeight + (i -
			// initialIndex) * height; with a 400-pixel pane and the example above, entries 2 and 3
			// land at 400 and 420.
			for (int i = initialIndex; i <= lastIndex; i++) {
				if (buttons.get(i) instanceof JABSSideButton) {
					currentSideButtonsPanel
							.remove(((JABSSideButton) buttons.get(i)));
					panelMoveble.add(((JABSSideButton) buttons.get(i)), null);
					((JABSSideButton) buttons.get(i)).setLocation(0,
							centralPanelHeight + (i - initialIndex)
									* intermediateButtonHeight);
				} else
				// Search side button
				{
					currentSideButtonsPanel
							.remove(((JABSSearchSideField) buttons.get(i)));
					panelMoveble.add(((JABSSearchSideField) buttons.get(i)),
							null);
					((JABSSearchSideField) buttons.get(i)).setLocation(0,
							centralPanelHeight + (i - initialIndex)
									* intermediateButtonHeight);
				}

			}
			panelMoveble.setBackground(color);
			panelMoveble.add(firstMoveblePanel, null);
			firstMoveblePanel.setLocation(0, 0);
			panelMoveble.add(lastMoveblePanel, null);
			// The second panel follows the crossing entries (440 in the example), and the strip is
			// two pane heights plus the crossing entries tall (840).
			lastMoveblePanel.setLocation(0, centralPanelHeight
					+ intermediateButtonsHeight);
			panelMoveble.setSize(scrollPaneCenter.getWidth(),
					(2 * scrollPaneCenter.getHeight() + intermediateButtonsHeight));
			panelIntermediate.add(panelMoveble);
			firstMoveblePanel.setName("MySideBarPanel");
			panelMoveble.setName("MySideBarPanel");
			panelIntermediate.setName("MySideBarPanel");
			lastMoveblePanel.setName("MySideBarPanel");
			// reparenting
			scrollPaneCenter.remove(currentPanel);
			scrollPaneCenter.getViewport().add(panelIntermediate, null);
			scrollPaneCenter.getParent().validate();
			// Clearing frozen lets startAnimation run, and resetting frameNumber to -1 makes the
			// first tick frame 0.
			frozen = false;
			frameNumber = -1;

			startAnimation();

		}
	}

	/**
	 * Same slide setup as the private overload, but driven by an index and direction supplied by
	 * the caller instead of a pressed button, so no pressed and selected state is set here;
	 * displayFinalPosition sets it on a JABSSideButton when the slide ends.
	 */
	public synchronized void displayInitialPosition(int index, boolean isUp) {
		// updating state
		pressedButtonIndex = index;
		if (pressedButtonIndex != currentButtonIndex) {

			// determining panels
			if (buttons.get(currentButtonIndex) instanceof JABSSideButton) {
				currentPanel = ((JABSSideButton) buttons.get(currentButtonIndex))
						.getPanel();
				intermediateButtonHeight = ((JABSSideButton) buttons
						.get(currentButtonIndex)).getHeight();
			} else {
				currentPanel = ((JABSSearchSideField) buttons
						.get(currentButtonIndex)).getPanel();
				intermediateButtonHeight = ((JABSSearchSideField) buttons
						.get(currentButtonIndex)).getHeight();
			}
			if (buttons.get(pressedButtonIndex) instanceof JABSSideButton) {
				pressedPanel = ((JABSSideButton) buttons.get(pressedButtonIndex))
						.getPanel();
			} else {
				pressedPanel = ((JABSSearchSideField) buttons
						.get(pressedButtonIndex)).getPanel();
			}

			currentPanel.setBackground(color);
			currentPanel.setName("MySideBarPanel");
			pressedPanel.setBackground(color);
			pressedPanel.setName("MySideBarPanel");

			// discover intermediate button size
			if (intermediateButtonHeight == 0) {
				intermediateButtonHeight = intermediateButtonHeightPrevious;
			}

			int intermediateButtonsHeight = intermediateButtonHeight
					* Math.abs(pressedButtonIndex - currentButtonIndex);
			centralPanelHeight = scrollPaneCenter.getHeight();
			currentPanel.setSize(scrollPaneCenter.getSize());
			pressedPanel.setSize(scrollPaneCenter.getSize());
			panelMoveble.removeAll();

			int initialIndex, lastIndex;
			JPanel currentSideButtonsPanel;
			MySideBarPanel firstMoveblePanel;
			MySideBarPanel lastMoveblePanel;
			if (isUp) {
				initialIndex = pressedButtonIndex + 1;
				lastIndex = currentButtonIndex;
				currentSideButtonsPanel = panelNorth;
				firstMoveblePanel = currentPanel;
				lastMoveblePanel = pressedPanel;
			} else {
				initialIndex = currentButtonIndex + 1;
				lastIndex = pressedButtonIndex;
				currentSideButtonsPanel = panelSouth;
				firstMoveblePanel = pressedPanel;
				lastMoveblePanel = currentPanel;
			}
			for (int i = initialIndex; i <= lastIndex; i++) {
				if (buttons.get(i) instanceof JABSSideButton) {
					currentSideButtonsPanel
							.remove(((JABSSideButton) buttons.get(i)));
					panelMoveble.add(((JABSSideButton) buttons.get(i)), null);
					((JABSSideButton) buttons.get(i)).setLocation(0,
							centralPanelHeight + (i - initialIndex)
									* intermediateButtonHeight);
				} else
				// Search side button
				{
					currentSideButtonsPanel
							.remove(((JABSSearchSideField) buttons.get(i)));
					panelMoveble.add(((JABSSearchSideField) buttons.get(i)),
							null);
					((JABSSearchSideField) buttons.get(i)).setLocation(0,
							centralPanelHeight + (i - initialIndex)
									* intermediateButtonHeight);
				}

			}
			panelMoveble.setBackground(color);
			panelMoveble.add(firstMoveblePanel, null);
			firstMoveblePanel.setLocation(0, 0);
			panelMoveble.add(lastMoveblePanel, null);
			lastMoveblePanel.setLocation(0, centralPanelHeight
					+ intermediateButtonsHeight);
			panelMoveble.setSize(scrollPaneCenter.getWidth(),
					(2 * scrollPaneCenter.getHeight() + intermediateButtonsHeight));
			panelIntermediate.add(panelMoveble);
			firstMoveblePanel.setName("MySideBarPanel");
			panelMoveble.setName("MySideBarPanel");
			panelIntermediate.setName("MySideBarPanel");
			lastMoveblePanel.setName("MySideBarPanel");
			// reparenting
			scrollPaneCenter.remove(currentPanel);
			scrollPaneCenter.getViewport().add(panelIntermediate, null);
			scrollPaneCenter.getParent().validate();
			frozen = false;
			frameNumber = -1;

			startAnimation();
		}
	}

	/**
	 * Called by the timer when a slide ends; does nothing before any switch has set currentPanel.
	 * It puts the pressed panel in the viewport, moves the crossing entries into panelNorth or
	 * panelSouth as the non-animated switch does, and makes the pressed entry current.
	 */
	public synchronized void displayFinalPosition() {
		if (currentPanel == null)
			return;
		// reparenting
		scrollPaneCenter.remove(panelIntermediate);
		panelIntermediate.remove(currentPanel);
		panelIntermediate.remove(pressedPanel);
		scrollPaneCenter.getViewport().add(pressedPanel, null);

		boolean isUp = true;

		if (buttons.get(pressedButtonIndex) instanceof JABSSideButton) {
			isUp = ((JABSSideButton) buttons.get(pressedButtonIndex)).isUp();
			// set this as pressed and selected
			((JABSSideButton) buttons.get(pressedButtonIndex))
					.setPressedAndSelectedState();
		} else {
			isUp = ((JABSSearchSideField) buttons.get(pressedButtonIndex))
					.isUp();
		}

		if (isUp) {
			for (int i = currentButtonIndex; i > pressedButtonIndex; i--) {
				if (buttons.get(i) instanceof JABSSideButton) {
					panelIntermediate.remove(((JABSSideButton) buttons.get(i)));
					panelSouth.add(((JABSSideButton) buttons.get(i)), 0);
					// setDefaultState
					((JABSSideButton) buttons.get(i)).setState(0);
				} else {
					panelIntermediate
							.remove(((JABSSearchSideField) buttons.get(i)));
					panelSouth.add(((JABSSearchSideField) buttons.get(i)), 0);
					// setDefaultState
					((JABSSearchSideField) buttons.get(i)).setState(0);
				}

			}

		} else {
			for (int i = currentButtonIndex + 1; i <= pressedButtonIndex; i++) {
				if (buttons.get(i) instanceof JABSSideButton) {
					panelIntermediate.remove(((JABSSideButton) buttons.get(i)));
					panelNorth.add(((JABSSideButton) buttons.get(i)), null);
					// setDefaultState
					((JABSSideButton) buttons.get(i)).setState(1);
				} else {
					panelIntermediate
							.remove(((JABSSearchSideField) buttons.get(i)));
					panelNorth.add(((JABSSearchSideField) buttons.get(i)), null);
					// setDefaultState
					((JABSSearchSideField) buttons.get(i)).setState(1);
				}

			}

		}

		// Update current index and current panel
		currentButtonIndex = pressedButtonIndex;
		currentPanel = pressedPanel;
		currentPanel.setBackground(color);
		validate();

		// discover intermediate button size
		if (buttons != null && buttons.size() > 0) {
			if (buttons.get(0) instanceof JABSSideButton) {
				intermediateButtonHeightPrevious = ((JABSSideButton) buttons
						.get(0)).getHeight();
			} else {
				intermediateButtonHeightPrevious = ((JABSSearchSideField) buttons
						.get(0)).getHeight();
			}
			if (intermediateButtonHeightPrevious == 0)
				intermediateButtonHeightPrevious = defaultButtonHeight;
		}
	}

	/**
	 * The first entry's panel becomes the visible content. The first entry goes to panelNorth
	 * with state 1 and all later ones to panelSouth with state 0. The index equals the list
	 * position.
	 */
	public void addSideButton(JABSSideButton sideButton) {

		if (buttons.isEmpty()) {
			sideButton.setIndex(0);
			sideButton.setState(1);
			MySideBarPanel panel = sideButton.getPanel();
			panel.setBackground(color);
			panel.setName("MySideBarPanel");
			scrollPaneCenter.getViewport().add(panel, null);
			panelNorth.add(sideButton);
		} else if (buttons.size() == 1) {
			sideButton.setIndex(buttons.size());
			sideButton.setState(0);
			panelSouth.add(sideButton);
		} else {
			sideButton.setIndex(buttons.size());
			sideButton.setState(0);
			panelSouth.add(sideButton);
		}

		// setSideBar gives the button a reference back to this bar, and the click listener routes
		// its presses to pressedButtonAction.
		sideButton.setSideBar(this);

		sideButton.addActionListener(actionClickSideButton);

		buttons.add(sideButton);
		if (hasSmallIconsOption)
			sideButton.getPanel().addMouseListener(popupListener);
	}

	/**
	 * Same placement rules as addSideButton, but no click listener is registered, so a search
	 * field does not start a switch through actionClickSideButton.
	 */
	public void addSearchField(JABSSearchSideField searchField) {

		if (buttons.isEmpty()) {
			searchField.setIndex(0);
			searchField.setState(1);
			MySideBarPanel panel = searchField.getPanel();
			panel.setBackground(color);
			panel.setName("MySideBarPanel");
			scrollPaneCenter.getViewport().add(panel, null);
			panelNorth.add(searchField);
		} else {
			searchField.setIndex(buttons.size());
			searchField.setState(0);
			panelSouth.add(searchField);
		}

		searchField.setSideBar(this);
		buttons.add(searchField);
		if (hasSmallIconsOption)
			searchField.getPanel().addMouseListener(popupListener);
	}

	/**
	 * Only components whose class is exactly JABSSideButton or JABSSearchSideField get
	 * removeAllButtons; subclasses are skipped. Afterwards both panels and the list are emptied
	 * and currentButtonIndex returns to 0, so the next added entry becomes the first.
	 */
	public void removeAllSideButton() {
		Component[] comp = panelNorth.getComponents();
		int nr = comp.length;
		for (int i = 0; i < nr; i++) {
			if (comp[i].getClass() == JABSSideButton.class) {
				JABSSideButton sb = ((JABSSideButton) comp[i]);
				sb.removeAllButtons();
			} else if (comp[i].getClass() == JABSSearchSideField.class) {
				JABSSearchSideField ssf = ((JABSSearchSideField) comp[i]);
				ssf.removeAllButtons();
			}
		}

		comp = panelSouth.getComponents();
		nr = comp.length;
		for (int i = 0; i < nr; i++) {
			if (comp[i].getClass() == JABSSideButton.class) {
				JABSSideButton sb = ((JABSSideButton) comp[i]);
				sb.removeAllButtons();
			} else if (comp[i].getClass() == JABSSearchSideField.class) {
				JABSSearchSideField ssf = ((JABSSearchSideField) comp[i]);
				ssf.removeAllButtons();
			}
		}

		panelNorth.removeAll();
		panelSouth.removeAll();
		buttons.clear();
		currentButtonIndex = 0;
	}

	/**
	 * Every entry is cast to the type of entry 0, so the list must hold one kind only. Each gets
	 * the viewport's visible width minus 40 (a 200-pixel viewport gives 160), the menu radio items
	 * are synced, and the scroll step becomes the first icon height plus 10.
	 */
	public void setBigIcons() {
		if (buttons != null && buttons.size() > 0) {
			if (buttons.get(0) instanceof JABSSideButton) {
				for (int i = 0; i < buttons.size(); i++) {
					((JABSSideButton) buttons.get(i))
							.setBigIcons(scrollPaneCenter.getViewport()
									.getExtentSize().getWidth() - 40);
				}
			} else {
				for (int i = 0; i < buttons.size(); i++) {
					((JABSSearchSideField) buttons.get(i))
							.setBigIcons(scrollPaneCenter.getViewport()
									.getExtentSize().getWidth() - 40);
				}
			}
		}
		bigButtons = true;
		if (menuItemSmall != null && menuItemBig != null) {
			menuItemSmall.setSelected(false);
			menuItemBig.setSelected(true);
		}
		// The scroll step becomes the size of the first icon button, which also moves the icon
		// counter on.
		currentSideIconButton = 0;
		scrollPaneCenter.getVerticalScrollBar().setUnitIncrement(
				getCurrentSideIconButtonSize());
		revalidate();
	}

	/**
	 * Unlike setBigIcons, this checks each entry and changes only JABSSideButton entries; search
	 * fields keep their icon size.
	 */
	public void setSmallIcons() {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i) instanceof JABSSideButton)
				((JABSSideButton) buttons.get(i))
						.setSmallIcons(scrollPaneCenter.getViewport()
								.getExtentSize().getWidth() - 40);
		}
		bigButtons = false;
		if (menuItemSmall != null && menuItemBig != null) {
			menuItemSmall.setSelected(true);
			menuItemBig.setSelected(false);
		}
		currentSideIconButton = 0;
		scrollPaneCenter.getVerticalScrollBar().setUnitIncrement(
				getCurrentSideIconButtonSize());
		revalidate();
	}

	public boolean isWithBigButtons() {
		return bigButtons;
	}

	public void setButtons(ArrayList<Object> al) {
		buttons = al;
	}

	public ArrayList<Object> getButtons() {
		return buttons;
	}

	// popup listener
	class PopupListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Acts only when big icons are not already shown: stores the setting, updates this bar, then
	 * the main frame's menu bar. The second settings call passes false.
	 */
	ActionListener makeBigButtonsListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (bigButtons == false) {
				ABSSettings.setShowBigIcons(true);
				ABSSettings.setShowSmallIcons1line(!Boolean.valueOf(true));
				setBigIcons();
				MainFrame.getInstance().getABSMenuBar().setBigIcons();
			}
		}
	};
	/**
	 * Mirror of the big-icon listener: stores the small-icon settings and updates this bar and the
	 * menu bar only while big icons are shown.
	 */
	ActionListener makeSmallButtonsListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (bigButtons == true) {
				ABSSettings.setShowSmallIcons1line(true);
				ABSSettings.setShowBigIcons(false);
				setSmallIcons();
				MainFrame.getInstance().getABSMenuBar().setSmallIcons();
			}

		}
	};

	/**
	 * Panel type used for every content, north, south and strip panel in this bar; it adds nothing
	 * to JPanel.
	 */
	public static final class MySideBarPanel extends JPanel {

	}

	public void resetSideBarOtherBtnStates() {
		resetSideBarOtherBtnStates(false);
	}

	/**
	 * With resetAll every side button returns to its initial state; otherwise the entry at
	 * pressedButtonIndex keeps its state. Search fields are not touched in either case.
	 */
	public void resetSideBarOtherBtnStates(boolean resetAll) {
		if (buttons.size() == 0)
			return;

		for (int i = 0; i < buttons.size(); i++) {
			if (resetAll) {
				if (buttons.get(i) instanceof JABSSideButton)
					((JABSSideButton) buttons.get(i)).setInitialState();
			} else {
				if (buttons.get(i) instanceof JABSSideButton && i != pressedButtonIndex)
					((JABSSideButton) buttons.get(i)).setInitialState();
			}
		}
	}

	/**
	 * Largest value reported by the side buttons, or 0 when there are none.
	 */
	public int getMaxWitdhFromIconsButtons() {
		int max = 0;

		for (int i = 0; i < buttons.size(); i++) {
			if (!(buttons.get(i) instanceof JABSSideButton))
				continue;
			int temp = ((JABSSideButton) buttons.get(i)).getMaxWitdhFromIconsButtons();
			if (temp > max) {
				max = temp;
			}
		}

		return max;
	}

}
