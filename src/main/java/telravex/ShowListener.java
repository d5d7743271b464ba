package telravex;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

// component listener                
    class ShowListener extends ComponentAdapter {
        final TelraVexUI ui;

        ShowListener(TelraVexUI ui){
            super();
            this.ui=ui;
        }

        @Override
        public void componentShown(ComponentEvent evt){
            // Only the component-shown event is handled, and it is passed to the UI's
            // onFrameShown.
            ui.onFrameShown(evt);
        }
    }
