/*
 * Token-entry text field that turns typed text into TagItem chips, each drawn as an inflated
 * TextView showing the tag name. Every new token passes through shouldIgnoreToken, which rejects
 * it once the tag count reaches maxTags, when its trimmed name already exists, or when it is
 * longer than maxTagLength, with a toast for the count and length cases. Focus changes make chips
 * deletable or inert and expand or collapse the field, and the keyboard's Done action completes
 * the pending text.
 */
package com.dradenia.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenia.edcontrols.R;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.TagItem;

public class AutoCompleteTokenTagView extends TokenCompleteTextView<TagItem> {
    /**
     * Checked with >=, so with 15 a new tag is refused as soon as 15 already exist.
     */
    public int maxTags=15;
    /**
     * Checked with >, so with 100 a 100-character tag passes and a 101-character tag is rejected.
     */
    public int maxTagLength=100;
    public AutoCompleteTokenTagView(Context context) {
        super(context);
    }

    public void clearText() {
        Editable text = getText();
        text.replace(0, text.length(), "");
    }

    @Override
    public float maxTextWidth() {
        // Reserves 50 px beyond the padding; for example width 600 with 16 px padding on each side
        // gives 518.
        return getWidth()-50 - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Builds a fresh list of names from the current chips on every call, so the checks below
     * always see the live token set.
     */
    public List<String> getTokens() {
        List<String> categories = new ArrayList<>();
        List<TagItem> objects = super.getObjects();
        for(TagItem label:objects){
            categories.add(label.getName());
        }
        return categories;
    }

    public final boolean isNewToken(String token){
        List<String> tokens = getTokens();
        // Exact, case-sensitive match, so "Work" and "work" count as different tags.
        if(tokens.contains(token)){
            return false;
        }
        return true;
    }

    public final boolean isTagLengthValid(String token){
        if(token.length()>maxTagLength){
            return false;
        }
        return true;
    }

    public final boolean isMaxTagsReached(){
        if(getTokens().size()>=maxTags){
            return true;
        }
        return false;
    }

    public void setMaximumNumberOfTag(int maxTags){
        this.maxTags=maxTags;
    }

    @Override
    public boolean isTokenRemovable(TagItem token) {
        return token.isRemovable();
    }

    public AutoCompleteTokenTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteTokenTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getViewForObject(TagItem obj) {
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView view = (TextView)l.inflate(R.layout.email_token, (ViewGroup) getParent(), false);
        view.setText(obj.getName());
        return view;
    }

    @Override
    public TagItem defaultObject(String completionText) {
        TagItem contact = new TagItem();
        // Trimming here means "  foo " is stored as "foo", matching the trimmed name that
        // shouldIgnoreToken compares.
        contact.setName(completionText.trim());
        return contact;
    }

    @Override
    public void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {

        // The style and collapse state are updated before super.onFocusChanged runs.
        if(!hasFocus) {
            setTokenClickStyle(TokenClickStyle.None);
            performCollapse(false);
        }else {
            // Only an enabled view switches chips to Delete on focus; a disabled one keeps its
            // previous click style.
            if (isEnabled()) {
                setTokenClickStyle(TokenClickStyle.Delete);
            }
            performCollapse(true);
        }
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean shouldIgnoreToken(TagItem tagItem) {
        String tag = tagItem.getName().trim();
        // The count limit is checked first, so at the limit even a duplicate shows the max-tags
        // toast.
        if(isMaxTagsReached()){
            // Replaces the __MAX_TAGS__ placeholder in the string resource with the current limit.
            Toast.makeText(getContext(),getContext().getString(R.string.m_wrn_max_tags).replace("__MAX_TAGS__",""+maxTags),Toast.LENGTH_SHORT).show();
            return true;
        }
        if(!isNewToken(tag)){
            return true;
        }
        if(!isTagLengthValid(tag)){
            Toast.makeText(getContext(),getContext().getString(R.string.m_txt_tag_max_char).replace("__MAX_TAG_CHAR__",""+maxTagLength),Toast.LENGTH_SHORT).show();
            return true;
        }
        // Only after all three local checks pass does the parent class get to decide.
        return super.shouldIgnoreToken(tagItem);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done is consumed and forces the typed text into a token; other actions return false and
        // fall through to default handling.
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            performCompletion();
            return true;
        }
        return false;
    }

    public void handleTokenAdded(TagItem token) {
        // long tags start on a new line
        if(token.getName().length()>90) {
            // The newline goes in at the cursor, and the cursor moves past it, so the next text
            // starts on the following line.
            int pos = getSelectionStart();
            getText().insert(pos, "\n");
            setSelection(pos + 1);
        }
        // The suggestion list is reopened only while the field still has focus.
        if(hasFocus())
            showDropDown();
    }
}
