/*
 * Shows a RecyclerView list of ProjectSync rows in a fragment whose activity must be a
 * ProjectListActivity, and hands row clicks, long clicks, downloads and deletes back to that
 * activity. Each bound row registers status and progress listeners on its project and redraws
 * itself from numeric download states through applyDownloadState. Reaching status 2 starts a map
 * sync that fetches map URLs, downloads each file on its own thread and tracks outstanding files
 * in the shared AppUtils count; when that count returns to zero the list refreshes and
 * AppUtils.locked is set. filter rebuilds the shown list from allProjects, and a pulsing tour hint
 * can appear on the first row.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.customviews.pulsator.PulsatorLayout;
import com.dradenia.customviews.swipeview.EDSwipeMenuView;
import com.dradenia.edcontrols.R;
import com.dradenia.project.ProjectListActivity;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder> {

    /**
     * Host fragment; its activity is cast to ProjectListActivity for every row action, and it
     * supplies the resources and the UI thread used by the callbacks.
     */
    public Fragment fragment;
    public int selectedPosition = 0;
    /**
     * Shown list of ProjectSync items, read by position in every bind and click; filter clears and
     * refills it in place.
     */
    public ArrayList projects;
    /**
     * Raw contract data; onBindViewHolder expects a "contracts" entry holding a HashMap from
     * contract id to a HashMap that may carry an "isDemoContract" Boolean.
     */
    public HashMap contracts;

    /**
     * Unfiltered snapshot taken at construction; filter searches this list rather than projects,
     * so an earlier filter does not narrow a later one.
     */
    public ArrayList<ProjectSync> allProjects;
    /**
     * Second copy taken at construction; it becomes the shown list when isTop is false, so
     * filtering then leaves the caller's list untouched.
     */
    public ArrayList<ProjectSync> projectsCopy;

    /**
     * Main-looper handler that map download threads use to update the shared download count on the
     * UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The tour hint is drawn only while this is true, and only on row 0; see bindTour.
     */
    public boolean tourEnabled;
    /**
     * Which tour bindTour shows; it must be non-null whenever tourEnabled is true, which
     * setTourType ensures by setting both.
     */
    public OnboardingHelper.TourType tourType;

    /**
     * Copies projects into both allProjects and projectsCopy when it is non-null. isTop is
     * unboxed, so it must not be null. With isTop true the adapter keeps, and filter later
     * mutates, the caller's list; with false it works on its own copy.
     */
    public ProjectAdapter(Fragment fragment, ArrayList projects, HashMap contracts, Boolean isTop) {
        this.fragment = fragment;
        this.projects = projects;
        this.contracts = contracts;
        this.allProjects = new ArrayList();
        if (this.projects != null)
            this.allProjects.addAll(this.projects);
        this.projectsCopy = new ArrayList();
        if (this.projects != null)
            this.projectsCopy.addAll(this.projects);
        if (!isTop)
            this.projects = this.projectsCopy;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return (this.projects != null ? this.projects.size() : 0);
    }

    /**
     * Looks up the row's subviews once per inflated view and sets their fonts.
     */
    public class ProjectViewHolder extends RecyclerView.ViewHolder {
        public TextView projectNameView;
        public TextView locationView;
        public ImageView downloadImage;
        public TextView downloadWord;
        public ImageView projectPhoto;
        public ProgressBar progressBar;
        public TextView downloadDataView;
        public EDSwipeMenuView swipeMenu;
        public RelativeLayout contentView;
        public LinearLayout deleteLayout;
        public TextView drawingDownloadView;
        public PulsatorLayout pulsator;
        public ProgressBar drawingProgress;
        public LinearLayout freeTrialLayout;
        public TextView freeTrialCountdownText;

        public ProjectViewHolder(View view) {
            super(view);
            this.contentView = view.findViewById(R.id.smContentView);
            this.freeTrialLayout = view.findViewById(R.id.ll_freeTrialLayout);
            this.freeTrialCountdownText = view.findViewById(R.id.tv_freeTrialCountdownText);
            this.projectNameView = view.findViewById(R.id.activity_project_item_project_name_textView);
            this.locationView = view.findViewById(R.id.activity_project_item_project_location_textView);
            this.downloadImage = view.findViewById(R.id.activity_project_item_download_imageView);
            this.downloadWord = view.findViewById(R.id.activity_project_item_download_word);
            this.projectPhoto = view.findViewById(R.id.activity_project_item_projectPhoto_imageView);
            this.progressBar = view.findViewById(R.id.activity_project_item_progressBar);
            this.downloadDataView = view.findViewById(R.id.activity_project_item_project_downloadData_textView);
            this.drawingDownloadView = view.findViewById(R.id.activity_project_item_drawing_download_textview);
            this.deleteLayout = view.findViewById(R.id.activity_project_item_delete_linearLayout);
            this.swipeMenu = view.findViewById(R.id.activity_project_item_swipe_container_view);
            FrameLayout foregroundView = view.findViewById(R.id.activity_project_foreground_view);
            this.pulsator = view.findViewById(R.id.activity_project_item_pulsator);
            this.drawingProgress = view.findViewById(R.id.download_drawing_progress);

            applyTypefaces(view);
        }

        /**
         * Loads three Roboto faces from assets on each call and applies them to four text views:
         * medium for the name, light for the location and bold for both download labels. The view
         * argument only serves as a null guard; the faces come from itemView's context.
         */
        public void applyTypefaces(View view) {
            if (view != null) {
                Typeface light = Typeface.createFromAsset(itemView.getContext().getAssets(), "Roboto-Light.ttf");
                Typeface medium = Typeface.createFromAsset(itemView.getContext().getAssets(), "Roboto-Medium.ttf");
                Typeface bold = Typeface.createFromAsset(itemView.getContext().getAssets(), "Roboto-Bold.ttf");

                this.projectNameView.setTypeface(medium);
                this.locationView.setTypeface(light);
                this.downloadDataView.setTypeface(bold);
                this.drawingDownloadView.setTypeface(bold);
            }
        }
    }

    /**
     * Only notifies RecyclerView; the caller must already have removed the item from projects. The
     * range refresh rebinds the following rows, so the positions their listeners captured match
     * the list again.
     */
    public void removeItemAt(int position) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, projects.size());
    }

    /**
     * Counterpart of removeItemAt for an item already inserted into projects; the range refresh
     * rebinds later rows with their new positions.
     */
    public void insertItemAt(int position) {
        notifyItemInserted(position);
        notifyItemRangeChanged(position, projects.size());
    }

    /**
     * Only row 0 can show the tour, so only it is rebound. Every row tap and download tap calls
     * this.
     */
    public void hideTour() {
        tourEnabled = false;
        notifyItemChanged(0);
    }

    /**
     * Enables the tour and rebinds row 0, where bindTour decides whether the pulsator shows.
     */
    public void setTourType(OnboardingHelper.TourType tourType) {
        this.tourType = tourType;
        this.tourEnabled = true;
        notifyItemChanged(0);
    }

    /**
     * Binds one row. Status and progress callbacks can arrive after the holder has been reused, so
     * each callback compares the project now at holder.getAdapterPosition() with the one that fired before touching
     * the views.
     */
    @Override
    public void onBindViewHolder(final ProjectViewHolder holder, final int position) {
        // The click listeners below use this bind-time position, so inserts and removals must be
        // followed by the range notifications in insertItemAt or removeItemAt.
        final ProjectSync project = (ProjectSync) projects.get(position);
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTour();
                ProjectSync project = (ProjectSync) projects.get(position);
                ((ProjectListActivity) fragment.getActivity()).openProject(position, project, null);
            }
        });

        holder.projectNameView.setText(project.getPresenter().getProjectName());

        // Visibility changes only when the project's contract is found and carries isDemoContract;
        // otherwise the layout keeps whatever this holder last showed.
        HashMap contracts1 = (HashMap) contracts.get("contracts");
        if (contracts1.containsKey(project.getPresenter().getContract())) {
            HashMap contractData = (HashMap) contracts1.get(project.getPresenter().getContract());
            if (contractData.containsKey("isDemoContract") == true) {
                if ((Boolean) contractData.get("isDemoContract")) {
                    holder.freeTrialLayout.setVisibility(View.VISIBLE);
                    // Without an end date the layout is shown, but its countdown text is not set.
                    if (project.getPresenter().getEndDate() != null) {
                        setFreeTrialText(holder, project.getPresenter().getEndDate());
                    }
                } else
                    holder.freeTrialLayout.setVisibility(View.GONE);
            }
        }
        String name12 = "" + contracts;

        holder.locationView.setText(project.getPresenter().getLocation());
        // The returned bitmap is shown right away below; the callback may deliver an image later
        // from another thread, so its work is posted to the UI thread.
        Bitmap image = project.getPresenter().loadBitmap(new ProjectInfo.BitmapCallback() {
            @Override
            public void onBitmapLoaded(final Bitmap image, final ProjectInfo info) {
                try {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getAdapterPosition is -1 for a holder that is no longer bound,
                                // so the get throws and the empty catch drops the update.
                                // Otherwise the image is applied only when the row still shows the
                                // same ProjectInfo.
                                if (((ProjectSync) projects.get(holder.getAdapterPosition())).getPresenter().equals(info)) {
                                    ViewGroup.LayoutParams layoutParams = holder.projectPhoto.getLayoutParams();
                                    // Scales the image to the photo view's layout width and
                                    // height, then shows it rounded and caches the result in the
                                    // presenter's bitmap field.
                                    new BitmapLoader().load(image, new BitmapLoader.BitmapSize(layoutParams.width, layoutParams.height), new BitmapLoader.BitmapCallback() {
                                        @Override
                                        public void onBitmapReady(Bitmap bitmap) {
                                            holder.projectPhoto.setImageDrawable(AppUtils.getInstance().getRoundedDrawable(bitmap, fragment.getActivity()));
                                            project.getPresenter().bitmap = bitmap;
                                        }
                                    });

                                }
                            } catch (Exception exception) {

                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });
        holder.projectPhoto.setImageDrawable(AppUtils.getInstance().getRoundedDrawable(image, fragment.getActivity()));

        // The activity decides the long click, and its return value tells the view whether the
        // event was consumed.
        holder.projectPhoto.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ProjectSync projectSync = (ProjectSync) projects.get(position);
                return ((ProjectListActivity) fragment.getActivity()).onProjectLongClick(projectSync);
            }
        });
        holder.projectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectSync project = (ProjectSync) projects.get(position);
                ((ProjectListActivity) fragment.getActivity()).openProject(position, project, null);
            }
        });

        holder.downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTour();

                ProjectSync project = (ProjectSync) projects.get(position);
                ((ProjectListActivity) fragment.getActivity()).onDownloadClick(project, position, null);
            }
        });

        // Delete sits in the swipe menu, which applyDownloadState enables in states 1, 3 and 4 and
        // disables in 0 and 2.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectSync project = (ProjectSync) projects.get(position);
                ((ProjectListActivity) fragment.getActivity()).deleteProject(project, position);
            }
        });

        // Registered under a fixed id on every bind. It checks by project name that the holder
        // still shows the project that reported the status.
        project.addStatusListener("ActivityListenerId", new ProjectSync.StatusListener() {
            @Override
            public void onStatus(final int status, ProjectSync sync) {
                try {
                    String newTag = "" + holder.getAdapterPosition();
                    if (((ProjectSync) projects.get(holder.getAdapterPosition())).getName().equals(sync.getName())) {
                        final ProgressBar progressBar = holder.progressBar;
                        // Statuses 0 to 2 reset the row to white with hidden progress, and 3 and
                        // above grey it and show the progress bar; applyDownloadState then sets
                        // the icons and labels.
                        if (status < 3) {
                            try {
                                holder.contentView.setBackgroundColor(fragment.getResources().getColor(R.color.white));
                                progressBar.setVisibility(View.INVISIBLE);
                                progressBar.setSecondaryProgress(0);
                                holder.downloadDataView.setText("");
                            } catch (Exception e) {
                                String state = "currentConnection" + e.getMessage();
                            }
                        } else {
                            holder.contentView.setBackgroundColor(fragment.getResources().getColor(R.color.lightGray));
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        applyDownloadState(status, holder);

                        // Status 2 starts the map sync. The bind-time position is passed along,
                        // but syncMapsForProject does not use it.
                        if (status == 2) {
                            syncMapsForProject(project, position);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                }
            }
        });

        // The secondary progress is set on the calling thread, while the text is posted to the UI
        // thread. alpha becomes a percentage by (int)(alpha * 100), e.g. 0.42 gives 42. A max of 0
        // clears the text; otherwise it reads progress, the m_lbl_of label, max and the
        // m_lbl_syncing label.
        project.setProgressListener(new ProjectSync.ProgressListener() {
            @Override
            public void onProgress(final int progress, final int max, final float alpha, ProjectSync sync) {
                try {
                    ProjectListActivity activity = (ProjectListActivity) fragment.getActivity();
                    if (((ProjectSync) projects.get(holder.getAdapterPosition())).getName().equals(sync.getName())) {
                        holder.progressBar.setSecondaryProgress((int) (alpha * 100));
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.downloadDataView.setText(max > 0 ? progress + " " + fragment.getResources().getString(R.string.m_lbl_of) + " " + max + " " + fragment.getResources().getString(R.string.m_lbl_syncing) : "");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // Draws the project's current state now, since the listeners above only react to later
        // changes.
        applyDownloadState(project.getState(), holder);
        // Runs last for every row, so recycled holders at positions other than 0 have their
        // pulsator stopped and hidden.
        bindTour(holder, position);
    }

    /**
     * Shows the pulsator on row 0 for the selected tour type when AppHelper still allows it. Any
     * other case stops and hides the pulsator. The cloud tour sits at the right, vertically
     * centred, and the device-synced tour sits in the centre; both pulse once over 800 ms.
     */
    public final void bindTour(ProjectViewHolder holder, int position) {
        if (position == 0) {
            if (tourEnabled) {
                if (tourType.equals(OnboardingHelper.TourType.PROJECT_CLOUD_TOUR) && AppHelper.getInstance().shouldShowTour(fragment.getActivity(), OnboardingHelper.TourType.PROJECT_CLOUD_TOUR.name())) {
                    holder.pulsator.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.pulsator.getLayoutParams();
                    params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    holder.pulsator.setLayoutParams(params);
                    holder.pulsator.setCount(1);
                    holder.pulsator.setDuration(800);
                    holder.pulsator.start();
                    return;
                }

                // Reached when the cloud tour is not selected or no longer allowed; the pulsator
                // is hidden before the device-synced check.
                hideTourPulsator(holder);

                if (tourType.equals(OnboardingHelper.TourType.PROJECT_DEVICE_SYNCED_TOUR) && AppHelper.getInstance().shouldShowTour(fragment.getActivity(), OnboardingHelper.TourType.PROJECT_DEVICE_SYNCED_TOUR.name())) {
                    holder.pulsator.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.pulsator.getLayoutParams();
                    params.gravity = Gravity.CENTER;
                    holder.pulsator.setLayoutParams(params);
                    holder.pulsator.setCount(1);
                    holder.pulsator.setDuration(800);
                    holder.pulsator.start();
                    return;
                }

                hideTourPulsator(holder);
            } else {
                hideTourPulsator(holder);
            }
        } else {
            hideTourPulsator(holder);
        }
    }

    /**
     * Stops the animation before hiding it; the null check covers layouts without a pulsator.
     */
    public final void hideTourPulsator(ProjectViewHolder holder) {
        if (holder.pulsator != null) {
            holder.pulsator.stop();
            holder.pulsator.setVisibility(View.GONE);
        }
    }

    public final void setFreeTrialText(ProjectViewHolder holder, String date) {

        LocalDate now = LocalDate.now();
        String now1 = "" + date;

        // date must match the pattern with milliseconds and a literal Z, or parsing throws. Only
        // the date part is kept, and the Z is read as plain text, not as a time zone.
        LocalDate nextYear = LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));

        String now11 = "" + LocalDateTime.now();

        long days = ChronoUnit.DAYS.between(now, nextYear);

        String daydifferent = "" + days;

        String freeTrialText;

        // Days run from today to the end date: 1 picks the one-day label and 0 the ended label.
        // Any other count, e.g. 3, replaces __DAYS__ in the general label, so an end date that has
        // passed puts a negative number there.
        if (days == 1)
            freeTrialText = fragment.getResources().getString(R.string.free_trial_project_oneday_lbl);
        else {
            if (days == 0)
                freeTrialText = fragment.getResources().getString(R.string.free_trial_project_end_lbl);
            else
                freeTrialText = fragment.getResources().getString(R.string.free_trial_project_lbl).replace("__DAYS__", days + "");
        }

        holder.freeTrialCountdownText.setText(freeTrialText);
    }

    /**
     * Finds the matches in allProjects on a worker thread; the visible list takes them and refreshes
     * on the UI thread. Titles are lowercased but the query is not, so only a lowercase query matches
     * without regard to case. An empty query matches everything.
     */
    public void filter(final String text) {
        // Each call starts its own thread, which reads allProjects without locking.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The matches are gathered off the UI thread; the shown list is swapped on the UI
                // thread right before the refresh.
                final ArrayList<ProjectSync> matches = new ArrayList<>();

                for (int i = 0; i < allProjects.size(); i++) {
                    if (allProjects.get(i).getPresenter().getProjectName().toLowerCase().contains(text)) {
                        matches.add(allProjects.get(i));
                    }
                }

                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears whichever list projects points to: the caller's list when isTop
                        // was true, otherwise projectsCopy.
                        projects.clear();
                        projects.addAll(matches);
                        notifyDataSetChanged();
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Fetches the project's map entries from DocumentRepository, each split on commas into a map
     * key (first part) and a value compared with the stored one (second part). It then fetches all
     * map URLs from DradeNiaApi and downloads every URL of a map whose stored value in the
     * mapkeyid preferences is empty or differs. A DocumentRepository error resets the shared count
     * and sets locked.
     */
    public void syncMapsForProject(final ProjectSync dataProject, final int position) {

        DocumentRepository.getInstance().fetchMapsForGroup(dataProject.getDatabase(), dataProject.getName(), true, new DocumentRepository.QueryCallback() {
            @Override
            public void onSuccess(Object o) {
                final ArrayList<String> list = (ArrayList<String>) o;

                DradeNiaApi.getInstance().fetchAllUrls(dataProject.getName(), new DradeNiaApi.ResultCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        Gson gson = new Gson();
                        try {
                            // Round-trips the response through Gson so the org.json API can read
                            // it; each map's URLs sit under the project name, a bar, then the map
                            // key.
                            JSONObject object = new JSONObject(gson.toJson(response));

                            for (String item : list) {

                                String[] data = item.split(",");

                                // This local projects shadows the adapter's projects field inside
                                // the loop. A missing key throws, and the catch skips all
                                // remaining maps.
                                JSONArray projects = object.getJSONArray(dataProject.getName() + "|" + data[0]);
                                // Read once before the loop, so every URL of the map is compared
                                // with the key stored before this sync.
                                SharedPreferences pref = AppContext.instance.getSharedPreferences("mapkeyid", 0);
                                String value = pref.getString(data[0], "");
                                for (int i = 0; i < projects.length(); i++) {
                                    if (value.equals("")) {
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putString(data[0], data[1]);
                                        editor.commit();
                                        // Each scheduled download adds one to the shared count;
                                        // downloadMapFile subtracts one when its thread finishes,
                                        // and the list refreshes when the count reaches 0.
                                        AppUtils.getInstance().count = AppUtils.getInstance().count + 1;
                                        String maptype = projects.getString(i);
                                        String[] values = maptype.split("/");
                                        String[] ext = values[5].split("\\?");

                                        downloadMapFile(projects.getString(i), values[3], values[4], dataProject.getProjectId(), ext[0]);

                                    } else if (!value.equals(data[1])) {
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putString(data[0], data[1]);
                                        editor.commit();
                                        AppUtils.getInstance().count = AppUtils.getInstance().count + 1;
                                        String maptype = projects.getString(i);
                                        String[] values = maptype.split("/");
                                        String[] ext = values[5].split("\\?");

                                        downloadMapFile(projects.getString(i), values[3], values[4], dataProject.getProjectId(), ext[0]);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(RetrofitError error) {
                        String so = error.getMessage().toString();
                    }
                });


            }

            @Override
            public void onError(String e) {
                // After the reset to 0 the check below always passes; locked makes
                // applyDownloadState hide the drawing indicators the next time a row is drawn.
                AppUtils.getInstance().count = 0;
                if (AppUtils.getInstance().count == 0) {
                    AppUtils.getInstance().locked = true;
                }
            }


        });
    }


    /**
     * Downloads one map file on a new thread into a folder named by projectid and then mapid,
     * under the SVG directory when the URL contains .svg and under the tile image directory
     * otherwise. After a download, a caught failure or a null URL, one decrement of the shared
     * count is posted to the main thread.
     */
    public void downloadMapFile(final String urlmapData, final String maptype, final String mapid, final String projectid, final String filename) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (urlmapData != null) {
                    try {
                        URL url = new URL(urlmapData);

                        String fu = "" + url;
                        // Rejects a mapid or file name that would leave the target folder before
                        // any connection is made; the IOException path then blanks that map's key.
                        if (!isPathSegment(mapid) || !isPathSegment(filename)) {
                            throw new IOException("Invalid map file location: " + mapid + "/" + filename);
                        }
                        URLConnection conn = url.openConnection();
                        conn.connect();
                        File directory;
                        // SVG maps go under the SVG directory and everything else under the tile
                        // image directory; missing parent folders are created.
                        if (urlmapData.contains(".svg")) {
                            directory = new File(AppUtils.getInstance().getSvgDir(), "/" + projectid + "/" + mapid);
                            directory.mkdirs();
                        } else {
                            File imagesDir = AppUtils.getInstance().getTileViewImagesDir();
                            directory = new File(imagesDir, "/" + projectid + "/" + mapid);
                            directory.mkdirs();
                            String name =
                                    imagesDir
                                            + "  " + projectid + "    " + mapid + "     " + filename;
                        }

                        // getContentLength returns -1 when the server sends no length, so the
                        // percent step below needs a positive value.
                        int lenghtOfFile = conn.getContentLength();
                        File file = new File(directory, filename);

                        String pp = "" + file;
                        OutputStream output = new FileOutputStream(file);

                        InputStream input = new BufferedInputStream(url.openStream());
                        byte data[] = new byte[2048];

                        int total = 0;
                        int count;
                        // Copies in 2048-byte chunks until read returns -1; total counts the bytes
                        // written.
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            output.write(data, 0, count);
                        }

                        if (lenghtOfFile > 0) {
                            int percent = total * 100 / lenghtOfFile;

                            if (percent == 100) {
                                String name = percent + filename;
                            }

                        }
                        input.close();
                        output.close();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Blanks the map's stored key, so the next sync downloads the map again.
                        AppContext.instance.getSharedPreferences("mapkeyid", 0).edit().putString(mapid, "").commit();
                    }

                }
                // Runs this decrement and the refresh on the UI thread. When the last pending
                // download ends, every row is rebound and locked is set, which hides the drawing
                // indicators.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        AppUtils.getInstance().count = AppUtils.getInstance().count - 1;
                        if (AppUtils.getInstance().count == 0) {
                            notifyDataSetChanged();
                            AppUtils.getInstance().locked = true;
                        }
                    }
                });
            }
        });
        thread.start();

    }

    /**
     * True only for a non-null name that is not . or .. and contains neither a forward slash nor
     * the platform separator, so it names a single entry inside a directory.
     */
    private static boolean isPathSegment(String name) {
        return name != null
                && !name.equals(".")
                && !name.equals("..")
                && name.indexOf('/') < 0
                && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * Maps a numeric download state to the row's icon, label, swipe menu and colours. States 3 and
     * 4 grey the row, show pause and return early. States 0 to 2 and any other value fall through
     * to reset the row to white with hidden progress. Then, if locked is set, or if the count is 0
     * (which also sets locked), the drawing indicators are hidden and the download icon is shown
     * again. State 2's drawing indicators therefore stay visible only while locked is false and
     * the count is non-zero.
     */
    public final void applyDownloadState(int state, final ProjectViewHolder holder) {

        switch (state) {
            case 0:
                // Closes an open swipe menu before disabling swipes, so the row is not left open.
                if (holder.swipeMenu.isMenuOpen()) {
                    holder.swipeMenu.closeMenu();
                }
                if (holder.swipeMenu.isSwipeEnable()) {
                    holder.swipeMenu.setSwipeEnable(false);
                }
                holder.downloadImage.setImageDrawable(fragment.getResources().getDrawable(R.drawable.project_download));
                holder.downloadWord.setText(R.string.m_lbl_download);
                break;
            // Enables swiping so the delete layout can be reached; the download icon's visibility
            // is not changed here.
            case 1:
                holder.swipeMenu.setSwipeEnable(true);
                holder.downloadImage.setImageDrawable(fragment.getResources().getDrawable(R.drawable.project_download_inprogress));
                holder.downloadWord.setText(R.string.m_lbl_in_progress);
                holder.drawingProgress.setVisibility(View.GONE);
                break;
            case 2:
                if (holder.swipeMenu.isMenuOpen()) {
                    holder.swipeMenu.closeMenu();
                }
                if (holder.swipeMenu.isSwipeEnable()) {
                    holder.swipeMenu.setSwipeEnable(false);
                }
                holder.drawingDownloadView.setVisibility(View.VISIBLE);
                holder.drawingProgress.setVisibility(View.VISIBLE);
                // Hides the download icon while map files download; it still receives the
                // move-to-cloud image and the remove label for when it is shown again.
                holder.downloadImage.setVisibility(View.GONE);
                holder.downloadImage.setImageDrawable(fragment.getResources().getDrawable(R.drawable.project_move_to_cloud));
                holder.downloadWord.setText(R.string.m_lbl_remove_from_device);
                break;
            case 3: {
                holder.swipeMenu.setSwipeEnable(true);
                holder.contentView.setBackgroundColor(fragment.getResources().getColor(R.color.lightGray));
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadDataView.setText("");
                holder.downloadImage.setImageDrawable(fragment.getResources().getDrawable(R.drawable.project_download_pause));
                holder.downloadWord.setText(R.string.m_lbl_pause);
                return;
            }
            case 4: {
                holder.swipeMenu.setSwipeEnable(true);
                holder.contentView.setBackgroundColor(fragment.getResources().getColor(R.color.lightGray));
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadDataView.setText("");
                holder.downloadImage.setImageDrawable(fragment.getResources().getDrawable(R.drawable.project_download_pause));
                holder.downloadWord.setText(R.string.m_lbl_pause);
                return;
            }
        }

        holder.contentView.setBackgroundColor(fragment.getResources().getColor(R.color.white));
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.downloadDataView.setText("");

        // locked skips the count check; nothing in this adapter clears it.
        if (AppUtils.getInstance().locked) {
            holder.drawingDownloadView.setVisibility(View.GONE);
            holder.drawingProgress.setVisibility(View.GONE);
            holder.downloadImage.setVisibility(View.VISIBLE);
        } else {
            if (AppUtils.getInstance().count == 0) {
                holder.drawingDownloadView.setVisibility(View.GONE);
                holder.drawingProgress.setVisibility(View.GONE);
                holder.downloadImage.setVisibility(View.VISIBLE);
                AppUtils.getInstance().locked = true;
            }
        }
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.activity_project_item, null);

        // Each new holder looks up its views and loads its typefaces once; binding then reuses
        // them.
        return new ProjectViewHolder(itemView);
    }
}
