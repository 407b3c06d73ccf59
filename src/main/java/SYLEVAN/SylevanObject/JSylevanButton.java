package SYLEVAN.SylevanObject;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * 버튼 텍스트를 툴팁으로도 보여주는 JButton
 */
public class JSylevanButton extends JButton {

    /**
     * 생성자
     * @param text 버튼 텍스트
     */
    public JSylevanButton(String text) {
        super(text);
        // The tooltip is set only here and does not follow later setText calls.
        this.setToolTipText(text);
    }
    /**
     * 생성자
     * @param text 버튼 텍스트
     * @param icon 버튼 아이콘
     */
    public JSylevanButton(String text, Icon icon){
        super(text, icon);
        this.setToolTipText(text);
    }

}
