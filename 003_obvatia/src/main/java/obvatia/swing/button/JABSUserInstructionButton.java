package obvatia.swing.button;

import obvatia.bl.customer.Customer;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSSettings;
import obvatia.swing.InstructionsScreenDialog;
import obvatia.swing.JABSMenuBar;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;
import java.util.ArrayList;

public class JABSUserInstructionButton extends JABSButton {

	private Customer previousCustomer;

	private InstructionsScreenDialog dlg;

	private Frame theFrame;

	private String dialogName;

	ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

	/**
	 * Constructor.
	 * 
	 * @param dialogName
	 *            The name of the instructions dialog.
	 */
	public JABSUserInstructionButton(String dialogName) {
		this(MainFrame.getInstance(), dialogName);
	}

	public JABSUserInstructionButton(Frame parentFrame, String dialogName) {
		// Builds the toolbar button first, then the dialog, so the text and icon are set before
		// any dialog exists.
		this();
		createDialog(parentFrame, true, dialogName);
	}

	/**
	 * Constructor. Creates the button as a part of a tool bar.
	 */
	public JABSUserInstructionButton() {
		super(true);
		setText(res.getString("btnUserInstruction_Text"));
		setToolTipText(res.getString("btnUserInstruction_Text"));
		setIcon(ABSIconProvider.getInstance().getImageIcon(
				"/obvatia/icons/info.gif"));
	}

	public void setFrameForUserInstruction(Frame f, String dialogName) {
		theFrame = f;
		this.dialogName = dialogName;
		createDialog(f, true, dialogName);
	};

	/**
	 * Creates a Dialog for user info instructions.
	 * 
	 * @param parentFrame
	 *            The parent frame.
	 * @param modal
	 *            Must be {@code true} if modal and {@code false} non modal.
	 */
	public void createDialog(Frame parentFrame, boolean modal, String dialogName) {
		// When no frame is given, MainFrame's instance becomes the owner; a NullPointerException
		// while fetching it is swallowed and the null frame is passed on.
		try {
			if (parentFrame == null)
				parentFrame = MainFrame.getInstance();
		} catch (NullPointerException e) {
		}
		if (dlg != null)
			dlg = null;
		// Each call replaces the earlier dialog reference without disposing it, so only the most
		// recent dialog is reachable from this button.
		dlg = InstructionsScreenDialog.createInstructionsScreen(parentFrame,
				modal, dialogName);
	}

	/**
	 * Shows the InstructionsScreenDialog irrespectively of the customer
	 * relationship status.
	 * 
	 * @param customer
	 *            the customer
	 */
	public void showManualInfo(Customer customer) {
		// The manual flag is set only while setCustomer runs and is then reset to false, so later
		// automatic updates do not see it.
		if (dlg != null && dlg.isUserInfo(customer) && customer != null) {
			dlg.setManualDisplayInfo(true);
			dlg.setCustomer(customer);
			dlg.setManualDisplayInfo(false);
		}
	}

	/**
	 * Checks whether the dialog was instantiated.
	 * 
	 * @return true if the dialog exists
	 */
	public boolean isShowInstruction() {
		return dlg != null;
	}

	/**
	 * Retuns the previously selected customer.
	 * 
	 * @return The previous customer.
	 */
	public Customer getPreviousCustomer() {
		return previousCustomer;
	}

	/**
	 * Returns true if the customer param has user instructions.
	 * 
	 * @param customer
	 * @return true if there are any user instructions, else false
	 */
	public boolean hasUserInstruction(Customer customer) {
		// Throws NullPointerException when no dialog was created; check isShowInstruction first.
		return dlg.isUserInfo(customer);
	}

	public boolean hasUserInstruction(long customerID) {
		return dlg.isUserInfo(customerID);
	}

	public void setCustomer(Customer customer) {
		setCustomer(customer, null);
	}

	public void setCustomer(Customer customer, ArrayList verifyList) {
		ABSSettings.setCurrentCustomer(customer);
		if (customer != null) {
			setText(res.getString("btnUserInstruction_Text"));
			// The dialog is updated only for a customer different from the previous one and not in
			// verifyList, so reselecting the same customer does not show it again.
			if (dlg != null
					&& (previousCustomer == null || !customer
							.equals(previousCustomer))
					&& (verifyList == null || !verifyList.contains(customer))) {
				dlg.setCustomer(customer);
				try {
					JABSMenuBar.getInstance().enableUserInstruction(false); // no instructions for customer
				} catch (NullPointerException e) {
				}
			}
			// This runs after the disable above, so the menu item ends up enabled whenever the
			// customer has instructions.
			if (dlg != null && dlg.isUserInfo(customer)) {
				try {
					JABSMenuBar.getInstance().enableUserInstruction(true); // customer has instructions
				} catch (NullPointerException e) {
				}
			}
		} else {
			// With a null customer the menu item is disabled and the button text is cleared.
			try {
				JABSMenuBar.getInstance().enableUserInstruction(false); // no customer selected
			} catch (NullPointerException e) {
			}
			setText("");
		}
		// Always recorded, including null, so the next call compares against this customer.
		previousCustomer = customer;
	}

	/**
	 * Disposes the dialog for instructions screen.
	 */
	public void disposeInstructionsScreen() {
		// Fails when no dialog was created.
		dlg.dispose();
	}

	/**
	 * Sets the previous customer to null.
	 */
	public void resetPreviousCustomer() {
		previousCustomer = null;
	}

	/**
	 * Clears the field.
	 */
	public void clearField() {
		ABSSettings.setCurrentCustomer(null);
		previousCustomer = null;
	}

	/**
	 * Sets the customer but doesnt display the customers instruction profile.
	 * 
	 * @param customer
	 *            the customer
	 */
	public void setCustomerNoDisplayNoUserInstructions(Customer customer) {
		ABSSettings.setCurrentCustomer(customer);
	}
}
