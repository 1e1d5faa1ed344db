/*
 * Static helpers that join account field names by enabled state, find a field's index by numeric
 * id, and turn a Boolean into "on" or "off".
 */
package via.rider.util.format;

import java.util.List;

import via.rider.frontend.account.AccountField;

public class ListFormatter {

    public static String toOnOff(Boolean value) {
        return value ? "on" : "off";
    }

    /**
     * Each kept name ends with a comma, so enabled fields a and b give "a,b,"; a null or empty
     * list gives "".
     */
    public static String enabledNames(List<?extends AccountField> fields) {
        String fieldsString = "";
        if (fields != null) {
            for (AccountField field : fields) {
                if (field != null && field.getIsEnabled()) {
                    fieldsString = fieldsString + field.getName() + ",";
                }
            }
        }
        return fieldsString;
    }

    public static String disabledNames(List<?extends AccountField> fields) {
        String fieldsString = "";
        if (fields != null) {
            for (AccountField field : fields) {
                // Like enabledNames, null entries in the list are skipped.
                if (field != null && !field.getIsEnabled()) {
                    fieldsString = fieldsString + field.getName() + ",";
                }
            }
        }
        return fieldsString;
    }

    /**
     * fieldId is matched as its decimal string, so 7 matches id "7"; the match's lastIndexOf
     * position is returned, and 0 when no id matches.
     */
    public static int indexOfId(List<?extends AccountField> list, int fieldId) {
        for (AccountField field : list) {
            if (field.getId().equals(String.valueOf(fieldId))) {
                return list.lastIndexOf(field);
            }
        }
        return 0;
    }
}
