// Stand-in for Google Play services' Api descriptor (play-services-base is not served here; basement lacks it): names an API for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
