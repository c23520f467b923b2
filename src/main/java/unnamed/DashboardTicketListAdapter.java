/*
 * Feeds a RecyclerView with a two-level dashboard: each project is a header row, and its tickets
 * appear as rows beneath it only while that group is expanded. The flat rows list is what the view
 * shows. buildRows fills it from projects with every group collapsed. toggleGroup and
 * collapseGroup move ticket rows between rows and a project row's children, so that toggling
 * leaves at most one group open. Binding reads tickets back from rows by position, and user
 * actions are handed to the AttachmentEventListener. removeTicket and updateTicket keep visible
 * rows, hidden children and the projects' ticket lists in step.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.customviews.swipeview.EDSwipeMenuView;
import com.dradenia.edcontrols.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DashboardTicketListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept by reference, not copied; setProjects and removeTicket edit it in
     * place, so the caller sees those changes.
     */
    public List<ProjectItem> projects;
    /**
     * The rows currently displayed, indexed by adapter position: every project header, plus ticket
     * rows directly after the expanded header. Tickets of collapsed projects live in that header
     * row's children instead.
     */
    public List<Row>     rows;
    /**
     * Used during binding for strings, colors and typeface loading.
     */
    public Context       context;
    /**
     * Receives attachment, print, archive, sync and license-claim actions raised by taps.
     */
    public AttachmentEventListener listener;

    public DashboardTicketListAdapter(Context context, List<ProjectItem> projects, AttachmentEventListener listener) {
        this.context  = context;
        this.projects = projects;
        this.listener = listener;
        // Rows must exist before the adapter is attached, since getItemCount reads rows.size().
        buildRows();
    }

    /**
     * Rebuilds rows with one entry per project. Each header's children take that project's tickets
     * in order, so every group starts collapsed, no ticket row is visible and any earlier expanded
     * state is lost.
     */
    public final void buildRows() {
        rows = new ArrayList<>();
        for (ProjectItem project : projects) {
            Row projectRow = new Row(Row.TYPE_PROJECT, project);
            projectRow.children = new ArrayList<>();
            List<TicketItem> tickets = project.getTickets();
            for (TicketItem ticket : tickets) {
                Row ticketRow = new Row(Row.TYPE_TICKET, ticket);
                projectRow.children.add(ticketRow);
            }
            rows.add(projectRow);
        }
    }

    /**
     * Collapses the first expanded group, if any, meaning a row whose children is null. Ticket
     * rows never match because Row initialises children to an empty list. The ticket rows after
     * that header are moved back into its children up to the next header or the end, and their
     * removal is announced.
     */
    public final void collapseGroup() {
        for (Row row : rows) {
            if(row.children==null){
                int pos = rows.indexOf(row);
                int count = 0;
                int i = pos+1;

                row.children = new ArrayList<>();
                // Removing at i shifts the next row into i, so i never advances. Three tickets
                // after a header at position 2 give count 3 and a removed range starting at 3.
                while (i < rows.size() && Row.getType(rows.get(i)) == Row.TYPE_TICKET) {
                    row.children.add(rows.remove(i));
                    count++;
                }

                notifyItemRangeRemoved(pos + 1, count);
                // Besides stopping after one group, breaking keeps the for-each iterator from
                // stepping after rows has been changed, which would throw
                // ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Sets the licensed flag on each project that AppConfig can find by id. The flag is never
     * cleared here, and no notify is sent, so visible headers keep their old look until rebound.
     */
    public void markLicensedProjects() {
        for (ProjectItem project : projects) {
            if (AppConfig.getInstance().findProject(project.getId()) != null) {
                project.setLicensed(true);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = (LayoutInflater)
                parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        // viewType comes from getItemViewType as the row's type constant; any other value leaves
        // the holder null.
        switch (viewType) {

            case Row.TYPE_PROJECT:
                view = inflater.inflate(R.layout.dashboard_project_list_item, parent, false);
                viewHolder = new ProjectViewHolder(view);
                break;

            case Row.TYPE_TICKET:
                view = inflater.inflate(R.layout.fragment_tickets_list_item, parent, false);
                viewHolder = new TicketViewHolder(view);
                break;
        }

        return viewHolder;
    }

    /**
     * Looks up the ticket item's views once per holder and wires the tap and print actions. The
     * click handlers read getAdapterPosition at click time, not the bind-time position, so they
     * follow rows as groups open and close.
     */
    public class TicketViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout       foregroundContainer;
        public ImageView         statusIcon;
        public ImageView         firstImage;
        public ImageView         secondImage;
        public TextView          ticketIdText;
        public TextView          titleText;
        public TextView          descriptionText;
        public TextView          dueDateText;
        public TextView          emailText;
        public TextView          createdText;
        public ImageView         archiveIcon;
        public RelativeLayout    archiveContainer;
        public RelativeLayout    printContainer;

        public TicketViewHolder(View itemView) {
            super(itemView);
            foregroundContainer =  (FrameLayout) 		   itemView.findViewById(R.id.fragment_tickets_list_item_foreground_container_view);
            statusIcon =           (ImageView) 		  	   itemView.findViewById(R.id.fragment_tickets_list_item_ticket_status_icon_imageview);
            firstImage =           (ImageView) 		  	   itemView.findViewById(R.id.fragment_tickets_list_item_first_imageview);
            secondImage =          (ImageView) 		  	   itemView.findViewById(R.id.fragment_tickets_list_item_second_imageview);
            ticketIdText =         (TextView)              itemView.findViewById(R.id.fragment_tickets_list_item_ticket_id_textview);
            titleText =            (TextView)       	   itemView.findViewById(R.id.fragment_tickets_list_item_ticket_title_textview);
            createdText =          (TextView)       	   itemView.findViewById(R.id.fragment_tickets_list_item_ticket_created_time_textView);
            descriptionText =      (TextView)    		   itemView.findViewById(R.id.fragment_tickets_list_item_ticket_description_textview);
            dueDateText =          (TextView)    		   itemView.findViewById(R.id.fragment_tickets_list_item_due_date_textview);
            emailText =            (TextView)              itemView.findViewById(R.id.fragment_tickets_list_item_responsible_email_id_textview);
            archiveContainer =     (RelativeLayout)  	   itemView.findViewById(R.id.fragment_tickets_list_item_archiveOnSwipe_container_view);
            printContainer   =     (RelativeLayout)  	   itemView.findViewById(R.id.fragment_tickets_list_item_printOnSwipe_container_view);
            archiveIcon    =       (ImageView) 			itemView.findViewById(R.id.fragment_tickets_list_item_archive_imageView);
            EDSwipeMenuView edSwipeMenuView  =            (EDSwipeMenuView) itemView.findViewById(R.id.fragment_ticket_list_item_swipeLayout);
            applyFonts(itemView);

            foregroundContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked ticket is looked up through rows at getAdapterPosition(), and its project is
                    // found by id.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String projectId = Row.getTicket(rows.get(getAdapterPosition())).getProjectId();
                    for (ProjectItem project : projects) {
                        if(project.getId().equals(projectId)) {
                            // Collects the ids of every ticket in the tapped ticket's project, in
                            // project order, and passes the tapped ticket's index in that list.
                            // For tickets A, B, C with B tapped, showAttachments gets [A, B, C]
                            // and 1.
                            ArrayList<String> ticketIds = new ArrayList<>();
                            for (TicketItem ticket : project.getTickets()) {
                                ticketIds.add(ticket.getId());
                            }
                            if(!ticketIds.isEmpty()) {
                                listener.showAttachments(
                                        ticketIds,
                                        ticketIds.indexOf(Row.getTicket(rows.get(getAdapterPosition()))
                                                .getId())
                                );
                            }
                        }
                    }
                }
            });

            printContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the holder has no current row, as during a pending layout,
                    // so there is no ticket to look up.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.showPrintDialog(Row.getTicket(rows.get(getAdapterPosition())).getId(), "ticket");
                }
            });
        }

        /**
         * Builds both Roboto typefaces from assets on every call, that is once per new ticket
         * holder. Medium goes to title, due date and email; regular goes to id, created time and
         * description.
         */
        public void applyFonts(View view) {
            if(view != null) {
                Typeface     robotoRegularTypeFace  =  Typeface.createFromAsset(view.getContext().getAssets(), "Roboto-Regular.ttf");
                Typeface     robotoMediumTypeFace   =  Typeface.createFromAsset(view.getContext().getAssets(), "Roboto-Medium.ttf");

                ticketIdText.setTypeface(robotoRegularTypeFace);
                titleText.setTypeface(robotoMediumTypeFace);
                createdText.setTypeface(robotoRegularTypeFace);
                descriptionText.setTypeface(robotoRegularTypeFace);
                dueDateText.setTypeface(robotoMediumTypeFace);
                emailText.setTypeface(robotoMediumTypeFace);
            }
        }
    }

    /**
     * group holds the Row last bound to this header; toggleGroup uses it to find the header's
     * current position in rows.
     */
    public class ProjectViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;;
        public TextView       projectNameView;;
        public TextView       ticketCountView;
        public ImageView      dropDownIcon;
        public Row            group;

        public ProjectViewHolder(View view) {
            super(view);
            container =             (RelativeLayout) view.findViewById(R.id.dashboard_project_list_item_parent_relativeLayout);
            projectNameView =       (TextView) view.findViewById(R.id.dashboard_project_list_item_projectName_textView);
            ticketCountView =       (TextView) view.findViewById(R.id.dashboard_project_list_item_ticketCount_textView);
            dropDownIcon =          (ImageView) view.findViewById(R.id.dashboard_project_list_item_layout_dropDown_imageView);
            applyFonts(view);
        }

        public final void applyFonts(View view) {
            if(view != null) {
                // Typefaces come through AppUtils with the adapter's context, unlike the ticket
                // holder, which builds its own from assets.
                Typeface typeface = AppUtils.getInstance().loadTypeface(context, "Roboto-Medium.ttf");
                projectNameView.setTypeface(typeface);
                typeface = AppUtils.getInstance().loadTypeface(context, "Roboto-Regular.ttf");
                ticketCountView.setTypeface(typeface);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Returns 1 for project rows and 2 for ticket rows, the values onCreateViewHolder switches
        // on.
        return Row.getType(rows.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
         final Row row = rows.get(position);
        switch (Row.getType(row)) {
            case Row.TYPE_PROJECT:
                final ProjectViewHolder projectViewHolder = (ProjectViewHolder) holder;
                projectViewHolder.group = row;
                projectViewHolder.projectNameView.setText(Row.getProject(row).getName());
                // The plural label is used only above one ticket, so a project with zero or one
                // ticket gets the singular label.
                projectViewHolder.ticketCountView.setText(Row.getProject(row).getTickets().size() + " " +
                        (Row.getProject(row).getTickets().size() > 1 ? context.getResources().getString(R.string.m_lbl_tkts) : context.getResources().getString(R.string.m_lbl_tkt)));
                // Only licensed projects show the expand or collapse arrow; unlicensed ones get a
                // gray header and the download icon.
                if(Row.getProject(row).isLicensed()) {
                    projectViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.tool_bar_color));
                    updateDropIcon(projectViewHolder, row);
                } else {
                    projectViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.audit_map_search_hint_text_color));
                    projectViewHolder.dropDownIcon.setImageResource(R.drawable.dashboard_project_download_icon);
                }

                projectViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener decides what a tap on this header means. The first three
                        // results toggle the group, but only when the project is licensed, and
                        // then make the matching AppConfig project current. Sync and license-claim
                        // results go back to the listener, and any other result does nothing.
                        switch (listener.resolveAttachmentName(Row.getProject(row).getId())) {
                            case "EXPAND_PROJECT":
                            case "LICENSED_USER":
                            case "CANNOT_CLAIM_LICENSE":
                                if(Row.getProject(row).isLicensed()) {
                                    toggleGroup(projectViewHolder, row);
                                }
                                // This runs for unlicensed projects too. If findProject returns
                                // null, the current project becomes null, and the archive and
                                // print buttons hide on their next bind.
                                AppConfig.getInstance().setCurrentProject(AppConfig.getInstance().findProject(Row.getProject(row).getId()));

                                break;
                            case "SYNC_PROJECT":
                                listener.notifyChanged(Row.getProject(row).getId());
                                break;
                            case "START_CLAIM_LICENSE":
                                listener.claimProjectLicense(Row.getProject(row).getId());
                                break;
                        }
                    }
                });
                break;

            case Row.TYPE_TICKET:
                TicketViewHolder ticketViewHolder = (TicketViewHolder) holder;
                // The helpers below fetch the ticket again from rows at this position, so they
                // rely on rows staying unchanged during this bind.
                ticketViewHolder.ticketIdText.setText(Row.getTicket(row).getDisplayId());
                bindStatusIcon(ticketViewHolder,position);
                // An empty title or description shows "_" in place of blank text.
                ticketViewHolder.titleText.setText(Row.getTicket(row).getTitle().isEmpty()?"_" : Row.getTicket(row).getTitle());
                ticketViewHolder.descriptionText.setText(Row.getTicket(row).getDescription().isEmpty()?"_" : Row.getTicket(row).getDescription());
                bindResponsibleEmail(ticketViewHolder,position);
                bindDueDateStatus(ticketViewHolder,position);
                ticketViewHolder.createdText.setText(AppUtils.getInstance().getRelativeTime(Row.getTicket(row).getCreatedDate()));
                // Every bind starts a new AttachmentDownloader for the two image views, including
                // when a recycled holder is rebound.
                startDownload(ticketViewHolder, Row.getTicket(row).getProjectId(), Row.getTicket(row).getId());
                bindArchiveButton(ticketViewHolder, Row.getTicket(row).getProjectId(), Row.getTicket(row).getId(), Row.getTicket(row).getArchiveDate(),position);
                bindPrintButton(ticketViewHolder,Row.getTicket(row).getId());
                updateSecondImage(ticketViewHolder);
                break;
        }
    }

    /**
     * Null children marks an expanded group and shows the up arrow. A list of hidden tickets marks
     * a collapsed group and shows the down arrow.
     */
    public final void updateDropIcon(ProjectViewHolder holder,Row row) {
        if(row.children == null) {
            holder.dropDownIcon.setImageResource(R.drawable.audit_map_group_drop_up);
        } else{
            holder.dropDownIcon.setImageResource(R.drawable.audit_map_group_drop_down);
        }
    }


    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Hides the second attachment image in portrait and shows it in any other orientation. The
     * configuration is read from the view's own context.
     */
    public final void updateSecondImage(TicketViewHolder holder) {
        if(holder.secondImage != null && holder.archiveIcon!= null) {
            Context context = holder.archiveIcon.getContext();
            Configuration config = context.getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                holder.secondImage.setVisibility(View.GONE);
            } else {
                holder.secondImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null responsible email shows "__". Otherwise the repository's contact label is shown, with
     * the raw email used when no label exists.
     */
    public final void bindResponsibleEmail(TicketViewHolder holder,int position) {
        if(holder.emailText!=null){
            if (Row.getTicket(rows.get(position)).getResponsibleEmail() == null) {
                holder.emailText.setText("__");
            } else {
                String usernameLabel = TicketRepository.getInstance().getContactLabel(Row.getTicket(rows.get(position)).getResponsibleEmail());
                holder.emailText.setText(usernameLabel == null ?
                        Row.getTicket(rows.get(position)).getResponsibleEmail() : usernameLabel);
            }
        }
    }

    /**
     * Completed or archived tickets show the formatted due date in the neutral color with no red
     * styling. Open tickets get a relative label from bindDueDate, and an empty due date shows
     * "--".
     */
    public final void bindDueDateStatus(TicketViewHolder holder,int position) {
        if(holder.dueDateText != null && !Row.getTicket(rows.get(position)).getDueDate().isEmpty()) {
            if (Row.getTicket(rows.get(position)).getStatus().equals("completed")
                    || Row.getTicket(rows.get(position)).getArchiveDate() != null) {
                holder.dueDateText.setText(AppHelper.getInstance().formatDisplayDate(Row.getTicket(rows.get(position)).getDueDate()));
                holder.dueDateText.setTextColor(context.getResources().getColor(R.color.ticket_list_item_email_text_color));
                holder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate, 0, 0, 0);

            } else {
                bindDueDate(holder,position);
            }
        } else {
            holder.dueDateText.setText("--");
            holder.dueDateText.setTextColor(context.getResources().getColor(R.color.ticket_list_item_email_text_color));
            holder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate, 0, 0, 0);
        }
    }

    /**
     * Parses the due date and the current UTC timestamp with the same day pattern, so both fall on
     * midnight. parse reads only the leading yyyy-MM-dd part of the timestamp text. Any parse
     * failure is swallowed and leaves the text and styling as they were.
     */
    public final void bindDueDate(TicketViewHolder holder,int position) {
        Date d2 = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d1;
        try {
            d1 = sdf.parse(Row.getTicket(rows.get(position)).getDueDate());
            d2 = sdf.parse(AppUtils.getInstance().getUtcTimestamp());
            // Rounding absorbs fractional days caused by daylight-saving shifts between the two
            // midnights. For example, a due date three days ahead gives 259200000 ms, 3.0 days and
            // "3 days".
            int remainingEstDays = (int)Math.round(daysBetween(d1,d2));
            // Maps the difference as follows: 0 is today, 1 is tomorrow, and -1 is yesterday in
            // red. From 2 to 100 the count shows in the neutral color, and from -2 to -100 the
            // negative count shows in red, as in "-5" plus the days label. Beyond 100 in either
            // direction, the formatted date is shown.
            if (remainingEstDays == 0) {
                holder.dueDateText.setText(context.getResources().getString(R.string.m_lbl_today));
                holder.dueDateText.setTextColor(context.getResources().getColor(R.color.ticket_list_item_email_text_color));
                holder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate, 0, 0, 0);
            } else if (remainingEstDays == 1) {
                holder.dueDateText.setText(context.getResources().getString(R.string.m_lbl_tomorrow));
                holder.dueDateText.setTextColor(context.getResources().getColor(R.color.ticket_list_item_email_text_color));
                holder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate, 0, 0, 0);
            } else if (remainingEstDays == -1) {
                holder.dueDateText.setText(context.getResources().getString(R.string.m_lbl_yesterday));
                holder.dueDateText.setTextColor(context.getResources().getColor(R.color.alert_outer_bg));
                holder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate_red, 0, 0, 0);
            } else if (remainingEstDays > 1 && remainingEstDays <= 100) {
                holder.dueDateText.setText(remainingEstDays + " " + context.getResources().getString(R.string.m_lbl_days));
                holder.dueDateText.setTextColor(context.getResources().getColor(R.color.ticket_list_item_email_text_color));
                holder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate, 0, 0, 0);
            } else if (remainingEstDays < -1 && remainingEstDays >= -100) {
                holder.dueDateText.setText(remainingEstDays + " " + context.getResources().getString(R.string.m_lbl_days));
                holder.dueDateText.setTextColor(context.getResources().getColor(R.color.alert_outer_bg));
                holder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate_red, 0, 0, 0);
            } else {
                holder.dueDateText.setText(AppHelper.getInstance().formatDisplayDate(Row.getTicket(rows.get(position)).getDueDate()));
                holder.dueDateText.setTextColor(context.getResources().getColor(R.color.ticket_list_item_email_text_color));
                holder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate, 0, 0, 0);
            }
        } catch (ParseException e) {

        }
    }

    /**
     * Picks the status dot: yellow for created, red for started and green for completed, each with
     * an archive variant when archiveDate is set. Any other status leaves the background as it
     * was, which on a recycled holder is the previous ticket's dot.
     */
    public final void bindStatusIcon(TicketViewHolder holder, int position) {
        if(holder.statusIcon != null) {
            switch (Row.getTicket(rows.get(position)).getStatus()) {
                case "created":
                    if(Row.getTicket(rows.get(position)).getArchiveDate() == null) {
                        holder.statusIcon.setBackgroundResource(R.drawable.ticket_status_yellow);
                    } else {
                        holder.statusIcon.setBackgroundResource(R.drawable.ticket_status_yellow_archive);
                    }
                    break;
                case "started":
                    if(Row.getTicket(rows.get(position)).getArchiveDate() == null) {
                        holder.statusIcon.setBackgroundResource(R.drawable.ticket_status_red);
                    } else {
                        holder.statusIcon.setBackgroundResource(R.drawable.ticket_status_red_archive);
                    }
                    break;
                case "completed":
                    if(Row.getTicket(rows.get(position)).getArchiveDate() == null) {
                        holder.statusIcon.setBackgroundResource(R.drawable.ticket_status_green);
                    } else {
                        holder.statusIcon.setBackgroundResource(R.drawable.ticket_status_green_archive);
                    }
                    break;
            }
        }
    }

    public final float daysBetween(Date one, Date two) {
        // Division by 86400000 ms per day keeps the fraction, which callers round. For example,
        // 172800000 ms between dates gives 2, and -90000000 ms gives about -1.04.
        float difference =  (float) ((one.getTime()-two.getTime())/86400000.0);
        return difference;
    }

    /**
     * Both image views must exist; the downloader gets them directly and is started right away.
     */
    public final void startDownload(TicketViewHolder holder, String projectId, String ticketId) {
        if(holder.firstImage != null && holder.secondImage!=null) {
            AttachmentDownloader downloader = new AttachmentDownloader(projectId, ticketId, holder.firstImage, holder.secondImage);
            downloader.start();
        }
    }

    //  Archive button (RelativeLayout) visibility

    public final void bindArchiveButton(TicketViewHolder holder, String projectId,
                                   final String ticketId, String archiveDate, final int p) {
        // Showing the archive button needs a current project, full access for the session, a
        // project database and this ticket's document in that database. The checks run left to
        // right and stop at the first failure, so a missing project or database is never
        // dereferenced.
        boolean isAdmin = AppConfig.getInstance().getCurrentProject() != null
                          && SessionManager.getInstance().hasFullAccess()
                          && AppConfig.getInstance().getCurrentProject().getDatabase() != null
                          && AppConfig.getInstance().getCurrentProject().getDatabase().getExistingDocument(ticketId)!= null;

        if(isAdmin) {
            holder.archiveContainer.setVisibility(View.VISIBLE);
            // Archived tickets, those with an archiveDate, show the selected icon.
            holder.archiveIcon.setImageResource((archiveDate == null)?R.drawable.ticket_list_archive
                                                                      :R.drawable.ticket_list_archive_selected);
            holder.archiveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured when the row was bound, not the position at
                    // click time.
                    listener.notifyAttachmentRenamed(ticketId,projectId,p);
                }
            });
        } else {
            holder.archiveContainer.setVisibility(View.GONE);
        }
    }

    /* Print|Save button (RelativeLayout) visibility  */
    public final void bindPrintButton(TicketViewHolder holder, String ticketId) {
        // Uses the same document check as the archive button but without the full-access
        // requirement, so a ticket can show print without archive.
        boolean isAccurate = AppConfig.getInstance().getCurrentProject() != null
                             && AppConfig.getInstance().getCurrentProject().getDatabase()!=null
                             && AppConfig.getInstance().getCurrentProject().getDatabase().getExistingDocument(ticketId)!= null;
        if(isAccurate) {
            holder.printContainer.setVisibility(View.VISIBLE);
        } else {
            holder.printContainer.setVisibility(View.GONE);
        }
    }

    /**
     * One display entry, either a project header or a ticket, told apart by type. For a header
     * row, null children means expanded, with its tickets in rows. A list means collapsed, and
     * that list holds the hidden ticket rows. Ticket rows keep the initial empty list.
     */
    public static class Row {

        private static final int TYPE_PROJECT = 1;
        private static final int TYPE_TICKET  = 2;

        public int type;
        public ProjectItem project;
        public TicketItem ticket;
        public List<Row> children = new ArrayList<>();

        public Row(int type, ProjectItem project) {
            this.type = type;
            this.project = project;
        }

        public Row(int type, TicketItem ticket) {
            this.type = type;
            this.ticket = ticket;
        }

        public static int getType(Row row) {
            return row.type;
        }

        public static ProjectItem getProject(Row row) {
            return row.project;
        }

        public static TicketItem getTicket(Row row) {
            return row.ticket;
        }
    }

    /**
     * Replaces the contents of the held list rather than the reference, then rebuilds rows, which
     * collapses every group, and redraws everything.
     */
    public void setProjects(List<ProjectItem> projects) {
        this.projects.clear();
        this.projects.addAll(projects);
        buildRows();
        notifyDataSetChanged();
    }

    /**
     * Null children means this group is open, so its ticket rows are moved back into children.
     * Otherwise any other open group is collapsed first, which can shift this header's position.
     * Only then is the position looked up and the children inserted after it. For example, rows
     * [P1, P2] with P1 holding three tickets become [P1, T, T, T, P2]; i ends at 4 and the
     * inserted count is 4 - 0 - 1 = 3.
     */
    public final void toggleGroup(ProjectViewHolder holder, Row row) {
        if (row.children == null) {
            row.children = new ArrayList<>();
            int pos = rows.indexOf(holder.group);
            int count = 0;
            int i = pos + 1;

            while (rows.size() > i && Row.getType(rows.get(i)) == Row.TYPE_TICKET) {
                row.children.add(rows.remove(i));
                count++;
            }
            notifyItemRangeRemoved(pos + 1, count);
            // The full refresh also rebinds the header, which is the only way its arrow icon
            // updates after the range notice.
            notifyDataSetChanged();
        } else {
                collapseGroup();

                int pos = rows.indexOf(holder.group);
                int i = pos + 1;

                for (Row childRow : row.children) {
                    rows.add(i, childRow);
                    i++;
                }
                row.children = null;
                notifyItemRangeInserted(pos + 1, i - pos - 1);

                notifyDataSetChanged();
        }
    }

    /**
     * Finds the last visible ticket row with this id, compared case-sensitively. When none is
     * visible, the ticket is removed from collapsed children instead.
     */
    public void removeTicket(String ticketId, String projectId) {
        int position = -1;
        for(int i = 0; i < rows.size(); i++) {
            if (Row.getType(rows.get(i)) == Row.TYPE_TICKET  &&
                Row.getTicket(rows.get(i)).getId().equals(ticketId))
            {
                position = i;
            }

        }

        try {
            if (position == -1) {
                removeHiddenTicketRow(ticketId);
            } else if (rows.size() - 1 == position) {
                if (Row.getType(rows.get(position - 1)) == Row.TYPE_PROJECT) {
                    rows.remove(position);
                    rows.remove(position - 1);
                } else {
                    rows.remove(position);
                }
            } else if (Row.getType(rows.get(position - 1)) == Row.TYPE_PROJECT
                    && Row.getType(rows.get(position + 1)) == Row.TYPE_PROJECT)
            {
                rows.remove(position);
                rows.remove(position - 1);
            } else {
                rows.remove(position);
            }

            // The ticket is then dropped from its project's list, with both ids matched
            // case-insensitively, so a later buildRows does not bring it back.
            for(ProjectItem project : projects) {
                if(project.getId().equalsIgnoreCase(projectId)) {
                    Iterator<TicketItem> iterator = project.getTickets().iterator();
                    while(iterator.hasNext()) {
                        TicketItem ticket = iterator.next();
                        if(ticket.getId().equalsIgnoreCase(ticketId)) {
                            iterator.remove();
                            break;
                        }
                    }
                    break;
                }
            }

            // An exception anywhere above skips this notify and is swallowed.
            notifyDataSetChanged();
        }catch(Exception e){}
    }

    /**
     * Removes every child with this id from each collapsed project, through the iterator so the
     * list can shrink while being walked. Project ticket lists are left to removeTicket.
     */
    private void removeHiddenTicketRow(String ticketId) {
        for (Row row : rows) {
            if (Row.getType(row) == Row.TYPE_PROJECT && row.children != null) {
                Iterator<Row> iterator = row.children.iterator();
                while (iterator.hasNext()) {
                    if (Row.getTicket(iterator.next()).getId().equals(ticketId)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Replaces the matching rows in the visible list and in collapsed children, and the matching
     * ticket in the lists held by projects.
     */
    public void updateTicket(TicketItem ticket) {
        // Matching rows are replaced with new Row objects rather than updated in place. The notify
        // after the catch runs even when a step throws.
        try {
            for(int i=0;i<rows.size();i++) {
                if(Row.getType(rows.get(i))  != Row.TYPE_PROJECT
                   && Row.getType(rows.get(i)) == Row.TYPE_TICKET
                   && ticket.getId().equals(Row.getTicket(rows.get(i)).getId()))
                {
                    rows.set(i, new Row(Row.TYPE_TICKET, ticket));
                }
            }
            for (Row row : rows) {
                if (Row.getType(row) == Row.TYPE_PROJECT && row.children != null) {
                    for (int j = 0; j < row.children.size(); j++) {
                        if (ticket.getId().equals(Row.getTicket(row.children.get(j)).getId())) {
                            row.children.set(j, new Row(Row.TYPE_TICKET, ticket));
                        }
                    }
                }
            }
            for (ProjectItem project : projects) {
                List<TicketItem> tickets = project.getTickets();
                for (int j = 0; j < tickets.size(); j++) {
                    if (ticket.getId().equals(tickets.get(j).getId())) {
                        // Replaces by id in every project, not only in the ticket's own project.
                        tickets.set(j, ticket);
                    }
                }
            }
        } catch(Exception e) {}
        notifyDataSetChanged();
    }
}
