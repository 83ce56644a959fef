package com.bradatro.oa.im.imconnectionservice.packethandle.message.singlehandle;

/**
 * 位置请求消息：保存后显示在会话中，由用户回复位置
 */
public class LocationAskSingleMessageHandler extends DefaultSingleMessageHandler {
}
