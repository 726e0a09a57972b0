/* Stand-in for Google Play Services' Api: names an API that a GoogleApiClient is built with. */
package com.google.android.gms.common.api;

public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
