package com.velnotra.sshare.data;

/**
 * 反控 请求
 */
public class CounterAccusationRequest {

}
