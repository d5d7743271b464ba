/*
 * Filters chooser entries by extension: type 1 accepts .xls, type 2 accepts .340 and type 3
 * accepts either, while directories always pass so the user can navigate.
 */
package telravex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class CurveFileFilter extends FileFilter {
	private int filterType;
	final TelraVexUI tcsc;

	public CurveFileFilter(TelraVexUI ui, int type) {
		tcsc = ui;
		filterType = type;
	}

	// Classifies the File. Whether it fits the filter or not.
	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}

		String extension = null;
		String s = file.getName();
		// An extension counts only after a last dot that is neither first nor last, so ".xls" and
		// "curve." have none and are rejected.
		int i = s.lastIndexOf('.');
		if (i > 0 && i < s.length() - 1) {
			extension = s.substring(i + 1).toLowerCase();
		}

		if (extension != null) {
			switch (filterType) {
			case 1: // xls
				if (extension.equals("xls")) {
					return true;
				}
				break;
			case 2: // 340
				if (extension.equals("340")) {
					return true;
				}
				break;
			case 3: // xls and 340
				if (extension.equals("xls") || extension.equals("340")) {
					return true;
				}
				break;
			}
		}
		return false;
	}// accept

	// The description of this filter
	@Override
	public String getDescription() {
		// The chooser scans these texts for "XLS" and "340" to pick the extension to append, so
		// type 3 gets .xls because its text contains "XLS".
		switch (filterType) {
		case 1: // xls
			return "XLS Curve Files";

		case 2: // 340
			return "340 Curve Files";

		case 3: // xls and 340
			return "XLS and 340 Curve Files";

		default:
			return "";
		}
	}
}
