/*
 * Downloads web app, inter-enterprise account and permission data from the server and keeps a
 * stored WebAppDownloadTag as a "download pending" marker. load() schedules one task at startup
 * when a tag is left over, and notifyJob() makes sure a tag exists before queuing a task. Each
 * WebAppInfoDownloadPoolTask returns early when no tag remains. Otherwise it sends a getWebAppInfo
 * command to the "accounts" peer and waits for the reply with the same id. It decodes three
 * counted lists from the reply into the web app service and only then deletes every tag, so a
 * failed run leaves the marker for the next one.
 */
package com.eltetec.services.webapp.invoke;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.ext.InterEntAccountInfo;
import com.syrenia.im.protocol.v2.ext.WebAppInfo;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.client.PacketFilter;
import com.eltetec.db.PersistException;
import com.eltetec.entity.InterEntPermissionId;
import com.eltetec.entity.WebAppDownloadTag;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.job.AbstractPoolJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.MyLog;
import com.eltetec.utils.invoke.CmdId;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WebAppInfoDownloadPerpetualJobExecutor extends AbstractPoolJobExecutor {
    public static final String KEY = "WEB_APP_INFO_DOWNLOAD_PERPETUAL_JOB";

    /**
     * Schedules exactly one task when a tag is still stored, which means an earlier download never
     * finished. With no tag, or when the count fails (printed and swallowed), the list is empty.
     */
    @Override
    protected List<PoolTask> load() {
        try{
            int size = application.getEntityManager().count(WebAppDownloadTag.class, null, null);
            if (size > 0) {
                List<PoolTask> tasks = new ArrayList<PoolTask>();
                tasks.add(new WebAppInfoDownloadPoolTask());
                return tasks;
            }
        }catch(PersistException e){
            e.printStackTrace();
        }
        return new ArrayList<PoolTask>();
    }

    /**
     * Creates a tag only when none exists, so repeated calls never pile up markers, but queues a
     * new task on every call. Extra tasks find no tag once one has succeeded and return without
     * contacting the server. A persist failure skips addTask, so no task is queued.
     */
    public void notifyJob() {
        try{
            int size = application.getEntityManager().count(WebAppDownloadTag.class, null, null);
            if (size <= 0) {
                WebAppDownloadTag tag = new WebAppDownloadTag();
                tag.setTag(UUID.randomUUID().toString());
                application.getEntityManager().persist(tag);
            }
            addTask(new WebAppInfoDownloadPoolTask());
        }catch (PersistException e){
            e.printStackTrace();
        }

    }

    /**
     * Returns 1 as the working-task limit the pool reads for this executor.
     */
    @Override
    protected int getMaxWorkingTasks() {
        return 1;
    }

    private class WebAppInfoDownloadPoolTask implements PoolTask {
        /**
         * A fresh random id per task instance, so every queued task has its own id and
         * description.
         */
        private String id = UUID.randomUUID().toString();

        @Override
        public String getTaskId() {
            return id;
        }

        @Override
        public String getTaskDescription() {
            return "web_app_info_download_perpetual_job_" + id;
        }

        @Override
        public void initialize(EltetecApplication application) {

        }

        @Override
        public boolean onError(Throwable t) {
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
            return true;
        }

        @Override
        public void cancel() {
        }

        @Override
        public void onCancelFromQueue() {

        }

        public void run() {
            // Nothing to do unless a download tag is pending
            try{
                int size = application.getEntityManager().count(WebAppDownloadTag.class, null, null);
                if (size <= 0) {
                    return;
                }
            }catch (PersistException e){
                // A failed count is only printed; the download then goes ahead as if a tag
                // existed.
                e.printStackTrace();
            }

            // Builds the getWebAppInfo request with command type 0, from the current user to the
            // "accounts" peer.
            final Command cmd = new Command();
            cmd.setFrom(new PeerId(application.getUserPreference().getUserId()));
            cmd.setTo(new PeerId("", "accounts"));
            cmd.setCommandType(0);
            cmd.setCommandId(ImUtils.getEnumFieldIntegerValue(CmdId.getWebAppInfo));
            try {
                // Blocks until a Command whose id string equals this request's id arrives; any
                // other packet, including unrelated Commands, is rejected by the filter.
                Command ret = (Command)application.getImService().getConnection().sendPacketAndWait(cmd, new PacketFilter() {
                    public boolean accept(Packet packet) {
                        if (packet instanceof Command) {
                            Command r = (Command) packet;
                            if (r.getId().toString().equals(cmd.getId().toString())) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
                // A null reply is only logged, and command type 2 is an error reply whose string
                // attribute 1 is logged; in both cases the tag stays for a later retry.
                if(ret == null){
                    MyLog.print(application.getApplicationContext(), "callback commend is null");
                }else if(ret.getCommandType() == 2){
                    MyLog.print(application.getApplicationContext(), ret.getStringAttribute(1));
                }else{
                    // Reply attributes come in (count, encoded bytes) pairs: 1/2 web apps, 3/4
                    // accounts, 5/6 permissions. The tag is deleted only after all three updates
                    // return; if one throws, the catch below logs the message and the tag remains.
                    UpdateWebApp(ret.getShortAttribute(1), ret.getByteArrayAttribute(2));
                    UpdateInterEntAccounts(ret.getShortAttribute(3), ret.getByteArrayAttribute(4));
                    UpdateInterEntPermission(ret.getShortAttribute(5), ret.getByteArrayAttribute(6));
                    application.getEntityManager().delete(WebAppDownloadTag.class, null, null);
                }
            } catch (Exception e) {
                if (e != null) {
                    MyLog.print(application.getApplicationContext(), e.getMessage());
                }
            }
        }

        /**
         * Decodes appNum records one after another from the same buffer and passes them on as an
         * array; a count of 0 passes an empty array.
         */
        private void UpdateWebApp(Integer appNum, byte[] appsbuffer) throws ProtocolException {
            List<WebAppInfo> webAppInfos = new ArrayList<WebAppInfo>();
            PacketBuffer buffer = new PacketBuffer(appsbuffer);
            for (int i = 0; i<appNum; i++) {
                WebAppInfo w = new WebAppInfo();
                w.decode(buffer);
                webAppInfos.add(w);
            }
            application.getWebAppService().updateWebApp(webAppInfos.toArray(new WebAppInfo[webAppInfos.size()]));
        }

        /**
         * Same sequential decoding as UpdateWebApp, with InterEntAccountInfo records.
         */
        private void UpdateInterEntAccounts(Integer interEntAccNum, byte[] buffer) throws ProtocolException {
            PacketBuffer pb = new PacketBuffer(buffer);
            List<InterEntAccountInfo> list = new ArrayList<InterEntAccountInfo>();

            for (int i = 0; i<interEntAccNum; i++) {
                InterEntAccountInfo interEntAccountInfo = new InterEntAccountInfo();
                interEntAccountInfo.decode(pb);
                list.add(interEntAccountInfo);
            }

            application.getWebAppService().updateInterEntAccount(list.toArray(new InterEntAccountInfo[list.size()]));
        }

        /**
         * Each record is four consecutive strings in fixed order: web app id, instance id,
         * function id, account id. Reading them in any other order would shift every field. The
         * result is passed on as a list, not an array.
         */
        private void UpdateInterEntPermission(Integer interentPermissionNum, byte[] buffer) throws ProtocolException {
            List<InterEntPermissionId> interEntPermIdList = new ArrayList<InterEntPermissionId>();
            PacketBuffer pb = new PacketBuffer(buffer);
            for (int i=0; i<interentPermissionNum; i++) {
                InterEntPermissionId webAppId = new InterEntPermissionId();
                webAppId.setWebAppId(pb.getString());
                webAppId.setInstanceId(pb.getString());
                webAppId.setFunctionId(pb.getString());
                webAppId.setAccountId(pb.getString());
                interEntPermIdList.add(webAppId);
            }
            application.getWebAppService().updateInterEntPermissions(interEntPermIdList);
        }
    }
}
