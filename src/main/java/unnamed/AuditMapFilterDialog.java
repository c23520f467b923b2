/*
 * Shows a modal, untitled dialog with three radio options and a cancel label, and keeps it in step
 * with the filter state of the fragment in the host activity's container. show stores the context
 * and builds the dialog. initViews then wraps the inflated views in a ViewHolder, disables the
 * group-name option in map mode 1, attaches listeners and checks the radio that matches the
 * fragment's current filter option. Picking a radio writes option 1, 2 or 3 back to the fragment,
 * and cancel dismisses the dialog and notifies the fragment.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dradenia.edcontrols.R;
import com.dradenia.projectdetail.auditdetail.EDAuditMapSelectionActivity;

public class AuditMapFilterDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Set by show before any view work; ViewHolder's fonts and getAuditFragment both read it, and
     * getAuditFragment casts it to EDAuditMapSelectionActivity.
     */
    public Context context;
    /**
     * Created anew on each showDialog call; onClick dismisses it only while it is showing.
     */
    public Dialog dialog;
    public ViewHolder holder;

    public static Context getContext(AuditMapFilterDialog filterDialog) {
        return filterDialog.context;
    }

    /**
     * Order matters: listeners are attached before checkCurrentFilter checks a radio, so that
     * check reaches onCheckedChanged and writes the matching option back to the fragment.
     */
    public final void initViews(View view) {
        holder = new ViewHolder(view);

        updateCancelState();

        bindListeners();

        checkCurrentFilter();
    }

    /**
     * Mode 0 maps option 2 to drawing name, 3 to label and anything else to group name. Mode 1 has
     * no group choice, so anything but 3 selects drawing name. In any other mode no radio is
     * checked here.
     */
    public final void checkCurrentFilter() {
        if (getAuditFragment().getMapMode() == 0) {
            if (getAuditFragment().getFilterOption() == 2) {
                ViewHolder.getDrawingNameRadio(holder).setChecked(true);
            } else if (getAuditFragment().getFilterOption() == 3) {
                ViewHolder.getLabelRadio(holder).setChecked(true);
            } else {
                ViewHolder.getGroupNameRadio(holder).setChecked(true);
            }
        } else if (getAuditFragment().getMapMode() == 1) {
            if (getAuditFragment().getFilterOption() == 3) {
                ViewHolder.getLabelRadio(holder).setChecked(true);
            } else {
                ViewHolder.getDrawingNameRadio(holder).setChecked(true);
            }
        }
    }

    /**
     * Only map mode 1 greys out and disables the group-name radio; the null check lets this run
     * without the fragment, while the other callers of getAuditFragment assume it is present.
     */
    public final void updateCancelState() {
        if (getAuditFragment() != null && getAuditFragment().getMapMode() == 1) {
            ViewHolder.getGroupNameRadio(holder).setEnabled(false);
            ViewHolder.getGroupNameRadio(holder).setTextColor(context.getResources().getColor(R.color.horizontal_line_color));
        }
    }

    public final void bindListeners() {
        ViewHolder.getCancelText(holder).setOnClickListener(this);
        ViewHolder.getFilterOptionsGroup(holder).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // maps the checked child position to a filter option
        int selectedIndex = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
        // Child positions 0, 2 and 4 of the group set options 1, 2 and 3; any other position
        // leaves the fragment's option unchanged.
        if (selectedIndex == 0) {
            getAuditFragment().setFilterOption(1);
        } else if (selectedIndex == 2) {
            getAuditFragment().setFilterOption(2);
        } else if (selectedIndex == 4) {
            getAuditFragment().setFilterOption(3);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the cancel label is given this listener; the fragment's onFilterDialogDismissed is
        // called only when a dismissal actually happened.
        if (id == R.id.audit_map_filter_options_dialog_cancel_textView) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                getAuditFragment().onFilterDialogDismissed();
            }
        }
    }

    /**
     * The context must be the EDAuditMapSelectionActivity hosting the fragment, because
     * getAuditFragment casts it.
     */
    public void show(Context context) {
        this.context = context;
        showDialog();
    }

    public class ViewHolder {
        public TextView headerText;
        public TextView cancelText;
        public RadioGroup filterOptionsGroup;
        public RadioButton groupNameRadio;
        public RadioButton drawingNameRadio;
        public RadioButton labelRadio;

        /**
         * Looks up each view by id in the inflated layout and then sets fonts, so the outer
         * context must already be set.
         */
        public ViewHolder(View rootView) {
            filterOptionsGroup = (RadioGroup) rootView.findViewById(
                    R.id.audit_map_filter_options_dialog_filterOptionsRadioGroup);

            headerText = (TextView) rootView.findViewById(R.id.audit_map_filter_options_dialog_header_textView);
            cancelText = (TextView) rootView.findViewById(R.id.audit_map_filter_options_dialog_cancel_textView);
            groupNameRadio = (RadioButton) rootView.findViewById(R.id.audit_map_filter_options_dialog_groupName_radioButton);
            drawingNameRadio = (RadioButton) rootView.findViewById(R.id.audit_map_filter_options_dialog_drawingName_radioButton);
            labelRadio = (RadioButton) rootView.findViewById(R.id.audit_map_filter_options_dialog_label_radioButton);
            applyTypefaces();
        }

        public static RadioButton getGroupNameRadio(ViewHolder holder) {
            return holder.groupNameRadio;
        }

        public static RadioButton getDrawingNameRadio(ViewHolder holder) {
            return holder.drawingNameRadio;
        }

        public static RadioButton getLabelRadio(ViewHolder holder) {
            return holder.labelRadio;
        }

        public static TextView getCancelText(ViewHolder holder) {
            return holder.cancelText;
        }

        public static RadioGroup getFilterOptionsGroup(ViewHolder holder) {
            return holder.filterOptionsGroup;
        }

        /**
         * Loads both fonts from the app assets through the outer dialog's context each time a
         * holder is built; header and cancel texts get bold, the radios regular.
         */
        public final void applyTypefaces() {
            Typeface regular = Typeface.createFromAsset(getContext(AuditMapFilterDialog.this).getAssets(),
                    "Roboto-Regular.ttf");
            Typeface bold = Typeface.createFromAsset(getContext(AuditMapFilterDialog.this).getAssets(),
                    "Roboto-Bold.ttf");
            headerText.setTypeface(bold);
            cancelText.setTypeface(bold);
            groupNameRadio.setTypeface(regular);
            drawingNameRadio.setTypeface(regular);
            labelRadio.setTypeface(regular);
        }
    }

    /**
     * The dialog is not cancelable, so back presses and outside taps do not close it. Its views
     * are wired after show, once the content view is in place.
     */
    public final void showDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.audit_map_filter_options_dialog, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();

        initViews(view);
    }

    /**
     * Returns whatever fragment sits in the activity's container only if it is an
     * AuditAllMapsFragment, otherwise null.
     */
    public final AuditAllMapsFragment getAuditFragment() {
        Fragment auditFragment = ((EDAuditMapSelectionActivity) context).getSupportFragmentManager().findFragmentById(R.id.activity_audit_layout_container_FrameLayout);
        if (auditFragment != null && auditFragment instanceof AuditAllMapsFragment) {
            return (AuditAllMapsFragment) auditFragment;
        }
        return null;
    }
}
