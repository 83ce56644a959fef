/*
 * Queues outbound messages as pool tasks, with at most five running at once, and reports sends
 * that the server marks as failed. sendMessage adds one task per call, and load rebuilds tasks
 * from every message the message service still lists as sending. Each task sends its packet over
 * the IM connection and blocks until a server-to-client receipt with the same message id arrives.
 * A receipt status of 1 marks the message as failed in the message service. An ImException is
 * rethrown to the pool as a TaskExecutionException, and any other exception goes through onError.
 */
package com.eltetec.services.message.impl;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v3.MessageReceipt;
import com.eltetec.client.ImException;
import com.eltetec.client.PacketFilter;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.job.AbstractPoolJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.services.job.TaskExecutionException;

import java.util.ArrayList;
import java.util.List;

public class SendMessageJobExecutor extends AbstractPoolJobExecutor {

    public final static String KEY = "SEND_MESSAGE_JOB";

    /**
     * Only wraps the message in a task and hands it to addTask; the send itself happens later in
     * the task's run.
     */
    public void sendMessage(Message message) {
        addTask(new SendMessageTask(message));
    }

    @Override
    protected List<PoolTask> load() {
        // Null entries in the returned list are skipped. Each remaining message gets a fresh task,
        // so a message still marked as sending is sent again.
        List<Message> messageList = application.getMessageService().findSendingMessages();
        List<PoolTask> poolTasks = new ArrayList<PoolTask>();
        for (Message message : messageList) {
            if (message != null) {
                poolTasks.add(new SendMessageTask(message));
            }
        }
        return poolTasks;
    }

    @Override
    protected int getMaxWorkingTasks() {
        // The task limit reported to the pool base class: at most five tasks at once.
        return 5;
    }

    /**
     * Holds one message. The task id is the message id as a string, so two tasks for the same
     * message share an id. The description uses an empty body when the body is null.
     */
    private class SendMessageTask implements PoolTask {

        private Message message;

        private boolean initialized;

        private SendMessageTask(Message message) {
            this.message = message;
        }

        public String getTaskId() {
            return this.message.getId().toString();
        }

        public String getTaskDescription() {
            return "Send message for --  " + (message.getMessageBody() == null ? "" : message
                    .getMessageBody());
        }

        @Override
        public void initialize(EltetecApplication application) {
            // The task needs no setup; it only records that initialize ran.
            this.initialized = true;
        }

        /**
         * For a TaskExecutionException it returns true and leaves the message untouched. For null
         * or any other throwable it reports the message as failed to the message service and
         * returns false.
         */
        @Override
        public boolean onError(Throwable t) {
            if (t != null && t instanceof TaskExecutionException) {
                return true;
            } else {
                MessageServiceImpl ms = application.getMessageService();
                ms.notifyMessageSendFailed(message);
                return false;
            }
        }

        @Override
        public void reset() {
        }

        @Override
        public void cleanup() {
        }

        @Override
        public boolean isInitialized() {
            return initialized;
        }

        @Override
        public void cancel() {
        }

        @Override
        public void onCancelFromQueue() {
        }

        @Override
        public void run() {
            try {
                // Blocks until the connection delivers a packet that the filter below accepts. The
                // result is cast to MessageReceipt because the filter accepts only that type.
                MessageReceipt receipt = (MessageReceipt) application.getImService()
                        .getConnection().sendPacketAndWait(message, new PacketFilter() {
                            @Override
                            public boolean accept(Packet packet) {
                                boolean result = false;
                                if (packet instanceof MessageReceipt) {
                                    MessageReceipt mr = (MessageReceipt) packet;
                                    // Matches only server-to-client receipts whose message id,
                                    // compared as strings, equals this task's message id. Receipts
                                    // for other messages or in the other direction are ignored.
                                    if (mr.getWay() == MessageReceipt.WAY_SERVER_TO_CLIENT
                                            && mr.getMessageId().toString()
                                                    .equals(SendMessageTask.this.message.getId().toString())) {
                                        result = true;
                                    }
                                }
                                return result;
                            }
                        });
                // Receipt status 1 is treated as a failed send and reported. Any other status
                // leaves the message as it is.
                if (1 == receipt.getStatus()) {
                    MessageServiceImpl ms = application.getMessageService();
                    ms.notifyMessageSendFailed(this.message);
                }
            } catch (ImException e) {
                // Connection errors are wrapped and thrown to the pool instead of going through
                // onError.
                throw new TaskExecutionException(e);
            } catch (Exception e) {
                // Any other exception goes through onError, which reports the send as failed
                // unless the exception is a TaskExecutionException. Examples are a failed cast or
                // a null receipt hitting getStatus.
                onError(e);
            }
        }

    }
}
