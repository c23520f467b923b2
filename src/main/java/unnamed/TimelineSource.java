package unnamed;

import android.content.Context;

import com.dradenia.model.EDTimeline;

import java.util.List;

/**
 * Builds the timeline entries of one ticket or audit document.
 */
public interface TimelineSource {
    void initialize(String documentId, String id, Context context);

    void buildTimelines(boolean isListener);

    /**
     * The entries buildTimelines produced for the document given to initialize.
     */
    List<EDTimeline> getTimelines();
}
