package com.velnotra.sshare.widget;

/**
 * Work run by {@link LoadingDialog}: {@link #execute()} off the UI thread, then one of the other
 * two on it.
 */
public interface LoadingDialogExecute {

    /**
     * The long work; true for success. Runs on a background thread.
     */
    boolean execute();

    /**
     * On the UI thread after execute() returned true.
     */
    void executeSuccess();

    /**
     * On the UI thread after execute() returned false or threw.
     */
    void executeFailure();
}
