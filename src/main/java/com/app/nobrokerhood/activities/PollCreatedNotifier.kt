/*
 * Runnable that posts a MyEvent keyed "POLL_CREATE" on the default EventBus for its subscribers.
 */
package com.app.nobrokerhood.activities

import com.app.nobrokerhood.models.MyEvent
import org.greenrobot.eventbus.EventBus

object PollCreatedNotifier : Runnable {
    override fun run()
    {
        val myEvent: MyEvent = MyEvent()
        myEvent.setKey("POLL_CREATE")
        EventBus.getDefault().post(myEvent)
    }

}
