/*
 * Forwards component-hidden events to the UI's onComponentHidden handler; the other component
 * events keep the adapter's empty bodies.
 */
package telravex;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ComponentHiddenListener extends ComponentAdapter {
	final TelraVexUI tcsc;

	ComponentHiddenListener(TelraVexUI tcsc) {
		this.tcsc = tcsc;
	}

	@Override
	public void componentHidden(ComponentEvent ce) {
		tcsc.onComponentHidden(ce);
	}
}
