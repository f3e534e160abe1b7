/*
 * Checks that the port-range dialog's checkbox setting is written by Save and read back by a fresh
 * dialog. The setting is kept in portrange.properties in the working directory, so any existing
 * file is set aside while the test runs. Runs only when a display is present.
 */
package com.bixolon.jpos.jclutility.editor;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

class PortRangeSettingDialogTest {
	/**
	 * Depth-first search for the first component of the type. A null text matches any such
	 * component; otherwise the component is read as a button and its label compared.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	void theLocalTcpRangeSwitchReadsBackWhatWasSaved() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// An existing file is moved to the .bak name and restored in finally, after the file this
		// test wrote is deleted.
		File file = new File("portrange.properties");
		File backup = new File("portrange.properties.bak");
		boolean had = file.exists();
		if (had)
			Files.move(file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try {
			PortRangeSettingDialog dialog = new PortRangeSettingDialog();
			dialog.init();
			// The first checkbox found is the one set here and read back later.
			find(dialog, JCheckBox.class, null).setSelected(true);
			find(dialog, AbstractButton.class, "Save").doClick();

			PortRangeSettingDialog again = new PortRangeSettingDialog();
			again.init();
			assertTrue(find(again, JCheckBox.class, null).isSelected());
		} finally {
			file.delete();
			if (had)
				Files.move(backup.toPath(), file.toPath());
		}
	}
}
