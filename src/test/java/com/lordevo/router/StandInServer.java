package com.lordevo.router;

import android.content.Context;

import com.lordevo.router.utilities.ObjectSerializer;
import com.lordevo.router.utilities.gv.CustomUrl;
import com.lordevo.router.utilities.gv.GlobalUrl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.FormServiceServer;

/**
 * The form server stand-in on 127.0.0.1 (free port, accounts from stubs/server-data), entered as the URL of
 * both pen makers the way the Settings screen saves it: GlobalUrl and "urls" in the preferences "PREFERENCE_NAME".
 */
public class StandInServer {

    public final FormServiceServer server;

    public StandInServer(Context context, File store) throws IOException {
        File data = new File("stubs/server-data").isDirectory() ? new File("stubs/server-data") : new File("../stubs/server-data");
        server = new FormServiceServer(0, data, store);
        server.start();
        String url = "http://127.0.0.1:" + server.getPort() + "/XPLSWCF_Service/service/DestFormServiceSec.svc";
        GlobalUrl.getInstance().setUrl(new ArrayList<>(Arrays.asList(new CustomUrl(url, "Neo Smartpen", true),
                new CustomUrl(url, "DP201/io2 Pen", false))));
        context.getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE).edit()
                .putString("urls", ObjectSerializer.serialize(GlobalUrl.getInstance().getUrl())).commit();
    }

    public void stop() {
        server.stop();
    }
}
