/*
 * Offers stack-check mode buttons (NO, AUTO and configured fixed sizes), paints the selected one
 * green and writes the chosen mode and size into MultiReadFixedParametersManager's parameter map
 * on every selection. The buttons come from the stack-check configuration, and the default is
 * picked by simulating a click, so the parameters are already written during construction. With
 * autoReleaseNoButton on, choosing NO also stores the mode and size it replaced under
 * "prevstackmode" and "prevstacksize"; refreshCurrentStackCheckModeAndValueWhenPrevNo reads them
 * back from the map and reselects that earlier button. enableAllStackSizeButtons changes enabled
 * state while leaving the green button's colours alone.
 */
package obvatia.scan.multiread.view.scanbuttons;

import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class StackCheckScanButtonsPanel extends JPanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadStackCheck_Res");

	// stack check modes: 1 = no check, 2 = auto, 3 = fixed number
	private int currentStackCheckMode;
	/**
	 * The fixed size in mode 3 and 0 in the other modes.
	 */
	private int currentStackCheckNumberValue;
	/**
	 * Mode and size that NO replaced; mode 0 means nothing has been recorded.
	 */
	private int prevStackCheckMode;
	private int prevStackCheckNumberValue;
	/**
	 * Equals the fixed size in mode 3 and is 0 otherwise.
	 */
	private int expectedNumberOfTags;

	/**
	 * Holds NO, then AUTO, then the size buttons, each only if configured; this order is also the
	 * default-search order and the layout order.
	 */
	private List<JButton> numberButtons;

	/**
	 * Background of a fresh JPanel, used to paint every unselected button.
	 */
	private Color readerScanInfoPanelSavColor;

	private boolean autoReleaseNoButton;
	private boolean usesPrintStackLabel;

	public StackCheckScanButtonsPanel(boolean usesPrintStackLabel, JABSButton btnPrintStackLabel) {
		this.usesPrintStackLabel = usesPrintStackLabel;
		// Read before the buttons are built, because the default click may run
		// actionButtonNoActivate, which checks this flag.
		this.autoReleaseNoButton = ConfigurationFactory.getConfigurationManager().getStackCheckProperties()
				.isAutoReleaseNoButton();
		this.setLayout(new BorderLayout());
		buildButtonsFromProperties(btnPrintStackLabel);
	}

	private void buildButtonsFromProperties(JABSButton btnPrintStackLabel) {
		numberButtons = new ArrayList<JButton>();
		boolean allowAutoStackSizeCheck = ConfigurationFactory.getConfigurationManager().getStackCheckProperties()
				.isAllowAutoStackSizeCheck();
		boolean allowNOStackSizeCheck = ConfigurationFactory.getConfigurationManager().getStackCheckProperties()
				.isAllowNOStackSizeCheck();
		JPanel localReaderScanInfoPanel4 = new JPanel(new BorderLayout());
		// This panel only supplies the default background colour.
		readerScanInfoPanelSavColor = localReaderScanInfoPanel4.getBackground();
		
		if (allowNOStackSizeCheck) {
			JABSButton btnNo = new JABSButton();
			btnNo.setFont(new Font("Arial", Font.PLAIN, 22));
			btnNo.setText(res.getString("btnNo"));
			btnNo.setBorderPainted(true);
			btnNo.setPreferredSize(new Dimension(70, 50));
			btnNo.setBorder(BorderFactory.createRaisedBevelBorder());
			btnNo.setContentAreaFilled(false);
			btnNo.setOpaque(true);
			btnNo.addActionListener(ev -> {
				actionButtonNoActivate();
			});
			numberButtons.add(btnNo);
		}
		if (allowAutoStackSizeCheck) {
			JABSButton btnAuto = new JABSButton();
			btnAuto.setFont(new Font("Arial", Font.PLAIN, 22));
			btnAuto.setText(res.getString("btnAuto"));
			btnAuto.setBorderPainted(true);
			btnAuto.setPreferredSize(new Dimension(70, 50));
			btnAuto.setBorder(BorderFactory.createRaisedBevelBorder());
			btnAuto.setContentAreaFilled(false);
			btnAuto.setOpaque(true);
			btnAuto.addActionListener(ev -> {
				actionButtonAutoActivate();
			});
			numberButtons.add(btnAuto);
		}
		String buttonsValues = ConfigurationFactory.getConfigurationManager().getStackCheckProperties()
				.getAvailableStackSizes();
		// A null or empty list yields no size buttons. For "5,10,x,0", buttons 5 and 10 are made,
		// while "x" and "0" both parse to 0 and only reset the expected tags; " 10" with a space
		// also fails to parse.
		if (buttonsValues != null && buttonsValues.length() > 0) {
			String[] availableSizes = buttonsValues.split(",");
			// Caps the size buttons at 10; NO and AUTO are not counted.
			int maximumNumberOfButtons = 10;
			int buttonsCounter = 0;

			for (String size : availableSizes) {
				int stackSize = 0;
				try {
					stackSize = Integer.parseInt(size);
				}
				catch (NumberFormatException nfe) {
					stackSize = 0;
				}
				if (stackSize == 0) {
					setExpectedNumberOfTags(0);
				}
				else {
					// A separate variable is needed because stackSize is reassigned and so cannot
					// be captured by the lambda.
					int finalValue = stackSize;
					// The label is the raw entry, such as "05", which is why
					// actionNumberButtonActivate matches buttons by parsed value.
					JButton stackSizeButton = new JButton(size);
					stackSizeButton.setFont(new Font("Arial", Font.PLAIN, 22));
					stackSizeButton.setBorderPainted(true);
					stackSizeButton.setPreferredSize(new Dimension(70, 50));
					stackSizeButton.setBorder(BorderFactory.createRaisedBevelBorder());
					stackSizeButton.setContentAreaFilled(false);
					stackSizeButton.setOpaque(true);
					stackSizeButton.addActionListener(ev -> {
						actionNumberButtonActivate(finalValue);
					});
					numberButtons.add(stackSizeButton);
					buttonsCounter++;
					if (buttonsCounter >= maximumNumberOfButtons) {
						break;
					}
				}
			}
		}
		String defaultStackSize = ConfigurationFactory.getConfigurationManager().getStackCheckProperties()
				.getDefaultStackSize();
		boolean selectedSomething = false;
		// The default is compared with the button text ignoring case, so a default of "5" does not
		// match a button labelled "05". doClick runs the listener at once, and each matching
		// button is clicked in turn, so the last match stays selected.
		for (JButton button : numberButtons) {
			if (button.getText() != null && button.getText().equalsIgnoreCase(defaultStackSize)) {
				button.doClick();
				selectedSomething = true;
			}
		}
		if (!selectedSomething) {
			// Falls back to the first button: NO if allowed, otherwise AUTO, otherwise the first
			// size.
			if (numberButtons != null && numberButtons.size() > 0) {			
				numberButtons.get(0).doClick();
			}
		}
		ABSGridBagPanel stackCheckSouthButtonsPanel = new ABSGridBagPanel();
		int column = 1;
		if (numberButtons != null && numberButtons.size() > 0) {
			for (JButton button : numberButtons) {
				stackCheckSouthButtonsPanel.addComponent(button, 2, column++);
			}
		}

		this.add(stackCheckSouthButtonsPanel, BorderLayout.WEST);
		// Without the print option the given print button is never added.
		if (usesPrintStackLabel) {
			this.add(btnPrintStackLabel, BorderLayout.EAST);
		}
	}

	public void actionButtonNoActivate() {

		// When NO is the first selection, as in the default click at construction, the current
		// mode is still 0, so 0 is stored and buildStackQuantityParameters publishes no previous
		// mode.
		if (autoReleaseNoButton && currentStackCheckMode != 1) {
			// Pressing NO when NO is already selected keeps the saved previous mode.
			prevStackCheckMode = currentStackCheckMode;
			prevStackCheckNumberValue = currentStackCheckNumberValue;
		}
		JButton btnNo = getButton(res.getString("btnNo"));
		btnNo.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
		btnNo.setForeground(Color.WHITE);

		for (JButton btn : numberButtons) {
			if (btn != btnNo) {
				btn.setBackground(readerScanInfoPanelSavColor);
				btn.setForeground(Color.BLACK);
			}
		}
		// The fields are set before buildStackQuantityParameters, because that method reads them
		// rather than taking arguments.
		setCurrentStackCheckMode(1);
		setCurrentStackCheckNumberValue(0);
		setExpectedNumberOfTags(0);
		buildStackQuantityParameters();

	}

	public void actionButtonAutoActivate() {
		JButton btnAuto = getButton(res.getString("btnAuto"));
		btnAuto.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
		btnAuto.setForeground(Color.WHITE);

		for (JButton btn : numberButtons) {
			if (btn != btnAuto) {
				btn.setBackground(readerScanInfoPanelSavColor);
				btn.setForeground(Color.BLACK);
			}
		}
		setCurrentStackCheckMode(2);
		setCurrentStackCheckNumberValue(0);
		setExpectedNumberOfTags(0);
		buildStackQuantityParameters();
	}

	public void actionNumberButtonActivate(int finalValue) {
		// Finds the first button whose text parses to the number, so a size given as "05" in the
		// configuration is found for 5.
		JButton button = null;
		for (JButton btn : numberButtons) {
			try {
				if (button == null && btn.getText() != null && Integer.parseInt(btn.getText()) == finalValue) {
					button = btn;
				}
			}
			catch (NumberFormatException nfe) {
				// not a size button
			}
		}
		button.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
		button.setForeground(Color.WHITE);

		for (JButton btn : numberButtons) {
			if (btn != button) {
				btn.setBackground(readerScanInfoPanelSavColor);
				btn.setForeground(Color.BLACK);
			}
		}
		// In fixed mode the chosen number is both the stack size and the expected number of tags.
		setCurrentStackCheckMode(3);
		setCurrentStackCheckNumberValue(finalValue);
		setExpectedNumberOfTags(finalValue);
		buildStackQuantityParameters();
	}

	/**
	 * Matches the button text ignoring case and returns the first match, or null when none
	 * matches.
	 */
	public JButton getButton(String finalValue) {
		for (JButton button : numberButtons) {
			if (button.getText() != null && button.getText().equalsIgnoreCase(finalValue)) {
				return button;
			}
		}
		return null;
	}

	private void buildStackQuantityParameters() {
		// Maps the mode to "stacksize": NO gives -1, AUTO gives 0, and a fixed size gives the
		// number itself. For example, choosing 8 and then NO with auto release writes stacksize
		// -1, stackmode 1, prevstacksize 8 and prevstackmode 3. The prev keys are never removed
		// here, so older values remain in the map.
		if (currentStackCheckMode == 1) {
			MultiReadFixedParametersManager.getInstance().setParamter("stacksize", -1);
			if (autoReleaseNoButton && prevStackCheckMode != 0) {
				MultiReadFixedParametersManager.getInstance().setParamter("prevstacksize", prevStackCheckNumberValue);
				MultiReadFixedParametersManager.getInstance().setParamter("prevstackmode", prevStackCheckMode);
			}
		}
		if (currentStackCheckMode == 2) {
			MultiReadFixedParametersManager.getInstance().setParamter("stacksize", 0);
		}
		if (currentStackCheckMode == 3) {
			MultiReadFixedParametersManager.getInstance().setParamter("stacksize", currentStackCheckNumberValue);
		}
		MultiReadFixedParametersManager.getInstance().setParamter("stackmode", currentStackCheckMode);
		// Re-read from the configuration on every selection and stored as "Y" or "N".
		MultiReadFixedParametersManager.getInstance().setParamter("findpack_YN", ConfigurationFactory
				.getConfigurationManager().getStackCheckProperties().isFindPackYN() ? "Y" : "N");
	}

	public void setCurrentStackCheckMode(int currentStackCheckMode) {
		this.currentStackCheckMode = currentStackCheckMode;
	}

	public void setCurrentStackCheckNumberValue(int currentStackCheckNumberValue) {
		this.currentStackCheckNumberValue = currentStackCheckNumberValue;
	}

	public int getExpectedNumberOfTags() {
		return expectedNumberOfTags;
	}

	public void setExpectedNumberOfTags(int expectedNumberOfTags) {
		this.expectedNumberOfTags = expectedNumberOfTags;
	}

	public void activatePrevButton(int stackCheckMode, int stackCheckNumberValue) {
		// Modes other than 1, 2 and 3 select nothing.
		switch (stackCheckMode) {
		case 1:
			actionButtonNoActivate();
			break;
		case 2:
			actionButtonAutoActivate();
			break;
		case 3:
			actionNumberButtonActivate(stackCheckNumberValue);
			break;
		}

	}

	public void enableAllStackSizeButtons(boolean enable) {
		for (JButton button : numberButtons) {
			button.setEnabled(enable);
			// The green selected button keeps its colours and only changes enabled state; the
			// others get the saved background with black or light-gray text.
			if (!ABSStyleProperties.NEW_GREEN_COLOR.equals(button.getBackground())) {
				if (enable) {
					button.setBackground(readerScanInfoPanelSavColor);
					button.setForeground(Color.BLACK);
				}
				else {
					button.setBackground(readerScanInfoPanelSavColor);
					button.setForeground(Color.lightGray);
				}
			}
		}
	}

	public void refreshCurrentStackCheckModeAndValueWhenPrevNo() {
		// Does nothing unless auto release of NO is configured.
		if (!autoReleaseNoButton) {
			return;
		}
		// The current mode is taken from the shared map, not from the last button pressed here.
		currentStackCheckMode = (Integer) MultiReadFixedParametersManager.getInstance().getParams().get("stackmode");
		// These locals shadow the fields of the same name, so the recorded previous mode and size
		// are not changed by this method.
		int prevStackCheckMode = 0;
		int prevStackCheckNumberValue = 0;
		if (currentStackCheckMode == 1) {
			// "prevstackmode" exists only once NO has been pressed after some other mode.
			// Otherwise no previous mode is restored.
			Integer prevMode = (Integer) MultiReadFixedParametersManager.getInstance().getParams()
					.get("prevstackmode");
			Integer prevSize = (Integer) MultiReadFixedParametersManager.getInstance().getParams()
					.get("prevstacksize");
			if (prevMode != null && prevSize != null) {
				prevStackCheckMode = prevMode;
				prevStackCheckNumberValue = prevSize;
			}
		}
		// For example, with stackmode 1, prevstackmode 3 and prevstacksize 8 in the map, the 8
		// button is reselected and the map is rewritten with stacksize 8 and stackmode 3.
		if (currentStackCheckMode == 1 && prevStackCheckMode != 0) {
			activatePrevButton(prevStackCheckMode, prevStackCheckNumberValue);
		}
	}

}
