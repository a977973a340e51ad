/*
 * Actions on a note's web-page share: share, cancel, publish, stop upload.
 */
package com.mitara.notes;

public interface WebPageSharePresenter {
    void shareWebPage(long notesId);

    void cancelUrl();

    void publishUrl();

    void cancelUploadWork();
}
