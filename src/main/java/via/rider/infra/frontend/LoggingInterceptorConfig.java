package via.rider.infra.frontend;

import java.util.List;

/**
 * Settings of the request logger: the header and JSON field names whose values are masked in the
 * log, and the URLs whose bodies are logged as they are instead of pretty-printed.
 */
public class LoggingInterceptorConfig {
    private final List<String> mValuesToHide;
    private final List<String> mUrlToNotBeautify;

    public LoggingInterceptorConfig(List<String> valuesToHide, List<String> urlToNotBeautify) {
        this.mValuesToHide = valuesToHide;
        this.mUrlToNotBeautify = urlToNotBeautify;
    }

    public List<String> getValuesToHide() {
        return mValuesToHide;
    }

    public List<String> getUrlToNotBeautify() {
        return mUrlToNotBeautify;
    }
}
