/*
 * A no-op ApiCallback: all four methods have empty bodies. Subclasses override only what they
 * need, and any event they don't override, failures included, is dropped without notice.
 */
package hu.daltavik.lungtumourfilter.backend;

import io.swagger.client.ApiCallback;
import io.swagger.client.ApiException;

import java.util.List;
import java.util.Map;

/**
 * An ApiCallback that ignores everything. Callers override only the methods they need.
 */
public class BaseCallback<T> implements ApiCallback<T> {

    @Override
    public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
    }

    @Override
    public void onSuccess(T result, int statusCode, Map<String, List<String>> responseHeaders) {
    }

    @Override
    public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
    }

    @Override
    public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {
    }
}
