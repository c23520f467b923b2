/*
 * Shows projects as header rows and their audits as child rows in one RecyclerView, with at most
 * one project group opened through clicks at a time. buildItems flattens the project list into
 * items, which at first holds only headers. Each header's ListRow keeps its audit rows in children
 * until the group is opened, and toggleGroup and collapseChildren move those rows into and out of
 * items. onBindViewHolder fills a header directly and an audit row through bind helpers that each
 * read items.get(position), so items must match what the RecyclerView was last told. Clicks go to
 * the AttachmentEventListener, while removeAudit and replaceAudit edit items in place and then
 * refresh everything.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class DashboardAuditListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source data for the rows. replaceProjects refills this same list object, and removeAudit
     * deletes audits from the matching project's audit list.
     */
    public List<ProjectItem> projects;
    public Context context;
    /**
     * Receives the sync, license, open, archive and print actions. The adapter itself only handles
     * expand and collapse and the choice of current project.
     */
    public AttachmentEventListener listener;
    /**
     * Flat list the RecyclerView shows, mixing type 1 header rows and type 2 audit rows. An open
     * group's audits sit directly after its header, up to the next header or the end.
     */
    public List<ListRow> items;

    public DashboardAuditListAdapter(Context context, List<ProjectItem> projects, AttachmentEventListener listener) {
        this.context = context;
        this.projects = projects;
        this.listener = listener;
        // Has to run before any RecyclerView call, since getItemCount and getItemViewType read
        // items.
        buildItems();
    }

    /**
     * Rebuilds items with one header per project and no audit rows, so every group starts closed.
     * Each header's children holds fresh audit rows in the project's audit order. Two projects
     * with 3 and 0 audits give items of size 2, with children of size 3 and 0.
     */
    public final void buildItems() {
        items = new ArrayList<ListRow>();
        for (ProjectItem projectObj : projects) {
            ListRow projectRow = new ListRow(1, projectObj);
            projectRow.children = new ArrayList<ListRow>();
            for (AuditItem audit : projectObj.getAudits()) {
                ListRow adapterRow = new ListRow(2, audit);
                projectRow.children.add(adapterRow);
            }
            items.add(projectRow);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type doubles as the view type, so 1 picks the project layout and 2 the audit
        // layout in onCreateViewHolder.
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a type other than 1 or 2; buildItems and the edit methods create only
        // those two.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 1) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewRowContent = inflater.inflate(R.layout.dashboard_project_list_item, parent, false);
            viewHolder = new ProjectViewHolder(viewRowContent);
        } else if (viewType == 2) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewRowContent = inflater.inflate(R.layout.fragment_audit_list_item, parent, false);
            viewHolder = new AuditViewHolder(viewRowContent);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header click listener below captures this row object rather than the position, so a
        // later toggle still finds it after rows above it have moved.
        final ListRow row = items.get(position);

        switch (ListRow.getType(row)) {
            case 1:
                final ProjectViewHolder projectViewHolder = (ProjectViewHolder) holder;
                projectViewHolder.item = row;
                ProjectViewHolder.getProjectNameText(projectViewHolder).setText(ListRow.getProject(row).getName());

                // The count is followed by the plural label when it is above one and by the
                // singular label otherwise. For example, 3 audits give "3 " plus the plural label,
                // while 1 or 0 audits take the singular label.
                ProjectViewHolder
                        .getTicketCountText(projectViewHolder)
                        .setText(
                                new StringBuilder()
                                        .append(ListRow.getProject(row).getAudits().size())
                                        .append(" ")
                                        .append(ListRow.getProject(row).getAudits().size() > 1 ?
                                                context.getResources().getString(R.string.m_lbl_audts) :
                                                context.getResources().getString(R.string.m_txt_audit_ft_1))
                                        .toString()
                        );

                // Downloaded projects show the open/closed arrow. Others show a download icon on a
                // different background instead.
                if (ListRow.getProject(row).isDownloaded()) {
                    ProjectViewHolder.getContainer(projectViewHolder).setBackgroundColor(context.getResources().getColor(R.color.tool_bar_color));
                    updateDropIcon(projectViewHolder, row);
                } else {
                    ProjectViewHolder.getContainer(projectViewHolder).setBackgroundColor(context.getResources().getColor(R.color.audit_map_search_hint_text_color));
                    ProjectViewHolder.getDropDownIcon(projectViewHolder).setImageResource(R.drawable.dashboard_project_download_icon);
                }

                // A new listener is set on each bind, replacing the one left on the recycled
                // holder by its earlier row.
                ProjectViewHolder.getContainer(projectViewHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener maps the project id to an action string. A string not
                        // listed here makes the click do nothing.
                        switch (listener.resolveAttachmentName(ListRow.getProject(row).getId())) {
                            case "SYNC_PROJECT":
                                listener.notifyChanged(ListRow.getProject(row).getId());
                                break;
                            case "CANNOT_CLAIM_LICENSE":
                            case "LICENSED_USER":
                            case "EXPAND_PROJECT":
                                // Only downloaded projects can be expanded or collapsed; either
                                // way the clicked project becomes the active one, as on the
                                // ticket side.
                                if (ListRow.getProject(row).isDownloaded()) {
                                    toggleGroup(projectViewHolder, row);
                                }
                                // The current project is whatever AppConfig finds for this id, not
                                // this row's ProjectItem object.
                                AppConfig.getInstance().setCurrentProject(AppConfig.getInstance().findProject(ListRow.getProject(row).getId()));
                                break;
                            case "START_CLAIM_LICENSE":
                                listener.claimProjectLicense(ListRow.getProject(row).getId());
                                break;
                        }
                    }
                });

                break;
            case 2:
                final AuditViewHolder auditViewHolder = (AuditViewHolder) holder;

                // Each bind helper gets the position and looks the audit up again in items, so
                // items must not change during this bind.
                auditViewHolder.idText.setText(ListRow.getAudit(row).getNumber());
                bindStatusIcon(auditViewHolder, position);
                auditViewHolder.titleText.setText(ListRow.getAudit(row).getTitle());
                bindDueDate(auditViewHolder, position);
                auditViewHolder
                        .createdText
                        .setText(
                                AppUtils
                                        .getInstance()
                                        .getRelativeTime(
                                                ListRow.getAudit(row).getCreatedDate()
                                        )
                        );
                bindResponsibleEmail(auditViewHolder, position);
                bindMapNames(auditViewHolder, position);
                bindProgress(auditViewHolder, position);
                // The position passed here is captured by the archive click listener, so it is the
                // one current at this bind.
                bindArchiveButton(
                        auditViewHolder,
                        ListRow.getAudit(row).getProjectId(),
                        ListRow.getAudit(row).getId(),
                        ListRow.getAudit(row).getArchivedDate(),
                        position
                );
                bindPrintButton(auditViewHolder, ListRow.getAudit(row).getId());
                break;

        }
    }

    /**
     * Closed groups keep their audit rows in children and open ones have null there. Null
     * therefore shows the up arrow, and a list shows the down arrow.
     */
    public final void updateDropIcon(ProjectViewHolder holder, ListRow row) {
        if (row.children == null) {
            ProjectViewHolder.getDropDownIcon(holder).setImageResource(R.drawable.audit_map_group_drop_up);
        } else {
            ProjectViewHolder.getDropDownIcon(holder).setImageResource(R.drawable.audit_map_group_drop_down);
        }
    }

    /**
     * Opens a closed group or closes an open one, locating the header through holder.item, which
     * onBindViewHolder sets. ListRow keeps Object equality, so indexOf matches this exact row.
     */
    public final void toggleGroup(ProjectViewHolder holder, ListRow row) {
        int position;
        int n = 0;
        int num;
        // A non-null children list means the group is closed. Any open group is closed first, then
        // this group's rows are spliced in after its header.
        if (row.children != null) {
            collapseChildren();
            // Taken after collapseChildren, because closing a group above this header moves its
            // index down by that group's size.
            position = items.indexOf(holder.item) + 1;
            // Example: a header at index 2 with 3 audits puts rows at 3, 4 and 5. num ends at 6,
            // so the inserted range is (3, 3).
            num = position;
            for (ListRow listRow : row.children) {
                items.add(num++, listRow);
            }
            // Null marks the group open; its audit rows now live only in items.
            row.children = null;
            notifyItemRangeInserted(position, num - (items.indexOf(holder.item) + 1));
            // The ranged notification does not rebind the clicked header, so this full refresh is
            // what redraws its arrow.
            notifyDataSetChanged();
        } else {
            // Closing pulls the audit rows that follow the header back into a fresh children list,
            // stopping at the next header or the end of the list.
            row.children = new ArrayList();
            position = items.indexOf(holder.item) + 1;
            // The size check comes first, so closing the last group stops at the end of items
            // instead of reading past it.
            while (items.size() > position && ListRow.getType(items.get(position)) == 2) {
                row.children.add(items.remove(position));
                n += 1;
            }

            notifyItemRangeRemoved(position, n);
            notifyDataSetChanged();
        }
    }

    // Collapses the first expanded group, moving its audit rows back into its children list
    public final void collapseChildren() {
        // Only open headers have null children, because both ListRow constructors start with an
        // empty list. The first null found is therefore an open group.
        for (ListRow listRow : items) {
            if (listRow.children != null)
                continue;
            // The loop breaks right after removing rows. Continuing the for-each over items after
            // a remove would make its iterator throw ConcurrentModificationException.
            int position = items.indexOf(listRow) + 1;
            listRow.children = new ArrayList();
            int n = 0;
            while (items.size() > position && ListRow.getType(items.get(position)) == 2) {
                listRow.children.add(items.remove(position));
                n += 1;
            }
            // Only the ranged removal is sent here; toggleGroup follows it with its own full
            // refresh.
            notifyItemRangeRemoved(position, n);
            break;
        }
    }

    /**
     * Sets the synced flag on each project that AppConfig finds by id and leaves the others
     * unchanged. It sends no RecyclerView notification.
     */
    public void markSynced() {
        for (ProjectItem project : projects) {
            if (AppConfig.getInstance().findProject(project.getId()) != null) {
                project.setSynced(true);
            }
        }
    }

    /**
     * Shows "--" when there are no maps. Otherwise the first "Geographical Map" entry in the list
     * returned by getMapNames is replaced with the localized label, and the names are joined with
     * ", ". For example, ["Site A", "Geographical Map"] becomes "Site A, " followed by that label.
     */
    public final void bindMapNames(AuditViewHolder auditViewHolder, int position) {
        List<String> mapNames = ListRow.getAudit(items.get(position)).getMapNames();
        if (mapNames.size() == 0) {
            auditViewHolder.mapNamesText.setText("--");
        } else {

            if (ListRow.getAudit(items.get(position)).getMapNames().contains("Geographical Map")) {
                ListRow.getAudit(items.get(position)).getMapNames().set(ListRow.getAudit(items.get(position)).getMapNames().indexOf("Geographical Map"), context.getResources().getString(R.string.m_lbl_geomap));
            }
            String result = TextUtils.join(", ", ListRow.getAudit(items.get(position)).getMapNames());
            auditViewHolder.mapNamesText.setText(result);
        }
    }

    /**
     * On phones only one of the two emails is visible, depending on status, but both texts are
     * written. The last write to responsibleEmailText decides what shows.
     */
    public final void bindResponsibleEmail(AuditViewHolder auditViewHolder, int position) {
        // This first pass writes the label-or-email text, with only a null email mapped to "__".
        if (auditViewHolder.responsibleEmailText != null) {
            if (ListRow.getAudit(items.get(position)).getResponsibleEmail() == null) {
                auditViewHolder.responsibleEmailText.setText("__");
            } else {
                //Checks if the email has a label
                String responsibleUser = TicketRepository.getInstance().getContactLabel(ListRow.getAudit(items.get(position)).getResponsibleEmail());
                auditViewHolder.responsibleEmailText.setText(
                        responsibleUser == null ?
                                ListRow.getAudit(items.get(position)).getResponsibleEmail() :
                                responsibleUser
                );
            }
        }

        // Tablets leave both email views as the layout sets them. Phones show the auditor for
        // completed audits and the responsible person otherwise.
        if (!AppUtils.getInstance().isTablet(context)) {
            if (ListRow.getAudit(items.get(position)).getStatus().equals("completed")) {
                auditViewHolder.auditorEmailText.setVisibility(View.VISIBLE);
                auditViewHolder.responsibleEmailText.setVisibility(View.GONE);
            } else {
                auditViewHolder.auditorEmailText.setVisibility(View.GONE);
                auditViewHolder.responsibleEmailText.setVisibility(View.VISIBLE);
            }
        }

        // Null and empty auditor emails both show "--".
        auditViewHolder
                .auditorEmailText
                .setText(
                        (
                                (
                                        ListRow.getAudit(items.get(position)).getAuditorEmail() == null ||
                                                ListRow.getAudit(items.get(position)).getAuditorEmail().isEmpty()
                                )
                        ) ?
                                "--" :
                                ListRow.getAudit(items.get(position)).getAuditorEmail()
                );
        // A null or empty email gives "__". Otherwise the contact label found for the email is
        // shown, falling back to the email itself.
        auditViewHolder
                .responsibleEmailText
                .setText(
                        (
                                ListRow.getAudit(items.get(position)).getResponsibleEmail() == null ||
                                        ListRow.getAudit(items.get(position)).getResponsibleEmail().isEmpty()
                        ) ?
                                "__" :
                                (TicketRepository.getInstance().getContactLabel(ListRow.getAudit(items.get(position)).getResponsibleEmail()) == null ?
                                        ListRow.getAudit(items.get(position)).getResponsibleEmail() :
                                        TicketRepository.getInstance().getContactLabel(ListRow.getAudit(items.get(position)).getResponsibleEmail()))
                );
    }

    /**
     * Fills the due and completion dates. The due text is relative only for audits that are
     * neither completed nor archived; other audits get an absolute date.
     */
    public final void bindDueDate(AuditViewHolder auditViewHolder, int position) {
        //On phones only one of due date and completion date is shown, depending on the status
        if (!AppUtils.getInstance().isTablet(context)) {
            if (ListRow.getAudit(items.get(position)).getStatus().equals("completed")) {
                auditViewHolder.completionDateText.setVisibility(View.VISIBLE);
                auditViewHolder.dueDateText.setVisibility(View.GONE);
                auditViewHolder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate, 0, 0, 0);
            } else {
                auditViewHolder.completionDateText.setVisibility(View.GONE);
                auditViewHolder.dueDateText.setVisibility(View.VISIBLE);
                auditViewHolder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate, 0, 0, 0);
            }
        }

        // An empty due date shows "--" in the neutral colour. A set due date goes to the relative
        // form only while the audit is open and unarchived.
        if (auditViewHolder.dueDateText != null && !ListRow.getAudit(items.get(position)).getDueDate().isEmpty()) {
            if (
                    !ListRow.getAudit(items.get(position)).getStatus().equals("completed") &&
                            ListRow.getAudit(items.get(position)).getArchivedDate() == null
                    ) {
                bindDueDateText(auditViewHolder, position);
            } else {
                auditViewHolder.dueDateText.setText(AppHelper.getInstance().formatDisplayDate(ListRow.getAudit(items.get(position)).getDueDate()));
                auditViewHolder.dueDateText.setTextColor(context.getResources().getColor(R.color.ticket_list_item_email_text_color));
                auditViewHolder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate, 0, 0, 0);
            }
        } else {
            auditViewHolder.dueDateText.setText("--");
            auditViewHolder.dueDateText.setTextColor(context.getResources().getColor(R.color.ticket_list_item_email_text_color));
            auditViewHolder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate, 0, 0, 0);
        }

        // Written on every bind, whatever its visibility; an empty completion date shows "--".
        auditViewHolder.completionDateText.setText(
                ListRow.getAudit(items.get(position)).getCompletionDate().isEmpty()
                        ? "--"
                        : AppHelper.getInstance().formatDisplayDate(ListRow.getAudit(items.get(position)).getCompletionDate())
        );
    }

    /**
     * The colour follows the status: "In Progress" yellow, "started" red, "completed" green, each
     * with an archive variant when archivedDate is set. Any other status, or a missing icon view,
     * sets nothing.
     */
    public final void bindStatusIcon(AuditViewHolder auditViewHolder, int position) {
        if (auditViewHolder.statusIcon != null) {
            switch (ListRow.getAudit(items.get(position)).getStatus()) {
                case "In Progress":
                    if (ListRow.getAudit(items.get(position)).getArchivedDate() == null) {
                        auditViewHolder.statusIcon.setBackgroundResource(R.drawable.ticket_status_yellow);
                    } else {
                        auditViewHolder.statusIcon.setBackgroundResource(R.drawable.ticket_status_yellow_archive);
                    }
                    break;
                case "started":
                    if (ListRow.getAudit(items.get(position)).getArchivedDate() == null) {
                        auditViewHolder.statusIcon.setBackgroundResource(R.drawable.ticket_status_red);
                    } else {
                        auditViewHolder.statusIcon.setBackgroundResource(R.drawable.ticket_status_red_archive);
                    }
                    break;
                case "completed":
                    if (ListRow.getAudit(items.get(position)).getArchivedDate() == null) {
                        auditViewHolder.statusIcon.setBackgroundResource(R.drawable.ticket_status_green);
                    } else {
                        auditViewHolder.statusIcon.setBackgroundResource(R.drawable.ticket_status_green_archive);
                    }
                    break;
            }
        }
    }

    /**
     * Writes a relative due label from the whole-day gap between the due date and the current UTC
     * timestamp. Both strings are read with the yyyy-MM-dd pattern, which takes the date at the
     * start of each string.
     */
    public final void bindDueDateText(AuditViewHolder auditViewHolder, int position) {
        //Date corresponding to the audit due date and the current date
        Date firstDate;
        Date secondDate;
        //This will be used to compare the dates
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // On a ParseException the empty catch writes nothing, so the view keeps the text it had
        // before this call.
        try {
            firstDate = sdf.parse(ListRow.getAudit(items.get(position)).getDueDate());
            secondDate = sdf.parse(AppUtils.getInstance().getUtcTimestamp());
            // daysBetween keeps the fraction of a day, so a daylight saving change rounds away.
            int daysBetween = Math.round(daysBetween(firstDate, secondDate));
            // The value is the due date minus today: 0 shows today, 1 tomorrow, and -1 yesterday
            // in red. From 2 to 100 it shows a count such as "5 " plus the days label, and from -2
            // to -100 a signed count such as "-5 " in red. Beyond 100 days either way it falls
            // back to the formatted due date.
            if (daysBetween == 0) {
                auditViewHolder.dueDateText.setText(context.getResources().getString(R.string.m_lbl_today));
                auditViewHolder.dueDateText.setTextColor(context.getResources().getColor(R.color.ticket_list_item_email_text_color));
                auditViewHolder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate, 0, 0, 0);
            } else if (daysBetween == 1) {
                auditViewHolder.dueDateText.setText(context.getResources().getString(R.string.m_lbl_tomorrow));
                auditViewHolder.dueDateText.setTextColor(context.getResources().getColor(R.color.ticket_list_item_email_text_color));
                auditViewHolder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate, 0, 0, 0);
            } else if (daysBetween == -1) {
                auditViewHolder.dueDateText.setText(context.getResources().getString(R.string.m_lbl_yesterday));
                auditViewHolder.dueDateText.setTextColor(context.getResources().getColor(R.color.alert_outer_bg));
                auditViewHolder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate_red, 0, 0, 0);
            } else if (daysBetween > 1 && daysBetween <= 100) {
                auditViewHolder.dueDateText.setText(daysBetween + " " + context.getResources().getString(R.string.m_lbl_days));
                auditViewHolder.dueDateText.setTextColor(context.getResources().getColor(R.color.ticket_list_item_email_text_color));
                auditViewHolder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate, 0, 0, 0);
            } else if (daysBetween < -1 && daysBetween >= -100) {
                auditViewHolder.dueDateText.setText(daysBetween + " " + context.getResources().getString(R.string.m_lbl_days));
                auditViewHolder.dueDateText.setTextColor(context.getResources().getColor(R.color.alert_outer_bg));
                auditViewHolder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate_red, 0, 0, 0);
            } else {
                auditViewHolder.dueDateText.setText(AppHelper.getInstance().formatDisplayDate(ListRow.getAudit(items.get(position)).getDueDate()));
                auditViewHolder.dueDateText.setTextColor(context.getResources().getColor(R.color.ticket_list_item_email_text_color));
                auditViewHolder.dueDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_duedate, 0, 0, 0);
            }
        } catch (ParseException e) {
        }
    }

    public final void bindProgress(AuditViewHolder auditViewHolder, int position) {
        // A percent of 40 gives "40%" and progress 40; the bar's maximum comes from the layout.
        auditViewHolder.completionPercentText.setText(String.valueOf(ListRow.getAudit(items.get(position)).getCompletionPercent()) + "%");
        auditViewHolder.completionProgress.setProgress(ListRow.getAudit(items.get(position)).getCompletionPercent());
    }

    /**
     * The archive action shows only when a current project is set, the session has full access,
     * and that project's database already holds a document with this audit id. archivedDate only
     * chooses the filled or plain icon.
     */
    public final void bindArchiveButton(AuditViewHolder auditViewHolder, final String projectId, final String auditId, String archivedDate, final int position) {
        if (AppConfig.getInstance().getCurrentProject() != null &&
                SessionManager.getInstance().hasFullAccess() &&
                AppConfig.getInstance().getCurrentProject().getDatabase() != null &&
                AppConfig.getInstance().getCurrentProject().getDatabase().getExistingDocument(auditId) != null
                ) {
            auditViewHolder.archiveContainer.setVisibility(View.VISIBLE);
            auditViewHolder.archiveIcon.setImageResource(
                    archivedDate != null ?
                            R.drawable.ticket_list_archive_selected :
                            R.drawable.ticket_list_archive
            );
            auditViewHolder.archiveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position from bind time, which stays in place until the row is
                    // bound again.
                    listener.notifyAttachmentRenamed(auditId, projectId, position);
                }
            });
        } else {
            auditViewHolder.archiveContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same database check as the archive button but without the access rule, so print can
     * be visible where archive is hidden.
     */
    public final void bindPrintButton(AuditViewHolder auditViewHolder, String auditId) {
        if (
                (AppConfig.getInstance().getCurrentProject() != null) &&
                (AppConfig.getInstance().getCurrentProject().getDatabase() != null) &&
                (AppConfig.getInstance().getCurrentProject().getDatabase().getExistingDocument(auditId) != null)
        ) {
            auditViewHolder.printContainer.setVisibility(View.VISIBLE);
        } else {
            auditViewHolder.printContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns one minus two in days, with the fraction kept: +36 h gives 1.5 and -23 h (a day
     * across a daylight saving change) gives about -0.96, which the caller rounds.
     */
    public final float daysBetween(Date one, Date two) {
        return (one.getTime() - two.getTime()) / 86400000f;
    }

    /**
     * Refills the existing projects list in place and rebuilds items, which closes every group
     * again.
     */
    public void replaceProjects(List<ProjectItem> projects) {
        this.projects.clear();
        this.projects.addAll(projects);
        buildItems();
        notifyDataSetChanged();
    }

    /**
     * Header holder. item is set on each bind and is the row toggleGroup looks up in items.
     */
    public class ProjectViewHolder extends RecyclerView.ViewHolder {
        public ListRow item;
        public TextView projectNameText;
        public TextView ticketCountText;
        public ImageView dropDownIcon;
        public RelativeLayout container;

        public ProjectViewHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.dashboard_project_list_item_parent_relativeLayout);
            projectNameText = (TextView) itemView.findViewById(R.id.dashboard_project_list_item_projectName_textView);
            ticketCountText = (TextView) itemView.findViewById(R.id.dashboard_project_list_item_ticketCount_textView);
            dropDownIcon = (ImageView) itemView.findViewById(R.id.dashboard_project_list_item_layout_dropDown_imageView);

            applyTypefaces(itemView);
        }

        /**
         * Fonts come from AppUtils with the adapter's context. The fields are already bound by the
         * constructor before this runs.
         */
        public final void applyTypefaces(View view) {
            if (view != null) {
                projectNameText
                        .setTypeface(
                                AppUtils
                                        .getInstance()
                                        .loadTypeface(
                                                context,
                                                "Roboto-Medium.ttf"
                                        )
                        );
                ticketCountText
                        .setTypeface(
                                AppUtils
                                        .getInstance()
                                        .loadTypeface(
                                                context,
                                                "Roboto-Regular.ttf"
                                        )
                        );
            }
        }

        /**
         * These static accessors are used by onBindViewHolder and the adapter helpers.
         */
        public static TextView getProjectNameText(ProjectViewHolder v) {
            return v.projectNameText;
        }

        public static TextView getTicketCountText(ProjectViewHolder v) {
            return v.ticketCountText;
        }

        public static RelativeLayout getContainer(ProjectViewHolder v) {
            return v.container;
        }

        public static ImageView getDropDownIcon(ProjectViewHolder v) {
            return v.dropDownIcon;
        }
    }

    /**
     * Audit holder. Its click handlers read the row through getAdapterPosition at click time
     * rather than a position stored at bind.
     */
    public class AuditViewHolder extends RecyclerView.ViewHolder {
        public ImageView statusIcon;
        public TextView idText;
        public TextView titleText;
        public TextView createdText;
        public TextView responsibleEmailText;
        public TextView auditorEmailText;
        public TextView dueDateText;
        public TextView completionDateText;
        public TextView completionPercentText;
        public ProgressBar completionProgress;
        public TextView mapNamesText;
        public FrameLayout foregroundContainer;
        public RelativeLayout archiveContainer;
        public RelativeLayout printContainer;

        public ImageView archiveIcon;

        public AuditViewHolder(View itemView) {
            super(itemView);

            //Binding controls
            foregroundContainer = (FrameLayout) itemView.findViewById(R.id.fragment_audit_list_item_foreground_container_view);

            statusIcon = (ImageView) itemView.findViewById(R.id.fragment_audit_list_item_imageView_statusIcon);
            idText = (TextView) itemView.findViewById(R.id.fragment_audit_list_item_textView_id);
            titleText = (TextView) itemView.findViewById(R.id.fragment_audit_list_item_auditTitleTextView);
            createdText = (TextView) itemView.findViewById(R.id.fragment_audit_list_item_createdTimeTextView);
            responsibleEmailText = (TextView) itemView.findViewById(R.id.fragment_audit_list_item_responsibleEmailTextView);
            auditorEmailText = (TextView) itemView.findViewById(R.id.fragment_audit_list_item_AuditorEmailTextView);
            dueDateText = (TextView) itemView.findViewById(R.id.fragment_audit_list_item_dueDateTextView);
            completionDateText = (TextView) itemView.findViewById(R.id.fragment_audit_list_item_completionDateTextView);
            completionPercentText = (TextView) itemView.findViewById(R.id.fragment_audit_list_item_auditCompletionPercentageTextView);
            completionProgress = (ProgressBar) itemView.findViewById(R.id.fragment_audit_list_item_auditCompletionProgressBar);
            mapNamesText = (TextView) itemView.findViewById(R.id.fragment_audit_list_item_mapsNamesTextView);

            EDSwipeMenuView swipeLayout = (EDSwipeMenuView) itemView.findViewById(R.id.fragment_audit_list_item_swipeLayout);

            archiveContainer = (RelativeLayout) itemView.findViewById(R.id.fragment_audit_list_item_archiveOnSwipe_container_view);
            archiveIcon = (ImageView) itemView.findViewById(R.id.fragment_audit_list_item_archive_imageView);
            printContainer = (RelativeLayout) itemView.findViewById(R.id.fragment_audit_list_item_printOnSwipe_container_view);

            applyTypefaces(itemView);

            // Opening an audit passes the current adapter position together with the audit and
            // project ids.
            foregroundContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION occurs while the row is being removed or before layout, so the
                    // click is dropped instead of indexing items with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener
                            .notifyAttachmentAdded(
                                    getAdapterPosition(),
                                    items.get(getAdapterPosition()).audit.getId(),
                                    items.get(getAdapterPosition()).audit.getProjectId()
                            );
                }
            });

            //Print button click
            printContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The print dialog is requested by audit id with the fixed kind "audit".
                    listener
                            .showPrintDialog(
                                    items.get(getAdapterPosition()).audit.getId(),
                                    "audit"
                            );
                }
            });
        }

        /**
         * Typefaces are loaded from assets for each holder created, unlike the header holder,
         * which goes through AppUtils.
         */
        public void applyTypefaces(View view) {
            if (view != null) {
                Typeface roboto_regular = Typeface.createFromAsset(view.getContext().getAssets(), "Roboto-Regular.ttf");
                Typeface roboto_medium = Typeface.createFromAsset(view.getContext().getAssets(), "Roboto-Medium.ttf");

                idText.setTypeface(roboto_regular);
                titleText.setTypeface(roboto_medium);
                createdText.setTypeface(roboto_regular);
                responsibleEmailText.setTypeface(roboto_medium);
                auditorEmailText.setTypeface(roboto_medium);
                dueDateText.setTypeface(roboto_regular);
                completionDateText.setTypeface(roboto_regular);
                completionPercentText.setTypeface(roboto_medium);
                mapNamesText.setTypeface(roboto_medium);
            }
        }
    }

    /**
     * One entry of items: a header with project set, or an audit row with audit set, leaving the
     * other reference null.
     */
    public static class ListRow {
        public ProjectItem project;
        public AuditItem audit;
        // Audit rows of a collapsed group; null while the group is expanded
        public List<ListRow> children;
        // 1 = project header, 2 = audit
        public int type;

        /**
         * Both constructors start children as an empty list. This marks a header closed and keeps
         * audit rows from matching the null test in collapseChildren.
         */
        public ListRow(int type, AuditItem audit) {
            this.children = new ArrayList<ListRow>();
            this.type = type;
            this.audit = audit;
        }

        public static int getType(ListRow r) {
            return r.type;
        }

        public ListRow(int type, ProjectItem project) {
            this.children = new ArrayList<ListRow>();
            this.type = type;
            this.project = project;
        }

        public static ProjectItem getProject(ListRow r) {
            return r.project;
        }

        public static AuditItem getAudit(ListRow r) {
            return r.audit;
        }
    }

    /**
     * Removes the audit row at position, and also its header when it was the only visible row of
     * its group. It then deletes the audit from its project's list, matching ids without regard to
     * case. An audit row follows its header, so position - 1 exists.
     */
    public void removeAudit(int position, String auditId, String projectId) {
        int size = items.size();
        // For the last row, the header is also dropped when it sits directly before it.
        if (size - 1 == position) {
            ListRow prev = items.get(position - 1);
            if (prev.type == 1) {
                items.remove(position);
                // The audit goes first, so position - 1 still points at the header when that is
                // removed.
                items.remove(position - 1);
            } else {
                items.remove(position);
            }
        } else {
            // For a middle row, the header is dropped only when headers sit on both sides. With
            // items [H1, A, H2] and position 1, A goes and then H1, leaving [H2].
            ListRow prev = items.get(position - 1);
            ListRow next = items.get(position + 1);
            if (prev.type == 1 && next.type == 1) {
                items.remove(position);
                items.remove(position - 1);
            } else {
                items.remove(position);
            }
        }
        // The project stays in projects even when its header has left items. Only the matching
        // audit is removed, and the loop stops after the first project with that id.
        for (ProjectItem projectObj : projects) {
            if (projectObj.getId().equalsIgnoreCase(projectId)) {
                for (Iterator<AuditItem> iter = projectObj.getAudits().iterator(); iter.hasNext(); ) {
                    AuditItem audit = iter.next();
                    if (audit.getId().equalsIgnoreCase(auditId)) {
                        iter.remove();
                        notifyDataSetChanged();
                        return;
                    }
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Puts a new row for audit at position, in place, when it is the last row or the only audit
     * between two headers. Otherwise it removes the row and inserts the new one straight after the
     * header whose project id matches the audit's, ignoring case.
     */
    public void replaceAudit(AuditItem audit, int position) {
        int size = items.size();
        if (size - 1 == position) {
            items.set(position, new ListRow(2, audit));
        } else {
            ListRow prev = items.get(position - 1);
            ListRow next = items.get(position + 1);
            if (prev.type == 1 && next.type == 1) {
                items.set(position, new ListRow(2, audit));
            } else {
                items.remove(position);
                // If no header matches, the audit row is left out of items.
                for (int i = 0; i < items.size(); i++) {
                    if (ListRow.getType(items.get(i)) == 1 && ListRow.getProject(items.get(i)).getId().equalsIgnoreCase(audit.getProjectId())) {
                        items.add(i + 1, new ListRow(2, audit));
                        break;
                    }
                }
            }
        }
        // The full refresh covers both an in-place set and a move from one index to another.
        notifyDataSetChanged();
    }

}
