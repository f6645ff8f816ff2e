/*
 * Routes one incoming deeplink string to an app screen, a dialog or a web view, from inside a host
 * activity. route() first asks DeeplinkScreenMapper for a screen name. It then tries, in order,
 * the short-link prefix, the hybrid checks driven by PreferenceStore flags, and finally a chain of
 * case-insensitive substring tests on the screen name, each of which starts one activity. Extras
 * on the constructor's intent supply the ticket, society, apartment, poll and hybrid URL values
 * that those open methods receive. handleSocietySwitch is a second entry point that shows a
 * society-change dialog when the link targets another apartment or society, and calls route() only
 * otherwise.
 */
package com.app.nobrokerhood.deeplink

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.webkit.URLUtil
import com.app.doorcore.preferences.PreferenceStore
import com.app.nobrokerhood.R
import com.app.nobrokerhood.activities.CreateTicketActivity
import com.app.nobrokerhood.activities.HomeActivity
import com.app.nobrokerhood.activities.HybridDeeplinkActivity
import com.app.nobrokerhood.activities.MyDailyHelpActivity
import com.app.nobrokerhood.activities.NewComplaintsActivity
import com.app.nobrokerhood.activities.NoticeBoardActivity
import com.app.nobrokerhood.activities.NotifyGateActivity
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity
import com.app.nobrokerhood.activities.StartNewForumActivity
import com.app.nobrokerhood.activities.SupportActivity
import com.app.nobrokerhood.activities.VisitorsActivity
import com.app.nobrokerhood.admin.ui.AdminActivity
import com.app.nobrokerhood.app.DoorAppController
import com.app.nobrokerhood.facilities.ui.FacilitiesActivity
import com.app.nobrokerhood.fragments.ChangeSocietyDialogFragment
import com.app.nobrokerhood.maintenance.ui.MaintenanceActivity
import com.app.nobrokerhood.utilities.DeeplinkScreenMapper
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Logger
import com.app.nobrokerhood.utilities.views.ApiService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Holds the host activity, the raw deeplink and the intent whose extras feed the open methods. All
 * three are fixed at construction, so one instance serves one deeplink.
 */
class DeeplinkHandler(
    private var context: ScreenshotFeedbackActivity,
    private var deeplink: String,
    private var intent: Intent
) {
    /**
     * A short-link deeplink needs to be resolved to a different deeplink
     */
    private fun resolveShortUrl(shorturl: String) {
        // The request is sent only when the host is both a HomeActivity and an
        // ApiService.ResultCallback. In any other host the short link is dropped and nothing
        // opens, because route() returns right after this call. Any result is handled through the
        // host's callback, not in this class.
        if (context is ApiService.ResultCallback && context is HomeActivity) {
            val activity = context as HomeActivity
            val apiService = ApiService(
                context,
                activity,
                "retrieveShortUrl"
            )
            apiService.retrieveShortUrl(shorturl)
        }
    }

    /**
     * Show Change Society dialog fragment
     *
     * @param societyId   to switch
     * @param apartmentId to switch
     */
    private fun showChangeSocietyDialog(societyId: String?, apartmentId: String?) {
        // Only non-null ids go into the arguments, so the fragment sees a missing key rather than
        // a null value for an absent id.
        val dialogFragment = ChangeSocietyDialogFragment()
        val args = Bundle()
        if (apartmentId != null)
            args.putString("apartmentId", apartmentId)
        if (societyId != null)
            args.putString("societyId", societyId)
        dialogFragment.setArguments(args)
        dialogFragment.show(context.getSupportFragmentManager(), "ChangeSocietyDialog")
    }

    fun route() {
        try {
            // DeeplinkScreenMapper gives the screen mapped to this deeplink
            var screen = DeeplinkScreenMapper.getInstance().resolveScreenName(deeplink)
            // A failure in the short-link or hybrid checks, such as malformed JSON in
            // hybrid_supported_deeplinks, is logged here. Routing then falls through to the
            // screen-name tests instead of stopping.
            try {

                // Short links are checked before anything else. For example, the prefix followed
                // by "abc" calls resolveShortUrl("abc"). replace removes every occurrence of the
                // prefix, not just the leading one.
                if (deeplink.contains("https://short.example/g/")) {
                    resolveShortUrl(deeplink.replace("https://short.example/g/", ""))
                    return
                }
                // None of the hybrid branches run unless this flag is set; it defaults to false.
                if (PreferenceStore.getInstance().getBoolean(
                        context,
                        "enable_hybrid_deeplink_support",
                        false
                    )
                ) {
                    val keyword = PreferenceStore.getInstance().getString(
                        context,
                        "hybrid_deeplink_keyword",
                        ""
                    )
                    // The emptiness check matters because contains("") is true for every string.
                    // Without it, an empty keyword would send every deeplink to the hybrid screen.
                    if (!TextUtils.isEmpty(keyword) && deeplink.contains(keyword!!)) {
                        HybridDeeplinkActivity.launch(context, deeplink)
                        return
                    } else if (deeplink.endsWith("pdf", ignoreCase = true) ||
                        deeplink.endsWith("jpeg", ignoreCase = true) ||
                        deeplink.endsWith("jpg", ignoreCase = true) ||
                        deeplink.endsWith("png", ignoreCase = true)
                    ) {
                        // Reached when the keyword did not match and the link ends in pdf, jpeg,
                        // jpg or png in any case. For example, "x/report.PDF" matches, but
                        // "x/report.pdf?v=1" does not, because a query string follows the
                        // extension.
                        screen = ""
                        HybridDeeplinkActivity.launch(context, deeplink)
                        return
                    } else {
                        // The preference holds a JSON array of strings. Each entry is tested as a
                        // case-insensitive substring of the deeplink, and the first match launches
                        // the hybrid screen and ends routing.
                        val urlListString: String = PreferenceStore.getInstance().getString(
                            context,
                            "hybrid_supported_deeplinks",
                            ""
                        )
                        // With an empty preference the list stays empty, so the loop does nothing
                        // and routing continues below.
                        var keywordList: MutableList<String> = ArrayList()
                        if (!TextUtils.isEmpty(urlListString)) {
                            val type = object : TypeToken<List<String>>() {}.type
                            keywordList = Gson().fromJson(urlListString, type)
                        }
                        for (key in keywordList) {
                            if (AppUtils.containsIgnoreCase(deeplink, key)) {
                                HybridDeeplinkActivity.launch(context, deeplink)
                                return
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                Logger.logException(ex)
            }
            // Absent extras become empty strings, so the open methods always receive a non-null
            // value for a missing id.
            val ticketId: String =
                if (intent.hasExtra("ticketId")) intent.getStringExtra("ticketId") else ""
            val societyId: String =
                if (intent.hasExtra("societyId")) intent.getStringExtra("societyId") else ""
            val apartmentId: String =
                if (intent.hasExtra("apartmentId")) intent.getStringExtra("apartmentId") else ""
            val pollId: String =
                if (intent.hasExtra("pollId")) intent.getStringExtra("pollId") else ""
            val hybridUrl: String =
                if (intent.hasExtra("hybridUrl")) intent.getStringExtra("hybridUrl") else ""

            // Order matters because every test is a substring match. "classes-unsubscribe" must be
            // tested before "classes", since "classes-unsubscribe" also contains "classes" and
            // would otherwise open the class screen. A non-empty screen that matches no test opens
            // nothing.
            if (AppUtils.containsIgnoreCase(screen, "COMPLAINTS_TICKETS")) {
                openComplaintTicket(ticketId)
            } else if (AppUtils.containsIgnoreCase(screen, "SELF_DAILY_HELP")) {
                openDailyHelp()
            } else if (AppUtils.containsIgnoreCase(screen, "VISITOR_CURRENT")) {
                // VisitorsActivity receives tab "0" for current, "1" for upcoming, and "2" for
                // both past and courier. The raw screen name is passed along too.
                openVisitors("0", screen)
            } else if (AppUtils.containsIgnoreCase(screen, "VISITOR_UPCOMING")) {
                openVisitors("1", screen)
            } else if (AppUtils.containsIgnoreCase(
                    screen,
                    "VISITOR_PAST"
                ) || AppUtils.containsIgnoreCase(screen, "VISITOR_COURIER")
            ) {
                openVisitors("2", screen)
            } else if (AppUtils.containsIgnoreCase(screen, "NOTICE")) {
                openNoticeBoard("0")
            } else if (AppUtils.containsIgnoreCase(screen, "CREATE_TICKET")) {
                openCreateTicket()
            } else if (AppUtils.containsIgnoreCase(screen, "NOTIFY_GATE")) {
                openNotifyGate()
            } else if (AppUtils.containsIgnoreCase(screen, "START_DISCUSSION")) {
                openStartForum()
            } else if (AppUtils.containsIgnoreCase(screen, "MAINTENANCE")) {
                // All three payment-related matches pass the screen name unchanged, so
                // MaintenanceActivity receives it as "extra-screen".
                openMaintenance(societyId, apartmentId, screen)
            } else if (AppUtils.containsIgnoreCase(screen, "already-paid")) {
                openMaintenance(societyId, apartmentId, screen)
            } else if (AppUtils.containsIgnoreCase(screen, "recharge")) {
                openMaintenance(societyId, apartmentId, screen)
            } else if (AppUtils.containsIgnoreCase(screen, "bookings")) {
                openFacilities(societyId, apartmentId, "bookings")
            } else if (AppUtils.containsIgnoreCase(screen, "classes-unsubscribe")) {
                openFacilities(societyId, apartmentId, "classes-unsubscribe")
            } else if (AppUtils.containsIgnoreCase(screen, "classes")) {
                openFacilities(societyId, apartmentId, "classes")
            } else if (AppUtils.containsIgnoreCase(screen, "SUPPORT")) {
                openSupport()
            } else if (AppUtils.containsIgnoreCase(screen, "admin")) {
                openAdmin(hybridUrl)
            } else if (AppUtils.containsIgnoreCase(screen, "polls")) {
                openPoll(pollId)
            } else if (screen.equals(
                    "",
                    ignoreCase = true
                ) && deeplink.isNotEmpty() && (deeplink.contains("::") || deeplink.contains(
                    "s3=magic"
                ))
            ) {
                // An unmapped deeplink that contains "::" or the "s3=magic" marker is consumed
                // without opening anything.
                doNothing()
            } else if (screen.equals("", ignoreCase = true) && deeplink.isNotEmpty()) {
                // Any other unmapped, non-empty deeplink goes to openWebDeeplink. An empty screen
                // together with an empty deeplink matches no branch.
                openWebDeeplink()
            }
        } catch (e: Exception) {
            // Catches failures from the mapper, the extras or any open method, so a bad deeplink
            // is logged instead of crashing the host.
            Logger.logException(e)
        }
    }


    /**
     * Switches society if necessary/matched and resumes route
     * @param societyId
     * @param apartmentId
     */
    fun handleSocietySwitch(societyId: String?, apartmentId: String?) {
        // user wants to change the society through this deeplink
        if (apartmentId != null && apartmentId != AppUtils.getInstance().selectedApartment.id) {
            // The apartment check takes priority. A differing apartment shows the dialog with both
            // ids, whether or not the society also differs.
            showChangeSocietyDialog(societyId, apartmentId)
        } else if (societyId != null && !societyId.equals(
                AppUtils.getInstance().getSelectedSocietyId(context), ignoreCase = true
            )
        ) {
            // Only the society branch records a pending society id before showing the dialog.
            // route() runs only when neither id differs from the current selection.
            DoorAppController.getInstance().setPendingSocietyId(societyId)
            showChangeSocietyDialog(societyId, apartmentId)
        } else {
            // continue the resume logic
            route()
        }
    }

    private fun doNothing() {
    }

    /**
     * is_admin is read through the application controller rather than the host activity. When the
     * flag is false, no screen opens and no analytics event is logged.
     */
    open fun openAdmin(hybridUrl: String) {
        val isAdmin = PreferenceStore.getInstance().getBoolean(
            DoorAppController.getInstance(),
            "is_admin",
            false
        )
        if (isAdmin) {
            val i = Intent(context, AdminActivity::class.java)
            // The hybrid URL is forwarded only when it is non-empty, so AdminActivity sees no
            // extra in the default case.
            if (!TextUtils.isEmpty(hybridUrl)) {
                i.putExtra("hybridUrl", hybridUrl)
            }
            context.startActivity(i)

            val properties: MutableMap<String, String> = HashMap()
            AppUtils.getInstance().logAnalyticsEvent("In_app", "in_app_admin", properties)
        }
    }

    /**
     * The "deeplink" extra is always the constant "COMPLAINTS_TICKETS". ticketId may be empty when
     * the intent carried none.
     */
    open fun openComplaintTicket(ticketId: String) {
        val intent = Intent(context, NewComplaintsActivity::class.java)
        intent.putExtra("deeplink", "COMPLAINTS_TICKETS")
        intent.putExtra("ticketId", ticketId)
        Logger.error("HomeActivity", "ticket id $ticketId")
        context.startActivity(intent)
    }

    open fun openCreateTicket() {
        val intent = Intent(context, CreateTicketActivity::class.java)
        AppUtils.getInstance().logAnalyticsEvent("In_app", "in_app_create_ticket", HashMap<String, String>())
        context.startActivity(intent)
    }

    open fun openDailyHelp() {
        val intent = Intent(context, MyDailyHelpActivity::class.java)
        AppUtils.getInstance().logAnalyticsEvent("In_app", "in_app_create_ticket", HashMap<String, String>())
        context.startActivity(intent)
    }

    /**
     * Each of the three screen strings maps to one FacilitiesActivity.DeepLinkType. route() calls
     * this only with those three values.
     */
    open fun openFacilities(societyID: String, apartmentId: String, screen: String) {
        var intent: Intent? = null
        if (screen == "bookings") {
            intent = FacilitiesActivity.createIntent(
                context,
                societyID,
                apartmentId,
                true,
                FacilitiesActivity.DeepLinkType.FACILITY
            )
        } else if (screen == "classes") {
            intent = FacilitiesActivity.createIntent(
                context,
                societyID,
                apartmentId,
                true,
                FacilitiesActivity.DeepLinkType.CLASS
            )
        } else if (screen == "classes-unsubscribe") {
            intent = FacilitiesActivity.createIntent(
                context,
                societyID,
                apartmentId,
                true,
                FacilitiesActivity.DeepLinkType.CLASS_UNSUBSCRIBE
            )
        }
        context.startActivity(intent)
    }

    /**
     * The deeplink is stored under "key" in the same map for all three analytics events. An
     * invalid URL logs only the failure event and opens nothing.
     */
    open fun openWebDeeplink() {
        val map = HashMap<String, String?>()
        map["key"] = deeplink
        if (URLUtil.isValidUrl(deeplink)) {
            if (PreferenceStore.getInstance().getBoolean(
                    context,
                    "enable_hybrid_deeplink_support",
                    false
                )
            ) {
                HybridDeeplinkActivity.launch(context, deeplink)
                AppUtils.getInstance().logAnalyticsEvent("deeplink", "hybrid_deeplink", map)
            } else {
                AppUtils.getInstance().logAnalyticsEvent("deeplink", "chrome_deeplink", map)
                // When the hybrid flag is off, a valid URL opens through AppUtils.openInChromeTab
                // with the fixed value 1543.
                AppUtils.getInstance().openInChromeTab(
                    context,
                    1543,
                    deeplink
                )
            }
        } else {
            AppUtils.getInstance().logAnalyticsEvent("deeplink", "chrome_deeplink_failed", map)
        }
    }

    /**
     * The title comes from key_maintenance_title and falls back to "Payments". The analytics event
     * is logged after the activity has been started.
     */
    open fun openMaintenance(societyID: String, apartmentId: String, screen: String) {
        val maintenanceTitle: String = PreferenceStore.getInstance().getString(
            context,
            "key_maintenance_title",
            "Payments"
        )
        val i = Intent(context, MaintenanceActivity::class.java)
        i.putExtra("extra-screen", screen)
        i.putExtra("title", maintenanceTitle)
        i.putExtra("societyId", societyID)
        i.putExtra("apartmentId", apartmentId)
        context.startActivity(i)
        AppUtils.getInstance().logAnalyticsEvent("AppPayments", "DeepLinkClick", HashMap<String, String>())
    }

    /**
     * route() always passes tab "0" here.
     */
    open fun openNoticeBoard(tab: String) {
        val intent = Intent(context, NoticeBoardActivity::class.java)
        intent.putExtra("tab", tab)
        context.startActivity(intent)
    }

    open fun openNotifyGate() {
        val intent = Intent(context, NotifyGateActivity::class.java)
        AppUtils.getInstance().logAnalyticsEvent("In_app", "in_app_notify_gate", HashMap<String, String>())
        context.startActivity(intent)
    }

    /**
     * The poll id is written before the navigation item is selected, so it is already set when the
     * selection takes effect.
     */
    open fun openPoll(pollId: String) {
        if (context is HomeActivity)
            (context as HomeActivity).pollId = pollId

        val bottomNavigation =
            (context as HomeActivity).bottomNavigation
        bottomNavigation.setSelectedItemId(R.id.action_item2)
    }

    open fun openSupport() {
        context.startActivity(Intent(context, SupportActivity::class.java))
    }

    /**
     * Both the tab index and the raw screen name are forwarded, so VisitorsActivity can tell past
     * from courier even though both use tab "2".
     */
    open fun openVisitors(tab: String, screen: String) {
        val intent = Intent(context, VisitorsActivity::class.java)
        intent.putExtra("tab", tab)
        intent.putExtra("screen", screen)
        context.startActivity(intent)
    }

    /**
     * The analytics event is logged before the activity starts, as in the other in-app openers.
     */
    open fun openStartForum() {
        val intent = Intent(context, StartNewForumActivity::class.java)
        AppUtils.getInstance().logAnalyticsEvent("In_app", "in_app_start_forum", HashMap<String, String>())
        context.startActivity(intent)
    }
}
