/*
 * Called by the module's SocialHub delegate with the services, source and content of each share
 * request. If this listener is not set, the request is dropped.
 */
package com.sydetec.android.modules;

import com.sydetec.android.components.sharing.SharingInfo;
import com.sydetec.android.templates.SocialHub;

import java.util.ArrayList;

/**
 * Receives SocialHub share requests once registered through SydetecModule.
 */
public interface SydetecModuleSocialListener {
    void onSydetecModuleSocialShare(ArrayList<SocialHub.SharingService> sharingServices, SocialHub.SharingSource sharingSource, SharingInfo sharingInfo);
}
