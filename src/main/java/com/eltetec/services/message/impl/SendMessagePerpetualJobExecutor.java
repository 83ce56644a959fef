/*
 * Does the same pool-driven sending of outbound messages as SendMessageJobExecutor: it runs at
 * most five tasks at once and reloads every message still marked as sending. It never reports a
 * failure to the message service. Each task sends its packet and waits for the matching
 * server-to-client receipt, but it does not inspect the receipt's status. Any exception is turned
 * into a TaskExecutionException thrown to the pool, and onError answers true for every throwable.
 */
package com.eltetec.services.message.impl;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v3.MessageReceipt;
import com.eltetec.client.PacketFilter;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.job.AbstractPoolJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.services.job.TaskExecutionException;

import java.util.ArrayList;
import java.util.List;

public class SendMessagePerpetualJobExecutor extends AbstractPoolJobExecutor {

    public final static String KEY = "SEND_MESSAGE_PERPETUAL_JOB";

    public void sendMessage(Message message) {
        // Wraps the message in a task for the pool; nothing is sent on the calling thread.
        addTask(new SendMessageTask(message));
    }

    @Override
    protected List<PoolTask> load() {
        // Null list entries are skipped, and every other message still marked as sending becomes a
        // new task.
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
        return 5;
    }

    /**
     * The task id is the message id as a string. The description falls back to an empty body when
     * the body is null.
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
            this.initialized = true;
        }

        @Override
        public boolean onError(Throwable t) {
            // Returns true for every throwable, including null. Unlike SendMessageJobExecutor, no
            // failure is recorded for the message.
            return true;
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
                // Blocks until the filter accepts a packet. The receipt is kept in a local, but
                // its status is never checked.
                MessageReceipt receipt = (MessageReceipt) application.getImService()
                        .getConnection().sendPacketAndWait(message, new PacketFilter() {
                            @Override
                            public boolean accept(Packet packet) {
                                boolean result = false;
                                if (packet instanceof MessageReceipt) {
                                    MessageReceipt mr = (MessageReceipt) packet;
                                    // Accepts only a server-to-client receipt whose message id, as
                                    // a string, equals this task's message id.
                                    if (mr.getWay() == MessageReceipt.WAY_SERVER_TO_CLIENT
                                            && mr.getMessageId().toString()
                                                    .equals(SendMessageTask.this.message.getId().toString())) {
                                        result = true;
                                    }
                                }
                                return result;
                            }
                        });
            } catch (Exception e) {
                // Every exception, whether a connection error, a failed cast or a runtime error,
                // is rethrown to the pool together with its message text.
                throw new TaskExecutionException(e.getMessage(), e);
            }
        }

    }
}
