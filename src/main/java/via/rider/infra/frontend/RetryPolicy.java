package via.rider.infra.frontend;

/**
 * How many times a request is sent again after it got no answer, before its error listener runs.
 */
public class RetryPolicy {
    private final int mMaxRetries;

    private RetryPolicy(int maxRetries) {
        this.mMaxRetries = maxRetries;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getMaxRetries() {
        return mMaxRetries;
    }

    public static class Builder {
        private int mMaxRetries;

        public Builder withMaxRetries(int maxRetries) {
            this.mMaxRetries = maxRetries;
            return this;
        }

        public RetryPolicy build() {
            return new RetryPolicy(mMaxRetries);
        }
    }
}
