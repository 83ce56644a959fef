/*
 * Handles file messages. It picks a local save path from the attribute 257 type string, then
 * records a pending incoming transfer under a new random id. Next it stores the message and fires
 * the event through the inherited saveMessage. It starts downloading at once only when the type is
 * "audio/exsyschat". Images and voice get a placeholder body; other files keep the body they
 * arrived with.
 */
package com.bradatro.oa.im.imconnectionservice.packethandle.message.grouphandle;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imutil.FileUtils;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.util.UUID;

/**
 * 文件群组消息处理
 */
public class FileGroupMessageHandler extends DefaultGroupMessageHandler{
    @Override
    public void handle(Message message, Context context) throws Exception {
        UUID fileTransferId;
        File receiveSavePath;
        String filemimetype = message.getStringAttribute(257);

        if (!TextUtils.isEmpty(filemimetype)&&filemimetype.startsWith("image/"))
        {
              message.setMessageBody("[图片]");
            File tocachedir = FileUtils.creatImPhotoReceiveFile(receiveFileName(message.getStringAttribute(255)));
            receiveSavePath = FileUtils.getUniqueFilename(tocachedir);
        }
        else if (!TextUtils.isEmpty(filemimetype)&&filemimetype.equals("audio/exsyschat"))//语音文件在保存之前需要给attribute 项赋值
        {
               // These setters change the packet itself, so the pending record, the stored message
               // and receiveVoice all see the zeroed attributes and the placeholder body.
               message.setIntAttribute(254, 0);
               message.setIntAttribute(110, 0);
                message.setMessageBody("[语音]");
                File tocachedir = FileUtils.creatImRecord(receiveFileName(message.getStringAttribute(255)));
                receiveSavePath = FileUtils.getUniqueFilename(tocachedir);
        }
        else{
            File tocachedir =  FileUtils.creatImFileReceiveFile(receiveFileName(message.getStringAttribute(255)));
            receiveSavePath = FileUtils.getUniqueFilename(tocachedir);
        }

        //文件接收
        fileTransferId = UUID.randomUUID();
        Log.d("Feng", "@@接收文件" + message.getStringAttribute(258));
        // This record is written before saveMessage, which can still return without storing
        // anything when the own number or attribute 1 is empty. The record and any voice download
        // are not undone.
        PendTransferFile.savePendTransferFileFMsg(context, new PeerId("",""), message, fileTransferId,
                receiveSavePath, MessageSendStatusEnum.init.toString(), FileTransferInfo.FileTransferWay.Incoming);
        //保存消息
        saveMessage(message, context);

        //立即自动接收语音文件
        if (!TextUtils.isEmpty(filemimetype)&&filemimetype.equals("audio/exsyschat")) {
            Log.d("Feng", "@@自动接收语音文件" + message.getStringAttribute(258));
            // Uses the same path that was recorded in the pending transfer above.
            MessageService.newMessageService(context).receiveVoice(message, receiveSavePath);
        }
    }

    /**
     * Keeps only the part after the last '/' or '\\'. For "a/b\\c.txt", lastIndexOf gives 1 and 3,
     * so substring(4) is "c.txt". With no separator the max is -1 and the whole name is kept; "."
     * or ".." become empty, and null stays null.
     */
    private static String receiveFileName(String name) {
        if (name == null) {
            return null;
        }
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.equals(".") || base.equals("..")) {
            return "";
        }
        return base;
    }

}
