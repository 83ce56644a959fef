/*
 * Adapts the trace map screen from com.eltetec.services.location to this app's models and
 * connection. onCreate rewrites a work log trip in the intent into the library's types before the
 * base class starts. requestData sends the download command through ServiceInvokers and feeds the
 * reply to the library's builders. startActivity converts a tapped sign into this app's ImSign and
 * sends it to SignPhotoActivity.
 */
package com.bradatro.oa.im.imlocationmanage;

import android.content.Intent;
import android.os.Bundle;

import com.bradatro.oa.R;
import com.bradatro.oa.departmentwork.SignPhotoActivity;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.model.BusinessDailySubLocation;
import com.bradatro.oa.model.GeoItemTrace;
import com.bradatro.oa.provider.ImSign;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.CommandCallback;
import com.syrenia.im.protocol.packet.Command;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The old client's trace map: the new client's screen and drawing, with the session's points and
 * signs asked for (Command 151) over the old client's own connection, and the old work log's trip
 * read from its own model; a sign's photo is shown by the old client's own screen (Command 200).
 */
public class SingleGeoTraceActivity extends com.eltetec.services.location.SingleGeoTraceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Serializable trip = getIntent().getSerializableExtra("geoTranceList");
        // Any other extra, including one already of the library's type, is left as it is.
        if (trip instanceof BusinessDailySubLocation) {
            // the work log's trip, in the form the new screen reads
            ArrayList<com.eltetec.services.location.GeoItemTrace> points = new ArrayList<com.eltetec.services.location.GeoItemTrace>();
            // Each point copies session id, time, latitude, longitude and accuracy; no other field
            // carries over.
            for (GeoItemTrace p : ((BusinessDailySubLocation) trip).getGeoTranceList()) {
                com.eltetec.services.location.GeoItemTrace point = new com.eltetec.services.location.GeoItemTrace();
                point.setTraceSessionId(p.getTraceSessionId());
                point.setTraceTime(p.getTraceTime());
                point.setLatitude(p.getLatitude());
                point.setLongitude(p.getLongitude());
                point.setAccuracy(p.getAccuracy());
                points.add(point);
            }
            com.eltetec.services.location.BusinessDailySubLocation read = new com.eltetec.services.location.BusinessDailySubLocation();
            read.setGeoTranceList(points);
            // The extra is replaced before super.onCreate runs, so the base class finds its own
            // BusinessDailySubLocation under this key.
            getIntent().putExtra("geoTranceList", read);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void requestData() {
        try {
            // UUID.fromString throws when the SessionId extra is null or malformed; the outer
            // catch prints the error and no request is sent.
            Command ask = GeoTraceInfoBuilder.createDownloadCommand(this, ServiceUtils.getServiceHandler(this),
                    UUID.fromString(getIntent().getStringExtra("SessionId")));
            new ServiceInvokers().invoke(this, ask, getString(R.string.loading), new CommandCallback() {
                @Override
                public void onResult(Command ret) {
                    try {
                        // the reply's points and signs, as the new client's reader takes them
                        com.syrenia.im.protocol.v2.packets.v3.Command reply = new com.syrenia.im.protocol.v2.packets.v3.Command();
                        // Only byte attribute 1 and string attribute 2 of the reply are copied
                        // into a v3 Command, because the library builders take that type.
                        reply.setByteArrayAttribute(1, ret.getByteArrayAttribute(1));
                        reply.setStringAttribute(2, ret.getStringAttribute(2));
                        allPoint = com.eltetec.services.location.GeoItemTrace.geoItemTraceArrayList(
                                com.eltetec.services.location.GeoTraceInfoBuilder.geoTraceInfoFromResult(reply).getTraceItems());
                        // allPoint and signs are fields of the base screen. handData is reached
                        // only when both parses succeed; otherwise the error is printed and
                        // handData is not called.
                        signs = com.eltetec.services.location.GeoTraceInfoBuilder.signFromResult(reply, signs);
                        handData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Only intents carrying a library ImSign are rewritten; any other intent starts unchanged.
        if (intent.getSerializableExtra("ImSign") instanceof com.eltetec.entity.ImSign) {
            // the sign as the old photo screen reads it, which asks for its photo over the old connection
            com.eltetec.entity.ImSign sign = (com.eltetec.entity.ImSign) intent.getSerializableExtra("ImSign");
            ImSign old = new ImSign();
            // The local sign's id is the library sign's remote id. The intent is then retargeted
            // to SignPhotoActivity, with the converted sign replacing the extra.
            old.setId(sign.getRemoteId());
            old.setPhotoUploaded(sign.isPhotoUploaded());
            old.setRemark(sign.getRemark());
            old.setTime(sign.getTime());
            old.setImNumber(sign.getImNumber());
            intent.setClass(this, SignPhotoActivity.class).putExtra("ImSign", old);
        }
        super.startActivity(intent);
    }
}
