/*
 * Shows a rating dialog with three icons, and each tap switches the dialog into one of three
 * follow-up states that lead to different actions. Each icon's listener calls its show*Options
 * method. That method hides the intro message, reveals the choose section, shifts two margins,
 * marks only the tapped icon selected, fills in the matching texts and icon, and rebinds the
 * single action button. The button then sends a help mail, sends a suggestion mail or opens the
 * store listing. Each of those paths writes the preference flag and dismisses the dialog.
 */
package app.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.valledex.musicplayer.R

class FeedBackDialog : DialogFragment() {

    /**
     * Runs once the dialog's window exists. The width comes from SCREEN_WIDTH_PX and the height
     * wraps the content. Assigning the attributes back to the window is what makes the new size
     * take effect.
     */
    override fun onStart() {
        super.onStart()
        val params = dialog?.window?.attributes
        params?.width = SCREEN_WIDTH_PX
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params as WindowManager.LayoutParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The three icons are independent. Tapping another icon later simply reruns its show*
        // method, which overwrites the previous selection, texts and button action.
        bindBadButton(view)
        bindGoodButton(view)
        bindExcellentButton(view)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.feed_back_dialog, container, false)
    }

    private fun bindBadButton(view: View) {
        view.findViewById<ImageView>(R.id.imgFeedBackBad).setOnClickListener {
            showBadOptions(this, it)
        }
    }

    /**
     * Moves the dialog into its bad-rating state. Every lookup uses !!, so this must only run
     * while the fragment's view exists and contains all these ids. The layout steps are the same
     * in all three show* methods; only the selected icon, the three strings, the button icon and
     * the button's action differ.
     */
    private fun showBadOptions(
        fragment: FeedBackDialog, view: View
    ) {
        // Margins are given in dp and converted by applyMargins and dpToPx, so 21 becomes 42 px on
        // a display with density 2.
        fragment.view?.findViewById<View>(R.id.tvTitleFeedBack)!!.applyMargins(top = 21)
        fragment.view?.findViewById<TextView>(R.id.tvMessageFeedBack)!!.visibility = View.GONE
        fragment.view?.findViewById<ConstraintLayout>(R.id.constraintLayoutChoose)!!.visibility = View.VISIBLE
        fragment.view?.findViewById<View>(R.id.constraintLayoutButton)!!.applyMargins(top = 25)

        // Exactly one icon is selected at a time, so any selected-state styling on the icons marks
        // the current rating.
        fragment.view?.findViewById<ImageView>(R.id.imgFeedBackBad)!!.isSelected = true
        fragment.view?.findViewById<ImageView>(R.id.imgFeedBackGood)!!.isSelected = false
        fragment.view?.findViewById<ImageView>(R.id.imgFeedBackExcellent)!!.isSelected = false

        fragment.view?.findViewById<TextView>(R.id.tvTitleChoose)!!.text =
            fragment.getString(R.string.feed_back_title_choose_bad)
        fragment.view?.findViewById<TextView>(R.id.tvMessageChoose)!!.text =
            fragment.getString(R.string.feed_back_message_choose_bad)

        fragment.view?.findViewById<Button>(R.id.btnFeedBack)!!.text =
            fragment.getString(R.string.feed_back_button_choose_bad)

        // setOnClickListener replaces any listener set by another show* method, so the button runs
        // only the action of the most recently tapped icon.
        fragment.view?.findViewById<Button>(R.id.btnFeedBack)!!.setOnClickListener {
            sendHelpMail(fragment, it)
        }

        val iconChooseBad =
            ContextCompat.getDrawable(fragment.requireContext(), R.drawable.ic_button_bad)
        // The icon goes in the start slot, with its intrinsic size as its bounds; the other three
        // slots are cleared.
        fragment.view?.findViewById<Button>(R.id.btnFeedBack)!!.setCompoundDrawablesWithIntrinsicBounds(
            iconChooseBad, null, null, null
        )
    }

    /**
     * Bad-rating action: opens the mail chooser with the help subject and body, then records the
     * flag and closes the dialog. sendEmail handles a missing mail app itself, so the flag is
     * written and the dialog dismissed even when no mail was sent.
     */
    private fun sendHelpMail(
        fragment: FeedBackDialog, view: View
    ) {
        val subjectFeedBack = fragment.getString(R.string.feed_back_subject_help)
        val contentFeedBack = fragment.getString(R.string.feed_back_content_help)
        fragment.sendEmail(subjectFeedBack, contentFeedBack)

        // Save to SharePreference
        fragment.markFeedBackShown()
        // dismiss comes last so the fragment is still attached, with its context available, while
        // the mail intent starts and the preference is written.
        fragment.dismiss()
    }

    private fun bindExcellentButton(view: View) {
        view.findViewById<ImageView>(R.id.imgFeedBackExcellent).setOnClickListener {
            showExcellentOptions(this, it)
        }
    }

    /**
     * Same steps as showBadOptions, but selects the excellent icon, uses the excellent strings and
     * binds the button to rateOnStore.
     */
    private fun showExcellentOptions(
        fragment: FeedBackDialog, view: View
    ) {
        fragment.view?.findViewById<View>(R.id.tvTitleFeedBack)!!.applyMargins(top = 21)
        fragment.view?.findViewById<TextView>(R.id.tvMessageFeedBack)!!.visibility = View.GONE
        fragment.view?.findViewById<ConstraintLayout>(R.id.constraintLayoutChoose)!!.visibility = View.VISIBLE
        fragment.view?.findViewById<View>(R.id.constraintLayoutButton)!!.applyMargins(top = 25)

        fragment.view?.findViewById<ImageView>(R.id.imgFeedBackBad)!!.isSelected = false
        fragment.view?.findViewById<ImageView>(R.id.imgFeedBackGood)!!.isSelected = false
        fragment.view?.findViewById<ImageView>(R.id.imgFeedBackExcellent)!!.isSelected = true

        fragment.view?.findViewById<TextView>(R.id.tvTitleChoose)!!.text =
            fragment.getString(R.string.feed_back_title_choose_excellent)
        fragment.view?.findViewById<TextView>(R.id.tvMessageChoose)!!.text =
            fragment.getString(R.string.feed_back_message_choose_excellent)

        fragment.view?.findViewById<Button>(R.id.btnFeedBack)!!.text =
            fragment.getString(R.string.feed_back_button_choose_excellent)

        fragment.view?.findViewById<Button>(R.id.btnFeedBack)!!.setOnClickListener {
            rateOnStore(fragment, it)
        }

        val iconChooseExcellent =
            ContextCompat.getDrawable(fragment.requireContext(), R.drawable.ic_button_excellent)
        fragment.view?.findViewById<Button>(R.id.btnFeedBack)!!.setCompoundDrawablesWithIntrinsicBounds(
            iconChooseExcellent, null, null, null
        )
    }

    /**
     * Excellent-rating action: launches the store page for this package, then writes the flag and
     * dismisses, in that order for the same reason as in sendHelpMail.
     */
    private fun rateOnStore(fragment: FeedBackDialog, view: View) {
        val context = fragment.requireContext()
        fragment.openStoreListing(context)
        fragment.markFeedBackShown()
        fragment.dismiss()
    }

    private fun bindGoodButton(view: View) {
        view.findViewById<ImageView>(R.id.imgFeedBackGood).setOnClickListener {
            showGoodOptions(this, it)
        }
    }

    /**
     * Same steps as showBadOptions, with the good strings and icon; the button sends a suggestion
     * mail.
     */
    private fun showGoodOptions(
        fragment: FeedBackDialog, view: View
    ) {
        fragment.view?.findViewById<View>(R.id.tvTitleFeedBack)!!.applyMargins(top = 21)
        fragment.view?.findViewById<TextView>(R.id.tvMessageFeedBack)!!.visibility = View.GONE
        fragment.view?.findViewById<ConstraintLayout>(R.id.constraintLayoutChoose)!!.visibility = View.VISIBLE
        fragment.view?.findViewById<View>(R.id.constraintLayoutButton)!!.applyMargins(top = 25)

        fragment.view?.findViewById<ImageView>(R.id.imgFeedBackBad)!!.isSelected = false
        fragment.view?.findViewById<ImageView>(R.id.imgFeedBackGood)!!.isSelected = true
        fragment.view?.findViewById<ImageView>(R.id.imgFeedBackExcellent)!!.isSelected = false

        fragment.view?.findViewById<TextView>(R.id.tvTitleChoose)!!.text =
            fragment.getString(R.string.feed_back_title_choose_good)
        fragment.view?.findViewById<TextView>(R.id.tvMessageChoose)!!.text =
            fragment.getString(R.string.feed_back_message_choose_good)

        fragment.view?.findViewById<Button>(R.id.btnFeedBack)!!.text =
            fragment.getString(R.string.feed_back_button_choose_good)

        fragment.view?.findViewById<Button>(R.id.btnFeedBack)!!.setOnClickListener {
            sendSuggestionMail(fragment, it)
        }

        val iconChooseGood =
            ContextCompat.getDrawable(fragment.requireContext(), R.drawable.ic_button_good)
        fragment.view?.findViewById<Button>(R.id.btnFeedBack)!!.setCompoundDrawablesWithIntrinsicBounds(
            iconChooseGood, null, null, null
        )
    }

    /**
     * Good-rating action; it differs from sendHelpMail only in the subject and body strings.
     */
    private fun sendSuggestionMail(fragment: FeedBackDialog, view: View) {
        val subjectFeedBack = fragment.getString(R.string.feed_back_subject_suggestion)
        val contentFeedBack = fragment.getString(R.string.feed_back_content_suggestion)

        fragment.sendEmail(subjectFeedBack, contentFeedBack)

        // Save to SharePreference
        fragment.markFeedBackShown()
        fragment.dismiss()
    }

    /**
     * Sets only the margins passed as non-null dp values and leaves the others as they are. If the
     * view's layout params are not MarginLayoutParams, the call does nothing. requestLayout is
     * needed because changing the params object in place does not by itself trigger a new layout
     * pass.
     */
    private fun View.applyMargins(
        left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null
    ) {
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            left?.let { params.leftMargin = dpToPx(it, context) }
            top?.let { params.topMargin = dpToPx(it, context) }
            right?.let { params.rightMargin = dpToPx(it, context) }
            bottom?.let { params.bottomMargin = dpToPx(it, context) }
            requestLayout()
        }
    }

    /**
     * Scales dp by the display density and truncates toward zero: 25 dp at density 2.625 gives
     * 65.625, which is stored as 65 px.
     */
    private fun dpToPx(dp: Int, context: Context): Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics
        ).toInt()

    /**
     * Writes false under key_feed_back_dialog in the private feed_back_dialog preferences. The
     * outer apply is Kotlin's scope function, while the inner apply() is
     * SharedPreferences.Editor.apply, which saves asynchronously. When the fragment has no
     * context, nothing is written.
     */
    private fun markFeedBackShown() {
        context?.getSharedPreferences("feed_back_dialog", Context.MODE_PRIVATE)?.apply {
            edit().apply {
                putBoolean("key_feed_back_dialog", false)
                apply()
            }
        }
    }

    /**
     * Tries the https store URL first and, if no activity can handle it, retries with the market:
     * scheme. Both URLs carry this app's package name as the id.
     */
    private fun openStoreListing(context: Context) {
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
                )
            )
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")
                )
            )
        }
    }

    /**
     * Builds an ACTION_SEND intent: the message/rfc822 type limits matches to apps that handle
     * that mail type, and EXTRA_EMAIL must be an array even for one recipient. Wrapping it in a
     * chooser lets the user pick the app. If nothing can start it, a short toast is shown instead
     * of the exception leaving the method.
     */
    private fun sendEmail(subject: String, text: String) {
        val recipient = "feedback@mail.example"
        val message = text

        val email = Intent(Intent.ACTION_SEND)
        email.type = "message/rfc822"

        email.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
        email.putExtra(Intent.EXTRA_SUBJECT, subject)
        email.putExtra(Intent.EXTRA_TEXT, message)

        try {
            startActivity(Intent.createChooser(email, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(
                context, "There are no email clients installed.", Toast.LENGTH_SHORT
            ).show()
        }
    }

    companion object {
        /**
         * Read from system resources once, when the companion is first initialised. It therefore
         * holds the full display width in pixels at that moment and is not recalculated
         * afterwards.
         */
        private val SCREEN_WIDTH_PX = Resources.getSystem().displayMetrics.widthPixels
    }
}
