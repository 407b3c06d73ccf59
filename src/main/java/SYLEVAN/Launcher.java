package SYLEVAN;

import java.io.IOException;
import java.net.URISyntaxException;

public class Launcher {
    /**
     * Entry point; all startup work happens in SylevanMain.launchSylevan.
     */
    public static void main(String[] args) throws IOException, URISyntaxException {
        SylevanMain.launchSylevan(args);
    }
}
