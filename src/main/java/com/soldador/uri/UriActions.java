package com.soldador.uri;

public interface UriActions {

    /**
     * Returns false when no action matches, so the caller logs the URI as unknown.
     */
    boolean execActionForURI(String uri);
}
