/*
 * Shows a borderless, always-on-top 550x130 dialog with the banner image centred on screen, then
 * fades it from fully transparent to opaque on a background thread.
 */
package SYLEVAN;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JLabel;

@SuppressWarnings("serial")
class StartUpBanner extends JDialog{
	
	StartUpBanner() {
		JLabel imgDisplay = new JLabel();
        imgDisplay.setSize(550, 130);
        imgDisplay.setOpaque(false);
        imgDisplay.setIcon(Librarys.getImageIcon("images/banner.png"));
        repaint();
		
		setSize(550, 130);
        add(imgDisplay, BorderLayout.CENTER);
        setLocationRelativeTo(null);
        setUndecorated(true);
        setAlwaysOnTop(true);
        setResizable(false);
        // The background is given zero alpha so that only the image is visible.
        setBackground(new Color(1.0f, 1.0f, 1.0f, 0.0f));
        try {
        	// The dialog starts invisible. Where per-window opacity is unsupported, it is shown
        	// opaque at once and the fade loop's calls have no visible effect.
        	setOpacity(0.0f);
        } catch(UnsupportedOperationException ex) {
			System.err.println("[INFO] [StartUpBanner] Translucency is not supported on this system, skipping banner animation.");
        }
        setVisible(true);
        
        // Fade the banner in
        new Thread(() -> {
            // Twenty-one steps of 5% with 25 ms waits give about half a second of fading. An
            // interrupt is printed and the loop keeps going.
            for(int i = 0; i <= 100; i += 5) {
                try {
                	try {
                		setOpacity(i / 100.0f);
            		} catch(UnsupportedOperationException ex) {}
                    Thread.sleep(25);
                } catch(InterruptedException ex) {
                    ex.printStackTrace();                    
                }                
            }
        }).start();
	}
}
