// Stand-in for the TBS file reader SDK's callback (com.tencent.tbs.reader, not served here).
package com.tencent.tbs.reader;

public interface ITbsReaderCallback {
    void onCallBackAction(Integer actionType, Object args, Object result);
}
