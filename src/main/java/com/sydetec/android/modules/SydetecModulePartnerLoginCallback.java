/*
 * Answer given to onSydetecModuleNeedsLogin: onResume supplies partner details and retries, onStop
 * abandons the login.
 */
package com.sydetec.android.modules;

import java.util.Calendar;
import java.util.Map;

public interface SydetecModulePartnerLoginCallback {
    void onResume(String identifier, String firstName, String lastName, Calendar birthday, Map<String, Object> options);
    void onStop();
}
