// Stand-in for the Singular SDK's SingularConfig: accepts the settings and keeps none of them.
package com.singular.sdk;

public class SingularConfig {
    public SingularConfig(String apiKey, String secret) {
    }

    public SingularConfig withLoggingEnabled() {
        return this;
    }

    public SingularConfig withLogLevel(int level) {
        return this;
    }
}
