/*
 * Builds the overlay view for one step of a guided in-app tour. createView inflates
 * onboarding_root_layout and dispatches on the TourType to a step method, which fills the message
 * TextViews and hides the ones it does not use. Each step method first calls applyEddyLayout,
 * which rebuilds the shared holder for the new view and places the character image and popup
 * according to the tour type. The singleton keeps context, listener and holder as state shared by
 * all callers. The dismiss and stop-tour buttons report through whichever listener the latest
 * createView stored, and stopping also records TourType.TOUR as ended.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenia.edcontrols.R;

/**
 * Step methods and the click handlers depend on fields set earlier in the same flow, so a step
 * method must not run before createView has stored the context and listener.
 */
public class OnboardingHelper {
    /**
     * Lazily created by getInstance; once set it is never cleared, so the fields below outlive any
     * single tour view.
     */
    public static OnboardingHelper instance;
    /**
     * Replaced on every applyEddyLayout call, so it only ever points at the views of the most
     * recently built step.
     */
    public ViewHolder holder;
    /**
     * Read by the stop-tour click handler when the click happens, not when the view was built, so
     * a later createView changes which context an older view uses.
     */
    public Context context;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller shares holder, context and listener.
     */
    public static OnboardingHelper getInstance() {
        if (instance == null) instance = new OnboardingHelper();

        return instance;
    }

    /**
     * Returns a freshly inflated root for each call, so step methods never modify a view shown
     * earlier. The callback is stored before any step runs because ViewHolder's click handlers
     * call through listener.
     */
    public View createView(final Context context, TourType tourType, Callback2 callback) {
        this.context = context;
        this.listener = callback;
        // Inflated with a null parent, so the caller decides where the returned view is attached.
        View rootView = LayoutInflater.from(context).inflate(R.layout.onboarding_root_layout, null);
        // Each case delegates to exactly one step method, and each of those builds a new holder on
        // rootView before setting its texts.
        switch (tourType) {
            case PROJECT_CLOUD_TOUR:
                showCloudProjectStep(context, rootView, tourType);
                break;
            case PROJECT_DEVICE_SYNCING_TOUR:
                showSyncingStep(context, rootView, tourType);
                break;
            case PROJECT_DEVICE_SYNCED_TOUR:
                showSyncCompleteStep(context, rootView, tourType);
                break;
            case GROUP_SELECTION_TOUR:
                showGroupSelectionStep(context, rootView, tourType);
                break;
            case MAP_SELECTION_TOUR:
                showMapSelectionStep(context, rootView, tourType);
                break;
            case MAP_MARKER_SELECTION_TOUR:
                showMarkerSelectionStep(context, rootView, tourType);
                break;
            case CAMERA_PHOTO_CAPTURE_TOUR:
                showCameraCaptureStep(context, rootView, tourType);
                break;
            case NEW_TICKET_TOUR:
                showNewTicketStep(context, rootView, tourType);
                break;
            case MAP_TICKET_CREATION_TOUR:
                showTicketCreationStep(context, rootView, tourType);
                break;
            case TICKET_DETAIL_TOUR:
                showTicketCommentStep(context, rootView, tourType);
                break;
            case MAP_TICKET_DETAIL_POPUP_TOUR:
                showTicketPopupStep(context, rootView, tourType);
                break;
            case TOUR:
                showTourDoneStep(context, rootView, tourType);
                break;
            // MAP_TICKET_CREATION_COMPLETION_TOUR, TICKET_DETAIL_COMMENT_TOUR and
            // CAMERA_PHOTO_SAVE_TOUR land here, so the root comes back as inflated, holder is not
            // rebuilt and no click handlers are attached.
            default:
                break;
        }
        return rootView;
    }

    /**
     * Two-line step: message1 shows the syncing icon, and message2, sized to a fixed width, shows
     * the yellow cloud icon with its text. Messages 3 to 5 are hidden.
     */
    public final void showSyncingStep(Context context, View parent, TourType tourType) {
        // Must come first, because every holder access below reads the TextViews that this call
        // looks up on parent.
        applyEddyLayout(context, parent, tourType);
        holder.message1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_project_syncing_icon, 0, 0, 0);
        holder.message1.setCompoundDrawablePadding(15);
        holder.message1.setText(context.getResources().getString(R.string.onboard_sync_wait));

        // Alters the params object that message2 already has from the inflated layout and
        // reassigns it, so margins and weights from XML are kept while only width and height
        // change.
        LayoutParams params = (LayoutParams) holder.message2.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        // getDimension returns a float in pixels, and the cast truncates it toward zero.
        int width = AppUtils.getInstance().isTablet(context) ? (int) context.getResources()
                .getDimension(R.dimen.app_tour_popup_last_textview_width) : (int)
                context.getResources().getDimension(R.dimen.app_tour_popup_last_textview_width);
        params.width = width;
        holder.message2.setLayoutParams(params);
        holder.message2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_project_sync_cloud_yellow, 0, 0, 0);
        holder.message2.setCompoundDrawablePadding(15);
        holder.message2.setText(context.getResources().getString(R.string.onboard_sync_yellow));

        // GONE rather than INVISIBLE, so the hidden rows take no space and the popup, whose height
        // is WRAP_CONTENT, shrinks to fit the two remaining lines.
        holder.message3.setVisibility(View.GONE);
        holder.message4.setVisibility(View.GONE);
        holder.message5.setVisibility(View.GONE);
    }

    /**
     * Same layout as the syncing step, but with the green cloud icon and completion text on
     * message1.
     */
    public final void showSyncCompleteStep(Context context, View parent, TourType tourType) {
        applyEddyLayout(context, parent, tourType);

        holder.message1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_project_sync_cloud_green, 0, 0, 0);
        holder.message1.setCompoundDrawablePadding(15);
        holder.message1.setText(context.getResources().getString(R.string.onboard_sync_comp));

        LayoutParams params = (LayoutParams) holder.message2.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        int width = AppUtils.getInstance().isTablet(context) ? (int) context.getResources()
                .getDimension(R.dimen.app_tour_popup_last_textview_width) : (int)
                context.getResources().getDimension(R.dimen.app_tour_popup_last_textview_width);
        params.width = width;
        holder.message2.setLayoutParams(params);
        // A transparent left drawable with the same padding keeps message2's text lined up with
        // message1's text even though no icon is visible.
        holder.message2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.transparent_menu_icon, 0, 0, 0);
        holder.message2.setCompoundDrawablePadding(15);
        holder.message2.setText(context.getResources().getString(R.string.onboard_start_tkt));

        holder.message3.setVisibility(View.GONE);
        holder.message4.setVisibility(View.GONE);
        holder.message5.setVisibility(View.GONE);
    }

    /**
     * Four-line greeting step with all compound drawables cleared. message3 and message4 are
     * widened to the cloudProject dimension, and message5 is hidden.
     */
    public final void showCloudProjectStep(Context context, View parent, TourType tourType) {
        applyEddyLayout(context, parent, tourType);

        holder.message1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // getCurrentUser() is called twice and must return a user here. Only a null username falls
        // back to an empty string, which gives the text "Hi ".
        holder.message1.setText("Hi " + (SessionManager.getInstance().getCurrentUser().getUsername() == null ? "" : SessionManager.getInstance().getCurrentUser().getUsername()));

        holder.message2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.message2.setText(context.getResources().getString(R.string.confirmed_mail_subject));

        holder.message3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Only message3 and message4 get the wider cloudProject width. message1 and message2 keep
        // the width set in the inflated layout.
        LayoutParams params = (LayoutParams) holder.message3.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        int width = (int) context.getResources()
                .getDimension(R.dimen.app_tour_popup_last_textview_width_cloudProject);
        params.width = width;
        holder.message3.setLayoutParams(params);
        holder.message3.setText(context.getResources().getString(R.string.onboard_project_info));

        LayoutParams params1 = (LayoutParams) holder.message4.getLayoutParams();
        params1.height = LayoutParams.WRAP_CONTENT;
        int width1 = (int) context.getResources()
                .getDimension(R.dimen.app_tour_popup_last_textview_width_cloudProject);
        params1.width = width1;
        holder.message4.setLayoutParams(params1);

        holder.message4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.message4.setText(context.getResources().getString(R.string.onboard_start_download));

        holder.message5.setVisibility(View.GONE);
    }

    /**
     * Two-line step: the group text on message1, and message2 at a fixed width with the click
     * hint.
     */
    public final void showGroupSelectionStep(Context context, View parent, TourType tourType) {
        applyEddyLayout(context, parent, tourType);

        holder.message1.setText(context.getResources().getString(R.string.onboard_ticket_group));

        LayoutParams params = (LayoutParams) holder.message2.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        int width = AppUtils.getInstance().isTablet(context) ? (int) context.getResources()
                .getDimension(R.dimen.app_tour_popup_last_textview_width) : (int)
                context.getResources().getDimension(R.dimen.app_tour_popup_last_textview_width);
        params.width = width;
        holder.message2.setLayoutParams(params);
        holder.message2.setText(context.getResources().getString(R.string.onboard_group_click));

        holder.message3.setVisibility(View.GONE);
        holder.message4.setVisibility(View.GONE);
        holder.message5.setVisibility(View.GONE);
    }

    /**
     * Single-line step; message1 is the only text left visible.
     */
    public final void showMapSelectionStep(Context context, View parent, TourType tourType) {
        applyEddyLayout(context, parent, tourType);
        holder.message1.setText(context.getResources().getString(R.string.onboard_select_drawing));

        holder.message2.setVisibility(View.GONE);
        holder.message3.setVisibility(View.GONE);
        holder.message4.setVisibility(View.GONE);
        holder.message5.setVisibility(View.GONE);
    }

    /**
     * Two-line step where message1 carries pictures above and below its text.
     */
    public final void showMarkerSelectionStep(Context context, View parent, TourType tourType) {
        applyEddyLayout(context, parent, tourType);

        // The argument order is left, top, right, bottom, so ic_ticket_states goes above the text
        // and ic_ticket_creation_on_map goes below it.
        holder.message1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ticket_states, 0, R.drawable.ic_ticket_creation_on_map);
        // Padding between the text and its drawables is in pixels: 15 on a tablet, 5 otherwise.
        holder.message1.setCompoundDrawablePadding(AppUtils.getInstance().isTablet(context) ? 15 : 5);
        holder.message1.setText(context.getResources().getString(R.string.onboard_click_icon_one));

        holder.message2.setText(context.getResources().getString(R.string.onboard_click_icon_three));
        holder.message3.setVisibility(View.GONE);
        holder.message4.setVisibility(View.GONE);
        holder.message5.setVisibility(View.GONE);
    }

    /**
     * Single-line step whose message1 shows ic_camera_done below the text. applyEddyLayout mirrors
     * the layout for this type so the character sits on the left.
     */
    public final void showCameraCaptureStep(Context context, View parent, TourType tourType) {
        applyEddyLayout(context, parent, tourType);

        holder.message1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_camera_done);
        holder.message1.setText(context.getResources().getString(R.string.onboard_tkt_caputre_snaps));

        holder.message2.setVisibility(View.GONE);
        holder.message3.setVisibility(View.GONE);
        holder.message4.setVisibility(View.GONE);
        holder.message5.setVisibility(View.GONE);
    }

    /**
     * Two-line step; both messages keep the drawables and sizes from the inflated layout.
     */
    public final void showNewTicketStep(Context context, View parent, TourType tourType) {
        applyEddyLayout(context, parent, tourType);
        holder.message1.setText(context.getResources().getString(R.string.onboard_tkt_new));
        holder.message2.setText(context.getResources().getString(R.string.onboard_save_ticket));
        holder.message3.setVisibility(View.GONE);
        holder.message4.setVisibility(View.GONE);
        holder.message5.setVisibility(View.GONE);
    }

    /**
     * Two-line step where message2 has ic_ticket_creation_on_map below its text, padded 15 px on a
     * tablet and 5 px otherwise.
     */
    public final void showTicketCreationStep(Context context, View parent, TourType tourType) {
        applyEddyLayout(context, parent, tourType);
        holder.message1.setText(context.getResources().getString(R.string.onboard_new_ticket_button));
        holder.message2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_ticket_creation_on_map);
        holder.message2.setCompoundDrawablePadding(AppUtils.getInstance().isTablet(context) ? 15 : 5);
        holder.message2.setText(context.getResources().getString(R.string.onboard_tkt_zoom));
        holder.message3.setVisibility(View.GONE);
        holder.message4.setVisibility(View.GONE);
        holder.message5.setVisibility(View.GONE);
    }

    /**
     * One message, followed by a save-button look-alike TextView appended to the messages
     * container. The appended view has no click listener and only serves as a picture of the
     * button.
     */
    public final void showTicketCommentStep(Context context, View parent, TourType tourType) {
        applyEddyLayout(context, parent, tourType);
        holder.message1.setText(context.getResources().getString(R.string.onboard_ticket_comment));
        // A new view is created and added every time this runs. Because createView inflates a
        // fresh root each time, a given root receives exactly one.
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(params);
        textView.setText(context.getResources().getString(R.string.m_btn_save));
        textView.setTextColor(context.getResources().getColor(R.color.tool_bar_color));
        textView.setBackgroundColor(context.getResources().getColor(R.color.horizontal_line_color));
        // Padding is in raw pixels, 60 left and right and 5 at the bottom, so its on-screen size
        // changes with screen density.
        textView.setPadding(60, 0, 60, 5);
        // The one-argument setTextSize uses sp units, so this text scales with the user's font
        // setting.
        textView.setTextSize(16);
        textView.setTypeface(AppUtils.getInstance()
                .loadTypeface(context, "Roboto-Regular.ttf"));
        // Appended after the existing children, so it appears below message1, and message2 to
        // message5 are hidden below anyway.
        holder.messagesContainer.addView(textView);
        holder.message2.setVisibility(View.GONE);
        holder.message3.setVisibility(View.GONE);
        holder.message4.setVisibility(View.GONE);
        holder.message5.setVisibility(View.GONE);
    }

    /**
     * message1 carries the popup text. message2, message3 and message5 are hidden, while message4
     * keeps whatever the inflated layout gives it.
     */
    public final void showTicketPopupStep(Context context, View parent, TourType tourType) {
        applyEddyLayout(context, parent, tourType);

        holder.message1.setText(context.getResources().getString(R.string.onboard_ticket_pop_up));

        holder.message2.setVisibility(View.GONE);
        holder.message3.setVisibility(View.GONE);
        holder.message5.setVisibility(View.GONE);
    }

    /**
     * Splits the onboard_tour_done_three string at its __MOBILE__ and __EMAIL__ markers into rows
     * 2 to 5. Text rows alternate with the inserted values, which are coloured
     * tour_guide_blue_color.
     */
    public final void showTourDoneStep(Context context, View parent, TourType tourType) {
        applyEddyLayout(context, parent, tourType);

        // Both markers must be present with __MOBILE__ before __EMAIL__. Otherwise an index is -1
        // or out of order, and the substring calls below throw StringIndexOutOfBoundsException.
        int mob_index = context.getResources().getString(R.string.onboard_tour_done_three).indexOf("__MOBILE__");
        int email_index = context.getResources().getString(R.string.onboard_tour_done_three).indexOf("__EMAIL__");
        // For "Call __MOBILE__ or mail __EMAIL__", mob_index is 5, so text1 is "Call" once
        // trimmed.
        String text1 = context.getResources().getString(R.string.onboard_tour_done_three)
                .substring(0, mob_index).trim();
        // The 10 is the length of "__MOBILE__". In the example, mob_index + 10 = 15, email_index =
        // 24, and the slice " or mail " trims to "or mail". Anything after __EMAIL__ is not shown.
        String text2 = context.getResources().getString(R.string.onboard_tour_done_three)
                .substring(mob_index + 10, email_index).trim();

        holder.message1.setText(context.getResources().getString(R.string.onboard_tour_done_one));

        holder.message2.setText(text1);

        // Fills the position of the __MOBILE__ marker, between text1 and text2.
        holder.message3.setText("+00 (0) 555 000 000");
        holder.message3.setTextColor(context.getResources().getColor(R.color.tour_guide_blue_color));

        holder.message4.setText(text2);

        holder.message5.setText("info@vendor.example");
        holder.message5.setTextColor(context.getResources().getColor(R.color.tour_guide_blue_color));
    }

    /**
     * Creates the holder for parentView and then places eddyImage and popupLayout inside their
     * RelativeLayout. Each case sets the image, pins it to one side with app_tour_eddy_margin, and
     * anchors the popup to it with a type-specific width and margins.
     */
    public final void applyEddyLayout(Context context, View parentView, TourType tourType) {
        // Building the holder also runs the ViewHolder constructor, which applies the typeface and
        // attaches the dismiss and stop-tour click handlers.
        holder = new ViewHolder(parentView);

        //show EddyCharacter
        switch (tourType) {
            // Bottom placement: the image is on the right and the popup sits to its left, pinned
            // to the parent's bottom edge.
            case MAP_MARKER_SELECTION_TOUR:
            case NEW_TICKET_TOUR:
            case MAP_TICKET_CREATION_TOUR:
            case MAP_TICKET_DETAIL_POPUP_TOUR:
            case TOUR:
                holder.eddyImage.setImageResource(R.drawable.ic_eddy_right);
                // These params come from the freshly inflated layout, so the rules added here do
                // not pile up over earlier calls. Reusing one parentView for a second call would
                // stack them.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.eddyImage
                        .getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(0, 0,
                        (int) context.getResources().getDimension(R.dimen.app_tour_eddy_margin), 0);
                holder.eddyImage.setLayoutParams(params);

                // The width is fixed while the height follows the content, so the message rows
                // hidden by a step shrink the popup vertically.
                RelativeLayout.LayoutParams popUp_params = (RelativeLayout.LayoutParams) holder.popupLayout
                        .getLayoutParams();
                popUp_params.height = LayoutParams.WRAP_CONTENT;
                int width = AppUtils.getInstance().isTablet(context) ? (int) context
                        .getResources().getDimension
                                (R.dimen.app_tour_bottom_popup_width) : (int) context
                        .getResources().getDimension(R.dimen.app_tour_bottom_popup_width);
                popUp_params.width = width;
                // Both sibling rules refer to R.id.eddy, the same view that eddyImage was looked
                // up with, so the popup moves with the image.
                popUp_params.addRule(RelativeLayout.LEFT_OF, R.id.eddy);
                popUp_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                popUp_params.setMargins(0, 0, (int) context.getResources().getDimension
                                (R.dimen.app_tour_bottom_popup_right_margin),
                        (int) context.getResources().getDimension(R.dimen.app_tour_bottom_popup_bottom_margin));
                holder.popupLayout.setLayoutParams(popUp_params);
                break;
            // Top placement with its own bottom margin for the project screen. The popup sits
            // above the image, aligned right, with equal left and right margins.
            case PROJECT_CLOUD_TOUR:
                holder.eddyImage.setImageResource(R.drawable.ic_eddy_right);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.eddyImage.getLayoutParams();
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params2.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.app_tour_eddy_margin), 0);
                holder.eddyImage.setLayoutParams(params2);

                RelativeLayout.LayoutParams popUp_params2 = (RelativeLayout.LayoutParams) holder.popupLayout.getLayoutParams();
                popUp_params2.height = LayoutParams.WRAP_CONTENT;
                int width2 = AppUtils.getInstance().isTablet(context) ? (int) context.getResources()
                        .getDimension(R.dimen.app_tour_top_popup_width) :
                        (int) context.getResources().getDimension(R.dimen.app_tour_top_popup_width);
                popUp_params2.width = width2;
                // ABOVE plus ALIGN_PARENT_RIGHT puts the popup over the image rather than beside
                // it. This differs from the bottom cases, which use LEFT_OF.
                popUp_params2.addRule(RelativeLayout.ABOVE, R.id.eddy);
                popUp_params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                popUp_params2.setMargins((int) context.getResources().getDimension
                                (R.dimen.app_tour_top_popup_surrounding_margin), 0,
                        (int) context.getResources().getDimension(R.dimen.app_tour_top_popup_surrounding_margin),
                        (int) context.getResources().getDimension
                                (R.dimen.app_tour_top_popup_margin_bottom_projectScreen));
                holder.popupLayout.setLayoutParams(popUp_params2);
                break;
            // Same top placement as PROJECT_CLOUD_TOUR, but the bottom margin is the general
            // app_tour_top_popup_margin_bottom.
            case PROJECT_DEVICE_SYNCING_TOUR:
            case PROJECT_DEVICE_SYNCED_TOUR:
                holder.eddyImage.setImageResource(R.drawable.ic_eddy_right);
                RelativeLayout.LayoutParams eddy_params = (RelativeLayout.LayoutParams) holder.eddyImage
                        .getLayoutParams();
                eddy_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                eddy_params.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.app_tour_eddy_margin), 0);
                holder.eddyImage.setLayoutParams(eddy_params);

                RelativeLayout.LayoutParams popUp_params3 = (RelativeLayout.LayoutParams) holder.popupLayout.getLayoutParams();
                popUp_params3.height = LayoutParams.WRAP_CONTENT;
                int width3 = AppUtils.getInstance().isTablet(context) ? (int) context.getResources()
                        .getDimension(R.dimen.app_tour_top_popup_width) :
                        (int) context.getResources().getDimension(R.dimen.app_tour_top_popup_width);
                popUp_params3.width = width3;
                popUp_params3.addRule(RelativeLayout.ABOVE, R.id.eddy);
                popUp_params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                popUp_params3.setMargins((int) context.getResources().getDimension
                                (R.dimen.app_tour_top_popup_surrounding_margin), 0,
                        (int) context.getResources().getDimension
                                (R.dimen.app_tour_top_popup_surrounding_margin), (int) context
                        .getResources().getDimension(R.dimen.app_tour_top_popup_margin_bottom));
                holder.popupLayout.setLayoutParams(popUp_params3);
                break;
            // Identical in every setting to the syncing cases above.
            case MAP_SELECTION_TOUR:
            case GROUP_SELECTION_TOUR:
                holder.eddyImage.setImageResource(R.drawable.ic_eddy_right);
                RelativeLayout.LayoutParams eddy_params5 = (RelativeLayout.LayoutParams) holder.eddyImage.getLayoutParams();
                eddy_params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                eddy_params5.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.app_tour_eddy_margin), 0);
                holder.eddyImage.setLayoutParams(eddy_params5);

                RelativeLayout.LayoutParams popUp_params5 = (RelativeLayout.LayoutParams) holder.popupLayout.getLayoutParams();
                popUp_params5.height = LayoutParams.WRAP_CONTENT;
                int width5 = AppUtils.getInstance().isTablet(context) ? (int) context.getResources()
                        .getDimension(R.dimen.app_tour_top_popup_width) :
                        (int) context.getResources().getDimension(R.dimen.app_tour_top_popup_width);
                popUp_params5.width = width5;
                popUp_params5.addRule(RelativeLayout.ABOVE, R.id.eddy);
                popUp_params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                popUp_params5.setMargins((int) context.getResources().getDimension
                                (R.dimen.app_tour_top_popup_surrounding_margin), 0,
                        (int) context.getResources().getDimension
                                (R.dimen.app_tour_top_popup_surrounding_margin), (int) context
                        .getResources().getDimension(R.dimen.app_tour_top_popup_margin_bottom));
                holder.popupLayout.setLayoutParams(popUp_params5);
                break;
            // Bottom placement like the first group, but with a separate bottom margin for the
            // ticket detail screen.
            case TICKET_DETAIL_TOUR:
                holder.eddyImage.setImageResource(R.drawable.ic_eddy_right);
                RelativeLayout.LayoutParams eddy_params2 = (RelativeLayout.LayoutParams) holder.eddyImage.getLayoutParams();
                eddy_params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                eddy_params2.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.app_tour_eddy_margin), 0);
                holder.eddyImage.setLayoutParams(eddy_params2);

                RelativeLayout.LayoutParams popUp_params4 = (RelativeLayout.LayoutParams) holder.popupLayout.getLayoutParams();
                popUp_params4.height = LayoutParams.WRAP_CONTENT;
                int width4 = AppUtils.getInstance().isTablet(context) ? (int) context.getResources()
                        .getDimension
                                (R.dimen.app_tour_bottom_popup_width) : (int) context.getResources()
                        .getDimension(R.dimen.app_tour_bottom_popup_width);
                popUp_params4.width = width4;
                popUp_params4.addRule(RelativeLayout.LEFT_OF, R.id.eddy);
                popUp_params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                popUp_params4.setMargins(0, 0, (int) context.getResources().getDimension
                                (R.dimen.app_tour_bottom_popup_right_margin),
                        (int) context.getResources().getDimension
                                (R.dimen.app_tour_bottom_popup_bottom_margin_for_ticketDetail));
                holder.popupLayout.setLayoutParams(popUp_params4);
                break;
            // Mirrored placement: a left-facing image pinned to the parent's left edge, with the
            // popup to its right. There is no break, because this is the last case.
            case CAMERA_PHOTO_CAPTURE_TOUR:
                holder.eddyImage.setImageResource(R.drawable.ic_eddy_left);
                RelativeLayout.LayoutParams eddy_params1 = (RelativeLayout.LayoutParams) holder.eddyImage
                        .getLayoutParams();
                // The margin moves to the left side so the gap from the edge matches the
                // right-pinned cases.
                eddy_params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                eddy_params1.setMargins((int) context.getResources().getDimension(R.dimen
                                .app_tour_eddy_margin), 0,
                        0, 0);
                holder.eddyImage.setLayoutParams(eddy_params1);

                RelativeLayout.LayoutParams popUp_params1 = (RelativeLayout.LayoutParams) holder.popupLayout.getLayoutParams();
                popUp_params1.height = LayoutParams.WRAP_CONTENT;
                int width1 = AppUtils.getInstance().isTablet(context) ? (int) context.getResources().getDimension
                        (R.dimen.app_tour_bottom_popup_width)
                        : (int) context.getResources().getDimension(R.dimen.app_tour_bottom_popup_width);
                popUp_params1.width = width1;
                // The popup's left margin uses the right-margin dimension, which keeps the same
                // gap to the image as in the LEFT_OF cases.
                popUp_params1.addRule(RelativeLayout.RIGHT_OF, R.id.eddy);
                popUp_params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                popUp_params1.setMargins((int) context.getResources().getDimension(R.dimen.app_tour_bottom_popup_right_margin),
                        0, 0,
                        (int) context.getResources().getDimension(R.dimen.app_tour_bottom_popup_bottom_margin));
                holder.popupLayout.setLayoutParams(popUp_params1);
        }
    }

    /**
     * Set by createView and called from the click handlers in ViewHolder. If it is still null when
     * a button is tapped, that call throws NullPointerException.
     */
    public Callback2 listener;

    /**
     * onDismiss fires from the dismiss image. onStopTour fires from the stop-tour text, only after
     * the tour has been marked seen.
     */
    public interface Callback2 {
        void onDismiss();

        void onStopTour();
    }

    /**
     * Records the tour through AppHelper under the enum constant's name, so renaming a constant
     * changes the key it is stored under.
     */
    public static void markTourSeen(Context context, TourType tourType) {
        AppHelper.getInstance().markTourEnded(context, tourType.name());
    }

    /**
     * Inner, non-static class, so its click handlers read the outer instance's listener and
     * context fields when the click happens.
     */
    public class ViewHolder {
        public RelativeLayout popupLayout;
        public LinearLayout messagesContainer;
        public TextView message1, message2, message3, message4, stopTourText, message5;
        public ImageView dismissImage;
        public ImageView eddyImage;

        /**
         * Looks up all views on parentView before anything else uses them. The setOnClickListener
         * calls below throw NullPointerException if the layout lacks the dismiss or stop-tour
         * view.
         */
        public ViewHolder(View parentView) {
            RelativeLayout rootView = (RelativeLayout) parentView.findViewById(R.id
                    .onboarding_layout_root_view);
            popupLayout = (RelativeLayout) parentView.findViewById(R.id.onboarding_popup_layout);
            messagesContainer = (LinearLayout) parentView.findViewById(R.id
                    .onboarding_root_layout_messages_container);
            message1 = (TextView) parentView.findViewById(R.id.onboarding_layout_message1_textView);
            message2 = (TextView) parentView.findViewById(R.id.onboarding_layout_message2_textView);
            message3 = (TextView) parentView.findViewById(R.id.onboarding_layout_message3_textView);
            message4 = (TextView) parentView.findViewById(R.id.onboarding_layout_message4_textView);
            message5 = (TextView) parentView.findViewById(R.id.onboarding_layout_message5_textView);
            eddyImage = (ImageView) parentView.findViewById(R.id.eddy);
            stopTourText = (TextView) parentView.findViewById(R.id.onboarding_layout_stop_tour_textView);
            dismissImage = (ImageView) parentView.findViewById(R.id.onboarding_layout_tourDismiss_imageView);

            // Must come after the lookups, because it sets the typeface on the TextView fields
            // assigned just above.
            applyTypeface(parentView);


            // Leaves the tour state untouched and only asks the listener to close the overlay.
            dismissImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDismiss();
                }
            });

            // Stops the whole tour rather than one step, whatever step this view shows.
            stopTourText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks TOUR rather than the current step's type, before the listener runs.
                    markTourSeen(context, TourType.TOUR);
                    listener.onStopTour();
                }
            });
        }

        /**
         * Loads the font file from the view's assets on every call, and does nothing if rootView
         * is null.
         */
        public void applyTypeface(View rootView) {
            if (rootView != null) {
                // Loaded again for each new ViewHolder, that is, once per step view built.
                Typeface typeface = Typeface.createFromAsset(rootView.getContext().getAssets(), "Roboto-Regular.ttf");
                message1.setTypeface(typeface);
                message2.setTypeface(typeface);
                message3.setTypeface(typeface);
                message4.setTypeface(typeface);
                stopTourText.setTypeface(typeface);

            }
        }

    }

    /**
     * Step identifiers; markTourSeen uses their names as stored keys. createView handles twelve of
     * these values, and the others build no content.
     */
    public enum TourType {
        TOUR, /*To indicate the final step of app tour*/
        PROJECT_CLOUD_TOUR,
        PROJECT_DEVICE_SYNCING_TOUR,
        PROJECT_DEVICE_SYNCED_TOUR,
        GROUP_SELECTION_TOUR,
        MAP_SELECTION_TOUR,
        MAP_TICKET_CREATION_TOUR,
        MAP_TICKET_CREATION_COMPLETION_TOUR,
        MAP_TICKET_DETAIL_POPUP_TOUR,
        MAP_MARKER_SELECTION_TOUR,
        NEW_TICKET_TOUR,
        TICKET_DETAIL_TOUR,
        TICKET_DETAIL_COMMENT_TOUR,
        CAMERA_PHOTO_CAPTURE_TOUR,
        CAMERA_PHOTO_SAVE_TOUR,
    }
}
