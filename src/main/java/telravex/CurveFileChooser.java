/*
 * File chooser that, for dialogs whose title contains "Write", appends the extension implied by
 * the active filter when the name lacks it and asks the UI before overwriting an existing file;
 * other dialogs approve directly.
 */
package telravex;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class CurveFileChooser extends JFileChooser {
	final TelraVexUI tcsc;

	CurveFileChooser(TelraVexUI ui) {
		tcsc = ui;
	}

	@Override
	public void approveSelection() {
		if (tcsc.fileDialog.getTitle().indexOf("Write") >= 0) {
			File file = getSelectedFile();
			String extension = null;
			String s = file.getName();
			int i = s.lastIndexOf('.');
			if (i > 0 && i < s.length() - 1) {
				extension = s.substring(i + 1).toLowerCase();
			}

			if (file != null) {
				if (getFileFilter().getDescription().contains("XLS")
						&& !"xls".equals(extension)) {
					file = new File(file.getPath() + ".xls");
				} else if (getFileFilter().getDescription().contains("340")
						&& !"340".equals(extension)) {
					file = new File(file.getPath() + ".340");
				}
				setSelectedFile(file);
			}

			// Any answer but yes returns without approving, so the chooser stays open for another
			// name.
			if (file != null && file.exists()
					&& tcsc.confirmOverwrite(file) != JOptionPane.YES_OPTION) {
				return;
			}
		}
		super.approveSelection();
	}
}
