/*
 * Shows attachments as a horizontal RecyclerView strip with left and right arrows, and hosts a
 * PhotoEditFragment slideshow in a container. The zero-based currentIndex is the shared state:
 * arrow clicks and setCurrentIndex change it and then push it to the strip selection, the hosting
 * EDAttachmentEditorActivity, the arrow visibility and the slideshow page. onCreateView calls
 * bindViews, which must create viewHolder and slideShow before anything reads them. The activity
 * casts require that this fragment is hosted by EDAttachmentEditorActivity.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.attachmenteditor.EDAttachmentEditorActivity;
import com.dradenia.edcontrols.R;

public class AttachmentViewerFragment extends Fragment implements View.OnClickListener{

    /**
     * Position in AttachmentStore.attachments that the strip, the arrows and the slideshow all
     * show.
     */
    public int currentIndex=0;
    public PhotoEditFragment slideShow;

    public class Views{
        public RecyclerView attachmentsRecycler;
        public ImageView leftArrow, rightArrow;

        /**
         * Looks up the strip and both arrows in the inflated fragment layout.
         */
        public Views(View v) {
            attachmentsRecycler=(RecyclerView)v.findViewById(R.id.fragment_attachment_viewer_attachments_recyclerView);
            FrameLayout attachmentSlideShow=(FrameLayout)v.findViewById(R.id.fragment_attachment_viewer_attachmentSlideShow_container);
            leftArrow=(ImageView) v.findViewById(R.id.fragment_attachment_viewer_attachment_left_arrow);
            rightArrow=(ImageView) v.findViewById(R.id.fragment_attachment_viewer_attachment_right_arrow);
        }
    }

    public AttachmentViewerFragment.Views viewHolder;

    public void refreshSelection(){
        // Relies on setupRecyclerView having installed an AttachmentAdapter2; any other adapter
        // fails this cast.
        AttachmentAdapter2 attachmentAdapter=((AttachmentAdapter2) viewHolder.attachmentsRecycler.getAdapter());
        attachmentAdapter.setSelectedPosition(currentIndex);
        viewHolder.attachmentsRecycler.scrollToPosition(currentIndex);
    }

    public void updateArrowVisibility(){
        // A single attachment hides both arrows, since there is nowhere to move.
        if (AttachmentStore.attachments.size() == 1) {
            viewHolder.leftArrow.setVisibility(View.INVISIBLE);
            viewHolder.rightArrow.setVisibility(View.INVISIBLE);
            return;
        }
        // Each arrow hides at its own end: with 3 attachments, index 0 hides left, index 2 hides
        // right, and index 1 shows both.
        if (currentIndex==0){viewHolder.leftArrow.setVisibility(View.INVISIBLE);}
        else{viewHolder.leftArrow.setVisibility(View.VISIBLE);}
        if (currentIndex==AttachmentStore.attachments.size()-1){viewHolder.rightArrow.setVisibility(View.INVISIBLE);}
        else{viewHolder.rightArrow.setVisibility(View.VISIBLE);}
    }

    // Sets up the horizontal attachment list and its adapter
    public final void setupRecyclerView(){
        viewHolder.attachmentsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        viewHolder.attachmentsRecycler.setAdapter(new AttachmentAdapter2(this));
        // Runs after the adapter is attached, so the highlight and scroll land on currentIndex.
        refreshSelection();
    }

    public final void showSlideShow(){
        // A new slideshow starts at currentIndex and is added to the container through the
        // activity's fragment manager.
        slideShow=new PhotoEditFragment();
        slideShow.setCurrentIndex(currentIndex);
        FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_attachment_viewer_attachmentSlideShow_container,slideShow);
        fragmentTransaction.commit();
    }

    public void reloadAttachments(){
        // Redraws the strip, drops the slideshow page at the current index, then reapplies the
        // highlight for the same index.
        viewHolder.attachmentsRecycler.getAdapter().notifyDataSetChanged();
        slideShow.removePage(getCurrentIndex());
        this.refreshSelection();
    }

    public void pauseSlideShow(){
        slideShow.showAddTextDialog();}

    public void resumeSlideShow(){
        slideShow.saveEdits();}

    // Build fragment view
    public final void bindViews(View v){
        // viewHolder comes first because every following setup step reads it.
        viewHolder=new AttachmentViewerFragment.Views(v);
        showSlideShow();
        setupRecyclerView();
        setArrowListeners();
    }

    public void setCurrentIndex(int index){
        // Unlike the arrow clicks, this path does not call refreshSelection, so the strip
        // highlight is not moved here.
        this.currentIndex=index;
        ((EDAttachmentEditorActivity)getActivity()).setSelectedAttachmentIndex(currentIndex);
        ((EDAttachmentEditorActivity)getActivity()).onAttachmentIndexChanged();
        updateArrowVisibility();
        slideShow.setCurrentIndex(currentIndex);
        slideShow.showCurrentPage();
    }

    public void setIndexSilently(int index){
        // Changes only the field, with no activity notification, arrow update or slideshow change.
        this.currentIndex=index;
    }

    public int getCurrentIndex(){
        return currentIndex;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_attachment_viewer_attachment_left_arrow:
                // There is no bounds check here; the arrow at each end is hidden, so from index 1
                // a click goes to 0 and the left arrow disappears.
                currentIndex--;
                updateArrowVisibility();
                this.refreshSelection();
                ((EDAttachmentEditorActivity)getActivity()).setSelectedAttachmentIndex(currentIndex);
                ((EDAttachmentEditorActivity)getActivity()).onAttachmentIndexChanged();
                this.slideShow.setCurrentIndex(currentIndex);
                this.slideShow.showCurrentPage();
                break;

            case R.id.fragment_attachment_viewer_attachment_right_arrow:
                // Moves forward one; at the last index updateArrowVisibility hides this arrow.
                currentIndex++;
                updateArrowVisibility();
                this.refreshSelection();
                ((EDAttachmentEditorActivity)getActivity()).setSelectedAttachmentIndex(currentIndex);
                ((EDAttachmentEditorActivity)getActivity()).onAttachmentIndexChanged();
                this.slideShow.setCurrentIndex(currentIndex);
                this.slideShow.showCurrentPage();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_attachment_viewer, null);
        bindViews(v);
        return v;
    }

    public final void setArrowListeners(){
        viewHolder.leftArrow.setOnClickListener(this);
        viewHolder.rightArrow.setOnClickListener(this);
    }


}
