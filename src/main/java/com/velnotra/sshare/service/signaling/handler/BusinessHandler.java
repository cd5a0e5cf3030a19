/*
 * Acts as the JSON layer of the signaling protocol, between the string codecs and the business
 * handlers. Each inbound line is parsed as a SignalingData envelope, and its payload is converted
 * to the typed object a later handler expects. Every outbound object is serialised to one JSON
 * line. It also keeps the link alive with the 5-second idle timers set up before it: it pings when
 * nothing has been written, and closes the channel after two silent read periods, a count that
 * channelRead and userEventTriggered share.
 */
package com.velnotra.sshare.service.signaling.handler;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.data.CastingData;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.ScreencastFile;
import com.velnotra.sshare.data.SignalingData;
import com.velnotra.sshare.data.TransferFileBase;
import com.velnotra.sshare.data.type.SignalingType;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.concurrent.atomic.AtomicInteger;

public class BusinessHandler extends ChannelDuplexHandler {

    private static final String TAG = "BusinessHandler";

    /**
     * Number of reader-idle events in a row since the last inbound message; every read resets it.
     */
    private final AtomicInteger counter = new AtomicInteger(0);

    public BusinessHandler() {
        super();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        counter.set(0);
        Log.i(TAG, "接收到消息：" + msg);
        ObjectMapper objectMapper = App.getInstance().getObjectMapper();
        // The cast holds because StringDecoder runs earlier in the pipeline. A line that is not
        // valid JSON makes readValue throw, and the exception travels on to the later handlers'
        // exceptionCaught.
        SignalingData signalingData = objectMapper.readValue((String) msg, SignalingData.class);
        SignalingType signalingType = signalingData.getType();
        if (signalingType == null) {
            Log.i(TAG, "数据转换错误:" + msg);
            return;
        }
        switch (signalingType) {
            case CAST_SCREEN: {
                CastingData castingData = objectMapper.convertValue(signalingData.getData(), CastingData.class);
                ctx.fireChannelRead(castingData);
                break;
            }
            case DEVICE_INFO: {
                DeviceInfo deviceInfo = objectMapper.convertValue(signalingData.getData(), DeviceInfo.class);
                ctx.fireChannelRead(deviceInfo);
                break;
            }
            case TRANSFER_FILE: {
                TransferFileBase transferFileBase = objectMapper.convertValue(signalingData.getData(), TransferFileBase.class);
                ctx.fireChannelRead(transferFileBase);
                break;
            }
            case SCREENCAST_FILE: {
                ScreencastFile screencastFile = objectMapper.convertValue(signalingData.getData(), ScreencastFile.class);
                ctx.fireChannelRead(screencastFile);
                break;
            }
            // A ping is answered at once and consumed here. A pong needs no handling, because the
            // read has already reset the idle counter above.
            case PING: {
                Log.i(TAG, "接收到ping消息");
                sendPong(ctx);
                break;
            }
            case PONG:
            default: {
                break;
            }
        }
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        // Every outbound object, including envelopes built by later handlers, becomes one JSON
        // line ended by CRLF so the peer's line decoder can split it; each write is flushed at
        // once.
        String sendMsg = App.getInstance().getObjectMapper().writeValueAsString(msg) + "\r\n";
        Log.i(TAG, "发送消息:" + sendMsg);
        ctx.writeAndFlush(sendMsg,promise);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            switch (event.state()) {
                case READER_IDLE: {
                    // Reader-idle fires every 5 seconds without inbound data. After a message at
                    // t=0, events at about 5 s and 10 s give counts 1 and 2, and the second closes
                    // the channel.
                    int count = counter.incrementAndGet();
                    if (count == 2) {
                        ctx.channel().close();
                    }
                    break;
                }
                case WRITER_IDLE: {
                    // A ping after 5 seconds without writes gives the peer traffic that resets its
                    // own idle counter; the event is consumed and not passed on.
                    sendPing(ctx);
                    return;
                }
                default:
                    break;
            }
            ctx.fireUserEventTriggered(evt);
        }
    }

    private void sendPing(ChannelHandlerContext ctx) {
        SignalingData ping = new SignalingData(SignalingType.PING);
        ctx.channel().writeAndFlush(ping);
    }

    private void sendPong(ChannelHandlerContext ctx) {
        SignalingData pong = new SignalingData(SignalingType.PONG);
        ctx.channel().writeAndFlush(pong);
    }
}
