package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;
import com.dradenia.model.EDAttachment;
import com.dradenia.model.EDTimeline;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for displaying a list of timeline entries.
 <p>
 This adapter binds EDTimeline objects to views within a RecyclerView. It handles text entries, note entries and attachments (photos and documents).
 It disallows parent touch interception while moving inside the nested attachment RecyclerViews,
 and sets the visibility of the different components depending on the timeline item type.

 ### Usage
 ```java
 TimelineAdapter adapter = new TimelineAdapter(activity, bindingListener, timelineList);
 recyclerView.setAdapter(adapter);
 ```
 ### XML Layout
 Each item is inflated from `timeline_list_item`. It uses day/date/time TextViews,
 email and note views, and two nested RecyclerViews for photos and documents.
 ### Considerations
 - Handles visibility conditionals based on timeline entry type.
 - Nested scrolling is disabled for inner RecyclerViews.
 - Attachments go to the photo list when none of them is of type "document", otherwise to the document list.
 */
public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder> {

    /**
     * Bind reads both this position and the one before it, so entries must stay in display order
     * for the date grouping to work.
     */
    public List<EDTimeline> timelines; // The list of timeline entries.
    /**
     * Also read by the holders' applyTypefaces and handed to each attachment adapter, so it must
     * be set before any holder is created. The constructor sets it.
     */
    public Activity activity; // Reference to the parent activity (used for context and fonts).
    /**
     * Handed to every TimelineAttachmentAdapter made in onBindViewHolder; this class never calls
     * it itself.
     */
    public AttachmentRemovedListener listener; // Listener passed on to the attachment adapters.

    /**
     * Constructs a new TimelineAdapter.
     *
     * @param activity  The hosting activity (used for context and typefaces).
     * @param listener  Listener passed on to the attachment adapters.
     * @param timelines List of timeline events to bind.
     */
    public TimelineAdapter(Activity activity, AttachmentRemovedListener listener, List<EDTimeline> timelines) {
        // The caller's list is kept itself, not copied. Changes to it show only after the matching
        // notify call.
        this.activity = activity;
        this.listener = listener;
        this.timelines = timelines;
    }

    public static Activity getActivity(TimelineAdapter adapter) {
        return adapter.activity;
    }

    // Utility: checks if a list of attachments contains no documents (used to choose photo vs doc rendering).
    public final boolean hasNoDocuments(List<EDAttachment> attachments) {

        // Returns true for an empty list. The match is an exact, case-sensitive "document", and
        // getAttachmentType() must not return null for any entry.
        for (EDAttachment attachment : attachments) {
            if (attachment.getAttachmentType().equals("document")) {
                return false; // Found a document.
            }
        }

        return true; // No documents found.
    }

    /**
     * Returns the total number of timeline items to display.
     *
     * @return Size of the timelines list.
     */
    @Override
    public int getItemCount() {
        // A null list throws here; the constructor does not check it.
        return timelines.size(); // Number of timeline entries in the list.
    }

    /**
     * Binds data from a timeline entry to the ViewHolder's views.
     * <p>
     * Handles text updates (date, time, note), visibility logic for attachments,
     * and rendering of nested RecyclerViews for photos and documents.
     *
     * @param holder   The ViewHolder for this position.
     * @param position The index of the item in the list.
     */
    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {
        // Holders are recycled, so every branch sets visibility explicitly. An exception ends the
        // bind early and leaves the views after that point showing the previous item's state.
        try {

            EDTimeline timeline = timelines.get(position); // Get the timeline item for this position.

            // Set the day of the week.
            if (timeline.getWeek() != null) {
                TimelineViewHolder.getDayText(holder).setText(AppUtils.getInstance().getFirstThree(timeline.getWeek()));

            } else {
                // Cleared rather than left alone, or a recycled holder would keep the day of the
                // row it showed before.
                TimelineViewHolder.getDayText(holder).setText("");
            }

            // Set the date, month, and year (split into separate TextViews).
            if (timeline.getDate() != null) {
                // The split result must have at least three elements: index 0 fills the date view,
                // 1 the month and 2 the year. Fewer elements throw and end the bind through the
                // catch below.
                String[] dateArray = AppUtils.getInstance().splitWhitespace(timeline.getDate());
                TimelineViewHolder.getDateText(holder).setText(dateArray[0]);
                TimelineViewHolder.getMonthText(holder).setText(dateArray[1]);
                TimelineViewHolder.getYearText(holder).setText(dateArray[2]);
            } else {
                TimelineViewHolder.getDateText(holder).setText("");
                TimelineViewHolder.getMonthText(holder).setText("");
                TimelineViewHolder.getYearText(holder).setText("");
            }

            // Set the time of the event.
            if (timeline.getTime() != null) {

                TimelineViewHolder.getTimeText(holder).setText(timeline.getTime());
            } else {
                TimelineViewHolder.getTimeText(holder).setText("");
            }

            // Set the email label/contact if available.
            if (timeline.getEmail() != null) {
                // A label from TicketRepository replaces the raw email. Without a label, the email
                // itself is shown.
                String contactToken = TicketRepository.getInstance().getContactLabel(timeline.getEmail());
                if (contactToken == null) {
                    TimelineViewHolder.getEmailText(holder).setText(timeline.getEmail());
                } else {
                    TimelineViewHolder.getEmailText(holder).setText(contactToken);
                }
            } else {
                TimelineViewHolder.getEmailText(holder).setText("");
            }

            // If the entry is a note, display it along with attachments, if any.
            if (timeline.isOnNote()) {
                // If attachment list is not empty, show photos or documents in separate RecyclerViews.
                if (timeline.getEdAttachmentList().size() != 0) {
                    // A single "document" entry sends the whole list to the vertical document
                    // list. Only a list with no documents uses the horizontal photo row. Both
                    // branches set both visibilities because the recycled holder may have shown
                    // the other list before.
                    if (hasNoDocuments(timeline.getEdAttachmentList())) {
                        TimelineViewHolder.getPhotoList(holder).setVisibility(View.VISIBLE);
                        TimelineViewHolder.getDocList(holder).setVisibility(View.GONE);
                        // The adapter set after this casts the list, so getEdAttachmentList() must
                        // return an ArrayList. Any other List type throws ClassCastException.
                        TimelineViewHolder.getPhotoList(holder).setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
                        // Setup photo adapter
                        TimelineViewHolder.getPhotoList(holder).setAdapter(new TimelineAttachmentAdapter(activity, listener, (ArrayList<EDAttachment>) timeline.getEdAttachmentList()));

                    } else {
                        TimelineViewHolder.getDocList(holder).setVisibility(View.VISIBLE);
                        TimelineViewHolder.getPhotoList(holder).setVisibility(View.GONE);
                        // A new layout manager and attachment adapter are built on every bind. The
                        // adapter gets the entry's own list object, since the cast does not copy
                        // it.
                        TimelineViewHolder.getDocList(holder).setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                        // Setup doc adapter
                        TimelineViewHolder.getDocList(holder).setAdapter(new TimelineAttachmentAdapter(activity, listener, (ArrayList<EDAttachment>) timeline.getEdAttachmentList()));
                    }
                } else {
                    // Hide both lists if no attachments
                    TimelineViewHolder.getPhotoList(holder).setVisibility(View.GONE);
                    TimelineViewHolder.getDocList(holder).setVisibility(View.GONE);
                }

                // Show the timeline text if the note is not empty.
                if (timeline.getNote() != null && !timeline.getNote().equals("")) {
                    String bulletString = " "+"123123"+"  " + timeline.getTimeLine();
                    // getNote() only decides visibility here; the text shown comes from
                    // getTimeLine().
                    TimelineViewHolder.getTextInfoText(holder).setText(timeline.getTimeLine());
                    TimelineViewHolder.getTextInfoText(holder).setVisibility(View.VISIBLE);
                } else {
                    TimelineViewHolder.getTextInfoText(holder).setVisibility(View.GONE);
                }
            } else {
                // If it's a general timeline entry (not a note), just show the timeline text
                String bulletString = ""+timeline.getTimeLine();
                // Non-note entries always hide both attachment lists, even when they carry
                // attachments.
                TimelineViewHolder.getTextInfoText(holder).setVisibility(View.VISIBLE);
                // setText(null) shows empty text, so a null getTimeLine() leaves a visible blank
                // view.
                TimelineViewHolder.getTextInfoText(holder).setText(timeline.getTimeLine());
                TimelineViewHolder.getPhotoList(holder).setVisibility(View.GONE);
                TimelineViewHolder.getDocList(holder).setVisibility(View.GONE);
            }

            // Hide date labels if the item is on the same day as the previous entry (visual clean-up).
            if (timeline != null) {
                // Hidden labels use INVISIBLE rather than GONE, so they keep their space and the
                // row layout does not shift.
                if (position > 0) {
                    // Consecutive entries with equal date strings form one group, and only the
                    // first shows the day and date circle. A null date always shows them.
                    if (timeline.getDate() != null && timeline.getDate().equals(timelines.get(position - 1).getDate())) {
                        // Example: dates X, X, Y at rows 0 to 2 show the circle on rows 0 and 2
                        // and hide it on row 1. Because a row depends on the one before it, a
                        // change at position p also changes how p + 1 should look. That row is
                        // only redrawn when it is bound again.
                        TimelineViewHolder.getDayText(holder).setVisibility(View.INVISIBLE);
                        TimelineViewHolder.getDateCircleLayout(holder).setVisibility(View.INVISIBLE);
                    } else {
                        TimelineViewHolder.getDayText(holder).setVisibility(View.VISIBLE);
                        TimelineViewHolder.getDateCircleLayout(holder).setVisibility(View.VISIBLE);
                    }
                } else {
                    // Fallback: show everything for first item
                    TimelineViewHolder.getDayText(holder).setVisibility(View.VISIBLE);
                    TimelineViewHolder.getDateCircleLayout(holder).setVisibility(View.VISIBLE);
                }
            }


        } catch (Exception e) {
            // Catch-all to prevent adapter crash on unexpected null or formatting issues.
        }

    }

    /**
     * Inflates the layout for a timeline item.
     *
     * @param parent    The parent RecyclerView.
     * @param viewType  The view type of the new item.
     * @return TimelineViewHolder containing all views.
     */
    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.timeline_list_item, parent, false);
        // Holders get their fonts and touch listeners only here. onBindViewHolder adds none, so
        // recycled holders do not stack listeners.
        return new TimelineViewHolder(itemView);
    }

    /**
     * The ViewHolder for a single timeline entry.
     * Handles access to all subviews, including text and nested lists.
     */
    public class TimelineViewHolder extends RecyclerView.ViewHolder {
        // Views for displaying time-related info and metadata.
        public TextView dayText, dateText, monthText, yearText, timeText, emailText, textInfoText;
        public LinearLayout dateCircleLayout; // Background layout for the date marker
        public RecyclerView photoAttachmentList, docAttachmentList; // Nested RecyclerViews for attachments


        /**
         * Initializes and configures the ViewHolder.
         * Sets fonts and disables nesting on inner RecyclerViews.
         *
         * @param itemView The inflated item view.
         */
        public TimelineViewHolder(View itemView) {
            super(itemView);

            // The layout must hold every id. A missing list throws at setNestedScrollingEnabled
            // below, and a missing text view throws in applyTypefaces. Both happen in the
            // constructor, outside the bind's catch.
            dayText = (TextView) itemView.findViewById(R.id.timeline_listItem_day_textView);
            dateText = (TextView) itemView.findViewById(R.id.timeline_listItem_date_textView);
            monthText = (TextView) itemView.findViewById(R.id.timeline_listItem_month_textView);
            yearText = (TextView) itemView.findViewById(R.id.timeline_listItem_year_textView);
            timeText = (TextView) itemView.findViewById(R.id.ticket_details_timeline_layout_time_textView);
            emailText = (TextView) itemView.findViewById(R.id.ticket_details_timeline_layout_email_textView);
            textInfoText = (TextView) itemView.findViewById(R.id.ticket_details_timeline_layout_text_info_textView);
            dateCircleLayout = (LinearLayout) itemView.findViewById(R.id.timeline_listItem_date_circular_Layout);
            photoAttachmentList = (RecyclerView) itemView.findViewById(R.id.timeline_list_item_photo_attachment_recyclerView);
            docAttachmentList = (RecyclerView) itemView.findViewById(R.id.timeline_list_item_doc_attachment_recyclerView);

            // Inner scrolls are not dispatched to the enclosing scrolling parent; drags inside the
            // lists are handled by the touch listeners below.
            photoAttachmentList.setNestedScrollingEnabled(false);
            docAttachmentList.setNestedScrollingEnabled(false);

            // Must run after the lists are looked up, since it registers listeners on them.
            setupAttachmentTouchHandling(); // Ensures nested touch scroll works properly.

            // Reads `activity` from the enclosing adapter, which is why this holder is an inner
            // class.
            applyTypefaces(); // Set custom fonts.
        }

        // Accessors for view references
        public static TextView getDayText(TimelineViewHolder holder) {
            return holder.dayText;
        }

        public static TextView getDateText(TimelineViewHolder holder) {
            return holder.dateText;
        }

        public static TextView getMonthText(TimelineViewHolder holder) {
            return holder.monthText;
        }

        public static TextView getYearText(TimelineViewHolder holder) {
            return holder.yearText;
        }

        public static TextView getTimeText(TimelineViewHolder holder) {
            return holder.timeText;
        }

        public static TextView getEmailText(TimelineViewHolder holder) {
            return holder.emailText;
        }

        public static RecyclerView getPhotoList(TimelineViewHolder holder) {
            return holder.photoAttachmentList;
        }

        public static RecyclerView getDocList(TimelineViewHolder holder) {
            return holder.docAttachmentList;
        }

        public static TextView getTextInfoText(TimelineViewHolder holder) {
            return holder.textInfoText;
        }

        public static LinearLayout getDateCircleLayout(TimelineViewHolder holder) {
            return holder.dateCircleLayout;
        }

        /**
         * Meant to run once per holder: addOnItemTouchListener adds rather than replaces, so a
         * second call registers a second pair of listeners.
         */
        public final void setupAttachmentTouchHandling() {
            // On a MOVE the parent is told not to intercept for the rest of that gesture, so a
            // drag inside the list scrolls it instead of the outer list. Returning false leaves
            // the event to the list's own handling.
            photoAttachmentList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    // The request travels up through every ancestor, the outer RecyclerView
                    // included. The framework clears it when a gesture starts or ends, so each new
                    // drag asks again.
                    if (e.getAction() == MotionEvent.ACTION_MOVE)
                        rv.getParent().requestDisallowInterceptTouchEvent(true);

                    return false;
                }

                // Never called: RecyclerView passes events here only after onInterceptTouchEvent
                // returned true, which never happens.
                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });

            // Same rule as the photo list.
            docAttachmentList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_MOVE)
                        rv.getParent().requestDisallowInterceptTouchEvent(true);

                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });
        }

        /**
         * Runs once, from the holder's constructor, not on each bind, so the fonts stay in place
         * as the holder is reused.
         */
        public final void applyTypefaces() {
            dayText.setTypeface(AppUtils.getInstance().loadTypeface(activity, "Roboto-Light.ttf"));
            dateText.setTypeface(AppUtils.getInstance().loadTypeface(activity, "Roboto-Light.ttf"));
            monthText.setTypeface(AppUtils.getInstance().loadTypeface(activity, "Roboto-Light.ttf"));
            yearText.setTypeface(AppUtils.getInstance().loadTypeface(activity, "Roboto-Light.ttf"));
            timeText.setTypeface(AppUtils.getInstance().loadTypeface(activity, "Roboto-Light.ttf"));
            // The email view uses the regular weight; all other views use the light weight.
            emailText.setTypeface(AppUtils.getInstance().loadTypeface(activity, "Roboto-Regular.ttf"));
            textInfoText.setTypeface(AppUtils.getInstance().loadTypeface(activity, "Roboto-Light.ttf"));
        }
    }

}
