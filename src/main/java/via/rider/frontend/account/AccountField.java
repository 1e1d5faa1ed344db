package via.rider.frontend.account;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Model of an account field.
 */
public class AccountField {
    @Nullable
    private int disabledIcon;

    /**
     * Icons are not part of the JSON and are only set locally through the setters.
     */
    @Nullable
    private int enabledIcon;

    @JsonProperty("id")
    private final String id;

    @JsonProperty("name")
    private final String name;

    @JsonProperty("description")
    private final String description;

    /**
     * Not final, because setIsEnabled changes it after reading.
     */
    @JsonProperty("is_enabled")
    private boolean isEnabled;

    @JsonProperty("editable")
    private final boolean editable;

    /**
     * Constructor for an account field.
     *
     * @param id          the account field id.
     * @param name        the name of the field.
     * @param description the description of the field.
     * @param isEnabled   the state of the account field.
     * @param editable    whether the account field can be edited or not.
     */
    @JsonCreator
    public AccountField(@JsonProperty("id") final String id,
                        @JsonProperty("name") final String name,
                        @JsonProperty("description") final String description,
                        @JsonProperty("is_enabled") final boolean isEnabled,
                        @JsonProperty("editable") final boolean editable) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.isEnabled = isEnabled;
        this.editable = editable;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    public int getDisabledIcon() {
        return disabledIcon;
    }

    public int getEnabledIcon() {
        return enabledIcon;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("is_enabled")
    public boolean getIsEnabled() {
        return isEnabled;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("editable")
    public boolean isEditable() {
        return editable;
    }

    public void setDisabledIcon(int disabledIcon) {
        this.disabledIcon = disabledIcon;
    }

    public void setEnabledIcon(int enabledIcon) {
        this.enabledIcon = enabledIcon;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
