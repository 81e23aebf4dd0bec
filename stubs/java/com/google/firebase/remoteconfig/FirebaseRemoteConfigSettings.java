/*
 * Stand-in for Firebase Remote Config's settings (outside library/service, not served here): the
 * builder has no developer-mode switch, so developer mode is off; the fetch interval is not used.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public boolean isDeveloperModeEnabled() {
        return false;
    }

    public static class Builder {
        // there is no server here to fetch from at any interval
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
