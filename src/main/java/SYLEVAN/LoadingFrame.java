/*
 * A borderless owned window with a label and an indeterminate progress bar, centred over its owner
 * each time it is shown.
 */
package SYLEVAN;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * A small non-modal "please wait" window. Workers show and hide it while they run, so showing it
 * never waits for the event thread.
 */
public class LoadingFrame extends JWindow
{
	private static final long serialVersionUID = 1L;

	public LoadingFrame(Window owner)
	{
		super(owner);
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(12, 24, 12, 24)));
		panel.add(new JLabel("處理中，請稍候…", SwingConstants.CENTER), BorderLayout.CENTER);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		panel.add(bar, BorderLayout.SOUTH);
		setContentPane(panel);
		pack();
	}

	@Override
	public void setVisible(boolean b)
	{
		// Centring happens on show rather than in the constructor, so the window follows an owner
		// that has moved since it was built.
		if (b)
			setLocationRelativeTo(getOwner());
		super.setVisible(b);
	}
}
