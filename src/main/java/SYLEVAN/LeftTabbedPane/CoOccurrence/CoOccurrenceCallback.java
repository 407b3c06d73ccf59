/*
 * Receives generated pair scores and whether they changed since last time.
 */
package SYLEVAN.LeftTabbedPane.CoOccurrence;

import java.util.LinkedHashMap;

interface CoOccurrenceCallback {
    void callback(LinkedHashMap<String, Double> coOccurrenceMap, boolean hasChanged);
}
