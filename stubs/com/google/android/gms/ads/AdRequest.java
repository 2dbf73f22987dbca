/* Stand-in for the ads SDK's AdRequest and its Builder: it carries nothing to any server. */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Both builder settings are ignored, whereas the SDK records them in the built request.
         */
        public Builder setGender(int gender) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean tag) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
