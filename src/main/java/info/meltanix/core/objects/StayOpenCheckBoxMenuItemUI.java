package info.meltanix.core.objects;

import javax.swing.MenuSelectionManager;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

/**
 * A check box menu item UI that toggles the item but leaves its menu open, so several boxes can
 * be changed in one go.
 */
public class StayOpenCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI {

	@Override
	protected void doClick(MenuSelectionManager msm) {
		// The selection manager is not used, so the selection path is not cleared and the menu
		// stays open. 0 is the press time in milliseconds.
		menuItem.doClick(0);
	}
}
