/*
 * Sets up an activity built on MainActivity2. On creation it applies theme resources, starts crash
 * reporting, logs the theme's colour, shadow and font values as JSON, and subscribes to a
 * messaging topic. If the launch intent carries a "scope" extra, it shows a rate dialog or opens a
 * store page for a given package. Without that extra, it tries to hand off to another app's
 * conversation list and falls back to setupTermsButtons. It then runs InstalledThemesSource on an
 * IO thread and delivers the result to OnboardingAcceptor on the main thread. A
 * CompositeDisposable holds that subscription until onDestroy.
 */
package com.dortanix.themes

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Window
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import app.onboard.DismissListener
import app.onboard.ErrorIgnorer
import app.onboard.InstalledThemesSource
import app.onboard.OnboardingAcceptor
import app.onboard.RateDismissListener
import app.onboard.SilentTaskListener
import app.theme.wallpaper.MainActivity2
import app.wallpapers.helpers.ThemeKeys
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.stream.JsonWriter
import com.messenger.sms.grim.reaper.R
import io.fabric.sdk.android.Fabric
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.io.StringWriter
import app.common.prefs.Prefs
import unnamed.DialogClickListener

/**
 * Everything here runs on top of MainActivity2's own setup, which super.onCreate triggers before
 * any of this class's steps.
 */
class MainActivity : MainActivity2() {
    /**
     * Starts false and is set to true just before the rate dialog is built, so this instance
     * builds that dialog at most once. It is public, so other code can set it to suppress the
     * dialog.
     */
    var rateDialogShown = false

    /**
     * A fixed key passed only to InstalledThemesSource when the installed-themes query is created
     * in onCreate.
     */
    private val themeKey = "com.flashstudios.APP_THEME"
    /**
     * Collects the background subscription started in onCreate so onDestroy can cancel it in one
     * call.
     */
    private val disposables = CompositeDisposable()

    /**
     * Opens the store listing for packaageName, which onCreate takes from the intent's
     * "package_name" extra.
     */
    fun openPlayStore(packaageName: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packaageName"))
            .addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
        try {
            startActivity(intent)
        } catch (error: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packaageName")
                )
            )
        }
    }

    // Dumps the theme's colours, shadow values and font name as JSON to the log.
    fun logColorJson() {
        // Keys match the resource names they are read from, except font_regular, which is written
        // as "font_name". The two frame properties are fixed at 0.
        val colorJson = JsonObject()
        // Each value is read with getString and concatenated onto an empty string before being
        // wrapped as a JsonPrimitive, so every entry in the object is a string.
        val conversationStatusBarColor = "" + getString(R.color.conversation_status_bar_color)
        var conversation_status_bar_color_value: JsonElement = JsonNull.INSTANCE
        if (conversationStatusBarColor != null) conversation_status_bar_color_value =
            JsonPrimitive(conversationStatusBarColor)
        colorJson.add("conversation_status_bar_color", conversation_status_bar_color_value)

        val conversationActionbarTitleColor =
            "" + getString(R.color.conversation_actionbar_title_color)
        var conversation_actionbar_title_color_value: JsonElement = JsonNull.INSTANCE
        if (conversationActionbarTitleColor != null) conversation_actionbar_title_color_value =
            JsonPrimitive(conversationActionbarTitleColor)
        colorJson.add("conversation_actionbar_title_color", conversation_actionbar_title_color_value)

        val conversationActionbarSubtitleColor =
            "" + getString(R.color.conversation_actionbar_subtitle_color)
        var conversation_actionbar_subtitle_color_value: JsonElement = JsonNull.INSTANCE
        if (conversationActionbarSubtitleColor != null) conversation_actionbar_subtitle_color_value =
            JsonPrimitive(conversationActionbarSubtitleColor)
        colorJson.add("conversation_actionbar_subtitle_color", conversation_actionbar_subtitle_color_value)

        val conversationItemSentTextPrimaryColor =
            "" + getString(R.color.conversation_item_sent_text_primary_color)
        var conversation_item_sent_text_primary_color_value: JsonElement = JsonNull.INSTANCE
        if (conversationItemSentTextPrimaryColor != null) conversation_item_sent_text_primary_color_value =
            JsonPrimitive(conversationItemSentTextPrimaryColor)
        colorJson.add("conversation_item_sent_text_primary_color", conversation_item_sent_text_primary_color_value)

        val conversationItemSentLinkTextPrimaryColor =
            "" + getString(R.color.conversation_item_sent_link_text_primary_color)
        var conversation_item_sent_link_text_primary_color_value: JsonElement = JsonNull.INSTANCE
        if (conversationItemSentLinkTextPrimaryColor != null) conversation_item_sent_link_text_primary_color_value =
            JsonPrimitive(conversationItemSentLinkTextPrimaryColor)
        colorJson.add(
            "conversation_item_sent_link_text_primary_color",
            conversation_item_sent_link_text_primary_color_value
        )

        val conversationItemReceivedTextPrimaryColor =
            "" + getString(R.color.conversation_item_received_text_primary_color)
        var conversation_item_received_text_primary_color_value: JsonElement = JsonNull.INSTANCE
        if (conversationItemReceivedTextPrimaryColor != null) conversation_item_received_text_primary_color_value =
            JsonPrimitive(conversationItemReceivedTextPrimaryColor)
        colorJson.add(
            "conversation_item_received_text_primary_color",
            conversation_item_received_text_primary_color_value
        )

        val conversationItemReceivedLinkTextPrimaryColor =
            "" + getString(R.color.conversation_item_received_link_text_primary_color)
        var conversation_item_received_link_text_primary_color_value: JsonElement = JsonNull.INSTANCE
        if (conversationItemReceivedLinkTextPrimaryColor != null) conversation_item_received_link_text_primary_color_value =
            JsonPrimitive(conversationItemReceivedLinkTextPrimaryColor)
        colorJson.add(
            "conversation_item_received_link_text_primary_color",
            conversation_item_received_link_text_primary_color_value
        )

        val conversationListStatusBarColor = "" + getString(R.color.conversation_list_status_bar_color)
        var conversation_list_status_bar_color_value: JsonElement = JsonNull.INSTANCE
        if (conversationListStatusBarColor != null) conversation_list_status_bar_color_value =
            JsonPrimitive(conversationListStatusBarColor)
        colorJson.add("conversation_list_status_bar_color", conversation_list_status_bar_color_value)

        val conversationsActionbarTitleColor =
            "" + getString(R.color.conversations_actionbar_title_color)
        var conversations_actionbar_title_color_value: JsonElement = JsonNull.INSTANCE
        if (conversationsActionbarTitleColor != null) conversations_actionbar_title_color_value =
            JsonPrimitive(conversationsActionbarTitleColor)
        colorJson.add("conversations_actionbar_title_color", conversations_actionbar_title_color_value)

        val conversationListFromTextColor = "" + getString(R.color.conversation_list_from_text_color)
        var color_conversation_list_from_text_color_value: JsonElement = JsonNull.INSTANCE
        if (conversationListFromTextColor != null) color_conversation_list_from_text_color_value =
            JsonPrimitive(conversationListFromTextColor)
        colorJson.add("conversation_list_from_text_color", color_conversation_list_from_text_color_value)

        val conversationListFromTextUnreadColor =
            "" + getString(R.color.conversation_list_from_text_unread_color)
        var color_conversation_list_from_text_unread_color_value: JsonElement = JsonNull.INSTANCE
        if (conversationListFromTextUnreadColor != null) color_conversation_list_from_text_unread_color_value =
            JsonPrimitive(conversationListFromTextUnreadColor)
        colorJson.add(
            "conversation_list_from_text_unread_color",
            color_conversation_list_from_text_unread_color_value
        )

        val conversationListFromSnippetTextColor =
            "" + getString(R.color.conversation_list_from_snippet_text_color)
        var color_conversation_list_from_snippet_text_color_value: JsonElement = JsonNull.INSTANCE
        if (conversationListFromSnippetTextColor != null) color_conversation_list_from_snippet_text_color_value =
            JsonPrimitive(conversationListFromSnippetTextColor)
        colorJson.add(
            "conversation_list_from_snippet_text_color",
            color_conversation_list_from_snippet_text_color_value
        )

        val conversationListDateTextColor = "" + getString(R.color.conversation_list_date_text_color)
        var conversation_list_date_text_color_value: JsonElement = JsonNull.INSTANCE
        if (conversationListDateTextColor != null) conversation_list_date_text_color_value =
            JsonPrimitive(conversationListDateTextColor)
        colorJson.add("conversation_list_date_text_color", conversation_list_date_text_color_value)

        val conversationItemHeaderDateTextColor =
            "" + getString(R.color.conversation_item_header_date_text_color)
        var conversation_item_header_date_text_color_value: JsonElement = JsonNull.INSTANCE
        if (conversationItemHeaderDateTextColor != null) conversation_item_header_date_text_color_value =
            JsonPrimitive(conversationItemHeaderDateTextColor)
        colorJson.add("conversation_item_header_date_text_color", conversation_item_header_date_text_color_value)

        val colorShadowNormalFrom = "" + getString(R.color.shadow_normal_from)
        var color_shadow_normal_from_value: JsonElement = JsonNull.INSTANCE
        if (colorShadowNormalFrom != null) color_shadow_normal_from_value =
            JsonPrimitive(colorShadowNormalFrom)
        colorJson.add("shadow_normal_from", color_shadow_normal_from_value)

        val colorShadowNormalSubject = "" + getString(R.color.shadow_normal_subject)
        var color_shadow_normal_subject_value: JsonElement = JsonNull.INSTANCE
        if (colorShadowNormalSubject != null) color_shadow_normal_subject_value =
            JsonPrimitive(colorShadowNormalSubject)
        colorJson.add("shadow_normal_subject", color_shadow_normal_subject_value)

        val colorShadowHighlightedFrom = "" + getString(R.color.shadow_highlighted_from)
        var color_shadow_highlighted_from_value: JsonElement = JsonNull.INSTANCE
        if (colorShadowHighlightedFrom != null) color_shadow_highlighted_from_value =
            JsonPrimitive(colorShadowHighlightedFrom)
        colorJson.add("shadow_highlighted_from", color_shadow_highlighted_from_value)

        // From here on, the values come from string resources rather than colour resources, but
        // they are added in the same way.
        val stringFromDx = "" + getString(R.string.from_dx)
        var string_from_dx_value: JsonElement = JsonNull.INSTANCE
        if (stringFromDx != null) string_from_dx_value = JsonPrimitive(stringFromDx)
        colorJson.add("from_dx", string_from_dx_value)

        val stringFromDy = "" + getString(R.string.from_dy)
        var string_from_dy_value: JsonElement = JsonNull.INSTANCE
        if (stringFromDy != null) string_from_dy_value = JsonPrimitive(stringFromDy)
        colorJson.add("from_dy", string_from_dy_value)

        val stringSubjectDy = "" + getString(R.string.subject_dy)
        var string_subject_dy_value: JsonElement = JsonNull.INSTANCE
        if (stringSubjectDy != null) string_subject_dy_value = JsonPrimitive(stringSubjectDy)
        colorJson.add("subject_dy", string_subject_dy_value)

        val stringSubjectDx = "" + getString(R.string.subject_dx)
        var string_subject_dx_value: JsonElement = JsonNull.INSTANCE
        if (stringSubjectDx != null) string_subject_dx_value = JsonPrimitive(stringSubjectDx)
        colorJson.add("subject_dx", string_subject_dx_value)

        val stringRadiusFrom = "" + getString(R.string.radius_from)
        var string_radius_from_value: JsonElement = JsonNull.INSTANCE
        if (stringRadiusFrom != null) string_radius_from_value = JsonPrimitive(stringRadiusFrom)
        colorJson.add("radius_from", string_radius_from_value)

        val stringRadiusSubject = "" + getString(R.string.radius_subject)
        var string_radius_subject_value: JsonElement = JsonNull.INSTANCE
        if (stringRadiusSubject != null) string_radius_subject_value = JsonPrimitive(stringRadiusSubject)
        colorJson.add("radius_subject", string_radius_subject_value)

        val string_font_regular = "" + getString(R.string.font_regular)
        var string_font_regular_value: JsonElement = JsonNull.INSTANCE
        if (string_font_regular != null) string_font_regular_value =
            JsonPrimitive(string_font_regular)

        colorJson.add("font_name", string_font_regular_value)
        // addProperty with an Int stores a numeric primitive, so these two are the only non-string
        // values in the output.
        colorJson.addProperty("inbox_actionbar_frames", 0)
        colorJson.addProperty("inbox_actionbar_frames_duration", 0)
        try {
            val sw = StringWriter()
            val jw = JsonWriter(sw)
            // The writer is never given an indent, so the whole object goes to the log as one
            // compact line.
            jw.isLenient = true
            // Serialises the tree through Gson's built-in JsonElement adapter, which writes keys
            // in the order they were added above.
            TypeAdapters.JSON_ELEMENT.write(jw, colorJson)
            Log.e("colorJson", sw.toString())
        } catch (e: IOException) {
            // StringWriter buffers in memory, so an IOException is not expected here. If one
            // occurs, it is rethrown as an AssertionError instead of being silently dropped.
            throw AssertionError(e)
        }
    }

    /**
     * Hands off only when both conditions hold: isFlashAppInstalled() returns true and Prefs holds
     * ThemeKeys.FIRST_INSTALL_KEY. Otherwise it stays here and calls setupTermsButtons.
     */
    fun openConversationListOrFallback() {
        if (isFlashAppInstalled() && Prefs.contains(ThemeKeys.FIRST_INSTALL_KEY)) {
            try {
                // Targets an explicit component in another package. The extras tell the receiving
                // app that it was opened from a theme, and which package opened it.
                val launchIntent = Intent()
                    .setClassName(
                        "com.flash.sms.app",
                        "org.smssecure.smssecure.ConversationListActivity"
                    )
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .putExtra("started_from_theme", true)
                    .putExtra("packageName", this.packageName)
                startActivity(launchIntent)
                // Runs only after startActivity returns without throwing, so this activity closes
                // only when the hand-off was issued.
                finish()
            } catch (exception: Exception) {
                // Any failure during the launch, such as a missing or non-exported component, ends
                // up on the same terms-button setup as the not-installed branch.
                setupTermsButtons()
            }
        } else {
            setupTermsButtons()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val resources = resources
        // Theme resources are applied before the views below get their backgrounds and before any
        // values are read into the JSON dump.
        applyThemeResources(resources, this)
        Fabric.with(this, Crashlytics())
        // The wallpaper banner and the best-app bubble both get the same received_bubble drawable.
        getWallpaperBanner().setBackgroundDrawable(resources.getDrawable(R.drawable.received_bubble))
        getBestAppBubble().setBackgroundDrawable(resources.getDrawable(R.drawable.received_bubble))
        // Runs on every creation, including recreations, so the JSON is logged each time.
        logColorJson()

        // The subscription result is passed to SilentTaskListener. Creation continues without
        // waiting for the subscription to finish.
        FirebaseMessaging.getInstance().subscribeToTopic("SwitchTheme")
            .addOnCompleteListener(SilentTaskListener)

        // The "scope" branch always calls setupTermsButtons first. Only then does it look at the
        // scope value. An unrecognised value gets the buttons and nothing else.
        if (intent.getStringExtra("scope") != null) {
            setupTermsButtons()
            val scope = intent.getStringExtra("scope")
            // The scope "rate" shows the dialog only if rateDialogShown is still false. When the
            // flag is already set, this branch adds nothing beyond the terms buttons.
            if (scope == "rate" && !rateDialogShown) {
                rateDialogShown = true
                val dialog = Dialog(this)
                // requestWindowFeature must be called before setContentView, or the framework
                // throws. This order is also why the content view comes before the findViewById
                // calls.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // Makes the dialog window transparent, so only the dialog_rate layout's own
                // backgrounds are visible.
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.setCancelable(true)
                dialog.setContentView(R.layout.dialog_rate)
                val title =
                    dialog.findViewById<AppCompatTextView>(R.id.rate_title)
                // The rate_title string is a format string, and the app name is put into its
                // placeholder.
                title.text = getString(R.string.rate_title, getString(R.string.app_name))
                // The three DialogClickListener instances differ only in their first argument, 0,
                // 1 or 2. Each also receives this activity and the dialog.
                dialog.findViewById<AppCompatImageButton>(R.id.rate)
                    .setOnClickListener(DialogClickListener(0, this, dialog))
                dialog.findViewById<AppCompatImageButton>(R.id.dismiss)
                    .setOnClickListener(DialogClickListener(1, this, dialog))
                dialog.findViewById<AppCompatButton>(R.id.text_dismiss).setOnClickListener(
                    DismissListener(dialog)
                )
                dialog.findViewById<AppCompatButton>(R.id.text_rate)
                    .setOnClickListener(DialogClickListener(2, this, dialog))

                // Runs however the dialog closes, including a back press or outside tap, because
                // the dialog is cancelable.
                dialog.setOnDismissListener(RateDismissListener(this))
                dialog.show()
            }
            if (scope == "install_app") {
                // The scopes "install_app" and "install_sms" take the same path. The !! throws a
                // NullPointerException if "package_name" is missing, which aborts onCreate.
                val packageName = intent.getStringExtra("package_name")!!
                openPlayStore(packageName)
            }
            if (scope == "install_sms") {
                val packageName = intent.getStringExtra("package_name")!!
                openPlayStore(packageName)
            }
            // Removes the scope from the intent object after handling it, so later reads of that
            // same intent no longer see it.
            intent.removeExtra("scope")

        } else {
            // Without a scope, the hand-off may call finish(). The subscription below is still
            // created in that case, and onDestroy disposes of it.
            openConversationListOrFallback()
        }

        // The query runs on an IO thread, and both the success and error callbacks run on the main
        // thread. Errors go to ErrorIgnorer.
        disposables.add(
            Single.create(InstalledThemesSource(this, this, themeKey))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    OnboardingAcceptor(this, this),
                    ErrorIgnorer
                )
        )
    }

    override fun onDestroy() {
        // A theme query still running when the activity goes must not call back into it.
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Returns whether targetPackage is known to the package manager of the given context. This
     * method does not use the activity's own state.
     */
    fun isPackageInstalled(targetPackage: String, context: Context): Boolean {
        val pm = context.packageManager
        return try {
            // Only the exception matters here. The fetched PackageInfo is thrown away, and
            // GET_META_DATA just asks for extra fields that are never read.
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Reports a single attribute, keyed by eventName, under the fixed custom event "Events".
     */
    fun logCustomEvent(eventName: String, vararg params: Pair<String, Any>) {
        // associateBy keeps insertion order and lets later pairs with the same key overwrite
        // earlier values, but the key keeps its first position. For example, ("a" to 1, "b" to 2,
        // "a" to 3) gives a→3, b→2, so the value reported is "2".
        val bundle = params.associateBy { it.first }
        // Only the value of the last parameter is reported.
        var valueBeingTrimmed = ""
        // mapValues is used only to walk the entries in order. The map it returns is discarded.
        bundle.mapValues {
            valueBeingTrimmed = "${it.value.second}"
        }
        // If the chosen value is empty or only whitespace, "true" is sent instead. With no params,
        // valueBeingTrimmed stays "", so the attribute is "true". A non-blank value is sent
        // untrimmed.
        Answers.getInstance()
            .logCustom(
                CustomEvent("Events")
                    .putCustomAttribute(
                        eventName,
                        if (valueBeingTrimmed.trim().isBlank()) "true" else valueBeingTrimmed
                    )
            )
    }

    companion object {
        @JvmStatic
        fun openRatePage(context: MainActivity) {
            // Records "rate" = true in the private "smstheme" preferences. This happens before any
            // launch is attempted, so the flag is stored even if both launches fail.
            val sharedPref = context.getSharedPreferences("smstheme", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putBoolean("rate", true)
            // apply() writes to disk asynchronously. The in-memory preferences already show the
            // new value when the store launch starts.
            editor.apply()
            val intent =
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
                    .addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                            or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    )
            // Uses the same flags and market-then-web fallback as openPlayStore, but always with
            // the calling activity's own package name.
            try {
                context.startActivity(intent)
            } catch (error: ActivityNotFoundException) {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)
                    )
                )
            }
        }

        /**
         * Forwards to the instance method, using the spread operator to pass params on unchanged
         * as varargs.
         */
        @JvmStatic
        fun logCustomEventFrom(context: MainActivity, eventName: String, vararg params: Pair<String, Any>) {
            context.logCustomEvent(eventName, *params)
        }
    }
}
