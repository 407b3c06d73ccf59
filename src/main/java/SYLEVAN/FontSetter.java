/*
 * Modal dialog where the user types a font as name;size, which is turned into a plain Font and
 * handed back through getFont. Because the dialog is modal, the setVisible(true) call at the end
 * of the constructor blocks until the button hides it, so a caller can read getFont right after
 * construction.
 */
package SYLEVAN;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * The Class FontSetter.
 */
public class FontSetter extends JDialog
{
  
  /**
   * The m font.
   */
  Font     mFont;
  
  /**
   * Instantiates a new font setter.
   *
   * @param font the font
   */
  public FontSetter (Font font)
  {
    super (MainFrame.mFrame);
    setModal (true);
    getContentPane().setLayout (new BorderLayout());
    setTitle ("\u8a2d\u5b9a\u5b57\u578b");
    setSize (250, 150);
    
    JLabel     lab = new JLabel ("\u9700\u8981\u91cd\u65b0\u555f\u52d5\u7a0b\u5f0f\u624d\u6703\u6539\u8b8a\u5b57\u578b");
    JTextField txt = new JTextField (15);
    JButton check = new JButton ("\u78ba\u5b9a");
    
    mFont = font;
    txt.setText (mFont.getFontName() + ";" + mFont.getSize());
    
    // set the label properties, padding and justification
    lab.setBorder (new EmptyBorder (25, 10, 25, 10));
    lab.setHorizontalAlignment (SwingConstants.CENTER);
    
    check.addActionListener (e ->
        {
          try
          {
            String[] s = txt.getText().split (";");
            // Only the first two parts of the name;size text are used. A missing or non-numeric
            // size throws and is only printed, so mFont keeps the font passed in. Any style of the
            // original font becomes PLAIN.
            mFont = new Font (s[0], Font.PLAIN, Integer.parseInt (s[1]));
          }
          catch (Exception e1)
          {
            e1.printStackTrace();
          }
          setVisible (false);
        });
    
    add (lab, BorderLayout.NORTH);
    add (txt, BorderLayout.CENTER);
    add (check, BorderLayout.EAST);
    setVisible (true);
  }
  
  /* (non-Javadoc)
   * @see java.awt.Component#getFont()
   */
  @Override
  public Font getFont()
  {
    return mFont;
  }
}
