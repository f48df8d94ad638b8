/*
 * Stand-in for the JDK's Windows-only com.sun.java.swing.plaf.windows.WindowsComboBoxUI, which a
 * Java 17 build cannot reach: the plain basic combo box UI under the Windows class name.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class WindowsComboBoxUI extends BasicComboBoxUI {

	public static ComponentUI createUI(JComponent c) {
		return new WindowsComboBoxUI();
	}
}
