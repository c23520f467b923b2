/*
 * Shows a dashboard of tickets or audits grouped by project for one category, chosen by the
 * launching intent's "WorkItem", "WorkItemType" and "USER_ROLE" extras. When sync is ready,
 * onCreate asks DradeNiaApi for the items on a worker thread. onItemsLoaded turns the response
 * into ProjectItem lists through parseProject, which uses buildTicket/buildAudit for documents
 * already in the local database and parseTicket/parseAudit for server maps, then sorts them. The
 * field `projects` is the master list, while adapters and search results receive clones from
 * cloneSortedProjects, so later changes (onActivityResult, removeItem, notifyAttachmentRenamed)
 * are applied to the master list and to the adapter separately. Detail screens report saves back
 * through onActivityResult and local broadcasts, and license claims continue in
 * LicenseClaimCallback.
 */
package com.dradenia.edscore.dashboard;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.dradenia.customviews.swipeview.EDSwipeMenuRecyclerview;
import com.dradenia.edcontrols.BaseActivity;
import com.dradenia.edcontrols.R;
import com.dradenia.model.audits.EDAuditMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.AttachmentEventListener;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DashboardAuditListAdapter;
import unnamed.AuditDocument;
import unnamed.AuditItem;
import unnamed.DialogHelper;
import unnamed.AlertDialogHelper;
import unnamed.DradeNiaApi;
import unnamed.IdUtils;
import unnamed.PrintDialogPresenter;
import unnamed.ProjectItem;
import unnamed.ProjectSync;
import unnamed.SessionManager;
import unnamed.DashboardTicketListAdapter;
import unnamed.TicketItem;
import unnamed.TicketRecord;
import unnamed.TicketRepository;
import unnamed.UserDocumentStore;
import unnamed.WorkItemCallback;

/**
 * Passed as the listener to DradeNiaApi.fetchUserWorkItem and to both list adapters, and acts as
 * the text watcher and editor-action listener of the search field.
 */
public class EDDashBoardActivity extends BaseActivity implements WorkItemCallback, TextWatcher, TextView.OnEditorActionListener,
        AttachmentEventListener {

    /**
     * Created in onCreate right after setContentView; null before that point.
     */
    public ViewHolder viewHolder;
    /**
     * True for the five ticket categories and false for the two audit categories; it keeps its
     * default false for any other WorkItem value.
     */
    public boolean    isTicketMode;
    /**
     * Read from the "USER_ROLE" extra; when false, read-tracking filters apply to new and open
     * tickets in parseProject and markTicketRead.
     */
    public boolean    isUserRole;
    /**
     * Replaced in onCreate by the "WorkItem" extra and then compared against fixed category
     * strings throughout the class.
     */
    public String workItem = "";
    /**
     * Adapter row of the audit opened by notifyAttachmentAdded, used by the audit branch of
     * onActivityResult to update or remove that row; -1 until an audit has been opened.
     */
    public int listPosition = -1;

    /**
     * Set in onCreateOptionsMenu; it stays null until the menu is created, which is why
     * updateCloudStatusIcon checks it.
     */
    public MenuItem cloudStatusItem;


    /**
     * Master list, holding only projects that have at least one item of the current type, sorted
     * with ProjectItem.SortComparator.
     */
    public List<ProjectItem> projects = new ArrayList<>();
    /**
     * Written by SearchTask.doInBackground and read by its onPostExecute to replace the adapter's
     * data.
     */
    public List<ProjectItem> filteredProjects = new ArrayList<>();

    /**
     * Only one of the two adapters is created, depending on "WorkItemType"; the other stays null.
     */
    public DashboardTicketListAdapter ticketAdapter;
    public DashboardAuditListAdapter auditAdapter;

    /**
     * Listens for "Refresh-Ticket-On-Save". Its arguments put RESULT_OK in requestCode and 2 in
     * resultCode, so it reuses the ticket-save branch of onActivityResult, which ignores
     * requestCode.
     */
    public BroadcastReceiver refreshTicketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onActivityResult(RESULT_OK, 2, intent);
        }
    };
    /**
     * Registered only for the "newTickets" category (see registerReceivers), and marks the
     * broadcast ticket as read only for users without the user role.
     */
    public BroadcastReceiver updateReadTicketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isUserRole && workItem.equalsIgnoreCase("newTickets")) {
                if(intent != null && intent.hasExtra("ticket")) {
                    markTicketRead(intent.getStringExtra("ticket"));
                }
            }
        }
    };

    /**
     * The order matters: orientation is requested before the window is created, and setContentView
     * must run before the ViewHolder because its constructor calls findViewById.
     */
    @Override
    public void onCreate(Bundle onSavedInstanceState) {

        lockOrientation();
        super.onCreate(onSavedInstanceState);

        setContentView(R.layout.activity_dashboard_layout);

        viewHolder = new ViewHolder();
        // Assumes the launching intent carries extras; getExtras() is dereferenced directly here
        // and again in several later methods.
        isUserRole = getIntent().getExtras().getBoolean("USER_ROLE");
        workItem = getIntent().getExtras().getString("WorkItem");

        // Only these exact spellings set ticket mode; matching is case-sensitive here, unlike the
        // equalsIgnoreCase checks used elsewhere.
        if(workItem.equals("newTickets") || workItem.equals("openTickets")
                || workItem.equals("reopenTickets") || workItem.equals("completedTickets")
                || workItem.equals("commentedTickets")) {
            isTicketMode = true;
        } else if(workItem.equals("openAudits") || workItem.equals("completedAudits")) {
            isTicketMode = false;
        }

        configureStatusBar();
        setToolbarTitle();

        // The comment-period label is shown only for the commented-tickets category.
        viewHolder.commentPeriodView.setVisibility(workItem.equals("commentedTickets") ? View.VISIBLE : View.GONE);

        // When sync is not ready, no request is made and the list stays hidden behind the message
        // view for the lifetime of this screen.
        if(SessionManager.getInstance().isSyncReady()) {
            viewHolder.dashboardMsgView.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.recyclerView.setVisibility(View.GONE);
            loadRemoteWorkItems();
        } else {
            viewHolder.dashboardMsgView.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.recyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * Receivers are registered here, after onCreate, because registerReceivers reads isTicketMode
     * and workItem, which onCreate sets.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        registerReceivers();
    }

    /**
     * Always listens for ticket-save refreshes; the read-ticket receiver is added only for new
     * tickets. Both are unregistered in onDestroy.
     */
    public final void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshTicketReceiver, new IntentFilter("Refresh-Ticket-On-Save"));
        if(isTicketMode && workItem.equals("newTickets")) {
            LocalBroadcastManager.getInstance(this).registerReceiver(updateReadTicketReceiver, new IntentFilter("Update-User-Read-Ticket"));
        }
    }


    /**
     * Caches the cloud status item so updateCloudStatusIcon can change its icon later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        cloudStatusItem = menu.findItem(R.id.action_status_cloud);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Re-enables auto sync, which notifyAttachmentAdded turns off while an audit is edited.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SessionManager.getInstance().enableAutoSync();
    }

    /**
     * Both receivers are unregistered even when the read-ticket one was never registered;
     * LocalBroadcastManager ignores unregistering a receiver it does not hold.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshTicketReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReadTicketReceiver);
        super.onDestroy();
    }

    /**
     * Rows are rebound after a configuration change so layouts follow the new size or orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(ticketAdapter != null) {
            ticketAdapter.notifyDataSetChanged();
        }

        if(auditAdapter != null) {
            auditAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs the network request off the main thread; results come back through onItemsLoaded or
     * showNetworkError.
     */
    public final void loadRemoteWorkItems() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // New tickets are requested through the open tickets call
                String apiCall;
                // parseProject later splits the shared open-ticket result into new (unread) and
                // open (read) tickets for non-user-role users.
                if(workItem.equalsIgnoreCase("newTickets")) {
                    apiCall = "openTickets";
                } else {
                    apiCall = workItem;
                }
                DradeNiaApi.getInstance().fetchUserWorkItem(apiCall, EDDashBoardActivity.this);
            }
        }).start();

    }

    /**
     * Each key of projectList is a project id and each value a map with "projectName", "count" and
     * "items". Example: {"p1": {"items": []}} produces a ProjectItem with no tickets, which is
     * dropped, and if nothing remains the "no results" message is shown.
     */
    @Override
    public void onItemsLoaded(HashMap<String, Object> projectList) {

        projects.clear();
        for(String pid: projectList.keySet()) {
            HashMap<String, Object> items = (HashMap<String, Object>) projectList.get(pid);
            if(EDDashBoardActivity.this.getIntent().getExtras().getString("WorkItemType").equals("ticket")) {
                ProjectItem item = parseProject(items, pid);
                // A project counts as local when AppConfig already holds a synced copy with this
                // id.
                item.setLocal(AppConfig.getInstance().findProject(pid) != null);
                if(item.getTickets().size() != 0) {
                    projects.add(item);
                }
            } else if(EDDashBoardActivity.this.getIntent().getExtras().getString("WorkItemType").equals("audit")) {
                ProjectItem item = parseProject(items, pid);
                item.setLocal(AppConfig.getInstance().findProject(pid) != null);
                if(item.getAudits().size() != 0) {
                    projects.add(item);
                }
            }
        }

        if(projects.size() != 0) {

            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.recyclerView.setVisibility(View.VISIBLE);
            // The master list is sorted first, and the adapter then gets sorted clones, so adapter
            // edits never change `projects` directly.
            Collections.sort(projects, new ProjectItem.SortComparator());

            List<ProjectItem> projectItemList2 = cloneSortedProjects();
            if(getIntent().getExtras().getString("WorkItemType").equals("ticket")) {
                ticketAdapter = new DashboardTicketListAdapter(EDDashBoardActivity.this, projectItemList2, this);
                viewHolder.recyclerView.setAdapter(ticketAdapter);
            } else {
                auditAdapter = new DashboardAuditListAdapter(EDDashBoardActivity.this, projectItemList2, this);
                viewHolder.recyclerView.setAdapter(auditAdapter);
            }
        } else {
            // Empty result: show the no-results text instead of the list.
            viewHolder.dashboardMsgView.setVisibility(View.VISIBLE);
            viewHolder.dashboardMsgView.setText(getResources().getString(R.string.m_inf_no_results));
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the message by sync state: offline shows the no-network text, otherwise a general
     * failure text.
     */
    @Override
    public void showNetworkError() {
        viewHolder.dashboardMsgView.setVisibility(View.VISIBLE);
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.recyclerView.setVisibility(View.GONE);
        if(!SessionManager.getInstance().isSyncReady()) {
            viewHolder.dashboardMsgView.setText(getResources().getString(R.string.m_err_no_nw));
        } else {
            viewHolder.dashboardMsgView.setText(getResources().getString(R.string.m_err_ftl_err));
        }
    }

    /**
     * Returns a status string that tells the caller how to open a project by id. The outcomes are:
     * not local gives "SYNC_PROJECT"; setArea returning false gives "LICENSED_USER" and selects
     * the project; a claimed contract for the project gives "LICENSED_USER"; offline gives
     * "CANNOT_CLAIM_LICENSE"; state 2 with no pending claim gives "START_CLAIM_LICENSE"; anything
     * else gives "EXPAND_PROJECT" with a toast.
     */
    @Override
    public String resolveAttachmentName(String couchDbId) {
        final ProjectSync projectSync = AppConfig.getInstance().findProject(couchDbId);
        String status;
        if(projectSync != null) {
            if(SessionManager.getInstance().setArea(projectSync.getPresenter().getProjectId())) {
                final String projectName = projectSync.getPresenter().getProjectName();
                HashMap<String, String> claimedContractsMap = SessionManager.getInstance().getCurrentUser().getClaimedContracts();
                if(claimedContractsMap != null && claimedContractsMap.containsKey(projectSync.getPresenter().getProjectId())) {
                    status = "LICENSED_USER";
                    AppConfig.getInstance().selectProject(projectSync);
                    // showAlert(null) shows no dialog; it is called only to keep the same
                    // completion step as the license callbacks.
                    showAlert(null);
                } else if(!SessionManager.getInstance().isSyncReady()) {
                    status = "CANNOT_CLAIM_LICENSE";
                    AppConfig.getInstance().selectProject(projectSync);
                    showAlert(null);
                } else if(projectSync.getState() == 2 && !SessionManager.getInstance().isLicenseClaimPending(projectName)) {
                    Toast.makeText(this, "Claiming license", Toast.LENGTH_LONG).show();
                    status = "START_CLAIM_LICENSE";
                } else {
                    Toast.makeText(this, "Tickets will be in read-only mode until project is completed downloaded", Toast.LENGTH_LONG).show();
                    status = "EXPAND_PROJECT";
                }
            } else {
                status = "LICENSED_USER";
                AppConfig.getInstance().selectProject(projectSync);
            }
        } else {
            status = "SYNC_PROJECT";
        }
        return status;
    }


    /**
     * Turns a pending project into a local one. The steps are: check storage, save the project,
     * move it from the pending list to the project list, then mark matching rows as local. It does
     * nothing when the project is not pending, and offline it shows the no-network dialog.
     */
    @Override
    public void notifyChanged(String couchDbId) {
        if(SessionManager.getInstance().isSyncReady()) {
            final ProjectSync project = AppConfig.getInstance().findPendingProject(couchDbId);

            if(project != null) {
                SessionManager.getInstance().checkStorageSpace(project, new SessionManager.ResultCallback() {
                    @Override
                    public void onFinished(String error) {
                        if(error == null) {
                            AppConfig.getInstance().saveProject(project, new AppConfig.ProjectSaveListener() {
                                @Override
                                public void onSaved(String error) {
                                    if(error == null) {
                                        // Removed from the pending list before being appended to
                                        // the local list, so the project is never held in both.
                                        AppConfig.getInstance().getPendingProjects().remove(project);
                                        ArrayList<ProjectSync> localProjects = AppConfig.getInstance().getProjectList();

                                        localProjects.add(project);
                                        AppConfig.getInstance().setProjectList(localProjects);
                                        Toast.makeText(EDDashBoardActivity.this, "Downloading of this project is started", Toast.LENGTH_LONG).show();

                                        // Only the master list is updated here; the adapters'
                                        // cloned lists are refreshed by markLicensedProjects and
                                        // markSynced below.
                                        for(ProjectItem projectItem : projects) {

                                            if(AppConfig.getInstance().findProject(projectItem.getProjectName()) != null) {
                                                projectItem.setLocal(true);
                                            }

                                        }
                                        if(ticketAdapter != null) {
                                            ticketAdapter.markLicensedProjects();
                                            ticketAdapter.notifyDataSetChanged();
                                        }
                                        if(auditAdapter != null) {
                                            auditAdapter.markSynced();
                                            auditAdapter.notifyDataSetChanged();
                                        }

                                    } else {
                                        AlertDialogHelper.get().showDialog(EDDashBoardActivity.this, false, null,
                                                    getResources().getString(R.string.m_lbl_pjt_titl),
                                                    getResources().getString(R.string.m_wrn_proj_sync),
                                                    getResources().getString(R.string.m_btn_ok),
                                                    null, null,
                                                    null);

                                    }

                                }
                            });
                        } else {
                            AlertDialogHelper.get().showDialog(EDDashBoardActivity.this, false, null,
                                    getResources().getString(R.string.m_lbl_pjt_titl),
                                    error,
                                    getResources().getString(R.string.m_btn_ok),
                                    null, null,
                                    null);

                        }

                    }
                });

            }

        } else {
            AlertDialogHelper.get().showDialog(this, false, null,
                    getResources().getString(R.string.m_lbl_pjt_titl),
                    getResources().getString(R.string.m_err_no_nw),
                    getResources().getString(R.string.m_btn_ok),
                    null, null,
                    null);
        }
    }

    /**
     * The icon reflects the session's sync state at call time.
     */
    @Override
    public void updateCloudStatusIcon() {
        if(cloudStatusItem != null) {
            cloudStatusItem.setIcon(SessionManager.getInstance().isSyncReady() ? R.drawable.cloud_status_online : R.drawable.cloud_status_offline);
        }
    }

    /**
     * Case-insensitive substring match of each project title against the query, applied to fresh
     * clones. Example: query "tow" keeps a project titled "Main Tower", and an empty query keeps
     * every project.
     */
    public final List<ProjectItem> filterProjects(String query) {
        List<ProjectItem> filteredModelList = cloneSortedProjects();
        for(Iterator<ProjectItem> iterator = filteredModelList.iterator(); iterator.hasNext(); ) {
            ProjectItem item = iterator.next();
            if(!item.getTitle().toLowerCase().contains(query.toLowerCase())) {
                iterator.remove();
            }
        }
        return filteredModelList;
    }

    /**
     * Clones each project together with its tickets or audits and re-sorts those items, so callers
     * may change the result without touching `projects`. A project whose cloning throws is left
     * out of the result.
     */
    public final List<ProjectItem> cloneSortedProjects() {
        List<ProjectItem> tickets = new ArrayList<>();
        for(ProjectItem projectItem : projects) {
            try {
                ProjectItem clonedItem = (ProjectItem) projectItem.clone();
                if(getIntent().getExtras().getString("WorkItemType").equals("ticket")) {
                    List<TicketItem> clonedTickets = new ArrayList<>(projectItem.getTickets().size());
                    for(TicketItem ticket : projectItem.getTickets()) {
                        clonedTickets.add((TicketItem) ticket.clone());
                    }
                    Collections.sort(clonedTickets, new TicketItem.SortComparator());
                    clonedItem.setTickets(clonedTickets);
                    tickets.add(clonedItem);
                } else {
                    List<AuditItem> clonedAudits = new ArrayList<>(projectItem.getAudits().size());
                    for(AuditItem auditItem : projectItem.getAudits()) {
                        clonedAudits.add((AuditItem) auditItem.clone());
                    }
                    Collections.sort(clonedAudits, new AuditItem.SortComparator());
                    clonedItem.setAudits(clonedAudits);
                    tickets.add(clonedItem);
                }
            } catch (Exception e) {
            }
        }
        return tickets;
    }

    /**
     * Sets the toolbar title from the category; any other value leaves the title unchanged.
     */
    public final void setToolbarTitle() {
        switch(workItem) {
            case "newTickets":
                viewHolder.toolbarTitle.setText(getResources().getString(R.string.anly_lbl_new_tks));
                break;
            case "commentedTickets":
                viewHolder.toolbarTitle.setText(getResources().getString(R.string.anly_lbl_tks_cmts));
                break;
            case "reopenTickets":
                viewHolder.toolbarTitle.setText(getResources().getString(R.string.anly_lbl_rjctd_tks));
                break;
            case "openTickets":
                viewHolder.toolbarTitle.setText(getResources().getString(R.string.anly_lbl_open_tks));
                break;
            case "completedTickets":
                viewHolder.toolbarTitle.setText(getResources().getString(R.string.anly_lbl_cmp_tks));
                break;
            case "openAudits":
                viewHolder.toolbarTitle.setText(getResources().getString(R.string.anly_lbl_open_adts));
                break;
            case "completedAudits":
                viewHolder.toolbarTitle.setText(getResources().getString(R.string.anly_lbl_cmp_adts));
                break;
        }
    }

    /**
     * resultCode 2 means a ticket was saved and 7 means an audit was saved; requestCode is not
     * checked. The item is rebuilt from the current project's local database and then either
     * replaced in place or removed. The offline toast does not stop this processing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ends as the matched item's position inside its project's list, because it starts at -1
        // and is increased once per item visited in the single matching project.
        int index = -1;

        if(resultCode == 2) {
            if(!SessionManager.getInstance().isSyncReady()) {
                Toast.makeText(EDDashBoardActivity.this, "This page cannot be refreshed in offline mode", Toast.LENGTH_LONG).show();
            }
            if(data != null && data.hasExtra("ticket")) {
                TicketItem ticket = buildTicket(data.getStringExtra("ticket"), AppConfig.getInstance().getCurrentProject().getName());

                if(ticket != null) {
                    // Saved tickets that no longer match the shown list are removed from it
                    boolean removeItemUponSave = false;
                    // A ticket leaves the shown list when it no longer fits the category.
                    // newTickets and openTickets keep only started, unarchived tickets;
                    // completedTickets keeps only completed, unarchived ones; commentedTickets
                    // drops archived ones only for the user role; reopenTickets never drops.
                    // Example: a ticket saved as "completed" under openTickets is removed.
                    if(workItem.equals("newTickets") &&
                            (!ticket.getState().equals("started") || ticket.getArchived() != null)) {
                        removeItemUponSave = true;
                    } else if(workItem.equals("openTickets") && !(ticket.getState().equals("started")
                            && ticket.getArchived() == null)) {
                        removeItemUponSave = true;
                    } else if(workItem.equals("completedTickets") && !(ticket.getState().equals("completed")
                            && ticket.getArchived() == null)) {
                        removeItemUponSave = true;
                    } else if(workItem.equals("commentedTickets") && isUserRole) {
                        if(ticket.getArchived() != null) {
                            removeItemUponSave = true;
                        }
                    }
                    // Leaving the loop right after projects.remove keeps the for-each iterator
                    // from being advanced again over the modified list, which would throw
                    // ConcurrentModificationException.
                    outerloop:
                    for(ProjectItem projectItem : projects) {
                        if(projectItem.getProjectName().equalsIgnoreCase(AppConfig.getInstance().getCurrentProject().getName())) {
                            for(Iterator<TicketItem> iterator = projectItem.getTickets().iterator(); iterator.hasNext(); ) {
                                TicketItem currentTicket = iterator.next();
                                index++;
                                if(currentTicket.getId().equalsIgnoreCase(data.getStringExtra("ticket"))) {
                                    if(removeItemUponSave) {
                                        iterator.remove();
                                        ticketAdapter.removeTicket(currentTicket.getId(), projectItem.getProjectId());
                                    } else {
                                        projectItem.getTickets().set(index, ticket);
                                        ticketAdapter.updateTicket(ticket);
                                    }
                                    if(projectItem.getTickets().size() == 0) {
                                        projects.remove(projectItem);
                                    }
                                    break outerloop;
                                }
                            }
                            // Only the first project whose name matches the current project is
                            // searched, even if the ticket is not found in it.
                            break;
                        }
                    }
                    // Tells listeners which ticket ids of the current project remain, in list
                    // order, after the save.
                    Intent updateTickets = new Intent("Update-Ticket");
                    ArrayList<String> ticketsId = new ArrayList<>();
                    for(ProjectItem projectItem : projects) {
                        if(projectItem.getProjectName().equalsIgnoreCase(AppConfig.getInstance().getCurrentProject().getName())) {
                            for(TicketItem currentTicket : projectItem.getTickets()) {
                                ticketsId.add(currentTicket.getId());
                            }
                        }
                    }
                    updateTickets.putStringArrayListExtra("TICKETS", ticketsId);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(updateTickets);
                }
            }
        } else if(resultCode == 7) {
            if(!SessionManager.getInstance().isSyncReady()) {
                Toast.makeText(EDDashBoardActivity.this, "This page cannot be refreshed in offline mode", Toast.LENGTH_LONG).show();
            }
            if(data != null && data.hasExtra("audit")) {
                AuditItem audit = buildAudit(data.getStringExtra("audit"), AppConfig.getInstance().getCurrentProject().getName());
                if(audit != null) {
                    boolean removeItemUponSave = false;
                    if(workItem.equals("openAudits") &&
                            (!audit.getStatus().equals("started") || audit.getArchived() != null)) {
                        removeItemUponSave = true;
                    } else if(workItem.equals("completedAudits") &&
                            (!audit.getStatus().equals("completed") || audit.getArchived() != null)) {
                        removeItemUponSave = true;
                    }
                    outerloop:
                    for(ProjectItem projectItem : projects) {
                        if(projectItem.getProjectName().equalsIgnoreCase(AppConfig.getInstance().getCurrentProject().getName())) {
                            for(Iterator<AuditItem> iterator = projectItem.getAudits().iterator(); iterator.hasNext(); ) {
                                AuditItem currentAudit = iterator.next();
                                index++;
                                if(currentAudit.getId().equalsIgnoreCase(data.getStringExtra("audit"))) {
                                    if(removeItemUponSave) {
                                        iterator.remove();
                                        auditAdapter.removeAudit(listPosition, currentAudit.getId(), projectItem.getProjectId());
                                    } else {
                                        projectItem.getAudits().set(index, audit);
                                        auditAdapter.replaceAudit(audit, listPosition);
                                    }
                                    if(projectItem.getAudits().size() == 0) {
                                        projects.remove(projectItem);
                                    }
                                    break outerloop;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * On Lollipop and newer the status bar gets the app color; older versions get a translucent
     * status bar.
     */
    public final void configureStatusBar() {
        Window window = getWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Opens the ticket detail screen with only the tickets present in the current project's local
     * database, and TICKET_POSITION is recomputed in that filtered list. Example: ids [a, b, c],
     * position 2, with b not local, gives tickets [a, c] and position 1.
     */
    @Override
    public void showAttachments(ArrayList<String> strings, int position) {
        ProjectSync projectItem = AppConfig.getInstance().getCurrentProject();
        boolean isProjectAvailable = projectItem != null && projectItem.getDatabase() != null &&
                projectItem.getDatabase().getExistingDocument(strings.get(position)) != null;
        if(!isProjectAvailable) {
            Toast.makeText(EDDashBoardActivity.this, getString(R.string.m_wrn_proj_sync), Toast.LENGTH_LONG).show();
        } else {
            ArrayList<String> tickets = new ArrayList<>();
            for(String s : strings) {
                if(projectItem != null && projectItem.getDatabase() != null &&
                        projectItem.getDatabase().getExistingDocument(s) != null) {
                    tickets.add(s);
                }
            }
            // The tapped ticket is recorded as read before the detail screen opens.
            markTicketRead(strings.get(position));
            SessionManager.getInstance().setAutoSyncEnabled(true);
            Intent intent = new Intent().setClassName(this, "com.dradenia.projectdetail.ticketdetail.EDDashboardTicketDetailActivity");
            intent.putStringArrayListExtra("TICKET_ID", tickets);
            intent.putExtra("TICKET_POSITION", tickets.indexOf(strings.get(position)));
            startActivityForResult(intent, 100);
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Opens the audit detail screen (request code 5) only when the audit is in the local database.
     * The row position is remembered for onActivityResult, and auto sync is paused until
     * onBackPressed turns it back on.
     */
    @Override
    public void notifyAttachmentAdded(int position, String itemId, String projectId) {
        ProjectSync item = AppConfig.getInstance().findProject(projectId);
        boolean isProjectAvailable = item != null && item.getDatabase() != null && item.getDatabase()
                .getExistingDocument(itemId) != null;


        if(!isProjectAvailable) {
            Toast.makeText(EDDashBoardActivity.this, "Document is not available locally", Toast.LENGTH_LONG).show();
        } else {
            SessionManager.getInstance().setAutoSyncEnabled(false);
            this.listPosition = position;
            Intent intent = new Intent().setClassName(this, "com.dradenia.projectdetail.auditdetail.EDAuditDetailActivity");
            intent.putExtra("AuditID", itemId);
            startActivityForResult(intent, 5);
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Toggles the archive flag of the item and takes it out of both the adapter and the master
     * list. For an already archived ticket a confirmation dialog is shown first; the listener
     * attached to the OK button does the work, and the cancel button does nothing.
     */
    @Override
    public void notifyAttachmentRenamed(String itemId, String projectId, int position) {
        if(EDDashBoardActivity.this.getIntent().getExtras().getString("WorkItemType").equals("ticket")) {
            final TicketRecord ticket = new TicketRecord(itemId);
            ticket.loadFromDatabase(itemId, projectId);
            final String ticketId = ticket.getTicketId();
            if(TicketRepository.getInstance().isArchived(ticket.getTicketId())) {
                AlertDialogHelper.get().showDialog(this, false, null,
                        getString(R.string.m_lbl_pjt_titl),
                        getString(R.string.m_wrn_unarch_tkt),
                        getString(R.string.m_btn_cancel),
                        new AlertDialogHelper.PositiveListener() {
                            @Override
                            public void onClick() {

                            }
                        }, getString(R.string.m_btn_ok),
                        new AlertDialogHelper.NegativeListener() {
                            @Override
                            public void onClick() {
                                TicketRepository.getInstance().clearArchived(ticketId, EDDashBoardActivity.this);
                                TicketRepository.getInstance().toggleArchive(ticket, getString(R.string.version_name));
                                ticketAdapter.removeTicket(itemId, projectId);
                                removeItem(itemId, projectId);
                            }
                        });
            } else {
                TicketRepository.getInstance().toggleArchive(ticket, getString(R.string.version_name));
                ticketAdapter.removeTicket(itemId, projectId);
                removeItem(itemId, projectId);
            }
        } else {
            // Audits are toggled without a confirmation dialog.
            final AuditDocument audit = new AuditDocument(itemId);
            audit.loadDocument();
            audit.toggleArchive(EDDashBoardActivity.this);
            auditAdapter.removeAudit(position, itemId, projectId);
            removeItem(itemId, projectId);
        }
    }

    /**
     * Removes one ticket or audit, matched case-insensitively by project id and item id, from the
     * master list, and drops the project once it has no items left. The item loop stops after the
     * match, while the project loop goes on and relies on projectIterator.remove to stay valid.
     */
    public final void removeItem(String itemId, String projectId) {
        for(Iterator<ProjectItem> projectIterator = projects.iterator(); projectIterator.hasNext(); ) {
            ProjectItem projectItem = projectIterator.next();
            if(projectItem.getProjectId().equalsIgnoreCase(projectId)) {
                if(EDDashBoardActivity.this.getIntent().getExtras().getString("WorkItemType").equals("ticket")) {
                    for(Iterator<TicketItem> ticketIterator = projectItem.getTickets().iterator(); ticketIterator.hasNext(); ) {
                        TicketItem currentItem = ticketIterator.next();
                        if(currentItem.getId().equalsIgnoreCase(itemId)) {
                            ticketIterator.remove();
                            if(projectItem.getTickets().size() == 0) {
                                projectIterator.remove();
                            }
                            break;
                        }
                    }
                } else if(EDDashBoardActivity.this.getIntent().getExtras().getString("WorkItemType").equals("audit")) {
                    for(Iterator<AuditItem> auditIterator = projectItem.getAudits().iterator(); auditIterator.hasNext(); ) {
                        AuditItem currentItem = auditIterator.next();
                        if(currentItem.getId().equalsIgnoreCase(itemId)) {
                            auditIterator.remove();
                            if(projectItem.getAudits().size() == 0) {
                                projectIterator.remove();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds an AuditItem from the local document in database dbId. Any exception during loading
     * returns null, which callers skip.
     */
    public final AuditItem buildAudit(String id, String dbId) {
        try {
            AuditItem auditItem = new AuditItem();
            AuditDocument auditDocument = new AuditDocument(id);

            Document document = auditDocument.openDatabaseDocument(dbId);
            auditItem.setDatabase(dbId);
            auditItem.setId(id);
            auditItem.setDisplayId(auditDocument.getDisplayId());
            auditItem.setType("IB.EdBundle.Document.Audit");
            auditItem.setGroupId("");
            auditItem.setStatus(auditDocument.getStatus());
            auditItem.setName(auditDocument.getName());
            // The archived value is the document's "archived" property, taken only when the audit
            // reports itself archived and the property exists; otherwise it is null.
            auditItem.setArchived(auditDocument.isArchived() && document.getProperties().containsKey("archived") ? document
                    .getProperty("archived").toString() : null);
            auditItem.setDueDate(auditDocument.getDueDate());
            auditItem.setCreationDate(auditDocument.getCreationDate());
            auditItem.setLastModifiedDate(auditDocument.getLastModifiedDate());
            auditItem.setCompletionDate(auditDocument.getCompletionDate());
            auditItem.setResponsible(auditDocument.getResponsible());
            auditItem.setSignature(auditDocument.getSignature());
            auditItem.setEditable(auditDocument.isEditable());
            auditItem.setCompletionPercent(auditDocument.getProgress());

            List<String> auditMaps = new ArrayList<>();
            for(EDAuditMap auditMap : auditDocument.getMaps()) {
                auditMaps.add(auditMap.getMapName());
            }

            auditItem.setMapNames(auditMaps);

            return auditItem;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a TicketItem from the local record in database dbId, returning null if anything
     * throws.
     */
    public final TicketItem buildTicket(String id, String dbId) {
        try {
            TicketItem ticketItem = new TicketItem();
            final TicketRecord ticketRecord = new TicketRecord(id);
            ticketRecord.loadFromDatabase(id, dbId);

            ticketItem.setDatabase(dbId);
            ticketItem.setId(id);
            ticketItem.setDisplayId(ticketRecord.getShortTicketId());
            ticketItem.setType("IB.EdBundle.Document.Ticket");
            ticketItem.setRevision(ticketRecord.getRevision());
            ticketItem.setGroupId(ticketRecord.getGroupId());
            ticketItem.setState(ticketRecord.getState());
            ticketItem.setTitle(ticketRecord.getTitle());
            ticketItem.setBody(ticketRecord.getDescription());
            // Archived is "" rather than null when archived; onActivityResult tests only for
            // non-null, so "" counts as archived.
            ticketItem.setArchived(ticketRecord.isArchived() ? "" : null);
            ticketItem.setResponsible(ticketRecord.getResponsibleEmail());
            ticketItem.setDueDate(ticketRecord.getDueDate());
            ticketItem.setLastModifiedDate(ticketRecord.getLastModified());
            ticketItem.setCreationDate(ticketRecord.getCreationDate());
            ticketItem.setTicketId(ticketRecord.getTicketId());
            return ticketItem;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Two or more trimmed characters switch the keyboard action to search, and fewer switch it to
     * next, which onEditorAction answers with a hint toast. Example: "a " trims to length 1 and
     * gives next. The IME check keeps short input from resetting the field on every keystroke.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(s.toString().trim().length() < 2 && viewHolder
                .searchField.getImeOptions() != EditorInfo.IME_ACTION_NEXT) {
            viewHolder.searchField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            viewHolder.searchField.setInputType(InputType.TYPE_CLASS_TEXT);
            viewHolder.searchField.setSingleLine(true);
        } else if(s.toString().trim().length() >= 2) {
            viewHolder.searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            viewHolder.searchField.setInputType(InputType.TYPE_CLASS_TEXT);
            viewHolder.searchField.setSingleLine(true);
        }

        // The clear button appears as soon as there is any non-blank text.
        if(s.toString().trim().length() > 0) {
            viewHolder.clearSearchButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.clearSearchButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Search hides the keyboard and filters off the main thread with the trimmed text; returning
     * true marks the action as handled.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            AppUtils.getInstance().hideKeyboard(this);

            filteredProjects.clear();
            new SearchTask(viewHolder.searchField.getText().toString().trim()).execute();
            return true;
        } else if(actionId == EditorInfo.IME_ACTION_NEXT) {
            Toast.makeText(EDDashBoardActivity.this, "Enter at-least 2 characters", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * A null message shows nothing; callers pass null to finish a flow without a dialog.
     */
    public final void showAlert(String message) {
        if(message != null) {
            AlertDialogHelper.get().showDialog(this, false, null,
                    getResources().getString(R.string.m_lbl_pjt_titl),
                    message,
                    getResources().getString(R.string.m_btn_ok),
                    null, null,
                    null);

        }
    }
    /**
     * Clearing the field and searching with an empty query restores every project in the adapter.
     */
    public final void startSearch() {
        viewHolder.searchField.getText().clear();
        new SearchTask(viewHolder.searchField.getText().toString()).execute();
    }

    /**
     * Reads the read-ticket ids stored under "ticket" in the current user's document of
     * "ed_users", keyed by username. Returns an empty list when that property is absent or null.
     * parseProject calls it once per item.
     */
    public final List<String> getClaimedTickets() {
        Document document = null;
        List<String> tickets = new ArrayList<>();
        try {
            document = SessionManager.getInstance().getDatabaseManager().getDatabase("ed_users")
                    .getDocument(SessionManager.getInstance().getCurrentUser().getUsername());
        } catch (CouchbaseLiteException e1) {
        }
        if(document.getCurrentRevision() != null && document.getCurrentRevision().getProperties().containsKey("ticket") && document.getCurrentRevision().getProperties().
                get("ticket") != null) {
            tickets = (List<String>) document.getCurrentRevision()
                    .getProperties().get("ticket");
        }
        return tickets;
    }

    /**
     * Shows a progress dialog and starts the server claim for the local project with this id.
     * LicenseClaimCallback dismisses the dialog and records the resulting contract.
     */
    @Override
    public void claimProjectLicense(final String id) {
        final ProgressDialog dialog = DialogHelper.getInstance().createProgressDialog(this, getResources().getString(R.string.m_ldng_lding));

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        final ProjectSync project = AppConfig.getInstance().findProject(id);
        final String projectName = project.getPresenter().getProjectName();

        final UserDocumentStore userDocumentStore = SessionManager.getInstance().getCurrentUser();
        final HashMap<String, String> claimedContractsMap = userDocumentStore.getClaimedContracts();
        DradeNiaApi.getInstance().claimLicense(projectName, project, new LicenseClaimCallback(this, claimedContractsMap, userDocumentStore,
                project.getPresenter().getProjectId(), project, dialog));

    }

    /**
     * Printing needs a connection; online, the print dialog is started for the project with sort
     * field "last-modified" and order "des".
     */
    @Override
    public void showPrintDialog(String projectId, String projectName) {
        if(!SessionManager.getInstance().isSyncReady()) {
            AlertDialogHelper.get().showDialog(this, false, null,
                    getResources().getString(R.string.m_lbl_pjt_titl),
                    getResources().getString(R.string.exp_net_chk),
                    getResources().getString(R.string.m_btn_ok),
                    null, null,
                    null);
            return;
        }
        new PrintDialogPresenter().startWithMessage(this, projectName, projectId, "last-modified", "des");
    }

    /**
     * Builds a project entry from the server response. For users without the user role,
     * new tickets already read and open tickets not yet read are skipped.
     */
    public final ProjectItem parseProject(HashMap<String, Object> map, String projectId) {
        ProjectItem projectItem = new ProjectItem();
        projectItem.setProjectId(projectId);
        projectItem.setProjectName(map.containsKey("projectName") && map.get("projectName") != null ? map.get("projectName").toString() : "");
        projectItem.setCount(map.containsKey("count") ? String.valueOf(map.get("count")) : String.valueOf(0));
        // "items" must be a List; projects without items come back with empty ticket and audit
        // lists.
        if(map.containsKey("items") && ((List) map.get("items")).size() != 0) {
            List items = (List) map.get("items");
            if(items != null) {
                for(HashMap item : (List<HashMap>) items) {
                    // Read tracking for non-user-role users. Example: with read list [t1] and
                    // items t1 and t2, newTickets shows only t2 and openTickets shows only t1.
                    // Items without a couchDbId are never skipped.
                    if(isTicketMode && !isUserRole) {
                        if(workItem.equalsIgnoreCase("newTickets")) {
                            List<String> readTickets = getClaimedTickets();
                            if(item.containsKey("couchDbId") && item.get("couchDbId") != null
                                    && readTickets.contains(item.get("couchDbId").toString())) {
                                continue;
                            }
                        } else if(workItem.equalsIgnoreCase("openTickets")) {
                            List<String> readTickets = getClaimedTickets();
                            if(item.containsKey("couchDbId") && item.get("couchDbId") != null
                                    && !readTickets.contains(item.get("couchDbId").toString())) {
                                continue;
                            }
                        }
                    }
                    // Prefers the local document when the project is synced and holds it;
                    // otherwise the item is built from the server map. A null result from
                    // buildTicket or buildAudit is not added.
                    ProjectSync projectSync = AppConfig.getInstance().findProject(projectItem.getProjectName());
                    if(isTicketMode) {
                        TicketItem ticket;
                        if(projectSync != null && projectSync.getDatabase() != null
                                && projectSync.getDatabase().getExistingDocument(item.get("couchDbId").toString()) != null) {
                            ticket = buildTicket(item.get("couchDbId").toString(), projectId);
                        } else {
                            ticket = parseTicket(item);
                            ticket.setDatabase(projectId);
                        }
                        if(ticket != null) {
                            projectItem.getTickets().add(ticket);
                        }
                        continue;
                    }
                    AuditItem audit;
                    if(projectSync != null && projectSync.getDatabase() != null
                            && projectSync.getDatabase().getExistingDocument(item.get("couchDbId").toString()) != null) {
                        audit = buildAudit(item.get("couchDbId").toString(), projectId);
                    } else {
                        audit = parseAudit(item);
                        audit.setDatabase(projectId);
                    }
                    if(audit != null) {
                        projectItem.getAudits().add(audit);
                    }
                }
                // Items are sorted within each project, and onItemsLoaded sorts the projects
                // themselves.
                if(isTicketMode) {
                    Collections.sort(projectItem.getTickets(), new TicketItem.SortComparator());
                } else {
                    Collections.sort(projectItem.getAudits(), new AuditItem.SortComparator());
                }
            }
        }
        return projectItem;
    }

    /**
     * Maps a server audit entry to an AuditItem. Missing strings become "" and a missing
     * "archived" becomes null, and the display id is IdUtils.shortId of the id with 6. Each date
     * is read in its own try block so one bad value blanks only that date.
     */
    public final AuditItem parseAudit(HashMap<String, Object> map) {
        AuditItem audit = new AuditItem();
        audit.setDatabase(map.containsKey("database") && map.get("database") != null ? map.get("database").toString() : "");
        audit.setId(map.containsKey("couchDbId") && map.get("couchDbId") != null ? map.get("couchDbId").toString() : "");
        audit.setDisplayId(IdUtils.shortId(audit.getId(), 6));
        audit.setType(map.containsKey("type") && map.get("type") != null ? map.get("type").toString() : "");
        audit.setRevision(map.containsKey("_rev") && map.get("_rev") != null ? map.get("_rev").toString() : "");
        audit.setGroupId(map.containsKey("groupId") && map.get("groupId") != null ? map.get("groupId").toString() : "");
        audit.setStatus(map.containsKey("status") && map.get("status") != null ? map.get("status").toString() : "");
        audit.setName(map.containsKey("name") && map.get("name") != null ? map.get("name").toString() : "");
        audit.setCompletionPercent(AuditDocument.progress(map.get("questions")));
        audit.setArchived(map.containsKey("archived") && map.get("archived") != null ? map.get("archived").toString() : null);
        if(map.containsKey("dates") && map.get("dates") != null) {
            HashMap dates = (HashMap) map.get("dates");
            try {
                audit.setDueDate(dates.containsKey("dueDate") && dates.get("dueDate") != null ? dates.get("dueDate").toString() : "");
            } catch (Exception e) {
                audit.setDueDate("");
            }
            try {
                audit.setLastModifiedDate(dates.containsKey("lastModifiedDate") && dates.get("lastModifiedDate") != null
                        ? dates.get("lastModifiedDate").toString() : "");
            } catch (Exception e) {
                audit.setLastModifiedDate("");
            }
            try {
                audit.setCreationDate(dates.containsKey("creationDate") && dates.get("creationDate") != null
                        ? dates.get("creationDate").toString() : "");
            } catch (Exception e) {
                audit.setCreationDate("");
            }
            try {
                audit.setCompletionDate(dates.containsKey("completionDate") && dates.get("completionDate") != null
                        ? dates.get("completionDate").toString() : "");
            } catch (Exception e) {
                audit.setCompletionDate("");
            }
        } else {
            audit.setDueDate("");
            audit.setLastModifiedDate("");
            audit.setCreationDate("");
            audit.setCompletionDate("");
        }
        if(map.containsKey("participants") && map.get("participants") != null) {
            HashMap participants = (HashMap) map.get("participants");
            if(participants.containsKey("responsible") && participants.get("responsible") != null) {
                HashMap responsible = (HashMap) participants.get("responsible");
                audit.setResponsible(responsible.containsKey("email") && responsible.get("email") != null ? responsible.get("email").toString() : "");
            } else {
                audit.setResponsible("");
            }
        } else {
            audit.setResponsible("");
        }
        // Map names are appended to the list the new AuditItem already holds; an absent "maps" key
        // replaces it with an empty list.
        if(map.containsKey("maps") && map.get("maps") != null) {
            for(HashMap auditMap : (ArrayList<HashMap>) (ArrayList) map.get("maps")) {
                if(auditMap.containsKey("mapname") && auditMap.get("mapname") != null) {
                    audit.getMapNames().add(auditMap.get("mapname").toString());
                }
            }
        } else {
            audit.setMapNames(new ArrayList());
        }
        // The signature is the "name" of the first signature entry, otherwise "". Without a
        // "signature" key it is left as AuditItem's default.
        if(map.containsKey("signature") && map.get("signature") != null) {
            ArrayList signatures = (ArrayList) map.get("signature");
            if(signatures.isEmpty()) {
                audit.setSignature("");
            } else {
                HashMap signature = (HashMap) signatures.get(0);
                if(signature != null && signature.containsKey("name") && signature.get("name") != null) {
                    audit.setSignature(signature.get("name").toString());
                    return audit;
                }
                audit.setSignature("");
            }
        }
        return audit;
    }

    /**
     * Maps a server ticket entry to a TicketItem. Unlike the other fields, the nested
     * "state.state" and "content" entries are read without presence checks, so they must be
     * present. The due date comes from "plan.dueDate" and the other dates from "dates".
     */
    public final TicketItem parseTicket(HashMap<String, Object> map) {
        TicketItem ticket = new TicketItem();
        ticket.setDatabase(map.containsKey("database") && map.get("database") != null ? map.get("database").toString() : "");
        ticket.setId(map.containsKey("couchDbId") && map.get("couchDbId") != null ? map.get("couchDbId").toString() : "");
        ticket.setDisplayId(IdUtils.shortId(ticket.getId(), 6));
        ticket.setType(map.containsKey("type") && map.get("type") != null ? map.get("type").toString() : "");
        ticket.setRevision(map.containsKey("_rev") && map.get("_rev") != null ? map.get("_rev").toString() : "");
        ticket.setGroupId(map.containsKey("groupId") && map.get("groupId") != null ? map.get("groupId").toString() : "");
        ticket.setState(((HashMap) map.get("state")).get("state").toString());
        HashMap content = (HashMap) map.get("content");
        ticket.setTitle(content.containsKey("title") && content.get("title") != null ? content.get("title").toString() : "");
        ticket.setBody(content.containsKey("body") && content.get("body") != null ? content.get("body").toString() : "");
        ticket.setArchived(map.containsKey("archived") && map.get("archived") != null ? map.get("archived").toString() : null);
        if(map.containsKey("plan") && map.get("plan") != null) {
            HashMap plan = (HashMap) map.get("plan");
            ticket.setDueDate(plan.containsKey("dueDate") && plan.get("dueDate") != null ? plan.get("dueDate").toString() : "");
        } else {
            ticket.setDueDate("");
        }
        if(map.containsKey("dates") && map.get("dates") != null) {
            HashMap dates = (HashMap) map.get("dates");
            try {
                ticket.setLastModifiedDate(dates.containsKey("lastModifiedDate") && dates.get("lastModifiedDate") != null
                        ? dates.get("lastModifiedDate").toString() : "");
            } catch (Exception e) {
                ticket.setLastModifiedDate("");
            }
            try {
                ticket.setCreationDate(dates.containsKey("creationDate") && dates.get("creationDate") != null
                        ? dates.get("creationDate").toString() : "");
            } catch (Exception e) {
                ticket.setCreationDate("");
            }
        } else {
            ticket.setLastModifiedDate("");
            ticket.setCreationDate("");
        }
        if(map.containsKey("participants") && map.get("participants") != null) {
            HashMap participants = (HashMap) map.get("participants");
            if(participants.containsKey("responsible") && participants.get("responsible") != null) {
                HashMap responsible = (HashMap) participants.get("responsible");
                ticket.setResponsible(responsible.containsKey("email") && responsible.get("email") != null ? responsible.get("email").toString() : "");
            } else {
                ticket.setResponsible("");
            }
        } else {
            ticket.setResponsible("");
        }
        return ticket;
    }

    /**
     * Looks up the screen's views and wires the search field, toolbar and clear button to this
     * activity; it must be constructed after setContentView.
     */
    public class ViewHolder {

        public Toolbar         toolbar;
        public TextView        toolbarTitle;
        public TextView        dashboardMsgView;
        public TextView        commentPeriodView;
        public ProgressBar     progressBar;
        public ImageView       clearSearchButton;
        public EditText        searchField;
        public EDSwipeMenuRecyclerview recyclerView;

        public ViewHolder() {
            toolbar = (Toolbar) findViewById(R.id.activity_dashboard_layout_toolbar);
            dashboardMsgView = (TextView) findViewById(R.id.activity_dashboard_layout_dashboardMsg_textView);
            commentPeriodView = (TextView) findViewById(R.id.activity_dashboard_layout_ticketsWithCommentPeriodOfCalculation_textView);
            recyclerView = (EDSwipeMenuRecyclerview) findViewById(R.id.activity_dashboard_layout_projectAndTicket_recyclerView);
            progressBar = (ProgressBar) findViewById(R.id.activity_dashboard_layout_progressBar);
            toolbarTitle = (TextView) findViewById(R.id.activity_dashboard_layout_toolbar_title);
            searchField = (EditText) findViewById(R.id.activity_dashboard_layout_search_editText);
            clearSearchButton = (ImageView) findViewById(R.id.activity_dashboard_layout_clearSearch_imageView);

            recyclerView.setLayoutManager(new LinearLayoutManager(EDDashBoardActivity.this));

            searchField.addTextChangedListener(EDDashBoardActivity.this);
            searchField.setOnEditorActionListener(EDDashBoardActivity.this);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Toolbar navigation goes through onBackPressed, so auto sync is re-enabled, and then
            // adds the slide-out animation.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                    AppUtils.getInstance().finishWithSlideAnimation(EDDashBoardActivity.this);
                }
            });

            clearSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearch();
                }
            });

        }

    }

    /**
     * Filters the master list in the background into filteredProjects, hiding the list while it
     * runs, then swaps the result into whichever adapter exists.
     */
    public class SearchTask extends AsyncTask<Void, Void, Void> {

        public String query = "";

        public SearchTask(String query) {
            this.query = query;
        }

        @Override
        public Void doInBackground(Void... args) {
            try {
                // Exceptions are swallowed, so a failed filter leaves filteredProjects cleared
                // (onEditorAction empties it first) and the message view shows.
                filteredProjects = filterProjects(query);
                Collections.sort(filteredProjects, new ProjectItem.SortComparator());
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.dashboardMsgView.setVisibility(View.GONE);
            viewHolder.recyclerView.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(Void arg) {
            // Drops the old row views before the adapter data is replaced.
            viewHolder.recyclerView.removeAllViews();
            // With no matches, the message view is shown with whatever text it last held.
            if(filteredProjects.size() == 0) {
                viewHolder.dashboardMsgView.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.recyclerView.setVisibility(View.GONE);
            } else {
                viewHolder.dashboardMsgView.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.recyclerView.setVisibility(View.VISIBLE);

                if(EDDashBoardActivity.this.getIntent().getExtras().getString("WorkItemType").equals("ticket")) {
                    if (ticketAdapter != null) {
                        ticketAdapter.setProjects(filteredProjects);
                    }
                } else {
                    if (auditAdapter != null) {
                        auditAdapter.replaceProjects(filteredProjects);
                    }
                }
            }

        }
    }

    /**
     * Phones are held in portrait, while tablets follow the sensor and user settings.
     */
    public final void lockOrientation() {
        if(!AppUtils.getInstance().isTablet(EDDashBoardActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
    /**
     * Stores the ticket id in the user's document as read.
     */
    public final void markTicketRead(final String ticket) {
        // Runs for every non-user-role user, and for user-role users only in the new-tickets
        // category.
        if(!isUserRole || workItem.equalsIgnoreCase("newTickets")) {
            Document userDocument = null;
            try {
                userDocument = SessionManager.getInstance().getDatabaseManager().getDatabase("ed_users")
                        .getDocument(SessionManager.getInstance().getCurrentUser().getUsername());
            } catch (CouchbaseLiteException e1) {
            }
            // Properties are null when the user document has never been saved, so it is created
            // with a one-element read list.
            if(userDocument.getProperties() == null) {
                try {
                    HashMap<String, Object> newRecord = new HashMap<>();
                    newRecord.put("_id", SessionManager.getInstance().getCurrentUser().getUsername());
                    ArrayList<String> readTickets = new ArrayList<>();
                    readTickets.add(ticket);
                    newRecord.put("ticket", readTickets);
                    newRecord.put("_rev", null);
                    userDocument.putProperties(newRecord);
                } catch (CouchbaseLiteException e) {
                }
            } else if(userDocument.getCurrentRevision().getProperties().containsKey("ticket") && userDocument.getCurrentRevision().getProperties().
                    get("ticket") != null) {
                // Appends the id only when it is not already recorded, so the list holds no
                // duplicates. The copy carries the current "_rev", which Couchbase Lite needs to
                // accept the update. When the "ticket" property is missing, nothing is written.
                if(!((List) userDocument.getCurrentRevision().getProperty("ticket")).contains(ticket)) {
                    HashMap<String, Object> updatedRecord = new HashMap<>();
                    updatedRecord.putAll(userDocument.getProperties());
                    ((List) updatedRecord.get("ticket")).add(ticket);
                    try {
                        userDocument.putProperties(updatedRecord);
                    } catch (CouchbaseLiteException e) {
                    }
                }
            }

        }
    }

}
