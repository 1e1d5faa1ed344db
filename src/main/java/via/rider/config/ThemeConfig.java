package via.rider.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

/**
 * A seasonal theme, read from its JSON file: its version, when it is shown, and the map style, images and colors it brings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThemeConfig {

    @JsonProperty("version")
    private String version;
    @JsonProperty("expiration_date_range")
    private DateRange expirationDateRange;
    @JsonProperty("map_style_path")
    private String mapStylePath;
    @JsonProperty("images")
    private List<ThemeImage> images;
    @JsonProperty("colors")
    private List<ThemeColor> colors;

    public String getVersion() {
        return version;
    }

    public DateRange getExpirationDateRange() {
        return expirationDateRange;
    }

    public String getMapStylePath() {
        return mapStylePath;
    }

    public List<ThemeImage> getImages() {
        return images;
    }

    public List<ThemeColor> getColors() {
        return colors;
    }

    /** When the theme is shown: from start to end, in milliseconds since the epoch. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DateRange {

        @JsonProperty("start")
        private long start;
        @JsonProperty("end")
        private long end;

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }

    /** An image of the theme: the marker it replaces and where the file is stored. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ThemeImage {

        @JsonProperty("image_name")
        private String imageName;
        @JsonProperty("file_path")
        private String filePath;

        public String getImageName() {
            return imageName;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    /** A color of the theme: the color it replaces and its value, e.g. "#FF0000". */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ThemeColor {

        @JsonProperty("name")
        private String name;
        @JsonProperty("value")
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
