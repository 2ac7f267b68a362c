// Stand-in for xUtils 2's ResponseStream, which no registry serves: a response body over an
// InputStream.
package com.lidroid.xutils.http;

import java.io.InputStream;

public class ResponseStream {
    private final InputStream baseStream;

    public ResponseStream(InputStream baseStream) {
        this.baseStream = baseStream;
    }

    public InputStream getBaseStream() {
        return baseStream;
    }
}
