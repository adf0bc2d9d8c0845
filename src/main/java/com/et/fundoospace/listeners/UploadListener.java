/*
 * Upload callbacks for completion, error status, a received event id and the no-attachment case,
 * added to NetworkListener's progress and failure reports.
 */
package com.et.fundoospace.listeners;

import com.et.fundoospace.http.vo.Attachment;

public interface UploadListener extends NetworkListener {

    void onUploadComplete(int requestId, Attachment attachment);

    void OnUploadError(int statusCode);

    void gotEventId(long eventId);

    void noAttachment();

}
