package com.velnotra.sshare.data;

/**
 * Asks the signalling pipeline to cancel the file batch being sent; never sent itself.
 */
public class CancelTransferFile {

}
