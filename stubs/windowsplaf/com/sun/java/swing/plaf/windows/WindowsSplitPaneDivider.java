/*
 * Stand-in for the JDK's Windows-only com.sun.java.swing.plaf.windows.WindowsSplitPaneDivider,
 * which a Java 17 build cannot reach: the plain basic split pane divider under the Windows name.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class WindowsSplitPaneDivider extends BasicSplitPaneDivider {

	public WindowsSplitPaneDivider(BasicSplitPaneUI ui) {
		super(ui);
	}
}
