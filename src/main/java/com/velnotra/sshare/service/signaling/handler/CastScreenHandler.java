/*
 * Handles the screen-casting part of the signaling protocol in both directions. Inbound, it takes
 * the CastingData objects that BusinessHandler produces and converts each payload with the shared
 * ObjectMapper according to its CastingType. It then calls the matching BusinessListener method,
 * passing the channel where the listener needs it; other messages go on down the pipeline.
 * Outbound, it wraps casting objects into a CastingData inside a SignalingData of type CAST_SCREEN
 * for BusinessHandler to serialise, and lets everything else pass unchanged.
 */
package com.velnotra.sshare.service.signaling.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.data.AntiControlAuthority;
import com.velnotra.sshare.data.CastingData;
import com.velnotra.sshare.data.CastingRequest;
import com.velnotra.sshare.data.CastingResponse;
import com.velnotra.sshare.data.CounterAccusationRequest;
import com.velnotra.sshare.data.CounterAccusationResponse;
import com.velnotra.sshare.data.CounterControl;
import com.velnotra.sshare.data.SignalingData;
import com.velnotra.sshare.data.TouchInfo;
import com.velnotra.sshare.data.type.CastingType;
import com.velnotra.sshare.data.type.SignalingType;
import com.velnotra.sshare.service.BusinessListener;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

public class CastScreenHandler extends ChannelDuplexHandler {

    /**
     * Listener shared with the other handlers of the pipeline; every decoded casting event ends as
     * a call on it.
     */
    private final BusinessListener businessListener;

    public CastScreenHandler(BusinessListener businessListener) {
        this.businessListener = businessListener;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        ObjectMapper objectMapper = App.getInstance().getObjectMapper();
        if (msg instanceof CastingData) {
            CastingData castingData = (CastingData) msg;
            CastingType castingType = castingData.getType();
            // A CastingData without a type is dropped here and is not passed to later handlers.
            if (castingType == null) {
                return;
            }
            switch (castingType) {
                case CASTING_REQUEST: {
                    // The payload arrives as a generic JSON structure, so convertValue rebuilds
                    // the typed object from it; each case below follows the same pattern.
                    CastingRequest castingRequest = objectMapper.convertValue(castingData.getData(),CastingRequest.class);
                    businessListener.requestScreencast(ctx.channel(),castingRequest);
                    break;
                }
                case CASTING_RESPONSE: {
                    CastingResponse castingResponse = objectMapper.convertValue(castingData.getData(), CastingResponse.class);
                    // A response with no type is ignored. AGREE passes along the port given in the
                    // response, while REFUSE and DEVICE_BUSY pass only the channel.
                    if (castingResponse.getType() == null) {
                        return;
                    }
                    switch (castingResponse.getType()) {
                        case AGREE:
                            businessListener.agreeCastScreen(ctx.channel(),castingResponse.getPort());
                            break;
                        case REFUSE:
                            businessListener.refuseToCastScreen(ctx.channel());
                            break;
                        case DEVICE_BUSY:
                            businessListener.deviceBusy(ctx.channel());
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case CASTING_CLOSE: {
                    businessListener.turnOffScreenCasting();
                    break;
                }
                case COUNTER_CONTROL: {
                    CounterControl counterControl = objectMapper.convertValue(castingData.getData(),CounterControl.class);
                    // Reverse-control payloads carry their own type: TOUCH data becomes a
                    // TouchInfo for a simulated touch, ANDROID data a single Integer operation,
                    // and other types are ignored.
                    switch (counterControl.getType()) {
                        case TOUCH:{
                            TouchInfo touchInfo = objectMapper.convertValue(counterControl.getData(),TouchInfo.class);
                            businessListener.simulationTouch(touchInfo);
                            break;
                        }
                        case ANDROID:{
                            Integer operation = objectMapper.convertValue(counterControl.getData(),Integer.class);
                            businessListener.androidSystemEvent(operation);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case CANCEL_SCREENCAST: {
                    businessListener.cancelScreencast(ctx.channel());
                    break;
                }
                case COUNTER_ACCUSATION_REQUEST: {
                    // 被控端接收到反控请求
                    businessListener.requestCounterCharge(ctx.channel());
                    break;
                }
                case COUNTER_ACCUSATION_RESPONSE: {
                    // 控制端客户端接受到反控结果
                    CounterAccusationResponse counterAccusationResponse = objectMapper.convertValue(castingData.getData(),CounterAccusationResponse.class);
                    businessListener.counterControlFeedback(ctx.channel(),counterAccusationResponse);
                    break;
                }
                case ANTI_CONTROL_AUTHORITY: {
                    // 接收到反控授权
                    AntiControlAuthority antiControlAuthority = objectMapper.convertValue(castingData.getData(),AntiControlAuthority.class);
                    businessListener.antiControlAuthority(ctx.channel(),antiControlAuthority);
                    break;
                }
                default:
                    break;
            }
            return;
        }
        // Anything that is not CastingData, such as file-transfer and screencast-file messages,
        // continues to the following handlers.
        ctx.fireChannelRead(msg);
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        // The checks run in this order and the first match wins. Each wrapped message is written
        // from this handler's position, so in the client pipeline it goes toward the head, to
        // BusinessHandler for serialisation, instead of back through the later handlers.
        if (msg instanceof CounterControl) {
            // 需要将CastingData转成SignalingData
            CastingData castingData = new CastingData();
            castingData.setType(CastingType.COUNTER_CONTROL);
            castingData.setData(msg);
            // The result nests as SignalingData(CAST_SCREEN) holding CastingData(COUNTER_CONTROL)
            // holding the CounterControl.
            ctx.writeAndFlush(new SignalingData(SignalingType.CAST_SCREEN, castingData), promise);
        } else if (msg instanceof CastingData) {
            // 需要将CastingData转成SignalingData
            ctx.writeAndFlush(new SignalingData(SignalingType.CAST_SCREEN,msg),promise);
        } else if (msg instanceof CounterAccusationRequest) {
            // 客户端请求反控
            CastingData castingData = new CastingData();
            // The request object itself is not sent; the CastingData carries only the
            // COUNTER_ACCUSATION_REQUEST type.
            castingData.setType(CastingType.COUNTER_ACCUSATION_REQUEST);
            SignalingData signalingData = new SignalingData(SignalingType.CAST_SCREEN,msg);
            // setData replaces the message given to the constructor, so the envelope's payload
            // becomes the CastingData wrapper.
            signalingData.setData(castingData);
            ctx.writeAndFlush(signalingData, promise);
        } else if (msg instanceof CounterAccusationResponse) {
            // 服务端回复反控请求
            CastingData castingData = new CastingData();
            castingData.setType(CastingType.COUNTER_ACCUSATION_RESPONSE);
            // Here the response is kept as the wrapper's data, so the receiving side can convert
            // it back into a CounterAccusationResponse.
            castingData.setData(msg);
            SignalingData signalingData = new SignalingData(SignalingType.CAST_SCREEN,msg);
            signalingData.setData(castingData);
            ctx.writeAndFlush(signalingData, promise);
        } else if (msg instanceof AntiControlAuthority) {
            // 服务端发送反控授权信息
            CastingData castingData = new CastingData();
            castingData.setType(CastingType.ANTI_CONTROL_AUTHORITY);
            castingData.setData(msg);
            SignalingData signalingData = new SignalingData(SignalingType.CAST_SCREEN,msg);
            signalingData.setData(castingData);
            ctx.writeAndFlush(signalingData, promise);
        } else {
            // Other objects, including SignalingData already built elsewhere, pass on unchanged.
            ctx.writeAndFlush(msg, promise);
        }
    }
}
