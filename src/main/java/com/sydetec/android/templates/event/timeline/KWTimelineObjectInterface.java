/*
 * A dated timeline entry that names the module that draws it.
 */
package com.sydetec.android.templates.event.timeline;

import java.util.Date;

public interface KWTimelineObjectInterface {

    KWTimelineModuleInterface getTimelineModule();

    Date getDate();

}
