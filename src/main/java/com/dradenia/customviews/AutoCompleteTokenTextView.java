/*
 * Token field for email recipients, each chip a UserContactInfoModel labelled with the contact
 * name and email domain. Typed text becomes a contact only if AppUtils reports a valid email;
 * otherwise a toast appears, the pending text is erased and defaultObject returns null.
 * shouldIgnoreToken then drops duplicates by email and checks validity again. Focus and Done-key
 * handling work the same way as in the tag view.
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
import com.dradenia.model.UserContactInfoModel;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppUtils;

public class AutoCompleteTokenTextView extends TokenCompleteTextView<UserContactInfoModel> {
    public AutoCompleteTokenTextView(Context context) {
        super(context);
    }

    public void clearCompletionText() {
        Editable text = getText();
        text.replace(text.length() - currentCompletionText().length(), text.length(), "");
    }

    /**
     * Collects the email of each chip; defaultObject stores emails lower-cased, so duplicate
     * checks compare that form.
     */
    public List<String> getTokens() {
        List<String> emails = new ArrayList<>();
        List<UserContactInfoModel> objects = super.getObjects();
        for(UserContactInfoModel label:objects){
            emails.add(label.getEmail());
        }
        return emails;
    }

    @Override
    public boolean isTokenRemovable(UserContactInfoModel token) {
        return token.isRemovable();
    }

    public AutoCompleteTokenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteTokenTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getViewForObject(UserContactInfoModel obj) {
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView view = (TextView)l.inflate(R.layout.email_token, (ViewGroup) getParent(), false);
        view.setText((obj.getName()+" ("+obj.getEmail().substring(obj.getEmail().indexOf("@")+1)+")"));
        return view;
    }

    @Override
    public UserContactInfoModel defaultObject(String completionText) {
        if(AppUtils.getInstance().isValidEmail(completionText)) {
            UserContactInfoModel contact = new UserContactInfoModel();
            // The email is lower-cased with Locale.ROOT; the name on the next line uses the
            // default locale.
            contact.setEmail(completionText.toLowerCase(Locale.ROOT));
            contact.setName(completionText.substring(0, completionText.indexOf("@")).toLowerCase());
            return contact;
        }else
        {
            Toast.makeText(getContext(), getContext().getString(R.string.m_inf_invld_eml),Toast.LENGTH_SHORT).show();
            // The invalid text is cleared before returning null, so it is not left in the field.
            clearCompletionText();
            return null;
        }

    }

    @Override
    public String currentCompletionText() {
        return super.currentCompletionText();
    }

    @Override
    public void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        if(!hasFocus) {
            setTokenClickStyle(TokenClickStyle.None);
            performCollapse(false);
        }else {
            if (isEnabled()) {
                setTokenClickStyle(TokenClickStyle.Delete);
            }
            performCollapse(true);
        }
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean shouldIgnoreToken(UserContactInfoModel token) {
        // Duplicates are judged by exact email string only, not by name.
        if(getTokens().contains(token.getEmail())) {
            return true;
        }else{
            // Validity is checked here as well, so tokens that did not come through defaultObject
            // are also screened.
            if(!AppUtils.getInstance().isValidEmail(token.getEmail())){
                Toast.makeText(getContext(), getContext().getString(R.string.m_inf_invld_eml),Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            performCompletion();
            return true;
        }
        return false;
    }
}
