/*
 * Forwards each component-shown event to the UI's onComponentShown handler; other component events
 * use the adapter's empty defaults.
 */
package telravex;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

// component listener
class ComponentShownListener extends ComponentAdapter {

    final TelraVexUI ui;

    ComponentShownListener(TelraVexUI ui) {
        super();
        this.ui = ui;
    }

    @Override
    public void componentShown(ComponentEvent evt) {
        ui.onComponentShown(evt);
    }
}
