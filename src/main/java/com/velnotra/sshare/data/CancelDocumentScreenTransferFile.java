package com.velnotra.sshare.data;

/**
 * Asks the signalling pipeline to cancel the document being sent; never sent itself.
 */
public class CancelDocumentScreenTransferFile {

}
