/*
 * Receives each media message that a transport handler extracts.
 */
package com.velnotra.media.transport;

import com.velnotra.media.transport.data.TransportMediaData;

public interface MediaListener {

    //数据回调
    void onMediaData(TransportMediaData mediaData);
}
