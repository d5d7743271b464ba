package telravex;

 //shows the main window
    final class UiLauncher implements Runnable{
        public UiLauncher(){
            super();
        }

        @Override
        public void run(){
            // Creates a new main window and shows it each time this runs.
            new TelraVexUI().setVisible(true);
        }
    } //END OF CLASS
