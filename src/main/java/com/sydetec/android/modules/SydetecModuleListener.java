/*
 * Host-app hooks that authenticateUser calls to ask for partner user details and to report a
 * login.
 */
package com.sydetec.android.modules;

import com.sydetec.android.sdk.model.User;

public interface SydetecModuleListener {
    void onSydetecModuleNeedsLogin(SydetecModulePartnerLoginCallback sydetecPartnerLoginCallback);
    void onSydetecModuleDidLogin(User user);
}
