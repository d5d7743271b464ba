/*
 * Forwards focus-lost events to the UI's onFocusLost handler; focus gained is ignored.
 */
package telravex;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class CurveFocusListener extends FocusAdapter {
	final TelraVexUI tcsc;

	CurveFocusListener(TelraVexUI tcsc) {
		this.tcsc = tcsc;
	}

	@Override
	public void focusLost(FocusEvent fe) {
		tcsc.onFocusLost(fe);
	}
}
