package SYLEVAN.LeftTabbedPane.KeywordView;

import java.awt.Color;

/**
 * Plain package-private holder with no validation or copying.
 */
public class KeywordData {
    /*
     *  Data of one keyword view result: left context, right context,
     *  search text, display name and display color
     */

    String mLeft;
    String mRight;
    String mSearchText;
    String mDisplayName;
    Color mColor;
}
