/*
 * Pairs an open response stream with its announced length so that a consumer can read it and check
 * its size. Nothing here closes the stream.
 */
package com.soldador.support.http;

import java.io.InputStream;

/**
 * The body of a binary HTTP answer: its stream and the length the server announced (-1 when it
 * announced none).
 */
public class SoldadorHTTPBinaryReturn {

    public final InputStream inputStream;
    public final long contentLength;

    public SoldadorHTTPBinaryReturn(final InputStream pInputStream, final long pContentLength) {
        inputStream = pInputStream;
        contentLength = pContentLength;
    }
}
