/*
 * Reports a download's completion with request id, status code and attachment, or its error.
 */
package com.et.fundoospace.listeners;

import com.et.fundoospace.http.vo.Attachment;

public interface DownloadListener extends NetworkListener {

    void onDownloadComplete(int requestId, int statusCode, Attachment attachment);

    void OnDownloadError(int requestId, int statusCode);

}
