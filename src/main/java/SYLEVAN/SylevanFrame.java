package SYLEVAN;

/**
 * The Interface SylevanFrame.
 */
public interface SylevanFrame {

    /**
     * On load.
     */
    void onLoad();

    /**
     * On close.
     */
    void onClose();

    /**
     * Clear.
     */
    void clear();
}
