/*
 * Wire protocols that the transport server can build a pipeline for.
 */
package com.velnotra.media.transport;

public enum MediaProtocolType {

    YSH
}
