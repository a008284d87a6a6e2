package com.teltetor.mssheet2;

import android.app.Activity;
import android.widget.Toast;

public class Utils {
    // Key in the "Pref" preferences under which the saved sheets are kept, a Gson list of EntryPanelModel.
    public static final String Sheet = "Sheet";

    /**
     * Base address of the company's server. The system property mssheet2.api points it at another
     * server, such as the stand-in in stubs/.
     */
    public static String apiBase() {
        return System.getProperty("mssheet2.api", "https://api.service.example/API/");
    }

    public static void setToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
