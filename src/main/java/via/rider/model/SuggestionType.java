/*
 * Gives each row kind of the address suggestions a distinct int: header kinds take 0 to 2, element
 * kinds 3 to 6.
 */
package via.rider.model;

/**
 * The kinds of rows in the address suggestions: headers and elements.
 */
public final class SuggestionType {

    private SuggestionType() {
    }

    public static final int SUGGESTION_TYPE_HEADER_FAVORITE = 0;
    public static final int SUGGESTION_TYPE_HEADER_HISTORY = 1;
    public static final int SUGGESTION_TYPE_HEADER_SUGGESTION = 2;
    /**
     * SuggestionItem gives favorites this kind, search results 4 and history entries 6.
     */
    public static final int SUGGESTION_TYPE_FAVORITE_ELEMENT = 3;
    public static final int SUGGESTION_TYPE_PLACE_ELEMENT = 4;
    public static final int SUGGESTION_TYPE_AIRPORT_ELEMENT = 5;
    public static final int SUGGESTION_TYPE_MANUAL_ELEMENT = 6;
}
