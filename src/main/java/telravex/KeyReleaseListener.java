package telravex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key release events are forwarded to the UI's onIpKeyReleased handler; other key events are
 * ignored.
 */
class KeyReleaseListener extends KeyAdapter {
    final TelraVexUI ui;

    KeyReleaseListener(TelraVexUI ui){
        super();
        this.ui=ui;
    }

    @Override
    public void keyReleased(KeyEvent evt){
        ui.onIpKeyReleased(evt);
    }
}
